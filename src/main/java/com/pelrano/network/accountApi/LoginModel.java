/*
 * Request body for login that Gson writes as a JSON object with a single "token" field.
 */
package com.pelrano.network.accountApi;

import com.google.gson.annotations.SerializedName;

public class LoginModel {
    @SerializedName("token")
    private String token;

    public LoginModel(String token) {
        this.token = token;
    }
}
