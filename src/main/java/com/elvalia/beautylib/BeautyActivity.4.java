package com.elvalia.beautylib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.welmeria.studeos.beautymakeupselfiecam.lyrebirdlibrary.EffectFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import unnamed.AdCounter;
import unnamed.BackgroundTask;
import unnamed.BeautyRenderer;
import unnamed.SliderView;
import unnamed.BaseActivity2;
import unnamed.ImageEditor;

public class BeautyActivity extends BaseActivity2 {

    /**
     * This is static and so shared by every instance of this activity.
     */
    public  static  String imagePath;
    ImageView compareButton;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    SliderView sliderView;
    RecyclerView recyclerView;
    SeekBar strengthSeekBar;
    View footerView;
    TextView titleText;
    ImageEditor imageEditor;
    TextView sliderLabel;
    ViewGroup mainLayout;
    int toolIndex;
    View toolbarView;
    int arcValue;
    int angleValue;
    ProcessImageTask processImageTask;
    View bottomBar;
    LinearLayout toolsLayout;
    TextView valueText;
    View sliderContainer;
    SeekBar brushSizeSeekBar;
    SeekBar intensitySeekBar;
    TextView sliderTitleText;
    TextView brushSizeText;
    TextView intensityText;
    TextView effectText;
    SeekBar effectSeekBar;
    AutoBeautyTask autoBeautyTask;
    View overlayView;
    ImageView previewImage;
    BeautyView canvasView;
    ImageView undoButton;
    Bitmap sourceBitmap;

    int[] pixelBuffer;

	ProgressDialog loadingDialog,saveDialog;
    public enum BeautyMode {
        NONE, AUTO, FILTER,SKIN,ACNE,SLIM,EYEBAG,ENLARGE,BRIGHTEN,APPLY,CANCEL,LIP,BLUSH,BASE, EYECOLOR,LANDMARK, TEETH
    }

    private InterstitialAd interstitialAd;

    Context context = this;
    int toolPosition = 0;
    BeautyMode currentMode=BeautyMode.NONE;


    BeautyMode previousMode=BeautyMode.NONE;
    /**
     * The slider listeners skip all work while busy is true, and it starts out true.
     */
    boolean busy = true;
    boolean acneRunning = false;
    boolean hasChanges = false;
    boolean colorApplied = false;
    boolean mouthOpen = true;
    /**
     * currentStep starts at the defaultMode value from the base class.
     */
    int currentStep = defaultMode;
    // save modes: 3 reopens the saved image, 4 saves and closes
    int initialLevel = 3;
    int acneLevel = 4;

    class RedrawListener implements SliderView.OnSliderDragListener {

        @Override
        public void onValueChanged(int value) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }

    }
    class ArcSliderListener implements SliderView.OnSliderStopListener {

        @Override
         public void onValueSelected(int progress) {
         arcValue = progress;

            // Busy blocks both branches. On a stop where the preview is not yet ready, only
            // prepareLens runs. The tint task runs on a stop once isPreviewReady is true.
            if (!busy && !canvasView.isPreviewReady) {
                canvasView.prepareLens();
            }
            if (!busy && canvasView.isPreviewReady) {
                // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
                // instead of waiting in the serial queue.
                new AutoSmoothTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }

        }
    }
    // ----------------------------------------------------
    // Slider Listeners
    // ----------------------------------------------------
    class AltRedrawListener implements SliderView.OnSliderDragListener {

        @Override
        public void onValueChanged(int value) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }
    }
    class AltStrengthListener implements SliderView.OnSliderStopListener {

        @Override
        public void onValueSelected(int progress) {
            angleValue = progress;
            // This follows the same pattern: the first stop builds the skin mask, and the
            // smoothing task runs only on stops after the mask is ready.
            if ( !busy && !canvasView.isMaskReady)
                canvasView.buildSkinMask2();

            if (!busy&&canvasView.isMaskReady)
                new ManualSmoothTask(canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        }
    }
    class AcneRefreshListener implements SliderView.OnSliderDragListener {

        @Override
        public void onValueChanged(int value) {
            canvasView.refreshPreview();
            canvasView.invalidate();
        }
    }



     class EffectBitmapListener implements EffectFragment.OnBitmapReadyListener {
        @Override
        public void onEffectBitmapReady(Bitmap effectBitmap) {

            // In preview mode the effect goes to the working canvas. Otherwise it is drawn
            // straight onto the display canvas.
            if (canvasView.showPreview) {
                canvasView.workingCanvas.drawBitmap(effectBitmap, 0F, 0F, null);               }
            else
			{ canvasView.displayCanvas.drawBitmap(effectBitmap, 0F, 0F, null); }
            canvasView.postInvalidate();
        }
    }
    /**
     * Each task below shows loadingDialog before starting and dismisses it when finished. The
     * dismiss is wrapped in a try/catch so that an exception there is caught and printed.
     */
    public class ShadowBlendTask extends AsyncTask<Void, Void, Void> {
        BeautyView view;

        public ShadowBlendTask(BeautyView view)
        {
            this.view=view;
        }

        @Override
        protected void onPreExecute() {

            loadingDialog.show();

        }
        @Override
        protected Void doInBackground(Void... params) {
            if (view.shadowPaint != null) {
                view.workingCanvas.drawBitmap(view.workingBitmap, 0F, 0F, view.blurPaint2);
                // The alpha is brushSize times 4, which keeps it within 0..255 for brushSize up to
                // 63.
                view.shadowPaint.setAlpha(view.brushSize * 4);
                if (view.shadowBitmap != null && !view.shadowBitmap.isRecycled()) {
                    // The shadow is placed at the teeth bounds' top-left corner, in full-image
                    // coordinates.
                    view.workingCanvas.drawBitmap(view.shadowBitmap, view.teethBounds.left, view.teethBounds.top, view.shadowPaint);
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
    public class ManualSmoothTask extends AsyncTask<Void, Void, Void> {
        BeautyView view;



        @Override
        protected void onPreExecute() {
           loadingDialog.show();

        }

        public ManualSmoothTask(BeautyView view) {

            this.view=view;

        }
        @Override
        protected Void doInBackground(Void... params) {
            if(view.brightenPaint==null||view.brightenPath==null)
            {
                return null;
            }
            // angleValue comes from the slider's progress and indexes tintColors directly, so the
            // slider range must stay within the array's length.
            view.brightenPaint.setColor(BeautyRenderer.tintColors[angleValue]);
            view.maskCanvas.drawPath(view.brightenPath,view.brightenPaint);

            if (mouthOpen) {
                view.maskCanvas.drawPath(view.curvePath,view.brushPaint);
            }

            // This array is sized to the blend rect and reused for three jobs: reading the blend
            // layer, merging it with blendPixels, and clearing it.
            int[] p = new int[view.blendRect.width()*view.blendRect.height()];
            view.blendBitmap.getPixels(p, 0, view.blendRect.width(), 0,0, view.blendRect.width(), view.blendRect.height());
            BeautyRenderer.mergePixels(view.blendPixels, p);

            view.blendBitmap.setPixels(p, 0, view.blendRect.width(), 0, 0, view.blendRect.width(), view.blendRect.height());
            // The working canvas is first reset to the unedited working bitmap, so repeated slider
            // stops replace the effect instead of stacking it.
            view.workingCanvas.drawBitmap(view.workingBitmap, 0.0F, 0.0F, view.blurPaint2);

            // The alpha is brushSize times 6, so it stays within 0..255 only while brushSize is at
            // most 42.
            view.maskPaint.setAlpha( view.brushSize * 6);
            if(view.blendBitmap!=null&&!view.blendBitmap.isRecycled())
            {
        		// The blend layer is composited first and only then zeroed. Clearing it earlier
        		// would draw nothing, and not clearing it would carry this pass into the next.
        		view.workingCanvas.drawBitmap(view.blendBitmap, view.blendRect.left, view.blendRect.top, view.maskPaint);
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
    public class AutoSmoothTask extends AsyncTask<Void, Void, Void> {
        BeautyView view;

        public AutoSmoothTask(BeautyView view)
        {
            this.view=view;
        }

        @Override
        protected void onPreExecute() {

            loadingDialog.show();

        }
        @Override
        protected Void doInBackground(Void... params) {
            view.workingCanvas.drawBitmap(view.workingBitmap, 0F, 0F, null);
            if (view.colorPixels != null) {
                // arcValue is slider progress and indexes overlayColors directly, so the slider
                // range must fit that array.
                BeautyRenderer.tintPixels(view.colorPixels, BeautyRenderer.overlayColors[arcValue]);
                view.colorBitmap.setPixels(view.colorPixels, 0, view.colorBitmap.getWidth(), 0, 0, view.colorBitmap.getWidth(), view.colorBitmap.getHeight());
                if (view.overlayBitmap != null && !view.overlayBitmap.isRecycled()) {
                    view.overlayCanvas = new Canvas(view.overlayBitmap);
                    new Paint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                    if (view.colorBitmap != null && !view.colorBitmap.isRecycled()) {
                        view.overlayCanvas.drawBitmap(view.colorBitmap, 0F, 0F, null);
                        if (view.currentBitmap != null && !view.currentBitmap.isRecycled()) {
                            // first region: crop, mask outside the landmark path, then tint
                            Canvas canvas = new Canvas(view.currentBitmap);
                            canvas.drawBitmap(view.workingBitmap, view.currentRect, new Rect(0, 0, view.currentRect.width(), view.currentRect.height()), null);
                            if (view.currentLandmarks != null && view.currentLandmarks.size() != 0) {
                                view.currentPath = BeautyRenderer.createPath(view.currentLandmarks);
                                view.currentPath.offset(-view.currentRect.left, -view.currentRect.top);
                                // The inverse fill makes the CLEAR paint erase everything outside
                                // the landmark outline. Only the region inside it survives in the
                                // crop.
                                view.currentPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                Paint clearPaint = new Paint();
                                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                canvas.drawPath(view.currentPath, clearPaint);
                                Paint srcInPaint = new Paint();
                                // SRC_IN keeps overlay pixels only where the crop still has
                                // content, so the tint stays inside the outline.
                                srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                if (view.overlayBitmap != null && !view.overlayBitmap.isRecycled() && view.lastTouch != null) {
                                    // This centres the overlay on the touch point and converts it
                                    // to crop-local coordinates. For example, touch x 500,
                                    // overlaySize 200 and rect left 400 give 500-100-400 = 0.
                                    canvas.drawBitmap(view.overlayBitmap, view.lastTouch.x - canvasView.overlaySize / 2 - view.currentRect.left,
                                            view.lastTouch.y - canvasView.overlaySize / 2 - view.currentRect.top, srcInPaint);
                                    // The working canvas is reset again just before blending, so
                                    // only the tinted regions from this pass end up on top.
                                    view.workingCanvas.drawBitmap(view.workingBitmap, 0F, 0F, null);
                                    Paint blendPaint = new Paint();
                                    // The alpha is brushSize times 5, valid within 0..255 for
                                    // brushSize up to 51.
                                    blendPaint.setAlpha(view.brushSize * 5);
                                    blendPaint.setMaskFilter(new BlurMaskFilter(2.0F, BlurMaskFilter.Blur.NORMAL));
                                    if (view.currentBitmap != null && !view.currentBitmap.isRecycled()) {
                                        view.workingCanvas.drawBitmap(view.currentBitmap, view.currentRect.left, view.currentRect.top, blendPaint);
                                        // The second region is only processed after the first one
                                        // has been drawn. If any earlier bitmap, landmark list or
                                        // touch point is missing, both regions are skipped.
                                        if (view.eyeBitmap != null && !view.eyeBitmap.isRecycled()) {
                                            // second region, same steps
                                            Canvas eyeCanvas = new Canvas(view.eyeBitmap);
                                            eyeCanvas.drawBitmap(view.workingBitmap, view.noseClipRect, new Rect(0, 0, view.noseClipRect.width(), view.noseClipRect.height()),
                                                    null);
                                            if (view.eyeLandmarks != null && view.eyeLandmarks.size() != 0) {
                                                view.eyeColorPath = BeautyRenderer.createPath(view.eyeLandmarks);
                                                view.eyeColorPath.offset(-view.noseClipRect.left, -view.noseClipRect.top);
                                                view.eyeColorPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                                eyeCanvas.drawPath(view.eyeColorPath, clearPaint);
                                                if (view.overlayBitmap != null && !view.overlayBitmap.isRecycled() && view.startTouch != null) {
                                                    eyeCanvas.drawBitmap(view.overlayBitmap,
                                                            view.startTouch.x - canvasView.overlaySize / 2 - view.noseClipRect.left,
                                                            view.startTouch.y - canvasView.overlaySize / 2 - view.noseClipRect.top, srcInPaint);
                                                    if (view.eyeBitmap != null && !view.eyeBitmap.isRecycled()) {
                                                        view.workingCanvas.drawBitmap(view.eyeBitmap, view.noseClipRect.left, view.noseClipRect.top, blendPaint);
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
            // An empty or null face rect would give a zero-length pixel array, so nothing is
            // processed and both layer bitmaps stay unset.
            if(view.faceRect==null||view.faceRect.width()==0||view.faceRect.height()==0)
                return null;
            int w = view.faceRect.width();
            int h = view.faceRect.height();
            int[] p = new int[w*h];
            // The source may be the full image or a crop already matching the face rect. If it is
            // wider than the face rect, pixels are read from the rect's offset; otherwise they are
            // read from the origin. For example, a 1000-wide image with faceRect (300,200,500,450)
            // reads a 200x250 block starting at (300,200).
            if(bitmap.getWidth()>w)
                bitmap. getPixels(p, 0, w, 	view.faceRect.left,view. faceRect.top, w, h);
            else
                bitmap. getPixels(p, 0, w, 0, 0, w, h);

            if (!isCancelled()) {
            	System.out.println("basladi");
                // The native call runs only if the task was not cancelled while the face pixels
                // were being read. Once it starts, it finishes and the result is written out even
                // if the task is cancelled afterwards.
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
                    // An existing temp file is replaced. When none exists, RandomAccessFile in
                    // "rw" mode creates it.
                    if (fileA.exists()) {
                        fileA.delete();
                        fileA.createNewFile();
                    }
                    // The mapped region must hold every pixel. Its size is rowBytes times height,
                    // so a 200x300 RGB_565 bitmap with 400 bytes per row maps 120000 bytes.
                    long sb = view.skinResultBitmap.getRowBytes() * h;
                    view.skinResultBitmap.copyPixelsToBuffer(new RandomAccessFile(fileA, "rw").getChannel().map(FileChannel.MapMode.READ_WRITE, 0L, sb));
                    // The skin layer is recycled right after its pixels reach the file. From here
                    // on, only the file holds that data until getSkinBitmapFromBuffer reads it
                    // back.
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
            // The layers are reloaded and redrawn only when colorApplied was set while this task
            // ran. The flag is cleared so the reload happens once.
            if (!isCancelled()) {
				if(colorApplied)
				{
                      view.getSkinBitmapFromBuffer();

                       view.drawBaseLayer();

                    view.refreshPreview();
                    view.invalidate();

                            colorApplied=false;
				}
              // acneRunning goes back to false only when the task was not cancelled.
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
            view.workingCanvas.drawBitmap(view.workingBitmap, 0F, 0F, null);

            // Each region is redrawn only when its rect is non-empty, so a face with one detected
            // region still gets that one.
            if (!view.landmarkRect.isEmpty()) {
                BeautyRenderer.drawRegion(view.workingCanvas, view.originalBitmap, view.currentLandmarks, view.landmarkRect, view.brushSize, view.blurPaint2);
            }
            if (!view.cheekRect.isEmpty()) {
                BeautyRenderer.drawRegion(view.workingCanvas, view.originalBitmap, view.eyeLandmarks, view.cheekRect, view.brushSize, view.blurPaint2);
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

            view.workingCanvas.drawBitmap(view.workingBitmap, 0F, 0F, null);
            Bitmap temp = BeautyRenderer.renderPath(view.scratchCanvas, view.lipBitmap, view.lipPath, view.brushPaint2, view.clearPaint, view.brushSize);
            if(temp!=null&&!temp.isRecycled())
            {
                view.workingCanvas.drawBitmap(temp, view.lipRect.left, view.lipRect.top, null);
                // The blush pass runs only if the lip pass produced a usable bitmap.
                Bitmap second = BeautyRenderer.renderPath(view.scratchCanvas, view.blushBitmap, view.blushPath, view.brushPaint2, view.clearPaint, view.brushSize);
                if(second!=null&&!second.isRecycled())
                {
                    view.workingCanvas.drawBitmap(second, view.blushBounds.left, view.blushBounds.top, null);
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
            // The face rect must lie inside the working bitmap, or createBitmap throws.
            Bitmap temp= Bitmap.createBitmap( view.workingBitmap, view.faceRect.left,view.faceRect.top,view.faceRect.width(),view.faceRect.height());
            if(view.currentPart.getSourcePoints()!=null&&view.currentPart.getTargetPoints()!=null)
            {
                // The warp happens only when both the source and target point sets exist.
                // Otherwise the crop is discarded undrawn.
                view.currentPart.warp(temp,view.faceRect.width(),view.faceRect.height());
                if(temp!=null&&!temp.isRecycled())
                {
                    view.workingCanvas.drawBitmap(temp, view.faceRect.left,view.faceRect.top, null);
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
                // The default message is restored after a slim run, but only if the dialog was
                // still showing.
                loadingDialog.setMessage(getString(R.string.pleaseWait));

            }


        }
    }
    void showInterstitialAd(int val)
    {
        Log.w("load Ad",""+val);
         // The ad shows only when the shared counter is exactly 6 and an ad is loaded. The counter
         // resets and the next ad is requested only after the user closes it.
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
        protected void onTaskStart() {

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.save_image_lib_saving_message));
            progressDialog.show();

        }
        @Override
        protected Object runTask(Object... objects) {

            if(objects!=null){
                // The first argument picks the save mode. Without arguments, savemode stays 0, so
                // neither branch below runs and only the media scan happens.
                savemode=(int) objects[0];
            }

            outputFileName= canvasView.saveBitmap();

            return null;
        }

        @Override
        protected void onTaskFinish(Object o) {
            try {
                if (progressDialog  != null && progressDialog .isShowing()) {
                    progressDialog .cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

                // Mode acneLevel (4) shows a toast and closes the screen. Mode initialLevel (3)
                // opens the save screen with the new file.
                if(savemode==acneLevel)
                {
                    super.onTaskFinish(o);
                	Toast toast=Toast.makeText(context,	String.format(getString(R.string.save_image_lib_image_saved_message), getString(R.string.directory)),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                	 new MediaScanClient(getApplicationContext(), new File(outputFileName), null);
                    finish();
                }
                else if(savemode==initialLevel)
               	 openSaveScreen(outputFileName);



            // The file is scanned for every mode once saving finishes, so it shows up in the media
            // store.
            new MediaScanClient(getApplicationContext(), new File(outputFileName), null);

        }
    }
    final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection connection;
        /**
         * mimeType is never assigned from the constructor argument, so scanFile always receives
         * null here.
         */
        private String mimeType;
        private String path;

        public MediaScanClient(Context context, File file, String mimeType) {
            this.path = file.getAbsolutePath();
            // Connecting is asynchronous. The scan starts in onMediaScannerConnected and the
            // connection is released in onScanCompleted.
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }

    }
    class RegionRecord {
        int centerX;
        int startX;
        int startY;
        int centerY;
        int radius;
        int endY;
        int endX;

        /**
         * Parameter order differs from field order: the start point comes first, then the centre
         * and radius, then endY before endX.
         */
        RegionRecord(int startX, int startY, int centerX, int centerY, int radius, int endY, int endX) {
            this.centerX = centerX;
            this.startX = startX;
            this.startY = startY;
            this.centerY = centerY;
            this.radius = radius;
            this.endY = endY;
            this.endX = endX;
        }
    }
}
