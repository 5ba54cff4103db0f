/*
 * Declares the profile operations that ProfileDao_Impl carries out: insert that skips key
 * conflicts, delete and update matched by key, observable reads of one or all profiles, a one-shot
 * read by id, and a name-sorted join of conversations with their profiles.
 */
package com.pelrano.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.pelrano.chat.repository.ProfileModel;
import com.pelrano.chat.repository.UserProfileModel;

import java.util.List;

@Dao
public interface ProfileDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public long[] insert(ProfileModel... profiles);

    @Delete
    public void delete(ProfileModel profile);

    @Update
    public void update(ProfileModel... profiles);

    @Query("select * from profile")
    public LiveData<List<ProfileModel>> getAllProfiles();

    @Query("select * from profile where profile_id = :profile_id")
    public LiveData<ProfileModel> getProfile(String profile_id);

    /**
     * Returns a plain value rather than LiveData, so it runs on the calling thread and yields null
     * when no profile has that id.
     */
    @Query("select * from profile where id = :id")
    public ProfileModel getProfileById(String id);

    @Query("select * from conversation c join profile p on (c.fk_profile_id = p.profile_id) order by p.name asc")
    public LiveData<List<UserProfileModel>> getProfilesInAlphabeticOrder();
}
