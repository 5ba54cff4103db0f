/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (the push service cannot be
 * reached here). getInstanceId() answers with a real, already successful Task holding a token
 * made locally once per install from an instance id: both are kept in the application's
 * SharedPreferences file "com.google.android.gms.appid". When the token is first made, the app's
 * messaging service (the one declaring the action com.google.firebase.MESSAGING_EVENT) is started
 * with it, as the push service does (see FirebaseMessagingService.ACTION_NEW_TOKEN).
 */
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFERENCES = "com.google.android.gms.appid";
    private static final String KEY_ID = "instance_id";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    public static FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        Context context = currentApplication();
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_ID, null);
        String token = preferences.getString(KEY_TOKEN, null);
        if (id == null || token == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            token = id + ":APA91b" + UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).apply();
            tellMessagingService(context, token);
        }
        final String instanceToken = token;
        return Tasks.forResult(() -> instanceToken);
    }

    private static void tellMessagingService(Context context, String token) {
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.isEmpty()) {
            return;
        }
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .setClassName(context.getPackageName(), services.get(0).serviceInfo.name)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        context.startService(intent);
    }

    /**
     * The running application, found as Firebase's own initializer would have it, without
     * depending on the app's classes.
     */
    private static Context currentApplication() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return application;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
