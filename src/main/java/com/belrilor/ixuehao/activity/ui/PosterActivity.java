/*
 * Shows one image full screen in a zoomable PhotoView. The image is loaded from the address in the
 * "url" intent extra through the Universal Image Loader with Config.posterOptions, and a spinner
 * is shown while it loads.
 */
package com.belrilor.ixuehao.activity.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PosterActivity extends BaseActivity{
	private PhotoView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poster);
		imageView = (PhotoView) findViewById(R.id.activity_poster);
		// Declared final so the anonymous listener below can reach it.
		final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);
		String url = getIntent().getStringExtra("url");
		// The listener shows the spinner when loading starts and hides it on failure as well as on
		// completion, so a failed load does not leave it spinning.
		ImageLoader.getInstance().displayImage(url, imageView, Config.posterOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
				spinner.setClickable(false);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}

		});
	}
}
