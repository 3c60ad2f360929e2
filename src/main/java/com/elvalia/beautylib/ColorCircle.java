package com.elvalia.beautylib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One swatch of ColorCircleAdapter (layout beauty_viewitem): a disc in paint's colour, ringed while
 * selected. ColorCircleAdapter's holder creates paint and sets both fields.
 */
public class ColorCircle extends View {
    public Paint paint;
    public boolean selected;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is centred r - stroke / 2 from the middle, so its outer edge meets the view's
        // edge. Its inner edge is at r * 5 / 6, so the 0.7 r disc leaves a gap inside it.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        ring.setStrokeWidth(r / 6);
        // Nothing is drawn until the holder sets paint.
        if (paint != null) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, selected ? r * 0.7f : r * 0.85f, paint);
        }
        if (selected) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - ring.getStrokeWidth() / 2, ring);
        }
    }
}
