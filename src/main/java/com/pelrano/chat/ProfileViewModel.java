/*
 * Exposes the stored profile's name, email and large picture URL as LiveData and performs logout.
 * The profile values are read once from ProfileRepository in the constructor. Logout signs out of
 * Facebook and posts the profile token to the account API. When that call finishes, successfully
 * or not, it clears the profile from disk and emits a RegisterActivity navigation event, which
 * ProfileActivity observes.
 */
package com.pelrano.chat;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.facebook.login.LoginManager;
import com.pelrano.Login.Models.ProfileModel;
import com.pelrano.NavigateTo;
import com.pelrano.Utility.SingleLiveEvent;
import com.pelrano.chat.repository.ProfileRepository;
import com.pelrano.network.RetrofitClientInstance;
import com.pelrano.network.accountApi.AccountApi;
import com.pelrano.network.accountApi.LogoutModel;

import java.net.URL;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileViewModel extends AndroidViewModel {

    private ProfileRepository profileRepository;
    private MutableLiveData<String> email;
    private MutableLiveData<String> name;
    private SingleLiveEvent<NavigateTo> navigate;
    private MutableLiveData<URL> profilePictureURL;

    public SingleLiveEvent<NavigateTo> getNavigator() {
        return navigate;
    }

    public MutableLiveData<String> getName() {
        return name;
    }

    public MutableLiveData<String> getEmail() {
        return email;
    }

    public MutableLiveData<URL> getProfilePictureURL() {
        return profilePictureURL;
    }

    public ProfileViewModel(@NonNull Application application) {
        super(application);
        profileRepository = ProfileRepository.getInstance(application);
        // Values are copied into LiveData once, so later changes in the repository are not
        // reflected until a new view model is created.
        ProfileModel profileModel = profileRepository.getProfileModel();

        name = new MutableLiveData<>();
        name.setValue(profileModel.getName());

        email = new MutableLiveData<>();
        email.setValue(profileModel.getEmail());

        navigate = new SingleLiveEvent<>();

        profilePictureURL = new MutableLiveData<>();
        profilePictureURL.setValue(profileModel.getBigProfilePictureURL());
    }

    public void logOut(){
        // The Facebook session ends immediately, before the server answers, and again in
        // onResponse.
        LoginManager.getInstance().logOut();
        AccountApi service = RetrofitClientInstance.getRetrofitInstance().create(AccountApi.class);
        // The token is read here, before removeProfileFromDisk clears the stored profile.
        service.postLogout(new LogoutModel(profileRepository.getProfileModel().getToken())).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The response status is not checked, so a server error still logs out locally;
                // the profile is cleared before navigation fires.
                LoginManager.getInstance().logOut();
                profileRepository.removeProfileFromDisk();
                navigate.setValue(NavigateTo.RegisterActivity);
            }

            // A failed request is routed into onResponse with a null response; onResponse never
            // reads the response, so the local logout still completes.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Without the server the user is still logged out on this device.
                onResponse(call, null);
            }
        });
    }
}
