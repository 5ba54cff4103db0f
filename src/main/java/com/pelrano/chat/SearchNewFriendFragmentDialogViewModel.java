/*
 * Holds friend-search state that outlives each dialog instance: the last query, the search results
 * LiveData owned by ProfileRepository, the conversation-created event owned by
 * ConversationsRepository, and a set of pending user ids. searchFor debounces typing through a
 * Handler and sends only queries containing "@". Other text immediately yields an empty result
 * tagged with that text. setSearchNewFriendsAdapter must be called before searchFor receives a
 * query containing "@".
 */
package com.pelrano.chat;

import android.app.Application;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.Utility.CustomRequestResponse.ResultForRequest;
import com.pelrano.Utility.SingleLiveEvent;
import com.pelrano.chat.adapters.SearchNewFriendsAdapter;
import com.pelrano.chat.repository.ConversationModel;
import com.pelrano.chat.repository.ConversationsRepository;
import com.pelrano.chat.repository.ProfileRepository;
import com.pelrano.chat.repository.UserProfileModel;

import java.util.ArrayList;
import java.util.HashSet;

public class SearchNewFriendFragmentDialogViewModel extends AndroidViewModel {

    private ProfileRepository profileRepository;
    private ConversationsRepository conversationsRepository;
    private MutableLiveData<ResultForRequest<String, ArrayList<UserProfileModel>>> searchResultLiveData;
    private SingleLiveEvent<Result<ConversationModel>> conversationCreated;
    /**
     * Compared in searchFor to skip repeated queries; it is set as soon as a query is accepted,
     * before its results arrive.
     */
    private String lastSearchText = "";
    private SingleLiveEvent<HashSet<String>> pendingRequestsIds;
    private SearchNewFriendsAdapter searchNewFriendsAdapter;
    private Handler delaySearch = new Handler();

    public SearchNewFriendFragmentDialogViewModel(@NonNull Application application){
        super(application);
        profileRepository = ProfileRepository.getInstance(application);
        conversationsRepository = ConversationsRepository.getInstance(application);
        // Both LiveData objects come from the repositories, so results and creation events posted
        // there reach this dialog's observers.
        searchResultLiveData = profileRepository.getSearchResult();
        conversationCreated = conversationsRepository.getConversationCreated();
        pendingRequestsIds = new SingleLiveEvent<>();
        // Starts as an empty set, so add and remove calls never meet a null value.
        pendingRequestsIds.setValue(new HashSet<>());
    }

    public void setSearchNewFriendsAdapter(SearchNewFriendsAdapter searchNewFriendsAdapter) {
        this.searchNewFriendsAdapter = searchNewFriendsAdapter;
    }

    public SingleLiveEvent<Result<ConversationModel>> getConversationCreated() {
        return conversationCreated;
    }

    public LiveData<ResultForRequest<String, ArrayList<UserProfileModel>>> getSearchResultLiveData() {
        return searchResultLiveData;
    }

    public String getLastSearchText() {
        return lastSearchText;
    }

    public SingleLiveEvent<HashSet<String>> getPendingRequestsIds() {
        return pendingRequestsIds;
    }

    public void checkForAnyUpdateOnPreviousResults(){
        if(searchResultLiveData.getValue() != null){
            // Passes the previous results together with the request they were for.
            profileRepository.checkIfUserIsAlreadyInAConversation(searchResultLiveData.getValue().get(), searchResultLiveData.getValue().getRequest());
        }
    }

    public void searchFor(String searchText){
        // An unchanged query re-emits the current value instead of searching, so observers run
        // again with the existing results.
        if(lastSearchText.equals(searchText))
        {
            searchResultLiveData.setValue(searchResultLiveData.getValue());
            return;
        }
        // Cancels any search still waiting. For example, typing "a@b" then "a@bc" 300 ms later
        // sends only "a@bc", 800 ms after the second keystroke.
        delaySearch.removeCallbacksAndMessages(null);
        // Queries without "@", including empty text, never reach the server.
        if(!searchText.isEmpty() && searchText.contains("@")) {
            lastSearchText = searchText;
            searchNewFriendsAdapter.setLoading();

            // The search request is only sent once typing pauses for 800 ms
            delaySearch.postDelayed(() -> profileRepository.searchForUsers(searchText), 800);
        }
        else{
            // The empty list is tagged with the typed text so the dialog's request check accepts
            // it and clears the list.
            ResultForRequest<String, ArrayList<UserProfileModel>> newResult = new ResultForRequest<>();
            newResult.set(new ArrayList<>());
            newResult.setRequest(searchText);
            searchResultLiveData.setValue(newResult);
            lastSearchText = searchText;
        }
    }

    public void createNewConversation(String friendId) {
        // The id is marked pending before the request. No callback is passed, and the dialog
        // follows the outcome through getConversationCreated.
        pendingRequestsIds.getValue().add(friendId);
        conversationsRepository.createConversationWith(friendId, null);
    }

    @Override
    protected void onCleared() {
        // Drops a waiting search so no request is sent after the view model is cleared.
        delaySearch.removeCallbacksAndMessages(null);
        super.onCleared();
    }
}
