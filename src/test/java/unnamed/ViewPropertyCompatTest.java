/*
 * Calls each ViewPropertyCompat setter once on a plain View, then reads every property back
 * through the View getters with zero tolerance. Each setter must therefore pass its value
 * unchanged to the matching View property.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPropertyCompatTest {

    @Test
    public void settersReachTheViewProperties() {
        View view = new View(RuntimeEnvironment.getApplication());
        // All ten values differ. A setter wired to the wrong property, such as setPivotX writing
        // pivotY, would make one assertion fail.
        ViewPropertyCompat.setAlpha(view, 0.5f);
        ViewPropertyCompat.setPivotX(view, 3f);
        ViewPropertyCompat.setPivotY(view, 4f);
        ViewPropertyCompat.setRotation(view, 45f);
        ViewPropertyCompat.setRotationX(view, 10f);
        ViewPropertyCompat.setRotationY(view, 20f);
        ViewPropertyCompat.setScaleX(view, 2f);
        ViewPropertyCompat.setScaleY(view, 3f);
        ViewPropertyCompat.setTranslationX(view, 7f);
        ViewPropertyCompat.setTranslationY(view, 8f);
        // A delta of 0 demands exact equality. This works because every value chosen here is
        // exactly representable as a float.
        assertEquals(0.5f, view.getAlpha(), 0f);
        assertEquals(3f, view.getPivotX(), 0f);
        assertEquals(4f, view.getPivotY(), 0f);
        assertEquals(45f, view.getRotation(), 0f);
        assertEquals(10f, view.getRotationX(), 0f);
        assertEquals(20f, view.getRotationY(), 0f);
        assertEquals(2f, view.getScaleX(), 0f);
        assertEquals(3f, view.getScaleY(), 0f);
        assertEquals(7f, view.getTranslationX(), 0f);
        assertEquals(8f, view.getTranslationY(), 0f);
    }
}
