/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (the push service
 * cannot be reached here). A Service: an intent with the action ACTION_NEW_TOKEN hands its
 * EXTRA_TOKEN to onNewToken; any other intent is a pushed message whose extras reach
 * onMessageReceived as RemoteMessage.getData(). As with the real service, both run on a background
 * thread, one intent after another, and the service stops itself when its intents are handled.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executor.execute(() -> {
            if (intent != null) {
                if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                    onNewToken(intent.getStringExtra(EXTRA_TOKEN));
                } else {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                }
            }
            mainHandler.post(() -> stopSelf(startId));
        });
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
