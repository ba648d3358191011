package app.downloader.core.callback;

/**
 * Opens a folder, and a file in it, in the all-files tab.
 */
public interface FileMover {
    void onTabSearch(String initialPath, String initialName);
}
