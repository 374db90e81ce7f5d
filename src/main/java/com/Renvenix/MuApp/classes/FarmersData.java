/*
 * Holds one farmer's record, with the society it belongs to, and exposes each field through a
 * getter and setter. The two constructors fill different subsets: the first takes a map location
 * and item name, and the second adds herd size, average litres and a mobile-registration value.
 * Fields a constructor skips keep Java defaults. The fields are package-private, so classes in the
 * same package can read or write them without the accessors.
 */
package com.Renvenix.MuApp.classes;

public class FarmersData {
    /**
     * Both constructors always assign farmerId, societyId, longitude and latitude, so these
     * initial zeros are overwritten.
     */
    int farmerId = 0, societyId = 0;
    String farmerCode, farmerName, itemName;
    double longitude = 0.0, latitude = 0.0;
    int totalCattle;
    double avgLitre;
    String isMobileNoRegister;

    String societyCode, societyName;

    /**
     * Longitude comes before latitude, so swapping the two arguments silently moves the position.
     * With this constructor totalCattle and avgLitre stay 0 and isMobileNoRegister stays null.
     */
    public FarmersData(int farmerId, int societyId, String societyCode, String societyName, String farmerCode, String farmerName,
                       double longitude, double latitude, String itemName) {
        this.farmerId = farmerId;
        this.societyId = societyId;
        this.societyCode = societyCode;
        this.societyName = societyName;

        this.farmerCode = farmerCode;
        this.farmerName = farmerName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.itemName = itemName;
    }

    /**
     * Leaves itemName null. Longitude again comes before latitude, here as the last two arguments.
     */
    public FarmersData(int farmerId, int societyId,String societyCode,String societyName, String farmerCode, String farmerName, int totalCattle, double avgLitre, String isMobileNoRegister, double longitude, double latitude) {
        this.farmerId = farmerId;
        this.societyId = societyId;
        this.societyCode = societyCode;
        this.societyName = societyName;

        this.farmerCode = farmerCode;
        this.farmerName = farmerName;
        this.totalCattle = totalCattle;
        this.avgLitre = avgLitre;
        this.isMobileNoRegister = isMobileNoRegister;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public int getFarmerId() {
        return farmerId;
    }

    public void setFarmerId(int farmerId) {
        this.farmerId = farmerId;
    }

    public int getSocietyId() {
        return societyId;
    }

    public void setSocietyId(int societyId) {
        this.societyId = societyId;
    }

    public int getTotalCattle() {
        return totalCattle;
    }

    public void setTotalCattle(int totalCattle) {
        this.totalCattle = totalCattle;
    }

    public double getAvgLitre() {
        return avgLitre;
    }

    public void setAvgLitre(double avgLitre) {
        this.avgLitre = avgLitre;
    }

    /**
     * Returned as stored; this class does not interpret the string, so callers decide what counts
     * as registered.
     */
    public String getIsMobileNoRegister() {
        return isMobileNoRegister;
    }

    public void setIsMobileNoRegister(String isMobileNoRegister) {
        this.isMobileNoRegister = isMobileNoRegister;
    }

    public String getSocietyCode() {
        return societyCode;
    }

    public void setSocietyCode(String societyCode) {
        this.societyCode = societyCode;
    }

    public String getSocietyName() {
        return societyName;
    }

    public void setSocietyName(String societyName) {
        this.societyName = societyName;
    }

    public String getFarmerCode() {
        return farmerCode;
    }

    public void setFarmerCode(String farmerCode) {
        this.farmerCode = farmerCode;
    }

    public String getFarmerName() {
        return farmerName;
    }

    public void setFarmerName(String farmerName) {
        this.farmerName = farmerName;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Null for records built with the second constructor until setItemName is called.
     */
    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
