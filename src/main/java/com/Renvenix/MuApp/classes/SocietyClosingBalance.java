package com.Renvenix.MuApp.classes;

/**
 * One closing-balance row: the date ("dd-MM-yyyy") and the amount, both as text.
 */
public class SocietyClosingBalance {
    private String date;
    private String amount;

    public SocietyClosingBalance(String date, String amount) {
        this.date = date;
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }
}
