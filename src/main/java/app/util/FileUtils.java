/*
 * Static helpers for preferences, string building and listing external-storage files by media
 * category. getFiles walks the folder tree recursively through collect, and collect filters each
 * file through matches. matches maps a category to an extension list and accepts any file for
 * categories it does not list.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.data.model.FileItem;
import app.data.model.MediaFilter;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.analytics.FileItemActions;
import app.analytics.MimeTypeResolver;

/**
 * Static helpers shared by the app's screens and services.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        // apply writes to disk asynchronously, so the new value is visible in memory at once.
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * An editor of the preferences file prefsName; label only names the caller's variable.
     */
    public static SharedPreferences.Editor getEditor(Context context, String prefsName, String label) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    /**
     * The files of one category on external storage, hidden ones skipped: DOWNLOADS lists the Download folder,
     * ALL_FILES every file.
     */
    public static ArrayList<FileItem> getFiles(MediaFilter filter) {
        File root = Environment.getExternalStorageDirectory();
        ArrayList<FileItem> files = new ArrayList<>();
        // Starts the walk in Download for DOWNLOADS, but relative paths are always measured from
        // the storage root.
        collect(filter == MediaFilter.DOWNLOADS ? new File(root, Environment.DIRECTORY_DOWNLOADS) : root, root, filter, files);
        return files;
    }

    private static void collect(File dir, File root, MediaFilter filter, ArrayList<FileItem> out) {
        // listFiles returns null for folders it cannot read, and the walk skips those folders.
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File file : children) {
            String name = file.getName();
            // Skipping dot names also skips whole hidden folders, so their contents are never
            // visited.
            if (name.startsWith(".")) continue;
            if (file.isDirectory()) {
                collect(file, root, filter, out);
                continue;
            }
            // Takes the text after the last dot in lowercase: "Clip.MP4" gives "mp4", "a.tar.gz"
            // gives "gz", and "README" gives an empty string.
            String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (!matches(extension, filter)) continue;
            FileItem item = new FileItem(name, file.lastModified(), file.getAbsolutePath(),
                    file.getAbsolutePath().substring(root.getAbsolutePath().length() + 1), extension, file.length(), 0, null);
            item.extension = extension;
            item.parentPath = file.getParent();
            out.add(item);
        }
    }

    /** Whether a file of this extension belongs to the category; DOWNLOADS and ALL_FILES take any file. */
    public static boolean matches(String extension, MediaFilter filter) {
        List<String> extensions;
        switch (filter) {
            case VIDEO:
                extensions = MimeTypeResolver.VIDEO;
                break;
            case AUDIO:
                extensions = MimeTypeResolver.AUDIO;
                break;
            case IMAGES:
                extensions = MimeTypeResolver.IMAGE;
                break;
            case DOCUMENTS:
                extensions = FileItemActions.DOCUMENTS;
                break;
            default:
                // Any filter without its own case, such as DOWNLOADS or ALL_FILES, accepts every
                // extension, even null.
                return true;
        }
        // Lowercases before the lookup, so "JPG" matches when the list holds "jpg".
        return extension != null && extensions.contains(extension.toLowerCase(Locale.ROOT));
    }

    /**
     * Copies a remote-config string (a platform URL) into the editor under prefKey; the caller applies.
     */
    public static void putRemoteString(FirebaseRemoteConfig config, String remoteKey, SharedPreferences.Editor editor, String prefKey) {
        editor.putString(prefKey, config.getString(remoteKey));
    }

    public static boolean matchesType(FileItem item, String mimeType) {
        // This is an exact, case-sensitive comparison with the resolver's result.
        return new MimeTypeResolver().getMimeType(item).equals(mimeType);
    }

    public static String concat(String first, String second, String third) {
        // Plain string concatenation, so a null argument shows up as the text "null".
        return first + second + third;
    }
}
