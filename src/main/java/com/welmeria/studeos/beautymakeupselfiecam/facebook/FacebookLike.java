/*
 * Full-screen WebView page that loads the URL from the facebook_redirect_url string and reports
 * visits to Google Analytics. When a page at the login-completion address finishes loading, the
 * client sends the view back to that same URL. onStart and onStop bracket the activity for
 * Analytics, and onCreate makes sure the app tracker exists.
 */
package com.welmeria.studeos.beautymakeupselfiecam.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.welmeria.studeos.beautymakeupselfiecam.common_libs.MyApplicationForGoogleAnalytics;
import com.google.android.gms.analytics.GoogleAnalytics;

public class FacebookLike extends Activity {
    String redirectUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        redirectUrl = getString(R.string.facebook_redirect_url);

        WebView webview = new WebView(this);
        setContentView(webview);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSavePassword(false);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setBackgroundColor(0xFF2E2E2E);

        //here you can set your application Facebook fan page to load
        webview.loadUrl(redirectUrl);
        webview.setWebViewClient(new FacebookRedirectClient());
        // Casts getApplication(), so the app's Application class must be
        // MyApplicationForGoogleAnalytics or this throws ClassCastException. The returned tracker
        // is not kept; the call only makes sure it exists.
        startTracking();
    }

    private void startTracking() {
        MyApplicationForGoogleAnalytics application = (MyApplicationForGoogleAnalytics) getApplication();
        application.getTracker(MyApplicationForGoogleAnalytics.TrackerName.APP_TRACKER);
    }

    private void reportStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    private void reportStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

    @Override
    protected void onStart() {
        // Start is reported before super.onStart and stop after super.onStop, so the report spans
        // the whole visible period.
        reportStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        reportStop();
    }

    class FacebookRedirectClient extends WebViewClient {

        private FacebookRedirectClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("TAG", "onPageFinished url: " + url);

            // Only this exact URL prefix triggers the reload. redirectUrl belongs to the enclosing
            // activity and is set in onCreate before the client is installed.
            if (url.startsWith("http://www.facebook.com/connect/connect_to_external_page_widget_loggedin.php")) {
                // The login redirect in the Facebook Like visit has completed, so take the user to the original Facebook Like URL.
                view.loadUrl(redirectUrl);
            } else {
                super.onPageFinished(view, url);
            }           
        }
    }

}
