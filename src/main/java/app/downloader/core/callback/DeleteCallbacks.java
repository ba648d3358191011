/*
 * Asks the implementer to delete the download of a DownloadItem.
 */
package app.downloader.core.callback;

public interface DeleteCallbacks {
    void deleteDownload(app.data.model.DownloadItem item);
}
