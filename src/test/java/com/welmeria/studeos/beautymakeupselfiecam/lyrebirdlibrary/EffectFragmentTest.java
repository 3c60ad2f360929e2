/*
 * Hosts EffectFragment in a bare FragmentActivity and checks its filter flow. Picking an item in
 * the effect strip delivers a filtered copy of a flat-coloured 40x20 source to the
 * BitmapReadyListener. OK keeps that filter, Cancel and Back return to the kept one, and reset
 * with applyOriginal returns to the source. Setup gives the fragment its edit mode and source
 * before adding it with commitNow, then attaches the listener and drains the main looper.
 * delivered collects every bitmap handed out, and lastPixel reads the newest one.
 */
package com.welmeria.studeos.beautymakeupselfiecam.lyrebirdlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectFragmentTest {

    /** Forwards the layout's android:onClick by id, as the editor does. */
    public static class Host extends FragmentActivity {
        EffectFragment fragment;

        /**
         * android:onClick finds this method by name and needs it public with a single View
         * parameter; it passes only the view id on to the fragment.
         */
        public void myClickHandler(View view) {
            fragment.myClickHandler(view.getId());
        }
    }

    /**
     * With one flat colour, any pixel of a delivered bitmap shows the whole filter result, so
     * lastPixel can sample (5,5).
     */
    static final int PIXEL = Color.rgb(200, 100, 50);
    Host host;
    EffectFragment fragment;
    final List<Bitmap> delivered = new ArrayList<>();

    @Before
    public void hostTheFragment() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        fragment = new EffectFragment();
        // The host needs the fragment before any button click, because myClickHandler forwards
        // through this field.
        host.fragment = fragment;
        fragment.setEditMode(false);
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(PIXEL);
        fragment.setSourceBitmap(source);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "MY_FRAGMENT").commitNow();
        fragment.setOnBitmapReadyListener(new EffectFragment.BitmapReadyListener() {
            public void onEffectBitmapReady(Bitmap bitmap) {
                delivered.add(bitmap);
            }
        });
        // Draining the looper lets work posted during startup run before each test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void pick(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = host.findViewById(R.id.effect_recycler_view);
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so only
        // positions shown in the strip can be picked.
        strip.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    int lastPixel() {
        return delivered.get(delivered.size() - 1).getPixel(5, 5);
    }

    /**
     * Runs one filter in place on a single pixel, giving the expected colour to compare with what
     * the fragment delivers.
     */
    static int filtered(int index, int color) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, color);
        EffectFragment.applyFilter(index, bitmap);
        return bitmap.getPixel(0, 0);
    }

    @Test
    public void applyFilterLeavesTheOriginalAloneAndAppliesTheMatrixClamped() {
        // The effect items are loaded here because this check calls applyFilter by index without
        // going through the fragment.
        EffectFragment.loadEffectItems();
        // Index 0 leaves the pixel unchanged.
        assertEquals(PIXEL, filtered(0, PIXEL));
        // Sepia row by row: 0.393 0.769 0.189 / 0.349 0.686 0.168 / 0.272 0.534 0.131.
        assertEquals(Color.rgb(165, 147, 114), filtered(2, PIXEL));
        // For white, the red and green rows sum to more than 1 and clamp to 255, while the blue
        // row sums to 0.937, and 255 times that is about 238.9, which rounds to 239.
        assertEquals(Color.rgb(255, 255, 239), filtered(2, Color.WHITE));
    }

    @Test
    public void aPickDeliversTheFilteredSourceAndOkKeepsIt() {
        pick(2);
        assertEquals(1, delivered.size());
        assertEquals(filtered(2, PIXEL), lastPixel());
        // A pick alone only previews the filter: the settings stay inactive until OK is pressed.
        assertFalse(fragment.getFilterSettings().isActive());

        host.findViewById(R.id.button_lib_ok).performClick();
        assertTrue(fragment.getFilterSettings().isActive());
        assertFalse(fragment.getEffectAdapter().isOriginalSelected());
        // refreshFilter delivers again from the kept settings, so the newest bitmap is once more
        // the index 2 result.
        fragment.refreshFilter();
        assertEquals(filtered(2, PIXEL), lastPixel());
    }

    @Test
    public void cancelAndBackReturnToTheKeptFilter() {
        pick(2);
        host.findViewById(R.id.button_lib_ok).performClick();
        // Index 1 is only previewed and then cancelled, so the kept index 2 filter is delivered
        // again.
        pick(1);
        host.findViewById(R.id.button_lib_cancel).performClick();
        assertEquals(filtered(2, PIXEL), lastPixel());
        assertFalse(fragment.getEffectAdapter().isOriginalSelected());

        pick(4);
        // The first Back undoes the unconfirmed pick of index 4 and reports it handled; the
        // second, with nothing pending, returns false so the host can act on it.
        assertTrue(fragment.onBackPressedHandled());
        assertEquals(filtered(2, PIXEL), lastPixel());
        assertFalse(fragment.onBackPressedHandled());
    }

    @Test
    public void resetReturnsTheStateToTheOriginal() {
        pick(3);
        host.findViewById(R.id.button_lib_ok).performClick();
        // reset clears the kept filter and moves the strip's selection back to the original item;
        // applyOriginal then delivers the unfiltered source.
        fragment.getFilterSettings().reset();
        assertFalse(fragment.getFilterSettings().isActive());
        assertTrue(fragment.getEffectAdapter().isOriginalSelected());
        fragment.applyOriginal();
        assertEquals(PIXEL, lastPixel());
    }
}
