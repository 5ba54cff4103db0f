/*
 * Shows the profile's conversation list under a header with its name and picture, and sends taps
 * to friend search, the profile screen, a chat, or an invitation share sheet. onActivityCreated
 * gets the view model, then wires click listeners, the list with its paging scroll listener and
 * adapter, and the LiveData observers, in that order. Each conversations update switches paging on
 * or off by comparing the new list size with the adapter's old one (an equal size leaves it as it
 * is, a smaller one is a refresh's first batch), then toggles the empty-state views. Network
 * callbacks from the host activity's receiver slide a warning bar, and any slide
 * that arrives before the first layout waits until the bar has a height.
 */
package com.pelrano.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.pelrano.R;
import com.pelrano.Utility.DialogCornerRadiusUtil;
import com.pelrano.Utility.EndlessRecyclerViewScrollListener;
import com.pelrano.chat.adapters.ConversationsAdapter;
import com.pelrano.chat.broadcastReceivers.NetworkStateReceiver;
import com.pelrano.chat.managers.InvitationsManager;
import com.pelrano.chat.repository.ConversationListElementModel;
import com.pelrano.chat.repository.ProfileRepository;
import com.pelrano.databinding.ConversationsScreenBinding;

import java.util.ArrayList;

// Permite la vista de las conversaciones por el usuario
public class ConversationsFragment extends Fragment implements NetworkStateReceiver.NetworkStateReceiverListener ,ViewTreeObserver.OnGlobalLayoutListener{

    /**
     * Scoped to this fragment and created in onActivityCreated, so it is null in onCreateView.
     */
    private ConversationsViewModel conversationsViewModel;

    private ConversationsScreenBinding binding;

    /**
     * Shared by the picture and the name so that both open ProfileActivity.
     */
    private View.OnClickListener openProfile;

    private RecyclerView conversationsList;
    private SimpleDraweeView profilePictureView;
    private TextView userName;
    private ImageButton searchFriends;
    private Button goToAddNewFriendsButton;
    private Button sendInvitationButton;

    private View noConnectionWarning;
    /**
     * Kept as a field so the conversations observer can switch its callbacks off once a load
     * returns less than a full batch.
     */
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    private SwipeRefreshLayout pullToRefresh;

    private TextView andTextView;
    private ImageView emptyConversationIcon;
    /**
     * False until the first layout pass; before it the warning bar's getHeight() is 0, so network
     * changes are stored in networkStateChanged instead of being applied.
     */
    private Boolean laidOut = false;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.conversations_screen, container, false);

        View root = binding.getRoot();

        conversationsList = root.findViewById(R.id.conversationsList);
        profilePictureView = root.findViewById(R.id.profilePictureView);
        userName = root.findViewById(R.id.userName);
        searchFriends = root.findViewById(R.id.findFriends);
        noConnectionWarning = root.findViewById(R.id.no_internet_connection_view);
        pullToRefresh = root.findViewById(R.id.pullToRefresh);
        emptyConversationIcon = root.findViewById(R.id.empty_conversation_icon);
        goToAddNewFriendsButton = root.findViewById(R.id.empty_conversation_action);
        sendInvitationButton = root.findViewById(R.id.invite_to_conversation_action);
        andTextView = root.findViewById(R.id.textView9);

        // Registered here so that onGlobalLayout runs once the views have been measured.
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ViewModelProviders.of(this) returns the same instance after rotation, so data already
        // loaded is kept and the constructor's first load is not repeated.
        conversationsViewModel = ViewModelProviders.of(this).get(ConversationsViewModel.class);

        // setList must run before setObservers, because the conversations observer casts the
        // RecyclerView's adapter and uses the scroll listener field, and setList creates both.
        setUIListeners();
        setList();
        setObservers();
    }

    @Override
    public void onGlobalLayout() {
        // Runs the network change that arrived before layout, if any, now that noConnectionWarning
        // has a real height, then unregisters so this happens only once.
        laidOut = true;
        if (networkStateChanged != null)
            networkStateChanged.run();
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onResume() {
        // The host is cast to MainScreenSlidePagerActivity to reach its receiver; the listener is
        // added on every resume and removed in onStop.
        super.onResume();
        ((MainScreenSlidePagerActivity)(getActivity())).networkStateReceiver.
                addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainScreenSlidePagerActivity)(getActivity())).networkStateReceiver.
                removeListener(this);
    }

    protected void setUIListeners()
    {
        // FriendsFragment is added over the list rather than replacing it and goes on the back
        // stack, so Back returns here; it fades in and slides out to the right when popped.
        searchFriends.setOnClickListener(v-> {
            Fragment friendsFragment = new FriendsFragment();

            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in,0,0,android.R.anim.slide_out_right)
                    .add(R.id.conversationsListLayout, friendsFragment,"friends")
                    .addToBackStack("conversation_chat")
                    .commit();
        });



        openProfile = v->{
            Intent goToProfile = new Intent(getActivity(), ProfileActivity.class);
            getActivity().startActivity(goToProfile);
        };

        profilePictureView.setOnClickListener(openProfile);
        userName.setOnClickListener(openProfile);

        // Same transaction as the search button, but FriendsFragment receives openDialog set to
        // true.
        goToAddNewFriendsButton.setOnClickListener(v->{
            Fragment friendsFragment = new FriendsFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("openDialog",true);
            friendsFragment.setArguments(bundle);

            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in,0,0,android.R.anim.slide_out_right)
                    .add(R.id.conversationsListLayout, friendsFragment,"friends")
                    .addToBackStack("conversation_chat")
                    .commit();
        });

        // Builds a short dynamic link from the current profile id, then offers it as plain text
        // through a system chooser, with the invitation text as subject.
        sendInvitationButton.setOnClickListener(v->{
            InvitationsManager invitationsManager = InvitationsManager.getInstance();
            Task<ShortDynamicLink> shortLinkTask = invitationsManager.generateInvitationLink(getResources(), ProfileRepository.getInstance(getActivity().getApplicationContext()).getProfileModel().getProfileId());

            // The complete listener runs for success and failure alike, so the unsuccessful case
            // must return before getResult is read.
            shortLinkTask.addOnCompleteListener( task -> {
                // Failures are handled by the failure listener
                if (!task.isSuccessful())
                    return;

                String shortLink = task.getResult().getShortLink().toString();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.invitation_text));

                shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        shortLink);

                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.invitation_title)));

            });

            shortLinkTask.addOnFailureListener( e -> {
                new CFAlertDialog.Builder(getActivity())
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                        .setContentImageDrawable(R.mipmap.sad)
                        .setTitle(getResources().getString(R.string.error))
                        .setMessage(e.getLocalizedMessage())
                        .setTextGravity(Gravity.CENTER_HORIZONTAL)
                        .setCornerRadius(DialogCornerRadiusUtil.getCornerRadius(getActivity().getWindow()))
                        .show();
            });



        });
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void setList()
    {
        // Runs each time the list is rebuilt, including after rotation, before the scroll listener
        // and adapter are created.
        conversationsViewModel.invalidateDataOnRotation();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        conversationsList.setLayoutManager(linearLayoutManager);

        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // Page 1 is ignored; a later page asks for the next batch starting at the current
                // item count, e.g. 20 rows shown gives loadConversations(20), which requests rows
                // 20 to 40.
                if (page==1)
                {
                    return;
                }

                conversationsViewModel.loadConversations(totalItemsCount);
            }
        };
        endlessRecyclerViewScrollListener.resetState();
        conversationsList.addOnScrollListener(endlessRecyclerViewScrollListener);

        // Reloads only the first batch; the spinner is stopped by the conversations observer when
        // the result arrives.
        pullToRefresh.setOnRefreshListener(()->{
            conversationsViewModel.refreshConversations();
        });

        ConversationsAdapter conversationsAdapter = new ConversationsAdapter(){

            @Override
            public void onConversationSelected(String conversationId, String profileId, String receiverId, String lastMessageTimestamp) {

                Bundle bundle = new Bundle();
                bundle.putString("conversation_id", conversationId);
                bundle.putString("profile_id", profileId);
                bundle.putString("receiver_id", receiverId);
                bundle.putString("last_message_timestamp", lastMessageTimestamp);

                Fragment chatFragment = new ChatFragment();
                chatFragment.setArguments(bundle);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left,0,0,android.R.anim.fade_out)
                        .add(R.id.conversationsListLayout, chatFragment,"chat")
                        .addToBackStack("conversation_chat")
                        .commit();
            }

            @Override
            public void showMoreOptionsForConversation(String conversationId, int position) {
                // One-button bottom sheet: deleting dismisses it, asks the view model to delete
                // the conversation, and removes the row at position from the adapter at once
                // through delete(position).
                super.showMoreOptionsForConversation(conversationId,position);

                CFAlertDialog.Builder dialog = new CFAlertDialog.Builder(getActivity())
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                        .setContentImageDrawable(R.drawable.settings_icon)
                        .setTextGravity(Gravity.CENTER_HORIZONTAL)
                        .addButton(getResources().getString(R.string.delete_this_conversation), -1, -1 , CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (whichDialog, which) -> {
                            whichDialog.dismiss();
                            conversationsViewModel.deleteConversation(conversationId);
                            delete(position);
                        });


                // The corner radius is derived from the activity's window.
                dialog.setCornerRadius(DialogCornerRadiusUtil.getCornerRadius(getActivity().getWindow()));

                dialog.show();
            }
        };

        conversationsList.setAdapter(conversationsAdapter);
    }

    protected void setObservers()
    {
        ((MainScreenSlidePagerActivity)getActivity()).onNewIntentToConversationsFragment.observe(this,
                (Bundle data)->{
                    // A null bundle is ignored; otherwise an open chat is reused with the new info
                    // and reloaded, and only when none exists is a new ChatFragment added with the
                    // bundle as its arguments.
                    if (data == null)
                        return;

                    ChatFragment chatFragment =
                            (ChatFragment) (getActivity().getSupportFragmentManager().findFragmentByTag("chat"));

                    if (chatFragment == null)
                    {
                        chatFragment = new ChatFragment();
                        chatFragment.setArguments(data);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(0,0,0,android.R.anim.fade_out)
                                .add(R.id.conversationsListLayout, chatFragment,"chat")
                                .addToBackStack("conversation_chat")
                                .commit();
                    }else
                    {
                        chatFragment.setConversationInfo(data);
                        chatFragment.getData();
                    }
                });

        conversationsViewModel.getConversations().observe(this, conversationsModel -> {
            ArrayList<ConversationListElementModel> conversations = conversationsModel.get();

            // Stops the spinner for every result, whether it came from a refresh or a paging load.
            pullToRefresh.setRefreshing(false);

            // Read before setConversationsModel, so the size difference below is the number of
            // rows this load added.
            ArrayList<ConversationListElementModel> previousConversations =
                    ((ConversationsAdapter) (conversationsList.getAdapter())).getConversations();

            // E.g. 0 rows before and 20 now gives 20, not below BATCH_SIZE, so paging stays on; 40
            // before and 55 now gives 15, below 20, so further onLoadMore calls are ignored.
            if (conversations.size() == previousConversations.size()) {
                // An update of the same size (the same rows read again, a new last message) leaves
                // paging as it is.
            } else if (conversations.size() < previousConversations.size()) {
                // A refresh replaced the rows with the first batch: paging goes on if it is full.
                endlessRecyclerViewScrollListener.setIgnoreCallbacks(conversations.size() < ConversationsViewModel.BATCH_SIZE);
            } else if (conversations.size() - previousConversations.size() < ConversationsViewModel.BATCH_SIZE)
                endlessRecyclerViewScrollListener.setIgnoreCallbacks(true);
            else
                endlessRecyclerViewScrollListener.setIgnoreCallbacks(false);

             ((ConversationsAdapter)(conversationsList.getAdapter())).setConversationsModel(conversationsModel);

             // Runs after the adapter has the new model, so the check sees the current row count.
             handleEmptyListMessageIfNeeded();
        });

        conversationsViewModel.getProfilePictureURL().observe(this,profilePictureURL->{

            // A null URL leaves the current picture in place.
            if (profilePictureURL == null) return;

            profilePictureView.setImageURI(String.valueOf(profilePictureURL));
        });

        conversationsViewModel.getName().observe(this,name->{
            userName.setText(name);
        });
    }

    private void handleEmptyListMessageIfNeeded()
    {
        // All four empty-state views are shown together when the adapter holds no rows and hidden
        // together otherwise.
        if (conversationsList.getAdapter().getItemCount() != 0)
        {
            goToAddNewFriendsButton.setVisibility(View.GONE);
            sendInvitationButton.setVisibility(View.GONE);
            andTextView.setVisibility(View.GONE);
            emptyConversationIcon.setVisibility(View.GONE);
        }else
        {
            goToAddNewFriendsButton.setVisibility(View.VISIBLE);
            sendInvitationButton.setVisibility(View.VISIBLE);
            andTextView.setVisibility(View.VISIBLE);
            emptyConversationIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pending action for a network change seen before the first layout; a later change overwrites
     * it, so only the latest one is run by onGlobalLayout.
     */
    private Runnable networkStateChanged;

    @Override
    public void networkAvailable() {
        // Translating by the bar's own height slides it down out of view; before layout the height
        // is 0, so the move is deferred and then applied without animation.
        if (laidOut)
            noConnectionWarning.animate().translationY(noConnectionWarning.getHeight()).setDuration(200).setInterpolator(new DecelerateInterpolator());
        else
            networkStateChanged = ()->noConnectionWarning.setTranslationY(noConnectionWarning.getHeight());
    }

    @Override
    public void networkUnavailable() {
        // Made visible before sliding to translation 0; the local Runnable shadows the field and
        // is stored in it only when layout has not happened yet.
        noConnectionWarning.setVisibility(View.VISIBLE);
        Runnable networkStateChanged = ()->noConnectionWarning.animate().translationY(0).setDuration(200).setInterpolator(new DecelerateInterpolator());
        if (laidOut) {
            networkStateChanged.run();
        }else
            this.networkStateChanged = networkStateChanged;
    }
}
