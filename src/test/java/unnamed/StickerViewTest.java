/*
 * Renders a StickerView into a 400×100 bitmap with native Robolectric graphics, once plain and
 * once after setTextSelected(true). It then checks pixels: the red text must land only where its
 * matrix puts it. The two 10×10 solid bitmaps, green and blue, must cover the text box's corners
 * only while the view is selected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.welmeria.studeos.beautymakeupselfiecam.canvastext.TextData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    @Test
    public void drawsTheTextThroughItsMatrixAndTheHandlesOnlyWhenSelected() {
        TextData data = new TextData(40f);
        data.text = "WWWW";
        data.positionX = 20;
        data.positionY = 60;
        data.paint.setColor(Color.RED);
        // The translation of 100 shifts the text right. Columns 0 to 99 must therefore hold no red
        // pixel, and columns 100 to 399 must hold many.
        data.matrix.setTranslate(100, 0);
        StickerView view = new StickerView(RuntimeEnvironment.getApplication(), data,
                solid(Color.GREEN), solid(Color.BLUE), null, null, null);
        // draw lays the view out at the bitmap's size before each render, so both renders use
        // identical bounds.
        Bitmap plain = draw(view);
        view.setTextSelected(true);
        Bitmap selected = draw(view);

        assertEquals(0, redPixels(plain, 0, 100));
        assertTrue(redPixels(plain, 100, 400) > 100);
        Paint.FontMetrics metrics = data.paint.getFontMetrics();
        // The expected box starts at positionX 20 plus the translation 100, which gives 120. Its
        // vertical edges are the baseline 60 moved by the negative ascent and the positive
        // descent; an ascent of -37, for instance, puts the top row at 23.
        int left = 120, top = (int) (60 + metrics.ascent);
        int right = (int) (120 + data.paint.measureText("WWWW")), bottom = (int) (60 + metrics.descent);
        // When selected, the green bitmap must sit on the top-left corner of the text box and the
        // blue bitmap on the bottom-right corner.
        assertEquals(Color.GREEN, selected.getPixel(left, top));
        assertEquals(Color.BLUE, selected.getPixel(right, bottom));
        // When unselected, neither corner may show those colours.
        assertNotEquals(Color.GREEN, plain.getPixel(left, top));
        assertNotEquals(Color.BLUE, plain.getPixel(right, bottom));
    }

    static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static Bitmap draw(StickerView view) {
        Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, 400, 100);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts strongly red pixels in columns fromX up to but not including toX, over the full
     * height. The green cap below 60 keeps white or pale pixels out of the count, since their red
     * value is also high.
     */
    static int redPixels(Bitmap bitmap, int fromX, int toX) {
        int count = 0;
        for (int x = fromX; x < toX; x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (Color.red(bitmap.getPixel(x, y)) > 200 && Color.green(bitmap.getPixel(x, y)) < 60) count++;
        return count;
    }
}
