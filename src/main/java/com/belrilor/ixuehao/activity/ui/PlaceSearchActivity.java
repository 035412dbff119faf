/*
 * Shows a web page inside a WebView, taking its address from the "place_url" intent extra, and
 * lets the back key walk that page's history before it leaves the screen. onCreate sets the
 * layout, then initView binds the WebView and sets its viewport, then initData applies the other
 * settings and loads the URL.
 */
package com.belrilor.ixuehao.activity.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.utils.AppManager;

/**
 * 场所的查看
 */
public class PlaceSearchActivity extends BaseActivity {
	
	private WebView mPlaceSearchWebView;
	private WebViewClient mWebViewClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_search);
		initView();
		initData();
	}

	private void initView() {
		String placeUrl = getIntent().getStringExtra("place_url");
		mPlaceSearchWebView = (WebView) findViewById(R.id.activity_place_search_webview);
		mWebViewClient = new WebViewClient();
		WebSettings webSettings = mPlaceSearchWebView.getSettings();
		// Wide viewport with overview mode lays the page out at its own viewport width and zooms
		// it out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	}
	private void initData() {
		mPlaceSearchWebView.setInitialScale(100);
        // With a client set, the WebView loads links itself instead of passing them to another
        // app.
        mPlaceSearchWebView.setWebViewClient(mWebViewClient);
        mPlaceSearchWebView.getSettings().setJavaScriptEnabled(true);
        mPlaceSearchWebView.getSettings().setDomStorageEnabled(true);
        mPlaceSearchWebView.getSettings().setUseWideViewPort(true);
        mPlaceSearchWebView.getSettings().setLoadsImagesAutomatically(true);//设置自动加载图像
        mPlaceSearchWebView.getSettings().setBuiltInZoomControls(false);
        String placeUrl = getIntent().getStringExtra("place_url");
        // Without the extra, nothing is loaded and the WebView stays empty.
        if(placeUrl!=null){
        	mPlaceSearchWebView.loadUrl(placeUrl);
        }
	}
	
	class mWebViewCLient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps back through the WebView history. Only when there is none left does it
		// ask AppManager to finish the screen, returning false so the key is reported as not
		// handled. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mPlaceSearchWebView.canGoBack()) {
			mPlaceSearchWebView.goBack();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return false;
		}
        return super.onKeyDown(keyCode, event);
	}
}
