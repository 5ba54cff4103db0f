/*
 * Receives a search row's request to start a conversation with a profile or to open an existing
 * one.
 */
package com.pelrano.chat.adapters;

import androidx.annotation.NonNull;

public interface SelectUserCallback {
    void createNewConversation(@NonNull String receiversProfileId);
    void goToConversation(@NonNull String conversationId, @NonNull String profileId, @NonNull String receiverId);
}
