/*
 * Holds a shift's farmer counts by gender, with whole-number percentages computed in the
 * constructor; the six-argument form adds society identifiers on top.
 */
package com.Renvenix.MuApp.classes;

public class Farmers {
    public String date;
    public int femaleCount;
    public double femalePercentage;
    public int maleCount;
    public double malePercentage;
    public String shift;
    public String societyCode = "";
    public String societyId = "";
    public String societyName = "";

    public Farmers(String shift, int maleCount, int femaleCount) {
        double total;
        this.shift = shift;
        this.maleCount = maleCount;
        this.femaleCount = femaleCount;
        this.malePercentage = maleCount;
        this.femalePercentage = femaleCount;
        total = this.malePercentage + this.femalePercentage;
        // When both counts are zero the divisor becomes 1, so both percentages come out 0 instead
        // of NaN.
        if (total <= 0.0d) {
            total = 1.0d;
        }
        this.malePercentage = ((this.malePercentage * 100.0d) / total);
        this.femalePercentage = ((this.femalePercentage * 100.0d) / total);

        // Math.round returns a long, stored back into the doubles as whole numbers.
        this.malePercentage = Math.round(this.malePercentage);
        this.femalePercentage = Math.round(this.femalePercentage);

        // Keep the rounded percentages from adding up to more than 100
        if ((this.malePercentage + this.femalePercentage) > 100.0d) {
            // Counts 3 and 5 give 37.5 and 62.5, which round to 38 and 63 for 101; the female
            // share is larger, so it drops to 62. On a tie the female share is the one lowered.
            if (this.malePercentage > this.femalePercentage) {
                this.malePercentage -= 1.0d;
            } else {
                this.femalePercentage -= 1.0d;
            }
        }
    }

    public Farmers(String societyId, String societyCode, String societyName, String shift, int maleCount, int femaleCount) {
        this(shift, maleCount, femaleCount);
        this.societyId = societyId;
        this.societyCode = societyCode;
        this.societyName = societyName;
    }
}
