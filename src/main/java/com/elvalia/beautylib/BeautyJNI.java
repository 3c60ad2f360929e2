package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BeautyRenderer;

/**
 * The editor's image engine in Java: face detection and landmarks, skin smoothing, layer
 * difference, iris search and the line-pair warp. All members are static overloads named a, as
 * the callers call them.
 *
 * Face detection is a plain stand-in: a trained landmark model cannot be had here. In the largest
 * skin-coloured region of the photo it finds the two eyes (the darkest spots of the upper half on
 * either side) and the mouth below them (the widest non-skin row), and scales and places the 43
 * points of the mean face shape (the model file sp1.dat) so that its eye and mouth centres land on
 * them; the face box is the placed shape's box.
 */
public class BeautyJNI {

    private static float[] meanShape;          // 43 x, then 43 y, as fractions of the face box
    private static int[] faceBoxes = new int[0];
    private static int[][] faceLandmarks = new int[0][];

    /**
     * Loads the mean face shape from the model file: one "x y" pair a line, '#' lines are
     * comments. A missing or short file leaves no model, and detection then finds no face.
     */
    public static void a(String modelPath) {
        List<float[]> points = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(modelPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] xy = line.split("\\s+");
                points.add(new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])});
            }
        } catch (IOException | RuntimeException e) {
            // A bad number or a line without two fields throws, and the whole file is discarded,
            // so a partly readable file loads no model at all.
            points.clear();
        }
        // With fewer than 43 points, meanShape keeps whatever it held before. Extra points are
        // kept, and detection places them too.
        if (points.size() < 43) return;
        float[] shape = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            shape[i] = points.get(i)[0];
            shape[points.size() + i] = points.get(i)[1];
        }
        meanShape = shape;
    }

    /**
     * Detects faces and returns how many were found (0 or 1 here). The face is the largest
     * skin-coloured region with an eye pair and a mouth inside it, so a flat picture has none.
     * Boxes and landmarks are kept for a() and a(int).
     */
    public static int a(Bitmap src, String modelPath) {
        // The model loads once. Later calls keep the first model whatever path they pass.
        if (meanShape == null) a(modelPath);
        // Results are cleared before any early return, so a() and a(int) never report the previous
        // photo's face.
        faceBoxes = new int[0];
        faceLandmarks = new int[0][];
        if (meanShape == null) return 0;

        // skin mask on a grid whose longer side is 120 cells
        int step = Math.max(1, (Math.max(src.getWidth(), src.getHeight()) + 119) / 120);
        // Example: for a 4000 x 3000 photo, step = (4000 + 119) / 120 = 34, which gives a 117 x 88
        // grid.
        int gw = Math.max(1, src.getWidth() / step), gh = Math.max(1, src.getHeight() / step);
        Bitmap small = Bitmap.createScaledBitmap(src, gw, gh, true);
        int[] px = new int[gw * gh];
        small.getPixels(px, 0, gw, 0, 0, gw, gh);
        boolean[] skin = new boolean[px.length];
        for (int i = 0; i < px.length; i++) skin[i] = BeautyRenderer.isSkin(px[i]);

        // largest 4-connected skin region
        int[] region = new int[px.length], queue = new int[px.length];
        // Region labels start at 1, so 0 in region marks a cell not yet visited.
        int best = 0, bestSize = 0, regions = 0;
        for (int start = 0; start < px.length; start++) {
            if (!skin[start] || region[start] != 0) continue;
            int head = 0, tail = 0;
            // A cell is labelled when it is queued, so it is queued only once, and px.length slots
            // are enough for any region.
            region[start] = ++regions;
            queue[tail++] = start;
            while (head < tail) {
                int i = queue[head++], x = i % gw, y = i / gw;
                int[] next = {x > 0 ? i - 1 : -1, x < gw - 1 ? i + 1 : -1, y > 0 ? i - gw : -1, y < gh - 1 ? i + gw : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && region[n] == 0) {
                        region[n] = regions;
                        queue[tail++] = n;
                    }
                }
            }
            // tail is the region's cell count. On a tie the earlier region stays the largest.
            if (tail > bestSize) {
                bestSize = tail;
                best = regions;
            }
        }
        // The region needs at least 16 cells and 1% of the grid. On a 117 x 88 grid that is 102
        // cells.
        if (bestSize < Math.max(16, px.length / 100)) return 0;

        // right and bottom are exclusive, one past the last cell of the region.
        int left = gw, top = gh, right = 0, bottom = 0;
        for (int i = 0; i < px.length; i++) {
            if (region[i] != best) continue;
            left = Math.min(left, i % gw);
            right = Math.max(right, i % gw + 1);
            top = Math.min(top, i / gw);
            bottom = Math.max(bottom, i / gw + 1);
        }
        // a face is at most 1.4 times as tall as wide; what lies below is neck
        bottom = Math.min(bottom, top + Math.round((right - left) * 1.4f));

        // the eyes: the darkest 3 x 3 cells inside the face in the upper half of each side, darker
        // than 0.6 times the mean skin
        int[] luma = new int[px.length], rowLeft = new int[gh], rowRight = new int[gh];
        long skinSum = 0;
        Arrays.fill(rowLeft, gw);
        for (int i = 0; i < px.length; i++) {
            // Luma weights are 3:6:1, so luma runs from 0 to 2550.
            luma[i] = Color.red(px[i]) * 3 + Color.green(px[i]) * 6 + Color.blue(px[i]);
            if (region[i] != best) continue;
            skinSum += luma[i];
            rowLeft[i / gw] = Math.min(rowLeft[i / gw], i % gw);
            rowRight[i / gw] = Math.max(rowRight[i / gw], i % gw);
        }
        // dark compares with a 3 x 3 sum: nine cells at 0.6 times the mean skin luma is 5.4 times
        // the mean, hence * 54 / 10.
        int middle = (left + right) / 2, dark = (int) (skinSum * 54 / (10L * bestSize));
        int[] eye1 = darkest(luma, gw, rowLeft, rowRight, left, top, middle, (top + bottom) / 2, dark);
        int[] eye2 = darkest(luma, gw, rowLeft, rowRight, middle, top, right, (top + bottom) / 2, dark);
        // Only cells left of middle are searched for eye1 and only cells from middle on for eye2,
        // so eye2 always lies right of eye1 and distance is at least 1.
        if (eye1 == null || eye2 == null) return 0;

        // the mouth: the row below the eyes and between them with the most non-skin cells
        int eyeY = (eye1[1] + eye2[1]) / 2, distance = eye2[0] - eye1[0], most = 0, first = 0, last = 0;
        // The band runs from half an eye distance to one and a half below the eye line. Example:
        // with eyeY 30 and distance 20, it covers rows 40 to 60, clamped to the grid.
        for (int y = eyeY + distance / 2; y <= Math.min(gh - 1, eyeY + distance * 3 / 2); y++) {
            int count = 0;
            for (int x = eye1[0]; x <= eye2[0]; x++) {
                if (!skin[y * gw + x]) count++;
            }
            // Rows tied for the most non-skin cells widen the span from first to last, and the
            // mouth is put at its middle. Tied rows need not be adjacent.
            if (count > most) {
                most = count;
                first = last = y;
            } else if (count == most && count > 0) {
                last = y;
            }
        }
        if (most == 0) return 0;

        // the mean shape scaled and placed so that its eye and outer-lip centres land on the
        // irises (searched around the dark cells) and the mouth
        float sx = src.getWidth() / (float) gw, sy = src.getHeight() / (float) gh;
        // half is a quarter of the eye distance in pixels, at least 2. The iris box is 2 * half
        // wide, so the disc radius is about half / 2.
        int half = Math.max(2, Math.round(distance * sx / 4));
        int[] iris1 = iris(src, (eye1[0] + 0.5f) * sx, (eye1[1] + 0.5f) * sy, half);
        int[] iris2 = iris(src, (eye2[0] + 0.5f) * sx, (eye2[1] + 0.5f) * sy, half);
        int n = meanShape.length / 2;
        // The shape's points 11 to 16, 17 to 22 and 23 to 34 are taken as the left eye, the right
        // eye and the mouth.
        float[] shapeLeftEye = centre(11, 17), shapeRightEye = centre(17, 23), shapeMouth = centre(23, 35);
        float irisY = (iris1[1] + iris2[1]) / 2f, shapeEyeY = (shapeLeftEye[1] + shapeRightEye[1]) / 2;
        // width is pixels per shape unit across, so that the shape's eye distance matches the
        // distance between the irises.
        float width = (iris2[0] - iris1[0]) / (shapeRightEye[0] - shapeLeftEye[0]);
        // height is pixels per shape unit down, so that the shape's eye-to-mouth drop matches the
        // one from the iris line to the mouth row's centre.
        float height = (((first + last) / 2f + 0.5f) * sy - irisY) / (shapeMouth[1] - shapeEyeY);
        // Since the shape is in fractions of the face box, (x0, y0) is the box's top-left and
        // width and height are its size.
        float x0 = (iris1[0] + iris2[0]) / 2f - width * (shapeLeftEye[0] + shapeRightEye[0]) / 2;
        float y0 = irisY - height * shapeEyeY;
        int[] points = new int[n * 2];
        for (int i = 0; i < n; i++) {
            points[i] = Math.round(x0 + meanShape[i] * width);
            points[n + i] = Math.round(y0 + meanShape[n + i] * height);
        }
        // Only the box is clamped to the photo. Landmarks can lie outside it.
        faceBoxes = new int[] {Math.max(0, Math.round(x0)), Math.max(0, Math.round(y0)),
                Math.min(src.getWidth(), Math.round(x0 + width)), Math.min(src.getHeight(), Math.round(y0 + height))};
        faceLandmarks = new int[][] {points};
        return 1;
    }

    /**
     * The centre [x, y] of the 3 x 3 cells with the least luma whose centre lies in the window
     * and inside the face on its row (between rowLeft and rowRight); null if none is below dark.
     */
    private static int[] darkest(int[] luma, int gw, int[] rowLeft, int[] rowRight, int x0, int y0, int x1, int y1, int dark) {
        int[] best = null;
        int least = dark;
        // Rows and columns keep one cell clear of the grid and of the row's face edges, so every 3
        // x 3 read stays inside. A row with no face cell has rowLeft gw and rowRight 0, which
        // gives an empty range.
        for (int y = Math.max(1, y0); y < Math.min(y1, luma.length / gw - 1); y++) {
            for (int x = Math.max(rowLeft[y] + 1, x0); x < Math.min(rowRight[y], x1); x++) {
                int sum = 0;
                for (int i = -1; i <= 1; i++) {
                    sum += luma[(y + i) * gw + x - 1] + luma[(y + i) * gw + x] + luma[(y + i) * gw + x + 1];
                }
                // least starts at dark, so only sums below the threshold count. The strict compare
                // keeps the first darkest cell in scan order.
                if (sum < least) {
                    least = sum;
                    best = new int[] {x, y};
                }
            }
        }
        return best;
    }

    /** The darkest disc (BeautyJNI's iris search) in the 2 * half square around (x, y), kept inside the photo. */
    private static int[] iris(Bitmap src, float x, float y, int half) {
        // The box is moved, not shrunk, to stay inside the photo.
        int left = Math.max(0, Math.min(src.getWidth() - 2 * half, Math.round(x) - half));
        int top = Math.max(0, Math.min(src.getHeight() - 2 * half, Math.round(y) - half));
        int[] offset = a(src, left, top, 2 * half, 2 * half);
        // The offset is relative to the box, so it is turned back into photo coordinates.
        return new int[] {left + offset[0], top + offset[1]};
    }

    /** The mean of the mean shape's points from index start up to end. */
    private static float[] centre(int start, int end) {
        int n = meanShape.length / 2;
        float x = 0, y = 0;
        for (int i = start; i < end; i++) {
            x += meanShape[i] / (end - start);
            y += meanShape[n + i] / (end - start);
        }
        return new float[] {x, y};
    }

    /** The boxes of the faces found last, four ints each: left, top, right, bottom. */
    public static int[] a() {
        // Copies are returned, so callers cannot change the stored results.
        return faceBoxes.clone();
    }

    /** The landmarks of one face found last: all x, then all y; all zero if there is no such face. */
    public static int[] a(int faceIndex) {
        if (faceIndex < faceLandmarks.length) return faceLandmarks[faceIndex].clone();
        // 86 is 2 * 43, the zeros for a face without a loaded model.
        return new int[meanShape == null ? 86 : meanShape.length];
    }

    /**
     * Edge-preserving smoothing (a surface blur): each channel becomes the weighted mean of its
     * (2 * radius + 1)^2 window, where a neighbour's weight falls from 1 to 0 as its difference
     * grows to 2.5 * strength * 8 levels, so hard edges keep their sides. Returns new pixels.
     */
    public static int[] a(int[] argb, int w, int h, int radius, int strength) {
        // Example: at strength 1 the cutoff is 20 levels, so a neighbour 10 levels away weighs 0.5
        // and one 20 or more away weighs nothing.
        float cutoff = 2.5f * strength * 8;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                // The output is always opaque; the input alpha is dropped.
                int result = 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int v = (c >> shift) & 0xff;
                    float sum = 0, weights = 0;
                    for (int ny = Math.max(0, y - radius); ny <= Math.min(h - 1, y + radius); ny++) {
                        for (int nx = Math.max(0, x - radius); nx <= Math.min(w - 1, x + radius); nx++) {
                            int nv = (argb[ny * w + nx] >> shift) & 0xff;
                            float weight = 1 - Math.abs(nv - v) / cutoff;
                            if (weight > 0) {
                                sum += weight * nv;
                                weights += weight;
                            }
                        }
                    }
                    // The centre pixel always weighs 1 when strength is positive, so weights is
                    // never 0 here.
                    result |= Math.round(sum / weights) << shift;
                }
                out[y * w + x] = result;
            }
        }
        return out;
    }

    /** x becomes the per-channel difference x - y, clamped at 0, opaque. */
    public static void a(int[] x, int[] y) {
        // y must be at least as long as x.
        for (int i = 0; i < x.length; i++) {
            x[i] = Color.rgb(Math.max(0, Color.red(x[i]) - Color.red(y[i])),
                    Math.max(0, Color.green(x[i]) - Color.green(y[i])),
                    Math.max(0, Color.blue(x[i]) - Color.blue(y[i])));
        }
    }

    /**
     * The iris centre inside a box of bmp, as an offset [dx, dy] from its top-left: the centre of
     * the darkest disc whose radius is a quarter of the box's smaller side.
     */
    public static int[] a(Bitmap bmp, int left, int top, int width, int height) {
        int r = Math.max(1, Math.min(width, height) / 4);
        // A box too small for a disc with room around it gives its centre.
        if (width <= 2 * r || height <= 2 * r) return new int[] {width / 2, height / 2};
        int[] px = new int[width * height];
        bmp.getPixels(px, 0, width, left, top, width, height);
        // luminance prefix sums per row, so a disc row is one subtraction
        long[] rows = new long[height * (width + 1)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = px[y * width + x];
                rows[y * (width + 1) + x + 1] = rows[y * (width + 1) + x] + Color.red(c) * 3 + Color.green(c) * 6 + Color.blue(c);
            }
        }
        int[] best = {width / 2, height / 2};
        long darkest = Long.MAX_VALUE;
        // Centres stay r cells from every edge, so the whole disc lies in the box.
        for (int cy = r; cy < height - r; cy++) {
            for (int cx = r; cx < width - r; cx++) {
                long sum = 0;
                for (int dy = -r; dy <= r; dy++) {
                    // half is the disc's half-width on this row. Example: with r 4 and dy 2,
                    // sqrt(12) gives 3, so cells cx - 3 to cx + 3 are summed.
                    int half = (int) Math.sqrt(r * r - dy * dy), row = (cy + dy) * (width + 1);
                    sum += rows[row + cx + half + 1] - rows[row + cx - half];
                }
                // The strict compare keeps the first darkest centre, scanning from the top row.
                if (sum < darkest) {
                    darkest = sum;
                    best = new int[] {cx, cy};
                }
            }
        }
        return best;
    }

    /**
     * Line-pair warp with one weight point per pixel: the pixels of src inside the clip box move
     * so that each source segment lands on its target segment. Segments are 6 ints each
     * (startX, startY, endX, endY, dX, dY). src is written in place; the buffers are scratch.
     */
    public static void a(int w, int h, Bitmap src, int width, int height, int maxX, int maxY, int clipRight, int clipBottom,
                         int clipLeft, int clipTop, int[] outPixels, float[] weights, int maxWeightPoints, int[] srcLines, int[] dstLines) {
        // Grid 1 computes the field at every pixel of the clip box.
        warp(src, w, h, clipLeft, clipTop, clipRight, clipBottom, 1, srcLines, dstLines);
    }

    /**
     * The same warp with the field computed every gridSize pixels and interpolated between.
     */
    public static void a(int w, int h, Bitmap src, int width, int height, int clipRight, int clipBottom, int clipLeft, int clipTop,
                         int[] rowBuf, int[] edgeCache, float[] weights, int gridSize, int[] srcLines, int[] dstLines) {
        // A gridSize below 1 is treated as 1.
        warp(src, w, h, clipLeft, clipTop, clipRight, clipBottom, Math.max(1, gridSize), srcLines, dstLines);
    }

    /**
     * Beier-Neely field warp. Each output pixel takes its place relative to every target segment
     * (along it and across it), finds the same place relative to the source segment, and samples
     * the weighted mean of those places. A segment weighs (1 / (a + distance))^b with a = 1 and
     * b = 2, FacePart's fieldStrength and falloff.
     */
    private static void warp(Bitmap src, int w, int h, int left, int top, int right, int bottom, int grid, int[] srcLines, int[] dstLines) {
        // w and h must not exceed src's size, since the whole w x h area is read and written back.
        // An empty clip box leaves src untouched.
        right = Math.min(right, w);
        bottom = Math.min(bottom, h);
        if (right <= left || bottom <= top) return;
        // the field (dx, dy) on grid nodes from (left, top), one node past the clip box
        int gw = (right - left + grid - 1) / grid + 1, gh = (bottom - top + grid - 1) / grid + 1;
        float[] field = new float[gw * gh * 2];
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                float x = left + gx * grid, y = top + gy * grid, sumX = 0, sumY = 0, sumWeight = 0;
                // Segments are counted up to the shorter array, and a trailing group of fewer than
                // 6 ints is ignored.
                for (int i = 0; i + 5 < dstLines.length && i + 5 < srcLines.length; i += 6) {
                    float qx = dstLines[i + 2] - dstLines[i], qy = dstLines[i + 3] - dstLines[i + 1], len2 = qx * qx + qy * qy;
                    float sqx = srcLines[i + 2] - srcLines[i], sqy = srcLines[i + 3] - srcLines[i + 1], slen = (float) Math.sqrt(sqx * sqx + sqy * sqy);
                    // Zero-length segments give no direction and are skipped.
                    if (len2 == 0 || slen == 0) continue;
                    // u is the position along the target segment (0 at its start, 1 at its end),
                    // and v is the signed distance across it in pixels.
                    float u = ((x - dstLines[i]) * qx + (y - dstLines[i + 1]) * qy) / len2;
                    float v = ((x - dstLines[i]) * -qy + (y - dstLines[i + 1]) * qx) / (float) Math.sqrt(len2);
                    // The same u and v are applied to the source segment: its start, plus u times
                    // the segment, plus v along its unit normal.
                    float px = srcLines[i] + u * sqx - v * sqy / slen, py = srcLines[i + 1] + u * sqy + v * sqx / slen;
                    // Beyond either end, the distance is measured to the nearest endpoint;
                    // alongside the segment, it is |v|.
                    float dist = u < 0 ? (float) Math.hypot(x - dstLines[i], y - dstLines[i + 1])
                            : u > 1 ? (float) Math.hypot(x - dstLines[i + 2], y - dstLines[i + 3]) : Math.abs(v);
                    // Example: a distance of 0 weighs 1, 1 weighs 0.25 and 3 weighs 1/16.
                    float weight = 1 / ((1 + dist) * (1 + dist));
                    sumX += (px - x) * weight;
                    sumY += (py - y) * weight;
                    sumWeight += weight;
                }
                // A node with no usable segment keeps a zero field, so its pixels stay where they
                // are.
                if (sumWeight > 0) {
                    field[(gy * gw + gx) * 2] = sumX / sumWeight;
                    field[(gy * gw + gx) * 2 + 1] = sumY / sumWeight;
                }
            }
        }
        // Sampling reads in, so moved pixels never read pixels already warped. out starts as a
        // copy, so everything outside the clip box is kept.
        int[] in = new int[w * h], out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        System.arraycopy(in, 0, out, 0, in.length);
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                float fx = (x - left) / (float) grid, fy = (y - top) / (float) grid;
                int g = ((int) fy * gw + (int) fx) * 2;
                float tx = fx - (int) fx, ty = fy - (int) fy;
                // The mapping runs backwards: each output pixel samples the source at its own
                // place plus the field.
                out[y * w + x] = sample(in, w, h, x + between(field, g, gw * 2, tx, ty), y + between(field, g + 1, gw * 2, tx, ty));
            }
        }
        src.setPixels(out, 0, w, 0, 0, w, h);
    }

    /** Bilinear mix of the field values at node i, its right, lower and lower-right neighbours. */
    private static float between(float[] field, int i, int row, float tx, float ty) {
        // row is gw * 2 because each node holds dx and dy. i + 2 is the next node's same
        // component.
        return (field[i] * (1 - tx) + field[i + 2] * tx) * (1 - ty) + (field[i + row] * (1 - tx) + field[i + row + 2] * tx) * ty;
    }

    /** Bilinear sample of an ARGB buffer, clamped to its edges. */
    private static int sample(int[] px, int w, int h, float x, float y) {
        x = Math.max(0, Math.min(w - 1, x));
        y = Math.max(0, Math.min(h - 1, y));
        int x0 = (int) x, y0 = (int) y, x1 = Math.min(w - 1, x0 + 1), y1 = Math.min(h - 1, y0 + 1);
        float tx = x - x0, ty = y - y0;
        int result = 0;
        // Alpha is mixed too. >>> keeps the top byte from sign-extending, and a mixed value of at
        // most 255 fits back at shift 24.
        for (int shift = 24; shift >= 0; shift -= 8) {
            float top = ((px[y0 * w + x0] >>> shift) & 0xff) * (1 - tx) + ((px[y0 * w + x1] >>> shift) & 0xff) * tx;
            float bottom = ((px[y1 * w + x0] >>> shift) & 0xff) * (1 - tx) + ((px[y1 * w + x1] >>> shift) & 0xff) * tx;
            result |= Math.round(top * (1 - ty) + bottom * ty) << shift;
        }
        return result;
    }
}
