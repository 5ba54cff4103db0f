/*
 * Tests the friends screen and its add-friend search dialog against the server. Each test
 * registers users and conversations through TestSupport, starts the activity and clicks through to
 * the friends list with openFriends. names and rowNamed read rows by their name text.
 * chatArguments reads the Bundle the opened chat fragment received, so a test can check which
 * conversation a click led to. The first two list rows hold no friend, so friend names are read
 * from index 2.
 */
package com.pelrano.chat;

import static com.pelrano.TestSupport.*;
import static com.pelrano.chat.ConversationsFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrano.R;
import com.pelrano.Utility.CustomRequestResponse.ErrorMessage;
import com.pelrano.Utility.CustomRequestResponse.ResultForRequest;
import com.pelrano.chat.repository.UserProfileModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** The friends screen and the search dialog it opens, reached from the conversations list. */
@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    @Before
    public void setUp() {
        resetApp();
    }

    @After
    public void tearDown() {
        closeStarted();
    }

    private static RecyclerView openFriends(MainScreenSlidePagerActivity activity) {
        activity.findViewById(R.id.findFriends).performClick();
        frames();
        return activity.findViewById(R.id.friendsList);
    }

    /**
     * Appends each row's name and a ';' from index first to the end, so order and count are
     * checked as one string such as Ann;Bob;Cid;.
     */
    private static String names(RecyclerView list, int first) {
        StringBuilder names = new StringBuilder();
        for (int i = first; i < list.getAdapter().getItemCount(); i++) names.append(text(row(list, i), R.id.name)).append(';');
        return names.toString();
    }

    private static Bundle chatArguments(FragmentManager fragments) {
        frames();
        return fragments.findFragmentByTag("chat").getArguments();
    }

    @Test
    public void friendsScreenListsByNameFiltersAndOpensAChat() throws Exception {
        JSONObject me = registerUser("Me"), bob = registerUser("Bob");
        String bobConversation = createConversation(me, bob);
        createConversation(me, registerUser("Cid"));
        createConversation(me, registerUser("Ann"));
        saveSignedIn(me);
        MainScreenSlidePagerActivity activity = start(3);
        RecyclerView friends = openFriends(activity);
        // Three friends plus the two leading rows make 5, listed by name although the
        // conversations were made Bob, Cid, Ann.
        waitFor(() -> friends.getAdapter().getItemCount() == 5);
        assertEquals("Ann;Bob;Cid;", names(friends, 2));

        ((TextView) activity.findViewById(R.id.friendsSearchText)).setText("b");
        // Typing b keeps only Bob, with case ignored, leaving one friend and the two leading rows.
        waitFor(() -> friends.getAdapter().getItemCount() == 3);
        assertEquals("Bob;", names(friends, 2));
        // The chat opened from Bob's row must carry his conversation, profile and user ids.
        row(friends, 2).performClick();
        Bundle chat = chatArguments(activity.getSupportFragmentManager());
        assertEquals(bobConversation, chat.getString("conversation_id"));
        assertEquals(bob.getString("profileId"), chat.getString("profile_id"));
        assertEquals(bob.getString("id"), chat.getString("receiver_id"));
    }

    /**
     * Returns the first row whose name text matches exactly, or null when none does.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (name.equals(text(row(list, i), R.id.name))) return row(list, i);
        return null;
    }

    @Test
    public void aRefusedTokenGivesAddingAndSearchingAnError() throws Exception {
        // The nanoTime tag makes the email unique on the server, so only the user registered here
        // matches the search.
        String tag = "ann" + System.nanoTime();
        JSONObject me = registerUser("Me");
        registerUser("Ann Stranger", tag + "@stranger.example.com");
        saveSignedIn(me);
        MainScreenSlidePagerActivity activity = start(0);
        // Row 0 of the friends list opens the search dialog, tagged search_new_friend.
        row(openFriends(activity), 0).performClick();
        frames();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("search_new_friend").getView();
        TextView search = dialog.findViewById(R.id.searchText);
        RecyclerView results = dialog.findViewById(R.id.searchResultsList);
        search.setText(tag + "@");
        // The clock moves 900 ms after typing, and the result must then be a single row of view
        // type 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        waitFor(() -> results.getAdapter().getItemCount() == 1 && results.getAdapter().getItemViewType(0) == 0);
        // Logging the token out on the server makes the app's later requests with it get refused.
        call("POST", "logout", new JSONObject().put("token", me.getString("token")).toString());

        // The add is refused: the row offers to add again.
        View add = rowNamed(results, "Ann Stranger").findViewById(R.id.addFriend);
        // The add button hides at once while the request runs and must come back once the refusal
        // arrives.
        add.performClick();
        assertEquals(View.INVISIBLE, add.getVisibility());
        waitFor(() -> rowNamed(results, "Ann Stranger").findViewById(R.id.addFriend).getVisibility() == View.VISIBLE);

        // A refused search is told apart from one that matched nobody.
        search.setText(tag + "@s");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        LiveData<ResultForRequest<String, ArrayList<UserProfileModel>>> found =
                ViewModelProviders.of(activity).get(SearchNewFriendFragmentDialogViewModel.class).getSearchResultLiveData();
        // Waiting for the request text ties the result to this search, whose error message must be
        // error and not an empty match.
        waitFor(() -> (tag + "@s").equals(found.getValue().getRequest()));
        assertEquals(ErrorMessage.error, found.getValue().getErrorMessage());
    }

    @Test
    public void searchDialogFindsByEmailAndAddsAFriend() throws Exception {
        String tag = "bob" + System.nanoTime();
        JSONObject me = registerUser("Me"), stranger = registerUser("Bob Stranger", tag + "@stranger.example.com");
        createConversation(me, registerUser("Bob Friend", tag + "@friend.example.com"));
        saveSignedIn(me);
        MainScreenSlidePagerActivity activity = start(1);
        row(openFriends(activity), 0).performClick();
        frames();
        FragmentManager fragments = activity.getSupportFragmentManager();
        View dialog = fragments.findFragmentByTag("search_new_friend").getView();
        TextView search = dialog.findViewById(R.id.searchText);
        RecyclerView results = dialog.findViewById(R.id.searchResultsList);

        // Two letters give no rows, even after two seconds.
        search.setText("bo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, results.getAdapter().getItemCount());
        search.setText(tag + "@");
        // Straight after typing, before the clock moves, row 0 has view type 1.
        assertEquals(1, results.getAdapter().getItemViewType(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        // The existing friend can be chatted with at once; the stranger cannot until added.
        assertEquals(View.VISIBLE, rowNamed(results, "Bob Friend").findViewById(R.id.createNewConversation).getVisibility());
        View strangerRow = rowNamed(results, "Bob Stranger");
        assertEquals(View.INVISIBLE, strangerRow.findViewById(R.id.createNewConversation).getVisibility());

        strangerRow.findViewById(R.id.addFriend).performClick();
        // Adding shows the row's progress bar, and success makes the conversation button appear.
        assertEquals(View.VISIBLE, strangerRow.findViewById(R.id.progressBar).getVisibility());
        waitFor(() -> rowNamed(results, "Bob Stranger").findViewById(R.id.createNewConversation).getVisibility() == View.VISIBLE);
        // The server then lists two entries for me, and the first one's _id must be the
        // conversation the new chat opens.
        JSONArray listed = listedOnServer(me);
        assertEquals(2, listed.length());
        rowNamed(results, "Bob Stranger").findViewById(R.id.createNewConversation).performClick();
        Bundle chat = chatArguments(fragments);
        assertEquals(stranger.getString("id"), chat.getString("receiver_id"));
        assertEquals(listed.getJSONObject(0).getString("_id"), chat.getString("conversation_id"));
        // Opening the chat removes the search dialog.
        assertNull(fragments.findFragmentByTag("search_new_friend"));
    }
}
