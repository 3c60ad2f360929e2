/*
 * Checks that getTracker creates one tracker per TrackerName and caches it. Two calls with the
 * same name must give the very same object, and a different name must give a different one.
 */
package com.welmeria.studeos.beautymakeupselfiecam.common_libs;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.welmeria.studeos.beautymakeupselfiecam.common_libs.MyApplicationForGoogleAnalytics.TrackerName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationForGoogleAnalyticsTest {
    @Test
    public void createsAndCachesOneTrackerPerName() {
        // Robolectric supplies the application named in the manifest, so this cast holds only
        // while that class is the app's Application.
        MyApplicationForGoogleAnalytics app = (MyApplicationForGoogleAnalytics) RuntimeEnvironment.getApplication();
        assertSame(app.getTracker(TrackerName.APP_TRACKER), app.getTracker(TrackerName.APP_TRACKER));
        assertNotSame(app.getTracker(TrackerName.APP_TRACKER), app.getTracker(TrackerName.GLOBAL_TRACKER));
    }
}
