/*
 * Base binding of chat_screen: the friend's header, the message list, the input row, the emoji
 * overlay, the rising friend's picture and the no-connection bar. No variables.
 */
package com.pelrano.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Only gives typed access to the chat layout's views. Every field is final and set once in the
 * constructor, and there are no bound variables.
 */
public abstract class ChatScreenBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout animationHolder;

    @NonNull
    public final RecyclerView chatListView;

    @NonNull
    public final EditText inputText;

    @NonNull
    public final ImageView myEmoji;

    @NonNull
    public final TextView noInternetConnectionView;

    @NonNull
    public final SimpleDraweeView profilePictureView;

    /**
     * A second picture view, separate from profilePictureView in the header.
     */
    @NonNull
    public final SimpleDraweeView profileViewSeenWhenEmotionAppears;

    @NonNull
    public final ImageButton sendMessage;

    @NonNull
    public final TextView userName;

    /**
     * Parameters come in alphabetical order of field name, and ChatScreenBindingImpl passes its
     * looked-up views in that same order; a new view must be added at the matching place in both.
     */
    protected ChatScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout animationHolder, RecyclerView chatListView, EditText inputText,
            ImageView myEmoji, TextView noInternetConnectionView,
            SimpleDraweeView profilePictureView, SimpleDraweeView profileViewSeenWhenEmotionAppears,
            ImageButton sendMessage, TextView userName) {
        // _localFieldCount is the number of observable fields the binding watches;
        // ChatScreenBindingImpl passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.animationHolder = animationHolder;
        this.chatListView = chatListView;
        this.inputText = inputText;
        this.myEmoji = myEmoji;
        this.noInternetConnectionView = noInternetConnectionView;
        this.profilePictureView = profilePictureView;
        this.profileViewSeenWhenEmotionAppears = profileViewSeenWhenEmotionAppears;
        this.sendMessage = sendMessage;
        this.userName = userName;
    }
}
