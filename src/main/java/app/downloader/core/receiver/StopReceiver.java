package app.downloader.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.activity.MainActivity;

import app.data.model.DownloadItem;
import app.downloader.queue.TaskRegistry;

/**
 * The network is gone: the running download is stopped and kept, to be resumed by name when the network is back.
 */
public class StopReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public StopReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadItem item = activity.currentDownload;
        if (item == null) return;
        activity.eventPrefs.edit().putString("file_name_after_network_error", item.name).apply();
        item.isCanceled = true;
        // the engine keeps the bytes on disk; the resumed download goes on from there
        TaskRegistry.pause(item.id);
        activity.onDownloadStopped(item);
    }
}
