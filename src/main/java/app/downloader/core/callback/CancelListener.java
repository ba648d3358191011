package app.downloader.core.callback;

/**
 * The host stops the running download and starts the next one.
 */
public interface CancelListener {
    void onDownloadCancelled(app.data.model.DownloadItem item);
}
