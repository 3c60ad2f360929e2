/*
 * Robolectric tests of the editor's face tools. Each tool is opened from its button, driven
 * through its seek bar or by touches, and judged on the pixels of the view's display and working
 * bitmaps. The photo is the generated face with seeded speckles, a blemish and under-eye shadows,
 * which give each tool something measurable to change; luma and count measure rectangles of it.
 * use runs a tool, checks that the far corner is untouched, cancels, runs the tool again, applies
 * and returns the shown image. The filter tests also check that a kept filter is drawn once over
 * other tools and in the saved file.
 */
package com.elvalia.beautylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.welmeria.studeos.beautymakeupselfiecam.lyrebirdlibrary.EffectFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The editor tools of part 1, each from its button through its control and task to the picture:
 * the face region changes the tool's way, a far corner does not, cancel brings the last committed
 * image back and apply keeps the result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyFaceToolsTest extends BeautyToolSteps {

    /**
     * Rectangles in image coordinates. CHEEK lies in the skin on the image's right half. LEFT_EYE
     * covers the left eye oval, which spans 100 to 130 by 170 to 185. UNDER_EYE is exactly the
     * left shadow that photo draws.
     */
    static final Rect CHEEK = new Rect(186, 200, 214, 240), LEFT_EYE = new Rect(98, 166, 134, 188), UNDER_EYE = new Rect(102, 188, 128, 196);

    BeautyActivity.BeautyView view;
    Bitmap before;

    /**
     * A tool's actions as a lambda that may throw, so that use can run them twice.
     */
    interface Step {
        void run() throws Exception;
    }

    @Before
    public void openFace() throws Exception {
        // Reuses the other class's model wait; a fresh instance is enough, since loadModel needs
        // only the fields it sets.
        new BeautyActivityTest().loadModel();
        // the intro animation's sound, which Robolectric's MediaPlayer must be told of
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.anim_sound), new ShadowMediaPlayer.MediaInfo(100, 0));
        // photo decorates the face file in place before the activity opens it.
        activity = BeautyActivityTest.open(photo(BeautyActivityTest.facePhoto(true))).get();
        view = activity.canvasView;
        settle();
        // An immutable copy of the first image shown. Every later comparison is made against this
        // snapshot, not against the live bitmap.
        before = view.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The drawn face with speckled skin, a dark blemish on the left cheek and shadows under the eyes. */
    static File photo(File face) throws Exception {
        // Copied into a mutable bitmap, because setPixel and Canvas drawing both need one.
        Bitmap photo = BitmapFactory.decodeFile(face.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        // The fixed seed 7 makes the speckle pattern, and every measurement taken on it, the same
        // on each run.
        Random random = new Random(7);
        for (int y = 90; y < 300; y++) {
            for (int x = 80; x < 220; x++) {
                // Only pixels that are still exactly the skin colour are changed, each with a
                // one-in-three chance, to the darker speckle colour. In luma a skin pixel is
                // (224*3 + 172*6 + 138)/10 = 184 and a speckle is (204*3 + 152*6 + 120)/10 = 164.
                // This gives the cheek the spread that the smoothing tests must halve.
                if (photo.getPixel(x, y) == Color.rgb(224, 172, 138) && random.nextInt(3) == 0) {
                    photo.setPixel(x, y, Color.rgb(204, 152, 120));
                }
            }
        }
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(130, 80, 60));
        // Shadows under both eyes; the first one is UNDER_EYE.
        canvas.drawRect(102, 188, 128, 196, paint);
        canvas.drawRect(172, 188, 198, 196, paint);
        paint.setColor(Color.rgb(150, 90, 70));
        // A 6 x 6 blemish on the image's left half. autoAcneLiftsTheBlemish reads pixel 101, 223,
        // which lies inside it.
        canvas.drawRect(98, 220, 104, 226, paint);
        // Written back over the same file as PNG, so the activity decodes exactly these pixels.
        try (FileOutputStream out = new FileOutputStream(face)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return face;
    }

    /**
     * Uses the tool and returns what it shows; checks that the far corner kept its pixel, that
     * cancel restores the committed image and that apply, after the same use again, commits it.
     */
    Bitmap use(Step tool, int cancel, int apply) throws Exception {
        tool.run();
        Bitmap edited = view.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);
        assertFalse(edited.sameAs(before));
        // Pixel 4, 4 is blue ground far from the face, so every tool must leave it as it was.
        assertEquals(before.getPixel(4, 4), edited.getPixel(4, 4));
        click(cancel);
        assertTrue(view.displayBitmap.sameAs(before));
        // The tool runs a second time because cancel discarded the first result. It must produce
        // the same pixels, so that the applied result can be compared with edited.
        tool.run();
        click(apply);
        // After apply, the committed working bitmap and the display both hold the result.
        assertTrue(view.workingBitmap.sameAs(edited));
        assertTrue(view.displayBitmap.sameAs(edited));
        return edited;
    }

    /** {mean, standard deviation} of the luma inside r. */
    static double[] luma(Bitmap bitmap, Rect r) {
        double sum = 0, squares = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                // Integer luma with weights 3, 6 and 1 in tenths. For example, skin 224, 172, 138
                // gives 1842 / 10 = 184.
                int c = bitmap.getPixel(x, y), l = (Color.red(c) * 3 + Color.green(c) * 6 + Color.blue(c)) / 10;
                sum += l;
                squares += l * l;
            }
        }
        double n = r.width() * r.height(), mean = sum / n;
        // The standard deviation is the mean of the squares minus the square of the mean, under a
        // square root. A rectangle of a single colour gives 0.
        return new double[] {mean, Math.sqrt(squares / n - mean * mean)};
    }

    static int count(Bitmap bitmap, Rect r, boolean skin) {
        int n = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                int c = bitmap.getPixel(x, y);
                // The skin test is red above 150 and blue below 150. With skin false, the test is
                // red below 100, which also counts the eyes, the hair and the blue ground.
                n += (skin ? Color.red(c) > 150 && Color.blue(c) < 150 : Color.red(c) < 100) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void autoBeautySmoothsTheSkinWithItsIntro() throws Exception {
        Bitmap auto = use(() -> {
            click(R.id.beauty_auto);
            slide(activity.autoSeekBar, 25);
        }, R.id.beauty_action_cancel_auto, R.id.beauty_action_apply_auto);
        // Smoothing must at least halve the spread of luma over the cheek.
        assertTrue(luma(auto, CHEEK)[1] < luma(before, CHEEK)[1] / 2);
    }

    /** Taps a filter in the fragment's strip, laid out first as on a screen. */
    void pickFilter(int index) {
        RecyclerView strip = (RecyclerView) activity.effectFragment.getView().findViewById(R.id.effect_recycler_view);
        // A RecyclerView makes its child views only during layout, so the strip is measured and
        // laid out at 1000 x 200 before a child is clicked.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 200);
        strip.getChildAt(index).performClick();
    }

    @Test
    public void filterPickShowsOkKeepsCancelAndBackRestore() throws Exception {
        click(R.id.beauty_button_filter);
        // Child 2 of the flipper is the filter panel, and child 4 is the home state.
        assertEquals(2, activity.viewFlipper.getDisplayedChild());
        pickFilter(1);
        int grey = view.displayBitmap.getPixel(100, 230);
        // Filter 1 turns a skin pixel grey, with equal red and blue.
        assertEquals(Color.red(grey), Color.blue(grey));
        click(R.id.button_lib_cancel);
        assertTrue(view.displayBitmap.sameAs(before));
        assertEquals(4, activity.viewFlipper.getDisplayedChild());

        click(R.id.beauty_button_filter);
        pickFilter(1);
        // Back restores the image but, unlike cancel, leaves the filter panel open.
        activity.onBackPressed();
        assertTrue(view.displayBitmap.sameAs(before));
        assertEquals(2, activity.viewFlipper.getDisplayedChild());
        pickFilter(1);
        click(R.id.button_lib_ok);
        assertEquals(grey, view.displayBitmap.getPixel(100, 230));
        // OK keeps the same grey pixel and marks the filter settings active.
        assertTrue(activity.effectFragment.getFilterSettings().isActive());
        assertEquals(4, activity.viewFlipper.getDisplayedChild());
        // the kept filter stays on while another tool previews
        click(R.id.beauty_button_skin);
        slide(activity.editSeekBar, 20);
        int corner = view.displayBitmap.getPixel(4, 4);
        // The corner is blue ground, so equal red and blue there show that the kept filter is
        // drawn over the skin tool's preview.
        assertEquals(Color.red(corner), Color.blue(corner));
    }

    static Bitmap sepia(Bitmap bitmap) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Filters a mutable copy with filter 2, which the test expects to match child 2 of the
        // strip.
        EffectFragment.applyFilter(2, copy);
        return copy;
    }

    /** A kept filter shows once through another tool's cancel, a pick of the original, another tool's apply and the save. */
    @Test
    public void keptFilterShowsOnceThroughOtherToolsAndTheSave() throws Exception {
        click(R.id.beauty_button_filter);
        pickFilter(2);
        click(R.id.button_lib_ok);
        assertTrue(view.displayBitmap.sameAs(sepia(before)));
        click(R.id.beauty_button_skin);
        slide(activity.editSeekBar, 20);
        click(R.id.beauty_action_cancel);
        // Cancelling another tool returns to the committed image with the kept filter over it.
        assertTrue(view.displayBitmap.sameAs(sepia(before)));

        click(R.id.beauty_button_filter);
        pickFilter(0);
        // Child 0 previews the photo with no filter; cancel then brings the kept filter back.
        assertTrue(view.displayBitmap.sameAs(before));
        click(R.id.button_lib_cancel);
        assertTrue(view.displayBitmap.sameAs(sepia(before)));

        click(R.id.beauty_button_slim);
        slide(activity.editSeekBar, 25);
        // The slim preview is built from originalBitmap and the filter is applied to it once, not
        // twice.
        assertTrue(view.displayBitmap.sameAs(sepia(view.originalBitmap)));
        click(R.id.beauty_action_apply);
        assertEquals(before.getPixel(4, 4), view.workingBitmap.getPixel(4, 4));
        // The working bitmap holds the slim result without the filter: its corner keeps the
        // unfiltered colour, yet the bitmap differs from the start image.
        assertFalse(view.workingBitmap.sameAs(before));
        Bitmap shown = sepia(view.workingBitmap);
        assertTrue(view.displayBitmap.sameAs(shown));

        click(R.id.beauty_button_save_image);
        Intent saved = null;
        // Polls up to 200 times for the save screen, settling between tries.
        for (int i = 0; i < 200 && saved == null; i++) {
            settle();
            saved = shadowOf(activity).getNextStartedActivity();
        }
        Bitmap file = BitmapFactory.decodeFile(saved.getStringExtra("imagePath"));
        for (int[] p : new int[][] {{4, 4}, {150, 120}, {100, 230}}) {
            // At three points the saved file must match the shown, filtered image, within a colour
            // distance of 8.
            assertEquals(0, BeautyMakeupToolsTest.distance(shown.getPixel(p[0], p[1]), file.getPixel(p[0], p[1])), 8);
        }

        click(R.id.beauty_button_filter);
        pickFilter(0);
        click(R.id.button_lib_ok);
        // Child 0 with OK turns the filter off, so the display equals the working bitmap again.
        assertTrue(view.displayBitmap.sameAs(view.workingBitmap));
    }

    @Test
    public void skinSmoothingUsesItsTempFiles() throws Exception {
        Bitmap skin = use(() -> {
            click(R.id.beauty_button_skin);
            slide(activity.editSeekBar, 25);
        }, R.id.beauty_action_cancel, R.id.beauty_action_apply);
        // Smoothing must at least halve the spread of luma over the cheek.
        assertTrue(luma(skin, CHEEK)[1] < luma(before, CHEEK)[1] / 2);
        String directory = Environment.getExternalStorageDirectory() + activity.getString(R.string.directory);
        // Both temp files must exist and be non-empty under the path built from the storage
        // directory and R.string.directory.
        assertTrue(new File(directory + "dstSkin.tmp").length() > 0 && new File(directory + "dtlSkin.tmp").length() > 0);
    }

    @Test
    public void autoAcneLiftsTheBlemish() throws Exception {
        Bitmap acne = use(() -> {
            click(R.id.beauty_button_acne);
            // The acne tool's auto panel runs a pass over the whole face, driven by its own seek
            // bar.
            click(R.id.beauty_panel_auto);
            slide(activity.customSeekBar, 25);
        }, R.id.beauty_action_cancel, R.id.beauty_action_apply);
        // The blemish's red channel, 150 when drawn, must rise by more than 30.
        assertTrue(Color.red(acne.getPixel(101, 223)) > Color.red(before.getPixel(101, 223)) + 30);
    }

    @Test
    public void acneUndoneDabIsNotAppliedAndHelpCloses() throws Exception {
        click(R.id.beauty_button_acne);
        click(R.id.beauty_help);
        assertEquals(View.VISIBLE, activity.acneHelpView.getVisibility());
        // Help closes on a tap on its layout and, as the next lines check, on back as well.
        click(R.id.beauty_acne_help_layout);
        assertEquals(View.GONE, activity.acneHelpView.getVisibility());
        click(R.id.beauty_help);
        activity.onBackPressed();
        assertEquals(View.GONE, activity.acneHelpView.getVisibility());

        // Two dabs, the first on the right eye and the second on the left. Undo then removes the
        // last one, the left.
        for (float[] eye : new float[][] {{185, 177}, {115, 177}}) {
            BeautyActivityTest.touch(view, MotionEvent.ACTION_DOWN, eye);
            BeautyActivityTest.touch(view, MotionEvent.ACTION_UP, eye);
        }
        click(R.id.beauty_undo);
        // One dab is still left, so the undo button keeps its enabled icon.
        assertEquals(R.drawable.beauty_ic_undo, shadowOf(activity.undoButton.getDrawable()).getCreatedFromResId());
        click(R.id.beauty_action_apply);
        // The undone dab was not applied, so the left eye pixel is the same as at the start.
        assertEquals(before.getPixel(115, 177), view.workingBitmap.getPixel(115, 177));
        // the kept dab lifts the dark eye towards the skin around it
        assertTrue(Color.red(view.workingBitmap.getPixel(185, 177)) > Color.red(before.getPixel(185, 177)) + 20);

        click(R.id.beauty_button_acne);
        BeautyActivityTest.touch(view, MotionEvent.ACTION_DOWN, new float[] {115, 177});
        BeautyActivityTest.touch(view, MotionEvent.ACTION_UP, new float[] {115, 177});
        click(R.id.beauty_undo);
        // In a new acne session, one dab followed by undo leaves nothing to undo, so the disabled
        // icon shows. Dabs applied earlier do not count.
        assertEquals(R.drawable.beauty_ic_undo_disabled, shadowOf(activity.undoButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void slimNarrowsTheJawAndStrengthZeroLeavesTheFace() throws Exception {
        click(R.id.beauty_button_slim);
        slide(activity.editSeekBar, 0);
        // Strength 0 must leave the image unchanged.
        assertTrue(view.displayBitmap.sameAs(before));
        Rect jaw = new Rect(60, 250, 240, 290);
        Bitmap slim = use(() -> {
            click(R.id.beauty_button_slim);
            slide(activity.editSeekBar, 25);
        }, R.id.beauty_action_cancel, R.id.beauty_action_apply);
        // Slimming must move the jaw edge in, so the jaw band holds over 50 fewer skin pixels.
        assertTrue(count(slim, jaw, true) < count(before, jaw, true) - 50);
        click(R.id.beauty_button_slim);
        slide(activity.editSeekBar, 0);
        // After apply, strength 0 shows the committed slim image and not the start image.
        assertTrue(view.displayBitmap.sameAs(slim));
    }

    @Test
    public void eyeBagsLightenTheShadowUnderTheEye() throws Exception {
        Bitmap bags = use(() -> {
            click(R.id.beauty_button_eye_bag);
            slide(activity.editSeekBar, 25);
        }, R.id.beauty_action_cancel, R.id.beauty_action_apply);
        // The mean luma of the shadow must rise by more than 15.
        assertTrue(luma(bags, UNDER_EYE)[0] > luma(before, UNDER_EYE)[0] + 15);
    }

    @Test
    public void eyeEnlargeGrowsTheEye() throws Exception {
        Bitmap big = use(() -> {
            click(R.id.beauty_button_enlarge);
            slide(activity.editSeekBar, 25);
        }, R.id.beauty_action_cancel, R.id.beauty_action_apply);
        // Enlarging must add more than 50 dark pixels inside the left eye box.
        assertTrue(count(big, LEFT_EYE, false) > count(before, LEFT_EYE, false) + 50);
    }

    @Test
    public void eyeBrightenLightensTheEye() throws Exception {
        Bitmap bright = use(() -> {
            click(R.id.beauty_button_brighten);
            slide(activity.editSeekBar, 25);
        }, R.id.beauty_action_cancel, R.id.beauty_action_apply);
        // The mean luma of the eye box must rise by more than 4.
        assertTrue(luma(bright, LEFT_EYE)[0] > luma(before, LEFT_EYE)[0] + 4);
    }

    /** What the tool shows at strength 10, before it is cancelled. */
    Bitmap atTen(int button) throws Exception {
        click(button);
        slide(activity.editSeekBar, 10);
        // Copied before cancel, because cancel restores the display bitmap.
        Bitmap shown = view.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.beauty_action_cancel);
        return shown;
    }

    /** Eye bags share clearPaint with the acne brush; brighten shares its paths with the eye lens. */
    @Test
    public void eyeBagsAndBrightenStayTheSameAfterTheAcneBrushAndTheEyeLens() throws Exception {
        // Reference images, taken before the acne brush or the eye lens has run.
        Bitmap brighten = atTen(R.id.beauty_button_brighten), bags = atTen(R.id.beauty_button_eye_bag);
        click(R.id.beauty_button_acne);
        click(R.id.beauty_action_cancel);
        assertTrue(atTen(R.id.beauty_button_eye_bag).sameAs(bags));
        click(R.id.beauty_button_eyecolor);
        // Selects item 2 in the colour adapter and settles so that the eye lens draws before it is
        // cancelled.
        activity.adapter.selectIndex(2);
        settle();
        click(R.id.beauty_action_cancel_color);
        assertTrue(atTen(R.id.beauty_button_brighten).sameAs(brighten));
    }

    @Test
    public void toolsStayIdleWhileDetectingAndWithoutAFace() throws Exception {
        // busy is set by hand, as it is during detection.
        activity.busy = true;
        click(R.id.beauty_button_skin);
        slide(activity.editSeekBar, 25);
        // The tool does not run: the seek bar stays at 0 and the detection dialog shows.
        assertEquals(0, activity.editSeekBar.getProgress());
        assertTrue(activity.faceDetectDialog.isShowing());
        assertTrue(view.displayBitmap.sameAs(before));

        // A photo with no face: the tool must show the detection-failed toast and leave the image
        // unchanged.
        activity = BeautyActivityTest.open(photo(BeautyActivityTest.facePhoto(false))).get();
        view = activity.canvasView;
        before = view.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.beauty_button_eye_bag);
        slide(activity.editSeekBar, 25);
        assertEquals(activity.getString(R.string.detectFailed), ShadowToast.getTextOfLatestToast());
        assertTrue(view.displayBitmap.sameAs(before));
    }
}
