/*
 * Checks that AdSplashActivity ignores Back and finishes exactly when AdSettings.splashDelayMillis
 * has passed on the main looper.
 */
package com.welmeria.studeos.beautymakeupselfiecam.imagesavelib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdSettings;

@RunWith(RobolectricTestRunner.class)
public class AdSplashActivityTest {
    @Test
    public void closesAfterTheDelayAndNotOnBack() {
        AdSplashActivity activity = Robolectric.buildActivity(AdSplashActivity.class).create().get();
        // Back is pressed first, so if it closed the screen, the check one millisecond before the
        // delay would already fail.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdSettings.splashDelayMillis - 1));
        assertFalse(activity.isFinishing());

        // The last millisecond reaches the delay, so the posted finish runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(activity.isFinishing());
    }
}
