/*
 * Builds and updates the ongoing download notification for one item, and at each step sets the
 * download-in-progress flags in shared_prefs_events that NetworkStateReceiver reads.
 * buildNotification must run first: it creates the builder that updateProgress and showCanceled
 * reuse, and both return early without it. The built Notification is returned, not posted.
 * Progress and cancel updates post under id 2355, so they replace each other.
 */
package app.analytics;

import app.data.model.DownloadItem;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.example.savefromNew.R;

import java.io.File;

public class DownloadNotification {

    public Context context;
    public DownloadItem item;
    public String fileName;
    public SharedPreferences prefs;
    public NotificationCompat.Builder builder;

    public DownloadNotification(Context context, DownloadItem item, String fileName) {
        this.context = context;
        this.item = item;
        this.fileName = fileName;
        prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
    }

    /**
     * Визуально создать уведомление о загрузке.
     * @return Уведомление о загрузке.
     */
    public Notification buildNotification() {
        // This channel id is the one NetworkStateReceiver creates on Android O and later, where a
        // notification only shows if its channel exists.
        builder = new NotificationCompat.Builder(context, "notif_channel_vdp_local_notif");
        // Long names are shortened to 15 characters
        final String title = fileName.length() > 14
                ? fileName.substring(0, 15) + "..." + new DownloadItemFormatter().format(item)
                : fileName;
        // A 20-character name shows as its first 15 characters, then "..." and the formatted item.
        // A 14-character name stays whole, while a name of exactly 15 characters keeps all of them
        // and still gets the suffix.
        builder.setContentTitle(title)
                .setContentText(context.getResources().getString(R.string.download_in_progress))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        android.R.drawable.stat_sys_download))
                .setPriority(Notification.PRIORITY_LOW);
        // Both flags go through one editor and are committed by the single apply after the second
        // put.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dont_open_videodownloaderpro_directory", true);
        editor.putBoolean("shared_prefs_is_download_in_progress", true).apply();
        return builder.build();
    }

    /**
     * Обновить позицию индикатора загрузки.
     * @param downloaded Объём в байтах; в килобайтах служит максимумом индикатора.
     * @param progress Текущее значение индикатора.
     * @param notificationManager Менеджер уведомлений.
     */
    public void updateProgress(long downloaded, int progress, NotificationManagerCompat notificationManager) {
        if (builder == null)
            return;
        // Example: 5,242,880 bytes downloaded gives a maximum of 5120, and progress is drawn
        // against it.
        builder.setProgress((int) (downloaded / 1024), progress, false);
        notificationManager.notify(2355, builder.build());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dont_open_videodownloaderpro_directory", true);
        editor.putBoolean("shared_prefs_is_download_in_progress", true).apply();
    }

    /**
     * В случае отмены обновить уведомление и его статус.
     * @param notificationManager Менеджер уведомлений.
     */
    public void showCanceled(NotificationManagerCompat notificationManager) {
        if (builder == null)
            return;
        // Clears the bar, restores the full file name as the title and lets a tap dismiss the
        // notification.
        builder.setContentText(context.getResources().getString(R.string.download_canceled))
                .setProgress(0, 0, false)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(fileName)
                .setAutoCancel(true);
        notificationManager.notify(2355, builder.build());
    }

    /**
     * Создать отложенное намерение для открытия загруженного файла.
     * @return Отложенное намерение.
     */
    public final PendingIntent createOpenIntent(String mimeType, String destinationFileName) {
        // Looks the file up by name in a fixed folder under external storage. FileProvider must be
        // set up to share that folder for this authority, or getUriForFile throws
        // IllegalArgumentException.
        File fileToOpen = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro/" + destinationFileName);
        Intent intentFile = new Intent(Intent.ACTION_VIEW,
                FileProvider.getUriForFile(context, "com.example.savefromNew.provider", fileToOpen));
        // The read grant lets the receiving app open the content URI; setDataAndType then sets
        // that URI together with the MIME type.
        intentFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentFile.setDataAndType(FileProvider.getUriForFile(context, "com.example.savefromNew.provider", fileToOpen), mimeType);
        return PendingIntent.getActivity(context, 0, intentFile, 0);
    }
}
