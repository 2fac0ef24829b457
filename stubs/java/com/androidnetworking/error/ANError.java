/*
 * Stand-in for the Fast Android Networking library (com.androidnetworking), written from the app's
 * calls (ApiClient, ContentManager, the activities). ANError is the error a request ends with: an
 * Exception carrying the error body and the error detail; getErrorDetail() gives the detail, and so
 * does getMessage(), since the app passes it on as a plain Exception.
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    /**
     * Stored but never readable here, whereas the library's ANError also has getErrorBody and
     * getErrorCode.
     */
    private String errorBody;
    private String errorDetail;

    public ANError() {
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    @Override
    public String getMessage() {
        return errorDetail;
    }
}
