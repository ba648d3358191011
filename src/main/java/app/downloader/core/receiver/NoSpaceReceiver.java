package app.downloader.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.example.savefromNew.R;
import com.example.savefromNew.activity.MainActivity;

/**
 * The file does not fit in the free space: tell the user and drop the download.
 */
public class NoSpaceReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public NoSpaceReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(activity, R.string.no_free_space, Toast.LENGTH_LONG).show();
        if (activity.currentDownload != null) activity.onDownloadCancelled(activity.currentDownload);
    }
}
