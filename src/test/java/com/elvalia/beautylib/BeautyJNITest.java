/*
 * Runs the static calls of BeautyJNI on bitmaps drawn in Robolectric's native graphics mode and
 * checks each result against the known geometry of the drawing. The first test paints a face-like
 * picture and checks the 43 points that FaceData builds from the returned landmarks and box
 * against the drawn eyes and mouth. It then repaints the picture into cases that must give a count
 * of zero. The other tests check a call that must lower noise while keeping an edge, a per-channel
 * difference written back into its first array, and an offset search for a dark disc. centre and
 * spread reduce point lists and pixel columns to numbers the asserts compare.
 */
package com.elvalia.beautylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BrushDab;
import unnamed.FaceData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyJNITest {

    /**
     * The path is relative, so the tests expect to run from the module root, where src/main/assets
     * lies.
     */
    static final String MODEL = "src/main/assets/sp1.dat";

    @Test
    public void detectionPlacesTheMeanShapeOnTheEyesAndMouthOfTheSkinRegion() {
        // The drawing is 400 by 300 on a blue ground: a skin oval over x 120..280 and y 40..260
        // with a neck rectangle below it, a dark band over its top, dark eye discs of radius 10 at
        // (165,140) and (235,140), and a red mouth oval centred at (200,210). These centres are
        // the expected values below.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(0xFF4060A0);
        Paint paint = new Paint();
        paint.setColor(0xFFE0AC90);
        canvas.drawOval(120, 40, 280, 260, paint);
        canvas.drawRect(170, 240, 230, 300, paint);
        paint.setColor(0xFF202020);
        canvas.drawRect(110, 30, 290, 75, paint);
        canvas.drawCircle(165, 140, 10, paint);
        canvas.drawCircle(235, 140, 10, paint);
        paint.setColor(0xFF902030);
        canvas.drawOval(170, 200, 230, 220, paint);

        // hair above and a neck below do not move the eyes and the mouth off the drawn ones
        assertEquals(1, BeautyJNI.a(photo, MODEL));
        // A four-int box is expected after a count of 1, and FaceData is built from the index-0
        // landmark array together with that box.
        int[] box = BeautyJNI.a();
        assertEquals(4, box.length);
        FaceData face = new FaceData(BeautyJNI.a(0), box);
        // Each group is averaged by centre and must land within 3 pixels of its drawn centre on
        // both axes.
        assertEquals(43, face.points.size());
        assertArrayEquals(new float[] {165, 140}, centre(face.getLeftEye()), 3);
        assertArrayEquals(new float[] {235, 140}, centre(face.getRightEye()), 3);
        assertArrayEquals(new float[] {200, 210}, centre(face.getMouth()), 3);
        // Every point must lie inside the face bounds; the casts truncate the float coordinates
        // toward zero before the integer contains check.
        for (BrushDab point : face.points) {
            assertTrue(face.getFaceBounds().contains((int) point.getPoint().x, (int) point.getPoint().y));
        }
        // FaceData's order: the nose between the eyes and the mouth, the outline outside the eyes
        assertTrue(centre(face.getLeftEye())[1] < centre(face.getNose())[1]);
        assertTrue(centre(face.getNose())[1] < centre(face.getMouth())[1]);
        assertTrue(face.getOuterCorners().get(2).getPoint().x < face.getLeftEye().get(0).getPoint().x);

        // a skin region without an eye pair is no face
        paint.setColor(0xFFE0AC90);
        // A skin disc of radius 11 covers the whole radius-10 left eye, so only one dark eye is
        // left and the expected count drops to 0.
        canvas.drawCircle(165, 140, 11, paint);
        assertEquals(0, BeautyJNI.a(photo, MODEL));
        // a flat picture, grey or skin-coloured, has no face, and the earlier boxes are gone
        photo.eraseColor(0xFF808080);
        assertEquals(0, BeautyJNI.a(photo, MODEL));
        photo.eraseColor(0xFFE0AC90);
        assertEquals(0, BeautyJNI.a(photo, MODEL));
        // After a zero count the box array is empty, yet the index-0 landmark call still returns
        // 86 values, twice the 43 points counted above.
        assertEquals(0, BeautyJNI.a().length);
        assertEquals(86, BeautyJNI.a(0).length);
    }

    /**
     * Each coordinate is divided by the count before it is added, and an empty list skips the loop
     * and returns (0,0) without dividing by zero.
     */
    static float[] centre(java.util.List<BrushDab> points) {
        float x = 0, y = 0;
        for (BrushDab point : points) {
            x += point.getPoint().x / points.size();
            y += point.getPoint().y / points.size();
        }
        return new float[] {x, y};
    }

    @Test
    public void smoothingLowersNoiseKeepsAHardEdgeAndLeavesItsInput() {
        // The 40 by 20 grey strip has columns 0..19 at 60 and columns 20..39 at 200. Each pixel is
        // jittered by -20..+20, since nextInt(41) gives 0..40, and the fixed seed makes every run
        // draw the same noise.
        int w = 40, h = 20;
        int[] px = new int[w * h];
        Random random = new Random(1);
        for (int i = 0; i < px.length; i++) {
            int v = (i % w < 20 ? 60 : 200) + random.nextInt(41) - 20;
            px[i] = Color.rgb(v, v, v);
        }
        // The clone lets the next assert prove that the input array comes back unchanged.
        int[] before = px.clone();
        int[] smooth = BeautyJNI.a(px, w, h, 3, 4);
        assertArrayEquals(before, px);
        // Columns 5 and 30 lie in the middle of each half, so their spread measures noise alone,
        // and the returned pixels must at least halve it.
        assertTrue(spread(smooth, w, 5) * 2 < spread(px, w, 5));
        assertTrue(spread(smooth, w, 30) * 2 < spread(px, w, 30));
        // Column 19 must stay under 90 and column 20 above 170 on every row, so the step from 60
        // to 200 may not blur across the edge.
        for (int y = 0; y < h; y++) {
            assertTrue(Color.red(smooth[y * w + 19]) < 90);
            assertTrue(Color.red(smooth[y * w + 20]) > 170);
        }
    }

    /** Standard deviation of the red channel over the 11 columns around x. */
    static double spread(int[] px, int w, int x) {
        // The variance is the mean of the squares minus the square of the mean. n is 11 per row
        // when all of x-5..x+5 lie in the row, and 0 when no column matches, which makes the
        // result NaN.
        double sum = 0, squares = 0;
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            if (Math.abs(i % w - x) > 5) continue;
            sum += Color.red(px[i]);
            squares += Color.red(px[i]) * Color.red(px[i]);
            n++;
        }
        return Math.sqrt(squares / n - (sum / n) * (sum / n));
    }

    @Test
    public void differenceIsPerChannelClampedAtZero() {
        // Per channel the expected values are 100-30=70, 50-80 clamped to 0 and 200-200=0.
        // Subtracting black leaves the second pixel as it was, and the results must appear in x
        // itself.
        int[] x = {Color.rgb(100, 50, 200), Color.rgb(10, 20, 30)};
        BeautyJNI.a(x, new int[] {Color.rgb(30, 80, 200), Color.rgb(0, 0, 0)});
        assertArrayEquals(new int[] {Color.rgb(70, 0, 0), Color.rgb(10, 20, 30)}, x);
    }

    @Test
    public void irisSearchFindsTheDarkDiscInsideTheBox() {
        // The dark disc of radius 6 sits at (45,22) and the box starts at (10,8), so the expected
        // offset is 45-10=35 and 22-8=14, each within 1 pixel.
        Bitmap eye = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        eye.eraseColor(0xFFF0D0C0);
        Paint paint = new Paint();
        paint.setColor(0xFF302010);
        new Canvas(eye).drawCircle(45, 22, 6, paint);
        int[] offset = BeautyJNI.a(eye, 10, 8, 60, 26);
        assertEquals(35, offset[0], 1);
        assertEquals(14, offset[1], 1);
    }
}
