/*
 * Pairs a point with an integer index and provides static helpers that turn a list of such points
 * into a denser closed outline. interpolate places itemCount evenly spaced points between two
 * points and shifts each one vertically by a percentage of the vertical gap. expandPoints applies
 * interpolate to every consecutive pair and to the last-to-first pair, which closes the loop.
 * buildContour derives a new outline from a landmark list and runs expandPoints over it with
 * connect set. Points created here get index 37 or 43, while input points keep their own index.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class BrushDab {
    private PointF point;
    private final int index;

    public BrushDab(final PointF point, int index) {
        this.point = point;
        this.index = index;
    }

    /**
     * Each pair contributes its first point plus itemCount new ones, so 4 points with itemCount 3
     * give 16. The list must be non-empty because the last element is always read; a single point
     * is paired with itself.
     */
    public static List<BrushDab> expandPoints(List<BrushDab>points, int itemCount, int offset, boolean connect)
    {
        List<BrushDab> pointList = new ArrayList<>();
        for(int i = 0; i < points.size() - 1; i++){

            pointList.addAll(interpolate(points.get(i), points.get(i + 1), itemCount, offset, connect));

        }
        pointList.addAll(interpolate(points.get(points.size()-1), points.get(0), itemCount, offset, connect));

        return pointList;
    }

    public static List<BrushDab> buildContour(List<BrushDab> points, int itemCount, int offset)
    {
        List<BrushDab> contourPoints = null;
        // Returns null, not an empty list, for null or empty input; the later subList(3, 5) also
        // needs at least five points.
        if(points == null || points.size() == 0) return contourPoints;
        contourPoints = new ArrayList<>();
        // diff is the vector from the middle point (index size/2) to the first point, and stopDab
        // lies 20% of that length past the middle, away from the first point. With first (100,50)
        // and middle (100,150), diffy is -100 and the stop point is (100,170).
        float diffx = points.get(0).getPoint().x - points.get(points.size() / 2).getPoint().x;
        float diffy = points.get(0).getPoint().y - points.get(points.size() / 2).getPoint().y;
        float stopPointx = points.get(points.size() / 2).getPoint().x + (float)(-diffx * 0.2);
        float stopPointy = points.get(points.size() / 2).getPoint().y + (float)(-diffy * 0.2);
        PointF stopPoint = new PointF(stopPointx, stopPointy);
        BrushDab stopDab = new BrushDab(stopPoint, 37);

        contourPoints.add(points.get(0));
        // Offset from the first point by 0.2*diffx in x but -1.2*diffy in y; with the numbers
        // above it lands at (100,170).
        stopPoint = new PointF(points.get(0).getPoint().x + (float)(diffx * 0.2),
                points.get(0).getPoint().y + (float)(-diffy * 1.2));

        contourPoints.add(new BrushDab(stopPoint, 37));

        // Walks from the last point down to just past the middle and pushes each point away from
        // its mirror at index size - i, by 1.5 times their x gap and 2 times their y gap. For size
        // 10, i runs 9 to 6 and pairs with 1 to 4.
        for(int i = points.size() - 1; i > points.size() / 2; i--) {

            float x = points.get(i).getPoint().x + (float) ((points.get(i).getPoint().x - points.get(points.size() - i).getPoint().x) * 1.5);
            float y = points.get(i).getPoint().y + (float) ((points.get(i).getPoint().y - points.get(points.size() - i).getPoint().y) * 2);
            stopPoint = new PointF(x, y );
            contourPoints.add(new BrushDab(stopPoint, 43));

        }

        contourPoints.add(stopDab);
        // Input points 3 and 4 follow stopDab before the whole list is densified as a closed loop.
        contourPoints.addAll(points.subList(3, 5));

        contourPoints = expandPoints(contourPoints, itemCount, offset, true);

        return contourPoints;
    }

    /**
     * New point i lies (i+1)/(itemCount+1) of the way from point1 to point2, so itemCount 3 gives
     * the 1/4, 2/4 and 3/4 marks. Each point is then moved by offset percent of |diffY|: y
     * increases when connect is set or diffX > 0, y decreases when connect is clear and diffX < 0,
     * and nothing changes when connect is clear and diffX is 0. point2 itself is not added.
     */
    private static List<BrushDab> interpolate(BrushDab point1, BrushDab point2, int itemCount, int offset, boolean connect)
    {
        List<BrushDab> interpolatedPoints = new ArrayList<>();
        float diffX = point1.getPoint().x - point2.getPoint().x;
        float diffY = point1.getPoint().y - point2.getPoint().y;
        interpolatedPoints.add(point1);
        for(int i = 0; i < itemCount; i++) {
            PointF interpolatedPoint = new PointF();
            interpolatedPoint.x = point1.getPoint().x - (diffX / (itemCount + 1)) * (i + 1);
            interpolatedPoint.y = point1.getPoint().y - (diffY / (itemCount + 1)) * (i + 1);

            if (diffX < 0 && !connect) {

                interpolatedPoint.y -= Math.abs(diffY) / 100f * offset;

            } else if (diffX > 0 || connect){

                interpolatedPoint.y += Math.abs(diffY) / 100f * offset;

            }

            interpolatedPoints.add(new BrushDab(interpolatedPoint, 43));
        }

        return interpolatedPoints;
    }

    public PointF getPoint() {
        return point;
    }

    public int getIndex() {
        return index;
    }
}
