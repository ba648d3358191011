package app.downloader.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.activity.MainActivity;

/**
 * The network is back: the download stopped under this file name resumes.
 */
public class ResumeReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public ResumeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra("file_name");
        for (int i = 0; i < activity.downloadQueue.size(); i++) {
            if (activity.downloadQueue.get(i) != null && activity.downloadQueue.get(i).name.equals(name)) {
                activity.resumeDownload(activity.downloadQueue.get(i), i);
                return;
            }
        }
    }
}
