package unnamed;

import android.graphics.Color;

/**
 * The colours of the editor's filter strip (BeautyActivity.setupColorPicker takes the first 33):
 * a ring of hues at even steps.
 */
public class ColorPalette {
    public static int[] colors = new int[33];

    static {
        for (int i = 0; i < colors.length; i++) {
            // 33 hues about 10.9 degrees apart starting at red, with saturation and value fixed.
            colors[i] = Color.HSVToColor(new float[] {i * 360f / colors.length, 0.55f, 0.9f});
        }
    }
}
