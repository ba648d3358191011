package app.downloader.core.callback;

/**
 * Marks the screen that owns the download queue list.
 */
public interface QueueItemListener {
}
