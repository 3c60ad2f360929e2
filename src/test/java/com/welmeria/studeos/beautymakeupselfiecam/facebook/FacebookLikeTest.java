/*
 * Checks that FacebookLike loads the facebook_redirect_url string into its WebView and registers
 * APP_TRACKER in the application's tracker map. It also checks that, once a page finishes at the
 * logged-in widget address, the WebView loads the configured URL again.
 */
package com.welmeria.studeos.beautymakeupselfiecam.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.welmeria.studeos.beautymakeupselfiecam.common_libs.MyApplicationForGoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookLikeTest {
    @Test
    public void loadsTheConfiguredPageAndReturnsToItAfterTheLoginRedirect() {
        FacebookLike activity = Robolectric.buildActivity(FacebookLike.class).setup().get();
        // The WebView is taken as child 0 of android.R.id.content, so the test expects the
        // activity to use it as its content view.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String url = activity.getString(R.string.facebook_redirect_url);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(((MyApplicationForGoogleAnalytics) activity.getApplication()).mTrackers
                .containsKey(MyApplicationForGoogleAnalytics.TrackerName.APP_TRACKER));

        // Loading another address first makes the last check meaningful: the last loaded URL only
        // returns to the configured one if onPageFinished reloads it.
        web.loadUrl("https://example.com/other");
        // The client's onPageFinished is called by hand with the logged-in widget address to mimic
        // the redirect that follows a login.
        shadowOf(web).getWebViewClient().onPageFinished(web,
                "http://www.facebook.com/connect/connect_to_external_page_widget_loggedin.php?page=1");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
