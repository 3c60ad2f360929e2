/*
 * Checks that the colour grid adapter lists the given colour first and then 120 generated
 * swatches. It also checks that position 0 shows a none icon and every other cell a plain colour
 * background.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorGridAdapterTest {

    @Test
    public void paletteStartsWithTheGivenColorThenHueRampsAndGreys() {
        Context context = RuntimeEnvironment.getApplication();
        ColorGridAdapter adapter = new ColorGridAdapter(context, 0xff123456);
        // 121 entries: the given colour at 0, then hue ramps starting with red at 1 and yellow at
        // 17, then greys from white at 97 down to (2, 2, 2) at 120.
        assertEquals(121, adapter.getCount());
        assertEquals(0xff123456, adapter.getItem(0));
        assertEquals(Color.rgb(255, 0, 0), (int) adapter.getColor(1));
        assertEquals(Color.rgb(255, 255, 0), (int) adapter.getColor(17));
        assertEquals(Color.rgb(255, 255, 255), (int) adapter.getColor(97));
        assertEquals(Color.rgb(2, 2, 2), (int) adapter.getColor(120));

        // Position 0 shows the color_none drawable and no background. Other cells carry their
        // colour as a ColorDrawable background and their position as the view id.
        ImageView none = (ImageView) adapter.getView(0, null, null);
        assertEquals(R.drawable.color_none, shadowOf(none.getDrawable()).getCreatedFromResId());
        assertNull(none.getBackground());
        ImageView red = (ImageView) adapter.getView(1, null, null);
        assertEquals(Color.rgb(255, 0, 0), ((ColorDrawable) red.getBackground()).getColor());
        assertEquals(1, red.getId());
    }
}
