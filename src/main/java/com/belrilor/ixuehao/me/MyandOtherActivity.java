/*
 * Shows a two-tab pager of activities for the phone number passed in the intent: tab 0 lists
 * organized activities and tab 1 lists interested ones, each a fragment built with that phone.
 * Tapping a tab label moves the pager to that page, and each page change recolors the labels and
 * slides an indicator image between two positions. InitImageView must run before InitViewPager,
 * because the page-change listener computes its slide distance from offset and bmpW when it is
 * constructed.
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
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.MyCircleAdapters;
import com.belrilor.ixuehao.me.fragment.MyandOTherJoinFragment;
import com.belrilor.ixuehao.me.fragment.MyandOtherlaunchFragment;
import com.belrilor.ixuehao.utils.AppManager;

import java.util.ArrayList;

public class MyandOtherActivity extends BaseActivity {
	private TextView other_group_back;
	private TextView myandother_title, menu_circle_launch, menu_circle_join;
	private ImageView myandotheratten_circle_line;
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 图片宽度
	private int offset = 0;// 动画图片偏移量
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;
	private String myPhone;
	private int type;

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
		initView();
		InitImageView();
		InitViewPager();
	}

	private void initView() {
		// Both extras are read unconditionally, so callers must supply a "myPhone" string and a
		// "type" int.
		myPhone = getIntent().getExtras().getString("myPhone");
		type = getIntent().getExtras().getInt("type");
		myandother_title = (TextView) findViewById(R.id.myandother_title);
		menu_circle_launch = (TextView) findViewById(R.id.myandother_atten);
		menu_circle_join = (TextView) findViewById(R.id.myandother_fans);
		if (type == 1) {
			myandother_title.setText("我的活动");
		} else {
			myandother_title.setText("活动");
		}
		menu_circle_launch.setText("组织的活动");
		menu_circle_join.setText("感兴趣的活动");
		// Indices 0 and 1 match the fragment order in InitViewPager.
		menu_circle_launch.setOnClickListener(new MyOnClickListener(0));
		menu_circle_join.setOnClickListener(new MyOnClickListener(1));
	}

	private void InitImageView() {
		myandotheratten_circle_line = (ImageView) findViewById(R.id.myandotheratten_circle_line);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.common_tabs_choose_sign).getWidth();
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the indicator under the left half. For example, a 1080 px wide screen with a 200
		// px image gives (540 - 200) / 2 = 170.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		myandotheratten_circle_line.setImageMatrix(matrix);
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.myandother_vPager);
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new MyandOtherlaunchFragment(myPhone));
		fragmentsList.add(new MyandOTherJoinFragment(myPhone));
		// MyCircleAdapters serves the two fragments in list order.
		mPager.setAdapter(new MyCircleAdapters(getSupportFragmentManager(),
				fragmentsList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between the indicator's two positions. With the numbers above, 170 * 2 + 200 =
		 * 540, which is half the screen.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;

			// The selected label turns orange (#ff7301), and the label being left turns grey
			// (#808080).
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
					menu_circle_join
							.setTextColor(Color.parseColor("#808080"));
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
			// Stored before the animation starts; the next selection reads it to choose the slide
			// direction.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			myandotheratten_circle_line.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
