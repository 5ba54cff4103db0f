/*
 * Tests how the messaging service handles a push and a new token. A pushed message for a
 * conversation already stored locally should raise exactly one notification showing the message
 * text, and should not be written to the database. A new token should reach the server only once a
 * signed-in profile has been saved. setUp swaps the app's Retrofit client for one whose OkHttp
 * interceptor records each request in sent and then lets it through; tearDown puts null back. Each
 * test starts the service with one start command, then polls with TestSupport.waitFor until the
 * asynchronous effect appears, and only then asserts.
 */
package com.pelrano.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelrano.R;
import com.pelrano.TestSupport;
import com.pelrano.chat.MainScreenSlidePagerActivity;
import com.pelrano.database.Database;
import com.pelrano.network.RetrofitClientInstance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Each REST call the app makes, as "METHOD path body". */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears the app's saved state so that each test starts with no profile and no stored
        // conversations.
        TestSupport.resetApp();
        // A request body can only be read by writing it out, so it is copied into a Buffer. A
        // request with no body, such as a GET, is recorded with an empty body after the path's
        // trailing space.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            if (chain.request().body() != null) {
                chain.request().body().writeTo(body);
            }
            // The interceptor runs on OkHttp's call threads while the test thread reads the list,
            // so each add is synchronized on it.
            synchronized (sent) {
                sent.add(chain.request().method() + " " + chain.request().url().encodedPath() + " " + body.readUtf8());
            }
            // The call still goes out; the interceptor only records it.
            return chain.proceed(chain.request());
        }).build();
        // newBuilder keeps the base URL and converters of the app's Retrofit instance and changes
        // only the HTTP client.
        TestSupport.setRetrofit(RetrofitClientInstance.getRetrofitInstance().newBuilder().client(client).build());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.setRetrofit(null);
    }

    @Test
    public void pushedMessageForAStoredConversationIsNotifiedNotStored() throws Exception {
        JSONObject ann = TestSupport.registerUser("Ann");
        JSONObject ben = TestSupport.registerUser("Ben");
        TestSupport.saveSignedIn(ann);
        String conversation = TestSupport.createConversation(ann, ben);
        // The camera permission is granted before setup, so the activity starts with it already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainScreenSlidePagerActivity> main =
                Robolectric.buildActivity(MainScreenSlidePagerActivity.class).setup();
        Database database = Database.getInstance(app);
        // The activity fills the local database. The push is sent only after the conversation is
        // stored, because the test is about a conversation the app already knows.
        TestSupport.waitFor(() -> database.conversationDao().getConversation(conversation) != null);
        // Tears down the activity before the push, so the service runs with no screen open.
        main.pause().stop().destroy();

        String message = new JSONObject().put("_id", "pushed0001").put("fk_conversation_id", conversation)
                .put("sender_id", ben.getString("id")).put("receiver_id", ann.getString("id"))
                .put("content", "Pushed hello").put("timestamp", "1700000000000").toString();
        start(new Intent(app, MyFirebaseMessagingService.class).putExtra("message", message));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        TestSupport.waitFor(() -> notifications.size() == 1);
        // The notification uses a custom content view. It is inflated into a throwaway FrameLayout
        // to read the text of R.id.content.
        TextView content = notifications.getAllNotifications().get(0).contentView
                .apply(app, new FrameLayout(app)).findViewById(R.id.content);
        assertEquals("Pushed hello", content.getText().toString());
        // A null last message for the conversation shows that the service did not store the pushed
        // message.
        assertNull(database.conversationDao().getLastMessageFromConversation(conversation));
    }

    @Test
    public void newTokenIsSentOnlyWithASavedProfile() throws Exception {
        ServiceController<MyFirebaseMessagingService> none = start(newToken("token-without-profile"));
        // Waiting until the service stops itself makes sure it has finished before checking that
        // nothing was sent.
        TestSupport.waitFor(() -> shadowOf(none.get()).isStoppedBySelf());
        assertTrue(sent.isEmpty());

        JSONObject ann = TestSupport.registerUser("Ann");
        TestSupport.saveSignedIn(ann);
        start(newToken("token-of-ann"));
        TestSupport.waitFor(() -> !sent.isEmpty());
        // The first recorded request must be the form-encoded PATCH. It carries the registration
        // token as access_token and the new Firebase token.
        assertEquals("PATCH /updateFirebaseToken access_token=" + ann.getString("token")
                + "&firebase_token=token-of-ann", sent.get(0));
    }

    private static Intent newToken(String token) {
        return new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
    }

    private static ServiceController<MyFirebaseMessagingService> start(Intent intent) {
        // Runs onCreate and then one onStartCommand with flags 0 and start id 1. The controller is
        // returned so that a test can inspect the running service.
        return Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

}
