/*
 * Sets up the process when the app starts. Outside the LeakCanary analyzer process it installs
 * LeakCanary, stores a weak reference to the Application in a static holder, and registers the
 * message notification channel. In the analyzer process it returns early, so none of these steps
 * happen there.
 */
package com.pelrano;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;

import com.squareup.leakcanary.LeakCanary;

import java.lang.ref.WeakReference;

public class MyApplication extends Application {

    /**
     * getApplicationWeakReference returns null until onCreate stores the reference, which never
     * happens in the analyzer process. Callers must also handle get() returning null once the
     * Application is collected.
     */
    public static class ApplicationWrapper {
        private static WeakReference<Application> applicationWeakReference;
        public static WeakReference<Application> getApplicationWeakReference(){
            return applicationWeakReference;
        }
        static void setApplicationWeakReference(WeakReference<Application> weakReference){
            applicationWeakReference = weakReference;
        }
    }

    public static final int isDebugModeEnabled = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        LeakCanary.install(this);

        ApplicationWrapper.setApplicationWeakReference(new WeakReference<>(this));
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The id string is the channel's key. The channel uses high importance, lights, and a
            // vibration pattern of a 0 ms delay followed by 400 ms of vibration.
            NotificationChannel channel = new NotificationChannel("PELRANO_NOTIFICATION_CHANNEL", "PelraNo", importance);
            channel.setVibrationPattern(new long[]{0, 400});
            channel.enableVibration(true);
            channel.setLightColor(Color.CYAN);
            channel.enableLights(true);
            channel.setDescription("New messages");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
