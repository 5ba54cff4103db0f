/*
 * Logout body, which sends exactly the same single "token" JSON as login.
 */
package com.pelrano.network.accountApi;

public class LogoutModel extends LoginModel {

    public LogoutModel(String token) {
        super(token);
    }
}
