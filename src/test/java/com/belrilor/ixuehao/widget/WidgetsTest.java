package com.belrilor.ixuehao.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrilor.ixuehao.activity.city.widget.SortModel;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
}
