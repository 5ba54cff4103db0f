/*
 * Shows a list of conversations, each with a profile picture, name, last message text and date,
 * plus an optional loading row after the last conversation. New data arrives as a Result through
 * setConversationsModel, which compares it with the current list by position and sends
 * RecyclerView change, insert and remove notifications before swapping the list in. The int
 * isLoading is also the count of that trailing row, so getItemCount, getItemViewType and
 * setIsLoading all depend on it. Taps and long presses travel from the ViewHolder's listeners,
 * through an anonymous subclass, into onConversationSelected and showMoreOptionsForConversation.
 */
package com.pelrano.chat.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelrano.R;
import com.pelrano.Utility.CustomRequestResponse.ErrorMessage;
import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.Utility.TimestampToDate;
import com.pelrano.chat.repository.ConversationListElementModel;
import com.pelrano.chat.repository.MessageModel;
import com.pelrano.chat.repository.ProfileModel;

import java.util.ArrayList;
import java.util.List;

public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.ViewHolder> implements SelectConversationCallback {

    private ArrayList<ConversationListElementModel> conversations = new ArrayList<>();

    /**
     * Returns the live list field itself, so edits made through it reach the adapter without any
     * notification.
     */
    public ArrayList<ConversationListElementModel> getConversations() {
        return conversations;
    }

    /**
     * Either 0 or 1; it is added to the conversation count in getItemCount, so 1 means a loading
     * row sits at position conversations.size().
     */
    private int isLoading = 1;

    /**
     * Stays true until the first branch of setConversationsModel runs; while it is true, a
     * dataDidNotChange result does not return early.
     */
    private boolean hasBeenCreated = true;

    /**
     * Holds at most one adapter position, replaced on every long press.
     */
    private ArrayList<Integer> selectedConversations = new ArrayList<>();

    @Override
    public void showMoreOptionsForConversation(String conversationId, int position) {
        selectedConversations.clear();
        selectedConversations.add(position);

    }

    public void setConversationsModel(Result<ArrayList<ConversationListElementModel>> newConversations) {
        // The first-call case is checked before any error. After that, an error hides the loading
        // row once if it is showing, and any later error leaves the list untouched.
        if (hasBeenCreated && (newConversations.getErrorMessage() == ErrorMessage.dataDidNotChange || newConversations.get() == null)) {
            hasBeenCreated = false;
        } else if (newConversations.getErrorMessage() != null && isLoading == 1) {
            isLoading = 0;
            notifyItemRemoved(conversations.size());
            return;
        } else if (newConversations.getErrorMessage() != null) {
            return;
        }

        ArrayList<ConversationListElementModel> elements = newConversations.get();
        // With no data there is nothing to compare or show.
        if (elements == null) return;

        // Compares only positions present in both lists. A row with an equal element is left
        // alone. A row that keeps its conversation id but is not equal gets a partial update
        // carrying its first last message as payload. Any other row is fully rebound.
        int maxSharedSize = Math.min(elements.size(), conversations.size());
        for (int i = 0; i < maxSharedSize ; i ++) {
            if (elements.get(i).equals(conversations.get(i))) {
                continue;
            }
            if (elements.get(i).getConversation().getConversation_id().equals(conversations.get(i).getConversation().getConversation_id())) {
                if(elements.get(i).getLastMessage() != null && elements.get(i).getLastMessage().size() != 0) {
                    // The payload is read by the three-argument onBindViewHolder, which refreshes
                    // only the message text and date.
                    notifyItemChanged(i, elements.get(i).getLastMessage().get(0));
                }
                continue;
            }
            notifyItemChanged(i);
        }



        if (isLoading == 1) {
            notifyItemRemoved(conversations.size());
        }
        // A size difference becomes a tail insert or removal: 3 old and 5 new rows notify an
        // insert of 2 at position 3, while 5 old and 3 new notify a removal of 2 at position 3.
        if (elements.size() > conversations.size()) {
            notifyItemRangeInserted(conversations.size(), elements.size() - conversations.size());
        }
        if (elements.size() < conversations.size()) {
            notifyItemRangeRemoved(elements.size(), conversations.size() - elements.size());
        }
        // The new list replaces the old one only after all notifications, and the loading row is
        // dropped, so getItemCount now equals elements.size().
        conversations = elements;
        isLoading = 0;
    }

    public void setIsLoading() {
        // Returns early when the row is already shown, so the same position is never inserted
        // twice.
        if (isLoading == 1) return;

        isLoading = 1;
        notifyItemInserted(conversations.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewRoot = null;
        switch (viewType) {
            case 0: {
                viewRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_item, parent, false);
                break;
            }
            case 1: {
                viewRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_item, parent, false);
                break;
            }
        }

        // The anonymous subclass routes holder clicks and long presses to this adapter's callback
        // methods.
        return new ViewHolder(viewRoot) {
            @Override
            public void onClick(String conversation_id, String profile_id, String receiver_id, String lastMessageTimestamp) {
                onConversationSelected(conversation_id, profile_id, receiver_id, lastMessageTimestamp);
            }

            @Override
            void showMoreOptions(String conversation_id, int index) {
                showMoreOptionsForConversation(conversation_id, index);
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // The only position past the data is the loading row, which exists only while isLoading is
        // 1.
        if (position == conversations.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload a full bind runs. Otherwise each MessageModel payload updates only the
        // preview text and date, leaving the name, picture and stored ids as they were.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object o : payloads) {
                if (o instanceof MessageModel) {
                    holder.lastMessage.setText(((MessageModel)o).getContent());
                    holder.date.setText(TimestampToDate.getDate(Long.parseLong(((MessageModel) o).getTimestamp())));
                }

            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Loading rows have none of these views, so only conversation rows are bound.
        if (holder.getItemViewType() == 0) {
            // Uses the first profile in the element's profile list, so that list must be
            // non-empty.
            ProfileModel profile = conversations.get(position).getUserProfile().get(0);

            // The preview and timestamp are set only when the element has at least one last
            // message.
            if (conversations.get(position).getLastMessage() != null) {
                if (conversations.get(position).getLastMessage().size() != 0) {
                    MessageModel model = conversations.get(position).getLastMessage().get(0);
                    holder.lastMessage.setText(model.getContent());
                    holder.last_message_timestamp = model.getTimestamp();
                    holder.date.setText(TimestampToDate.getDate(Long.parseLong(model.getTimestamp())));
                }
            }

            holder.name.setText(profile.getName());
            String url = profile.getProfilePictureURL();
            holder.profilePictureView.setImageURI(Uri.parse(url));
            // These ids are stored on the holder because the click listener reads them later, not
            // at bind time.
            holder.conversation_id = conversations.get(position).getConversation().getConversation_id();
            holder.profile_id = profile.getProfile_id();
            holder.receiver_id = profile.getId();
        }
    }

    @Override
    public int getItemCount() {
        return conversations.size() + isLoading;
    }

    /**
     * Removes from the live list and notifies that single position; pos must be a valid
     * conversation index.
     */
    public void delete(int pos) {
        conversations.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public void onConversationSelected(String conversationId, String profileId, String receiverId, String lastMessageTimestamp) {

    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        SimpleDraweeView profilePictureView;
        TextView name, lastMessage, date;

        String conversation_id;
        String profile_id;
        String receiver_id;
        /**
         * Stays "0" until a bind sets a message timestamp.
         */
        String last_message_timestamp = "0";

        View viewRoot;

        ViewHolder(@NonNull View view) {
            super(view);
            viewRoot = view;

            profilePictureView = view.findViewById(R.id.profilePictureView);
            name = view.findViewById(R.id.name);
            lastMessage = view.findViewById(R.id.lastMessage);
            date = view.findViewById(R.id.date);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onClick(conversation_id, profile_id, receiver_id, last_message_timestamp);
        }

        @Override
        public boolean onLongClick(View v) {
            // Passes the holder's adapter position as the index, read at the moment of the press.
            showMoreOptions(conversation_id, getAdapterPosition());

            // Returning true consumes the long press, so no regular click follows it.
            return true;
        }

        /**
         * Empty hooks, overridden by the subclass built in onCreateViewHolder.
         */
        void onClick(String conversation_id, String profile_id, String receiver_id, String lastMessageTimestamp) {

        }

        void showMoreOptions(String conversation_id, int index) {

        }
    }


}
