/*
 * Shows two swipeable tabs, one listing the accounts that the phone number from the intent follows
 * and one listing that number's fans. The tabs can be changed by swiping the ViewPager or by
 * tapping a tab title. onCreate reads the intent extras first, then positions the indicator line,
 * then builds the pager, because both fragments take myPhone and type and the listener's slide
 * distance uses the indicator's measurements. Counts shown in the titles are then adjusted by
 * AttenAndFansEvent messages from EventBus, which is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.belrilor.ixuehao.me;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.MyCircleAdapters;
import com.belrilor.ixuehao.database.model.Follow;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.me.fragment.MyandOtherAttentionFragment;
import com.belrilor.ixuehao.me.fragment.MyandOtherFansFragment;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MyandOtherAttenActivity extends BaseActivity {

	private int type;
	private String myPhone;
	/**
	 * fansnume and attenume hold the counts passed in the intent, used when viewing someone else;
	 * mFansCount and mAttenCount are counted from the local database, used for the logged-in user.
	 */
	private int fansnume;
	private int attenume;
	private int mFansCount;
	private int mAttenCount;

	private ImageView myandotheratten_circle_line;// 动画图片
	private TextView menu_circle_launch, menu_circle_join;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	/**
	 * Records the last selected page so onPageSelected can tell which way the indicator must
	 * slide.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 横线图片宽度
	private int offset = 0;// 图片移动的偏移量

	private boolean fans = false;
	private TextView myandother_title;

	private TextView other_group_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myandotheratten);

		other_group_back = (TextView) findViewById(R.id.myandother_back);
		other_group_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		// EventBus delivers AttenAndFansEvent to onEventMainThread on the UI thread, so that
		// handler may update the title views directly.
		EventBus.getDefault().register(this);
		initView();
		InitImageView();
		InitViewPager();
	}

	private void initView() {
		if (type != 3) {
			fansnume = getIntent().getExtras().getInt("fansnume");
			attenume = getIntent().getExtras().getInt("attenume");
		}
		myPhone = getIntent().getExtras().getString("myPhone");
		type = getIntent().getExtras().getInt("type");
		fans = getIntent().getBooleanExtra("fans", false);
		myandother_title = (TextView) findViewById(R.id.myandother_title);
		if (type == 1) {
			myandother_title.setText("我的好友");
		} else {
			myandother_title.setText("好友");
		}

		menu_circle_launch = (TextView) findViewById(R.id.myandother_atten);
		menu_circle_join = (TextView) findViewById(R.id.myandother_fans);
		// Type 3 shows plain tab titles with no counts and skips the database queries.
		if (type == 3) {
			menu_circle_launch.setText("关注");
			menu_circle_join.setText("粉丝");
		} else {
			// Follow rows with the logged-in user as from_phone are the accounts they follow; the
			// fans query below swaps the column to to_phone.
			List<Follow> attenFind = DataSupport
					.select("to_phone")
					.where("from_phone = ? and type = ?",
							UserUtils.getInstance(this).getPhone(), Config.follow)
					.find(Follow.class);
			if (attenFind != null) {
				mAttenCount = attenFind.size();
			}

			List<Follow> fansFind = DataSupport
					.select("from_phone")
					.where("to_phone = ? and type = ?",
							UserUtils.getInstance(this).getPhone(), Config.follow)
					.find(Follow.class);
			if (fansFind != null) {
				mFansCount = fansFind.size();
			}

			// Only the logged-in user's own screen uses the database counts; any other phone
			// number shows the counts from the extras.
			if (myPhone.equals(UserUtils.getInstance(this).getPhone())) {
				menu_circle_launch.setText("关注(" + mAttenCount + "人)");
				menu_circle_join.setText("粉丝(" + mFansCount + "人)");
			} else {
				menu_circle_launch.setText("关注(" + String.valueOf(attenume)
						+ "人)");
				menu_circle_join.setText("粉丝(" + String.valueOf(fansnume) + "人)");
			}
		}
		// Indices 0 and 1 match the order the fragments are added in InitViewPager.
		menu_circle_launch.setOnClickListener(new MyOnClickListener(0));
		menu_circle_join.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		myandotheratten_circle_line = (ImageView) findViewById(R.id.myandotheratten_circle_line);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.common_tabs_choose_sign).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the indicator under the first tab: with a 1080 px screen and a 200 px image,
		// offset is (540 - 200) / 2 = 170.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		myandotheratten_circle_line.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.myandother_vPager);
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new MyandOtherAttentionFragment(myPhone, type));
		fragmentsList.add(new MyandOtherFansFragment(myPhone, type));

		mPager.setAdapter(new MyCircleAdapters(getSupportFragmentManager(),
				fragmentsList));
		// The listener's field "one" is computed when it is constructed, so InitImageView must
		// already have set offset and bmpW.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		if (fans) {
			mPager.setCurrentItem(1);
		} else {
			mPager.setCurrentItem(0);
		}
	}

	/**
	 * ViewPager切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between the indicator's positions under the two tabs; in the example above, 170
		 * * 2 + 200 = 540, exactly half the screen.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		/**
		 * 滑动页卡
		 */
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			// The slide and the grey-out of the other title happen only when arriving from the
			// other page; the selected title is always set to the highlight colour.
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
					menu_circle_join.setTextColor(Color.parseColor("#808080"));
				}
				menu_circle_launch.setTextColor(Color.parseColor("#ff7301"));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
					menu_circle_launch.setTextColor(Color.parseColor("#808080"));
				}
				menu_circle_join.setTextColor(Color.parseColor("#ff7301"));
				break;
			}
			currIndex = arg0;
			// Without fillAfter the indicator would snap back to its start position when the 300
			// ms animation ends, because the animation does not move the view itself.
			animation.setFillAfter(true);
			animation.setDuration(300);
			myandotheratten_circle_line.startAnimation(animation);
		}
	}

	/**
	 * ViewPager标题点击事件监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Changing the pager's page fires onPageSelected, which moves the indicator and
			// recolours the titles.
			mPager.setCurrentItem(index);
		}
	}

	public void onEventMainThread(Event.AttenAndFansEvent event) {
		// Type 1 changes the follow count and type 2 the fan count; the event's count is added, so
		// a negative count lowers the total.
		if (event.getType() == 1) {
			if (myPhone.equals(UserUtils.getInstance(this).getPhone())) {
				mAttenCount = mAttenCount + event.getCount();
				menu_circle_launch.setText("关注(" + mAttenCount + "人)");
			} else {
				attenume += event.getCount();
				menu_circle_launch.setText("关注(" + attenume + "人)");
			}
		} else if (event.getType() == 2) {
			if (myPhone.equals(UserUtils.getInstance(this).getPhone())) {
				mFansCount = mFansCount + event.getCount();
				menu_circle_join.setText("粉丝(" + mFansCount + "人)");
			} else {
				fansnume += event.getCount();
				menu_circle_join.setText("粉丝(" + fansnume + "人)");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops events from reaching views of a destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
