/*
 * Decides, for each incoming message, whether to post a system notification or only play a sound.
 * showNotificationOrPlayASound marks the message as notified and checks it against
 * visibleConversationId and the local user's id. For another user's message in a conversation that
 * is not on screen, a background task loads the sender's profile from the local database and
 * downloads their picture. Back on the main thread, showNotification builds small and expanded
 * custom views and a pending intent that opens the chat. One shared instance holds the
 * visible-conversation state and the picture loader.
 */
package com.pelrano.chat.managers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pelrano.NavigateTo;
import com.pelrano.R;
import com.pelrano.Utility.BitmapUtilities;
import com.pelrano.chat.MainScreenSlidePagerActivity;
import com.pelrano.chat.repository.MessageModel;
import com.pelrano.chat.repository.ProfileModel;
import com.pelrano.chat.repository.ProfileRepository;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class MessageNotificationManager {
    private static MessageNotificationManager messageNotificationManager;

    /**
     * The builder uses this id. On Android 8 and later, the system only shows the notification if
     * a channel with this id is registered.
     */
    private static final String CHANNEL_ID = "PELRANO_NOTIFICATION_CHANNEL";
    /**
     * Id of the conversation currently on screen, or null when none is. Messages for that
     * conversation get a sound instead of a notification.
     */
    @Nullable
    private String visibleConversationId;
    /**
     * Downloads the senders' pictures, with its own threads and cache; one serves every
     * notification, built with the first on the main thread.
     */
    private Picasso picasso;

    public static MessageNotificationManager getInstance() {
        if (messageNotificationManager == null) {
            messageNotificationManager = new MessageNotificationManager();
        }

        return messageNotificationManager;
    }

    /**
     * Passing null means no conversation counts as visible, so every message from another user
     * produces a notification.
     */
    public void setVisibleConversationId(@Nullable String visibleConversationId) {
        this.visibleConversationId = visibleConversationId;
    }

    /**
     * Calling again with a model already marked notified does nothing, so repeated deliveries of
     * the same model never alert twice. Example: the visible conversation is "B" and a message
     * from someone else arrives in "A", so a notification is posted. A message in "B", or one sent
     * by the local user, only plays the sound.
     */
    public void showNotificationOrPlayASound(Context context, MessageModel messageModel) {
        if (messageModel.isNotified()) {
            return;
        }

        // When visibleConversationId is null, equals returns false, so the first condition is true
        // for every conversation.
        if (!messageModel.getFk_conversation_id().equals(visibleConversationId) && !messageModel.getSender_id().equals(ProfileRepository.getInstance(context).getProfileModel().getId())) {
            // The message is marked before the async task starts, so a second call during the
            // download returns early.
            messageModel.setNotified();
            if (picasso == null) {
                picasso = new Picasso.Builder(context).downloader(new OkHttp3Downloader(context)).build();
            }
            GetNotificationViewModel getNotificationViewModel = new GetNotificationViewModel(ProfileRepository.getInstance(context), context);
            // THREAD_POOL_EXECUTOR runs tasks in parallel, so one slow picture download does not
            // hold up notifications for other messages.
            getNotificationViewModel.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageModel);
            return;
        }

        messageModel.setNotified();
        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.message_sound);
        // Each sound gets its own player, released once it has played.
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
    }

    /**
     * Runs on the main thread, from onPostExecute.
     */
    private void showNotification(NotificationViewModel notificationViewModel, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews remoteViewsSmall = new RemoteViews(context.getPackageName(), R.layout.notification_small);
        RemoteViews remoteViewLarge = new RemoteViews(context.getPackageName(), R.layout.notification_expanded);

        // Both the collapsed and the expanded layout show the same name, text and picture.
        bindRemoteView(remoteViewsSmall, notificationViewModel);
        bindRemoteView(remoteViewLarge, notificationViewModel);

        Intent intent = new Intent(context, MainScreenSlidePagerActivity.class);
        Bundle bundle = new Bundle();


        // Stored in seconds, not milliseconds.
        bundle.putLong("localTimestamp", System.currentTimeMillis() / 1000);
        bundle.putSerializable("navigateTo", NavigateTo.Chat);
        bundle.putString("conversation_id", notificationViewModel.conversation_id);
        bundle.putString("profile_id", notificationViewModel.sender_profile_id);
        bundle.putString("receiver_id", notificationViewModel.receiver_id);
        // notificationViewModel.receiver_id holds the message's sender id, as set in
        // NotificationViewModel.
        bundle.putString("last_message_timestamp", notificationViewModel.timestamp);


        intent.putExtras(bundle);

        // If MainScreenSlidePagerActivity is already on top, the intent is delivered to that
        // instance rather than starting a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // One pending intent per conversation, so each notification keeps its own extras
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationViewModel.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification when it is tapped. The vibrate pattern waits 0 ms,
        // then vibrates for 400 ms. On Android 8 and later, the channel's settings decide sound
        // and vibration instead.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(remoteViewsSmall)
                .setCustomBigContentView(remoteViewLarge)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVibrate(new long[] {0, 400})
                .build();

        // The id comes from the conversation id, so a new message replaces that conversation's
        // earlier notification instead of stacking.
        notificationManager.notify(notificationViewModel.notificationId, notification);
    }

    /**
     * profile_picture is always non-null when it comes from GetNotificationViewModel, because
     * doInBackground falls back to a placeholder.
     */
    private void bindRemoteView(RemoteViews remoteViews, NotificationViewModel notificationViewModel ) {
        remoteViews.setTextViewText(R.id.content, notificationViewModel.content);
        remoteViews.setTextViewText(R.id.sender_name, notificationViewModel.sender_name);
        remoteViews.setImageViewBitmap(R.id.profilePictureView, notificationViewModel.profile_picture);
    }

    /**
     * A snapshot of everything one notification displays or passes to the chat screen.
     */
    private class NotificationViewModel {
        String sender_name;
        String content;
        @Nullable Bitmap profile_picture;
        int notificationId;
        String sender_profile_id;
        String conversation_id;
        String timestamp;
        String receiver_id;

        NotificationViewModel(String sender_name, @Nullable Bitmap profile_picture, MessageModel messageModel, String sender_profile_id) {
            this.sender_name = sender_name;
            this.content = messageModel.getContent();
            this.profile_picture = profile_picture;
            // Hashing the conversation id gives every message in one conversation the same
            // notification id and pending-intent request code.
            this.notificationId = messageModel.getFk_conversation_id().hashCode();
            this.sender_profile_id = sender_profile_id;
            this.conversation_id = messageModel.getFk_conversation_id();
            this.timestamp = messageModel.getTimestamp();
            this.receiver_id = messageModel.getSender_id();
        }
    }

    /**
     * An inner, non-static task that keeps references to the outer manager and to the given
     * Context for as long as it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetNotificationViewModel extends AsyncTask<MessageModel, Void, NotificationViewModel> {
        ProfileRepository profileRepository;
        Context context;

        GetNotificationViewModel(ProfileRepository profileRepository, Context context) {
            this.profileRepository = profileRepository;
            this.context = context;
        }

        @Override
        protected NotificationViewModel doInBackground(MessageModel... messageModels) {
            MessageModel messageModel = messageModels[0];

            ProfileModel profileModel = profileRepository.getProfileDao().getProfileById(messageModel.getSender_id());
            String url = profileModel.getProfilePictureURL();

            Bitmap bitmap = null;

            try {
                bitmap = picasso.load(url).get();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Without a downloaded picture the placeholder is used as is. A downloaded one is
            // cropped to a circle.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_placeholder);
            } else {
                bitmap = BitmapUtilities.getCircleBitmap(bitmap);
            }

            return new NotificationViewModel(profileModel.getName(), bitmap, messageModel, profileModel.getProfile_id());
        }

        @Override
        protected void onPostExecute(NotificationViewModel notificationViewModel) {
            super.onPostExecute(notificationViewModel);

            showNotification(notificationViewModel, context);
        }
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private MessageNotificationManager() { }
}
