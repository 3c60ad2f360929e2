package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.welmeria.studeos.beautymakeupselfiecam.lyrebirdlibrary.EffectFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import unnamed.BaseActivity2;
import unnamed.BeautyRenderer;
import unnamed.BrushDab;
import unnamed.FaceData;
import unnamed.SliderView;

public class BeautyActivity extends BaseActivity2 {

    class AltStrengthListener implements SliderView.OnSliderStopListener {

        @Override
        public void onSliderStop(int value) {
            BeautyActivity.this.angleValue = value;


            // When no mask is ready yet, this release only builds it; the task runs on a later
            // release once hasTeeth is set.
            if (!BeautyActivity.this.busy && !BeautyActivity.this.canvasView.hasTeeth) {
                BeautyActivity.this.canvasView.buildSkinMask2();
            }
            if (!BeautyActivity.this.busy && BeautyActivity.this.canvasView.hasTeeth)
                new ManualSmoothTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    ImageView previewView;
    SliderView adapter;

    RecyclerView effectList;
    TextView valueLabel;
    ProgressDialog faceDetectDialog;
    EffectFragment effectFragment;

    Animation fadeInAnimation;
    Animation fadeOutAnimation;

    Context context = this;
    Bitmap sourceBitmap;

    View toolbarView;
    View bottomBar;
    View bottomBar2;
    View overlayView;
    View backgroundView;
    ProgressDialog acneDialog;
    ProgressDialog autoDialog;

    class AltRedrawListener implements SliderView.OnSliderDragListener {

        @Override
        public void onSliderDrag(int value) {

            BeautyActivity.this.canvasView.refreshPreview();
            BeautyActivity.this.canvasView.invalidate();
        }
    }

    BeautyMode previousMode = BeautyMode.NONE;
    boolean acneRunning = false;
    class AcneRefreshListener implements SliderView.OnSliderDragListener {

        @Override
        public void onSliderDrag(int value) {

            BeautyActivity.this.canvasView.refreshPreview();
            BeautyActivity.this.canvasView.invalidate();
        }
    }


    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeHandler();


    int currentMode = modeA;

    int[] colorValues;
    int viewHeight;
    int viewWidth;
    
   View acneHelpView;
    int blushIndex;
   int intensityValue;

    BeautyView canvasView;

    ImageView undoButton;
    View gridView;

    TextView smoothLabel;
    int acneValue;
     SeekBar autoSeekBar;
   TextView acneLabel;
    SeekBar acneSeekBar;

    TextView angleLabel;
    SeekBar arcSeekBar;
    TextView arcLabel;
    int arcValue;
     AutoBeautyTask faceTask;
    AcneTask acneTask;
    LinearLayout colorToggleContainer;            // 컨트롤들이 모인 컨테이너

    AdView adView;        // 광고 유닛

    private InterstitialAd interstitialAd;

    public static String imagePath = null;



    Activity activity = BeautyActivity.this;




    public class BeautyView extends View {

        Bitmap cachedBitmap;
        Canvas cachedCanvas;
        Paint fillPaint;

        Bitmap lensSource;
        Bitmap workingBitmap = BeautyActivity.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas maskCanvas2;
        Bitmap skinResultBitmap;
        Bitmap lowFreqBitmap;
        Paint basePaint;

        Path jawPath;
        Path cheekPath;
        Path chinPath;
        Path browPath;
        Path borderPath;

        Path brushPath2;
        Path bottomRightPath;
        Path bottomLeftPath;
        Path maskPath;

        Path eyePath;


        Paint blurPaint3;

        Bitmap landmarkBitmap;

        Bitmap maskBitmap;

        Paint maskPaint2;
        Paint fillPaint2;
        int[] eyePixels;
        int[] colorBuffer;

        int brushSize = 15;


        boolean isBrushActive;


        boolean isEraseActive;

        Rect eyeClipRect;

        Rect faceRect;
        Rect eyeBounds;
        Bitmap blurBitmap;

        int brushSize2 = 20;

        Bitmap eyeBitmap;
        Canvas eyeCanvas;

    public class StrokeState {
            public int blurLevel;
            public int chinStep;
            public int countC;
            public int cheekLevel;
            public List<BrushDab> dabList;
            public List<BrushDab> eraseList;
            public List<BrushDab> blendList;
            public List<BrushDab> allPoints;
            public int blendCount;
            public int countF;
            public int faceIndex;
            public boolean hasFace;
            public boolean isErasing;
            public Point startPoint = new Point();
            public Point endPoint = new Point();

        public StrokeState() {
                this.blurLevel = 0;
                this.chinStep = 0;
                this.countC = 0;
                this.cheekLevel = 0;
                this.blendCount = 0;
                this.countF = 0;
                this.faceIndex = 0;
                this.hasFace = false;
                this.isErasing = false;
                this.dabList = new ArrayList();
                this.eraseList = new ArrayList();
                this.blendList = new ArrayList();
                this.allPoints = new ArrayList();
            }

            public void reset() {
                this.blurLevel = 0;
                this.chinStep = 0;
                this.countC = 0;
                this.cheekLevel = 0;
                this.blendCount = 0;
                this.countF = 0;
                this.faceIndex = 0;
                this.hasFace = false;
                this.isErasing = false;
                this.dabList.clear();
                this.eraseList.clear();
                this.blendList.clear();
                this.allPoints.clear();
            }
        }

        private void getSkinBitmapFromBuffer() {
            try {
                File skinBuf = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dtlSkin.tmp");
                // The bitmap is only recreated when the file is non-empty and the bitmap is absent
                // or recycled; an empty file with a null bitmap reaches the copy with null and
                // lands in the catch.
                if (skinBuf.length() != 0 && (this.lowFreqBitmap == null || this.lowFreqBitmap.isRecycled())) {
                    this.lowFreqBitmap = Bitmap.createBitmap(this.faceRect.width(), this.faceRect.height(), Bitmap.Config.RGB_565);
                }
                // Maps the "dtlSkin.tmp" file and copies face-rect-height rows of RGB_565 pixels
                // into lowFreqBitmap; the file must hold at least getRowBytes() *
                // faceRect.height() bytes or the copy throws.
                this.lowFreqBitmap.copyPixelsFromBuffer(new RandomAccessFile(skinBuf, "rw").getChannel().map(FileChannel.MapMode.READ_WRITE, 0, (long) (this.lowFreqBitmap.getRowBytes() * this.faceRect.height())));

                File skinBuf2 = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dstSkin.tmp");
                if (skinBuf2.length() != 0 && (this.skinResultBitmap == null || this.skinResultBitmap.isRecycled())) {
                    this.skinResultBitmap = Bitmap.createBitmap(this.faceRect.width(), this.faceRect.height(), Bitmap.Config.RGB_565);
                }
                RandomAccessFile randomAccessFile = new RandomAccessFile(skinBuf2, "rw");
                FileChannel fileChannel = randomAccessFile.getChannel();
                // Same read as above for "dstSkin.tmp" into skinResultBitmap; the first channel
                // and file are never closed, only this second pair is.
                this.skinResultBitmap.copyPixelsFromBuffer(fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, (long) (this.skinResultBitmap.getRowBytes() * this.faceRect.height())));
                fileChannel.close();
                randomAccessFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Rotation codes: 0 fits and centres with offsetX/offsetY added, 1 refits from
         * sourceBitmap, 2 and 3 rotate by +90 and -90 about the mapped image centre, 4 mirrors
         * horizontally, 5 vertically; other values only trigger a redraw.
         */
        public void setScaleMatrix(int rotation) {

            PointF pivot = getCenterOfImage();
            if (rotation == 0) {
                this.transformMatrix.reset();
                // Uniform fit scale, the smaller of the two ratios, so the whole bitmap is
                // visible; e.g. view 1080x1920 with bitmap 2160x1920 gives min(0.5, 1.0) = 0.5.
                float scale = Math.min(((float) BeautyActivity.this.viewWidth) / this.bitmapWidth, ((float) BeautyActivity.this.viewHeight) / this.bitmapHeight);
                // Centres the scaled bitmap: with the numbers above, (1080 - 2160*0.5)/2 = 0
                // horizontally and (1920 - 1920*0.5)/2 = 480 vertically, plus the stored offsets.
                float translateX = ((float) this.offsetX) + ((((float) BeautyActivity.this.viewWidth) - (((float) this.bitmapWidth) * scale)) / 2.0f);
                float translateY = ((float) this.offsetY) + ((((float) BeautyActivity.this.viewHeight) - (((float) this.bitmapHeight) * scale)) / 2.0f);
                this.transformMatrix.postScale(scale, scale);
                this.transformMatrix.postTranslate(translateX, translateY);
            } else if (rotation == 1) {
                fitMatrixToSize(BeautyActivity.this.viewWidth, BeautyActivity.this.viewHeight);
            } else if (rotation == 3) {
                // Rotations and flips are post-applied onto the current matrix, so repeated calls
                // accumulate; the pivot is computed before the change, from the old matrix.
                this.transformMatrix.postRotate(-90.0f, pivot.x, pivot.y);
            } else if (rotation == 2) {
                this.transformMatrix.postRotate(90.0f, pivot.x, pivot.y);
            } else if (rotation == 4) {
                this.transformMatrix.postScale(-1.0f, 1.0f, pivot.x, pivot.y);
            } else if (rotation == 5) {
                this.transformMatrix.postScale(1.0f, -1.0f, pivot.x, pivot.y);
            }
            postInvalidate();
        }

        private void fitMatrixToSize(int viewW, int viewH) {
            // A zero or negative view size, as before layout, leaves the matrix untouched.
            if (viewW > 0 && viewH > 0) {
                float bmpW = (float) BeautyActivity.this.sourceBitmap.getWidth();
                float bmpH = (float) BeautyActivity.this.sourceBitmap.getHeight();
                float scale = Math.min(((float) viewW) / bmpW, ((float) viewH) / bmpH);
                // The fit scale is remembered as the lower bound for zooming.
                this.minScale = scale;
                // A fresh Matrix replaces the old one, so earlier rotations or flips are
                // discarded.
                this.transformMatrix = new Matrix();
                this.transformMatrix.reset();
                this.transformMatrix.postScale(scale, scale);
                this.transformMatrix.postTranslate((((float) viewW) - (bmpW * scale)) / 2.0f, (((float) viewH) - (bmpH * scale)) / 2.0f);
                invalidate();
            }
        }

        // Maps the bitmap's centre into view coordinates.
        PointF getCenterOfImage() {
            // Reuses cached objects to avoid allocation per call; the returned PointF is shared
            // and is overwritten by the next call.
            if (this.centerPoint == null) {
                this.centerPoint = new PointF();
            }
            if (this.mappedPoint == null) {
                this.mappedPoint = new float[2];
            }
            float centerY = ((float) this.bitmapHeight) / 2.0f;
            this.mappedPoint[0] = ((float) this.bitmapWidth) / 2.0f;
            this.mappedPoint[1] = centerY;
            this.transformMatrix.mapPoints(this.mappedPoint);
            this.centerPoint.set(this.mappedPoint[0], this.mappedPoint[1]);
            return this.centerPoint;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        float minScale = 0.1f;
        PointF centerPoint = new PointF();
        float[] mappedPoint = new float[2];
        float[] matrixValues = new float[9];

        float getScale() {
            this.transformMatrix.getValues(this.matrixValues);
            // Scale is taken as the length of the first column (scaleX, skewY), so it stays
            // correct under rotation; e.g. a 90 degree rotation at scale 2 gives values[0]=0,
            // values[3]=2, result 2.
            float scale = (float) Math.sqrt((double) ((this.matrixValues[0] * this.matrixValues[0]) + (this.matrixValues[3] * this.matrixValues[3])));
            // A zero result falls back to 1 so callers can divide by it.
            return scale <= 0.0f ? 1.0f : scale;
        }




        Rect faceBounds;
        Matrix transformMatrix;
        int bitmapWidth;
        int bitmapHeight;
        int offsetX = 0;
        int offsetY = 0;
        List<BrushDab> faceLandmarks;
        List<BrushDab> eyeLandmarks;
        FaceData effectData;
        List<BrushDab> eyeBoundaryPoints;
        List<BrushDab> facePoints;
        List<BrushDab> browPoints;
        Rect chinBounds;


        /**
         * Builds the two blurred feature masks from the landmark lists; faceIndex picks which
         * points are dropped and how the outline is shrunk, and only values 1 to 4 are handled.
         */
        public void buildFeaturePaths(int faceIndex) {

            int blurRadius;
            if (this.effectData != null) {
                // Blur grows with face width, e.g. a 600 px wide bound gives a radius of 50, the
                // same as the fallback.
                blurRadius = this.effectData.getBounds().width() / 12;
            } else {
                blurRadius = 50;
            }

            // Both point lists must be non-empty, so the effectData fallbacks below can never be
            // used on this path.
            if (this.eyeBoundaryPoints == null || this.eyeBoundaryPoints.size() == 0 || this.facePoints == null || this.facePoints.size() == 0) {
                return;
            }

            // Works on copies so the removals below leave eyeBoundaryPoints and facePoints intact.
            List<BrushDab> faceLandmarks = new ArrayList();
            faceLandmarks.addAll(this.eyeBoundaryPoints);
            List<BrushDab> eyePoints = new ArrayList();
            eyePoints.addAll(this.facePoints);
            if (faceLandmarks.size() == 0 && this.effectData != null && this.effectData.getLeftPoints().size() != 0) {
                faceLandmarks.addAll(this.effectData.getLeftPoints());
            }

            if (faceLandmarks.size() == 0) {
                this.maskPath = new Path();
            } else {
                if (faceIndex == 3 || faceIndex == 4) {
                    this.maskPath = BeautyRenderer.createPath(faceLandmarks);
                } else if (faceIndex == 2) {
                    // Index 2 drops the first point; index 1 drops the first and last; these need
                    // at least 2 points or remove throws.
                    faceLandmarks.remove(0);
                    this.maskPath = BeautyRenderer.createPath(faceLandmarks);
                } else if (faceIndex == 1) {
                    faceLandmarks.remove(0);
                    faceLandmarks.remove(faceLandmarks.size() - 1);
                    this.maskPath = BeautyRenderer.createPath(faceLandmarks);
                }
            }

            // Bounds are padded by the blur radius so the soft edge is not clipped, then the path
            // is shifted into the mask bitmap's local coordinates.
            this.chinBounds = BeautyRenderer.getPaddedPathBounds(this.maskPath, this.workingBitmap, blurRadius);
            this.maskPath.offset((float) (-this.chinBounds.left), (float) (-this.chinBounds.top));
            // The previous mask is recycled before being replaced, so any holder of the old bitmap
            // must not draw it afterwards.
            if(this.maskBitmap!=null)this.maskBitmap.recycle();
            this.maskBitmap = Bitmap.createBitmap(this.chinBounds.width(), this.chinBounds.height(), Bitmap.Config.ARGB_8888);
            if (this.maskBitmap == null || this.maskBitmap.isRecycled()) {
                return;
            }

            this.maskCanvas2 = new Canvas(this.maskBitmap);
            this.maskPaint2 = new Paint();
            this.maskPaint2.setMaskFilter(new BlurMaskFilter((float) blurRadius, BlurMaskFilter.Blur.NORMAL));
            // Shrinks the outline around a point inside it.
            Matrix scaleMatrix = new Matrix();
            if (faceLandmarks.size() != 0) {
                float offsetX;
                float offsetY;
                if (faceIndex == 4) {
                    // The pivot lies a fraction of the way between landmarks 1 and 3, here one
                    // eighth in x and one quarter in y, shifted into local space; this needs at
                    // least 4 points, and index 3 needs 5.
                    offsetX = (((faceLandmarks.get(3).getPoint().x - faceLandmarks.get(1).getPoint().x) / 8.0f) + faceLandmarks.get(1).getPoint().x) - ((float) this.chinBounds.left);
                    offsetY = (((faceLandmarks.get(1).getPoint().y - faceLandmarks.get(3).getPoint().y) / 4.0f) + faceLandmarks.get(3).getPoint().y) - ((float) this.chinBounds.top);
                    // Shrinks x to 45% and y to 65% about that pivot, keeping the mask inside the
                    // outline.
                    scaleMatrix.setScale(0.45f, 0.65f, offsetX, offsetY);
                } else if (faceIndex == 2) {
                    offsetX = (((faceLandmarks.get(3).getPoint().x - faceLandmarks.get(1).getPoint().x) / 4.0f) + faceLandmarks.get(1).getPoint().x) - ((float) this.chinBounds.left);
                    offsetY = (((faceLandmarks.get(1).getPoint().y - faceLandmarks.get(3).getPoint().y) / 2.0f) + faceLandmarks.get(3).getPoint().y) - ((float) this.chinBounds.top);
                    scaleMatrix.setScale(0.45f, 0.55f, offsetX, offsetY);
                } else if (faceIndex == 1) {
                    offsetX = (((faceLandmarks.get(2).getPoint().x - faceLandmarks.get(0).getPoint().x) / 2.0f) + faceLandmarks.get(0).getPoint().x) - ((float) this.chinBounds.left);
                    scaleMatrix.setScale(0.65f, 0.5f, offsetX, faceLandmarks.get(0).getPoint().y - ((float) this.chinBounds.top));
                } else if (faceIndex == 3) {
                    offsetX = (((faceLandmarks.get(4).getPoint().x - faceLandmarks.get(1).getPoint().x) / 3.0f) + faceLandmarks.get(1).getPoint().x) - ((float) this.chinBounds.left);
                    scaleMatrix.setScale(0.45f, 0.55f, offsetX, faceLandmarks.get(1).getPoint().y - ((float) this.chinBounds.top));
                }
            }

            // With no points or an unmatched index the matrix stays identity and the path is
            // unchanged.
            this.maskPath.transform(scaleMatrix);

            this.fillPaint2 = new Paint();
            int count = this.chinBounds.width() * this.chinBounds.height();
            // One int per pixel of the padded bounds; e.g. 200x150 gives 30000 entries.
            this.maskPixels = new int[count];
            if (eyePoints.size() == 0 && this.effectData != null && this.effectData.getRightPoints().size() != 0) {
                eyePoints.addAll(this.effectData.getRightPoints());
            }
            if (eyePoints.size() == 0) {
                this.eyePath = new Path();
            } else {
                if (faceIndex == 3 || faceIndex == 4) {
                    this.eyePath = BeautyRenderer.createPath(eyePoints);
                } else if (faceIndex == 2) {
                    eyePoints.remove(0);
                    this.eyePath = BeautyRenderer.createPath(eyePoints);
                } else if (faceIndex == 1) {
                    eyePoints.remove(0);
                    eyePoints.remove(eyePoints.size() - 1);
                    this.eyePath = BeautyRenderer.createPath(eyePoints);
                }
            }
            // The second mask follows the same steps, but its pivot is measured from landmark 1
            // toward 3 (or 0 toward 2), mirroring the first side.
            this.eyeClipRect = BeautyRenderer.getPaddedPathBounds(this.eyePath, this.workingBitmap, blurRadius);
            this.eyePath.offset((float) (-this.eyeClipRect.left), (float) (-this.eyeClipRect.top));
            this.eyeBitmap = Bitmap.createBitmap(this.eyeClipRect.width(), this.eyeClipRect.height(), Bitmap.Config.ARGB_8888);
            if (this.eyeBitmap == null || this.eyeBitmap.isRecycled()) {
            } else {
                this.eyeCanvas = new Canvas(this.eyeBitmap);
                Matrix matrix2 = new Matrix();
                if (eyePoints.size() != 0) {
                    float offsetX;
                    float offsetY;
                    if (faceIndex == 4) {
                        offsetX = (eyePoints.get(1).getPoint().x - ((eyePoints.get(1).getPoint().x - eyePoints.get(3).getPoint().x) / 8.0f)) - ((float) this.eyeClipRect.left);
                        offsetY = (((eyePoints.get(1).getPoint().y - eyePoints.get(3).getPoint().y) / 4.0f) + eyePoints.get(3).getPoint().y) - ((float) this.eyeClipRect.top);
                        matrix2.setScale(0.45f, 0.65f, offsetX, offsetY);
                    } else if (faceIndex == 2) {
                        offsetX = (eyePoints.get(1).getPoint().x - ((eyePoints.get(1).getPoint().x - eyePoints.get(3).getPoint().x) / 4.0f)) - ((float) this.eyeClipRect.left);
                        offsetY = (((eyePoints.get(1).getPoint().y - eyePoints.get(3).getPoint().y) / 2.0f) + eyePoints.get(3).getPoint().y) - ((float) this.eyeClipRect.top);
                        matrix2.setScale(0.45f, 0.55f, offsetX, offsetY);
                    } else if (faceIndex == 1) {
                        offsetX = (eyePoints.get(0).getPoint().x - ((eyePoints.get(0).getPoint().x - eyePoints.get(2).getPoint().x) / 2.0f)) - ((float) this.eyeClipRect.left);
                        matrix2.setScale(0.65f, 0.5f, offsetX, eyePoints.get(0).getPoint().y - ((float) this.eyeClipRect.top));
                    } else if (faceIndex == 3) {
                        offsetX = (eyePoints.get(1).getPoint().x - ((eyePoints.get(1).getPoint().x - eyePoints.get(4).getPoint().x) / 3.0f)) - ((float) this.eyeClipRect.left);
                        matrix2.setScale(0.45f, 0.55f, offsetX, eyePoints.get(1).getPoint().y - ((float) this.eyeClipRect.top));
                    }
                }
                this.eyePath.transform(matrix2);
                this.eyePixels = new int[(this.eyeClipRect.width() * this.eyeClipRect.height())];
                // This flag is set only when the second bitmap was created.
                this.isEraseActive = true;
            }
        }

        int[] maskPixels;
        Bitmap bufferBitmap;


    /**
     * Builds the rectangular mask and region paths in faceRect-local coordinates; it returns
     * early, leaving isBrushActive unset, if any landmark list is empty.
     */
    public void buildSkinMask() {        // 피부 마스크를 결정한다.
            // The old cache is recycled before the size checks, so an early return leaves it
            // recycled and unusable.
            if (this.cachedBitmap != null) {
                this.cachedBitmap.recycle();
            }

            if (this.faceRect == null || this.faceRect.width() == 0 || this.faceRect.height() == 0) {
                return;
            }
            int count = this.faceRect.width() * this.faceRect.height();
            // Guards against int overflow or negative sizes in the product.
            if (count <= 0) {
                return;
            }
            this.cachedBitmap = Bitmap.createBitmap(this.faceRect.width(), this.faceRect.height(), Bitmap.Config.ARGB_8888);
            if (this.cachedBitmap == null || this.cachedBitmap.isRecycled()) {
                return;
            }
            this.cachedCanvas = new Canvas(this.cachedBitmap);

            this.borderPath = new Path();
            this.borderPath.moveTo(((float) this.faceRect.width()) * 0.0f, ((float) this.faceRect.height()) * 0.0f);
            this.borderPath.lineTo(((float) this.faceRect.width()) * 1.0f, ((float) this.faceRect.height()) * 0.0f);
            this.borderPath.lineTo(((float) this.faceRect.width()) * 1.0f, ((float) this.faceRect.height()) * 1.0f);
            this.borderPath.lineTo(((float) this.faceRect.width()) * 0.0f, ((float) this.faceRect.height()) * 1.0f);
            this.borderPath.lineTo(((float) this.faceRect.width()) * 0.0f, ((float) this.faceRect.height()) * 0.0f);
            this.borderPath.close();

            this.blurPaint3 = new Paint();
            // Edge blur is one sixth of the face width, e.g. 120 for a 720 px wide rect.
            this.blurPaint3.setMaskFilter(new BlurMaskFilter((float) (this.faceRect.width() / 6), BlurMaskFilter.Blur.NORMAL));

            // The buffer is allocated only once, so a later larger faceRect keeps the earlier,
            // smaller array.
            if (this.colorBuffer == null) {
                this.colorBuffer = new int[count];
            }
            this.fillPaint = new Paint();
            if (this.faceLandmarks == null || this.faceLandmarks.size() == 0) {
                return;
            }
            this.jawPath = BeautyRenderer.createPath(this.faceLandmarks);
            if (this.eyeLandmarks != null && this.eyeLandmarks.size() != 0) {
                this.cheekPath = BeautyRenderer.createPath(this.eyeLandmarks);
                if (this.browPoints == null || this.browPoints.size() == 0) {
                    return;
                }
                this.chinPath = BeautyRenderer.createPath(this.browPoints);

                // Corner triangles: top left spans a third of the width and half the height; top
                // right starts at 66% of the width; the bottom pair each cover half the width and
                // half the height.
                this.browPath = new Path();
                this.browPath.moveTo(0.0f, 0.0f);
                this.browPath.lineTo((float) (this.faceRect.width() / 3), 0.0f);
                this.browPath.lineTo(0.0f, (float) (this.faceRect.height() / 2));
                this.browPath.lineTo(0.0f, 0.0f);
                this.browPath.close();

                this.brushPath2 = new Path();
                this.brushPath2.moveTo(((float) this.faceRect.width()) * 0.66f, 0.0f);
                this.brushPath2.lineTo((float) this.faceRect.width(), 0.0f);
                this.brushPath2.lineTo((float) this.faceRect.width(), (float) (this.faceRect.height() / 2));
                this.brushPath2.lineTo(((float) this.faceRect.width()) * 0.66f, 0.0f);
                this.brushPath2.close();
                this.bottomRightPath = new Path();
                this.bottomRightPath.moveTo((float) this.faceRect.width(), (float) this.faceRect.height());
                this.bottomRightPath.lineTo((float) (this.faceRect.width() / 2), (float) this.faceRect.height());
                this.bottomRightPath.lineTo((float) this.faceRect.width(), (float) (this.faceRect.height() / 2));
                this.bottomRightPath.lineTo((float) this.faceRect.width(), (float) this.faceRect.height());
                this.bottomRightPath.close();
                this.bottomLeftPath = new Path();
                this.bottomLeftPath.moveTo(0.0f, (float) this.faceRect.height());
                this.bottomLeftPath.lineTo((float) (this.faceRect.width() / 2), (float) this.faceRect.height());
                this.bottomLeftPath.lineTo(0.0f, (float) (this.faceRect.height() / 2));
                this.bottomLeftPath.lineTo(0.0f, (float) this.faceRect.height());
                this.bottomLeftPath.close();
                // Landmark paths are in bitmap coordinates and are shifted by the rect origin to
                // match the local bitmap.
                this.jawPath.offset((float) (-this.faceRect.left), (float) (-this.faceRect.top));
                this.cheekPath.offset((float) (-this.faceRect.left), (float) (-this.faceRect.top));
                this.chinPath.offset((float) (-this.faceRect.left), (float) (-this.faceRect.top));
                this.isBrushActive = true;
            }
        }


    public void prepareLens() {
        // lens
        BitmapFactory.Options options;
        // Runs only when both landmark lists are present; otherwise nothing is prepared and
        // isPreviewReady stays false.
        if (!(this.faceLandmarks == null || this.faceLandmarks.size() == 0 || this.eyeLandmarks == null || this.eyeLandmarks.size() == 0)) {
            this.erasePath = BeautyRenderer.createPath(this.faceLandmarks);
            this.eyeColorPath = BeautyRenderer.createPath(this.eyeLandmarks);

            this.faceBounds = BeautyRenderer.getPathBounds(this.erasePath, this.workingBitmap);
            this.jawRect = BeautyRenderer.getPathBounds(this.eyeColorPath, this.workingBitmap);

            // The native search runs once per isDrawing flag, which is cleared first; it returns
            // an offset inside each bound that is added to the bound's origin.
            if (BeautyActivity.this.canvasView.isDrawing) {
                BeautyActivity.this.canvasView.isDrawing = false;
                int[] faceOffset = BeautyJNI.a(this.workingBitmap, this.faceBounds.left, this.faceBounds.top, this.faceBounds.width(), this.faceBounds.height());
                this.lastTouch = new Point(this.faceBounds.left + faceOffset[0], this.faceBounds.top + faceOffset[1]);
                int[] jawOffset = BeautyJNI.a(this.workingBitmap, this.jawRect.left, this.jawRect.top, this.jawRect.width(), this.jawRect.height());
                this.startTouch = new Point(this.jawRect.left + jawOffset[0], this.jawRect.top + jawOffset[1]);

                // The lens size is 1.5 times the first bound's height, e.g. 80 gives 120; the size
                // persists to later calls.
                this.brushRadius = (int) (((float) this.faceBounds.height()) * 1.5f);
            }
            // When no native result exists, the bound's centre is used.
            if (lastTouch == null && faceBounds != null) {
                this.lastTouch = new Point(this.faceBounds.centerX(), this.faceBounds.centerY());
            }
            this.lipRect = new Rect();
            // The work rect is the union of the bound with a brushRadius square centred on the
            // point, so the lens always fits; e.g. left 100, x 120, radius 60 gives min(100, 90) =
            // 90.
            this.lipRect.left = this.faceBounds.left > this.lastTouch.x - (this.brushRadius / 2) ? this.lastTouch.x - (this.brushRadius / 2) : this.faceBounds.left;
            this.lipRect.top = this.faceBounds.top > this.lastTouch.y - (this.brushRadius / 2) ? this.lastTouch.y - (this.brushRadius / 2) : this.faceBounds.top;
            this.lipRect.right = this.faceBounds.right > this.lastTouch.x + (this.brushRadius / 2) ? this.faceBounds.right : this.lastTouch.x + (this.brushRadius / 2);
            this.lipRect.bottom = this.faceBounds.bottom > this.lastTouch.y + (this.brushRadius / 2) ? this.faceBounds.bottom : this.lastTouch.y + (this.brushRadius / 2);
            if (startTouch == null && jawRect != null) {
                this.startTouch = new Point(this.jawRect.centerX(), this.jawRect.centerY());
            }
            this.noseClipRect = new Rect();
            this.noseClipRect.left = this.jawRect.left > this.startTouch.x - (this.brushRadius / 2) ? this.startTouch.x - (this.brushRadius / 2) : this.jawRect.left;
            this.noseClipRect.top = this.jawRect.top > this.startTouch.y - (this.brushRadius / 2) ? this.startTouch.y - (this.brushRadius / 2) : this.jawRect.top;
            this.noseClipRect.right = this.jawRect.right > this.startTouch.x + (this.brushRadius / 2) ? this.jawRect.right : this.startTouch.x + (this.brushRadius / 2);
            this.noseClipRect.bottom = this.jawRect.bottom > this.startTouch.y + (this.brushRadius / 2) ? this.jawRect.bottom : this.startTouch.y + (this.brushRadius / 2);
            options = new BitmapFactory.Options();
            options.inMutable = true;
            if (this.landmarkBitmap != null && !this.landmarkBitmap.isRecycled()) {
                this.landmarkBitmap.recycle();
            }
            // Masks and lens art are scaled to a brushRadius square with no filtering; brushRadius
            // must be positive or createScaledBitmap throws.
            this.landmarkBitmap = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(), R.drawable.beauty_lens_mask, options);
            this.landmarkBitmap = Bitmap.createScaledBitmap(this.landmarkBitmap, this.brushRadius, this.brushRadius, false);

            // Read all pixel values from the mask bitmap into an integer array.
            this.pixelBuffer = new int[(this.landmarkBitmap.getWidth() * this.landmarkBitmap.getHeight())];
            this.landmarkBitmap.getPixels(this.pixelBuffer, 0, this.landmarkBitmap.getWidth(), 0, 0, this.landmarkBitmap.getWidth(), this.landmarkBitmap.getHeight());
            // This checks landmarkBitmap, not lensSource, before recycling lensSource.
            if (this.lensSource != null && !this.landmarkBitmap.isRecycled()) {
                this.lensSource.recycle();
            }
            this.lensSource = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(), R.drawable.beauty_lens, options);
            this.lensSource = Bitmap.createScaledBitmap(this.lensSource, this.brushRadius, this.brushRadius, false);
            if (this.bufferBitmap != null && !this.bufferBitmap .isRecycled()) {
                this.bufferBitmap .recycle();
            }
            this.bufferBitmap  = Bitmap.createBitmap(this.lipRect.width(), this.lipRect.height(), Bitmap.Config.ARGB_8888);
          if (this.blurBitmap != null && !this.blurBitmap.isRecycled()) {
                this.blurBitmap.recycle();
            }
            this.blurBitmap = Bitmap.createBitmap(this.noseClipRect.width(), this.noseClipRect.height(), Bitmap.Config.ARGB_8888);
            // Set last, so callers see the preview as ready only after all buffers exist.
            this.isPreviewReady = true;
        }
    }
    }

    class EffectBitmapListener implements EffectFragment.OnBitmapReadyListener {        // Effect Fragment에서 이미지 뷰를 변경하는 부분

        @Override
        public void onEffectBitmapReady(Bitmap bitmap) {

            // The effect result goes onto the preview canvas or the display canvas depending on
            // preview mode.
            if (canvasView.showPreview) {        // 미리보기 일때
                canvasView.workingCanvas.drawBitmap(bitmap, 0, 0, null);
            } else {
                canvasView.displayCanvas.drawBitmap(bitmap, 0, 0, null);
            }
            canvasView.postInvalidate();
        }
    }

    class ArcSliderListener implements SliderView.OnSliderStopListener {

        @Override
        public void onSliderStop(int value) {


            BeautyActivity.this.arcValue = value;

            // The first release only prepares the lens; a later release starts the smoothing task,
            // and nothing runs while busy.
            if (!busy && !canvasView.isPreviewReady) {
                canvasView.prepareLens();
            }
            if (!busy && canvasView.isPreviewReady)
                new AutoSmoothTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        }
    }


    class BeautyRegion {

        int centerX;
        int centerX2;
        int centerY;
        int bottom;
        int alpha;
        int colorValue;
        int borderColor;

        BeautyRegion(int cx, int cy, int cx2, int bm, int alpha, int color, int border) {

            centerX2 = cx2;
            centerX = cx;
            centerY = cy;
            bottom = bm;
            this.alpha = alpha;
            colorValue = color;
            borderColor = border;
        }
    }
}
