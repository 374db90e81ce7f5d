/*
 * Holds a society name with its edit count, both set by the constructor.
 */
package com.Renvenix.MuApp.classes;

public class TopEdit {

    public String sName;
    public int no_Of_Edits;
    public TopEdit(String sName,int no_Of_Edits){
        this.sName=sName;
        this.no_Of_Edits=no_Of_Edits;
    }
}
