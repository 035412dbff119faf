/*
 * Turns a camera frame into navigation: decode reads a QR code from a Bitmap, and handleDecode
 * opens activity details for a short all-digit text or the user page for anything else, then
 * closes this screen.
 */
package com.belrilor.ixuehao.activity.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：解码二维码。QrcodeActivity 生成的码是用户手机号的 md5（→ AttentionActivity otherPhone）或活动ID的十进制文本
 * （→ NewActivityDetails id）。
 * 摄像头属于设备：取景区是一个普通的占位 View（capture_preview），设备送来的一帧经 decode(Bitmap) 解码。
 */
public class MipcaActivityCapture extends BaseActivity implements View.OnClickListener {
	private ImageButton mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		mBack = (ImageButton) findViewById(R.id.capture_back);
		mBack.setOnClickListener(this);
	}

	/**
	 * 解码一帧画面；找不到二维码时返回 false，继续扫描
	 */
	public boolean decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// One ARGB int per pixel, row by row, as RGBLuminanceSource expects; a 640×480 frame needs
		// 307200 ints.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		// Every exception here ends in false, including one thrown by handleDecode or
		// startActivity after the code was read.
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))));
			handleDecode(result.getText());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void handleDecode(String text) {
		if (text == null || text.trim().length() == 0) {
			showToast("扫描失败");
			return;
		}
		Intent intent;
		// One to nine digits always fit in an int (at most 999999999), so parseInt cannot
		// overflow. For example "1024" opens activity 1024, while a 32-character md5 text never
		// matches and goes to AttentionActivity.
		if (text.matches("\\d{1,9}")) {
			intent = new Intent(this, NewActivityDetails.class);
			intent.putExtra("id", Integer.parseInt(text));
		} else {
			intent = new Intent(this, AttentionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("otherPhone", text);
			intent.putExtras(bundle);
		}
		startActivity(intent);
		// Closes the scanner, so pressing back from the opened screen does not return to it.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mBack.getId()) {
			AppManager.getAppManager().finishActivity();
		}
	}
}
