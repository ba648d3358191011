/*
 * Asks the implementer to resume a DownloadItem, passing an int position too.
 */
package app.downloader.core.callback;

public interface ResumeListener {
    void resumeDownload(app.data.model.DownloadItem item, int position);
}
