/*
 * Wraps the exception passed to CompletionListener.onError when a download fails.
 */
package app.downloader;

public class DownloadError {

    public Exception exception;

    public DownloadError(Exception exception) {
        this.exception = exception;
    }
}
