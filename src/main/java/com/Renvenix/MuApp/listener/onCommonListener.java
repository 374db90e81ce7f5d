/*
 * Success or failure result: a payload plus the caller's request code.
 */
package com.Renvenix.MuApp.listener;

public interface onCommonListener {

    void onSuccess(Object obj, int requestCode);

    void onFailed(Object obj, int requestCode);
}
