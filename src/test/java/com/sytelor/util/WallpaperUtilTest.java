/*
 * Checks WallpaperUtil's screen-size tests and output sizes under Robolectric, on the default
 * screen and on two screens set by qualifiers. A 100 by 200 bitmap becomes a wallpaper 640 by 470
 * on the default screen, 960 by 800 on a 480 by 800 dp screen, and 480 by 320 through
 * combinHImageS2B on a 240 by 320 dp screen.
 */
package com.sytelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WallpaperUtilTest {
    private final WallpaperUtil util = new WallpaperUtil(Robolectric.buildActivity(Activity.class).setup().get());
    private final Bitmap image = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @Test
    public void normalScreenMakesDoubleWidthWallpaper() {
        assertTrue(util.isNormalScreen());
        assertFalse(util.isLargeScreen());
        assertSize(640, 470, util.combinHImage(image));
        assertSize(640, 470, util.combinHImageS2B(image));
        assertSize(50, 60, util.ScaleBitmap(image, 50, 60));
        Bitmap tall = Bitmap.createBitmap(100, 800, Bitmap.Config.ARGB_8888);
        // A 100 by 800 bitmap comes back as the same object, not combined.
        assertSame(tall, util.combinHImage(tall));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void largeScreen() {
        assertTrue(util.isLargeScreen());
        assertSize(960, 800, util.combinHImage(image));
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp")
    public void smallScreenIsNotNormal() {
        assertFalse(util.isNormalScreen());
        assertSize(480, 320, util.combinHImageS2B(image));
    }
}
