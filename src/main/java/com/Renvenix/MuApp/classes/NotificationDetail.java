/*
 * Holds a society code and a society name as public strings, both set by the constructor.
 */
package com.Renvenix.MuApp.classes;

public class NotificationDetail {
    public String societyCode;
    public String societyName;
    public NotificationDetail(String societyCode, String societyName) {
        super();
        this.societyCode = societyCode;
        this.societyName = societyName;
    }
}
