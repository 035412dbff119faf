/*
 * Shows a four-page introductory pager, with a row of four dots marking the current page. initView
 * first checks a private Run flag, and if it is set, goes straight to MainActivity and finishes.
 * Otherwise it builds four full-size image views loaded through ImageLoader, binds the dots in
 * initDotView and hands the images to GuideActivityAdapter. Only the last image has a click
 * listener. Tapping it sets the Run flag, opens LoginActivity and finishes this activity.
 */
package com.belrilor.ixuehao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.GuideActivityAdapter;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * app第一次运行效果
 * 
 */
public class GuideActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener,View.OnClickListener {

	private ViewPager mGuideViewPager;
	/**
	 * Initial capacity 4, matching the four pages that initView adds and the four dot views.
	 */
	private ArrayList<ImageView> mImageList = new ArrayList<ImageView>(4);
	private ImageView[] dots;
	private FrameLayout framelayout;
	
	DisplayMetrics dm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
	}

	private void initView() {
	    framelayout = (FrameLayout) findViewById(R.id.framelayout);
	    // Hidden at start, and hidden again whenever the pager scrolls on any page other than the
	    // last one.
	    framelayout.setVisibility(View.GONE);
	    
		// getPreferences is scoped to this activity, so this Run flag is separate from the
		// first_login preferences that the splash screen reads.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		boolean isRun = settings.getBoolean("Run", false);
		if (isRun) {
			Intent intent = new Intent(GuideActivity.this, MainActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishActivity();
			// Return early so that no pages or dots are built for an activity that is already
			// finishing.
			return;
		}

		// 装配图片数据
		ImageView iv = null;
		iv = new ImageView(this);
		// FIT_XY stretches each image to fill the whole page, whatever its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage("drawable://2130838147", iv);
		mImageList.add(iv);

		iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage("drawable://2130838145", iv);
		mImageList.add(iv);

		iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage("drawable://2130838153", iv);
		mImageList.add(iv);

		iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage("drawable://2130838154", iv);
		// Only the last page is clickable, and tapping it ends the guide.
		iv.setOnClickListener(this);
		mImageList.add(iv);

		// 实例化小圆点; 进来的时候，第一个小圆点是选中状态
		initDotView();

		mGuideViewPager = (ViewPager) findViewById(R.id.activity_guide_viewpager);
		GuideActivityAdapter adapter = new GuideActivityAdapter(mImageList);
		mGuideViewPager.setAdapter(adapter);
		mGuideViewPager.setOnPageChangeListener(this);
	}

	// 实例化小圆点; 进来的时候，第一个小圆点是选中状态
	private void initDotView() {
		// 创建小圆点的数组
		dots = new ImageView[mImageList.size()];

		// Dot views exist only for indexes 0 to 3, so mImageList must hold at most four pages. Dot
		// 0 starts as selected and the others start as unselected, matching the pager's first
		// page.
		for (int i = 0; i < mImageList.size(); i++) {
			ImageView dotView = null;
			if (i == 0) {
				dotView = (ImageView) findViewById(R.id.guide_01);
			} else if (i == 1) {
				dotView = (ImageView) findViewById(R.id.guide_02);
			} else if (i == 2) {
				dotView = (ImageView) findViewById(R.id.guide_03);
			} else if (i == 3) {
				dotView = (ImageView) findViewById(R.id.guide_04);
			}

			dots[i] = dotView; // 赋值
			// dots[0] 选中
			if (i == 0) {
				dots[i].setImageResource(R.drawable.guide_selected_sign);
			} else if (i == 1) {
				dots[1].setImageResource(R.drawable.guide_unselected_sign);
			} else if (i == 2) {
				dots[2].setImageResource(R.drawable.guide_unselected_sign);
			} else if (i == 3) {
				dots[3].setImageResource(R.drawable.guide_unselected_sign);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Index 3 is the last page.
		if (arg0 != 3) {
			framelayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		// Marks the dot at the selected index as selected and the other three as unselected.
		// Because indexes 0 to 3 are written out one by one, dots must hold at least four entries.
		for (int i = 0; i < dots.length; i++) {
			if (arg0 == 0) {
				// dots[0] selected, others unselected
				dots[0].setImageResource(R.drawable.guide_selected_sign);
				dots[1].setImageResource(R.drawable.guide_unselected_sign);
				dots[2].setImageResource(R.drawable.guide_unselected_sign);
				dots[3].setImageResource(R.drawable.guide_unselected_sign);
			} else if (arg0 == 1) {
				// dots[1] selected, others unselected
				dots[0].setImageResource(R.drawable.guide_unselected_sign);
				dots[1].setImageResource(R.drawable.guide_selected_sign);
				dots[2].setImageResource(R.drawable.guide_unselected_sign);
				dots[3].setImageResource(R.drawable.guide_unselected_sign);
			} else if (arg0 == 2) {
				dots[0].setImageResource(R.drawable.guide_unselected_sign);
				dots[1].setImageResource(R.drawable.guide_unselected_sign);
				dots[2].setImageResource(R.drawable.guide_selected_sign);
				dots[3].setImageResource(R.drawable.guide_unselected_sign);
			} else if (arg0 == 3) {
				dots[0].setImageResource(R.drawable.guide_unselected_sign);
				dots[1].setImageResource(R.drawable.guide_unselected_sign);
				dots[2].setImageResource(R.drawable.guide_unselected_sign);
				dots[3].setImageResource(R.drawable.guide_selected_sign);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Setting Run to true makes initView skip the guide on later launches of this activity.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();// 设置
		editor.putBoolean("Run", true); // 设置够运行一次了以后，下次直接跳转到Main页面
		editor.commit(); 
		Intent intent = new Intent(GuideActivity.this,LoginActivity.class);
		startActivity(intent);
		AppManager.getAppManager().finishActivity();
	}

	@Override
	protected void onDestroy() {
		// dots stays null when initView returned early, which is why it is checked here.
		if (dots != null) {
			for (int i = 0; i < dots.length; i++) {
				dots[i].setImageDrawable(null);
				dots[i] = null;
			}
		}
		System.gc();
        super.onDestroy();
    }
}
