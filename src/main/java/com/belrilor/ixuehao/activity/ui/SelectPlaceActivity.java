/*
 * Lets the user pick a place through a text box and a map. Typing asks MyTask for suggestions from
 * the Baidu place suggestion URL, and the returned rows fill the list. cityList and addressList
 * hold each row's city and name at the same index as the list row. Choosing a row, an address
 * passed in by the caller, or a first press of submit runs a Baidu POI city search. The listener
 * then moves the map to the first hit and records its coordinates. isSelect skips one suggestion
 * request after the code writes the text itself, and isSearch makes the next submit press return
 * address, city and coordinates to the caller.
 */
package com.belrilor.ixuehao.activity.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.PlaceAdapter;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPlaceActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
	private Button mSelecePlaceSubmit;
	private ClearEditText placeAuto; // 输入框
	private PoiSearch poiSearch;
	private ListView listView;
	private MapView mMapView;
	private BaiduMap baiduMap;
	private ArrayList<SpannableStringBuilder> mList;
	private ArrayList<String> cityList;     // 存城市
	private ArrayList<String> addressList;  // 存地点
	private PlaceAdapter adapter;
	private String address=null;      	// 地点
	private String LONGTITUDE=null;     // 经度
	private String LATITUDE=null;     	// 纬度
	private String city =null;	// 城市
	private BitmapDescriptor currentMarker;
	/**
	 * Raised just before the code writes into placeAuto, so the onTextChanged call that follows
	 * skips the suggestion request and lowers the flag again.
	 */
	private boolean isSelect =false ; // 判断更新数据前是否选择过了
	/**
	 * Once true, the submit button returns the result instead of searching. A row click or the
	 * first submit press sets it, and nothing here sets it back to false.
	 */
	private boolean isSearch =false ; // 判断是否是以及提交了Button
	 // 覆写父类的方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注意该方法要再setContentView方法之前实现
        try{

        // Any exception from SDK initialization is swallowed, so setup goes on to the layout
        // either way.
        SDKInitializer.initialize(getApplicationContext());
        } catch(Exception e) {
        	
        }
        setContentView(R.layout.activity_select);
        placeAuto=(ClearEditText) findViewById(R.id.auto);
        placeAuto.addTextChangedListener(this);//注册监听
        mMapView=(MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);// 隐藏放大缩小的图标
        baiduMap=mMapView.getMap();
        baiduMap.setMapType(1);
        baiduMap.setMyLocationEnabled(true);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(18f).build());
        baiduMap.setMapStatus(mapStatusUpdate);
        mList =new ArrayList<SpannableStringBuilder>();
        cityList =new ArrayList<String>();
        addressList =new ArrayList<String>();
        poiSearch=PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(listener);
        adapter=new PlaceAdapter(this, mList);
        listView=(ListView) findViewById(R.id.place_value);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        mSelecePlaceSubmit=(Button) findViewById(R.id.activity_select_place_submit);
        mSelecePlaceSubmit.setOnClickListener(this);
        // Without a network only a toast is shown, so an address passed in by the caller is
        // neither shown nor searched.
        if(NetWorkUtil.isNetworkAvailable(this))
        {
        	initLocationData();
        }else
        {
        	showToast("请检查您的网络");
        }
    }
    
    /**
     * When the launching intent has extras, fills the box with the "address" extra, keeps the
     * "city" extra and searches that address in that city so the map shows it. isSelect is raised
     * first because setText fires onTextChanged, and the flag makes that call skip the suggestion
     * request.
     */
    private void initLocationData() {
    	if(getIntent().getExtras()!=null)
    	{
    		Bundle bundle=getIntent().getExtras();
    		isSelect=true;
    		placeAuto.setText(bundle.getString("address"));
    		placeAuto.setSelection(bundle.getString("address").length());
    		city =bundle.getString("city");
    		poiSearch.searchInCity(new PoiCitySearchOption().city(
                            bundle.getString("city"))
                            .keyword(bundle.getString("address")));
    	}
				
	}
	// 监听事件
 	OnGetPoiSearchResultListener listener=new OnGetPoiSearchResultListener() {
			
			@Override
			public void onGetPoiResult(PoiResult result) {
				// A null or empty result leaves the map, LATITUDE and LONGTITUDE unchanged, so
				// backResult returns whatever coordinates were stored earlier, or null.
				if(result!=null && result.getAllPoi()!=null && !result.getAllPoi().isEmpty())
	            {
					baiduMap.clear();
					List<PoiInfo> data=result.getAllPoi();
					// Only the first POI is used; it becomes the my-location point, drawn with the
					// icon_gcoding marker in NORMAL mode.
					MyLocationData locData=new MyLocationData.Builder().direction(100).
							latitude(data.get(0).location.latitude).longitude(data.get(0).location.longitude).build();
					baiduMap.setMyLocationData(locData);
					currentMarker = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_gcoding);
					MyLocationConfiguration config = new MyLocationConfiguration(
							MyLocationConfiguration.LocationMode.NORMAL, false, currentMarker);
					baiduMap
							.setMyLocationConfigeration(config);
					LatLng ll = new LatLng(data.get(0).location.latitude,data.get(0).location.longitude);
					// Coordinates are kept as decimal strings because backResult passes them on as
					// string extras.
					LATITUDE=data.get(0).location.latitude+"";
					LONGTITUDE=data.get(0).location.longitude+"";
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					baiduMap.animateMapStatus(u);
	            }
			}
			
			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
			}
		};

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every text change empties the suggestion list first; only a finished MyTask fills it
		// again.
		mList.clear();
		adapter.notifyDataSetChanged();
		if(!TextUtils.isEmpty(placeAuto.getText().toString().trim()))	
	  {
			// Text the code sets itself (prefill or row click) arrives with isSelect true, and
			// that one change is used up here without a request.
			if(isSelect)
			{
				isSelect=false;
			}else{
				if (NetWorkUtil.isNetworkAvailable(this))
				{
				MyTask myTask=new MyTask(placeAuto.getText().toString().trim());
				// The raw, untrimmed text is URL-encoded into the query, and the region parameter
				// is left open so MyTask can append the city.
				myTask
						.execute(AppContacts.url("http://api.map.baidu.com/place/v2/suggestion?query=")
								+ android.net.Uri.encode(s.toString()) + "&region=");
				}
				isSelect=false;
			}
		}else
		{
			  // Clearing the box also clears address, though backResult reads it again from the
			  // box.
			  address="";
		      mList.clear();
		      adapter.notifyDataSetChanged();
		}
	}
	// 地点选项被点击时调用
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any click enables submit and applies the row; isSelect is set so the setText below
		// is skipped once.
		isSearch=true;
		isSelect=true;
		{
		// onPostExecute fills cityList, addressList and mList together, so the same position picks
		// the matching city and name.
		city=cityList.get(position);
		address=addressList.get(position);
		// The box shows city and name joined with no separator, and backResult later returns that
		// joined text as the address.
		placeAuto.setText(city+address);
		placeAuto.setSelection((city+address).length());
		poiSearch.searchInCity(new PoiCitySearchOption().city(
                city)
                .keyword(address));
		mList.clear();
		adapter.notifyDataSetChanged();
		isSearch=true;
		mSelecePlaceSubmit.setText("确定");
		}
	}
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Releases the map view and the POI search together with the activity.
	        mMapView.onDestroy();
	        poiSearch.destroy();
	        baiduMap=null;
	    }
	    
	    @Override
	    protected void onPause() {
	        super.onPause();
	        // Forwards pause to the map view; onResume below is its pair.
	        mMapView.onPause();
	    }
	    
	    @Override
	    protected void onResume() {
	        super.onResume();
	        mMapView.onResume();
	    }
	    // 将地点存在并且返回上一Activity页面
		public void backResult()
		{
			 // The returned address is the current box text, not the chosen row's name, so after a
			 // row click it is city plus name.
			 address=placeAuto.getText().toString().trim();
			Intent intent=getIntent();
			if(!TextUtils.isEmpty(address))
			{
			// The flag is true when an address is present and false when the box is empty.
			intent.putExtra("empty", true);
			}else{
				intent.putExtra("empty", false);
			}
			intent.putExtra("address", address);
			intent.putExtra("city", city);
			// Both coordinates are null until a POI search has returned a hit.
			intent.putExtra("latitude", LATITUDE);
			intent.putExtra("longtitude", LONGTITUDE);
			setResult(RESULT_OK, intent);
			// The result goes on the launching intent, which keeps any extras it arrived with,
			// before AppManager.finishActivity is called.
			AppManager.getAppManager().finishActivity();
		}
		
		/**
		 * 直接输入地址时的请求地址，返回地点
		 */
	class MyTask extends AsyncTask<String, Void, String> {
		String s;

		public MyTask(String s) {
			this.s = s;
		}

		@Override
		protected String doInBackground(String... params) {
			String result=null;
			// Appends the current city name to the region parameter, or the fixed value 131 when
			// no city is known yet, then asks for JSON output.
			if(city!=null)
			{
				result=HttpUtils.getJsonValueFronNet(params[0]+city+"&output=json&ak=YOUR_BAIDU_AK");
			}else
			{
				result=HttpUtils.getJsonValueFronNet(params[0]+"131"+"&output=json&ak=YOUR_BAIDU_AK");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject json;
			try {
				// A null body leaves the lists as onTextChanged left them, which is empty.
				if (result != null) {
					json = new JSONObject(result);
					mList.clear();
					cityList.clear();
					addressList.clear();
					adapter.notifyDataSetChanged();
					// The lists are cleared before the status check, so any message other than ok
					// leaves them empty. A missing field throws JSONException, which is only
					// printed.
					if (json.getString("message").equals("ok")) {
						JSONArray array = json.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							SpannableStringBuilder sb=new SpannableStringBuilder();
							String addressJson = array.getJSONObject(i).getString("name");
							sb.append(addressJson);
							// Each row is the name followed by two spaces and then city plus
							// district in grey; for name A, city B and district C the row reads "A
							// BC", with the spaces and BC grey.
							String cityJson="  "+array.getJSONObject(i).getString("city")+array.getJSONObject(i).getString("district");
							 SpannableString ss = new SpannableString(cityJson);
							 ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ADADAD")), 0,cityJson.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							 sb.append(ss);
							// Only city and name are kept for each row; the district is shown but
							// never returned.
							cityList.add(array.getJSONObject(i).getString("city"));
							addressList.add(array.getJSONObject(i).getString("name"));
							mList.add(sb);
						}
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// When no city is known, 北京 is used both for the search and as the returned city.
		city=(city==null)? "北京":city;
		   // A first press with isSearch false only searches the typed text and relabels the
		   // button. A later press, or any press after a row click, calls backResult.
		   if(isSearch)
		   {
			   switch (v.getId()) {
				case R.id.activity_select_place_submit:
					backResult();
					break;

				default:
					break;
				}
		   }else
			{
				mList.clear();
				adapter.notifyDataSetChanged();
				isSearch = true;
				mSelecePlaceSubmit.setText("确定");
				poiSearch.searchInCity(new PoiCitySearchOption().city(city)
						.keyword(placeAuto.getText().toString().trim()));
			}
	}
}
