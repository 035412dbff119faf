/*
 * Hosts the activity section's tab header: three tab labels with a sliding underline image, and a
 * scope picker that pops up a list of two scopes below the scope row. onPageSelected slides the
 * underline from the slot of currIndex to the chosen page, then records that page. It uses the
 * offset and image width measured in initView. Tapping a tab label only updates currIndex.
 * onDetach clears the support library's private child fragment manager field through reflection.
 */
package com.belrilor.ixuehao.activity.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.utils.ScreenUtils;

import java.lang.reflect.Field;

/**
 * 活动Fragment
 */
public class ActivityFragment extends Fragment implements
		ViewPager.OnPageChangeListener ,View.OnClickListener{
	
	private View view=null;
	//当前页
	private int currIndex;
	private RelativeLayout mHomeLayout;
	private PopupWindow mPopupWindow;
	private ListView listView;
	private RelativeLayout mScopeLayout;
	/**
	 * Created in initView with argument 0.
	 */
	public ActivityHomeFragment mHotFragment =null;
	/**
	 * A static handler shared by every instance; its handleMessage ignores all messages.
	 */
	public static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
		
	};
	
	
	//下划线图片宽度及偏移
	private int bmpW = 0;
	/**
	 * The left inset that centers the underline image inside one quarter of the screen width.
	 */
	private int offset = 0;
	private ImageView mLine = null;
	private TextView mSameTv = null;
	private TextView mOrganizationTv = null;
	private TextView mInterestTv = null;
	/**
	 * Entries of the popup list, shown in this order.
	 */
	private String[] mScopes = {"全国","同校"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_fragment_layout, null);
		initView();
		
		return view;
	}

	private void initView() {
		mHomeLayout = (RelativeLayout) view.findViewById(R.id.activity_home_layout);
		//popupwindow init
		listView = new ListView(getActivity());
		// Each scope string fills the built-in text1 view of the platform's simple list item.
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, mScopes));
		// The popup is built before the scope row gets its listener, so it exists by the first
		// tap.
		initPopupWindow(listView);
		
		mScopeLayout = (RelativeLayout) view.findViewById(R.id.scope_layout);
		mSameTv = (TextView) view.findViewById(R.id.activity_same_tv);
		mOrganizationTv = (TextView) view.findViewById(R.id.activity_organization_tv);
		mInterestTv = (TextView) view.findViewById(R.id.activity_interest_tv);
		mLine = (ImageView) view.findViewById(R.id.activity_home_line);
		
		// Decodes the underline image only to learn its pixel width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.circle_down_line).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The underline spans one quarter of the screen width, one slot for each page index from 0
		// to 3.
		mLine.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The MATRIX scale type lets the translate matrix below place the image.
		mLine.setScaleType(ImageView.ScaleType.MATRIX);
		int selectw = dm.widthPixels;
		// E.g. a 1080-pixel screen and a 60-pixel image give offset (270 - 60) / 2 = 105.
		offset = (selectw / 4 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mLine.setImageMatrix(matrix);

		mHotFragment = new ActivityHomeFragment(0);

		mSameTv.setOnClickListener(this);
		mOrganizationTv.setOnClickListener(this);
		mInterestTv.setOnClickListener(this);
		mScopeLayout.setOnClickListener(this);

	}
	
	public void initPopupWindow(View view){
		mPopupWindow = new PopupWindow(view);
		// The popup is a quarter of the screen wide.
		mPopupWindow.setWidth(ScreenUtils.getScreenWidth(getActivity())/4);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.white));
		// With a background set, outside touches plus focus let a tap outside the popup dismiss
		// it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		Animation animation = null;
		// One slot step is the image width plus its inset on both sides; with the numbers above, w
		// = 270, w2 = 540 and w3 = 810.
		int w = 2 * offset + bmpW;
		int w2 = 2 * w;
		int w3 = 3 * w;
		switch (arg0) {
		case 0:
			Drawable drawable0=getResources().getDrawable(R.drawable.nav_pull_down_sign);
			drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
			// Each animation runs from the old slot's x to the new one; when the page equals
			// currIndex, none is built.
			if (currIndex == 1) {
				animation = new TranslateAnimation(w, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(w2, 0, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(w3, 0, 0, 0);
			}
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, w, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(w2, w, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(w3, w, 0, 0);
			}
			break;
		case 2:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, w2, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(w, w2, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(w3, w2, 0, 0);
			}
			break;
		case 3:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, w3, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(w, w3, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(w2, w3, 0, 0);
			}
			break;
		}
		// Stored so the next selection animates from this slot.
		currIndex = arg0;
		if (animation != null) {
			// Fill-after keeps the line drawn at the end slot while its layout position stays put,
			// which is why every animation starts from the old slot's offset.
			animation.setFillAfter(true);
			animation.setDuration(300);
			mLine.startAnimation(animation);
		}
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == mSameTv.getId()){
			currIndex = 1;
		}else if(v.getId() == mOrganizationTv.getId()){
			currIndex = 2;
		}else if(v.getId() == mInterestTv.getId()){
			currIndex = 3;
		}else if(v.getId() == mScopeLayout.getId()){
			// Shown anchored just below the tapped scope row.
			mPopupWindow.showAsDropDown(v);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Reflection reaches the private mChildFragmentManager field of the support Fragment
			// and sets it to null on detach; any failure, such as a missing field, is wrapped and
			// only printed.
			Field childFragmentManager = Fragment.class .getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (Exception e) {
			try {
				throw new Exception(e);
			} catch (Exception e1) {
				
				e1.printStackTrace();
			}
		}
	}
}
