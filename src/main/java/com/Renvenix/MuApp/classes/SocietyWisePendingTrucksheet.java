/*
 * Describes one society whose truck sheet is pending for a given date and shift, both kept as
 * text.
 */
package com.Renvenix.MuApp.classes;

public class SocietyWisePendingTrucksheet {
    public int societyId;
    /**
     * The constructor does not set this, so it stays 0 until a caller assigns a serial number.
     */
    public  int srNo;
    public String societyCode;
    public  String societyName;
    public  String taluka;
    public  String date;
    public  String shift;

    public int isOld;
    public SocietyWisePendingTrucksheet( int societyId,String societyCode,String societyName,String taluka,String date,String shift,int isOld)
    {
        this.societyId=societyId;
        this.societyCode=societyCode;
        this.societyName=societyName;
        this.taluka=taluka;

        this.date=date;
        this.shift=shift;
        this.isOld=isOld;
    }
}
