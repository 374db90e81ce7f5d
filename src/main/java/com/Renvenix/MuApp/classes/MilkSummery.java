/*
 * Pairs the evening and morning Shift of one summary; the constructor takes the evening shift
 * first and stores both through the setters.
 */
package com.Renvenix.MuApp.classes;

public class MilkSummery {
    private Shift eveningShift;
    private Shift morningShift;

    public MilkSummery(Shift eveningShift, Shift morningShift) {
        super();
        setEveningShift(eveningShift);
        setMorningShift(morningShift);
    }

    public Shift getEveningShift() {
        return eveningShift;
    }

    public void setEveningShift(Shift eveningShift) {
        this.eveningShift = eveningShift;
    }

    public Shift getMorningShift() {
        return morningShift;
    }

    public void setMorningShift(Shift morningShift) {
        this.morningShift = morningShift;
    }

}
