/*
 * Shows a QR code in one of two modes chosen by the integer extra "activity_id". When that extra
 * is absent (read as -1), the screen fills a user card from the name, school, sex and icon extras
 * and encodes the MD5 text of the phone extra. Otherwise it shows the activity name and encodes
 * the id as decimal text. initView must run before initQrcode, because the latter writes into the
 * views the former looks up. generateQRCode asks ZXing for a 500 by 500 matrix, and
 * bitMatrixBitmap turns it into black and white pixels.
 */
package com.belrilor.ixuehao.me;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.utils.MD5Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class QrcodeActivity extends BaseActivity {
	private ImageView mQrcodeImage;
	private DisplayMetrics dm;
	private ImageButton mUserIcon;
	private TextView mUserName,activityName;
	private RelativeLayout userLayout,activityLayout;
	private TextView mUserSchool;
	private ImageView mUserSex;
	private int id,activity_id;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		initView();
		initQrcode();
	}

	private void initView() {
		mQrcodeImage = (ImageView) findViewById(R.id.activity_me_information_qrcode_image);
		mUserIcon = (ImageButton) findViewById(R.id.activity_qrcode_image);
		mUserName = (TextView) findViewById(R.id.activity_qrcode_name);
		mUserSchool = (TextView) findViewById(R.id.activity_qrcode_school);
		mUserSex = (ImageView) findViewById(R.id.activity_qrcode_sex);
		userLayout = (RelativeLayout) findViewById(R.id.qr_user_layout);
		activityLayout = (RelativeLayout) findViewById(R.id.qr_activity_layout);
		activityName = (TextView) findViewById(R.id.activity_name);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Makes the code image a square as wide as the screen less 50 pixels: a 1080 pixel wide
		// screen gives 1030 by 1030, and the 500 pixel bitmap is drawn into that square.
		mQrcodeImage.setLayoutParams(new LinearLayout.LayoutParams(
				dm.widthPixels - 50, dm.widthPixels - 50));
	}

	private void initQrcode() {
		// -1 is the default when the extra is missing, so an id of -1 sent on purpose also lands
		// in the user branch.
		activity_id = getIntent().getIntExtra("activity_id", -1);
		if(activity_id == -1){
			mUserName.setText(getIntent().getStringExtra("name"));
			mUserSchool.setText(getIntent().getStringExtra("school"));
			// Only the value 1 picks the male icon; any other value, including a missing extra
			// read as -1, picks the other one.
			if (getIntent().getIntExtra("sex", -1)==1) {
				mUserSex.setImageResource(R.drawable.sex_man);
			} else {
				mUserSex.setImageResource(R.drawable.ex_women);
			}
			ImageLoader.getInstance().displayImage(getIntent().getStringExtra("icon"),
					mUserIcon, Config.headOptions);
			Log.i("", getIntent().getStringExtra("phone")+"");
			String phone = MD5Util.getmd5(getIntent().getStringExtra("phone"));
			userLayout.setVisibility(View.VISIBLE);
			activityLayout.setVisibility(View.GONE);
			mQrcodeImage.setImageBitmap(generateQRCode(phone));
		}else{
			name = getIntent().getStringExtra("activity_name");
			if(name != null){
				activityName.setText(name);
			}
			userLayout.setVisibility(View.GONE);
			activityLayout.setVisibility(View.VISIBLE);
			// The id is encoded as its decimal text, so 42 becomes "42".
			mQrcodeImage.setImageBitmap(generateQRCode(""+activity_id));
		}
	}

	/**
	 * 将BitMatrix转换成Bitmap
	 */
	private Bitmap bitMatrixBitmap(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// Pixels are stored row by row, so column i of row j sits at i + j * w; with w = 500, the
		// cell at (3, 2) lands at index 1003.
		int[] rawData = new int[w * h];
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int color = Color.WHITE;
				if (matrix.get(i, j)) {
					color = Color.BLACK;
				}
				rawData[i + (j * w)] = color;
			}
		}

		// RGB_565 has no alpha channel, which is enough here since every pixel written is black or
		// white.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bitmap.setPixels(rawData, 0, w, 0, 0, w, h);

		return bitmap;
	}

	/**
	 * 生成二维码的方法
	 */
	private Bitmap generateQRCode(String str) {
		Bitmap bitmap = null;
		// 二维码由一系列的矩阵数字组成
		BitMatrix matrix = null;
		// Any encoding failure is only printed, so the method returns null and the ImageView is
		// then given no image.
		try {
			// 生成二维码的实例对象
			QRCodeWriter writer = new QRCodeWriter();
			// 生成二维码对应的矩阵数字，parm1 二维码内容， parm2 生成的二维码格式， parm3 二维码宽度，parm4
			// 二维码高度
			matrix = writer.encode(str, BarcodeFormat.QR_CODE, 500, 500);
			// 将二维码矩阵数字转换成图片
			bitmap = bitMatrixBitmap(matrix);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
