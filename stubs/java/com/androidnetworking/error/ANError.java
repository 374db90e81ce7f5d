// A small stand-in written for this project from its callers, standing for the library Fast Android Networking.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;
    private final String errorDetail;

    public ANError(int errorCode, String errorDetail, Throwable cause) {
        super(cause != null && cause.getMessage() != null ? cause.getMessage() : errorDetail, cause);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    /**
     * The HTTP status for a reply of 400 or more, otherwise 0.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * One of "responseFromServerError", "connectionError", "parseError", "requestCancelledError".
     */
    public String getErrorDetail() {
        return errorDetail;
    }
}
