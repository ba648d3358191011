package app.downloader.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.MainActivity;

import app.data.model.DownloadItem;
import app.data.model.DownloadedLiveDataObject;
import app.downloader.queue.TaskRegistry;

/**
 * Turns the service's progress broadcast (KiB so far, total bytes, ms left) into the progress value the screens observe,
 * and shows it on the downloads screen.
 */
public class ProgressReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public ProgressReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadItem item = intent.getParcelableExtra("download_object");
        long total = intent.getLongExtra("file_lenght", 0);
        // a broadcast handled after its download finished or was cancelled would undo the final state
        if (item == null || total <= 0 || !TaskRegistry.get().tasks.containsKey(item.id)) return;
        int progress = (int) Math.min(100, intent.getIntExtra("count", 0) * 1024L * 100 / total);
        long timeLeft = intent.getLongExtra("file_download_time", 0);
        App.downloadProgressLiveData.postValue(new DownloadedLiveDataObject(progress, item.name, total, timeLeft, item));
        activity.downloadsFragment.updateProgress(progress, item.name, item.noAudio, item.subname, total, timeLeft, item);
    }
}
