/*
 * Gives ChatFragment the friend's profile row. updateFriendProfile points ProfileRepository's
 * profile mediator at the given profile id, and getFriendProfile returns that mediator, whose
 * Result carries ErrorMessage.error when no row has the id.
 */
package com.pelrano.chat;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.chat.repository.ProfileModel;
import com.pelrano.chat.repository.ProfileRepository;

public class FriendProfileViewModel extends AndroidViewModel {

    private ProfileRepository profileRepository;
    private LiveData<Result<ProfileModel>> friendProfile;

    public FriendProfileViewModel(@NonNull Application application) {
        super(application);
        profileRepository = ProfileRepository.getInstance(application);
        // The repository's mediator lives as long as the repository, so it is captured once.
        friendProfile = profileRepository.getProfileRepositoryMediator();
    }

    public void updateFriendProfile(String profile_id) {
        profileRepository.getProfileModel(profile_id);
    }

    public LiveData<Result<ProfileModel>> getFriendProfile() {
        return friendProfile;
    }
}
