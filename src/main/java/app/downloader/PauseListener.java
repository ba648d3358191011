/*
 * Callback with one no-argument method, called when a download pauses.
 */
package app.downloader;

public interface PauseListener {
    void onPause();
}
