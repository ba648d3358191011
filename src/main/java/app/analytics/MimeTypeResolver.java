package app.analytics;

import app.data.model.DownloadItem;

public class MimeTypeResolver {

    // The extension, with its dot, of one of the formats the downloader knows, read off the item's name, format and url
    public String resolveExtension(DownloadItem item) {
        String source = (item.name + " " + item.subname + " " + item.url).toLowerCase();
        if (source.contains("3gp")) return ".3gpp";
        if (source.contains("webm")) return ".webm";
        if (source.contains("mp3") || source.contains("audio")) return ".mp3";
        if (source.contains("jpg") || source.contains("jpeg")) return ".jpg";
        return ".mp4";
    }
}
