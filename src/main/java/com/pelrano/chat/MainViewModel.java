/*
 * Owns the Socket.IO socket used by the main screen. The constructor hands it to MessageRepository
 * and ConversationsRepository and starts live chat, and onCleared closes it when the view model's
 * scope ends. It also forwards invite-link conversation requests to ConversationsRepository.
 */
package com.pelrano.chat;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.pelrano.Utility.SocketIoBuilder;
import com.pelrano.chat.repository.ConversationsRepository;
import com.pelrano.chat.repository.MessageRepository;

import io.socket.client.Socket;

public class MainViewModel extends AndroidViewModel {
    private Socket socket = new SocketIoBuilder().getSocket();
    private ConversationsRepository conversationsRepository;

    public MainViewModel(@NonNull Application application) {
        super(application);
        MessageRepository messageRepository = MessageRepository.getInstance(application);
        conversationsRepository = ConversationsRepository.getInstance(application);
        messageRepository.setLiveMessageSocket(socket);
        conversationsRepository.setLiveMessageSocket(socket);
        conversationsRepository.startLiveChat(application);
    }

    public void addTheInviterToFriends(String inviterId, ConversationsRepository.CreateConversationCallback callback){
        conversationsRepository.createConversationWith(inviterId, callback);
    }

    @Override
    protected void onCleared() {
        // off() with no arguments removes every listener before the socket is closed.
        socket.off();
        socket.close();
    }
}
