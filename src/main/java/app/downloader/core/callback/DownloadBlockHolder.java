package app.downloader.core.callback;

/**
 * Marks the fragment that shows the running download block.
 */
public interface DownloadBlockHolder {
}
