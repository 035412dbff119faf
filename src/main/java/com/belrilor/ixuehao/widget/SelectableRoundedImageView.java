/*
 * Draws the image clipped to an oval or to a rectangle with four separate corner radii, then
 * strokes an optional border along the same outline. Radii, border and oval mode come from the
 * sriv_* attributes in the constructor. They can be changed later through the setters, each of
 * which triggers a redraw; subclasses switch oval mode through setOval. onDraw rebuilds the
 * outline on every pass from the current size, padding and border width.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrilor.ixuehao.R;

/**
 * 可分别设置四个圆角（或椭圆）和边框的ImageView：把图片裁成圆角形状后再画边框。
 */
public class SelectableRoundedImageView extends ImageView {

	/**
	 * Screen density, used to turn the dp arguments of the setters into px.
	 */
	private final float density;
	/** 左上、右上、右下、左下的圆角半径（px） */
	private final float[] radii = new float[4];
	private boolean oval;
	private float borderWidth;
	/**
	 * Opaque white unless the sriv_border_color attribute overrides it.
	 */
	private int borderColor = 0xFFFFFFFF;
	private final Path path = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SelectableRoundedImageView(Context context) {
		this(context, null);
	}

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableRoundedImageView, defStyle, 0);
		radii[0] = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_left_top_corner_radius, 0);
		radii[1] = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_right_top_corner_radius, 0);
		radii[2] = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_right_bottom_corner_radius, 0);
		radii[3] = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_left_bottom_corner_radius, 0);
		borderWidth = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_border_width, 0);
		borderColor = a.getColor(R.styleable.SelectableRoundedImageView_sriv_border_color, borderColor);
		oval = a.getBoolean(R.styleable.SelectableRoundedImageView_sriv_oval, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	/** 圆角半径，单位dp：左上、右上、左下、右下 */
	public void setCornerRadiiDP(float leftTop, float rightTop, float leftBottom, float rightBottom) {
		// The parameters come in the order left-top, right-top, left-bottom, right-bottom, but
		// radii is stored clockwise, so the bottom pair is swapped here.
		radii[0] = leftTop * density;
		radii[1] = rightTop * density;
		radii[2] = rightBottom * density;
		radii[3] = leftBottom * density;
		invalidate();
	}

	public void setBorderWidthDP(float width) {
		borderWidth = width * density;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	protected void setOval(boolean oval) {
		this.oval = oval;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the path, so the outline is pulled in by half the border width
		// to keep the whole stroke inside the content area; a 4px border insets it by 2px.
		float inset = borderWidth / 2;
		rect.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset,
				getHeight() - getPaddingBottom() - inset);
		path.reset();
		if (oval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			// addRoundRect takes an x and a y radius for each corner, clockwise from top-left, so
			// each stored radius is repeated to give circular corners.
			path.addRoundRect(rect, new float[] { radii[0], radii[0], radii[1], radii[1], radii[2], radii[2],
					radii[3], radii[3] }, Path.Direction.CW);
		}
		// Only the image is clipped. The clip is restored before the border is drawn, so the half
		// of the stroke lying outside the outline is not cut off.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		// A zero border width draws no border at all.
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawPath(path, borderPaint);
		}
	}
}
