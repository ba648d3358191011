/*
 * Single callback receiving a selected file's path and name.
 */
package app.downloader.core.callback;

public interface HostActivity {
    void onFileSelected(String path, String name);
}
