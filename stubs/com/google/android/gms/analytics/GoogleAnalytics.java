// Stand-in for Google Analytics v4 (play-services-analytics; its implementation AAR is not served here): hands out
// trackers that keep the hits they are given instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
