/*
 * Shows the user's friends, one per conversation, in name order over the conversations list, with
 * a field that filters them by name. It is added on top of ConversationsFragment and goes on the
 * back stack, so Back returns to the list. onActivityCreated wires the list and its adapter, the
 * friends observer and the filter field, then asks ProfileRepository for the friends; the rows
 * come back through the repository's friends mediator. The adapter's two fixed rows open the
 * search dialog and share an invitation link, and a friend row opens that friend's chat. Given
 * the argument openDialog set to true, the search dialog opens at once.
 */
package com.pelrano.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.pelrano.R;
import com.pelrano.chat.adapters.FriendsAdapter;
import com.pelrano.chat.adapters.FriendsListElementCallback;
import com.pelrano.chat.managers.InvitationsManager;
import com.pelrano.chat.repository.ProfileRepository;
import com.pelrano.databinding.FriendsScreenBinding;

public class FriendsFragment extends Fragment implements FriendsListElementCallback {

    private FriendsScreenBinding binding;

    private ProfileRepository profileRepository;

    private RecyclerView friendsList;
    private TextView searchFriendsText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.friends_screen, container, false);

        View root = binding.getRoot();

        friendsList = root.findViewById(R.id.friendsList);
        searchFriendsText = root.findViewById(R.id.friendsSearchText);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        profileRepository = ProfileRepository.getInstance(getActivity().getApplicationContext());

        // setList must run before setObservers, whose observer casts the list's adapter.
        setList();
        setObservers();
        setUIListeners();

        profileRepository.getFriends();

        // A recreated fragment finds the dialog restored by the fragment manager, so it is opened
        // only on the first creation.
        if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean("openDialog", false)) {
            newFriend();
        }
    }

    protected void setList() {
        friendsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        FriendsAdapter friendsAdapter = new FriendsAdapter();
        friendsAdapter.setCallback(this);

        friendsList.setAdapter(friendsAdapter);
    }

    protected void setObservers() {
        // The adapter ignores error results, such as a list that did not change.
        profileRepository.getFriendProfilesMediator().observe(getViewLifecycleOwner(), friends ->
                ((FriendsAdapter) friendsList.getAdapter()).setFriends(friends));
    }

    protected void setUIListeners() {
        // Every change of the text filters the list again; an empty text shows every friend.
        searchFriendsText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((FriendsAdapter) friendsList.getAdapter()).getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public void newFriend() {
        SearchNewFriendFragmentDialog searchDialog = new SearchNewFriendFragmentDialog();
        searchDialog.show(getActivity().getSupportFragmentManager(), "search_new_friend");
    }

    /**
     * Builds a short invitation link from the current profile id and offers it through the share
     * sheet, as ConversationsFragment does.
     */
    @Override
    public void inviteFriends() {
        InvitationsManager invitationsManager = InvitationsManager.getInstance();
        Task<ShortDynamicLink> shortLinkTask = invitationsManager.generateInvitationLink(getResources(), profileRepository.getProfileModel().getProfileId());

        shortLinkTask.addOnCompleteListener(task -> {
            // Failures are handled by the failure listener
            if (!task.isSuccessful())
                return;

            String shortLink = task.getResult().getShortLink().toString();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.invitation_text));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink);

            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.invitation_title)));
        });

        shortLinkTask.addOnFailureListener(e -> {
        });
    }

    /**
     * Opens the chat over this screen, in the same container and on the same back stack as a chat
     * opened from the conversations list, so Back returns here.
     */
    @Override
    public void goToConversation(String conversation_id, String profile_id, String receiver_id) {
        Bundle bundle = new Bundle();
        bundle.putString("conversation_id", conversation_id);
        bundle.putString("profile_id", profile_id);
        bundle.putString("receiver_id", receiver_id);

        Fragment chatFragment = new ChatFragment();
        chatFragment.setArguments(bundle);

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, 0, 0, android.R.anim.fade_out)
                .add(R.id.conversationsListLayout, chatFragment, "chat")
                .addToBackStack("conversation_chat")
                .commit();
    }
}
