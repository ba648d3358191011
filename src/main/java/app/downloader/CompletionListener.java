/*
 * Receives a download's end: onComplete on success, onError with a DownloadError.
 */
package app.downloader;

public interface CompletionListener {
    void onComplete();

    void onError(DownloadError error);
}
