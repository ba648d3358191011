/*
 * Scans storage with FileItemActions using the current time. When the scan returns more than two
 * items, it posts notification id 1 on the shared local channel. Tapping the notification opens
 * MainActivity with the items' paths and state 363421, and a remember_files analytics event is
 * logged.
 */
package com.example.savefromNew.broadcastReceiver;

import app.data.model.DateFormats;
import app.data.model.FileItem;
import app.analytics.AnalyticsLogger;
import app.analytics.FileItemActions;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.savefromNew.R;
import com.example.savefromNew.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;

public class RediscoverDayBroadcastReceiver extends BroadcastReceiver {

  public NotificationManagerCompat notificationManager;

  @Override
  public void onReceive(Context context, Intent intent) {
    FileItemActions fileItemActions = new FileItemActions();
    // Climbs two levels above the external storage root, for example from "/storage/emulated/0" to
    // "/storage", and scans from there.
    File path = new File(Environment.getExternalStorageDirectory().getParentFile().getParentFile().toString() + "/");
    // scanFiles fills dataFiles, so it must run before the list is read on the next line.
    fileItemActions.scanFiles(path, System.currentTimeMillis());
    ArrayList<FileItem> fileItems = fileItemActions.dataFiles;
    // At least three items are needed. With two or fewer, no channel is created and nothing is
    // posted or logged.
    if (fileItems.size() > 2) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel("notif_channel_vdp_local_notif", DateFormats.channelName, importance);
        NotificationManager notificationManager1 = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE);
        notificationManager1.createNotificationChannel(channel);
      }
      notificationManager = NotificationManagerCompat.from(context);
      // Id 1 is shared with the other local notifications, so this one replaces any of them still
      // showing.
      notificationManager.notify(1, getLocalNotifBuilder(context,
          context.getResources().getString(R.string.rediscover_this_day_1_year_ago), "rediscover",
          fileItems).build());
      new AnalyticsLogger(context).trackEvent("notification", "remember_files",
              "show", "notification", "show", "remember_files", null, 0);
    }
  }

  private NotificationCompat.Builder getLocalNotifBuilder(Context context, String bigText,
                                                          String action, ArrayList<FileItem> data) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notif_channel_vdp_local_notif");
    Intent intent = new Intent(context, MainActivity.class);
    intent.setAction(action);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Only the path strings are passed. The ArrayList goes into the intent as a Serializable
    // extra.
    ArrayList<String> files = new ArrayList<>();
    for (FileItem item : data) {
      files.add(item.path);
    }
    // The key is "images", whereas the WhatsApp receiver uses "image_paths", so whoever reads the
    // extra must check the key that matches the state code.
    intent.putExtra("images", files);
    intent.putExtra("local_notif_state", 363421);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    // There is no BigTextStyle here, so only the collapsed content text is set.
    builder.setContentText(bigText)
        .setContentIntent(pendingIntent)
        .setSmallIcon(R.drawable.ic_splash_logo)
        .setAutoCancel(true)
        .setPriority(Notification.PRIORITY_LOW);

    return builder;
  }
}
