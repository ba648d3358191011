package app.downloader.core.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Removes the retention reminder (id 1, posted by LocalNotificationBroadcastReceiver) once the user
 * has come back through it.
 */
public class RetentionNotifier {
    private final Context context;

    public RetentionNotifier(Context context) {
        this.context = context;
    }

    public void dismissNotification() {
        NotificationManagerCompat.from(context).cancel(1);
    }
}
