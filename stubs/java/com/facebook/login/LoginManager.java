/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager (the SDK cannot sign in here):
 * logOut forgets the user the stand-in signed in and the current access token.
 */
package com.facebook.login;

import com.facebook.SignedInUser;

public class LoginManager {
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        SignedInUser.signOut();
    }
}
