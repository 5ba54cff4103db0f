/*
 * Hosts the chat's main pager and routes incoming conversation requests to the conversations page.
 * Notification intents are handled in onNewIntent, and Firebase dynamic invite links are resolved
 * through MainViewModel. Each pushes a bundle into the shared onNewIntentToConversationsFragment
 * event. When page 0 is instantiated, the adapter reads that event, opens or refreshes the "chat"
 * fragment, and clears the event. Two checks stop repeats: last_inviter_id survives recreation
 * through the saved-state bundle, so the same invite is not processed twice, and a stored
 * timestamp keeps a notification from being handled twice. The activity also requests camera
 * permission, keeps a connectivity receiver registered for its lifetime, and on back pops the
 * fragment back stack before moving the pager.
 */
package com.pelrano.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.pelrano.NavigateTo;
import com.pelrano.R;
import com.pelrano.Utility.LockableViewPager;
import com.pelrano.Utility.SingleLiveEvent;
import com.pelrano.chat.broadcastReceivers.NetworkStateReceiver;
import com.pelrano.chat.repository.ConversationModel;
import com.pelrano.chat.repository.ConversationsRepository;
import com.pelrano.chat.repository.ProfileRepository;

public class MainScreenSlidePagerActivity extends FragmentActivity {
    private MainViewModel mainViewModel;
    private LockableViewPager mPager;
    private FragmentsNavigationHandler flowHandler;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    public NetworkStateReceiver networkStateReceiver;
    /**
     * Inviter id of the last dynamic link acted upon. handleDynamicLink compares against it to
     * ignore a repeated link for the same inviter, and onSaveInstanceState persists it.
     */
    private String last_inviter_id = "";
    /**
     * Carries a conversation bundle with conversation_id, profile_id, receiver_id and optionally
     * send_confirmation toward page 0; a null value means nothing is pending.
     */
    public SingleLiveEvent<Bundle> onNewIntentToConversationsFragment = new SingleLiveEvent<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before the layout inflates any drawee views; it is shut down
        // again in onDestroy.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_screen_slide);
        // Restored before handleDynamicLink runs, so a recreated activity still skips the inviter
        // it already added.
        handleSavedInstanceState(savedInstanceState);

        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        mPager = findViewById(R.id.pager);

        PagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);

        // The view model, pager and adapter are all set up before the launch intent is passed to
        // onNewIntent, because handleIntent uses mPager.
        setNavigationObservers();
        // The launch intent goes through the same timestamp check as later intents, so a
        // notification that opened the app is handled once.
        onNewIntent(getIntent());
        checkPermission();
        networkStateReceiver = new NetworkStateReceiver();
        // Registered for the activity's whole life and unregistered in onDestroy.
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        handleDynamicLink();
    }

    // Restoring the last inviter_id on bundle instanceState
    protected void handleSavedInstanceState(Bundle savedInstanceState) {
        // Null on first creation; last_inviter_id then keeps its default.
        if(savedInstanceState == null) return;
        last_inviter_id = savedInstanceState.getString("last_inviter_id", "");
    }

    // Storing the last inviter_id on bundle instanceState
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("last_inviter_id", last_inviter_id);
        super.onSaveInstanceState(outState);
    }

    private void checkPermission(){
        // Permission is requested only when currently denied; request code 100 identifies the
        // request.
        if(ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        }
    }

    private void handleDynamicLink(){
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    // An activity relaunched from recents still carries its original intent, so
                    // this check stops an old invite link from being replayed.
                    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) return;
                    if (pendingDynamicLinkData == null) return;
                    Uri deepLink = pendingDynamicLinkData.getLink();
                    String inviter_id = deepLink.getQueryParameter("with_me");
                    // Skips links without a with_me parameter and links from the inviter already
                    // handled.
                    if(inviter_id == null || last_inviter_id.equals(inviter_id)) return;
                    String actualUserId = ProfileRepository.getInstance(getApplicationContext()).getProfileModel().getProfileId();
                    // Opening one's own invite link does nothing.
                    if(inviter_id.equals(actualUserId)) return;

                    // Recorded before the asynchronous call, so a second delivery of the same link
                    // while the conversation is still being created is also skipped.
                    last_inviter_id = inviter_id;
                    // Both outcomes open the conversation; only a newly created one is flagged
                    // with send_confirmation.
                    mainViewModel.addTheInviterToFriends(inviter_id, new ConversationsRepository.CreateConversationCallback() {
                        @Override
                        public void didFinishAddingConversation(ConversationModel newConversation) {
                            Bundle bundle = setBundle(newConversation);
                            bundle.putBoolean("send_confirmation", true);
                            // Hand the conversation to the pager after a short delay
                            new Handler().postDelayed(() ->{onNewIntentToConversationsFragment.setValue(bundle);}, 100);
                        }

                        @Override
                        public void conversationWasAlreadyAdded(ConversationModel inviterConversation) {
                            Bundle bundle = setBundle(inviterConversation);
                            new Handler().postDelayed(() ->{onNewIntentToConversationsFragment.setValue(bundle);}, 100);
                        }

                        // Uses the same three keys as
                        // SearchNewFriendFragmentDialog.goToConversation, so either source opens
                        // ChatFragment the same way.
                        private Bundle setBundle(ConversationModel conversation){
                            Bundle bundleToSend = new Bundle();
                            bundleToSend.putString("conversation_id", conversation.getConversation_id());
                            bundleToSend.putString("profile_id", conversation.getProfile().getProfile_id());
                            bundleToSend.putString("receiver_id", conversation.getProfile().getId());
                            return bundleToSend;
                        }
                    });

                })
                .addOnFailureListener(this, e -> Log.w("FailureHandlingIntent", "getDynamicLink:onFailure", e));
    }

    @Override
    @SuppressLint("ApplySharedPref")
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Checking if we already handled this notification on another instance
        // of this activity
        if(intent.getExtras() != null && intent.getExtras().getSerializable("navigateTo") == NavigateTo.Chat) {
            // A missing localTimestamp reads as 0.
            long eventTimeStamp = intent.getExtras().getLong("localTimestamp");
            long mostRecentHandledTimeStamp = getPreferences(MODE_PRIVATE).getLong("timestamp", -1);
            // Only strictly newer events are handled. For example, with 1000 stored, an event at
            // 1000 is dropped and one at 1001 is handled and becomes the stored value; the -1
            // default lets the first event through.
            if(eventTimeStamp > mostRecentHandledTimeStamp) {
                handleIntent(intent);
                // commit writes before returning, so a check that follows immediately, even from
                // another instance, reads the new timestamp.
                getPreferences(MODE_PRIVATE).edit().putLong("timestamp", eventTimeStamp).commit();
            }
            else onNewIntentToConversationsFragment.setValue(null);
        }
        // No need for further monitoring, in case of any other navigateTo intent types
    }

    private void handleIntent(Intent intent){
        // Page 0 is where the chat fragment is attached, so the pager is moved there before the
        // bundle is published.
        mPager.setCurrentItem(0);
        onNewIntentToConversationsFragment.setValue(intent.getExtras());
    }

    private void setNavigationObservers(){
        flowHandler = ViewModelProviders.of(this).get(FragmentsNavigationHandler.class);
        flowHandler.getNavigator().observe(this, new Observer<NavigateTo>() {
            @Override
            public void onChanged(@Nullable NavigateTo navigateTo) {
                // No navigation events are handled here
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Matches the Fresco initialization and the receiver registration in onCreate.
        Fresco.shutDown();
        unregisterReceiver(networkStateReceiver);
        super.onDestroy();
    }

    /**
     * Takes a View so it can be bound as a click handler; delegates to the back logic below.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Pops only the topmost entry, inclusive. For example, with two entries, the one at index
        // 1 is popped and one remains.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if(count > 0) {
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(count - 1);
            getSupportFragmentManager().popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {


            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }


    /**
     * A FragmentStatePagerAdapter builds page fragments from getItem and keeps their saved state
     * when pages are destroyed.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0: return new ConversationsFragment();
                case 1: return new DebugFragment();
                default: return null;
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A pending conversation bundle is consumed whenever page 0 is instantiated, including
            // when the pager is first attached.
            if(position == 0) {
                Bundle conversationInfo = onNewIntentToConversationsFragment.getValue();
                if(conversationInfo != null && position == 0) {

                    // An existing "chat" fragment is reused by tag rather than stacking a second
                    // one.
                    ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("chat");

                    if (chatFragment == null) {
                        chatFragment = new ChatFragment();
                        // The pending bundle becomes the new fragment's arguments. The back-stack
                        // entry lets onBackPressed pop it.
                        chatFragment.setArguments(conversationInfo);
                        getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(0, 0, 0, android.R.anim.fade_out)
                                .add(R.id.conversationsListLayout, chatFragment, "chat")
                                .addToBackStack("conversation_chat")
                                .commit();
                    }
                    else {
                        // An already-open chat is switched to the new conversation and told to
                        // reload.
                        chatFragment.setConversationInfo(conversationInfo);
                        chatFragment.getData();
                    }

                    // Cleared so the same conversation is not reopened the next time page 0 is
                    // instantiated.
                    onNewIntentToConversationsFragment.setValue(null);
                }
            }
            // The superclass does the actual page creation through getItem.
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            // A single page is reported, so only position 0 is ever instantiated.
            return 1;
        }
    }
}
