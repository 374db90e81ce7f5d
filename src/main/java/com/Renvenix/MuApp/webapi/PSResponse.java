/*
 * Result holder for one API call. It stores the raw response text, an error message and code, a
 * hasError flag, and requestCode and jsonType fields that share their names with those on
 * PSRequest.
 */
package com.Renvenix.MuApp.webapi;

public class PSResponse {

    private String response;
    private String error;
    private boolean hasError;
    private int requestCode;
    private int errorCode;
    private int jsonType;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    /**
     * The getter is backed by the field named error. setErrorMsg does not change hasError, so the
     * message and the flag must be set separately.
     */
    public String getErrorMsg() {
        return error;
    }

    public void setErrorMsg(String error) {
        this.error = error;
    }

    public int getJsonType() {
        return jsonType;
    }

    public void setJsonType(int jsonType) {
        this.jsonType = jsonType;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Only hasError is set explicitly. response and error start as null, and the int fields start
     * at 0.
     */
    public PSResponse() {
        setHasError(false);
    }

}
