/*
 * Reacts to a broadcast by getting a Baidu location fix and then asking the server whether the
 * current user qualifies for a prize draw at that position. The request path is built from the
 * school and phone that UserUtils holds, with the longitude and latitude as query parameters. A
 * response without an "errno" key is parsed with fastjson into a PrizeEntity. It is passed with
 * the coordinates to PrizeActivity after a three-second delay. Any other response only shows a
 * toast saying the post was published.
 */
package com.belrilor.ixuehao.circle.reveiver;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.ActivityBaiduLocation;
import com.belrilor.ixuehao.circle.entity.PrizeEntity;
import com.belrilor.ixuehao.circle.ui.PrizeActivity;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;

import org.apache.http.Header;
import org.json.JSONObject;

public class PrizeReceiver extends BroadcastReceiver {

	private String mPrizeUrl = null;

	@Override
	public void onReceive(final Context context, Intent intent) {

		// 先定位，再用经纬度请求抽奖信息
		new ActivityBaiduLocation(context, new ActivityBaiduLocation.LocationListener() {

			@Override
			public void getLocation(final BDLocation location) {

				double latitude = location.getLatitude();// 纬度

				double longitude = location.getLongitude();// 经度
				
				// The URL is rebuilt on every location callback, so it always uses the coordinates
				// of the fix just delivered.
				mPrizeUrl = AppContacts.url("http://203.0.113.10:8888/school/")
						+ UserUtils.getInstance(context).getSchool()
						+ "/rewards/v2/" + UserUtils.getInstance(context).getPhone() + "?longitude="
						+ longitude + "&latitude=" + latitude;

				HttpUtils.get(mPrizeUrl, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						
						super.onSuccess(statusCode, headers, response);
						
						// A non-null response that lacks "errno" counts as qualifying; any
						// response carrying that key, or a null one, only shows the toast in the
						// else branch.
						if (null != response && !response.has("errno")) {
							T.showShort(context, "恭喜您已达到抽奖要求,进入抽奖页面中,请稍后...");
							final Intent intent = new Intent(context, PrizeActivity.class);
							// The context here belongs to a receiver, not an activity, so the
							// activity must be started in a new task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("data", (Serializable)JSON.parseObject(response.toString(), PrizeEntity.class));
							
							intent.putExtra("latitude", location.getLatitude());
							intent.putExtra("longitude", location.getLongitude());
							
							// With the 3000 ms delay, the toast above appears before PrizeActivity
							// opens; the Handler posts to the looper of the thread running this
							// callback.
							new Handler().postDelayed(new Runnable() {
							    
								public void run() {
							    	context.startActivity(intent);
							    }
							}, 3000);
						}else{
							T.showShort(context, "帖子发布完成");
						}
					}
				});
			}
		}).start();
	}
}
