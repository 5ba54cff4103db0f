/*
 * Runs the sign-up flow behind a looping background video. A Facebook login produces a
 * ProfileModel that gathers profile details and reports back through didFinishCollecting, while
 * the Firebase instance-ID token is fetched in parallel. Two flags join these asynchronous
 * branches, so registration is posted only after both have finished, whichever completes last. The
 * server reply supplies a token and profile id, which are stored on the profile and saved to disk
 * before the messenger screen replaces this one.
 */
package com.pelrano.Login;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.pelrano.Login.Models.ProfileModel;
import com.pelrano.Login.Models.ProfileModelCallback;
import com.pelrano.R;
import com.pelrano.Utility.DialogCornerRadiusUtil;
import com.pelrano.chat.MainScreenSlidePagerActivity;
import com.pelrano.chat.repository.ProfileRepository;
import com.pelrano.network.RetrofitClientInstance;
import com.pelrano.network.accountApi.AccountApi;
import com.pelrano.network.accountApi.RegisterModel;
import com.pelrano.network.accountApi.RegisterResponse;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity implements ProfileModelCallback {


    /**
     * Receives the Facebook login result, which only arrives because onActivityResult forwards
     * every result here.
     */
    private CallbackManager callbackManager;
    /**
     * Set when Facebook login succeeds and cleared again if collecting the profile fails; when it
     * is non-null, a login press skips straight to registering.
     */
    private ProfileModel profileModel;
    private ScalableVideoView videoView;
    /**
     * Records that the activity paused before the video was playing, so onPrepared will not start
     * playback.
     */
    private boolean stopVideo = false;
    private LoginButton loginButton;
    /**
     * Stays empty until the Firebase token listener fires; register sends whatever value it holds
     * at that moment.
     */
    private String firebaseToken = "";
    /**
     * True while a login or registration is in flight, so further presses are ignored until a
     * cancel, error or network failure resets it.
     */
    private boolean pendingRequest = false;
    public RegisterActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        videoView = findViewById(R.id.videoView);
        try {
            videoView.setRawData(R.raw.login_splashscreen);
            videoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    if (stopVideo)
                        return;
                    mp.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        loginButton = findViewById(R.id.login_button);
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The model receives this activity as its callback; registration continues only
                // when the model calls didFinishCollecting, not here.
                profileModel = new ProfileModel(loginResult, RegisterActivity.this);
            }

            @Override
            public void onCancel() {
                // Cancelling releases the press guard so the user can try again.
                pendingRequest = false;
            }

            @Override
            public void onError(FacebookException exception) {
                new CFAlertDialog.Builder(RegisterActivity.this)
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                        .setContentImageDrawable(R.mipmap.sad)
                        .setTitle("Ops...")
                        .setMessage(exception.getLocalizedMessage())
                        .setTextGravity(Gravity.CENTER_HORIZONTAL)
                        .addButton("Ok", -1, -1, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.CENTER,
                                (dialog, which) -> {
                                    dialog.dismiss();
                                })
                        .setCornerRadius(DialogCornerRadiusUtil.getCornerRadius(RegisterActivity.this.getWindow()))
                        .show();
                // Reset after the dialog is shown so a new press can restart the login.
                pendingRequest = false;
            }
        });
        // Bound to this activity's lifecycle; the token may arrive before or after the Facebook
        // profile is collected.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> {
            firebaseToken = instanceIdResult.getToken();
            didFinishCollectingFirebaseToken();
        });
    }

    /**
     * Click handler for the visible button. With no profile yet it triggers the Facebook login
     * button programmatically. Once a profile exists, for example after a failed registration
     * request, it posts registration directly.
     */
    public void didPressLoginButton(View view) {
        if (pendingRequest) {
            return;
        }

        if (profileModel == null) {
            loginButton.performClick();
        } else {
            register();
        }
        pendingRequest = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the video is not playing, for example because it is still preparing, stopVideo
        // stops onPrepared from starting it later.
        if (videoView.isPlaying())
            videoView.pause();
        else
            stopVideo = true;
    }

    @Override
    protected void onDestroy() {
        loginButton.unregisterCallback(callbackManager);
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login result comes back through this activity and must be routed to
        // callbackManager, or the login callbacks never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Join flags for the two asynchronous branches; each completion sets its own flag and
     * registers only if the other flag is already set.
     */
    boolean didFinishCollecting = false;
    boolean didFinishCollectingFirebaseToken = false;

    @Override
    public void didFinishCollecting(@Nullable FacebookRequestError fbError) {
        // A Facebook request error discards the partly built profile and logs out, so the retry
        // starts a brand-new login.
        if (fbError != null) {
            profileModel = null;
            pendingRequest = false;
            LoginManager.getInstance().logOut();
            CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setContentImageDrawable(R.mipmap.sad)
                    .setTitle(fbError.getErrorUserTitle())
                    .setMessage(fbError.getErrorMessage())
                    .setTextGravity(Gravity.CENTER_HORIZONTAL)
                    .addButton(getResources().getString(R.string.retry), -1, -1, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.CENTER,
                            (dialog, which) -> {
                                dialog.dismiss();
                                // Retry clicks the Facebook button directly rather than going
                                // through didPressLoginButton, so pendingRequest stays false
                                // during the new attempt.
                                loginButton.performClick();
                            })
                    .setCornerRadius(DialogCornerRadiusUtil.getCornerRadius(getWindow()));
            builder.show();
        } else {
            didFinishCollecting = true;
            // Example: the profile finishes first, so this flag is still false and nothing is
            // sent; when the token arrives, didFinishCollectingFirebaseToken calls back here and
            // registration starts.
            if (didFinishCollectingFirebaseToken) {
                register();
            }
        }
    }
    private void didFinishCollectingFirebaseToken() {
        didFinishCollectingFirebaseToken = true;
        if (didFinishCollecting) {
            // Passing null re-enters the success branch, which reuses its check that both flags
            // are set.
            didFinishCollecting(null);
        }
    }

    /**
     * Builds the request from the Facebook access token, the Firebase token and the collected
     * name, email and id, so profileModel must be set before this runs.
     */
    private void register() {
        RegisterModel registerModel = new RegisterModel(
                profileModel.getAccessToken(),
                firebaseToken,
                profileModel.getName(),
                profileModel.getEmail(),
                profileModel.getId()
        );
        RetrofitClientInstance
                .getRetrofitInstance()
                .create(AccountApi.class)
                .postRegister(registerModel)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // An error status has no body: it is shown as a network failure is.
                        if (!response.isSuccessful()) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        try {
                            // The body is read as a string and parsed with Gson into
                            // RegisterResponse, whose token and profileId are copied onto the
                            // profile.
                            String stringJson = response.body().string();
                            RegisterResponse responseModel = new Gson().fromJson(stringJson, RegisterResponse.class);
                            profileModel.setToken(responseModel.token);
                            profileModel.setProfileId(responseModel.profileId);
                        } catch (IOException e) {
                            // Without a token nothing is saved; the error is shown as a network
                            // failure is, and the next press registers again.
                            onFailure(call, e);
                            return;
                        }

                        // The profile is saved before the messenger starts, so a later
                        // LoginActivity launch finds it and its token.
                        saveDataToDisk();
                        startMessenger();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(RegisterActivity.this)
                                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                                .setContentImageDrawable(R.mipmap.sad)
                                .setTitle(getResources().getString(R.string.error))
                                .setMessage(t.getLocalizedMessage())
                                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                                .setCornerRadius(DialogCornerRadiusUtil.getCornerRadius(getWindow()));
                        builder.show();
                        // The profile is kept, so the next press calls register again without a
                        // new Facebook login.
                        pendingRequest = false;
                    }
                });
    }

    private void saveDataToDisk() {
        ProfileRepository.getInstance(getApplication()).saveNewDataToDiskSync(profileModel);
    }

    private void startMessenger() {
        startActivity(new Intent(this, MainScreenSlidePagerActivity.class));
        finish();
    }

}
