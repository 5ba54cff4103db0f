/*
 * Holds the one Retrofit client the app talks to its backend with, parsing JSON bodies through
 * Gson. BASE_URL is the app's single server setting: SocketIoBuilder opens the live socket on the
 * same address, so REST calls and socket events reach the same server.
 */
package com.pelrano.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientInstance {

    /**
     * The backend's address; Retrofit needs the trailing slash.
     */
    public static final String BASE_URL = "http://localhost:3000/";

    /**
     * Built on first use and shared by every repository, activity and service afterwards.
     */
    private static Retrofit retrofit;

    /**
     * Synchronized because the messaging service may ask from a worker thread while the screens
     * ask from the main thread.
     */
    public static synchronized Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks on the main thread, as Retrofit does by itself only on a Dalvik VM.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
