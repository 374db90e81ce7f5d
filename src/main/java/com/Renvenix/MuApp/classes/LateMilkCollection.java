package com.Renvenix.MuApp.classes;

public class LateMilkCollection {

    /**
     * The counts are held as strings too. The "" defaults are always overwritten by the only
     * constructor, so a null argument stays null.
     */
    public String sName = "", inTime = "", inTimeCount = "", lateTime = "", lateTimeCount = "";

    /**
     * @param sName         Society name
     * @param inTime        Defined time of collection
     * @param inTimeCount   Count of farmers who brought the milk in collection center in defined time
     * @param lateTime      Actual time of collection
     * @param lateTimeCount Count of farmers who brought the late milk in collection center
     */
    public LateMilkCollection(String sName, String inTime, String inTimeCount, String lateTime, String lateTimeCount) {
        this.sName = sName;
        this.inTime = inTime;
        this.inTimeCount = inTimeCount;
        this.lateTime = lateTime;
        this.lateTimeCount = lateTimeCount;
    }
}
