package com.Renvenix.MuApp.listener;

/**
 * Outcome of a WebApiHandler request. requestCode is the code the caller passed in.
 */
public interface onWebApiCallBack {

    void onSuccess(Object response, int requestCode);

    void onFailed(String msg, int errorCode, int requestCode);

    void onToggleRequestDialog(boolean toggle, int requestCode);

    void onRedirected(int errorCode, int requestCode);

    void onError(String msg, int errCode, int requestCode);
}
