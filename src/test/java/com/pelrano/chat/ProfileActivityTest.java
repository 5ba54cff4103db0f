/*
 * Checks ProfileActivity for a signed-in user. setUp registers Ana Lopez on the server, saves her
 * as signed in and starts the activity. Logging out must start RegisterActivity as a fresh task
 * and clear the stored profile, whether the server takes the logout or cannot be reached. The
 * privacy button must open the policy URL.
 */
package com.pelrano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelrano.Login.RegisterActivity;
import com.pelrano.R;
import com.pelrano.TestSupport;
import com.pelrano.chat.repository.ProfileRepository;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private JSONObject user;
    private ProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        user = TestSupport.registerUser("Ana Lopez");
        TestSupport.saveSignedIn(user);
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    @Test
    public void showsProfileAndLogsOut() throws Exception {
        // The name is filled in after start, so the test waits for it before reading the other
        // fields.
        TestSupport.waitFor(() -> "Ana Lopez".equals(((TextView) activity.findViewById(R.id.userName)).getText().toString()));
        assertEquals(user.getString("email"), ((TextView) activity.findViewById(R.id.userEmail)).getText().toString());
        // The picture view's controller must refer to the Facebook Graph picture URL built from
        // the user's id.
        String picture = "https://graph.facebook.com/" + user.getString("id") + "/picture?type=large";
        String controller = String.valueOf(((SimpleDraweeView) activity.findViewById(R.id.profilePictureView)).getController());
        assertTrue(controller, controller.contains(picture));

        activity.findViewById(R.id.logOutButton).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // Masking checks that both flags are set while letting other flags pass.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, next.getFlags() & newTask);
        assertNull(ProfileRepository.getInstance(RuntimeEnvironment.getApplication()).getProfileModel());
        // The server must now reject the old token, so TestSupport.call throws an IOException
        // whose message ends with 401.
        try {
            TestSupport.call("POST", "login", new JSONObject().put("token", user.getString("token")).toString());
            fail("the server still knows the token");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().endsWith("401"));
        }
    }

    @Test
    public void logOutWithTheServerOutOfReachStillLogsOutHere() throws Exception {
        // With the server cut off the logout request cannot succeed, yet the app must still sign
        // out locally.
        TestSupport.cutOffServer();
        activity.findViewById(R.id.logOutButton).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ProfileRepository.getInstance(RuntimeEnvironment.getApplication()).getProfileModel());
    }

    @Test
    public void privacyPolicyOpensItsUrl() {
        activity.findViewById(R.id.privacyPolicyButton).performClick();
        // The intent is read straight after the click, so the click must start it directly.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), next.getDataString());
    }
}
