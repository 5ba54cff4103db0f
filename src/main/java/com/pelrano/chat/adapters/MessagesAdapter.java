/*
 * Stores messages in its own list and shows each one as a sent or received item, depending on
 * whether its sender id equals myId. A loading row sits at position messages.size() while
 * isLoading is 1. The base class drives all updates through getCurrentData, isLoading and
 * setLoading, and the hooks scroll the LinearLayoutManager to position 0, where the newest
 * messages sit.
 */
package com.pelrano.chat.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrano.R;
import com.pelrano.Utility.TimestampToDate;
import com.pelrano.chat.repository.MessageModel;

import java.util.ArrayList;

public class MessagesAdapter extends MessageSelfUpdateAdapter {

    /**
     * View type of the loading row, checked in onCreateViewHolder, onBindViewHolder and
     * getItemViewType.
     */
    private static final int TYPE_LOADING = 213123;

    private ArrayList<MessageModel> messages = new ArrayList<>();
    private String myId;

    private LayoutInflater inflater;

    /**
     * 0 or 1, added to the message count in getItemCount.
     */
    private int isLoading = 1;

    private LinearLayoutManager linearLayoutManager;

    @Override
    void didAddReceivedMessageList(ArrayList<MessageModel> receivedMessages) {
        // Newly received messages sit at index 0, so scrolling there shows them.
        linearLayoutManager.scrollToPosition(0);
    }

    @Override
    protected void didPushMessageList(ArrayList<MessageModel> pushedMessages) {

    }

    @Override
    protected void didSetInitialMessageList(ArrayList<MessageModel> messages) {

        linearLayoutManager.scrollToPosition(0);
    }

    protected class ChatElementViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView content;

        ChatElementViewHolder(@NonNull View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.date);
            content = itemView.findViewById(R.id.message_content);
        }
    }

    @Override
    public void setLoading(int isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public int isLoading() {
        return isLoading;
    }

    @Override
    public ArrayList<MessageModel> getCurrentData() {
        return messages;
    }

    /**
     * The layout manager must be the one attached to the RecyclerView, since the hooks scroll
     * through it.
     */
    public MessagesAdapter(String myId, LinearLayoutManager layoutManager) {
        this.myId = myId;
        this.linearLayoutManager = layoutManager;
    }



    public void invalidateAllData() {
        // A new list object is assigned; the base class reads it through getCurrentData on every
        // call, so it follows the swap.
        messages = new ArrayList<>();
        setLoading(1);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and reused.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = null;

        switch (viewType) {
            case 0: {
                view = inflater.inflate(R.layout.sent_message_item, parent, false);
                break;
            }
            case 1: {
                view = inflater.inflate(R.layout.received_message_item, parent, false);
                break;
            }
            case TYPE_LOADING: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_item, parent, false);
                break;
            }

        }


        return new ChatElementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ChatElementViewHolder chatElementViewHolder = (ChatElementViewHolder) holder;

        // Loading rows have no message to show.
        if (chatElementViewHolder.getItemViewType() == TYPE_LOADING) {
            return;
        } else {
            MessageModel model = messages.get(position);

            String date = TimestampToDate.getDate(Long.parseLong(model.getTimestamp()));

            chatElementViewHolder.date.setText(date);
            chatElementViewHolder.content.setText(model.getContent());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last message is the loading row; type 0 marks messages whose
        // sender id equals myId, and type 1 marks all others.
        if (position == messages.size()) {
            return TYPE_LOADING;
        } else if (messages.get(position).getSender_id().equals(myId)) {
            return 0;
        }

        return 1;
    }

    @Override
    public int getItemCount() {
        return messages.size() + isLoading;
    }
}
