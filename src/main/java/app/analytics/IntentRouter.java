/*
 * route reads the file name and state extras and runs the branch chosen by the state, selecting a
 * bottom navigation tab first only when fromLaunch is set. It then logs one analytics event named
 * by the branch's kind, while an unknown state returns without logging. handleZipIntent only
 * records the zip in preferences and switches to the finished tab.
 */
package app.analytics;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.example.savefromNew.R;
import com.example.savefromNew.activity.ImagesActivity;
import com.example.savefromNew.activity.MainActivity;
import com.example.savefromNew.activity.PdfViewerActivity;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.ArrayList;

import app.data.model.DownloadItem;
import app.data.model.FileItem;
import app.downloader.core.callback.DownloadCallbacks;

/**
 * Opens what a tapped notification (extra "local_notif_state") or a zip file points at.
 */
public class IntentRouter {

    public void route(Intent intent, MainActivity activity, DownloadCallbacks callbacks, Fragment browser,
                      ArrayList<DownloadItem> queue, BottomNavigationView navigation, boolean fromLaunch,
                      AnalyticsLogger analytics) {
        String fileName = intent.getStringExtra("local_notif_file_name");
        // Without a file name this points at the folder itself, which fails the isFile check
        // below.
        File file = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro", fileName == null ? "" : fileName);
        String kind;
        switch (intent.getIntExtra("local_notif_state", 0)) {
            case 9462:
            case 673722:
                kind = "continue_play";
                if (fromLaunch) navigation.setSelectedItemId(R.id.action_finished);
                // A missing file still leads to the tab switch and the analytics event.
                if (!file.isFile()) break;
                // fileName is not null here, because a null name leaves file pointing at the
                // folder and the branch has already stopped.
                if (fileName.toLowerCase().endsWith(".pdf")) {
                    activity.startActivity(new Intent(activity, PdfViewerActivity.class).putExtra("fileKey", file.getPath())
                            .putExtra("fileName", fileName).putExtra("senderTab", "notification"));
                } else {
                    FileItem item = new FileItem(fileName, file.lastModified(), file.getPath(), "VideoDownloaderPro/" + fileName,
                            "file", file.length(), 0, null);
                    // This takes the text after the last dot, so "clip.mp4" gives "mp4". A name
                    // with no dot gives the whole name, as lastIndexOf returns -1.
                    item.extension = fileName.substring(fileName.lastIndexOf('.') + 1);
                    ArrayList<FileItem> files = new ArrayList<>();
                    files.add(item);
                    // The player gets a one-item list at position 0 and the start time from the
                    // extra, which is 0 when absent.
                    activity.startActivity(new Intent(activity, VideoPlayerActivity.class).putParcelableArrayListExtra("files", files)
                            .putExtra("videoPosition", 0).putExtra("senderTab", "notification")
                            .putExtra("startTime", intent.getLongExtra("local_notif_time_stamp", 0)));
                }
                break;
            case 66352:
                kind = "after_download";
                callbacks.openFinishedFiles();
                break;
            case 67322:
            case 745234:
                // The state extra is read again to tell this branch's two codes apart.
                kind = intent.getIntExtra("local_notif_state", 0) == 67322 ? "retry_download" : "resume_download";
                if (fromLaunch) navigation.setSelectedItemId(R.id.action_processing_link);
                for (int i = 0; i < queue.size(); i++) {
                    DownloadItem item = queue.get(i);
                    // The first canceled item whose title equals the file name is resumed with its
                    // queue index. Without a file name, the first canceled item is resumed.
                    if (item != null && item.isCanceled && (fileName == null || fileName.equals(item.title))) {
                        activity.resumeDownload(item, i);
                        break;
                    }
                }
                // The downloads screen is shown whether or not an item was resumed.
                activity.showDownloads();
                break;
            case 363421:
            case 798234:
                kind = intent.getIntExtra("local_notif_state", 0) == 363421 ? "remember_files" : "files_whatsapp";
                if (fromLaunch) navigation.setSelectedItemId(R.id.action_finished);
                @SuppressWarnings("unchecked")
                ArrayList<String> paths = (ArrayList<String>) intent.getSerializableExtra(kind.equals("remember_files") ? "images" : "image_paths");
                if (paths != null && !paths.isEmpty()) {
                    activity.startActivity(new Intent(activity, ImagesActivity.class)
                            .putExtra("list_uris", paths.toArray(new String[0])).putExtra("position", 0));
                }
                break;
            default:
                // Returning here skips the analytics call, and every other branch sets kind before
                // it breaks.
                return;
        }
        analytics.trackEvent("notification", kind, "click", "notification", "click", kind, null, 0);
    }

    /**
     * The zip is extracted and its folder shown by the all-files tab, which reads these preferences.
     */
    public void handleZipIntent(Intent intent, SharedPreferences prefs, Activity activity) {
        Uri data = intent.getData();
        String path = data.getPath();
        // A null path returns before anything is written, so no tab switch happens.
        if (path == null) return;
        // The zip's own path is stored as the parent path, next to its file name.
        prefs.edit().putBoolean("open_zip_file", true).putString("zip_file_parent_path", path)
                .putString("zip_file_name", new File(path).getName()).apply();
        ((MainActivity) activity).bottomNavigation.setSelectedItemId(R.id.action_finished);
    }
}
