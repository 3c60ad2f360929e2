/*
 * Draws a bitmap fitted to the screen and lets the user drag a crop rectangle over it, then
 * reports that rectangle in source-image pixels. The constructor derives every size from the
 * shorter screen side, fits the image, and starts the rectangle over the whole image. The four
 * corner points and four edge midpoints are shared state: onTouchEvent edits them through
 * dragHandle and moveCrop, and updateHandles rebuilds the midpoints and handle boxes after each
 * change. setMode chooses free-form or a fixed aspect ratio.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welmeria.studeos.beautymakeupselfiecam.R;

public class CropView extends View {
	/**
	 * 0 is free-form. Modes 1 to 10 lock the rectangle to the ratio that setMode assigns.
	 */
	int mode = 0;
	float cornerRadius = 25;
	int margin = 50;
	int inset = 25;
	/**
	 * left and top are the image's offset inside the view. Both equal inset after construction,
	 * which is why the vertical bound checks can compare against left.
	 */
	int left = inset;
	int top = left;
	float scale = 1;
	boolean dragging = false;
	boolean panning = false;
	float minSize = 70;
	float aspectRatio = 1;
	/**
	 * Ratio between the original image and the loaded bitmap, multiplied into every reported
	 * position.
	 */
	public int sampleSize = 1; 
	Paint bitmapPaint;
	Paint gridPaint;
	Paint handlePaint;
	Paint borderPaint;
	Paint clearPaint;
	int viewWidth;
	int viewHeight;
	Bitmap bitmap;
	Matrix matrix;
	int bitmapWidth, bitmapHeight;
	float scaledWidth, scaledHeight;
	float handleHalfHeight = 10, handleHalfWidth = 15, handleCornerRadius = 6;
	PointF topLeft = new PointF();
	PointF bottomLeft = new PointF();
	PointF topRight = new PointF();
	PointF bottomRight = new PointF();
	PointF origin;
	PointF topMid = new PointF();
	PointF leftMid = new PointF();
	PointF rightMid = new PointF();
	PointF bottomMid = new PointF();
	PointF dragHandle;
	RectF topHandle = new RectF();
	RectF bottomHandle = new RectF();
	RectF leftHandle = new RectF();
	RectF rightHandle = new RectF();
	/**
	 * Right and bottom of the displayed image in view coordinates. moveCrop and dragHandle clamp
	 * the rectangle to these bounds.
	 */
	int rightEdge;
	int bottomEdge;
	/**
	 * Pointer position at the previous event while panning, so each move shifts the rectangle by
	 * the change since that event.
	 */
	float lastX, lastY;
	final float fixedScale = 2;
	int orientation = 0;

	public CropView(Context context, String path, int width, int height, Bitmap bitmap, int sample) {
		super(context);
		handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStrokeWidth(3);
		gridPaint.setColor(Color.WHITE);
		borderPaint = new Paint(gridPaint);
		borderPaint.setStrokeWidth(4);
		handlePaint.setColor(Color.WHITE);
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// Every size scales with the shorter side. On a 1080 x 1920 screen, margin is 72, inset
		// and cornerRadius are 36, minSize is 180, and the handle half sizes are 27 and 36.
		float minside = (int)Math.min(height,width);
		margin = (int)(minside /15);
		// An even margin splits into two equal insets. A side of 1065 gives 71, which drops to 70
		// for an inset of 35.
		if (margin%2 == 1) margin --;
		inset = margin/2;
		left = inset;
		top = left;
		cornerRadius = inset;
		minSize = minside / 6;
		handleHalfHeight = minside / 40;
		handleHalfWidth = minside / 30;
		handleCornerRadius = minside / 50;
		viewWidth = width;
		viewHeight = height;
		// With no bitmap supplied, ImageLoader loads one from path, and the one-element arrays
		// come back holding its sample size and orientation.
		if (bitmap == null) {
			int [] sampleBuffer = new int [1];
			int [] orientationBuffer = new int [1];
			this.bitmap = ImageLoader.decodeBitmap(path, ImageLoader.getMaxSize(context), sampleBuffer,orientationBuffer);
			sampleSize = sampleBuffer[0]; 
			orientation = orientationBuffer[0];
			
			Log.e("scaler","1.1"+sampleBuffer[0]);
		} else {
			this.bitmap = bitmap;
			sampleSize = sample;
		}
        // Room is kept below the image for the buttons and above it for the toolbar.
        float bottomButtonsSpace = 1.2f*context.getResources().getDimension(R.dimen.crop_button_size);
        float titleHeight = context.getResources().getDimension(R.dimen.toolbar_height);
		if (this.bitmap != null) {
			bitmapWidth = this.bitmap.getWidth();
			bitmapHeight = this.bitmap.getHeight();
			// Uniform fit to the smaller of the two ratios. For a 2000 x 1500 bitmap in a view
			// 1080 wide, if the width term is smaller the scale is 1008 / 2000 = 0.504, so the
			// image shows as 1008 x 756.
			scale = Math.min((float)(width - margin) / (float)bitmapWidth, (float)(height - margin - bottomButtonsSpace-titleHeight)
					/ (float)bitmapHeight);
			matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Maps bitmap pixels to view pixels. The get...Pos methods undo exactly this scale and
			// offset.
			matrix.postTranslate(inset, inset);
			scaledWidth = (float)Math.round(bitmapWidth * scale);
			scaledHeight = (float)Math.round(bitmapHeight * scale);
			origin = new PointF(left, top);
			// The rectangle starts at the full image.
			topLeft = new PointF(left, top);
			bottomLeft = new PointF(left, top + scaledHeight);
			topRight = new PointF(left + scaledWidth, top);
			bottomRight = new PointF(left + scaledWidth, top + scaledHeight);
			rightEdge = (int)(left + scaledWidth);
			bottomEdge = (int)(left + scaledHeight); 
			leftMid = new PointF(left, top + scaledHeight/2.0f);
			rightMid = new PointF(rightEdge, top + scaledHeight/2.0f);
			topMid = new PointF(left + scaledWidth/2.0f, top);
			bottomMid = new PointF(left + scaledWidth/2.0f, bottomEdge);
			// Swapping the half sizes makes the top and bottom handles wide bars and the left and
			// right handles tall bars.
			topHandle = new RectF(topMid.x - handleHalfWidth, topMid.y - handleHalfHeight,
					topMid.x + handleHalfWidth, topMid.y + handleHalfHeight);
			bottomHandle = new RectF(bottomMid.x - handleHalfWidth, bottomMid.y - handleHalfHeight,
					bottomMid.x + handleHalfWidth, bottomMid.y + handleHalfHeight);
			leftHandle = new RectF(leftMid.x - handleHalfHeight, leftMid.y - handleHalfWidth,
					leftMid.x + handleHalfHeight, leftMid.y + handleHalfWidth);
			rightHandle = new RectF(rightMid.x - handleHalfHeight, rightMid.y - handleHalfWidth,
					rightMid.x + handleHalfHeight, rightMid.y + handleHalfWidth);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sized to the scaled image plus margin, which leaves inset on each side. An image of 1008
		// x 756 with margin 72 measures 1080 x 828.
		setMeasuredDimension(Math.round(bitmapWidth * scale) + margin, 
				Math.round(bitmapHeight * scale) + margin);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		}
		// The layer spans the image. It is filled with translucent black, then the DST_OUT paint
		// punches out the crop rectangle, so after merging only the image outside the crop is
		// dimmed.
		int layer = canvas.saveLayer(left, top, rightEdge, bottomEdge, null, Canvas.ALL_SAVE_FLAG);
		canvas.drawColor(0x95000000);
		canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, clearPaint);
		canvas.restoreToCount(layer);
		float gridY = topLeft.y;
		float gridX = topLeft.x;
		float deltaX = (topRight.x - topLeft.x) / 3;
		float deltaY = (bottomLeft.y - topLeft.y) / 3;
		// Draws four lines each way at thirds of the crop. Passes 0 and 3 are the outer border in
		// the thicker borderPaint, and passes 1 and 2 are the inner grid.
		for (int j = 0; j < 4; j++) {
			if (j == 0 || j == 3) {
				canvas.drawLine(gridX, topLeft.y, gridX, bottomLeft.y, borderPaint);
				canvas.drawLine(topLeft.x, gridY, topRight.x, gridY, borderPaint);
			}
			else {
				canvas.drawLine(gridX, topLeft.y, gridX, bottomLeft.y, gridPaint);
				
				canvas.drawLine(topLeft.x, gridY, topRight.x, gridY, gridPaint);
			}
			gridY += deltaY;
			gridX += deltaX;
		}
		canvas.drawCircle(topLeft.x, topLeft.y, cornerRadius, handlePaint);
		canvas.drawCircle(bottomLeft.x, bottomLeft.y, cornerRadius, handlePaint);
		canvas.drawCircle(topRight.x, topRight.y, cornerRadius, handlePaint);
		canvas.drawCircle(bottomRight.x, bottomRight.y, cornerRadius, handlePaint);
		// Edge handles appear only in free-form mode, matching onTouchEvent, which looks for them
		// only there.
		if (mode == 0) {
			canvas.drawRoundRect(leftHandle, handleCornerRadius, handleCornerRadius, handlePaint);
			canvas.drawRoundRect(topHandle, handleCornerRadius, handleCornerRadius, handlePaint);
			canvas.drawRoundRect(rightHandle, handleCornerRadius, handleCornerRadius, handlePaint);
			canvas.drawRoundRect(bottomHandle, handleCornerRadius, handleCornerRadius, handlePaint);
		}
	}

	PointF findCorner(float x, float y) {
		// A touch counts if it lies within cornerRadius times the square root of 2 of a corner, so
		// about 50.9 px when cornerRadius is 36. Corners are tested in a fixed order, so where
		// zones overlap the first corner wins.
		if ((x - topLeft.x) * (x - topLeft.x) + (y - topLeft.y) * (y - topLeft.y) < (cornerRadius * cornerRadius * 2)) {
			return topLeft;
		}
		if ((x - bottomLeft.x) * (x - bottomLeft.x) + (y - bottomLeft.y) * (y - bottomLeft.y) < (cornerRadius * cornerRadius * 2)) {
			return bottomLeft;
		}
		if ((x - topRight.x) * (x - topRight.x) + (y - topRight.y) * (y - topRight.y) < (cornerRadius * cornerRadius * 2)) {
			return topRight;
		}
		if ((x - bottomRight.x) * (x - bottomRight.x) + (y - bottomRight.y) * (y - bottomRight.y) < (cornerRadius * cornerRadius * 2)) {
			return bottomRight;
		}
		return null;
	}

	PointF findEdgeHandle(float x, float y) {

		// Uses the same radius test as findCorner, applied to the edge midpoints. The caller tries
		// corners first, so a corner wins where zones overlap.
		if ((x - leftMid.x) * (x - leftMid.x) + (y - leftMid.y) * (y - leftMid.y) < (cornerRadius * cornerRadius * 2)) {
			return leftMid;
		}
		if ((x - topMid.x) * (x - topMid.x) + (y - topMid.y) * (y - topMid.y) < (cornerRadius * cornerRadius * 2)) {
			return topMid;
		}
		if ((x - rightMid.x) * (x - rightMid.x) + (y - rightMid.y) * (y - rightMid.y) < (cornerRadius * cornerRadius * 2)) {
			return rightMid;
		}
		if ((x - bottomMid.x) * (x - bottomMid.x) + (y - bottomMid.y) * (y - bottomMid.y) < (cornerRadius * cornerRadius * 2)) {
			return bottomMid;
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Cleared on every event and set only while a handle drag runs.
		dragging = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// On press, corners take priority over edge handles. If neither is hit, a press
			// strictly inside the rectangle starts panning and records its start point.
			dragHandle = findCorner(x, y);
			if (dragHandle == null) {
				if (mode == 0) {
					dragHandle = findEdgeHandle(x, y);
				}
				if (dragHandle == null) {
					panning = isInsideCrop(x, y);
					lastX = x;
					lastY = y;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragHandle != null) {
				panning = false;
				break;
			}
			panning = false;
			// without a handle, releasing falls through to the move handling
		case MotionEvent.ACTION_MOVE:
			if (dragHandle != null || !panning) {
				dragging = true;
				dragHandle(dragHandle, x, y);
			} else {
				moveCrop(x - lastX, y - lastY);
				lastX = x;
				lastY = y;
			}
			break;
		}
		postInvalidate();
		return true;
	}

	boolean isInsideCrop(float x, float y) {
		// Points on the border count as outside, so a press exactly on an edge does not pan.
		if (x <= topLeft.x || x >= bottomRight.x || y <= topLeft.y || y >= bottomRight.y) {
			return false;
		}
		return true;
	}

	void moveCrop(float dx, float dy) {
		// Each delta is shrunk so the whole rectangle stays on the image. For example, with
		// topLeft.x 40, left 36 and dx -10, dx becomes -4. All corners then move by the same
		// amounts, so the size never changes.
		if (topLeft.x + dx < left) {
			dx = left - topLeft.x;
		}
		if (topLeft.y + dy < left) {
			dy = left - topLeft.y;
		}
		if (bottomRight.x + dx > rightEdge) {
			dx = rightEdge - bottomRight.x;
		}
		if (bottomRight.y + dy > bottomEdge) {
			dy = bottomEdge - bottomRight.y;
		}
		topLeft.x += dx;
		topLeft.y += dy;
		bottomLeft.x += dx;
		bottomLeft.y += dy;
		topRight.x += dx;
		topRight.y += dy;
		bottomRight.x += dx;
		bottomRight.y += dy;
		updateHandles();
	}

	void dragHandle(PointF handle, float x, float y) {
		// The pointer is clamped to the image bounds first.
		if (x < left) x = left;
		if (x > rightEdge) x = rightEdge;
		if (y < left) y = left;
		if (y > bottomEdge) y = bottomEdge;
		// An edge handle becomes a corner drag with one coordinate pinned. leftMid moves topLeft
		// with its y kept, so only the left side moves, and rightMid and bottomMid move
		// bottomRight the same way.
		if (handle == leftMid) {
			handle = topLeft;
			y = topLeft.y;
		}
		else if (handle == topMid) {
			handle = topLeft;
			x = topLeft.x;
		}
		else if (handle == rightMid) {
			handle = bottomRight;
			y = bottomRight.y;
		}
		else if (handle == bottomMid) {
			handle = bottomRight;
			x = bottomRight.x;
		}
		if (handle == topLeft) {
			// In fixed-ratio modes, y follows the x change divided by aspectRatio so width and
			// height change together. With aspectRatio 1.5, moving x right by 30 moves y down by
			// 20. If that passes the top, y is held there and x is recomputed from the ratio.
			if (mode != 0) {
				y = topLeft.y + (x - topLeft.x)/aspectRatio;
				if (y < left) {
					y = top;
					x = topRight.x - (bottomLeft.y - top)*aspectRatio;
				}
			}
			// A move that would leave the crop narrower or shorter than minSize is dropped
			// entirely, and the rectangle stays as it was.
			if (!(x <= topRight.x - minSize && y <= bottomLeft.y - minSize)) {
				return;
			}
			// The chained assignments give the neighbouring corners the same x or y, keeping the
			// rectangle axis-aligned.
			leftMid.x = bottomLeft.x = topLeft.x = x;
			topMid.y = topRight.y = topLeft.y = y;
		}
		else if (handle == bottomLeft) {
			// Mirrors the top-left case: moving left grows the height downward, capped at
			// bottomEdge.
			if (mode != 0) {
				y = bottomLeft.y + (bottomLeft.x - x)/aspectRatio;
				if (y > bottomEdge) {
					y = bottomEdge;
					x = bottomRight.x - aspectRatio*(bottomEdge - topLeft.y);
				}
			}
			if (!(x <= bottomRight.x - minSize && y >= topLeft.y + minSize)) {
				return;
			}
			leftMid.x = topLeft.x = bottomLeft.x = x;
			bottomMid.y = bottomRight.y = bottomLeft.y = y;
		}
		else if (handle == topRight) {
			if (mode != 0) {
				y = topRight.y + (topRight.x - x)/aspectRatio;
				if (y < top) {
					y = top;
					x = topLeft.x + (bottomRight.y - top)*aspectRatio;
				}
				
			}
			if (!(x >= topLeft.x + minSize && y <= bottomRight.y - minSize)) {
				return;
			}
			rightMid.x = bottomRight.x = topRight.x = x;
			topMid.y = topLeft.y = topRight.y = y;
		}
		else if (handle == bottomRight) {
			if (mode != 0) {
				y = bottomRight.y + (x - bottomRight.x)/aspectRatio;
				if (y > bottomEdge) {
					y = bottomEdge;
					x = bottomLeft.x + aspectRatio*(bottomEdge - topRight.y);
				}
			}
			if (!(x >= bottomLeft.x + minSize && y >= topRight.y + minSize)) {
				return;
			}
			rightMid.x = topRight.x = bottomRight.x = x;
			bottomMid.y = bottomLeft.y = bottomRight.y = y;
		}
		updateHandles();
	}

	/**
	 * Rebuilds the midpoints and handle rectangles from the corners. It must run after any corner
	 * change, because drawing and hit tests read these values.
	 */
	void updateHandles() {
		rightMid.x = topRight.x;
		leftMid.x = topLeft.x;
		topMid.y = topLeft.y;
		bottomMid.y = bottomLeft.y;
		rightMid.y = leftMid.y = topLeft.y + (bottomLeft.y - topLeft.y)/2;
		bottomMid.x = topMid.x = topLeft.x + (topRight.x - topLeft.x)/2;
		topHandle.set(topMid.x - handleHalfWidth, topMid.y - handleHalfHeight,
				topMid.x + handleHalfWidth, topMid.y + handleHalfHeight);
		bottomHandle.set(bottomMid.x - handleHalfWidth, bottomMid.y - handleHalfHeight,
				bottomMid.x + handleHalfWidth, bottomMid.y + handleHalfHeight);
		leftHandle.set(leftMid.x - handleHalfHeight, leftMid.y - handleHalfWidth,
				leftMid.x + handleHalfHeight, leftMid.y + handleHalfWidth);
		rightHandle.set(rightMid.x - handleHalfHeight, rightMid.y - handleHalfWidth,
				rightMid.x + handleHalfHeight, rightMid.y + handleHalfWidth);
	}

	public void setMode(int newMode) {
		// An out-of-range value keeps the previous mode, whose ratio is then applied again.
		if (newMode >= 0 && newMode < 11) mode = newMode;
		if (mode == 0) aspectRatio = 1;
		if (mode == 1) aspectRatio = 1;
		else if (mode == 2) aspectRatio = 2;
		else if (mode == 3) aspectRatio = 0.5f;
		else if (mode == 4) aspectRatio = 1.5f;
		else if (mode == 5) aspectRatio = 1/1.5f;
		else if (mode == 6) aspectRatio = 4/3.0f;
		else if (mode == 7) aspectRatio = 3/4.0f;
		else if (mode == 8) aspectRatio = 4/5.0f;
		else if (mode == 9) aspectRatio = 5/7.0f;
		else if (mode == 10) aspectRatio = 16/9.0f;
		// Mode 0 keeps the current rectangle. Any fixed ratio resets it to the largest centered
		// rectangle of that ratio.
		if (mode != 0) {
			applyAspectRatio();
		}
		postInvalidate();
	}

	private void applyAspectRatio() {
		topLeft.x = topLeft.y = inset;
		topRight.y = bottomLeft.x = inset;
		// If the image is wider than the ratio, the rectangle takes the full height and is
		// centered horizontally; otherwise it takes the full width and is centered vertically. For
		// a 1008 x 756 image at ratio 1, the left side moves to 36 + (1008 - 756) / 2 = 162 and
		// the right to 918.
		if (scaledWidth / scaledHeight > aspectRatio) {
			topLeft.x = bottomLeft.x = left + (scaledWidth - Math.round(scaledHeight * aspectRatio))/2;
			bottomLeft.y = bottomRight.y = bottomEdge;
			bottomRight.x = topRight.x = topLeft.x + scaledHeight * aspectRatio;
		}
		else {
			topLeft.y = topRight.y = top + (scaledHeight - Math.round(scaledWidth / aspectRatio))/2;
			bottomRight.y = bottomLeft.y = topRight.y + scaledWidth / aspectRatio;
			bottomRight.x = topRight.x = rightEdge;
		}
		updateHandles();
	}

	public int getLeftPos() {
		// Subtracts the image offset, divides by scale and multiplies by sampleSize. With
		// topLeft.x 136, left 36, scale 0.5 and sampleSize 2, the result is 400. Negative results
		// become 0.
		int regionPos = Math.round((topLeft.x - left) / scale) * sampleSize;
		if (regionPos < 0) return 0;
		return regionPos;
	}
	public int getTopPos() {
		// Same conversion as getLeftPos, applied to the top edge.
		int regionPos = Math.round((topLeft.y - top) /scale) * sampleSize;
		if (regionPos < 0) return 0;
		return regionPos;
	}
	public int getRightPos() {
		// Same conversion for the right edge, measured from left, so it is an absolute position
		// and not a width.
		int regionPos = Math.round((bottomRight.x - left) / scale) * sampleSize;
		if (regionPos < 0) return 0;
		return regionPos;

	}
	public int getBottomPos() {
		int regionPos = Math.round((bottomRight.y - top) / scale)* sampleSize;
		if (regionPos < 0) return 0;
		return regionPos;	

	}

}
