/*
 * Reports whether a requested permission ended up granted or not.
 */
package com.Renvenix.MuApp.listener;

public interface onPermisionChecked {

    void onChecked(boolean isGranted);
}
