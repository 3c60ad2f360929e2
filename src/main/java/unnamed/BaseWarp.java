/*
 * Base class for image warps driven by line segments. warp flattens the source and target
 * FacePart.Segment arrays into int arrays of six values per segment. It passes them, together with
 * the bitmap and a clip rectangle, to one of two BeautyJNI.a overloads chosen by warpMode.
 * Subclasses can override onBoundsChanged to change clipBounds before the native call reads it,
 * and gridSize is sent only on the warpNative path. warp returns the same Bitmap object it was
 * given.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.elvalia.beautylib.BeautyJNI;

public abstract class BaseWarp {

    /**
     * Both rectangles are reset to the full width by height at the start of every warp call;
     * clipBounds is the one handed to onBoundsChanged.
     */
    protected Rect bounds, clipBounds;

    /**
     * Passed to the native call only when warpMode is 0.
     */
    protected int gridSize = 3;
    protected int warpMode = 1;  // 0: warpNative with gridSize; otherwise a direct native call with one weight point

    /**
     * Hook called after the rectangles are reset and before the points are packed; the default
     * keeps clipBounds as the full image.
     */
    protected void onBoundsChanged(Rect clipBounds)
    {
    }

    public Bitmap warp(Bitmap src, int width, int height, FacePart.Segment[] source, FacePart.Segment[] target) {

        int[] sourcePoints, targetPoints;

        Log.d("DEBUG", "width = " + width + "  height = " + height);
        bounds = new Rect(0, 0, width, height);
        clipBounds = new Rect(0, 0, width, height);

        onBoundsChanged(clipBounds);

        int i, j;

        // Each segment is laid out as startX, startY, endX, endY, deltaX, deltaY, so segment i
        // starts at index 6*i and a second segment fills indices 6 to 11. The deltas are copied as
        // stored, so computeDelta must already have run on every segment.
        sourcePoints = new int[source.length * 6];
        for (i = 0; i < source.length; i++) {
            j = i * 6;  // 6 elements for one segment
            sourcePoints[j] = source[i].startX;
            sourcePoints[j + 1] = source[i].startY;
            sourcePoints[j + 2] = source[i].endX;
            sourcePoints[j + 3] = source[i].endY;
            sourcePoints[j + 4] = source[i].deltaX;
            sourcePoints[j + 5] = source[i].deltaY;
        }

        targetPoints = new int[target.length * 6];
        for (i = 0; i < target.length; i++) {
            j = i * 6;  // 6 elements for one segment
            targetPoints[j] = target[i].startX;
            targetPoints[j + 1] = target[i].startY;
            targetPoints[j + 2] = target[i].endX;
            targetPoints[j + 3] = target[i].endY;
            targetPoints[j + 4] = target[i].deltaX;
            targetPoints[j + 5] = target[i].deltaY;
        }

        // Any warpMode other than 0, including the default 1, takes the warpDirect path.
        if (warpMode == 0)
            src = warpNative(width, height, src, clipBounds, sourcePoints, targetPoints);
        else {
            src = warpDirect(src, sourcePoints, targetPoints, width, height);

        }

        return src;
    }

    /**
     * Sends a row array of clipBounds.right ints, a two-float array, a weight-point count of 1,
     * and width - 1 and height - 1 alongside the clip edges.
     */
    private Bitmap warpDirect(Bitmap src, int[] sourcePoints, int[] targetPoints, int width, int height)
    {
        int maxWeightPoints = 1;
        float[]    weights    = new float[2];

        int dstWidth = clipBounds.right;
        int[] outPixels = new int[dstWidth];

        BeautyJNI.a(width, height, src, width, height, width - 1, height - 1, dstWidth, clipBounds.bottom, clipBounds.left, clipBounds.top, outPixels, weights, maxWeightPoints, sourcePoints, targetPoints);
        return src;
    }

    protected Bitmap warpNative(int width, int height, Bitmap src, Rect clipBounds, int[] sourcePoints, int[] targetPoints)
    {
        // All three arrays are allocated anew on each call: one int per column up to
        // clipBounds.right, four ints and two floats.
        int[] indices = new int[clipBounds.right];

        int[] edgeCache = new int[4];
        float[] weights = new float[2];

        BeautyJNI.a(width, height, src, width, height, clipBounds.right, clipBounds.bottom, clipBounds.left, clipBounds.top, indices, edgeCache, weights, gridSize, sourcePoints, targetPoints);

        return src;
    }
}
