/*
 * Shows another user's circles as two ViewPager pages under two tabs, with an indicator line that
 * slides between them. The otherPhone extra is read in onCreate and passed into both fragments'
 * constructors, so it must be read before InitViewPager runs. InitImageView centres the line in
 * the first half of the screen, and the page-change listener created afterwards derives its shift
 * from those values. Tab clicks move the pager, and page changes recolour the titles and animate
 * the line.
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
import com.belrilor.ixuehao.circle.fragment.OtherJoinCircleFragment;
import com.belrilor.ixuehao.circle.fragment.OtherLaunchCircleFragment;
import com.belrilor.ixuehao.utils.AppManager;

import java.util.ArrayList;

/**
 *他人的圈子与关注的圈子整合
 *
 */
public class OtherCircleActivity extends BaseActivity {

	private ViewPager mPager;//页卡内容
	
	private ArrayList<Fragment> fragmentsList;
	private ImageView myandotheratten_circle_line;
	private TextView other_group_back,menu_circle_launch,menu_circle_join;
	private int bmpW;// 动画图片宽度

	private int currIndex = 0;// 当前页卡编号

	private int offset = 0;// 动画图片偏移量
	private String otherPhone;

	private int position_one;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_othercircle_menu);
		
		other_group_back = (TextView) findViewById(R.id.other_group_back);
		otherPhone = getIntent().getExtras().getString("otherPhone");
		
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
		
		menu_circle_launch = (TextView) findViewById(R.id.menu_circle_launch);
		menu_circle_join = (TextView) findViewById(R.id.menu_circle_join);
		
		// Tab indices 0 and 1 match the order the fragments are added in InitViewPager.
		menu_circle_launch.setOnClickListener(new MyOnClickListener(0));
		menu_circle_join.setOnClickListener(new MyOnClickListener(1));
		
	}

	/**
	 * 初始化ViewPager，添加fragment,处理联动显示数据
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.other_vPager);
		fragmentsList = new ArrayList<Fragment>();
		
		
		fragmentsList.add(new OtherLaunchCircleFragment(otherPhone));
		fragmentsList.add(new OtherJoinCircleFragment(otherPhone));
		
		mPager.setAdapter(new MyCircleAdapters(getSupportFragmentManager(), fragmentsList));
		// Page 0 is set before the listener is attached, matching currIndex's initial value.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());//页面变化时的监听器
	}
	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		myandotheratten_circle_line = (ImageView) findViewById(R.id.myandotheratten_circle_line);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.circle_down_line).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		int screenW = dm.widthPixels;
		// Centres the line within half the screen. For a 1080-pixel screen and a 120-pixel image,
		// offset = (540 - 120) / 2 = 210.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		myandotheratten_circle_line.setImageMatrix(matrix);// 设置动画初始位置
	}

	public class MyOnClickListener implements View.OnClickListener{
		private int index=0;
		public MyOnClickListener(int i){
			index=i;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};
	/**
	 * ViewPager切换监听方法
	 *
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed when the listener is created, after InitImageView has run. In the example, one
		 * = 210 * 2 + 120 = 540, exactly half the screen.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量


		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// With two pages the only moves are from 0 to 1 or back. The previous tab's title is
			// greyed before the new one is highlighted.
			switch (position) {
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

			default:
				break;
			}
			// Updated after the switch because the branches compare against the previous page.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停留在动画结束位置
			animation.setDuration(300);
			myandotheratten_circle_line.startAnimation(animation);
		}
	}

	
	
}
