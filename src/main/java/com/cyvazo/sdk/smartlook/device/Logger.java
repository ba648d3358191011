/*
 * Static pass-throughs to android.util.Log at warning and debug level under the caller's tag.
 */
package com.cyvazo.sdk.smartlook.device;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
