/*
 * Request body for registration, written by Gson as JSON with snake_case keys. The fields are set
 * once in the constructor and have no getters, so an instance is only ever serialized.
 */
package com.pelrano.network.accountApi;

import com.google.gson.annotations.SerializedName;

public class RegisterModel {
    /**
     * The JSON key is "access_token" while the field is camelCase; renaming the field does not
     * change what is sent.
     */
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("firebase_token")
    private String firebase_token;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("id")
    private String id;

    public RegisterModel(String accessToken, String firebase_token, String name, String email, String id) {
        this.accessToken = accessToken;
        this.firebase_token = firebase_token;
        this.name = name;
        this.email = email;
        this.id = id;
    }
}
