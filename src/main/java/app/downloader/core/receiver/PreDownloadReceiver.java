package app.downloader.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.MainActivity;

import app.data.model.DownloadItem;
import app.downloader.core.receiver.download.store.DownloadStoreImpl;

/**
 * The service has queued the download: the running item now carries the engine's id.
 */
public class PreDownloadReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public PreDownloadReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadItem item = intent.getParcelableExtra("download_object");
        if (item == null) return;
        activity.currentDownload = item;
        ((DownloadStoreImpl) App.downloadStore).activeDownload = item;
    }
}
