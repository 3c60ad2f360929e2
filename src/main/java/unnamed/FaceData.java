/*
 * Holds one detected face: a bounding rectangle built from four ints in left, top, right, bottom
 * order, and a list of BrushDab landmarks indexed by position. The getters return fixed index
 * ranges or picks from that list. The subList results are views backed by points, so changes made
 * through them show up in points.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class FaceData {

    public List<BrushDab> points;
    private Rect faceBounds;

    /**
     * featurePoints stores all x values in its first half and all y values in its second, so point
     * i is (featurePoints[i], featurePoints[i + n/2]); with n = 6 the points are (f0,f3), (f1,f4),
     * (f2,f5). An odd length leaves the last value unused.
     */
    public FaceData(int[] featurePoints, int[] bounds)
    {
        faceBounds = new Rect();
        faceBounds.left = bounds[0];
        faceBounds.top = bounds[1];
        faceBounds.right = bounds[2];
        faceBounds.bottom = bounds[3];

        points = new ArrayList<>();
        for(int i = 0; i < featurePoints.length / 2; i++) {
            PointF pointF = new PointF();
            pointF.set(featurePoints[i], featurePoints[i + featurePoints.length / 2]);
            points.add(new BrushDab(pointF, i));

        }
    }

    /**
     * The getters together need at least 43 points, because getInnerMouth reads up to index 42.
     */
    public List<BrushDab> getLeftEye()
    {
        return points.subList(11, 17);
    }
    public List<BrushDab> getRightEye()
    {
        return points.subList(17, 23);
    }
    public List<BrushDab> getNose()
    {
        return points.subList(6, 11);
    }

    public List<BrushDab> getOuterCorners()
    {
        List<BrushDab> corners = new ArrayList<>();
        corners.add(points.get(2));
        corners.add(points.get(1));
        corners.add(points.get(0));

        corners.add(points.get(16));
        corners.add(points.get(8));
        corners.add(points.get(23));

        return corners;
    }

    public List<BrushDab> getInnerCorners()
    {
        List<BrushDab> corners = new ArrayList<>();
        corners.add(points.get(3));
        corners.add(points.get(4));
        corners.add(points.get(5));

        corners.add(points.get(21));
        corners.add(points.get(10));
        corners.add(points.get(29));

        return corners;
    }

    public List<BrushDab> getMouth()
    {
        return points.subList(23, 35);
    }
    public List<BrushDab> getInnerMouth()
    {
        return points.subList(35, 43);
    }

    public Rect getFaceBounds() {
        return faceBounds;
    }
}
