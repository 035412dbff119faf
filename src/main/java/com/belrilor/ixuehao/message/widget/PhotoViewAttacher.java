/*
 * Turns an ImageView into a zoomable, draggable viewer by driving its image matrix from gestures.
 * The drawn matrix is baseMatrix (the fit-center placement built by update()) followed by
 * suppMatrix (the user's zoom and pan). apply() composes the two, shifts suppMatrix so the image
 * stays centred or fills the edges, and pushes the result to the view. onTouch feeds every event
 * to both detectors, and their callbacks edit suppMatrix and then call apply(). The constructor
 * takes over the view's scale type and touch listener.
 */
package com.belrilor.ixuehao.message.widget;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 让ImageView可以双指缩放、双击放大/还原、放大后拖动；单击图片时通知OnPhotoTapListener，
 * 参数是点击位置在图片上的相对坐标（0~1）。
 */
public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener,
		ScaleGestureDetector.OnScaleGestureListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/**
	 * Upper bound on the suppMatrix scale, that is three times the fitted size; onScale clamps to
	 * it.
	 */
	private static final float MAX_SCALE = 3f;
	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	/**
	 * User zoom and pan, applied after baseMatrix; update() resets it to identity.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Holds the product of the two matrices; it is reused so that apply() and getDisplayRect()
	 * create no new Matrix.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		// MATRIX is required for setImageMatrix to take effect, and it replaces any scale type set
		// in the layout.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		gestureDetector = new GestureDetector(imageView.getContext(), this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	/** 图片或大小变了：重新按FIT_CENTER摆放，并还原缩放 */
	public void update() {
		Drawable d = imageView.getDrawable();
		// Content size excludes padding; the fitted rect is placed at 0,0 of this area.
		int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		// With no drawable, a view not yet laid out, or a drawable without an intrinsic size,
		// baseMatrix stays identity and apply() still runs.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// Example: a 1000x500 image in a 500x500 area is scaled by 0.5 to 500x250 and moved
			// down by (500 - 250) / 2 = 125.
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/**
	 * Reads only the X scale. This is enough because every scale applied is uniform and no
	 * rotation is ever added.
	 */
	private float getScale() {
		float[] v = new float[9];
		suppMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/**
	 * Gives the image bounds in view coordinates under the current drawMatrix, so the result is
	 * only as fresh as the last apply(). Returns null when there is no drawable.
	 */
	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		return rect;
	}

	/** 不让图片拖出边界：比视图小时居中，比视图大时边缘不留空 */
	private void apply() {
		// drawMatrix is rebuilt first so that getDisplayRect measures the latest suppMatrix.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		RectF rect = getDisplayRect();
		if (rect != null) {
			float w = imageView.getWidth(), h = imageView.getHeight(), dx = 0, dy = 0;
			// Example in a 500-wide view: a 300-wide rect at left 50 gets dx = 100 - 50 = 50,
			// which centres it at 100..400. An 800-wide rect at left 20 gets dx = -20, so no gap
			// shows on the left.
			if (rect.width() <= w) {
				dx = (w - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < w) {
				dx = w - rect.right;
			}
			if (rect.height() <= h) {
				dy = (h - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < h) {
				dy = h - rect.bottom;
			}
			// The correction is folded into suppMatrix, so later gestures start from the clamped
			// position. drawMatrix is then rebuilt to include it.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		imageView.setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false with no drawable leaves the event to the view's normal handling.
		if (imageView.getDrawable() == null) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// This is decided once per gesture, on down. The 1.01 margin absorbs float error after
		// zooming back to 1.
		if (event.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			// 放大后由图片自己处理拖动，不让ViewPager翻页
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
		}
		// Returning true keeps the rest of the gesture coming to this listener and its detectors.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Skipped during a pinch, so two-finger movement only zooms. The distances are the
		// finger's travel since the last call, hence the negation.
		if (!scaleDetector.isInProgress()) {
			suppMatrix.postTranslate(-distanceX, -distanceY);
			apply();
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Toggles around the tap point. Example: at scale 1.5 the target is 1 and the factor is
		// 0.667; at scale 1 the factor is 2.
		float target = getScale() > 1.01f ? 1f : 2f;
		float factor = target / getScale();
		suppMatrix.postScale(factor, factor, e.getX(), e.getY());
		apply();
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Uses the rect from the last apply(). Taps outside the visible image are not reported and
		// return false.
		RectF rect = getDisplayRect();
		if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
			// Example: a tap at x 300 on a rect spanning 100 to 500 reports 0.5.
			photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
					(e.getY() - rect.top) / rect.height());
			return true;
		}
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = getScale();
		// Clamps the step so the resulting scale stays within 1..MAX_SCALE. Example: at scale 2.5
		// a factor of 1.5 is cut to 3 / 2.5 = 1.2; at scale 1 a factor of 0.8 becomes 1.
		float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
		suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		apply();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true accepts the pinch so that onScale calls follow.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
