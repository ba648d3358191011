/*
 * Reports screen size, density and orientation. Width and height prefer a real size cached in
 * shared static fields by the first updateRealSize call, and otherwise fall back to the system
 * display metrics. Callers that need the full display size must call updateRealSize with an
 * activity before reading the size.
 */
package com.cyvazo.sdk.smartlook.device;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

public final class ScreenSize {
    // -1 means the real size has not been read from an activity yet
    public static float screenWidth = -1.0f;
    public static float screenHeight = -1.0f;

    public static final void updateRealSize(Activity activity) {
        // Only the first call stores values, because later calls see the cached size. A later
        // activity or rotation does not refresh it.
        if (screenWidth == -1.0f && screenHeight == -1.0f) {
            Point point = new Point();
            WindowManager windowManager = activity.getWindowManager();
            // getRealSize reports the full display size without subtracting system decorations.
            windowManager.getDefaultDisplay().getRealSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        }
    }

    public static final float getScreenWidth() {
        if (screenWidth != -1.0f) {
            return screenWidth;
        } else {
            return Resources.getSystem().getDisplayMetrics().widthPixels;
        }
    }

    public static final float getScreenHeight() {
        if (screenHeight != -1.0f) {
            return screenHeight;
        } else {
            return Resources.getSystem().getDisplayMetrics().heightPixels;
        }
    }

    public static final float getScreenDiagonal() {
        // For example, 1080 by 1920 gives a diagonal of about 2202.9 pixels.
        return (float) Math.hypot(getScreenWidth(), getScreenHeight());
    }

    public static final float getXdpi() {
        return Resources.getSystem().getDisplayMetrics().xdpi;
    }

    public static final float getYdpi() {
        return Resources.getSystem().getDisplayMetrics().ydpi;
    }

    // 0 for portrait, 1 for landscape, null otherwise
    public static final Integer getOrientation() {
        int orientation = Resources.getSystem().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return 0;
            case Configuration.ORIENTATION_LANDSCAPE:
                return 1;
            default:
                // Any other configuration value, such as undefined, maps to null instead of a
                // code.
                return null;
        }
    }

    private ScreenSize() {
    }

    public static final ScreenSize INSTANCE = new ScreenSize();
}
