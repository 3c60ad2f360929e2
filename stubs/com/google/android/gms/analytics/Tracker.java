// Stand-in for Google Analytics' tracker (the analytics service is not rebuilt): it records nothing.
package com.google.android.gms.analytics;

public class Tracker {
    public void setSampleRate(double percent) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void setSessionTimeout(long seconds) {
    }
}
