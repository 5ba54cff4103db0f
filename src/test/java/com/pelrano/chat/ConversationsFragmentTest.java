/*
 * Runs the main screen against the stub server to check the conversations list: its order and row
 * contents, deletion by long press, the empty state and its pull-to-refresh recovery, and paging
 * as the list is scrolled to its end. Every activity started through start is recorded in started
 * and torn down after each test by closeStarted, so no socket outlives its test. Loads are
 * observed through the app's "conversations" log tag via ShadowLog, and rows are read only after
 * frames has run the main looper so the layout exists.
 */
package com.pelrano.chat;

import static com.pelrano.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrano.R;
import com.pelrano.chat.adapters.ConversationsAdapter;
import com.pelrano.database.Database;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationsFragmentTest {
    /**
     * Static so the static start helper can record into it; tearDown empties it after every test.
     */
    private static final List<ActivityController<MainScreenSlidePagerActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        resetApp();
    }

    @After
    public void tearDown() {
        closeStarted();
    }

    /** Closes the main screens a test started, with their sockets. */
    static void closeStarted() {
        // Pause, stop and destroy run in lifecycle order, and activities already destroyed during
        // the test are skipped.
        for (ActivityController<MainScreenSlidePagerActivity> c : started) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        started.clear();
    }

    /** Starts the main screen and waits for its list to hold count conversations. */
    static MainScreenSlidePagerActivity start(int count) {
        ActivityController<MainScreenSlidePagerActivity> controller = Robolectric.buildActivity(MainScreenSlidePagerActivity.class).setup();
        started.add(controller);
        RecyclerView list = controller.get().findViewById(R.id.conversationsList);
        // Checks the adapter's conversation list, so it passes as soon as data arrives even before
        // rows are laid out.
        waitFor(() -> ((ConversationsAdapter) list.getAdapter()).getConversations().size() == count);
        return controller.get();
    }

    /** Runs the main looper's work due soon, layout frames included. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static View row(RecyclerView list, int position) {
        frames();
        // Returns null when the row at that position is not laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static JSONArray listedOnServer(JSONObject me) throws Exception {
        // Asks the server for the first page, offsets 0 to 20, of this user's conversations.
        return new JSONArray(call("GET", "getConversations/" + me.getString("token") + "/" + me.getString("profileId") + "/0/20", null));
    }

    private static View withText(View view, String text) {
        // Depth-first search through the view tree; returns the first TextView whose text matches
        // exactly, or null if none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listsConversationsNewestFirstAndDeletesOnLongPress() throws Exception {
        JSONObject me = registerUser("Me"), ann = registerUser("Ann"), bob = registerUser("Bob");
        // Cid has no conversation with Me, so the list must hold exactly two.
        registerUser("Cid");
        String annConversation = createConversation(me, ann), bobConversation = createConversation(me, bob);
        sendMessage(bob, bobConversation, me, "from bob");
        // Ann's message is sent after Bob's, so Ann's conversation is newest and comes first.
        sendMessage(ann, annConversation, me, "from ann");
        saveSignedIn(me);

        MainScreenSlidePagerActivity activity = start(2);
        RecyclerView list = activity.findViewById(R.id.conversationsList);
        // The first load stores the list without its last messages; the second brings them.
        waitFor(() -> "from ann".equals(text(row(list, 0), R.id.lastMessage)));
        assertEquals("Me", text(activity.getWindow().getDecorView(), R.id.userName));
        assertEquals("Ann", text(row(list, 0), R.id.name));
        assertEquals("from ann", text(row(list, 0), R.id.lastMessage));
        assertFalse(text(row(list, 0), R.id.date).isEmpty());
        assertEquals("Bob", text(row(list, 1), R.id.name));
        assertEquals("from bob", text(row(list, 1), R.id.lastMessage));
        Database database = Database.getInstance(activity);
        assertNotNull(database.conversationDao().getConversation(annConversation));

        row(list, 1).performLongClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        withText(dialog, activity.getString(R.string.delete_this_conversation)).performClick();
        // The row leaves the adapter at once; the local database and the server follow
        // asynchronously.
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor(() -> database.conversationDao().getConversation(bobConversation) == null);
        assertEquals(1, listedOnServer(me).length());
        closeStarted();

        // A fresh start with the singletons cleared must still list Ann alone, so the deletion did
        // not come back.
        resetApp();
        assertEquals("Ann", text(row(start(1).findViewById(R.id.conversationsList), 0), R.id.name));
    }

    /** Pulls the list at its top down and lets go, as a user does to refresh it. */
    private static SwipeRefreshLayout pullToRefresh(MainScreenSlidePagerActivity activity) throws Exception {
        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefresh);
        // Events run from y 10 to 1490 in steps of 20: a down at 10, moves in between and an up at
        // 1490, the first y whose next step would pass 1500.
        for (int y = 10; y <= 1500; y += 20) {
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y + 20 > 1500 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(0, y, action, 100, y, 0));
        }
        assertTrue(pull.isRefreshing());
        // The spinner's view animation calls the refresh listener when it ends; nothing draws under
        // Robolectric, so the test ends it as a drawing pass would.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        View list = activity.findViewById(R.id.conversationsList);
        // The spinner is the child that is not the list.
        animationEnd.invoke(pull.getChildAt(pull.getChildAt(0) == list ? 1 : 0));
        return pull;
    }

    @Test
    public void emptyStateHidesWhenPullToRefreshBringsAConversation() throws Exception {
        JSONObject me = registerUser("Me");
        saveSignedIn(me);
        MainScreenSlidePagerActivity activity = start(0);
        RecyclerView list = activity.findViewById(R.id.conversationsList);
        // The four views that make up the empty state.
        int[] emptyViews = {R.id.empty_conversation_icon, R.id.empty_conversation_action, R.id.textView9, R.id.invite_to_conversation_action};
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        for (int id : emptyViews) assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());

        // Created on the server after the first load, so only the refresh can bring it in.
        createConversation(me, registerUser("Cid"));
        SwipeRefreshLayout pull = pullToRefresh(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && !pull.isRefreshing());
        assertEquals("Cid", text(row(list, 0), R.id.name));
        for (int id : emptyViews) assertEquals(View.GONE, activity.findViewById(id).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAShortOne() throws Exception {
        JSONObject me = registerUser("Me");
        for (int i = 0; i < 21; i++) createConversation(me, registerUser("User " + i));
        saveSignedIn(me);
        RecyclerView list = start(20).findViewById(R.id.conversationsList);
        // The first load stored all of them, though the list shows one batch.
        waitFor(() -> Database.getInstance(list.getContext()).query("select * from conversation", null).getCount() == 21);

        // Cleared so the log holds only the loads the scrolls trigger.
        ShadowLog.clear();
        frames();
        // A scroll far past the content reaches the last row, which triggers the next load.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // One row came back, less than a batch, so paging is off.
        frames();
        list.scrollBy(0, 100000);
        frames();
        List<String> loads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("conversations")) {
            // 25 is the length of "loadConversations called ", so only the range part remains.
            if (item.msg.startsWith("loadConversations called ")) loads.add(item.msg.substring(25));
        }
        // Exactly one load, from 20 to 40: the second scroll to the end starts none.
        assertEquals(List.of("beginning:20 ending:40"), loads);
    }

    @Test
    public void pagingGoesOnAfterARefreshHasCutTheListBackToItsFirstBatch() throws Exception {
        JSONObject me = registerUser("Me");
        for (int i = 0; i < 40; i++) createConversation(me, registerUser("User " + i));
        saveSignedIn(me);
        MainScreenSlidePagerActivity activity = start(20);
        waitForAppSocket(activity);
        RecyclerView list = activity.findViewById(R.id.conversationsList);
        // Two pages further down, the second of which brings nothing more.
        ShadowLog.clear();
        // The first scroll loads rows 20 to 40; at the second the count is already 40, so the loop
        // does not wait for that load.
        for (int i = 0; i < 2; i++) {
            frames();
            list.scrollBy(0, 100000);
            waitFor(() -> list.getAdapter().getItemCount() == 40);
        }
        // The server's empty answer shows the second load has run, the state where paging is off.
        waitFor(() -> ShadowLog.getLogsForTag("conversations").stream().anyMatch(item -> item.msg.equals("response from server:[]")));

        list.scrollToPosition(0);
        frames();
        pullToRefresh(activity);
        // A refresh cuts the list back to its first batch of 20.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        frames();
        list.scrollBy(0, 100000);
        // Reaching 40 again shows the refresh has turned paging back on.
        waitFor(() -> list.getAdapter().getItemCount() == 40);
    }
}
