/*
 * Drives RegisterActivity under Robolectric. The register button opens a name and e-mail dialog,
 * and a positive answer leads to registration on the server. A successful registration saves the
 * profile, opens MainScreenSlidePagerActivity and finishes the activity. Other tests cover an
 * empty e-mail, Cancel, the sign-in session ending during the profile request, an HTTP 500 reply
 * and an unreachable server, and they assert that no screen opens. TestSupport resets app state
 * before each test and can swap the Retrofit client.
 */
package com.pelrano.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.pelrano.Login.Models.ProfileModel;
import com.pelrano.R;
import com.pelrano.TestSupport;
import com.pelrano.chat.MainScreenSlidePagerActivity;
import com.pelrano.chat.repository.ProfileRepository;
import com.pelrano.network.RetrofitClientInstance;
import com.yqritc.scalablevideoview.ScalableVideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * setUp rebuilds this for every test, already brought through Robolectric's setup to the
     * visible state.
     */
    private RegisterActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        // Logs out so that no access token carries over into the new activity.
        LoginManager.getInstance().logOut();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /** Presses the visible login button and answers the stand-in's sign-in dialog. */
    private void signIn(String name, String email, int button) {
        // The assertNotSame below compares against this dialog, which proves the press opened a
        // new dialog and didn't reuse an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.register_button).performClick();
        // The name and e-mail fields are found by their "name" and "email" view tags.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame("the sign-in dialog opens", before, dialog);
        ((EditText) dialog.getWindow().getDecorView().findViewWithTag("name")).setText(name);
        ((EditText) dialog.getWindow().getDecorView().findViewWithTag("email")).setText(email);
        // button is a DialogInterface constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
        dialog.getButton(button).performClick();
    }

    /** The texts of the text views and buttons under a view. */
    private static ArrayList<String> texts(View view, ArrayList<String> into) {
        // This is a depth-first walk. Button extends TextView, so button labels are collected by
        // this branch.
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Takes the first view whose text contains text, ignoring case. It throws if nothing matches,
     * and the cast fails if that view isn't a Button.
     */
    private static Button button(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    @Test
    public void signUpRegistersSavesProfileAndOpensMessenger() throws Exception {
        // The video must already be playing after setup, before any dialog has opened.
        assertTrue("background video plays", ((ScalableVideoView) activity.findViewById(R.id.videoView)).isPlaying());
        // A random address makes each run register a new account, so the e-mail search below can
        // expect exactly one match.
        String email = "ana." + UUID.randomUUID() + "@example.com";
        signIn("Ana Lopez", email, DialogInterface.BUTTON_POSITIVE);
        // Registration goes through the server, so the test polls until a start is queued.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainScreenSlidePagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The saved profile holds the server's token and profile id, and the server holds what was typed.
        ProfileModel saved = ProfileRepository.getInstance(RuntimeEnvironment.getApplication()).getProfileModel();
        // Logging in with the saved token must return the saved profileId, which shows the server
        // knows that token.
        assertEquals(saved.getProfileId(), new JSONObject(TestSupport.call("POST", "login",
                new JSONObject().put("token", saved.getToken()).toString())).getString("profileId"));
        // The e-mail search takes a token in its path, so a second registered user makes the
        // lookup.
        JSONObject other = TestSupport.registerUser("Searcher");
        JSONArray found = new JSONArray(TestSupport.call("GET", "getProfilesMatchingEmail/"
                + other.getString("token") + "/" + email, null));
        assertEquals(1, found.length());
        JSONObject registered = found.getJSONObject(0);
        assertEquals(saved.getProfileId(), registered.getString("_id"));
        assertEquals("Ana Lopez", registered.getString("name"));
        assertEquals(email, registered.getString("email"));
        // getProfileId is matched against the server's _id field and getId against its id field.
        assertEquals(saved.getId(), registered.getString("id"));

        // The messenger is opened from the same intent, and its name view must come to show the
        // typed name once the profile loads.
        MainScreenSlidePagerActivity main = Robolectric.buildActivity(MainScreenSlidePagerActivity.class, next).setup().get();
        TestSupport.waitFor(() -> "Ana Lopez".equals(((TextView) main.findViewById(R.id.userName)).getText().toString()));
    }

    @Test
    public void emptyEmailShowsErrorAndCancelKeepsScreen() {
        // An empty e-mail is answered with the positive button. Idling the main looper lets the
        // error dialog appear, and its texts must include LoginButton.EMPTY_EMAIL_MESSAGE.
        signIn("Ana Lopez", "", DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(texts(error.getWindow().getDecorView(), new ArrayList<>()).contains(LoginButton.EMPTY_EMAIL_MESSAGE));
        button(error, "Ok").performClick();
        assertFalse(error.isShowing());

        // A second press can try again; Cancel then leaves the screen as it was.
        signIn("Ana Lopez", "ana@example.com", DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        // After Cancel, no activity is queued and the activity is not finishing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // The third press checks, through the assertNotSame inside signIn, that a new dialog still
        // opens after Cancel.
        signIn("Ana Lopez", "ana@example.com", DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void profileRequestErrorShowsRetryThatSignsInAgain() {
        signIn("Ana Lopez", "ana@example.com", DialogInterface.BUTTON_POSITIVE);
        // The Facebook session ends while the app asks for the profile.
        for (int i = 0; i < 20 && AccessToken.getCurrentAccessToken() == null; i++) {
            // Runs main-looper tasks one at a time, up to 20, and stops as soon as a token exists,
            // so the logout below can land before the profile reply is handled.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // If the sign-in hasn't finished within those 20 tasks, the test fails here and not at the
        // dialog check.
        assertNotNull("signed in", AccessToken.getCurrentAccessToken());
        LoginManager.getInstance().logOut();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog error = ShadowDialog.getLatestDialog();
        ArrayList<String> shown = texts(error.getWindow().getDecorView(), new ArrayList<>());
        // Using the collected texts as the failure message shows what the dialog contained.
        assertTrue(shown.toString(), shown.contains("Session expired"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The label is taken from R.string.retry. Pressing it must close the error dialog and show
        // an AlertDialog again.
        button(error, activity.getString(R.string.retry)).performClick();
        assertFalse(error.isShowing());
        assertTrue("retry opens the sign-in dialog", ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void anErrorStatusShowsErrorAndSavesNothing() throws Exception {
        // The interceptor answers every request with status 500 and an empty body, so no request
        // reaches the server.
        OkHttpClient failing = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder().request(chain.request())
                .protocol(Protocol.HTTP_1_1).code(500).message("Server Error").body(ResponseBody.create(null, "")).build()).build();
        // Retrofit's newBuilder keeps the base URL and converter from the shared instance and
        // replaces only the HTTP client.
        TestSupport.setRetrofit(RetrofitClientInstance.getRetrofitInstance().newBuilder().client(failing).build());
        signIn("Ana Lopez", "ana." + UUID.randomUUID() + "@example.com", DialogInterface.BUTTON_POSITIVE);
        // Only the sign-in dialog is an AlertDialog, so waiting for a different dialog type waits
        // for the error dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>())
                .contains(activity.getString(R.string.error)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After a 500 reply, ProfileRepository must still hold no profile.
        assertNull(ProfileRepository.getInstance(RuntimeEnvironment.getApplication()).getProfileModel());
    }

    @Test
    public void networkFailureShowsErrorAndTheNextPressRegisters() throws Exception {
        // The server is cut off before sign-in, so the registration request can't reach it.
        TestSupport.cutOffServer();
        signIn("Ana Lopez", "ana." + UUID.randomUUID() + "@example.com", DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>())
                .contains(activity.getString(R.string.error)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The server is back: a press registers the kept profile without a new sign-in.
        TestSupport.setRetrofit(null);
        // This press goes straight to registration. No sign-in dialog is answered between the
        // failure and the start that is waited for below.
        activity.findViewById(R.id.register_button).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainScreenSlidePagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
