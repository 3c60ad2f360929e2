/*
 * Checks the BrushDab point helpers on small hand-made polylines. expandPoints splits each edge
 * and can push the added points off the line by a share of the edge. buildContour returns null
 * without points and otherwise builds a longer outline. Coordinates are compared within 1e-4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrushDabTest {

    /**
     * A dab at (x, y) with index 0; only positions matter in these checks.
     */
    static BrushDab dab(float x, float y) {
        return new BrushDab(new PointF(x, y), 0);
    }

    @Test
    public void expandPointsInterpolatesEveryEdgeOfTheClosedLoop() {
        // Four added points split each edge into fifths, and each edge contributes its start plus
        // four points, so three edges give 15. On the edge 0..10, index 1 sits at x 2 and index 4
        // at x 8.
        List<BrushDab> loop = BrushDab.expandPoints(Arrays.asList(dab(0, 0), dab(10, 0), dab(10, 10)), 4, 0, true);
        assertEquals(15, loop.size());
        assertEquals(2f, loop.get(1).getPoint().x, 1e-4);
        assertEquals(8f, loop.get(4).getPoint().x, 1e-4);
        // the last edge runs from (10,10) back to (0,0)
        assertEquals(8f, loop.get(11).getPoint().x, 1e-4);
        assertEquals(8f, loop.get(11).getPoint().y, 1e-4);
    }

    @Test
    public void expandPointsOffsetsBySegmentDirectionUnlessConnected() {
        List<BrushDab> rightward = BrushDab.expandPoints(Arrays.asList(dab(0, 0), dab(10, 50)), 1, 10, false);
        // (0,0)->(10,50): midpoint y 25, rightward moves up by 10% of 50
        assertEquals(20f, rightward.get(1).getPoint().y, 1e-4);
        // (10,50)->(0,0): leftward moves down
        assertEquals(30f, rightward.get(3).getPoint().y, 1e-4);
        List<BrushDab> connected = BrushDab.expandPoints(Arrays.asList(dab(0, 0), dab(10, 50)), 1, 10, true);
        // With the flag set, the first edge's point also lands at y 30, 5 below its midpoint, as
        // the leftward edge's point does without the flag.
        assertEquals(30f, connected.get(1).getPoint().y, 1e-4);
    }

    @Test
    public void buildContourNeedsPointsAndExtendsPastTheMiddle() {
        assertNull(BrushDab.buildContour(null, 2, 0));
        assertNull(BrushDab.buildContour(new ArrayList<BrushDab>(), 2, 0));
        List<BrushDab> brow = Arrays.asList(dab(0, 0), dab(5, -2), dab(10, 0), dab(15, -2), dab(20, 0), dab(25, 2));
        // One split per edge, as 14 = 7 × 2 shows, puts the seven contour points at even indices,
        // so the stop point, fifth of the seven, is at index 8.
        List<BrushDab> contour = BrushDab.buildContour(brow, 1, 0);
        // 0, its offset, points 5 and 4, the stop point, points 3 and 4: 7 points, each edge split once
        assertEquals(14, contour.size());
        assertEquals(0f, contour.get(0).getPoint().x, 1e-4);
        // stop point: the middle (15,-2) pushed 20% further away from point 0
        assertEquals(18f, contour.get(8).getPoint().x, 1e-4);
        assertEquals(-2.4f, contour.get(8).getPoint().y, 1e-4);
    }
}
