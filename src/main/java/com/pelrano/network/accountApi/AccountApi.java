/*
 * Retrofit endpoints for account sign-up, login and logout; each returns the raw response body,
 * leaving parsing to the caller. Registration is sent as PUT, the others as POST.
 */
package com.pelrano.network.accountApi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface AccountApi {
    @PUT("/register")
    Call<ResponseBody> postRegister(@Body RegisterModel registerModel);
    @POST("/logout")
    Call<ResponseBody> postLogout(@Body LogoutModel logoutModel);
    @POST("/login")
    Call<ResponseBody> postLogin(@Body LoginModel loginModel);
}
