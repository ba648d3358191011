/*
 * Reacts to connectivity broadcasts using flags kept in shared_prefs_events. With neither Wi-Fi
 * nor mobile connected during a download, it sets type_of_network_connection_none and broadcasts a
 * stop. On mobile data with type_of_network_connection equal to 1, it posts a notification whose
 * action reopens MainActivity to resume. On any other connection, it broadcasts a resume for the
 * file saved under file_name_after_network_error and clears that name.
 */
package app.network.receiver;

import app.data.model.DateFormats;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.savefromNew.R;
import com.example.savefromNew.activity.MainActivity;

public class NetworkStateReceiver extends BroadcastReceiver {

    public SharedPreferences prefs;
    public boolean wifiConnected;
    public boolean mobileConnected;
    public NotificationManagerCompat notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // a device without Wi-Fi or without a mobile radio has no info for it
        wifiConnected = networkInfoWifi != null && networkInfoWifi.isConnected();
        mobileConnected = networkInfoMobile != null && networkInfoMobile.isConnected();

        // Set by DownloadNotification while a download shows progress; nothing in this class
        // clears it.
        boolean downloadIsInProgress = prefs.getBoolean("shared_prefs_is_download_in_progress", false);

        // Returns early so neither resume path runs while offline. In every other case, including
        // no connection while no download is running, the none flag is written as false.
        if (!wifiConnected && !mobileConnected && downloadIsInProgress) {
            prefs.edit().putBoolean("type_of_network_connection_none", true).apply();
            context.sendBroadcast(new Intent("intent_filter_broadcast_stop_download"));
            return;
        } else
            prefs.edit().putBoolean("type_of_network_connection_none", false).apply();

        // On mobile data while the connection type setting is 1: offer to resume the download
        if (mobileConnected && prefs.getInt("type_of_network_connection", 0) == 1) {

            // On Android O and later, notifications posted to a missing channel are not shown;
            // recreating an existing channel with the same id does not reset its user settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence channelName = DateFormats.channelName;
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel notificationChannel = new NotificationChannel("notif_channel_vdp_local_notif", channelName, importance);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager = NotificationManagerCompat.from(context);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "notif_channel_vdp_local_notif");
            Intent notifIntent = new Intent(context, MainActivity.class);
            // With request code 0 and this action, FLAG_UPDATE_CURRENT below replaces the extras
            // of an already pending intent with these.
            notifIntent.setAction("action_resume_download");
            notifIntent.putExtra("local_notif_state", 745234);
            PendingIntent appIntent =
                    PendingIntent.getActivity(context, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentText(context.getResources().getString(R.string.resume_download))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(R.string.resume_download)))
                    .setSmallIcon(R.drawable.ic_splash_logo)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_LOW)
                    .addAction(R.drawable.ic_arrow_right_primary_color, context.getResources().getString(R.string.continue_download), appIntent);

            // A fixed id makes each new offer replace the previous one instead of stacking.
            notificationManager.notify(57831, mBuilder.build());
        } else if ((wifiConnected || mobileConnected)) {
            String fileName = prefs.getString("file_name_after_network_error", null);
            if (fileName != null) {
                Intent broadcastIntent = new Intent("intent_filter_broadcast_resume_download");
                broadcastIntent.putExtra("file_name", fileName);
                context.sendBroadcast(broadcastIntent);
            }
            // Cleared whether or not a name was stored, so each saved name triggers at most one
            // resume broadcast.
            prefs.edit().putString("file_name_after_network_error", null).apply();
        }
    }
}
