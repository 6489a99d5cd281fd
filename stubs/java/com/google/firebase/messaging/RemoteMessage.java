/*
 * Stand-in for Firebase Cloud Messaging, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "FirebaseMessaging".
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
