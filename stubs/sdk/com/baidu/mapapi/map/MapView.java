/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry serves: a plain
 * replacement that lets the app run. The map view draws no map; status, marker and location calls are
 * accepted. POI search asks the backend stand-in's place data (system property "backend.url":
 * GET <backend.url>/place/v2/search?query=..&region=..&output=json, in Baidu's web API form).
 * The map view: a plain, empty view.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
