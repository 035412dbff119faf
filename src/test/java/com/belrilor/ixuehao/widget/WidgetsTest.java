package com.belrilor.ixuehao.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilor.ixuehao.activity.city.widget.SortModel;
import com.belrilor.ixuehao.login.widget.PickerView;
import com.belrilor.ixuehao.message.widget.ActionSheets;
import com.belrilor.ixuehao.widget.pulllayout.PullRefreshLayout;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Rules the screens rest on: the pull list's single header row and its pull gestures, and the city sort order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetsTest {

	private final List<String> calls = new ArrayList<String>();

	private PullToRefreshListView list(PullToRefreshBase.Mode mode) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView ptr = new PullToRefreshListView(activity);
		activity.setContentView(ptr);
		ptr.getRefreshableView().setAdapter(
				new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		ptr.setMode(mode);
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		ptr.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		ptr.layout(0, 0, 480, 800);
		return ptr;
	}

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullListHasOneHeaderRowAndCallsTheListenerForEachDirection() {
		PullToRefreshListView ptr = list(PullToRefreshBase.Mode.BOTH);
		ListView lv = ptr.getRefreshableView();
		assertEquals(1, lv.getHeaderViewsCount());
		assertEquals("a", lv.getItemAtPosition(1));

		drag(ptr, 100, 500);
		assertEquals(Collections.singletonList("down"), calls);
		// while refreshing no second pull starts; onRefreshComplete ends it
		drag(ptr, 500, 100);
		assertEquals(1, calls.size());
		ptr.onRefreshComplete();
		drag(ptr, 500, 100);
		assertEquals(Arrays.asList("down", "up"), calls);
		ptr.onRefreshComplete();
		// a short pull does not refresh
		drag(ptr, 100, 140);
		assertEquals(2, calls.size());
	}

	@Test
	public void pullFromEndModeOnlyLoadsMore() {
		PullToRefreshListView ptr = list(PullToRefreshBase.Mode.PULL_FROM_END);
		drag(ptr, 100, 500);
		assertTrue(calls.isEmpty());
		drag(ptr, 500, 100);
		assertEquals(Collections.singletonList("up"), calls);
	}

	@Test
	public void pullLayoutRefreshesOnlyFromTheTop() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullRefreshLayout layout = new PullRefreshLayout(activity, null);
		ListView lv = new ListView(activity);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 50; i++) {
			rows.add("row " + i);
		}
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		layout.addView(lv, new android.widget.LinearLayout.LayoutParams(-1, -1));
		activity.setContentView(layout);
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}
		});
		layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 480, 800);
		lv.setSelection(20);
		layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 480, 800);
		drag(layout, 100, 500);
		assertTrue(calls.isEmpty());
		lv.setSelection(0);
		layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 480, 800);
		drag(layout, 100, 500);
		assertEquals(Collections.singletonList("refresh"), calls);
	}

	private static SortModel city(String name, String pinyin, String letter) {
		SortModel m = new SortModel();
		m.setName(name);
		m.setPinyin(pinyin);
		m.setSortLetters(letter);
		return m;
	}

	@Test
	public void citiesSortByLetterThenPinyinWithOthersLast() {
		List<SortModel> list = new ArrayList<SortModel>(Arrays.asList(city("1号", "1hao", "#"),
				city("长沙", "changsha", "C"), city("北京", "beijing", "B"), city("重庆", "chongqing", "C")));
		Collections.sort(list, new PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (SortModel m : list) {
			names.add(m.getName());
		}
		assertEquals(Arrays.asList("北京", "长沙", "重庆", "1号"), names);
	}

	private static TextView find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				TextView tv = find(((android.view.ViewGroup) root).getChildAt(i), text);
				if (tv != null) {
					return tv;
				}
			}
		}
		return null;
	}

	@Test
	public void topicSheetShowsTheOppositeActionsAndReportsTheirNumbers() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActionSheets sheets = new ActionSheets();
		sheets.showSheet(activity, new ActionSheets.OnActionSheetSelected() {
			@Override
			public void onClick(int whichButton) {
				calls.add(String.valueOf(whichButton));
			}
		}, null);
		sheets.setViewjinghuas();
		sheets.setViewzhiding();
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(View.GONE, find(root, "加精华").getVisibility());
		assertEquals(View.GONE, find(root, "取消置顶").getVisibility());
		find(root, "取消精华").performClick();
		assertEquals(Collections.singletonList("6"), calls);
	}

	@Test
	public void pickerReportsTheTappedRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PickerView picker = new PickerView(activity, null);
		activity.setContentView(picker);
		picker.setData(Arrays.asList("大一", "大二", "大三", "大四", "研究生"));
		picker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				calls.add(text);
			}
		});
		picker.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		picker.layout(0, 0, 200, 200);
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 60, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 60, 0));
		// one row above the middle one ("大三")
		assertEquals(Collections.singletonList("大二"), calls);
	}
}
