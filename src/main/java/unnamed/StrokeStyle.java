package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * The cell shapes of the collage's shape mode (PolygonCropOverlay mode 5) and the border every cell gets.
 * Each shape is a path in a 1 x 1 box, scaled into the w x h box at left, top when drawn.
 */
public class StrokeStyle {
    /** Border width of every cell, no border when 0 or less. */
    public static float strokeWidth = 0;
    public static int strokeColor = Color.WHITE;
    /** Circle, rounded square, star, hexagon. */
    public static StrokeStyle[] styles = {
            new StrokeStyle(oval()), new StrokeStyle(roundRect()), new StrokeStyle(polygon(10, 0.4f)), new StrokeStyle(polygon(6, 1))};

    private final Path shape;
    /**
     * The scratch path and matrix are reused on every draw, so one instance draws on one thread at
     * a time.
     */
    private final Path path = new Path();
    private final Matrix matrix = new Matrix();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    StrokeStyle(Path shape) {
        this.shape = shape;
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /** Paints the shape's area; with clear set it erases that area instead. */
    public void drawFill(Canvas canvas, float w, float h, float left, float top, boolean clear) {
        draw(canvas, w, h, left, top, clear, fillPaint);
    }

    /** Draws the shape's outline with strokeWidth and strokeColor; with clear set it erases it instead. */
    public void drawStroke(Canvas canvas, float w, float h, float left, float top, boolean clear) {
        // The statics are read on each draw, so a change shows on the next one.
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        draw(canvas, w, h, left, top, clear, strokePaint);
    }

    private void draw(Canvas canvas, float w, float h, float left, float top, boolean clear, Paint paint) {
        // Scale first, then move. With w 200, h 100, left 10 and top 20, the box centre (0.5, 0.5)
        // lands at (110, 70).
        matrix.setScale(w, h);
        matrix.postTranslate(left, top);
        shape.transform(matrix, path);
        // The paint is reused, so a non-clearing draw resets the mode a clearing one left behind.
        paint.setXfermode(clear ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        canvas.drawPath(path, paint);
    }

    private static Path oval() {
        Path path = new Path();
        path.addOval(new RectF(0, 0, 1, 1), Path.Direction.CW);
        return path;
    }

    private static Path roundRect() {
        Path path = new Path();
        // The 0.2 radius scales with each side, so the corners go elliptical in a box that isn't
        // square.
        path.addRoundRect(new RectF(0, 0, 1, 1), 0.2f, 0.2f, Path.Direction.CW);
        return path;
    }

    /** n corners on a circle, every second one pulled in to inner times the radius (1 for a regular polygon). */
    private static Path polygon(int n, float inner) {
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            // Starts at -90 degrees, so the first corner is at the top.
            double angle = Math.PI * 2 * i / n - Math.PI / 2;
            // Halved to fit the unit box. With n 10 and inner 0.4 this gives a five-pointed star.
            float r = (i % 2 == 1 ? inner : 1) / 2;
            float x = 0.5f + r * (float) Math.cos(angle), y = 0.5f + r * (float) Math.sin(angle);
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        path.close();
        return path;
    }
}
