package com.belrilor.ixuehao.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;

/** The same zoomable view as {@link com.belrilor.ixuehao.message.widget.PhotoView}, under the name its callers import. */
public class PhotoView extends com.belrilor.ixuehao.message.widget.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
