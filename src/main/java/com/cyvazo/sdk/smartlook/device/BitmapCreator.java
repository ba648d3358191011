/*
 * Creates new ARGB_8888 bitmaps filled with a single color.
 */
package com.cyvazo.sdk.smartlook.device;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;

public final class BitmapCreator {

    private BitmapCreator() {
    }

    public final Bitmap createBitmap(int width, int height, @ColorInt int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor overwrites every pixel, so the result is one flat color at the requested
        // size.
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static final BitmapCreator INSTANCE = new BitmapCreator();
}
