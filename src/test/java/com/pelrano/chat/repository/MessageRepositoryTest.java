/*
 * Checks MessageRepository's LiveData outputs with collectors that record the content of each
 * successful result. The first test feeds received messages for the open conversation. It expects
 * each newer or equal-time message delivered once and an older one dropped. The second test logs
 * the token out on the stub server, so the repository's requests are refused. It then checks that
 * an older page comes from the local store and that delayed queries for one conversation stop
 * emitting once the chat has switched to another.
 */
package com.pelrano.chat.repository;

import static com.pelrano.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LiveData;

import com.pelrano.TestSupport;
import com.pelrano.Utility.CustomRequestResponse.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MessageRepository's received-messages observer, which moves its query to the newest timestamp. */
@RunWith(RobolectricTestRunner.class)
public class MessageRepositoryTest {

    @Test
    public void receivedMessagesComeOnceAndOlderOnesNoLongerMatchOnceTheTimestampMoved() {
        TestSupport.resetApp();
        MessageRepository repository = MessageRepository.getInstance(RuntimeEnvironment.getApplication());
        List<String> delivered = new ArrayList<>();
        // Skips null results and results carrying an error message; the rest add their contents in
        // order.
        repository.getReceivedMessagesMediator().observeForever(result -> {
            if (result != null && result.getErrorMessage() == null) result.get().forEach(m -> delivered.add(m.getContent()));
        });
        // Opens conversation c, the conversation the received messages below belong to.
        repository.getLastMessagesFromConversation("c");
        long t = 1700000001000L;
        repository.receiveMessage(new MessageModel("1", "c", "f", "me", "first", String.valueOf(t)));
        waitFor(() -> delivered.equals(Arrays.asList("first")));
        // A message at the same timestamp t still matches, so same time is delivered after first.
        repository.receiveMessage(new MessageModel("2", "c", "f", "me", "same time", String.valueOf(t)));
        waitFor(() -> delivered.size() == 2);
        repository.receiveMessage(new MessageModel("3", "c", "f", "me", "older", String.valueOf(t - 500)));
        // older, at t - 500, falls before the moved timestamp and is dropped, while later, at t +
        // 1000, comes through.
        repository.receiveMessage(new MessageModel("4", "c", "f", "me", "later", String.valueOf(t + 1000)));
        waitFor(() -> delivered.size() >= 3);
        // The exact list shows no message was delivered twice and the older one is absent.
        assertEquals(Arrays.asList("first", "same time", "later"), delivered);
    }

    /**
     * The observer is never removed; it appends the content of each successful result to into.
     */
    private static void collect(LiveData<Result<ArrayList<MessageModel>>> messages, List<String> into) {
        messages.observeForever(result -> {
            if (result != null && result.getErrorMessage() == null) result.get().forEach(m -> into.add(m.getContent()));
        });
    }

    @Test
    public void refusedRequestsKeepToTheLocalCopyAndALeftConversationSendsNoDelayedMessages() throws Exception {
        TestSupport.resetApp();
        JSONObject me = TestSupport.registerUser("Me");
        TestSupport.saveSignedIn(me);
        // Logging this token out on the stub server is what makes the repository's later requests
        // get refused.
        TestSupport.call("POST", "logout", new JSONObject().put("token", me.getString("token")).toString());
        MessageRepository repository = MessageRepository.getInstance(RuntimeEnvironment.getApplication());
        long t = 1700000001000L;
        // Stores one message in conversation a, the only local copy an older-page request can fall
        // back to.
        repository.receiveMessage(new MessageModel("a1", "a", "f", "me", "in a", String.valueOf(t)));
        repository.getLastMessagesFromConversation("a");

        // An older page the server refuses comes from what is stored.
        List<String> older = new ArrayList<>();
        collect(repository.getLoadMoreMessagesMediator(), older);
        // Asks for messages older than a2 at t + 10. a1, at t, qualifies and comes from the local
        // store.
        repository.loadMoreMessages(new MessageModel("a2", "a", "f", "me", "newer", String.valueOf(t + 10)));
        waitFor(() -> older.equals(Arrays.asList("in a")));

        // Newer last messages of the open conversation each start a delayed query, whose history
        // the server refuses too; then the chat moves to another conversation.
        List<String> delayed = new ArrayList<>();
        collect(repository.getDelayedMessagesMediator(), delayed);
        // Each newer last message starts a delayed query. Waiting for a result after each one
        // keeps the two queries from overlapping.
        for (long later : new long[] {t + 20, t + 30}) {
            int before = delayed.size();
            repository.loadPreviousMessagesFromServerForEveryConversationStartingWith(new ArrayList<>(Arrays.asList(
                    new MessageModel("a" + later, "a", "f", "me", "later in a", String.valueOf(later)))));
            waitFor(() -> delayed.size() > before);
        }
        // The chat moves to b, which gets its own delayed query at t + 40.
        repository.getLastMessagesFromConversation("b");
        repository.loadPreviousMessagesFromServerForEveryConversationStartingWith(new ArrayList<>(Arrays.asList(
                new MessageModel("b1", "b", "f", "me", "in b", String.valueOf(t + 40)))));
        // From here on, only results that arrive after the switch are counted.
        delayed.clear();
        repository.receiveMessage(new MessageModel("a3", "a", "f", "me", "late in a", String.valueOf(t + 5)));
        repository.receiveMessage(new MessageModel("b1", "b", "f", "me", "in b", String.valueOf(t + 40)));
        waitFor(() -> delayed.contains("in b"));
        // The real 200 ms sleep and the idle give any delayed query for a time to emit. The list
        // must still hold only in b afterwards.
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals(Arrays.asList("in b"), delayed);
    }
}
