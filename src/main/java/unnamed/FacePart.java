/*
 * Line-segment warp built on BaseWarp. warp pairs each source segment with the target segment at
 * the same position and builds an intermediate segment at fraction scale between them. It
 * refreshes the deltas and lengths of both the source and the intermediate segments, then passes
 * them to BaseWarp.warp. With scale 1 the intermediate segments equal the targets. The bitmap it
 * was given is returned, straight away if either array is null.
 */
package unnamed;

import android.graphics.Bitmap;

public class FacePart extends BaseWarp {

    private Segment[] sourcePoints, targetPoints, warpedPoints;

    private float scale = 1.0f;

    private float fieldStrength = 1.0f;

    private float falloff = 2.0f;

    public void setSourcePoints(Segment[] sourcePoints)
    {
        this.sourcePoints = sourcePoints;
    }

    public Segment[] getSourcePoints()
    {
        return this.sourcePoints;
    }

    public void setTargetPoints(Segment[] targetPoints)
    {
        this.targetPoints = targetPoints;
    }

    public Segment[] getTargetPoints()
    {
        return this.targetPoints;
    }

    public Bitmap warp(Bitmap in, int width, int height)
    {
        if(sourcePoints == null || targetPoints == null) return in;

        // Sized by sourcePoints, so targetPoints needs at least as many entries; any extra targets
        // are ignored.
        warpedPoints = new Segment[sourcePoints.length];

        for(int i = 0; i < warpedPoints.length; i++) {
            // the warped segment is interpolated between the source and the target segment
            warpedPoints[i] = new Segment(
                    lerp(scale, sourcePoints[i].startX, targetPoints[i].startX),
                    lerp(scale, sourcePoints[i].startY, targetPoints[i].startY),
                    lerp(scale, sourcePoints[i].endX, targetPoints[i].endX),
                    lerp(scale, sourcePoints[i].endY, targetPoints[i].endY));
            warpedPoints[i].computeDelta();
            sourcePoints[i].computeDelta();
        }

        super.warp(in, width, height, sourcePoints, warpedPoints);

        // Only the array reference is dropped; the source segments keep the deltas just computed.
        warpedPoints = null;
        return in;
    }

    @Override
    public String toString()
    {
        return "Distort/Field Warp...";
    }

    /**
     * Truncates toward zero after interpolating: t 0.5 between 3 and 8 gives 3 + 2.5 = 5.5,
     * returned as 5. A t outside 0..1 extrapolates.
     */
    public static int lerp(float t, int a, int b) {
        return (int) (a + (b - a) * t);
    }

    public static class Segment
    {
        public int startX, startY, endX, endY;
        public int deltaX, deltaY;
        public float length, lengthSquared;

        public Segment(int startX, int startY, int endX, int endY)
        {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        /**
         * Must run after the endpoints are set and again after any change, because BaseWarp copies
         * deltaX and deltaY as stored. The squared length is computed in int arithmetic first; a
         * segment from (0,0) to (3,4) gives 25 and a length of 5.
         */
        public void computeDelta()
        {
            deltaX = endX - startX;
            deltaY = endY - startY;
            lengthSquared = deltaX * deltaX + deltaY * deltaY;
            length = (float) Math.sqrt(lengthSquared);
        }
    }
}
