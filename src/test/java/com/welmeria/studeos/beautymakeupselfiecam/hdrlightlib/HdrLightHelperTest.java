/*
 * Tests HdrLightHelper from the curve tables up to whole presets. curve and table turn x,y pairs
 * into MyPoint arrays and then into 256-entry lookup tables through fillCurveTable. The spline
 * solver is checked against a hand-solved case, and loadPresets and the HdrParameter parcel are
 * checked against the bundled raw data. applyPreset and applyAdjustment are run on small generated
 * bitmaps, and their pixels are compared afterwards. colourful and pixels are shared helpers: one
 * builds a gradient picture, the other flattens a bitmap into row-major ARGB ints.
 */
package com.welmeria.studeos.beautymakeupselfiecam.hdrlightlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HdrLightHelperTest {

    /**
     * Consecutive ints are paired as x then y; an odd trailing value is dropped by the integer
     * division.
     */
    static MyPoint[] curve(int... xy) {
        MyPoint[] points = new MyPoint[xy.length / 2];
        for (int i = 0; i < points.length; i++)
            points[i] = new MyPoint(xy[2 * i], xy[2 * i + 1]);
        return points;
    }

    static int[] table(MyPoint[] points) {
        // The table has 256 entries so that every 8-bit channel value has one; fillCurveTable
        // fills the array passed in rather than returning a new one.
        int[] table = new int[256];
        HdrLightHelper.fillCurveTable(points, table);
        return table;
    }

    /** A 40x30 picture of colours changing across and down. */
    static Bitmap colourful() {
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 30; y++)
            for (int x = 0; x < 40; x++)
                bmp.setPixel(x, y, Color.rgb(x * 6, y * 8, 255 - x * 3));
        return bmp;
    }

    static int[] pixels(Bitmap bmp) {
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        // The stride equals the width, so rows are packed with no gaps and pixel (x, y) sits at y
        // * width + x.
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return pixels;
    }

    @Test
    public void fillCurveTableFollowsTheSplineThroughThePoints() {
        // Two points from (0,0) to (256,256) make a straight line, so every entry must map to
        // itself.
        int[] identity = table(curve(0, 0, 256, 256));
        for (int i = 0; i < 256; i++)
            assertEquals(i, identity[i]);
        // Raising the middle point to 192 bends the curve upward, so no entry may fall below its
        // own index.
        int[] raised = table(curve(0, 0, 128, 192, 256, 256));
        assertEquals(0, raised[0]);
        assertEquals(192, raised[128]);
        for (int i = 1; i < 256; i++)
            assertTrue(raised[i] >= i);
    }

    @Test
    public void fillCurveTableHoldsTheEndsFlatAndClamps() {
        // Outside the first and last points' x range the table holds their y: 35 below x 20, and
        // 220 from 200 up.
        int[] flat = table(curve(20, 35, 200, 220));
        for (int i = 0; i < 20; i++)
            assertEquals(35, flat[i]);
        for (int i = 200; i < 256; i++)
            assertEquals(220, flat[i]);
        // With the last point at 255 instead of 256, the top entry still lands exactly on that
        // point's y.
        assertEquals(220, table(curve(0, 0, 255, 220))[255]);
        // A line from -100 to 400 over 256 steps climbs about 1.95 per step, so entry 30 computes
        // near -41 and is clamped to 0, and entry 200 computes near 290 and is clamped to 255.
        int[] steep = table(curve(0, -100, 256, 400));
        assertEquals(0, steep[0]);
        assertEquals(0, steep[30]);
        assertEquals(255, steep[200]);
        assertEquals(255, steep[255]);
    }

    @Test
    public void computeSplineSecondDerivativesOfAKnownSpline() {
        // Natural spline through (0,0) (1,1) (2,0) (3,1): z1 = -4, z2 = 4, both ends 0.
        assertArrayEquals(new double[]{0, -4, 4, 0},
                HdrLightHelper.computeSplineSecondDerivatives(curve(0, 0, 1, 1, 2, 0, 3, 1)), 1e-9);
    }

    @Test
    public void loadPresetsGivesTheFortyNinePresetsInOrder() {
        // The presets come back as a list indexed by number, the same numbers the applyPreset
        // tests below pass.
        ArrayList<HdrParameter> presets = HdrLightHelper.loadPresets(RuntimeEnvironment.getApplication());
        assertEquals(49, presets.size());
        assertEquals(0f, presets.get(34).saturation, 0); // bw
        assertEquals(1, presets.get(28).plasmaType); // vignette
        assertEquals(-1, presets.get(0).offsetX);
        assertEquals(145, presets.get(0).redLut[128]); // autumn's red curve
    }

    @Test
    public void parcelRoundTripKeepsTheParameter() {
        HdrParameter autumn = HdrParameter.loadFromRaw(RuntimeEnvironment.getApplication(),
                com.welmeria.studeos.beautymakeupselfiecam.R.raw.autumn);
        Parcel parcel = Parcel.obtain();
        autumn.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        HdrParameter copy = (HdrParameter) HdrParameter.CREATOR.createFromParcel(parcel);
        assertEquals(autumn.warmth, copy.warmth, 0);
        assertEquals(autumn.saturation, copy.saturation, 0);
        assertEquals(autumn.smoothRadius, copy.smoothRadius, 0);
        assertEquals(1f, copy.getIntensity(), 0);
        assertEquals(-1, copy.marginY);
        assertEquals(3, copy.redCurve.length);
        // The curve point (128,145) matches redLut[128] = 145 in the preset test, since the table
        // passes through its control points.
        assertEquals(new MyPoint(128, 145), copy.redCurve[1]);
        assertEquals(new MyPoint(256, 230), copy.blueCurve[2]);
    }

    @Test
    public void aGreyscalePresetMakesEveryPixelGrey() {
        Bitmap bmp = colourful();
        new HdrLightHelper(RuntimeEnvironment.getApplication()).applyPreset(bmp, 41); // bw9: HDR, contrast, vignette
        // Grey means equal red, green and blue in every pixel, so any colour left over from the
        // gradient source fails here.
        for (int p : pixels(bmp)) {
            assertEquals(Color.red(p), Color.green(p));
            assertEquals(Color.green(p), Color.blue(p));
        }
    }

    @Test
    public void intensityZeroChangesNothingAndOneChangesThePicture() {
        // A table rising from 40 to 200 remaps every channel, so at full intensity the colourful
        // picture cannot stay unchanged.
        int[] lut = table(curve(0, 40, 256, 200));
        for (float intensity : new float[]{0, 1}) {
            Bitmap bmp = colourful();
            // Only the last argument differs between the two passes, so it alone decides whether
            // the bitmap changes.
            HdrLightHelper.applyAdjustment(bmp, lut, lut, lut, lut, 30, 20, 10, 0.5f, 1.5f, 0.3f, 25, 1.5f,
                    1, 0.6f, 3, 0.85f, -1, -1, 39, 29, intensity);
            // A fresh colourful bitmap serves as the unchanged reference, since bmp was edited in
            // place.
            assertEquals(intensity == 0, Arrays.equals(pixels(colourful()), pixels(bmp)));
        }
    }

    @Test
    public void vignetteDarkensTheCornersAndKeepsTheCentre() {
        // An odd 41x41 size gives a single centre pixel at (20,20), which must keep its full 200.
        Bitmap bmp = Bitmap.createBitmap(41, 41, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(200, 200, 200));
        new HdrLightHelper(RuntimeEnvironment.getApplication()).applyPreset(bmp, 28);
        assertEquals(Color.rgb(200, 200, 200), bmp.getPixel(20, 20));
        assertEquals(Color.rgb(80, 80, 80), bmp.getPixel(0, 0));
        // The corner drops to 80 while the pixel halfway to it stays brighter, so the darkening
        // grows toward the edges.
        assertTrue(Color.red(bmp.getPixel(10, 10)) > 80);
    }

    @Test
    public void hdrModeDeepensADarkDotAndPaintModeOutlinesIt() {
        int[] identity = table(curve(0, 0, 256, 256));
        // Both modes run the same call on a grey 150 field with one darker 100 pixel in the
        // middle; only the mode argument changes.
        for (int mode = 1; mode <= 2; mode++) {
            Bitmap bmp = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.rgb(150, 150, 150));
            bmp.setPixel(10, 10, Color.rgb(100, 100, 100));
            HdrLightHelper.applyAdjustment(bmp, identity, identity, identity, identity, 0, 0, 0, 0, 1, 1, 0, 1,
                    mode, 0.9f, 2, 0.5f, -1, -1, 20, 20, 1);
            // mode 1: 100 + 0.5 * (100 - 148); mode 2: the blurred 148 halved as an edge
            assertEquals(mode == 1 ? 76 : 74, Color.red(bmp.getPixel(10, 10)));
            // A corner of the plain field must not fall below the blurred 148, so flat areas are
            // not darkened the way the dot is.
            assertFalse(Color.red(bmp.getPixel(0, 0)) < 148);
        }
    }
}
