/*
 * Checks, on the stub server and Room, that loading the conversation list keeps a stored last
 * message only when it is newer than the server's. A stored message with the same time is kept
 * only if its id sorts after the server's. Four conversations each get one server message and a
 * stored rival. After loadConversations, each conversation's last message is compared with the
 * expected winner.
 */
package com.pelrano.chat.repository;

import static com.pelrano.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelrano.R;
import com.pelrano.database.Database;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationsRepositoryTest {

    @Test
    public void aLoadReplacesTheStoredLastMessageOnlyWithANewerOrTieBrokenOne() throws Exception {
        resetApp();
        Context context = RuntimeEnvironment.getApplication();
        JSONObject me = registerUser("Me");
        saveSignedIn(me);
        // commit writes isFirstLoad synchronously, so the value is set before loadConversations
        // runs.
        context.getSharedPreferences(context.getString(R.string.conversation_additional_data), Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstLoad", false).commit();
        Database database = Database.getInstance(context);
        // Stored last messages: newer than the server's, older, and of the same time with an id whose
        // last three characters sort before or after the server's hex ones.
        long[] shift = {1000, -1000, 0, 0};
        String[] suffix = {"aaa", "aaa", "...", "zzz"};
        String[] conversations = new String[4];
        for (int i = 0; i < 4; i++) {
            JSONObject other = registerUser("Other");
            JSONObject message = sendMessage(other, createConversation(me, other), me, "from server");
            conversations[i] = message.getString("fk_conversation_id");
            // The stored id keeps the first 21 characters of the server id and replaces its last
            // three with the suffix. A dot sorts before hex digits and z sorts after them, so case
            // 2 loses the tie and case 3 wins it.
            String storedId = message.getString("_id").substring(0, 21) + suffix[i];
            database.profileDao().insert(new ProfileModel(other.getString("profileId"), other.getString("id"), "Other"));
            database.messageDao().insert(new MessageModel(storedId, conversations[i], "s", "r", "stored",
                    String.valueOf(Long.parseLong(message.getString("timestamp")) + shift[i])));
            database.conversationDao().insert(new ConversationModel(conversations[i], other.getString("profileId"), storedId));
        }

        ConversationsRepository.getInstance(context).loadConversations(0, 20);
        // Eight rows: each conversation keeps its stored message and adds the server's.
        waitFor(() -> database.query("select * from message", null).getCount() == 8);
        // Stored wins when it is 1000 ms newer or has the higher id at the same time. The server
        // wins when stored is 1000 ms older or has the lower id.
        String[] expected = {"stored", "from server", "from server", "stored"};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], database.conversationDao().getLastMessageFromConversation(conversations[i]).getContent());
        }
    }
}
