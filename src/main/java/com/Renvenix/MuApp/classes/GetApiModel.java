/*
 * Carries three URLs alongside whatever BaseModel provides. Each starts as an empty string, so the
 * getters return "" rather than null until a setter supplies a value.
 */
package com.Renvenix.MuApp.classes;

public class GetApiModel extends BaseModel {

    private String baseUrl = "", aboutUsUrl = "", userManualUrl = "";

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getAboutUsUrl() {
        return aboutUsUrl;
    }

    public void setAboutUsUrl(String aboutUsUrl) {
        this.aboutUsUrl = aboutUsUrl;
    }

    public String getUserManualUrl() {
        return userManualUrl;
    }

    public void setUserManualUrl(String userManualUrl) {
        this.userManualUrl = userManualUrl;
    }
}
