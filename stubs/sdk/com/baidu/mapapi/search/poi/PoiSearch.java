/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry serves: a plain
 * replacement that lets the app run. The map view draws no map; status, marker and location calls are
 * accepted. POI search asks the backend stand-in's place data (system property "backend.url":
 * GET <backend.url>/place/v2/search?query=..&region=..&output=json, in Baidu's web API form).
 * Runs each search on its own thread and hands the result to the listener on the main thread.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile OnGetPoiSearchResultListener listener;
	private volatile boolean destroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(final PoiCitySearchOption option) {
		if (option == null || option.keyword == null || option.city == null) {
			return false;
		}
		new Thread("poi-search") {
			@Override
			public void run() {
				final PoiResult result = new PoiResult(search(option));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						OnGetPoiSearchResultListener l = listener;
						if (!destroyed && l != null) {
							l.onGetPoiResult(result);
						}
					}
				});
			}
		}.start();
		return true;
	}

	public void destroy() {
		destroyed = true;
	}

	private static List<PoiInfo> search(PoiCitySearchOption option) {
		String server = System.getProperty("backend.url");
		if (server == null || server.isEmpty()) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			URL url = new URL(server.replaceAll("/+$", "") + "/place/v2/search?query=" + encode(option.keyword)
					+ "&region=" + encode(option.city) + "&output=json");
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != 200) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			JSONArray results = json.optInt("status", -1) == 0 ? json.optJSONArray("results") : null;
			if (results == null || results.length() == 0) {
				return null;
			}
			List<PoiInfo> pois = new ArrayList<PoiInfo>();
			for (int i = 0; i < results.length(); i++) {
				JSONObject item = results.getJSONObject(i);
				PoiInfo poi = new PoiInfo();
				JSONObject location = item.optJSONObject("location");
				if (location != null) {
					poi.location = new LatLng(location.optDouble("lat"), location.optDouble("lng"));
				}
				pois.add(poi);
			}
			return pois;
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String encode(String value) throws java.io.UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}
}
