package app.downloader.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.MainActivity;

import app.data.model.DownloadItem;
import app.data.model.DownloadedLiveDataObject;

/**
 * Turns the service's progress broadcast (KiB so far, total bytes, ms left) into the progress value the screens observe.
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
        if (item == null || total <= 0) return;
        int progress = (int) Math.min(100, intent.getIntExtra("count", 0) * 1024L * 100 / total);
        App.queueLiveData.postValue(new DownloadedLiveDataObject(progress, item.name, total,
                intent.getLongExtra("file_download_time", 0), item));
    }
}
