/*
 * Plays a web game in a WebView and keeps a per-game play count and play time. initView reads the
 * name, URL, share text, picture and id from the intent and loads the page. When an id is present,
 * it seeds the counters from GameSQLiteDao and starts a one-second timer. onDestroy writes the
 * counters back with the play count raised by one. The share button passes a GameBean built from
 * the same extras to ShareWindow.
 */
package com.belrilor.ixuehao.activity.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.GameBean;
import com.belrilor.ixuehao.activity.bean.GameRequestBean;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.GameSQLiteDao;
import com.belrilor.ixuehao.widget.ShareWindow;

/**
 * H5游戏界面
 */
public class Html5GameActivity extends BaseActivity implements View.OnClickListener {

	private WebView mGameWeb = null;
	private ImageButton mShareBtn = null;
	private ImageButton mBackBtn = null;
	private TextView mNameTv = null;
	private GameBean mGameBean = null;
	private String mName = null;
	private String mUrl = null;
	private String mShare = null;
	private String mPic = null;
	private String mGameId = null;
	/**
	 * The play count read from the store; onDestroy saves it plus one, so a stored 4 becomes 5
	 * after this session.
	 */
	private long mGameTimes = 0L;

	/**
	 * Seconds played, accumulated across sessions: a stored 120 plus 30 seconds on screen saves
	 * 150.
	 */
	private long mGameDuration = 0L;
	private Handler timeHander = new Handler();
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// The timer reschedules itself every second until the activity is finishing, and
			// onDestroy also removes any pending run.
			if (!isFinishing()) {
				mGameDuration++;
				timeHander.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		initView();
	}

	private void initView() {
		mGameWeb = (WebView) findViewById(R.id.activity_game_web);
		mShareBtn = (ImageButton) findViewById(R.id.activity_game_share);
		mBackBtn = (ImageButton) findViewById(R.id.activity_game_back);
		mNameTv = (TextView) findViewById(R.id.activity_game_name);

		mGameWeb.setWebViewClient(new GameWebClient()); // 设置不用系统浏览器打开,直接显示
		WebSettings setting = mGameWeb.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		setting.setAppCacheEnabled(true);
		setting.setDomStorageEnabled(true);
		// 设置Application caches缓存目录
		String dir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		setting.setAppCachePath(dir);
		// An 8 MB app cache: 1024 * 1024 * 8 = 8,388,608 bytes.
		setting.setAppCacheMaxSize(1024 * 1024 * 8);
		setting.setAllowFileAccess(false);
		if (getIntent() != null) {
			mName = getIntent().getStringExtra("name");
			mUrl = getIntent().getStringExtra("url");
			mShare = getIntent().getStringExtra("share");
			mPic = getIntent().getStringExtra("pic");
			mGameId = getIntent().getStringExtra("id");
			mNameTv.setText(mName);
			mGameWeb.loadUrl(mUrl);
			if (mGameId != null) {
				GameRequestBean bean = GameSQLiteDao.getInstance(this).getGameInfo(mGameId);
				mGameTimes = bean.getTimes(); // 初始化游戏次数
				mGameDuration = bean.getDuration(); // 初始化游戏时长
				// The counters are loaded and the timer runs only when an id was passed; without
				// an id nothing is saved either.
				timeHander.postDelayed(timeRunnable, 1000);
			}
			mGameBean = new GameBean(mUrl, mName, mShare, mPic);
			mShareBtn.setOnClickListener(this);
			mBackBtn.setOnClickListener(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page's own history before leaving the screen.
		if (mGameWeb.canGoBack()) {
			mGameWeb.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mShareBtn.getId()) { // 分享
			if (mGameBean != null) {
				ShareWindow.showSheet(this, null, this.mGameBean, mGameId);
			}
		} else if (id == mBackBtn.getId()) { // 返回
			AppManager.getAppManager().finishActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An empty id is skipped here, even though initView still loaded its counters and started
		// the timer.
		if (mGameId != null && !mGameId.isEmpty()) {
			GameSQLiteDao.getInstance(this).setGameInfo(mGameId, mGameTimes + 1, mGameDuration);
		}
		timeHander.removeCallbacks(timeRunnable);
	}

	class GameWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps every link inside the game
			// screen.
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
			// Fires on every page start, including links followed within the game.
			showToast("开始载入游戏");
		}
	}

}
