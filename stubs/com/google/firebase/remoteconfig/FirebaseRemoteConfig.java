// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here): there is no config
// server, so fetch() completes at once with nothing new and every value is the one from the defaults XML
// (<defaultsMap><entry><key/><value/></entry></defaultsMap>) given to setDefaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(int resourceId) {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = context.getResources().getXml(resourceId);
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) tag = parser.getName();
                else if (event == XmlPullParser.END_TAG) tag = null;
                else if (event == XmlPullParser.TEXT && "key".equals(tag)) key = parser.getText().trim();
                else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) values.put(key, parser.getText().trim());
            }
            parser.close();
        } catch (Exception e) {
            throw new IllegalStateException("Remote Config defaults unreadable", e);
        }
    }

    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return "true".equalsIgnoreCase(getString(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
