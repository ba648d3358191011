/*
 * Receives each progress update as a ProgressInfo of downloaded and total.
 */
package app.downloader;

public interface ProgressListener {
    void onProgress(ProgressInfo progress);
}
