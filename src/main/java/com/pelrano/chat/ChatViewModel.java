/*
 * Bridges ChatFragment and the message and conversation repositories. It exposes
 * MessageRepository's LiveData streams unchanged and forwards the fragment's actions to the
 * repositories. Both repositories are obtained through getInstance in the constructor. The streams
 * are read there once, so every getter returns the object captured at construction. None of the
 * action methods return data; the fragment observes the getters for results.
 */
package com.pelrano.chat;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.pelrano.EmotionDetection.EmotionDetectionResult;
import com.pelrano.Utility.CustomRequestResponse.Result;
import com.pelrano.chat.repository.ConversationsRepository;
import com.pelrano.chat.repository.MessageModel;
import com.pelrano.chat.repository.MessageRepository;

import java.util.ArrayList;

/**
 * Extends AndroidViewModel so the constructor receives the Application needed by the repository
 * getInstance calls.
 */
public class ChatViewModel extends AndroidViewModel {

    private LiveData<Result<ArrayList<MessageModel>>> moreMessages;
    private LiveData<Result<ArrayList<MessageModel>>> receivedMessages;
    private LiveData<Result<EmotionDetectionResult>> emoji;
    private LiveData<Result<ArrayList<MessageModel>>> initialMessages;
    private LiveData<Result<ArrayList<MessageModel>>> delayedMessages;
    private MessageRepository messageRepository;
    private ConversationsRepository conversationsRepository;

    public ChatViewModel(@NonNull Application application) {
        super(application);
        conversationsRepository =
                ConversationsRepository.getInstance(application);

        messageRepository = MessageRepository.getInstance(application);

        // Captured once; the fields are never reassigned, so observers registered at any time
        // watch the same objects.
        moreMessages = messageRepository.getLoadMoreMessagesMediator();
        receivedMessages = messageRepository.getReceivedMessagesMediator();
        emoji = messageRepository.getEmoji();
        initialMessages = messageRepository.getInitialMessagesMediator();
        delayedMessages = messageRepository.getDelayedMessagesMediator();
    }

    public LiveData<Result<ArrayList<MessageModel>>> getDelayedMessages() {
        return delayedMessages;
    }

    public LiveData<Result<ArrayList<MessageModel>>> getMoreMessages() {
        return moreMessages;
    }

    public LiveData<Result<ArrayList<MessageModel>>> getReceivedMessages() {
        return receivedMessages;
    }

    public LiveData<Result<ArrayList<MessageModel>>> getInitialMessages() {
        return initialMessages;
    }

    public LiveData<Result<EmotionDetectionResult>> getEmoji() {
        return emoji;
    }

    //The view calls this to send a new message
    public void sendMessage(String newMessage, Bundle information) {
        // The whole conversation Bundle from ChatFragment is passed through unchanged.
        messageRepository.sendMessage(newMessage, information);
    }

    public void sendEmotion(EmotionDetectionResult emoji, String recipientId, String conversationId) {
        // recipientId is the friend profile id that ChatFragment reads from
        // FriendProfileViewModel.
        messageRepository.sendEmotion(emoji, recipientId, conversationId);
    }

    //The view calls this to join a conversation
    public void joinConversation(String conversationId) {
        // Called from onStart with the conversation_id argument.
        conversationsRepository.joinConversation(conversationId);
    }

    //The view calls this to leave a conversation
    public void leaveConversation() {
        // Takes no id; called from onStop.
        conversationsRepository.leaveConversation();
    }

    //The view calls this to get the last messages from a conversation
    public void updateMessages(String conversationId) {
        // The fetched messages are delivered through this ViewModel's LiveData getters.
        messageRepository.getLastMessagesFromConversation(conversationId);
    }

    //The view calls this to load more messages from a conversation
    public void loadMoreMessages(MessageModel startMessage) {
        // startMessage is the last item of the adapter's current data, chosen by the paging
        // listener.
        messageRepository.loadMoreMessages(startMessage);
    }
}
