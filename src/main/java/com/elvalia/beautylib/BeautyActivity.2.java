package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.welmeria.studeos.beautymakeupselfiecam.lyrebirdlibrary.EffectFragment;
import com.google.android.gms.ads.AdView;
import java.util.HashSet;
import java.util.LinkedHashSet;

import unnamed.ActionCounter;
import unnamed.BaseActivity2;
import unnamed.ColorAdapter;
import unnamed.LandmarkPoint;
import unnamed.SliderView;

public class BeautyActivity extends BaseActivity2 {
    public static String imagePath;
    ImageView blushStyle2;
    ImageView blushStyle3;
    ImageView blushStyle4;
    LinearLayout blushStyleLayout;
    ColorAdapter colorAdapter;
    RecyclerView colorRecyclerView;
    SeekBar colorSeekBar;
    TextView landmarkEditText;
    EffectFragment effectFragment;
    int[] pixels;
    SliderView sliderView;
    int imageHeight;
    int imageWidth;
    ViewGroup mainLayout;
    Switch mouthSwitch;
    View acneHelpView;
    int baseColorIndex;
    int blushColorIndex;
    int eyeColorIndex;
    int savedFilterIndex;
    int lipColorIndex;
    Bitmap originalBitmap;
    LinearLayout lipOptionsLayout;
    TextView mouthStateText;
    ProgressDialog progressDialog;
    BeautyActivity.ProcessTask processTask;
    AdView adView;
    ProgressDialog loadingDialog;
    SeekBar autoSeekBar;
    SeekBar brushSizeSeekBar;
    TextView headerText;
    TextView seekBarLabel;
    TextView autoPanelButton;
    TextView manualPanelButton;
    SeekBar toolSeekBar;
    ImageView undoButton;
    BeautyView beautyView;
    ImageView blushStyle1;
    int screenWidth = 0;
    Mode currentMode = Mode.NONE;
    Mode landmarkSourceMode = Mode.NONE;
    boolean isLoading = true;
    boolean isSaving = false;
    boolean autoRunning = false;
    boolean helpShown = false;
    boolean adLoaded = false;
    boolean firstLaunch = false;
    boolean editingEnabled = true;
    boolean mouthOpen = true;
    boolean changesApplied = false;
    int toolPanelLevel = 1;
    int acnePanelLevel = 3;
    /**
     * Captured at construction, so later changes to toolPanelLevel do not affect this field.
     */
    int panelLevel = toolPanelLevel;
    Activity activity = this;
    int sampleSize = 3;
    int gridColumns = 4;

    /**
     * Preview callbacks only recompose and redraw. They do not change the stored color index.
     */
    class EyePreviewListener implements ColorAdapter.OnPreviewListener {
        @Override
        public void onPreview(int position) {
            BeautyActivity.this.beautyView.recompose();
            BeautyActivity.this.beautyView.invalidate();
        }
    }

    class EyeColorSelectedListener implements ColorAdapter.OnColorSelectedListener {
        @Override
        public void onColorSelected(int colorIndex) {
            BeautyActivity.this.eyeColorIndex = colorIndex;
            // The first selection builds the eye color layer on this thread. A selection made once
            // the layer exists re-renders it in a background task instead. Nothing is applied
            // while the image is still loading.
            if (!BeautyActivity.this.isLoading && !BeautyActivity.this.beautyView.eyeColorApplied) {
                BeautyActivity.this.beautyView.applyEyeColor();
            }
            if (!BeautyActivity.this.isLoading && BeautyActivity.this.beautyView.eyeColorApplied) {
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // waiting in the default serial queue.
                new EyeColorTask(BeautyActivity.this.beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    class LipPreviewListener implements ColorAdapter.OnPreviewListener {
        @Override
        public void onPreview(int position) {
            BeautyActivity.this.beautyView.recompose();
            BeautyActivity.this.beautyView.invalidate();
        }
    }

    class LipColorSelectedListener implements ColorAdapter.OnColorSelectedListener {
        @Override
        public void onColorSelected(int colorIndex) {
            BeautyActivity.this.lipColorIndex = colorIndex;
            // Same pattern as the eye color listener: build the lip layer once, then re-render it
            // off the UI thread on later picks.
            if (!BeautyActivity.this.isLoading && !BeautyActivity.this.beautyView.lipColorApplied) {
                BeautyActivity.this.beautyView.applyLipColor();
            }
            if (!BeautyActivity.this.isLoading && BeautyActivity.this.beautyView.lipColorApplied) {
                new LipColorTask(BeautyActivity.this.beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    class MakeupPreviewListener implements ColorAdapter.OnPreviewListener {
        @Override
        public void onPreview(int position) {
            BeautyActivity.this.beautyView.recompose();
            BeautyActivity.this.beautyView.invalidate();
        }
    }

    /** A draggable landmark marker; keeps the position it started from. */
    class LandmarkHandle {
        int radius;
        int x;
        int y;
        int originalX;
        int originalY;
        int color;
        int index;

        LandmarkHandle(int x, int y, int radius, int originalX, int originalY, int color, int index) {
            this.radius = radius;
            this.x = x;
            this.y = y;
            this.originalX = originalX;
            this.originalY = originalY;
            this.color = color;
            this.index = index;
        }
    }

    public enum Mode {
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

    // Shows the original image while the button is held down
    class CompareTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // getAction() 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP. Returning true below
            // consumes the DOWN, so this listener also receives the matching UP and the original
            // image is hidden again.
            if (event.getAction() == 0) {
                view.setPressed(true);
                BeautyActivity.this.beautyView.showOriginal = true;
                BeautyActivity.this.beautyView.invalidate();
            } else if (event.getAction() == 1) {
                view.setPressed(false);
                BeautyActivity.this.beautyView.showOriginal = false;
                // While a filter is active the displayed image is not recomposed here. Only the
                // showOriginal flag is cleared before the redraw.
                if (!BeautyActivity.this.effectFragment.getFilterState().isActive()) {
                    BeautyActivity.this.beautyView.recompose();
                }
                BeautyActivity.this.beautyView.invalidate();
            }
            return true;
        }
    }

    public void myClickHandler(View view) {
        int id = view.getId();
        // The outer checks split the ids three ways: the three apply buttons, the three cancel
        // buttons, and everything else.
        if (id != com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_action_apply
                && id != com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_action_apply_auto
                && id != com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_action_apply_color) {
            if (id != com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_action_cancel
                    && id != com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_action_cancel_auto
                    && id != com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_action_cancel_color) {
                if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_edit) {
                    ActionCounter.count++;
                    checkActionCount(ActionCounter.count);
                    showPanel(1);
                } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_filter) {
                    ActionCounter.count++;
                    checkActionCount(ActionCounter.count);
                    prepareFilterPanel();
                    showPanel(2);
                    EffectFragment.applyFilter(beautyView.beautySettings.filterIndex, beautyView.editedBitmap);
                } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_auto) {
                    ActionCounter.count++;
                    checkActionCount(ActionCounter.count);
                    currentMode = Mode.AUTO;
                    showPanel(3);
                    prepareAutoPanel();
                    // Auto beauty starts from slider 0. It is computed only when editing is
                    // enabled, loading has finished and no auto run is in progress.
                    autoSeekBar.setProgress(0);
                    beautyView.currentProgress = 0;
                    if (editingEnabled && !isLoading && !autoRunning) {
                        beautyView.getAutoBeautyBitmapFromBuffer();
                    }
                } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_skin) {
                    ActionCounter.count++;
                    checkActionCount(ActionCounter.count);
                    setPanelLevel(toolPanelLevel);
                    currentMode = Mode.SKIN;
                    showPanel(0);
                    // setVisibility takes View constants: 0 is VISIBLE, 4 is INVISIBLE and 8 is
                    // GONE. INVISIBLE hides the landmark button but keeps its layout space.
                    landmarkEditText.setVisibility(4);
                    toolSeekBar.setProgress(0);
                } else if (id != com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_acne
                        && id != com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_panel_auto
                        && id != com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_panel_manual) {
                    if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_slim) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        setPanelLevel(toolPanelLevel);
                        currentMode = Mode.SLIM;
                        showPanel(0);
                        landmarkEditText.setVisibility(4);
                        // The stored slim level is read into the slider only after loading has
                        // finished.
                        if (!isLoading) {
                            toolSeekBar.setProgress(beautyView.beautySettings.slimLevel);
                        }
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_eye_bag) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        setPanelLevel(toolPanelLevel);
                        currentMode = Mode.EYEBAG;
                        showPanel(0);
                        landmarkEditText.setVisibility(4);
                        toolSeekBar.setProgress(beautyView.beautySettings.eyeBagLevel);
                        beautyView.currentProgress = beautyView.beautySettings.eyeBagLevel;
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_enlarge) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        setPanelLevel(toolPanelLevel);
                        currentMode = Mode.ENLARGE;
                        showPanel(0);
                        landmarkEditText.setVisibility(4);
                        toolSeekBar.setProgress(beautyView.beautySettings.enlargeLevel);
                        beautyView.currentProgress = beautyView.beautySettings.enlargeLevel;
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_brighten) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        setPanelLevel(toolPanelLevel);
                        currentMode = Mode.BRIGHTEN;
                        showPanel(0);
                        landmarkEditText.setVisibility(4);
                        toolSeekBar.setProgress(beautyView.beautySettings.brightenLevel);
                        beautyView.currentProgress = beautyView.beautySettings.brightenLevel;
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_lips) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        landmarkEditText.setVisibility(0);
                        setPanelLevel(toolPanelLevel);
                        currentMode = Mode.LIP;
                        lipOptionsLayout.setVisibility(0);
                        blushStyleLayout.setVisibility(4);
                        showPanel(5);
                        // Every color tool opens with slider position 15, and the view's current
                        // progress is kept in step with it.
                        colorSeekBar.setProgress(15);
                        beautyView.currentProgress = 15;
                        loadLipColors();
                        // The adapter is loaded with the tool's palette, marks the last chosen
                        // color, and is then attached to the shared RecyclerView.
                        colorAdapter.setSelectedPosition(lipColorIndex);
                        colorRecyclerView.setAdapter(colorAdapter);
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_teeth) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        landmarkEditText.setVisibility(0);
                        setPanelLevel(toolPanelLevel);
                        currentMode = Mode.TEETH;
                        showPanel(0);
                        toolSeekBar.setProgress(0);
                        beautyView.currentProgress = 0;
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_eyecolor) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        landmarkEditText.setVisibility(0);
                        setPanelLevel(toolPanelLevel);
                        currentMode = Mode.EYECOLOR;
                        lipOptionsLayout.setVisibility(4);
                        blushStyleLayout.setVisibility(4);
                        showPanel(5);
                        colorSeekBar.setProgress(15);
                        beautyView.currentProgress = 15;
                        loadEyeColors();
                        colorAdapter.setSelectedPosition(eyeColorIndex);
                        colorRecyclerView.setAdapter(colorAdapter);
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_base) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        setPanelLevel(toolPanelLevel);
                        currentMode = Mode.BASE;
                        lipOptionsLayout.setVisibility(4);
                        blushStyleLayout.setVisibility(4);
                        showPanel(5);
                        landmarkEditText.setVisibility(4);
                        colorSeekBar.setProgress(15);
                        beautyView.currentProgress = 15;
                        loadBaseColors();
                        colorAdapter.setSelectedPosition(baseColorIndex);
                        colorRecyclerView.setAdapter(colorAdapter);
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_blush) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        setPanelLevel(toolPanelLevel);
                        currentMode = Mode.BLUSH;
                        lipOptionsLayout.setVisibility(4);
                        blushStyleLayout.setVisibility(0);
                        showPanel(5);
                        landmarkEditText.setVisibility(4);
                        colorSeekBar.setProgress(15);
                        beautyView.currentProgress = 15;
                        loadBlushColors();
                        colorAdapter.setSelectedPosition(blushColorIndex);
                        colorRecyclerView.setAdapter(colorAdapter);
                        // Opening blush always highlights style 1 and clears the other three style
                        // backgrounds.
                        blushStyle1.setBackgroundColor(getResources()
                                .getColor(com.welmeria.studeos.beautymakeupselfiecam.R.color.lib_footer_button_color_pressed));
                        blushStyle2.setBackgroundColor(0);
                        blushStyle3.setBackgroundColor(0);
                        blushStyle4.setBackgroundColor(0);
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_edit_reset) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        beautyView.setScaleMatrix(1);
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_save_image) {
                        showPanel(4);
                        new SaveImageTask().start(Integer.valueOf(3));
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_cancel_image) {
                        ActionCounter.count++;
                        confirmExit();
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_save_reset) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        // Reset paints the original bitmap over all three working images and
                        // clears every color layer, acne dab and applied flag, so no earlier edit
                        // survives.
                        beautyView.committedCanvas.drawBitmap(originalBitmap, 0.0F, 0.0F, null);
                        beautyView.editedCanvas.drawBitmap(originalBitmap, 0.0F, 0.0F, null);
                        beautyView.filterSourceCanvas.drawBitmap(originalBitmap, 0.0F, 0.0F, null);
                        beautyView.clearEyeColorLayer();
                        beautyView.clearLipColorLayer();
                        beautyView.clearBlushLayer();
                        if (beautyView.acneDabs != null && beautyView.acneDabs.size() > 0) {
                            beautyView.acneDabs.clear();
                        }
                        beautyView.beautySettings.reset();
                        // The filter choice goes back to index 0 together with the fragment's
                        // filter state.
                        savedFilterIndex = 0;
                        effectFragment.getFilterState().reset();
                        beautyView.skinApplied = false;
                        beautyView.slimApplied = false;
                        beautyView.enlargeApplied = false;
                        beautyView.brightenApplied = false;
                        beautyView.acneBrushReady = false;
                        showPanel(4);
                        beautyView.invalidate();
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.button_straighten_rotate_left) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        beautyView.setScaleMatrix(3);
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.button_straighten_rotate_right) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        beautyView.setScaleMatrix(2);
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.button_straighten_flip_horizontal) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        beautyView.setScaleMatrix(4);
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.button_straighten_flip_vertical) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        beautyView.setScaleMatrix(5);
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_undo) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        currentMode = Mode.ACNE;
                        if (beautyView.manualAcneMode) {
                            if (beautyView.acneDabs.size() > 0) {
                                // Undo removes only the most recently added acne dab. The
                                // remaining dabs are then re-applied from scratch and recomposed.
                                beautyView.acneDabs.remove(getLastElement(beautyView.acneDabs));
                            }
                            // The undo icon is shown disabled once no dabs remain.
                            if (beautyView.acneDabs.size() == 0) {
                                undoButton.setImageResource(com.welmeria.studeos.beautymakeupselfiecam.R.drawable.beauty_ic_undo_disabled);
                            }
                            beautyView.reapplyAcneDabs();
                            beautyView.recompose();
                            beautyView.invalidate();
                        }
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_help) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        // The help overlay is looked up and inflated lazily. attachToRoot is
                        // false, so it is added by hand.
                        if (mainLayout == null) {
                            mainLayout = (ViewGroup) findViewById(com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_main_layout);
                        }
                        if (acneHelpView == null) {
                            acneHelpView = getLayoutInflater()
                                    .inflate(com.welmeria.studeos.beautymakeupselfiecam.R.layout.beauty_acne_help, mainLayout,
                                    false);
                        }
                        // The view is added only while it has no parent, because adding a view
                        // that already has a parent throws IllegalStateException.
                        if (acneHelpView.getParent() == null) {
                            mainLayout.addView(acneHelpView);
                        }
                        if (acneHelpView.getVisibility() != 0) {
                            acneHelpView.setVisibility(0);
                        }
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_acne_help_layout) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        if (acneHelpView != null && acneHelpView.getVisibility() == 0) {
                            acneHelpView.setVisibility(8);
                        }
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_landmark_edit) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        if (currentMode.equals(Mode.EYECOLOR)) {
                            // Eye landmark editing needs both eye outlines and both iris centers.
                            // Otherwise the button does nothing.
                            if (beautyView.leftEyePoints == null || beautyView.leftEyePoints.size() == 0
                                    || beautyView.rightEyePoints == null || beautyView.rightEyePoints.size() == 0
                                    || beautyView.leftIrisCenter == null || beautyView.rightIrisCenter == null) {
                                return;
                            }
                        } else if (currentMode.equals(Mode.TEETH)) {
                            ActionCounter.count++;
                            checkActionCount(ActionCounter.count);
                            if (beautyView.innerLipPoints == null || beautyView.innerLipPoints.size() == 0) {
                                return;
                            }
                        } else if (currentMode.equals(Mode.LIP)) {
                            ActionCounter.count++;
                            checkActionCount(ActionCounter.count);
                            if (beautyView.innerLipPoints != null && beautyView.innerLipPoints.size() != 0
                                    && beautyView.outerLipPoints != null && beautyView.outerLipPoints.size() == 0) {
                                return;
                            }
                            return;
                        }
                        showPanel(0);
                        landmarkEditText.setVisibility(4);
                        if (screenWidth != 0) {
                            // The magnifier is one sixth of the screen width, or of the image
                            // width if the screen width is still 0. For a 1080 px screen it is
                            // 180, giving a 360 x 360 source square.
                            beautyView.magnifierSize = screenWidth / 6;
                        } else {
                            beautyView.magnifierSize = originalBitmap.getWidth() / 6;
                        }
                        if (beautyView.leftMagnifierRect == null) {
                            // For a 1080 px screen the left magnifier covers x 0..360 and the
                            // right one covers x 720..1080, both on the top edge. They are built
                            // once and then reused.
                            beautyView.leftMagnifierRect = new Rect(0, 0, beautyView.magnifierSize * 2,
                                    beautyView.magnifierSize * 2);
                        }
                        if (beautyView.rightMagnifierRect == null) {
                            beautyView.rightMagnifierRect = new Rect(screenWidth - beautyView.magnifierSize * 2, 0,
                                    screenWidth, beautyView.magnifierSize * 2);
                        }
                        if (beautyView.magnifierDrawRect == null) {
                            beautyView.magnifierDrawRect = new RectF();
                        }
                        if (beautyView.magnifierSourceRect == null) {
                            beautyView.magnifierSourceRect = new RectF();
                        }
                        if (beautyView.magnifierClipRect == null) {
                            beautyView.magnifierClipRect = new Rect();
                        }
                        if (beautyView.landmarkPaint == null) {
                            beautyView.landmarkPaint = new Paint();
                        }
                        // -1 is Color.WHITE. The handles are drawn filled and anti-aliased.
                        beautyView.landmarkPaint.setColor(-1);
                        beautyView.landmarkPaint.setStrokeWidth(1.0F);
                        beautyView.landmarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        beautyView.landmarkPaint.setAntiAlias(true);
                        if (currentMode.equals(Mode.EYECOLOR)) {
                            ActionCounter.count++;
                            checkActionCount(ActionCounter.count);
                            seekBarLabel.setText(com.welmeria.studeos.beautymakeupselfiecam.R.string.iris);
                            toolSeekBar.setProgress(12);
                            landmarkSourceMode = Mode.EYECOLOR;
                            currentMode = Mode.LANDMARK;
                            // LinkedHashSet keeps the handles in insertion order: left iris, left
                            // eye points, right iris, right eye points.
                            beautyView.landmarkHandles = new LinkedHashSet<>(14);
                            beautyView.activeHandles = new SparseArray<>(1);
                            beautyView.touchedHandles = new HashSet<>(1);
                            if (beautyView.leftIrisCenter != null) {
                                // Iris handles use index -1, color -256 (Color.YELLOW) and radius
                                // eyeSize / 5. The eye contour points get radius 5 and white.
                                beautyView.landmarkHandles.add(new LandmarkHandle(beautyView.leftIrisCenter.x,
                                        beautyView.leftIrisCenter.y, beautyView.eyeSize / 5, beautyView.leftIrisCenter.x,
                                        beautyView.leftIrisCenter.y, -256, -1));
                            }
                            if (beautyView.leftEyePoints != null) {
                                for (LandmarkPoint point : beautyView.leftEyePoints) {
                                    beautyView.landmarkHandles.add(new LandmarkHandle((int) point.getPoint().x,
                                            (int) point.getPoint().y, 5, (int) point.getPoint().x,
                                            (int) point.getPoint().y, -1, point.getIndex()));
                                }
                            }
                            if (beautyView.rightIrisCenter != null) {
                                beautyView.landmarkHandles.add(new LandmarkHandle(beautyView.rightIrisCenter.x,
                                        beautyView.rightIrisCenter.y, beautyView.eyeSize / 5, beautyView.rightIrisCenter.x,
                                        beautyView.rightIrisCenter.y, -256, -1));
                            }
                            if (beautyView.rightEyePoints != null) {
                                for (LandmarkPoint point : beautyView.rightEyePoints) {
                                    beautyView.landmarkHandles.add(new LandmarkHandle((int) point.getPoint().x,
                                            (int) point.getPoint().y, 5, (int) point.getPoint().x,
                                            (int) point.getPoint().y, -1, point.getIndex()));
                                }
                            }
                            // The current eye points and iris centers are copied into
                            // beautySettings, each only when both sides exist. The eye point lists
                            // are copied only when they are non-empty.
                            if (beautyView.beautySettings.leftEyePoints != null && beautyView.leftEyePoints != null
                                    && beautyView.leftEyePoints.size() != 0) {
                                beautyView.beautySettings.leftEyePoints.clear();
                                beautyView.beautySettings.leftEyePoints.addAll(beautyView.leftEyePoints);
                            }
                            if (beautyView.beautySettings.rightEyePoints != null && beautyView.rightEyePoints != null
                                    && beautyView.rightEyePoints.size() != 0) {
                                beautyView.beautySettings.rightEyePoints.clear();
                                beautyView.beautySettings.rightEyePoints.addAll(beautyView.rightEyePoints);
                            }
                            if (beautyView.beautySettings.leftIrisCenter != null && beautyView.leftIrisCenter != null) {
                                beautyView.beautySettings.leftIrisCenter.x = beautyView.leftIrisCenter.x;
                                beautyView.beautySettings.leftIrisCenter.y = beautyView.leftIrisCenter.y;
                            }
                            if (beautyView.beautySettings.rightIrisCenter != null && beautyView.rightIrisCenter != null) {
                                beautyView.beautySettings.rightIrisCenter.x = beautyView.rightIrisCenter.x;
                                beautyView.beautySettings.rightIrisCenter.y = beautyView.rightIrisCenter.y;
                            }
                            beautyView.invalidate();
                        } else if (currentMode.equals(Mode.LIP)) {
                            // Lip and teeth editing hide the intensity slider. Only the eye editor
                            // uses it, preset to 12 with the iris label.
                            seekBarLabel.setVisibility(4);
                            toolSeekBar.setVisibility(4);
                            landmarkSourceMode = Mode.LIP;
                            currentMode = Mode.LANDMARK;
                            beautyView.landmarkHandles = new LinkedHashSet<>(20);
                            beautyView.activeHandles = new SparseArray<>(1);
                            beautyView.touchedHandles = new HashSet<>(1);
                            if (beautyView.outerLipPoints != null) {
                                for (LandmarkPoint point : beautyView.outerLipPoints) {
                                    // -16776961 is Color.BLUE for outer lip points. -16711681 is
                                    // Color.CYAN for inner lip points.
                                    beautyView.landmarkHandles.add(new LandmarkHandle((int) point.getPoint().x,
                                            (int) point.getPoint().y, 5, (int) point.getPoint().x,
                                            (int) point.getPoint().y, -16776961, point.getIndex()));
                                }
                                if (beautyView.beautySettings.outerLipPoints != null) {
                                    beautyView.beautySettings.outerLipPoints.clear();
                                    beautyView.beautySettings.outerLipPoints.addAll(beautyView.outerLipPoints);
                                }
                            }
                            if (beautyView.innerLipPoints != null) {
                                for (LandmarkPoint point : beautyView.innerLipPoints) {
                                    beautyView.landmarkHandles.add(new LandmarkHandle((int) point.getPoint().x,
                                            (int) point.getPoint().y, 5, (int) point.getPoint().x,
                                            (int) point.getPoint().y, -16711681, point.getIndex()));
                                }
                                if (beautyView.beautySettings.innerLipPoints != null) {
                                    beautyView.beautySettings.innerLipPoints.clear();
                                    beautyView.beautySettings.innerLipPoints.addAll(beautyView.innerLipPoints);
                                }
                            }
                            beautyView.invalidate();
                        } else if (currentMode.equals(Mode.TEETH)) {
                            seekBarLabel.setVisibility(4);
                            toolSeekBar.setVisibility(4);
                            landmarkSourceMode = Mode.TEETH;
                            currentMode = Mode.LANDMARK;
                            beautyView.landmarkHandles = new LinkedHashSet<>(8);
                            beautyView.activeHandles = new SparseArray<>(1);
                            beautyView.touchedHandles = new HashSet<>(1);
                            // If no inner lip points exist, the teeth tool reopens its normal
                            // panel with the slider visible, and the mode drops back to TEETH
                            // instead of LANDMARK.
                            if (beautyView.innerLipPoints != null && beautyView.innerLipPoints.size() != 0) {
                                if (beautyView.innerLipPoints != null) {
                                    for (LandmarkPoint point : beautyView.innerLipPoints) {
                                        beautyView.landmarkHandles.add(new LandmarkHandle((int) point.getPoint().x,
                                                (int) point.getPoint().y, 5, (int) point.getPoint().x,
                                                (int) point.getPoint().y, -16711681, point.getIndex()));
                                    }
                                    if (beautyView.beautySettings.innerLipPoints != null) {
                                        beautyView.beautySettings.innerLipPoints.clear();
                                        beautyView.beautySettings.innerLipPoints.addAll(beautyView.innerLipPoints);
                                    }
                                }
                                beautyView.invalidate();
                            } else {
                                showPanel(0);
                                seekBarLabel.setVisibility(0);
                                toolSeekBar.setVisibility(0);
                                currentMode = Mode.TEETH;
                            }
                        }
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_action_switch_mouth) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        // The switch's checked state decides whether the mouth is treated as open
                        // or closed. mouthOpen is kept in step with the label.
                        if (mouthSwitch.isChecked()) {
                            mouthStateText.setText(com.welmeria.studeos.beautymakeupselfiecam.R.string.mouth_open);
                            mouthOpen = true;
                        } else {
                            mouthStateText.setText(com.welmeria.studeos.beautymakeupselfiecam.R.string.mouth_closed);
                            mouthOpen = false;
                        }
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.blush_style_1) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        blushStyle1.setBackgroundColor(getResources()
                                .getColor(com.welmeria.studeos.beautymakeupselfiecam.R.color.lib_footer_button_color_pressed));
                        blushStyle2.setBackgroundColor(0);
                        blushStyle3.setBackgroundColor(0);
                        blushStyle4.setBackgroundColor(0);
                        // Each style button highlights only itself, sets the style and re-renders
                        // the blush in a background task.
                        beautyView.setBlushStyle(1);
                        new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.blush_style_2) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        blushStyle1.setBackgroundColor(0);
                        blushStyle2.setBackgroundColor(getResources()
                                .getColor(com.welmeria.studeos.beautymakeupselfiecam.R.color.lib_footer_button_color_pressed));
                        blushStyle3.setBackgroundColor(0);
                        blushStyle4.setBackgroundColor(0);
                        beautyView.setBlushStyle(2);
                        new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.blush_style_3) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        blushStyle1.setBackgroundColor(0);
                        blushStyle2.setBackgroundColor(0);
                        blushStyle3.setBackgroundColor(getResources()
                                .getColor(com.welmeria.studeos.beautymakeupselfiecam.R.color.lib_footer_button_color_pressed));
                        blushStyle4.setBackgroundColor(0);
                        beautyView.setBlushStyle(3);
                        new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.blush_style_4) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        blushStyle1.setBackgroundColor(0);
                        blushStyle2.setBackgroundColor(0);
                        blushStyle3.setBackgroundColor(0);
                        blushStyle4.setBackgroundColor(getResources()
                                .getColor(com.welmeria.studeos.beautymakeupselfiecam.R.color.lib_footer_button_color_pressed));
                        beautyView.setBlushStyle(4);
                        new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        // Any id not handled above is forwarded to the effect fragment. Its own
                        // cancel and OK buttons also return this screen to panel 4.
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        if (effectFragment != null) {
                            effectFragment.myClickHandler(id);
                        }
                        if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.button_lib_cancel
                                || id == com.welmeria.studeos.beautymakeupselfiecam.R.id.button_lib_ok) {
                            showPanel(4);
                        }
                    }
                } else {
                    // Acne button and the auto/manual acne panels
                    ActionCounter.count++;
                    checkActionCount(ActionCounter.count);
                    if (beautyView.acneWorkBitmap == null || beautyView.acneWorkBitmap.isRecycled()) {
                        // The acne working and result bitmaps are mutable ARGB_8888 copies of the
                        // committed image. They are created lazily and recreated whenever they are
                        // missing or have been recycled.
                        beautyView.acneWorkBitmap = beautyView.committedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    if (beautyView.acneResultBitmap == null || beautyView.acneResultBitmap.isRecycled()) {
                        beautyView.acneResultBitmap = beautyView.committedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    manualPanelButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            com.welmeria.studeos.beautymakeupselfiecam.R.drawable.beauty_ic_manual_manual, 0, 0);
                    autoPanelButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            com.welmeria.studeos.beautymakeupselfiecam.R.drawable.beauty_ic_filter, 0, 0);
                    undoButton.setImageResource(com.welmeria.studeos.beautymakeupselfiecam.R.drawable.beauty_ic_undo_disabled);
                    // 1 when the acne tool button itself was pressed, 0 when the auto or manual
                    // panel button was pressed.
                    int acneButtonPressed;
                    if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_button_acne) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        setPanelLevel(acnePanelLevel);
                        currentMode = Mode.ACNE;
                        showPanel(0);
                        landmarkEditText.setVisibility(4);
                        acneButtonPressed = 1;
                    } else {
                        acneButtonPressed = 0;
                    }
                    // The auto acne panel turns off manual mode and resets the brush slider and
                    // the view progress to 0.
                    if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_panel_auto) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        beautyView.manualAcneMode = false;
                        manualPanelButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                com.welmeria.studeos.beautymakeupselfiecam.R.drawable.beauty_ic_manual_manual_disabled,
                                0, 0);
                        autoPanelButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                com.welmeria.studeos.beautymakeupselfiecam.R.drawable.beauty_ic_manual_auto, 0, 0);
                        undoButton.setImageResource(com.welmeria.studeos.beautymakeupselfiecam.R.drawable.beauty_ic_undo_disabled);
                        brushSizeSeekBar.setProgress(0);
                        beautyView.currentProgress = 0;
                    } else if (id == com.welmeria.studeos.beautymakeupselfiecam.R.id.beauty_panel_manual
                            || acneButtonPressed != 0) {
                        ActionCounter.count++;
                        checkActionCount(ActionCounter.count);
                        if (editingEnabled) {
                            // Entering the acne tool redraws the edited image from the committed
                            // image, or from filterSource when a filter is active. Switching
                            // panels redraws it from the acne working bitmap. In every case the
                            // current filter is then re-applied.
                            if (acneButtonPressed != 0 && !effectFragment.getFilterState().isActive()) {
                                beautyView.editedCanvas.drawBitmap(beautyView.committedBitmap, 0.0F, 0.0F,
                                        beautyView.bitmapPaint);
                                EffectFragment.applyFilter(beautyView.beautySettings.filterIndex, beautyView.editedBitmap);
                            } else if (acneButtonPressed != 0 && effectFragment.getFilterState().isActive()) {
                                beautyView.editedCanvas.drawBitmap(beautyView.filterSourceBitmap, 0.0F, 0.0F,
                                        beautyView.bitmapPaint);
                                EffectFragment.applyFilter(beautyView.beautySettings.filterIndex, beautyView.editedBitmap);
                            } else if (acneButtonPressed == 0) {
                                if (beautyView.acneWorkBitmap != null && !beautyView.acneWorkBitmap.isRecycled()) {
                                    beautyView.editedCanvas.drawBitmap(beautyView.acneWorkBitmap, 0.0F, 0.0F,
                                            beautyView.bitmapPaint);
                                }
                                EffectFragment.applyFilter(beautyView.beautySettings.filterIndex, beautyView.editedBitmap);
                            } else if (acneButtonPressed == 0 && effectFragment.getFilterState().isActive()) {
                                beautyView.editedCanvas.drawBitmap(beautyView.filterSourceBitmap, 0.0F, 0.0F,
                                        beautyView.bitmapPaint);
                                EffectFragment.applyFilter(beautyView.beautySettings.filterIndex, beautyView.editedBitmap);
                            }
                        }
                        beautyView.manualAcneMode = true;
                        // The brush is initialized only once. After that the slider is rebuilt
                        // from the saved radius.
                        if (beautyView.acneBrushReady) {
                            ActionCounter.count++;
                            checkActionCount(ActionCounter.count);
                            // Converts the stored brush radius back to a slider position: (radius
                            // * displayScale - 10) * 2, truncated before doubling. For example,
                            // radius 10 at displayScale 2 gives (20 - 10) * 2 = 20.
                            brushSizeSeekBar.setProgress((int) (beautyView.brushRadius * beautyView.displayScale - 10.0F) * 2);
                        } else {
                            ActionCounter.count++;
                            checkActionCount(ActionCounter.count);
                            beautyView.initAcneBrush();
                            // The first-time default position pairs with the 17 px radius set just
                            // below.
                            brushSizeSeekBar.setProgress(15);
                            // The radius is kept in image pixels so that it covers about 17 screen
                            // pixels. At displayScale 0.5 that is 34 image pixels.
                            beautyView.brushRadius = (int) (17.0F / beautyView.displayScale);
                        }
                        // Undo becomes available again if dabs from an earlier manual session
                        // remain.
                        if (beautyView.acneDabs != null && beautyView.acneDabs.size() > 0) {
                            ActionCounter.count++;
                            checkActionCount(ActionCounter.count);
                            undoButton.setImageResource(com.welmeria.studeos.beautymakeupselfiecam.R.drawable.beauty_ic_undo);
                        }
                    }
                }
            } else if (currentMode.equals(Mode.LANDMARK)) {
                seekBarLabel.setText(com.welmeria.studeos.beautymakeupselfiecam.R.string.intensity);
                finishCancel();
            } else {
                // Cancel: restore the last committed image
                showPanel(4);
                if (editingEnabled) {
                    // The current filter index is captured before finishCancel runs, so a later
                    // apply can put it back.
                    savedFilterIndex = beautyView.beautySettings.filterIndex;
                    finishCancel();
                    // With a filter active, the filter is re-run from the restored committed
                    // image. Without a filter, both the edited and the filter-source images are
                    // reset straight to the committed image.
                    if (effectFragment.getFilterState().isActive()) {
                        beautyView.editedCanvas.drawBitmap(beautyView.committedBitmap, 0.0F, 0.0F, beautyView.bitmapPaint);
                        effectFragment.refreshFilter();
                    } else {
                        beautyView.editedCanvas.drawBitmap(beautyView.committedBitmap, 0.0F, 0.0F, beautyView.bitmapPaint);
                        beautyView.filterSourceCanvas.drawBitmap(beautyView.committedBitmap, 0.0F, 0.0F,
                                beautyView.bitmapPaint);
                    }
                    EffectFragment.applyFilter(beautyView.beautySettings.filterIndex, beautyView.filterSourceBitmap);
                    // Apply and cancel both reset the view to the full image size.
                    beautyView.setImageSize(imageWidth, imageHeight);
                    changesApplied = false;
                    currentMode = Mode.CANCEL;
                }
            }
        } else if (currentMode.equals(Mode.LANDMARK)) {
            seekBarLabel.setText(com.welmeria.studeos.beautymakeupselfiecam.R.string.intensity);
            finishApply();
        } else {
            // Apply: commit the edited image
            showPanel(4);
            if (editingEnabled) {
                // Apply restores the filter index saved when the panel was entered. Cancel saves
                // it the same way.
                beautyView.beautySettings.filterIndex = savedFilterIndex;
                // While auto beauty is still running in AUTO mode, apply does not commit anything.
                if (!autoRunning || !currentMode.equals(Mode.AUTO)) {
                    // Acne edits live in acneResultBitmap, so that bitmap is written into both the
                    // committed and the edited images.
                    if (currentMode.equals(Mode.ACNE) && beautyView.acneResultBitmap != null
                            && !beautyView.acneResultBitmap.isRecycled()) {
                        beautyView.committedCanvas.drawBitmap(beautyView.acneResultBitmap, 0.0F, 0.0F,
                                beautyView.bitmapPaint);
                        beautyView.editedCanvas.drawBitmap(beautyView.acneResultBitmap, 0.0F, 0.0F,
                                beautyView.bitmapPaint);
                    }
                    // Other tools commit the edited bitmap. filterSource is then refreshed from
                    // the committed result, so this order must be kept, or the filter source would
                    // hold the previous commit.
                    if (!currentMode.equals(Mode.ACNE)) {
                        beautyView.committedCanvas.drawBitmap(beautyView.editedBitmap, 0.0F, 0.0F, beautyView.bitmapPaint);
                        beautyView.filterSourceCanvas.drawBitmap(beautyView.committedBitmap, 0.0F, 0.0F,
                                beautyView.bitmapPaint);
                    }
                    finishApply();
                    // The filter is re-run on the new committed image only for non-acne tools.
                    if (effectFragment.getFilterState().isActive() && !currentMode.equals(Mode.ACNE)) {
                        effectFragment.refreshFilter();
                    }
                    changesApplied = true;
                    currentMode = Mode.APPLY;
                    beautyView.setImageSize(imageWidth, imageHeight);
                }
            }
        }
    }
}
