/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginResult (the SDK cannot sign in here):
 * the token of a sign-in through the stand-in's dialog.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
