package app.downloader.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.MainActivity;


/**
 * A download has finished: count it on the files badge and start the next one in the queue.
 */
public class FinishedReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public FinishedReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        App.downloadStore.clear();
        activity.onRefresh();
        activity.currentDownload = null;
        activity.startNextDownload();
    }
}
