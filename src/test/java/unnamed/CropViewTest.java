/*
 * Checks CropView's crop rectangle, which it reports in source pixels: bitmap pixels times the
 * sample factor. Ratio modes centre the largest crop of that ratio. Corner drags and pans arrive
 * as raw touch events and are converted back through the view scale. A photo that fails to load
 * still draws and takes touches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    // 1000x500 px at sample 2 in a 600x900 view: margin 40, inset 20, scale 0.56
    static CropView newView() {
        Bitmap bitmap = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        return new CropView(RuntimeEnvironment.getApplication(), null, 600, 900, bitmap, 2);
    }

    /**
     * Calls onTouchEvent directly with a single-pointer event at (x, y), skipping view dispatch.
     */
    static void touch(CropView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void ratioModesCentreTheLargestRectangleOfThatRatio() {
        CropView view = newView();
        // Before any mode is set, the crop is the whole 1000 x 500 bitmap, which is 2000 x 1000 in
        // source pixels.
        assertEquals(0, view.getLeftPos());
        assertEquals(2000, view.getRightPos());
        assertEquals(1000, view.getBottomPos());
        // Mode 1 is a square: the largest one is 1000 source px high, centred at left (2000 -
        // 1000) / 2 = 500.
        view.setMode(1);
        assertEquals(1000, view.getRightPos() - view.getLeftPos());
        assertEquals(1000, view.getBottomPos() - view.getTopPos());
        assertEquals(500, view.getLeftPos());
        view.setMode(3);
        // Mode 3 must give a height twice the width, within 4 px for rounding.
        assertEquals(2 * (view.getRightPos() - view.getLeftPos()), view.getBottomPos() - view.getTopPos(), 4);
        // Mode 11 is refused, and the previous mode, 3, stays.
        view.setMode(11);
        assertEquals(3, view.mode);
    }

    @Test
    public void draggingACornerGivesTheCropInSourcePixels() {
        CropView view = newView();
        // top-left corner from (20,20) to (76,48): 100 and 50 bitmap px, 200 and 100 source px
        touch(view, MotionEvent.ACTION_DOWN, 21, 21);
        touch(view, MotionEvent.ACTION_MOVE, 76, 48);
        touch(view, MotionEvent.ACTION_UP, 76, 48);
        assertEquals(200, view.getLeftPos());
        assertEquals(100, view.getTopPos());
        assertEquals(2000, view.getRightPos());
        // a pan inside the crop moves it, clamped at the image edge
        touch(view, MotionEvent.ACTION_DOWN, 300, 150);
        touch(view, MotionEvent.ACTION_MOVE, 200, 150);
        assertEquals(0, view.getLeftPos());
        assertEquals(1800, view.getRightPos());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoThatCannotBeDecodedLeavesAnEmptyCropThatDrawsAndTakesTouches() {
        // A path that does not exist, a null bitmap and sample 1. Nothing may throw, and the crop
        // stays empty with right at 0.
        CropView view = new CropView(RuntimeEnvironment.getApplication(), "/no/such/photo.jpg", 600, 900, null, 1);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        touch(view, MotionEvent.ACTION_DOWN, 30, 30);
        touch(view, MotionEvent.ACTION_UP, 30, 30);
        view.setMode(1);
        assertEquals(0, view.getRightPos());
    }
}
