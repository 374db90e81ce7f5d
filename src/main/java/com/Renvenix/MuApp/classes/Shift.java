/*
 * Groups one shift's data for a date: AnimalInfo for cow, buff and mix, a Farmers value and a list
 * of SocietyWiseEdits. All are public fields set once by the constructor, which keeps the passed
 * list reference rather than copying it.
 */
package com.Renvenix.MuApp.classes;

import java.util.ArrayList;

public class Shift {

    public String date;
    public String shiftName;
    public AnimalInfo cow;
    public AnimalInfo buff;
    public AnimalInfo mix;
    public Farmers farmers;
    public ArrayList<SocietyWiseEdits> edits;

    public Shift(String date, String shiftName, AnimalInfo cow,
                 AnimalInfo buff, AnimalInfo mix, Farmers farmers,
                 ArrayList<SocietyWiseEdits> edits) {
        super();
        this.date = date;
        this.shiftName = shiftName;
        this.cow = cow;
        this.buff = buff;
        this.mix = mix;
        this.farmers = farmers;
        this.edits = edits;

    }

    public String getShiftName() {
        return shiftName;
    }


}
