/*
 * Runs the main activity against the stub server with Ana signed in, while Beto, and in one test
 * Cid, act through the server. The tests check how live messages reach the conversation list and
 * the Room database. setUp resets the app and registers fresh users, then each test polls the
 * list's first row or the stored rows until the expected state shows. One test hooks the app's
 * socket between create and start so that an event cannot be missed. Another drops the socket
 * before start so the list loads offline, then reconnects to see the list catch up.
 */
package com.pelrano.chat.repository;

import static com.pelrano.TestSupport.waitFor;
import static com.pelrano.chat.ChatFragmentTest.firstRowLastMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelrano.R;
import com.pelrano.TestSupport;
import com.pelrano.chat.MainScreenSlidePagerActivity;
import com.pelrano.database.Database;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import io.socket.client.Socket;

/** ConversationsRepository.startLiveChat and receiveMessage, with B on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsRepositoryLiveChatTest {
    /**
     * Ana, the signed-in user, as the JSON returned by registering her on the stub server.
     */
    private JSONObject a;
    /**
     * Beto, who writes to Ana through the stub server.
     */
    private JSONObject b;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        a = TestSupport.registerUser("Ana");
        b = TestSupport.registerUser("Beto");
        TestSupport.saveSignedIn(a);
    }

    /** Starts the app, counting down when its socket gets the given event from the stub. */
    private static ActivityController<MainScreenSlidePagerActivity> start(String event, CountDownLatch latch) throws Exception {
        // The activity is only created, so the app's socket exists but the later lifecycle steps
        // have not run yet.
        ActivityController<MainScreenSlidePagerActivity> main = Robolectric.buildActivity(MainScreenSlidePagerActivity.class).create();
        // The listener is added before start, so an event the socket receives during start cannot
        // pass unseen.
        TestSupport.appSocket(main.get()).on(event, args -> latch.countDown());
        return main.start().postCreate(null).resume().visible();
    }

    @Test
    public void authenticatesAndFetchesTheConversationOfAMessageItDoesNotHave() throws Exception {
        String conversation = TestSupport.createConversation(b, a);
        CountDownLatch authenticated = new CountDownLatch(1);
        RecyclerView list = start("authenticated", authenticated).get().findViewById(R.id.conversationsList);
        // Authentication finishes with an empty list: the conversation Beto created is not yet in
        // the app's list.
        waitFor(() -> authenticated.getCount() == 0 && list.getAdapter().getItemCount() == 0);
        TestSupport.sendMessage(b, conversation, a, "hola Ana");
        // The message's conversation was not in the list, so a row appearing with this text shows
        // that the conversation was fetched.
        waitFor(() -> "hola Ana".equals(firstRowLastMessage(list)));
    }

    @Test
    public void aListLoadAskedForWhileOfflineIsFetchedAgainAfterAuthentication() throws Exception {
        String conversation = TestSupport.createConversation(a, b);
        ActivityController<MainScreenSlidePagerActivity> first = Robolectric.buildActivity(MainScreenSlidePagerActivity.class).setup();
        RecyclerView firstList = first.get().findViewById(R.id.conversationsList);
        // The first launch shows the conversation with a last message.
        waitFor(() -> firstRowLastMessage(firstList) != null);
        first.pause().stop().destroy();
        // The message is sent while no activity is running.
        TestSupport.sendMessage(b, conversation, a, "while you were away");
        TestSupport.resetApp();
        ActivityController<MainScreenSlidePagerActivity> second = Robolectric.buildActivity(MainScreenSlidePagerActivity.class).create();
        Socket socket = TestSupport.appSocket(second.get());
        // Disconnecting between create and start makes the list load that start asks for happen
        // offline.
        socket.disconnect();
        RecyclerView list = second.start().postCreate(null).resume().visible().get().findViewById(R.id.conversationsList);
        // While offline, the first row's last message reads as an empty string.
        waitFor(() -> "".equals(firstRowLastMessage(list)));
        socket.connect();
        // After reconnecting, the load is fetched again and brings in the message sent while away.
        waitFor(() -> "while you were away".equals(firstRowLastMessage(list)));
    }

    /** The contents of the conversation's stored messages, newest first. */
    private static String stored(Database database, String conversation) {
        StringBuilder contents = new StringBuilder();
        // Joins contents with single spaces, newest first, so messages one then two read "two
        // one". The cursor is closed by try-with-resources.
        try (Cursor cursor = database.query("select content from message where fk_conversation_id = ? order by timestamp desc",
                new Object[] {conversation})) {
            while (cursor.moveToNext()) contents.append(contents.length() == 0 ? "" : " ").append(cursor.getString(0));
        }
        return contents.toString();
    }

    @Test
    public void anUnknownConversationIsStoredWithTheMessageAndItsHistoryOrWithoutForAPushAndARefusedOneNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConversationsRepository repository = ConversationsRepository.getInstance(app);
        // Waits until isFirstLoad has turned false before any of the messages below are received.
        waitFor(() -> !app.getSharedPreferences(app.getString(R.string.conversation_additional_data), 0).getBoolean("isFirstLoad", true));
        String withB = TestSupport.createConversation(b, a);
        TestSupport.sendMessage(b, withB, a, "one");
        JSONObject two = TestSupport.sendMessage(b, withB, a, "two");
        JSONObject c = TestSupport.registerUser("Cid");
        String withC = TestSupport.createConversation(c, a);
        JSONObject pushed = TestSupport.sendMessage(c, withC, a, "pushed");
        // Beto writes to Cid in a conversation without Ana; receiving that message as Ana is the
        // refused case.
        JSONObject notMine = TestSupport.sendMessage(b, TestSupport.createConversation(b, c), c, "not for Ana");
        // Receives notMine, then two, then pushed. The second argument is false only for pushed.
        for (JSONObject message : new JSONObject[] {notMine, two, pushed}) {
            repository.receiveMessage(new Gson().fromJson(message.toString(), MessageModel.class), message != pushed);
        }
        Database database = repository.getDatabase();
        // withB must hold both one and two, the history having come with the received two, and
        // must record two as its last message. withC must exist.
        waitFor(() -> stored(database, withB).equals("two one") && database.conversationDao().getConversation(withC) != null
                && database.conversationDao().getLastMessageFromConversation(withB).getContent().equals("two"));
        // The pushed message's conversation is stored without any message, not even pushed.
        assertEquals("", stored(database, withC));
        // The conversation between Beto and Cid is not stored.
        assertNull(database.conversationDao().getConversation(notMine.getString("fk_conversation_id")));
    }
}
