/*
 * Checks that FaceData reads 43 landmarks from one array holding all x values followed by all y
 * values. It also checks that each feature getter returns a slice of those same points.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceDataTest {

    @Test
    public void gettersSliceTheFortyThreePointsByFeature() {
        // Point i has x = i and y = 100 + i, so any point's index can be read back from its x.
        int[] xy = new int[86];
        for (int i = 0; i < 43; i++) {
            xy[i] = i;
            xy[43 + i] = 100 + i;
        }
        FaceData face = new FaceData(xy, new int[] {1, 2, 3, 4});
        assertEquals(43, face.points.size());
        assertEquals(102f, face.points.get(2).getPoint().y, 0f);
        assertFirstAndSize(face.getNose(), 6, 5);
        assertFirstAndSize(face.getLeftEye(), 11, 6);
        assertFirstAndSize(face.getRightEye(), 17, 6);
        assertFirstAndSize(face.getMouth(), 23, 12);
        assertFirstAndSize(face.getInnerMouth(), 35, 8);
        // The corner lists pick single points, such as index 29 sixth among the inner corners and
        // index 16 fourth among the outer.
        assertEquals(29, face.getInnerCorners().get(5).getIndex());
        assertEquals(16, face.getOuterCorners().get(3).getIndex());
        // The second array supplies the face bounds, with its fourth value as the bottom.
        assertEquals(4, face.getFaceBounds().bottom);
        // the slices write through to the face's points
        face.getMouth().get(0).getPoint().x = -1;
        assertEquals(-1f, face.points.get(23).getPoint().x, 0f);
    }

    /**
     * Since x equals the index here, a slice that starts at the right point has both its index and
     * its x equal to first.
     */
    static void assertFirstAndSize(List<BrushDab> part, int first, int size) {
        assertEquals(size, part.size());
        assertEquals(first, part.get(0).getIndex());
        assertEquals(first, (int) part.get(0).getPoint().x);
    }
}
