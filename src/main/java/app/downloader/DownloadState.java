/*
 * Lists the five states a download can report, UNKNOWN through CANCELLED.
 */
package app.downloader;

public enum DownloadState {
    UNKNOWN, QUEUED, RUNNING, PAUSED, CANCELLED
}
