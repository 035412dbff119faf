/*
 * An ImageView whose rotation follows the device heading, turned the opposite way.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 指南针：图片随方向传感器的角度转动。
 */
public class CompassView extends ImageView {

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** angle：手机朝向（度）；animate：是否平滑转过去 */
	public void rotationUpdate(float angle, boolean animate) {
		if (animate) {
			// The angle is negated: heading 90 rotates the image to -90 degrees, reached in 200 ms
			// on the animated path or at once otherwise.
			animate().rotation(-angle).setDuration(200).start();
		} else {
			setRotation(-angle);
		}
	}
}
