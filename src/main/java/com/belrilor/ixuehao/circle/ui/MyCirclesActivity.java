/*
 * Presents three circle pages in a ViewPager under three text tabs, with an indicator line that
 * slides under the selected tab. InitImageView measures the line image and the screen and places
 * the line centred in the first third. InitViewPager then creates the page listener, whose tab
 * offsets come from those measured values, so it must run after InitImageView. Tapping a tab moves
 * the pager, and each page change recolours the tab titles and animates the line from the previous
 * tab's position to the new one.
 */
package com.belrilor.ixuehao.circle.ui;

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
import com.belrilor.ixuehao.circle.fragment.IxuehaoCircleFragment;
import com.belrilor.ixuehao.circle.fragment.JoinCircleFragment;
import com.belrilor.ixuehao.circle.fragment.LaunchCircleFragment;
import com.belrilor.ixuehao.utils.AppManager;

import java.util.ArrayList;

/**
 * 我的圈子
 * 
 * 
 */
public class MyCirclesActivity extends BaseActivity  {

	/**
	 * mycircle_back closes the activity; the other three are the tabs for pages 0, 1 and 2.
	 */
	private TextView mycircle_back,menu_circle_xuehao, menu_circle_launch, menu_circle_join;

	private ArrayList<Fragment> fragmentsList;

	private int bmpW;// 动画图片宽度

	private int currIndex = 0;// 当前页卡编号

	private int offset = 0;// 动画图片偏移量

	private ImageView me_cirlce_imageline;
	private ViewPager mPager;// 页卡内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycircle_menu);

		mycircle_back = (TextView) findViewById(R.id.mycircle_back);

		initView();
		InitImageView();
		InitViewPager();

		mycircle_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
	}

	private void initView() {
		menu_circle_xuehao = (TextView) findViewById(R.id.menu_circle_xuehao);
		menu_circle_launch = (TextView) findViewById(R.id.menu_circle_launch);
		menu_circle_join = (TextView) findViewById(R.id.menu_circle_join);

		// Each tab listener carries its page index, which matches the order the fragments are
		// added in InitViewPager.
		menu_circle_xuehao.setOnClickListener(new MyOnClickListener(0));
		menu_circle_launch.setOnClickListener(new MyOnClickListener(1));
		menu_circle_join.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		me_cirlce_imageline = (ImageView) findViewById(R.id.me_cirlce_imageline);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.me_circle_down_line).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		int screenW = dm.widthPixels;
		// Centres the line within one third of the screen. For a 1080-pixel screen and a 120-pixel
		// image, offset = (360 - 120) / 2 = 120.
		offset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		me_cirlce_imageline.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * ViewPager切换监听方法
	 * 
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * These are read from offset and bmpW when the listener is constructed. With the 1080/120
		 * example, one = 120 * 2 + 120 = 360, which is one tab width, and two = 720.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each branch animates from the old tab's x offset to the new one, greys the old tab's
			// title and then gives the new tab the highlight colour.
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
					menu_circle_launch.setTextColor(Color.parseColor("#808080"));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
					menu_circle_join.setTextColor(Color.parseColor("#808080"));
				}
				menu_circle_xuehao.setTextColor(Color.parseColor("#ff7301"));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
					menu_circle_xuehao.setTextColor(Color.parseColor("#808080"));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
					menu_circle_join.setTextColor(Color.parseColor("#808080"));
				}
				menu_circle_launch.setTextColor(Color.parseColor("#ff7301"));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, two, 0, 0);
					menu_circle_xuehao.setTextColor(Color.parseColor("#808080"));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
					menu_circle_launch.setTextColor(Color.parseColor("#808080"));
				}
				menu_circle_join.setTextColor(Color.parseColor("#ff7301"));
				break;

			default:
				break;
			}
			// currIndex must be updated after the switch, because the branches above read it as
			// the previous page.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停留在动画结束位置
			animation.setDuration(300);
			me_cirlce_imageline.startAnimation(animation);
		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// setCurrentItem triggers onPageSelected when the page actually changes, and that
			// handler does the recolouring and animation.
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 初始化ViewPager，添加fragment,处理联动显示数据
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		fragmentsList.add(new IxuehaoCircleFragment());
		fragmentsList.add(new LaunchCircleFragment());
		fragmentsList.add(new JoinCircleFragment());

		mPager.setAdapter(new MyCircleAdapters(getSupportFragmentManager(),
				fragmentsList));
		// Page 0 is selected before the listener is attached, matching currIndex's starting value
		// and the line's initial matrix.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
	}

}
