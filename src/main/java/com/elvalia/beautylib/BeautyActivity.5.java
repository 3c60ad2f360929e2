package com.elvalia.beautylib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.SparseArray;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.welmeria.studeos.beautymakeupselfiecam.lyrebirdlibrary.EffectFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import unnamed.BaseActivity2;
import unnamed.BeautyRenderer;
import unnamed.BrushDab;
import unnamed.EffectController;
import unnamed.FaceData;
import unnamed.FacePart;
import unnamed.ImageEditor;
import unnamed.SliderView;

public class BeautyActivity extends BaseActivity2 {
    public static String imagePath;
    ImageView beforeImage;
    ImageView previewImage;
    ImageView afterImage;
    LinearLayout blushPanel;
    Animation fadeInAnimation;
    View backgroundView;
    TextView valueLabel;
    View overlayView;
    EffectFragment effectFragment;
    int[] pixelBuffer;
    int[] faceBounds;
    EffectController beautyEngine;
    ViewFlipper viewFlipper;
    int viewHeight;
    int viewWidth;
    private InterstitialAd interstitialAd;
    ViewGroup containerLayout;
    Switch compareSwitch;
    View acneHelpView;
    ProgressDialog loadingDialog;
    ImageEditor colorPicker;
    View bottomBar;
    int intensityValue;
    int blushIndex;
    int arcValue;
    int filterIndex;
    Bitmap sourceBitmap;
    View bottomBar2;
    ProgressDialog autoDialog;
    AcneTask acneTask;
    AdView adView;
    ProgressDialog acneDialog;
    View toolbarView;
    SeekBar acneSeekBar;
    SeekBar autoSeekBar;
    TextView arcLabel;
    TextView acneLabel;
    TextView angleLabel;
    TextView smoothLabel;
    BeautyView canvasView;
    int currentStep = 0;
    int previousStep = 0;
    BeautyMode currentMode = BeautyMode.NONE;
    BeautyMode previousMode = BeautyMode.NONE;
    boolean acneDetecting = false;
    boolean autoPending = false;
    boolean colorApplied = false;
    boolean effectApplied = false;
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeHandler();
    int initialLevel = 3;
    int acneLevel = 4;

    class RedrawListener implements SliderView.OnSliderDragListener {
        RedrawListener() {
        }

        @Override
        public void onValueChanged(int n) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }
    }

    class ArcSliderListener implements SliderView.OnSliderStopListener {
        ArcSliderListener() {
        }

        /**
         * Stores the arc value, prepares the lens if no preview exists yet, and starts auto
         * smoothing once it is ready; nothing runs while busy.
         */
        @Override
        public void onValueCommitted(int n) {
            arcValue = n;
            if (!busy && !canvasView.isPreviewReady)
                canvasView.prepareLens();
            if (!busy && canvasView.isPreviewReady) {
                new AutoSmoothTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    class AltRedrawListener implements SliderView.OnSliderDragListener {
        AltRedrawListener() {
        }

        @Override
        public void onValueChanged(int n) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }
    }

    class AltStrengthListener implements SliderView.OnSliderStopListener {
        AltStrengthListener() {
        }

        /**
         * Same pattern as the arc slider: builds the skin mask on first use, later commits run the
         * manual smoothing task.
         */
        @Override
        public void onValueCommitted(int n) {
            angleValue = n;
            if (!busy && !canvasView.hasTeeth) {
                canvasView.buildSkinMask2();
            }
            if (!busy && canvasView.hasTeeth) {
                new ManualSmoothTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    class BeautyRegion {
        int centerX2;
        int centerX;
        int centerY;
        int bottom;
        int alpha;
        int colorValue;
        int borderColor;

        BeautyRegion(int n, int n2, int n3, int n4, int n5, int n6, int n7) {
            this.centerX2 = n3;
            this.centerX = n;
            this.centerY = n2;
            this.bottom = n4;
            this.alpha = n5;
            this.colorValue = n6;
            this.borderColor = n7;
        }
    }

    public enum BeautyMode {
        NONE,
        AUTO,
        FILTER,
        SKIN,
        ACNE,
        SLIM,
        EYEBAG,
        ENLARGE,
        BRIGHTEN,
        APPLY,
        CANCEL,
        LIP,
        BLUSH,
        BASE,
        EYECOLOR,
        LANDMARK,
        TEETH
    }

    public class DrawOverlayTask extends AsyncTask<Void, Void, Void> {

        BeautyView previewView;

        @Override
        protected Void doInBackground(final Void... params) {
            return this.drawOverlay(params);
        }

        @Override
        protected void onPostExecute(final Void void1) {
            this.onDrawComplete(void1);
        }

        public DrawOverlayTask(final BeautyView previewView) {
            this.previewView = previewView;
        }

        /**
         * Starts from a fresh copy of workingBitmap so path effects are not stacked on previous
         * results.
         */
        protected Void drawOverlay(final Void... params) {
            this.previewView.workingCanvas.drawBitmap(this.previewView.workingBitmap, 0.0f, 0.0f, null);
            if (this.previewView.erasePath != null) {
                // The effect width passed is twice brushSize, so a brushSize of 15 gives 30.
                BeautyRenderer.drawPathEffect(this.previewView.workingCanvas, this.previewView.scratchCanvas, this.previewView.workingBitmap, this.previewView.erasePath, this.previewView.eyeRect, this.previewView.brushPaint2, this.previewView.clearPaint, this.previewView.blurPaint2, 2 * this.previewView.brushSize);
            }
            if (this.previewView.eyeColorPath != null) {
                BeautyRenderer.drawPathEffect(this.previewView.workingCanvas, this.previewView.scratchCanvas, this.previewView.workingBitmap, this.previewView.eyeColorPath, this.previewView.eyeColorBounds, this.previewView.brushPaint2, this.previewView.clearPaint, this.previewView.blurPaint2, 2 * this.previewView.brushSize);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        /**
         * Dismissal is wrapped because the dialog may already be detached from its window when the
         * task finishes.
         */
        protected void onDrawComplete(final Void void1) {
            this.previewView.refreshPreview();
            this.previewView.invalidate();
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public class ApplyMaskTask extends AsyncTask<Void, Void, Void> {

        BeautyView maskView;

        @Override
        protected Void doInBackground(final Void... params) {
            return this.drawMask(params);
        }

        @Override
        protected void onPostExecute(final Void void1) {
            this.onMaskComplete(void1);
        }

        public ApplyMaskTask(final BeautyView maskView) {
            this.maskView = maskView;
        }

        /**
         * Does nothing unless fillPaint2 is set; the eye pass runs only after the chin mask was
         * drawn and is still unrecycled.
         */
        protected Void drawMask(final Void... params) {
            if (maskView.fillPaint2 != null) {
                maskView.workingCanvas.drawBitmap(maskView.workingBitmap, 0.0f, 0.0f, null);
                // Alpha is brushSize times 6, so a brushSize of 40 gives 240; values above 42
                // exceed the 0..255 alpha range.
                maskView.fillPaint2.setAlpha(maskView.brushSize * 6);
                // Buffer sized to the chin region so getPixels can read it with stride equal to
                // its width; a zero-width or zero-height rect gives an empty array.
                final int[] array = new int[maskView.chinBounds.width() * maskView.chinBounds.height()];
                maskView.maskPaint2.setColor(BeautyRenderer.blushColors[blushIndex]);
                maskView.maskCanvas2.drawPath(maskView.maskPath, maskView.maskPaint2);
                maskView.workingBitmap.getPixels(array, 0, maskView.chinBounds.width(), maskView.chinBounds.left, maskView.chinBounds.top, maskView.chinBounds.width(), maskView.chinBounds.height());
                maskView.maskBitmap.getPixels(maskView.maskPixels, 0, maskView.chinBounds.width(), 0, 0, maskView.chinBounds.width(), maskView.chinBounds.height());
                // Mixes the working pixels into maskPixels before they are written back and drawn
                // over the chin region.
                BeautyRenderer.blendPixels(array, maskView.maskPixels);
                maskView.maskBitmap.setPixels(maskView.maskPixels, 0, maskView.chinBounds.width(), 0, 0, maskView.chinBounds.width(), maskView.chinBounds.height());
                if (maskView.maskBitmap != null && !maskView.maskBitmap.isRecycled()) {
                    // Draws at chinBounds' offset because maskBitmap covers only that region, not
                    // the full image.
                    canvasView.workingCanvas.drawBitmap(canvasView.maskBitmap, canvasView.chinBounds.left, canvasView.chinBounds.top, maskView.fillPaint2);
                    // Zeroes the reused buffer and writes it into maskBitmap so the next run
                    // starts from a transparent mask.
                    for (int i = 0; i < array.length; ++i) {
                        array[i] = 0;
                    }
                    maskView.maskBitmap.setPixels(array, 0, maskView.chinBounds.width(), 0, 0, maskView.chinBounds.width(), maskView.chinBounds.height());
                    // Same steps as the chin region, repeated for the eye clip region with its own
                    // buffer and bitmap.
                    final int[] array2 = new int[maskView.eyeClipRect.width() * maskView.eyeClipRect.height()];
                    maskView.eyeCanvas.drawPath(maskView.eyePath, maskView.maskPaint2);
                    maskView.workingBitmap.getPixels(array2, 0, maskView.eyeClipRect.width(), maskView.eyeClipRect.left, maskView.eyeClipRect.top, maskView.eyeClipRect.width(), maskView.eyeClipRect.height());
                    maskView.eyeBitmap.getPixels(maskView.eyePixels, 0, maskView.eyeClipRect.width(), 0, 0, maskView.eyeClipRect.width(), maskView.eyeClipRect.height());
                    BeautyRenderer.blendPixels(array2, maskView.eyePixels);
                    maskView.eyeBitmap.setPixels(maskView.eyePixels, 0, maskView.eyeClipRect.width(), 0, 0, maskView.eyeClipRect.width(), maskView.eyeClipRect.height());
                    if (maskView.eyeBitmap != null && !maskView.eyeBitmap.isRecycled()) {
                        canvasView.workingCanvas.drawBitmap(canvasView.eyeBitmap, canvasView.eyeClipRect.left, canvasView.eyeClipRect.top, maskView.fillPaint2);
                        for (int j = 0; j < array2.length; ++j) {
                            array2[j] = 0;
                        }
                        maskView.eyeBitmap.setPixels(array2, 0, maskView.eyeClipRect.width(), 0, 0, maskView.eyeClipRect.width(), maskView.eyeClipRect.height());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        protected void onMaskComplete(final Void void1) {
            maskView.refreshPreview();
            maskView.invalidate();
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public class BeautyView extends View {

        class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            private ScaleListener() {
            }

            @Override
            public boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
                // Each step is clamped to 0.1..5.0 so one noisy gesture event cannot jump the
                // zoom.
                final float scaleFactor = scaleGestureDetector.getScaleFactor();
                final float[] float1 = {scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY()};
                final float max = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                BeautyView.this.transformMatrix.postScale(max, max, float1[0], float1[1]);
                BeautyView.this.transformMatrix.getValues(BeautyView.this.matrixValues);
                // Index 0 of the matrix values is the X scale; the correction below rescales back
                // to minScale around the same focus point.
                final float n = BeautyView.this.matrixValues[0];
                // never zoom out past the minimum scale
                if (n < BeautyView.this.minScale) {
                    BeautyView.this.transformMatrix.postScale(BeautyView.this.minScale / n, BeautyView.this.minScale / n, float1[0], float1[1]);
                }
                BeautyView.this.invalidate();
                return true;
            }
        }

        class TouchSegment {
            float startX;
            float startY;
            float endX;
            float endY;

            @Override
            public String toString() {
                return endX + ", " + endY;
            }
        }

        public class FloatPoint {
            float posX;
            float posY;

            FloatPoint(final float posX, final float posY) {
                this.posX = posX;
                this.posY = posY;
            }
        }

        class LayerPatch {
            Bitmap bitmap;
            int offsetX;
            int offsetY;
        }

        public class StrokeState {
            public int faceIndex = 0;
            public boolean hasFace = false;
            public boolean isErasing = false;
            public int blurLevel = 0;
            public int chinStep = 0;
            public int lipLevel = 0;
            public int cheekLevel = 0;
            public int blendCount = 0;
            public int eyeLevel = 0;
            public List<BrushDab> dabList = new ArrayList<>();
            public List<BrushDab> eraseList = new ArrayList<>();
            public List<BrushDab> blendList = new ArrayList<>();
            public List<BrushDab> allPoints = new ArrayList<>();
            public Point lastPoint = new Point();
            public Point endPoint = new Point();

            /**
             * Clears levels, flags and point lists; lastPoint and endPoint are kept.
             */
            public void reset() {
                this.blurLevel = 0;
                this.chinStep = 0;
                this.lipLevel = 0;
                this.cheekLevel = 0;
                this.blendCount = 0;
                this.eyeLevel = 0;
                this.faceIndex = 0;
                this.hasFace = false;
                this.isErasing = false;
                this.dabList.clear();
                this.eraseList.clear();
                this.blendList.clear();
                this.allPoints.clear();
            }
        }

        Bitmap acneBitmap;
        Bitmap autoBeautyBitmap;
        Bitmap blurBitmap;
        Bitmap detailBitmap;
        Bitmap lowFreqBitmap;
        Bitmap skinResultBitmap;
        Bitmap browBitmap;
        Bitmap bufferBitmap;
        Canvas bufferCanvas;
        Bitmap lensSource;
        int[] pixelBuffer;
        int radius;
        FaceData effectData;
        Rect faceRect;
        FacePart currentPart;
        Path selectionPath;
        Paint tintPaint;
        Matrix displayMatrix;
        Paint basePaint;
        Rect eyeRect;
        Rect cachedRect;
        Rect eyeBounds;
        Canvas brushCanvas;
        Paint brushPaint;
        Bitmap brushBitmap2;
        int[] brushPixels;
        Rect brushRect;
        SparseArray<BeautyRegion> activeRegions;
        HashSet<BeautyRegion> activeRegionSet;
        LinkedHashSet<LayerPatch> layerPatches;
        SparseArray<BeautyRegion> pendingRegions;
        HashSet<BeautyRegion> pendingRegionSet;
        int brushLevel;
        RectF imageBounds;
        RectF displayBounds;
        Matrix transformMatrix;
        FloatPoint startTouch;
        FloatPoint lastTouch;
        Bitmap maskBitmap;
        Canvas maskCanvas2;
        Path maskPath;
        int[] maskPixels;
        Rect chinBounds;
        Rect leftRect;
        Bitmap blushBitmap;
        Path blushPath;
        Path erasePath;
        Rect rightRect;
        Rect mouthRect;
        Bitmap skinBitmap;
        Paint overlayPaint;
        Bitmap faceMaskBitmap;
        Paint faceMaskPaint;
        Rect faceMaskRect;
        Rect browRect;
        Path browPath;
        Paint eyebagPaint;
        int brushSize;
        Point currentPoint;
        Point startPoint;
        Bitmap eyeBitmap;
        Canvas eyeCanvas;
        Path eyePath;
        int[] eyePixels;
        Rect eyeClipRect;
        Rect leftEyeRect;
        Bitmap landmarkBitmap;
        Path landmarkPath;
        Path eyeColorPath;
        Rect rightEyeRect;
        Rect lipColorRect;
        Rect eyeColorBounds;
        Rect blushMaskRect;
        Rect cheekRect;
        Bitmap undoBitmap;
        Bitmap shadowBitmap;
        Canvas shadowCanvas;
        Paint shadowPaint;
        Path shadowPath;
        Path circlePath;
        Path curvePath;
        Paint dashPaint;
        Path rightCurvePath;
        int[] shadowPixels;
        Paint fillPaint2;
        Paint maskPaint2;
        Path jawPath;
        Path cheekPath;
        Path chinPath;
        Path borderPath;
        int brushMode;
        int offsetX = 0;
        int offsetY = 0;
        boolean isActive = true;
        boolean isDrawing = true;
        boolean showPreview = false;
        float[] mappedPoint = new float[2];
        PointF centerPoint = new PointF();
        float minScale = 0.1F;
        float[] matrixValues = new float[9];
        private int brushStep = 1;
        boolean isZoomed = false;
        RectF viewBounds = new RectF();
        RectF drawBounds = new RectF();
        boolean hasMask = false;
        int eraseMode = 0;
        int brushSize2 = 20;
        int defaultBrushSize = 15;
        /**
         * Three full-size mutable ARGB copies of the source; workingCanvas draws into
         * originalBitmap, not workingBitmap.
         */
        Bitmap originalBitmap = BeautyActivity.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap displayBitmap = BeautyActivity.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap workingBitmap = BeautyActivity.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas workingCanvas = new Canvas(originalBitmap);
        Canvas workingBitmapCanvas = new Canvas(workingBitmap);
        Canvas displayCanvas = new Canvas(displayBitmap);
        Canvas scratchCanvas = new Canvas();
        StrokeState mainState = new StrokeState();
        Paint blurPaint2 = new Paint();
        int bitmapWidth;
        int bitmapHeight;
        private ScaleGestureDetector scaleDetector;
        Paint brushPaint2;
        Paint clearPaint;
        List<BrushDab> faceLandmarks;
        List<BrushDab> eyeLandmarks;
        List<BrushDab> contourPoints;
        List<BrushDab> eyeBoundaryPoints;
        List<BrushDab> facePoints;
        List<BrushDab> blendDabs;
        List<BrushDab> browPoints;
        boolean isBrushActive;
        boolean isPreviewReady;
        boolean isEraseActive;
        boolean isBrushActive2;
        boolean hasTeeth;
        boolean hasEyeBags;
        boolean hasLips;
        boolean hasBlush;
        boolean hasEyeColor;
        boolean hasFaceMask;
        Paint circlePaint;
        Paint dimPaint;
        Paint transparentPaint;

        public BeautyView(Context context) {
            super(context);
            this.blurPaint2.setFilterBitmap(true);
            this.bitmapWidth = BeautyActivity.this.sourceBitmap.getWidth();
            this.bitmapHeight = BeautyActivity.this.sourceBitmap.getHeight();
            this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            this.brushPaint2 = new Paint();
            this.clearPaint = new Paint();
            this.faceLandmarks = new ArrayList<>();
            this.eyeLandmarks = new ArrayList<>();
            this.contourPoints = new ArrayList<>();
            this.eyeBoundaryPoints = new ArrayList<>();
            this.facePoints = new ArrayList<>();
            this.blendDabs = new ArrayList<>();
            this.browPoints = new ArrayList<>();
            this.isBrushActive = false;
            this.isPreviewReady = false;
            this.isEraseActive = false;
            this.isBrushActive2 = false;
            this.hasTeeth = false;
            this.hasEyeBags = false;
            this.hasLips = false;
            this.hasBlush = false;
            this.hasEyeColor = false;
            this.hasFaceMask = false;
            this.circlePaint = new Paint();
            this.circlePaint.setColor(-1);
            this.circlePaint.setStrokeWidth(3.0f);
            this.circlePaint.setStyle(Paint.Style.FILL);
            this.circlePaint.setAntiAlias(true);
            this.dimPaint = new Paint(1);
            this.dimPaint.setColor(2147450704);
            this.dimPaint.setStyle(Paint.Style.FILL);
            this.transparentPaint = new Paint();
            this.transparentPaint.setAntiAlias(true);
            this.transparentPaint.setStyle(Paint.Style.STROKE);
            this.transparentPaint.setStrokeWidth(1.0f);
            this.transparentPaint.setColor(-16777216);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            BeautyActivity.this.viewWidth = w;
            BeautyActivity.this.viewHeight = h;
            // Size changes refit the image, and the activity keeps the view size.
            fitToView(w, h);
        }

        @Override
        public void onDraw(final Canvas canvas) {
            // Without preview the last composed displayBitmap is shown; in APPLY, CANCEL or NONE
            // mode, or with the original filter chosen, the unedited source is shown instead.
            if (!showPreview) {
                canvas.drawBitmap(this.displayBitmap, this.transformMatrix, this.blurPaint2);
            } else {
                if (currentMode.equals(BeautyMode.APPLY) || currentMode.equals(BeautyMode.CANCEL) || currentMode.equals(BeautyMode.NONE)) {
                    canvas.drawBitmap(BeautyActivity.this.sourceBitmap, this.transformMatrix, this.blurPaint2);
                    return;
                } else {
                    if (effectFragment.getEffectAdapter().isOriginalSelected()) {
                        canvas.drawBitmap(BeautyActivity.this.sourceBitmap, this.transformMatrix, this.blurPaint2);
                        return;
                    } else {
                        // Recomposes displayBitmap each frame from workingBitmap and then applies
                        // the selected effect in place.
                        this.displayCanvas.drawBitmap(this.workingBitmap, 0.0f, 0.0f, null);
                        EffectFragment.applyEffect(this.mainState.faceIndex, this.displayBitmap);
                        canvas.drawBitmap(this.displayBitmap, this.transformMatrix, this.blurPaint2);
                    }
                }
            }
            if (this.pendingRegionSet != null) {
                for (final BeautyRegion beautyRegion : this.pendingRegionSet) {
                    final float[] array = {(float) beautyRegion.centerX, (float) beautyRegion.centerY};
                    // Region centres are in bitmap coordinates and are mapped through the view
                    // matrix before drawing.
                    BeautyActivity.this.canvasView.transformMatrix.mapPoints(array);
                    this.circlePaint.setColor(beautyRegion.colorValue);
                    // A borderColor of -1 marks a region drawn as a dim disc half the radius wide
                    // with a small dot a tenth of the radius wide; other regions use their own
                    // radius with an outline.
                    if (beautyRegion.borderColor == -1) {
                        canvas.drawCircle(array[0], array[1], this.transformMatrix.mapRadius(this.radius / 2), this.dimPaint);
                        canvas.drawCircle(array[0], array[1], this.transformMatrix.mapRadius(this.radius / 10), this.circlePaint);
                    } else {
                        canvas.drawCircle(array[0], array[1], this.transformMatrix.mapRadius(beautyRegion.centerX2), this.circlePaint);
                        canvas.drawCircle(array[0], array[1], this.transformMatrix.mapRadius(beautyRegion.centerX2), this.transparentPaint);
                    }
                }
            }
            if (this.activeRegionSet != null) {
                for (final BeautyRegion beautyRegion2 : this.activeRegionSet) {
                    this.drawBrushRegion(canvas, beautyRegion2.bottom, beautyRegion2.alpha);
                }
            }
        }

        /**
         * Blends detailBitmap and autoBeautyBitmap over the face region at brushSize strength.
         */
        private void applyFilterLayer() {
            BeautyRenderer.drawSmoothLayer(this.workingCanvas, this.detailBitmap, this.autoBeautyBitmap, this.faceRect, this.brushSize, this.overlayPaint);
        }

        /**
         * Rebuilds the stroke layer: base skin, effect, then each saved patch with the effect
         * applied, then clears every active region circle.
         */
        private void rebuildStrokeLayer() {
            // Lazily creates the base and undo copies; if the copy still fails the rebuild is
            // skipped.
            if (this.skinBitmap == null || this.skinBitmap.isRecycled()) {
                this.skinBitmap = BeautyActivity.this.canvasView.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (this.undoBitmap == null || this.undoBitmap.isRecycled()) {
                this.undoBitmap = this.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (this.skinBitmap == null || this.skinBitmap.isRecycled()) {
                return;
            }
            this.workingCanvas.drawBitmap(this.skinBitmap, 0.0f, 0.0f, blurPaint2);
            EffectFragment.applyEffect(this.mainState.faceIndex, this.originalBitmap);
            if (this.undoBitmap == null || this.undoBitmap.isRecycled()) {
                return;
            }
            Canvas c2 = new Canvas(this.undoBitmap);
            for (final LayerPatch layerPatch : this.layerPatches) {
                // Each patch is also written into undoBitmap so it keeps the un-effected pixels.
                c2.drawBitmap(layerPatch.bitmap, (float) layerPatch.offsetX, (float) layerPatch.offsetY, (Paint) null);
                // The patch is copied before the effect so the stored patch stays unfiltered; the
                // copy is recycled right after use.
                final Bitmap copy = layerPatch.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                EffectFragment.applyEffect(this.mainState.faceIndex, copy);
                this.workingCanvas.drawBitmap(copy, (float) layerPatch.offsetX, (float) layerPatch.offsetY, (Paint) null);
                copy.recycle();
            }
            // With no patches the undo layer is reset to the base skin image.
            if (this.layerPatches.size() == 0) {
                c2.drawBitmap(this.skinBitmap, 0.0f, 0.0f, null);
            }
            // Assumes activeRegionSet is non-null here, unlike onDraw which checks it.
            for (final BeautyRegion area : this.activeRegionSet) {
                this.workingCanvas.drawCircle((float) area.centerX, (float) area.centerY, (float) area.centerX2, this.clearPaint);
            }
        }

        /**
         * Redraws skin, detail layer and patches onto originalBitmap, then syncs skinBitmap and
         * undoBitmap from that result.
         */
        private void redrawEffectLayer() {
            if (this.skinBitmap == null || this.skinBitmap.isRecycled()) {
                this.skinBitmap = BeautyActivity.this.canvasView.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (this.undoBitmap == null || this.undoBitmap.isRecycled()) {
                this.undoBitmap = this.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (this.skinBitmap == null || this.skinBitmap.isRecycled()) {
                return;
            }
            this.workingCanvas.drawBitmap(this.skinBitmap, 0.0f, 0.0f, blurPaint2);
            BeautyRenderer.drawDetailLayer(this.workingCanvas, this.workingBitmap, this.acneBitmap, this.faceRect, this.brushSize, this.basePaint);
            for (final LayerPatch layerPatch : this.layerPatches) {
                this.workingCanvas.drawBitmap(layerPatch.bitmap, (float) layerPatch.offsetX, (float) layerPatch.offsetY, null);
            }
            if (this.skinBitmap == null || this.skinBitmap.isRecycled()) {
                return;
            }
            // Copies the composed result back so later rebuilds start from it.
            new Canvas(this.skinBitmap).drawBitmap(this.originalBitmap, 0.0f, 0.0f, null);
            if (this.undoBitmap == null || this.undoBitmap.isRecycled()) {
                return;
            }
            new Canvas(this.undoBitmap).drawBitmap(this.originalBitmap, 0.0f, 0.0f, null);
        }

        private void redrawSmoothLayer() {
            this.workingCanvas.drawBitmap(this.workingBitmap, 0.0f, 0.0f, this.blurPaint2);
            // A strength of zero leaves only the plain working image.
            if (this.brushSize != 0) {
                BeautyRenderer.drawSmoothLayer(this.workingCanvas, this.lowFreqBitmap, this.blurBitmap, this.faceRect, this.brushSize, this.overlayPaint);
            }
        }

        /**
         * Either hands off to the fragment for the original look or redraws displayBitmap from
         * originalBitmap with the chosen filter.
         */
        private void refreshPreview() {
            if (BeautyActivity.this.effectFragment.getEffectAdapter().isOriginalSelected()) {
                BeautyActivity.this.effectFragment.applyOriginal();
            } else {
                this.displayCanvas.drawBitmap(this.originalBitmap, 0.0f, 0.0f, null);
                EffectFragment.applyEffect(BeautyActivity.this.filterIndex, this.displayBitmap);
            }
        }

        private void getAcneBitmapFromBuffer() {
            // RGB_565 uses two bytes per pixel, so a 100x80 face region needs a 16000-byte buffer;
            // the file layout must match this config exactly.
            acneBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            try {
                RandomAccessFile file = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(com.welmeria.studeos.beautymakeupselfiecam.R.string.directory)
                        + "detail.tmp"), "rw");
                FileChannel channel = file.getChannel();
                // Reads a raw RGB_565 face-region dump from "detail.tmp"; mapped length is
                // rowBytes times faceRect height, so the file must hold at least that many bytes
                // or the copy fails and acneBitmap keeps its blank contents.
                acneBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L, acneBitmap.getRowBytes() * faceRect.height()));
                channel.close();
                file.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Loads two face-region layers from temp files, each sized rowBytes times faceRect height;
         * any exception leaves whichever bitmap was not filled blank rather than null.
         */
        private void getAutoBeautyBitmapFromBuffer() {
            autoBeautyBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            detailBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            try {
                // This file and channel are never closed here, unlike the second read below.
                autoBeautyBitmap.copyPixelsFromBuffer(new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(com.welmeria.studeos.beautymakeupselfiecam.R.string.directory)
                        + "dtlSmth.tmp"), "rw").getChannel()
                        .map(FileChannel.MapMode.READ_WRITE, 0L, autoBeautyBitmap.getRowBytes() * faceRect.height()));
                RandomAccessFile file = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(com.welmeria.studeos.beautymakeupselfiecam.R.string.directory)
                        + "dstSmth.tmp"), "rw");
                FileChannel channel = file.getChannel();
                detailBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L, detailBitmap.getRowBytes() * faceRect.height()));
                channel.close();
                file.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
