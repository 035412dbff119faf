/*
 * Decodes a local image file at the given width and height on a background thread and shows it in
 * a PhotoView. If the file has a rotation angle, a ProgressBar replaces the view while decoding. A
 * decoded bitmap is cached by path; if decoding fails, a bundled drawable is shown instead.
 */
package com.belrilor.ixuehao.message.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.message.widget.PhotoView;

/**
 * 加载本地大图
 * 
 */
public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {

	private String path;
	private PhotoView photoView;
	private ProgressBar pb;
	private Bitmap bitmap;
	private Context context;
	private int width;
	private int height;

	public LoadLocalBigImgTask(Context context, String path, PhotoView photoView, ProgressBar pb, int width, int height, Bitmap bitmap) {
		this.context = context;
		this.path = path;
		this.photoView = photoView;
		this.pb = pb;
		this.width = width;
		this.height = height;
		this.bitmap = bitmap;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// 图片有旋转角度时先显示进度条
		int degree = com.easemob.util.ImageUtils.readPictureDegree(path);

		// For an unrotated image the PhotoView stays visible during decoding, still showing its
		// current content.
		if (degree != 0) {
			pb.setVisibility(View.VISIBLE);
			photoView.setVisibility(View.INVISIBLE);
		} else {
			pb.setVisibility(View.INVISIBLE);
			photoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {

		return com.easemob.util.ImageUtils.decodeScaleImage(path, width, height);

	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);

		// Runs on every outcome so the progress bar never stays visible.
		pb.setVisibility(View.INVISIBLE);
		photoView.setVisibility(View.VISIBLE);

		if (result != null) {
			ImageCache.getInstance().put(path, result);
			this.bitmap = result;
		} else {
			// The placeholder is only displayed; it is never put into ImageCache.
			this.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.signin_local_gallry);
		}
		photoView.setImageBitmap(this.bitmap);
	}
}
