package app.downloader.core.callback;

public interface NavigationHost {
    void openFolder(String path);
}
