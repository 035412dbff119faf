/*
 * Hosts two fragments in one frame layout and switches between them with a pair of radio buttons
 * at the top: the left button shows ActivityHomeFragment and the right one shows MeetFragment.
 * onCreate calls initView, which looks up the views and creates both fragments. It then calls
 * setAdapter, which adds only the activity fragment, so MeetFragment is first added by
 * switchContent when the right button is checked. The two radio buttons are kept in static fields
 * so that the static handler can reset the selection to the left button. Activity results are
 * passed on to every listener in the application's listenerArray, which setlistener and
 * removeListener maintain.
 */
package com.belrilor.ixuehao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.fragment.ActivityHomeFragment;
import com.belrilor.ixuehao.activity.job.ActivityToFragmentListener;
import com.belrilor.ixuehao.activity.job.SearchResultActivity;
import com.belrilor.ixuehao.activity.ui.ActivitisSearchActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.base.BaseApplication;
import com.belrilor.ixuehao.circle.fragment.MeetFragment;
import com.belrilor.ixuehao.utils.AppManager;

public class ActivityHome extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Static so the static handler can reach it. Set in initView, and cleared in onDestroy only
	 * while it still points at this instance's view.
	 */
	private static RadioButton mActivityBtn = null;
	private static RadioButton mOuyuBtn = null;
	private ImageButton mActivityHomeSearchBtn = null;
	private RadioGroup mHomeGroup = null;

	private ActivityHomeFragment mActivityFragment = null;
	private MeetFragment mMeetFragment = null;
	private FrameLayout mActivityHomeLayout = null;
	
	/**
	 * Message what 1 checks the left button and unchecks the right one. That fires
	 * onCheckedChanged, which brings the activity fragment back. The message does nothing once
	 * onDestroy has cleared the buttons.
	 */
	public static Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1 && mActivityBtn != null && mOuyuBtn != null) {
				mActivityBtn.setChecked(true);
				mOuyuBtn.setChecked(false);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_activity);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Clear the static buttons only if they still belong to this activity. A newer
		// ActivityHome may already have replaced them in its own initView, and clearing those
		// would leave the handler with nothing to act on.
		if (mActivityBtn == findViewById(R.id.activity_home_left)) {
			mActivityBtn = null;
			mOuyuBtn = null;
		}
		super.onDestroy();
	}

	private void initView() {
		mActivityBtn = (RadioButton) findViewById(R.id.activity_home_left);
		mOuyuBtn = (RadioButton) findViewById(R.id.activity_home_right);
		mHomeGroup = (RadioGroup) findViewById(R.id.activity_home_group);
		mActivityHomeSearchBtn = (ImageButton) findViewById(R.id.activity_home_search);
		mActivityHomeLayout = (FrameLayout) findViewById(R.id.activity_home_layout);
		
		mActivityFragment = new ActivityHomeFragment();
		mMeetFragment = MeetFragment.getInstance(true);
		
		setAdapter();
	}

	/**
	 * 添加fragment, 以及一些监听
	 */
	private void setAdapter() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// MeetFragment is not added here; switchContent adds it the first time the right button is
		// checked.
		transaction.add(mActivityHomeLayout.getId(), mActivityFragment).commit();

		mOuyuBtn.setOnClickListener(this);
		mActivityBtn.setOnClickListener(this);
		mActivityHomeSearchBtn.setOnClickListener(this);
		mHomeGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Search opens a different screen depending on which tab is checked: left opens
		// ActivitisSearchActivity and right opens SearchResultActivity. Any other checked id opens
		// nothing.
		if (viewId == mActivityHomeSearchBtn.getId()) {
			// 判断显示的是哪一个fragment
			switch (mHomeGroup.getCheckedRadioButtonId()) {
			case R.id.activity_home_left:
				startActivity(new Intent(ActivityHome.this,
						ActivitisSearchActivity.class));
				break;
			case R.id.activity_home_right:
				startActivity(new Intent(ActivityHome.this,
						SearchResultActivity.class));
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every registered listener receives each result, so each listener has to check the
		// request code itself.
		if(((BaseApplication)this.getApplication()).listenerArray!=null){
			for(ActivityToFragmentListener listener : ((BaseApplication)this.getApplication()).listenerArray){
				listener.onActivityResultForFragment(requestCode, resultCode, data);
			}
		}
	}

	// 点击顶部两个radio button, 需要执行的操作
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// The checked button gets the chosen frame drawable and dark text, and the other button
		// gets white text on a transparent background. Then the fragment that was shown is hidden
		// and the picked one is shown.
		if (checkedId == mActivityBtn.getId()) {
			mActivityBtn.setBackgroundResource(R.drawable.nav_cut_left_choose_frame);
			mActivityBtn.setTextColor(Color.parseColor("#323232"));
			mOuyuBtn.setTextColor(getResources().getColor(R.color.white));
			mOuyuBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
			switchContent(mMeetFragment, mActivityFragment, mActivityHomeLayout.getId());

		} else if (checkedId == mOuyuBtn.getId()) {
			mOuyuBtn.setBackgroundResource(R.drawable.nav_cut_right_choose_frame);
			mOuyuBtn.setTextColor(Color.parseColor("#323232"));
			mActivityBtn.setTextColor(getResources().getColor(R.color.white));
			mActivityBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
			switchContent(mActivityFragment, mMeetFragment, mActivityHomeLayout.getId());

		}

	}

	/**
	 * 再按一次退出
	 */
	private long mExitTime = 0;
	
	/**
	 * mExitTime holds the time of the last back press that showed the hint, and 0 means there has
	 * been none yet. A second back press within 2000 ms finishes all activities. For example, if
	 * the hint was shown at t=10000, a press at 11500 gives 1500, which is not over 2000, so the
	 * app exits. A press at 12500 instead shows the hint again and resets the time.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				showToast("再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().finishAllActivity();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	// fragment的切换
	public void switchContent(Fragment fragment1, Fragment fragment2,
			int activityVideoLayoutId) {
		// Passing the same fragment twice does nothing. fragment2 is added to the container the
		// first time and only shown after that, and fragment1 is hidden rather than removed, so
		// both fragments keep their state.
		if (fragment1 != fragment2) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (!fragment2.isAdded()) {
				transaction.hide(fragment1)
						.add(activityVideoLayoutId, fragment2).commit();
				transaction.show(fragment2);
			} else {
				transaction.hide(fragment1).show(fragment2).commit();
			}
		}
	}

	/**
	 * Appends to the shared application list without checking for duplicates, so a listener
	 * registered twice receives each result twice.
	 */
	@Override
	public void setlistener(ActivityToFragmentListener object) {
		((BaseApplication)this.getApplication()).listenerArray.add(object);
	}

	@Override
	public void removeListener(ActivityToFragmentListener object) {
		// Removes one occurrence if it is present; a listener that is not in the list is ignored.
		if(((BaseApplication)this.getApplication()).listenerArray.contains(object)){
			((BaseApplication)this.getApplication()).listenerArray.remove(object);
		}
	}

}
