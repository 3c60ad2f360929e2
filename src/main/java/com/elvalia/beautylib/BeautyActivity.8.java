package com.elvalia.beautylib;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import unnamed.BaseActivity2;
import unnamed.BeautyRenderer;
import unnamed.BrushDab;
import unnamed.SliderView;

public class BeautyActivity extends BaseActivity2 {

    ImageView afterImage;

    SeekBar arcSeekBar;
    SeekBar autoSeekBar;
    SeekBar acneSeekBar;

    View overlayView;

    ProgressDialog autoDialog;
    ProgressDialog acneDialog;
    ProgressDialog loadingDialog;

    BeautyView canvasView;

    int[] pixelBuffer;
    int[] faceBounds;

    Bitmap sourceBitmap;

    TextView acneLabel;
    TextView smoothLabel;
    int angleValue;
    int acneValue;
    public static String imagePath;

    ProcessImageTask smoothTask;
    AcneTask acneTask;
    AutoBeautyTask faceTask;

    AdView adView;

    public enum BeautyMode {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH
    }

    BeautyMode currentMode = BeautyMode.NONE;
    BeautyMode previousMode = BeautyMode.NONE;

    boolean acneDetecting = false;
    boolean acneRunning = false;
    boolean autoPending = false;
    boolean autoPending2 = false;
    boolean autoHintShown = false;
    int initialMode = modeA;
    int initialLevel = 3;
    int acneLevel = 4;

    class RedrawListener implements SliderView.OnSliderDragListener {
        @Override
        public void onValueChanged(int progress) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }
    }

    class ArcSliderListener implements SliderView.OnSliderStopListener {
        @Override
        public void onSizeChanged2(int progress) {
            arcValue = progress;

            // This runs only when no job is busy. Preparing the lens first when no preview is
            // ready means the auto-smooth task starts only on a later stop event, once
            // isPreviewReady has become true.
            if (!busy && !canvasView.isPreviewReady) {
                canvasView.prepareLens();
            }

            if (!busy) {
                if (canvasView.isPreviewReady) {
                    AutoSmoothTask autoSmoothTask = new AutoSmoothTask(canvasView);
                    autoSmoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    class AltRedrawListener implements SliderView.OnSliderDragListener {
        @Override
        public void onValueChanged(int progress) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }
    }

    class AcneRefreshListener implements SliderView.OnSliderDragListener {
        @Override
        public void onValueChanged(int min) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }
    }

    class SettingValues {
        int third;
        int first;
        int second;
        int fourth;
        int fifth;
        int sixth;
        int seventh;

        SettingValues(int first, int second, int third, int fourth, int fifth, int sixth, int seventh) {
            this.third = third;
            this.first = first;
            this.second = second;
            this.fourth = fourth;
            this.fifth = fifth;
            this.sixth = sixth;
            this.seventh = seventh;
        }
    }

    public class BeautyView extends View {
        Matrix displayMatrix;
        Paint drawPaint;
        int brushMode;
        Bitmap isSkinMasked;
        Path brushPath;
        Paint blurPaint3;
        Path brushPath2;
        int[] colorBuffer;
        Canvas cachedCanvas;
        int leftEdge, eraseMode;
        Paint blurPaint2 = new Paint();

        int bitmapHeight;

        List<BrushDab> faceLandmarks;
        List<BrushDab> blendDabs;

        RectF maskBounds = new RectF();
        boolean isMaskEnabled = false;
        int currentStep = 0;
        boolean hasChanges;

        PointF centerPoint = new PointF();
        float minScale = 0.1f;
        float[] matrixValues = new float[9];
        RectF clipBounds;
        RectF drawBounds;
        Matrix transformMatrix;
        Rect brightenRect;
        Rect eyebagRect;
        Rect leftRect;

        int brushSize2 = 20;
        StrokeState mainState = new StrokeState();
        int brushRadius = 15;

        Bitmap originalBitmap = BeautyActivity.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap displayBitmap = BeautyActivity.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap workingBitmap = BeautyActivity.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            private ScaleListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                float factor = scaleGestureDetector.getScaleFactor();
                float[] pivot = new float[2];
                pivot[0] = scaleGestureDetector.getFocusX();
                pivot[1] = scaleGestureDetector.getFocusY();
                // The per-event factor is clamped to 0.1..5 before it is applied. The accumulated
                // scale is then checked against minScale, and any zoom-out past it is undone by
                // scaling back around the same focus point.
                factor = Math.max(0.1f, Math.min(factor, 5.0f));
                transformMatrix.postScale(factor, factor, pivot[0], pivot[1]);
                transformMatrix.getValues(matrixValues);
                // matrixValues[0] is the X scale term. It equals the zoom only while the matrix
                // has no rotation or skew.
                float scale = matrixValues[0];
                // keep the zoom from going below the minimum scale
                if (scale < minScale) {
                    transformMatrix.postScale(minScale / scale, minScale / scale, pivot[0], pivot[1]);
                }
                invalidate();
                return true;
            }
        }


        class ControlPoint {
            float startX, startY, endX, endY;

            @Override
            public String toString() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(endX).append(", ").append(endY);
                return stringBuilder.toString();
            }
        }

        public class Coordinate {
            float x;
            float y;

            Coordinate(float x, float y) {
                this.x = x;
                this.y = y;
            }
        }

        class BitmapSlice {
            Bitmap bitmap;
            int x;
            int y;
        }

        private void drawBrushRegion(Canvas canvas, int x, int y) {
            int halfBrush = 0;
            // This picks which of the two target rectangles the magnified sample is drawn into.
            // Touching the left rectangle while the sample is shown there moves it to the other
            // rectangle, and touching the eyebag rectangle moves it back, so the sample stays
            // clear of the finger. With neither flag set, the left rectangle is the default.
            if (this.leftRect.contains(x, y) && this.mainState.hasFace) {
                this.mainState.hasFace = false;
                this.mainState.isErasing = true;
            } else if (this.eyebagRect.contains(x, y) && this.mainState.isErasing) {
                this.mainState.hasFace = true;
                this.mainState.isErasing = false;
            } else if (this.mainState.hasFace) {
                this.mainState.hasFace = true;
                this.mainState.isErasing = false;
            } else if (this.mainState.isErasing) {
                this.mainState.hasFace = false;
                this.mainState.isErasing = true;
            } else {
                this.mainState.hasFace = true;
                this.mainState.isErasing = false;
            }
            // This builds a square of side 2 * brushMode centred on the touch point. Near the top
            // or left edge the square is pinned at 0 instead of being centred. For example, with
            // brushMode 50 and x 30, left is 0 and right is 100.
            int left = x < this.brushMode ? halfBrush : x - this.brushMode;
            if (y >= this.brushMode) {
                halfBrush = y - this.brushMode;
            }
            int right = left + (this.brushMode * 2);
            int bottom = halfBrush + (this.brushMode * 2);
            this.clipBounds.left = (float) left;
            this.clipBounds.top = (float) halfBrush;
            this.clipBounds.right = (float) right;
            this.clipBounds.bottom = (float) bottom;
            this.transformMatrix.invert(this.displayMatrix);
            this.displayMatrix.mapRect(this.drawBounds, this.clipBounds);
            // The brush square is mapped back through the inverted view transform into bitmap
            // coordinates. Any overhang past the left or top edge is shifted inward rather than
            // cropped, so the sampled region keeps its size. For example, a mapped left of -12
            // with right 28 becomes left 0 and right 40.
            if (this.drawBounds.left < 0.0f) {
                this.drawBounds.right -= this.drawBounds.left;
                this.drawBounds.left = 0.0f;
            }
            if (this.drawBounds.top < 0.0f) {
                this.drawBounds.bottom -= this.drawBounds.top;
                this.drawBounds.top = 0.0f;
            }
            // An overhang past the right edge is moved left by the same amount. A region wider
            // than the bitmap can still end with a negative left after this shift.
            if (this.drawBounds.right > ((float) BeautyActivity.this.sourceBitmap.getWidth())) {
                this.drawBounds.left -= this.drawBounds.right - ((float) BeautyActivity.this.sourceBitmap.getWidth());
                this.drawBounds.right = (float) BeautyActivity.this.sourceBitmap.getWidth();
            }
            // If the region overhangs the bottom edge it is shifted up by the overhang, so it
            // keeps its full height while it fits inside the source bitmap.
            if (this.drawBounds.bottom > ((float) BeautyActivity.this.sourceBitmap.getHeight())) {
                this.drawBounds.top -= this.drawBounds.bottom - ((float) BeautyActivity.this.sourceBitmap.getHeight());
                this.drawBounds.bottom = (float) BeautyActivity.this.sourceBitmap.getHeight();
            }
            this.drawBounds.round(this.brightenRect);
            if (this.mainState.hasFace) {
                canvas.drawBitmap(this.originalBitmap, this.brightenRect, this.leftRect, this.blurPaint2);
            } else {
                canvas.drawBitmap(this.originalBitmap, this.brightenRect, this.eyebagRect, this.blurPaint2);
            }
        }

        private String saveBitmap() {
            // The file name comes from the current time in milliseconds, so saves a millisecond
            // apart do not collide. Any write failure is only printed, and the path is still
            // returned even if no file was written.
            String imageName = System.currentTimeMillis() + ".jpg";
            String imagePath = Environment.getExternalStorageDirectory().toString() + getString(com.welmeria.studeos.beautymakeupselfiecam.R.string.directory) + imageName;
            File imageFile = new File(imagePath);
            // This creates the target directory if it is missing. The result of mkdirs is not
            // checked.
            imageFile.getParentFile().mkdirs();
            try {
                FileOutputStream fos = new FileOutputStream(imagePath);
                displayBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imagePath;
        }

        private void startSmoothing() {
            // Only one smoothing task is kept. Any running one is cancelled before a new task
            // replaces the field and is started on the thread pool.
            if (acneRunning) {
                smoothTask.cancel(true);
            }
            smoothTask = new ProcessImageTask(canvasView, workingBitmap, "update smooth");
            smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void startAcneRemoval() {
            if (acneDetecting) {
                acneTask.cancel(true);
            }
            acneTask = new AcneTask(canvasView, workingBitmap, "update acne");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Unlike the other starters, this uses execute(), which runs on the serial executor, so
         * auto-beauty jobs queue behind one another instead of running in parallel.
         */
        private void startAutoBeauty() {
            if (autoPending) {
                faceTask.cancel(true);
            }
            faceTask = new AutoBeautyTask(canvasView, workingBitmap, "update auto beauty");
            faceTask.execute();
        }

        public class StrokeState {
            public int countC;
            public int blendCount;
            public int blurLevel;
            public int chinStep;
            public int countF;
            public int cheekLevel;
            public int faceIndex;
            public boolean hasFace;
            public boolean isErasing;
            public List<BrushDab> dabList;
            public List<BrushDab> eraseList;
            public List<BrushDab> blendList;
            public List<BrushDab> allPoints;
            public Point lastPoint;
            public Point endPoint;

            /**
             * This resets counters and flags and clears the lists in place. lastPoint and endPoint
             * keep their old values.
             */
            public void reset() {
                blurLevel = 0;
                chinStep = 0;
                countC = 0;
                cheekLevel = 0;

                blendCount = 0;
                countF = 0;

                faceIndex = 0;
                hasFace = false;
                isErasing = false;

                dabList.clear();
                eraseList.clear();
                blendList.clear();
                allPoints.clear();
            }

            public StrokeState() {
                dabList = new ArrayList<>();
                eraseList = new ArrayList<>();
                blendList = new ArrayList<>();

                allPoints = new ArrayList<>();
                lastPoint = new Point();
                endPoint = new Point();
            }
        }
    }

    public class MakeupTask extends AsyncTask<Void, Void, Void> {
        BeautyView view;

        public MakeupTask(BeautyView fenView) {
            view = fenView;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The task does nothing unless the fill paint and brow path have been set up.
            if (view.fillPaint == null || view.browPath == null) {
                return null;
            } else {
                view.workingCanvas.drawBitmap(view.workingBitmap, 0, 0, null);

                // The layer alpha is brushSize times 10, so brushSize must stay within 0..25 to
                // remain inside the 0..255 alpha range.
                view.fillPaint.setAlpha(view.brushSize * 10);

                int[] pixels = new int[view.faceRect.width() * view.faceRect.height()];
                view.blurPaint3.setColor(BeautyRenderer.colors[acneValue]);
                view.cachedCanvas.drawOval(new RectF(0, 0, view.faceRect.width(), view.faceRect.height()), view.blurPaint3);

                Paint paint = new Paint();
                paint.setColor(Color.WHITE);


                paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

                view.cachedCanvas.drawPath(view.jawPath, paint);
                view.cachedCanvas.drawPath(view.cheekPath, paint);
                view.cachedCanvas.drawPath(view.chinPath, paint);

                // The blur radius grows with face width, for example width 240 gives radius 20. A
                // face narrower than 12 pixels gives radius 0.
                paint.setMaskFilter(new BlurMaskFilter(view.faceRect.width() / 12, BlurMaskFilter.Blur.NORMAL));

                view.cachedCanvas.drawPath(view.browPath, paint);
                view.cachedCanvas.drawPath(view.brushPath2, paint);
                view.cachedCanvas.drawPath(view.bottomRightPath, paint);
                view.cachedCanvas.drawPath(view.bottomLeftPath, paint);
                view.workingBitmap.getPixels(pixels, 0, view.faceRect.width(), view.faceRect.left, view.faceRect.top, view.faceRect.width(), view.faceRect.height());

                view.cachedBitmap.getPixels(view.colorBuffer, 0, view.faceRect.width(), 0, 0, view.faceRect.width(), view.faceRect.height());
                // A colour index of 0 selects mode 2, and any other index selects mode 1.
                BeautyRenderer.applyMakeupColor(pixels, view.colorBuffer, view.faceRect.width(), view.faceRect.height(), acneValue == 0 ? 2 : 1);
                view.cachedBitmap.setPixels(view.colorBuffer, 0, view.faceRect.width(), 0, 0, view.faceRect.width(), view.faceRect.height());


                if ((view.cachedBitmap != null) && (!view.cachedBitmap.isRecycled())) {
                    canvasView.workingCanvas.drawBitmap(canvasView.cachedBitmap, canvasView.faceRect.left, canvasView.faceRect.top, view.fillPaint);
                }
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        /**
         * dismiss() is wrapped in a try block because the dialog may no longer be attached to a
         * window when the task finishes.
         */
        protected void onPostExecute(Void param) {
            view.refreshPreview();
            view.invalidate();
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class AutoBeautyTask extends AsyncTask<Void, Void, Void> {
        BeautyView view;
        String label;
        Bitmap bitmap;

        public AutoBeautyTask(BeautyView canvas, Bitmap source, String s) {
            view = canvas;
            bitmap = source;
            label = s;
        }

        protected Void runAutoBeauty(Void... params) {
            System.out.println(label + " in");
            // Work happens only for a non-empty face rectangle. Every buffer below is sized w * h
            // from it.
            if (view.faceRect != null && view.faceRect.width() != 0 && view.faceRect.height() != 0) {
                // copy buffer
                int[] workingPixels;
                int w = view.faceRect.width();
                int h = view.faceRect.height();
                workingPixels = new int[w * h];
                bitmap.getPixels(workingPixels, 0, w, view.faceRect.left, view.faceRect.top, w, h);

                Bitmap bitmap_skin = Bitmap.createBitmap(w, h, bitmap.getConfig());
                if (bitmap_skin != null && !bitmap_skin.isRecycled()) {
                    Canvas maskCanvas = new Canvas(bitmap_skin);
                    if (bitmap == null || bitmap.isRecycled()) {
                        return null;
                    }
                    // copy source to mask
                    maskCanvas.drawBitmap(bitmap, view.faceRect, new Rect(0, 0, w, h), null);

                    // skin compute
                    if (!isCancelled()) {
                        System.out.println("1");
                        BeautyRenderer.computeSkin(bitmap_skin, workingPixels, view.faceRect, view.faceLandmarks, view.eyeLandmarks);
                        // workingPixels is reloaded from the source after computeSkin, so the
                        // later steps start again from the unmodified face pixels.
                        bitmap.getPixels(workingPixels, 0, w, view.faceRect.left, view.faceRect.top, w, h);
                    }


                    // create smoothBitmap and detailBitmap
                    Bitmap smoothBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                    Bitmap detailBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                    if (!isCancelled()) {

                        int[] smoothBuffer = new int[w * h];
                        int[] detailBuffer = new int[smoothBuffer.length];

                        // copy to skin
                        bitmap_skin.getPixels(detailBuffer, 0, w, 0, 0, w, h);
                        BeautyJNI.a(detailBuffer, workingPixels);

                        final Bitmap skinSmoothBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

                        skinSmoothBitmap.setPixels(detailBuffer, 0, w, 0, 0, w, h);

                        if (bitmap == null || bitmap.isRecycled()) {
                            return null;
                        }

                        maskCanvas.drawBitmap(bitmap, view.faceRect, new Rect(0, 0, w, h), null);

                        Paint paint = new Paint();
                        // An alpha of 204 is about 80%. The smoothed layer is added on top of the
                        // face copy with ADD blending at that strength.
                        paint.setAlpha(204);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

                        if (skinSmoothBitmap == null || skinSmoothBitmap.isRecycled()) {
                            return null;
                        }

                        maskCanvas.drawBitmap(skinSmoothBitmap, 0, 0, paint);

                        BeautyActivity.this.composeRegionMasks(view.faceLandmarks, view.eyeLandmarks, bitmap_skin, view.faceRect, maskCanvas, 15);

                        // A skin bitmap wider than the face rectangle is read at the face offset.
                        // Otherwise it is read from the origin.
                        if (bitmap_skin.getWidth() > view.faceRect.width()) {
                            bitmap_skin.getPixels(smoothBuffer, 0, w, view.faceRect.left, view.faceRect.top, w, h);
                        } else {
                            bitmap_skin.getPixels(smoothBuffer, 0, w, 0, 0, w, h);
                        }
                        System.out.println("basladi");
                        int[] acneRemovedBuffer = BeautyJNI.a(smoothBuffer, w, h, 3, 4);

                        System.out.println("bitti");
                        // copy to smoothBitmap
                        smoothBitmap.setPixels(acneRemovedBuffer, 0, w, 0, 0, w, h);

                        BeautyJNI.a(smoothBuffer, acneRemovedBuffer);
                        // copy to detailBitmap
                        detailBitmap.setPixels(smoothBuffer, 0, w, 0, 0, w, h);
                        skinSmoothBitmap.recycle();
                        bitmap_skin.recycle();

                    }
                    // write to memory-mapped files
                    if (!isCancelled()) {
                        try {
                            File fileSmooth = new File(Environment.getExternalStorageDirectory() + getString(com.welmeria.studeos.beautymakeupselfiecam.R.string.directory) + "dstSmth" + ".tmp");
                            // A stale file is deleted and recreated. When no file exists,
                            // RandomAccessFile in "rw" mode creates it.
                            if (fileSmooth.exists()) {
                                fileSmooth.delete();
                                fileSmooth.createNewFile();
                            }

                            RandomAccessFile f = new RandomAccessFile(fileSmooth, "rw");
                            FileChannel channel = f.getChannel();
                            // The mapped size is row bytes times height, which is exactly what
                            // copyPixelsToBuffer writes. For RGB_565 that is 2 * w * h bytes, for
                            // example 200x300 gives 120000 bytes.
                            long size = smoothBitmap.getRowBytes() * h;

                            MappedByteBuffer m = channel.map(FileChannel.MapMode.READ_WRITE, 0, size);
                            smoothBitmap.copyPixelsToBuffer(m);
                            // This bitmap is recycled once it is stored in the file, so its pixels
                            // must be read back from that file afterwards. The first channel and
                            // file are not closed before the variables are reused.
                            smoothBitmap.recycle();

                            File fileDetail = new File(Environment.getExternalStorageDirectory() + getString(com.welmeria.studeos.beautymakeupselfiecam.R.string.directory) + "dtlSmth" + ".tmp");
                            if (fileDetail.exists()) {
                                fileDetail.delete();
                                fileDetail.createNewFile();
                            }

                            f = new RandomAccessFile(fileDetail, "rw");
                            channel = f.getChannel();
                            size = detailBitmap.getRowBytes() * h;

                            m = channel.map(FileChannel.MapMode.READ_WRITE, 0, size);
                            detailBitmap.copyPixelsToBuffer(m);
                            detailBitmap.recycle();
                            channel.close();
                            f.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // This is reached even after the earlier recycle call inside the processing
                    // block.
                    bitmap_skin.recycle();
                    System.out.println(label + " out");
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // autoPending marks a task in flight so that startAutoBeauty can cancel it. It is
            // cleared only when the result is applied without cancellation.
            autoPending = true;
        }

        protected void applyAutoResult(Void param) {
            if (!isCancelled()) {
                autoPending = false;

                // The result is loaded from the buffer only while the dialog is still showing and
                // a request is pending. The intro animation plays once, on the first applied
                // result.
                if (autoDialog.isShowing() && autoPending2) {
                    view.getAutoBeautyBitmapFromBuffer();
                    view.applyFilterLayer();
                    view.refreshPreview();
                    view.invalidate();
                    autoPending2 = false;


                    if (!autoHintShown) {
                        playIntroAnimation();
                        autoHintShown = true;
                    }
                }
                try {
                    autoDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Do the long-running work in here
        @Override
        protected Void doInBackground(Void... params) {
            return runAutoBeauty(params);
        }

        // This is called when doInBackground() is finished
        protected void onPostExecute(Void param) {
            applyAutoResult(param);
        }
    }

    public class AcneTask extends AsyncTask<Void, Void, Void> {
        BeautyView view;
        String label;
        Bitmap bitmap;

        public AcneTask(BeautyView canvas, Bitmap source, String s) {
            view = canvas;
            bitmap = source;
            label = s;
        }

        protected Void runAcneRemoval(Void... params) {
            System.out.println(label + " in");
            // An absent or empty face rectangle ends the task before any allocation.
            if ((view.faceRect == null) || ((view.faceRect != null) && (view.faceRect.width() == 0 || view.faceRect.height() == 0))) {
                return null;
            }
            // copy buffer
            int[] workingPixels;
            int w = view.faceRect.width();
            int h = view.faceRect.height();
            workingPixels = new int[w * h];
            bitmap.getPixels(workingPixels, 0, w, view.faceRect.left, view.faceRect.top, w, h);

            Bitmap bitmap_skin = Bitmap.createBitmap(w, h, bitmap.getConfig());
            if (bitmap_skin == null || bitmap_skin.isRecycled()) {
                return null;
            }
            Canvas maskCanvas = new Canvas(bitmap_skin);
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            // copy source to mask
            maskCanvas.drawBitmap(bitmap, view.faceRect, new Rect(0, 0, w, h), null);

            // skin compute
            if (!isCancelled()) {
                System.out.println("Girdi");
                System.out.println("1");
                BeautyRenderer.computeSkin(bitmap_skin, workingPixels, view.faceRect, view.faceLandmarks, view.eyeLandmarks);

                bitmap.getPixels(workingPixels, 0, w, view.faceRect.left, view.faceRect.top, w, h);

                System.out.println("2");
                System.out.println("cikti");
                // The skin pixels and the original face pixels are combined natively. The result
                // then goes through an RGB_565 bitmap into a mapped file sized by row bytes times
                // height.
                int[] acneRemovedBuffer = new int[w * h];
                bitmap_skin.getPixels(acneRemovedBuffer, 0, w, 0, 0, w, h);
                BeautyJNI.a(acneRemovedBuffer, workingPixels);

                view.acneBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                // copy to acneBitmap
                view.acneBitmap.setPixels(acneRemovedBuffer, 0, w, 0, 0, w, h);
                // write to a memory-mapped file
                try {
                    File fileOrig = new File(Environment.getExternalStorageDirectory() + getString(com.welmeria.studeos.beautymakeupselfiecam.R.string.directory) + "detail" + ".tmp");
                    if (fileOrig.exists()) {
                        fileOrig.delete();
                        fileOrig.createNewFile();
                    }

                    RandomAccessFile f = new RandomAccessFile(fileOrig, "rw");
                    FileChannel channel = f.getChannel();
                    long size = view.acneBitmap.getRowBytes() * h;

                    MappedByteBuffer m = channel.map(FileChannel.MapMode.READ_WRITE, 0, size);
                    view.acneBitmap.copyPixelsToBuffer(m);
                    // The bitmap is recycled after it is saved. finishAcne later checks isRecycled
                    // and reloads it from the buffer.
                    view.acneBitmap.recycle();

                    channel.close();
                    f.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bitmap_skin.recycle();

            }

            System.out.println(label + " out");
            return null;
        }


        @Override
        protected void onPreExecute() {
            // acneDetecting marks a task in flight so that startAcneRemoval can cancel it. On a
            // cancelled task it is never cleared here.
            acneDetecting = true;
        }

        protected void finishAcne(Void param) {
            if (!isCancelled()) {
                // A result is applied only when a request is still pending. The flag is then
                // cleared so the same result is not applied twice.
                if (acnePending) {
                    if (view.acneBitmap.isRecycled()) {
                        view.getAcneBitmapFromBuffer();
                    }
                    view.redrawEffectLayer();
                    view.refreshPreview();
                    view.invalidate();
                    acnePending = false;
                }
                acneDetecting = false;

                if (acneDialog.isShowing()) {
                    try {
                        acneDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Do the long-running work in here
        @Override
        protected Void doInBackground(Void... params) {
            return runAcneRemoval(params);
        }

        // This is called when doInBackground() is finished
        protected void onPostExecute(Void param) {
            finishAcne(param);
        }
    }
}
