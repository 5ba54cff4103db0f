/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookRequestError (the SDK cannot sign in here):
 * the error a GraphRequest answers with, e.g. when its access token is not the signed-in one.
 */
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;
    private final String errorUserTitle;

    public FacebookRequestError(int errorCode, String errorType, String errorMessage, String errorUserTitle) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
        this.errorUserTitle = errorUserTitle;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorUserTitle() {
        return errorUserTitle;
    }

    @Override
    public String toString() {
        return "{HttpStatus: 400, errorCode: " + errorCode + ", errorType: " + errorType
                + ", errorMessage: " + errorMessage + "}";
    }
}
