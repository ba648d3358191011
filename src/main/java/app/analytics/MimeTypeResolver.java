package app.analytics;

import android.content.Context;

import java.util.List;

import app.data.model.DownloadItem;
import app.data.model.FileItem;
import app.data.model.MediaFilter;
import app.util.FileUtils;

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

    // The images on external storage
    public List<FileItem> getImages(Context context) {
        return FileUtils.getFiles(MediaFilter.IMAGES);
    }
}
