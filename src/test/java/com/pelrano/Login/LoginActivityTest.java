/*
 * Runs LoginActivity under Robolectric and checks which screen it opens next. With nothing saved,
 * it opens RegisterActivity. With a saved profile, it opens MainScreenSlidePagerActivity, even
 * when the server can't be reached, and falls back to RegisterActivity only when the server has
 * logged that token out. Before each test, TestSupport resets the app. Each test asserts that
 * LoginActivity has finished.
 */
package com.pelrano.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.login.widget.LoginButton;
import com.pelrano.MyApplication;
import com.pelrano.R;
import com.pelrano.TestSupport;
import com.pelrano.chat.MainScreenSlidePagerActivity;
import com.yqritc.scalablevideoview.ScalableVideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    /** Starts the app with the user saved as signed in; returns the activity it opens. */
    private static String startSignedIn(JSONObject user) throws Exception {
        TestSupport.saveSignedIn(user);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The choice may depend on a server reply, so this polls until an activity start is
        // queued. The peek leaves the start in the queue for getNextStartedActivity to take.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartOpensRegisterScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Robolectric's media player needs information for each data source. This answers every
        // source with a 1000 ms duration and no preparation delay, so the register screen's video
        // can start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.get().isFinishing());

        // Starts RegisterActivity with the exact intent LoginActivity sent, then checks that its
        // video view and login button exist.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertNotNull((ScalableVideoView) register.findViewById(R.id.videoView));
        assertNotNull((LoginButton) register.findViewById(R.id.login_button));
    }

    @Test
    public void savedProfileWithLiveTokenOpensMessenger() throws Exception {
        assertEquals(MainScreenSlidePagerActivity.class.getName(), startSignedIn(TestSupport.registerUser("Saved User")));
    }

    @Test
    public void savedProfileWithTheServerOutOfReachOpensMessenger() throws Exception {
        JSONObject user = TestSupport.registerUser("Offline User");
        // The user is registered first, then the server is cut off. The saved profile must still
        // open the messenger, so an unreachable server is not treated as signed out.
        TestSupport.cutOffServer();
        assertEquals(MainScreenSlidePagerActivity.class.getName(), startSignedIn(user));
    }

    @Test
    public void savedTokenTheServerForgotOpensRegisterScreen() throws Exception {
        JSONObject user = TestSupport.registerUser("Gone User");
        // Logging the token out on the server makes the saved profile stale before LoginActivity
        // starts.
        TestSupport.call("POST", "logout", new JSONObject().put("token", user.getString("token")).toString());
        assertEquals(RegisterActivity.class.getName(), startSignedIn(user));
    }
}
