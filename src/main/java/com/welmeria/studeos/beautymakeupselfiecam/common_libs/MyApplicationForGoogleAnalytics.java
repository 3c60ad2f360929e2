/*
 * Hands out Google Analytics trackers, one per TrackerName, each built on first request and then
 * cached in mTrackers, and runs startup setup in onCreate. Activities reach it by casting
 * getApplication() and calling getTracker.
 */
package com.welmeria.studeos.beautymakeupselfiecam.common_libs;

import android.app.Application;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import unnamed.AppInitializer;

public class MyApplicationForGoogleAnalytics extends Application {
    public static int launchCount=0;

    /**
     * Synchronized so that two threads asking for the same name at once cannot both build a
     * tracker. The first call for a name creates it and later calls return the cached one. Every
     * name gets a tracker for the same resource ID.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        Log.d("MyAppForGA", "getTracker()");
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setDryRun(false);
            analytics.getLogger().setLogLevel(1);
            String googleId=getString(R.string.GOOGLE_ANALYTICS_ID);
            Tracker t = analytics.newTracker(googleId);
            Log.d("MyAppForGA", "googleId "+googleId);
            t.setSampleRate(100.0);
            t.enableAutoActivityTracking(true);
            t.enableExceptionReporting(true);
            t.setSessionTimeout(-1);

            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    //tracker object for analytics
    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.with(this).initialize();
        MultiDex.install(this);
        // Loads AsyncTask on the thread running onCreate; any failure is ignored.
        try {Class.forName("android.os.AsyncTask");} catch(Throwable ignore) {}

        Log.e("MyAppForGA","oncreate");
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
}
