/*
 * Drives FacebookActivity under Robolectric. start opens it with an image path and a sample size
 * of 2, and upload types a caption, clicks the upload button and drains the main looper so that
 * posted work and toasts land before the checks. One test writes a real 100x60 PNG and expects it
 * shown at half width, with one toast per upload. The other passes an empty file, expects no
 * toast, and checks that cancel finishes the activity.
 */
package com.welmeria.studeos.beautymakeupselfiecam.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FacebookActivity start(String path) {
        // A sample size of 2 is why the shown bitmap is 50 pixels wide: the 100-pixel PNG is
        // decoded at half size.
        Intent intent = new Intent().putExtra("imagePath", path).putExtra("insamplesize", 2);
        return Robolectric.buildActivity(FacebookActivity.class, intent).setup().get();
    }

    private void upload(FacebookActivity activity, String caption) {
        ((EditText) activity.findViewById(R.id.captionText)).setText(caption);
        activity.findViewById(R.id.fb_upload).performClick();
        // Idling the main looper runs whatever the click posted, so toasts are counted only after
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsThePhotoThenSignsInAndSharesItWithOrWithoutCaption() throws Exception {
        File photo = folder.newFile("photo.png");
        // try-with-resources closes the stream, so the PNG is fully on disk before the activity
        // decodes it.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FacebookActivity activity = start(photo.getPath());
        ImageView view = activity.findViewById(R.id.fbImageView);
        assertEquals(50, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        upload(activity, "My new look");
        assertEquals(activity.getString(R.string.facebook_updated), ShadowToast.getTextOfLatestToast());
        // An empty caption is still shared, which the second toast confirms.
        upload(activity, "");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aPhotoThatCannotBeReadIsNotSharedAndCancelCloses() throws Exception {
        // newFile creates a zero-byte file that cannot decode into a bitmap, so the upload must
        // not go ahead and no toast appears.
        FacebookActivity activity = start(folder.newFile("empty.png").getPath());
        upload(activity, "My new look");
        assertEquals(0, ShadowToast.shownToastCount());

        activity.findViewById(R.id.fb_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
