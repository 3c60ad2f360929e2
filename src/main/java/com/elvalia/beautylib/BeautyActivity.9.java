package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.welmeria.studeos.beautymakeupselfiecam.lyrebirdlibrary.EffectFragment;
import com.google.android.gms.ads.AdView;
import unnamed.BaseActivity2;
import unnamed.EffectController;
import unnamed.SliderView;

public class BeautyActivity extends BaseActivity2 {

    public static String imagePath;

    Context context = this;

    /* Widget references */

    ImageView previewImage;
    TextView statusText;
    ViewGroup containerLayout;
    SeekBar autoSeekBar;
    SeekBar arcSeekBar;
    SeekBar acneSeekBar;
    TextView valueLabel;
    TextView arcLabel;
    TextView angleLabel;
    View acneHelpView;
    View overlayView;
    Switch mouthSwitch;
    TextView labelView;
    AdView adView;

    /* Image & mode state */
    ImageView afterImage;
    int imageWidth = 0;
    int viewHeight;
    int currentStep = 0;

    BeautyMode currentMode = BeautyMode.NONE;
    BeautyMode previousMode = BeautyMode.NONE;

    public enum BeautyMode {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL,
        LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH
    }

    /* Control flags */

    boolean busy = true;
    boolean acneDetecting = false;
    boolean acneRunning = false;
    boolean autoPending = false;
    boolean autoPending2 = false;
    boolean autoHintShown = false;
    boolean colorApplied = false;
    boolean acnePending = false;
    boolean analysisReady = true;
    boolean mouthOpen = true;

    /* Tasks & dialogs */
    AutoBeautyTask faceTask;
    AcneTask acneTask;
    EffectController beautyEngine;

    ProgressDialog autoDialog;
    ProgressDialog acneDialog;
    ProgressDialog loadingDialog;
    ProgressDialog saveDialog;
    ProgressDialog faceDetectDialog;

    /* Canvas */
    BeautyEditView canvasView;
    EffectFragment effectFragment;

    /**
     * Holds the geometry and colours for one drawn region. Note that the constructor takes its
     * arguments in a different order from the fields: centerX, centerY, centerX2.
     */
    class BeautyRegion {

        int centerX2;
        int centerX;
        int centerY;
        int bottom;
        int alpha;
        int colorValue;
        int borderColor;

        BeautyRegion(int centerX, int centerY, int centerX2, int bottom, int alpha, int colorValue, int borderColor) {
            this.centerX2 = centerX2;
            this.centerX = centerX;
            this.centerY = centerY;
            this.bottom = bottom;
            this.alpha = alpha;
            this.colorValue = colorValue;
            this.borderColor = borderColor;
        }
    }

    /* Listeners & defaults */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeHandler();
    /**
     * The starting mode is taken from defaultMode in BaseActivity2.
     */
    int initialMode = defaultMode;
    Activity activity = this;
    int initialLevel = 3;
    int acneLevel = 4;

    class RedrawListener implements SliderView.OnSliderDragListener {
        @Override
        public void onValueChanged(int progress) {

            canvasView.refreshPreview();
            canvasView.invalidate();

        }
    }

    class AltStrengthListener implements SliderView.OnSliderStopListener {
        @Override
        public void onAltStrengthChanged(int progress) {

            // The value is stored even while busy, so it is already in place once analysis
            // finishes. Reprocessing happens only when not busy.
            angleValue = progress;
            if(!busy) {
                if (!canvasView.hasTeeth) {
                    canvasView.buildSkinMask2();
                }

                // The busy check here repeats the outer one. ManualSmoothTask runs only when
                // hasTeeth was already true; if the mask was just built by the line above, the
                // task does not run in this call.
                if (!busy && canvasView.hasTeeth) {
                    new ManualSmoothTask(canvasView)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        }
    }

    class AcneRefreshListener implements SliderView.OnSliderDragListener {
        @Override
        public void onValueChanged(int progress) {

            canvasView.refreshPreview();
            canvasView.invalidate();

        }
    }

    class EffectBitmapListener implements EffectFragment.OnBitmapReadyListener {

        @Override
        public void onEffectBitmapReady(Bitmap bitmap) {

            // While the before/after preview is held, the effect goes to the working canvas.
            // Otherwise it goes to the visible canvas. postInvalidate is used so the redraw
            // request also works from outside the UI thread.
            if (canvasView.showPreview) {
                canvasView.workingCanvas.drawBitmap(bitmap, 0, 0, null);
            } else {
                canvasView.displayCanvas.drawBitmap(bitmap, 0, 0, null);
            }

            canvasView.postInvalidate();

        }
    }

    class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

        /* Progress values */
        int progressValue;
        int landmarkProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // LANDMARK progress is kept apart from the shared strength value, so moving the
            // landmark slider never changes the strength that the other modes read in
            // onStopTrackingTouch.
            if (currentMode.equals(BeautyMode.LANDMARK)) {
                landmarkProgress = progress;
            } else {
                progressValue = progress;
            }

            switch (currentMode) {
                case LANDMARK:
                    // Brush radius grows linearly with progress: every 25 progress steps add one
                    // more face-bounds height. With a face 200 px tall, progress 0 gives 200 and
                    // progress 50 gives 600.
                    canvasView.brushRadius = (int) (canvasView.faceBounds.height() * (1 + (float) landmarkProgress / 25));
                    canvasView.invalidate();
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // While analysis is still in progress, every slider is put back to 0 and the
            // face-detection dialog is shown, so nothing is applied. The method returns before any
            // mode is handled.
            if (busy && analysisReady) {
                autoSeekBar.setProgress(0);
                arcSeekBar.setProgress(0);
                acneSeekBar.setProgress(0);
                faceDetectDialog.show();
                return;
            }

            switch (currentMode) {

                case AUTO:
                    if (analysisReady) {

                        canvasView.brushSize = progressValue;

                        // If an auto-beauty result is still pending, the request is only flagged
                        // and the dialog is shown. The buffer is not fetched again.
                        if (autoPending) {
                            autoPending2 = true;
                            autoDialog.show();
                        } else {

                            canvasView.getAutoBeautyBitmapFromBuffer();
                            autoDialog.show();

                            // A background thread closes the dialog about 250 ms later. The redraw
                            // below runs at once on the UI thread and does not wait for it.
                            new Thread(new AutoDismissTask()).start();

                            // The intro animation plays only on the first auto-beauty apply in
                            // this activity.
                            if (!autoHintShown) {
                                playIntroAnimation();
                                autoHintShown = true;
                            }

                            canvasView.applyFilterLayer();
                            canvasView.refreshPreview();
                            canvasView.invalidate();
                        }

                    } else {

                        Toast toast =
                                Toast.makeText(context, R.string.detectFailed,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,
                                toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();

                    }


                    break;

                case FILTER:
                case SKIN:
                    if (analysisReady) {

                        canvasView.brushSize = progressValue;

                        // acneRunning also guards the FILTER and SKIN modes. While it is set, only
                        // colorApplied is flagged and the dialog is shown.
                        if (acneRunning) {
                            colorApplied = true;
                            saveDialog.show();
                        } else {

                            canvasView.getSkinBitmapFromBuffer();
                            saveDialog.show();

                            new Thread(new SkinDismissTask()).start();

                            canvasView.drawBaseLayer();
                            canvasView.refreshPreview();
                            canvasView.invalidate();
                        }

                    } else {

                        Toast toast =
                                Toast.makeText(context, R.string.detectFailed,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,
                                toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();

                    }
                    break;

                case ACNE:
                    // When canvasView.isActive is set, the slider sets the manual brush level
                    // instead of running detection. The value is scaled by minScale, so it stays
                    // the same size on screen. For example, progress 40 gives (40/2 + 10) = 30,
                    // and at minScale 0.5 the level is 60. The division progressValue / 2 is an
                    // integer division, so odd progress values round down.
                    if (canvasView.isActive) {

                        canvasView.brushLevel = (int) ((float) (progressValue / 2 + 10) / canvasView.minScale);

                    } else {
                        if (analysisReady) {

                            canvasView.brushSize = progressValue;

                            // While acne detection is running, a new request is only recorded in
                            // acnePending. It does not start a second pass.
                            if (acneDetecting) {
                                acnePending = true;
                                acneDialog.show();
                            } else {

                                // The acne bitmap is fetched from the buffer again only if it is
                                // missing or has been recycled. Otherwise the cached bitmap is
                                // used.
                                if (canvasView.acneBitmap == null || canvasView.acneBitmap.isRecycled()) {

                                    canvasView.getAcneBitmapFromBuffer();

                                }

                                acneDialog.show();

                                new Thread(new AcneDismissTask()).start();

                                canvasView.redrawEffectLayer();
                                canvasView.refreshPreview();
                                canvasView.invalidate();

                            }

                        } else {

                            Toast toast =
                                    Toast.makeText(context,
                                            R.string.detectFailed,
                                            Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,
                                    toast.getXOffset() / 2, toast.getYOffset()
                                            / 2);
                            toast.show();

                        }
                    }
                    break;

                case SLIM:
                    if (analysisReady) {

                        canvasView.brushSize = progressValue;

                        // The region map is built lazily. The hasLips flag guards that first-time
                        // setup before any cheeks are moved.
                        if (!canvasView.hasLips) {
                            canvasView.initRegionMap();
                        }

                        // Cheek regions move only for a non-zero strength and only when both parts
                        // of currentPart are present. This avoids a null access inside
                        // moveCheekRegions. SlimTask still runs when the strength is 0.
                        if (progressValue != 0 && canvasView.currentPart.getFirst() != null && canvasView.currentPart.getSecond() != null) {
                            canvasView.moveCheekRegions(canvasView.currentPart, progressValue);
                        }

                        // Each mode below follows the same pattern: it builds its masks once,
                        // guarded by a flag on the canvas, then starts its AsyncTask on the
                        // thread-pool executor. That lets these tasks run in parallel and not
                        // queue behind one another.
                        new SlimTask(canvasView)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                    } else {

                        Toast toast =
                                Toast.makeText(context, R.string.detectFailed,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,
                                toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();

                    }
                    break;

                case EYEBAG:

                    if (analysisReady) {

                        canvasView.brushSize = progressValue;

                        if (!canvasView.hasBlush) {
                            canvasView.buildLipLayers();
                        }

                        new LipTask(canvasView)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                    } else {

                        Toast toast =
                                Toast.makeText(context, R.string.detectFailed,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,
                                toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();

                    }


                    break;

                case ENLARGE:

                    if (analysisReady) {

                        canvasView.brushSize = progressValue;

                        if (!canvasView.hasEyeColor) {
                            canvasView.computeEyeBounds();
                        }

                        new FaceLayerTask(canvasView)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                    } else {

                        Toast toast =
                                Toast.makeText(context, R.string.detectFailed,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,
                                toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();

                    }

                    break;

                case BRIGHTEN:
                    if (analysisReady) {

                        canvasView.brushSize = progressValue;

                        if (!canvasView.hasFaceMask) {
                            canvasView.prepareFaceRegions();
                        }

                        new DrawOverlayTask(canvasView)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                    } else {

                        Toast toast =
                                Toast.makeText(context, R.string.detectFailed,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,
                                toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();

                    }

                    break;

                case LIP:

                    if (analysisReady) {

                        canvasView.brushSize = progressValue;

                        if (!canvasView.hasTeeth) {
                            canvasView.buildSkinMask2();
                        }

                        new ManualSmoothTask(canvasView)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                    } else {

                        Toast toast =
                                Toast.makeText(context, R.string.detectFailed,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,
                                toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();

                    }

                    break;

                case BLUSH:

                    if (analysisReady) {

                        canvasView.brushSize = progressValue;

                        if (!canvasView.isEraseActive) {
                            canvasView.buildFeaturePaths(1);
                        }

                        new ApplyMaskTask(canvasView)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                    } else {

                        Toast toast =
                                Toast.makeText(context, R.string.detectFailed,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,
                                toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();

                    }

                    break;

                case BASE:

                    if (analysisReady) {

                        canvasView.brushSize = progressValue;

                        if (!canvasView.isBrushActive) {
                            canvasView.buildSkinMask();
                        }

                        new MakeupTask(canvasView)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                    } else {

                        Toast toast =
                                Toast.makeText(context, R.string.detectFailed,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,
                                toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();

                    }

                    break;

                case EYECOLOR:

                    if (analysisReady) {

                        canvasView.brushSize = progressValue;

                        if (!canvasView.isPreviewReady) {
                            canvasView.prepareLens();
                        }

                        new AutoSmoothTask(canvasView)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                    } else {

                        Toast toast =
                                Toast.makeText(context, R.string.detectFailed,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,
                                toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();

                    }

                    break;

                case TEETH:

                    if (analysisReady) {

                        canvasView.brushSize = progressValue;

                        if (!canvasView.hasMask) {
                            canvasView.buildTeethMask();
                        }

                        new OverlayTask(canvasView)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                    } else {

                        Toast toast =
                                Toast.makeText(context, R.string.detectFailed,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,
                                toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();

                    }

                    break;

                case LANDMARK:

                    if (analysisReady) {

                        canvasView.brushRadius = (int) (canvasView.faceBounds.height() * (1 + (float) landmarkProgress / 25));

                        // Landmark edits change the eye lens only when the user came from
                        // EYECOLOR. In that case the lens is always rebuilt before smoothing,
                        // whatever isPreviewReady says.
                        if (previousMode.equals(BeautyMode.EYECOLOR)) {

                            canvasView.prepareLens();

                            new AutoSmoothTask(canvasView)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                        }

                    } else {

                        Toast toast =
                                Toast.makeText(context, R.string.detectFailed,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,
                                toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();

                    }

                    break;

            }

        }

        // Waits briefly, then closes the auto-beauty dialog on the UI thread.
        class AutoDismissTask implements Runnable {

            @Override
            public void run() {

                try {
                    // This fixed delay means the dialog stays up for at least roughly 250 ms. If
                    // the thread is interrupted, the dialog is never dismissed.
                    Thread.sleep(250);
                    runOnUiThread(new DismissAutoDialog());
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

            }

            class DismissAutoDialog implements Runnable {

                @Override
                public void run() {

                    autoDialog.dismiss();

                }
            }

        }

        // Waits briefly, then closes the skin dialog on the UI thread.
        class SkinDismissTask implements Runnable {

            @Override
            public void run() {

                try {
                    // This fixed delay means the dialog stays up for at least roughly 250 ms. If
                    // the thread is interrupted, the dialog is never dismissed.
                    Thread.sleep(250);
                    runOnUiThread(new DismissSkinDialog());
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

            }

            class DismissSkinDialog implements Runnable {

                @Override
                public void run() {

                    saveDialog.dismiss();

                }
            }

        }

        // Waits briefly, then closes the acne dialog on the UI thread.
        class AcneDismissTask implements Runnable {

            @Override
            public void run() {

                try {
                    // This fixed delay means the dialog stays up for at least roughly 250 ms. If
                    // the thread is interrupted, the dialog is never dismissed.
                    Thread.sleep(250);
                    runOnUiThread(new DismissAcneDialog());
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

            }

            class DismissAcneDialog implements Runnable {

                @Override
                public void run() {

                    acneDialog.dismiss();

                }
            }

        }

    }

    class MouthSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Both switch states update mouthOpen before smoothing runs again. The switch's own
            // state is read here instead of the isChecked argument.
            if (mouthSwitch.isChecked()) {

                labelView.setText(R.string.mouth_open);
                mouthOpen = true;

                // Reprocessing waits until face analysis is done. The flag still changes, so the
                // next run picks it up.
                if (!busy) {

                    if (!canvasView.hasTeeth) {
                        canvasView.buildSkinMask2();
                    }

                    new ManualSmoothTask(canvasView)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                }

            } else {

                labelView.setText(R.string.mouth_closed);
                mouthOpen = false;

                if (!busy) {

                    if (!canvasView.hasTeeth) {
                        canvasView.buildSkinMask2();
                    }

                    new ManualSmoothTask(canvasView)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                }

            }

        }

    }

    class PressTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Pressing shows the preview. Releasing goes back to the edited image and refreshes
            // it, but only if the current effect has not been applied yet.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                v.setPressed(true);

                canvasView.showPreview = true;
                canvasView.invalidate();

            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                v.setPressed(false);

                canvasView.showPreview = false;

                if (!effectFragment.getEffectState().isApplied()) {
                    canvasView.refreshPreview();
                }

                canvasView.invalidate();

            }

            // The event is always consumed, so the view receives the later UP events and no click
            // handlers fire.
            return true;
        }

    }

}
