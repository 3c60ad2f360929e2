/*
 * Drives the beauty editor through its tool buttons, seek bars, touch events and dialogs, then
 * checks the shown bitmap pixel by pixel. Before each test the model is loaded and a green
 * rectangle is painted on the face photo, which is written back as PNG before the editor opens it.
 * click, slide and settle from BeautyToolSteps wait for the tool tasks after each action. pixels
 * reads the 300 by 400 display bitmap, and assertTinted needs one pixel to move toward a colour
 * while every pixel outside a given rectangle stays equal. drawn and mark work on the view as
 * rendered instead, to follow compare, rotation and flips.
 */
package com.elvalia.beautylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welmeria.studeos.beautymakeupselfiecam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.BeautyRenderer;

/**
 * The colour tools, landmark editing, rotate and flip, compare, reset and the exit dialog, run through the editor on
 * the drawn face of BeautyActivityTest, with a green mark left of it (image x 20..50, y 100..140).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyMakeupToolsTest extends BeautyToolSteps {

    /**
     * The model must be loaded before the editor opens. The mark covers image x 20..50 and y
     * 100..140, so mark() can find it in the rendered view.
     */
    @Before
    public void openMarkedFace() throws Exception {
        new BeautyActivityTest().loadModel();
        File file = BeautyActivityTest.facePhoto(true);
        // Bitmaps decoded by BitmapFactory are immutable by default, so a mutable ARGB_8888 copy
        // is needed before a Canvas can draw on it.
        Bitmap photo = BitmapFactory.decodeFile(file.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(photo).drawRect(20, 100, 50, 140, green);
        // PNG is lossless, so the green rectangle keeps its exact colour for the thresholds in
        // mark().
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = BeautyActivityTest.open(file).get();
    }

    /** Opens a colour tool and taps the colour at that place of its list. */
    void pick(int tool, int colour) throws Exception {
        // The colour index is a child position in colorList. settle after the tap lets the tint
        // task finish before any pixel is read.
        click(tool);
        activity.colorList.getChildAt(colour).performClick();
        settle();
    }

    int[] pixels() {
        // This assumes the display bitmap is 300 wide and 400 high; the stride of 300 gives the
        // index y*300+x that every test uses.
        int[] pixels = new int[300 * 400];
        activity.canvasView.displayBitmap.getPixels(pixels, 0, 300, 0, 0, 300, 400);
        return pixels;
    }

    static double distance(int a, int b) {
        // Euclidean distance in RGB with alpha ignored; black to white, for example, is
        // sqrt(3*255*255), about 441.7.
        return Math.hypot(Math.hypot(Color.red(a) - Color.red(b), Color.green(a) - Color.green(b)), Color.blue(a) - Color.blue(b));
    }

    /** The shown photo moved at (x, y) towards colour, and not a pixel changed outside near. */
    void assertTinted(int[] before, int x, int y, int colour, Rect near) {
        int[] after = pixels();
        // The pixel must be strictly closer, so an unchanged pixel fails. Every pixel outside near
        // must then be bit-equal, and Rect.contains excludes the right and bottom edges.
        assertTrue(distance(after[y * 300 + x], colour) < distance(before[y * 300 + x], colour));
        for (int i = 0; i < after.length; i++) {
            if (!near.contains(i % 300, i / 300)) {
                assertEquals("pixel " + i % 300 + "," + i / 300, before[i], after[i]);
            }
        }
    }

    /** The canvas view as drawn on screen. */
    Bitmap drawn() {
        // Unlike pixels(), this renders the view itself, so the result shows what the view draws,
        // placed by its matrix and its compare state.
        Bitmap shot = Bitmap.createBitmap(activity.canvasView.getWidth(), activity.canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.canvasView.draw(new Canvas(shot));
        return shot;
    }

    @Test
    public void lipColourTintsTheLipsAndTheClosedMouth() throws Exception {
        int[] before = pixels();
        // Lip colour 6 at strength 25: pixel (150,255) must move toward that colour, and only x
        // 115..184 and y 235..271 may change.
        pick(R.id.beauty_button_lips, 6);
        slide(activity.colorSeekBar, 25);
        int plum = BeautyRenderer.lipColors[6];
        assertTinted(before, 150, 255, plum, new Rect(115, 235, 185, 272));
        // Pixel (150,253) is kept so it can be compared after the mouth switch.
        int open = pixels()[253 * 300 + 150];

        activity.findViewById(R.id.beauty_action_switch_mouth).performClick();
        settle();
        // The label must read the closed-mouth string. The next check needs (150,253) to be more
        // than 3 closer to the lip colour than it was with the mouth open.
        assertEquals(activity.getString(R.string.mouth_closed), activity.mouthLabel.getText().toString());
        // the inside of the mouth takes the colour only when the mouth is closed
        assertTrue(distance(pixels()[253 * 300 + 150], plum) + 3 < distance(open, plum));
    }

    @Test
    public void eyeColourTintsBothIrises() throws Exception {
        int[] before = pixels();
        pick(R.id.beauty_button_eyecolor, 0);
        int blue = BeautyRenderer.eyeColors[0];
        // One pixel in each iris, (115,177) and (185,177), must move toward eye colour 0. Both
        // calls share one rectangle that covers both eyes.
        assertTinted(before, 115, 177, blue, new Rect(92, 165, 206, 190));
        assertTinted(before, 185, 177, blue, new Rect(92, 165, 206, 190));

        // the tint is overlaid on the lens art: the iris is a mix of the photo and that blend, channel by channel
        Bitmap lens = BitmapFactory.decodeResource(activity.getResources(), R.drawable.beauty_lens).copy(Bitmap.Config.ARGB_8888, true);
        // This rebuilds the expected blend: the lens drawable filled with the eye colour in
        // OVERLAY mode, then sampled at (32,32).
        Paint overlay = new Paint();
        overlay.setColor(blue);
        overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        new Canvas(lens).drawPaint(overlay);
        int[] after = pixels();
        int was = before[177 * 300 + 115], now = after[177 * 300 + 115], blend = lens.getPixel(32, 32);
        // For each channel, (now - was)/(blend - was) is the share of the blend in the result. All
        // three shares must agree within 0.1, as a single mix weight applied to every channel
        // would give.
        double red = (double) (Color.red(now) - Color.red(was)) / (Color.red(blend) - Color.red(was));
        assertEquals(red, (double) (Color.green(now) - Color.green(was)) / (Color.green(blend) - Color.green(was)), 0.1);
        assertEquals(red, (double) (Color.blue(now) - Color.blue(was)) / (Color.blue(blend) - Color.blue(was)), 0.1);
        // and picking it again gives the same eyes
        activity.colorList.getChildAt(0).performClick();
        settle();
        // Tapping the same colour again must leave every pixel equal, so the tint does not stack
        // on itself.
        assertArrayEquals(after, pixels());
    }

    @Test
    public void foundationColoursTheFace() throws Exception {
        int[] before = pixels();
        pick(R.id.beauty_button_base, 5);
        // Only the canvas view's face rectangle may change when foundation 5 is picked.
        assertTinted(before, 100, 210, BeautyRenderer.foundationColors[5], activity.canvasView.faceRect);
    }

    @Test
    public void blushColoursTheCheeksInTheChosenStyle() throws Exception {
        int[] before = pixels();
        pick(R.id.beauty_button_blush, 0);
        // Blush colour 0: pixel (100,210) must move toward it, and only x 60..239 and y 160..244
        // may change. styleOne keeps the first style's result.
        assertTinted(before, 100, 210, BeautyRenderer.blushColors[0], new Rect(60, 160, 240, 245));
        int[] styleOne = pixels();

        click(R.id.blush_style_2);
        int pressed = activity.getResources().getColor(R.color.lib_footer_button_color_pressed);
        // The chosen style button gets the pressed colour as a ColorDrawable background, and the
        // other style button gets 0, which is fully transparent.
        assertEquals(pressed, ((ColorDrawable) activity.findViewById(R.id.blush_style_2).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) activity.findViewById(R.id.blush_style_1).getBackground()).getColor());
        assertTinted(before, 100, 210, BeautyRenderer.blushColors[0], new Rect(60, 160, 240, 245));
        // The same region and colour rules hold, but the pixels must differ from style 1.
        assertFalse(Arrays.equals(styleOne, pixels()));

        // reopened, blush shows style 1 highlighted, and draws it
        click(R.id.beauty_action_cancel_color);
        click(R.id.beauty_button_blush);
        assertEquals(pressed, ((ColorDrawable) activity.findViewById(R.id.blush_style_1).getBackground()).getColor());
        // After cancel and reopen, style 1 must be drawn again, pixel for pixel the same as
        // before.
        assertArrayEquals(styleOne, pixels());
    }

    @Test
    public void teethWhiteningAndADraggedTeethPointMoveTheWhitenedRegion() throws Exception {
        int[] before = pixels();
        click(R.id.beauty_button_teeth);
        // Teeth strength 25 must lighten (150,252) inside x 125..174 and y 246..259. Pixel
        // (150,262) lies below that rectangle and must keep its value until the lip point is
        // dragged.
        slide(activity.editSeekBar, 25);
        // whitening lightens the inner mouth only
        assertTinted(before, 150, 252, Color.WHITE, new Rect(125, 246, 175, 260));
        assertEquals(before[262 * 300 + 150], pixels()[262 * 300 + 150]);

        click(R.id.beauty_button_landmark_edit);
        BeautyActivity.BeautyView view = activity.canvasView;
        // Inner lip point 6 is dragged 10 pixels down, using its own stored coordinates as the
        // touch position. Apply must then return the editor to TEETH mode.
        float[] from = {view.innerLipPoints.get(6).getPoint().x, view.innerLipPoints.get(6).getPoint().y};
        float[] to = {from[0], from[1] + 10};
        BeautyActivityTest.touch(view, MotionEvent.ACTION_DOWN, from);
        BeautyActivityTest.touch(view, MotionEvent.ACTION_MOVE, to);
        BeautyActivityTest.touch(view, MotionEvent.ACTION_UP, to);
        click(R.id.beauty_action_apply);
        assertEquals(BeautyActivity.BeautyMode.TEETH, activity.currentMode);
        // The strength is set again after the edit. The allowed rectangle now reaches y 269, and
        // (150,262), unchanged before the drag, must move toward white.
        slide(activity.editSeekBar, 25);

        assertTinted(before, 150, 262, Color.WHITE, new Rect(125, 246, 175, 270));
    }

    /** Where the green mark shows on the canvas view. */
    PointF mark() {
        // The result is the mean position of every pixel with green above 200 and red below 60 in
        // the rendered view. With no such pixel n is 0, and both coordinates become NaN.
        Bitmap shot = drawn();
        int w = shot.getWidth(), n = 0;
        int[] pixels = new int[w * shot.getHeight()];
        shot.getPixels(pixels, 0, w, 0, 0, w, shot.getHeight());
        PointF sum = new PointF();
        for (int i = 0; i < pixels.length; i++) {
            if (Color.green(pixels[i]) > 200 && Color.red(pixels[i]) < 60) {
                sum.offset(i % w, i / w);
                n++;
            }
        }
        return new PointF(sum.x / n, sum.y / n);
    }

    static void assertAt(float x, float y, PointF mark) {
        // Both axes allow 2 pixels of tolerance.
        assertEquals(x, mark.x, 2);
        assertEquals(y, mark.y, 2);
    }

    @Test
    public void rotateAndFlipTurnTheShownPhotoAndFitPutsItBack() throws Exception {
        click(R.id.beauty_button_edit);
        // c is the image centre that the view reports, and m is the mark before any turn.
        PointF c = new PointF(activity.canvasView.getCenterOfImage().x, activity.canvasView.getCenterOfImage().y);
        PointF m = mark();
        click(R.id.button_straighten_rotate_right);
        // A right turn maps an offset (dx,dy) from c to (-dy,dx). For example, dx=-30, dy=-10
        // becomes dx=10, dy=-30.
        assertAt(c.x - (m.y - c.y), c.y + (m.x - c.x), mark());
        // Reset must bring the mark back to m, so each turn or flip starts from the unturned
        // photo.
        click(R.id.beauty_edit_reset);
        assertAt(m.x, m.y, mark());
        click(R.id.button_straighten_rotate_left);
        // A left turn maps (dx,dy) to (dy,-dx), the inverse of the right turn.
        assertAt(c.x + (m.y - c.y), c.y - (m.x - c.x), mark());
        click(R.id.beauty_edit_reset);
        click(R.id.button_straighten_flip_horizontal);
        // The horizontal flip mirrors x about c.x; the vertical flip mirrors y about c.y.
        assertAt(2 * c.x - m.x, m.y, mark());
        click(R.id.beauty_edit_reset);
        click(R.id.button_straighten_flip_vertical);
        assertAt(m.x, 2 * c.y - m.y, mark());
    }

    void press(View button, int action) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same. The event lands at (1,1) inside the button
        // with no meta state.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void compareShowsTheOriginalWhileHeld() throws Exception {
        pick(R.id.beauty_button_lips, 6);
        click(R.id.beauty_action_apply_color);
        // Lip pixel (150,255) in image coordinates is mapped through the view's transform matrix
        // to its place in drawn().
        float[] lip = {150, 255};
        activity.canvasView.transformMatrix.mapPoints(lip);
        // sourceBitmap holds the unedited photo that the held compare button must show.
        int original = activity.sourceBitmap.getPixel(150, 255);
        View compare = activity.findViewById(R.id.beauty_button_compare);

        press(compare, MotionEvent.ACTION_DOWN);
        // While the button is held, the drawn pixel must equal the original exactly; after release
        // it must differ again.
        assertEquals(original, drawn().getPixel((int) lip[0], (int) lip[1]));
        press(compare, MotionEvent.ACTION_UP);
        assertNotEquals(original, drawn().getPixel((int) lip[0], (int) lip[1]));
    }

    @Test
    public void resetUndoesEveryEdit() throws Exception {
        int[] before = pixels();
        pick(R.id.beauty_button_lips, 6);
        click(R.id.beauty_action_apply_color);
        pick(R.id.beauty_button_base, 5);
        click(R.id.beauty_action_apply_color);
        // The two applied tools must have changed (150,255), so the reset has an edit to undo.
        assertNotEquals(before[255 * 300 + 150], pixels()[255 * 300 + 150]);

        click(R.id.beauty_button_save_reset);
        // Reset must show child 4 of the view flipper, and all three canvas bitmaps must match the
        // source pixel for pixel.
        assertEquals(4, activity.viewFlipper.getDisplayedChild());
        assertTrue(activity.canvasView.displayBitmap.sameAs(activity.sourceBitmap));
        assertTrue(activity.canvasView.workingBitmap.sameAs(activity.sourceBitmap));
        assertTrue(activity.canvasView.originalBitmap.sameAs(activity.sourceBitmap));
    }

    @Test
    public void exitDialogCancelStaysNoClosesYesSavesAndCloses() throws Exception {
        click(R.id.beauty_button_cancel_image);
        // The negative button of the dialog opened by cancel-image must close the dialog and leave
        // the editor open.
        activity.effectController.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(activity.effectController.isShowing());
        assertFalse(activity.isFinishing());
        // Back on the home panel asks the same
        activity.onBackPressed();
        // The neutral button must finish the editor.
        activity.effectController.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(activity.isFinishing());

        // A fresh editor is opened on a new copy of the photo. After the positive button, settle
        // is repeated up to 300 times until the activity finishes. The last toast must then be the
        // saved message formatted with the directory string.
        activity = BeautyActivityTest.open(BeautyActivityTest.facePhoto(true)).get();
        click(R.id.beauty_button_cancel_image);
        activity.effectController.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            settle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(String.format(activity.getString(R.string.save_image_lib_image_saved_message), activity.getString(R.string.directory)),
                ShadowToast.getTextOfLatestToast());
    }
}
