/*
 * Static shortcuts onto the Universal Image Loader singleton. The library must be initialised with
 * a configuration before any of these calls.
 */
package com.belrilor.ixuehao.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Universal Image Loader 的简便入口；getInstance() 仍是 UIL 的单例。
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

	protected ImageLoader() {
	}

	public static void load(ImageView view, String url) {
		// Uses the loader's configured default display options.
		getInstance().displayImage(url, view);
	}

	public static void load(ImageView view, String url, DisplayImageOptions options) {
		getInstance().displayImage(url, view, options);
	}

	public static void load(ImageView view, String url, ImageSize size, DisplayImageOptions options) {
		// ImageViewAware wraps the view so that a fixed target size can be passed; the two nulls
		// mean no loading or progress listener.
		getInstance().displayImage(url, new ImageViewAware(view), options, size, null, null);
	}
}
