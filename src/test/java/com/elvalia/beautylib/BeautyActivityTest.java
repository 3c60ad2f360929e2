/*
 * Robolectric tests of the beauty editor activity, run with native graphics so bitmaps really
 * encode, decode and draw. Each test first waits for the face model path. It then opens a
 * generated PNG through an intent that carries the file's path and a maximum size. The tests drive
 * the activity through its views, its seek bar listener and touch events. They cover a found face,
 * an undecodable file, a photo with no face, state kept across recreate, a tool level remembered
 * between tools, a landmark drag undone by cancel, and a save that opens the save screen.
 * facePhoto, open and touch are static so that other test classes reuse them.
 */
package com.elvalia.beautylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.welmeria.studeos.beautymakeupselfiecam.imagesavelib.SaveImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.AssetLoader;
import unnamed.BrushDab;

/** The editor opens a photo, finds the face through BeautyJNI, and keeps its state over a rotation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyActivityTest {

    Context context;

    /**
     * Other test classes also call this directly on a new instance, so it relies only on fields it
     * sets itself.
     */
    @Before
    public void loadModel() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the app's own start-up step: the face model is copied out and its path kept in modelPath
        new AssetLoader(context);
        // Polls up to 200 times, 10 ms apart, about two seconds in all. Each pass idles the main
        // looper so that work posted there can run. If the path never arrives, the loop just ends
        // and the tests go on with it still null.
        for (int i = 0; i < 200 && BeautyActivity.modelPath == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A face-like photo: a skin oval with hair over the forehead, brows, eyes, a mouth and a neck on a blue ground. */
    static File facePhoto(boolean withFace) throws Exception {
        // 300 x 400 with the face centred across it. The skin oval spans x 70 to 230, so a
        // detected face box more than 100 wide is expected.
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(58, 90, 154));
        if (withFace) {
            Canvas c = new Canvas(photo);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.rgb(224, 172, 138));
            c.drawOval(new RectF(70, 80, 230, 300), p);
            c.drawRect(120, 280, 180, 400, p);
            p.setColor(Color.rgb(60, 40, 30));
            // The hair band overlaps the top of the oval. Below it come the brows at y 150 to 158,
            // the eyes at 170 to 185 and the mouth at 245 to 265.
            c.drawRect(60, 70, 240, 125, p);
            c.drawRect(95, 150, 135, 158, p);
            c.drawRect(165, 150, 205, 158, p);
            c.drawOval(new RectF(100, 170, 130, 185), p);
            c.drawOval(new RectF(170, 170, 200, 185), p);
            p.setColor(Color.rgb(160, 40, 56));
            c.drawOval(new RectF(120, 245, 180, 265), p);
        }
        // Makes a new temp file on each call, deleted when the JVM exits. With withFace false,
        // only the blue ground is drawn, and the tests use that as a photo with no face.
        File file = File.createTempFile(withFace ? "face" : "wall", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 keeps every pixel exact. Tests that look for the exact skin
            // colour after decoding depend on this.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static ActivityController<BeautyActivity> open(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyActivity.class);
        intent.putExtra("selectedImagePath", photo.getAbsolutePath());
        // The photo is 300 wide, under this limit, so the tests expect the display bitmap to keep
        // width 300.
        intent.putExtra("MAX_SIZE", 1024);
        // setup runs create, start and resume. The looper is then idled so that work posted during
        // start-up delivers its result before the test looks.
        ActivityController<BeautyActivity> controller = Robolectric.buildActivity(BeautyActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void opensPhotoFindsFaceAndShowsHome() throws Exception {
        BeautyActivity activity = open(facePhoto(true)).get();

        assertFalse(activity.isFinishing());
        assertEquals(300, activity.canvasView.displayBitmap.getWidth());
        assertTrue(activity.canvasView.getParent() == activity.findViewById(R.id.beauty_main_layout));
        // detection found the face and filled the landmark lists
        assertFalse(activity.busy);
        assertTrue(activity.analysisReady);
        // The oval is 160 wide, so a box wider than 100 means the detected box covers most of the
        // drawn face.
        assertTrue(activity.faceBounds[2] - activity.faceBounds[0] > 100);
        // Six points for the eye and eight on the inner lip are the counts the landmark lists must
        // hold.
        assertEquals(6, activity.canvasView.leftEyePoints.size());
        assertEquals(8, activity.canvasView.innerLipPoints.size());
        assertNotNull(activity.canvasView.faceRect);
        assertFalse(activity.faceDetectDialog.isShowing());
        // home panel: no tool panel open
        assertEquals(4, activity.viewFlipper.getDisplayedChild());
        assertEquals(View.GONE, activity.viewFlipper.getVisibility());
    }

    @Test
    public void undecodablePhotoShowsErrorAndFinishes() throws Exception {
        File broken = File.createTempFile("broken", ".jpg");
        broken.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Plain text bytes under a .jpg name, so decoding fails.
            out.write("not an image".getBytes());
        }
        BeautyActivity activity = open(broken).get();

        assertTrue(activity.isFinishing());
        // The expected toast is the save library's loading error message, read back through
        // Robolectric's toast shadow.
        assertEquals(context.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoWithoutFaceEndsDetectionAsFailed() throws Exception {
        BeautyActivity activity = open(facePhoto(false)).get();

        assertFalse(activity.isFinishing());
        // Without a face, busy stays true, whereas the face case clears it. No landmarks are
        // filled.
        assertTrue(activity.busy);
        assertFalse(activity.analysisReady);
        assertTrue(activity.canvasView.leftEyePoints.isEmpty());
        assertFalse(activity.faceDetectDialog.isShowing());
    }

    @Test
    public void rotationKeepsStateThroughSavedInstance() throws Exception {
        ActivityController<BeautyActivity> controller = open(facePhoto(true));
        BeautyActivity before = controller.get();
        // Copies taken before recreate, so that the values checked later cannot be the same arrays
        // the old activity still holds.
        int[] landmarks = before.faceLandmarks.clone();
        int[] face = before.faceBounds.clone();
        // Values that differ from the defaults. Finding them again after recreate shows that they
        // went through the saved instance state.
        before.intensityValue = 5;
        before.canvasView.mainState.filterIndex = 2;
        before.canvasView.mainState.isErasing = true;
        // the engine forgets the face, as after the process was ended: the saved arrays must do
        BeautyJNI.a(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), BeautyActivity.modelPath);

        // Destroys the activity and builds a new one from the saved state. Idling lets any work
        // posted during the restore finish.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        BeautyActivity after = controller.get();

        // A new instance shows that the values below came from the saved state and not from the
        // old object.
        assertTrue(after != before);
        assertArrayEquals(landmarks, after.faceLandmarks);
        assertArrayEquals(face, after.faceBounds);
        assertEquals(5, after.intensityValue);
        assertEquals(2, after.canvasView.mainState.filterIndex);
        assertTrue(after.canvasView.mainState.isErasing);
        // busy is false and there are six eye points even though the engine lost the face, so the
        // landmarks were rebuilt from the saved arrays.
        assertFalse(after.busy);
        assertEquals(6, after.canvasView.leftEyePoints.size());
    }

    static void touch(View view, int action, float[] imagePoint) {
        // Clones the point so the caller's array stays unchanged. It maps the point through the
        // view's transform matrix, turning an image point into the view coordinates that touch
        // events carry. Down time equals event time and the meta state is 0.
        float[] p = imagePoint.clone();
        ((BeautyActivity.BeautyView) view).transformMatrix.mapPoints(p);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p[0], p[1], 0));
    }

    @Test
    public void appliedLevelComesBackWhenTheToolReopens() throws Exception {
        BeautyActivity activity = open(facePhoto(true)).get();
        activity.findViewById(R.id.beauty_button_slim).performClick();
        // setProgress alone does not call onStopTrackingTouch, so the test calls the listener
        // itself, as lifting a finger would.
        activity.editSeekBar.setProgress(12);
        activity.seekBarListener.onStopTrackingTouch(activity.editSeekBar);
        activity.findViewById(R.id.beauty_action_apply).performClick();
        // Apply and the idle commit the slim result before another tool is opened.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.beauty_button_eye_bag).performClick();
        // Another tool opens at 0, which shows that the level is kept per tool and not shared.
        assertEquals(0, activity.editSeekBar.getProgress());

        activity.findViewById(R.id.beauty_button_slim).performClick();
        assertEquals(12, activity.editSeekBar.getProgress());
    }

    @Test
    public void landmarkDragMovesThePointAndCancelPutsItBack() throws Exception {
        BeautyActivity activity = open(facePhoto(true)).get();
        // The eye colour tool is opened first because landmark editing is entered from it, and
        // cancel must return to it.
        activity.findViewById(R.id.beauty_button_eyecolor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.beauty_button_landmark_edit).performClick();
        BeautyActivity.BeautyView view = activity.canvasView;
        assertEquals(BeautyActivity.BeautyMode.LANDMARK, activity.currentMode);
        BrushDab point = view.leftEyePoints.get(0);
        float[] from = {point.getPoint().x, point.getPoint().y};

        // Down on the first left-eye point, a move by 12, 6, then up at that spot. The x check
        // allows 1.5 pixels of error, and the index check shows that the same landmark moved.
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, new float[] {from[0] + 12, from[1] + 6});
        touch(view, MotionEvent.ACTION_UP, new float[] {from[0] + 12, from[1] + 6});
        assertEquals(from[0] + 12, view.leftEyePoints.get(0).getPoint().x, 1.5f);
        assertEquals(point.getIndex(), view.leftEyePoints.get(0).getIndex());

        activity.findViewById(R.id.beauty_action_cancel).performClick();
        assertEquals(BeautyActivity.BeautyMode.EYECOLOR, activity.currentMode);
        // Cancel puts the point back to within 0.01 of where it started.
        assertEquals(from[0], view.leftEyePoints.get(0).getPoint().x, 0.01f);
    }

    @Test
    public void saveWritesTheImageAndOpensTheSaveScreen() throws Exception {
        BeautyActivity activity = open(facePhoto(true)).get();
        activity.findViewById(R.id.beauty_button_save_image).performClick();
        Intent next = null;
        // Saving does not finish at once, so this polls up to 200 times, 10 ms apart, for the
        // started activity.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(SaveImageActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("imagePath"));
        // The file needs a .jpg name and some content. should_show_ads is read with default false,
        // so a true result means the activity put it in the intent.
        assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);
        assertTrue(next.getBooleanExtra("should_show_ads", false));
    }
}
