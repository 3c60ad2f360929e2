/*
 * Drives a fully set-up TextEditorActivity under Robolectric. It checks that each control writes
 * through to the activity's textData and to its input view: typed text, a font picked in fontGrid,
 * a colour picked in colorGrid and the align button. JUnit makes a new test instance for each
 * test, so the field initializer gives every test a fresh activity in its default state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditorActivityTest {
    TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class).setup().get();

    @Test
    public void typingSetsThePreviewAndTheTextAndThePlaceholderShowsPreviewText() {
        // The starting text is the placeholder "Preview Text".
        assertEquals("Preview Text", activity.textData.text);
        activity.textInput.setText("Hello");
        assertEquals("Hello", activity.previewView.getText().toString());
        assertEquals("Hello", activity.textData.text);
        // The input "1.1" is expected to restore the placeholder in both the preview and textData,
        // as at the start.
        activity.textInput.setText("1.1");
        assertEquals("Preview Text", activity.previewView.getText().toString());
        assertEquals("Preview Text", activity.textData.text);
    }

    @Test
    public void fontPickSetsTheFontPathAndItsTypeface() {
        // Only the position (1) and id are supplied; the clicked view is passed as null.
        activity.fontGrid.performItemClick(null, 1, 1);
        assertEquals(FontNames.FONTS[1], activity.textData.getFontPath());
        Typeface typeface = activity.textData.paint.getTypeface();
        assertNotNull(typeface);
        // FONTS[1] is the monospaced font: narrow and wide letters take the same width.
        assertEquals(activity.textData.paint.measureText("iii"), activity.textData.paint.measureText("WWW"), 0.01f);
        // The input view must show a typeface equal to the one the paint received.
        assertEquals(typeface, activity.textInput.getTypeface());
    }

    @Test
    public void colorPickSetsThePaintColorAndTheFirstSwatchGivesTheStartColorBack() {
        // Swatch 1 must give pure red to both the paint and the input text. Swatch 0 must give
        // back white.
        activity.colorGrid.performItemClick(null, 1, 0);
        assertEquals(Color.rgb(255, 0, 0), activity.textData.paint.getColor());
        assertEquals(Color.rgb(255, 0, 0), activity.textInput.getCurrentTextColor());
        activity.colorGrid.performItemClick(null, 0, 0);
        assertEquals(Color.WHITE, activity.textData.paint.getColor());
    }

    @Test
    public void alignCyclesCentreRightLeft() {
        View align = activity.findViewById(R.id.text_lib_align);
        // Each click advances one step from the state after setup: CENTER first, then RIGHT, then
        // LEFT. After each click, the input's horizontal gravity, with vertical bits masked off,
        // must match the paint alignment.
        Paint.Align[] aligns = {Paint.Align.CENTER, Paint.Align.RIGHT, Paint.Align.LEFT};
        int[] gravities = {Gravity.CENTER_HORIZONTAL, Gravity.RIGHT, Gravity.LEFT};
        for (int i = 0; i < 3; i++) {
            align.performClick();
            assertEquals(aligns[i], activity.textData.paint.getTextAlign());
            assertEquals(gravities[i], activity.textInput.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
    }
}
