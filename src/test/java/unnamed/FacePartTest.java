/*
 * Checks FacePart's segment-pair warp on a face cut from a larger bitmap. A pixel near a source
 * segment moves to where its paired target segment lies. Pixels near a pair that does not move
 * stay put. The default FacePart and one with warpMode 0 must both meet the same expectations.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacePartTest {

    /** As the slim tool does it: the face is cut from the working bitmap and warped in place. */
    static Bitmap warpFace(FacePart part) {
        Bitmap working = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        working.eraseColor(Color.WHITE);
        Paint black = new Paint();
        new Canvas(working).drawRect(40, 10, 42, 70, black);   // a line at face x 30..31
        new Canvas(working).drawRect(100, 40, 101, 41, black); // a dot at face (90, 30)
        // Cutting at (10, 10) puts the line at face x 30..31 and the dot at (90, 30), the
        // coordinates the segments use.
        Bitmap temp = Bitmap.createBitmap(working, 10, 10, 100, 60);
        // Only the left pair moves, from x 30 to x 36. The right pair stays at x 95 and holds the
        // nearby dot in place.
        part.setSourcePoints(new FacePart.Segment[] {new FacePart.Segment(30, 0, 30, 59), new FacePart.Segment(95, 0, 95, 59)});
        part.setTargetPoints(new FacePart.Segment[] {new FacePart.Segment(36, 0, 36, 59), new FacePart.Segment(95, 0, 95, 59)});
        part.warp(temp, 100, 60);
        return temp;
    }

    @Test
    public void warpMovesPixelsWithTheSegmentPairAndLeavesFarPixels() {
        FacePart grid = new FacePart();
        grid.warpMode = 0;
        for (FacePart part : new FacePart[] {new FacePart(), grid}) {
            Bitmap face = warpFace(part);
            // After the warp the line shows at x 36 and x 30 turns white. The dot at x 90 stays
            // black, and x 60 between them stays white.
            assertTrue(Color.red(face.getPixel(36, 30)) < 60);
            assertTrue(Color.red(face.getPixel(30, 30)) > 200);
            assertTrue(Color.red(face.getPixel(90, 30)) < 60);
            assertTrue(Color.red(face.getPixel(60, 30)) > 200);
        }
    }
}
