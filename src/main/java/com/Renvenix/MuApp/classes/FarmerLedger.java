/*
 * Plain holder for one ledger entry, keeping date, shift, milk type, quantity, fat, SNF, rate and
 * amount as strings exactly as passed to the constructor.
 */
package com.Renvenix.MuApp.classes;

public class FarmerLedger {
    public String amount;
    public String date;
    public String fat;
    public String milkType;
    public String qty;
    public String rate;
    public String shift;
    public String snf;

    public FarmerLedger(String date, String shift, String milkType, String qty, String fat, String snf, String rate, String amount) {
        this.date = date;
        this.shift = shift;
        this.milkType = milkType;
        this.qty = qty;
        this.fat = fat;
        this.snf = snf;
        this.rate = rate;
        this.amount = amount;
    }
}
