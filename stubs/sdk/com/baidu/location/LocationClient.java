/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service that no registry serves:
 * a plain replacement that lets the app run. The position comes from a setting (system properties
 * location.province, location.city, location.district, location.addr, location.lat, location.lng);
 * without them it is one fixed campus place: 北京市 海淀区, 39.99 N 116.31 E.
 * start() hands one fix to every registered listener on the main thread, unless stop() comes first.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation(option.isNeedAddress);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		started = true;
		mainHandler.removeCallbacks(deliver);
		mainHandler.post(deliver);
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(deliver);
	}

	static BDLocation currentLocation(boolean withAddress) {
		boolean campus = System.getProperty("location.city") == null; // the default place
		String city = System.getProperty("location.city", "北京市");
		String province = System.getProperty("location.province", campus ? "北京市" : city);
		String district = System.getProperty("location.district", campus ? "海淀区" : "");
		String addr = System.getProperty("location.addr", province.equals(city) ? city + district : province + city + district);
		double lat = Double.parseDouble(System.getProperty("location.lat", "39.99"));
		double lng = Double.parseDouble(System.getProperty("location.lng", "116.31"));
		return withAddress ? new BDLocation(lat, lng, province, city, addr) : new BDLocation(lat, lng, null, null, null);
	}
}
