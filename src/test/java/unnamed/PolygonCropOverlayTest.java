/*
 * Checks PolygonCropOverlay, a collage cell that clips a red 100 x 100 image to its outline and
 * lets actions move the image. Each clip mode is drawn onto a clear 200 x 200 canvas and then
 * probed: red where the image shows, 0 where the clip removed it. The last test follows the image
 * matrix and the codes that handleAction returns as it rotates, mirrors, zooms and nudges the
 * image.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolygonCropOverlayTest {

    static Bitmap image() {
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        return image;
    }

    /**
     * Corners clockwise on screen, starting at the top-left.
     */
    static PointF[] rect(float left, float top, float right, float bottom) {
        return new PointF[]{new PointF(left, top), new PointF(right, top), new PointF(right, bottom), new PointF(left, bottom)};
    }

    /**
     * Builds an overlay over a fresh red image with the given clip mode for a 200 x 200 canvas.
     */
    static PolygonCropOverlay overlay(PointF[] points, int mode) {
        return new PolygonCropOverlay(points, image(), null, 0, 0, false, 0, false, null, null, 720, mode, false, 200, 200);
    }

    /** Draws the cell on a clear 200 x 200 canvas. */
    static Bitmap draw(PolygonCropOverlay overlay) {
        return draw(overlay, false);
    }

    /**
     * Draws at the canvas's current save count; stroke also asks for the outline stroke.
     */
    static Bitmap draw(PolygonCropOverlay overlay, boolean stroke) {
        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        overlay.draw(canvas, 200, 200, canvas.getSaveCount(), false, false, stroke);
        return out;
    }

    @Test
    public void polygonModesClipToTheOutlineInsetByOnceOrTwiceTheInset() {
        // the same triangle clockwise and counter-clockwise
        PointF[] clockwise = {new PointF(20, 20), new PointF(180, 20), new PointF(100, 180)};
        PointF[] counterClockwise = {clockwise[2], clockwise[1], clockwise[0]};
        // Mode 1 insets the edges by the 10 px inset once and mode 4 twice; the opposite windings
        // check that the inset goes inward either way.
        PolygonCropOverlay once = overlay(clockwise, 1), twice = overlay(counterClockwise, 4);
        once.insetOutline(10, 1, 1);
        twice.insetOutline(10, 1, 1);
        Bitmap one = draw(once), two = draw(twice);
        // The top edge is at y 20. Inset once, it moves to 30, so y 35 is red and y 25 clear.
        // Inset twice, it moves to 40, so y 35 is clear but y 60 is still red.
        assertEquals(Color.RED, one.getPixel(100, 60));
        assertEquals(Color.RED, one.getPixel(100, 35));
        assertEquals(0, one.getPixel(100, 25));
        assertEquals(0, one.getPixel(10, 10));
        assertEquals(Color.RED, two.getPixel(100, 60));
        assertEquals(0, two.getPixel(100, 35));
    }

    @Test
    public void rectangleModeClipsToTheInsetRectangle() {
        // An inset of 10 turns 20..180 x 20..120 into 30..170 x 30..110. So (35, 35) is red, (25,
        // 25) falls in the margin, and (100, 150) lies below the cell.
        PolygonCropOverlay overlay = overlay(rect(20, 20, 180, 120), 2);
        overlay.insetOutline(10, 1, 1);
        Bitmap out = draw(overlay);
        assertEquals(Color.RED, out.getPixel(35, 35));
        assertEquals(0, out.getPixel(25, 25));
        assertEquals(0, out.getPixel(100, 150));
    }

    @Test
    public void maskModeClipsToTheMaskFittedInTheCell() {
        // left half opaque, fitted 4x into the 200 x 200 cell
        Bitmap mask = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        canvas.clipRect(0, 0, 25, 50);
        canvas.drawColor(Color.BLACK);
        // The mask's 25 opaque columns scale by 200 / 50 = 4 to cover x 0..100, so x 50 is red and
        // x 150 clear.
        PolygonCropOverlay overlay = overlay(rect(0, 0, 200, 200), 3);
        overlay.setMaskBitmap(mask);
        Bitmap out = draw(overlay);
        assertEquals(Color.RED, out.getPixel(50, 100));
        assertEquals(0, out.getPixel(150, 100));
    }

    @Test
    public void shapeModeClipsToTheStrokeStyleShapeAndStrokesItsOutline() {
        // style 0, the circle, in a 160 x 160 cell
        PolygonCropOverlay overlay = new PolygonCropOverlay(rect(20, 20, 180, 180), image(), null, 0, 0, false, 0, false,
                null, null, 720, false, 0, 200, 200);
        // A circle of radius 80 centred at (100, 100). (100, 25) is 75 from the centre and shows;
        // the corner (25, 25) and the point (10, 100) do not. With no stroke, (100, 18), just
        // above the top, is clear.
        Bitmap out = draw(overlay);
        assertEquals(Color.RED, out.getPixel(100, 100));
        assertEquals(Color.RED, out.getPixel(100, 25));
        assertEquals(0, out.getPixel(25, 25));
        assertEquals(0, out.getPixel(10, 100));
        assertEquals(0, out.getPixel(100, 18));
        // A 6 px blue stroke on the circle's edge at y 20 reaches y 18. The static fields are
        // restored in finally so that other tests draw with width 0 and white.
        StrokeStyle.strokeWidth = 6;
        StrokeStyle.strokeColor = Color.BLUE;
        try {
            out = draw(overlay, true);
        } finally {
            StrokeStyle.strokeWidth = 0;
            StrokeStyle.strokeColor = Color.WHITE;
        }
        assertEquals(Color.BLUE, out.getPixel(100, 18));
        assertEquals(Color.RED, out.getPixel(100, 100));
    }

    /** Where the image's x or y unit vector ends up on the canvas. */
    static float[] direction(PolygonCropOverlay overlay, float x, float y) {
        float[] vector = {x, y};
        overlay.imageMatrix.mapVectors(vector);
        return vector;
    }

    // a 100 x 100 image covering a 200 x 100 cell: scale 2, from (0, -50) to (200, 150), zoom 2..8
    @Test
    public void actionsRotateMirrorZoomAndNudgeTheImage() {
        PolygonCropOverlay overlay = overlay(rect(0, 0, 200, 100), 1);
        // The scaled image reaches y 150, past the cell's 100, and the check follows the image: y
        // 140 counts as inside and y 160 does not.
        assertTrue(overlay.containsPoint(100, 140));
        assertFalse(overlay.containsPoint(100, 160));

        // Action 2 turns the x axis onto +y, a quarter turn. With actions 3 and 4 after it, x
        // points to -x and y to +y, and action 5 then flips y.
        overlay.handleAction(2);
        assertArrayEquals(new float[]{0, 2}, direction(overlay, 1, 0), 0.001f);
        overlay.handleAction(3);
        overlay.handleAction(4);
        assertArrayEquals(new float[]{-2, 0}, direction(overlay, 1, 0), 0.001f);
        assertArrayEquals(new float[]{0, 2}, direction(overlay, 0, 1), 0.001f);
        overlay.handleAction(5);
        assertArrayEquals(new float[]{0, -2}, direction(overlay, 0, 1), 0.001f);

        // A zoom-in returns 0 on success and takes the scale from 2 to 2.1. One zoom-out returns
        // to 2, and the next returns code 2 because 2 is the lowest scale.
        assertEquals(0, overlay.handleAction(8));
        assertEquals(2.1f, overlay.getScale(), 0.001f);
        overlay.handleAction(9);
        assertEquals(2, overlay.handleAction(9));
        // steps counts the successful zoom-ins. It takes 29 of them to go from 2 to the cap of 8,
        // so the step is not a fixed 0.1. This matches 5% per step: 2 × 1.05^28 ≈ 7.84, and the
        // 29th step is held at 8.
        int steps = 0;
        while (overlay.handleAction(8) == 0) steps++;
        assertEquals(29, steps);
        assertEquals(8f, overlay.getScale(), 0.001f);

        // the image may not leave the cell: at scale 2 it fills the width, so it cannot move sideways
        overlay.handleAction(0);
        overlay.handleAction(1);
        assertEquals(3, overlay.handleAction(10));
        assertEquals(4, overlay.handleAction(11));
        assertEquals(0, overlay.handleAction(12));
        assertArrayEquals(new float[]{100, 49}, new float[]{overlay.getCenter().x, overlay.getCenter().y}, 0.001f);
    }
}
