package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.google.android.gms.ads.InterstitialAd;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import unnamed.BaseActivity2;
import unnamed.BeautyRenderer;
import unnamed.BrushDab;
import unnamed.EffectController;
import unnamed.FacePart;

public class BeautyActivity extends BaseActivity2 {

    int imageWidth = 0;

    View backgroundView;
    public static String imagePath;

    // 原始位图
    Bitmap sourceBitmap;

    ProgressDialog loadingDialog;
    ProgressDialog saveDialog;

    int initialLevel = 3;
    boolean autoPending = false;
    boolean autoPending2 = false;

    boolean autoHintShown = false;

    boolean colorApplied = false;

    boolean acneDetecting = false;
    int acneLevel = 4;

    TextView statusText;
    TextView hintText;

    Switch mouthSwitch;

    //---------------------SDK--------------------------------
    EffectController beautyEngine;  // 美容引擎对象
    Activity activity = BeautyActivity.this;

    private InterstitialAd interstitialAd;

    // 像素缓存
    int[] pixelBuffer;

    ViewGroup mainContainer;

    ProgressDialog acneDialog;

    AcneTask acneTask;

    ProcessImageTask smoothTask;

    //-----------------------Views-------------------------------
    // 按钮切换容器
    ViewFlipper viewFlipper;
    ViewGroup containerLayout;

    //美化引擎现在的模式
    public enum BeautyMode {
        NONE,
        AUTO,  // 自动美容
        FILTER, // 滤镜
        SKIN,   // 美白磨皮
        ACNE,   // 去痘印
        SLIM,   // 瘦脸
        EYEBAG, // 眼袋
        ENLARGE,
        BRIGHTEN,
        APPLY,
        CANCEL,
        LIP,    // 唇彩
        BLUSH,  // 腮红
        BASE,   // 底妆
        EYECOLOR,   // 眼彩
        LANDMARK,
        TEETH, // 美齿
    }

    int viewWidth;
    int displayWidth;
    int displayHeight;

    // 图片编辑区域
    public class BeautyView extends View {

        public void initPaints() {

            paintsReady = true;
            if (imageWidth != 0) {
                // The brush is a sixth of the image width. For example, a width of 600 gives 100,
                // so the corner rectangles are 200 × 200.
                brushSize = (imageWidth) / 6;
            } else {
                brushSize = sourceBitmap.getWidth() / 6;
            }
            leftRect = new Rect(0, 0, brushSize * 2, brushSize * 2);
            // This is anchored to imageWidth even when brushSize came from the bitmap width, which
            // happens when imageWidth is 0.
            rightRect = new Rect(imageWidth - brushSize * 2, 0, imageWidth , brushSize * 2);

            redrawRect = new RectF();
            redrawRectF = new RectF();
            brushRect = new Rect();

            clearPaint = new Paint();
            clearPaint.setColor(0xff0000ff);
            clearPaint.setStrokeWidth(4);
            clearPaint.setStyle(Paint.Style.STROKE);
            clearPaint.setAntiAlias(true);

            faceSet = new HashSet<>(1);
            erasedSet = new LinkedHashSet<>(1);
            faceMap = new SparseArray<>(1);

            viewMatrix = new Matrix();
            // viewMatrix holds the inverse of matrix at this moment only and is not updated by
            // later zooms. If matrix cannot be inverted, invert returns false and viewMatrix stays
            // the identity. matrix must be non-null here.
            matrix.invert(viewMatrix);

        }


        /**
         * A bitmap piece together with the image position it was taken from.
         */
        class LayerPatch {
            Bitmap bitmap;
            int offsetX, offsetY;
        }

        public class EditState {
            public int modeIndex = 0;
            public boolean changed = false;
            public boolean applied = false;
            public int smoothLevel = 0;
            public int whitenLevel = 0;
            public int slimLevel = 0;
            public int eyebagLevel = 0;
            public int enlargeLevel = 0;
            public int brightenLevel = 0;
            public List<BrushDab> leftDabs = new ArrayList<>();
            public List<BrushDab> rightDabs = new ArrayList<>();
            public List<BrushDab> upperDabs = new ArrayList<>();
            public List<BrushDab> lowerDabs = new ArrayList<>();
            public Point startPoint = new Point();
            public Point endPoint = new Point();

            // 清零各项参数并清空点集
            public void reset() {
                // startPoint and endPoint are kept across reset.
                smoothLevel = 0;
                whitenLevel = 0;
                slimLevel = 0;
                eyebagLevel = 0;
                enlargeLevel = 0;
                brightenLevel = 0;
                modeIndex = 0;
                changed = false;
                applied = false;
                leftDabs.clear();
                rightDabs.clear();
                upperDabs.clear();
                lowerDabs.clear();
            }
        }

        Canvas canvas;
        /**
         * This runs when BeautyView is constructed, so sourceBitmap must already be loaded. The
         * copy is mutable ARGB_8888 and is what the region builders read pixels from.
         */
        Bitmap workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);// 不可变位图此方法可以取得可变位图。

        int brushSize;
        FacePart currentPart;
        Matrix matrix;

        public class FloatPoint {
            float x, y;

            FloatPoint(float px, float py) {
                x = px;
                y = py;
            }
        }


        class ControlPoint {
            float x, y, x1, y1;

            @Override
            public String toString() {
                return x1 + ", " + y1;
            }
        }

        private Paint blurPaint;


        private Rect blushRect, eyeRect, cheekRect, eyeColorBounds, tmpRect;

        Rect leftRect, rightRect;

        Rect brightenRect, brushRect;
        RectF redrawRect, redrawRectF;
        Paint mPaint;
        Paint drawPaint;

        List<BrushDab> browDabs;
        List<BrushDab> teethDabs;


        Rect eyeBounds, blushBounds, teethBounds;


        Path blushPath;
        Path brightenPath, blushFPath;

        Canvas blendCanvas;
        Paint cheekPaint;

        Bitmap blushBitmap ;
        int[] blendPixels;

        Bitmap tmpBitmap;
        Bitmap shadowBitmap;
        Bitmap brushBitmap;
        Bitmap maskBitmap;
        Paint shadowPaint, paint1;
        Rect faceRect;


        List<BrushDab> scaleFaceDabs;
        List<BrushDab> scaleEyeDabs;
        List<BrushDab> contour;
        List<BrushDab> leftPoints;
        List<BrushDab> rightPoints;

        boolean hasMask;

        HashSet<BeautyRegion> faceSet;
        LinkedHashSet<LayerPatch> erasedSet;
        SparseArray<BeautyRegion> faceMap;

        Matrix viewMatrix;
        boolean hasLip, hasTeeth, hasBlush, hasEyebag;
        boolean paintsReady, regionsReady;
        Path brushPath, eraserPath, eyeColorPath;
        FloatPoint firstPart, lastPart;

        Bitmap blendBitmap;

        /**
         * Pinch zoom about the gesture focus, with a floor of minScale.
         */
        class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            private ScaleListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float mScaleFactor = detector.getScaleFactor();
                float[] point = new float[]{detector.getFocusX(), detector.getFocusY()};
                // This clamps one gesture step to 0.1–5 so a single noisy event cannot jump the
                // zoom.
                mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
                matrix.postScale(mScaleFactor, mScaleFactor, point[0], point[1]);

                // matrixValues must already be allocated with at least 9 entries.
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MSCALE_X];
                // 缩放不小于最小比例
                if (x < minScale) {
                    matrix.postScale(minScale / x, minScale / x, point[0], point[1]);
                }
                invalidate();
                return true;
            }
        }

        Canvas brushCanvas = new Canvas();
        int brushMode = 0;
        int eraserSize = 20;
        boolean faceDetectEnabled = false;
        Paint clearPaint, brushPaint;

        public void buildSkinMask2() {

            // With no brow points nothing is built. If teethDabs is empty, brightenPath exists but
            // no bitmap or bounds are made.
            if (browDabs == null || browDabs.size() == 0)
                return;

            int num = 1;
            brightenPath = BeautyRenderer.createPath(browDabs);

            if (teethDabs == null || teethDabs.size() == 0)
                return;


            blushFPath = BeautyRenderer.createPath(teethDabs);
            // Only the last two points get their tangents computed here: i starts at size - 2, and
            // a negative start is skipped for one-point lists.
            for (int i = browDabs.size() - 2; i < browDabs.size(); i++) {
                if (i < 0)
                    continue;
                else {
                    ControlPoint tn = new ControlPoint();

                    tn.x1 = browDabs.get(i).getPoint().x;
                    tn.y1 = browDabs.get(i).getPoint().y;

                    if (i == 0) {
                        ControlPoint t1 = new ControlPoint();
                        t1.x1 = browDabs.get(i + 1).getPoint().x;
                        t1.y1 = browDabs.get(i + 1).getPoint().y;

                        // Tangents are a third of the difference to the neighbour, one-sided at
                        // the ends and central in between, as for cubic Bézier handles.
                        tn.x = (t1.x1 - tn.x1) / 3;
                        tn.y = (t1.y1 - tn.y1) / 3;
                    } else if (i == browDabs.size() - 1) {
                        ControlPoint t_1 = new ControlPoint();
                        t_1.x1 = browDabs.get(i - 1).getPoint().x;
                        t_1.y1 = browDabs.get(i - 1).getPoint().y;

                        tn.x = (tn.x1 - t_1.x1) / 3;
                        tn.y = (tn.y1 - t_1.y1) / 3;
                    } else {
                        ControlPoint t1 = new ControlPoint();
                        ControlPoint t_1 = new ControlPoint();

                        t1.x1 = browDabs.get(i + 1).getPoint().x;
                        t1.y1 = browDabs.get(i + 1).getPoint().y;

                        t_1.x1 = browDabs.get(i - 1).getPoint().x;
                        t_1.y1 = browDabs.get(i - 1).getPoint().y;


                        tn.x = (t1.x1 - t_1.x1) / 3;
                        tn.y = (t1.y1 - t_1.y1) / 3;
                    }

                }
            }

            for (int i = 0; i < browDabs.size(); i++) {
                ControlPoint tn = new ControlPoint();

                tn.x1 = browDabs.get(i).getPoint().x;
                tn.y1 = browDabs.get(i).getPoint().y;

                // The first point only starts the path. Each later point adds a cubic segment from
                // the previous point.
                if (num == 1) {
                    brightenPath.moveTo(tn.x1, tn.y1);
                    num = 0;
                } else {
                    ControlPoint t_n_1 = new ControlPoint();

                    t_n_1.x1 = browDabs.get(i - 1).getPoint().x;
                    t_n_1.y1 = browDabs.get(i - 1).getPoint().y;

                    float x1 = t_n_1.x1 + t_n_1.x;
                    float y1 = t_n_1.y1 + t_n_1.y;
                    float x2 = tn.x1 - tn.x;
                    float y2 = tn.y1 - tn.y;

                    brightenPath.cubicTo(x1, y1, x2,
                            y2, tn.x1, tn.y1);
                }
            }
            // Bounds get 5 px of padding so the blur of 5 is not clipped at the edge.
            brightenRect = BeautyRenderer.getPaddedBounds(brightenPath, workingBitmap,5);

            // Both paths move into the padded rect's local space, because blendBitmap is only that
            // rect's size.
            brightenPath.offset(-brightenRect.left, -brightenRect.top);
            blushFPath.offset(-brightenRect.left, -brightenRect.top);

            blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            blurPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            blurPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));


            shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setColor(Color.TRANSPARENT);
            shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            shadowPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));

            // A zero-area rect is skipped, since createBitmap rejects zero width or height.
            if (brightenRect.width() * brightenRect.height() > 0) {
                blendPixels = new int[brightenRect.width() * brightenRect.height()];
                // blendPixels holds the original pixels under the rect, in row stride = width.
                workingBitmap.getPixels(blendPixels, 0, brightenRect.width(), brightenRect.left, brightenRect.top,
                        brightenRect.width(), brightenRect.height());

                // The previous blend bitmap is released before a new one replaces it.
                if (blendBitmap != null && !blendBitmap.isRecycled())
                    blendBitmap.recycle();

                blendBitmap = Bitmap.createBitmap(brightenRect.width(), brightenRect.height(), Bitmap.Config.ARGB_8888);
                if (blendBitmap != null && !blendBitmap.isRecycled()) {
                    blendCanvas = new Canvas(blendBitmap);
                    cheekPaint = new Paint();
                    hasTeeth = true;
                }
            }
        }

        /**
         * The teeth outline is built as a smoothed path. It is drawn white with a blur of 5 into a
         * rect-sized mask, then merged with the pixels under it.
         */
        public void buildTeethMask() {

            if (teethDabs == null || teethDabs.size() == 0)
                return;

            int num = 1;
            Path teethPath = BeautyRenderer.createPath(teethDabs);
            for (int i = teethDabs.size() - 2; i < teethDabs.size(); i++) {
                if (i < 0)
                    continue;
                else {
                    ControlPoint tn = new ControlPoint();

                    tn.x1 = teethDabs.get(i).getPoint().x;
                    tn.y1 = teethDabs.get(i).getPoint().y;

                    if (i == 0) {
                        ControlPoint t1 = new ControlPoint();
                        t1.x1 = teethDabs.get(i + 1).getPoint().x;
                        t1.y1 = teethDabs.get(i + 1).getPoint().y;

                        tn.x = (t1.x1 - tn.x1) / 3;
                        tn.y = (t1.y1 - tn.y1) / 3;
                    } else if (i == teethDabs.size() - 1) {
                        ControlPoint t_1 = new ControlPoint();
                        t_1.x1 = teethDabs.get(i - 1).getPoint().x;
                        t_1.y1 = teethDabs.get(i - 1).getPoint().y;

                        tn.x = (tn.x1 - t_1.x1) / 3;
                        tn.y = (tn.y1 - t_1.y1) / 3;
                    } else {
                        ControlPoint t1 = new ControlPoint();
                        ControlPoint t_1 = new ControlPoint();

                        t1.x1 = teethDabs.get(i + 1).getPoint().x;
                        t1.y1 = teethDabs.get(i + 1).getPoint().y;

                        t_1.x1 = teethDabs.get(i - 1).getPoint().x;
                        t_1.y1 = teethDabs.get(i - 1).getPoint().y;

                        tn.x = (t1.x1 - t_1.x1) / 3;
                        tn.y = (t1.y1 - t_1.y1) / 3;
                    }
                }
            }
            for (int i = 0; i < teethDabs.size(); i++) {
                ControlPoint tn = new ControlPoint();
                tn.x1 = teethDabs.get(i).getPoint().x;
                tn.y1 = teethDabs.get(i).getPoint().y;

                if (num == 1) {
                    teethPath.moveTo(tn.x1, tn.y1);
                    num = 0;
                } else {
                    ControlPoint t_n_1 = new ControlPoint();

                    t_n_1.x1 = teethDabs.get(i - 1).getPoint().x;
                    t_n_1.y1 = teethDabs.get(i - 1).getPoint().y;

                    float x1 = t_n_1.x1 + t_n_1.x;
                    float y1 = t_n_1.y1 + t_n_1.y;
                    float x2 = tn.x1 - tn.x;
                    float y2 = tn.y1 - tn.y;

                    teethPath.cubicTo(x1, y1, x2, y2,
                            tn.x1, tn.y1);
                }
            }
            // The padding here is 2 px, smaller than the blur radius of 5.
            teethBounds = BeautyRenderer.getPaddedBounds(teethPath, workingBitmap,2);

            teethPath.offset(-teethBounds.left, -teethBounds.top);
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setColor(Color.WHITE);
            maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            maskPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
            if (teethBounds.width() * teethBounds.height() > 0) {
                int[] srcPixels = new int[teethBounds.width() * teethBounds.height()];
                workingBitmap.getPixels(srcPixels, 0, teethBounds.width(), teethBounds.left, teethBounds.top,
                        teethBounds.width(), teethBounds.height());

                if (shadowBitmap != null && !shadowBitmap.isRecycled())
                    shadowBitmap.recycle();

                shadowBitmap = Bitmap.createBitmap(teethBounds.width(), teethBounds.height(), Bitmap.Config.ARGB_8888);
                if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
                    new Canvas(shadowBitmap).drawPath(teethPath, maskPaint);

                    paint1 = new Paint();

                    // 用遮罩图层与原图像素合成
                    int[] buf = new int[teethBounds.width() * teethBounds.height()];
                    shadowBitmap.getPixels(buf, 0, teethBounds.width(), 0, 0, teethBounds.width(),teethBounds.height());
                    BeautyRenderer.applyMask(srcPixels, buf);

                    shadowBitmap.setPixels(buf, 0, teethBounds.width(), 0, 0, teethBounds.width(), teethBounds.height());
                    hasMask = true;
                }

            }



        }

        public void prepareFaceRegions() {


            hasEyebag = true;

            // SRC_IN keeps later drawing only where existing pixels are opaque.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            brushPaint.setColor(Color.WHITE);
            brushPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            brushPaint.setAntiAlias(true);


            // The paints are set up even when there are no dabs, so brushPaint must be non-null
            // before this call.
            if (scaleFaceDabs ==  null || scaleFaceDabs.size()== 0)
                return;
            // Eye paths use interpolated dabs with 5 px padded bounds and are shifted into local
            // space. The eye-colour path is built only when the face dabs exist too.
            List<BrushDab> dabList = BrushDab.interpolate(scaleFaceDabs, 2, 20,false);
            eraserPath = BeautyRenderer.createPath(dabList);
            eyeRect = BeautyRenderer.getPaddedBounds(eraserPath, workingBitmap,5);
            eraserPath.offset(-eyeRect.left, -eyeRect.top);

            if (scaleEyeDabs ==  null || scaleEyeDabs.size()== 0)
                return;

            List<BrushDab> eyeDabList = BrushDab.interpolate(scaleEyeDabs, 2, 20,false);
            eyeColorPath = BeautyRenderer.createPath(eyeDabList);
            eyeColorBounds = BeautyRenderer.getPaddedBounds(eyeColorPath, workingBitmap,5);
            eyeColorPath.offset(-eyeColorBounds.left, -eyeColorBounds.top);

        }

        public void computeEyeBounds() {

            // These bounds come from sourceBitmap, not the edited working copy.
            eyeBounds = BeautyRenderer.getRegionBounds(scaleFaceDabs, contour, sourceBitmap);
            cheekRect = BeautyRenderer.getRegionBounds(scaleEyeDabs, contour,sourceBitmap);

            hasBlush = true;
        }

        public void buildLipLayers() {
            hasLip = true;
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            if (scaleFaceDabs == null || scaleFaceDabs.size()== 0)
                return;

            // Both regions are filled with the average colour of the image under their bounds.
            List<BrushDab> dabsFace = BrushDab.subdivide(scaleFaceDabs, 2, 20);
            brushPath = BeautyRenderer.createOutlinePath(dabsFace);
            blushRect = BeautyRenderer.getBounds(brushPath, workingBitmap);

            if (scaleEyeDabs == null || scaleEyeDabs.size() == 0)
                return;
            List<BrushDab> dabs_ = BrushDab.subdivide(scaleEyeDabs, 2, 20);
            blushPath = BeautyRenderer.createOutlinePath(dabs_);
            blushBounds = BeautyRenderer.getBounds(blushPath, workingBitmap);

            brushPaint.setColor(BeautyRenderer.getAverageColor(workingBitmap,blushRect));

            // getBounds is unpadded. A zero-size rect here makes createBitmap throw.
            brushBitmap = Bitmap.createBitmap(blushRect.width(), blushRect.height(), Bitmap.Config.ARGB_8888);
            BeautyRenderer.drawMaskedRegion(brushCanvas, brushPath, blushRect, workingBitmap, brushBitmap, brushPaint);


            brushPaint.setColor(BeautyRenderer.getAverageColor(workingBitmap,blushBounds));

            blushBitmap = Bitmap.createBitmap(blushBounds.width(), blushBounds.height(), Bitmap.Config.ARGB_8888);
            BeautyRenderer.drawMaskedRegion(brushCanvas, blushPath, blushBounds, workingBitmap, blushBitmap, brushPaint);

            // The offset happens after drawing, because drawMaskedRegion gets the paths in image
            // coordinates along with the rects.
            brushPath.offset(-blushRect.left, -blushRect.top);
            blushPath.offset(-blushBounds.left, -blushBounds.top);
        }

        public void initRegionMap() {

            regionsReady = true;
            currentPart = new FacePart();
            // Source lines are set before target lines, so both arrays exist for moveCheekRegions.
            applyAllRegions(currentPart);
            applyCheekRegions(currentPart);

        }

        // 只设置部分目标线段，其余由 moveCheekRegions 补上
        private void applyCheekRegions(FacePart part) {
            if (leftPoints ==  null || leftPoints.size()== 0)
                return;
            if (rightPoints ==  null|| rightPoints.size()== 0)
                return;
            // There are 14 line slots. Slots 0–5 are the left hexagon edges and 6 is the left
            // border at x = 0. Slots 7–12 are the right hexagon edges and 13 is the right border
            // at x = faceRect.width(). Here only 1–4, 6, 8–11 and 13 are filled.
            FacePart.Line[] regions = new FacePart.Line[14];
            for (int i = 1; i < 5; i++) {
                // Indices run up to i + 1 = 5, so each side needs at least six points. The
                // coordinates are made relative to faceRect's top-left corner.
                regions[i] = new FacePart.Line((int) leftPoints.get(i).getPoint().x - faceRect.left, (int) leftPoints.get(i).getPoint().y - faceRect.top,
                        (int) leftPoints.get(i + 1).getPoint().x - faceRect.left, (int) leftPoints.get(i + 1).getPoint().y - faceRect.top);
            }
            regions[6] = new FacePart.Line(0, 0, 0, faceRect.height());
            for (int i = 8; i < 12; i++) {
                // Right side slot i uses points i - 7 and i - 6, so slot 8 is the edge from point
                // 1 to point 2, matching applyAllRegions.
                regions[i] = new FacePart.Line((int) rightPoints.get(i - 7).getPoint().x - faceRect.left, (int) rightPoints.get(i - 7).getPoint().y - faceRect.top,
                        (int) rightPoints.get(i - 6).getPoint().x - faceRect.left, (int) rightPoints.get(i - 6).getPoint().y - faceRect.top);
            }
            regions[13] = new FacePart.Line(faceRect.width(), 0, faceRect.width(), faceRect.height());

            part.setTargetLines(regions);
        }

        // 按强度把两侧首点相互靠拢，并更新相邻的目标线段
        public void moveCheekRegions(FacePart part, int brightenLevel) {

            float x1, y1, x2, y2;

            x1 = leftPoints.get(0 ).getPoint().x - faceRect.left;
            y1 = leftPoints.get(0 ).getPoint().y - faceRect.top;

            x2 = rightPoints.get(0).getPoint().x - faceRect.left;
            y2 = rightPoints.get(0).getPoint().y - faceRect.top;
            // Both branches move y1 toward y2. The branch only picks the sign, so the point always
            // moves toward the other side whichever one sits higher.
            if (y1 > y2) {
                // Each side's first point moves toward the other by brightenLevel percent of 4/30
                // of the gap. For example, x1 = 100, x2 = 400 and brightenLevel = 50 give 300 / 30
                // * 4 * 50 / 100 = 20, so x11 = 120. The arithmetic is float because the
                // coordinates are float, so small gaps are not truncated to zero.
                float x11 = x1 + (x2 - x1) / 30 * 4 * brightenLevel / 100;
                float y11 = y1 - (y1 - y2) / 30 * 4 * brightenLevel / 100;
                firstPart = new FloatPoint(x11,y11);
            } else {
                float x11 = x1 + (x2 - x1) / 30 * 4 * brightenLevel / 100;
                float y11 = y1 + (y2 - y1) / 30 * 4 * brightenLevel / 100;
                firstPart = new FloatPoint(x11,y11);
            }

            // This mirrors the first point: lastPart moves toward x1 and y1 by the same amount, so
            // at brightenLevel 100 the two points close 4/30 of the gap each.
            if (y1 > y2) {
                float x22 = x2 - (x2 - x1) / 30 * 4 * brightenLevel / 100;
                float y22 = y2 + (y1 - y2) / 30 * 4 * brightenLevel / 100;
                lastPart = new FloatPoint(x22,y22);
            } else {
                float x22 = x2 - (x2 - x1) / 30 * 4 * brightenLevel / 100;
                float y22 = y2 - (y2 - y1) / 30 * 4 * brightenLevel / 100;
                lastPart = new FloatPoint(x22,y22);
            }

            // These four lines replace the hexagon edges that touch point 0 on each side. They are
            // slots 0, 5, 7 and 12, which applyCheekRegions leaves null. Every other target edge
            // keeps its unmoved endpoints.
            FacePart.Line r11, r12, r21, r22;
            r11 = new FacePart.Line((int)firstPart.x , (int)firstPart.y , (int)leftPoints.get(1).getPoint().x - faceRect.left, (int)leftPoints.get(1).getPoint().y - faceRect.top);
            r12 = new FacePart.Line((int)leftPoints.get(5).getPoint().x - faceRect.left, (int)leftPoints.get(5).getPoint().y - faceRect.top, (int)firstPart.x , (int)firstPart.y );
            r21 = new FacePart.Line((int)lastPart.x ,(int) lastPart.y ,(int) rightPoints.get(1).getPoint().x - faceRect.left, (int)rightPoints.get(1).getPoint().y - faceRect.top);
            r22 = new FacePart.Line((int)rightPoints.get(5).getPoint().x - faceRect.left,(int) rightPoints.get(5).getPoint().y - faceRect.top, (int)lastPart.x , (int)lastPart.y );

            if (part == null) {
                part = new FacePart();
                applyAllRegions(part);
                applyCheekRegions(part);
            } else {
                // A null in slot 1 of either array means the lines were never built for this part,
                // so both sets are built first. The four slots below are then overwritten.
                if (part.getTargetLines()[1] ==  null || part.getSourceLines()[1] ==  null) {
                    applyAllRegions(part);
                    applyCheekRegions(part);
                }
            }
            // This indexes into getTargetLines() and needs setTargetLines to have run. If
            // leftPoints or rightPoints is empty, the apply methods return early and this array
            // may still be null.
            part.getTargetLines()[0] = r11;
            part.getTargetLines()[5] = r12;
            part.getTargetLines()[7] = r21;
            part.getTargetLines()[12] = r22;
        }



        // 两侧六边形的各条边，加上左右边界
        private void applyAllRegions(FacePart part) {

            if (leftPoints ==  null|| leftPoints.size()== 0)
                return;
            if (rightPoints ==  null|| rightPoints.size()== 0)
                return;

            // These are source lines for the same 14 slots. Here all six edges per side are closed
            // back to point 0, and all coordinates are relative to faceRect. faceRect must be set
            // before this runs.
            FacePart.Line[] regions = new FacePart.Line[14];
            FacePart.Line r1 = new FacePart.Line((int) leftPoints.get(0).getPoint().x - faceRect.left,(int) leftPoints.get(0).getPoint().y - faceRect.top, (int)leftPoints.get(1).getPoint().x - faceRect.left,(int) leftPoints.get(1).getPoint().y - faceRect.top);
            FacePart.Line r2 = new FacePart.Line((int) leftPoints.get(1).getPoint().x - faceRect.left, (int)leftPoints.get(1).getPoint().y - faceRect.top, (int)leftPoints.get(2).getPoint().x - faceRect.left, (int)leftPoints.get(2).getPoint().y - faceRect.top);
            FacePart.Line r3 = new FacePart.Line((int) leftPoints.get(2).getPoint().x - faceRect.left, (int)leftPoints.get(2).getPoint().y - faceRect.top, (int)leftPoints.get(3).getPoint().x - faceRect.left, (int)leftPoints.get(3).getPoint().y - faceRect.top);
            FacePart.Line r4 = new FacePart.Line((int) leftPoints.get(3).getPoint().x - faceRect.left, (int)leftPoints.get(3).getPoint().y - faceRect.top, (int)leftPoints.get(4).getPoint().x - faceRect.left, (int)leftPoints.get(4).getPoint().y - faceRect.top);
            FacePart.Line r5 = new FacePart.Line((int) leftPoints.get(4).getPoint().x - faceRect.left, (int)leftPoints.get(4).getPoint().y - faceRect.top, (int)leftPoints.get(5).getPoint().x - faceRect.left, (int)leftPoints.get(5).getPoint().y - faceRect.top);
            FacePart.Line r6 = new FacePart.Line((int) leftPoints.get(5).getPoint().x - faceRect.left, (int)leftPoints.get(5).getPoint().y - faceRect.top, (int)leftPoints.get(0).getPoint().x - faceRect.left, (int)leftPoints.get(0).getPoint().y - faceRect.top);

            regions[0] = r1;
            regions[1] = r2;
            regions[2] = r3;
            regions[3] = r4;
            regions[4] = r5;
            regions[5] = r6;

            regions[6] = new FacePart.Line(0, 0, 0, faceRect.height());
            regions[7] = new FacePart.Line((int) rightPoints.get(0).getPoint().x - faceRect.left,(int) rightPoints.get(0).getPoint().y - faceRect.top,(int) rightPoints.get(1).getPoint().x - faceRect.left, (int)rightPoints.get(1).getPoint().y - faceRect.top);
            regions[8] = new FacePart.Line((int) rightPoints.get(1).getPoint().x - faceRect.left, (int)rightPoints.get(1).getPoint().y - faceRect.top, (int)rightPoints.get(2).getPoint().x - faceRect.left,(int) rightPoints.get(2).getPoint().y - faceRect.top);
            regions[9] = new FacePart.Line((int) rightPoints.get(2).getPoint().x - faceRect.left, (int)rightPoints.get(2).getPoint().y - faceRect.top,(int) rightPoints.get(3).getPoint().x - faceRect.left, (int)rightPoints.get(3).getPoint().y - faceRect.top);
            regions[10] = new FacePart.Line((int) rightPoints.get(3).getPoint().x - faceRect.left, (int)rightPoints.get(3).getPoint().y - faceRect.top,(int) rightPoints.get(4).getPoint().x - faceRect.left, (int)rightPoints.get(4).getPoint().y - faceRect.top);
            regions[11] = new FacePart.Line((int) rightPoints.get(4).getPoint().x - faceRect.left,(int) rightPoints.get(4).getPoint().y - faceRect.top,(int) rightPoints.get(5).getPoint().x - faceRect.left,(int) rightPoints.get(5).getPoint().y - faceRect.top);
            regions[12] = new FacePart.Line((int) rightPoints.get(5).getPoint().x - faceRect.left, (int)rightPoints.get(5).getPoint().y - faceRect.top,(int) rightPoints.get(0).getPoint().x - faceRect.left, (int)rightPoints.get(0).getPoint().y - faceRect.top);
            regions[13] = new FacePart.Line(faceRect.width(), 0, faceRect.width(), faceRect.height());
            part.setSourceLines(regions);
        }

    }



}
