/*
 * One user entry for the friend list and search results, carrying a conversation id that stays
 * null when no local conversation exists for the profile.
 */
package com.pelrano.chat.repository;

public class UserProfileModel {

    private String profile_id;

    private String id;

    private String name;

    private String conversation_id;

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    /**
     * Builds the picture URL from id, not from profile_id; a null id puts the text "null" into the
     * path.
     */
    public String getProfilePictureURL() {
        return "https://graph.facebook.com/"+id+"/picture?type=large";
    }
}
