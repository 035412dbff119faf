/*
 * Plays an image resource through android.graphics.Movie, or draws it as a still Drawable when it
 * does not decode as an animation. setGifImage loads the resource and startPlay records a start
 * time. onDraw picks the frame from the elapsed time and keeps redrawing until the animation has
 * run once; reset goes back to the first frame.
 */
package com.belrilor.ixuehao.widget.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放一张GIF资源：setGifImage(资源)后startPlay()从头播放，reset()停在第一帧。
 * 资源不是GIF时按静态图画出。
 */
public class GifView extends View {

	public enum GifImageType {
		WAIT_FINISH, SYNC_DECODER, COVER
	}

	private Movie movie;
	private android.graphics.drawable.Drawable still;
	private int showWidth = -1, showHeight = -1;
	private long start = -1;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImageType(GifImageType type) {
	}

	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
		requestLayout();
	}

	public void setGifImage(int resId) {
		still = null;
		java.io.InputStream is = getResources().openRawResource(resId);
		try {
			movie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (java.io.IOException e) {
			}
		}
		// The movie is discarded when decoding fails, or when it has neither a positive duration
		// nor a positive width; the resource is then drawn as a plain Drawable.
		if (movie == null || movie.duration() <= 0 && movie.width() <= 0) {
			movie = null;
			still = getResources().getDrawable(resId);
		}
		invalidate();
	}

	public void startPlay() {
		start = SystemClock.uptimeMillis();
		invalidate();
	}

	public void reset() {
		start = -1;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (showWidth > 0) {
			setMeasuredDimension(showWidth, showHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (still != null) {
			still.setBounds(0, 0, getWidth(), getHeight());
			still.draw(canvas);
		} else if (movie != null && movie.width() > 0) {
			// A duration of 0 becomes 1, so the clamp below still yields frame 0.
			int duration = Math.max(movie.duration(), 1);
			long t = start < 0 ? 0 : SystemClock.uptimeMillis() - start;
			// Elapsed time is clamped to the last frame: with a 1200 ms movie, t = 1500 shows time
			// 1199 and playback stops there.
			movie.setTime((int) Math.min(t, duration - 1));
			canvas.save();
			// Stretches the movie to the view's size on each axis separately.
			canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
			movie.draw(canvas, 0, 0);
			canvas.restore();
			// Schedules the next frame only while playing and before the end.
			if (start >= 0 && t < duration) {
				postInvalidateOnAnimation();
			}
		}
	}
}
