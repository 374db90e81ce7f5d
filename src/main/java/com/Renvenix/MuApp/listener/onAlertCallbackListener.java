/*
 * Callback with one method for each answer of a yes/no alert.
 */
package com.Renvenix.MuApp.listener;

public interface onAlertCallbackListener {

    void onPositive();

    void onNegative();
}
