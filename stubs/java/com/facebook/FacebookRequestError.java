/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookRequestError (the SDK cannot sign in here):
 * the error a GraphRequest answers with, e.g. when its access token is not the signed-in one.
 */
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;
    private final String errorUserTitle;

    public FacebookRequestError(String errorMessage, String errorUserTitle) {
        this.errorMessage = errorMessage;
        this.errorUserTitle = errorUserTitle;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorUserTitle() {
        return errorUserTitle;
    }
}
