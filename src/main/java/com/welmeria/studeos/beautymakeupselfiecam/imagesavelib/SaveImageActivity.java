package com.welmeria.studeos.beautymakeupselfiecam.imagesavelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.welmeria.studeos.beautymakeupselfiecam.facebook.FacebookActivity;
import com.welmeria.studeos.beautymakeupselfiecam.facebook.FacebookLike;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.AdmobNativeLoader;
import unnamed.ImageLoader;

/**
 * The screen the editor opens after saving (request code 1747): shows the saved image, the native
 * ad and an interstitial when the extras ask for them, and hands the image on to Facebook.
 */
public class SaveImageActivity extends Activity {
    String imagePath;
    /** The sample size the image was decoded with; FacebookActivity decodes it the same way. */
    int inSampleSize = 1;
    AdmobNativeLoader nativeAdLoader;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_image_activity);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; a missing bundle throws here.
        imagePath = extras.getString("imagePath");
        int[] sample = {1};
        ((ImageView) findViewById(R.id.save_image_view)).setImageBitmap(
                ImageLoader.decodeBitmap(imagePath, ImageLoader.getMaxSize(this), sample, new int[1]));
        // The sample size is read back after the decode and kept for FacebookActivity, which
        // decodes the file at the same scale.
        inSampleSize = sample[0];

        // The loader fills save_image_native_advanced_ad_admob when an ad arrives.
        if (extras.getBoolean("should_show_ads")) {
            nativeAdLoader = new AdmobNativeLoader(this);
        }
        if (extras.getBoolean("show_inter_ad")) {
            loadInterstitialAd();
        }
    }

    /** Requested as the editor does; it shows when the user leaves, if it has loaded by then. */
    void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ads));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Back returns to the editor. */
    @Override
    public void onBackPressed() {
        // An interstitial that has not loaded yet is skipped, and back goes on at once. When it
        // has loaded, it is shown and the activity still finishes.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        super.onBackPressed();
    }

    /** Click handler for the Facebook share and like buttons. */
    public void myClickHandler(View view) {
        if (view.getId() == R.id.save_image_facebook) {
            Intent intent = new Intent(this, FacebookActivity.class);
            intent.putExtra("imagePath", imagePath);
            // The extra keys must match the ones FacebookActivity reads.
            intent.putExtra("insamplesize", inSampleSize);
            startActivity(intent);
        } else if (view.getId() == R.id.save_image_facebook_like) {
            startActivity(new Intent(this, FacebookLike.class));
        }
    }
}
