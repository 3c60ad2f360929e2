/*
 * Emulates view alpha, pivot, rotation, scale and translation on older platforms. It attaches a
 * zero-length, fill-after Animation to the view, and applyTransformation applies the stored values
 * each time the view draws. forView keeps one instance per view in a weak map and replaces it when
 * the view's current animation is a different one. Every setter except setAlpha records the view's
 * transformed bounds, updates its field, then invalidates the union of the old and new bounds in
 * the parent. applyMatrix composes rotation about the pivot, then scale about the pivot, then
 * translation; the pivot is the view's centre until a pivot setter is called.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class CompatAnimation extends Animation {

	/**
	 * Set once in the static initializer from Build.VERSION.SDK parsed as an integer;
	 * ViewPropertyCompat reads it to choose a path.
	 */
	public static final boolean legacyAnimation;

	/**
	 * The view is held weakly so this animation does not keep it alive, and every use checks for
	 * null first.
	 */
	private final WeakReference<View> target;
	private final Camera camera = new Camera();

	public static CompatAnimation forView(View view) {
		CompatAnimation animator = animatorsByView.get(view);
		// A new instance is made if the view has none or has since been given another animation,
		// since a view applies only the animation currently set on it.
		if (animator == null || animator != view.getAnimation()) {
			animator = new CompatAnimation(view);
			animatorsByView.put(view, animator);
		}
		return animator;
	}

	static {
		// indicates whether or not we need to use the legacy animation API
		legacyAnimation = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;
	}

	private float alpha = 1f;

	/**
	 * pivotX and pivotY are used only once hasPivot is set. Setting either one sets the flag and
	 * leaves the other at 0 rather than at the centre.
	 */
	private float pivotX, pivotY;
	private boolean hasPivot;

	private float rotationX, rotationY, rotationZ, scaleX = 1f, scaleY = 1f;

	private float translationX, translationY;

	/**
	 * tmpRectF2 holds the bounds before a change and tmpRectF1 the bounds after it; these and
	 * tmpMatrix are reused on every call, so calls must not overlap across threads.
	 */
	private final RectF tmpRectF1 = new RectF(), tmpRectF2 = new RectF();
	private final Matrix tmpMatrix = new Matrix();
	private final static WeakHashMap<View, CompatAnimation> animatorsByView = new WeakHashMap<View, CompatAnimation>();

	private CompatAnimation(View view) {
		// make sure our setting the animation does anything
		setDuration(0);
		// fillAfter keeps the transformation applied after the zero-length run ends, so the stored
		// values persist on every later draw.
		setFillAfter(true);
		view.setAnimation(this);
		target = new WeakReference<View>(view);
	}

	/**
	 * Alpha leaves the bounds unchanged, so only the view itself is invalidated.
	 */
	public void setAlpha(float alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			final View view = target.get();
			if (view != null)
				view.invalidate();
		}
	}

	public void setPivotX(float pivotX) {
		// The first call always goes through because hasPivot is still false, even when the value
		// equals the default 0.
		if (!hasPivot || this.pivotX != pivotX) {
			snapshotBounds();
			hasPivot = true;
			this.pivotX = pivotX;
			invalidateParent();
		}
	}

	public void setPivotY(float pivotY) {
		if (!hasPivot || this.pivotY != pivotY) {
			snapshotBounds();
			hasPivot = true;
			this.pivotY = pivotY;
			invalidateParent();
		}
	}

	public void setRotation(float rotation) {
		if (rotationZ != rotation) {
			snapshotBounds();
			rotationZ = rotation;
			invalidateParent();
		}
	}

	public void setRotationX(float rotationX) {
		if (this.rotationX != rotationX) {
			snapshotBounds();
			this.rotationX = rotationX;
			invalidateParent();
		}
	}

	public void setRotationY(float rotationY) {
		if (this.rotationY != rotationY) {
			snapshotBounds();
			this.rotationY = rotationY;
			invalidateParent();
		}
	}

	public void setScaleX(float scaleX) {
		if (this.scaleX != scaleX) {
			snapshotBounds();
			this.scaleX = scaleX;
			invalidateParent();
		}
	}

	public void setScaleY(float scaleY) {
		if (this.scaleY != scaleY) {
			snapshotBounds();
			this.scaleY = scaleY;
			invalidateParent();
		}
	}

	public void setTranslationX(float translationX) {
		if (this.translationX != translationX) {
			snapshotBounds();
			this.translationX = translationX;
			invalidateParent();
		}
	}

	public void setTranslationY(float translationY) {
		if (this.translationY != translationY) {
			snapshotBounds();
			this.translationY = translationY;
			invalidateParent();
		}
	}

	/**
	 * Must run before the field changes so that tmpRectF2 holds the area the view covered before
	 * the update.
	 */
	private void snapshotBounds() {
		final View v = target.get();
		if (v != null) {
			computeBounds(tmpRectF2, v);
		}
	}

	private void invalidateParent() {
		final View v = target.get();
		if (v != null && v.getParent() != null) {
			computeBounds(tmpRectF1, v);
			// The union covers the old and the new area, so the parent redraws both where the view
			// was and where it is now.
			tmpRectF1.union(tmpRectF2);
			((View) v.getParent()).invalidate((int) Math.floor(tmpRectF1.left), (int) Math.floor(tmpRectF1.top), (int) Math.ceil(tmpRectF1.right), (int) Math.ceil(tmpRectF1.bottom));
		}
	}

	/**
	 * Maps the view's local rectangle through the current transform, shifts it by the view's left
	 * and top into parent coordinates, then orders the edges so that left <= right and top <=
	 * bottom.
	 */
	private void computeBounds(RectF outBounds, View v) {
		outBounds.set(0, 0, v.getWidth(), v.getHeight());

		final Matrix m = tmpMatrix;
		m.reset();
		applyMatrix(m, v);

		m.mapRect(outBounds);
		outBounds.offset(v.getLeft(), v.getTop());

		if (outBounds.right < outBounds.left) {
			final float f = outBounds.right;
			outBounds.right = outBounds.left;
			outBounds.left = f;
		}
		if (outBounds.bottom < outBounds.top) {
			final float f = outBounds.top;
			outBounds.top = outBounds.bottom;
			outBounds.bottom = f;
		}
	}

	/**
	 * Rotation uses a Camera for the 3D part with the z angle negated, and is centred on the pivot
	 * by moving the pivot to the origin before and back after. Scale is applied about the origin
	 * and then shifted by -(p/w)*(w*s - w): with w 100, pivot 50 and scale 2 the shift is -50, so
	 * point 50 maps to 100 - 50 = 50 and stays in place.
	 */
	private void applyMatrix(Matrix m, View v) {
		final float w = v.getWidth();
		final float h = v.getHeight();
		final float px = hasPivot ? pivotX : (w / 2f);
		final float py = hasPivot ? pivotY : (h / 2f);

		final float rotX = rotationX;
		final float rotY = rotationY;
		final float rotZ = rotationZ;
		if (rotX != 0 || rotY != 0 || rotZ != 0) {
			final Camera camera = this.camera;
			camera.save();
			camera.rotateX(rotX);
			camera.rotateY(rotY);
			camera.rotateZ(-rotZ);
			camera.getMatrix(m);
			camera.restore();
			m.preTranslate(-px, -py);
			m.postTranslate(px, py);
		}

		final float sX = scaleX;
		final float sY = scaleY;
		if ((sX != 1.0f) || (sY != 1.0f)) {
			m.postScale(sX, sY);

			// keep the pivot in place while scaling
			m.postTranslate(-(px / w) * ((w * sX) - w), -(py / h) * ((h * sY) - h));
		}

		// Translation comes last, so it is in parent pixels and is not affected by scale or
		// rotation.
		m.postTranslate(translationX, translationY);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Sets alpha and the matrix from the stored fields regardless of interpolatedTime, so the
		// animation only carries state.
		final View v = target.get();
		if (v != null) {
			t.setAlpha(alpha);
			final Matrix m = t.getMatrix();
			applyMatrix(m, v);
		}
	}
}
