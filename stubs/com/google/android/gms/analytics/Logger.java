// Stand-in for Google Analytics' logger (the analytics service is not rebuilt): it logs nothing.
package com.google.android.gms.analytics;

public class Logger {
    public void setLogLevel(int level) {
    }
}
