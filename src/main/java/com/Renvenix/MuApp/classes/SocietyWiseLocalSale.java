/*
 * Stores one society's local sale figures in cow, buff and mix groups, each with farmer, quantity,
 * amount and percentage text. The constructor copies every string unchanged, so no totals or
 * percentages are computed here.
 */
package com.Renvenix.MuApp.classes;

public class SocietyWiseLocalSale {

    public int societyId;
    public  String societyName;
    public  String cowFarmer;
    public  String cowQty;
    public  String cowAmount;
    public  String cowPercentage;


    public  String buffFarmer;
    public  String buffQty;
    public  String buffAmount;
    public  String buffPercentage;

    public  String mixFarmer;
    public  String mixQty;
    public  String mixAmount;
    public  String mixPercentage;
    public int isOld;

    /**
     * The constructor does not set these, so both stay null until a caller assigns them; code that
     * reads them must check for null.
     */
    public AnimalInfo cow,buff;

    /**
     * Arguments run society id and name, then the four cow values, the four buff values, the four
     * mix values, then isOld; the figures are all Strings, so a misordered call still compiles.
     */
    public SocietyWiseLocalSale(int societyId, String societyName, String cowFarmer, String cowQty, String cowAmount, String cowPercentage, String buffFarmer, String buffQty, String buffAmount, String buffPercentage, String mixFarmer, String mixQty, String mixAmount, String mixPercentage, int isOld) {
        this.societyId = societyId;
        this.societyName = societyName;
        this.cowFarmer = cowFarmer;
        this.cowQty = cowQty;
        this.cowAmount = cowAmount;
        this.cowPercentage = cowPercentage;
        this.buffFarmer = buffFarmer;
        this.buffQty = buffQty;
        this.buffAmount = buffAmount;
        this.buffPercentage = buffPercentage;
        this.mixFarmer = mixFarmer;
        this.mixQty = mixQty;
        this.mixAmount = mixAmount;
        this.mixPercentage = mixPercentage;
        this.isOld = isOld;
    }
}
