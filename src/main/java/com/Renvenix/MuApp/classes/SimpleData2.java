/*
 * Serializable holder for public id, name and MobileNo strings, each starting empty.
 */
package com.Renvenix.MuApp.classes;

import java.io.Serializable;

public class SimpleData2 implements Serializable {

    private static final long serialVersionUID = 3328021286404289529L;

    public String id = "";
    public String name = "";
    public String MobileNo = "";
    public SimpleData2() {

    }

}
