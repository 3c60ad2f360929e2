/*
 * Hosts the crop screen. Each time the fragment starts, it builds a fresh CropView from the bitmap
 * given to setBitmap, centers it in the crop container and connects eleven ratio buttons plus the
 * ok, apply and cancel buttons to one click handler. A ratio button sets the CropView mode with
 * the same number and highlights itself. Ok and apply pass the crop rectangle to the registered
 * CropListener, and cancel reports that the crop was cancelled. The bitmap is read in onStart and
 * the listener on each click, so both must be set before the fragment starts.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welmeria.studeos.beautymakeupselfiecam.R;

public class CropFragment extends Fragment {
	CropView cropView;
	CropFragment.CropListener listener;
	Button [] modeButtons;
	Context context;
	String sourcePath;
	String outputPath;
	Activity activity;
	Bitmap bitmap;
	/**
	 * Set in onStart. applyCrop and cancelCrop reach the listener only once this is true.
	 */
	boolean started = false;
	public CropFragment() {
		super();
	}
	/**
	 * One listener is shared by every button. It forwards to myClickHandler, which tells the
	 * buttons apart by view id.
	 */
	View.OnClickListener clickListener = new ClickHandler();
	class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			CropFragment.this.myClickHandler(v);
		}
	}

	public interface CropListener {
		public void onCancelled();
		/**
		 * Receives the rectangle in source-image pixels, as computed by CropView's get...Pos
		 * methods after multiplying by its sample size.
		 */
		public void onCropped(int left, int top, int right, int bottom);
	}
	public void setCropListener(CropFragment.CropListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Retaining the instance keeps the bitmap and listener fields when the activity is
		// recreated after a configuration change.
		setRetainInstance(true);
		return inflater.inflate(R.layout.fragment_crop, container, false);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = this.getActivity();
		this.activity = this.getActivity();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// CropView uses the bitmap argument whenever it is non-null, so the null path matters only
		// if setBitmap was never called.
		sourcePath = null;
		outputPath = null;
		started = true;
		cropView = new CropView(context, sourcePath, 
				getResources().getDisplayMetrics().widthPixels, 
				getResources().getDisplayMetrics().heightPixels, bitmap, 1);
		RelativeLayout layout = getView().findViewById(R.id.crop_view_container);
		// onStart runs again after every stop, so the previous crop view is removed before the new
		// one is added. The crop rectangle and mode therefore reset on each return.
		layout.removeAllViews();
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(cropView, params);
		// Each array index equals the CropView mode that its button selects, and selectMode relies
		// on this to highlight the right button.
		modeButtons = new Button[11];
		modeButtons[0] = getView().findViewById(R.id.button1);
		modeButtons[1] = getView().findViewById(R.id.button2);
		modeButtons[2] = getView().findViewById(R.id.button3);
		modeButtons[3] = getView().findViewById(R.id.button4);
		modeButtons[4] = getView().findViewById(R.id.button5);
		modeButtons[5] = getView().findViewById(R.id.button6);
		modeButtons[6] = getView().findViewById(R.id.button7);
		modeButtons[7] = getView().findViewById(R.id.button8);
		modeButtons[8] = getView().findViewById(R.id.button9);
		modeButtons[9] = getView().findViewById(R.id.button10);
		modeButtons[10] = getView().findViewById(R.id.button11);
		for (Button button : modeButtons) {
			button.setOnClickListener(clickListener);
		}
		getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
		getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
		getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);
		// Starts in mode 0, free-form, with the first button highlighted.
		selectMode(0);
		cropView.setMode(0);
	}
	public void dismissCrop() {
		listener.onCancelled();
	}
	
	/**
	 * Gives every button the unselected look, then marks the one at index mode. Mode must be 0 to
	 * 10.
	 */
	void selectMode(int mode) {
		for (int i = 0; i < modeButtons.length; i++) {
			modeButtons[i].setBackgroundResource(R.drawable.crop_border);
			modeButtons[i].setTextColor(Color.BLACK);
		}
		modeButtons[mode].setBackgroundResource(R.drawable.crop_border_selected);
		modeButtons[mode].setTextColor(Color.WHITE);
	}
	public void myClickHandler(View v) {
		int id = v.getId();
		if (id == R.id.button1) {
			cropView.setMode(0);
			selectMode(0);
		}
		else if (id == R.id.button2) {
			cropView.setMode(1);
			selectMode(1);
		}
		else if (id == R.id.button3) {
			cropView.setMode(2);
			selectMode(2);
		}
		else if (id == R.id.button4) {
			cropView.setMode(3);
			selectMode(3);
		}
		else if (id == R.id.button5) {
			cropView.setMode(4);
			selectMode(4);
		}
		else if (id == R.id.button6) {
			cropView.setMode(5);
			selectMode(5);
		}
		else if (id == R.id.button7) {
			cropView.setMode(6);
			selectMode(6);
		}
		else if (id == R.id.button8) {
			cropView.setMode(7);
			selectMode(7);
		}
		else if (id == R.id.button9) {
			cropView.setMode(8);
			selectMode(8);
		}
		else if (id == R.id.button10) {
			cropView.setMode(9);
			selectMode(9);
		}
		else if (id == R.id.button11) {
			cropView.setMode(10);
			selectMode(10);
		}
		else if (id == R.id.button_ok) {
			applyCrop();
		}
		else if (id == R.id.button_apply_action) {
			applyCrop();
		}
		else if (id == R.id.button_cancel_action) {
			cancelCrop();
		}
	}
	private void cancelCrop() {
		if (started) listener.onCancelled();
	}
	private void applyCrop() {
		if (started) listener.onCropped(cropView.getLeftPos(),cropView.getTopPos(),cropView.getRightPos(),cropView.getBottomPos());
	}
	

}
