/*
 * Wraps a Baidu LocationClient configured for high-accuracy positioning with addresses, gcj02
 * coordinates and a 2000 ms scan interval. Every constructor runs initLocationOption, which
 * registers the internal BDListener. That listener forwards each result to the optional
 * LocationListener and stops the client after the first GPS, network or offline fix. Callers must
 * call start() to begin receiving results.
 */
package com.belrilor.ixuehao.activity.ui;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class ActivityBaiduLocation {
	private BDLocationListener listener;
	private LocationClient client;

	private LocationListener mLocationListener;
	public static ActivityBaiduLocation instance = null;
	 
	public void setmLocationListener(LocationListener locationListener) {
		this.mLocationListener = locationListener;
	}

	public interface LocationListener {
		public void getLocation(BDLocation location);
	}
	
	public ActivityBaiduLocation(Context context,LocationListener locationListener) {
		mLocationListener = locationListener;
		client = new LocationClient(context);
		initLocationOption();
	}
	
	private ActivityBaiduLocation(Context context) {
		client = new LocationClient(context);
		initLocationOption();
	}
	
	/**
	 * Lazily creates one shared instance, so only the first caller's context is used and later
	 * contexts are ignored.
	 */
	public static ActivityBaiduLocation getInstance(Context context) {
		if(instance == null) {
			instance = new ActivityBaiduLocation(context);
		}
		return instance;
	}

	public ActivityBaiduLocation(Context context,BDLocationListener locationListener){
		client = new LocationClient(context);
		initLocationOption();
		// The external listener is registered after the internal one, so both receive each result.
		client.registerLocationListener(locationListener);
		
	}

	public void initLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		option.setScanSpan(2000);
		client.setLocOption(option);
		listener = new BDListener();
		client.registerLocationListener(listener);
	}
	public void start(){
		client.start();
	}


	class BDListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every callback is forwarded, including null or failed results, before the stop
			// check.
			if(mLocationListener != null){
				mLocationListener.getLocation(location);
			}
			// Any other location type leaves the client running, so it keeps retrying at the scan
			// interval.
			if(location != null && (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation)){
				onStopLocation();
			}
		}

	}

	public void onStopLocation(){
		client.stop();
	}
}
