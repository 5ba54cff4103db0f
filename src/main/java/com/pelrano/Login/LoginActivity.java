/*
 * Checks at launch whether a stored session is still valid. With no saved profile it goes straight
 * to registration. Otherwise it posts the saved token to the login endpoint, then opens the
 * messenger on HTTP 200 or when the server cannot be reached, and returns to registration on any
 * other status. Both exits finish this activity, so it leaves the back stack.
 */
package com.pelrano.Login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.pelrano.R;
import com.pelrano.chat.MainScreenSlidePagerActivity;
import com.pelrano.chat.repository.ProfileRepository;
import com.pelrano.network.RetrofitClientInstance;
import com.pelrano.network.accountApi.AccountApi;
import com.pelrano.network.accountApi.LoginModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ProfileRepository profileRepository = ProfileRepository.getInstance(getApplication());

        // A null profile means registration has not saved anything yet, so there is no token to
        // send.
        if (profileRepository.getProfileModel() == null) {
            startRegisterActivity();
            return;
        }

        LoginModel loginModel = new LoginModel(profileRepository.getProfileModel().getToken());
        RetrofitClientInstance.getRetrofitInstance().create(AccountApi.class).postLogin(loginModel).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only exactly 200 counts as success; for example, a 401 or 500 sends the user to
                // register again.
                if (response.raw().code() == 200) {
                    startMessenger();
                } else {
                    startRegisterActivity();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Offline the session cannot be checked; the messenger opens on what is stored.
                startMessenger();
            }
        });

    }

    private void startRegisterActivity() {
        // Logging out of the Facebook SDK first clears any cached session, so registration starts
        // a fresh login.
        LoginManager.getInstance().logOut();
        startActivity(new Intent(this, RegisterActivity.class));
        finish();
    }

    private void startMessenger() {
        startActivity(new Intent(this, MainScreenSlidePagerActivity.class));
        finish();
    }
}
