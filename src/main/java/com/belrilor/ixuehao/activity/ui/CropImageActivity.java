/*
 * Crops an image passed in the "data" extra as encoded bytes and sends back the cropped image in
 * the same extra. The crop view is a square, as wide as the screen, centred, and its crop box
 * keeps the ratio from the ASPECT_RATIO_X and ASPECT_RATIO_Y extras (10:10 when missing). Submit
 * compresses the crop to JPEG and finishes with RESULT_OK on the launching intent; back finishes
 * without setting a result.
 */
package com.belrilor.ixuehao.activity.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.edmodo.cropper.CropImageView;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.utils.AppManager;

import java.io.ByteArrayOutputStream;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	public static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	public static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private CropImageView mCropImageView = null;
	private int RatioX = 10;
	private int RatioY = 10;
	private ImageButton mCropImageBack = null;
	private Button mCropImageSubmit = null;
	private DisplayMetrics dm;
	private byte[] mData;
	private Bitmap mCroppedBitmap;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		initView();
	}

	private void initView() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Both values only set the crop box's shape, so 10:10 and 1:1 give the same square box.
		RatioX = getIntent().getIntExtra(ASPECT_RATIO_X, 10);
		RatioY = getIntent().getIntExtra(ASPECT_RATIO_Y, 10);
		mData = getIntent().getByteArrayExtra("data");
		mCropImageView = (CropImageView) findViewById(R.id.id_crop_image);
		mCropImageBack = (ImageButton) findViewById(R.id.activity_crop_image_back);
		mCropImageSubmit = (Button) findViewById(R.id.id_crop_image_submit);
		// Width and height are both the screen width, so the view is square whatever the image
		// size.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCropImageView.setLayoutParams(lp);
		// The "data" extra must be present, because its length is read directly.
		mCropImageView.setImageBitmap(BitmapFactory.decodeByteArray(mData, 0, mData.length));
		mCropImageView.setFixedAspectRatio(true);
		mCropImageView.setAspectRatio(RatioX, RatioY);
		mCropImageView.setGuidelines(1);
		mCropImageBack.setOnClickListener(this);
		mCropImageSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mCropImageBack.getId()) {
			AppManager.getAppManager().finishActivity();
		} else if (id == mCropImageSubmit.getId()) {
			mCroppedBitmap = mCropImageView.getCroppedImage();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Quality 100 keeps the most detail, but the whole JPEG travels inside the result
			// intent.
			mCroppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			Intent intent = getIntent();
			intent.putExtra("data", stream.toByteArray());
			setResult(RESULT_OK, intent);
			AppManager.getAppManager().finishActivity();
		}
	}
}
