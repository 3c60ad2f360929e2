// Stand-in for Google Mobile Ads' app-install ad view (the ad service is not rebuilt): a layout root that
// keeps the asset views it is given.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {
    private View headlineView, imageView, bodyView, callToActionView, iconView;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) { headlineView = view; }
    public void setImageView(View view) { imageView = view; }
    public void setBodyView(View view) { bodyView = view; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public void setIconView(View view) { iconView = view; }

    public View getHeadlineView() { return headlineView; }
    public View getImageView() { return imageView; }
    public View getBodyView() { return bodyView; }
    public View getCallToActionView() { return callToActionView; }
    public View getIconView() { return iconView; }

    /** No price, store or rating view is ever registered. */
    public View getPriceView() { return null; }
    public View getStoreView() { return null; }
    public View getStarRatingView() { return null; }

    /** Ad clicks are not tracked: there is no ad service. */
    public void setNativeAd(NativeAd ad) {
    }
}
