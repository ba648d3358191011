package app.downloader.core.receiver.download.store;

import app.data.model.DownloadItem;

/**
 * The download the service is running, as last announced by it; cleared when the host goes away.
 */
public class DownloadStoreImpl {
    public DownloadItem activeDownload;

    public void clear() {
        activeDownload = null;
    }
}
