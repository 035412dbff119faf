/*
 * A two-page member list: a ViewPager holds two JoinPeopleFragment pages built from the intent's
 * ambassador list (type 1) and participant list (type 2). Both fragments also receive the launcher
 * flag, the group id and the activity id. Tapping either header layout switches pages, and
 * onPageSelected slides an underline image between the two halves of the screen. currentIndex is
 * shared by the click and page callbacks to track the selected page.
 */
package com.belrilor.ixuehao.activity.ui;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.fragment.JoinPeopleFragment;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.SchoolInsideFragmentAdapter;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 加入成员列表
 * 
 */
public class JoinPeopleActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private ImageButton mJoinBackBtn = null;
	private ViewPager mJoinPeopleVp = null;

	private SchoolInsideFragmentAdapter mJoinPeopleFragmentAdapter = null;
	private JoinPeopleFragment mParticipantsFragment = null;
	private JoinPeopleFragment mAmbassadorFragment = null;
	private List<Fragment> mFragmentList = null;// fragment集合
	private RelativeLayout mAmbassadorLayout = null;
	private RelativeLayout mParticipantsLayout = null;

	private ArrayList<String> mAmbassadorList;
	private ArrayList<String> mParticipantsList;
	
	private ImageView mJoinLine = null;

	/**
	 * Selected page, 0 or 1. onClick and onPageSelected keep it up to date, and onPageSelected
	 * reads it first to find where the underline starts.
	 */
	private int currentIndex = 0;
	/**
	 * True only when the first ambassador's phone equals the logged-in user's phone.
	 */
	private boolean launcher = false;
	private String phone = null;
	private String group_id;
	/**
	 * Integer "activity" extra, or -1 when it is absent.
	 */
	private int id;
	/**
	 * Width of the underline bitmap.
	 */
	private int bmpW;
	/**
	 * Left inset that centres the underline in its half of the screen.
	 */
	private int offset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_people);
		initView();
		initData();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		if (getIntent() != null) {
			mAmbassadorList = getIntent().getStringArrayListExtra("ambassadors");
			mParticipantsList = getIntent().getStringArrayListExtra("participants");
			group_id = getIntent().getStringExtra("id");
			id = getIntent().getIntExtra("activity",-1);
			phone = UserUtils.getInstance(this).getPhone();
			if (null != mAmbassadorList && 0 != mAmbassadorList.size()) {
				// A null or empty ambassador list leaves launcher false.
				launcher = mAmbassadorList.get(0).equals(phone) ? true : false;
			}
			mJoinBackBtn = (ImageButton) findViewById(R.id.activity_join_people_back);
			mJoinPeopleVp = (ViewPager) findViewById(R.id.activity_join_people_vp);
			mAmbassadorLayout = (RelativeLayout) findViewById(R.id.activity_join_organize_layout);
			mParticipantsLayout = (RelativeLayout) findViewById(R.id.activity_join_interest_layout);
			mJoinLine = (ImageView) findViewById(R.id.activity_join_line);
		}
	}

	private void initData() {
		// The underline view spans half the screen width; its matrix positions the bitmap inside
		// that half.
		mJoinLine.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils
				.getScreenWidth(JoinPeopleActivity.this) / 2,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mJoinLine.setScaleType(ImageView.ScaleType.MATRIX);
		int screenW = ScreenUtils.getScreenWidth(JoinPeopleActivity.this);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.circle_down_line).getWidth();
		// For example, a 1080 px screen with a 200 px bitmap gives (540 - 200) / 2 = 170.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mJoinLine.setImageMatrix(matrix);
		mFragmentList = new ArrayList<Fragment>();
		mAmbassadorFragment = new JoinPeopleFragment(mAmbassadorList, 1, launcher , group_id,id);
		mParticipantsFragment = new JoinPeopleFragment(mParticipantsList, 2, launcher,group_id,id);
		mFragmentList.add(mAmbassadorFragment);
		mFragmentList.add(mParticipantsFragment);
		mJoinPeopleFragmentAdapter = new SchoolInsideFragmentAdapter(
				getSupportFragmentManager(), mFragmentList);
		// A limit of 2 keeps both fragment pages alive while the user switches between them.
		mJoinPeopleVp.setOffscreenPageLimit(2);
		mJoinPeopleVp.setAdapter(mJoinPeopleFragmentAdapter);
		mAmbassadorLayout.setOnClickListener(this);
		mParticipantsLayout.setOnClickListener(this);
		mJoinPeopleVp.setOnPageChangeListener(this);
		mJoinBackBtn.setOnClickListener(this);
		mJoinPeopleVp.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mJoinBackBtn.getId()) {
			AppManager.getAppManager().finishActivity();
		} else if (id == mAmbassadorLayout.getId()) {
			// A header tap acts only when it selects the other page.
			if (currentIndex == 1) {
				mJoinPeopleVp.setCurrentItem(0);
				currentIndex = 0;
			}
		} else if (id == mParticipantsLayout.getId()) {
			if (currentIndex == 0) {
				mJoinPeopleVp.setCurrentItem(1);
				currentIndex = 1;
			}
		}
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
		// Distance from the first underline position to the second: 2 × 170 + 200 = 540 in the
		// example above, half the screen.
		int one = offset * 2 + bmpW;
		if (arg0 == 0) {
			if (currentIndex == 1) {
				// The animation starts from the previously selected position, which is why
				// currentIndex is read before it is updated.
				animation = new TranslateAnimation(one, 0, 0, 0);
			}
		} else if (arg0 == 1) {
			if (currentIndex == 0) {
				animation = new TranslateAnimation(0, one, 0, 0);
			}
		}
		currentIndex = arg0;
		// fillAfter keeps the underline at its end position after the 300 ms slide.
		animation.setFillAfter(true);
		animation.setDuration(300);
		mJoinLine.startAnimation(animation);
	}
}
