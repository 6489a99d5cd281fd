/*
 * Firebase messaging service that logs incoming intents, token refreshes and messages, and hands
 * intent and token handling to the base class.
 */
package com.nortafen.service;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nortafen.core.utils.Logger;

public class ROT3FirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "ROT3FirebaseMessagingService";

    public ROT3FirebaseMessagingService() {
    }

    @Override
    public void handleIntent(Intent intent) {
        Logger.debug(TAG, "handleIntent.");
        super.handleIntent(intent);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Logger.debug(TAG, "onNewToken");
        // The new token is passed only to the base implementation and is not stored or sent
        // anywhere in this class.
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // The message body is never read; only the sender is logged, and data keys are merely
        // checked.
        Logger.debug(TAG, "onMessageReceived. From: " + message.getFrom());
        if (message.getData().containsKey("af-uinstall-tracking")) {
            // 卸载跟踪消息：不做处理
        }
    }
}
