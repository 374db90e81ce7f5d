/*
 * Holds one society's milk collection row: start and end time, then farmer, Qty, Fat and Amount
 * text for each of cow, buff and mix, plus an isOld int.
 */
package com.Renvenix.MuApp.classes;

public class SoceityWiseMilkCollection {

    public int societyId;
    public String societyName;
    public String startTime;
    public String endTime;
    public String cowFarmer;
    public String cowQty;
    public String cowFat;
    public String cowAmount;
    public String buffFarmer;
    public String buffQty;
    public String buffFat;
    public String buffAmount;
    public String mixFarmer;
    public String mixQty;
    public String mixFat;
    public String mixAmount;
    public int isOld;

    /**
     * The constructor leaves cow and buff null, so they are set only by direct assignment; there
     * is no AnimalInfo field for mix.
     */
    public AnimalInfo cow;
    public AnimalInfo buff;

    /**
     * Arguments come in groups of four per animal (farmer, Qty, Fat, Amount) in cow, buff, mix
     * order, so a misplaced group lands in the wrong fields without error. soceityId is stored as
     * societyId.
     */
    public SoceityWiseMilkCollection(int soceityId, String societyName,
                                     String startTime, String endTime, String cowFarmer, String cowQty, String cowFat, String cowAmount,
                                     String buffFarmer, String buffQty, String buffFat, String buffAmount,
                                     String mixFarmer, String mixQty, String mixFat, String mixAmount,int isOld) {
        super();
        this.societyId = soceityId;
        this.societyName = societyName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.cowFarmer = cowFarmer;
        this.cowQty = cowQty;
        this.cowFat = cowFat;
        this.cowAmount = cowAmount;

        this.buffFarmer = buffFarmer;
        this.buffQty = buffQty;
        this.buffFat = buffFat;
        this.buffAmount = buffAmount;

        this.mixFarmer = mixFarmer;
        this.mixQty = mixQty;
        this.mixFat = mixFat;
        this.mixAmount = mixAmount;
        this.isOld=isOld;
    }


}
