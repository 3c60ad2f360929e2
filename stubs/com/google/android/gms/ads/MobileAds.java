// Stand-in for Google Mobile Ads' SDK entry point (the ad service is not rebuilt): there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
