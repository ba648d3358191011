package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.analytics.MimeTypeResolver;
import app.data.model.FileItem;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Static helpers shared by the app's screens and services.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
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

    public static boolean matchesType(FileItem item, String mimeType) {
        return new MimeTypeResolver().getMimeType(item).equals(mimeType);
    }

    /**
     * Copies a remote-config string (a platform URL) into the editor under prefKey; the caller applies.
     */
    public static void putRemoteFlag(FirebaseRemoteConfig config, String remoteKey, SharedPreferences.Editor editor, String prefKey) {
        editor.putString(prefKey, config.getString(remoteKey));
    }
}
