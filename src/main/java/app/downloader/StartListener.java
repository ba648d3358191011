/*
 * Single no-argument callback, onStart, called when a download starts.
 */
package app.downloader;

public interface StartListener {
    void onStart();
}
