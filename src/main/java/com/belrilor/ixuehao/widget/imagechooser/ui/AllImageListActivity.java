/*
 * Lets the user pick pictures from the device's image library. onCreate reads every image path
 * from MediaStore, newest first. Taps toggle paths in selected, an ordered list capped at maxSize,
 * and the grid adapter draws each thumbnail with a badge giving its place in that order. Done
 * returns the selected paths as the result; both done and the back control finish the activity.
 */
package com.belrilor.ixuehao.widget.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机相册里选图片：格子里是相册的全部图片（新的在前），点一下选中/取消，
 * 最多选MAX_SIZE张（没给或为0时9张）。"完成"返回结果码0x100007，"images"里是所选图片的文件路径。
 */
public class AllImageListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Result code returned, together with the images extra, when done is pressed.
	 */
	public static final int RESULT_OK_IMAGES = 0x100007;

	private final List<String> images = new ArrayList<String>();
	/**
	 * Kept in the order the user picked them, which gives each badge its number.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private int maxSize;
	private TextView done;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_list);
		maxSize = getIntent().getIntExtra("MAX_SIZE", 0);
		// A missing, zero or negative MAX_SIZE falls back to 9.
		if (maxSize <= 0) {
			maxSize = 9;
		}
		// Queries only the file path column of the external image store, ordered by modification
		// date so the latest pictures come first.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				images.add(c.getString(0));
			}
			c.close();
		}
		done = (TextView) findViewById(R.id.image_list_done);
		done.setOnClickListener(this);
		findViewById(R.id.image_list_back).setOnClickListener(this);
		findViewById(R.id.image_list_empty).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
		GridView grid = (GridView) findViewById(R.id.image_list_grid);
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		updateDone();
	}

	private void updateDone() {
		done.setText("完成(" + selected.size() + "/" + maxSize + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = images.get(position);
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxSize) {
			Toast.makeText(this, "最多只能选择" + maxSize + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(path);
		}
		updateDone();
		// Redraws every cell, because removing one path renumbers the badges of all later picks.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_list_done) {
			setResult(RESULT_OK_IMAGES, new Intent().putStringArrayListExtra("images", selected));
		}
		// The back control finishes without setting a result, so the caller gets the default
		// cancelled result.
		finish();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			// Cells are a third of the grid's width, or 200px before the grid has been laid out;
			// the layout params are set only when a cell is first created.
			int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 200;
			if (cell == null) {
				cell = new FrameLayout(AllImageListActivity.this);
				cell.setLayoutParams(new GridView.LayoutParams(size, size));
				ImageView iv = new ImageView(AllImageListActivity.this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				TextView check = new TextView(AllImageListActivity.this);
				check.setTextColor(0xFFFFFFFF);
				check.setBackgroundColor(0xFFFF8C00);
				check.setPadding(8, 2, 8, 2);
				cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.END));
			}
			String path = images.get(position);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Reads only the dimensions first, to choose a sampling factor before any pixels are
			// decoded.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// Samples by the shorter side over the cell size: a 3000 by 4000 photo in a 360px cell
			// gives 3000 / 360 = 8, decoding about 375 by 500 px. Images smaller than the cell
			// keep factor 1.
			opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / size);
			opts.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(path, opts);
			((ImageView) cell.getChildAt(0)).setImageBitmap(bm);
			// Child 0 is the image and child 1 the badge, matching the order in which they were
			// added above.
			TextView check = (TextView) cell.getChildAt(1);
			int index = selected.indexOf(path);
			check.setText(index >= 0 ? String.valueOf(index + 1) : "");
			// Unpicked cells hide the badge, since a recycled cell may still show an old number.
			check.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
			return cell;
		}
	}
}
