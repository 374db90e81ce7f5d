/*
 * Mutable description of one API call. It holds the target URL, a JSON body, optional headers,
 * flags and caller-chosen requestCode and jsonType values. Callers adjust the constructor defaults
 * through the setters.
 */
package com.Renvenix.MuApp.webapi;

import java.util.Map;

import org.json.JSONObject;

public class PSRequest {

    private String reqUrl;
    private JSONObject param;
    private Map<String, String> header;
    private boolean isAddDefaultParam;
    private int requestCode;
    /**
     * The constructor does not set this field, so it starts at 0 unless setJsonType is called.
     */
    private int jsonType;
    private boolean isHmacRequired;


    public boolean isHmacRequired() {
        return isHmacRequired;
    }

    public void setHmacRequired(boolean hmacRequired) {
        isHmacRequired = hmacRequired;
    }

    public int getJsonType() {
        return jsonType;
    }

    public void setJsonType(int jsonType) {
        this.jsonType = jsonType;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    /**
     * Returns the held JSONObject itself, so callers can add body entries to it in place after
     * construction.
     */
    public JSONObject getParam() {
        return param;
    }

    public void setParam(JSONObject param) {
        this.param = param;
    }


    public boolean isAddDefaultParam() {
        return isAddDefaultParam;
    }

    public void setAddDefaultParam(boolean addDefaultParam) {
        isAddDefaultParam = addDefaultParam;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    /**
     * Defaults: default params on, HMAC on, request code 0, empty params and no headers. Callers
     * must switch the flags off explicitly. header starts null.
     */
    public PSRequest(String _reqUrl) {
        setReqUrl(_reqUrl);
        setParam(new JSONObject());
        setHeader(null);
        setAddDefaultParam(true);
        setRequestCode(0);
        setHmacRequired(true);
    }

}
