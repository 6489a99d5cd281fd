/*
 * Stand-in for Firebase Cloud Messaging, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "FirebaseMessaging".
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Each start intent is handed to handleIntent: the NEW_TOKEN action with a "token" extra is a new
 * token; any other intent is a message whose "from" extra is its sender and whose other string
 * extras are its data.
 */
public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessaging";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        return START_NOT_STICKY;
    }

    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(extras.getString("token"));
            return;
        }
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!"from".equals(key) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        Log.i(TAG, "message from=" + extras.getString("from") + ", data=" + data);
        onMessageReceived(new RemoteMessage(extras.getString("from"), data));
    }

    public void onNewToken(String token) {
        Log.i(TAG, "new token " + token);
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
