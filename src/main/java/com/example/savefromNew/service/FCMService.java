/*
 * Turns each incoming Firebase message that carries a notification payload into a system
 * notification on its own channel. The notification shows the payload's title and body and, when
 * the payload has an image URL, that image fetched over HTTP as the large icon.
 */
package com.example.savefromNew.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.example.savefromNew.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

// Firebase Cloud Messaging dinleyicisi
// Gelen bildirimleri burada işleriz
public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Only notification payloads are handled; data-only messages end here with nothing shown.
        if (message.getNotification() != null) {

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android 8.0 a channel must exist before posting. Creating it again with the
            // same id on each message keeps the existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        "com.example.vdpfilemanager",
                        "VDP news",
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                notificationChannel.setDescription("FCM notification");
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.example.vdpfilemanager");

            // Görsel gösterimi kontrolü
            Uri imageUrl = message.getNotification().getImageUrl();
            // With an image URL, the picture is downloaded on this callback's thread before the
            // notification is built, so a slow image server delays the notification.
            if(imageUrl!=null){
                builder
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_splash_logo);
                String url = message.getNotification().getImageUrl().toString();
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    // try-with-resources closes the stream and the finally block disconnects even
                    // when decoding fails. decodeStream returns null for data that is not an
                    // image.
                    try (InputStream input = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(input);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                }
                // If the fetch failed, bitmap is still null and the notification goes out without
                // a large icon.
                builder.setLargeIcon(bitmap)
                        .setContentTitle(message.getNotification().getTitle())
                        .setContentText(message.getNotification().getBody())
                        .setContentInfo("Content info");
            }else{
                builder
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_splash_logo)
                        .setContentTitle(message.getNotification().getTitle())
                        .setContentText(message.getNotification().getBody())
                        .setContentInfo("Content info");

            }

            // A random id gives each message its own notification instead of replacing the last
            // one. Two messages that draw the same id would still replace each other.
            notificationManager.notify(new Random().nextInt(), builder.build());

        }

    }
}
