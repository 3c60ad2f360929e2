/*
 * Serves as the app's start screen: it picks an image through the ImageSelectActivity base class
 * and sends it to BeautyActivity, and it wires the banner ad, an interstitial ad, the promo
 * button, and buttons for saved work, gift, privacy policy and rating. The interstitial ad gates
 * three actions: opening saved work, the gallery chooser and the camera. If an ad is loaded, the
 * action runs only after the ad closes, and a fresh ad is requested first. Otherwise the action
 * runs at once. The interstitialAd field is replaced on each load and is first filled in onCreate.
 */
package com.welmeria.studeos.beautymakeupselfiecam.beauty;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmeria.studeos.beautymakeupselfiecam.ActivityMainGift;
import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.cretion.MyWorkActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elvalia.beautylib.BeautyActivity;

import unnamed.AssetLoader;
import unnamed.PickerFragmentHelper;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.ImageSelectActivity;
import unnamed.PromoData;
import unnamed.PromoHelper;

public class SelectBeautyImage extends ImageSelectActivity {
    private static final String TAG = SelectBeautyImage.class.getSimpleName();

    PromoData promoData;
    private AdView adView;

    /**
     * Shows the banner only when isNetworkConnected is true and removes it from layout (GONE)
     * otherwise. In this class it is called only once, from onCreate, so later network changes do
     * not update the banner.
     */
    public void updateAdVisibility(){
        if(isNetworkConnected()){
            adView.setVisibility(View.VISIBLE);
        } else adView.setVisibility(View.GONE);
    }

    /**
     * Counts only mobile and Wi-Fi transports, and only in the CONNECTED state. Any other
     * transport, or a CONNECTING state, gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)  getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        // Devices without a mobile or Wi-Fi radio report no info for that type
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // If either info object is null, that transport counts as disconnected, so the method
        // never dereferences it.
        return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    private InterstitialAd interstitialAd;
    int[] sampleImages ={ R.drawable.show_0, R.drawable.show_1, R.drawable.show_2 };
    private TextView privacyPolicyText;
    private ImageView creationButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        new AssetLoader(this);

        super.onCreate(savedInstanceState);
        // Keeps the returned PromoData so that myClickHandler can pass it to PromoHelper.openPromo
        // when the promo image is tapped.
        promoData = PromoHelper.setupPromoButton(getApplicationContext(),
                "/beauty_makeup/",
                findViewById (R.id.promo_button_text),
                findViewById (R.id.promo_button_image),
                1
        );



        adView =findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
                // The banner is requested even when offline; updateAdVisibility only decides
                // whether it is shown.
                adView.loadAd(adRequest);
                // Update the advertisment view based on networkconnection
                updateAdVisibility();

        creationButton=findViewById(R.id.creation);

        creationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the interstitial is loaded, attach a close listener that continues to
                // MyWorkActivity and then show the ad. If it is not loaded, for example while the
                // request is still in flight, go straight to MyWorkActivity.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            super.onAdClosed();
                            // Reloading replaces the interstitialAd field with a new instance
                            // before navigating, so a fresh ad is loading for the next gated
                            // action.
                            loadInterstitialAd();
                            Intent intent = new Intent(SelectBeautyImage.this, MyWorkActivity.class);
                            startActivity(intent);


                        }
                    });

                    interstitialAd.show();

                } else {
                    Intent intent = new Intent(SelectBeautyImage.this, MyWorkActivity.class);
                    startActivity(intent);


                 }


            }
        });

       privacyPolicyText=findViewById(R.id.privacy_policy);
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address held in the PRIVACYPOLICY string resource with ACTION_VIEW,
                // letting the system pick a handler such as a browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.PRIVACYPOLICY)));
                startActivity(browserIntent);


            }
        });

        ImageView btn_gift=findViewById(R.id.btn_gitft);

        // Creates the first interstitial instance that the click handlers above read through the
        // field.
        loadInterstitialAd();

        btn_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(SelectBeautyImage.this,ActivityMainGift.class);
                startActivity(i);
            }


        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_beauty_image;
    }

    @Override
    protected void onImageSelected() {
        // The computed limit is passed to the editor as the MAX_SIZE extra.
        int maxImageSize=AppUtils.getMaxImageSize(activity,1,650.0F);

        // Sends the selected image path with isSession=false, and starts the editor for a result
        // under request code 45.
        Intent intent = new Intent(getApplicationContext(), BeautyActivity.class);
        intent.putExtra("selectedImagePath", selectedImage.path);
        intent.putExtra("isSession",false);
        intent.putExtra("MAX_SIZE",maxImageSize);
        AppUtils.freeMemory(activity);
        startActivityForResult(intent, 45);
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.colmir_gallery_fragment_container;
    }

    @Override
    public String getCropMode() {
        return "NO_CROP_ON_RESULT_AFTER_EDIT";
    }

    /**
     * Dispatches clicks by view id. The gallery button (colmir_mirror) and the camera button
     * (colmir_mirror_camera) are gated by the interstitial in the same show-then-continue way as
     * the saved-work button. The collage and shape buttons open the picker fragment directly. Ids
     * not listed here do nothing.
     */
    @Override
    public void myClickHandler(View v) {
        int id = v.getId();
        if (id == R.id.colmir_mirror) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                        super.onAdClosed();
                        loadInterstitialAd();
                        Intent photoPickerIntent = new Intent();
                        photoPickerIntent.setType("image/*");
                        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                        // The chooser result comes back under request code 101, separate from the
                        // camera's 51 and the editor's 45.
                        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 101);
                    }
                });

                interstitialAd.show();

            } else {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 101);
            }
        } else if (id == R.id.colmir_collage) {
            // The boolean passed is true unless DeviceUtils reports a low-memory device. The
            // created fragment replaces pickerFragment.
            this.pickerFragment = PickerFragmentHelper.addPickerFragment(this, R.id.colmir_gallery_fragment_container, this.pickerListener, !DeviceUtils.isLowMemoryDevice(this.activity));
        } else if (id == R.id.colmir_shape) {
            this.pickerFragment = PickerFragmentHelper.addPickerFragment(this, R.id.colmir_gallery_fragment_container, this.pickerListener, !DeviceUtils.isLowMemoryDevice(this.activity));
            // Shape mode is switched on only after the fragment exists, so this branch differs
            // from the collage branch only by this call.
            this.pickerFragment.setShapeMode(true);
        } else if (id == R.id.colmir_mirror_camera) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                        super.onAdClosed();
                        loadInterstitialAd();
                        openCamera(51);
                    }
                });

                interstitialAd.show();

            } else {
                openCamera(51);
            }
        } else if (id ==R.id.colmir_rate){

            Intent intent=new Intent("android.intent.action.VIEW");
            if (AppUtils.isAmazonDevice(activity))
            {
                intent.setData(Uri.parse("amzn://apps/android?p="+getPackageName().toLowerCase()));
            }
            else
            {
                intent.setData(Uri.parse("market://details?id="+getPackageName().toLowerCase()));
            }
            startActivity(intent);

            //rate us button handle here

        }
        else if (id == R.id.promo_button_image) {
            PromoHelper.openPromo(promoData , this);
        }
    }

    /**
     * Each call discards the previous instance and starts an asynchronous load, so isLoaded stays
     * false until that load finishes.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(SelectBeautyImage.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ads));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
