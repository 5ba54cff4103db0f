/*
 * Base for message list adapters: the subclass holds the list through getCurrentData and
 * isLoading, with the newest messages at index 0 and a loading row after the last one.
 * receivedMessages prepends live messages, pushMessages appends an older page, and
 * setInitialMessages places a first page by timestamp. Each drops messages already shown, notifies
 * RecyclerView, then calls its did hook. isFirstReceivedMessage links the calls:
 * setInitialMessages sets it, so the next received batch is checked for duplicates, and a page
 * with fewer than 20 new messages ends paging.
 */
package com.pelrano.chat.adapters;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrano.Utility.CustomRequestResponse.ErrorMessage;
import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.chat.repository.MessageModel;
import com.pelrano.chat.repository.MessageRepository;

import java.util.ArrayList;

abstract class MessageSelfUpdateAdapter extends RecyclerView.Adapter {
    /**
     * True until a received batch with at least one new message is prepended.
     */
    private Boolean isFirstReceivedMessage = true;

    abstract ArrayList<MessageModel> getCurrentData();
    abstract int isLoading();
    abstract void setLoading(int isLoading);

    abstract void didPushMessageList(ArrayList<MessageModel> list);
    abstract void didAddReceivedMessageList(ArrayList<MessageModel> list);
    abstract void didSetInitialMessageList(ArrayList<MessageModel> list);



    public void receivedMessages(Result<ArrayList<MessageModel>> messages) {
        if (messages.getErrorMessage() != null) return;
        ArrayList<MessageModel> newMessages = messages.get();
        // After the first batch, or for an empty one, messages are prepended with no duplicate
        // check.
        if (!isFirstReceivedMessage || newMessages.size() == 0) {
            getCurrentData().addAll(0, newMessages);
            notifyItemRangeInserted(0, newMessages.size());
            didAddReceivedMessageList(newMessages);
            return;
        }


        // Only the first batch after an initial load is checked, because it may overlap messages
        // that page already holds; comparing with equals, new [m3, m2, m1] with m1 already shown
        // leaves [m3, m2].
        ArrayList<Integer> badIndexes = new ArrayList<>();

        for (int i = 0; i < newMessages.size(); i ++) {
            if (getCurrentData().contains(newMessages.get(i))) {
                badIndexes.add(i);
            }
        }
        if (badIndexes.size() > 0) {
            // remove from the end so earlier removals don't shift later indexes
            for (int i = badIndexes.size() - 1; i >= 0; i --) {
                newMessages.remove((int) badIndexes.get(i));
            }
        }

        // If every message was already shown, the flag stays true, so the next batch is checked
        // too.
        if (newMessages.size() == 0) {
            return;
        }
        Log.w("receivedMessages", "isFirstReceivedMessage");

        isFirstReceivedMessage = false;
        getCurrentData().addAll(0, newMessages);
        notifyItemRangeInserted(0, newMessages.size());
        didAddReceivedMessageList(newMessages);
    }

    public void pushMessages(Result<ArrayList<MessageModel>> messages) {
        // An unchanged result is ignored, and invalidateData shows the loading row and rebinds
        // everything. Any other error hides the loading row once if it is showing.
        if (messages.getErrorMessage() == ErrorMessage.dataDidNotChange) return;
        if (messages.getErrorMessage() == ErrorMessage.invalidateData) {
            setLoading(1);
            notifyDataSetChanged();
            return;
        } else if (messages.getErrorMessage() != null && isLoading() == 1) {
            setLoading(0);
            notifyItemRemoved(getCurrentData().size());
            return;
        } else if (messages.getErrorMessage() != null) {
            return;
        }

        ArrayList<MessageModel> newMessages = messages.get();

        int offset = 0;
        if (newMessages.size() > 0) {
            // Collects shown messages whose timestamp equals that of the first message in the new
            // page, since pages can overlap at that boundary.
            ArrayList<MessageModel> receivedMessagesWithLastTimestamp = new ArrayList<>();
            for (int i = getCurrentData().size() - 1; i >= 0; i --) {
                if (getCurrentData().get(i).getTimestamp().equals(newMessages.get(0).getTimestamp())) {
                    receivedMessagesWithLastTimestamp.add(getCurrentData().get(i));
                }
            }

            if (receivedMessagesWithLastTimestamp.size() != 0) {
                ArrayList<Integer> badIndexes = new ArrayList<>();
                // Only the leading run of new messages with that same timestamp is checked; the
                // scan stops at the first different one.
                for (int i = 0; i < newMessages.size(); i ++) {
                    if (!newMessages.get(i).getTimestamp().equals(receivedMessagesWithLastTimestamp.get(0).getTimestamp())) {
                        break;
                    }
                    if (receivedMessagesWithLastTimestamp.contains(newMessages.get(i))) {
                        badIndexes.add(i);
                    }
                }
                // remove from the end so earlier removals don't shift later indexes
                for (int i = badIndexes.size() - 1; i >= 0; i --) {
                    newMessages.remove((int) badIndexes.get(i));
                    // offset counts dropped duplicates, so the page-size check below still treats
                    // a full page correctly.
                    offset ++;
                }
            }

        }

        // Notified at the sizes before the page is added: the loading row's place now holds the
        // first older message, and the rest follow it with the loading row last.
        notifyItemChanged(getCurrentData().size());
        notifyItemRangeInserted(getCurrentData().size() + 1, newMessages.size());
        getCurrentData().addAll(getCurrentData().size(), newMessages);


        // A short page means no older messages remain. For example, 20 fetched with 2 duplicates
        // leaves 18, and 18 < 18 is false, so loading continues; 17 fetched with none dropped
        // stops it.
        if (newMessages.size() < MessageRepository.BATCH_LIMIT - offset) {
            setLoading(0);
            notifyItemRemoved(getCurrentData().size());
        }

        didPushMessageList(newMessages);

    }

    public void setInitialMessages(Result<ArrayList<MessageModel>> messages) {
        if (messages.getErrorMessage() == ErrorMessage.dataDidNotChange) return;
        if (messages.getErrorMessage() == ErrorMessage.invalidateData) {
            setLoading(1);
            notifyDataSetChanged();
            return;
        } else if (messages.getErrorMessage() != null && isLoading() == 1) {
            setLoading(0);
            notifyItemRemoved(getCurrentData().size());
            return;
        } else if (messages.getErrorMessage() != null) {
            return;
        }

        ArrayList<MessageModel> newMessages = messages.get();

        int offset = 0;

        // Removes one equal occurrence of each shown message from the new page; offset counts the
        // ones that were present.
        for (int i = 0; i < getCurrentData().size(); i ++) {
            if (newMessages.remove(getCurrentData().get(i))) {
                offset ++;
            }
            // If the page held nothing new, paging stops and the loading row is removed without
            // inserting anything.
            if (newMessages.size() == 0) {
                setLoading(0);
                notifyItemRemoved(getCurrentData().size());
                return;
            }
        }

        int index = 0;
        // The list is ordered newest first, so the insert point comes after every shown message at
        // least as new as the first new one: with timestamps [500, 400, 300] and a first new
        // message at 450, the index is 1.
        while (index < getCurrentData().size() &&
               Long.parseLong(getCurrentData().get(index).getTimestamp()) >= Long.parseLong(newMessages.get(0).getTimestamp())) {
            index ++;
        }

        getCurrentData().addAll(index, newMessages);
        notifyItemRangeInserted(index, newMessages.size());

        if (newMessages.size() < MessageRepository.BATCH_LIMIT - offset) {
            setLoading(0);
            notifyItemRemoved(getCurrentData().size());
        }
        // Re-arms the duplicate check for the next received batch.
        isFirstReceivedMessage = true;
        didSetInitialMessageList(newMessages);
    }
}
