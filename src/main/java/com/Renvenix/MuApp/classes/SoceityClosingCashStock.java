/*
 * Holds one society record: code, name, amount and rojmelDate as text, plus an id and an int
 * isOld, all public and set once by the constructor.
 */
package com.Renvenix.MuApp.classes;

public class SoceityClosingCashStock {

    public String code;
    public String name;
    public String amount;
    public String rojmelDate;
    public String id;
    public int isOld;
    public SoceityClosingCashStock(String code, String name, String amount,
                                   String rojmelDate,String id,int isOld) {
        super();
        this.code = code;
        this.name = name;
        this.amount = amount;
        this.rojmelDate = rojmelDate;
        this.id=id;
        this.isOld=isOld;
    }


}
