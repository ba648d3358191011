/*
 * Handles a local-notification broadcast by posting a low-priority notification with id 1 on the
 * "notif_channel_vdp_local_notif" channel. When the local_notif_time_stamp extra is at least 1,
 * getLocalNotifBuilder builds a notification whose tap reopens MainActivity with state-specific
 * extras. Otherwise a fixed "retention" notification is posted. Each path logs a "show" analytics
 * event, except unknown states in getLocalNotifBuilder, which log nothing. Every notification here
 * and in the other receivers uses id 1, so each new one replaces the last one shown.
 */
package com.example.savefromNew.broadcastReceiver;

import app.data.model.DateFormats;
import app.analytics.AnalyticsLogger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.savefromNew.R;
import com.example.savefromNew.activity.MainActivity;


public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {

  /**
   * Reassigned on every onReceive; nothing is kept between broadcasts.
   */
  public NotificationManagerCompat notificationManager;

  @Override
  public void onReceive(Context context, Intent intent2) {
    // Notification channels exist only from API 26. Creating a channel again with the same id does
    // not change the importance of one that already exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_LOW;
      NotificationChannel channel = new NotificationChannel("notif_channel_vdp_local_notif", DateFormats.channelName, importance);
      NotificationManager notificationManager1 = (NotificationManager) context.getSystemService(
          Context.NOTIFICATION_SERVICE);
      notificationManager1.createNotificationChannel(channel);
    }
    notificationManager = NotificationManagerCompat.from(context);
    // A missing extra reads as -1, so it takes the retention branch, as does a timestamp of 0.
    if (intent2.getLongExtra("local_notif_time_stamp", -1) >= 1) {
      // The same message extra is used for both the collapsed text and the expanded text.
      notificationManager.notify(1, getLocalNotifBuilder(context,
          intent2.getStringExtra("local_notif_message"),
          intent2.getStringExtra("local_notif_message"),
          intent2.getIntExtra("local_notif_state", 0),
          intent2.getStringExtra("local_notif_file_name"),
          intent2.getLongExtra("local_notif_time_stamp", 0)).build());
    } else {
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notif_channel_vdp_local_notif");
      Intent intent = new Intent(context, MainActivity.class);
      // This fixed action keeps the retention intent separate from the intents built in
      // getLocalNotifBuilder, which use the message text as their action.
      intent.setAction("retention");
      // With request code 0 and FLAG_UPDATE_CURRENT, a later PendingIntent for an equal intent
      // (same action and component) replaces the extras of the existing one.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      builder.setContentText(intent2.getStringExtra("local_notif_message"))
          .setStyle(new NotificationCompat.BigTextStyle().bigText(intent2.getStringExtra("local_notif_message")))
          .setContentIntent(pendingIntent)
          .setSmallIcon(R.drawable.ic_splash_logo)
          .setAutoCancel(true)
          .setPriority(Notification.PRIORITY_LOW);
      notificationManager.notify(1, builder.build());
      new AnalyticsLogger(context).trackEvent("notification", "retention",
              "show", "notification", "show", "retention", null, 0);
    }
  }

  /**
   * Sets the intent's action to the notification text and copies state-specific extras for four
   * known state codes (five case labels). Any other state, including the 0 default, opens
   * MainActivity with only the action and flags.
   */
  private NotificationCompat.Builder getLocalNotifBuilder(Context context,
                                                          String text,
                                                          String bigText,
                                                          int intentState,
                                                          String fileName,
                                                          long time) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notif_channel_vdp_local_notif");
    Intent intent = new Intent(context, MainActivity.class);

    // PendingIntent matching compares the action. Notifications with different text therefore get
    // separate PendingIntents, while the same text reuses one and overwrites its extras.
    intent.setAction(text);
    // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is brought back and receives the
    // intent rather than a new instance being stacked.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    switch (intentState) {
      // continue playing from the saved position
      case 9462:
        // This is the only state that forwards the timestamp.
        intent.putExtra("local_notif_state", 9462);
        intent.putExtra("local_notif_file_name", fileName);
        intent.putExtra("local_notif_time_stamp", time);
        new AnalyticsLogger(context).trackEvent(
                "notification",
                "continue_play",
                "show",
                "notification",
                "show",
                "continue_play",
                null,
                0);
        break;
      case 66352:
        intent.putExtra("local_notif_state", 66352);
        intent.putExtra("local_notif_file_name", fileName);
        new AnalyticsLogger(context).trackEvent(
            "notification",
            "after_download",
            "show",
            "notification",
            "show",
            "after_download",
            null,
            0);
        break;
      case 67322:
        intent.putExtra("local_notif_state", 67322);
        intent.putExtra("local_notif_file_name", fileName);
        new AnalyticsLogger(context).trackEvent(
            "notification",
            "retry_download",
            "show",
            "notification",
            "show",
            "retry_download",
            null,
            0);
        break;
      // Both codes are forwarded as 673722, so whoever reads the intent sees one state. Analytics
      // records continue_play, as it does for 9462.
      case 126712:
      case 673722:
        intent.putExtra("local_notif_state", 673722);
        intent.putExtra("local_notif_file_name", fileName);
        new AnalyticsLogger(context).trackEvent(
                "notification",
                "continue_play",
                "show",
                "notification",
                "show",
                "continue_play",
                null,
                0);
        break;
      // Unknown states add no extras and log no analytics event.
      default:
        break;
    }

    // This uses the same request code 0 as the retention path, so only the action tells the two
    // PendingIntents apart.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    builder.setContentText(bigText)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
        .setContentIntent(pendingIntent)
        .setSmallIcon(R.drawable.ic_splash_logo)
        .setAutoCancel(true)
        .setPriority(Notification.PRIORITY_LOW);

    return builder;
  }

}
