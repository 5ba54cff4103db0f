/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken (the SDK cannot sign in here). A token
 * made locally by the stand-in's sign-in: the token text and the user's id. The current token is kept in memory until LoginManager.logOut.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
