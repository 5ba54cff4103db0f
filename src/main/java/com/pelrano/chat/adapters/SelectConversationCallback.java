/*
 * Callback for a conversation list: reports a selected conversation, or a request for more options
 * on the row at a position.
 */
package com.pelrano.chat.adapters;

import androidx.annotation.NonNull;

public interface SelectConversationCallback {
    void onConversationSelected(String receiversConversationId, String senderConversationId, String receiversProfileId, String conversationsName);
    void showMoreOptionsForConversation(@NonNull String conversationKey, int position);
}
