/*
 * Shows the games held in the locally stored update information. When one is tapped, it fetches
 * that game's details from the server and opens them in Html5GameActivity. The stored JSON is
 * parsed once into updateBean, which feeds both the adapter and the click handler, so item
 * positions map straight onto its games list. A progress dialog covers each detail request.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.activity.ui.Html5GameActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.GamePrefectureAdapter;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.version.UpdateBean;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * 游戏专区
 */
public class GamePrefectureActivity extends BaseActivity implements
		View.OnClickListener, ItemClickSupport.onItemClickListener {
	private TextView mReturnBtn;
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private GamePrefectureAdapter mGamePrefectureAdapter;
	private ColaProgress colaProgress;
	/**
	 * Parsed copy of the stored update information. The adapter and onItemClick both index its
	 * games list, so it must be set before any click arrives.
	 */
	private UpdateBean updateBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_prefecture);
		initView();
	}

	/**
	 * Views are bound and the layout manager attached before initData sets the adapter, so the
	 * list can draw as soon as data is present.
	 */
	private void initView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.activity_game_prefecture_recyclerview);
		mReturnBtn = (TextView) findViewById(R.id.activity_game_prefecture_return);
		mReturnBtn.setOnClickListener(this);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		initData();
	}

	private void initData() {
		// SPUtils returns an Object, so toString yields the saved JSON text that fastjson parses
		// into UpdateBean.
		String update = SPUtils.get(this, "update_info", "").toString();
		updateBean = JSONObject.parseObject(update,
				UpdateBean.class);
		mGamePrefectureAdapter = new GamePrefectureAdapter(updateBean);
		mRecyclerView.setAdapter(mGamePrefectureAdapter);
		mGamePrefectureAdapter.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		AppManager.getAppManager().finishActivity();
	}

	@Override
	public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
		// The progress dialog is dismissed in onFinish, whatever the answer.
		colaProgress = ColaProgress.show(this, "正在获取游戏数据", true, false, null);

		// The request path ends with the tapped game's info value, and the same value is passed on
		// below as the game id.
		String url = AppContacts.url("http://203.0.113.10:8888/common/object/")
				+ updateBean.getGames().get(position).getInfo();
		HttpUtils.get(url, new JsonHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Each extra is read with getString, which throws if the key is absent. The catch
				// then skips the launch rather than opening the game with partial data.
				if (response != null) {
					try {
						Intent intent = new Intent(GamePrefectureActivity.this,
								Html5GameActivity.class);
						intent.putExtra("name", response.getString("title"));
						intent.putExtra("url", response.getString("url"));
						intent.putExtra("pic", response.getString("pic"));
						intent.putExtra("share", response.getString("share"));
						intent.putExtra("id",
								updateBean.getGames().get(position).getInfo());
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Dismissing is posted to the UI thread and guarded by isFinishing and isShowing,
				// so a reply that arrives after the screen closes leaves the window alone.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing() && colaProgress != null
								&& colaProgress.isShowing()) {
							colaProgress.dismiss();
						}
					}
				});
			}
		});
	}
}
