/*
 * Loads a fixed list of filter presets from raw JSON resources and applies one to a bitmap in
 * place. It first draws a light pattern (a vignette or noise plasma), then runs a tone, colour and
 * curve pass that can also exaggerate or paint over edges using a box blur. Curves become
 * 256-entry lookup tables through a natural cubic spline, solved by computeSplineSecondDerivatives
 * and sampled by fillCurveTable. Both pixel passes copy the whole bitmap into an int array, edit
 * it and write it back, keeping each pixel's alpha.
 */
package com.welmeria.studeos.beautymakeupselfiecam.hdrlightlib;

import android.content.Context;
import android.graphics.Bitmap;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import java.util.ArrayList;

public class HdrLightHelper {
    ArrayList<HdrParameter> presets;

    /**
     * Adjusts bmp in place (the app's own Java body; there is no native library). Every LUT must have 256 entries,
     * filled by fillCurveTable. Pixels from (offsetX, offsetY) to (marginX, marginY), clamped to the bitmap, change.
     * Mode 1 (HDR) boosts each pixel's difference from its box-blurred surroundings (radius smoothRadius) by
     * edgeStrength; mode 2 (paint) takes the blurred colour and darkens by edgeStrength each pixel darker than
     * threshold times its surroundings. Then exposure (stops), brightness (levels), contrast and highlightAmount
     * (percent), gamma, warmth (levels of red up and blue down), saturation and vibrance (1 keeps the colour), the
     * channel curves and the luminance curve. intensity 1 gives the full result, 0 leaves the pixel as it was.
     */
    static void applyAdjustment(Bitmap bmp, int[] luminanceLut, int[] redLut, int[] greenLut, int[] blueLut,
                                       int contrast, int brightness, int highlightAmount, float exposure, float gamma, float saturation, float warmth, float vibrance,
                                       int mode, float threshold, float smoothRadius, float edgeStrength, int offsetX, int offsetY, int marginX, int marginY, float intensity) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        // The blur covers the whole image, so pixels at the border of the area still average their
        // real neighbours; mode 0 needs no blur and skips it. The radius is rounded, so 20.4 gives
        // a 41-pixel window.
        int[] blur = mode != 0 ? boxBlur(pixels, w, h, Math.round(smoothRadius)) : null;
        // exposure is in stops: 1 doubles each channel and -1 halves it. contrast is a percent: 50
        // gives a gain of 1.5 about mid-grey 128, and -100 flattens everything to grey.
        float gain = (float) Math.pow(2, exposure), contrastGain = 1 + contrast / 100f;
        int[][] luts = {redLut, greenLut, blueLut};
        // Both bounds are inclusive and clamped to the bitmap, so an offset of -1 and a margin of
        // width-1 or more covers every column.
        for (int y = Math.max(0, offsetY); y <= Math.min(h - 1, marginY); y++)
            for (int x = Math.max(0, offsetX); x <= Math.min(w - 1, marginX); x++) {
                int p = pixels[y * w + x];
                float[] c = {(p >> 16) & 255, (p >> 8) & 255, p & 255};
                if (mode != 0) {
                    int q = blur[y * w + x];
                    float[] around = {(q >> 16) & 255, (q >> 8) & 255, q & 255};
                    // Example: with threshold 0.6 and a surrounding luma of 100, any pixel with
                    // luma below 60 is an edge; with edgeStrength 0.85 it becomes 15% of the
                    // blurred colour.
                    boolean edge = mode == 2 && luma(c) < threshold * luma(around);
                    // Mode 1 example: channel 120, surroundings 100 and edgeStrength 0.85 give 120
                    // + 0.85 * 20 = 137, exaggerating local detail. Mode 2 replaces the channel
                    // with the blurred one.
                    for (int i = 0; i < 3; i++)
                        c[i] = mode == 1 ? c[i] + edgeStrength * (c[i] - around[i]) : around[i] * (edge ? 1 - edgeStrength : 1);
                }
                // Measures how far the exposed, brightened luma lies above 128, scaled so that 255
                // gives 1. Darker pixels get 0, so highlightAmount, added quadratically below,
                // only touches the bright half: amount 40 adds 10 levels at 0.5.
                float highlight = Math.max(0, luma(c) * gain + brightness - 128) / 127f;
                for (int i = 0; i < 3; i++) {
                    float v = c[i] * gain + brightness;
                    v = (v - 128) * contrastGain + 128;
                    v += highlightAmount * highlight * highlight;
                    // Negative values are clamped to 0 first because a fractional power of a
                    // negative number is NaN. gamma 2 maps 64 to about 128, brightening mid-tones.
                    v = 255 * (float) Math.pow(Math.max(0, v) / 255, 1 / gamma);
                    c[i] = v + (i == 0 ? warmth : i == 2 ? -warmth : 0);
                }
                float l = luma(c);
                // Chroma spread: 0 for a grey pixel, 1 for a pure primary. It can exceed 1 when
                // warmth pushes channels past 255, hence the Math.min in the next line.
                float spread = (Math.max(c[0], Math.max(c[1], c[2])) - Math.min(c[0], Math.min(c[1], c[2]))) / 255;
                // Vibrance acts mostly on dull colours: with saturation 1 and vibrance 1.5, a grey
                // pixel (spread 0) gets gain 1.5 and a fully saturated one (spread 1) gets 1.
                float colourGain = saturation * (1 + (vibrance - 1) * (1 - Math.min(1, spread)));
                int out = p & 0xff000000;
                for (int i = 0; i < 3; i++) {
                    // Each channel is scaled away from the luma by colourGain, clamped to a table
                    // index, passed through its own channel LUT and then through the shared
                    // luminance LUT. i = 0, 1, 2 are red, green, blue at bits 16, 8, 0.
                    int v = luminanceLut[luts[i][clamp(l + (c[i] - l) * colourGain)]];
                    int old = (p >> (16 - 8 * i)) & 255;
                    // Blends toward the original pixel: old 100, new 200 and intensity 0.5 give
                    // 150. Intensities above 1 overshoot the new value and rely on the clamp.
                    out |= clamp(old + (v - old) * intensity) << (16 - 8 * i);
                }
                pixels[y * w + x] = out;
            }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Renders a light pattern over bmp in place (the app's own Java body; there is no native library). Type 0 leaves
     * it as it is. Type 1 is a vignette: an ellipse of sizeX x sizeY percent of the picture, its centre moved by
     * offsetX/offsetY (fractions of the picture), darkening toward its rim by up to scale percent, the fall-off
     * steeper as turbulence grows. Type 2 is a plasma: smooth noise from seed in cells of sizeX x sizeY percent,
     * shifted by the offsets (in cells), with turbulence octaves, lighting or darkening by up to scale percent.
     */
    static void renderPlasma(Bitmap bmp, int sizeX, int sizeY, float offsetX, float offsetY, int seed, float scale, float turbulence, int type) {
        if (type == 0)
            return;
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        float spanX = sizeX / 100f, spanY = sizeY / 100f;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                float u = (float) x / w, v = (float) y / h, light = 0;
                if (type == 1) {
                    float dx = (u - 0.5f - offsetX) / spanX, dy = (v - 0.5f - offsetY) / spanY;
                    // With no offset and size 100, twice the squared distance is 0 at the centre,
                    // 0.5 at the middle of a side and 1 in the corners. turbulence 4 squares it,
                    // so a side midpoint gets light -0.25.
                    light = -(float) Math.pow(Math.min(1, 2 * (dx * dx + dy * dy)), turbulence / 2);
                } else {
                    float amplitude = 1, sum = 0;
                    // The octave count is turbulence rounded up, at least one: 4 gives 4 and 2.5
                    // gives 3. Each octave doubles the frequency and halves the weight. Dividing
                    // by the summed weights below brings the result back to 0..1 before it is
                    // stretched to -1..1.
                    for (int octave = 0; octave < Math.max(1, turbulence); octave++, amplitude /= 2) {
                        light += amplitude * valueNoise(seed + octave, (u / spanX + offsetX) * (1 << octave), (v / spanY + offsetY) * (1 << octave));
                        sum += amplitude;
                    }
                    light = 2 * light / sum - 1;
                }
                int p = pixels[y * w + x], out = p & 0xff000000;
                // Shifts 0, 8, 16 cover blue, green, red, and alpha comes from p unchanged. Light
                // -1 with scale 30 multiplies each channel by 0.7.
                for (int shift = 0; shift <= 16; shift += 8)
                    out |= clamp(((p >> shift) & 255) * (1 + light * scale / 100)) << shift;
                pixels[y * w + x] = out;
            }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Smoothly interpolated noise in 0..1 with a random value at each whole (x, y). */
    static float valueNoise(int seed, float x, float y) {
        // Math.floor, not a cast, keeps negative coordinates right: x = -0.25 gives cell -1 and
        // fraction 0.75. The smoothstep easing below makes the slope zero at cell borders, so
        // cells join without creases.
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);
        float fx = x - x0, fy = y - y0;
        fx = fx * fx * (3 - 2 * fx);
        fy = fy * fy * (3 - 2 * fy);
        float top = lattice(seed, x0, y0) + (lattice(seed, x0 + 1, y0) - lattice(seed, x0, y0)) * fx;
        float bottom = lattice(seed, x0, y0 + 1) + (lattice(seed, x0 + 1, y0 + 1) - lattice(seed, x0, y0 + 1)) * fx;
        return top + (bottom - top) * fy;
    }

    static float lattice(int seed, int x, int y) {
        // Java int products wrap on overflow, which this mixing relies on. The same seed and
        // coordinates always give the same value, so a preset with a fixed seed renders the same
        // pattern every time. The low 16 bits over 65535 land in 0..1 inclusive.
        int n = x * 374761393 + y * 668265263 + seed * 1442695041;
        n = (n ^ (n >>> 13)) * 1274126177;
        return ((n ^ (n >>> 16)) & 0xffff) / 65535f;
    }

    /** Box blur of radius r, edge pixels repeated: a pass along the rows, then one along the columns. */
    static int[] boxBlur(int[] pixels, int w, int h, int r) {
        int[] rows = new int[w * h], out = new int[w * h];
        // The first pass walks rows (step 1 within a line, w between lines). The second swaps the
        // roles to walk columns (step w, next 1), reading the row-blurred copy.
        blurPass(pixels, rows, w, h, r, 1, w);
        blurPass(rows, out, h, w, r, w, 1);
        return out;
    }

    /** Averages count lines of n pixels (step apart inside a line, next apart between lines) over 2r+1 pixels. */
    static void blurPass(int[] in, int[] out, int n, int count, int r, int step, int next) {
        for (int line = 0; line < count; line++) {
            int base = line * next;
            int[] sum = new int[3];
            // Primes the window for output 0 with indices -r..r clamped to the line, so edge
            // pixels count more than once: r = 1 gives p0 + p0 + p1. Integer division then
            // truncates each average.
            for (int i = -r; i <= r; i++)
                add(sum, in[base + Math.min(n - 1, Math.max(0, i)) * step], 1);
            for (int i = 0; i < n; i++) {
                out[base + i * step] = 0xff000000 | sum[0] / (2 * r + 1) << 16 | sum[1] / (2 * r + 1) << 8 | sum[2] / (2 * r + 1);
                // Slides the window by one: the pixel at i + r + 1 enters and the one at i - r
                // leaves, both clamped, so each output costs constant work for any r. With r = 1,
                // after output 0 the sum becomes p0 + p1 + p2.
                add(sum, in[base + Math.min(n - 1, i + r + 1) * step], 1);
                add(sum, in[base + Math.max(0, i - r) * step], -1);
            }
        }
    }

    static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * ((pixel >> 16) & 255);
        sum[1] += sign * ((pixel >> 8) & 255);
        sum[2] += sign * (pixel & 255);
    }

    static float luma(float[] c) {
        return 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
    }

    static int clamp(float v) {
        // Rounds to the nearest integer and limits the result to 0..255, giving both a valid
        // channel byte and a valid LUT index.
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    public HdrLightHelper(Context context) {
        presets = loadPresets(context);
    }

    /**
     * presetIndex follows the loadPresets order, 0 to 48; any other index makes ArrayList.get
     * throw IndexOutOfBoundsException.
     */
    public void applyPreset(Bitmap bmp, int presetIndex) {
        applyParameter(bmp, presets.get(presetIndex));
    }

    public static ArrayList<HdrParameter> loadPresets(Context context) {
        ArrayList<HdrParameter> groups = new ArrayList<HdrParameter>();

        // loadFromRaw is static, so this instance is simply replaced. Each call returns a new
        // object, so every list entry is distinct.
        HdrParameter group = new HdrParameter();

        group = group.loadFromRaw(context, R.raw.autumn);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.basic);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.cp0);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.basicgreen);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.basicwarm);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.bluehdr);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.cporiginal);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.pink);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.retrox);
        groups.add(group);

        group = group.loadFromRaw(context, R.raw.cfr);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.darkhdr);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.deneysel);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.depblue);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.dx);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.bluehdr2);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.cmylmz);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.pink2);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.elegant);
        groups.add(group);


        group = group.loadFromRaw(context, R.raw.hdrsimple);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.retro1);
        groups.add(group);


        group = group.loadFromRaw(context, R.raw.greenx);
        groups.add(group);

        group = group.loadFromRaw(context, R.raw.weirdo);
        groups.add(group);

        group = group.loadFromRaw(context, R.raw.retrosepia);
        groups.add(group);

        group = group.loadFromRaw(context, R.raw.gangam);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.hhdrx);
        groups.add(group);


        group = group.loadFromRaw(context, R.raw.interest);
        groups.add(group);


        group = group.loadFromRaw(context, R.raw.nostalgic);
        groups.add(group);

        group = group.loadFromRaw(context, R.raw.retro4);
        groups.add(group);

        group = group.loadFromRaw(context, R.raw.vignette);
        groups.add(group);


        group = group.loadFromRaw(context, R.raw.old1);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.old2);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.old3);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.old4);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.old5);
        groups.add(group);


        group = group.loadFromRaw(context, R.raw.bw);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.bw2);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.bw3);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.bw4);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.bw5);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.bw6);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.bw8);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.bw9);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.bw10);
        groups.add(group);

        group = group.loadFromRaw(context, R.raw.us1);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.us2);
        groups.add(group);

        group = group.loadFromRaw(context, R.raw.painty);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.paint);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.cartt);
        groups.add(group);
        group = group.loadFromRaw(context, R.raw.acaip);
        groups.add(group);

        return groups;
    }

    /**
     * Fills a 256-entry table with a natural cubic spline through control points sorted by
     * strictly increasing x. Entries before the first point take its y and entries after the last
     * take the last y; all values are rounded and clamped to 0..255, and x at or past 256 is
     * skipped. With fewer than two points the table is left as it was. The default curve
     * (0,0)-(256,256) has zero second derivatives, so table[x] = x.
     */
    public static void fillCurveTable(MyPoint[] points, int[] table) {

        double[] z = computeSplineSecondDerivatives(points);

        for (int tablePosition = 0; tablePosition < points.length - 1; tablePosition++) {
            MyPoint k1 = points[tablePosition];
            MyPoint k2 = points[tablePosition + 1];

            if (tablePosition == 0 && k1.x > 0)
                for (int j = 0; j < k1.x; j++)
                    if (j < 256) {
                        table[j] = (int) (Math.round(k1.y));
                        if (table[j] < 0)
                            table[j] = 0;
                        if (table[j] > 255)
                            table[j] = 255;
                    }

            for (int x = k1.x; x < k2.x; ++x) {
                // t runs 0..1 across the segment, a and b weight the end points linearly, and the
                // z terms add a curvature correction that is zero at both ends.
                double t = (double) (x - k1.x) / (k2.x - k1.x);
                double a = 1.0 - t;
                double b = t;
                double h = k2.x - k1.x;
                double y = a * k1.y + b * k2.y + (h * h / 6.0) * ((a * a * a - a) * z[tablePosition] + (b * b * b - b) * z[tablePosition + 1]);
                if (x < 256) {
                    table[x] = (int) Math.round(y);
                    if (table[x] < 0)
                        table[x] = 0;
                    if (table[x] > 255)
                        table[x] = 255;
                }

            }
            if (tablePosition == points.length - 2 && k2.x < 256) {
                for (int j = k2.x; j < 256; j++)
                    if (j < 256) {
                        table[j] = (int) (Math.round(k2.y));
                        if (table[j] < 0)
                            table[j] = 0;
                        if (table[j] > 255)
                            table[j] = 255;
                    }
            }

        }
    }

    /**
     * Solves the tridiagonal system for the second derivative at each point. The first and last
     * rows are identity with right side 0, so z is 0 at both ends (a natural spline), and inner
     * rows match slopes across each point. A forward sweep clears the sub-diagonal and a backward
     * sweep the super-diagonal, leaving z[i] = result[i] / diagonal. x must strictly increase,
     * because equal neighbours divide by zero and fill the result with infinities or NaN.
     */
    public static double[] computeSplineSecondDerivatives(MyPoint... points) {
        int n = points.length;
        double[][] matrix = new double[n][3];
        double[] result = new double[n];
        matrix[0][1] = 1;
        // fill matrix
        for (int i = 1; i < n - 1; i++) {
            matrix[i][0] = (points[i].x - points[i - 1].x) / 6.0;
            matrix[i][1] = (points[i + 1].x - points[i - 1].x) / 3.0;
            matrix[i][2] = (points[i + 1].x - points[i].x) / 6.0;
            result[i] = (double) (points[i + 1].y - points[i].y) / (points[i + 1].x - points[i].x) - (double) (points[i].y - points[i - 1].y) / (points[i].x - points[i - 1].x);
        }
        matrix[n - 1][1] = 1;
        // solve system
        for (int i = 1; i < n; i++) {
            double k = matrix[i][0] / matrix[i - 1][1];
            matrix[i][1] -= k * matrix[i - 1][2];
            matrix[i][0] = 0;
            result[i] -= k * result[i - 1];
        }
        for (int i = n - 2; i >= 0; i--) {
            double k = matrix[i][2] / matrix[i + 1][1];
            matrix[i][1] -= k * matrix[i + 1][0];
            matrix[i][2] = 0;
            result[i] -= k * result[i + 1];
        }
        double[] z = new double[n];
        for (int i = 0; i < n; i++) {
            z[i] = result[i] / matrix[i][1];
        }
        return z;
    }

    /**
     * The plasma runs first, so the tone, edge and curve pass sees the lit image. The margins
     * passed are offset plus size, so an offset of -1 (as loadFromRaw sets) or 0 clamps the loop
     * bounds to the whole bitmap.
     */
    public static void applyParameter(Bitmap bmp, HdrParameter parameter) {
        renderPlasma(bmp, parameter.plasmaSizeX, parameter.plasmaSizeY, parameter.plasmaOffsetX, parameter.plasmaOffsetY, parameter.plasmaSeed, parameter.plasmaScale, parameter.plasmaTurbulence, parameter.plasmaType);

        applyAdjustment(bmp, parameter.luminanceLut, parameter.redLut, parameter.greenLut, parameter.blueLut, parameter.contrast, parameter.brightness,
                parameter.highlightAmount, parameter.exposure, parameter.gamma, parameter.saturation, parameter.warmth, parameter.vibrance, parameter.mode,
                parameter.threshold, parameter.smoothRadius, parameter.edgeStrength, parameter.offsetX, parameter.offsetY,
                parameter.offsetX + bmp.getWidth(), parameter.offsetY + bmp.getHeight(), parameter.getIntensity());

    }

}
