/*
 * Checks when an incoming chat message becomes a notification and when it only plays a sound, and
 * how notification taps reopen the chat. Sounds are counted through Robolectric's media player:
 * the info provider installed in setUp runs each time a shadow player is given a data source.
 * Notifications are read from the shadow NotificationManager, and taps are replayed as intents
 * into activity controllers. Every controller from open is destroyed in tearDown. The first and
 * last tests go through the stub server, while the middle one calls MessageNotificationManager
 * directly with hand-built messages.
 */
package com.pelrano.chat.managers;

import static com.pelrano.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrano.NavigateTo;
import com.pelrano.R;
import com.pelrano.TestSupport;
import com.pelrano.chat.MainScreenSlidePagerActivity;
import com.pelrano.chat.repository.MessageModel;
import com.pelrano.chat.repository.ProfileModel;
import com.pelrano.database.Database;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MessageNotificationManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    /**
     * Counts sounds: the media info provider raises it once for every data source set on a shadow
     * player.
     */
    private final AtomicInteger sounds = new AtomicInteger();
    private final List<ActivityController<MainScreenSlidePagerActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.resetApp();
        // Each sound reports a 1000 ms duration and no preparation delay, so idling the looper
        // past one second lets it play out.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sounds.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        started.forEach(controller -> controller.pause().stop().destroy());
    }

    @Test
    public void offScreenMessageNotifiesAndTheNotificationOpensTheChat() throws Exception {
        JSONObject ann = TestSupport.registerUser("Ann");
        JSONObject ben = TestSupport.registerUser("Ben");
        TestSupport.saveSignedIn(ann);
        ActivityController<MainScreenSlidePagerActivity> main = open(new Intent(app, MainScreenSlidePagerActivity.class));
        String conversation = TestSupport.createConversation(ben, ann);
        TestSupport.waitForAppSocket(main.get());

        TestSupport.sendMessage(ben, conversation, ann, "Hello Ann");
        // The socket delivers the message asynchronously, so the test polls until the notification
        // is posted.
        waitFor(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("PELRANO_NOTIFICATION_CHANNEL", notification.getChannelId());
        // Both the collapsed and the expanded layouts are inflated, and each must show Ben as
        // sender along with the message text.
        for (RemoteViews views : new RemoteViews[] {notification.contentView, notification.bigContentView}) {
            View shown = views.apply(app, new FrameLayout(app));
            assertEquals("Ben", ((TextView) shown.findViewById(R.id.sender_name)).getText().toString());
            assertEquals("Hello Ann", ((TextView) shown.findViewById(R.id.content)).getText().toString());
        }

        // Tapping it brings the chat with Ben to the running messenger.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        main.newIntent(tap);
        waitFor(() -> chat(main) != null);
        assertEquals(conversation, chat(main).getArguments().getString("conversation_id"));

        // With the chat on screen, Ben's next message only plays the sound.
        manager.cancelAll();
        TestSupport.sendMessage(ben, conversation, ann, "Still there?");
        // The test waits for the sound, then expects that no notification was posted for this
        // message.
        waitFor(() -> sounds.get() == 1);
        assertEquals(0, notifications.size());

        // The same tap delivered again does not reopen the chat once it is closed.
        main.get().onBackPressed();
        // After back closes the chat, replaying the same tap must not bring the chat back. A tap
        // is acted on only if it is newer than the last one handled, and this tap already was
        // handled.
        waitFor(() -> chat(main) == null);
        main.newIntent(tap);
        waitFor(() -> true);
        assertNull(chat(main));
    }

    @Test
    public void onlyAnotherUsersMessageForAnotherConversationIsNotifiedAndEachAlertsOnce() throws Exception {
        // The sign-in is built by hand; this test registers no user on the stub server.
        TestSupport.saveSignedIn(new JSONObject().put("token", "t").put("profileId", "pAnn").put("id", "fAnn")
                .put("name", "Ann").put("email", "ann@example.com"));
        // Stores Ben's profile locally, with id fBen matching the sender of the messages below.
        Database.getInstance(app).profileDao().insert(new ProfileModel("pBen", "fBen", "Ben"));
        // Marks the screen as showing conversation open, which none of these messages belong to.
        MessageNotificationManager.getInstance().setVisibleConversationId("open");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of each media player created, so the sound's player can be inspected
        // later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // Ann's own message only sounds, and the same message given again does nothing.
        MessageModel own = new MessageModel("m1", "other", "fAnn", "fBen", "mine", "1");
        MessageNotificationManager.getInstance().showNotificationOrPlayASound(app, own);
        // A second call with the same message id m1 must not add a sound, so sounds stays at 1.
        MessageNotificationManager.getInstance().showNotificationOrPlayASound(app, own);
        assertEquals(1, sounds.get());

        // Ben's message for a conversation other than the one on screen is notified.
        MessageNotificationManager.getInstance().showNotificationOrPlayASound(app,
                new MessageModel("m2", "other", "fBen", "fAnn", "hi", "2"));
        // Ben's message m2 to Ann, in conversation other, is posted as a notification.
        waitFor(() -> notifications.size() == 1);
        // Still 1: posting the notification played no sound through MediaPlayer.
        assertEquals(1, sounds.get());

        // The sound's player is released once it has played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time cover the 1000 ms sound. After that, the first player, the
        // one for m1, must be in END, the state a player reaches once released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // A second notification starts no picture loader threads of its own.
        long picassoThreads = picassoThreads();
        MessageNotificationManager.getInstance().showNotificationOrPlayASound(app,
                new MessageModel("m3", "third", "fBen", "fAnn", "again", "3"));
        // Conversation third is not on screen either, so m3 produces a second notification. The
        // Picasso thread count taken before it must be unchanged.
        waitFor(() -> notifications.size() == 2);
        assertEquals(picassoThreads, picassoThreads());
    }

    private static long picassoThreads() {
        // Counts live threads anywhere in the process whose names start with Picasso.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Picasso")).count();
    }

    @Test
    public void aNotificationTapOpensTheChatOnlyWhenNewerThanTheLastOneHandled() throws Exception {
        JSONObject ann = TestSupport.registerUser("Ann");
        JSONObject ben = TestSupport.registerUser("Ben");
        TestSupport.saveSignedIn(ann);
        String conversation = TestSupport.createConversation(ann, ben);
        // The first activity handles a tap stamped 1001 and opens the chat.
        ActivityController<MainScreenSlidePagerActivity> first = open(tap(conversation, ben, 1001));
        waitFor(() -> chat(first) != null);

        // A tap older than the one handled, even by another instance, is not replayed.
        ActivityController<MainScreenSlidePagerActivity> second = open(tap(conversation, ben, 1000));
        waitFor(() -> true);
        // A new activity given a tap stamped 1000, older than the 1001 the first activity handled,
        // opens no chat. So the last handled stamp is shared beyond a single activity.
        assertNull(chat(second));
        second.newIntent(tap(conversation, ben, 1002));
        // A tap stamped 1002 is newer than 1001, so it opens the chat in the same second activity.
        waitFor(() -> chat(second) != null);
    }

    private ActivityController<MainScreenSlidePagerActivity> open(Intent intent) {
        // setup runs the activity up to visible; the controller is kept for tearDown and returned.
        started.add(Robolectric.buildActivity(MainScreenSlidePagerActivity.class, intent).setup());
        return started.get(started.size() - 1);
    }

    /** A notification's content intent, as MessageNotificationManager builds it. */
    private Intent tap(String conversation, JSONObject from, long seconds) throws Exception {
        // The extras are the localTimestamp that orders taps, the Chat destination, the
        // conversation, and Ben's profile id and user id.
        return new Intent(app, MainScreenSlidePagerActivity.class).putExtra("localTimestamp", seconds)
                .putExtra("navigateTo", NavigateTo.Chat).putExtra("conversation_id", conversation)
                .putExtra("profile_id", from.getString("profileId")).putExtra("receiver_id", from.getString("id"));
    }

    private static Fragment chat(ActivityController<MainScreenSlidePagerActivity> main) {
        return main.get().getSupportFragmentManager().findFragmentByTag("chat");
    }
}
