/*
 * A Room entity for the conversation table: one row per conversation, with key columns pointing to
 * a profile and to the last message. Deleting the referenced profile deletes its conversations.
 * Room builds rows with the three-string constructor, since the others are marked @Ignore. The
 * profile and lastMessage objects are not stored. updateFKKeys copies their ids into fk_profile_id
 * and last_message_id.
 */
package com.pelrano.chat.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Entity(
    tableName = "conversation",
    foreignKeys = {
        @ForeignKey(
                entity = ProfileModel.class,
                parentColumns = "profile_id",
                childColumns = "fk_profile_id",
                onDelete = ForeignKey.CASCADE
        )
    }
)
public class ConversationModel {
    // The primary key, read from the JSON field "_id" by Gson.
    @NonNull
    @PrimaryKey
    @ColumnInfo(index = true)
    @SerializedName("_id")
    private String conversation_id;
    // The @Expose flags take effect only when Gson is built to respect @Expose. In that case this
    // field and last_message_id are never read from or written to JSON.
    @Expose(serialize =  false, deserialize = false)
    @ColumnInfo(index = true)
    private String fk_profile_id;
    @Expose(serialize =  false, deserialize = false)
    private String last_message_id;


    public @NonNull String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(@NonNull String conversation_id) {
        this.conversation_id = conversation_id;
    }

    // Not a column, so it is null after a Room load until setProfile is called.
    @Ignore
    private ProfileModel profile;

    public ProfileModel getProfile() {
        return profile;
    }

    public String getFk_profile_id() {
        return fk_profile_id;
    }

    public String getLast_message_id() {
        return last_message_id;
    }

    public void setProfile(ProfileModel profile) {
        this.profile = profile;
    }

    @Nullable
    @Ignore
    private MessageModel lastMessage;

    @Nullable
    public MessageModel getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(MessageModel lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setFk_profile_id(String fk_profile_id) {
        this.fk_profile_id = fk_profile_id;
    }

    public void setLast_message_id(String last_message_id) {
        this.last_message_id = last_message_id;
    }

    // Requires a non-null profile. When lastMessage is null, last_message_id keeps its current
    // value.
    public void updateFKKeys() {
        fk_profile_id = profile.getProfile_id();

        if (lastMessage != null) {
            last_message_id = lastMessage.getMessage_id();
        }
    }

    // Both profile and lastMessage must be non-null, because their ids are read at once.
    @Ignore
    public ConversationModel(@NonNull String conversation_id, ProfileModel profile, MessageModel lastMessage) {
        this.conversation_id = conversation_id;
        this.last_message_id = lastMessage.getMessage_id();
        this.fk_profile_id = profile.getProfile_id();
        this.profile = profile;
        this.lastMessage = lastMessage;
    }

    // The constructor Room uses to build rows from the three stored columns.
    public ConversationModel(@NonNull String conversation_id, String fk_profile_id, String last_message_id) {
        this.conversation_id = conversation_id;
        this.fk_profile_id = fk_profile_id;
        this.last_message_id = last_message_id;
    }

    // A no-argument constructor that Room is told to ignore.
    @Ignore
    public ConversationModel() {
    }
}
