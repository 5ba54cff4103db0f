/*
 * Drives the real main screen under Robolectric against the stub server: each test registers Ana
 * (signed in, user A) and Beto (B) with one conversation between them, fills it with messages sent
 * over socket.io, opens the chat by tapping the first row of the conversations list and then
 * checks what the chat shows, what the app sends, how it reacts to connectivity broadcasts and how
 * back navigation unwinds. The helpers poll through TestSupport.waitFor, which runs the main
 * looper between checks, so server answers and socket events reach the views.
 */
package com.pelrano.chat;

import static com.pelrano.TestSupport.sendMessage;
import static com.pelrano.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelrano.R;
import com.pelrano.TestSupport;
import com.pelrano.chat.adapters.MessagesAdapter;
import com.pelrano.chat.repository.MessageModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The chat screen as user A opens it from the conversations list, with B on the stub server: the
 * chat, the network warning and back navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    private JSONObject a;
    private JSONObject b;
    private String conversationId;
    /**
     * JUnit makes a new test instance for each test, so each test builds its own activity; it is
     * only set up inside openChat.
     */
    private final ActivityController<MainScreenSlidePagerActivity> controller =
            Robolectric.buildActivity(MainScreenSlidePagerActivity.class);

    @Before
    public void setUp() throws Exception {
        // Runs before any registration so singletons left by an earlier test cannot serve this
        // one.
        TestSupport.resetApp();
        a = TestSupport.registerUser("Ana");
        b = TestSupport.registerUser("Beto");
        conversationId = TestSupport.createConversation(a, b);
        // Must come before the activity starts, since the app reads the signed-in profile from
        // these preferences at launch.
        TestSupport.saveSignedIn(a);
    }

    /** The last message the first row of the conversations list shows, or null while there is none. */
    public static String firstRowLastMessage(RecyclerView conversations) {
        // Null until the first row has been laid out, so waitFor callers simply retry.
        RecyclerView.ViewHolder row = conversations.findViewHolderForAdapterPosition(0);
        TextView text = row == null ? null : row.itemView.findViewById(R.id.lastMessage);
        return text == null ? null : text.getText().toString();
    }

    /** Starts the app, waits for the first row to show its last message and opens the chat from it. */
    private View openChat(String lastMessage) {
        FragmentManager fragments = controller.setup().get().getSupportFragmentManager();
        RecyclerView list = controller.get().findViewById(R.id.conversationsList);
        // Waiting on the exact text matters: the row can exist before its last message arrives,
        // and tests with no messages pass "" to wait for an empty last message rather than a
        // missing row.
        waitFor(() -> lastMessage.equals(firstRowLastMessage(list)));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The fragment transaction commits asynchronously, so both the "chat" fragment and its
        // view are polled for before they are used.
        waitFor(() -> fragments.findFragmentByTag("chat") != null && fragments.findFragmentByTag("chat").getView() != null);
        return fragments.findFragmentByTag("chat").getView();
    }

    private static List<String> shown(View chat) {
        RecyclerView list = chat.findViewById(R.id.chat_list_view);
        // Reads the adapter's data rather than the views, so it counts messages that are not laid
        // out; index 0 is the newest.
        return ((MessagesAdapter) list.getAdapter()).getCurrentData().stream()
                .map(MessageModel::getContent).collect(Collectors.toList());
    }

    private static View row(View chat, int position) {
        RecyclerView list = chat.findViewById(R.id.chat_list_view);
        // The row may not be laid out yet after a data change, so it is polled for.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Records the packets A's socket writes to the stub (its engine.io socket's outgoing packets). */
    private List<String> watchSentPackets() throws Exception {
        // The engine.io listener runs on the socket's own thread while waitFor reads the list on
        // the test thread, hence the synchronized list.
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        // Only valid once the main screen is set up, since MainViewModel creates the socket then.
        io.socket.client.Manager manager = TestSupport.appSocket(controller.get()).io();
        Field engine = io.socket.client.Manager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        ((io.socket.engineio.client.Socket) engine.get(manager)).on("packetCreate",
                args -> sent.add(String.valueOf(((io.socket.engineio.parser.Packet<?>) args[0]).data)));
        return sent;
    }

    @Test
    public void opensWithTheLastTwentyMessagesAndLeavesAndJoinsOnStopAndStart() throws Exception {
        // 21 messages from B and then "hi" from A make 22; the newest twenty are hi, m21 … m3, so
        // index 19 holds m3 and m2 and m1 stay unloaded.
        for (int i = 1; i <= 21; i++) sendMessage(b, conversationId, a, "m" + i);
        JSONObject mine = sendMessage(a, conversationId, b, "hi");
        View chat = openChat("hi");
        waitFor(() -> shown(chat).size() == 20);
        assertEquals("m3", shown(chat).get(19));
        assertEquals("Beto", text(chat, R.id.userName));
        assertNotNull(((SimpleDraweeView) chat.findViewById(R.id.profilePictureView)).getController());
        View hi = row(chat, 0);
        assertEquals("hi", text(hi, R.id.message_content));
        // A's own message sits in the right half of its row, B's message below starts at the left
        // edge within 30 pixels.
        assertTrue(hi.findViewById(R.id.message_content).getLeft() > hi.getWidth() / 2);
        assertEquals("m21", text(row(chat, 1), R.id.message_content));
        assertEquals(0, row(chat, 1).findViewById(R.id.message_content).getLeft(), 30);
        // The expected time is rebuilt from the server's millisecond timestamp in the same 12-hour
        // hh:mm pattern.
        assertEquals(new SimpleDateFormat("hh:mm").format(new Date(Long.parseLong(mine.getString("timestamp")))),
                text(hi, R.id.date));
        // Installed only after the chat has joined, so the packets that follow come from stop and
        // start alone.
        List<String> sent = watchSentPackets();
        controller.pause().stop();
        waitFor(() -> sent.contains("2[\"leaveConversation\"]"));
        controller.start();
        waitFor(() -> sent.contains("2[\"joinConversation\",\"" + conversationId + "\"]"));
    }

    @Test
    public void sendsTrimmedTextAndShowsSentAndReceivedMessagesOnce() throws Exception {
        sendMessage(b, conversationId, a, "hey");
        View chat = openChat("hey");
        TextView input = chat.findViewById(R.id.input_text);
        input.setText("  hola  ");
        chat.findViewById(R.id.send_message).performClick();
        // The input is cleared as soon as send is clicked, before any answer from the server.
        assertEquals("", input.getText().toString());
        waitFor(() -> shown(chat).get(0).equals("hola"));
        // Fetches one conversation of B's from the server, a page from 0 to 1, to show "hola" was
        // stored trimmed as the conversation's last message.
        String onServer = TestSupport.call("GET", "getConversations/" + b.getString("token") + "/" + b.getString("profileId") + "/0/1", null);
        assertEquals("hola", new JSONArray(onServer).getJSONObject(0).getJSONObject("lastMessage").getString("content"));
        // A whitespace-only text must send nothing, which the final list of exactly three messages
        // confirms.
        input.setText("   ");
        chat.findViewById(R.id.send_message).performClick();
        sendMessage(b, conversationId, a, "¿qué tal?");
        waitFor(() -> shown(chat).get(0).equals("¿qué tal?"));
        // The message received from B appears once although the socket and the list update both
        // deliver it.
        assertEquals(Arrays.asList("¿qué tal?", "hola", "hey"), shown(chat));
        RecyclerView conversations = controller.get().findViewById(R.id.conversationsList);
        waitFor(() -> "¿qué tal?".equals(firstRowLastMessage(conversations)));
    }

    @Test
    public void scrollingUpLoadsOlderPagesWithoutRepeatsUntilAShortPage() throws Exception {
        List<String> all = new ArrayList<>();
        for (int i = 1; i <= 45; i++) {
            sendMessage(b, conversationId, a, "m" + i);
            // Inserting at the front keeps all newest first, m45 … m1, the order shown uses.
            all.add(0, "m" + i);
        }
        View chat = openChat("m45");
        RecyclerView list = chat.findViewById(R.id.chat_list_view);
        waitFor(() -> shown(chat).size() == 20);
        // Scrolling to the oldest row loads the next page: the test expects the count to go 20 →
        // 39 → 45, the last step adding only 6, a page shorter than 20 that ends paging.
        for (int expected : new int[] {39, 45}) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            waitFor(() -> shown(chat).size() == expected);
        }
        assertEquals(all, shown(chat));
        // A final check that no later load adds rows beyond the 45 distinct messages.
        waitFor(() -> list.getAdapter().getItemCount() == 45);
    }

    private void connectivity(boolean connected) {
        // A connected Wi-Fi network info stands for online, null for no active network.
        shadowOf(controller.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected ? ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The app learns of the change only from this broadcast, not from the shadow itself.
        controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 500 ms of main looper time lets the warning bars finish their slide animations before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void noNetworkSlidesTheWarningIntoTheListAndTheChatAndDisablesSending() {
        View chat = openChat("");
        View listBar = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConversationsFragment).findFirst().get().getView().findViewById(R.id.no_internet_connection_view);
        View chatBar = chat.findViewById(R.id.no_internet_connection_view);
        View send = chat.findViewById(R.id.send_message);
        assertTrue(chatBar.getHeight() > 0);
        // Online, the chat's bar is hidden by shifting it up by its own height; the list's bar is
        // hidden by shifting it down by its height.
        assertEquals(-chatBar.getHeight(), chatBar.getTranslationY(), 0.1);
        connectivity(false);
        assertEquals(View.VISIBLE, listBar.getVisibility());
        // Offline, both bars slide fully into view at zero translation.
        assertEquals(0, listBar.getTranslationY(), 0.1);
        assertEquals(View.VISIBLE, chatBar.getVisibility());
        assertEquals(0, chatBar.getTranslationY(), 0.1);
        assertFalse(send.isEnabled());
        connectivity(true);
        assertEquals(listBar.getHeight(), listBar.getTranslationY(), 0.1);
        assertEquals(-chatBar.getHeight(), chatBar.getTranslationY(), 0.1);
        assertTrue(send.isEnabled());
    }

    private void pressBack() {
        // A down and an up event together make one press that the activity handles as back.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backPopsTheChatThenTheFriendsScreenThenLeaves() {
        // The conversation has no messages, so its row shows an empty last message.
        openChat("");
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        pressBack();
        waitFor(() -> fragments.findFragmentByTag("chat") == null);
        controller.get().findViewById(R.id.findFriends).performClick();
        waitFor(() -> fragments.findFragmentByTag("friends") != null);
        pressBack();
        waitFor(() -> fragments.findFragmentByTag("friends") == null);
        // Popping the friends screen must not finish the activity; only the third back, with no
        // fragment left, does.
        assertFalse(controller.get().isFinishing());
        pressBack();
        assertTrue(controller.get().isFinishing());
    }
}
