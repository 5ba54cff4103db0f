/*
 * Plain holder with public fields for a registration reply: a token and a profile id.
 */
package com.pelrano.network.accountApi;

public class RegisterResponse {
    public String token;
    public String profileId;
}
