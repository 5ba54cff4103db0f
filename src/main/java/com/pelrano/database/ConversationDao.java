/*
 * Declares Room access to the conversation table: inserts that skip rows whose key already exists,
 * updates and deletes by conversation_id, a LiveData of all rows, and single-row lookups by id or
 * by profile.
 */
package com.pelrano.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.pelrano.chat.repository.ConversationModel;
import com.pelrano.chat.repository.MessageModel;

import java.util.List;

@Dao
public interface ConversationDao {

    /**
     * Returns one row id per argument; under IGNORE, a row whose key already exists is skipped and
     * yields -1 instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insert(ConversationModel ...conversations);

    @Delete
    void delete(ConversationModel model);

    @Update()
    void update(ConversationModel ...conversations);

    @Query("delete from conversation where conversation_id = :conversation_id")
    void delete(String conversation_id);

    @Query("update conversation set last_message_id = :new_last_message_id where conversation_id = :conversation_id")
    void updateLastMessageIdForConversation(String conversation_id, String new_last_message_id);


    @Query("select * from conversation c")
    LiveData<List<ConversationModel>> getAllConversations();

    @Query("select * from conversation c where c.conversation_id = :conversation_id")
    ConversationModel getConversation(String conversation_id);

    /**
     * Returns null when the conversation has no last_message_id or the referenced message row is
     * missing, because the inner join then matches nothing.
     */
    @Query("select * from conversation c join message m on c.last_message_id = m.message_id where c.conversation_id = :conversation_id")
    MessageModel getLastMessageFromConversation(String conversation_id);

    /**
     * If several conversations point to the same profile, only the id from the first returned row
     * is used.
     */
    @Query("select conversation_id from conversation c where c.fk_profile_id = :profile_id")
    String getConversationIdForProfile(String profile_id);
}
