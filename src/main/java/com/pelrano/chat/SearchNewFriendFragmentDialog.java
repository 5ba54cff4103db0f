/*
 * Dialog for finding users by typed text and starting conversations with them. It shares the
 * activity-scoped SearchNewFriendFragmentDialogViewModel, so the last query and results survive
 * dismissing and reopening. onActivityCreated restores the query text, gives the adapter to the
 * view model, and subscribes to results, conversation creation and pending ids. Typing feeds
 * searchFor, and a result is shown only when its request matches the current text. Selecting a
 * user either asks the view model to create a conversation or dismisses the dialog and pushes a
 * ChatFragment onto the activity's container.
 */
package com.pelrano.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrano.R;
import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.chat.adapters.SearchNewFriendsAdapter;
import com.pelrano.chat.adapters.SelectUserCallback;
import com.pelrano.chat.repository.ConversationModel;

import java.util.HashSet;

public class SearchNewFriendFragmentDialog extends DialogFragment implements SelectUserCallback {

    private SearchNewFriendFragmentDialogViewModel viewModel;
    private RecyclerView searchResultsList;
    private TextView searchTextView;
    /**
     * Current trimmed query; results tagged with a different request are ignored.
     */
    private String searchText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_new_friend_screen, container, false);
        searchResultsList = view.findViewById(R.id.searchResultsList);
        searchTextView = view.findViewById(R.id.searchText);

        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens, keeping the results
        // list visible.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, not the fragment, so state outlives each dialog instance.
        viewModel = ViewModelProviders.of(getActivity()).get(SearchNewFriendFragmentDialogViewModel.class);
        // Before showing previous results, asks the repository whether any of those users now have
        // a conversation.
        viewModel.checkForAnyUpdateOnPreviousResults();
        // Restored before setUIListeners attaches the text watcher, so restoring the text does not
        // trigger a new search.
        searchTextView.setText(viewModel.getLastSearchText());
        searchText = viewModel.getLastSearchText();
        setSearchList();
        setObservers();
        setUIListeners();
    }

    private void setSearchList(){
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        searchResultsList.setLayoutManager(layoutManager);
        SearchNewFriendsAdapter searchNewFriendsAdapter = new SearchNewFriendsAdapter();
        searchNewFriendsAdapter.setCallback(this);
        // Must happen before any typing, because searchFor calls setLoading on this adapter.
        viewModel.setSearchNewFriendsAdapter(searchNewFriendsAdapter);
        // Fills the list from cached results; the value may be null when nothing was searched yet.
        searchNewFriendsAdapter.setUsers(viewModel.getSearchResultLiveData().getValue());
        searchResultsList.setAdapter(searchNewFriendsAdapter);
    }

    private void setObservers(){
        viewModel.getSearchResultLiveData().observe(this, userProfileModels -> {
            if(userProfileModels != null) {
                // Drops stale responses. For example, results for "ann@" that arrive after the
                // text became "ann@x" are ignored.
                if (!userProfileModels.getRequest().equals(searchText)) return;
                ((SearchNewFriendsAdapter) searchResultsList.getAdapter()).setUsers(userProfileModels);
            }
        });
        viewModel.getConversationCreated().observe(this, new Observer<Result<ConversationModel>>() {
            @Override
            public void onChanged(Result<ConversationModel> conversationResult) {
                ((SearchNewFriendsAdapter) searchResultsList.getAdapter()).conversationCreated(conversationResult);
                // On error, the adapter is told but the id stays in the pending set.
                if(conversationResult.getErrorMessage() != null) return;

                // The set is changed in place, not set again, so the pending-ids observer is not
                // fired by this removal.
                viewModel.getPendingRequestsIds().getValue().remove(conversationResult.get().getProfile().getId());
            }
        });
        viewModel.getPendingRequestsIds().observe(this, new Observer<HashSet<String>>() {
            @Override
            public void onChanged(HashSet<String> stringHashSet) {
                ((SearchNewFriendsAdapter) searchResultsList.getAdapter()).setPendingRequestsIds(stringHashSet);
            }
        });
    }

    private void setUIListeners(){
        searchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed so "a@b " and "a@b" are the same query to the view model.
                searchText = s.toString().trim();
                viewModel.searchFor(searchText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public void goToConversation(String conversationId, String profileId, String receiverId) {
        this.dismiss();

        // Uses the same keys as the activity's setBundle, so ChatFragment receives identical
        // arguments from both paths.
        Bundle bundle = new Bundle();
        bundle.putString("conversation_id", conversationId);
        bundle.putString("profile_id", profileId);
        bundle.putString("receiver_id", receiverId);

        Fragment chatFragment = new ChatFragment();
        chatFragment.setArguments(bundle);

        // Tagged "chat" and added to the back stack, so the activity's adapter can find it and its
        // back handling pops it.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(0, 0, 0, android.R.anim.fade_out)
                .add(R.id.conversationsListLayout, chatFragment, "chat")
                .addToBackStack("conversation_chat")
                .commit();
    }

    @Override
    public void createNewConversation(String friendId) {
        viewModel.createNewConversation(friendId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
