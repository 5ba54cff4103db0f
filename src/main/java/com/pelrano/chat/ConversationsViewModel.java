/*
 * Gives the fragment the profile's name and small picture URL, read once from ProfileRepository
 * when constructed, and the conversations LiveData that ConversationsRepository supplies. Paging,
 * refresh and delete requests are passed straight to that repository, and construction already
 * requests the first batch at offset 0.
 */
package com.pelrano.chat;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelrano.Login.Models.ProfileModel;
import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.chat.repository.ConversationListElementModel;
import com.pelrano.chat.repository.ConversationsRepository;
import com.pelrano.chat.repository.ProfileRepository;

import java.net.URL;
import java.util.ArrayList;

// View model que prepara las conversaciones que tendrá el fragmento de conversacones
public class ConversationsViewModel extends AndroidViewModel
{
    /**
     * Rows per request; the fragment also compares each load's growth with this number, turning
     * paging off when a load adds fewer rows.
     */
    public static final int BATCH_SIZE = 20;

    private ProfileRepository profileRepository;
    private ConversationsRepository conversationsRepository;

    private MutableLiveData<String> name;
    private MutableLiveData<URL> profilePictureURL;

    /**
     * Taken from the repository in the constructor, so the repository's loads and deletes are what
     * update it.
     */
    private MutableLiveData<Result<ArrayList<ConversationListElementModel>>> conversations;
    public MutableLiveData<Result<ArrayList<ConversationListElementModel>>> getConversations(){return conversations;};

    public void invalidateDataOnRotation(){conversationsRepository.invalidateDataOnRotation();};

    public MutableLiveData<String> getName(){
        return name;
    }

    public MutableLiveData<URL> getProfilePictureURL(){
        return profilePictureURL;
    }

    public ConversationsViewModel(@NonNull Application application) {
        super(application);

        profileRepository = ProfileRepository.getInstance(application);

        ProfileModel profileModel = profileRepository.getProfileModel();

        name = new MutableLiveData<>();
        name.setValue(profileModel.getName());

        profilePictureURL = new MutableLiveData<>();
        profilePictureURL.setValue(profileModel.getSmallProfilePictureURL());

        conversationsRepository = ConversationsRepository.getInstance(application.getApplicationContext());
        conversations = conversationsRepository.getConversationModel();


        // Runs once per view model instance, so a rotation does not trigger a second first-page
        // load.
        loadConversations(0);
    }

    void loadConversations(int offset)
    {
        // Sends offset and offset + BATCH_SIZE, e.g. offset 40 gives (40, 60).
        conversationsRepository.loadConversations(offset, offset + BATCH_SIZE);
    }

    void refreshConversations()
    {
        // Always restarts from 0 with one batch, however many rows are already loaded.
        conversationsRepository.loadConversations(0, BATCH_SIZE);
    }

    public void deleteConversation(String conversationId)
    {
        conversationsRepository.deleteConversation(conversationId);
    }
}
