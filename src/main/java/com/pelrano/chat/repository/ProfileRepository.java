/*
 * Keeps the signed-in user's account record in shared preferences as Gson JSON under the key
 * "data", and exposes local profiles and a remote user search through LiveData. Profile and friend
 * lookups swap the Room LiveData source that feeds a long-lived MediatorLiveData, so observers of
 * the mediator keep one subscription across many lookups. A search calls the chat API with the
 * stored token and maps each returned profile to a UserProfileModel. It then fills in conversation
 * ids on a background task before posting to searchResult. Because both search callbacks write to
 * whichever searchResult object was created last, getSearchResult has to be called before
 * searchForUsers.
 */
package com.pelrano.chat.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.pelrano.R;
import com.pelrano.Utility.Consumer;
import com.pelrano.Utility.CustomRequestResponse.ErrorMessage;
import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.Utility.CustomRequestResponse.ResultForRequest;
import com.pelrano.Utility.GenericArrayMediatorObserver;
import com.pelrano.database.ConversationDao;
import com.pelrano.database.Database;
import com.pelrano.database.ProfileDao;
import com.pelrano.network.RetrofitClientInstance;
import com.pelrano.network.chatAPI.ChatApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Single shared instance holding the preferences file, both DAOs, the API client and the mediators
 * that screens observe.
 */
public class ProfileRepository {

    /**
     * Holds the account JSON under the key "data"; the file name comes from a string resource.
     */
    private SharedPreferences profileData;

    private ProfileDao profileDao;
    private ConversationDao conversationDao;
    private ChatApi chatApi;

    /**
     * Republishes the row of the most recently requested profile, wrapped in a Result;
     * getProfileModel(String) replaces its source.
     */
    private MediatorLiveData<Result<ProfileModel>> profileRepositoryMediator;
    private MediatorLiveData<Result<ArrayList<UserProfileModel>>> friendProfilesMediator;
    /**
     * Built once in the constructor, so every lookup attaches the same observer to its new source.
     */
    private Observer<ProfileModel> mediatorObserver;

    /**
     * Remembered so that the next lookup can detach it before attaching the new one.
     */
    private LiveData<ProfileModel> profileModelLiveData;
    /**
     * Same role as profileModelLiveData, for the friend list source.
     */
    private LiveData<List<UserProfileModel>> friendProfiles;

    private MutableLiveData<ResultForRequest<String, ArrayList<UserProfileModel>>> searchResult;

    public ProfileDao getProfileDao() {
        return profileDao;
    }

    public MutableLiveData<ResultForRequest<String, ArrayList<UserProfileModel>>> getSearchResult() {
        // Each call replaces the field with a new object, so objects returned by earlier calls
        // stop receiving search results.
        searchResult = new MutableLiveData<>();
        return searchResult;
    }

    private static ProfileRepository profileRepository = null;

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static ProfileRepository getInstance(Context context) {
        if (profileRepository != null) {
            return profileRepository;
        }
        profileRepository = new ProfileRepository(context);
        return profileRepository;

    }

    private ProfileRepository(Context context) {
        Resources appResources = context.getResources();
        // MODE_PRIVATE keeps the file readable only by this app.
        profileData = context.getSharedPreferences(appResources.getString(R.string.account_data),
                Context.MODE_PRIVATE);

        // Uses the application context so the database is not tied to the lifetime of the calling
        // activity.
        Database db = Database.getInstance(context.getApplicationContext());
        profileDao = db.profileDao();
        conversationDao = db.conversationDao();

        chatApi = RetrofitClientInstance.getRetrofitInstance().create(ChatApi.class);

        profileRepositoryMediator = new MediatorLiveData<>();
        friendProfilesMediator = new MediatorLiveData<>();

        // A null row, meaning no profile with that id, is still published, but marked with
        // ErrorMessage.error so observers can tell a missing profile from a loaded one.
        mediatorObserver = model -> {
            Result<ProfileModel> result = new Result<>();
            result.set(model);
            if (model == null) {
                result.setErrorMessage(ErrorMessage.error);
            }
            profileRepositoryMediator.setValue(result);
        };
    }


    public MediatorLiveData<Result<ProfileModel>> getProfileRepositoryMediator() {
        return profileRepositoryMediator;
    }

    public MediatorLiveData<Result<ArrayList<UserProfileModel>>> getFriendProfilesMediator() {
        return friendProfilesMediator;
    }


    /**
     * Returns null when nothing is stored, because Gson maps a null JSON string to null.
     */
    @Nullable
    public com.pelrano.Login.Models.ProfileModel getProfileModel() {
        String json = profileData.getString("data", null);
        Gson gson = new Gson();
        return gson.fromJson(json, com.pelrano.Login.Models.ProfileModel.class);
    }

    public void getProfileModel(String profile_id) {
        // Detaching the previous source first means only rows for the latest id reach the
        // mediator; otherwise two profiles would race to set its value.
        profileRepositoryMediator.removeSource(profileModelLiveData);
        profileModelLiveData = profileDao.getProfile(profile_id);
        profileRepositoryMediator.addSource(profileModelLiveData, mediatorObserver);
    }

    /**
     * commit writes synchronously, so the record is on disk when this returns;
     * removeProfileFromDisk uses the asynchronous apply instead.
     */
    public void saveNewDataToDiskSync(com.pelrano.Login.Models.ProfileModel profileModel) {
        Gson gson = new Gson();
        String json = gson.toJson(profileModel);
        SharedPreferences.Editor editor = profileData.edit();
        editor.putString("data", json);
        editor.commit();
    }

    public void getFriends() {
        // Same swap pattern as getProfileModel(String), applied to the alphabetically ordered
        // profile list.
        friendProfilesMediator.removeSource(friendProfiles);
        friendProfiles = profileDao.getProfilesInAlphabeticOrder();
        friendProfilesMediator.addSource(friendProfiles, new GenericArrayMediatorObserver<>(friendProfilesMediator));
    }

    public void searchForUsers(String input) {
        // Authenticates with the token from the stored account record and sends the raw input as
        // the email to match.
        Call<ArrayList<ProfileModel>> getUserByEmail = chatApi.getProfilesMatchingEmail(getProfileModel().getToken(), input);
        getUserByEmail.enqueue(new Callback<ArrayList<ProfileModel>>() {
            @Override
            public void onResponse(Call<ArrayList<ProfileModel>> call, Response<ArrayList<ProfileModel>> response) {
                // Only name, profile id and id are copied, and the conversation id is filled in
                // later. An error status has no body and is published as a network failure is.
                ArrayList<UserProfileModel> profileModels = new ArrayList<>();
                ArrayList<ProfileModel> responseValue = response.body();
                if (responseValue == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                for (ProfileModel profileModel : responseValue) {
                    UserProfileModel model = new UserProfileModel();
                    model.setName(profileModel.getName());
                    model.setProfile_id(profileModel.getProfile_id());
                    model.setId(profileModel.getId());
                    profileModels.add(model);
                }
                checkIfUserIsAlreadyInAConversation(profileModels, input);
            }

            @Override
            public void onFailure(Call<ArrayList<ProfileModel>> call, Throwable t) {
                // A network failure publishes an error result tagged with the input, so observers
                // can match it to the query they sent.
                ResultForRequest<String, ArrayList<UserProfileModel>> result = new ResultForRequest<>();
                result.setErrorMessage(ErrorMessage.error);
                result.setRequest(input);
                searchResult.setValue(result);
            }
        });
    }

    // Looks up existing conversations in the background, then publishes the search result
    public void checkIfUserIsAlreadyInAConversation(ArrayList<UserProfileModel> profileModels, String text) {
        // The callback runs from onPostExecute on the main thread, where setValue may be called;
        // it tags the result with the search text before publishing.
        new CheckIfUserIsAlreadyInAConversation(conversationDao, result -> {
            result.setRequest(text);
            searchResult.setValue(result);
        }).execute(profileModels);
    }


    public void removeProfileFromDisk() {
        SharedPreferences.Editor editor = profileData.edit();
        // apply writes asynchronously, so the key may still be on disk briefly after this returns.
        editor.remove("data").apply();
    }

    /**
     * Keeps the per-profile conversation queries, which block, off the main thread.
     */
    private static class CheckIfUserIsAlreadyInAConversation extends AsyncTask<ArrayList<UserProfileModel>, Void, ResultForRequest<String, ArrayList<UserProfileModel>>> {

        ConversationDao conversationDao;
        Consumer<ResultForRequest<String, ArrayList<UserProfileModel>>> callback;

        CheckIfUserIsAlreadyInAConversation(ConversationDao conversationDao, Consumer<ResultForRequest<String, ArrayList<UserProfileModel>>> callback) {
            this.conversationDao = conversationDao;
            this.callback = callback;
        }

        @SafeVarargs
        @Override
        protected final ResultForRequest<String, ArrayList<UserProfileModel>> doInBackground(ArrayList<UserProfileModel>... models) {
            // Only the first list argument is used. Its models are changed in place, so the list
            // built in onResponse comes back with conversation ids set, or null where no
            // conversation row exists.
            ArrayList<UserProfileModel> profileModels = models[0];
            for (UserProfileModel model : profileModels) {
                String conversation_id = conversationDao.getConversationIdForProfile(model.getProfile_id());
                model.setConversation_id(conversation_id);
            }
            ResultForRequest<String, ArrayList<UserProfileModel>> result = new ResultForRequest<>();
            result.set(profileModels);
            return result;
        }

        @Override
        protected void onPostExecute(ResultForRequest<String, ArrayList<UserProfileModel>> result) {
            // onPostExecute runs on the main thread, so the consumer can safely set LiveData
            // values.
            callback.accept(result);
        }
    }
}
