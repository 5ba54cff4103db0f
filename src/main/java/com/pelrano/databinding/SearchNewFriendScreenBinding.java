/*
 * Base binding of search_new_friend_screen: the results list, the e-mail search field and the
 * title. No variables.
 */
package com.pelrano.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SearchNewFriendScreenBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView searchResultsList;

    @NonNull
    public final EditText searchText;

    @NonNull
    public final TextView textView8;

    /**
     * A subclass passes the views in this order: results list, e-mail field, title. The fields are
     * final, so they are fixed once this constructor has run.
     */
    protected SearchNewFriendScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RecyclerView searchResultsList, EditText searchText, TextView textView8) {
        super(_bindingComponent, _root, _localFieldCount);
        this.searchResultsList = searchResultsList;
        this.searchText = searchText;
        this.textView8 = textView8;
    }
}
