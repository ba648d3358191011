package app.downloader.core.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the alarms that LocalNotificationBroadcastReceiver turns into reminders: one for a title
 * (request code given, cancelled through the same code), or the retention series, one alarm per
 * entry of delays.
 */
public class LocalNotificationScheduler {
    public static final long REMINDER_DELAY = 24 * 60 * 60 * 1000L;

    static final String RECEIVER = "com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver";

    public Context context;
    public HashMap<Integer, Long> delays = new HashMap<>();
    private final int requestCode;

    public LocalNotificationScheduler(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
    }

    public LocalNotificationScheduler(Context context) {
        this(context, 0);
    }

    public void schedule(Context context, boolean single, int state, String title, long time) {
        if (single) {
            setAlarm(context, requestCode, REMINDER_DELAY, message(context, state, title), state, title, time);
            return;
        }
        String[] texts = context.getResources().getStringArray(R.array.retention_messages);
        for (Map.Entry<Integer, Long> entry : delays.entrySet()) {
            int key = entry.getKey();
            setAlarm(context, key, entry.getValue(), texts[(key - 1) % texts.length], state, title, time);
        }
    }

    private static String message(Context context, int state, String title) {
        switch (state) {
            case 9462: return context.getString(R.string.local_notif_continue_play, title);
            case 66352: return context.getString(R.string.local_notif_after_download, title);
            case 67322: return context.getString(R.string.local_notif_retry_download, title);
            default: return context.getString(R.string.local_notif_continue_reading, title);
        }
    }

    private static void setAlarm(Context context, int code, long delay, String message, int state, String title, long time) {
        // By name: the receiver opens MainActivity, which this class does not need to compile against.
        Intent intent = new Intent().setClassName(context, RECEIVER)
                .putExtra("local_notif_time_stamp", time)
                .putExtra("local_notif_message", message)
                .putExtra("local_notif_state", state)
                .putExtra("local_notif_file_name", title);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
    }
}
