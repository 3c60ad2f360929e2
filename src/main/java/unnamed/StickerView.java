package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.welmeria.studeos.beautymakeupselfiecam.canvastext.TextData;

/**
 * On-canvas text sticker: draws a TextData's text with its paint at its position, through its
 * matrix; while selected, also the remove handle at the text's top-left corner and the scale
 * handle at its bottom-right corner.
 */
public class StickerView extends View {
    TextData textData;
    Bitmap removeIcon;
    Bitmap scaleIcon;
    boolean textSelected;

    /**
     * The last three arguments are ones the text editor passes as null; this view reads none of them.
     */
    public StickerView(Context context, TextData textData, Bitmap removeIcon, Bitmap scaleIcon,
                       Object reserved1, Object reserved2, Object reserved3) {
        super(context);
        this.textData = textData;
        this.removeIcon = removeIcon;
        this.scaleIcon = scaleIcon;
    }

    /**
     * This doesn't redraw; the caller invalidates to show the change.
     */
    public void setTextSelected(boolean selected) {
        this.textSelected = selected;
    }

    protected void onDraw(Canvas canvas) {
        Paint paint = textData.paint;
        canvas.save();
        canvas.concat(textData.matrix);
        canvas.drawText(textData.text, textData.positionX, textData.positionY, paint);
        // The handles are drawn after restore, so they keep their size while the text scales or
        // rotates. Only their positions go through the matrix.
        canvas.restore();
        if (textSelected) {
            float width = paint.measureText(textData.text);
            // The paint's alignment puts positionX at the start, middle or end of the text.
            float left = textData.positionX - (paint.getTextAlign() == Paint.Align.CENTER ? width / 2
                    : paint.getTextAlign() == Paint.Align.RIGHT ? width : 0);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // ascent is negative, so with positionY 100, ascent -30 and descent 8 the box runs
            // from y 70 to 108.
            float[] corners = {left, textData.positionY + metrics.ascent, left + width, textData.positionY + metrics.descent};
            textData.matrix.mapPoints(corners);
            // Each icon is centred on its corner.
            canvas.drawBitmap(removeIcon, corners[0] - removeIcon.getWidth() / 2f, corners[1] - removeIcon.getHeight() / 2f, null);
            canvas.drawBitmap(scaleIcon, corners[2] - scaleIcon.getWidth() / 2f, corners[3] - scaleIcon.getHeight() / 2f, null);
        }
    }
}
