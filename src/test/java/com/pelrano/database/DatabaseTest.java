/*
 * Exercises the Room DAOs directly on Robolectric's SQLite with a small fixed data set: three
 * profiles, two messages and three conversations, one of which has no last message. The test
 * checks the conversation list's order and limit, the result of inserting duplicates, the lookups
 * by conversation and profile, and the effects of deletes. LiveData queries are read through
 * valueOf, which waits for their first emitted value.
 */
package com.pelrano.database;

import static com.pelrano.TestSupport.*;
import static org.junit.Assert.*;

import androidx.lifecycle.LiveData;

import com.pelrano.chat.repository.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The Room DAOs on Robolectric's real SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Registers an observer, waits until it has received a value, and returns the first one. The
     * observer stays attached afterwards.
     */
    private static <T> T valueOf(LiveData<T> live) {
        List<T> values = new ArrayList<>();
        live.observeForever(values::add);
        waitFor(() -> !values.isEmpty());
        return values.get(0);
    }

    @Test
    public void conversationListAndLookups() {
        resetApp();
        Database database = Database.getInstance(RuntimeEnvironment.getApplication());
        ProfileModel ann = new ProfileModel("p1", "f1", "Ann"), bob = new ProfileModel("p2", "f2", "Bob"),
                cid = new ProfileModel("p3", "f3", "Cid");
        MessageModel older = new MessageModel("m1", "c1", "f1", "f0", "older", "1700000001000");
        MessageModel newer = new MessageModel("m2", "c2", "f2", "f0", "newer", "1700000002000");
        // Profiles go in out of name order, so the alphabetical query below has sorting to do.
        database.profileDao().insert(cid, bob, ann);
        database.messageDao().insert(older, newer);
        ConversationDao conversations = database.conversationDao();
        // Cid's conversation has no last message; Bob's has the newest one.
        conversations.insert(new ConversationModel("c1", "p1", "m1"), new ConversationModel("c2", "p2", "m2"),
                new ConversationModel("c3", "p3", null));

        // The list is ordered by last message, newest first: c2 at 1700000002000, then c1 at
        // 1700000001000, then c3 with none.
        List<ConversationListElementModel> all = valueOf(database.conversationWithLastMessage().getConversation(10));
        assertEquals(3, all.size());
        assertEquals("c2", all.get(0).getConversation().getConversation_id());
        assertEquals(List.of(bob), all.get(0).getUserProfile());
        assertEquals(List.of(newer), all.get(0).getLastMessage());
        assertEquals("c1", all.get(1).getConversation().getConversation_id());
        assertEquals(List.of(cid), all.get(2).getUserProfile());
        assertEquals(List.of(), all.get(2).getLastMessage());
        // A limit of 2 returns the same first two rows.
        assertEquals(all.subList(0, 2), valueOf(database.conversationWithLastMessage().getConversation(2)));

        // Inserting an existing conversation or message returns row id -1 and changes nothing, so
        // c1 still points at m1 below.
        assertEquals(-1L, conversations.insert(new ConversationModel("c1", "p1", null))[0]);
        assertEquals(-1L, database.messageDao().insert(older)[0]);
        assertEquals(older, conversations.getLastMessageFromConversation("c1"));
        assertNull(conversations.getLastMessageFromConversation("c3"));
        assertEquals("c2", conversations.getConversationIdForProfile("p2"));
        assertEquals(1700000002000L, database.messageDao().getLastMessageTimestampFrom("c2"));
        // A conversation without messages gives 0 as its last message timestamp.
        assertEquals(0L, database.messageDao().getLastMessageTimestampFrom("c3"));
        UserProfileModel first = valueOf(database.profileDao().getProfilesInAlphabeticOrder()).get(0);
        assertEquals("Ann", first.getName());
        // The alphabetical profile query also carries each profile's conversation id, here c1 for
        // Ann.
        assertEquals("c1", first.getConversation_id());
        conversations.delete("c1");
        assertNull(conversations.getConversation("c1"));
        // Deleting a profile deletes its conversations.
        database.profileDao().delete(bob);
        assertNull(conversations.getConversation("c2"));
    }
}
