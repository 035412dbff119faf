/*
 * An ImageView whose picture is placed through a PhotoViewAttacher matrix. Each image or size
 * change calls the attacher's update(), which refits the picture and drops any zoom. Tap listeners
 * are handed straight to the attacher.
 */
package com.belrilor.ixuehao.message.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片（看大图用），手势由PhotoViewAttacher处理。
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The null check is needed because ImageView's own constructor can call setImageDrawable,
		// for an android:src attribute, before attacher is assigned.
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		attacher.update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// update() reads the current width and height, so a new size refits the image and resets
		// the zoom.
		attacher.update();
	}
}
