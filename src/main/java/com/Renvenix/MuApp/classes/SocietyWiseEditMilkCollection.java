/*
 * Holds one edited milk collection row, pairing each measure with its value before and after the
 * edit. Every figure is kept as a String exactly as passed, so no arithmetic happens here.
 */
package com.Renvenix.MuApp.classes;

public class SocietyWiseEditMilkCollection {

    public String sabhasadName;
    public String animalName;
    public String qtyOld;
    public String qtyNew;
    public String fatOld;
    public String fatNew;
    public String rateOld;
    public String rateNew;

    public String amountOld;
    public String amountNew;


    /**
     * Each measure is passed old value first, then new; all ten arguments are Strings, so a
     * swapped pair still compiles and inverts the edit.
     */
    public SocietyWiseEditMilkCollection(String sabhasadName, String animalName ,String qtyOld, String qtyNew, String fatOld, String fatNew, String rateOld, String rateNew, String amountOld, String amountNew) {
        this.sabhasadName = sabhasadName;
        this.animalName = animalName;
        this.qtyOld = qtyOld;
        this.qtyNew = qtyNew;
        this.fatOld = fatOld;
        this.fatNew = fatNew;
        this.rateOld = rateOld;
        this.rateNew = rateNew;
        this.amountOld = amountOld;
        this.amountNew = amountNew;
    }
}
