/*
 * A Room entity for the profile table: one row per user the app knows, keyed by the server's
 * profile id (JSON "_id"), with the Facebook user id and the name. Messages name people by id.
 * The picture URL is built from id. Two profiles are equal when all three fields are equal.
 */
package com.pelrano.chat.repository;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

@Entity(tableName = "profile")
public class ProfileModel {
    @NonNull
    @PrimaryKey
    @SerializedName("_id")
    private String profile_id;

    private String id;

    private String name;

    public ProfileModel(@NonNull String profile_id, String id, String name) {
        this.profile_id = profile_id;
        this.id = id;
        this.name = name;
    }

    public @NonNull String getProfile_id() {
        return profile_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfilePictureURL() {
        return "https://graph.facebook.com/"+id+"/picture?type=large";
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof ProfileModel)) return false;
        ProfileModel that = (ProfileModel) object;
        return Objects.equals(profile_id, that.profile_id) &&
               Objects.equals(id, that.id) &&
               Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(profile_id, id, name);
    }
}
