package com.welmeria.studeos.beautymakeupselfiecam.hdrlightlib;

import android.content.Context;
import android.graphics.Bitmap;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import java.util.ArrayList;

public class HdrLightHelper {
    ArrayList<HdrParameter> presets;

    /**
     * Native code writes into bmp in place; every LUT must have 256 entries, filled by
     * fillCurveTable.
     */
    static native void applyAdjustment(Bitmap bmp, int[] luminanceLut, int[] redLut, int[] greenLut, int[] blueLut,
                                       int contrast, int brightness, int highlightAmount, float exposure, float gamma, float saturation, float warmth, float vibrance,
                                       int mode, float threshold, float smoothRadius, float edgeStrength, int offsetX, int offsetY, int marginX, int marginY, float intensity);

    static native void renderPlasma2(Bitmap bmp, int sizeX, int sizeY, float offsetX, float offsetY, int seed, float scale, float turbulence, int type);

    public HdrLightHelper(Context context) {
        presets = loadPresets(context);
    }

    /**
     * presetIndex follows the load order in loadPresets; an index outside it throws
     * IndexOutOfBoundsException.
     */
    public void applyPreset(Bitmap bmp, int presetIndex) {
        applyParameter(bmp, presets.get(presetIndex));
    }

    /**
     * List order defines the preset indices, so inserting or reordering entries shifts every later
     * index.
     */
    public static ArrayList<HdrParameter> loadPresets(Context context) {
        ArrayList<HdrParameter> groups = new ArrayList<HdrParameter>();

        HdrParameter group = new HdrParameter();

        // loadFromRaw is static; calling it through group only reads the resource and does not use
        // the existing object.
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
     * Builds a 256-entry lookup from a natural cubic spline through points, which must be sorted
     * by strictly rising x. Values before the first point and after the last are held flat, and
     * every entry is clamped to 0..255.
     */
    public static void fillCurveTable(MyPoint[] points, int[] table) {

        double[] z;

        z = computeSplineSecondDerivatives(points);

        for (int tablePosition = 0; tablePosition < points.length - 1; tablePosition++) {
            MyPoint k1 = points[tablePosition];
            MyPoint k2 = points[tablePosition + 1];

            // Entries before the first point copy its y; for example, a first point at (20, 35)
            // fills entries 0..19 with 35.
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
                // Within one span t runs from 0 toward 1 and h is the span width; a repeated x
                // would make h zero.
                double t = (double) (x - k1.x) / (k2.x - k1.x);
                double a = 1.0 - t;
                double b = t;
                double h = k2.x - k1.x;
                double y = a * k1.y + b * k2.y + (h * h / 6.0) * ((a * a * a - a) * z[tablePosition] + (b * b * b - b) * z[tablePosition + 1]);
                // x can reach 256, as in the default end point (256, 256), so writes are limited
                // to indexes 0..255.
                if (x < 256) {
                    table[x] = (int) Math.round(y);
                    if (table[x] < 0)
                        table[x] = 0;
                    if (table[x] > 255)
                        table[x] = 255;
                }

            }
            // After the last span, entries from the last x up to 255 are held at that point's y.
            if (tablePosition == points.length - 2 && k2.x < 255) {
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
     * Solves the tridiagonal system for a natural spline: z is 0 at both ends and inner rows
     * follow the spline continuity equations. It needs at least two points with distinct x values.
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
            // Forward elimination removes the sub-diagonal; the backward pass then removes the
            // super-diagonal, leaving a diagonal system.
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

    public static void applyParameter(Bitmap bmp, HdrParameter parameter) {
        // The plasma is rendered into the bitmap first; the adjustment pass then runs on that
        // result.
        renderPlasma2(bmp, parameter.plasmaSizeX, parameter.plasmaSizeY, parameter.plasmaOffsetX, parameter.plasmaOffsetY, parameter.plasmaSeed, parameter.plasmaScale, parameter.plasmaTurbulence, parameter.plasmaType);

        int[] redLut = parameter.redLut;
        int[] greenLut = parameter.greenLut;
        int[] blueLut = parameter.blueLut;
        int[] luminanceLut = parameter.luminanceLut;

        int contrast = parameter.contrast;
        int brightness = parameter.brightness;
        int highlightAmount = parameter.highlightAmount;
        float exposure = parameter.exposure;
        float gamma = parameter.gamma;
        float saturation = parameter.saturation;
        float warmth = parameter.warmth;
        float vibrance = parameter.vibrance;
        int mode = parameter.mode;
        float threshold = parameter.threshold;
        float smoothRadius = parameter.smoothRadius;
        float edgeStrength = parameter.edgeStrength;
        int offsetX = parameter.offsetX;
        int offsetY = parameter.offsetY;
        // The margins are offset plus bitmap size. For offset -1 and a 640x480 bitmap they are 639
        // and 479.
        int marginX = parameter.offsetX + bmp.getWidth();
        int marginY = parameter.offsetY + bmp.getHeight();
        float intensity = parameter.getIntensity();

        applyAdjustment(bmp, luminanceLut, redLut, greenLut, blueLut, contrast, brightness, highlightAmount, exposure, gamma, saturation, warmth, vibrance, mode, threshold, smoothRadius,
                edgeStrength, offsetX, offsetY, marginX, marginY, intensity);

    }

}
