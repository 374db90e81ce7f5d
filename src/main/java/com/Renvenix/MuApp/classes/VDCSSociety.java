/*
 * Holds a society's profile: identity, map coordinates, district, contact names and numbers,
 * farmer counts, app users, an SMS average, and morning and evening milk quantities for cow and
 * buff. Fields are public and are set directly or through one of the two constructors. Only sName
 * also has a getter and setter.
 */
package com.Renvenix.MuApp.classes;

public class VDCSSociety {
  public int sId;
    public String sCode;
    public String sName;
    /**
     * Latitude and longitude stay 0.0 when the short constructor is used.
     */
    public double latitude;
    public double longitude;
    public String district;
    public String subDistrict;
    public String chairmanName;
    public String chairmanMobileNo;

    public String secretaryName;
    public String secretaryMobileNo;
    public int activeFarmerMale;
    public int activeFarmerFemale;
    public int totalActiveFarmer;
    public int registeredFarmerAppUser;

    public int averageSMSPerDay;
    public double buffMorningQty;
    public double buffEveningQty;
    public double cowMorningQty;
    public double cowEveningQty;

    private void setEmpty(String... name)
    {
        for (String s: name)
        {
            s="";
        }
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String getsName() {
        return sName;
    }

    /**
     * Parameter order here is sId, sName, sCode, while the full constructor takes sCode before
     * sName. Both are Strings, so swapping them compiles and stores each value in the other field.
     * Every field not listed keeps its default: null for text and 0 or 0.0 for numbers.
     */
    public VDCSSociety(int sId,String sName, String sCode ) {
        this.sId=sId;
        this.sName = sName;
        this.sCode = sCode;
    }
    /**
     * Takes every field in declaration order. totalActiveFarmer is stored as passed, not computed
     * from the male and female counts.
     */
    public VDCSSociety(int sId, String sCode, String sName, double latitude, double longitude, String district, String subDistrict, String chairmanName, String chairmanMobileNo, String secretaryName, String secretaryMobileNo, int activeFarmerMale, int activeFarmerFemale, int totalActiveFarmer, int registeredFarmerAppUser, int averageSMSPerDay, double buffMorningQty, double buffEveningQty, double cowMorningQty, double cowEveningQty) {
        this.sId = sId;
        this.sCode = sCode;
        this.sName = sName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.district = district;
        this.subDistrict = subDistrict;
        this.chairmanName = chairmanName;
        this.chairmanMobileNo = chairmanMobileNo;
        this.secretaryName = secretaryName;
        this.secretaryMobileNo = secretaryMobileNo;
        this.activeFarmerMale = activeFarmerMale;
        this.activeFarmerFemale = activeFarmerFemale;
        this.totalActiveFarmer = totalActiveFarmer;
        this.registeredFarmerAppUser = registeredFarmerAppUser;
        this.averageSMSPerDay = averageSMSPerDay;
        this.buffMorningQty = buffMorningQty;
        this.buffEveningQty = buffEveningQty;
        this.cowMorningQty = cowMorningQty;
        this.cowEveningQty = cowEveningQty;
    }
}
