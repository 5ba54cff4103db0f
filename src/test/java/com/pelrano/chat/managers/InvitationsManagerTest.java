/*
 * Drives the main activity on Robolectric against the stub server to check invitation links end to
 * end. The invite action must share a link carrying the signed-in user's profile id. Opening links
 * as ACTION_VIEW intents must either open no chat or open the chat with the inviter and post one
 * WAVE message. Activities are started through open, which records each controller so tearDown can
 * pause, stop and destroy it. Results are read through chat, which idles the main looper before
 * looking up the fragment tagged chat, and through messages, which reads the conversation from the
 * stub server.
 */
package com.pelrano.chat.managers;

import static com.pelrano.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrano.R;
import com.pelrano.TestSupport;
import com.pelrano.chat.MainScreenSlidePagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class InvitationsManagerTest {
    private static final String WAVE = "\ud83d\udc4b";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MainScreenSlidePagerActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.resetApp();
        // Grants the camera permission before any activity of the test is started.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Takes down every controller returned by open, in the order they were opened.
        started.forEach(controller -> controller.pause().stop().destroy());
    }

    @Test
    public void invitationLinkIsSharedAndOpeningItStartsTheChatWithOneWave() throws Exception {
        JSONObject ann = TestSupport.registerUser("Ann");
        JSONObject ben = TestSupport.registerUser("Ben");
        TestSupport.saveSignedIn(ann);

        // "invite" on the empty conversations list shares Ann's link as plain text.
        MainScreenSlidePagerActivity main = open(null).get();
        main.findViewById(R.id.invite_to_conversation_action).performClick();
        // The chooser is started asynchronously, so the test waits until one is recorded before
        // taking it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        Uri annLink = Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared text is a link whose link parameter is itself a URI. The with_me parameter of
        // that inner URI must be Ann's profile id.
        assertEquals(ann.getString("profileId"),
                Uri.parse(annLink.getQueryParameter("link")).getQueryParameter("with_me"));

        // Ann's own link does nothing.
        ActivityController<MainScreenSlidePagerActivity> own = open(annLink);
        TestSupport.waitForAppSocket(own.get());
        // Opening a link that names the signed-in user leaves no fragment tagged chat.
        assertNull(chat(own));

        // Ben's link creates the conversation of Ann and Ben, opens it and waves once.
        Uri benLink = InvitationsManager.getInstance()
                .generateInvitationLink(app.getResources(), ben.getString("profileId")).getResult().getShortLink();
        ActivityController<MainScreenSlidePagerActivity> first = open(benLink);
        TestSupport.waitForAppSocket(first.get());
        waitFor(() -> chat(first) != null);
        // The chat opened is with Ben, the profile named by the link, not with the signed-in Ann.
        assertEquals(ben.getString("profileId"), chat(first).getArguments().getString("profile_id"));
        String conversation = chat(first).getArguments().getString("conversation_id");
        // messages reads what the server holds, so this waits until the wave has reached the
        // server.
        waitFor(() -> messages(ann, conversation).contains(WAVE));

        // The same link again opens the chat with no second wave (one would come before this text).
        ActivityController<MainScreenSlidePagerActivity> again = open(benLink);
        TestSupport.waitForAppSocket(again.get());
        waitFor(() -> chat(again) != null);
        ((TextView) chat(again).getView().findViewById(R.id.input_text)).setText("hi Ben");
        chat(again).getView().findViewById(R.id.send_message).performClick();
        waitFor(() -> messages(ann, conversation).contains("hi Ben"));
        // Exact equality catches a second wave, because any extra WAVE would make the list longer
        // than two.
        assertEquals(List.of(WAVE, "hi Ben"), messages(ann, conversation));
    }

    @Test
    public void aLinkWithoutAnInviterOpensNoChat() throws Exception {
        TestSupport.saveSignedIn(TestSupport.registerUser("Ann"));
        Uri link = InvitationsManager.getInstance().generateInvitationLink(app.getResources(), "someone").getResult().getShortLink();
        // Clearing the deep link's query removes with_me, so the link rebuilt on the next line
        // names no inviter.
        Uri deepLink = Uri.parse(link.getQueryParameter("link")).buildUpon().clearQuery().build();
        ActivityController<MainScreenSlidePagerActivity> opened =
                open(link.buildUpon().clearQuery().appendQueryParameter("link", deepLink.toString()).build());
        TestSupport.waitForAppSocket(opened.get());
        assertNull(chat(opened));
    }

    /**
     * With a link, the intent becomes ACTION_VIEW carrying the link as data; with null, the
     * activity starts with a plain intent. setup runs the activity from create through visible,
     * and the controller is kept for tearDown.
     */
    private ActivityController<MainScreenSlidePagerActivity> open(Uri link) {
        Intent intent = new Intent(app, MainScreenSlidePagerActivity.class);
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(link);
        }
        ActivityController<MainScreenSlidePagerActivity> controller =
                Robolectric.buildActivity(MainScreenSlidePagerActivity.class, intent).setup();
        started.add(controller);
        return controller;
    }

    private static Fragment chat(ActivityController<MainScreenSlidePagerActivity> controller) {
        // Idles the main looper for 100 ms first, so that work already posted, such as fragment
        // transactions, runs before the lookup. Each poll from waitFor therefore also moves the
        // looper clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller.get().getSupportFragmentManager().findFragmentByTag("chat");
    }

    /** The conversation's messages on the stub server, oldest first. */
    private static List<String> messages(JSONObject user, String conversation) {
        List<String> texts = new ArrayList<>();
        try {
            // The JSON query names the conversation and uses Long.MAX_VALUE as its timestamp; the
            // path asks for 20 messages. The query is URI-encoded so that it fits in one path
            // segment.
            String query = "[{\"fk_conversation_id\":\"" + conversation + "\",\"timestamp\":\"" + Long.MAX_VALUE + "\"}]";
            JSONArray found = new JSONArray(TestSupport.call("GET", "getMessagesForEachConversation/"
                    + user.getString("token") + "/20/" + Uri.encode(query), null));
            // Reading the array from its end reverses the server's order.
            for (int i = found.length() - 1; i >= 0; i--) {
                texts.add(found.getJSONObject(i).getString("content"));
            }
        } catch (Exception e) {
            // Checked JSON and request exceptions are rethrown as an AssertionError. This lets
            // waitFor conditions call the method, and the test fails with the original cause
            // attached.
            throw new AssertionError(e);
        }
        return texts;
    }
}
