package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.welmeria.studeos.beautymakeupselfiecam.imagesavelib.SaveImageActivity;
import com.welmeria.studeos.beautymakeupselfiecam.lyrebirdlibrary.EffectFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import unnamed.AdCounter;
import unnamed.BackgroundTask;
import unnamed.BeautyRenderer;
import unnamed.BrushDab;
import unnamed.ColorPalette;
import unnamed.FaceData;
import unnamed.FacePart;
import unnamed.ColorCircleAdapter;
import unnamed.ParticleEmitter;
import unnamed.PremiumChecker;
import unnamed.SizeModifier;
import unnamed.BaseActivity;
import unnamed.ImageLoader;
import unnamed.ColorStripAdapter;

/**
 * Every tool runs through inner classes that reach these fields directly: the AsyncTasks read
 * brushSize, the palette indices and the dialogs from here, and BeautyView reads currentMode,
 * previousMode and sourceBitmap. A field renamed or repurposed here therefore affects code
 * throughout the class, not just the methods near it.
 */
public class BeautyActivity extends BaseActivity
{
    /**
     * Log tag built from the simple class name; showInterstitialAd logs under its own literal tag
     * instead of this one.
     */
    final String   logTag =  BeautyActivity.class.getSimpleName();

    // data
    public static String modelPath = null;
    /**
     * The decoded source image. In the code shown it is only read: BeautyView copies it three
     * times, reset-all draws it back into every bitmap, the first background tasks start from it,
     * and onDraw shows it while the compare button is held.
     */
    Bitmap sourceBitmap; // source image
    /**
     * Flat landmark array for the chosen face, turned into point lists through FaceData; it is
     * saved with the instance state so a recreated screen can skip detection.
     */
    int[] faceLandmarks; // face landmark data points
    /**
     * Corners of the largest face as left, top, right, bottom, in that index order, which is how
     * the area formula in loadFaceData reads them.
     */
    int[] faceBounds; // position of the face

    /**
     * Aliases of this activity, kept for use inside the inner classes, listeners and dialogs.
     */
    Context context = this;
    Activity activity = this;
    /**
     * Display size in pixels, read once in onCreate. screenWidth sizes the magnifier squares and
     * anchors the right one, and stays 0 until onCreate sets it.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * currentMode decides which case the slider release and the apply and cancel buttons take;
     * previousMode remembers which colour or teeth tool opened LANDMARK, so finishApply and
     * finishCancel can return to that tool and its panel.
     */
    BeautyMode currentMode = BeautyMode.NONE, previousMode = BeautyMode.NONE; // current mode
    /**
     * The ModeSwitchMap table is built from these ordinals, so adding or reordering constants
     * changes its size and entries. APPLY, CANCEL and NONE make onDraw show the untouched source
     * while comparing.
     */
    public enum BeautyMode
    {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH
    }

    /**
     * undoButton shows whether acne undo is available; the four blush style buttons mark the
     * chosen style with a pressed background colour.
     */
    ImageView undoButton, blushStyle1,blushStyle2,blushStyle3,blushStyle4;
    /**
     * Holds editSeekBar; setPanelMode shows it for slider tools and hides it for the acne panel.
     */
    View seekBarContainer;

    /**
     * The drawing view, created in onCreate only after sourceBitmap is decoded; it stays null when
     * decoding fails and the screen finishes.
     */
    BeautyView canvasView;
    ViewGroup containerLayout;
    /**
     * toolbar is animated opposite to the panel flipper; autoManualContainer and customContainer
     * hold the acne auto/manual switch and its own slider.
     */
    View  toolbar, autoManualContainer, straightenFooter, customContainer;
    /**
     * Acne help overlay, inflated on the first help click and afterwards only shown or hidden.
     */
    View acneHelpView;


    /**
     * Made clickable in onCreate so taps on its empty areas are consumed there.
     */
    ViewGroup mainContainer;
    /**
     * All four bars share seekBarListener and run from 0 to 25; for most tools the released value
     * becomes brushSize.
     */
    SeekBar editSeekBar, customSeekBar, autoSeekBar, colorSeekBar;
    /**
     * fadeInAnimation is loaded from bottom_down and fadeOutAnimation from bottom_up; switchPanel
     * plays fadeOutAnimation on the flipper when opening a panel and fadeInAnimation when closing
     * it.
     */
    Animation fadeInAnimation, fadeOutAnimation;
    /**
     * mouthLabel follows the mouth switch, editLabel shows the intensity or iris text, and
     * autoPanelButton and manualPanelButton swap their icons to show which acne mode is on.
     */
    TextView mouthLabel, editLabel, customEditLabel, autoPanelButton, manualPanelButton, landmarkButton;
    /**
     * Holds the mouth switch row; visible only for the lip tool.
     */
    LinearLayout colorToggleContainer;
    /**
     * Holds the four blush style buttons; visible only for the blush tool.
     */
    LinearLayout blushPanel;
    /**
     * busy stays true until face analysis succeeds; acneDetecting, acneRunning and autoPending
     * mark that the acne, smoothing or auto-beauty task is running. autoPending2, colorApplied and
     * acnePending mark a slider release that arrived while its task ran, so that task's post step
     * applies it. autoHintShown limits the intro animation to once per auto session.
     */
    boolean busy = true, acneDetecting = false, acneRunning = false, autoPending = false, autoPending2 = false, autoHintShown = false, colorApplied = false, acnePending = false;
    /**
     * Container of the effect fragment, made clickable so touches stop there.
     */
    View effectContainer;
    /**
     * Bottom panel flipper; see switchPanel for the child indices the callers use.
     */
    ViewFlipper viewFlipper;

    /**
     * mouthOpen makes LipColorTask clear the inner-lip area from the colour layer. analysisReady
     * turns false when no face is found, after which every tool shows the detectFailed toast
     * instead of running.
     */
    boolean mouthOpen = true, analysisReady = true;
    /**
     * All five are non-cancelable progress dialogs. faceDetectDialog appears when a slider is
     * released during analysis, loadingDialog wraps the tool tasks, acneDialog and autoDialog wrap
     * the acne and auto layers, and saveDialog carries the smoothingFace text for the SKIN slider.
     */
    ProgressDialog faceDetectDialog, acneDialog, autoDialog, loadingDialog, saveDialog;
    TextView actionLabel;
    /**
     * Mouth open/closed switch of the lip panel.
     */
    Switch mouthSwitch;

    /**
     * The latest background tasks, kept so startSmoothing, startAcneRemoval and startAutoBeauty
     * can cancel a running one before starting its replacement.
     */
    AcneTask acneTask;
    AutoBeautyTask faceTask;
    ProcessImageTask imageTask;

    /**
     * adapter is replaced by each load*Colors call and set on colorList, so only one colour tool's
     * palette is live at a time.
     */
    ColorCircleAdapter adapter;
    /**
     * Adapter of the filter strip, built in setupColorPicker.
     */
    ColorStripAdapter colorPicker;
    /**
     * Holds the last save dialog built by showSaveDialog.
     */
    AlertDialog effectController;

    int colorIndex;
    int styleIndex;
    int skinValue;
    int toneValue;
    /**
     * Value from the filter strip's select listener; saved under the selectedFilterIndex key.
     */
    int intensityValue;
    /**
     * Blush palette index, set by its colour adapter and read by ApplyMaskTask on a background
     * thread.
     */
    int blushIndex;
    /**
     * Foundation palette index, set by its colour adapter and read by MakeupTask.
     */
    int baseColorIndex;
    /**
     * Filter shown in the preview. refreshPreview applies this one, while mainState.filterIndex
     * keeps the filter of the last apply, and cancel copies that value back here.
     */
    int filterIndex;
    // size of the canvas view, kept by its onSizeChanged
    int viewHeight;
    int viewWidth;


    /**
     * Connects to the system media scanner when built and, once connected, asks it to scan one
     * file path. The connection is closed in the completion callback, so each instance handles a
     * single scan and is not reused.
     */
    final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        /**
         * Connection that calls back into this client.
         */
        private MediaScannerConnection scanner;

        /**
         * Absolute path of the file to scan.
         */
        private String filePath;

        private String mimeType;

        /**
         * Only the file's absolute path is stored; the String argument is not kept. connect
         * returns at once, and the scan itself is started later from onMediaScannerConnected.
         */
        public MediaScanClient(Context context, File file, String s)
        {
            super();
            filePath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected()
        {
            // Runs only after connect has finished, which is why scanning is not started in the
            // constructor.
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String s, Uri uri)
        {
            // Closes the connection once the single scan is done.
            scanner.disconnect();
        }
    }

    /**
     * Case numbers of the finishApply/finishCancel switches, by BeautyMode ordinal; 0 (no case) for
     * NONE, APPLY and CANCEL. Read from the case bodies: 1 restores the landmark source mode, 2
     * drops the auto layers, 4 restarts all but smoothing, 6 clears the acne dabs, 7 the eye-bag
     * layers; the other tools follow in the slider handler's order.
     */
    static final class ModeSwitchMap {
        /**
         * Zero-filled array sized to the whole enum, so every ordinal indexes it; an ordinal left
         * at 0 falls to the default branch of both switches.
         */
        static final int[] caseIndex = new int[BeautyMode.values().length];

        static {
            // The position in this list fixes the case number, so reordering it renumbers the
            // cases of both finishApply and finishCancel, which must then be changed together.
            BeautyMode[] order = {BeautyMode.LANDMARK, BeautyMode.AUTO, BeautyMode.FILTER, BeautyMode.SKIN,
                    BeautyMode.SLIM, BeautyMode.ACNE, BeautyMode.EYEBAG, BeautyMode.ENLARGE, BeautyMode.BRIGHTEN,
                    BeautyMode.LIP, BeautyMode.BLUSH, BeautyMode.BASE, BeautyMode.EYECOLOR, BeautyMode.TEETH};
            for (int i = 0; i < order.length; i++) {
                // i + 1 keeps 0 free for the modes not listed. For example, LANDMARK at position 0
                // gets case 1 and TEETH at position 13 gets case 14.
                caseIndex[order[i].ordinal()] = i + 1;
            }
        }
    }

    /**
     * Interstitial ad, loaded in onCreate and loaded again after each close.
     */
    private InterstitialAd interstitialAd;
    /**
     * Banner ad from the layout; onDestroy removes its views and destroys it.
     */
    AdView adView;

    /**
     * Plays the intro sound and starts a particle burst drawn over canvasView. Both callers set
     * autoHintShown right after, so it plays once per auto session.
     */
    private void playIntroAnimation() {


        // MediaPlayer.create prepares the player from the raw resource, so start can follow
        // without a separate prepare step.
        MediaPlayer player = MediaPlayer.create(context, R.raw.anim_sound);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Releasing in the completion callback frees the native player once the sound
                // ends, since no field keeps a reference to it.
                mp.release();
            }
        });
        player.start();

        // The emitter is built, configured and started in one chain; its settings are passed as
        // they stand.
        new ParticleEmitter(
                this,
                50,
                R.drawable.beauty_ic_manual_anim,
                1000L)

                .setSpeedRange(-0.1f, 0.1f ,-0.1f, 0.02f)
                .setAcceleration(3.0E-6f, 90)
                .setRotationRange(0, 360)
                .setRotationSpeed(360f)
                .setFadeOut(200L)
                .addModifier(new SizeModifier(
                        0.0f,1.5f,
                        0,1500))
                .emit((canvasView),50);
    }

    /**
     * Saves only the landmark arrays, the task flags and a few view values; bitmaps and unapplied
     * edits are not stored. onCreate reads the same keys back, so each key written here must match
     * its read there.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Both arrays are null until detection has found a face; onCreate trusts them only when
        // both come back non-null.
        savedInstanceState.putIntArray("faceLandmarks", faceLandmarks);
        savedInstanceState.putIntArray("faceRect", faceBounds);

        // The flags are written as they are at this moment; when a restored analysis succeeds,
        // loadFaceData and the tasks that onAnalysisDone starts set them again.
        savedInstanceState.putBoolean("isFaceDetecting", busy);
        savedInstanceState.putBoolean("isAcneDetecting", acneDetecting);
        savedInstanceState.putBoolean("isSmoothDetecting", acneRunning);
        savedInstanceState.putBoolean("isBeautyDetecting", autoPending);

        // intensityValue goes under the selectedFilterIndex key and is restored into the same
        // field.
        savedInstanceState.putInt("selectedFilterIndex", intensityValue);
        // hasFace and isErasing pick the corner the magnifier uses in drawBrushRegion; the keys
        // keep their stored spelling and must be read back with the same strings.
        savedInstanceState.putBoolean("isDrawedLeft", canvasView.mainState.hasFace);
        savedInstanceState.putBoolean("isDrawedRgiht", canvasView.mainState.isErasing);
        // The filter of the last apply, restored into mainState so the preview keeps it.
        savedInstanceState.putInt("savedFilterIndex", canvasView.mainState.filterIndex);
        // irisSearchPending is stored so a recreated screen does not run the iris search again.
        savedInstanceState.putBoolean("isFirstTime", canvasView.irisSearchPending);
    }


    /**
     * Created or found by ensureEffectFragment; the filter panel, the compare button and
     * refreshPreview all reach it, so it must exist before the first draw.
     */
    EffectFragment effectFragment;
    /**
     * Shared RecyclerView that each colour tool gives its own adapter.
     */
    RecyclerView colorList;
    /**
     * One listener instance serves all four seek bars; it acts on currentMode, not on which bar
     * moved.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeHandler();

    /**
     * Builds the screen in a fixed order: window flags, dialogs, the decoded image, the view and
     * its face data, then the panels. The image must be decoded before BeautyView is created,
     * because the view's field initializers copy sourceBitmap, and the face data must be loaded
     * before the sliders are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to come before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Full-screen flag, set before the content view is added.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // The layout supplies every view looked up below.
        setContentView(R.layout.activity_beauty);

        // Kept for reading the display size once the face data is loaded.
        WindowManager wm = getWindowManager();

        // Shown from the slider handler while analysis runs, and dismissed by onAnalysisDone.
        faceDetectDialog = new ProgressDialog(this);
        faceDetectDialog.setMessage(getString(R.string.detectFace));
        faceDetectDialog.setCancelable(false);

        // Starts loading early so an ad can be ready by the time the click counter reaches 6.
        loadInterstitialAd();

        // Shared by the tool tasks: each shows it in onPreExecute and dismisses it after
        // refreshing the preview. SlimTask swaps its text for the duration of a run.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.pleaseWait));
        loadingDialog.setCancelable(false);

        // Shown while an acne result is pending or being drawn.
        acneDialog = new ProgressDialog(this);
        acneDialog.setMessage(getString(R.string.detectAcne));
        acneDialog.setCancelable(false);

        // Shown while an auto-beauty result is pending or being drawn.
        autoDialog = new ProgressDialog(this);
        autoDialog.setMessage(getString(R.string.beautifyFace));
        autoDialog.setCancelable(false);

        // Carries the smoothingFace text and is used only by the SKIN and FILTER slider handling
        // and by ProcessImageTask, not by the save task, which makes its own dialog.
        saveDialog = new ProgressDialog(this);
        saveDialog.setMessage(getString(R.string.smoothingFace));
        saveDialog.setCancelable(false);

        // load source image
        Bundle extras = getIntent().getExtras();

        // The path and size limit come from the launching intent, so extras must be present. The
        // two one-element arrays are passed to the decoder and not read afterwards.
        String rotatedImagePath = extras.getString("selectedImagePath");
        sourceBitmap = ImageLoader.decodeBitmap(rotatedImagePath, extras.getInt("MAX_SIZE"), new int[1], new int[1]);
        // On a failed decode the screen shows a toast and finishes; the rest of onCreate is
        // skipped, so every view field stays null.
        if (sourceBitmap == null)
        {
            Toast toast = Toast.makeText(context, R.string.save_image_lib_loading_error_message, Toast.LENGTH_LONG);
            // Centres the toast and halves its default offsets.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        }
        else
        {
            // Created before the saved state is read, because the restore writes into the view's
            // mainState and irisSearchPending.
            canvasView = new BeautyView(this);

            // A recreated screen takes the detection results and flags from the bundle.
            if (savedInstanceState != null) {
                // Either array may be null when the previous instance had not found a face yet.
                faceLandmarks = savedInstanceState.getIntArray("faceLandmarks");
                faceBounds = savedInstanceState.getIntArray("faceRect");

                busy = savedInstanceState.getBoolean("isFaceDetecting");
                acneDetecting = savedInstanceState.getBoolean("isAcneDetecting");
                acneRunning = savedInstanceState.getBoolean("isSmoothDetecting");
                autoPending = savedInstanceState.getBoolean("isBeautyDetecting");


                // Stored under the selectedFilterIndex key by onSaveInstanceState.
                intensityValue = savedInstanceState.getInt("selectedFilterIndex");
                canvasView.mainState.hasFace = savedInstanceState.getBoolean("isDrawedLeft");
                canvasView.mainState.isErasing = savedInstanceState.getBoolean("isDrawedRgiht");
                canvasView.mainState.filterIndex = savedInstanceState.getInt("savedFilterIndex");
                canvasView.irisSearchPending = savedInstanceState.getBoolean("isFirstTime");


                // Passing true tells loadFaceData that the landmark and face rectangle arrays came
                // from saved state rather than from a fresh start; they are saved only once found.
                loadFaceData(canvasView, faceLandmarks != null && faceBounds != null);
            } else {
                // Fresh start: detection runs inside loadFaceData.
                loadFaceData(canvasView, false);
            }
            // Display.getSize() exists only from API 13 (HONEYCOMB_MR2). Older devices use the
            // deprecated getWidth() and getHeight().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                // getSize writes the display width and height into the Point.
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            }
            else
            {
                Display d = wm.getDefaultDisplay();

                screenWidth = d.getWidth();
                screenHeight = d.getHeight();
            }

            // switch
            mouthSwitch = findViewById(R.id.beauty_action_switch_mouth);
            // The listener also reruns the lip colour when the switch changes.
            mouthSwitch.setOnCheckedChangeListener(new MouthSwitchListener());
            mouthLabel = findViewById(R.id.beauty_action_switch_text);


            // views
            customContainer = findViewById(R.id.beauty_custom_container);
            // Acne-only containers; setPanelMode toggles them against seekBarContainer.
            autoManualContainer = findViewById(R.id.beauty_auto_manual_container);
            seekBarContainer = findViewById(R.id.beauty_seekbar_container);


            // animation
            fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
            fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);

            // these aren't buttons
            mainContainer = findViewById(R.id.beauty_main_container);
            // setClickable makes the container consume taps, so taps on its empty areas stay
            // there.
            mainContainer.setClickable(true);
            colorToggleContainer = findViewById(R.id.beauty_color_toggle_button_container);
            blushPanel = findViewById(R.id.beauty_blush_style_container);

            // Same for the auto filter and colour panels.
            findViewById(R.id.beauty_auto_filter_container).setClickable(true);

            findViewById(R.id.beauty_color_container).setClickable(true);

            editLabel = findViewById(R.id.beauty_edit_label);
            customEditLabel = findViewById(R.id.beauty_custom_edit_label);
            straightenFooter = findViewById(R.id.straighten_footer);
            autoPanelButton = findViewById(R.id.beauty_panel_auto);
            manualPanelButton = findViewById(R.id.beauty_panel_manual);
            undoButton = findViewById(R.id.beauty_undo);

            // bottom panel stuff
            actionLabel = findViewById(R.id.beauty_action_label);
            // The four style buttons of the blush panel, highlighted one at a time.
            blushStyle1 = findViewById(R.id.blush_style_1);
            blushStyle2 = findViewById(R.id.blush_style_2);
            blushStyle3 = findViewById(R.id.blush_style_3);
            blushStyle4 = findViewById(R.id.blush_style_4);

            editSeekBar = findViewById(R.id.beauty_seekbar);
            customSeekBar = findViewById(R.id.beauty_custom_seekbar);
            autoSeekBar = findViewById(R.id.beauty_auto_seekbar);

            // The same listener on every bar; which tool it drives depends on currentMode.
            editSeekBar.setOnSeekBarChangeListener(seekBarListener);
            customSeekBar.setOnSeekBarChangeListener(seekBarListener);
            autoSeekBar.setOnSeekBarChangeListener( seekBarListener);
            // Maximum 25 on every bar. Tasks scale the level into alpha: LipColorTask uses
            // brushSize * 6, so 25 gives 150, and MakeupTask uses brushSize * 10, so 25 gives 250.
            autoSeekBar.setMax(25);
            editSeekBar.setMax(25);
            customSeekBar.setMax(25);

            // Bar of the colour tools; they set it to 15 when opened.
            colorSeekBar = findViewById(R.id.beauty_color_seekbar);

            colorSeekBar.setOnSeekBarChangeListener( seekBarListener);
            colorSeekBar.setMax(25);
            // add custom view to the main UI
            containerLayout = findViewById(R.id.beauty_main_layout);

            // The view fills the width and sits between the header and the toolbar.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.addRule(RelativeLayout.ABOVE,R.id.beauty_toolbar);
            layoutParams.addRule(RelativeLayout.BELOW,R.id.beauty_header);

            // Adding the view starts its layout; onSizeChanged then fits the image and creates its
            // transformMatrix.
            containerLayout.addView(canvasView, layoutParams);

            toolbar = findViewById(R.id.beauty_toolbar);
            effectContainer = findViewById(R.id.beauty_effect_fragment_container);
            effectContainer.setClickable(true);

            // Runs after canvasView exists because the fragment is given originalBitmap as its
            // source.
            ensureEffectFragment();


            // The banner is requested even without a network and only hidden then.
            adView = findViewById(R.id.square_edit_ad_id);
            adView.bringToFront();
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // Visibility follows the connection state at creation only; it is not updated later.
            if (isNetworkConnected()) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
            // flipper
            viewFlipper = findViewById(R.id.beauty_view_flipper);

            // default panel
            viewFlipper.setDisplayedChild(4);
            // bringToFront keeps the panel above the canvas view added earlier.
            viewFlipper.bringToFront();

            // Builds colorPicker first, because the filter list is given it just below.
            setupColorPicker();
            RecyclerView filterList = findViewById(R.id.beauty_filter_recycler_view);
            colorList = findViewById(R.id.beauty_color_recycler_view);

            LinearLayoutManager filterLayout = new LinearLayoutManager(context);

            // Horizontal strip of filters.
            filterLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
            filterList.setLayoutManager(filterLayout);

            // The filter strip uses the colour strip adapter built in setupColorPicker.
            filterList.setAdapter(colorPicker);
            // You can set custom Animator to the RecyclerView
            // You can set null to disable animation
            filterList.setItemAnimator(new DefaultItemAnimator());

            LinearLayoutManager colorLayout = new LinearLayoutManager(context);
            colorLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorList.setLayoutManager(colorLayout);

            // adapter is still null at this point; the colour tools give colorList their own
            // adapter when opened.
            colorList.setAdapter(adapter);
            // You can set custom Animator to the RecyclerView
            // You can set null to disable animation
            colorList.setItemAnimator(new DefaultItemAnimator());

            // compare button
            // on press(hold) show before image
            landmarkButton = findViewById(R.id.beauty_button_landmark_edit);
            // The landmark edit button stays hidden until a colour or teeth tool shows it.
            landmarkButton.bringToFront();
            landmarkButton.setVisibility(View.INVISIBLE);

            // Reset-all button brought above the canvas view.
            findViewById(R.id.beauty_button_save_reset).bringToFront();
            View compareButton = findViewById(R.id.beauty_button_compare);
            compareButton.bringToFront();
            // Holding the compare button shows the image before edits; see PressTouchListener.
            compareButton.setOnTouchListener( new PressTouchListener());
        }
    }

    /**
     * Back closes the innermost layer first: the acne help overlay, then the filter panel unless
     * the fragment handles back itself, then any tool panel by running its cancel button. Only
     * with every panel closed does it ask whether to save.
     */
    @Override
    public void onBackPressed() {
        if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE)
        {
            acneHelpView.setVisibility(View.GONE);
        }
        else if (viewFlipper.getDisplayedChild() == 2)
        {
            // The fragment gets the first chance; when it declines, the filter panel closes.
            if (!effectFragment.onBackPressedHandled())
            {
                switchPanel(4);
            }
        }
        else if (viewFlipper.getDisplayedChild() != 4)
        {
            // The auto panel has its own cancel button; both ids lead to the same cancel branch of
            // myClickHandler, so the tool's edit is thrown away before the panel closes.
            if (currentMode.equals(BeautyMode.AUTO)) {
                myClickHandler(findViewById(R.id.beauty_action_cancel_auto));
            } else {
                myClickHandler(findViewById(R.id.beauty_action_cancel));
            }
            switchPanel(4);
        }
        else
        {
            // With no panel open, back offers to save before leaving.
            showSaveDialog();
        }
    }


    /**
     * Checks the active network at call time; no active network counts as not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }



    /**
     * Shows one panel of the flipper and animates it and the toolbar in opposite directions. As
     * the callers use it, 0 is the slider panel, 1 the edit menu, 2 the filter fragment, 3 the
     * auto panel, 5 the colour panel, and 4 closes the flipper. Does nothing while the flipper is
     * null, which is before onCreate looks it up.
     */
    void switchPanel(int index) {

        if (viewFlipper != null) {
            int oldIndex = viewFlipper.getDisplayedChild();

            // For every index but 4 the animations replay even when that panel is already shown;
            // the early returns for 0, 1 and 2 only skip the later checks.
            if (index == 1) {
                viewFlipper.setDisplayedChild(1);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(fadeOutAnimation);
                toolbar.startAnimation(fadeInAnimation);
                if (oldIndex == 1)
                    return;
            }
            if (index == 2) {
                viewFlipper.setDisplayedChild(2);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(fadeOutAnimation);
                toolbar.startAnimation(fadeInAnimation);
                if (oldIndex == 2)
                    return;

            }
            if (index == 0) {
                // The slider panel shows the landmark button; tool branches that have no landmarks
                // hide it right after this call.
                landmarkButton.setVisibility(View.VISIBLE);
                viewFlipper.setDisplayedChild(0);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(fadeOutAnimation);
                toolbar.startAnimation(fadeInAnimation);
                if (oldIndex == 0)
                    return;
            }
            if (index == 3) {
                // The auto panel has no landmark button.
                landmarkButton.setVisibility(View.INVISIBLE);
                viewFlipper.setDisplayedChild(3);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(fadeOutAnimation);
                toolbar.startAnimation(fadeInAnimation);
            }
            if (index == 5) {
                // The colour panel shows the landmark button; the base and blush branches hide it
                // after the call.
                landmarkButton.setVisibility(View.VISIBLE);
                viewFlipper.setDisplayedChild(5);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(fadeOutAnimation);
                toolbar.startAnimation(fadeInAnimation);
            }
            // Closing hides the flipper only when it is shown, so a second close does not replay
            // the hide animation; the toolbar animation still plays.
            if (index == 4) {
                landmarkButton.setVisibility(View.INVISIBLE);
                viewFlipper.setDisplayedChild(4);
                if (viewFlipper.getVisibility() == View.VISIBLE) {
                    viewFlipper.startAnimation(fadeInAnimation);
                    viewFlipper.setVisibility(View.GONE);
                }
                toolbar.startAnimation(fadeOutAnimation);
            }
        }
    }
    /**
     * loadingDialog is dismissed so it does not outlive the window. It is created before the early
     * finish in onCreate, so it exists here even when the image failed to load, while adView may
     * then be null, hence the check below.
     */
    @Override
    public void onDestroy() {
        // Destroy AdView
        loadingDialog.dismiss();
        super.onDestroy();

        if (adView != null)
        {
            adView.removeAllViews();
            // removeAllViews before destroy releases the banner's content first.
            adView.destroy();
        }
    }

    /**
     * panelMode takes its starting value from sliderPanel, so sliderPanel must stay declared
     * before it in this list.
     */
    int sliderPanel = 1, acnePanel = 3, panelMode = sliderPanel, saveAndShowMode = 3, saveAndCloseMode = 4;
    /**
     * True after an apply, false after a cancel.
     */
    boolean effectApplied = false;


    /**
     * Hold-to-compare for the compare button: pressing shows the image before edits, releasing
     * restores the edit.
     */
    class PressTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            // Pressing and holding shows the unedited image. Releasing switches back and rebuilds
            // the preview, but only while no filter is active: an active filter's image comes
            // from EffectBitmapListener.
            // ACTION_DOWN, ACTION_UP and ACTION_CANCEL are handled.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                // The listener returns true and so consumes the event, which is why the pressed
                // state is set by hand.
                view.setPressed(true);

                // onDraw reads this flag to choose between the edit and the image before edits.
                canvasView.showPreview = true;
                canvasView.invalidate();
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
            {
                view.setPressed(false);

                // Cleared before the refresh so the rebuilt displayBitmap shows on the next draw.
                canvasView.showPreview = false;

                if (!effectFragment.getFilterSettings().isActive()) canvasView.refreshPreview();
                canvasView.invalidate();
            }

            // Consuming every event keeps the button from also firing a click.
            return true;
        }
    }

    /**
     * Receives each bitmap the effect fragment renders. While the compare button is held it is
     * written into originalBitmap, otherwise into displayBitmap, the image onDraw shows.
     */
    class EffectBitmapListener implements EffectFragment.BitmapReadyListener
    {
        @Override
        public void onEffectBitmapReady(Bitmap bitmap)
        {
            if (canvasView.showPreview)
            {
                canvasView.originalCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            }
            else
            {
                // Drawn at the origin, so the bitmap is expected to match the view's image size.
                canvasView.displayCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            }

            // postInvalidate may be called from a thread other than the UI thread, unlike
            // invalidate.
            canvasView.postInvalidate();
        }
    }

    /**
     * Tapping a colour circle only rebuilds the preview from originalBitmap and redraws; the
     * colour itself is applied in the adapter's select listener.
     */
    class BlushColorClickListener implements ColorCircleAdapter.OnItemClickListener {
        @Override
        public void onItemClick(int position) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }
    }
    /**
     * Same as the blush listener: a tap refreshes, a select applies.
     */
    class EyeColorClickListener implements ColorCircleAdapter.OnItemClickListener {
        @Override
        public void onItemClick(int position) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }
    }

    /**
     * Same as the other colour listeners; the position is not used.
     */
    class LipColorClickListener implements ColorCircleAdapter.OnItemClickListener
    {

        @Override
        public void onItemClick(int position) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }
    }

    /**
     * Palette indices last chosen for the eye and lip tools, read by EyeColorTask and LipColorTask
     * on a background thread.
     */
    int eyeColorIndex, lipColorIndex;
    /**
     * Select listener of the eye colour palette. The two checks are separate ifs, so when
     * prepareLens sets isPreviewReady the second check passes in the same call, and the first pick
     * both builds the lens and starts the task. Without eye points prepareLens sets nothing and no
     * task runs.
     */
    class EyeColorStopListener implements ColorCircleAdapter.OnColorSelectedListener {
        @Override
        public void onColorSelected(int size) {
            // Stored even while busy, so a later slider release uses the chosen colour.
            eyeColorIndex = size;
            if (!busy && !canvasView.isPreviewReady)
            {
                canvasView.prepareLens();
            }

            if (!busy && canvasView.isPreviewReady)
            {
                new EyeColorTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Select listener of the lip palette; it stores the index and then builds and runs in two
     * steps.
     */
    class LipColorStopListener implements ColorCircleAdapter.OnColorSelectedListener {
        @Override
        public void onColorSelected(int size) {
            lipColorIndex = size;
            // Same pattern as the eye colour slider: build the lip masks first if they are missing,
            // then start the lip colour task once hasLipMask is set.
            if (!busy && !canvasView.hasLipMask)
            {
                canvasView.buildLipMask();
            }

            if (!busy && canvasView.hasLipMask)
            {
                new LipColorTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Holds the geometry and colours for one drawn region. Note that the constructor takes its
     * arguments in a different order from the fields: centerX, centerY, radius.
     */
    class BeautyRegion {

        /**
         * Handle or brush size in image pixels.
         */
        int radius;
        /**
         * Position in image pixels; onDraw maps it through transformMatrix before drawing.
         */
        int centerX;
        int centerY;
        /**
         * Last touch position in view pixels, used to place the magnifier.
         */
        int viewX;
        int viewY;
        /**
         * Fill colour of the handle drawn in onDraw.
         */
        int colorValue;
        /**
         * Landmark index of the BrushDab this handle stands for, or -1 for an iris centre.
         */
        int landmarkIndex;

        BeautyRegion(int centerX, int centerY, int radius, int viewX, int viewY, int colorValue, int landmarkIndex) {
            this.radius = radius;
            this.centerX = centerX;
            this.centerY = centerY;
            this.viewX = viewX;
            this.viewY = viewY;
            this.colorValue = colorValue;
            this.landmarkIndex = landmarkIndex;
        }
    }

    /**
     * onClick entry for the screen's buttons, dispatched by view id. The three apply ids commit
     * the open tool and the three cancel ids discard it; in LANDMARK mode both return to the tool
     * that opened it. Most other ids increment AdCounter.count and call showInterstitialAd before
     * acting, so tool changes pace the interstitial ad.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        // Anything that is not an apply id goes on to the cancel check, and then to the tool and
        // action ids.
        if (id != R.id.beauty_action_apply
                && id != R.id.beauty_action_apply_auto
                && id != R.id.beauty_action_apply_color) {
            if (id != R.id.beauty_action_cancel
                    && id != R.id.beauty_action_cancel_auto
                    && id != R.id.beauty_action_cancel_color) {
                if (id == R.id.beauty_button_edit) {
                    AdCounter.count++;
                    showInterstitialAd(AdCounter.count);
                    // Opens the edit menu panel.
                    switchPanel(1);
                } else if (id == R.id.beauty_button_filter) {
                    AdCounter.count++;
                    showInterstitialAd(AdCounter.count);
                    // The fragment is looked up again in case it was not there yet.
                    ensureEffectFragment();
                    switchPanel(2);
                } else if (id == R.id.beauty_auto) {
                    AdCounter.count++;
                    showInterstitialAd(AdCounter.count);
                    // Sets AUTO before opening the panel, so the slider release goes to the auto
                    // case.
                    currentMode = BeautyMode.AUTO;
                    switchPanel(3);
                    // Resets the edit to the committed image before any auto layer is drawn.
                    prepareAutoPanel();
                    autoSeekBar.setProgress(0);
                    canvasView.brushSize = 0;
                    // Loads the auto layers only when analysis succeeded and AutoBeautyTask is not
                    // running; otherwise a slider release waits for the task through autoPending2.
                    if (analysisReady && !busy && !autoPending) {
                        canvasView.getAutoBeautyBitmapFromBuffer();
                    }
                } else if (id == R.id.beauty_button_skin) {
                    AdCounter.count++;
                    showInterstitialAd(AdCounter.count);
                    // Shows the slider row instead of the acne controls.
                    setPanelMode(sliderPanel);
                    currentMode = BeautyMode.SKIN;
                    switchPanel(0);
                    // INVISIBLE hides the landmark button but keeps its layout space.
                    landmarkButton.setVisibility(View.INVISIBLE);
                    // The bar starts at 0; brushSize changes only when the slider is released.
                    editSeekBar.setProgress(0);
                } else if (id != R.id.beauty_button_acne
                        && id != R.id.beauty_panel_auto
                        && id != R.id.beauty_panel_manual) {
                    if (id == R.id.beauty_button_slim) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        setPanelMode(sliderPanel);
                        currentMode = BeautyMode.SLIM;
                        switchPanel(0);
                        landmarkButton.setVisibility(View.INVISIBLE);
                        // While busy the slider keeps its last position.
                        if (!busy) {
                            editSeekBar.setProgress(canvasView.mainState.slimLevel);
                        }
                    } else if (id == R.id.beauty_button_eye_bag) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        setPanelMode(sliderPanel);
                        currentMode = BeautyMode.EYEBAG;
                        switchPanel(0);
                        landmarkButton.setVisibility(View.INVISIBLE);
                        // Shows the last applied level, and brushSize matches it, so apply without
                        // a slider move keeps that level.
                        editSeekBar.setProgress(canvasView.mainState.eyebagLevel);
                        canvasView.brushSize = canvasView.mainState.eyebagLevel;
                    } else if (id == R.id.beauty_button_enlarge) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        setPanelMode(sliderPanel);
                        currentMode = BeautyMode.ENLARGE;
                        switchPanel(0);
                        landmarkButton.setVisibility(View.INVISIBLE);
                        editSeekBar.setProgress(canvasView.mainState.enlargeLevel);
                        canvasView.brushSize = canvasView.mainState.enlargeLevel;
                    } else if (id == R.id.beauty_button_brighten) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        setPanelMode(sliderPanel);
                        currentMode = BeautyMode.BRIGHTEN;
                        switchPanel(0);
                        landmarkButton.setVisibility(View.INVISIBLE);
                        editSeekBar.setProgress(canvasView.mainState.brightenLevel);
                        canvasView.brushSize = canvasView.mainState.brightenLevel;
                    } else if (id == R.id.beauty_button_lips) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        landmarkButton.setVisibility(View.VISIBLE);
                        setPanelMode(sliderPanel);
                        currentMode = BeautyMode.LIP;
                        // Only the lip tool shows the mouth switch row; the other colour tools
                        // hide it.
                        colorToggleContainer.setVisibility(View.VISIBLE);
                        blushPanel.setVisibility(View.INVISIBLE);
                        switchPanel(5);
                        // Colour tools start at 15 with brushSize matching, so the first lip
                        // colour pick blends at 15 * 6 = 90 alpha in LipColorTask.
                        colorSeekBar.setProgress(15);
                        canvasView.brushSize = 15;
                        // Builds a new adapter over the lip palette with its listeners.
                        loadLipColors();
                        // The adapter is loaded with the tool's palette, marks (and applies) the
                        // last chosen color, and is then attached to the shared RecyclerView.
                        adapter.selectIndex(lipColorIndex);
                        colorList.setAdapter(adapter);
                    } else if (id == R.id.beauty_button_teeth) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        landmarkButton.setVisibility(View.VISIBLE);
                        setPanelMode(sliderPanel);
                        currentMode = BeautyMode.TEETH;
                        // Teeth uses the slider panel and keeps the landmark button visible.
                        switchPanel(0);
                        // Starts at 0, and brushSize too, so the teeth shadow starts at alpha 0 in
                        // ShadowBlendTask.
                        editSeekBar.setProgress(0);
                        canvasView.brushSize = 0;
                    } else if (id == R.id.beauty_button_eyecolor) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        landmarkButton.setVisibility(View.VISIBLE);
                        setPanelMode(sliderPanel);
                        currentMode = BeautyMode.EYECOLOR;
                        // Eye colour has no mouth switch row.
                        colorToggleContainer.setVisibility(View.INVISIBLE);
                        blushPanel.setVisibility(View.INVISIBLE);
                        switchPanel(5);
                        colorSeekBar.setProgress(15);
                        canvasView.brushSize = 15;
                        // Builds the eye palette adapter and marks the last eye colour.
                        loadEyeColors();
                        adapter.selectIndex(eyeColorIndex);
                        colorList.setAdapter(adapter);
                    } else if (id == R.id.beauty_button_base) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        setPanelMode(sliderPanel);
                        currentMode = BeautyMode.BASE;
                        colorToggleContainer.setVisibility(View.INVISIBLE);
                        blushPanel.setVisibility(View.INVISIBLE);
                        switchPanel(5);
                        landmarkButton.setVisibility(View.INVISIBLE);
                        colorSeekBar.setProgress(15);
                        canvasView.brushSize = 15;
                        // Builds the foundation palette adapter and marks the last foundation
                        // colour.
                        loadBaseColors();
                        adapter.selectIndex(baseColorIndex);
                        colorList.setAdapter(adapter);
                    } else if (id == R.id.beauty_button_blush) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        setPanelMode(sliderPanel);
                        currentMode = BeautyMode.BLUSH;
                        colorToggleContainer.setVisibility(View.INVISIBLE);
                        blushPanel.setVisibility(View.VISIBLE);
                        switchPanel(5);
                        landmarkButton.setVisibility(View.INVISIBLE);
                        colorSeekBar.setProgress(15);
                        canvasView.brushSize = 15;
                        // style 1, highlighted below, is the style the masks are built in again
                        canvasView.clearBlushLayer();
                        loadBlushColors();
                        adapter.selectIndex(blushIndex);
                        colorList.setAdapter(adapter);
                        // Highlights style 1 and clears the other three.
                        blushStyle1.setBackgroundColor(getResources()
                                .getColor(R.color.lib_footer_button_color_pressed));
                        blushStyle2.setBackgroundColor(Color.TRANSPARENT);
                        blushStyle3.setBackgroundColor(Color.TRANSPARENT);
                        blushStyle4.setBackgroundColor(Color.TRANSPARENT);
                    } else if (id == R.id.beauty_edit_reset) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        canvasView.setScaleMatrix(1);
                    } else if (id == R.id.beauty_button_save_image) {
                        // Closes the panels first, then saves the shown image and opens the save
                        // screen.
                        switchPanel(4);
                        new SaveImageTask().execute(saveAndShowMode);
                    } else if (id == R.id.beauty_button_cancel_image) {
                        AdCounter.count++;
                        // Asks whether to save before leaving.
                        showSaveDialog();
                    } else if (id == R.id.beauty_button_save_reset) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        // Every bitmap is set back to the source, then each tool's cached masks
                        // are marked for rebuilding, so no tool keeps layers made from the edited
                        // image.
                        canvasView.workingCanvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                        canvasView.originalCanvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                        canvasView.displayCanvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                        canvasView.clearEyeColorLayer();
                        canvasView.clearLipColorLayer();
                        canvasView.clearBlushLayer();
                        // layerPatches stays null until initAcneBrush runs, hence the check.
                        if (canvasView.layerPatches != null && canvasView.layerPatches.size() > 0) {
                            canvasView.layerPatches.clear();
                        }
                        // Drops the applied levels, the kept filter and the point backups; the
                        // iris backups survive.
                        canvasView.mainState.reset();
                        // The preview filter returns to 0 along with the fragment's settings.
                        filterIndex = 0;
                        effectFragment.getFilterSettings().reset();
                        // Clearing these flags makes the base, slim and enlarge tools and the acne
                        // brush set up their layers again on next use.
                        canvasView.isBrushActive = false;
                        canvasView.hasLips = false;
                        canvasView.hasEyeColor = false;
                        canvasView.hasFaceMask = false;
                        canvasView.acneBrushReady = false;
                        // Closes every panel and redraws the reset image.
                        switchPanel(4);
                        canvasView.invalidate();
                    } else if (id == R.id.button_straighten_rotate_left) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        // Code 3 rotates by -90 degrees about the image centre.
                        canvasView.setScaleMatrix(3);
                    } else if (id == R.id.button_straighten_rotate_right) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        // Code 2 rotates by 90 degrees.
                        canvasView.setScaleMatrix(2);
                    } else if (id == R.id.button_straighten_flip_horizontal) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        // Code 4 mirrors left to right.
                        canvasView.setScaleMatrix(4);
                    } else if (id == R.id.button_straighten_flip_vertical) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        // Code 5 mirrors top to bottom.
                        canvasView.setScaleMatrix(5);
                    } else if (id == R.id.beauty_undo) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        // Undo belongs to the acne tool, so the mode is set back to ACNE.
                        currentMode = BeautyMode.ACNE;
                        // Only the manual acne brush has patches to undo.
                        if (canvasView.isActive) {
                            if (canvasView.layerPatches.size() > 0) {
                                // Removes the newest patch: the set keeps insertion order, so its
                                // last element is the last dab added.
                                canvasView.layerPatches.remove(lastElement(canvasView.layerPatches));
                            }
                            if (canvasView.layerPatches.size() == 0) {
                                undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                            }
                            // Redraws the edit from the base skin and the remaining patches.
                            canvasView.reapplyAcneDabs();
                            canvasView.refreshPreview();
                            canvasView.invalidate();
                        }
                    } else if (id == R.id.beauty_help) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        // Looked up again in case onCreate had not set it.
                        if (containerLayout == null) {
                            containerLayout = findViewById(R.id.beauty_main_layout);
                        }
                        // Inflated once against the container for its layout params, without
                        // attaching.
                        if (acneHelpView == null) {
                            acneHelpView = getLayoutInflater()
                                    .inflate(R.layout.beauty_acne_help, containerLayout,
                                    false);
                        }
                        // Added to the container on the first show only.
                        if (acneHelpView.getParent() == null) {
                            containerLayout.addView(acneHelpView);
                        }
                        if (acneHelpView.getVisibility() != View.VISIBLE) {
                            acneHelpView.setVisibility(View.VISIBLE);
                        }
                    } else if (id == R.id.beauty_acne_help_layout) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        // Tapping the overlay hides it.
                        if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE) {
                            acneHelpView.setVisibility(View.GONE);
                        }
                    } else if (id == R.id.beauty_button_landmark_edit) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        if (currentMode.equals(BeautyMode.EYECOLOR)) {
                            // The iris points exist only after prepareLens has run, so eye handles
                            // need the eye colour tool to have been used first.
                            if (canvasView.leftEyePoints == null || canvasView.leftEyePoints.size() == 0
                                    || canvasView.rightEyePoints == null || canvasView.rightEyePoints.size() == 0
                                    || canvasView.leftIris == null || canvasView.rightIris == null) {
                                return;
                            }
                        } else if (currentMode.equals(BeautyMode.TEETH)) {
                            AdCounter.count++;
                            showInterstitialAd(AdCounter.count);
                            // Teeth handles need inner lip points.
                            if (canvasView.innerLipPoints == null || canvasView.innerLipPoints.size() == 0) {
                                return;
                            }
                        } else if (currentMode.equals(BeautyMode.LIP)) {
                            AdCounter.count++;
                            showInterstitialAd(AdCounter.count);
                            if (canvasView.innerLipPoints != null && canvasView.innerLipPoints.size() != 0
                                    && canvasView.outerLipPoints != null && canvasView.outerLipPoints.size() == 0) {
                                return;
                            }
                        }
                        // The landmark editor uses the slider panel; there the bar sets the iris
                        // size.
                        switchPanel(0);
                        landmarkButton.setVisibility(View.INVISIBLE);
                        // The magnifier half size is a sixth of the screen width. For example,
                        // 1080 pixels give 180, so each corner square is 360 pixels.
                        if (screenWidth != 0) {
                            canvasView.magnifierHalfSize = screenWidth / 6;
                        } else {
                            canvasView.magnifierHalfSize = sourceBitmap.getWidth() / 6;
                        }
                        // The magnifier squares are made once and reused; leftRect sits at the
                        // top-left corner and rightRect at the top-right.
                        if (canvasView.leftRect == null) {
                            canvasView.leftRect = new Rect(0, 0, canvasView.magnifierHalfSize * 2,
                                    canvasView.magnifierHalfSize * 2);
                        }
                        if (canvasView.rightRect == null) {
                            canvasView.rightRect = new Rect(screenWidth - canvasView.magnifierHalfSize * 2, 0,
                                    screenWidth, canvasView.magnifierHalfSize * 2);
                        }
                        // Work rectangles for drawBrushRegion, made once.
                        if (canvasView.magnifierDrawRect == null) {
                            canvasView.magnifierDrawRect = new RectF();
                        }
                        if (canvasView.magnifierSourceRect == null) {
                            canvasView.magnifierSourceRect = new RectF();
                        }
                        if (canvasView.magnifierClipRect == null) {
                            canvasView.magnifierClipRect = new Rect();
                        }
                        if (canvasView.circlePaint == null) {
                            canvasView.circlePaint = new Paint();
                        }
                        // The handles are drawn white, filled and anti-aliased.
                        canvasView.circlePaint.setColor(Color.WHITE);
                        canvasView.circlePaint.setStrokeWidth(1.0F);
                        canvasView.circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        canvasView.circlePaint.setAntiAlias(true);
                        // Eye colour handles: two iris rings and the eye outline points.
                        if (currentMode.equals(BeautyMode.EYECOLOR)) {
                            AdCounter.count++;
                            showInterstitialAd(AdCounter.count);
                            editLabel.setText(R.string.iris);
                            // If the bar moves to 12, the listener runs while currentMode is still
                            // EYECOLOR, so 12 is stored as progressValue, not landmarkProgress,
                            // and the iris size changes only once the user moves the bar.
                            editSeekBar.setProgress(12);
                            // previousMode lets finishApply and finishCancel return to the eye
                            // colour panel.
                            previousMode = BeautyMode.EYECOLOR;
                            currentMode = BeautyMode.LANDMARK;
                            // Fresh collections, so handles from an earlier landmark session are
                            // dropped; the capacities are only sizing hints.
                            canvasView.pendingRegionSet = new LinkedHashSet<>(14);
                            canvasView.activeRegions = new SparseArray<>(1);
                            canvasView.activeRegionSet = new HashSet<>(1);
                            if (canvasView.leftIris != null) {
                                // Iris handles use index -1, yellow and radius brushRadius / 5. The
                                // eye contour points get radius 5 and white.
                                canvasView.pendingRegionSet.add(new BeautyRegion(canvasView.leftIris.x,
                                        canvasView.leftIris.y, canvasView.brushRadius / 5, canvasView.leftIris.x,
                                        canvasView.leftIris.y, Color.YELLOW, -1));
                            }
                            if (canvasView.leftEyePoints != null) {
                                // Outline points get a fixed radius of 5 image pixels.
                                for (BrushDab point : canvasView.leftEyePoints) {
                                    canvasView.pendingRegionSet.add(new BeautyRegion((int) point.getPoint().x,
                                            (int) point.getPoint().y, 5, (int) point.getPoint().x,
                                            (int) point.getPoint().y, Color.WHITE, point.getIndex()));
                                }
                            }
                            if (canvasView.rightIris != null) {
                                canvasView.pendingRegionSet.add(new BeautyRegion(canvasView.rightIris.x,
                                        canvasView.rightIris.y, canvasView.brushRadius / 5, canvasView.rightIris.x,
                                        canvasView.rightIris.y, Color.YELLOW, -1));
                            }
                            if (canvasView.rightEyePoints != null) {
                                for (BrushDab point : canvasView.rightEyePoints) {
                                    canvasView.pendingRegionSet.add(new BeautyRegion((int) point.getPoint().x,
                                            (int) point.getPoint().y, 5, (int) point.getPoint().x,
                                            (int) point.getPoint().y, Color.WHITE, point.getIndex()));
                                }
                            }
                            // The current eye points and iris centers are copied into
                            // mainState, each only when both sides exist. The eye point lists
                            // are copied only when they are non-empty.
                            if (canvasView.mainState.savedLeftEye != null && canvasView.leftEyePoints != null
                                    && canvasView.leftEyePoints.size() != 0) {
                                canvasView.mainState.savedLeftEye.clear();
                                canvasView.mainState.savedLeftEye.addAll(canvasView.leftEyePoints);
                            }
                            if (canvasView.mainState.savedRightEye != null && canvasView.rightEyePoints != null
                                    && canvasView.rightEyePoints.size() != 0) {
                                canvasView.mainState.savedRightEye.clear();
                                canvasView.mainState.savedRightEye.addAll(canvasView.rightEyePoints);
                            }
                            if (canvasView.mainState.savedLeftIris != null && canvasView.leftIris != null) {
                                canvasView.mainState.savedLeftIris.x = canvasView.leftIris.x;
                                canvasView.mainState.savedLeftIris.y = canvasView.leftIris.y;
                            }
                            if (canvasView.mainState.savedRightIris != null && canvasView.rightIris != null) {
                                canvasView.mainState.savedRightIris.x = canvasView.rightIris.x;
                                canvasView.mainState.savedRightIris.y = canvasView.rightIris.y;
                            }
                            // Draws the handles at once.
                            canvasView.invalidate();
                        } else if (currentMode.equals(BeautyMode.LIP)) {
                            // Lip handles need no size, so the label and slider are hidden until
                            // finishApply or finishCancel shows them again.
                            editLabel.setVisibility(View.INVISIBLE);
                            editSeekBar.setVisibility(View.INVISIBLE);
                            previousMode = BeautyMode.LIP;
                            currentMode = BeautyMode.LANDMARK;
                            // Handles for both lip outlines: outer first, then inner.
                            canvasView.pendingRegionSet = new LinkedHashSet<>(20);
                            canvasView.activeRegions = new SparseArray<>(1);
                            canvasView.activeRegionSet = new HashSet<>(1);
                            if (canvasView.outerLipPoints != null) {
                                for (BrushDab point : canvasView.outerLipPoints) {
                                    // Outer lip points are blue, inner lip points cyan.
                                    canvasView.pendingRegionSet.add(new BeautyRegion((int) point.getPoint().x,
                                            (int) point.getPoint().y, 5, (int) point.getPoint().x,
                                            (int) point.getPoint().y, Color.BLUE, point.getIndex()));
                                }
                                // A backup is taken only for a list that exists.
                                if (canvasView.mainState.savedOuterLip != null) {
                                    canvasView.mainState.savedOuterLip.clear();
                                    canvasView.mainState.savedOuterLip.addAll(canvasView.outerLipPoints);
                                }
                            }
                            if (canvasView.innerLipPoints != null) {
                                for (BrushDab point : canvasView.innerLipPoints) {
                                    canvasView.pendingRegionSet.add(new BeautyRegion((int) point.getPoint().x,
                                            (int) point.getPoint().y, 5, (int) point.getPoint().x,
                                            (int) point.getPoint().y, Color.CYAN, point.getIndex()));
                                }
                                if (canvasView.mainState.savedInnerLip != null) {
                                    canvasView.mainState.savedInnerLip.clear();
                                    canvasView.mainState.savedInnerLip.addAll(canvasView.innerLipPoints);
                                }
                            }
                            canvasView.invalidate();
                        } else if (currentMode.equals(BeautyMode.TEETH)) {
                            editLabel.setVisibility(View.INVISIBLE);
                            editSeekBar.setVisibility(View.INVISIBLE);
                            previousMode = BeautyMode.TEETH;
                            currentMode = BeautyMode.LANDMARK;
                            // Teeth handles use the inner lip points only.
                            canvasView.pendingRegionSet = new LinkedHashSet<>(8);
                            canvasView.activeRegions = new SparseArray<>(1);
                            canvasView.activeRegionSet = new HashSet<>(1);
                            // With inner points the handles are built; otherwise the editor is
                            // left again at once and the teeth slider returns.
                            if (canvasView.innerLipPoints != null && canvasView.innerLipPoints.size() != 0) {
                                if (canvasView.innerLipPoints != null) {
                                    for (BrushDab point : canvasView.innerLipPoints) {
                                        canvasView.pendingRegionSet.add(new BeautyRegion((int) point.getPoint().x,
                                                (int) point.getPoint().y, 5, (int) point.getPoint().x,
                                                (int) point.getPoint().y, Color.CYAN, point.getIndex()));
                                    }
                                    if (canvasView.mainState.savedInnerLip != null) {
                                        canvasView.mainState.savedInnerLip.clear();
                                        canvasView.mainState.savedInnerLip.addAll(canvasView.innerLipPoints);
                                    }
                                }
                                canvasView.invalidate();
                            } else {
                                // Goes back to the teeth panel and mode.
                                switchPanel(0);
                                editLabel.setVisibility(View.VISIBLE);
                                editSeekBar.setVisibility(View.VISIBLE);
                                currentMode = BeautyMode.TEETH;
                            }
                        }
                    } else if (id == R.id.beauty_action_switch_mouth) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        // The switch's checked-change listener sets the same label and flag and
                        // also reruns the lip colour.
                        if (mouthSwitch.isChecked()) {
                            mouthLabel.setText(R.string.mouth_open);
                            mouthOpen = true;
                        } else {
                            mouthLabel.setText(R.string.mouth_closed);
                            mouthOpen = false;
                        }
                    } else if (id == R.id.blush_style_1) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        blushStyle1.setBackgroundColor(getResources()
                                .getColor(R.color.lib_footer_button_color_pressed));
                        blushStyle2.setBackgroundColor(Color.TRANSPARENT);
                        blushStyle3.setBackgroundColor(Color.TRANSPARENT);
                        blushStyle4.setBackgroundColor(Color.TRANSPARENT);
                        // Style 1 drops the first and last outline point before building the
                        // masks.
                        canvasView.buildFeaturePaths(1);
                        new ApplyMaskTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else if (id == R.id.blush_style_2) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        blushStyle1.setBackgroundColor(Color.TRANSPARENT);
                        blushStyle2.setBackgroundColor(getResources()
                                .getColor(R.color.lib_footer_button_color_pressed));
                        blushStyle3.setBackgroundColor(Color.TRANSPARENT);
                        blushStyle4.setBackgroundColor(Color.TRANSPARENT);
                        // Style 2 drops only the first outline point.
                        canvasView.buildFeaturePaths(2);
                        new ApplyMaskTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else if (id == R.id.blush_style_3) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        blushStyle1.setBackgroundColor(Color.TRANSPARENT);
                        blushStyle2.setBackgroundColor(Color.TRANSPARENT);
                        blushStyle3.setBackgroundColor(getResources()
                                .getColor(R.color.lib_footer_button_color_pressed));
                        blushStyle4.setBackgroundColor(Color.TRANSPARENT);
                        // Style 3 keeps every point, as does style 4; they differ in the shrink
                        // pivot and scale in buildFeaturePaths.
                        canvasView.buildFeaturePaths(3);
                        new ApplyMaskTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else if (id == R.id.blush_style_4) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        blushStyle1.setBackgroundColor(Color.TRANSPARENT);
                        blushStyle2.setBackgroundColor(Color.TRANSPARENT);
                        blushStyle3.setBackgroundColor(Color.TRANSPARENT);
                        blushStyle4.setBackgroundColor(getResources()
                                .getColor(R.color.lib_footer_button_color_pressed));
                        canvasView.buildFeaturePaths(4);
                        new ApplyMaskTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        if (effectFragment != null) {
                            effectFragment.myClickHandler(id);
                            // The kept filter is the one the tools' previews re-apply.
                            filterIndex = canvasView.mainState.filterIndex = effectFragment.getFilterSettings().filterIndex;
                        }
                        // The fragment's ok and cancel buttons also close the panel.
                        if (id == R.id.button_lib_cancel
                                || id == R.id.button_lib_ok) {
                            switchPanel(4);
                        }
                    }
                } else {
                    // Acne button and the auto/manual acne panels
                    AdCounter.count++;
                    showInterstitialAd(AdCounter.count);
                    // The base skin and undo bitmaps are copies of the committed image, made once
                    // per acne session; finishApply and finishCancel recycle them, so the next
                    // session copies them again from the then committed image.
                    if (canvasView.skinBitmap == null || canvasView.skinBitmap.isRecycled()) {
                        canvasView.skinBitmap = canvasView.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    if (canvasView.undoBitmap == null || canvasView.undoBitmap.isRecycled()) {
                        canvasView.undoBitmap = canvasView.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    // Both acne mode icons start in their default state; the branches below set
                    // the chosen mode's icon.
                    manualPanelButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.beauty_ic_manual_manual, 0, 0);
                    autoPanelButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.beauty_ic_filter, 0, 0);
                    undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                    int acneButtonPressed;
                    // Entering the tool from the toolbar counts as choosing manual mode as well.
                    if (id == R.id.beauty_button_acne) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        setPanelMode(acnePanel);
                        currentMode = BeautyMode.ACNE;
                        switchPanel(0);
                        landmarkButton.setVisibility(View.INVISIBLE);
                        acneButtonPressed = 1;
                    } else {
                        acneButtonPressed = 0;
                    }
                    if (id == R.id.beauty_panel_auto) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        // isActive false means the slider sets the automatic acne level and
                        // touches do not brush.
                        canvasView.isActive = false;
                        manualPanelButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.beauty_ic_manual_manual_disabled,
                                0, 0);
                        autoPanelButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.beauty_ic_manual_auto, 0, 0);
                        undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                        // The automatic slider starts at 0.
                        customSeekBar.setProgress(0);
                        canvasView.brushSize = 0;
                    } else if (id == R.id.beauty_panel_manual
                            || acneButtonPressed != 0) {
                        AdCounter.count++;
                        showInterstitialAd(AdCounter.count);
                        if (analysisReady) {
                            // Entering the acne tool redraws the edited image from the committed
                            // image, with or without a filter. Switching panels redraws it from the
                            // acne working bitmap. The edited image stays unfiltered: the preview
                            // adds the kept filter once.
                            if (acneButtonPressed != 0 && !effectFragment.getFilterSettings().isActive()) {
                                canvasView.originalCanvas.drawBitmap(canvasView.workingBitmap, 0.0F, 0.0F,
                                        canvasView.bitmapPaint);
                                EffectFragment.applyFilter(canvasView.mainState.filterIndex, canvasView.originalBitmap);
                            } else if (acneButtonPressed != 0 && effectFragment.getFilterSettings().isActive()) {
                                canvasView.originalCanvas.drawBitmap(canvasView.workingBitmap, 0.0F, 0.0F,
                                        canvasView.bitmapPaint);
                            } else if (acneButtonPressed == 0) {
                                if (canvasView.skinBitmap != null && !canvasView.skinBitmap.isRecycled()) {
                                    canvasView.originalCanvas.drawBitmap(canvasView.skinBitmap, 0.0F, 0.0F,
                                            canvasView.bitmapPaint);
                                }
                            } else if (acneButtonPressed == 0 && effectFragment.getFilterSettings().isActive()) {
                                canvasView.originalCanvas.drawBitmap(canvasView.displayBitmap, 0.0F, 0.0F,
                                        canvasView.bitmapPaint);
                                EffectFragment.applyFilter(canvasView.mainState.filterIndex, canvasView.originalBitmap);
                            }
                        }
                        // Touches now brush acne dabs; onTouchEvent checks this flag.
                        canvasView.isActive = true;
                        // The brush was set up before, so the slider shows its stored size.
                        if (canvasView.acneBrushReady) {
                            AdCounter.count++;
                            showInterstitialAd(AdCounter.count);
                            // Converts the stored brush radius back to a slider position: (radius
                            // * minScale - 10) * 2, truncated before doubling. For example,
                            // radius 10 at minScale 2 gives (20 - 10) * 2 = 20.
                            customSeekBar.setProgress((int) (canvasView.brushLevel * canvasView.minScale - 10.0F) * 2);
                        } else {
                            AdCounter.count++;
                            showInterstitialAd(AdCounter.count);
                            // First manual use: makes the magnifier geometry and the patch set.
                            canvasView.initAcneBrush();
                            customSeekBar.setProgress(15);
                            // The radius is kept in image pixels so that it covers about 17 screen
                            // pixels. At minScale 0.5 that is 34 image pixels.
                            canvasView.brushLevel = (int) (17.0F / canvasView.minScale);
                        }
                        // Undo is shown enabled when patches remain from earlier dabs.
                        if (canvasView.layerPatches != null && canvasView.layerPatches.size() > 0) {
                            AdCounter.count++;
                            showInterstitialAd(AdCounter.count);
                            undoButton.setImageResource(R.drawable.beauty_ic_undo);
                        }
                    }
                }
            } else if (currentMode.equals(BeautyMode.LANDMARK)) {
                // The landmark editor had replaced the label with the iris text.
                editLabel.setText(R.string.intensity);
                // Restores the backed-up points and returns to the tool that opened the editor.
                finishCancel();
            } else {
                // Cancel: restore the last committed image
                switchPanel(4);
                // With no face found, cancel only closes the panel.
                if (analysisReady) {
                    // The preview filter goes back to the applied one.
                    filterIndex = canvasView.mainState.filterIndex;
                    // Runs the mode's cancel cleanup while currentMode still names the tool.
                    finishCancel();
                    // With a filter kept, the fragment redraws the display from the reset
                    // originalBitmap; without one, displayBitmap takes the committed image
                    // directly.
                    if (effectFragment.getFilterSettings().isActive()) {
                        canvasView.originalCanvas.drawBitmap(canvasView.workingBitmap, 0.0F, 0.0F, canvasView.bitmapPaint);
                        effectFragment.refreshFilter();
                    } else {
                        canvasView.originalCanvas.drawBitmap(canvasView.workingBitmap, 0.0F, 0.0F, canvasView.bitmapPaint);
                        canvasView.displayCanvas.drawBitmap(canvasView.workingBitmap, 0.0F, 0.0F,
                                canvasView.bitmapPaint);
                    }
                    // Resets zoom and rotation as well.
                    canvasView.fitMatrixToSize(viewWidth, viewHeight);
                    effectApplied = false;
                    // CANCEL makes the compare button show the source.
                    currentMode = BeautyMode.CANCEL;
                }
            }
        } else if (currentMode.equals(BeautyMode.LANDMARK)) {
            // The landmark editor had replaced the label with the iris text.
            editLabel.setText(R.string.intensity);
            // Keeps the moved points and returns to the tool that opened the editor.
            finishApply();
        } else {
            // Apply: commit the edited image
            switchPanel(4);
            if (analysisReady) {
                // Makes the preview filter the applied one.
                canvasView.mainState.filterIndex = filterIndex;
                // Skipped for AUTO while AutoBeautyTask is still running: then apply only closes
                // the panel and the mode stays AUTO.
                if (!autoPending || !currentMode.equals(BeautyMode.AUTO)) {
                    // Acne edits live in undoBitmap, so that bitmap is written into both the
                    // committed and the edited images.
                    if (currentMode.equals(BeautyMode.ACNE) && canvasView.undoBitmap != null
                            && !canvasView.undoBitmap.isRecycled()) {
                        canvasView.workingCanvas.drawBitmap(canvasView.undoBitmap, 0.0F, 0.0F,
                                canvasView.bitmapPaint);
                        canvasView.originalCanvas.drawBitmap(canvasView.undoBitmap, 0.0F, 0.0F,
                                canvasView.bitmapPaint);
                    }
                    // Other tools drew their edit into originalBitmap, so it becomes the committed
                    // image and the display is reset to it.
                    if (!currentMode.equals(BeautyMode.ACNE)) {
                        canvasView.workingCanvas.drawBitmap(canvasView.originalBitmap, 0.0F, 0.0F, canvasView.bitmapPaint);
                        canvasView.displayCanvas.drawBitmap(canvasView.workingBitmap, 0.0F, 0.0F,
                                canvasView.bitmapPaint);
                    }
                    // Runs after the copy, since finishApply restarts the background tasks from
                    // workingBitmap and so needs the new committed image.
                    finishApply();
                    // With a filter kept, the fragment redraws the display with it; in ACNE mode
                    // the display is left as drawn.
                    if (effectFragment.getFilterSettings().isActive() && !currentMode.equals(BeautyMode.ACNE)) {
                        effectFragment.refreshFilter();
                    }
                    // APPLY makes the compare button show the source.
                    effectApplied = true;
                    currentMode = BeautyMode.APPLY;
                    // Resets zoom and rotation as well.
                    canvasView.fitMatrixToSize(viewWidth, viewHeight);
                }
            }
        }
    }
    /**
     * Opens the auto panel on the committed image: the preview drops whatever the working canvas
     * still holds, so the auto layer is laid over the last applied result.
     */
    void prepareAutoPanel() {
        // Resets the edit to the committed image and refreshes the display from it.
        canvasView.originalCanvas.drawBitmap(canvasView.workingBitmap, 0.0F, 0.0F, canvasView.bitmapPaint);
        canvasView.refreshPreview();
        canvasView.invalidate();
    }

    /**
     * Returns the last element of a collection.
     */
    private Object lastElement(Collection coll) {
        // A set has no index, so the last element is found by walking the whole iterator. The
        // caller checks that the collection is not empty, since next throws on an empty one.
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
    private void finishApply() {
        // Cases follow ModeSwitchMap: 1 LANDMARK, 2 AUTO, 4 SKIN, 5 SLIM, 6 ACNE, 7 EYEBAG, 8
        // ENLARGE, 9 BRIGHTEN, 10 LIP, 11 BLUSH, 12 BASE, 13 EYECOLOR, 14 TEETH. FILTER gets 3,
        // which has no case, so applying a filter does only the caller's copy.
        switch (BeautyActivity.ModeSwitchMap.caseIndex[currentMode.ordinal()]) {
            case 1:
                // Shows the slider row again after the landmark editor hid it.
                editLabel.setVisibility(View.VISIBLE);
                editSeekBar.setVisibility(View.VISIBLE);
                // Returns to the tool that opened the editor, with its panel.
                if (previousMode.equals(BeautyMode.EYECOLOR)) {
                    switchPanel(5);
                    currentMode = previousMode;
                } else if (previousMode.equals(BeautyMode.LIP)) {
                    switchPanel(5);
                    currentMode = previousMode;
                } else if (previousMode.equals(BeautyMode.TEETH)) {
                    editLabel.setVisibility(View.VISIBLE);
                    editSeekBar.setVisibility(View.VISIBLE);
                    switchPanel(0);
                    currentMode = previousMode;
                }
                // Clears the handles so onDraw stops drawing them.
                if (canvasView.pendingRegionSet != null) {
                    canvasView.pendingRegionSet.clear();
                }
                canvasView.invalidate();
                // The background tasks read the eye point lists, so they restart to take the moved
                // points into their layers.
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 2:
                // Applies the kept filter to displayBitmap, which the caller has just set to the
                // committed image.
                EffectFragment.applyFilter(canvasView.mainState.filterIndex, canvasView.displayBitmap);
                // The auto layers are recycled; the next auto session reads them again from their
                // temp files.
                if (canvasView.autoBeautyBitmap != null) {
                    canvasView.autoBeautyBitmap.recycle();
                }
                if (canvasView.detailBitmap != null) {
                    canvasView.detailBitmap.recycle();
                }
                // Smoothing and acne restart only when an auto level other than 0 was applied.
                if (canvasView.brushSize != 0) {
                    canvasView.startSmoothing();
                    canvasView.startAcneRemoval();
                }
                // The intro animation may play again in the next auto session.
                autoHintShown = false;
                break;
            case 4:
                EffectFragment.applyFilter(canvasView.mainState.filterIndex, canvasView.displayBitmap);
                // Keeps the applied smoothing level; auto beauty and acne restart from the new
                // committed image.
                canvasView.mainState.blurLevel = canvasView.brushSize;
                canvasView.startAutoBeauty();
                canvasView.startAcneRemoval();
                break;
            case 5:
                EffectFragment.applyFilter(canvasView.mainState.filterIndex, canvasView.displayBitmap);
                // Keeps the applied slim level, then restarts all three tasks.
                canvasView.mainState.slimLevel = canvasView.brushSize;
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 6:
                // The acne level is stored only while the view is not active.
                if (!canvasView.isActive) {
                    canvasView.mainState.chinStep = canvasView.brushSize;
                    if (canvasView.acneBitmap != null) {
                        canvasView.acneBitmap.recycle();
                    }
                }
                // Drops the acne session's base skin and undo copies and its patches, so the next
                // session starts from the new committed image.
                if (canvasView.skinBitmap != null) {
                    canvasView.skinBitmap.recycle();
                }
                if (canvasView.undoBitmap != null) {
                    canvasView.undoBitmap.recycle();
                }
                if (canvasView.layerPatches != null & canvasView.layerPatches.size() > 0) {
                    canvasView.layerPatches.clear();
                }
                // All three tasks restart from the new committed image.
                canvasView.startAcneRemoval();
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                break;
            case 7:
                // Drops the two region layers made by buildLipLayers; clearing hasBlush makes the
                // EYEBAG slider build them again from the new committed image.
                if (canvasView.brushBitmap != null && !canvasView.brushBitmap.isRecycled()) {
                    canvasView.brushBitmap.recycle();
                }
                if (canvasView.blushBitmap != null && !canvasView.blushBitmap.isRecycled()) {
                    canvasView.blushBitmap.recycle();
                }
                canvasView.hasBlush = false;
                EffectFragment.applyFilter(canvasView.mainState.filterIndex, canvasView.displayBitmap);
                // Keeps the applied eye bag level.
                canvasView.mainState.eyebagLevel = canvasView.brushSize;
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 8:
                EffectFragment.applyFilter(canvasView.mainState.filterIndex, canvasView.displayBitmap);
                // Keeps the applied enlarge level.
                canvasView.mainState.enlargeLevel = canvasView.brushSize;
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 9:
                EffectFragment.applyFilter(canvasView.mainState.filterIndex, canvasView.displayBitmap);
                // Keeps the applied brighten level.
                canvasView.mainState.brightenLevel = canvasView.brushSize;
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 10:
                // LIP keeps no level; only the filter and the tasks are refreshed.
                EffectFragment.applyFilter(canvasView.mainState.filterIndex, canvasView.displayBitmap);
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 11:
                // BLUSH keeps no level either.
                EffectFragment.applyFilter(canvasView.mainState.filterIndex, canvasView.displayBitmap);
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 12:
                // BASE keeps no level.
                EffectFragment.applyFilter(canvasView.mainState.filterIndex, canvasView.displayBitmap);
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 13:
                // EYECOLOR keeps no level.
                EffectFragment.applyFilter(canvasView.mainState.filterIndex, canvasView.displayBitmap);
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            case 14:
                // TEETH keeps no level.
                EffectFragment.applyFilter(canvasView.mainState.filterIndex, canvasView.displayBitmap);
                canvasView.startAutoBeauty();
                canvasView.startSmoothing();
                canvasView.startAcneRemoval();
                break;
            // NONE, APPLY and CANCEL map to 0 and do nothing.
            default:
                break;
        }
    }

    /**
     * Discards the result of the current tool and restores the saved state.
     */
    private void finishCancel() {
        // This switch handles fewer modes than finishApply; modes mapped to other cases do
        // nothing here.
        switch (BeautyActivity.ModeSwitchMap.caseIndex[currentMode.ordinal()]) {
            // Shows the slider row again and drops the handles before restoring the points.
            case 1:
                editLabel.setVisibility(View.VISIBLE);
                editSeekBar.setVisibility(View.VISIBLE);
                if (canvasView.pendingRegionSet != null) {
                    canvasView.pendingRegionSet.clear();
                }
                // Restores the iris centres and eye outlines from the backups taken when the
                // editor opened, discarding the handles' moves.
                if (previousMode.equals(BeautyMode.EYECOLOR)) {
                    switchPanel(5);
                    currentMode = previousMode;
                    if (canvasView.leftIris != null && canvasView.mainState.savedLeftIris != null) {
                        canvasView.leftIris.x = canvasView.mainState.savedLeftIris.x;
                        canvasView.leftIris.y = canvasView.mainState.savedLeftIris.y;
                    }
                    if (canvasView.rightIris != null && canvasView.mainState.savedRightIris != null) {
                        canvasView.rightIris.x = canvasView.mainState.savedRightIris.x;
                        canvasView.rightIris.y = canvasView.mainState.savedRightIris.y;
                    }
                    if (canvasView.leftEyePoints != null && canvasView.mainState.savedLeftEye != null) {
                        canvasView.leftEyePoints.clear();
                        canvasView.leftEyePoints.addAll(canvasView.mainState.savedLeftEye);
                    }
                    if (canvasView.rightEyePoints != null && canvasView.mainState.savedRightEye != null) {
                        canvasView.rightEyePoints.clear();
                        canvasView.rightEyePoints.addAll(canvasView.mainState.savedRightEye);
                    }
                } else if (previousMode.equals(BeautyMode.LIP)) {
                    // Restores both lip outlines.
                    switchPanel(5);
                    currentMode = previousMode;
                    if (canvasView.outerLipPoints != null && canvasView.mainState.savedOuterLip != null) {
                        canvasView.outerLipPoints.clear();
                        canvasView.outerLipPoints.addAll(canvasView.mainState.savedOuterLip);
                    }
                    if (canvasView.innerLipPoints != null && canvasView.mainState.savedInnerLip != null) {
                        canvasView.innerLipPoints.clear();
                        canvasView.innerLipPoints.addAll(canvasView.mainState.savedInnerLip);
                    }
                } else if (previousMode.equals(BeautyMode.TEETH)) {
                    // Restores the inner lip outline and returns to the teeth slider panel.
                    switchPanel(0);
                    currentMode = previousMode;
                    if (canvasView.innerLipPoints != null && canvasView.mainState.savedInnerLip != null) {
                        canvasView.innerLipPoints.clear();
                        canvasView.innerLipPoints.addAll(canvasView.mainState.savedInnerLip);
                    }
                }
                canvasView.invalidate();
                break;
            case 2:
                // AUTO cancel recycles acneBitmap while AcneTask is not running; the acne slider
                // and finishAcne read it again from detail.tmp when they find it recycled.
                if (!acneDetecting && canvasView.acneBitmap != null) {
                    canvasView.acneBitmap.recycle();
                }
                // The intro animation may play again in the next auto session.
                autoHintShown = false;
                break;
            case 6:
                // The automatic acne layer is recycled only when the automatic panel was in use
                // and AcneTask is idle.
                if (!canvasView.isActive && !acneDetecting && canvasView.acneBitmap != null) {
                    canvasView.acneBitmap.recycle();
                }
                if (canvasView.layerPatches != null & canvasView.layerPatches.size() > 0) {
                    canvasView.layerPatches.clear();
                }
                // The session's base skin and undo copies are dropped, so the next session copies
                // the committed image again.
                if (canvasView.skinBitmap != null) {
                    canvasView.skinBitmap.recycle();
                }
                if (canvasView.undoBitmap != null) {
                    canvasView.undoBitmap.recycle();
                }
                break;
            case 13:
                // Case 13 is EYECOLOR; it recycles the layers that buildLipLayers made and clears
                // hasBlush so they are built again when next needed.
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
        // Stored even when the value is neither panel.
        panelMode = mode;
        // Only sliderPanel and acnePanel change visibility; any other value is stored in panelMode with
        // no visible change.
        if (mode == sliderPanel) {
            customContainer.setVisibility(View.INVISIBLE);
            autoManualContainer.setVisibility(View.INVISIBLE);
            seekBarContainer.setVisibility(View.VISIBLE);
        } else if (mode == acnePanel) {
            customContainer.setVisibility(View.VISIBLE);
            autoManualContainer.setVisibility(View.VISIBLE);
            seekBarContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds or creates the effect fragment in the bottom container.
     */
    void ensureEffectFragment() {
        // Runs once per activity instance; later calls keep the fragment already held.
        if (effectFragment == null) {
            // Looks for a fragment the manager restored after recreation, by its tag, before
            // adding a new one, so a second fragment is not added.
            effectFragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (effectFragment == null) {
                effectFragment = new EffectFragment();
                effectFragment.setEditMode(false);
                effectFragment.setSourceBitmap(canvasView.originalBitmap);
                // The fragment gets the same extras as this activity.
                effectFragment.setArguments(getIntent().getExtras());
                // commit is asynchronous, so the fragment's views are created later, not during
                // this call.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.beauty_effect_fragment_container, effectFragment, "MY_FRAGMENT").commit();
            } else {
                // A restored fragment is pointed at the new view's originalBitmap and its
                // selection set to the first effect.
                effectFragment.setSourceBitmap(canvasView.originalBitmap);
                effectFragment.setEditMode(false);
                effectFragment.setSelectedIndex(0);
            }
            // The listener is set on both paths.
            effectFragment.setOnBitmapReadyListener(new EffectBitmapListener());
        }
    }

    /**
     * Each colour tool gets a fresh adapter over its palette: taps only refresh the preview, and
     * the select listener records the index and runs the tool's task.
     */
    public void loadLipColors() {
        adapter = new ColorCircleAdapter(BeautyRenderer.lipColors, new LipColorClickListener(), 100, false);
        adapter.setOnColorSelectedListener(new LipColorStopListener());
    }

    /**
     * Eye palette adapter with EyeColorStopListener.
     */
    public void loadEyeColors() {
        adapter = new ColorCircleAdapter(BeautyRenderer.eyeColors, new EyeColorClickListener(), 100, false);
        adapter.setOnColorSelectedListener(new EyeColorStopListener());
    }

    /**
     * Blush palette adapter; the select listener builds style 1 masks when none exist, then runs
     * ApplyMaskTask.
     */
    public void loadBlushColors() {
        adapter = new ColorCircleAdapter(BeautyRenderer.blushColors, new BlushColorClickListener(), 100, false);
        adapter.setOnColorSelectedListener(new ColorCircleAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int value) {
                // Stored even while busy, so the next slider release uses it.
                BeautyActivity.this.blushIndex = value;
                // isEraseActive gates the blush render; buildFeaturePaths runs only until it
                // reports ready.
                if (!BeautyActivity.this.busy && !BeautyActivity.this.canvasView.isEraseActive) {
                    BeautyActivity.this.canvasView.buildFeaturePaths(1);
                }
                if (!BeautyActivity.this.busy && BeautyActivity.this.canvasView.isEraseActive) {
                    new ApplyMaskTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });
    }

    /**
     * Foundation palette adapter: taps refresh the preview, selects run MakeupTask.
     */
    public void loadBaseColors() {
        adapter = new ColorCircleAdapter(BeautyRenderer.foundationColors, new ColorCircleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int value) {
                BeautyActivity.this.canvasView.refreshPreview();
                BeautyActivity.this.canvasView.invalidate();
            }
        }, 100, false);
        adapter.setOnColorSelectedListener(new ColorCircleAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int value) {
                // Stored before the checks, so a later slider release uses it.
                BeautyActivity.this.baseColorIndex = value;
                // The skin mask is built only once; later releases go straight to MakeupTask.
                if (!BeautyActivity.this.busy && !BeautyActivity.this.canvasView.isBrushActive) {
                    BeautyActivity.this.canvasView.buildSkinMask();
                }
                if (!BeautyActivity.this.busy && BeautyActivity.this.canvasView.isBrushActive) {
                    new MakeupTask(BeautyActivity.this.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });
    }

    /**
     * Sets up the color picker with the first 33 palette colors.
     */
    public void setupColorPicker() {
        // displayBitmap is copied from the source only when missing.
        if (canvasView.displayBitmap == null) {
            canvasView.displayBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Effect items are loaded into the fragment's static list once per process.
        if (EffectFragment.effectItems == null) {
            EffectFragment.loadEffectItems();
        }
        // Changing a strip value only rebuilds the preview.
        ColorStripAdapter.OnValueChangeListener colorPickerListener = new ColorStripAdapter.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                BeautyActivity.this.canvasView.refreshPreview();
                BeautyActivity.this.canvasView.invalidate();
            }
        };
        int[] colorArray = new int[33];
        // ColorPalette.colors must hold at least 33 entries, or arraycopy throws.
        System.arraycopy(ColorPalette.colors, 0, colorArray, 0, 33);
        colorPicker = new ColorStripAdapter(colorArray, colorPickerListener, R.color.lib_footer_second_bg,
                R.color.lib_footer_button_color_pressed, 100, false);
        colorPicker.setOnValueSelectListener(new ColorStripAdapter.OnValueSelectListener() {
            @Override
            public void onValueSelected(int value) {
                // Only the value is kept; nothing is redrawn on select.
                BeautyActivity.this.intensityValue = value;
            }
        });
    }

    /**
     * Fills the two point regions with their average colors and draws the blended
     * results onto the target canvas.
     */
    private void composeRegionMasks(List<BrushDab> firstDabs, List<BrushDab> secondDabs, Bitmap source, Rect selectionBounds, Canvas target, int maxColor) {
        // SRC_IN keeps drawn pixels only where the destination already has pixels; it is passed to
        // blendRegion for both regions.
        Paint srcInPaint = new Paint();
        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Both lists must be non-empty, or nothing is drawn.
        if (firstDabs != null && firstDabs.size() != 0 && secondDabs != null && secondDabs.size() != 0) {
            Path path = BeautyRenderer.createPath(BrushDab.buildContour(firstDabs, 2, 20));
            Path path2 = BeautyRenderer.createPath(BrushDab.buildContour(secondDabs, 2, 20));
            // The contour points are in full-image coordinates while source covers only
            // selectionBounds, so both paths are shifted into source's coordinates.
            path.offset(-selectionBounds.left, -selectionBounds.top);
            path2.offset(-selectionBounds.left, -selectionBounds.top);
            Rect rect1 = BeautyRenderer.getBounds(path, source, 0);
            Rect rect2 = BeautyRenderer.getBounds(path2, source, 0);
            Paint fillPaint = new Paint();
            // Each region is filled with the mean colour of its own bounds in source.
            fillPaint.setColor(BeautyRenderer.getAverageColor(source, rect1));
            Bitmap region1 = Bitmap.createBitmap(rect1.width(), rect1.height(), Bitmap.Config.ARGB_8888);
            // One canvas with no bitmap is reused for both regions; the helpers are given their
            // target bitmap.
            Canvas regionCanvas = new Canvas();
            BeautyRenderer.drawMaskedRegion(regionCanvas, path, rect1, source, region1, fillPaint);
            // fillPaint is reused: its color is set to the second region's average before the second
            // region is drawn.
            fillPaint.setColor(BeautyRenderer.getAverageColor(source, rect2));
            Bitmap region2 = Bitmap.createBitmap(rect2.width(), rect2.height(), Bitmap.Config.ARGB_8888);
            BeautyRenderer.drawMaskedRegion(regionCanvas, path2, rect2, source, region2, fillPaint);
            // The paths are shifted again so each is local to its own region bitmap.
            path.offset(-rect1.left, -rect1.top);
            path2.offset(-rect2.left, -rect2.top);
            // maxColor passes through unchanged; the auto-beauty caller gives 15.
            Bitmap blended1 = BeautyRenderer.blendRegion(regionCanvas, region1, path, fillPaint, srcInPaint, maxColor);
            if (blended1 != null && !blended1.isRecycled()) {
                // Results are drawn back at the region's offset, undoing the second shift above.
                target.drawBitmap(blended1, rect1.left, rect1.top, null);
            }
            Bitmap blended2 = BeautyRenderer.blendRegion(regionCanvas, region2, path2, fillPaint, srcInPaint, maxColor);
            if (blended2 != null && !blended2.isRecycled()) {
                target.drawBitmap(blended2, rect2.left, rect2.top, null);
            }
            blended2.recycle();
            // The region bitmaps are recycled once drawn into target.
            region1.recycle();
            region2.recycle();
        }
    }

    /**
     * Save prompt with three answers: yes saves and closes, no closes without saving, cancel only
     * dismisses.
     */
    private void showSaveDialog() {
        // Built on the activity with the app's dialog style.
        AlertDialog.Builder saveBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        saveBuilder.setMessage(getString(R.string.saveAlert)).setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // saveAndCloseMode is passed as the task's single argument.
                new SaveImageTask().execute(BeautyActivity.this.saveAndCloseMode);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaves without saving.
                BeautyActivity.this.activity.finish();
            }
        });
        // Kept in effectController so the dialog stays reachable.
        effectController = saveBuilder.create();
        effectController.show();
    }

    /**
     * Opens the SaveImageActivity with the saved file path passed as extras.
     * Also decides whether to show ads based on user's pro status and configuration.
     */
    void openSaveScreen(String savePath) {
        // Default for the interstitial flag, used only for non-premium users with interstitials
        // turned on in resources.
        boolean showInterAdDefault = true;
        Toast.makeText(getApplicationContext(), "Image Save...", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, SaveImageActivity.class);
        // With a null path no screen opens, though the toast above has already shown.
        if (savePath != null) {
            intent.putExtra("imagePath", savePath);
            intent.putExtra("urlFacebookLike", getString(R.string.facebook_like_url));
            intent.putExtra("proVersionUrl", getString(R.string.pro_package));
            intent.putExtra("folder", getString(R.string.directory));
            intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
            // Ads on the save screen follow the premium check.
            intent.putExtra("should_show_ads", !PremiumChecker.isPremium(context));
            intent.putExtra("show_inter_ad",
                    PremiumChecker.isPremium(context) || !context.getResources().getBoolean(R.bool.showInterstitialAds) ? false : showInterAdDefault);
            startActivityForResult(intent, 1747);
        }
    }

    /**
     * Runs face detection on the source bitmap, keeps the largest face and fills
     * the view's landmark lists from it.
     */
    public void loadFaceData(BeautyView canvas, boolean force) {
        // busy blocks colour picks and the mouth switch until onAnalysisDone(true) clears it; a
        // failed analysis leaves it set.
        busy = true;
        // With force false the native call runs on the image and modelPath; a result of 0 ends
        // analysis as failed. busy then stays true and analysisReady becomes false, so each slider
        // tool shows the detectFailed toast instead of running.
        if (!force && BeautyJNI.a(sourceBitmap, modelPath) == 0) {
            onAnalysisDone(canvasView, false);
            return;
        }

        // With force the landmark and face arrays came from saved state and are used as they are.
        if (!force) {
            // The face array is read four ints per face, as corners in the order faceBounds uses.
            int[] allFaces = BeautyJNI.a();
            faceBounds = new int[4];

            // Starts at face 0 with area 0, so only a strictly larger area replaces it. For
            // example, faces (10, 20, 110, 140) and (0, 0, 50, 50) have areas 100 * 120 = 12000
            // and 50 * 50 = 2500, so face 0 is kept.
            int largestFaceIndex = 0;
            int largestFaceArea = 0;
            for (int fi = 0; fi < allFaces.length / 4; fi++) {
                int area = (allFaces[fi * 4 + 2] - allFaces[fi * 4]) * (allFaces[fi * 4 + 3] - allFaces[fi * 4 + 1]);
                // If no face has a positive area, largestFaceIndex stays 0 and faceBounds keeps the
                // zeros it was created with.
                if (area > largestFaceArea) {
                    largestFaceArea = area;
                    largestFaceIndex = fi;
                    // Copies the new largest face's corners, lifting left and right to at least 0
                    // and lowering top and bottom to at most the image height.
                    faceBounds[0] = Math.max(0, allFaces[largestFaceIndex * 4]);
                    faceBounds[1] = Math.min(allFaces[largestFaceIndex * 4 + 1], sourceBitmap.getHeight());
                    faceBounds[2] = Math.max(0, allFaces[largestFaceIndex * 4 + 2]);
                    faceBounds[3] = Math.min(allFaces[largestFaceIndex * 4 + 3], sourceBitmap.getHeight());
                }
            }

            // Landmarks are requested for the chosen face only.
            faceLandmarks = BeautyJNI.a(largestFaceIndex);
        }
        // FaceData turns the arrays into point lists and a face rectangle.
        canvas.effectData = new FaceData(faceLandmarks, faceBounds);

        // The lists are appended to, not replaced; they start empty from the view's constructor.
        canvas.leftEyePoints.addAll(canvas.effectData.getLeftEye());
        canvas.rightEyePoints.addAll(canvas.effectData.getRightEye());
        canvas.nosePoints.addAll(canvas.effectData.getNose());
        canvas.outerCornerPoints.addAll(canvas.effectData.getOuterCorners());
        canvas.innerCornerPoints.addAll(canvas.effectData.getInnerCorners());
        canvas.outerLipPoints.addAll(canvas.effectData.getMouth());
        canvas.innerLipPoints.addAll(canvas.effectData.getInnerMouth());

        // faceRect is widened by an eighth on the sides and bottom and by half above, and clamped
        // to the image. Each line sees the earlier changes: a face at (100, 200, 500, 600) in a
        // 1000 x 1000 image becomes left 50, top 0, right 500 + 450 / 8 = 556 and bottom 600 + 600
        // / 8 = 675.
        canvas.faceRect = canvas.effectData.getFaceBounds();
        canvas.faceRect.left = Math.max(0, canvas.faceRect.left - canvas.faceRect.width() / 8);
        canvas.faceRect.top = Math.max(0, canvas.faceRect.top - canvas.faceRect.height() / 2);
        canvas.faceRect.right = Math.max(0, Math.min(sourceBitmap.getWidth(), canvas.faceRect.right + canvas.faceRect.width() / 8));
        canvas.faceRect.bottom = Math.max(0, Math.min(sourceBitmap.getHeight(), canvas.faceRect.bottom + canvas.faceRect.height() / 8));

        // ADD paint used by drawSmoothLayer for the smoothing and auto layers; filtering smooths
        // scaled drawing.
        canvas.overlayPaint = new Paint();
        canvas.overlayPaint.setFilterBitmap(true);
        canvas.overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        // Plain filtering paint used by drawDetailLayer for the acne layer.
        canvas.basePaint = new Paint();
        canvas.basePaint.setFilterBitmap(true);

        // Starts the background tasks now that faceRect and the point lists are set.
        onAnalysisDone(canvasView, true);
    }

    /**
     * Called when face analysis is complete. With face data: dismisses the dialog
     * and starts the beauty, smooth and acne init tasks.
     */
    public void onAnalysisDone(BeautyView canvas, boolean success) {
        if (success) {
            // analysisReady and busy are set before the tasks start, so slider releases run the
            // tools from now on.
            analysisReady = true;
            busy = false;
            if (faceDetectDialog.isShowing()) {
                // A failed dismiss is logged and does not stop the tasks below from starting.
                try {
                    faceDetectDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Auto beauty runs on the serial executor through execute, while smoothing and acne
            // use the thread pool, so those two can run alongside it.
            faceTask = new AutoBeautyTask(canvas, sourceBitmap, "beauty init");
            faceTask.execute(new Void[0]);

            // The first runs work on the source image; later runs use the committed workingBitmap.
            imageTask = new ProcessImageTask(canvas, sourceBitmap, "smooth init");
            imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            acneTask = new AcneTask(canvas, sourceBitmap, "acne init");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            // No face: tools show detectFailed, and busy stays true.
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
        // A new instance is made for each load; the ad unit id comes from resources.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ads));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * TEETH slider task: redraws the edit from the committed image and lays the teeth mask over it
     * at alpha brushSize * 4, so a slider value of 25 gives 100. With no mask built it only
     * refreshes the preview.
     */
    public class ShadowBlendTask extends AsyncTask<Void, Void, Void> {
        BeautyView view;

        public ShadowBlendTask(BeautyView view)
        {
            this.view=view;
        }

        @Override
        protected void onPreExecute() {

            // Shown on the UI thread before the background draw.
            loadingDialog.show();

        }
        @Override
        protected Void doInBackground(Void... params) {
            if (view.shadowPaint != null) {
                // Starting from the committed image keeps repeated releases from stacking the
                // shadow.
                view.originalCanvas.drawBitmap(view.workingBitmap, 0F, 0F, view.bitmapPaint);
                view.shadowPaint.setAlpha(view.brushSize * 4);
                if (view.shadowBitmap != null && !view.shadowBitmap.isRecycled()) {
                    // The mask bitmap covers only teethBounds, so it is drawn at that rectangle's
                    // corner.
                    view.originalCanvas.drawBitmap(view.shadowBitmap, view.teethBounds.left, view.teethBounds.top, view.shadowPaint);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Back on the UI thread: the display becomes edit plus filter, then the view redraws
            // and the dialog closes.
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
    /**
     * LIP colour task: paints the outer lip path in the chosen colour on the lip layer, clears the
     * inner lip when the mouth is open, combines the layer with the lip pixels saved by
     * buildLipMask, and draws it over the committed image at alpha brushSize * 6.
     */
    public class LipColorTask extends AsyncTask<Void, Void, Void> {
        BeautyView view;



        @Override
        protected void onPreExecute() {
           // Shown before the background work starts.
           loadingDialog.show();

        }

        public LipColorTask(BeautyView view) {

            this.view=view;

        }
        @Override
        protected Void doInBackground(Void... params) {
            // Both exist only after buildLipMask; without them the task only refreshes the
            // preview.
            if(view.lipPaint==null||view.outerLipPath==null)
            {
                return null;
            }
            // lipColorIndex comes from the slider's progress and indexes lipColors directly, so the
            // slider range must stay within the array's length.
            view.lipPaint.setColor(BeautyRenderer.lipColors[lipColorIndex]);
            view.blendCanvas.drawPath(view.outerLipPath,view.lipPaint);

            // When the mouth is open the inner lip area is cleared from the colour layer with the
            // CLEAR brush, so the colour stays off the opening.
            if (mouthOpen) {
                view.blendCanvas.drawPath(view.curvePath,view.brushPaint);
            }

            // Buffer sized to the lip rectangle so rows can be read with a stride equal to its
            // width.
            int[] p = new int[view.blendRect.width()*view.blendRect.height()];
            view.blendBitmap.getPixels(p, 0, view.blendRect.width(), 0,0, view.blendRect.width(), view.blendRect.height());
            // Passes the saved lip pixels and the layer's pixels p to blendPixels; p is then
            // written back into the layer.
            BeautyRenderer.blendPixels(view.blendPixels, p);

            view.blendBitmap.setPixels(p, 0, view.blendRect.width(), 0, 0, view.blendRect.width(), view.blendRect.height());
            // Starts from the committed image so repeated releases do not stack colour.
            view.originalCanvas.drawBitmap(view.workingBitmap, 0.0F, 0.0F, view.bitmapPaint);

            // Alpha from the slider: 15 gives 90, 25 gives 150.
            view.maskPaint.setAlpha( view.brushSize * 6);
            if(view.blendBitmap!=null&&!view.blendBitmap.isRecycled())
            {
        		view.originalCanvas.drawBitmap(view.blendBitmap, view.blendRect.left, view.blendRect.top, view.maskPaint);
                // clear the blend layer for the next pass
                for (int i=0;i<p.length;i++)
					{p[i]=0;}

				 view.blendBitmap.setPixels(p, 0, view.blendRect.width(), 0, 0, view.blendRect.width(), view.blendRect.height());
            }




        return null;
    }
    @Override
    protected void onPostExecute(Void v) {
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
    /**
     * EYECOLOR task: tints the lens mask, overlays it on a copy of the lens art, and for each eye
     * crops the committed image around the eye, keeps only the pixels inside the eye outline, puts
     * the lens over the iris and draws the result at alpha brushSize * 5. prepareLens must have
     * run first, since it makes pixelBuffer, the lens bitmaps and both lens rectangles.
     */
    public class EyeColorTask extends AsyncTask<Void, Void, Void> {
        BeautyView view;

        public EyeColorTask(BeautyView view)
        {
            this.view=view;
        }

        @Override
        protected void onPreExecute() {

            loadingDialog.show();

        }
        @Override
        protected Void doInBackground(Void... params) {
            view.originalCanvas.drawBitmap(view.workingBitmap, 0F, 0F, null);
            if (view.pixelBuffer != null) {
                // eyeColorIndex is slider progress and indexes eyeColors directly, so the slider
                // range must fit that array.
                BeautyRenderer.tintPixels(view.pixelBuffer, BeautyRenderer.eyeColors[eyeColorIndex]);
                view.landmarkBitmap.setPixels(view.pixelBuffer, 0, view.landmarkBitmap.getWidth(), 0, 0, view.landmarkBitmap.getWidth(), view.landmarkBitmap.getHeight());
                if (view.lensSource != null && !view.lensSource.isRecycled()) {
                    // the tint is blended over a copy, so the lens art stays the same for the next pass
                    Bitmap lens = view.lensSource.copy(Bitmap.Config.ARGB_8888, true);
                    view.overlayCanvas = new Canvas(lens);
                    Paint overlayPaint = new Paint();
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                    if (view.landmarkBitmap != null && !view.landmarkBitmap.isRecycled()) {
                        view.overlayCanvas.drawBitmap(view.landmarkBitmap, 0F, 0F, overlayPaint);
                        if (view.bufferBitmap != null && !view.bufferBitmap.isRecycled()) {
                            // first region: crop, mask outside the landmark path, then tint
                            Canvas canvas = new Canvas(view.bufferBitmap);
                            canvas.drawBitmap(view.workingBitmap, view.leftLensRect, new Rect(0, 0, view.leftLensRect.width(), view.leftLensRect.height()), null);
                            if (view.leftEyePoints != null && view.leftEyePoints.size() != 0) {
                                view.erasePath = BeautyRenderer.createPath(view.leftEyePoints);
                                view.erasePath.offset(-view.leftLensRect.left, -view.leftLensRect.top);
                                view.erasePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                Paint clearPaint = new Paint();
                                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                canvas.drawPath(view.erasePath, clearPaint);
                                Paint srcInPaint = new Paint();
                                srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                if (view.lensSource != null && !view.lensSource.isRecycled() && view.leftIris != null) {
                                    // This centres the overlay on the iris and converts it
                                    // to crop-local coordinates. For example, iris x 500,
                                    // brushRadius 200 and rect left 400 give 500-100-400 = 0.
                                    canvas.drawBitmap(lens, view.leftIris.x - canvasView.brushRadius / 2 - view.leftLensRect.left,
                                            view.leftIris.y - canvasView.brushRadius / 2 - view.leftLensRect.top, srcInPaint);
                                    view.originalCanvas.drawBitmap(view.workingBitmap, 0F, 0F, null);
                                    Paint blendPaint = new Paint();
                                    blendPaint.setAlpha(view.brushSize * 5);
                                    blendPaint.setMaskFilter(new BlurMaskFilter(2.0F, BlurMaskFilter.Blur.NORMAL));
                                    if (view.bufferBitmap != null && !view.bufferBitmap.isRecycled()) {
                                        view.originalCanvas.drawBitmap(view.bufferBitmap, view.leftLensRect.left, view.leftLensRect.top, blendPaint);
                                        // The second region is only processed after the first one
                                        // has been drawn. If any earlier bitmap, landmark list or
                                        // iris is missing, both regions are skipped.
                                        if (view.blurBitmap != null && !view.blurBitmap.isRecycled()) {
                                            // second region, same steps
                                            Canvas eyeCanvas = new Canvas(view.blurBitmap);
                                            eyeCanvas.drawBitmap(view.workingBitmap, view.rightLensRect, new Rect(0, 0, view.rightLensRect.width(), view.rightLensRect.height()),
                                                    null);
                                            if (view.rightEyePoints != null && view.rightEyePoints.size() != 0) {
                                                view.eyeColorPath = BeautyRenderer.createPath(view.rightEyePoints);
                                                view.eyeColorPath.offset(-view.rightLensRect.left, -view.rightLensRect.top);
                                                view.eyeColorPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                                eyeCanvas.drawPath(view.eyeColorPath, clearPaint);
                                                if (view.lensSource != null && !view.lensSource.isRecycled() && view.rightIris != null) {
                                                    eyeCanvas.drawBitmap(lens,
                                                            view.rightIris.x - canvasView.brushRadius / 2 - view.rightLensRect.left,
                                                            view.rightIris.y - canvasView.brushRadius / 2 - view.rightLensRect.top, srcInPaint);
                                                    if (view.blurBitmap != null && !view.blurBitmap.isRecycled()) {
                                                        view.originalCanvas.drawBitmap(view.blurBitmap, view.rightLensRect.left, view.rightLensRect.top, blendPaint);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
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
    public class ProcessImageTask extends AsyncTask<Void, Void, Void> {
        String label;
        BeautyView view;
        Bitmap bitmap;
        public ProcessImageTask(BeautyView view,Bitmap b,String label)
        {
            this.view=view;
            bitmap=b;
            this.label=label;

        }
        @Override
        protected void onPreExecute() {
           acneRunning=true;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            System.out.println(label+" in");
            if(view.faceRect==null||view.faceRect.width()==0||view.faceRect.height()==0)
                return null;
            int w = view.faceRect.width();
            int h = view.faceRect.height();
            int[] p = new int[w*h];
            if(bitmap.getWidth()>w)
                bitmap. getPixels(p, 0, w, 	view.faceRect.left,view. faceRect.top, w, h);
            else
                bitmap. getPixels(p, 0, w, 0, 0, w, h);

            if (!isCancelled()) {
            	System.out.println("basladi");
                int[] result = BeautyJNI.a(p, w, h, 3, 4);

                System.out.println("bitti");
                view.skinResultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                view.lowFreqBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                if(view.skinResultBitmap==null||view.skinResultBitmap.isRecycled())
                    return null;
                view.skinResultBitmap.setPixels(result, 0, w, 0, 0, w, h);
                BeautyJNI.a(p, result);
                if(view.lowFreqBitmap==null||view.lowFreqBitmap.isRecycled())
                    return null;
                view.lowFreqBitmap.setPixels(p, 0, w, 0, 0, w, h);

                // keep both layers in memory-mapped temp files so the bitmaps can be recycled
                try {
                    File fileA = new File(Environment.getExternalStorageDirectory()+getString(R.string.directory)+"dstSkin.tmp");
                    if (fileA.exists()) {
                        fileA.delete();
                        fileA.createNewFile();
                    }
                    long sb = view.skinResultBitmap.getRowBytes() * h;
                    RandomAccessFile randomAccessFileA = new RandomAccessFile(fileA, "rw");
                    view.skinResultBitmap.copyPixelsToBuffer(randomAccessFileA.getChannel().map(FileChannel.MapMode.READ_WRITE, 0L, sb));
                    randomAccessFileA.close();
                    view.skinResultBitmap.recycle();
                    
                    
                    File fileB = new File(Environment.getExternalStorageDirectory()+getString(R.string.directory)+"dtlSkin.tmp");
                    if (fileB.exists()) {
                        fileB.delete();
                        fileB.createNewFile();
                    }
                    RandomAccessFile randomAccessFileB = new RandomAccessFile(fileB, "rw");
                    FileChannel channel = randomAccessFileB.getChannel();
                    view.lowFreqBitmap.copyPixelsToBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L, view.lowFreqBitmap.getRowBytes() * h));
                    view.lowFreqBitmap.recycle();
                    channel.close();
                    randomAccessFileB.close();
                   
                } catch (Exception e) {
                    e.printStackTrace();

                }



            }
            System.out.println(label+" out");

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (!isCancelled()) {
				if(colorApplied)
				{
                      view.getSkinBitmapFromBuffer();

                       view.drawBaseLayer();

                    view.refreshPreview();
                    view.invalidate();

                            colorApplied=false;
				}
              acneRunning=false;
              if (saveDialog.isShowing())
              {
            	  try{
            		    saveDialog.dismiss();
                	    }catch (Exception e) {	e.printStackTrace();		}
            	 
              }

                    
                }

            }


    }
    public class FaceLayerTask extends AsyncTask<Void, Void, Void> {
        BeautyView view;
        public FaceLayerTask(BeautyView view)
        {
            this.view=view;
        }

        @Override
        protected void onPreExecute() {

            loadingDialog.show();

        }
        @Override
        protected Void doInBackground(Void... params) {
            view.originalCanvas.drawBitmap(view.workingBitmap, 0F, 0F, null);

            if (!view.leftEyeRegion.isEmpty()) {
                BeautyRenderer.drawRegion(view.originalCanvas, view.originalBitmap, view.leftEyePoints, view.leftEyeRegion, view.brushSize, view.bitmapPaint);
            }
            if (!view.rightEyeRegion.isEmpty()) {
                BeautyRenderer.drawRegion(view.originalCanvas, view.originalBitmap, view.rightEyePoints, view.rightEyeRegion, view.brushSize, view.bitmapPaint);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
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
    public class LipTask extends AsyncTask<Void, Void, Void> {
        BeautyView view;
        public LipTask(BeautyView view)
        {
            this.view=view;
        }

        @Override
        protected void onPreExecute() {

            loadingDialog.show();

        }
        @Override
        protected Void doInBackground(Void... params) {

            view.originalCanvas.drawBitmap(view.workingBitmap, 0F, 0F, null);
            Bitmap temp = BeautyRenderer.blendRegion(view.scratchCanvas, view.brushBitmap, view.brushPath, view.brushPaint2, view.clearPaint, view.brushSize);
            if(temp!=null&&!temp.isRecycled())
            {
                view.originalCanvas.drawBitmap(temp, view.blushRect.left, view.blushRect.top, null);
                Bitmap second = BeautyRenderer.blendRegion(view.scratchCanvas, view.blushBitmap, view.blushPath, view.brushPaint2, view.clearPaint, view.brushSize);
                if(second!=null&&!second.isRecycled())
                {
                    view.originalCanvas.drawBitmap(second, view.blushBounds.left, view.blushBounds.top, null);
                    second.recycle();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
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
    public class SlimTask extends AsyncTask<Void, Void, Void> {
        BeautyView view;
        public SlimTask(BeautyView view)
        {
            this.view=view;
        }

        @Override
        protected void onPreExecute() {

            loadingDialog.setMessage(getString(R.string.slimming));
            loadingDialog.show();

        }
        @Override
        protected Void doInBackground(Void... params) {
            Bitmap temp= Bitmap.createBitmap( view.workingBitmap, view.faceRect.left,view.faceRect.top,view.faceRect.width(),view.faceRect.height());
            if(view.currentPart.getSourcePoints()!=null&&view.currentPart.getTargetPoints()!=null)
            {
                view.currentPart.warp(temp,view.faceRect.width(),view.faceRect.height());
                if(temp!=null&&!temp.isRecycled())
                {
                    view.originalCanvas.drawBitmap(temp, view.faceRect.left,view.faceRect.top, null);
                    temp.recycle();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            view.refreshPreview();
            view.invalidate();
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                loadingDialog.setMessage(getString(R.string.pleaseWait));

            }


        }
    }
    void showInterstitialAd(int val)
    {
        Log.w("load Ad",""+val);
         if(AdCounter.count==6 && interstitialAd.isLoaded()){
                 interstitialAd.setAdListener(new AdListener() {
                     @Override
                     public void onAdClosed() {
                         super.onAdClosed();
                         loadInterstitialAd();
                         AdCounter.count=0;
                     }
                 });
                 interstitialAd.show();
         }
    }
    class SaveImageTask extends BackgroundTask<Object, Object, Object> {

        ProgressDialog progressDialog;
        int savemode=0;
        String outputFileName = null;

        private SaveImageTask() {
        }

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.save_image_lib_saving_message));
            progressDialog.show();

        }
        @Override
        protected Object doInBackground(Object... objects) {

            if(objects!=null){
                savemode=(int) objects[0];
            }

            outputFileName= canvasView.saveBitmap();

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                if (progressDialog  != null && progressDialog .isShowing()) {
                    progressDialog .cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

                // Mode saveAndCloseMode (4) shows a toast and closes the screen. Mode saveAndShowMode (3)
                // opens the save screen with the new file.
                if(savemode==saveAndCloseMode)
                {
                    super.onPostExecute(o);
                	Toast toast=Toast.makeText(context,	String.format(getString(R.string.save_image_lib_image_saved_message), getString(R.string.directory)),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                	 new MediaScanClient(getApplicationContext(), new File(outputFileName), null);
                    finish();
                }
                else if(savemode==saveAndShowMode)
               	 openSaveScreen(outputFileName);



            new MediaScanClient(getApplicationContext(), new File(outputFileName), null);

        }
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

        protected Void drawOverlay(final Void... params) {
            this.previewView.originalCanvas.drawBitmap(this.previewView.workingBitmap, 0.0f, 0.0f, null);
            if (this.previewView.erasePath != null) {
                BeautyRenderer.drawPathEffect(this.previewView.originalCanvas, this.previewView.scratchCanvas, this.previewView.workingBitmap, this.previewView.erasePath, this.previewView.eyeRect, this.previewView.brushPaint2, this.previewView.clearPaint, this.previewView.bitmapPaint, 2 * this.previewView.brushSize);
            }
            if (this.previewView.eyeColorPath != null) {
                BeautyRenderer.drawPathEffect(this.previewView.originalCanvas, this.previewView.scratchCanvas, this.previewView.workingBitmap, this.previewView.eyeColorPath, this.previewView.eyeColorBounds, this.previewView.brushPaint2, this.previewView.clearPaint, this.previewView.bitmapPaint, 2 * this.previewView.brushSize);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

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
         * Does nothing unless fillPaint2 is set; the right cheek pass runs only after the left
         * cheek mask was drawn and is still unrecycled.
         */
        protected Void drawMask(final Void... params) {
            if (maskView.fillPaint2 != null) {
                maskView.originalCanvas.drawBitmap(maskView.workingBitmap, 0.0f, 0.0f, null);
                maskView.fillPaint2.setAlpha(maskView.brushSize * 6);
                // Buffer sized to the left cheek so getPixels can read it with stride equal to
                // its width; a zero-width or zero-height rect gives an empty array.
                final int[] array = new int[maskView.leftCheekBounds.width() * maskView.leftCheekBounds.height()];
                maskView.blushPaint.setColor(BeautyRenderer.blushColors[blushIndex]);
                maskView.maskCanvas.drawPath(maskView.maskPath, maskView.blushPaint);
                maskView.workingBitmap.getPixels(array, 0, maskView.leftCheekBounds.width(), maskView.leftCheekBounds.left, maskView.leftCheekBounds.top, maskView.leftCheekBounds.width(), maskView.leftCheekBounds.height());
                maskView.maskBitmap.getPixels(maskView.maskPixels, 0, maskView.leftCheekBounds.width(), 0, 0, maskView.leftCheekBounds.width(), maskView.leftCheekBounds.height());
                // Mixes the working pixels into maskPixels before they are written back and drawn
                // over the left cheek.
                BeautyRenderer.blendPixels(array, maskView.maskPixels);
                maskView.maskBitmap.setPixels(maskView.maskPixels, 0, maskView.leftCheekBounds.width(), 0, 0, maskView.leftCheekBounds.width(), maskView.leftCheekBounds.height());
                if (maskView.maskBitmap != null && !maskView.maskBitmap.isRecycled()) {
                    // Draws at leftCheekBounds' offset because maskBitmap covers only that region,
                    // not the full image.
                    canvasView.originalCanvas.drawBitmap(canvasView.maskBitmap, canvasView.leftCheekBounds.left, canvasView.leftCheekBounds.top, maskView.fillPaint2);
                    for (int i = 0; i < array.length; ++i) {
                        array[i] = 0;
                    }
                    maskView.maskBitmap.setPixels(array, 0, maskView.leftCheekBounds.width(), 0, 0, maskView.leftCheekBounds.width(), maskView.leftCheekBounds.height());
                    // Same steps as the left cheek, repeated for the right cheek with its own
                    // buffer and bitmap.
                    final int[] array2 = new int[maskView.rightCheekBounds.width() * maskView.rightCheekBounds.height()];
                    maskView.eyeCanvas.drawPath(maskView.eyePath, maskView.blushPaint);
                    maskView.workingBitmap.getPixels(array2, 0, maskView.rightCheekBounds.width(), maskView.rightCheekBounds.left, maskView.rightCheekBounds.top, maskView.rightCheekBounds.width(), maskView.rightCheekBounds.height());
                    maskView.eyeBitmap.getPixels(maskView.eyePixels, 0, maskView.rightCheekBounds.width(), 0, 0, maskView.rightCheekBounds.width(), maskView.rightCheekBounds.height());
                    BeautyRenderer.blendPixels(array2, maskView.eyePixels);
                    maskView.eyeBitmap.setPixels(maskView.eyePixels, 0, maskView.rightCheekBounds.width(), 0, 0, maskView.rightCheekBounds.width(), maskView.rightCheekBounds.height());
                    if (maskView.eyeBitmap != null && !maskView.eyeBitmap.isRecycled()) {
                        canvasView.originalCanvas.drawBitmap(canvasView.eyeBitmap, canvasView.rightCheekBounds.left, canvasView.rightCheekBounds.top, maskView.fillPaint2);
                        for (int j = 0; j < array2.length; ++j) {
                            array2[j] = 0;
                        }
                        maskView.eyeBitmap.setPixels(array2, 0, maskView.rightCheekBounds.width(), 0, 0, maskView.rightCheekBounds.width(), maskView.rightCheekBounds.height());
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
                final float scaleFactor = scaleGestureDetector.getScaleFactor();
                final float[] float1 = {scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY()};
                final float max = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                BeautyView.this.transformMatrix.postScale(max, max, float1[0], float1[1]);
                BeautyView.this.transformMatrix.getValues(BeautyView.this.matrixValues);
                final float n = BeautyView.this.matrixValues[0];
                // never zoom out past the minimum scale
                if (n < BeautyView.this.minScale) {
                    BeautyView.this.transformMatrix.postScale(BeautyView.this.minScale / n, BeautyView.this.minScale / n, float1[0], float1[1]);
                }
                BeautyView.this.invalidate();
                return true;
            }
        }


        public class FloatPoint {
            float x;
            float y;

            FloatPoint(final float x, final float y) {
                this.x = x;
                this.y = y;
            }
        }

        class LayerPatch {
            Bitmap bitmap;
            int offsetX;
            int offsetY;
        }

        public class StrokeState {
            public int filterIndex = 0;
            public boolean hasFace = false;
            public boolean isErasing = false;
            public int blurLevel = 0;
            public int chinStep = 0;
            public int slimLevel = 0;
            public int eyebagLevel = 0;
            public int enlargeLevel = 0;
            public int brightenLevel = 0;
            public List<BrushDab> savedLeftEye = new ArrayList<>();
            public List<BrushDab> savedRightEye = new ArrayList<>();
            public List<BrushDab> savedOuterLip = new ArrayList<>();
            public List<BrushDab> savedInnerLip = new ArrayList<>();
            public Point savedLeftIris = new Point();
            public Point savedRightIris = new Point();

            /**
             * Clears levels, flags and point lists; savedLeftIris and savedRightIris are kept.
             */
            public void reset() {
                this.blurLevel = 0;
                this.chinStep = 0;
                this.slimLevel = 0;
                this.eyebagLevel = 0;
                this.enlargeLevel = 0;
                this.brightenLevel = 0;
                this.filterIndex = 0;
                this.hasFace = false;
                this.isErasing = false;
                this.savedLeftEye.clear();
                this.savedRightEye.clear();
                this.savedOuterLip.clear();
                this.savedInnerLip.clear();
            }
        }

        Bitmap acneBitmap;
        Bitmap autoBeautyBitmap;
        Bitmap blurBitmap;
        Bitmap detailBitmap;
        Bitmap lowFreqBitmap;
        Bitmap skinResultBitmap;
        Bitmap cachedBitmap;
        Bitmap bufferBitmap;
        Canvas overlayCanvas;
        Bitmap lensSource;
        int[] pixelBuffer;
        int brushRadius;
        FaceData effectData;
        Rect faceRect;
        FacePart currentPart;
        Path brushPath2;
        Paint lipPaint;
        Matrix displayMatrix = new Matrix();
        Paint basePaint;
        Rect eyeRect;
        Rect magnifierClipRect;
        Rect leftEyeRegion;
        Canvas blendCanvas;
        Paint brushPaint;
        Bitmap blendBitmap;
        int[] blendPixels;
        Rect blendRect;
        SparseArray<BeautyRegion> activeRegions;
        HashSet<BeautyRegion> activeRegionSet;
        LinkedHashSet<LayerPatch> layerPatches;
        SparseArray<BeautyRegion> pendingRegions;
        HashSet<BeautyRegion> pendingRegionSet;
        int brushLevel;
        RectF magnifierDrawRect;
        RectF magnifierSourceRect;
        Matrix transformMatrix;
        FloatPoint firstPart;
        FloatPoint lastPart;
        Bitmap maskBitmap;
        Canvas maskCanvas;
        Path maskPath;
        int[] maskPixels;
        Rect leftCheekBounds;
        Rect leftRect;
        Bitmap blushBitmap;
        Path blushPath;
        Path erasePath;
        Rect rightRect;
        Rect blushRect;
        Bitmap skinBitmap;
        Paint overlayPaint;
        Bitmap brushBitmap;
        Paint fillPaint;
        Rect blushBounds;
        Rect teethBounds;
        Path browPath;
        Paint maskPaint;
        int brushSize;
        Point leftIris;
        Point rightIris;
        Bitmap eyeBitmap;
        Canvas eyeCanvas;
        Path eyePath;
        int[] eyePixels;
        Rect rightCheekBounds;
        Rect leftEyeBounds;
        Bitmap landmarkBitmap;
        Path outerLipPath;
        Path eyeColorPath;
        Rect rightEyeBounds;
        Rect leftLensRect;
        Rect eyeColorBounds;
        Rect rightLensRect;
        Rect rightEyeRegion;
        Bitmap undoBitmap;
        Bitmap shadowBitmap;
        Canvas cachedCanvas;
        Paint shadowPaint;
        Path bottomRightPath;
        Path bottomLeftPath;
        Path curvePath;
        Paint foundationPaint;
        Path brushPath;
        int[] colorBuffer;
        Paint fillPaint2;
        Paint blushPaint;
        Path jawPath;
        Path cheekPath;
        Path chinPath;
        Path borderPath;
        int magnifierHalfSize;
        int offsetX = 0;
        int offsetY = 0;
        boolean isActive = true;
        boolean irisSearchPending = true;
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
         * Three full-size mutable ARGB copies of the source; originalCanvas draws into
         * originalBitmap and workingCanvas into workingBitmap.
         */
        Bitmap originalBitmap = BeautyActivity.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap displayBitmap = BeautyActivity.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap workingBitmap = BeautyActivity.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas originalCanvas = new Canvas(originalBitmap);
        Canvas workingCanvas = new Canvas(workingBitmap);
        Canvas displayCanvas = new Canvas(displayBitmap);
        Canvas scratchCanvas = new Canvas();
        StrokeState mainState = new StrokeState();
        Paint bitmapPaint = new Paint();
        int bitmapWidth;
        int bitmapHeight;
        private ScaleGestureDetector scaleDetector;
        Paint brushPaint2;
        Paint clearPaint;
        List<BrushDab> leftEyePoints;
        List<BrushDab> rightEyePoints;
        List<BrushDab> nosePoints;
        List<BrushDab> outerCornerPoints;
        List<BrushDab> innerCornerPoints;
        List<BrushDab> innerLipPoints;
        List<BrushDab> outerLipPoints;
        boolean isBrushActive;
        boolean isPreviewReady;
        boolean isEraseActive;
        boolean acneBrushReady;
        boolean hasLipMask;
        boolean hasEyeBags;
        boolean hasLips;
        boolean hasBlush;
        boolean hasEyeColor;
        boolean hasFaceMask;
        Paint circlePaint;
        Paint dimPaint;
        Paint transparentPaint;
        Canvas canvas;
        Rect tmpRect;
        Bitmap tmpBitmap;
        Paint mPaint;
        Paint drawPaint;
        boolean faceDetectEnabled = false;
        int leftEdge;
        RectF maskBounds = new RectF();
        boolean isMaskEnabled = false;
        int currentStep = 0;
        boolean hasChanges;

        public BeautyView(Context context) {
            super(context);
            this.bitmapPaint.setFilterBitmap(true);
            this.bitmapWidth = BeautyActivity.this.sourceBitmap.getWidth();
            this.bitmapHeight = BeautyActivity.this.sourceBitmap.getHeight();
            this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            this.brushPaint2 = new Paint();
            this.clearPaint = new Paint();
            this.leftEyePoints = new ArrayList<>();
            this.rightEyePoints = new ArrayList<>();
            this.nosePoints = new ArrayList<>();
            this.outerCornerPoints = new ArrayList<>();
            this.innerCornerPoints = new ArrayList<>();
            this.innerLipPoints = new ArrayList<>();
            this.outerLipPoints = new ArrayList<>();
            this.isBrushActive = false;
            this.isPreviewReady = false;
            this.isEraseActive = false;
            this.acneBrushReady = false;
            this.hasLipMask = false;
            this.hasEyeBags = false;
            this.hasLips = false;
            this.hasBlush = false;
            this.hasEyeColor = false;
            this.hasFaceMask = false;
            this.circlePaint = new Paint();
            this.circlePaint.setColor(Color.WHITE);
            this.circlePaint.setStrokeWidth(3.0f);
            this.circlePaint.setStyle(Paint.Style.FILL);
            this.circlePaint.setAntiAlias(true);
            this.dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.dimPaint.setColor(2147450704);
            this.dimPaint.setStyle(Paint.Style.FILL);
            this.transparentPaint = new Paint();
            this.transparentPaint.setAntiAlias(true);
            this.transparentPaint.setStyle(Paint.Style.STROKE);
            this.transparentPaint.setStrokeWidth(1.0f);
            this.transparentPaint.setColor(Color.BLACK);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            BeautyActivity.this.viewWidth = w;
            BeautyActivity.this.viewHeight = h;
            fitMatrixToSize(w, h);
        }

        @Override
        public void onDraw(final Canvas canvas) {
            if (!showPreview) {
                canvas.drawBitmap(this.displayBitmap, this.transformMatrix, this.bitmapPaint);
            } else {
                if (currentMode.equals(BeautyMode.APPLY) || currentMode.equals(BeautyMode.CANCEL) || currentMode.equals(BeautyMode.NONE)) {
                    canvas.drawBitmap(BeautyActivity.this.sourceBitmap, this.transformMatrix, this.bitmapPaint);
                    return;
                } else {
                    if (effectFragment.getEffectAdapter().isOriginalSelected()) {
                        canvas.drawBitmap(BeautyActivity.this.sourceBitmap, this.transformMatrix, this.bitmapPaint);
                        return;
                    } else {
                        this.displayCanvas.drawBitmap(this.workingBitmap, 0.0f, 0.0f, null);
                        EffectFragment.applyFilter(this.mainState.filterIndex, this.displayBitmap);
                        canvas.drawBitmap(this.displayBitmap, this.transformMatrix, this.bitmapPaint);
                    }
                }
            }
            if (this.pendingRegionSet != null) {
                for (final BeautyRegion beautyRegion : this.pendingRegionSet) {
                    final float[] array = {beautyRegion.centerX, beautyRegion.centerY};
                    BeautyActivity.this.canvasView.transformMatrix.mapPoints(array);
                    this.circlePaint.setColor(beautyRegion.colorValue);
                    // A landmarkIndex of -1 marks a region drawn as a dim disc half the lens size
                    // wide with a small dot a tenth of it wide; other regions use their own
                    // radius with an outline.
                    if (beautyRegion.landmarkIndex == -1) {
                        canvas.drawCircle(array[0], array[1], this.transformMatrix.mapRadius(this.brushRadius / 2), this.dimPaint);
                        canvas.drawCircle(array[0], array[1], this.transformMatrix.mapRadius(this.brushRadius / 10), this.circlePaint);
                    } else {
                        canvas.drawCircle(array[0], array[1], this.transformMatrix.mapRadius(beautyRegion.radius), this.circlePaint);
                        canvas.drawCircle(array[0], array[1], this.transformMatrix.mapRadius(beautyRegion.radius), this.transparentPaint);
                    }
                }
            }
            if (this.activeRegionSet != null) {
                for (final BeautyRegion beautyRegion2 : this.activeRegionSet) {
                    this.drawBrushRegion(canvas, beautyRegion2.viewX, beautyRegion2.viewY);
                }
            }
        }

        private void applyFilterLayer() {
            BeautyRenderer.drawSmoothLayer(this.originalCanvas, this.detailBitmap, this.autoBeautyBitmap, this.faceRect, this.brushSize, this.overlayPaint);
        }

        /**
         * Rebuilds the stroke layer: base skin, then each saved patch, then clears every active
         * region circle.
         */
        private void reapplyAcneDabs() {
            if (this.skinBitmap == null || this.skinBitmap.isRecycled()) {
                this.skinBitmap = BeautyActivity.this.canvasView.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (this.undoBitmap == null || this.undoBitmap.isRecycled()) {
                this.undoBitmap = this.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (this.skinBitmap == null || this.skinBitmap.isRecycled()) {
                return;
            }
            this.originalCanvas.drawBitmap(this.skinBitmap, 0.0f, 0.0f, bitmapPaint);
            if (this.undoBitmap == null || this.undoBitmap.isRecycled()) {
                return;
            }
            Canvas c2 = new Canvas(this.undoBitmap);
            // The undo layer starts again from the base skin image, so an undone patch leaves it.
            c2.drawBitmap(this.skinBitmap, 0.0f, 0.0f, null);
            for (final LayerPatch layerPatch : this.layerPatches) {
                c2.drawBitmap(layerPatch.bitmap, layerPatch.offsetX, layerPatch.offsetY, null);
                // The edited image stays unfiltered (the preview adds the kept filter); the copy
                // is recycled right after use.
                final Bitmap copy = layerPatch.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                this.originalCanvas.drawBitmap(copy, layerPatch.offsetX, layerPatch.offsetY, null);
                copy.recycle();
            }
            for (final BeautyRegion area : this.activeRegionSet) {
                this.originalCanvas.drawCircle(area.centerX, area.centerY, area.radius, this.clearPaint);
            }
        }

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
            this.originalCanvas.drawBitmap(this.skinBitmap, 0.0f, 0.0f, bitmapPaint);
            BeautyRenderer.drawDetailLayer(this.originalCanvas, this.workingBitmap, this.acneBitmap, this.faceRect, this.brushSize, this.basePaint);
            for (final LayerPatch layerPatch : this.layerPatches) {
                this.originalCanvas.drawBitmap(layerPatch.bitmap, layerPatch.offsetX, layerPatch.offsetY, null);
            }
            if (this.skinBitmap == null || this.skinBitmap.isRecycled()) {
                return;
            }
            new Canvas(this.skinBitmap).drawBitmap(this.originalBitmap, 0.0f, 0.0f, null);
            if (this.undoBitmap == null || this.undoBitmap.isRecycled()) {
                return;
            }
            new Canvas(this.undoBitmap).drawBitmap(this.originalBitmap, 0.0f, 0.0f, null);
        }

        private void drawBaseLayer() {
            this.originalCanvas.drawBitmap(this.workingBitmap, 0.0f, 0.0f, this.bitmapPaint);
            if (this.brushSize != 0) {
                BeautyRenderer.drawSmoothLayer(this.originalCanvas, this.skinResultBitmap, this.lowFreqBitmap, this.faceRect, this.brushSize, this.overlayPaint);
            }
        }

        private void refreshPreview() {
            if (BeautyActivity.this.effectFragment.getEffectAdapter().isOriginalSelected()) {
                BeautyActivity.this.effectFragment.applyOriginal();
            } else {
                this.displayCanvas.drawBitmap(this.originalBitmap, 0.0f, 0.0f, null);
                EffectFragment.applyFilter(BeautyActivity.this.filterIndex, this.displayBitmap);
            }
        }

        private void getAcneBitmapFromBuffer() {
            acneBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            try {
                RandomAccessFile file = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(R.string.directory)
                        + "detail.tmp"), "rw");
                FileChannel channel = file.getChannel();
                acneBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L, acneBitmap.getRowBytes() * faceRect.height()));
                channel.close();
                file.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void getAutoBeautyBitmapFromBuffer() {
            autoBeautyBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            detailBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            try {
                RandomAccessFile autoBeautyFile = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(R.string.directory)
                        + "dtlSmth.tmp"), "rw");
                autoBeautyBitmap.copyPixelsFromBuffer(autoBeautyFile.getChannel()
                        .map(FileChannel.MapMode.READ_WRITE, 0L, autoBeautyBitmap.getRowBytes() * faceRect.height()));
                autoBeautyFile.close();
                RandomAccessFile file = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(R.string.directory)
                        + "dstSmth.tmp"), "rw");
                FileChannel channel = file.getChannel();
                detailBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L, detailBitmap.getRowBytes() * faceRect.height()));
                channel.close();
                file.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void getSkinBitmapFromBuffer() {
            try {
                File skinBuf = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dtlSkin.tmp");
                if (skinBuf.length() != 0 && (this.lowFreqBitmap == null || this.lowFreqBitmap.isRecycled())) {
                    this.lowFreqBitmap = Bitmap.createBitmap(this.faceRect.width(), this.faceRect.height(), Bitmap.Config.RGB_565);
                }
                RandomAccessFile skinFile = new RandomAccessFile(skinBuf, "rw");
                this.lowFreqBitmap.copyPixelsFromBuffer(skinFile.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, this.lowFreqBitmap.getRowBytes() * this.faceRect.height()));
                skinFile.close();

                File skinBuf2 = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dstSkin.tmp");
                if (skinBuf2.length() != 0 && (this.skinResultBitmap == null || this.skinResultBitmap.isRecycled())) {
                    this.skinResultBitmap = Bitmap.createBitmap(this.faceRect.width(), this.faceRect.height(), Bitmap.Config.RGB_565);
                }
                RandomAccessFile randomAccessFile = new RandomAccessFile(skinBuf2, "rw");
                FileChannel fileChannel = randomAccessFile.getChannel();
                // Same read as above for "dstSkin.tmp" into skinResultBitmap.
                this.skinResultBitmap.copyPixelsFromBuffer(fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, this.skinResultBitmap.getRowBytes() * this.faceRect.height()));
                fileChannel.close();
                randomAccessFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setScaleMatrix(int rotation) {

            PointF pivot = getCenterOfImage();
            if (rotation == 0) {
                this.transformMatrix.reset();
                float scale = Math.min(((float) BeautyActivity.this.viewWidth) / this.bitmapWidth, ((float) BeautyActivity.this.viewHeight) / this.bitmapHeight);
                float translateX = this.offsetX + ((BeautyActivity.this.viewWidth - (this.bitmapWidth * scale)) / 2.0f);
                float translateY = this.offsetY + ((BeautyActivity.this.viewHeight - (this.bitmapHeight * scale)) / 2.0f);
                this.transformMatrix.postScale(scale, scale);
                this.transformMatrix.postTranslate(translateX, translateY);
            } else if (rotation == 1) {
                fitMatrixToSize(BeautyActivity.this.viewWidth, BeautyActivity.this.viewHeight);
            } else if (rotation == 3) {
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
            if (viewW > 0 && viewH > 0) {
                float bmpW = BeautyActivity.this.sourceBitmap.getWidth();
                float bmpH = BeautyActivity.this.sourceBitmap.getHeight();
                float scale = Math.min(viewW / bmpW, viewH / bmpH);
                this.minScale = scale;
                this.transformMatrix = new Matrix();
                this.transformMatrix.reset();
                this.transformMatrix.postScale(scale, scale);
                this.transformMatrix.postTranslate((viewW - (bmpW * scale)) / 2.0f, (viewH - (bmpH * scale)) / 2.0f);
                invalidate();
            }
        }

        // Maps the bitmap's centre into view coordinates.
        PointF getCenterOfImage() {
            if (this.centerPoint == null) {
                this.centerPoint = new PointF();
            }
            if (this.mappedPoint == null) {
                this.mappedPoint = new float[2];
            }
            float centerY = this.bitmapHeight / 2.0f;
            this.mappedPoint[0] = this.bitmapWidth / 2.0f;
            this.mappedPoint[1] = centerY;
            this.transformMatrix.mapPoints(this.mappedPoint);
            this.centerPoint.set(this.mappedPoint[0], this.mappedPoint[1]);
            return this.centerPoint;
        }

        /**
         * Two fingers zoom through scaleDetector. One finger drives the manual acne brush (ACNE
         * with isActive, after initAcneBrush) or drags a landmark handle (LANDMARK). While it is
         * down its BeautyRegion sits in activeRegions and activeRegionSet: image point in
         * centerX/centerY, size in radius, view point in viewX/viewY, so onDraw shows the
         * magnifier and reapplyAcneDabs the brush outline.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            boolean acneBrush = currentMode.equals(BeautyMode.ACNE) && isActive && acneBrushReady;
            boolean landmarks = currentMode.equals(BeautyMode.LANDMARK) && pendingRegionSet != null;
            if (event.getPointerCount() > 1 || !(acneBrush || landmarks)) {
                return true;
            }
            int x = (int) event.getX();
            int y = (int) event.getY();
            float[] point = {event.getX(), event.getY()};
            transformMatrix.invert(displayMatrix);
            displayMatrix.mapPoints(point);
            int imageX = Math.max(0, Math.min(bitmapWidth - 1, (int) point[0]));
            int imageY = Math.max(0, Math.min(bitmapHeight - 1, (int) point[1]));
            int pointer = event.getPointerId(0);
            BeautyRegion region = activeRegions.get(pointer);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    region = acneBrush ? new BeautyRegion(imageX, imageY, brushLevel, x, y, Color.BLUE, 0) : nearestHandle(x, y);
                    if (region == null) {
                        return true;
                    }
                    activeRegions.put(pointer, region);
                    activeRegionSet.add(region);
                    // falls through: the brush or handle is placed at once
                case MotionEvent.ACTION_MOVE:
                    if (region == null) {
                        return true;
                    }
                    region.viewX = x;
                    region.viewY = y;
                    if (acneBrush) {
                        region.centerX = imageX;
                        region.centerY = imageY;
                        reapplyAcneDabs();
                        refreshPreview();
                    } else {
                        moveHandle(region, imageX, imageY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (region == null) {
                        return true;
                    }
                    activeRegions.remove(pointer);
                    activeRegionSet.remove(region);
                    if (acneBrush) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            addAcneDab(region.centerX, region.centerY, region.radius);
                            undoButton.setImageResource(R.drawable.beauty_ic_undo);
                        }
                        reapplyAcneDabs();
                        refreshPreview();
                    } else if (previousMode.equals(BeautyMode.EYECOLOR)) {
                        // the moved points are built into the tool's layer on its next use
                        clearEyeColorLayer();
                    } else if (previousMode.equals(BeautyMode.LIP)) {
                        clearLipColorLayer();
                    } else if (previousMode.equals(BeautyMode.TEETH)) {
                        hasMask = false;
                    }
                    break;
            }
            invalidate();
            return true;
        }

        /** The handle nearest to the view point, within the magnifier's half size, or null. */
        BeautyRegion nearestHandle(int x, int y) {
            BeautyRegion nearest = null;
            float best = Math.max(magnifierHalfSize, 1);
            for (BeautyRegion handle : pendingRegionSet) {
                float[] p = {handle.centerX, handle.centerY};
                transformMatrix.mapPoints(p);
                float d = (float) Math.hypot(p[0] - x, p[1] - y);
                if (d <= best) {
                    best = d;
                    nearest = handle;
                }
            }
            return nearest;
        }

        /**
         * Moves a handle and what it stands for: an iris centre (index -1) or the landmark of its
         * index in the eye and lip lists. The points are replaced, not changed in place, so the
         * backups in mainState keep the old ones for finishCancel.
         */
        void moveHandle(BeautyRegion handle, int imageX, int imageY) {
            if (handle.landmarkIndex == -1) {
                Point iris = leftIris.x == handle.centerX && leftIris.y == handle.centerY ? leftIris : rightIris;
                iris.set(imageX, imageY);
            } else {
                for (List<BrushDab> points : Arrays.asList(leftEyePoints, rightEyePoints, outerLipPoints, innerLipPoints)) {
                    for (int i = 0; i < points.size(); i++) {
                        if (points.get(i).getIndex() == handle.landmarkIndex) {
                            points.set(i, new BrushDab(new PointF(imageX, imageY), handle.landmarkIndex));
                        }
                    }
                }
            }
            handle.centerX = imageX;
            handle.centerY = imageY;
        }

        /**
         * One manual acne dab: a soft disc in the mean colour of the skin around the spot (the
         * edge of its square in skinBitmap), kept in layerPatches for reapplyAcneDabs.
         */
        void addAcneDab(int centerX, int centerY, int radius) {
            Rect area = new Rect(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            if (!area.intersect(0, 0, skinBitmap.getWidth(), skinBitmap.getHeight())) {
                return;
            }
            int w = area.width(), h = area.height();
            int[] pixels = new int[w * h];
            skinBitmap.getPixels(pixels, 0, w, area.left, area.top, w, h);
            int red = 0, green = 0, blue = 0, count = 0;
            for (int i = 0; i < pixels.length; i++) {
                if (i % w == 0 || i % w == w - 1 || i < w || i >= pixels.length - w) {
                    red += Color.red(pixels[i]);
                    green += Color.green(pixels[i]);
                    blue += Color.blue(pixels[i]);
                    count++;
                }
            }
            LayerPatch patch = new LayerPatch();
            patch.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            patch.offsetX = area.left;
            patch.offsetY = area.top;
            Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
            disc.setColor(Color.rgb(red / count, green / count, blue / count));
            disc.setMaskFilter(new BlurMaskFilter(radius / 3.0F + 1.0F, BlurMaskFilter.Blur.NORMAL));
            new Canvas(patch.bitmap).drawCircle(centerX - area.left, centerY - area.top, radius * 2 / 3.0F, disc);
            layerPatches.add(patch);
        }

        float getScale() {
            this.transformMatrix.getValues(this.matrixValues);
            float scale = (float) Math.sqrt((this.matrixValues[0] * this.matrixValues[0]) + (this.matrixValues[3] * this.matrixValues[3]));
            return scale <= 0.0f ? 1.0f : scale;
        }

        /**
         * Builds the two blurred feature masks from the landmark lists; blushStyle picks which
         * points are dropped and how the outline is shrunk, and only values 1 to 4 are handled.
         */
        public void buildFeaturePaths(int blushStyle) {

            int blurRadius;
            if (this.effectData != null) {
                blurRadius = this.effectData.getFaceBounds().width() / 12;
            } else {
                blurRadius = 50;
            }

            if (this.outerCornerPoints == null || this.outerCornerPoints.size() == 0 || this.innerCornerPoints == null || this.innerCornerPoints.size() == 0) {
                return;
            }

            // Works on copies so the removals below leave outerCornerPoints and innerCornerPoints intact.
            List<BrushDab> outerPoints = new ArrayList();
            outerPoints.addAll(this.outerCornerPoints);
            List<BrushDab> innerPoints = new ArrayList();
            innerPoints.addAll(this.innerCornerPoints);
            if (outerPoints.size() == 0 && this.effectData != null && this.effectData.getOuterCorners().size() != 0) {
                outerPoints.addAll(this.effectData.getOuterCorners());
            }

            if (outerPoints.size() == 0) {
                this.maskPath = new Path();
            } else {
                if (blushStyle == 3 || blushStyle == 4) {
                    this.maskPath = BeautyRenderer.createPath(outerPoints);
                } else if (blushStyle == 2) {
                    outerPoints.remove(0);
                    this.maskPath = BeautyRenderer.createPath(outerPoints);
                } else if (blushStyle == 1) {
                    outerPoints.remove(0);
                    outerPoints.remove(outerPoints.size() - 1);
                    this.maskPath = BeautyRenderer.createPath(outerPoints);
                }
            }

            this.leftCheekBounds = BeautyRenderer.getBounds(this.maskPath, this.workingBitmap, blurRadius);
            this.maskPath.offset(-this.leftCheekBounds.left, -this.leftCheekBounds.top);
            if(this.maskBitmap!=null)this.maskBitmap.recycle();
            this.maskBitmap = Bitmap.createBitmap(this.leftCheekBounds.width(), this.leftCheekBounds.height(), Bitmap.Config.ARGB_8888);
            if (this.maskBitmap == null || this.maskBitmap.isRecycled()) {
                return;
            }

            this.maskCanvas = new Canvas(this.maskBitmap);
            this.blushPaint = new Paint();
            this.blushPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            // Shrinks the outline around a point inside it.
            Matrix scaleMatrix = new Matrix();
            if (outerPoints.size() != 0) {
                float offsetX;
                float offsetY;
                if (blushStyle == 4) {
                    offsetX = (((outerPoints.get(3).getPoint().x - outerPoints.get(1).getPoint().x) / 8.0f) + outerPoints.get(1).getPoint().x) - this.leftCheekBounds.left;
                    offsetY = (((outerPoints.get(1).getPoint().y - outerPoints.get(3).getPoint().y) / 4.0f) + outerPoints.get(3).getPoint().y) - this.leftCheekBounds.top;
                    scaleMatrix.setScale(0.45f, 0.65f, offsetX, offsetY);
                } else if (blushStyle == 2) {
                    offsetX = (((outerPoints.get(3).getPoint().x - outerPoints.get(1).getPoint().x) / 4.0f) + outerPoints.get(1).getPoint().x) - this.leftCheekBounds.left;
                    offsetY = (((outerPoints.get(1).getPoint().y - outerPoints.get(3).getPoint().y) / 2.0f) + outerPoints.get(3).getPoint().y) - this.leftCheekBounds.top;
                    scaleMatrix.setScale(0.45f, 0.55f, offsetX, offsetY);
                } else if (blushStyle == 1) {
                    offsetX = (((outerPoints.get(2).getPoint().x - outerPoints.get(0).getPoint().x) / 2.0f) + outerPoints.get(0).getPoint().x) - this.leftCheekBounds.left;
                    scaleMatrix.setScale(0.65f, 0.5f, offsetX, outerPoints.get(0).getPoint().y - this.leftCheekBounds.top);
                } else if (blushStyle == 3) {
                    offsetX = (((outerPoints.get(4).getPoint().x - outerPoints.get(1).getPoint().x) / 3.0f) + outerPoints.get(1).getPoint().x) - this.leftCheekBounds.left;
                    scaleMatrix.setScale(0.45f, 0.55f, offsetX, outerPoints.get(1).getPoint().y - this.leftCheekBounds.top);
                }
            }

            this.maskPath.transform(scaleMatrix);

            this.fillPaint2 = new Paint();
            int count = this.leftCheekBounds.width() * this.leftCheekBounds.height();
            this.maskPixels = new int[count];
            if (innerPoints.size() == 0 && this.effectData != null && this.effectData.getInnerCorners().size() != 0) {
                innerPoints.addAll(this.effectData.getInnerCorners());
            }
            if (innerPoints.size() == 0) {
                this.eyePath = new Path();
            } else {
                if (blushStyle == 3 || blushStyle == 4) {
                    this.eyePath = BeautyRenderer.createPath(innerPoints);
                } else if (blushStyle == 2) {
                    innerPoints.remove(0);
                    this.eyePath = BeautyRenderer.createPath(innerPoints);
                } else if (blushStyle == 1) {
                    innerPoints.remove(0);
                    innerPoints.remove(innerPoints.size() - 1);
                    this.eyePath = BeautyRenderer.createPath(innerPoints);
                }
            }
            this.rightCheekBounds = BeautyRenderer.getBounds(this.eyePath, this.workingBitmap, blurRadius);
            this.eyePath.offset(-this.rightCheekBounds.left, -this.rightCheekBounds.top);
            this.eyeBitmap = Bitmap.createBitmap(this.rightCheekBounds.width(), this.rightCheekBounds.height(), Bitmap.Config.ARGB_8888);
            if (this.eyeBitmap == null || this.eyeBitmap.isRecycled()) {
            } else {
                this.eyeCanvas = new Canvas(this.eyeBitmap);
                Matrix matrix2 = new Matrix();
                if (innerPoints.size() != 0) {
                    float offsetX;
                    float offsetY;
                    if (blushStyle == 4) {
                        offsetX = (innerPoints.get(1).getPoint().x - ((innerPoints.get(1).getPoint().x - innerPoints.get(3).getPoint().x) / 8.0f)) - this.rightCheekBounds.left;
                        offsetY = (((innerPoints.get(1).getPoint().y - innerPoints.get(3).getPoint().y) / 4.0f) + innerPoints.get(3).getPoint().y) - this.rightCheekBounds.top;
                        matrix2.setScale(0.45f, 0.65f, offsetX, offsetY);
                    } else if (blushStyle == 2) {
                        offsetX = (innerPoints.get(1).getPoint().x - ((innerPoints.get(1).getPoint().x - innerPoints.get(3).getPoint().x) / 4.0f)) - this.rightCheekBounds.left;
                        offsetY = (((innerPoints.get(1).getPoint().y - innerPoints.get(3).getPoint().y) / 2.0f) + innerPoints.get(3).getPoint().y) - this.rightCheekBounds.top;
                        matrix2.setScale(0.45f, 0.55f, offsetX, offsetY);
                    } else if (blushStyle == 1) {
                        offsetX = (innerPoints.get(0).getPoint().x - ((innerPoints.get(0).getPoint().x - innerPoints.get(2).getPoint().x) / 2.0f)) - this.rightCheekBounds.left;
                        matrix2.setScale(0.65f, 0.5f, offsetX, innerPoints.get(0).getPoint().y - this.rightCheekBounds.top);
                    } else if (blushStyle == 3) {
                        offsetX = (innerPoints.get(1).getPoint().x - ((innerPoints.get(1).getPoint().x - innerPoints.get(4).getPoint().x) / 3.0f)) - this.rightCheekBounds.left;
                        matrix2.setScale(0.45f, 0.55f, offsetX, innerPoints.get(1).getPoint().y - this.rightCheekBounds.top);
                    }
                }
                this.eyePath.transform(matrix2);
                this.eyePixels = new int[(this.rightCheekBounds.width() * this.rightCheekBounds.height())];
                this.isEraseActive = true;
            }
        }

    public void buildSkinMask() {        // 피부 마스크를 결정한다.
            if (this.cachedBitmap != null) {
                this.cachedBitmap.recycle();
            }

            if (this.faceRect == null || this.faceRect.width() == 0 || this.faceRect.height() == 0) {
                return;
            }
            int count = this.faceRect.width() * this.faceRect.height();
            if (count <= 0) {
                return;
            }
            this.cachedBitmap = Bitmap.createBitmap(this.faceRect.width(), this.faceRect.height(), Bitmap.Config.ARGB_8888);
            if (this.cachedBitmap == null || this.cachedBitmap.isRecycled()) {
                return;
            }
            this.cachedCanvas = new Canvas(this.cachedBitmap);

            this.borderPath = new Path();
            this.borderPath.moveTo(this.faceRect.width() * 0.0f, this.faceRect.height() * 0.0f);
            this.borderPath.lineTo(this.faceRect.width() * 1.0f, this.faceRect.height() * 0.0f);
            this.borderPath.lineTo(this.faceRect.width() * 1.0f, this.faceRect.height() * 1.0f);
            this.borderPath.lineTo(this.faceRect.width() * 0.0f, this.faceRect.height() * 1.0f);
            this.borderPath.lineTo(this.faceRect.width() * 0.0f, this.faceRect.height() * 0.0f);
            this.borderPath.close();

            this.foundationPaint = new Paint();
            this.foundationPaint.setMaskFilter(new BlurMaskFilter(this.faceRect.width() / 6, BlurMaskFilter.Blur.NORMAL));

            if (this.colorBuffer == null) {
                this.colorBuffer = new int[count];
            }
            this.fillPaint = new Paint();
            if (this.leftEyePoints == null || this.leftEyePoints.size() == 0) {
                return;
            }
            this.jawPath = BeautyRenderer.createPath(this.leftEyePoints);
            if (this.rightEyePoints != null && this.rightEyePoints.size() != 0) {
                this.cheekPath = BeautyRenderer.createPath(this.rightEyePoints);
                if (this.outerLipPoints == null || this.outerLipPoints.size() == 0) {
                    return;
                }
                this.chinPath = BeautyRenderer.createPath(this.outerLipPoints);

                this.browPath = new Path();
                this.browPath.moveTo(0.0f, 0.0f);
                this.browPath.lineTo(this.faceRect.width() / 3, 0.0f);
                this.browPath.lineTo(0.0f, this.faceRect.height() / 2);
                this.browPath.lineTo(0.0f, 0.0f);
                this.browPath.close();

                this.brushPath2 = new Path();
                this.brushPath2.moveTo(this.faceRect.width() * 0.66f, 0.0f);
                this.brushPath2.lineTo(this.faceRect.width(), 0.0f);
                this.brushPath2.lineTo(this.faceRect.width(), this.faceRect.height() / 2);
                this.brushPath2.lineTo(this.faceRect.width() * 0.66f, 0.0f);
                this.brushPath2.close();
                this.bottomRightPath = new Path();
                this.bottomRightPath.moveTo(this.faceRect.width(), this.faceRect.height());
                this.bottomRightPath.lineTo(this.faceRect.width() / 2, this.faceRect.height());
                this.bottomRightPath.lineTo(this.faceRect.width(), this.faceRect.height() / 2);
                this.bottomRightPath.lineTo(this.faceRect.width(), this.faceRect.height());
                this.bottomRightPath.close();
                this.bottomLeftPath = new Path();
                this.bottomLeftPath.moveTo(0.0f, this.faceRect.height());
                this.bottomLeftPath.lineTo(this.faceRect.width() / 2, this.faceRect.height());
                this.bottomLeftPath.lineTo(0.0f, this.faceRect.height() / 2);
                this.bottomLeftPath.lineTo(0.0f, this.faceRect.height());
                this.bottomLeftPath.close();
                this.jawPath.offset(-this.faceRect.left, -this.faceRect.top);
                this.cheekPath.offset(-this.faceRect.left, -this.faceRect.top);
                this.chinPath.offset(-this.faceRect.left, -this.faceRect.top);
                this.isBrushActive = true;
            }
        }


    public void prepareLens() {
        // lens
        BitmapFactory.Options options;
        if (!(this.leftEyePoints == null || this.leftEyePoints.size() == 0 || this.rightEyePoints == null || this.rightEyePoints.size() == 0)) {
            this.erasePath = BeautyRenderer.createPath(this.leftEyePoints);
            this.eyeColorPath = BeautyRenderer.createPath(this.rightEyePoints);

            this.leftEyeBounds = BeautyRenderer.getBounds(this.erasePath, this.workingBitmap, 0);
            this.rightEyeBounds = BeautyRenderer.getBounds(this.eyeColorPath, this.workingBitmap, 0);

            // The native search runs once per irisSearchPending flag, which is cleared first; it
            // returns an offset inside each bound that is added to the bound's origin.
            if (BeautyActivity.this.canvasView.irisSearchPending) {
                BeautyActivity.this.canvasView.irisSearchPending = false;
                int[] leftIrisOffset = BeautyJNI.a(this.workingBitmap, this.leftEyeBounds.left, this.leftEyeBounds.top, this.leftEyeBounds.width(), this.leftEyeBounds.height());
                this.leftIris = new Point(this.leftEyeBounds.left + leftIrisOffset[0], this.leftEyeBounds.top + leftIrisOffset[1]);
                int[] rightIrisOffset = BeautyJNI.a(this.workingBitmap, this.rightEyeBounds.left, this.rightEyeBounds.top, this.rightEyeBounds.width(), this.rightEyeBounds.height());
                this.rightIris = new Point(this.rightEyeBounds.left + rightIrisOffset[0], this.rightEyeBounds.top + rightIrisOffset[1]);

                this.brushRadius = (int) (this.leftEyeBounds.height() * 1.5f);
            }
            if (leftIris == null && leftEyeBounds != null) {
                this.leftIris = new Point(this.leftEyeBounds.centerX(), this.leftEyeBounds.centerY());
            }
            this.leftLensRect = new Rect();
            this.leftLensRect.left = this.leftEyeBounds.left > this.leftIris.x - (this.brushRadius / 2) ? this.leftIris.x - (this.brushRadius / 2) : this.leftEyeBounds.left;
            this.leftLensRect.top = this.leftEyeBounds.top > this.leftIris.y - (this.brushRadius / 2) ? this.leftIris.y - (this.brushRadius / 2) : this.leftEyeBounds.top;
            this.leftLensRect.right = this.leftEyeBounds.right > this.leftIris.x + (this.brushRadius / 2) ? this.leftEyeBounds.right : this.leftIris.x + (this.brushRadius / 2);
            this.leftLensRect.bottom = this.leftEyeBounds.bottom > this.leftIris.y + (this.brushRadius / 2) ? this.leftEyeBounds.bottom : this.leftIris.y + (this.brushRadius / 2);
            if (rightIris == null && rightEyeBounds != null) {
                this.rightIris = new Point(this.rightEyeBounds.centerX(), this.rightEyeBounds.centerY());
            }
            this.rightLensRect = new Rect();
            this.rightLensRect.left = this.rightEyeBounds.left > this.rightIris.x - (this.brushRadius / 2) ? this.rightIris.x - (this.brushRadius / 2) : this.rightEyeBounds.left;
            this.rightLensRect.top = this.rightEyeBounds.top > this.rightIris.y - (this.brushRadius / 2) ? this.rightIris.y - (this.brushRadius / 2) : this.rightEyeBounds.top;
            this.rightLensRect.right = this.rightEyeBounds.right > this.rightIris.x + (this.brushRadius / 2) ? this.rightEyeBounds.right : this.rightIris.x + (this.brushRadius / 2);
            this.rightLensRect.bottom = this.rightEyeBounds.bottom > this.rightIris.y + (this.brushRadius / 2) ? this.rightEyeBounds.bottom : this.rightIris.y + (this.brushRadius / 2);
            options = new BitmapFactory.Options();
            options.inMutable = true;
            if (this.landmarkBitmap != null && !this.landmarkBitmap.isRecycled()) {
                this.landmarkBitmap.recycle();
            }
            this.landmarkBitmap = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(), R.drawable.beauty_lens_mask, options);
            this.landmarkBitmap = Bitmap.createScaledBitmap(this.landmarkBitmap, this.brushRadius, this.brushRadius, false);

            // Read all pixel values from the mask bitmap into an integer array.
            this.pixelBuffer = new int[(this.landmarkBitmap.getWidth() * this.landmarkBitmap.getHeight())];
            this.landmarkBitmap.getPixels(this.pixelBuffer, 0, this.landmarkBitmap.getWidth(), 0, 0, this.landmarkBitmap.getWidth(), this.landmarkBitmap.getHeight());
            if (this.lensSource != null && !this.landmarkBitmap.isRecycled()) {
                this.lensSource.recycle();
            }
            this.lensSource = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(), R.drawable.beauty_lens, options);
            this.lensSource = Bitmap.createScaledBitmap(this.lensSource, this.brushRadius, this.brushRadius, false);
            if (this.bufferBitmap != null && !this.bufferBitmap .isRecycled()) {
                this.bufferBitmap .recycle();
            }
            this.bufferBitmap  = Bitmap.createBitmap(this.leftLensRect.width(), this.leftLensRect.height(), Bitmap.Config.ARGB_8888);
          if (this.blurBitmap != null && !this.blurBitmap.isRecycled()) {
                this.blurBitmap.recycle();
            }
            this.blurBitmap = Bitmap.createBitmap(this.rightLensRect.width(), this.rightLensRect.height(), Bitmap.Config.ARGB_8888);
            this.isPreviewReady = true;
        }
    }

        public void initAcneBrush() {

            acneBrushReady = true;
            if (screenWidth != 0) {
                // The magnifier's half size is a sixth of the image width. For example, a width of 600
                // gives 100, so the corner rectangles are 200 × 200.
                magnifierHalfSize = (screenWidth) / 6;
            } else {
                magnifierHalfSize = sourceBitmap.getWidth() / 6;
            }
            leftRect = new Rect(0, 0, magnifierHalfSize * 2, magnifierHalfSize * 2);
            // This is anchored to screenWidth even when magnifierHalfSize came from the bitmap
            // width, which happens when screenWidth is 0.
            rightRect = new Rect(screenWidth - magnifierHalfSize * 2, 0, screenWidth , magnifierHalfSize * 2);

            magnifierDrawRect = new RectF();
            magnifierSourceRect = new RectF();
            magnifierClipRect = new Rect();

            // clearPaint stays the same object: brighten and eye bags keep their SRC_IN mode on it.
            clearPaint.setColor(0xff0000ff);
            clearPaint.setStrokeWidth(4);
            clearPaint.setStyle(Paint.Style.STROKE);
            clearPaint.setAntiAlias(true);

            activeRegionSet = new HashSet<>(1);
            layerPatches = new LinkedHashSet<>(1);
            activeRegions = new SparseArray<>(1);

            displayMatrix = new Matrix();
            // displayMatrix holds the inverse of transformMatrix at this moment only and is not updated by
            // later zooms. If transformMatrix cannot be inverted, invert returns false and displayMatrix stays
            // the identity. transformMatrix must be non-null here.
            transformMatrix.invert(displayMatrix);

        }

        public void buildLipMask() {

            // With no outer lip points nothing is built. If innerLipPoints is empty, outerLipPath exists but
            // no bitmap or bounds are made.
            if (outerLipPoints == null || outerLipPoints.size() == 0)
                return;

            int num = 1;
            outerLipPath = BeautyRenderer.createPath(outerLipPoints);

            if (innerLipPoints == null || innerLipPoints.size() == 0)
                return;


            curvePath = BeautyRenderer.createPath(innerLipPoints);
            for (int i = outerLipPoints.size() - 2; i < outerLipPoints.size(); i++) {
                if (i < 0)
                    continue;
                else {
                    ControlPoint tn = new ControlPoint();

                    tn.endX = outerLipPoints.get(i).getPoint().x;
                    tn.endY = outerLipPoints.get(i).getPoint().y;

                    if (i == 0) {
                        ControlPoint t1 = new ControlPoint();
                        t1.endX = outerLipPoints.get(i + 1).getPoint().x;
                        t1.endY = outerLipPoints.get(i + 1).getPoint().y;

                        tn.startX = (t1.endX - tn.endX) / 3;
                        tn.startY = (t1.endY - tn.endY) / 3;
                    } else if (i == outerLipPoints.size() - 1) {
                        ControlPoint t_1 = new ControlPoint();
                        t_1.endX = outerLipPoints.get(i - 1).getPoint().x;
                        t_1.endY = outerLipPoints.get(i - 1).getPoint().y;

                        tn.startX = (tn.endX - t_1.endX) / 3;
                        tn.startY = (tn.endY - t_1.endY) / 3;
                    } else {
                        ControlPoint t1 = new ControlPoint();
                        ControlPoint t_1 = new ControlPoint();

                        t1.endX = outerLipPoints.get(i + 1).getPoint().x;
                        t1.endY = outerLipPoints.get(i + 1).getPoint().y;

                        t_1.endX = outerLipPoints.get(i - 1).getPoint().x;
                        t_1.endY = outerLipPoints.get(i - 1).getPoint().y;


                        tn.startX = (t1.endX - t_1.endX) / 3;
                        tn.startY = (t1.endY - t_1.endY) / 3;
                    }

                }
            }

            for (int i = 0; i < outerLipPoints.size(); i++) {
                ControlPoint tn = new ControlPoint();

                tn.endX = outerLipPoints.get(i).getPoint().x;
                tn.endY = outerLipPoints.get(i).getPoint().y;

                if (num == 1) {
                    outerLipPath.moveTo(tn.endX, tn.endY);
                    num = 0;
                } else {
                    ControlPoint t_n_1 = new ControlPoint();

                    t_n_1.endX = outerLipPoints.get(i - 1).getPoint().x;
                    t_n_1.endY = outerLipPoints.get(i - 1).getPoint().y;

                    float x1 = t_n_1.endX + t_n_1.startX;
                    float y1 = t_n_1.endY + t_n_1.startY;
                    float x2 = tn.endX - tn.startX;
                    float y2 = tn.endY - tn.startY;

                    outerLipPath.cubicTo(x1, y1, x2,
                            y2, tn.endX, tn.endY);
                }
            }
            blendRect = BeautyRenderer.getBounds(outerLipPath, workingBitmap,5);

            outerLipPath.offset(-blendRect.left, -blendRect.top);
            curvePath.offset(-blendRect.left, -blendRect.top);

            lipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            lipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            lipPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));


            brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            brushPaint.setColor(Color.TRANSPARENT);
            brushPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            brushPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));

            if (blendRect.width() * blendRect.height() > 0) {
                blendPixels = new int[blendRect.width() * blendRect.height()];
                workingBitmap.getPixels(blendPixels, 0, blendRect.width(), blendRect.left, blendRect.top,
                        blendRect.width(), blendRect.height());

                if (blendBitmap != null && !blendBitmap.isRecycled())
                    blendBitmap.recycle();

                blendBitmap = Bitmap.createBitmap(blendRect.width(), blendRect.height(), Bitmap.Config.ARGB_8888);
                if (blendBitmap != null && !blendBitmap.isRecycled()) {
                    blendCanvas = new Canvas(blendBitmap);
                    maskPaint = new Paint();
                    hasLipMask = true;
                }
            }
        }

        public void buildTeethMask() {

            if (innerLipPoints == null || innerLipPoints.size() == 0)
                return;

            int num = 1;
            Path teethPath = BeautyRenderer.createPath(innerLipPoints);
            for (int i = innerLipPoints.size() - 2; i < innerLipPoints.size(); i++) {
                if (i < 0)
                    continue;
                else {
                    ControlPoint tn = new ControlPoint();

                    tn.endX = innerLipPoints.get(i).getPoint().x;
                    tn.endY = innerLipPoints.get(i).getPoint().y;

                    if (i == 0) {
                        ControlPoint t1 = new ControlPoint();
                        t1.endX = innerLipPoints.get(i + 1).getPoint().x;
                        t1.endY = innerLipPoints.get(i + 1).getPoint().y;

                        tn.startX = (t1.endX - tn.endX) / 3;
                        tn.startY = (t1.endY - tn.endY) / 3;
                    } else if (i == innerLipPoints.size() - 1) {
                        ControlPoint t_1 = new ControlPoint();
                        t_1.endX = innerLipPoints.get(i - 1).getPoint().x;
                        t_1.endY = innerLipPoints.get(i - 1).getPoint().y;

                        tn.startX = (tn.endX - t_1.endX) / 3;
                        tn.startY = (tn.endY - t_1.endY) / 3;
                    } else {
                        ControlPoint t1 = new ControlPoint();
                        ControlPoint t_1 = new ControlPoint();

                        t1.endX = innerLipPoints.get(i + 1).getPoint().x;
                        t1.endY = innerLipPoints.get(i + 1).getPoint().y;

                        t_1.endX = innerLipPoints.get(i - 1).getPoint().x;
                        t_1.endY = innerLipPoints.get(i - 1).getPoint().y;

                        tn.startX = (t1.endX - t_1.endX) / 3;
                        tn.startY = (t1.endY - t_1.endY) / 3;
                    }
                }
            }
            for (int i = 0; i < innerLipPoints.size(); i++) {
                ControlPoint tn = new ControlPoint();
                tn.endX = innerLipPoints.get(i).getPoint().x;
                tn.endY = innerLipPoints.get(i).getPoint().y;

                if (num == 1) {
                    teethPath.moveTo(tn.endX, tn.endY);
                    num = 0;
                } else {
                    ControlPoint t_n_1 = new ControlPoint();

                    t_n_1.endX = innerLipPoints.get(i - 1).getPoint().x;
                    t_n_1.endY = innerLipPoints.get(i - 1).getPoint().y;

                    float x1 = t_n_1.endX + t_n_1.startX;
                    float y1 = t_n_1.endY + t_n_1.startY;
                    float x2 = tn.endX - tn.startX;
                    float y2 = tn.endY - tn.startY;

                    teethPath.cubicTo(x1, y1, x2, y2,
                            tn.endX, tn.endY);
                }
            }
            teethBounds = BeautyRenderer.getBounds(teethPath, workingBitmap,2);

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

                    shadowPaint = new Paint();

                    // 用遮罩图层与原图像素合成
                    int[] buf = new int[teethBounds.width() * teethBounds.height()];
                    shadowBitmap.getPixels(buf, 0, teethBounds.width(), 0, 0, teethBounds.width(),teethBounds.height());
                    BeautyRenderer.blendPixels(srcPixels, buf);

                    shadowBitmap.setPixels(buf, 0, teethBounds.width(), 0, 0, teethBounds.width(), teethBounds.height());
                    hasMask = true;
                }

            }



        }

        public void prepareFaceRegions() {


            hasFaceMask = true;

            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            brushPaint2.setColor(Color.WHITE);
            brushPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
            brushPaint2.setAntiAlias(true);


            // The paints are set up even when there are no dabs, so brushPaint2 must be non-null
            // before this call.
            if (leftEyePoints ==  null || leftEyePoints.size()== 0)
                return;
            List<BrushDab> savedLeftEye = BrushDab.expandPoints(leftEyePoints, 2, 20,false);
            erasePath = BeautyRenderer.createPath(savedLeftEye);
            eyeRect = BeautyRenderer.getBounds(erasePath, workingBitmap,5);
            erasePath.offset(-eyeRect.left, -eyeRect.top);

            if (rightEyePoints ==  null || rightEyePoints.size()== 0)
                return;

            List<BrushDab> eyeDabList = BrushDab.expandPoints(rightEyePoints, 2, 20,false);
            eyeColorPath = BeautyRenderer.createPath(eyeDabList);
            eyeColorBounds = BeautyRenderer.getBounds(eyeColorPath, workingBitmap,5);
            eyeColorPath.offset(-eyeColorBounds.left, -eyeColorBounds.top);

        }

        public void computeEyeBounds() {

            leftEyeRegion = BeautyRenderer.getRegionBounds(leftEyePoints, nosePoints, sourceBitmap);
            rightEyeRegion = BeautyRenderer.getRegionBounds(rightEyePoints, nosePoints,sourceBitmap);

            hasEyeColor = true;
        }

        public void buildLipLayers() {
            hasBlush = true;
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            if (leftEyePoints == null || leftEyePoints.size()== 0)
                return;

            List<BrushDab> dabsFace = BrushDab.buildContour(leftEyePoints, 2, 20);
            brushPath = BeautyRenderer.createPath(dabsFace);
            blushRect = BeautyRenderer.getBounds(brushPath, workingBitmap, 0);

            if (rightEyePoints == null || rightEyePoints.size() == 0)
                return;
            List<BrushDab> dabs_ = BrushDab.buildContour(rightEyePoints, 2, 20);
            blushPath = BeautyRenderer.createPath(dabs_);
            blushBounds = BeautyRenderer.getBounds(blushPath, workingBitmap, 0);

            brushPaint2.setColor(BeautyRenderer.getAverageColor(workingBitmap,blushRect));

            brushBitmap = Bitmap.createBitmap(blushRect.width(), blushRect.height(), Bitmap.Config.ARGB_8888);
            BeautyRenderer.drawMaskedRegion(scratchCanvas, brushPath, blushRect, workingBitmap, brushBitmap, brushPaint2);


            brushPaint2.setColor(BeautyRenderer.getAverageColor(workingBitmap,blushBounds));

            blushBitmap = Bitmap.createBitmap(blushBounds.width(), blushBounds.height(), Bitmap.Config.ARGB_8888);
            BeautyRenderer.drawMaskedRegion(scratchCanvas, blushPath, blushBounds, workingBitmap, blushBitmap, brushPaint2);

            brushPath.offset(-blushRect.left, -blushRect.top);
            blushPath.offset(-blushBounds.left, -blushBounds.top);
        }

        public void initRegionMap() {

            hasLips = true;
            currentPart = new FacePart();
            applyAllRegions(currentPart);
            applyCheekRegions(currentPart);

        }

        // 只设置部分目标线段，其余由 moveCheekRegions 补上
        private void applyCheekRegions(FacePart part) {
            if (outerCornerPoints ==  null || outerCornerPoints.size()== 0)
                return;
            if (innerCornerPoints ==  null|| innerCornerPoints.size()== 0)
                return;
            FacePart.Segment[] regions = new FacePart.Segment[14];
            for (int i = 1; i < 5; i++) {
                regions[i] = new FacePart.Segment((int) outerCornerPoints.get(i).getPoint().x - faceRect.left, (int) outerCornerPoints.get(i).getPoint().y - faceRect.top,
                        (int) outerCornerPoints.get(i + 1).getPoint().x - faceRect.left, (int) outerCornerPoints.get(i + 1).getPoint().y - faceRect.top);
            }
            regions[6] = new FacePart.Segment(0, 0, 0, faceRect.height());
            for (int i = 8; i < 12; i++) {
                regions[i] = new FacePart.Segment((int) innerCornerPoints.get(i - 7).getPoint().x - faceRect.left, (int) innerCornerPoints.get(i - 7).getPoint().y - faceRect.top,
                        (int) innerCornerPoints.get(i - 6).getPoint().x - faceRect.left, (int) innerCornerPoints.get(i - 6).getPoint().y - faceRect.top);
            }
            regions[13] = new FacePart.Segment(faceRect.width(), 0, faceRect.width(), faceRect.height());

            part.setTargetPoints(regions);
        }

        // 按强度把两侧首点相互靠拢，并更新相邻的目标线段
        public void moveCheekRegions(FacePart part, int brightenLevel) {

            float x1, y1, x2, y2;

            x1 = outerCornerPoints.get(0 ).getPoint().x - faceRect.left;
            y1 = outerCornerPoints.get(0 ).getPoint().y - faceRect.top;

            x2 = innerCornerPoints.get(0).getPoint().x - faceRect.left;
            y2 = innerCornerPoints.get(0).getPoint().y - faceRect.top;
            if (y1 > y2) {
                float x11 = x1 + (x2 - x1) / 30 * 4 * brightenLevel / 100;
                float y11 = y1 - (y1 - y2) / 30 * 4 * brightenLevel / 100;
                firstPart = new FloatPoint(x11,y11);
            } else {
                float x11 = x1 + (x2 - x1) / 30 * 4 * brightenLevel / 100;
                float y11 = y1 + (y2 - y1) / 30 * 4 * brightenLevel / 100;
                firstPart = new FloatPoint(x11,y11);
            }

            if (y1 > y2) {
                float x22 = x2 - (x2 - x1) / 30 * 4 * brightenLevel / 100;
                float y22 = y2 + (y1 - y2) / 30 * 4 * brightenLevel / 100;
                lastPart = new FloatPoint(x22,y22);
            } else {
                float x22 = x2 - (x2 - x1) / 30 * 4 * brightenLevel / 100;
                float y22 = y2 - (y2 - y1) / 30 * 4 * brightenLevel / 100;
                lastPart = new FloatPoint(x22,y22);
            }

            FacePart.Segment r11, r12, r21, r22;
            r11 = new FacePart.Segment((int)firstPart.x , (int)firstPart.y , (int)outerCornerPoints.get(1).getPoint().x - faceRect.left, (int)outerCornerPoints.get(1).getPoint().y - faceRect.top);
            r12 = new FacePart.Segment((int)outerCornerPoints.get(5).getPoint().x - faceRect.left, (int)outerCornerPoints.get(5).getPoint().y - faceRect.top, (int)firstPart.x , (int)firstPart.y );
            r21 = new FacePart.Segment((int)lastPart.x ,(int) lastPart.y ,(int) innerCornerPoints.get(1).getPoint().x - faceRect.left, (int)innerCornerPoints.get(1).getPoint().y - faceRect.top);
            r22 = new FacePart.Segment((int)innerCornerPoints.get(5).getPoint().x - faceRect.left,(int) innerCornerPoints.get(5).getPoint().y - faceRect.top, (int)lastPart.x , (int)lastPart.y );

            if (part == null) {
                part = new FacePart();
                applyAllRegions(part);
                applyCheekRegions(part);
            } else {
                if (part.getTargetPoints()[1] ==  null || part.getSourcePoints()[1] ==  null) {
                    applyAllRegions(part);
                    applyCheekRegions(part);
                }
            }
            // This indexes into getTargetPoints() and needs setTargetPoints to have run. If
            // outerCornerPoints or innerCornerPoints is empty, the apply methods return early and this array
            // may still be null.
            part.getTargetPoints()[0] = r11;
            part.getTargetPoints()[5] = r12;
            part.getTargetPoints()[7] = r21;
            part.getTargetPoints()[12] = r22;
        }



        // 两侧六边形的各条边，加上左右边界
        private void applyAllRegions(FacePart part) {

            if (outerCornerPoints ==  null|| outerCornerPoints.size()== 0)
                return;
            if (innerCornerPoints ==  null|| innerCornerPoints.size()== 0)
                return;

            FacePart.Segment[] regions = new FacePart.Segment[14];
            FacePart.Segment r1 = new FacePart.Segment((int) outerCornerPoints.get(0).getPoint().x - faceRect.left,(int) outerCornerPoints.get(0).getPoint().y - faceRect.top, (int)outerCornerPoints.get(1).getPoint().x - faceRect.left,(int) outerCornerPoints.get(1).getPoint().y - faceRect.top);
            FacePart.Segment r2 = new FacePart.Segment((int) outerCornerPoints.get(1).getPoint().x - faceRect.left, (int)outerCornerPoints.get(1).getPoint().y - faceRect.top, (int)outerCornerPoints.get(2).getPoint().x - faceRect.left, (int)outerCornerPoints.get(2).getPoint().y - faceRect.top);
            FacePart.Segment r3 = new FacePart.Segment((int) outerCornerPoints.get(2).getPoint().x - faceRect.left, (int)outerCornerPoints.get(2).getPoint().y - faceRect.top, (int)outerCornerPoints.get(3).getPoint().x - faceRect.left, (int)outerCornerPoints.get(3).getPoint().y - faceRect.top);
            FacePart.Segment r4 = new FacePart.Segment((int) outerCornerPoints.get(3).getPoint().x - faceRect.left, (int)outerCornerPoints.get(3).getPoint().y - faceRect.top, (int)outerCornerPoints.get(4).getPoint().x - faceRect.left, (int)outerCornerPoints.get(4).getPoint().y - faceRect.top);
            FacePart.Segment r5 = new FacePart.Segment((int) outerCornerPoints.get(4).getPoint().x - faceRect.left, (int)outerCornerPoints.get(4).getPoint().y - faceRect.top, (int)outerCornerPoints.get(5).getPoint().x - faceRect.left, (int)outerCornerPoints.get(5).getPoint().y - faceRect.top);
            FacePart.Segment r6 = new FacePart.Segment((int) outerCornerPoints.get(5).getPoint().x - faceRect.left, (int)outerCornerPoints.get(5).getPoint().y - faceRect.top, (int)outerCornerPoints.get(0).getPoint().x - faceRect.left, (int)outerCornerPoints.get(0).getPoint().y - faceRect.top);

            regions[0] = r1;
            regions[1] = r2;
            regions[2] = r3;
            regions[3] = r4;
            regions[4] = r5;
            regions[5] = r6;

            regions[6] = new FacePart.Segment(0, 0, 0, faceRect.height());
            regions[7] = new FacePart.Segment((int) innerCornerPoints.get(0).getPoint().x - faceRect.left,(int) innerCornerPoints.get(0).getPoint().y - faceRect.top,(int) innerCornerPoints.get(1).getPoint().x - faceRect.left, (int)innerCornerPoints.get(1).getPoint().y - faceRect.top);
            regions[8] = new FacePart.Segment((int) innerCornerPoints.get(1).getPoint().x - faceRect.left, (int)innerCornerPoints.get(1).getPoint().y - faceRect.top, (int)innerCornerPoints.get(2).getPoint().x - faceRect.left,(int) innerCornerPoints.get(2).getPoint().y - faceRect.top);
            regions[9] = new FacePart.Segment((int) innerCornerPoints.get(2).getPoint().x - faceRect.left, (int)innerCornerPoints.get(2).getPoint().y - faceRect.top,(int) innerCornerPoints.get(3).getPoint().x - faceRect.left, (int)innerCornerPoints.get(3).getPoint().y - faceRect.top);
            regions[10] = new FacePart.Segment((int) innerCornerPoints.get(3).getPoint().x - faceRect.left, (int)innerCornerPoints.get(3).getPoint().y - faceRect.top,(int) innerCornerPoints.get(4).getPoint().x - faceRect.left, (int)innerCornerPoints.get(4).getPoint().y - faceRect.top);
            regions[11] = new FacePart.Segment((int) innerCornerPoints.get(4).getPoint().x - faceRect.left,(int) innerCornerPoints.get(4).getPoint().y - faceRect.top,(int) innerCornerPoints.get(5).getPoint().x - faceRect.left,(int) innerCornerPoints.get(5).getPoint().y - faceRect.top);
            regions[12] = new FacePart.Segment((int) innerCornerPoints.get(5).getPoint().x - faceRect.left, (int)innerCornerPoints.get(5).getPoint().y - faceRect.top,(int) innerCornerPoints.get(0).getPoint().x - faceRect.left, (int)innerCornerPoints.get(0).getPoint().y - faceRect.top);
            regions[13] = new FacePart.Segment(faceRect.width(), 0, faceRect.width(), faceRect.height());
            part.setSourcePoints(regions);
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
        private void drawBrushRegion(Canvas canvas, int x, int y) {
            int halfBrush = 0;
            if (this.leftRect.contains(x, y) && this.mainState.hasFace) {
                this.mainState.hasFace = false;
                this.mainState.isErasing = true;
            } else if (this.rightRect.contains(x, y) && this.mainState.isErasing) {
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
            // This builds a square of side 2 * magnifierHalfSize centred on the touch point. Near
            // the top or left edge the square is pinned at 0 instead of being centred. For example,
            // with magnifierHalfSize 50 and x 30, left is 0 and right is 100.
            int left = x < this.magnifierHalfSize ? halfBrush : x - this.magnifierHalfSize;
            if (y >= this.magnifierHalfSize) {
                halfBrush = y - this.magnifierHalfSize;
            }
            int right = left + (this.magnifierHalfSize * 2);
            int bottom = halfBrush + (this.magnifierHalfSize * 2);
            this.magnifierDrawRect.left = left;
            this.magnifierDrawRect.top = halfBrush;
            this.magnifierDrawRect.right = right;
            this.magnifierDrawRect.bottom = bottom;
            this.transformMatrix.invert(this.displayMatrix);
            this.displayMatrix.mapRect(this.magnifierSourceRect, this.magnifierDrawRect);
            if (this.magnifierSourceRect.left < 0.0f) {
                this.magnifierSourceRect.right -= this.magnifierSourceRect.left;
                this.magnifierSourceRect.left = 0.0f;
            }
            if (this.magnifierSourceRect.top < 0.0f) {
                this.magnifierSourceRect.bottom -= this.magnifierSourceRect.top;
                this.magnifierSourceRect.top = 0.0f;
            }
            if (this.magnifierSourceRect.right > BeautyActivity.this.sourceBitmap.getWidth()) {
                this.magnifierSourceRect.left -= this.magnifierSourceRect.right - BeautyActivity.this.sourceBitmap.getWidth();
                this.magnifierSourceRect.right = BeautyActivity.this.sourceBitmap.getWidth();
            }
            if (this.magnifierSourceRect.bottom > BeautyActivity.this.sourceBitmap.getHeight()) {
                this.magnifierSourceRect.top -= this.magnifierSourceRect.bottom - BeautyActivity.this.sourceBitmap.getHeight();
                this.magnifierSourceRect.bottom = BeautyActivity.this.sourceBitmap.getHeight();
            }
            this.magnifierSourceRect.round(this.magnifierClipRect);
            if (this.mainState.hasFace) {
                canvas.drawBitmap(this.originalBitmap, this.magnifierClipRect, this.leftRect, this.bitmapPaint);
            } else {
                canvas.drawBitmap(this.originalBitmap, this.magnifierClipRect, this.rightRect, this.bitmapPaint);
            }
        }

        private String saveBitmap() {
            String imageName = System.currentTimeMillis() + ".jpg";
            String imagePath = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + imageName;
            File imageFile = new File(imagePath);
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
            if (acneRunning) {
                imageTask.cancel(true);
            }
            imageTask = new ProcessImageTask(canvasView, workingBitmap, "update smooth");
            imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void startAcneRemoval() {
            if (acneDetecting) {
                acneTask.cancel(true);
            }
            acneTask = new AcneTask(canvasView, workingBitmap, "update acne");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void startAutoBeauty() {
            if (autoPending) {
                faceTask.cancel(true);
            }
            faceTask = new AutoBeautyTask(canvasView, workingBitmap, "update auto beauty");
            faceTask.execute();
        }

        /** After a reset: the eye lens is prepared again on the next eye colour pick. */
        void clearEyeColorLayer() {
            isPreviewReady = false;
        }

        /** After a reset: the lip layer takes the reset image's pixels on the next lip colour pick. */
        void clearLipColorLayer() {
            hasLipMask = false;
        }

        /** After a reset: the blush masks are built again, in style 1, on the next blush pick. */
        void clearBlushLayer() {
            isEraseActive = false;
        }
    }

    public class MakeupTask extends AsyncTask<Void, Void, Void> {
        BeautyView view;

        public MakeupTask(BeautyView fenView) {
            view = fenView;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (view.fillPaint == null || view.browPath == null) {
                return null;
            } else {
                view.originalCanvas.drawBitmap(view.workingBitmap, 0, 0, null);

                view.fillPaint.setAlpha(view.brushSize * 10);

                int[] pixels = new int[view.faceRect.width() * view.faceRect.height()];
                view.foundationPaint.setColor(BeautyRenderer.foundationColors[baseColorIndex]);
                view.cachedCanvas.drawOval(new RectF(0, 0, view.faceRect.width(), view.faceRect.height()), view.foundationPaint);

                Paint paint = new Paint();
                paint.setColor(Color.WHITE);


                paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

                view.cachedCanvas.drawPath(view.jawPath, paint);
                view.cachedCanvas.drawPath(view.cheekPath, paint);
                view.cachedCanvas.drawPath(view.chinPath, paint);

                paint.setMaskFilter(new BlurMaskFilter(view.faceRect.width() / 12, BlurMaskFilter.Blur.NORMAL));

                view.cachedCanvas.drawPath(view.browPath, paint);
                view.cachedCanvas.drawPath(view.brushPath2, paint);
                view.cachedCanvas.drawPath(view.bottomRightPath, paint);
                view.cachedCanvas.drawPath(view.bottomLeftPath, paint);
                view.workingBitmap.getPixels(pixels, 0, view.faceRect.width(), view.faceRect.left, view.faceRect.top, view.faceRect.width(), view.faceRect.height());

                view.cachedBitmap.getPixels(view.colorBuffer, 0, view.faceRect.width(), 0, 0, view.faceRect.width(), view.faceRect.height());
                BeautyRenderer.applyMakeupColor(pixels, view.colorBuffer, view.faceRect.width(), view.faceRect.height(), baseColorIndex == 0 ? 2 : 1);
                view.cachedBitmap.setPixels(view.colorBuffer, 0, view.faceRect.width(), 0, 0, view.faceRect.width(), view.faceRect.height());


                if ((view.cachedBitmap != null) && (!view.cachedBitmap.isRecycled())) {
                    canvasView.originalCanvas.drawBitmap(canvasView.cachedBitmap, canvasView.faceRect.left, canvasView.faceRect.top, view.fillPaint);
                }
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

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
                        BeautyRenderer.computeSkin(bitmap_skin, workingPixels, view.faceRect, view.leftEyePoints, view.rightEyePoints);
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
                        paint.setAlpha(204);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

                        if (skinSmoothBitmap == null || skinSmoothBitmap.isRecycled()) {
                            return null;
                        }

                        maskCanvas.drawBitmap(skinSmoothBitmap, 0, 0, paint);

                        BeautyActivity.this.composeRegionMasks(view.leftEyePoints, view.rightEyePoints, bitmap_skin, view.faceRect, maskCanvas, 15);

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
                            File fileSmooth = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dstSmth" + ".tmp");
                            if (fileSmooth.exists()) {
                                fileSmooth.delete();
                                fileSmooth.createNewFile();
                            }

                            RandomAccessFile f = new RandomAccessFile(fileSmooth, "rw");
                            FileChannel channel = f.getChannel();
                            long size = smoothBitmap.getRowBytes() * h;

                            MappedByteBuffer m = channel.map(FileChannel.MapMode.READ_WRITE, 0, size);
                            smoothBitmap.copyPixelsToBuffer(m);
                            // This bitmap is recycled once it is stored in the file, so its pixels
                            // must be read back from that file afterwards.
                            smoothBitmap.recycle();
                            channel.close();
                            f.close();

                            File fileDetail = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dtlSmth" + ".tmp");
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
                    bitmap_skin.recycle();
                    System.out.println(label + " out");
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            autoPending = true;
        }

        protected void applyAutoResult(Void param) {
            if (!isCancelled()) {
                autoPending = false;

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
                BeautyRenderer.computeSkin(bitmap_skin, workingPixels, view.faceRect, view.leftEyePoints, view.rightEyePoints);

                bitmap.getPixels(workingPixels, 0, w, view.faceRect.left, view.faceRect.top, w, h);

                System.out.println("2");
                System.out.println("cikti");
                int[] acneRemovedBuffer = new int[w * h];
                bitmap_skin.getPixels(acneRemovedBuffer, 0, w, 0, 0, w, h);
                BeautyJNI.a(acneRemovedBuffer, workingPixels);

                view.acneBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                // copy to acneBitmap
                view.acneBitmap.setPixels(acneRemovedBuffer, 0, w, 0, 0, w, h);
                // write to a memory-mapped file
                try {
                    File fileOrig = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "detail" + ".tmp");
                    if (fileOrig.exists()) {
                        fileOrig.delete();
                        fileOrig.createNewFile();
                    }

                    RandomAccessFile f = new RandomAccessFile(fileOrig, "rw");
                    FileChannel channel = f.getChannel();
                    long size = view.acneBitmap.getRowBytes() * h;

                    MappedByteBuffer m = channel.map(FileChannel.MapMode.READ_WRITE, 0, size);
                    view.acneBitmap.copyPixelsToBuffer(m);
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
            acneDetecting = true;
        }

        protected void finishAcne(Void param) {
            if (!isCancelled()) {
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

    class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

        /* Progress values */
        int progressValue;
        int landmarkProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (currentMode.equals(BeautyMode.LANDMARK)) {
                landmarkProgress = progress;
            } else {
                progressValue = progress;
            }

            switch (currentMode) {
                case LANDMARK:
                    // Brush radius grows linearly with progress: every 25 progress steps add one
                    // more left-eye-box height. With an eye box 40 px tall, progress 0 gives 40 and
                    // progress 50 gives 120.
                    canvasView.brushRadius = (int) (canvasView.leftEyeBounds.height() * (1 + (float) landmarkProgress / 25));
                    canvasView.invalidate();
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            if (busy && analysisReady) {
                autoSeekBar.setProgress(0);
                editSeekBar.setProgress(0);
                customSeekBar.setProgress(0);
                faceDetectDialog.show();
                return;
            }

            switch (currentMode) {

                case AUTO:
                    if (analysisReady) {

                        canvasView.brushSize = progressValue;

                        if (autoPending) {
                            autoPending2 = true;
                            autoDialog.show();
                        } else {

                            canvasView.getAutoBeautyBitmapFromBuffer();
                            autoDialog.show();

                            new Thread(new AutoDismissTask()).start();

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
                    if (canvasView.isActive) {

                        canvasView.brushLevel = (int) ((progressValue / 2 + 10) / canvasView.minScale);

                    } else {
                        if (analysisReady) {

                            canvasView.brushSize = progressValue;

                            if (acneDetecting) {
                                acnePending = true;
                                acneDialog.show();
                            } else {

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

                        if (!canvasView.hasLips) {
                            canvasView.initRegionMap();
                        }

                        // Cheek regions move only when both parts of currentPart are present. This
                        // avoids a null access inside moveCheekRegions. Strength 0 sets them back
                        // onto the source lines, so SlimTask then leaves the face as it is.
                        if (canvasView.currentPart.getSourcePoints() != null && canvasView.currentPart.getTargetPoints() != null) {
                            canvasView.moveCheekRegions(canvasView.currentPart, progressValue);
                        }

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

                        // The eye lens reuses erasePath and eyeColorPath, so the brighten paths
                        // are built again on every stop.
                        canvasView.prepareFaceRegions();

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

                        if (!canvasView.hasLipMask) {
                            canvasView.buildLipMask();
                        }

                        new LipColorTask(canvasView)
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

                        new EyeColorTask(canvasView)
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

                        new ShadowBlendTask(canvasView)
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

                        canvasView.brushRadius = (int) (canvasView.leftEyeBounds.height() * (1 + (float) landmarkProgress / 25));

                        if (previousMode.equals(BeautyMode.EYECOLOR)) {

                            canvasView.prepareLens();

                            new EyeColorTask(canvasView)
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

            if (mouthSwitch.isChecked()) {

                mouthLabel.setText(R.string.mouth_open);
                mouthOpen = true;

                if (!busy) {

                    if (!canvasView.hasLipMask) {
                        canvasView.buildLipMask();
                    }

                    new LipColorTask(canvasView)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                }

            } else {

                mouthLabel.setText(R.string.mouth_closed);
                mouthOpen = false;

                if (!busy) {

                    if (!canvasView.hasLipMask) {
                        canvasView.buildLipMask();
                    }

                    new LipColorTask(canvasView)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                }

            }

        }

    }
}
