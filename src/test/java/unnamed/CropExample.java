/*
 * A runnable example rather than a check. It hosts CropFragment in a bare activity, presses the
 * ratio button chosen by a system property, presses apply and prints what CropListener reports.
 * The main looper is then drained so that pending work finishes. Finally the decor view is drawn
 * into a bitmap and written out as a PNG.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example host of CropFragment: mvn -q test -Dtest=CropExample [-Dphoto=path] [-Dratio=1..11].
 * Picks a ratio, prints the crop that CropListener reports and writes target/crop-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropExample {

    @Test
    public void run() throws Exception {
        String photo = System.getProperty("photo");
        // Without -Dphoto, a plain blue 800 x 600 bitmap is used; BitmapFactory returns null for a
        // file it cannot decode.
        Bitmap bitmap = photo != null ? BitmapFactory.decodeFile(photo) : Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        if (photo == null) bitmap.eraseColor(Color.rgb(90, 140, 200));
        // CropFragment sizes its CropView from the whole screen height, so the host has no action bar.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the activity before setup runs onCreate, which is when it shapes the
        // window.
        host.get().setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        FragmentActivity activity = host.setup().get();
        CropFragment fragment = new CropFragment();
        fragment.setBitmap(bitmap);
        fragment.setCropListener(new CropFragment.CropListener() {
            public void onCancelled() { System.out.println("crop cancelled"); }
            public void onCropped(int left, int top, int right, int bottom) {
                System.out.println("crop: left " + left + ", top " + top + ", right " + right + ", bottom " + bottom);
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // ratio picks one of the buttons 1..11 and defaults to 2; buttons[ratio - 1] throws for
        // any value outside that range.
        int ratio = Integer.getInteger("ratio", 2);
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11};
        // The ratio button is clicked before apply, so the reported crop uses that ratio.
        activity.findViewById(buttons[ratio - 1]).performClick();
        activity.findViewById(R.id.button_apply_action).performClick();

        // Runs the queued main-thread work so that layout and view state are current before the
        // screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole window, fragment included, at its laid-out size.
        root.draw(new Canvas(screen));
        PolygonCropExample.write(screen, "target/crop-example.png");
    }
}
