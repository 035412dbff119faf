/*
 * Sends a place search to the Baidu Maps app when it is installed, and otherwise opens
 * PlaceSearchActivity on a web geocoder page for the address. Both public address methods build
 * the same intents. Each call checks the installed packages through isAvilible and then takes one
 * of three paths: an app search scoped by city name, an app search with a fixed region value, or
 * the in-app web page. A URISyntaxException while parsing the intent URI is only printed, so
 * nothing opens in that case.
 */
package com.belrilor.ixuehao.activity.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class DetailsToBaiDuMap {
	
	/**
	 * Created on the first getInstance call and reused afterwards; the class holds no other state.
	 */
	public static DetailsToBaiDuMap mDetailsToBaiDuMap;
	
	/**
	 *  单例模式
	 */
	public static DetailsToBaiDuMap getInstance() {
		if(mDetailsToBaiDuMap == null) {
			mDetailsToBaiDuMap = new DetailsToBaiDuMap();
		}
		return mDetailsToBaiDuMap;
	}
	
	/**
	 *  判断是否安装百度地图
	 * @param context
	 * @param pckName
	 * @return
	 */
	public static boolean isAvilible(Context context, String pckName) {
		// Collects the name of every installed package and checks whether pckName is among them; a
		// null package list yields false.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(pckName);
	}
	
	/**
	 *  活动跳转百度地图传递地址信息,得到地图信息标签式搜索地址信息到百度地图
	 * @param context
	 * @param cityName
	 * @param address
	 */
	public void getAddressToMapPromoter(Context context,String cityName,String address) {
		if (isAvilible(context, "com.baidu.BaiduMap")) 
		{
				if (cityName != null) {
					try {
						// The region drops the last character of cityName, so a name of n
						// characters sends its first n-1 characters.
						Intent mAddressIntent = Intent.getIntent("intent://map/place/search?query="+address
						+"&region="+ cityName.substring(0,(cityName.length()-1))
						+ "&src=ActivityDemo#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						context.startActivity(mAddressIntent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}

				} else {
					try {
						// With no city name the search uses the fixed region value written into
						// the URI.
						Intent mAddressIntent = Intent.getIntent("intent://map/place/search?query="+address
								+ "&region=131&src=ActivityDemo#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
								context.startActivity(mAddressIntent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			} else {
				// When the app is missing, the geocoder URL, passed through AppContacts.url,
				// reaches PlaceSearchActivity in the "place_url" extra.
				String url  = AppContacts.url("http://api.map.baidu.com/geocoder?address=")+address+"&output=html&src=ixuehao";
				Intent intent = new Intent(context,PlaceSearchActivity.class);
				intent.putExtra("place_url", url);
				context.startActivity(intent);
			    }
	     }
	
	/**
	 *  活动跳转百度地图传递地址信息,得到地图信息具体坐标地址到百度地图
	 * @param context
	 * @param cityName
	 * @param address
	 */
	public void getAddressToMap(Context context,String cityName,String address) {
    	// Makes the same decision and builds the same intents as getAddressToMapPromoter: an
    	// installed app gets a place search, and otherwise the web geocoder page opens.
    	if (isAvilible(context, "com.baidu.BaiduMap")) 
		{
			if (cityName != null) {
				try {
					Intent mAddressIntent = Intent.getIntent("intent://map/place/search?query="+address
					+"&region="+ cityName.substring(0,(cityName.length()-1))
					+ "&src=ActivityDemo#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					context.startActivity(mAddressIntent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

			} else {
				try {
					Intent mAddressIntent = Intent.getIntent("intent://map/place/search?query="+address
							+ "&region=131&src=ActivityDemo#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							context.startActivity(mAddressIntent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		} else {
			String url  = AppContacts.url("http://api.map.baidu.com/geocoder?address=")+address+"&output=html&src=ixuehao";
			Intent intent = new Intent(context,PlaceSearchActivity.class);
			intent.putExtra("place_url", url);
			context.startActivity(intent);
		    }
     }
}
