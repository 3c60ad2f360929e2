/*
 * Robolectric tests that drive the static BeautyRenderer helpers on small synthetic bitmaps and
 * pixel arrays. They run with native graphics so that real pixels can be read back and checked for
 * exact or near colour values. Shared helpers build landmark lists, solid bitmaps and a SRC_IN
 * paint. Several tests feed one helper's result into the next, as in path to bounds, or masked
 * region to blended patch.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyRendererTest {

    /**
     * Turns flat x, y pairs into landmarks indexed 0, 1, 2 and so on, so points(10, 10, 30, 10)
     * gives two dabs with indices 0 and 1; an odd count of values reads past the end of the array.
     */
    static List<BrushDab> points(float... xy) {
        List<BrushDab> list = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) list.add(new BrushDab(new PointF(xy[i], xy[i + 1]), i / 2));
        return list;
    }

    /**
     * A mutable ARGB_8888 bitmap of one solid colour, so any pixel the code under test changes
     * stands out.
     */
    static Bitmap filled(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * A paint whose SRC_IN mode keeps drawn colour only where the destination already has alpha;
     * it is handed to the helpers that take a second paint.
     */
    static Paint srcIn() {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return paint;
    }

    @Test
    public void pathsAndBoundsFollowTheLandmarksAndStayInTheBitmap() {
        Bitmap bitmap = filled(40, 40, Color.WHITE);
        Path path = BeautyRenderer.createPath(points(10, 10, 30, 10, 30, 30, 10, 30));
        // Each call builds a new Path, so offsetting one below cannot change another.
        assertNotSame(path, BeautyRenderer.createPath(points(10, 10, 30, 10, 30, 30, 10, 30)));
        new Canvas(bitmap).drawPath(path, new Paint());
        // The square 10..30 is filled with the default black paint: its centre turns black, while
        // (35, 20), outside it, stays white.
        assertEquals(Color.BLACK, bitmap.getPixel(20, 20));
        assertEquals(Color.WHITE, bitmap.getPixel(35, 20));

        // Bounds are the path's box grown by the padding and clipped to the bitmap: 10..30 padded
        // by 15 is -5..45, clamped to 0..40.
        assertEquals(new Rect(10, 10, 30, 30), BeautyRenderer.getBounds(path, bitmap, 0));
        assertEquals(new Rect(5, 5, 35, 35), BeautyRenderer.getBounds(path, bitmap, 5));
        assertEquals(new Rect(0, 0, 40, 40), BeautyRenderer.getBounds(path, bitmap, 15));
        // Moved to x 110..130, the box misses the 40 px bitmap entirely, so even with padding the
        // clamped result is empty.
        path.offset(100, 0);
        assertTrue(BeautyRenderer.getBounds(path, bitmap, 5).isEmpty());

        // an eye from (10, 20) to (30, 24), a nose 20 high: 10 px around the eye, clamped
        assertEquals(new Rect(0, 10, 40, 34), BeautyRenderer.getRegionBounds(points(10, 20, 30, 24), points(20, 20, 20, 40), bitmap));
    }

    @Test
    public void eyeBagRegionIsFilledWithItsAverageColourAndBlendedWithSoftEdges() {
        Bitmap src = filled(60, 60, Color.RED);
        new Canvas(src).clipRect(30, 0, 60, 60);
        // This clipped canvas paints only x 30..59 blue, leaving the left half red.
        Canvas halves = new Canvas(src);
        halves.clipRect(30, 0, 60, 60);
        halves.drawColor(Color.BLUE);
        // The 40 x 40 rect straddles the split with 20 columns of each colour, so red and blue
        // each average 255 × 20 / 40 = 127.5, taken as 127.
        Rect rect = new Rect(10, 10, 50, 50);
        int average = BeautyRenderer.getAverageColor(src, rect);
        assertEquals(Color.rgb(127, 0, 127), average);

        Paint fill = new Paint();
        fill.setColor(average);
        Path path = BeautyRenderer.createPath(points(20, 20, 40, 20, 40, 40, 20, 40));
        // out matches rect's 40 x 40 size, and the region lands in rect's own coordinates: source
        // (30, 30) maps to out (20, 20) and source (12, 12) to out (2, 2).
        Bitmap out = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas scratch = new Canvas();
        // The path is still in source coordinates here. Inside it, out shows the average-colour
        // fill; outside it, out keeps the red source.
        BeautyRenderer.drawMaskedRegion(scratch, path, rect, src, out, fill);
        assertEquals(average, out.getPixel(20, 20));
        assertEquals(Color.RED, out.getPixel(2, 2));

        // blendRegion works in out's coordinates, so the path is shifted by rect's origin first,
        // turning 20..40 into 10..30.
        path.offset(-rect.left, -rect.top);
        // The result is a new bitmap. It has about 150 alpha and the fill's red inside the path,
        // and is fully transparent at (1, 1), well outside the shape.
        Bitmap patch = BeautyRenderer.blendRegion(scratch, out, path, fill, srcIn(), 15);
        assertNotSame(out, patch);
        assertEquals(150, Color.alpha(patch.getPixel(20, 20)), 3);
        assertEquals(Color.red(average), Color.red(patch.getPixel(20, 20)), 3);
        assertEquals(0, Color.alpha(patch.getPixel(1, 1)));
    }

    @Test
    public void pixelBlendsKeepTheLayerShapeAndColourIt() {
        // blendPixels rewrites the layer array in place against the base pixels; the checks cover
        // opacity, grey balance and hue.
        int grey = Color.rgb(128, 128, 128);
        int[] layer = {Color.argb(200, 255, 255, 255), 0, Color.argb(200, 200, 0, 0)};
        BeautyRenderer.blendPixels(new int[] {grey, grey, grey}, layer);
        // The layer's alpha is kept: 200 stays 200 and the clear pixel stays clear. White over
        // grey stays neutral, red equal to blue, and the red layer pixel stays reddish.
        assertEquals(200, Color.alpha(layer[0]));
        assertTrue(Color.red(layer[0]) > 180 && Color.red(layer[0]) == Color.blue(layer[0]));
        assertEquals(0, Color.alpha(layer[1]));
        assertTrue(Color.red(layer[2]) > 128 && Color.green(layer[2]) < 128);

        // tintPixels replaces each pixel's RGB with the tint and keeps its alpha, even at alpha 0.
        // The second tint fully replaces the first, so only green remains.
        int[] lens = {Color.argb(90, 10, 20, 30), 0};
        BeautyRenderer.tintPixels(lens, Color.BLUE);
        BeautyRenderer.tintPixels(lens, Color.GREEN);
        assertArrayEquals(new int[] {Color.argb(90, 0, 255, 0), Color.argb(0, 0, 255, 0)}, lens);

        // foundation: the colour, a white mask over it, half of each at the blurred edge
        int tan = 0xFFC68642, edge = Color.rgb((0xC6 + 255) / 2, (0x86 + 255) / 2, (0x42 + 255) / 2);
        int[] face = {grey, grey, grey};
        int[] foundation = {tan, Color.WHITE, edge};
        // With the last argument 1, white in the layer means no makeup. The tan pixel becomes the
        // half-way mix with grey at full alpha, white turns clear, and the half-white edge gets
        // about half alpha, 128 ± 2.
        BeautyRenderer.applyMakeupColor(face, foundation, 3, 1, 1);
        assertEquals(Color.rgb((128 + 0xC6) / 2, (128 + 0x86) / 2, (128 + 0x42) / 2), foundation[0]);
        assertEquals(0, Color.alpha(foundation[1]));
        assertEquals(128, Color.alpha(foundation[2]), 2);
        int[] whitening = {Color.WHITE, Color.WHITE, 0};
        // With the last argument 2, white is the colour itself: white over grey 128 gives (128 +
        // 255) / 2 = 191.5, rounded to 192, while a clear layer pixel stays clear.
        BeautyRenderer.applyMakeupColor(face, whitening, 3, 1, 2);
        assertEquals(Color.rgb(192, 192, 192), whitening[0]);
        assertEquals(0, Color.alpha(whitening[2]));
    }

    @Test
    public void smoothAndDetailLayersBlendOverTheFaceByStrength() {
        // The 10 x 10 smooth and detail layers go into the face rectangle 5..15 on the 20 x 20
        // target, so (10, 10) is inside and (2, 2) outside.
        Rect faceRect = new Rect(5, 5, 15, 15);
        Bitmap smooth = filled(10, 10, Color.rgb(80, 80, 80));
        Bitmap detail = filled(10, 10, Color.rgb(20, 20, 20));
        Paint add = new Paint();
        add.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        Bitmap target = filled(20, 20, Color.rgb(100, 100, 100));
        // Strength 0 leaves the grey 100 untouched. At 25 the face pixel becomes the smooth
        // layer's 80, and pixels outside the rectangle stay 100.
        BeautyRenderer.drawSmoothLayer(new Canvas(target), smooth, detail, faceRect, 0, add);
        assertEquals(100, Color.red(target.getPixel(10, 10)), 1);
        BeautyRenderer.drawSmoothLayer(new Canvas(target), smooth, detail, faceRect, 25, add);
        assertEquals(80, Color.red(target.getPixel(10, 10)), 1);
        assertEquals(100, Color.red(target.getPixel(2, 2)));

        // acne: the face comes back from the unedited image before its lift is added
        Bitmap image = filled(20, 20, Color.rgb(100, 100, 100));
        // The black target shows that the face is redrawn from image: strength 0 restores 100,
        // strength 10 adds 8 from the detail layer's 20, and pixels outside stay black.
        target.eraseColor(Color.BLACK);
        BeautyRenderer.drawDetailLayer(new Canvas(target), image, detail, faceRect, 0, new Paint());
        assertEquals(100, Color.red(target.getPixel(10, 10)), 1);
        BeautyRenderer.drawDetailLayer(new Canvas(target), image, detail, faceRect, 10, new Paint());
        assertEquals(108, Color.red(target.getPixel(10, 10)), 1);
        assertEquals(0, Color.red(target.getPixel(2, 2)));
    }

    @Test
    public void eyeToolsEnlargeAndBrightenOnlyTheirRegion() {
        // A black 20 px square at 40..60 on white. The eye landmarks run from (40, 45) to (60,
        // 55), and the edit is held to the region 20..80.
        Bitmap src = filled(100, 100, Color.WHITE);
        Paint black = new Paint();
        new Canvas(src).drawRect(40, 40, 60, 60, black);
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint filter = new Paint(Paint.FILTER_BITMAP_FLAG);
        BeautyRenderer.drawRegion(new Canvas(out), src, points(40, 45, 60, 55), new Rect(20, 20, 80, 80), 25, filter);
        // the 20 px eye grows by 25% * (1 - 10^2 / 30^2) on each side: 40..60 becomes 37.8..62.2
        assertTrue(Color.red(out.getPixel(38, 50)) < 60 && Color.red(out.getPixel(61, 50)) < 60);
        // Above the eye, (50, 36) stays white, and near the region's corner, (22, 22) is
        // unchanged.
        assertTrue(Color.red(out.getPixel(50, 36)) > 200);
        assertEquals(Color.WHITE, out.getPixel(22, 22));

        // The edit is drawn on a copy, so eye remains the unedited source.
        Bitmap eye = filled(40, 40, Color.rgb(100, 100, 100));
        Bitmap target = eye.copy(Bitmap.Config.ARGB_8888, true);
        Paint mask = new Paint();
        mask.setColor(Color.WHITE);
        // The path is local to the 20 x 20 rect at (10, 10), so it covers target 10..20. At
        // strength 50, (15, 15) brightens from 100 to about 139, while (25, 25), outside the path,
        // stays 100.
        Path local = BeautyRenderer.createPath(points(0, 0, 10, 0, 10, 10, 0, 10));
        BeautyRenderer.drawPathEffect(new Canvas(target), new Canvas(), eye, local, new Rect(10, 10, 30, 30), mask, srcIn(), filter, 50);
        assertEquals(139, Color.red(target.getPixel(15, 15)), 2);
        assertEquals(100, Color.red(target.getPixel(25, 25)));
    }

    @Test
    public void skinComputeLiftsDarkSpotsOnSkinButNotAroundTheEyes() {
        // Two 3 px spots of a darker tone: one at (40, 40) on plain skin, and one at (14, 14)
        // inside the left eye's span.
        int skin = 0xFFE0AC90, spot = 0xFFA07060;
        Bitmap crop = filled(120, 120, skin);
        Canvas canvas = new Canvas(crop);
        Paint paint = new Paint();
        paint.setColor(spot);
        canvas.drawRect(40, 40, 43, 43, paint);
        canvas.drawRect(14, 14, 17, 17, paint);
        int[] pixels = new int[120 * 120];
        // The array is filled with the crop's pixels before computeSkin runs.
        crop.getPixels(pixels, 0, 120, 0, 0, 120, 120);
        // the left eye spans (10..20, 13..17) in the crop, which sits at (100, 100) in the photo
        List<BrushDab> leftEye = points(110, 115, 115, 113, 120, 115, 115, 117);
        // Landmarks are in photo coordinates, and the rect places the crop at (100, 100). The spot
        // on skin gains over 20 red, the spot inside the eye is left exact, and plain skin at (5,
        // 100) is unchanged.
        BeautyRenderer.computeSkin(crop, pixels, new Rect(100, 100, 220, 220), leftEye, points(180, 115, 190, 115));
        assertTrue(Color.red(crop.getPixel(41, 41)) > Color.red(spot) + 20);
        assertEquals(spot, crop.getPixel(15, 15));
        assertEquals(skin, crop.getPixel(5, 100));
    }
}
