/*
 * Base binding of conversations_screen: the root container that chat and friends fragments are
 * added to, the header, the pull-to-refresh list, the empty state and the no-connection bar. No
 * variables.
 */
package com.pelrano.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Only gives typed access to the conversations layout's views, all final and set once in the
 * constructor, with no bound variables.
 */
public abstract class ConversationsScreenBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView conversationsList;

    /**
     * This is the layout's root view (binding slot 0), not a child, and it is the container that
     * chat and friends fragments are added to.
     */
    @NonNull
    public final FrameLayout conversationsListLayout;

    @NonNull
    public final Button emptyConversationAction;

    @NonNull
    public final ImageView emptyConversationIcon;

    @NonNull
    public final ImageButton findFriends;

    @NonNull
    public final Button inviteToConversationAction;

    @NonNull
    public final TextView noInternetConnectionView;

    @NonNull
    public final SimpleDraweeView profilePictureView;

    @NonNull
    public final SwipeRefreshLayout pullToRefresh;

    /**
     * A TextView of the layout, kept under its layout id textView9.
     */
    @NonNull
    public final TextView textView9;

    @NonNull
    public final TextView userName;

    /**
     * Parameters come in alphabetical order of field name, and ConversationsScreenBindingImpl
     * passes views in that order; inserting a view means changing both in step.
     */
    protected ConversationsScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RecyclerView conversationsList, FrameLayout conversationsListLayout,
            Button emptyConversationAction, ImageView emptyConversationIcon, ImageButton findFriends,
            Button inviteToConversationAction, TextView noInternetConnectionView,
            SimpleDraweeView profilePictureView, SwipeRefreshLayout pullToRefresh,
            TextView textView9, TextView userName) {
        // ConversationsScreenBindingImpl passes 0 for _localFieldCount, because no observable
        // fields are watched.
        super(_bindingComponent, _root, _localFieldCount);
        this.conversationsList = conversationsList;
        this.conversationsListLayout = conversationsListLayout;
        this.emptyConversationAction = emptyConversationAction;
        this.emptyConversationIcon = emptyConversationIcon;
        this.findFriends = findFriends;
        this.inviteToConversationAction = inviteToConversationAction;
        this.noInternetConnectionView = noInternetConnectionView;
        this.profilePictureView = profilePictureView;
        this.pullToRefresh = pullToRefresh;
        this.textView9 = textView9;
        this.userName = userName;
    }
}
