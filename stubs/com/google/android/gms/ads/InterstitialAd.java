// Stand-in for Google Mobile Ads' interstitial (the ad service is not rebuilt): no ad ever loads, so isLoaded() is false.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** No ad is ever served. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** The listener is never told of an ad, because none loads. */
    public void setAdListener(AdListener listener) {
    }

    /** Nothing is loaded, so nothing shows. */
    public void show() {
    }
}
