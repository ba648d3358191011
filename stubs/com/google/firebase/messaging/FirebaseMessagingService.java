// Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging, not served here): there is
// no push server, so messages arrive only through onMessageReceived calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
