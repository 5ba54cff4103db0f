/*
 * Retrofit endpoints for profile search and conversation handling. The access token goes in the
 * URL path for every call except `updateFirebaseToken`, which sends both tokens as form fields.
 * Every argument is a String, including positions and counts, so callers must format numbers
 * themselves before calling.
 */
package com.pelrano.network.chatAPI;

import com.pelrano.chat.repository.ConversationModel;
import com.pelrano.chat.repository.MessageModel;
import com.pelrano.chat.repository.ProfileModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ChatApi {
  /**
   * Form-encoded body, so the tokens travel as access_token and firebase_token fields rather than
   * in the URL.
   */
  @PATCH("/updateFirebaseToken")
  @FormUrlEncoded
  Call<String> updateFirebaseToken(@Field("access_token") String accessToken, @Field("firebase_token") String firebaseToken);

  /**
   * The email is a path segment, so Retrofit URL-encodes it; for example "@" becomes "%40".
   */
  @GET("/getProfilesMatchingEmail/{token}/{email}")
  Call<ArrayList<ProfileModel>> getProfilesMatchingEmail(@Path("token") String accessToken, @Path("email") String email);

  @PATCH("/addConversation/{token}/{my_profile_id}/{conversation_id}")
  Call<ConversationModel> addConversation(@Path("token") String accessToken, @Path("my_profile_id") String profileId, @Path("conversation_id") String conversationId);

  /**
   * The count is passed as a string and the messages as a JSON array; for example
   * numberOfMessagesPerConversation "20" and messages "[...]" give
   * /getMessagesForEachConversation/{token}/20/[...].
   */
  @GET("/getMessagesForEachConversation/{token}/{number}/{messages}")
  Call<ArrayList<MessageModel>> getMessagesForEachConversation(@Path("token") String accessToken, @Path("number") String numberOfMessagesPerConversation, @Path("messages") String messages);

  /**
   * The beginning and ending positions are path strings, so their format is whatever the caller
   * produces.
   */
  @GET("/getConversations/{token}/{my_profile_id}/{beginning}/{ending}")
  Call<ArrayList<ConversationModel>> getConversations(@Path("token") String accessToken, @Path("my_profile_id") String myProfileId, @Path("beginning") String beginning, @Path("ending") String ending);

  @POST("/createConversation/{token}/{my_profile_id}/{receiver_profile_id}")
  Call<ConversationModel> createConversation(@Path("token") String accessToken, @Path("my_profile_id") String myProfileId, @Path("receiver_profile_id") String receiverProfileId);

  @DELETE("/deleteConversation/{token}/{my_profile_id}/{conversation_id}")
  Call<ConversationModel> deleteConversation(@Path("token") String accessToken, @Path("my_profile_id") String profileId, @Path("conversation_id") String conversationId);

}
