/*
 * Checks four helpers in one Robolectric run: the application context holder, a solid-colour
 * bitmap, the screen size read from an activity, and block figures read from a StatFs.
 */
package com.cyvazo.sdk.smartlook.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.StatFs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    /**
     * The mdpi density makes one dp equal one pixel, so 400 and 700 come back unchanged.
     */
    @Test
    @Config(qualifiers = "w400dp-h700dp-mdpi")
    public void applicationBitmapScreenAndStorage() {
        assertSame(RuntimeEnvironment.getApplication(), ApplicationHolder.getContext());

        Bitmap bitmap = BitmapCreator.INSTANCE.createBitmap(3, 2, Color.RED);
        assertEquals(3, bitmap.getWidth());
        // Pixel (2, 1) is the bottom-right corner of the 3 by 2 bitmap.
        assertEquals(Color.RED, bitmap.getPixel(2, 1));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenSize.updateRealSize(activity);
        assertEquals(400f, ScreenSize.getScreenWidth(), 0f);
        assertEquals(700f, ScreenSize.getScreenHeight(), 0f);

        // Registers 100 total, 20 free and 10 available blocks, so the helper must return the
        // available count, 10, and not the free count, 20.
        ShadowStatFs.registerStats("/data", 100, 20, 10);
        StatFs statFs = new StatFs("/data");
        assertEquals(100, StatFsUtils.INSTANCE.getBlockCount(statFs));
        assertEquals(10, StatFsUtils.INSTANCE.getAvailableBlocks(statFs));
        // 4096 is none of the registered numbers; it is the shadow's own block size.
        assertEquals(4096, StatFsUtils.INSTANCE.getBlockSize(statFs));
    }
}
