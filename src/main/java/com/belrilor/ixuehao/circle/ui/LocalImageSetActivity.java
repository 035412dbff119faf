/*
 * Shows local images full screen in a pager, starting at the index passed as "code" and keeping an
 * "n/total" counter in step with the page. Each page resolves its URI string through the content
 * resolver to a file path, or else treats the URI path as a file. It then loads a reduced bitmap
 * and rotates it by the angle read from the picture.
 */
package com.belrilor.ixuehao.circle.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.utils.BitmapCompressUtil;
import com.belrilor.ixuehao.me.utils.HackyViewPager;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.belrilor.ixuehao.widget.photoview.PhotoView;

import java.io.File;
import java.util.List;

/**
 * 
 *  本地Image查看
 *
 */

public class LocalImageSetActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	BitmapCompressUtil bitmapCompressUtil;
	HackyViewPager pager;
	TextView very_image_viewpager_text; //图片数量
	private ViewPagerAdapter adapter;
	List<String> localList;
	private int code;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_imageview);
		localList = getIntent().getExtras().getStringArrayList("local");
		// A trailing entry containing camera_default is dropped so only real images are paged and
		// counted. The list must be non-empty here, since its last element is read.
		if (localList.get(localList.size() - 1).contains("camera_default")) {
			localList.remove(localList.size() - 1);
		}

		code = getIntent().getExtras().getInt("code");
		bitmapCompressUtil = new BitmapCompressUtil();
		pager = (HackyViewPager) findViewById(R.id.local_pager);
		very_image_viewpager_text = (TextView) findViewById(R.id.local_very_image_viewpager_text);

		adapter = new ViewPagerAdapter(localList);
		pager.setAdapter(adapter);
		pager.setCurrentItem(code);
		pager.setOnPageChangeListener(this);
		pager.setEnabled(false);
		// The counter is one-based, so code 0 with three images shows 1/3.
		very_image_viewpager_text.setText((code + 1) + "/" + localList.size());
	}

	class ViewPagerAdapter extends PagerAdapter {
		private List<String> localList;

		public ViewPagerAdapter(List<String> localList) {
			this.localList = localList;
		}

		@Override
		public int getCount() {
			return null == localList ? 0 : localList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the inflated views themselves, because instantiateItem returns the view it
			// adds.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		public Object getItem(int position) {
			return localList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page decodes its bitmap when it is instantiated, and destroyItem removes the
			// view when the pager drops it.
			View view = LayoutInflater.from(LocalImageSetActivity.this).inflate(R.layout.adapter_local_image_item, null);
			PhotoView photo = (PhotoView) view.findViewById(R.id.local_item_image);
			Uri uri = Uri.parse(localList.get(position));
			sendPicByUri(uri, photo);
			container.addView(view, 0);
			return view;
		}
	}

	private void sendPicByUri(Uri selectedImage, PhotoView imageview) {
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		if (cursor != null) { // 根据Uri从数据库中找
			// For media-store URIs the _data column holds the file path. A missing column, an
			// empty cursor or the stored text "null" all count as not found.
			int columnIndex = cursor.getColumnIndex("_data");// 获取图片路径
			String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0); // 默认情况下相当于在屏幕的正中央显示。
				toast.show();
				return;
			}
			
			// getimage loads the file, and readPictureDegree gives its stored rotation, which
			// rotaingImageView applies before display.
			Bitmap bitmap = bitmapCompressUtil.getimage(picturePath);
			int degree = BitmapUtils.readPictureDegree(picturePath);
			Bitmap bitm = BitmapUtils.rotaingImageView(degree,bitmap);
			imageview.setImageBitmap(bitm);
		} else { // 如果在数据库中找不到，則根据路徑去文件中找
			// With no cursor, for example for a file URI, the URI path is used directly as a file
			// path.
			file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0); // 默认情况下相当于在屏幕的正中央显示。
				toast.show();
				return;
			}
			Bitmap bitmap = bitmapCompressUtil.getimage(file.getAbsolutePath());
			int degree = BitmapUtils.readPictureDegree(file.getAbsolutePath());
			Bitmap bitm = BitmapUtils.rotaingImageView(degree,bitmap);
			imageview.setImageBitmap(bitm);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		very_image_viewpager_text.setText((arg0 + 1) + "/" + localList.size());
	}
}
