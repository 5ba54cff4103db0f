/*
 * Callback for a conversation list: reports a selected conversation, or a request for more options
 * on the row at a position.
 */
package com.pelrano.chat.adapters;

import androidx.annotation.NonNull;

public interface SelectConversationCallback {
    void onConversationSelected(String conversationId, String profileId, String receiverId, String lastMessageTimestamp);
    void showMoreOptionsForConversation(@NonNull String conversationId, int position);
}
