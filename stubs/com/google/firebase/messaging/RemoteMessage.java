// Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging, not served here): the
// data payload and the optional notification part (title, body, image).
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.Map;

/**
 * Holds a data map and an optional notification; unlike Firebase's class, both are built through
 * public constructors.
 */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final Uri imageUrl;

        public Notification(String title, String body, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }
    }
}
