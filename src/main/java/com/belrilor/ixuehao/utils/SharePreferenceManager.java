/*
 * Reads and writes app settings in the private "IXueHao" preferences file: city names and
 * coordinates for the main location, for the full-time search and for the user's own position,
 * plus first-run flags. isShowDialog saves the current position under the "me" keys and returns a
 * prompt only when the city differs from the saved one, and getDistanceFromXtoY computes a
 * great-circle value from two coordinate pairs.
 */
package com.belrilor.ixuehao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceManager {
	private SharedPreferences preferences;
	public static final String CITYNAME = "city_name";
	public static final String CITY_LAT = "city_lat";
	public static final String CITY_LN = "city_ln";
	public static final String FULLTIME_CITYNAME = "fulltime_city_name";
	public static final String FULLTIME_CITY_LAT = "fulltime_city_lat";
	public static final String FULLTIME_CITY_LN = "fulltime_city_ln";
	public static final String FULLTIME_JOBTYPE = "fulltime_jobtype";
	public static final String FULLTIME_COMPANYTYPE = "fulltime_companytype";
	public static final String FULLTIME_FIRST = "fulltime_first";
	
	public SharePreferenceManager(Context context) {
		preferences = context.getSharedPreferences("IXueHao",
				Context.MODE_PRIVATE);
	}
	
	/**
	 * 全日制保存搜索条件，"不限"保存为空字符串
	 * 
	 * @param cityName
	 * @param jobType
	 * @param companyType
	 * @return
	 */
	public boolean saveFullSearchCondition(String cityName, String jobType, String companyType) {
		// jobType is trimmed only for the comparison and stored untrimmed, and a null jobType
		// throws; companyType is compared as is.
		jobType = "不限".equals(jobType.trim()) ? "" : jobType;
		companyType = "不限".equals(companyType)? "" : companyType;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(FULLTIME_CITYNAME, cityName);
		edit.putString(FULLTIME_JOBTYPE, jobType);
		edit.putString(FULLTIME_COMPANYTYPE, companyType);
		// A separate editor commits this flag at once, before the search fields are committed
		// below.
		preferences.edit().putBoolean(FULLTIME_FIRST, false).commit();
		return edit.commit();
	}
	
	
	
	public boolean saveFullLocation(String cityName, double lat, double ln) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(FULLTIME_CITYNAME, cityName);
		// Both coordinates must be nonzero; otherwise only the city name is saved and earlier
		// coordinates remain.
		if (lat != 0 && ln != 0) {
			edit.putString(FULLTIME_CITY_LAT, String.valueOf(lat));
			edit.putString(FULLTIME_CITY_LN, String.valueOf(ln));
		}
		return edit.commit();
	}
	
	public boolean saveLocation(String cityName, double lat, double ln) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(CITYNAME, cityName);
		if (lat != 0 && ln != 0) {	
			edit.putString(CITY_LAT, String.valueOf(lat));
			edit.putString(CITY_LN, String.valueOf(ln));
			// isfirst turns false only once a location with nonzero coordinates is saved.
			preferences.edit().putBoolean("isfirst", false).commit();
		}
		return edit.commit();
	}
	
	public boolean saveMyLocation(String cityName, double lat, double ln) {
		SharedPreferences.Editor edit = preferences.edit();
		// Keys get a "me" suffix, e.g. "city_nameme", so they never overwrite the main location.
		edit.putString(CITYNAME+"me", cityName);
		edit.putString(CITY_LAT+"me", String.valueOf(lat));
		edit.putString(CITY_LN+"me", String.valueOf(ln));
		return edit.commit();
	}

	public String getValueByKey(String key) {
		return preferences.getString(key, "");
	}
	
	public boolean getBooleanValueByKey(String key, boolean defValue){
		return preferences.getBoolean(key, defValue);
	}
	
	public boolean isFirst(){
		return preferences.getBoolean("isfirst", true);
	}

	public String isShowDialog(String cityName, double lat,
			double ln) {
		String dialog = "";
		String olderCity = preferences.getString(CITYNAME, "");
		
		saveMyLocation(cityName, lat, ln);

		// Missing coordinates default to "0"; the distance result is discarded, so only the city
		// comparison decides the dialog.
		double la = Double.parseDouble(preferences.getString(CITY_LAT, "0"));
		double lnn = Double.parseDouble(preferences.getString(CITY_LN, "0"));
		getDistanceFromXtoY(lat, ln, la, lnn);
		if(!cityName.equals(olderCity)){
			dialog = "系统定位到您在"+cityName+"，并不在校内，需要切换至"+cityName+"吗？";
		}
		return dialog;
	}
	
	/**
	 * 返回地球上任意两点间的距离
	 */
	public static double getDistanceFromXtoY(double lat_a, double lng_a,
			double lat_b, double lng_b) {
		double pk = 57.2940041824623;

		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;

		// t1 + t2 equals cos a1 · cos b1 · cos(a2 − b2), the spherical law of cosines; for
		// identical points the sum is 1 and the result 0, and rounding above 1 makes Math.acos
		// return NaN.
		double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
		double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
		double t3 = Math.sin(a1) * Math.sin(b1);
		double tt = Math.acos(t1 + t2 + t3);

		return 6366000 * tt;
	}

	public void saveValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
