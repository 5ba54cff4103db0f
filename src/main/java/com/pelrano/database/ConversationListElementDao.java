/*
 * Reads conversations newest first by joining each one to its last message and ordering by that
 * message's timestamp, capped at limit rows, as LiveData.
 */
package com.pelrano.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import com.pelrano.chat.repository.ConversationListElementModel;

import java.util.List;

@Dao
public interface ConversationListElementDao {

    /**
     * The left join keeps conversations without a last message; their timestamp is NULL, which
     * SQLite sorts below all values, so they come last in descending order.
     */
    @Transaction
    @Query("select c.conversation_id,c.fk_profile_id,c.last_message_id from conversation c left JOIN message m on " +
            "m.message_id = c.last_message_id order by m.timestamp desc limit :limit")
    LiveData<List<ConversationListElementModel>> getConversation(int limit);

}
