/*
 * Loads an AdMob native ad as soon as the object is built and shows it inside the activity's
 * save_image_native_advanced_ad_admob layout. The constructor reads the ad unit and app ids from
 * string resources, initializes MobileAds, then asks for both the app-install and the content
 * format through one AdLoader. Whichever format arrives is handled by its inner listener. That
 * listener inflates the matching ad view, fills it through the populate method for that format,
 * and replaces whatever the container held. The constructor, requestAds and both listeners all use
 * the shared activity field.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class AdmobNativeLoader {
    NativeAdListener listener;
    private String admobAppId;
    private String admobNativeAdId;
    Activity activity;

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public AdmobNativeLoader(Activity activity) {
        this.activity = activity;
        // Both ids are read before they are used: the app id by initialize, the ad unit id by
        // requestAds. requestAds runs last, so the listeners it registers already find activity
        // set.
        admobNativeAdId = activity.getString(R.string.admob_native_advanced_ad_id);
        admobAppId = activity.getString(R.string.admob_app_id);
        MobileAds.initialize(activity, admobAppId);
        requestAds(true, true);
    }

    /**
     * AdLoader calls this when the request is filled with an app-install ad. A new view is built
     * on each delivery, so a later ad replaces an earlier one instead of being added beside it.
     */
    class AppInstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAd) {
            LinearLayout adLayout = activity.findViewById(R.id.save_image_native_advanced_ad_admob);
            // Inflated without a parent, so the returned view is the layout's root itself. The
            // cast assumes that layout's root is a NativeAppInstallAdView.
            NativeAppInstallAdView adView = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(R.layout.admob_native_ad_app_install_back, null);

            if (adView != null) {
                populateAppInstallAdView(nativeAd, adView);
                // Clearing first means the container holds exactly one ad view once addView
                // returns.
                adLayout.removeAllViews();
                adLayout.addView(adView);
            }
        }
    }

    /**
     * Same flow as AppInstallAdLoadedListener, but for content ads, using the content layout and
     * populateContentAdView.
     */
    class ContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {

        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
            LinearLayout adLayout = activity.findViewById(R.id.save_image_native_advanced_ad_admob);
            NativeContentAdView adView = (NativeContentAdView) activity.getLayoutInflater().inflate(R.layout.admob_native_ad_content_back, null);

            if (adView != null) {
                populateContentAdView(nativeContentAd, adView);
                adLayout.removeAllViews();
                adLayout.addView(adView);
            }

        }
    }

    /**
     * Registers each asset view with the ad view, then fills text, icon and main image from the
     * ad. The casts assume the layout declares these ids as TextView, Button and ImageView.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());

        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // Only the first image is shown. With an empty list, the image view keeps whatever the
        // layout gave it.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ImageView adImageView = (ImageView) adView.getImageView();
            if (adImageView != null)
                adImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // Optional assets missing from the ad are hidden with INVISIBLE, which keeps their layout
        // space so nearby views do not shift. Each view is null-checked because this method never
        // registers the price, store or star-rating views.
        if (nativeAppInstallAd.getPrice() == null) {
            View priceView = adView.getPriceView();
            if (priceView != null)
                priceView.setVisibility(View.INVISIBLE);
        }

        if (nativeAppInstallAd.getStore() == null) {
            View storeView = adView.getStoreView();
            if (storeView != null)
                storeView.setVisibility(View.INVISIBLE);
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            View starRatingView = adView.getStarRatingView();
            if (starRatingView != null)
                starRatingView.setVisibility(View.INVISIBLE);
        }

        // Called last, once every asset view is registered and filled, so the ad is bound to a
        // complete set of views.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Content-ad counterpart of populateAppInstallAdView: it shows a logo instead of an icon and
     * has no price, store or rating.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ImageView adImageView = (ImageView) adView.getImageView();
            if (adImageView != null) {
                adImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        // Unlike the icon in the app-install path, the logo is treated as optional. A null logo
        // hides its view; otherwise the drawable is set and the view is set VISIBLE explicitly.
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            View logoView = adView.getLogoView();
            if (logoView != null) {
                logoView.setVisibility(View.INVISIBLE);
            }
        } else {
            ImageView logoImageView = (ImageView) adView.getLogoView();
            if (logoImageView != null) {
                logoImageView.setImageDrawable(logoImage.getDrawable());
            }
            View logoView = adView.getLogoView();
            if (logoView != null) {
                logoView.setVisibility(View.VISIBLE);
            }
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Builds one AdLoader that can return either format for the same ad unit, and requests nothing
     * when both flags are false. Only formats whose flag is set get a listener, so
     * requestAds(true, false) would accept app-install ads only.
     */
    private void requestAds(boolean forAppInstall, boolean forContent) {
        if (!forAppInstall && !forContent)
            return;
        AdLoader.Builder builder = new AdLoader.Builder(activity, admobNativeAdId);
        if (forAppInstall)
            builder.forAppInstallAd(new AppInstallAdLoadedListener());
        if (forContent)
            builder.forContentAd(new ContentAdLoadedListener());
        // A plain AdRequest with no extras starts the load. Results arrive later through the
        // listeners registered above.
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    public interface NativeAdListener {
    }
}
