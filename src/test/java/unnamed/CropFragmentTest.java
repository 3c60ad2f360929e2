/*
 * Checks CropFragment inside a Robolectric activity. Choosing a ratio and pressing apply reports
 * one crop to the listener, and cancel reports a cancel. A stop-and-restart of the activity must
 * leave a single CropView in its container.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {

    @Test
    public void reportsTheCropOfTheChosenRatioAndTheCancel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Listener calls are recorded in order, crops as int arrays and the cancel as a string, so
        // both the sequence and the values can be checked.
        final List<Object> calls = new ArrayList<>();
        CropFragment fragment = new CropFragment();
        fragment.setBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        fragment.setCropListener(new CropFragment.CropListener() {
            public void onCancelled() { calls.add("cancelled"); }
            public void onCropped(int left, int top, int right, int bottom) {
                calls.add(new int[] {left, top, right, bottom});
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        activity.findViewById(R.id.button2).performClick();
        activity.findViewById(R.id.button_apply_action).performClick();
        activity.findViewById(R.id.button_cancel_action).performClick();

        assertEquals(2, calls.size());
        // Button 2 gives the 200 x 200 square centred in the 400 x 200 bitmap, with (400 - 200) /
        // 2 = 100 trimmed from each side.
        assertArrayEquals(new int[] {100, 0, 300, 200}, (int[]) calls.get(0));
        assertEquals("cancelled", calls.get(1));
    }

    @Test
    public void returningToTheScreenKeepsOneCropView() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        CropFragment fragment = new CropFragment();
        fragment.setBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The pause, stop, restart, start and resume cycle runs the fragment's start and resume
        // callbacks again, yet the container must still hold one child, not a second CropView.
        host.pause().stop().restart().start().resume();
        assertEquals(1, ((ViewGroup) host.get().findViewById(R.id.crop_view_container)).getChildCount());
    }
}
