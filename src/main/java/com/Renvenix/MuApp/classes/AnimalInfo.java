/*
 * Plain holder of string values for farme, fat, quantity and amount.
 */
package com.Renvenix.MuApp.classes;

public class AnimalInfo {
    public String amount;
    public String fat;
    public String farme;
    public String qty;

    public AnimalInfo(String farme, String fat, String qty, String amount) {
        this.farme = farme;
        this.fat = fat;
        this.qty = qty;
        this.amount = amount;
    }

    /**
     * Quantity-and-fat form; farme and amount stay null.
     */
    public AnimalInfo(String qty, String fat) {
        this.qty = qty;
        this.fat = fat;
    }
}
