package app.downloader.core.callback;

import app.data.model.DownloadItem;

/**
 * What the host does for the download receivers and the notification router.
 */
public interface DownloadCallbacks {
    void onDownloadStopped(DownloadItem item);

    void openFinishedFiles();

    void requestStoragePermissions();
}
