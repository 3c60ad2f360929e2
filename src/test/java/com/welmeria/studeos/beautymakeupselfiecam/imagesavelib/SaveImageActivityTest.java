/*
 * Tests SaveImageActivity with a red 100x60 PNG that is written to a temporary folder and passed
 * as imagePath, plus two ad flags. The checks cover the image shown at full size, the intents
 * started by the share and like buttons, which ad objects exist with and without ads, and Back
 * finishing the activity when no ad child is present.
 */
package com.welmeria.studeos.beautymakeupselfiecam.imagesavelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.welmeria.studeos.beautymakeupselfiecam.facebook.FacebookActivity;
import com.welmeria.studeos.beautymakeupselfiecam.facebook.FacebookLike;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveImageActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes a small saved image and opens the screen with the extras the editor passes. */
    private SaveImageActivity start(boolean ads) throws Exception {
        File saved = new File(folder.getRoot(), "saved.png");
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(saved)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // should_show_ads and show_inter_ad are both set from the one flag, so the tests never mix
        // native and interstitial settings.
        Intent intent = new Intent().putExtra("imagePath", saved.getPath())
                .putExtra("should_show_ads", ads).putExtra("show_inter_ad", ads);
        return Robolectric.buildActivity(SaveImageActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheSavedImage() throws Exception {
        Bitmap shown = ((BitmapDrawable) ((ImageView) start(false).findViewById(R.id.save_image_view))
                .getDrawable()).getBitmap();
        // A width of 100 means the saved image is shown without downsampling, and red at its
        // centre shows these are the file's pixels.
        assertEquals(100, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(50, 30));
    }

    @Test
    public void sharesTheSameImageToFacebookAndOpensTheFanPage() throws Exception {
        SaveImageActivity activity = start(false);
        activity.findViewById(R.id.save_image_facebook).performClick();
        // getNextStartedActivity takes intents in the order they were started, so the later call
        // sees only the like button's intent.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(activity.imagePath, share.getStringExtra("imagePath"));
        // The share screen gets the same path with a sample size of 1, so it decodes the image at
        // full size, unlike the 2 used in its own test.
        assertEquals(1, share.getIntExtra("insamplesize", 0));

        activity.findViewById(R.id.save_image_facebook_like).performClick();
        assertEquals(FacebookLike.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsLoadOnlyWhenAskedAndBackReturnsToTheEditor() throws Exception {
        SaveImageActivity noAds = start(false);
        // Without the flags neither the native loader nor the interstitial is created, and both
        // fields stay null.
        assertNull(noAds.nativeAdLoader);
        assertNull(noAds.interstitialAd);

        SaveImageActivity ads = start(true);
        assertNotNull(ads.nativeAdLoader);
        assertNotNull(ads.interstitialAd);
        // The stand-in serves no ad, so the container stays empty and Back still leaves at once.
        assertEquals(0, ((LinearLayout) ads.findViewById(R.id.save_image_native_advanced_ad_admob)).getChildCount());
        ads.onBackPressed();
        assertTrue(ads.isFinishing());
    }
}
