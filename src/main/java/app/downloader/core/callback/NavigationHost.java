/*
 * Opens a folder by path and handles a search result by path and name.
 */
package app.downloader.core.callback;

public interface NavigationHost {
    void openFolder(String path);

    void onSearchItemSelected(String path, String name);
}
