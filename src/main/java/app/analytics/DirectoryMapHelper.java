/*
 * The constructor runs the recursive collect on a new thread and stores the result as one JSON
 * string under KEY, replacing the previous one. loadPathNames turns that string back into a
 * HashMap. A read made before the thread finishes sees the earlier map, or an empty one if none
 * was stored.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Rebuilds, on a thread, the map of every folder on the storage to its parent folder (relative
 * paths, "" for the root) in the events prefs; the back arrow opens a folder's parent from it.
 */
public class DirectoryMapHelper {
    public static final String KEY = "shared_prefs_directory_map";

    public DirectoryMapHelper(Context context) {
        // Without a context, nothing is scanned or stored.
        if (context == null) return;
        final SharedPreferences prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        new Thread(() -> {
            JSONObject map = new JSONObject();
            collect(FileItemActions.root(), "", map);
            prefs.edit().putString(KEY, map.toString()).apply();
        }).start();
    }

    static void collect(File dir, String relative, JSONObject map) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Plain files and folders whose names start with a dot are skipped, and so is
            // everything below such folders.
            if (!file.isDirectory() || file.getName().startsWith(".")) continue;
            // For example, "Camera" inside "DCIM" is keyed "DCIM/Camera" with the value "DCIM",
            // while "DCIM" at the root maps to "".
            String child = relative.isEmpty() ? file.getName() : relative + "/" + file.getName();
            try {
                map.put(child, relative);
            } catch (JSONException ignored) {
            }
            collect(file, child, map);
        }
    }

    public static HashMap<String, String> loadPathNames(SharedPreferences prefs, Context context) {
        HashMap<String, String> map = new HashMap<>();
        if (prefs == null && context != null) prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        if (prefs == null) return map;
        // The try wraps the whole loop, so a failure midway returns the entries copied so far.
        try {
            JSONObject json = new JSONObject(prefs.getString(KEY, "{}"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException ignored) {
        }
        return map;
    }
}
