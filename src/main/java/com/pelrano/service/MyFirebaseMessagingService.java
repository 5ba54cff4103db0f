/*
 * Firebase messaging service that keeps the server's copy of this device's push token current and
 * passes incoming pushes to the conversations repository. A new token is sent only when a stored
 * profile exists, using that profile's access token. An incoming push must carry a "message" data
 * entry holding a `MessageModel` in JSON form.
 */
package com.pelrano.service;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.pelrano.chat.repository.ConversationsRepository;
import com.pelrano.chat.repository.MessageModel;
import com.pelrano.chat.repository.ProfileRepository;
import com.pelrano.network.RetrofitClientInstance;
import com.pelrano.network.chatAPI.ChatApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  public static final String CHANNEL_ID = "PELRANO_NOTIFICATION_CHANNEL";

  @Override
  public void onNewToken(@NonNull String token) {
    super.onNewToken(token);

    ProfileRepository profileRepository = ProfileRepository.getInstance(getApplicationContext());
    // With no stored profile there is no access token to authenticate with, so the new token is
    // not sent.
    if (profileRepository.getProfileModel() == null) {
      return;
    }

    ChatApi chatApi = RetrofitClientInstance.getRetrofitInstance().create(ChatApi.class);
    // The profile's token is read a second time here; the null check above is what makes this call
    // possible.
    Call<String> updateFirebase = chatApi.updateFirebaseToken(profileRepository.getProfileModel().getToken(), token);
    updateFirebase.enqueue(new Callback<String>() {
      @Override
      public void onResponse(Call<String> call, Response<String> response) {

      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {

      }
    });
  }

  @Override
  public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);


    // If the data has no "message" key, `get` returns null, and Gson turns a null string into a
    // null model.
    String messageModelJson = remoteMessage.getData().get("message");
    MessageModel messageModel = new Gson().fromJson(messageModelJson, MessageModel.class);


    receiveMessage(messageModel);
  }

  private void receiveMessage(MessageModel messageModel) {
    ConversationsRepository conversationsRepository = ConversationsRepository.getInstance(getApplicationContext());
    // Passes false as the second argument of `receiveMessage` on every message arriving by push.
    conversationsRepository.receiveMessage(messageModel, false);
  }
}
