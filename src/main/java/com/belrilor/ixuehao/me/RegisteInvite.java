/*
 * Shows a web page whose URL comes from the "name" extra, with the "title" extra as the header
 * text, and closes through AppManager when the back view is tapped; getFromAssets is a helper that
 * reads an asset file into one string.
 */
package com.belrilor.ixuehao.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.utils.AppManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RegisteInvite extends BaseActivity implements View.OnClickListener {
	private WebView mWebView;
	private TextView mRegisteBack;
	private TextView mRegisteTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_registe_invite);
		Intent intent = getIntent();
		String http = intent.getStringExtra("name");
		String title = intent.getStringExtra("title");
		mWebView = (WebView) findViewById(R.id.me_webview);
		// JavaScript is turned on before loadUrl so that scripts on the first page load can run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(http);
		mRegisteBack = (TextView) findViewById(R.id.registe_back);
		mRegisteTitle = (TextView) findViewById(R.id.registe_title);
		mRegisteTitle.setText(title);
		mRegisteBack.setOnClickListener(this);
	}

	// 读取assets中的文件内容，出错时返回空字符串
	public String getFromAssets(String fileName) {
		InputStreamReader inputReader = null;
		try {
			inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			// readLine strips line endings and nothing is added back, so a file holding the lines
			// "a" and "b" yields "ab".
			while ((line = bufReader.readLine()) != null)
				Result += line;
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reader is closed in finally on both the success and the failure path; closing
			// the InputStreamReader also closes the asset stream it wraps.
			if (inputReader != null) {
				try {
					inputReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try {
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mRegisteBack.getId()) {
			AppManager.getAppManager().finishActivity();
		}
	}

}
