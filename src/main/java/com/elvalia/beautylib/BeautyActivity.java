package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.welmeria.studeos.beautymakeupselfiecam.lyrebirdlibrary.EffectFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import unnamed.SliderView;
import unnamed.ParticleEmitter;
import unnamed.SizeModifier;
import unnamed.EffectController;
import unnamed.BaseActivity2;
import unnamed.ListItemAnimator;
import unnamed.ImageLoader;
import unnamed.ImageEditor;

public class BeautyActivity extends BaseActivity2
{
    final String   logTag =  BeautyActivity.class.getSimpleName();

    // data
    public static String imagePath = null;
    Bitmap sourceBitmap; // source image
    int[] pixelBuffer; // face landmark data points
    int[] faceBounds; // position of the face

    Context context = this;
    Activity activity = this;
    int imageWidth = 0;
    int currentStep = 0;
    BeautyMode currentMode = BeautyMode.NONE, previousMode = BeautyMode.NONE; // current mode
    public enum BeautyMode
    {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH
    }

    ImageView undoButton, previewView,previewImage,beforeImage,afterImage;
    View bottomBar2;

    BeautyView canvasView;
    ViewGroup containerLayout;
    View  gridView, overlayView, backgroundView, toolbarView;
    View acneHelpView;


    ViewGroup mainContainer;
    SeekBar arcSeekBar, acneSeekBar, autoSeekBar, colorSeekBar;
    Animation fadeInAnimation, fadeOutAnimation;
    TextView labelView, acneLabel, smoothLabel, arcLabel, angleLabel, valueLabel;
    LinearLayout colorToggleContainer;
    LinearLayout blushPanel;
    /**
     * busy starts as true, so the slider handlers do nothing until face detection has finished and
     * cleared it.
     */
    boolean busy = true, acneDetecting = false, acneRunning = false, autoPending = false, autoPending2 = false, autoHintShown = false, colorApplied = false, acnePending = false;
    View bottomBar;
    ViewFlipper viewFlipper;

    boolean mouthOpen = true, analysisReady = true;
    ProgressDialog faceDetectDialog, acneDialog, autoDialog, loadingDialog, saveDialog;
    TextView statusText;
    Switch mouthSwitch;

    AcneTask acneTask;
    AutoBeautyTask faceTask;
    ImageTask imageTask;

    SliderView adapter;
    ImageEditor colorPicker;
    EffectController effectController;

    int colorIndex;
    int styleIndex;
    int skinValue;
    int toneValue;
    int intensityValue;


    /**
     * Registers one file with the media scanner. The scan is requested as soon as the connection
     * is up, and the connection is closed after the first completed scan. mimeType is never
     * assigned, so the scanner works out the type from the file extension.
     */
    final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection scanner;

        private String filePath;

        private String mimeType;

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
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String s, Uri uri)
        {
            // One scan per connection: the scanner disconnects as soon as its single file is done.
            scanner.disconnect();
        }
    }

    private InterstitialAd interstitialAd;
    AdView adView;

    /**
     * Plays the sound and emits particles over the canvas view. canvasView must already exist when
     * this is called.
     */
    private void playIntroAnimation() {


        MediaPlayer.create(context, R.raw.anim_sound).start();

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

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // These keys must match the ones read in onCreate(). The landmark and face rectangle
        // arrays are saved so that detection does not have to run again after re-creation.
        savedInstanceState.putIntArray("faceLandmarks", pixelBuffer);
        savedInstanceState.putIntArray("faceRect", faceBounds);

        savedInstanceState.putBoolean("isFaceDetecting", busy);
        savedInstanceState.putBoolean("isAcneDetecting", acneDetecting);
        savedInstanceState.putBoolean("isSmoothDetecting", acneRunning);
        savedInstanceState.putBoolean("isBeautyDetecting", autoPending);

        savedInstanceState.putInt("selectedFilterIndex", intensityValue);
        // State is read from canvasView, which exists only when the source image loaded.
        savedInstanceState.putBoolean("isDrawedLeft", canvasView.mainState.hasFace);
        savedInstanceState.putBoolean("isDrawedRgiht", canvasView.mainState.isErasing);
        savedInstanceState.putInt("savedFilterIndex", canvasView.mainState.faceIndex);
        savedInstanceState.putBoolean("isFirstTime", canvasView.isDrawing);
    }


    EffectFragment effectFragment;
    RecyclerView effectList;
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature has to be requested before any content is attached, so this comes
        // before super.onCreate() and setContentView(), both of which can install the content
        // view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beauty);

        WindowManager wm = getWindowManager();

        faceDetectDialog = new ProgressDialog(this);
        faceDetectDialog.setMessage(getString(R.string.detectFace));
        faceDetectDialog.setCancelable(false);

        loadInterstitialAd();

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.pleaseWait));
        loadingDialog.setCancelable(false);

        acneDialog = new ProgressDialog(this);
        acneDialog.setMessage(getString(R.string.detectAcne));
        acneDialog.setCancelable(false);

        autoDialog = new ProgressDialog(this);
        autoDialog.setMessage(getString(R.string.beautifyFace));
        autoDialog.setCancelable(false);

        saveDialog = new ProgressDialog(this);
        saveDialog.setMessage(getString(R.string.smoothingFace));
        saveDialog.setCancelable(false);

        // load source image
        Bundle extras = getIntent().getExtras();

        String rotatedImagePath = extras.getString("selectedImagePath");
        sourceBitmap = ImageLoader.decodeBitmap(rotatedImagePath, extras.getInt("MAX_SIZE"), new int[1], new int[1]);
        // If the image cannot be decoded, the activity shows a message and finishes. None of the
        // views below are created in that case, so every view field stays null.
        if (sourceBitmap == null)
        {
            Toast toast = Toast.makeText(context, R.string.save_image_lib_loading_error_message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        }
        else
        {
            canvasView = new BeautyView(this);

            // On re-creation, the detection flags and drawing state are read back under the same
            // keys that onSaveInstanceState() writes, including the key "isDrawedRgiht" spelled
            // exactly as it is written. Renaming a key on only one side silently restores false or
            // 0.
            if (savedInstanceState != null) {
                pixelBuffer = savedInstanceState.getIntArray("faceLandmarks");
                faceBounds = savedInstanceState.getIntArray("faceRect");

                busy = savedInstanceState.getBoolean("isFaceDetecting");
                acneDetecting = savedInstanceState.getBoolean("isAcneDetecting");
                acneRunning = savedInstanceState.getBoolean("isSmoothDetecting");
                autoPending = savedInstanceState.getBoolean("isBeautyDetecting");


                intensityValue = savedInstanceState.getInt("selectedFilterIndex");
                canvasView.mainState.hasFace = savedInstanceState.getBoolean("isDrawedLeft");
                canvasView.mainState.isErasing = savedInstanceState.getBoolean("isDrawedRgiht");
                canvasView.mainState.faceIndex = savedInstanceState.getInt("savedFilterIndex");
                canvasView.isDrawing = savedInstanceState.getBoolean("isFirstTime");


                // Passing true tells loadFaceData that the landmark and face rectangle arrays came
                // from saved state rather than from a fresh start.
                loadFaceData(canvasView, true);
            } else {
                loadFaceData(canvasView, false);
            }
            // Display.getSize() exists only from API 13 (HONEYCOMB_MR2). Older devices use the
            // deprecated getWidth() and getHeight(). Either way, imageWidth receives the screen
            // width and currentStep receives the screen height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                imageWidth = size.x;
                currentStep = size.y;
            }
            else
            {
                Display d = wm.getDefaultDisplay();

                imageWidth = d.getWidth();
                currentStep = d.getHeight();
            }

            // switch
            mouthSwitch = (Switch) findViewById(R.id.beauty_action_switch_mouth);
            mouthSwitch.setOnCheckedChangeListener(new MouthSwitchListener());
            labelView = (TextView) findViewById(R.id.beauty_action_switch_text);


            // views
            toolbarView = findViewById(R.id.beauty_custom_container);
            overlayView = findViewById(R.id.beauty_auto_manual_container);
            bottomBar2 = findViewById(R.id.beauty_seekbar_container);


            // animation
            fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
            fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);

            // these aren't buttons
            mainContainer = (ViewGroup) findViewById(R.id.beauty_main_container);
            // The container is made clickable so that touches on empty areas of the panel are
            // consumed there and do not pass through to views underneath.
            mainContainer.setClickable(true);
            colorToggleContainer = (LinearLayout) findViewById(R.id.beauty_color_toggle_button_container);
            blushPanel = ((LinearLayout) findViewById(R.id.beauty_blush_style_container));

            findViewById(R.id.beauty_auto_filter_container).setClickable(true);

            findViewById(R.id.beauty_color_container).setClickable(true);

            acneLabel = (TextView) findViewById(R.id.beauty_edit_label);
            smoothLabel = (TextView) findViewById(R.id.beauty_custom_edit_label);
            backgroundView = findViewById(R.id.straighten_footer);
            arcLabel = (TextView) findViewById(R.id.beauty_panel_auto);
            angleLabel = (TextView) findViewById(R.id.beauty_panel_manual);
            undoButton = (ImageView) findViewById(R.id.beauty_undo);

            // bottom panel stuff
            statusText = (TextView) findViewById(R.id.beauty_action_label);
            previewView = (ImageView) findViewById(R.id.blush_style_1);
            previewImage=(ImageView)findViewById(R.id.blush_style_2);
            beforeImage=(ImageView)findViewById(R.id.blush_style_3);
            afterImage=(ImageView)findViewById(R.id.blush_style_4);

            arcSeekBar = (SeekBar)findViewById(R.id.beauty_seekbar);
            acneSeekBar = (SeekBar)findViewById(R.id.beauty_custom_seekbar);
            autoSeekBar = (SeekBar)findViewById(R.id.beauty_auto_seekbar);

            arcSeekBar.setOnSeekBarChangeListener(seekBarListener);
            acneSeekBar.setOnSeekBarChangeListener(seekBarListener);
            autoSeekBar.setOnSeekBarChangeListener( seekBarListener);
            // All four seek bars share one listener and the same range of 0 to 25, so a progress
            // value means the same thing whichever bar produced it.
            autoSeekBar.setMax(25);
            arcSeekBar.setMax(25);
            acneSeekBar.setMax(25);

            colorSeekBar=(SeekBar)findViewById(R.id.beauty_color_seekbar);

            colorSeekBar.setOnSeekBarChangeListener( seekBarListener);
            colorSeekBar.setMax(25);
            // add custom view to the main UI
            containerLayout = (ViewGroup) findViewById(R.id.beauty_main_layout);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // The canvas is placed between the header and the toolbar. Both ids must exist in
            // activity_beauty, or the view falls back to the top of the layout.
            layoutParams.addRule(RelativeLayout.ABOVE,R.id.beauty_toolbar);
            layoutParams.addRule(RelativeLayout.BELOW,R.id.beauty_header);

            containerLayout.addView(canvasView, layoutParams);

            gridView = findViewById(R.id.beauty_toolbar);
            bottomBar = findViewById(R.id.beauty_effect_fragment_container);
            bottomBar.setClickable(true);

            // The effect fragment must be set up before onBackPressed() or the compare button use
            // it, because both call into effectFragment without a null check.
            ensureEffectFragment();


            adView = (AdView) findViewById(R.id.square_edit_ad_id);
            adView.bringToFront();
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // Network state is checked only once, at creation. The ad view stays hidden for the
            // whole session if the activity was started offline, even though loadAd() was already
            // called.
            if (isNetworkConnected()) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
            // flipper
            viewFlipper = (ViewFlipper) findViewById(R.id.beauty_view_flipper);

            // default panel
            viewFlipper.setDisplayedChild(4);
            viewFlipper.bringToFront();

            // setupColorPicker() creates colorPicker, which is set as the adapter just below, so
            // it has to run first.
            setupColorPicker();
            RecyclerView list2 = (RecyclerView) findViewById(R.id.beauty_filter_recycler_view);
            effectList = (RecyclerView) findViewById(R.id.beauty_color_recycler_view);

            LinearLayoutManager llm2 = new LinearLayoutManager(context);

            llm2.b(LinearLayoutManager.HORIZONTAL);
            list2.setLayoutManager(llm2);

            list2.setAdapter(colorPicker);
            // You can set custom Animator to the RecyclerView
            // You can set null to disable animation
            list2.setItemAnimator(new ListItemAnimator());

            LinearLayoutManager llm = new LinearLayoutManager(context);
            llm.b(LinearLayoutManager.HORIZONTAL);
            effectList.setLayoutManager(llm);

            effectList.setAdapter(adapter);
            // You can set custom Animator to the RecyclerView
            // You can set null to disable animation
            effectList.setItemAnimator(new ListItemAnimator());

            // compare button
            // on press(hold) show before image
            valueLabel = (TextView) findViewById(R.id.beauty_button_landmark_edit);
            valueLabel.bringToFront();
            valueLabel.setVisibility(View.INVISIBLE);

            findViewById(R.id.beauty_button_save_reset).bringToFront();
            View compareButton = findViewById(R.id.beauty_button_compare);
            compareButton.bringToFront();
            compareButton.setOnTouchListener( new PressTouchListener());
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: first close the acne help overlay, then let the
        // effect fragment consume back on panel 2, then cancel any other open tool, and only on
        // the home panel offer to save.
        if (acneHelpView != null && acneHelpView.getVisibility() == View.VISIBLE)
        {
            acneHelpView.setVisibility(View.GONE);
        }
        else if (viewFlipper.getDisplayedChild() == 2)
        {
            // When the fragment does not consume the press, back returns to the home panel.
            if (!effectFragment.onBackPressedHandled())
            {
                switchPanel(4);
            }
        }
        else if (viewFlipper.getDisplayedChild() != 4)
        {
            // The auto tool has its own cancel button. Routing through myClickHandler discards its
            // pending changes the same way a tap on that button would.
            if (currentMode.equals(BeautyMode.AUTO)) {
                myClickHandler(findViewById(R.id.beauty_action_cancel_auto));
            } else {
                myClickHandler(findViewById(R.id.beauty_action_cancel));
            }
            switchPanel(4);
        }
        else
        {
            showSaveDialog();
        }
    }


    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo() returns null when there is no default network, so null counts as
        // offline.
        return ni != null && ni.isConnected();
    }



    /**
     * Shows the bottom panel for the given flipper child. Panels 0, 1 and 2 replay the slide
     * animation even when they are already showing, then return early. Panels 3 and 5 have no
     * early return. Panel 4 hides the flipper, animating only if it was visible. Any other index
     * changes nothing.
     */
    void switchPanel(int index) {

        if (viewFlipper != null) {
            int oldIndex = viewFlipper.getDisplayedChild();

            if (index == 1) {
                viewFlipper.setDisplayedChild(1);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(fadeOutAnimation);
                gridView.startAnimation(fadeInAnimation);
                if (oldIndex == 1)
                    return;
            }
            if (index == 2) {
                viewFlipper.setDisplayedChild(2);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(fadeOutAnimation);
                gridView.startAnimation(fadeInAnimation);
                if (oldIndex == 2)
                    return;

            }
            if (index == 0) {
                // The compare label is shown on panels 0 and 5 and hidden on panels 3 and 4.
                valueLabel.setVisibility(View.VISIBLE);
                viewFlipper.setDisplayedChild(0);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(fadeOutAnimation);
                gridView.startAnimation(fadeInAnimation);
                if (oldIndex == 0)
                    return;
            }
            if (index == 3) {
                valueLabel.setVisibility(View.INVISIBLE);
                viewFlipper.setDisplayedChild(3);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(fadeOutAnimation);
                gridView.startAnimation(fadeInAnimation);
            }
            if (index == 5) {
                valueLabel.setVisibility(View.VISIBLE);
                viewFlipper.setDisplayedChild(5);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(fadeOutAnimation);
                gridView.startAnimation(fadeInAnimation);
            }
            if (index == 4) {
                valueLabel.setVisibility(View.INVISIBLE);
                viewFlipper.setDisplayedChild(4);
                if (viewFlipper.getVisibility() == View.VISIBLE) {
                    viewFlipper.startAnimation(fadeInAnimation);
                    viewFlipper.setVisibility(View.GONE);
                }
                gridView.startAnimation(fadeOutAnimation);
            }
        }
    }
    @Override
    public void onDestroy() {
        // Destroy AdView
        loadingDialog.dismiss();
        super.onDestroy();

        if (adView != null)
        {
            adView.removeAllViews();
            adView.destroy();
        }
    }

    /**
     * selectedMode takes its starting value from defaultMode, so defaultMode must stay declared
     * before it in this list.
     */
    int defaultMode = 1, acneStyle = 3, selectedMode = defaultMode, initialLevel = 3, acneLevel = 4;
    boolean effectApplied = false;


    class PressTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            // Pressing and holding shows the unedited image. Releasing switches back and rebuilds
            // the preview, but only when the filter settings differ from their unchanged state.
            // Only ACTION_DOWN and ACTION_UP are handled.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                view.setPressed(true);

                canvasView.showPreview = true;
                canvasView.invalidate();
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                view.setPressed(false);

                canvasView.showPreview = false;

                if (!effectFragment.getFilterSettings().isUnchanged()) canvasView.refreshPreview();
                canvasView.invalidate();
            }

            // Returning true keeps the gesture, so the matching ACTION_UP is delivered to this
            // listener.
            return true;
        }
    }

    class EffectBitmapListener implements EffectFragment.BitmapReadyListener
    {
        @Override
        public void onEffectBitmapReady(Bitmap bitmap)
        {
            // While the compare button is held, the filtered result goes to the working canvas.
            // Otherwise it goes to the displayed canvas, so holding the button never overwrites
            // the before view.
            if (canvasView.showPreview)
            {
                canvasView.workingCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            }
            else
            {
                canvasView.displayCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            }

            // postInvalidate() can be called from any thread, so this callback may arrive from the
            // filter's background work.
            canvasView.postInvalidate();
        }
    }

    class RedrawListener implements SliderView.OnSliderDragListener {
        @Override
        public void onValueChanged(int size) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }
    }
    class AltRedrawListener implements SliderView.OnSliderDragListener {
        @Override
        public void onValueChanged(int size) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }
    }

    class AcneRefreshListener implements SliderView.OnSliderDragListener
    {

        @Override
        public void onValueChanged(int value) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }
    }

    int arcValue, angleValue;
    class ArcSliderListener implements SliderView.OnSliderStopListener {
        @Override
        public void onSliderStop(int size) {
            arcValue = size;
            // These are two separate checks rather than an if/else. When prepareLens() makes the
            // preview ready, the smoothing task starts in the same call.
            if (!busy && !canvasView.isPreviewReady)
            {
                canvasView.prepareLens();
            }

            if (!busy && canvasView.isPreviewReady)
            {
                // Using THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead
                // of waiting in the default serial queue.
                new AutoSmoothTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    class AltStrengthListener implements SliderView.OnSliderStopListener {
        @Override
        public void onSliderStop(int size) {
            angleValue = size;
            // Same pattern as the arc slider: build the skin mask first if it is missing, then
            // start manual smoothing once hasTeeth is set.
            if (!busy && !canvasView.hasTeeth)
            {
                canvasView.buildSkinMask2();
            }

            if (!busy && canvasView.hasTeeth)
            {
                new ManualSmoothTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }
}
