/*
 * Receives taps on the add-friend, invite and friend rows of FriendsAdapter.
 */
package com.pelrano.chat.adapters;

public interface FriendsListElementCallback {
    void newFriend();
    void inviteFriends();
    void goToConversation(String conversation_id, String profile_id, String receiver_id);
}
