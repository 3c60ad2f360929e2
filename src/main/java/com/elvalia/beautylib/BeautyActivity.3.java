package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.welmeria.studeos.beautymakeupselfiecam.imagesavelib.SaveImageActivity;
import com.welmeria.studeos.beautymakeupselfiecam.lyrebirdlibrary.EffectFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import unnamed.BaseActivity2;
import unnamed.BeautyRenderer;
import unnamed.BrushDab;
import unnamed.ColorPalette;
import unnamed.EffectController;
import unnamed.FaceData;
import unnamed.ImageEditor;
import unnamed.PremiumChecker;
import unnamed.SliderView;

public class BeautyActivity extends BaseActivity2 {
    public static String imagePath;
    ImageView undoButton;
    ImageView afterImage;
    LinearLayout footerLayout;
    SliderView adapter;
    View toolbarView;
    EffectFragment effectFragment;
    int[] pixelBuffer;
    int[] faceBounds;
    ImageEditor colorPicker;
    private InterstitialAd interstitialAd;
    ProgressDialog faceDetectDialog;
    EffectController beautyEngine;
    View bottomBar2;
    int acneValue;
    int blushIndex;
    int intensityValue;
    ProgressDialog acneDialog;
    SmoothTask smoothTask;
    /** Source bitmap the edits are applied to. */
    Bitmap sourceBitmap;
    ProgressDialog progressDialog;
    AcneTask acneTask;
    AdView adView;
    ProgressDialog loadingDialog;
    View toolbarContainer;
    SeekBar brushSeekBar;
    SeekBar opacitySeekBar;
    TextView valueLabel;
    TextView acneLabel;
    SeekBar arcSeekBar;
    FaceTask faceTask;
    ImageView previewImage;
    BeautyEditView canvasView;
    ImageView previewBg;
    Context context = this;
    int imageWidth = 0;
    BeautyMode currentMode = BeautyMode.NONE;
    BeautyMode previousMode = BeautyMode.NONE;
    boolean busy = true;
    boolean acneDetecting = false;
    boolean acneRunning = false;
    boolean autoHintShown = false;
    boolean acnePending = false;
    boolean analysisReady = true;
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeHandler();
    /** Panel visibility constants used by setPanelMode(). */
    int modeA = 1;
    int acneStyle = 3;
    int panelMode = modeA;
    Activity activity = this;
    int initialLevel = 3;
    int acneLevel = 4;

    class RedrawListener implements SliderView.OnSliderDragListener {
        @Override
        public void onValueChanged(int value) {
            BeautyActivity.this.canvasView.refreshPreview();
            BeautyActivity.this.canvasView.invalidate();
        }
    }

    /**
     * Slider stop listener: builds the effect on first use, otherwise
     * re-renders it in the background.
     */
    class ArcSliderListener implements SliderView.OnSliderStopListener {
        @Override
        public void onValueSelected(int value) {
            BeautyActivity.this.arcValue = value;
            // The two checks are separate ifs, so when prepareLens sets isPreviewReady at once,
            // the render task also starts in the same call.
            if (!BeautyActivity.this.busy && !BeautyActivity.this.canvasView.isPreviewReady) {
                BeautyActivity.this.canvasView.prepareLens();
            }
            if (!BeautyActivity.this.busy && BeautyActivity.this.canvasView.isPreviewReady) {
                // The render runs on the shared thread pool, so several quick slider releases can
                // start overlapping renders.
                new ShapeRenderTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    class AltRedrawListener implements SliderView.OnSliderDragListener {
        @Override
        public void onValueChanged(int value) {
            BeautyActivity.this.canvasView.refreshPreview();
            BeautyActivity.this.canvasView.invalidate();
        }
    }

    /**
     * Slider stop listener: builds the effect on first use, otherwise
     * re-renders it in the background.
     */
    class AltStrengthListener implements SliderView.OnSliderStopListener {
        @Override
        public void onValueSelected(int value) {
            BeautyActivity.this.angleValue = value;
            // Same pattern as ArcSliderListener: build once with buildSkinMask2, then render when
            // hasTeeth is true.
            if (!BeautyActivity.this.busy && !BeautyActivity.this.canvasView.hasTeeth) {
                BeautyActivity.this.canvasView.buildSkinMask2();
            }
            if (!BeautyActivity.this.busy && BeautyActivity.this.canvasView.hasTeeth) {
                new ColorRenderTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    class AcneRefreshListener implements SliderView.OnSliderDragListener {
        @Override
        public void onValueChanged(int value) {
            BeautyActivity.this.canvasView.refreshPreview();
            BeautyActivity.this.canvasView.invalidate();
        }
    }

    /** Draws a bitmap delivered by the effect fragment onto the active canvas. */
    class EffectBitmapListener implements EffectFragment.OnBitmapReadyListener {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            // While the original is being shown, fragment output goes to the compare canvas so it
            // does not overwrite the edited image.
            if (BeautyActivity.this.canvasView.showingOriginal) {
                BeautyActivity.this.canvasView.compareCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
            } else {
                BeautyActivity.this.canvasView.editCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
            }
            // postInvalidate is used so the redraw is safe even if the bitmap arrives off the main
            // thread.
            BeautyActivity.this.canvasView.postInvalidate();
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

        BeautyRegion(int centerXParam, int centerYParam, int centerXParam2, int bottomParam, int alpha, int colorValue, int borderColor) {
            this.centerX2 = centerXParam2;
            this.centerX = centerXParam;
            this.centerY = centerYParam;
            this.bottom = bottomParam;
            this.alpha = alpha;
            this.colorValue = colorValue;
            this.borderColor = borderColor;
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

    /** Shows the original image while the view is pressed. */
    class CompareTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only DOWN and UP are handled; a CANCEL leaves showingOriginal set to true.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setPressed(true);
                BeautyActivity.this.canvasView.showingOriginal = true;
                BeautyActivity.this.canvasView.invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setPressed(false);
                BeautyActivity.this.canvasView.showingOriginal = false;
                // After release, the preview is rebuilt only when the fragment's settings are
                // unmodified.
                if (!BeautyActivity.this.effectFragment.getSettings().isModified()) {
                    BeautyActivity.this.canvasView.refreshPreview();
                }
                BeautyActivity.this.canvasView.invalidate();
            }
            // Returning true consumes the whole gesture so the UP event reaches this listener.
            return true;
        }
    }

    /**
     * Returns the last element of a collection.
     */
    private Object lastElement(Collection coll) {
        // The collection must not be empty; next() on an empty iterator throws
        // NoSuchElementException.
        Iterator iter = coll.iterator();
        Object last = iter.next();
        while (iter.hasNext()) {
            last = iter.next();
        }
        return last;
    }

    /**
     * Applies the result of the current tool and keeps it in the saved state.
     */
    private void restoreToolState() {
        // The case numbers come from ModeSwitchMap.caseIndex, not from the enum ordinals directly,
        // so each case must match that table.
        switch (BeautyActivity.ModeSwitchMap.caseIndex[currentMode.ordinal()]) {
            case 1:
                acneLabel.setVisibility(View.VISIBLE);
                arcSeekBar.setVisibility(View.VISIBLE);
                // Only EYECOLOR, LIP and TEETH restore previousMode; for any other previous mode
                // currentMode is left as it was.
                if (previousMode.equals(BeautyMode.EYECOLOR)) {
                    switchPanel(5);
                    currentMode = previousMode;
                } else if (previousMode.equals(BeautyMode.LIP)) {
                    switchPanel(5);
                    currentMode = previousMode;
                } else if (previousMode.equals(BeautyMode.TEETH)) {
                    acneLabel.setVisibility(View.VISIBLE);
                    arcSeekBar.setVisibility(View.VISIBLE);
                    switchPanel(0);
                    currentMode = previousMode;
                }
                if (canvasView.pendingRegionSet != null) {
                    canvasView.pendingRegionSet.clear();
                }
                canvasView.invalidate();
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 2:
                // Each case writes the fragment's filter settings into displayBitmap before
                // restarting the other effects, so those effects start from the filtered image.
                EffectFragment.applyEffect(canvasView.mainState.filterSettings, canvasView.displayBitmap);
                if (canvasView.effectBitmap != null) {
                    canvasView.effectBitmap.recycle();
                }
                if (canvasView.effectOverlayBitmap != null) {
                    canvasView.effectOverlayBitmap.recycle();
                }
                // A brush size of zero skips restarting smoothing and acne removal.
                if (canvasView.brushSize != 0) {
                    canvasView.startSmoothing();
                    canvasView.startAcneRemoval();
                }
                autoHintShown = false;
                break;
            case 4:
                EffectFragment.applyEffect(canvasView.mainState.filterSettings, canvasView.displayBitmap);
                canvasView.mainState.skinLevel = canvasView.brushSize;
                canvasView.startAutoBeauty();
                canvasView.startAcneRemoval();
                break;
            case 5:
                EffectFragment.applyEffect(canvasView.mainState.filterSettings, canvasView.displayBitmap);
                canvasView.mainState.smoothLevel = canvasView.brushSize;
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 6:
                // The eyebag level is stored only while the view is not active.
                if (!canvasView.isActive) {
                    canvasView.mainState.eyebagLevel = canvasView.brushSize;
                    if (canvasView.backupBitmap != null) {
                        canvasView.backupBitmap.recycle();
                    }
                }
                if (canvasView.patchBitmap != null) {
                    canvasView.patchBitmap.recycle();
                }
                if (canvasView.undoBitmap != null) {
                    canvasView.undoBitmap.recycle();
                }
                if (canvasView.layerPatches != null & canvasView.layerPatches.size() > 0) {
                    canvasView.layerPatches.clear();
                }
                canvasView.startAcneRemoval();
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                break;
            case 7:
                // Recycled bitmaps are checked first so a second pass through this case does not
                // recycle twice.
                if (canvasView.brushBitmap != null && !canvasView.brushBitmap.isRecycled()) {
                    canvasView.brushBitmap.recycle();
                }
                if (canvasView.blushBitmap != null && !canvasView.blushBitmap.isRecycled()) {
                    canvasView.blushBitmap.recycle();
                }
                canvasView.hasBlush = false;
                EffectFragment.applyEffect(canvasView.mainState.filterSettings, canvasView.displayBitmap);
                canvasView.mainState.enlargeLevel = canvasView.brushSize;
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 8:
                EffectFragment.applyEffect(canvasView.mainState.filterSettings, canvasView.displayBitmap);
                canvasView.mainState.brightenLevel = canvasView.brushSize;
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 9:
                EffectFragment.applyEffect(canvasView.mainState.filterSettings, canvasView.displayBitmap);
                canvasView.mainState.whitenLevel = canvasView.brushSize;
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 10:
                EffectFragment.applyEffect(canvasView.mainState.filterSettings, canvasView.displayBitmap);
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 11:
                EffectFragment.applyEffect(canvasView.mainState.filterSettings, canvasView.displayBitmap);
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 12:
                EffectFragment.applyEffect(canvasView.mainState.filterSettings, canvasView.displayBitmap);
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 13:
                EffectFragment.applyEffect(canvasView.mainState.filterSettings, canvasView.displayBitmap);
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 14:
                EffectFragment.applyEffect(canvasView.mainState.filterSettings, canvasView.displayBitmap);
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            default:
                break;
        }
    }

    /**
     * Discards the result of the current tool and restores the saved state.
     */
    private void saveToolState() {
        // This switch handles fewer modes than restoreToolState; modes mapped to other cases do
        // nothing here.
        switch (BeautyActivity.ModeSwitchMap.caseIndex[currentMode.ordinal()]) {
            case 1:
                acneLabel.setVisibility(View.VISIBLE);
                arcSeekBar.setVisibility(View.VISIBLE);
                if (canvasView.pendingRegionSet != null) {
                    canvasView.pendingRegionSet.clear();
                }
                if (previousMode.equals(BeautyMode.EYECOLOR)) {
                    switchPanel(5);
                    currentMode = previousMode;
                    // Touch points are copied field by field into the existing objects, so other
                    // holders of those objects see the restored values.
                    if (canvasView.lastTouch != null && canvasView.mainState.savedLastTouch != null) {
                        canvasView.lastTouch.x = canvasView.mainState.savedLastTouch.x;
                        canvasView.lastTouch.y = canvasView.mainState.savedLastTouch.y;
                    }
                    if (canvasView.startTouch != null && canvasView.mainState.savedStartTouch != null) {
                        canvasView.startTouch.x = canvasView.mainState.savedStartTouch.x;
                        canvasView.startTouch.y = canvasView.mainState.savedStartTouch.y;
                    }
                    if (canvasView.faceLandmarks != null && canvasView.mainState.savedFaceLandmarks != null) {
                        // clear then addAll keeps the same list instances while replacing their
                        // contents with the saved copies.
                        canvasView.faceLandmarks.clear();
                        canvasView.faceLandmarks.addAll(canvasView.mainState.savedFaceLandmarks);
                    }
                    if (canvasView.eyeLandmarks != null && canvasView.mainState.savedEyeLandmarks != null) {
                        canvasView.eyeLandmarks.clear();
                        canvasView.eyeLandmarks.addAll(canvasView.mainState.savedEyeLandmarks);
                    }
                } else if (previousMode.equals(BeautyMode.LIP)) {
                    switchPanel(5);
                    currentMode = previousMode;
                    if (canvasView.browPoints != null && canvasView.mainState.savedBrowPoints != null) {
                        canvasView.browPoints.clear();
                        canvasView.browPoints.addAll(canvasView.mainState.savedBrowPoints);
                    }
                    if (canvasView.blendDabs != null && canvasView.mainState.savedBlendDabs != null) {
                        canvasView.blendDabs.clear();
                        canvasView.blendDabs.addAll(canvasView.mainState.savedBlendDabs);
                    }
                } else if (previousMode.equals(BeautyMode.TEETH)) {
                    switchPanel(0);
                    currentMode = previousMode;
                    if (canvasView.blendDabs != null && canvasView.mainState.savedBlendDabs != null) {
                        canvasView.blendDabs.clear();
                        canvasView.blendDabs.addAll(canvasView.mainState.savedBlendDabs);
                    }
                }
                canvasView.invalidate();
                break;
            case 2:
                // The backup bitmap is kept while acne detection is running.
                if (!acneDetecting && canvasView.backupBitmap != null) {
                    canvasView.backupBitmap.recycle();
                }
                autoHintShown = false;
                break;
            case 6:
                if (!canvasView.isActive && !acneDetecting && canvasView.backupBitmap != null) {
                    canvasView.backupBitmap.recycle();
                }
                if (canvasView.layerPatches != null & canvasView.layerPatches.size() > 0) {
                    canvasView.layerPatches.clear();
                }
                if (canvasView.patchBitmap != null) {
                    canvasView.patchBitmap.recycle();
                }
                if (canvasView.undoBitmap != null) {
                    canvasView.undoBitmap.recycle();
                }
                break;
            case 13:
                if (canvasView.brushBitmap != null && !canvasView.brushBitmap.isRecycled()) {
                    canvasView.brushBitmap.recycle();
                }
                if (canvasView.blushBitmap != null && !canvasView.blushBitmap.isRecycled()) {
                    canvasView.blushBitmap.recycle();
                }
                canvasView.hasBlush = false;
                break;
            default:
                break;
        }
    }

    /**
     * Shows/hides the top toolbar and bottom mode browser based on panel mode.
     */
    void setPanelMode(int mode) {
        panelMode = mode;
        // Only modeA and acneStyle change visibility; any other value is stored in panelMode with
        // no visible change.
        if (mode == modeA) {
            toolbarView.setVisibility(View.INVISIBLE);
            toolbarContainer.setVisibility(View.INVISIBLE);
            bottomBar2.setVisibility(View.VISIBLE);
        } else if (mode == acneStyle) {
            toolbarView.setVisibility(View.VISIBLE);
            toolbarContainer.setVisibility(View.VISIBLE);
            bottomBar2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds or creates the effect fragment in the bottom container.
     */
    void ensureEffectFragment() {
        if (effectFragment == null) {
            // The tag lookup reuses a fragment that survived recreation instead of adding a second
            // one to the container.
            effectFragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (effectFragment == null) {
                effectFragment = new EffectFragment();
                effectFragment.setEditMode(false);
                effectFragment.setSourceBitmap(canvasView.originalBitmap);
                // Intent extras become the fragment arguments only when it is newly created.
                effectFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.beauty_effect_fragment_container, effectFragment, "MY_FRAGMENT").commit();
            } else {
                effectFragment.setSourceBitmap(canvasView.originalBitmap);
                effectFragment.setEditMode(false);
                effectFragment.setSelectedIndex(0);
            }
            // The listener is set on both paths, since a reused fragment would still point to a
            // listener from the old activity.
            effectFragment.setOnBitmapReadyListener(new EffectBitmapListener());
        }
    }

    public void setupSmoothSlider() {
        // Each setup method replaces adapter, so only the last configured slider is kept.
        adapter = new SliderView(BeautyRenderer.smoothItems, new AcneRefreshListener(), 100, false);
        adapter.setOnSliderStopListener(new AltStrengthListener());
    }

    public void setupAcneSlider() {
        adapter = new SliderView(BeautyRenderer.acneItems, new AltRedrawListener(), 100, false);
        adapter.setOnSliderStopListener(new ArcSliderListener());
    }

    public void setupBrightenSlider() {
        adapter = new SliderView(BeautyRenderer.brightenItems, new RedrawListener(), 100, false);
        adapter.setOnSliderStopListener(new SliderView.OnSliderStopListener() {
            @Override
            public void onValueSelected(int value) {
                BeautyActivity.this.blushIndex = value;
                // featuresReady gates the blush render; buildFeaturePaths runs only until it
                // reports ready.
                if (!BeautyActivity.this.busy && !BeautyActivity.this.canvasView.featuresReady) {
                    BeautyActivity.this.canvasView.buildFeaturePaths(1);
                }
                if (!BeautyActivity.this.busy && BeautyActivity.this.canvasView.featuresReady) {
                    new BlushRenderTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });
    }

    public void setupEnlargeSlider() {
        adapter = new SliderView(BeautyRenderer.enlargeItems, new SliderView.OnSliderDragListener() {
            @Override
            public void onValueChanged(int value) {
                BeautyActivity.this.canvasView.refreshPreview();
                BeautyActivity.this.canvasView.invalidate();
            }
        }, 100, false);
        adapter.setOnSliderStopListener(new SliderView.OnSliderStopListener() {
            @Override
            public void onValueSelected(int value) {
                BeautyActivity.this.acneValue = value;
                // The skin mask is built only once; later releases go straight to EnlargeTask.
                if (!BeautyActivity.this.busy && !BeautyActivity.this.canvasView.skinMaskReady) {
                    BeautyActivity.this.canvasView.buildSkinMask();
                }
                if (!BeautyActivity.this.busy && BeautyActivity.this.canvasView.skinMaskReady) {
                    new EnlargeTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });
    }

    /**
     * Sets up the color picker with the first 33 palette colors.
     */
    public void setupColorPicker() {
        if (canvasView.displayBitmap == null) {
            // A mutable ARGB_8888 copy is made so the source bitmap is never drawn on directly.
            canvasView.displayBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (EffectFragment.effectItems == null) {
            EffectFragment.loadEffectItems();
        }
        ImageEditor.OnValueChangeListener colorPickerListener = new ImageEditor.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                BeautyActivity.this.canvasView.refreshPreview();
                BeautyActivity.this.canvasView.invalidate();
            }
        };
        int[] colorArray = new int[33];
        // Copies the first 33 palette entries; ColorPalette.colors must hold at least 33 or
        // arraycopy throws.
        System.arraycopy(ColorPalette.colors, 0, colorArray, 0, 33);
        colorPicker = new ImageEditor(colorArray, colorPickerListener, R.color.lib_footer_second_bg,
                R.color.lib_footer_button_color_pressed, 100, false);
        colorPicker.setOnValueSelectListener(new ImageEditor.OnValueSelectListener() {
            @Override
            public void onValueSelected(int value) {
                BeautyActivity.this.intensityValue = value;
            }
        });
    }

    /**
     * Fills the two point regions with their average colors and draws the blended
     * results onto the target canvas.
     */
    private void composeRegionMasks(List<BrushDab> brushDabList, List<BrushDab> list2, Bitmap filterBitmapCanvas, Rect selectionBounds, Canvas selectionBitmapCanvas, int maxColor) {
        Paint xferMode = new Paint();
        xferMode.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Nothing is drawn unless both dab lists are non-empty.
        if (brushDabList != null && brushDabList.size() != 0 && list2 != null && list2.size() != 0) {
            // Paths are built from interpolated dabs, then shifted into selection-local
            // coordinates by subtracting the selection's top-left.
            Path path = BeautyRenderer.toPath(BrushDab.interpolate(brushDabList, 2, 20));
            Path path2 = BeautyRenderer.toPath(BrushDab.interpolate(list2, 2, 20));
            path.offset(-selectionBounds.left, -selectionBounds.top);
            path2.offset(-selectionBounds.left, -selectionBounds.top);
            Rect rect1 = BeautyRenderer.getBounds(path, filterBitmapCanvas);
            Rect rect2 = BeautyRenderer.getBounds(path2, filterBitmapCanvas);
            Paint p2 = new Paint();
            p2.setColor(BeautyRenderer.getAverageColor(filterBitmapCanvas, rect1));
            Bitmap bitmap2 = Bitmap.createBitmap(rect1.width(), rect1.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas();
            BeautyRenderer.drawRegion(canvas2, path, rect1, filterBitmapCanvas, bitmap2, p2);
            // p2 is reused: its color is set to the second region's average before the second
            // region is drawn.
            p2.setColor(BeautyRenderer.getAverageColor(filterBitmapCanvas, rect2));
            Bitmap bitmap3 = Bitmap.createBitmap(rect2.width(), rect2.height(), Bitmap.Config.ARGB_8888);
            BeautyRenderer.drawRegion(canvas2, path2, rect2, filterBitmapCanvas, bitmap3, p2);
            // A second shift moves each path into its own region bitmap, whose origin is the
            // region's top-left.
            path.offset(-rect1.left, -rect1.top);
            path2.offset(-rect2.left, -rect2.top);
            Bitmap bitmap2_2 = BeautyRenderer.blendRegion(canvas2, bitmap2, path, p2, xferMode, maxColor);
            if (bitmap2_2 != null && !bitmap2_2.isRecycled()) {
                // Results are drawn back at the region's offset, undoing the shift from line 602.
                selectionBitmapCanvas.drawBitmap(bitmap2_2, rect1.left, rect1.top, null);
            }
            Bitmap bitmap3_2 = BeautyRenderer.blendRegion(canvas2, bitmap3, path2, p2, xferMode, maxColor);
            if (bitmap3_2 != null && !bitmap3_2.isRecycled()) {
                selectionBitmapCanvas.drawBitmap(bitmap3_2, rect2.left, rect2.top, null);
            }
            bitmap3_2.recycle();
            bitmap2.recycle();
            bitmap3.recycle();
        }
    }

    private void showSaveDialog() {
        EffectController.Builder saveBuilder = new EffectController.Builder(activity, R.style.AppCompatAlertDialogStyle);
        saveBuilder.setMessage(getString(R.string.saveAlert)).setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // acneLevel is passed as the task's single argument.
                new SaveImageTask().execute(Integer.valueOf(BeautyActivity.this.acneLevel));
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing "no" closes the screen without saving.
                BeautyActivity.this.activity.finish();
            }
        });
        beautyEngine = saveBuilder.create();
        beautyEngine.show();
    }

    /**
     * Opens the SaveImageActivity with the saved file path passed as extras.
     * Also decides whether to show ads based on user's pro status and configuration.
     */
    void openSaveScreen(String savePath) {
        boolean showInterAdDefault = true;
        Toast.makeText(getApplicationContext(), "Image Save...", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, SaveImageActivity.class);
        // With a null path no screen opens, though the toast at line 646 has already shown.
        if (savePath != null) {
            intent.putExtra("imagePath", savePath);
            intent.putExtra("urlFacebookLike", getString(R.string.facebook_like_url));
            intent.putExtra("proVersionUrl", getString(R.string.pro_package));
            intent.putExtra("folder", getString(R.string.directory));
            intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
            intent.putExtra("should_show_ads", !PremiumChecker.isPremium(context));
            // The interstitial flag is true only for non-premium users when the
            // showInterstitialAds resource is true.
            intent.putExtra("show_inter_ad",
                    PremiumChecker.isPremium(context) || !context.getResources().getBoolean(R.bool.showInterstitialAds) ? false : showInterAdDefault);
            // 1747 is the request code a result from SaveImageActivity comes back with.
            startActivityForResult(intent, 1747);
        }
    }

    /**
     * Runs face detection on the source bitmap, keeps the largest face and fills
     * the view's landmark lists from it.
     */
    public void loadFaceData(BeautyEditView canvas, boolean force) {
        // Stays true until onAnalysisDone succeeds, so every slider stop listener ignores input
        // while analysis runs or after it fails.
        busy = true;
        // Without force, a zero result ends analysis as failed and leaves the landmark lists
        // untouched.
        if (!force && BeautyJNI.a(sourceBitmap, imagePath) == 0) {
            onAnalysisDone(canvasView, false);
            return;
        }

        int[] allFaces = BeautyJNI.a();
        faceBounds = new int[4];

        int largestFaceIndex = 0;
        int largestFaceArea = 0;
        // The returned array is read as four ints per face (left, top, right, bottom), so any
        // trailing ints beyond a multiple of four are ignored.
        for (int fi = 0; fi < allFaces.length / 4; fi++) {
            // Area is width times height of that box; a face from (10,20) to (60,90) gives 50 * 70
            // = 3500. Only a strictly larger area replaces the current pick, so on a tie the
            // earlier face wins.
            int area = (allFaces[fi * 4 + 2] - allFaces[fi * 4]) * (allFaces[fi * 4 + 3] - allFaces[fi * 4 + 1]);
            // If no face has a positive area, largestFaceIndex stays 0 and faceBounds keeps its
            // zeros from line 673.
            if (area > largestFaceArea) {
                largestFaceArea = area;
                largestFaceIndex = fi;
                faceBounds[0] = Math.max(0, allFaces[largestFaceIndex * 4]);
                faceBounds[1] = Math.min(allFaces[largestFaceIndex * 4 + 1], sourceBitmap.getWidth());
                faceBounds[2] = Math.max(0, allFaces[largestFaceIndex * 4 + 2]);
                faceBounds[3] = Math.min(allFaces[largestFaceIndex * 4 + 3], sourceBitmap.getHeight());
            }
        }

        // Uses the index chosen above, so the landmark data comes from the same face as
        // faceBounds.
        pixelBuffer = BeautyJNI.a(largestFaceIndex);
        canvas.effectData = new FaceData(pixelBuffer, faceBounds);

        // These lists are appended to, not replaced, so a second call adds to whatever points are
        // already there.
        canvas.faceLandmarks.addAll(canvas.effectData.getFaceLandmarks());
        canvas.eyeLandmarks.addAll(canvas.effectData.getEyeLandmarks());
        canvas.contourPoints.addAll(canvas.effectData.getContourPoints());
        canvas.eyeBoundaryPoints.addAll(canvas.effectData.getEyeBoundaryPoints());
        canvas.facePoints.addAll(canvas.effectData.getFacePoints());
        canvas.browPoints.addAll(canvas.effectData.getBrowPoints());
        canvas.blendDabs.addAll(canvas.effectData.getBlendDabs());

        canvas.faceRect = canvas.effectData.getFaceRect();
        // The face rect is widened by an eighth of its width on each side, raised by half its
        // height and lowered by an eighth. For a 80x100 rect at (100,200): left 90, right 190, top
        // 150, bottom 312. Each edge is then clamped to the bitmap.
        canvas.faceRect.left = Math.max(0, canvas.faceRect.left - canvas.faceRect.width() / 8);
        // Top and bottom both use the height from before either edge moves, because top is changed
        // before height() is read again; the bottom growth therefore uses the new, taller height.
        canvas.faceRect.top = Math.max(0, canvas.faceRect.top - canvas.faceRect.height() / 2);
        canvas.faceRect.right = Math.max(0, Math.min(sourceBitmap.getWidth(), canvas.faceRect.right + canvas.faceRect.width() / 8));
        canvas.faceRect.bottom = Math.max(0, Math.min(sourceBitmap.getHeight(), canvas.faceRect.bottom + canvas.faceRect.height() / 8));

        canvas.overlayPaint = new Paint();
        canvas.overlayPaint.setFilterBitmap(true);
        // ADD blending brightens: overlay colors are summed onto what is already drawn.
        canvas.overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        canvas.basePaint = new Paint();
        canvas.basePaint.setFilterBitmap(true);

        onAnalysisDone(canvasView, true);
    }

    /**
     * Called when face analysis is complete. With face data: dismisses the dialog
     * and starts the beauty, smooth and acne init tasks.
     */
    public void onAnalysisDone(BeautyEditView canvas, boolean success) {
        // Only a successful analysis clears busy; on failure busy stays true, which keeps the
        // slider tools disabled.
        if (success) {
            analysisReady = true;
            busy = false;
            // dismiss can throw if the window is already gone, so the failure is caught and logged
            // rather than crashing.
            if (faceDetectDialog.isShowing()) {
                try {
                    faceDetectDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            faceTask = new FaceTask(canvas, sourceBitmap, "beauty init");
            // The beauty task runs on the default serial executor, while the smooth and acne tasks
            // run on the thread pool, so those two may run alongside it and each other.
            faceTask.execute(new Void[0]);

            smoothTask = new SmoothTask(canvas, sourceBitmap, "smooth init");
            smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            acneTask = new AcneTask(canvas, sourceBitmap, "acne init");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            analysisReady = false;
            if (faceDetectDialog.isShowing()) {
                try {
                    faceDetectDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void loadInterstitialAd() {
        // A new ad object replaces any earlier one on each call.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ads));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
