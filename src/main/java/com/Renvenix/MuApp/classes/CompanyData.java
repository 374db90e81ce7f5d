/*
 * Serializable record for a company entry, with several constructors that each fill a different
 * subset of fields.
 */
package com.Renvenix.MuApp.classes;

import java.io.Serializable;

public class CompanyData implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 3328021286404289529L;
    public String CRMUnionId = "";
    public String id = "";
    public boolean isDPU;
    public boolean isFromGujarat;
    public int isOld = 0;
    public String name = "";
    public int selectedIndex = 0;

    /**
     * Field initializers run first, so fields not set here keep them: selectedIndex stays 0 and
     * isFromGujarat false.
     */
    public CompanyData(int isOld, String id, String name, boolean isDPU) {
        this.id = id;
        this.name = name;
        this.isOld = isOld;
        this.CRMUnionId = "";
        this.isDPU = isDPU;
    }

    public CompanyData(int isOld, String id, String name, boolean isDPU, boolean isFromGujarat) {
        this.id = id;
        this.name = name;
        this.isOld = isOld;
        this.CRMUnionId = "";
        this.isDPU = isDPU;
        this.isFromGujarat = isFromGujarat;
    }

    /**
     * isOld keeps its initializer value 0 in this and the two selectedIndex constructors.
     */
    public CompanyData(String id, String name, String crmUnionId) {
        this.id = id;
        this.name = name;
        this.CRMUnionId = crmUnionId;
        this.isDPU = false;
    }

    public CompanyData(String id, String name, int selectedIndex) {
        this.id = id;
        this.name = name;
        this.selectedIndex = selectedIndex;
        this.isDPU = false;
    }

    public CompanyData(String id, String name, int selectedIndex, String crmUnionId) {
        this.id = id;
        this.name = name;
        this.selectedIndex = selectedIndex;
        this.CRMUnionId = crmUnionId;
        this.isDPU = false;
    }

    /**
     * Unlike the field initializers, the no-argument form sets id and CRMUnionId to the text 0
     * rather than to empty strings.
     */
    public CompanyData() {
        this.id = "0";
        this.name = "";
        this.CRMUnionId = "0";
        this.isDPU = false;
        this.isOld = 0;
        this.selectedIndex = 0;
    }
}
