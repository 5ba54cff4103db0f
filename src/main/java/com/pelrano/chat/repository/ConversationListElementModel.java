/*
 * A Room query result that loads a conversation row together with its matching profile and
 * last-message rows. Room fills each relation as a list, which is empty when no row matches.
 * equals compares the conversation by id only, plus both related lists.
 */
package com.pelrano.chat.repository;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;
import java.util.Objects;

public class ConversationListElementModel {
    @Embedded
    private ConversationModel conversation;
    /**
     * Matches the conversation's fk_profile_id to profile_id in the profile table.
     */
    @Relation(entity = ProfileModel.class, parentColumn = "fk_profile_id", entityColumn = "profile_id")
    private List<ProfileModel> userProfile;
    /**
     * Matches last_message_id to message_id, so a null last_message_id gives an empty list.
     */
    @Relation(entity = MessageModel.class, parentColumn = "last_message_id", entityColumn = "message_id")
    private List<MessageModel> lastMessage;

    public ConversationModel getConversation() {
        return conversation;
    }

    public void setConversation(ConversationModel conversation) {
        this.conversation = conversation;
    }

    public List<ProfileModel> getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(List<ProfileModel> userProfile) {
        this.userProfile = userProfile;
    }

    public List<MessageModel> getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(List<MessageModel> lastMessage) {
        this.lastMessage = lastMessage;
    }

    public ConversationListElementModel(ConversationModel conversation) {
        this.conversation = conversation;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof ConversationListElementModel)) return false;
        ConversationListElementModel that = (ConversationListElementModel) object;
        // Only conversation ids are compared, so two different ConversationModel objects with the
        // same id count as equal here.
        return Objects.equals(conversation.getConversation_id(), that.conversation.getConversation_id()) &&
               Objects.equals(userProfile, that.userProfile) &&
               Objects.equals(lastMessage, that.lastMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(conversation.getConversation_id(), userProfile, lastMessage);
    }
}
