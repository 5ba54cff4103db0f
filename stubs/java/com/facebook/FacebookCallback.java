/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookCallback (the SDK cannot sign in here):
 * the outcome of a sign-in through the stand-in's dialog.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
