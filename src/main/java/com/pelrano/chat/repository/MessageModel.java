/*
 * A Room entity for the message table: one row per chat message, keyed by message_id. Gson reads
 * and writes the server's JSON with "_id" as the key and the other fields under their own names;
 * timestamp is epoch milliseconds kept as text. The notified flag is neither stored nor sent.
 * Two messages are equal when all stored fields are equal.
 */
package com.pelrano.chat.repository;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

@Entity(tableName = "message")
public class MessageModel {
    // Null on a message built for sending; the server sets it.
    @NonNull
    @PrimaryKey
    @SerializedName("_id")
    private String message_id;

    private String fk_conversation_id;

    private String sender_id;

    private String receiver_id;

    private String content;

    // A TEXT column: the DAO's comparisons with a bound long and its ordering are textual, which
    // matches numeric order while all timestamps have the same number of digits.
    private String timestamp;

    // transient keeps it out of the JSON sent to the server.
    @Ignore
    private transient boolean notified;

    public MessageModel(@NonNull String message_id, String fk_conversation_id, String sender_id, String receiver_id, String content, String timestamp) {
        this.message_id = message_id;
        this.fk_conversation_id = fk_conversation_id;
        this.sender_id = sender_id;
        this.receiver_id = receiver_id;
        this.content = content;
        this.timestamp = timestamp;
    }

    public @NonNull String getMessage_id() {
        return message_id;
    }

    public String getFk_conversation_id() {
        return fk_conversation_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public String getContent() {
        return content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified() {
        this.notified = true;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof MessageModel)) return false;
        MessageModel that = (MessageModel) object;
        return Objects.equals(message_id, that.message_id) &&
               Objects.equals(fk_conversation_id, that.fk_conversation_id) &&
               Objects.equals(sender_id, that.sender_id) &&
               Objects.equals(receiver_id, that.receiver_id) &&
               Objects.equals(content, that.content) &&
               Objects.equals(timestamp, that.timestamp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(message_id, fk_conversation_id, sender_id, receiver_id, content, timestamp);
    }
}
