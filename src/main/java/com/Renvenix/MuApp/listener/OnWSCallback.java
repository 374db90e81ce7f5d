/*
 * Callback that hands a finished web-service call's PSResponse to the caller.
 */
package com.Renvenix.MuApp.listener;

import com.Renvenix.MuApp.webapi.PSResponse;

public interface OnWSCallback {

    void onCallBack(PSResponse response);
}
