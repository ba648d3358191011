package app.analytics;

import app.data.model.DownloadItem;

public class DownloadItemFormatter {

    // The file type shown after a shortened name, e.g. "mp4"
    public String format(DownloadItem item) {
        return new MimeTypeResolver().resolveExtension(item).substring(1);
    }
}
