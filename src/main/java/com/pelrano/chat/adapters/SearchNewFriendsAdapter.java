/*
 * Backs a search-results list of user profiles and can show a single spinner row while a search
 * runs. setLoading empties the list and shows that row; setUsers ends loading and, when the result
 * carries data, replaces the rows. Each user row shows either an add button that starts a
 * conversation or a button that opens an existing one, and rows whose id is in the pending set
 * show a progress bar instead. Clicks go through the ViewHolder's overridable hooks to the
 * SelectUserCallback given to setCallback. conversationCreated then re-binds the matching row once
 * the request returns.
 */
package com.pelrano.chat.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelrano.R;
import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.chat.repository.ConversationModel;
import com.pelrano.chat.repository.UserProfileModel;

import java.util.ArrayList;
import java.util.HashSet;

public class SearchNewFriendsAdapter extends RecyclerView.Adapter<SearchNewFriendsAdapter.ViewHolder> {
    private ArrayList<UserProfileModel> users;
    private HashSet<String> pendingRequests;

    private SelectUserCallback callback;
    /**
     * Either 0 or 1. It doubles as the number of extra spinner rows added in getItemCount, and
     * when it is 1 that row sits at position 0.
     */
    private int isLoading;

    public SearchNewFriendsAdapter() {
        users = new ArrayList<>();
        pendingRequests = new HashSet<>();
        isLoading = 0;
    }

    public void setCallback(SelectUserCallback callback){
        this.callback = callback;
    }

    public void setUsers(Result<ArrayList<UserProfileModel>> returnedUsers) {
        if (returnedUsers == null) {
            return;
        }
        isLoading = 0;
        // On an error or an empty payload the list is left as it is, and setLoading has already
        // emptied it, so only the spinner row goes away.
        if (returnedUsers.getErrorMessage() != null || returnedUsers.get() == null) {
            isLoading = 0;
        } else {
            users.clear();
            users.addAll(returnedUsers.get());
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the set by reference without a refresh, so rows pick up the new ids the next time
     * they are bound. The set is matched against UserProfileModel.getId(), not against the profile
     * id.
     */
    public void setPendingRequestsIds(HashSet<String> pendingRequests){
        this.pendingRequests = pendingRequests;
    }

    /**
     * Finds the first row whose profile id matches the conversation's profile. It stores the
     * conversation id only when there is no error message, but re-binds that row either way so its
     * spinner is replaced by the right button.
     */
    public void conversationCreated(@NonNull Result<ConversationModel> result){
        int i = 0;
        for(UserProfileModel user : users){
            if(user.getProfile_id().equals(result.get().getProfile().getProfile_id())){
                if(result.getErrorMessage() == null) {
                    user.setConversation_id(result.get().getConversation_id());
                }
                notifyItemChanged(i);
                break;
            }
            i++;
        }
    }

    /**
     * Example with 5 users: row 0 is redrawn as the spinner, rows 1 to 4 are removed, and after
     * the clear getItemCount returns 0 + 1 = 1. With no users, a row is inserted instead. A second
     * call while already loading does nothing.
     */
    public void setLoading() {
        if (isLoading == 1) {
            return;
        }

        isLoading = 1;
        if (users.size() > 0) {
            notifyItemChanged(0);
            notifyItemRangeRemoved(1, users.size() - 1);
        }else{
            notifyItemInserted(0);
        }
        users.clear();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // View type 0 is a user row and 1 is the spinner row; any other type yields null.
        ViewHolder viewHolder = null;
        switch (viewType){
            case 0:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_new_friend_item, parent, false);
                // Only user rows forward clicks to callback, so setCallback must be called before
                // a row can be clicked.
                viewHolder = new ViewHolder(itemView){
                    @Override
                    void createNewConversation(String profile_id) {
                        callback.createNewConversation(profile_id);
                    }

                    @Override
                    void goToConversation(String conversationId, String profileId, String receiverId) {
                        callback.goToConversation(conversationId, profileId, receiverId);
                    }
                };
                break;
            case 1:
                View loading = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_item, parent, false);
                // The plain base holder is used for the spinner row, and onBindViewHolder never
                // fills it.
                viewHolder = new ViewHolder(loading);
                break;
                default:
                    viewHolder = null;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchNewFriendsAdapter.ViewHolder holder, int position) {
        // Holders are recycled, so every branch below resets the buttons' visibility and
        // listeners.
        if (holder.getItemViewType() == 0) {
            holder.profile_id = users.get(position).getProfile_id();
            holder.nameTextView.setText(users.get(position).getName());
            holder.profileImageView.setImageURI(users.get(position).getProfilePictureURL());
            holder.receiver_id = users.get(position).getId();
            // While a request for this user is still in progress, the row stays in the spinner
            // state.
            if(pendingRequests.contains(users.get(position).getId())){
                holder.setLoading();
            }else{
                holder.progressBar.setVisibility(View.INVISIBLE);
                if(users.get(position).getConversation_id() != null){
                    //conversation already exists, go to conversation
                    holder.setOnItemClickListener(users.get(position).getConversation_id());
                }else{
                    holder.setCreateConversationOnClickListeners();
                }
            }
        }
    }

    /**
     * Holds one row's views plus the ids its click listeners read. The ids are refreshed on every
     * bind, so the shared listeners always act on the row's current user.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView profileImageView;
        TextView nameTextView;
        ImageButton createConversation;
        ImageButton addFriend;
        ProgressBar progressBar;
        String receiver_id;
        String profile_id;
        String conversation_id;

        View.OnClickListener onItemClickListenerGoToConversation;
        View.OnClickListener onItemClickListenerCreateConversation;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            profileImageView = itemView.findViewById(R.id.profilePictureView);
            nameTextView = itemView.findViewById(R.id.name);
            createConversation = itemView.findViewById(R.id.createNewConversation);
            addFriend = itemView.findViewById(R.id.addFriend);
            progressBar = itemView.findViewById(R.id.progressBar);

            onItemClickListenerGoToConversation = v -> {
                goToConversation(conversation_id, profile_id, receiver_id);
            };

            // The row switches to its spinner before the request is forwarded, so the add button
            // cannot be pressed twice.
            onItemClickListenerCreateConversation = v -> {
                setLoading();
                createNewConversation(profile_id);
            };
        }

        void setLoading(){
            addFriend.setVisibility(View.INVISIBLE);
            addFriend.setOnClickListener(null);

            createConversation.setVisibility(View.INVISIBLE);
            createConversation.setOnClickListener(null);
            itemView.setOnClickListener(null);

            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Used when a conversation exists: hides the add button, shows the open button, and makes
         * both that button and the whole row open the conversation.
         */
        void setOnItemClickListener(@NonNull String conversation_id){
            this.conversation_id = conversation_id;
            addFriend.setVisibility(View.INVISIBLE);

            createConversation.setVisibility(View.VISIBLE);
            createConversation.bringToFront();

            itemView.setOnClickListener(onItemClickListenerGoToConversation);
            createConversation.setOnClickListener(onItemClickListenerGoToConversation);
        }

        /**
         * Used when there is no conversation yet: shows the add button and clears the whole-row
         * click.
         */
        void setCreateConversationOnClickListeners(){
            addFriend.setVisibility(View.VISIBLE);
            addFriend.bringToFront();

            createConversation.setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(null);
            addFriend.setOnClickListener(onItemClickListenerCreateConversation);
        }

        //empty by default, the user item view holder overrides these to forward to the callback
        void createNewConversation(String receivers_profile_id){

        }
        void goToConversation(String conversation_id, String profile_id, String receiver_id){

        }
    }

    /**
     * Only position 0, and only while loading, is a spinner; every other position is a user.
     */
    @Override
    public int getItemViewType(int position){
        if(isLoading == 1 && position == 0){
            return 1;
        }else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return users.size() + isLoading;
    }
}
