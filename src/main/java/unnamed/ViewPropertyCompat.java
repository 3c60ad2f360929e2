/*
 * Static setters for view alpha, pivot, rotation, scale and translation that work across platform
 * levels. Each setter checks CompatAnimation.legacyAnimation. Below SDK 11 it stores the value in
 * the view's CompatAnimation from forView; otherwise BaseImpl passes it to the View setter of the
 * same name. legacyAnimation is fixed when CompatAnimation loads, so every call in a process takes
 * the same path.
 */
package unnamed;

import android.view.View;

public final class ViewPropertyCompat {
	/**
	 * On the legacy path only the view itself is invalidated, while the other legacy setters
	 * invalidate the parent over the old and new bounds.
	 */
	public static void setAlpha(View view, float alpha) {
		if (CompatAnimation.legacyAnimation)
			CompatAnimation.forView(view).setAlpha(alpha);
		else
			BaseImpl.setAlpha(view, alpha);
	}

	/**
	 * On the legacy path the first pivot call switches the view from its centre to the explicit
	 * pivot and leaves the other axis at 0 until that axis is set too.
	 */
	public static void setPivotX(View view, float pivotX) {
		if (CompatAnimation.legacyAnimation)
			CompatAnimation.forView(view).setPivotX(pivotX);
		else
			BaseImpl.setPivotX(view, pivotX);
	}

	public static void setPivotY(View view, float pivotY) {
		if (CompatAnimation.legacyAnimation)
			CompatAnimation.forView(view).setPivotY(pivotY);
		else
			BaseImpl.setPivotY(view, pivotY);
	}

	/**
	 * Rotation here is about the z axis; the legacy path negates the angle before handing it to
	 * the Camera.
	 */
	public static void setRotation(View view, float rotation) {
		if (CompatAnimation.legacyAnimation)
			CompatAnimation.forView(view).setRotation(rotation);
		else
			BaseImpl.setRotation(view, rotation);
	}

	public static void setRotationX(View view, float rotationX) {
		if (CompatAnimation.legacyAnimation)
			CompatAnimation.forView(view).setRotationX(rotationX);
		else
			BaseImpl.setRotationX(view, rotationX);
	}

	public static void setRotationY(View view, float rotationY) {
		if (CompatAnimation.legacyAnimation)
			CompatAnimation.forView(view).setRotationY(rotationY);
		else
			BaseImpl.setRotationY(view, rotationY);
	}

	/**
	 * On the legacy path scaling is about the pivot, which is the view's centre unless a pivot was
	 * set.
	 */
	public static void setScaleX(View view, float scaleX) {
		if (CompatAnimation.legacyAnimation)
			CompatAnimation.forView(view).setScaleX(scaleX);
		else
			BaseImpl.setScaleX(view, scaleX);
	}

	public static void setScaleY(View view, float scaleY) {
		if (CompatAnimation.legacyAnimation)
			CompatAnimation.forView(view).setScaleY(scaleY);
		else
			BaseImpl.setScaleY(view, scaleY);
	}

	/**
	 * On the legacy path translation is added after rotation and scale, in parent pixels.
	 */
	public static void setTranslationX(View view, float translationX) {
		if (CompatAnimation.legacyAnimation)
			CompatAnimation.forView(view).setTranslationX(translationX);
		else
			BaseImpl.setTranslationX(view, translationX);
	}

	public static void setTranslationY(View view, float translationY) {
		if (CompatAnimation.legacyAnimation)
			CompatAnimation.forView(view).setTranslationY(translationY);
		else
			BaseImpl.setTranslationY(view, translationY);
	}

	/**
	 * The View setters called here are reached only when legacyAnimation is false, that is, at SDK
	 * 11 or later.
	 */
	static final class BaseImpl {
		static void setAlpha(View view, float alpha) {
			view.setAlpha(alpha);
		}

		static void setPivotX(View view, float pivotX) {
			view.setPivotX(pivotX);
		}

		static void setPivotY(View view, float pivotY) {
			view.setPivotY(pivotY);
		}

		static void setRotation(View view, float rotation) {
			view.setRotation(rotation);
		}

		static void setRotationX(View view, float rotationX) {
			view.setRotationX(rotationX);
		}

		static void setRotationY(View view, float rotationY) {
			view.setRotationY(rotationY);
		}

		static void setScaleX(View view, float scaleX) {
			view.setScaleX(scaleX);
		}

		static void setScaleY(View view, float scaleY) {
			view.setScaleY(scaleY);
		}

		static void setTranslationX(View view, float translationX) {
			view.setTranslationX(translationX);
		}

		static void setTranslationY(View view, float translationY) {
			view.setTranslationY(translationY);
		}
	}
}
