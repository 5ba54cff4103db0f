/*
 * Shows one conversation and connects the chat screen's views to ChatViewModel,
 * FriendProfileViewModel and the activity-scoped EmotionDetectionViewModel. onCreateView finds the
 * views and registers a one-shot layout listener. onActivityCreated then builds the ViewModels,
 * reads the argument Bundle, requests the data, builds the list and attaches the observers, in
 * that order. Results come back as LiveData and are pushed into a MessagesAdapter. Typed text,
 * detected emotions and an optional confirmation message are sent back through ChatViewModel.
 * onStart/onStop join and leave the conversation, and onResume/onPause toggle emotion detection,
 * notification visibility and network listening. Network changes that arrive before the first
 * layout are parked in networkStateChanged and replayed once view heights are measured.
 */
package com.pelrano.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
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

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelrano.DeviceOrientation.OrientationHandler;
import com.pelrano.R;
import com.pelrano.Utility.CustomRequestResponse.ErrorMessage;
import com.pelrano.Utility.DialogCornerRadiusUtil;
import com.pelrano.Utility.EndlessRecyclerViewScrollListener;
import com.pelrano.chat.adapters.MessagesAdapter;
import com.pelrano.chat.animations.EmojiAnimations;
import com.pelrano.chat.animations.ProfilePictureAnimation;
import com.pelrano.chat.broadcastReceivers.NetworkStateReceiver;
import com.pelrano.chat.managers.MessageNotificationManager;
import com.pelrano.chat.repository.MessageModel;
import com.pelrano.chat.repository.ProfileRepository;
import com.pelrano.databinding.ChatScreenBinding;

/**
 * Serves as its own network-state listener and global-layout listener. The two callbacks share
 * laidOut and networkStateChanged so that work needing measured view heights runs only
 * after layout.
 */
public class ChatFragment extends Fragment implements NetworkStateReceiver.NetworkStateReceiverListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Built in setList but not attached there. The initial-messages observer or networkAvailable
     * attaches it, and a short or failed page of older messages detaches it.
     */
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    private RecyclerView messageList;
    private SimpleDraweeView profilePictureView;
    private TextView messageToSend;
    private TextView userName;
    private ImageView myEmoji;
    private ProfilePictureAnimation profilePictureAnimation;
    private EmojiAnimations emojiAnimations;
    private ViewGroup animationContainer;
    private ImageButton sendMessage;
    private FriendProfileViewModel friendProfileViewModel;
    private EmotionDetectionViewModel emotionDetectionViewModel;
    private SimpleDraweeView profileViewSeenWhenEmotionAppears;
    /**
     * Holds conversation_id, profile_id and send_confirmation. It is replaced by getArguments() in
     * onActivityCreated, so this empty default only covers calls made before that.
     */
    private Bundle conversationInfo = new Bundle();
    private ChatViewModel chatViewModel;
    private CFAlertDialog dialog;
    private ChatScreenBinding binding;
    private View noConnectionWarning;
    /**
     * Network update deferred until the first layout. A later deferral overwrites an earlier one,
     * so only the latest state is replayed.
     */
    private Runnable networkStateChanged;
    private final String waveEmoji = "\ud83d\udc4b";
    /**
     * Keeps the confirmation message to one send per fragment. It is saved and restored with
     * instance state, so a recreated fragment does not send it again.
     */
    private boolean checkIfItIsNeededToSendConfirmation = true;
    /**
     * Becomes true on the first global layout. Before that, noConnectionWarning.getHeight() is not
     * measured yet.
     */
    private Boolean laidOut = false;
    static final String SEND_CONFIRMATION_ARG = "send_confirmation_of_the_invitation_acceptance";

    /**
     * Stores the Bundle in the field and as the fragment arguments. onActivityCreated reads it
     * back from the arguments, which the framework keeps when it recreates the fragment.
     */
    public void setConversationInfo(Bundle conversationInfo) {
        this.conversationInfo = conversationInfo;
        this.setArguments(conversationInfo);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists whether the confirmation is still pending, so onViewStateRestored can restore
        // it.
        outState.putBoolean(SEND_CONFIRMATION_ARG, checkIfItIsNeededToSendConfirmation);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On first creation there is no saved state, so the flag keeps its true default.
        if (savedInstanceState == null) {
            return;
        }
        // If the key is missing it reads as false, which means no confirmation is sent.
        checkIfItIsNeededToSendConfirmation = savedInstanceState.getBoolean(SEND_CONFIRMATION_ARG, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches the returned root.
        binding = DataBindingUtil.inflate(inflater, R.layout.chat_screen, container,false);
        View view = binding.getRoot();
        messageList = view.findViewById(R.id.chat_list_view);
        profilePictureView = view.findViewById(R.id.profilePictureView);
        userName = view.findViewById(R.id.userName);
        messageToSend = view.findViewById(R.id.input_text);
        myEmoji = view.findViewById(R.id.myEmoji);
        sendMessage = view.findViewById(R.id.send_message);
        animationContainer = view.findViewById(R.id.animation_holder);
        profileViewSeenWhenEmotionAppears = view.findViewById(R.id.profileViewSeenWhenEmotionAppears);
        noConnectionWarning = view.findViewById(R.id.no_internet_connection_view);

        // The listener removes itself in onGlobalLayout, so it fires once per created view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Chat and profile ViewModels are scoped to this fragment. The emotion ViewModel is scoped
        // to the activity, so its camera and orientation handler are rebound to this fragment's
        // lifecycle here.
        chatViewModel = ViewModelProviders.of(this).get(ChatViewModel.class);

        friendProfileViewModel =
                ViewModelProviders.of(this).get(FriendProfileViewModel.class);

        emotionDetectionViewModel = ViewModelProviders.of(getActivity())
                .get(EmotionDetectionViewModel.class);
        emotionDetectionViewModel.getHiddenCamera().setLifecycleOwner(getLifecycle());

        emotionDetectionViewModel.orientationHandler =
                new OrientationHandler(getActivity(), getLifecycle());

        // Must run before getData, which reads conversation_id and profile_id from this Bundle.
        conversationInfo = getArguments();

        // invalidateAllDataFromAdapter inside getData does nothing here because setList has not
        // set the adapter yet. setList must run before setObservers, whose callbacks cast the
        // list's adapter.
        getData();

        setList();

        setObservers();

        setEmotionDetectionObservers();

        // The input is cleared before the check, so blank input is discarded. Example: "  hi "
        // sends "hi", while "   " sends nothing.
        sendMessage.setOnClickListener(v -> {
            String newMessage = messageToSend.getText().toString();
            messageToSend.setText("");
            if (newMessage.trim().isEmpty()) return;
            chatViewModel.sendMessage(newMessage.trim(), conversationInfo);
        });

        // flyEmoji relies on the animation objects created here.
        setAnimations();
    }

    @Override
    public void onGlobalLayout() {
        // Marks the views as measured, then replays any network change that arrived earlier.
        laidOut = true;
        if (networkStateChanged != null) {
            networkStateChanged.run();
        }

        // Unregistering keeps later layouts from replaying a stale networkStateChanged.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with leaveConversation in onStop.
        chatViewModel.joinConversation(conversationInfo.getString("conversation_id"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends only while still pending, when the activity was not launched from history, and
        // when the arguments set send_confirmation.
        if (checkIfItIsNeededToSendConfirmation &&
                (getActivity().getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 &&
                conversationInfo.getBoolean("send_confirmation", false)) {
            chatViewModel.sendMessage(waveEmoji, conversationInfo);
            // Cleared so later resumes do not resend. onSaveInstanceState carries the cleared
            // value across recreation.
            checkIfItIsNeededToSendConfirmation = false;
        }

        // Marks this conversation as the one on screen; onPause resets it to null.
        MessageNotificationManager
                .getInstance()
                .setVisibleConversationId(conversationInfo.getString("conversation_id"));

        // Detection runs only between onResume and onPause.
        emotionDetectionViewModel.startDetect(getActivity());

        ((MainScreenSlidePagerActivity) getActivity())
                .networkStateReceiver
                .addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MessageNotificationManager
                .getInstance()
                .setVisibleConversationId(null);

        emotionDetectionViewModel.stopDetect();

        ((MainScreenSlidePagerActivity) getActivity())
                .networkStateReceiver
                .removeListener(this);


        // A dialog exists only after a camera error was shown. It is dismissed so it does not
        // outlive the paused screen.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        chatViewModel.leaveConversation();
    }

    /**
     * Clears any adapter data, then requests the last messages and the friend profile. The results
     * arrive through the observers in setObservers and setEmotionDetectionObservers, not as return
     * values.
     */
    protected void getData() {
        invalidateAllDataFromAdapter();
        String conversationId = conversationInfo.getString("conversation_id");
        chatViewModel.updateMessages(conversationId);

        String profileId = conversationInfo.getString("profile_id");
        friendProfileViewModel.updateFriendProfile(profileId);
    }

    private void invalidateAllDataFromAdapter() {
        // Both checks cover the state before setList has installed the adapter.
        if (messageList != null && messageList.getAdapter() != null) {
            ((MessagesAdapter) messageList.getAdapter()).invalidateAllData();
        }
    }

    protected void setObservers() {
        // On success, fills the name and both profile pictures. On error, shows a fallback name
        // and clears only the header picture.
        friendProfileViewModel.getFriendProfile().observe(this, friendProfileModel -> {
            if (friendProfileModel.getErrorMessage() == null) {

                userName.setText(friendProfileModel.
                        get().getName());

                profilePictureView.setImageURI(friendProfileModel.
                        get().getProfilePictureURL());

                profileViewSeenWhenEmotionAppears.setImageURI(friendProfileModel.
                        get().getProfilePictureURL());
            } else {
                userName.setText("Missing name");

                profilePictureView.setImageURI((Uri) null);
            }
        });

        // Every page is pushed into the adapter first. A successful page under 19 messages, or an
        // ErrorMessage.error result, detaches paging. Example: 12 messages detaches it, 19 keeps
        // it, and other error kinds leave it attached.
        chatViewModel.getMoreMessages().observe(this, moreMessages -> {

            ((MessagesAdapter) messageList.getAdapter()).
                    pushMessages(moreMessages);

            if (moreMessages.getErrorMessage() == null &&
                    moreMessages.get().size() < 19) {
                messageList.
                        removeOnScrollListener(endlessRecyclerViewScrollListener);
            }

            if (moreMessages.getErrorMessage() == ErrorMessage.error) {
                messageList.
                        removeOnScrollListener(endlessRecyclerViewScrollListener);
            }

        });

        // Paging is attached only when the first page succeeds with at least 19 messages. Example:
        // 25 attaches it, 5 does not.
        chatViewModel.getInitialMessages().observe(this, initialMessages -> {
            ((MessagesAdapter) messageList.getAdapter()).
                    setInitialMessages(initialMessages);

            if (initialMessages.getErrorMessage() == null &&
                    initialMessages.get().size() >= 19) {
                messageList.addOnScrollListener(endlessRecyclerViewScrollListener);
            }
        });

        // Delayed messages also go through setInitialMessages, but the scroll listener is left
        // untouched.
        chatViewModel.getDelayedMessages().observe(this, delayedMessages -> ((MessagesAdapter) messageList.getAdapter()).
                setInitialMessages(delayedMessages));

        chatViewModel.getReceivedMessages().observe(this, receivedMessage -> ((MessagesAdapter) messageList.getAdapter()).
                receivedMessages(receivedMessage));

        // A null value shows no dialog.
        emotionDetectionViewModel.getCameraError().observe(this, errorText -> {
            if (errorText == null) {
                return;
            }

            // Kept in a field so onPause can dismiss it.
            dialog = new CFAlertDialog.Builder(getActivity())
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setContentImageDrawable(R.mipmap.sad)
                    .setTitle(getResources().getString(R.string.error))
                    .setMessage(errorText)
                    .setTextGravity(Gravity.CENTER_HORIZONTAL)
                    .setCornerRadius(DialogCornerRadiusUtil.getCornerRadius(getActivity().getWindow()))
                    .addButton(getResources().getString(R.string.retry), -1, -1, CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                            CFAlertDialog.CFAlertActionAlignment.CENTER, (dialog, which) -> {
                        // Retry rebuilds the camera from the Application, opens it and restarts
                        // detection before closing the dialog.
                        emotionDetectionViewModel.setCamera(getActivity().getApplication());
                        emotionDetectionViewModel.getHiddenCamera().openHiddenCamera();
                        emotionDetectionViewModel.startDetect(getActivity());
                        dialog.dismiss();
                    })
                    .show();
        });
    }

    /**
     * Builds the layout manager, adapter and paging listener. The signed-in user's id goes to
     * MessagesAdapter, and paging is not attached here.
     */
    protected void setList() {
        //You need the current logged user to know how to display the messages
        String userId = ProfileRepository.getInstance(getContext().getApplicationContext()).getProfileModel().getId();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // With reverse layout, position 0 sits at the bottom and scrolling up reaches higher
        // positions.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);

        messageList.setLayoutManager(linearLayoutManager);

        messageList.setHasFixedSize(true);

        MessagesAdapter messagesAdapter =
                new MessagesAdapter(userId, linearLayoutManager);

        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // With no data there is no anchor and nothing is requested. Example: with 40
                // items, the item at index 39 is passed as the start of the next page.
                if (messagesAdapter.getCurrentData().size() >= 1) {
                    int newMessagesStart = messagesAdapter.getCurrentData().size() - 1;

                    MessageModel message = messagesAdapter.getCurrentData().get(newMessagesStart);

                    chatViewModel.loadMoreMessages(message);
                }
            }
        };

        endlessRecyclerViewScrollListener.resetState();

        // When the list's bottom edge moves up, it scrolls back to position 0, which is the bottom
        // of the reversed list. The scroll is posted so it runs after the current layout pass.
        this.messageList.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom < oldBottom) {
                messageList.post(() -> messageList.
                        scrollToPosition(0));
            }
        });

        messageList.setAdapter(messagesAdapter);

    }

    /**
     * The detection result is invalidated before observing. Its LiveData lives in the
     * activity-scoped ViewModel and hands its current value to each new observer.
     */
    protected void setEmotionDetectionObservers() {
        emotionDetectionViewModel.invalidateDetectionResult();

        emotionDetectionViewModel.getEmotionDetectionResult().observe(this, emotionResult -> {
            // The first resource of the result becomes the user's own emoji icon.
            myEmoji.setImageResource(emotionResult.getResources().get(0));
            // The emotion is sent only when the friend profile loaded without error and the
            // detection is not unknown. The friend's profile id is used as the recipient.
            if (friendProfileViewModel.getFriendProfile().getValue().getErrorMessage() == null &&
                    emotionResult.isNotUnknown()) {
                String conversationId = conversationInfo.getString("conversation_id");

                String profileId = friendProfileViewModel.
                        getFriendProfile().
                        getValue().get().getId();

                chatViewModel.sendEmotion(emotionResult, profileId, conversationId);
            }
        });

        // An error result is ignored. Otherwise, each resource id in the received emotion is
        // animated once.
        chatViewModel.getEmoji().observe(this,
                receivedEmotion -> {
                    if (receivedEmotion.getErrorMessage() != null) {
                        return;
                    }

                    for (Integer emojiResource : receivedEmotion.get().getResources()) {
                        flyEmoji(emojiResource);
                    }
                }
        );
    }

    private void setAnimations() {
        profilePictureAnimation = new ProfilePictureAnimation(profileViewSeenWhenEmotionAppears);
        emojiAnimations = new EmojiAnimations();
    }

    /**
     * Plays the profile-picture animation alongside one emoji flying at 0.6 scale inside
     * animationContainer.
     */
    private void flyEmoji(int emoji) {
        profilePictureAnimation.play();
        emojiAnimations.setCount(1).setScalingFactor(0.6f).
                setEmoji(emoji).play(getActivity(), animationContainer);
    }

    /**
     * After layout, slides the warning up by its own height and re-enables sending. Before layout,
     * it stores a runnable that snaps the warning into place without animating.
     */
    @Override
    public void networkAvailable() {
        if (laidOut) {
            noConnectionWarning.animate().translationY(noConnectionWarning.getHeight() * -1).setDuration(200).
                    setInterpolator(new DecelerateInterpolator());

            sendMessage.setEnabled(true);

            MessagesAdapter messagesAdapter = (MessagesAdapter) messageList.getAdapter();

            // If the adapter reports 0, an item is announced at the current count and the adapter
            // is set to 1. Paging is then reattached and reset so scrolling can request pages
            // again.
            if (messagesAdapter.isLoading() == 0) {
                messagesAdapter.notifyItemInserted(messagesAdapter.getItemCount());
                messagesAdapter.setLoading(1);
                messageList.addOnScrollListener(endlessRecyclerViewScrollListener);
                endlessRecyclerViewScrollListener.resetState();
            }
        }
        else {
            networkStateChanged = () -> {
                this.noConnectionWarning.setTranslationY(noConnectionWarning.getHeight() * -1);
                sendMessage.setEnabled(true);
            };
        }
    }

    /**
     * The warning becomes visible at once. Sliding it down and disabling send waits for layout if
     * the views are not measured yet.
     */
    @Override
    public void networkUnavailable() {
        noConnectionWarning.setVisibility(View.VISIBLE);

        Runnable getNoConnectionMessageDown = () -> {
            noConnectionWarning.animate().translationY(0f).setDuration(200).
                    setInterpolator(new DecelerateInterpolator());

            sendMessage.setEnabled(false);
        };

        if (laidOut) {
            getNoConnectionMessageDown.run();
        }
        else {
            networkStateChanged = getNoConnectionMessageDown;
        }
    }
}
