/*
 * Builds the activity on a 360×800 dp xhdpi screen and applies text, font and colour taken from
 * system properties. It then opens the font panel and prints the resulting textData. Finally it
 * draws the whole window into a bitmap and hands it to PolygonCropExample.write.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example run of TextEditorActivity: mvn -q test -Dtest=TextEditorExample [-Dtext=...] [-Dfont=1..3] [-Dcolor=1..120].
 * Types the text, picks the font and colour, opens the font grid and writes target/text-editor-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class TextEditorExample {

    @Test
    public void run() throws Exception {
        TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class).setup().get();
        activity.textInput.setText(System.getProperty("text", "Hello"));
        // The font property is 1-based: -Dfont=1, the default, clicks grid position 0.
        activity.fontGrid.performItemClick(null, Integer.getInteger("font", 1) - 1, 0);
        // Unlike font, the colour property is used directly as the grid position, so the default
        // of 40 clicks position 40.
        activity.colorGrid.performItemClick(null, Integer.getInteger("color", 40), 0);
        activity.findViewById(R.id.text_lib_font).performClick();
        System.out.println("text \"" + activity.textData.text + "\", font " + activity.textData.getFontPath()
                + ", colour #" + Integer.toHexString(activity.textData.paint.getColor()));

        // Runs the queued main-thread work so that layout and the opened font panel settle before
        // the window is measured. createBitmap rejects a zero width or height.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        PolygonCropExample.write(screen, "target/text-editor-example.png");
    }
}
