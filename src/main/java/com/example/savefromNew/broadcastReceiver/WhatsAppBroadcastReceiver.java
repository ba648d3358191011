/*
 * Lists the top level of the WhatsApp Images folder under external storage and collects the files
 * modified in the last hour. If any are found, it posts notification id 1 that opens MainActivity
 * with their paths and state 798234, and logs a files_whatsapp analytics event. Subfolders are
 * skipped rather than searched.
 */
package com.example.savefromNew.broadcastReceiver;

import app.data.model.DateFormats;
import app.data.model.FileItem;
import app.analytics.AnalyticsLogger;
import app.util.FileUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.savefromNew.R;
import com.example.savefromNew.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;

public class WhatsAppBroadcastReceiver extends BroadcastReceiver {

  public NotificationManagerCompat notificationManager;

  @Override
  public void onReceive(Context context, Intent intent) {
    // The storage root as a string; its length is used below to cut each file path down to a
    // relative one.
    String path = FileUtils.builder("").append(Environment.getExternalStorageDirectory()).toString();
    ArrayList<FileItem> data = new ArrayList<>();
    ArrayList<String> tempFiles = new ArrayList<>();

    // The current time is read once, so every file is compared against the same instant.
    long now = System.currentTimeMillis();
    // The window is (now - 1h, now), exclusive at both ends.
    long lastHour = now - DateUtils.HOUR_IN_MILLIS;

    // images saved within the last hour
    File directory = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images");
    // listFiles returns null when the folder is missing or cannot be read, which is why the null
    // check comes next.
    File[] files = directory.listFiles();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {

        // With now at 10:00:00, a file modified at 9:30 is kept, while one stamped exactly 9:00:00
        // or with a future time is dropped.
        if (!files[i].isDirectory()
            && files[i].lastModified() > lastHour
            && files[i].lastModified() < now) {
          // The fourth argument removes the root and its separator. For example, root
          // "/storage/emulated/0" with file "/storage/emulated/0/WhatsApp/Media/WhatsApp
          // Images/a.jpg" gives "WhatsApp/Media/WhatsApp Images/a.jpg".
          FileItem fileItem = new FileItem(
              files[i].getName(),
              files[i].lastModified(),
              files[i].getPath(),
              files[i].getPath().substring(1 + path.length()),
              "none",
              0,
              0,
              null
          );

          // Whether two items count as duplicates is decided by FileItem.equals.
          if (!data.contains(fileItem)) {
            data.add(fileItem);
          }

        }
      }
    }
    // An empty result posts nothing and logs nothing.
    if (data.size() != 0) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel("notif_channel_vdp_local_notif", DateFormats.channelName, importance);
        NotificationManager notificationManager1 = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE);
        notificationManager1.createNotificationChannel(channel);
      }
      notificationManager = NotificationManagerCompat.from(context);
      // Id 1 is shared with the other receivers, so this notification replaces whichever of theirs
      // is showing.
      notificationManager.notify(1, getLocalNotifBuilder(context,
          context.getResources().getString(R.string.whats_app_new_images), "whats_app",
          data).build());
      new AnalyticsLogger(context).trackEvent("notification", "files_whatsapp",
              "show", "notification", "show", "files_whatsapp", null, 0);
    }
  }


  private NotificationCompat.Builder getLocalNotifBuilder(Context context, String bigText,
                                                          String action, ArrayList<FileItem> data) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notif_channel_vdp_local_notif");
    Intent intent = new Intent(context, MainActivity.class);
    intent.setAction(action);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    ArrayList<String> files = new ArrayList<>();
    for (FileItem item : data) {
      files.add(item.path);
    }
    // The key is "image_paths", paired with state 798234.
    intent.putExtra("image_paths", files);
    intent.putExtra("local_notif_state", 798234);
    // The action "whats_app" differs from "rediscover", so this PendingIntent does not overwrite
    // the rediscover one, even though both use request code 0.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentText(bigText)
        .setContentIntent(pendingIntent)
        .setSmallIcon(R.drawable.ic_splash_logo)
        .setAutoCancel(true)
        .setPriority(Notification.PRIORITY_LOW);

    return builder;
  }

}
