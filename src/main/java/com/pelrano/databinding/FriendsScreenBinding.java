/*
 * Base binding of friends_screen: the name filter field and the friends list. No variables.
 */
package com.pelrano.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * FriendsScreenBindingImpl fills this with the views that mapBindings finds, and passes 0 local
 * fields because nothing on this screen is observed.
 */
public abstract class FriendsScreenBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView friendsList;

    @NonNull
    public final EditText friendsSearchText;

    /**
     * The views are stored in the order given, so a subclass must pass the list first and the
     * filter field second.
     */
    protected FriendsScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RecyclerView friendsList, EditText friendsSearchText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.friendsList = friendsList;
        this.friendsSearchText = friendsSearchText;
    }
}
