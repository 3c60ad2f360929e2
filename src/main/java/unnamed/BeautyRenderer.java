package unnamed;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * The beauty tools' palettes and drawing helpers: outlines from landmarks, their bounds, region
 * fills and the blends that put each tool's layer over the photo. Strengths are slider values
 * 0..25; a layer drawn at strength s gets alpha s * 10.
 */
public class BeautyRenderer {

    /** Lip colours: red, crimson, pink, rose, coral, berry, plum, nude. */
    public static final int[] lipColors = {0xFFD32F2F, 0xFFB71C1C, 0xFFE91E63, 0xFFF06292,
            0xFFFF7043, 0xFF880E4F, 0xFF6A1B9A, 0xFFC48A7A};

    /** Eye lens colours: blue, green, hazel, grey, violet, amber, aqua, brown. */
    public static final int[] eyeColors = {0xFF1E88E5, 0xFF43A047, 0xFF8D6E63, 0xFF90A4AE,
            0xFF8E24AA, 0xFFFFB300, 0xFF00ACC1, 0xFF5D4037};

    /** Blush colours: pink, peach, coral, rose, apricot, mauve, red, berry. */
    public static final int[] blushColors = {0xFFF48FB1, 0xFFFFAB91, 0xFFFF8A65, 0xFFEC407A,
            0xFFFFCC80, 0xFFCE93D8, 0xFFE57373, 0xFFAD1457};

    /** Foundation colours: white (whitening, mode 2 of applyMakeupColor), ivory, beige, sand, honey, tan, caramel, bronze. */
    public static final int[] foundationColors = {0xFFFFFFFF, 0xFFFFF0E0, 0xFFF5D6B8, 0xFFE8C39E,
            0xFFD9A066, 0xFFC68642, 0xFFA86B3C, 0xFF8D5524};

    /** A new closed outline through the points in order. The list must not be empty. */
    public static Path createPath(List<BrushDab> points) {
        Path path = new Path();
        // The first point starts the figure, so an empty list throws here.
        path.moveTo(points.get(0).getPoint().x, points.get(0).getPoint().y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).getPoint().x, points.get(i).getPoint().y);
        }
        // Joins the last point to the first, so a fill covers the enclosed shape.
        path.close();
        return path;
    }

    /** The path's bounds rounded outwards, grown by pad on each side and clamped to the bitmap; empty if outside. */
    public static Rect getBounds(Path path, Bitmap bitmap, int pad) {
        RectF bounds = new RectF();
        // With exact true the bounds follow the drawn outline, not just its control points.
        path.computeBounds(bounds, true);
        return clamp(bounds, pad, bitmap);
    }

    /**
     * The region an eye is enlarged in: the eye's box grown on each side by half the height of
     * the nose (contour), so it scales with the face, clamped to src.
     */
    public static Rect getRegionBounds(List<BrushDab> eye, List<BrushDab> contour, Bitmap src) {
        // An empty contour yields an inverted box with a negative height, and max keeps the pad at
        // zero. An empty eye yields an empty Rect from clamp.
        return clamp(pointBounds(eye), Math.max(0, Math.round(pointBounds(contour).height() / 2)), src);
    }

    /** The mean colour, alpha included, of the bitmap inside rect. */
    public static int getAverageColor(Bitmap bitmap, Rect rect) {
        Rect r = new Rect(rect);
        // intersect clips r to the bitmap. With no overlap there are no pixels, so this returns
        // before the divisions by px.length.
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) return Color.TRANSPARENT;
        int[] px = new int[r.width() * r.height()];
        bitmap.getPixels(px, 0, r.width(), r.left, r.top, r.width(), r.height());
        // These are longs because an int sum of 255s overflows past about 8.4 million pixels.
        long a = 0, red = 0, green = 0, blue = 0;
        for (int c : px) {
            a += Color.alpha(c);
            red += Color.red(c);
            green += Color.green(c);
            blue += Color.blue(c);
        }
        return Color.argb((int) (a / px.length), (int) (red / px.length), (int) (green / px.length), (int) (blue / px.length));
    }

    /**
     * Eye-bag fill: out (rect-sized) gets the image under rect, then the path (image
     * coordinates, like rect) filled with fill, usually the region's average colour.
     */
    public static void drawMaskedRegion(Canvas scratch, Path path, Rect rect, Bitmap src, Bitmap out, Paint fill) {
        scratch.setBitmap(out);
        // The offset puts rect's top-left corner at out's origin.
        scratch.drawBitmap(src, -rect.left, -rect.top, null);
        scratch.save();
        // This translation makes the image-coordinate path line up with out. restore undoes it, so
        // later drawing on scratch is not shifted.
        scratch.translate(-rect.left, -rect.top);
        scratch.drawPath(path, fill);
        scratch.restore();
    }

    /**
     * A new bitmap holding region inside a soft-edged mask of the (region-local) path, at alpha
     * strength * 10: the concealing patch to draw at the region's place. fill is copied for the
     * mask, and srcIn keeps the region only where the mask is.
     */
    public static Bitmap blendRegion(Canvas scratch, Bitmap region, Path localPath, Paint fill, Paint srcIn, int strength) {
        Bitmap result = Bitmap.createBitmap(region.getWidth(), region.getHeight(), Bitmap.Config.ARGB_8888);
        scratch.setBitmap(result);
        Paint mask = new Paint(fill);
        mask.setAlpha(alpha(strength));
        // The blur radius is an eighth of the smaller side, at least 1: an 80 x 40 region gets 5
        // px.
        mask.setMaskFilter(new BlurMaskFilter(Math.max(1, Math.min(region.getWidth(), region.getHeight()) / 8f), BlurMaskFilter.Blur.NORMAL));
        scratch.drawPath(localPath, mask);
        // Drawn after the mask, so the region shows only where the mask has alpha, softened at the
        // blurred edge.
        scratch.drawBitmap(region, 0, 0, srcIn);
        return result;
    }

    /**
     * Eye enlarging: src inside region is drawn onto target magnified about the eye's centre,
     * by up to strength percent there and fading to none at the region's nearest edge.
     */
    public static void drawRegion(Canvas target, Bitmap src, List<BrushDab> eye, Rect region, int strength, Paint filterPaint) {
        RectF box = pointBounds(eye);
        float cx = box.centerX(), cy = box.centerY();
        // This is the distance from the eye's centre to the nearest region edge. It is zero or
        // less when the centre is on or outside the region, and then nothing is drawn.
        float radius = Math.min(Math.min(cx - region.left, region.right - cx), Math.min(cy - region.top, region.bottom - cy));
        if (radius <= 0) return;
        // A 16 x 16 grid of cells has 17 x 17 vertices with two floats each, 578 in all.
        int n = 16;
        float[] verts = new float[(n + 1) * (n + 1) * 2];
        for (int j = 0, v = 0; j <= n; j++) {
            for (int i = 0; i <= n; i++, v += 2) {
                float dx = region.left + region.width() * i / (float) n - cx, dy = region.top + region.height() * j / (float) n - cy;
                // near is 1 at the centre, 0 at radius and negative beyond, so clamping leaves
                // vertices outside the circle in place.
                float near = 1 - (dx * dx + dy * dy) / (radius * radius);
                // With strength 30 a centre vertex moves out by 1.3. At half the radius, near is
                // 0.75 and the factor is 1.225.
                float scale = 1 + strength / 100f * Math.max(0, near);
                verts[v] = cx + dx * scale;
                verts[v + 1] = cy + dy * scale;
            }
        }
        // The region must lie inside src, which getRegionBounds ensures by clamping. The vertices
        // are in image coordinates.
        Bitmap part = Bitmap.createBitmap(src, region.left, region.top, region.width(), region.height());
        target.drawBitmapMesh(part, n, n, verts, 0, null, 0, filterPaint);
    }

    /**
     * Eye brightening: inside the (rect-local) path drawn with maskPaint, the image under rect is
     * lifted towards white by amount / 2 percent and drawn onto target at rect.
     */
    public static void drawPathEffect(Canvas target, Canvas scratch, Bitmap src, Path localPath, Rect rect, Paint maskPaint,
                                      Paint srcIn, Paint filterPaint, int amount) {
        Bitmap layer = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        scratch.setBitmap(layer);
        scratch.drawPath(localPath, maskPaint);
        // amount 50 gives f = 0.25, so each colour channel c becomes 0.75 c + 63.75.
        float f = amount / 200f;
        Paint lift = new Paint(srcIn);
        lift.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                1 - f, 0, 0, 0, 255 * f, 0, 1 - f, 0, 0, 255 * f, 0, 0, 1 - f, 0, 255 * f, 0, 0, 0, 1, 0})));
        // lift is copied from srcIn, so the lifted photo lands only where the mask path was
        // painted.
        scratch.drawBitmap(src, -rect.left, -rect.top, lift);
        target.drawBitmap(layer, rect.left, rect.top, filterPaint);
    }

    /**
     * Skin smoothing: the smooth layer is laid over faceRect, and the detail layer (what the face
     * had above it) is added back with addPaint's mode at alpha 255 - strength * 10, so 0 keeps
     * the face and 25 leaves it smooth.
     */
    public static void drawSmoothLayer(Canvas target, Bitmap smooth, Bitmap detail, Rect faceRect, int strength, Paint addPaint) {
        target.drawBitmap(smooth, faceRect.left, faceRect.top, new Paint(Paint.FILTER_BITMAP_FLAG));
        Paint add = new Paint(addPaint);
        // Strength 0 restores the full detail at alpha 255. Strength 25 keeps it at alpha 5.
        add.setAlpha(255 - alpha(strength));
        target.drawBitmap(detail, faceRect.left, faceRect.top, add);
    }

    /**
     * Acne: faceRect is restored from the unedited image, then the detail layer (the lift that
     * computeSkin gave the blemishes) is added at alpha strength * 10.
     */
    public static void drawDetailLayer(Canvas target, Bitmap image, Bitmap detail, Rect faceRect, int strength, Paint basePaint) {
        // Restoring from the unedited image first means repeated calls do not stack their lift.
        target.drawBitmap(image, faceRect, faceRect, basePaint);
        Paint add = new Paint(basePaint);
        // ADD can only brighten, which suits a detail layer that holds the lift.
        add.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        add.setAlpha(alpha(strength));
        target.drawBitmap(detail, faceRect.left, faceRect.top, add);
    }

    /**
     * Colours a tool layer from the photo under it: each layer pixel keeps its alpha and gets the
     * soft-light blend of the original pixel with the layer's colour, so texture stays (white
     * lightens, as for teeth; a lip or blush colour tints).
     */
    public static void blendPixels(int[] original, int[] layer) {
        for (int i = 0; i < layer.length; i++) {
            int o = original[i], l = layer[i];
            // original must be at least as long as layer. A layer channel of 0.5 leaves the pixel
            // unchanged.
            layer[i] = (l & 0xff000000) | softLight(o, l, 16) << 16 | softLight(o, l, 8) << 8 | softLight(o, l, 0);
        }
    }

    /** Every pixel keeps its alpha and takes the colour's RGB. */
    public static void tintPixels(int[] pixels, int color) {
        for (int i = 0; i < pixels.length; i++) {
            // The mask keeps only the alpha byte, and the colour's alpha is dropped.
            pixels[i] = (pixels[i] & 0xff000000) | (color & 0xffffff);
        }
    }

    /**
     * Foundation. layer holds the foundation colour with the eyes, mouth and corners painted
     * white over it; it becomes the layer to draw over the face (w x h, face pixels under it).
     * Mode 1 (a colour): half face, half colour, clear where the layer was painted white.
     * Mode 2 (the white swatch): the face lightened by screening it with itself.
     */
    public static void applyMakeupColor(int[] face, int[] layer, int w, int h, int mode) {
        // the colour itself: the most opaque layer pixel with the darkest channel, as the white only lightens it
        int colour = 0, best = -1;
        for (int l : layer) {
            // Alpha dominates because the second term is at most 255. Among equally opaque pixels,
            // the one with the lowest minimum channel wins.
            int key = Color.alpha(l) * 256 + 255 - minChannel(l);
            if (key > best) {
                best = key;
                colour = l;
            }
        }
        int low = minChannel(colour);
        // face and layer must each hold at least w * h pixels.
        for (int i = 0; i < w * h; i++) {
            int l = layer[i], s = face[i];
            // This is how far a pixel's minimum channel has climbed from the colour's towards 255.
            // White paint gives 1, so alpha becomes 0. The low == 255 test avoids dividing by zero
            // for the white swatch. With low 158 and a pixel minimum of 206, white is 48 / 97,
            // about 0.49.
            float white = mode == 2 || low == 255 ? 0 : Math.max(0, Math.min(1, (minChannel(l) - low) / (255f - low)));
            int a = Math.round(Color.alpha(l) * (1 - white));
            if (mode == 2) {
                layer[i] = Color.argb(a, screen(Color.red(s)), screen(Color.green(s)), screen(Color.blue(s)));
            } else {
                layer[i] = Color.argb(a, (Color.red(s) + Color.red(colour)) / 2, (Color.green(s) + Color.green(colour)) / 2,
                        (Color.blue(s) + Color.blue(colour)) / 2);
            }
        }
    }

    /**
     * Blemish removal on the face crop (in place): skin pixels darker than their blurred
     * surroundings take the per-channel maximum of both; the eyes (image coordinates, shifted
     * by faceRect) and a margin around them are left alone. facePixels (the crop's pixels) is
     * used as scratch.
     */
    public static void computeSkin(Bitmap faceCrop, int[] facePixels, Rect faceRect, List<BrushDab> leftEye, List<BrushDab> rightEye) {
        // The block side is a twentieth of the smaller side, at least 2: a 400 x 300 crop gets 15.
        int w = faceCrop.getWidth(), h = faceCrop.getHeight(), r = Math.max(2, Math.min(w, h) / 20);
        RectF[] eyes = {pointBounds(leftEye), pointBounds(rightEye)};
        for (RectF eye : eyes) {
            eye.offset(-faceRect.left, -faceRect.top);
            // A negative inset grows each eye box by half its height on every side.
            eye.inset(-eye.height() / 2, -eye.height() / 2);
        }
        // twice, as the first blur still holds some of each blemish
        for (int pass = 0; pass < 2; pass++) {
            // the mean of each r x r block, so no blemish is sampled alone, then scaled back up
            int bw = (w + r - 1) / r, bh = (h + r - 1) / r;
            // These are int sums. They stay small because a block holds at most r * r pixels of
            // 255 or less.
            int[] sums = new int[bw * bh * 4], blur = new int[w * h];
            for (int i = 0; i < w * h; i++) {
                // Every pixel falls into exactly one block, so no count below is zero.
                int k = ((i / w) / r * bw + (i % w) / r) * 4;
                sums[k] += Color.red(facePixels[i]);
                sums[k + 1] += Color.green(facePixels[i]);
                sums[k + 2] += Color.blue(facePixels[i]);
                sums[k + 3]++;
            }
            // blur's first bw * bh entries hold the small image until the scaled copy overwrites
            // the whole array.
            for (int k = 0; k < bw * bh; k++) {
                blur[k] = Color.rgb(sums[k * 4] / sums[k * 4 + 3], sums[k * 4 + 1] / sums[k * 4 + 3], sums[k * 4 + 2] / sums[k * 4 + 3]);
            }
            Bitmap small = Bitmap.createBitmap(blur, bw, bh, Bitmap.Config.ARGB_8888);
            // Filtered scaling blends the block edges.
            Bitmap.createScaledBitmap(small, w, h, true).getPixels(blur, 0, w, 0, 0, w, h);
            for (int i = 0; i < w * h; i++) {
                int c = facePixels[i], b = blur[i], x = i % w, y = i / w;
                // Only pixels more than 8 darker than the blur change, and taking the maximum can
                // only lighten them.
                if (!isSkin(c) || eyes[0].contains(x, y) || eyes[1].contains(x, y) || luma(c) + 8 > luma(b)) continue;
                facePixels[i] = Color.rgb(Math.max(Color.red(c), Color.red(b)), Math.max(Color.green(c), Color.green(b)),
                        Math.max(Color.blue(c), Color.blue(b)));
            }
            // The pixels are written back each pass, so the second pass blurs pixels that were
            // already corrected.
            faceCrop.setPixels(facePixels, 0, w, 0, 0, w, h);
        }
    }

    private static int alpha(int strength) {
        // Strength 25 gives 250, and values above 25 cap at 255.
        return Math.max(0, Math.min(255, strength * 10));
    }

    private static Rect clamp(RectF bounds, int pad, Bitmap bitmap) {
        // The inverted box from pointBounds stands for no points.
        if (bounds.left > bounds.right) return new Rect();
        Rect r = new Rect((int) Math.floor(bounds.left) - pad, (int) Math.floor(bounds.top) - pad,
                (int) Math.ceil(bounds.right) + pad, (int) Math.ceil(bounds.bottom) + pad);
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) r.setEmpty();
        return r;
    }

    /** The box around the points; inverted (left > right) for no points. */
    private static RectF pointBounds(List<BrushDab> points) {
        // The inverted start stays inverted only when there are no points, because the first point
        // replaces it.
        RectF box = new RectF(1, 1, 0, 0);
        for (int i = 0; i < points.size(); i++) {
            float x = points.get(i).getPoint().x, y = points.get(i).getPoint().y;
            if (i == 0) box.set(x, y, x, y);
            else box.union(x, y);
        }
        return box;
    }

    private static int softLight(int original, int layer, int shift) {
        float a = ((original >> shift) & 0xff) / 255f, b = ((layer >> shift) & 0xff) / 255f;
        return Math.round(((1 - 2 * b) * a * a + 2 * b * a) * 255);
    }

    private static int screen(int c) {
        // Screening a channel with itself: 128 becomes 192, while 0 and 255 stay put.
        return 255 - (255 - c) * (255 - c) / 255;
    }

    private static int minChannel(int c) {
        return Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
    }

    private static int luma(int c) {
        // The weights are 0.3, 0.6 and 0.1, so the result stays within 0..255.
        return (Color.red(c) * 3 + Color.green(c) * 6 + Color.blue(c)) / 10;
    }

    /**
     * A common RGB skin-colour rule for daylight photos, less strongly red pixels (green under 0.4
     * times red, as lips); the face detection uses it too.
     */
    public static boolean isSkin(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        // g * 5 > r * 2 means green is above 0.4 times red.
        return r > 95 && g > 40 && b > 20 && r - Math.min(g, b) > 15 && r - g > 15 && r > b && g * 5 > r * 2;
    }
}
