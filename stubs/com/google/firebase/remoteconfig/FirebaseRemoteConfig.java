// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here): serves the defaults
// given through setDefaults; fetch() completes at once with the values in remoteValues (empty unless a test fills
// them), which activateFetched() puts over the defaults. One instance per running application.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves defaults parsed from an XML resource, overlaid by values that fetch copies from
 * remoteValues and activateFetched makes active; getInstance ties one instance to the running
 * application, found by reflection.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    public final Map<String, String> remoteValues = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Context app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
        if (instance == null || instance.context != app) instance = new FirebaseRemoteConfig(app);
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Reads a defaults map: <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>. */
    public void setDefaults(int resourceId) {
        defaults.clear();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) tag = parser.getName();
                else if (event == XmlPullParser.END_TAG) tag = null;
                else if (event == XmlPullParser.TEXT && "key".equals(tag)) key = parser.getText();
                else if (event == XmlPullParser.TEXT && "value".equals(tag)) defaults.put(key, parser.getText());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad remote config defaults", e);
        }
    }

    public Task<Void> fetch() {
        fetched.clear();
        fetched.putAll(remoteValues);
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        if (fetched.isEmpty()) return false;
        active.putAll(fetched);
        fetched.clear();
        return true;
    }

    private String value(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public String getString(String key) {
        return value(key);
    }

    public boolean getBoolean(String key) {
        String value = value(key).toLowerCase();
        // Accepts only true, 1, yes and on, ignoring case, whereas Firebase also accepts t and y.
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
