package unnamed;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads a Typeface from the app's assets by its path there.
 */
public class FontLoader {

    /**
     * Returns null when the asset is missing or is not a font.
     */
    public static Typeface loadTypeface(Context context, String path) {
        try {
            // Catching Exception covers the runtime error createFromAsset throws for a missing or
            // unreadable file.
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (Exception e) {
            return null;
        }
    }
}
