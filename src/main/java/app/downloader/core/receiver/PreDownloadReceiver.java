package app.downloader.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.MainActivity;

import app.data.model.DownloadItem;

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
        // what the downloads screen shows of the running download until its next progress update
        activity.eventPrefs.edit().putString("shared_prefs_current_download_file_title", item.name)
                .putString("shared_prefs_current_download_file_type", item.subname)
                .putBoolean("shared_prefs_current_download_file_is_no_audio", item.noAudio)
                .putLong("shared_prefs_current_download_file_size", intent.getLongExtra("file_lenght", 0)).apply();
        App.downloadStore.activeDownload = item;
    }
}
