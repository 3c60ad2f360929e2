/*
 * Loads one native ad through FbNativeAd into a caller-supplied LinearLayout and reports the
 * outcome. The constructor stores the host view, the id of a view to hide and the placement id. It
 * then calls initAdView, which inflates the ad layout into the container and starts the load with
 * this object as the ad listener. On success, onAdLoaded shows the container, adds an AdChoices
 * view the first time, fills the layout through bindAdViews, hides the view named by hideViewId
 * inside hostView and calls onAdReady. On error, onError calls onAdFailed. Either callback reaches
 * the caller only if setListener was called before it fires.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.facebook.ads.MediaView;

public class FacebookNativeAdLoader implements FbAdListener {
    protected static final String TAG = FacebookNativeAdLoader.class.getSimpleName();
    private FbAdChoicesView adChoicesView;

    public interface AdLoadListener {
        void onAdReady();
        void onAdFailed();
    }

    private LinearLayout adContainer;
    private FbNativeAd nativeAd;
    Context context;
    int hideViewId;
    ViewGroup hostView;
    ViewGroup adContainerView;
    String placementId;
    AdLoadListener listener;

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public FacebookNativeAdLoader(LinearLayout adContainerView, Context context, ViewGroup hostView, int hideViewId, String placementId, int layoutId) {
        this.context = context;
        this.hostView = hostView;
        this.adContainerView = adContainerView;
        this.hideViewId = hideViewId;
        this.placementId = placementId;
        // Must stay after the field assignments, because initAdView reads the placementId field
        // when it creates the ad.
        initAdView(adContainerView, context, layoutId);
    }

    /**
     * Populate fb adview with data obtained through fb card ad
     */
    public static void bindAdViews(FbNativeAd ad, View adView, Context context) {

        // Looks up every id inside the given view, so adView must contain all five of these ids.
        ImageView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        // Setting the Text
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(ad.getAdTitle());
        nativeAdBody.setText(ad.getAdBody());
        // Downloading and setting the ad icon.
        FbNativeAd.downloadAndDisplayImage(ad.getAdIcon(), nativeAdIcon);
        // Size the media view from the cover image, capped at a third of the screen height.

        FbNativeAd.Image adCoverImage = ad.getAdCoverImage();
        int imageWidth = adCoverImage.getWidth();
        int imageHeight = adCoverImage.getHeight();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int desiredWidth = outMetrics.widthPixels;
        // Scales the cover to full screen width, keeping its aspect ratio. A 1200x628 cover on a
        // 1080x1920 screen gives 628 * 1080 / 1200 = 565 px, under the 640 px cap (a third of the
        // height), so 565 is used. A zero cover width makes the double division infinite, the int
        // cast gives Integer.MAX_VALUE, and the cap then applies.
        int desiredHeight = (int) (imageHeight * (((double) desiredWidth) / imageWidth));

        nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(desiredWidth, desiredHeight > (outMetrics.heightPixels / 3) ? (outMetrics.heightPixels / 3) : desiredHeight));
        nativeAdMedia.setNativeAd(ad);
        // Registered only after every view is filled and the media view holds the ad.
        ad.registerViewForInteraction(adView);
    }

    public void initAdView(LinearLayout container, Context context, int layoutId) {


        // With a non-null root, inflate attaches the layout to container and returns container
        // itself. adContainer is therefore the passed LinearLayout, and later lookups search the
        // inflated ad inside it.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Add the ad view to the given layout

        adContainer = (LinearLayout) inflater.inflate(layoutId, container);

        // Create a native ad request with the placement ID.
        nativeAd = new FbNativeAd(context, placementId);

        // Set a listener to get notified on changes or when the user interact with the ad.
        nativeAd.setAdListener(this);

        // Initiate a request to load the ad.
        nativeAd.loadAd(FbNativeAd.MediaCacheFlag.ALL);

    }

    @Override
    public void onLoggingImpression(FbAd ad) {
        // Native ad impression
    }

    @Override
    public void onError(FbAd ad, FbAdError error) {
        // On failure the container is never made visible, so it keeps whatever visibility the
        // caller's layout gave it.
        Log.e(TAG, "facebook native onError");
        if (listener != null)
            listener.onAdFailed();
    }

    @Override
    public void onAdLoaded(FbAd ad) {
        if (nativeAd == null || nativeAd != ad) {
            // Ignore callbacks for any other ad
            return;
        }

        // Unregister the last ad (may be the same one) and cleanup views.
        nativeAd.unregisterView();

        // The container becomes visible only once an ad is ready.
        adContainerView.setVisibility(View.VISIBLE);

        // Created only on the first load and reused afterwards, so repeated onAdLoaded calls do
        // not stack copies. It is inserted at index 1 of adUnit, top-right, so adUnit must already
        // hold at least one child.
        if (adChoicesView == null) {
            adChoicesView = new FbAdChoicesView(context, nativeAd, true);
            // Fully transparent white
            adChoicesView.setBackgroundColor(0x00FFFFFF);
            FrameLayout adUnit = adContainer.findViewById(R.id.adUnit);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.fan_ad_choices_width),
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            adUnit.addView(adChoicesView, 1, layoutParams);
        }

        bindAdViews(nativeAd, adContainer, context);

        nativeAd.setOnTouchListener(new ClickTrackingListener());

        // hostView must contain a view with hideViewId. It is set GONE, so it gives up its layout
        // space once the ad is shown.
        hostView.findViewById(hideViewId).setVisibility(View.GONE);

        if (listener != null)
            listener.onAdReady();
    }

    /**
     * Logs which part of the ad was pressed, keyed on the touched view's id. It checks only
     * ACTION_DOWN, so one tap logs once.
     */
    class ClickTrackingListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Helpful for debugging to know what was clicked
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                switch (view.getId()) {
                    case R.id.nativeAdCallToAction:
                        Log.d(TAG, "Call to action button clicked");
                        break;
                    case R.id.nativeAdMedia:
                        Log.d(TAG, "Main image clicked");
                        break;
                    default:
                        Log.d(TAG, "Other ad component clicked");
                        break;
                }
            }
            // Return false so the touch event is not consumed here
            return false;
        }
    }
}
