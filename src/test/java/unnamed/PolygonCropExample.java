/*
 * A runnable example that renders collage cells to PNG files for inspection. The first image holds
 * two triangles that split a 400 px square, each inset and drawn with its border. The second has
 * one 200 px column per StrokeStyle shape. It sets the shared StrokeStyle.strokeWidth before
 * drawing, and its write helper is also used by CropExample.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example of collage cells (PolygonCropOverlay): mvn -q test -Dtest=PolygonCropExample [-Dphoto=path].
 * Clips the photo (else a picture drawn here) to two triangles that split a square, inset like collage cells, and
 * to each StrokeStyle shape, with a white border; writes target/polygon-crop-polygon.png and
 * target/polygon-crop-shape.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolygonCropExample {

    @Test
    public void run() throws Exception {
        String photo = System.getProperty("photo");
        Bitmap bitmap = photo != null ? BitmapFactory.decodeFile(photo) : picture();
        // A static field, so it applies to every overlay drawn below and stays set after this
        // method returns.
        StrokeStyle.strokeWidth = 4;

        Bitmap polygons = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(polygons);
        canvas.drawColor(Color.DKGRAY);
        // The diagonal from (400, 0) to (0, 400) splits the square, and both cells share that
        // edge; the 8 px inset pulls each cell back from it.
        PointF[][] cells = {{new PointF(0, 0), new PointF(400, 0), new PointF(0, 400)},
                {new PointF(400, 0), new PointF(400, 400), new PointF(0, 400)}};
        for (PointF[] cell : cells) {
            PolygonCropOverlay overlay = new PolygonCropOverlay(cell, bitmap, null, 0, 0, false, 0, false, null, null,
                    400, 1, false, 400, 400);
            overlay.insetOutline(8, 1, 1);
            // The canvas's current save count is passed as the save level, and the last argument
            // true also draws the border stroke.
            overlay.draw(canvas, 400, 400, canvas.getSaveCount(), false, false, true);
        }
        write(polygons, "target/polygon-crop-polygon.png");

        // One 200 x 200 column per style, each cell a 180 px square inset 10 px within its column.
        Bitmap shapes = Bitmap.createBitmap(200 * StrokeStyle.styles.length, 200, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(shapes);
        canvas.drawColor(Color.DKGRAY);
        for (int i = 0; i < StrokeStyle.styles.length; i++) {
            PointF[] cell = {new PointF(i * 200 + 10, 10), new PointF(i * 200 + 190, 10), new PointF(i * 200 + 190, 190),
                    new PointF(i * 200 + 10, 190)};
            // This constructor form takes false and the style index i in place of a mode, clipping
            // to the shape of style i.
            new PolygonCropOverlay(cell, bitmap, null, 0, 0, false, 0, false, null, null, 400, false, i,
                    shapes.getWidth(), 200).draw(canvas, shapes.getWidth(), 200, canvas.getSaveCount(), false, false, true);
        }
        write(shapes, "target/polygon-crop-shape.png");
    }

    /** A sky, a sun and a lawn. */
    static Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient runs from sky blue to a warm tone over y 0..300, and CLAMP holds the end
        // colour below that; the lawn then covers y 300..400.
        paint.setShader(new LinearGradient(0, 0, 0, 300, Color.rgb(90, 140, 200), Color.rgb(250, 200, 150), Shader.TileMode.CLAMP));
        canvas.drawPaint(paint);
        paint.setShader(null);
        paint.setColor(Color.YELLOW);
        canvas.drawCircle(420, 140, 60, paint);
        paint.setColor(Color.rgb(60, 130, 60));
        canvas.drawRect(0, 300, 600, 400, paint);
        return picture;
    }

    /**
     * try-with-resources closes the stream even if compress throws.
     */
    static void write(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("written " + path);
    }
}
