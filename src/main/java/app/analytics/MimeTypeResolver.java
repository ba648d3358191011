package app.analytics;

import app.data.model.DownloadItem;
import app.data.model.FileItem;
import app.data.model.MediaFilter;
import app.util.FileUtils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.savefromNew.App;
import com.example.savefromNew.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    public static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "3gpp", "webm", "mkv", "avi", "mov", "flv", "wmv", "m4v", "ts", "mpg", "mpeg");
    public static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac", "ape", "wv", "mid", "midi", "tta", "tak", "wma", "amr", "opus");
    public static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    public static final List<String> ARCHIVE = Arrays.asList("zip", "rar", "tar");

    // "video/*", "audio/*" or "image/*" for media, else the extension's MIME type ("*/*" when unknown)
    public String getMimeType(FileItem item) {
        String extension = item.extension == null ? "" : item.extension.toLowerCase();
        if (VIDEO.contains(extension)) return "video/*";
        if (AUDIO.contains(extension)) return "audio/*";
        if (IMAGE.contains(extension)) return "image/*";
        if (extension.equals("pdf")) return "application/pdf";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "*/*";
    }

    // Items the app opens itself: video, audio, images and PDFs
    public boolean isOpenable(FileItem item) {
        String type = getMimeType(item);
        return type.equals("video/*") || type.equals("audio/*") || type.equals("image/*") || type.equals("application/pdf");
    }

    // type is "folder" or the extension
    public int iconFor(String type) {
        if ("folder".equals(type)) return R.drawable.ic_folder;
        if ("pdf".equals(type)) return R.drawable.ic_pdf;
        if (VIDEO.contains(type)) return R.drawable.ic_file_video;
        if (AUDIO.contains(type)) return R.drawable.ic_audio;
        if (IMAGE.contains(type)) return R.drawable.ic_file_image;
        if (ARCHIVE.contains(type)) return R.drawable.ic_file_archive;
        return R.drawable.ic_file;
    }

    // Videos and images show a preview of the file; videos also the play mark and, on the overlay, their length as m:ss
    public void bindThumbnail(ImageView thumbnail, ArrayList<FileItem> items, int position, View play, View overlay, Context context) {
        FileItem item = items.get(position);
        String type = item.type.equals("folder") ? "" : getMimeType(item);
        boolean isVideo = type.equals("video/*");
        play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        overlay.setVisibility(isVideo && item.duration > 0 ? View.VISIBLE : View.GONE);
        if (overlay instanceof TextView) {
            ((TextView) overlay).setText(String.format("%d:%02d", item.duration / 60000, item.duration / 1000 % 60));
        }
        if (isVideo || type.equals("image/*")) {
            Glide.with(context).load(new File(item.path)).placeholder(iconFor(item.type)).centerCrop().into(thumbnail);
        } else {
            Glide.with(context).clear(thumbnail);
            thumbnail.setImageResource(iconFor(item.type));
        }
    }

    // The images on external storage
    public List<FileItem> getImages(Context context) {
        return FileUtils.getFiles(MediaFilter.IMAGES);
    }

    // The videos on external storage
    public List<FileItem> getVideos(Context context) {
        return FileUtils.getFiles(MediaFilter.VIDEO);
    }

    // The audio files on external storage, with their length in ms (0 when it can't be read)
    public List<FileItem> getAudios(Context context) {
        List<FileItem> audios = FileUtils.getFiles(MediaFilter.AUDIO);
        for (FileItem item : audios) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(item.path);
                item.duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException e) {
                item.duration = 0;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return audios;
    }

    /**
     * Title of the copy/move bar: which file is being copied or moved.
     */
    public CharSequence getModeTitle(boolean copyMode, FileItem item) {
        return App.instance.getString(copyMode ? R.string.copy_mode_title : R.string.move_mode_title, item.name);
    }
}
