// Stand-in for Facebook Audience Network's media view (the ad network is not rebuilt): no ad ever loads, so it
// shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.FbNativeAd;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(FbNativeAd ad) {
    }
}
