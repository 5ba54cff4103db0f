/*
 * Declares Room access to the message table: inserts that skip rows whose key already exists,
 * updates and deletes by message_id, LiveData pages of a conversation's messages newest first,
 * and a one-shot read of the timestamp of a conversation's last message.
 */
package com.pelrano.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.pelrano.chat.repository.MessageModel;

import java.util.List;

@Dao
public interface MessageDao {

    /**
     * Returns one row id per argument, -1 for a message whose key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insert(MessageModel... messages);

    @Delete
    void delete(MessageModel model);

    @Update
    void update(MessageModel... models);

    /**
     * At most number messages of the conversation at or before timestamp, newest first.
     */
    @Query("select * from message where fk_conversation_id = :conversation_id and timestamp <= :timestamp order by timestamp desc limit :number")
    LiveData<List<MessageModel>> getLastMessagesFromConversation(String conversation_id, long timestamp, int number);

    /**
     * Every message of the conversation at or after timestamp, newest first.
     */
    @Query("select * from message where fk_conversation_id = :conversationId and timestamp >= :timestamp order by timestamp desc")
    LiveData<List<MessageModel>> receivedMessagesAfter(long timestamp, String conversationId);

    /**
     * Runs on the calling thread; 0 when the conversation or its last message is not stored.
     */
    @Query("select m.timestamp from message m join conversation c on (m.message_id = c.last_message_id) where c.conversation_id = :conversation_id")
    long getLastMessageTimestampFrom(String conversation_id);
}
