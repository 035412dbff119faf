/*
 * Lets the user choose up to five cities for a search filter and returns the first choice to the
 * caller. The list mcity_selected holds the choice and is shared by three views: the A–Z list
 * (SortAdapter), the hot-city list inside its header, and the grid of chosen cities
 * (SelectCityAdapter). Every tap changes that list and then pushes it to each adapter and
 * refreshes the location tick and the "完成(n/5)" label. Cities come from a bundled string array and
 * are replaced when the server list arrives. The detected location fills the header and is dropped
 * from the hot list.
 */
package com.belrilor.ixuehao.activity.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.city.adapter.HotcityAdapter;
import com.belrilor.ixuehao.activity.city.adapter.SelectCityAdapter;
import com.belrilor.ixuehao.activity.city.adapter.SortAdapter;
import com.belrilor.ixuehao.activity.city.widget.SortModel;
import com.belrilor.ixuehao.activity.job.ActivityToFragmentListener;
import com.belrilor.ixuehao.activity.job.HttpRequestManager;
import com.belrilor.ixuehao.activity.job.SearchResultDialog;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.base.BaseApplication;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ClearEditText;
import com.belrilor.ixuehao.widget.PinyinComparator;
import com.belrilor.ixuehao.widget.SideBar;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pinyin4android.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

public class CityActivity extends BaseActivity implements View.OnClickListener, ActivityToFragmentListener {
	private ImageButton backup;
	private TextView finish;
	private TextView titleTV;
	private HttpRequestManager httpRequestManager;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	/**
	 * Every city in the A–Z list with its pinyin and index letter, kept sorted by
	 * pinyinComparator; the search filter and the side bar both read it.
	 */
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private GridView hotCity;
	private ListView city_hot;
	private List<String> hotCityDataList;
	private View citySelectView;
	private TextView locationCity;
	private ImageView locationimg;
	private LinearLayout locationlay;
	private DisplayMetrics dm;
	private GridView mselectGridView;
	private HotcityAdapter hotcityadapter;
	private SelectCityAdapter mselctcityAdapter;
	public Intent mIntent;
	private String cityName = null;
	/**
	 * Read from the "isfull" extra; when true the header shows the city saved under
	 * "fulltime_city_name" instead of "city_name".
	 */
	private boolean isFull = false;

	/**
	 * Starts as the single entry "全国" (nationwide), which marks that no particular city is chosen;
	 * the add and delete helpers put it back whenever the list would become empty.
	 */
	private ArrayList<String> mcity_selected = null;
	private int MAX_CITY = 5;
	/**
	 * The finish label for n chosen cities is at index n-1, so three cities show "完成(3/5)".
	 */
	private final String textfinish[] = new String[] { "完成(1/5)", "完成(2/5)",
			"完成(3/5)", "完成(4/5)", "完成(5/5)" };

	private ProgressDialog tipDialog;
	private SearchResultDialog resultdialog;
	private String loctioncityname;

	protected void onCreate(Bundle savedInstanceState) {
		tipDialog = new ProgressDialog(this);
		tipDialog.setMessage("正在定位");
		httpRequestManager = AppManager.getAppManager().getHttpRequestManager();
		// The request is sent before the layout exists, but its callback uses adapter,
		// pinyinComparator and mcity_selected, which initView sets later in this same onCreate.
		httpRequestManager.getAllCity(new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// Expects a JSON object whose "results" member is an array of city names.
				JSONArray array = ((JSONObject) JSON.parse(response)).getJSONArray("results");
				String[] cities = JSON.toJavaObject(array, String[].class);
				SourceDateList = filledData(cities);
				if (SourceDateList == null) {
					SourceDateList = filledData(getResources().getStringArray(R.array.date));
				}
				// The new list must be sorted before it reaches the adapter, because the side bar
				// looks up section positions in the adapter's order.
				Collections.sort(SourceDateList, pinyinComparator);
				adapter.updateListView(SourceDateList, mcity_selected);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

			}
		});
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		mIntent = getIntent();
		// Read before initView, because onCreateSelectCity uses isFull to choose which saved city
		// name to show.
		isFull = mIntent.getBooleanExtra("isfull", false);
		initView();
		initseletview();
		// Tapping the search box opens the search-result dialog, and filterData fills it, instead
		// of filtering the main list in place.
		mClearEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resultdialog != null) {
					if (!resultdialog.isShowing()) {
						Intent intent = new Intent();
						intent.putStringArrayListExtra("checkedList", mcity_selected);
						resultdialog.show();
					}
				}
			}
		});
		// Stays up until onReceiveLocation dismisses it.
		tipDialog.show();
		startLocal();
		// Registers this activity in the application-wide listener list; onDestroy removes it
		// again.
		setlistener(this);
	}

	/**
	 * Must run after initView, which creates mcity_selected that this adapter is given.
	 */
	private void initseletview() {
		mselectGridView = (GridView) findViewById(R.id.selected_city);
		mselctcityAdapter = new SelectCityAdapter(this, mcity_selected);
		mselectGridView.setAdapter(mselctcityAdapter);
		mselectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Removes the tapped chip by position; if that empties the list,
				// updateselectedcity adds "全国" back before the grid redraws.
				mcity_selected.remove(position);
				adapter.updateListView(SourceDateList, mcity_selected);
				hotcityadapter.updateListView(hotCityDataList, mcity_selected);
				updateselectedcity();
				updateloctioncity();
				updatefinishtext();
			}
		});
	}

	private void initView() {
		dm = new DisplayMetrics();
		mcity_selected = new ArrayList<String>();
		mcity_selected.add("全国");
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		resultdialog = new SearchResultDialog(this);
		pinyinComparator = new PinyinComparator();
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		backup = (ImageButton) findViewById(R.id.activity_time_line_back);
		backup.setOnClickListener(this);
		finish = (TextView) findViewById(R.id.activity_complete);
		finish.setVisibility(View.VISIBLE);
		finish.setOnClickListener(this);
		this.updatefinishtext();
		titleTV = (TextView) findViewById(R.id.activity_time_line_name);
		titleTV.setText("选择城市");
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection gives -1 when no city has that letter. Otherwise 1 is
				// added because row 0 of the ListView is the header view, so adapter item k sits
				// at row k+1.
				int position = adapter.getPositionForSection(s.charAt(0));
				System.out.println(position);
				if (position != -1) {
					sortListView.setSelection(position + 1);
				} else {
					// With no match for the letter, the list scrolls back to the top.
					sortListView.setSelectionFromTop(0, 200);
				}

			}
		});
		hotCityDataList = fillHotCityData(getResources().getStringArray(R.array.hotcitys));
		hotCityDataList.remove(loctioncityname);
		// Built before sortListView is looked up, so the header is inflated without a parent and
		// gets explicit layout params: full screen width and the R.dimen.hotcity height.
		citySelectView = onCreateSelectCity();
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.addHeaderView(citySelectView);
		if (SourceDateList == null) {
			SourceDateList = filledData(getResources().getStringArray(R.array.date));
		}
		Collections.sort(SourceDateList, pinyinComparator);
		// The adapter keeps the shared selection so it can mark chosen rows.
		adapter = new SortAdapter(this, SourceDateList, mcity_selected);
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageView img = (ImageView) view.findViewById(R.id.title_rabtn);
				// Row 0 is the header, so it is skipped, and list row p maps to adapter item p-1.
				if (position != 0) {
					if (mIntent != null) {
						updateselectdate(((SortModel) adapter.getItem(position - 1)).getName());
						hotcityadapter.updateListView(hotCityDataList, mcity_selected);
						adapter.updateListView(SourceDateList, mcity_selected);
						mselctcityAdapter.updateListView(mcity_selected);
						updateloctioncity();
						updatefinishtext();
					} else {
						Intent intent = new Intent();
						updateselectdate(((SortModel) adapter.getItem(position - 1)).getName());
						hotcityadapter.updateListView(hotCityDataList, mcity_selected);
						adapter.updateListView(SourceDateList, mcity_selected);
						mselctcityAdapter.updateListView(mcity_selected);
						updateloctioncity();
						updatefinishtext();
					}
				}
			}
		});

	}

	/**
	 * Copies the array into a mutable ArrayList, because entries are later removed (the located
	 * city).
	 */
	private List<String> fillHotCityData(String[] data) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < data.length; i++) {
			list.add(data[i]);
		}
		return list;
	}

	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// The pinyin decides both the sort order and the search match.
			String pinyin = PinyinUtil.toPinyin(this, date[i]);
			// These four names get fixed pinyin so they start with "ch" and file under C. For
			// example "重庆" gets "chongqing", giving letter "C".
			if ("长治".equals(date[i])) {
				pinyin = "changzhi";
			} else if ("重庆".equals(date[i])) {
				pinyin = "chongqing";
			} else if ("长沙".equals(date[i])) {
				pinyin = "changsha";
			} else if ("长春".equals(date[i])) {
				pinyin = "changchun";
			}
			sortModel.setPinyin(pinyin);
			// The first pinyin letter, upper-cased, is the index letter; anything outside A–Z goes
			// under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	private View onCreateSelectCity() {
		View view = LayoutInflater.from(this).inflate(R.layout.city_select, sortListView, false);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(dm.widthPixels, (int) getResources().getDimension(R.dimen.hotcity));
		view.setLayoutParams(params);
		locationCity = (TextView) view.findViewById(R.id.locationing_textview);
		// The shown name falls back to the saved value and is overwritten when onReceiveLocation
		// delivers a fresh one.
		String cityName = AppManager.getAppManager().getShareManager(this).getValueByKey("city_name");
		if (isFull) {
			cityName = AppManager.getAppManager().getShareManager(this).getValueByKey("fulltime_city_name");
		}
		if (!TextUtils.isEmpty(cityName)) {
			locationCity.setText(cityName);
		}
		locationimg = (ImageView) view.findViewById(R.id.locationing_img);
		// Sets the tick on the location row from the current selection; locationimg must already
		// be looked up.
		updateloctioncity();
		locationlay = (LinearLayout) view.findViewById(R.id.locationing_layout);
		locationlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The located city toggles like any other city, and updateimgbg also sets its tick
				// directly.
				updateimgbg(locationCity.getText().toString(), locationimg);
				adapter.updateListView(SourceDateList, mcity_selected);
				mselctcityAdapter.updateListView(mcity_selected);
				hotcityadapter.updateListView(hotCityDataList, mcity_selected);
				updatefinishtext();
			}
		});
		city_hot = (ListView) view.findViewById(R.id.city_hot_list);
		hotcityadapter = new HotcityAdapter(this, hotCityDataList, mcity_selected);
		city_hot.setAdapter(hotcityadapter);
		city_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first hot-list row resets the selection to nationwide only; any other row
				// toggles that city.
				if (position == 0) {
					mcity_selected.clear();
					mcity_selected.add("全国");
					hotcityadapter.updateListView(hotCityDataList, mcity_selected);
					adapter.updateListView(SourceDateList, mcity_selected);
					mselctcityAdapter.updateListView(mcity_selected);
					updateloctioncity();
					updatefinishtext();
				} else {
					updateselectdate(hotCityDataList.get(position));
					hotcityadapter.updateListView(hotCityDataList, mcity_selected);
					adapter.updateListView(SourceDateList, mcity_selected);
					mselctcityAdapter.updateListView(mcity_selected);
					updateloctioncity();
					updatefinishtext();
				}

			}
		});
		return view;

	}

	// 点击添加或者删除数据
	public void updateselectdate(String Cname) {
		// Toggles one city in the selection. From ["全国"], tapping "北京" gives ["北京"]; tapping it
		// again empties the list, and "全国" is put back.
		if (Cname != null && Cname != "") {
			if (mcity_selected.size() < MAX_CITY) {
				if (!mcity_selected.contains(Cname)) {
					addselectedcity(Cname);
				} else {
					delselectedcity(Cname);
				}
			} else if (mcity_selected.size() == MAX_CITY) {
				if (!mcity_selected.contains(Cname) && mcity_selected.contains("全国")) {
					addselectedcity(Cname);
				} else if (!mcity_selected.contains(Cname) && !mcity_selected.contains("全国")) {
					showToast("选择城市已达上限");
				} else {
					delselectedcity(Cname);
				}
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so callers' changes show up in the activity.
	 */
	public ArrayList<String> getselectdat() {
		return mcity_selected;
	}

	public void updatefinishtext() {
		int num = mcity_selected.size();
		// Assumes the list is never empty; the add and delete helpers keep at least "全国" in it.
		finish.setText(textfinish[num - 1]);
	}

	/**
	 * Replaces the shared list with the caller's list; the adapters get the new reference through
	 * the update calls that follow.
	 */
	public void updateselectdate(ArrayList<String> list) {
		mcity_selected = list;
		adapter.updateListView(SourceDateList, mcity_selected);
		hotcityadapter.updateListView(hotCityDataList, mcity_selected);
		updateselectedcity();
		updateloctioncity();
		updatefinishtext();
	}

	public void updateselectedcity() {
		if (mcity_selected.size() == 0) {
			mcity_selected.add("全国");
		}
		mselctcityAdapter.updateListView(mcity_selected);
	}

	public void delselectedcity(String name) {
		mcity_selected.remove(name);
		if (mcity_selected.size() == 0) {
			mcity_selected.add("全国");
		}
	}

	public void addselectedcity(String name) {
		// The first real city replaces the "全国" placeholder instead of joining it.
		if (mcity_selected.size() == 1 && mcity_selected.contains("全国")) {
			mcity_selected.remove("全国");
			mcity_selected.add(name);
		} else if (mcity_selected.size() == 0) {
			mcity_selected.add("全国");
		} else {
			mcity_selected.add(name);
		}
	}

	public void updateloctioncity() {
		// Compares by the text shown on the location row, so it reflects whatever name is
		// currently displayed.
		if (mcity_selected.contains(locationCity.getText().toString())) {
			locationimg.setBackgroundResource(R.drawable.choose_city_choose_yes);
		} else {
			locationimg.setBackgroundResource(R.drawable.choose_city_choose_no);
		}
	}

	/**
	 * Uses the same toggle and limit rules as updateselectdate(String), and also sets img's
	 * background to match the result.
	 */
	public void updateimgbg(String Cname, ImageView img) {
		if (!TextUtils.isEmpty(Cname)) {
			if (mcity_selected.size() < MAX_CITY) {
				if (!mcity_selected.contains(Cname)) {
					addselectedcity(Cname);
					img.setBackgroundResource(R.drawable.choose_city_choose_yes);
				} else {
					delselectedcity(Cname);
					img.setBackgroundResource(R.drawable.choose_city_choose_no);
				}
			} else if (mcity_selected.size() == MAX_CITY) {
				if (!mcity_selected.contains(Cname) && mcity_selected.contains("全国")) {
					addselectedcity(Cname);
					img.setBackgroundResource(R.drawable.choose_city_choose_yes);
				} else if (!mcity_selected.contains(Cname) && !mcity_selected.contains("全国")) {
					showToast("选择城市已达上限");
				} else {
					delselectedcity(Cname);
					img.setBackgroundResource(R.drawable.choose_city_choose_no);
				}
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_time_line_back:
			// Back cancels with an empty result, so the caller gets no city.
			setResult(RESULT_CANCELED, new Intent());
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.activity_complete:
			// Only the first chosen city is returned, under "cityName", on the intent that started
			// this activity.
			mIntent.putExtra("cityName", mcity_selected.get(0));
			setResult(RESULT_OK, mIntent);
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}

	}

	/**
	 * Returns true as soon as some character encodes, in the platform default charset, to exactly
	 * two bytes with the first in 0x81–0xFE and the second in 0x40–0xFE. It returns false for an
	 * empty string.
	 */
	public static boolean isChineseChar(String str) {
		boolean temp = false;
		char[] ch = str.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			byte[] b = String.valueOf(ch[i]).getBytes();
			if (b.length == 2) {
				int[] tb = { b[0] & 0x0ff, b[1] & 0x0ff };
				if (tb[0] >= 0x81 && tb[0] <= 0xfe && tb[1] >= 0x40 && tb[1] <= 0xfe) {
					temp = true;
					break;
				}
			}
		}
		return temp;
	}

	public void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// An empty filter leaves the result list empty, so the dialog is cleared rather than
		// showing every city.
		if (!TextUtils.isEmpty(filterStr)) {
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				String uppercase = sortModel.getPinyin();
				// A city matches if its name contains the text, or its pinyin starts with the
				// lower-cased text; for example "cq" matches "chongqing".
				if (name.indexOf(filterStr.toString()) != -1 || name.startsWith(filterStr.toString())
						|| uppercase.startsWith(filterStr.toLowerCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		Collections.sort(filterDateList, pinyinComparator);
		resultdialog.getAdapter().updateListView(filterDateList, mcity_selected);
	}

	protected void onDestroy() {
		// The dialog is closed before the window goes away, and the listener is removed so the
		// application list does not keep this finished activity.
		if (resultdialog != null && resultdialog.isShowing()) {
			resultdialog.dismiss();
			resultdialog = null;
		}
		removeListener(this);
		super.onDestroy();
	}

	@Override
	public void setlistener(ActivityToFragmentListener listener) {
		((BaseApplication) getApplication()).listenerArray.add(listener);
	}

	@Override
	public void removeListener(ActivityToFragmentListener listener) {
		((BaseApplication) getApplication()).listenerArray.remove(listener);
	}

	@Override
	public void onActivityResultForFragment(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onReceiveLocation(String cityName, double lat, double ln) {
		tipDialog.dismiss();
		// A trailing "市" is cut off so the name matches the bundled city names, e.g. "北京市" becomes
		// "北京".
		if (cityName.endsWith("市")) {
			cityName = cityName.substring(0, cityName.lastIndexOf("市"));
		}
		loctioncityname = cityName;
		// The located city is shown on its own row, so it is taken out of the hot list to avoid
		// showing it twice.
		hotCityDataList.remove(cityName);
		hotcityadapter.updateListView(hotCityDataList, mcity_selected);
		this.cityName = cityName;
		locationCity.setText(cityName);
		updateloctioncity();
	}
}
