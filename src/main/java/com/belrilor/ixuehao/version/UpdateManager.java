/*
 * Checks for a newer app build and offers to download it. hasUpdate fetches the version info
 * asynchronously, caches the raw JSON in SPUtils, parses it into mUpdateBean and tells the
 * listener whether that version is newer than the installed one; any failure or an errno field
 * reports false. update() reads mUpdateBean, so it does nothing until a successful check has run,
 * and its confirm button hands the package address to the system DownloadManager.
 */
package com.belrilor.ixuehao.version;

import org.apache.http.Header;
import org.json.JSONObject;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.NetConfig;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.utils.SPUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * 检查新版本：取服务器上的版本信息（同时存入 SPUtils "update_info"），按数字逐段比较版本号；
 * update() 提示更新内容，确认后交给系统下载安装包。
 */
public class UpdateManager {

	public interface UpdateListener {
		void hasUpdate(boolean hasUpdate);
	}

	private final Context mContext;
	/**
	 * Set only by a successful check and kept across calls; update() reads it.
	 */
	private UpdateBean mUpdateBean;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** 异步检查，结果交给 listener */
	public void hasUpdate(final UpdateListener listener) {
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				boolean newer = false;
				// A response with an errno field counts as a server error: nothing is cached or
				// parsed and the listener gets false.
				if (response != null && !response.has("errno")) {
					SPUtils.put(mContext, "update_info", response.toString());
					mUpdateBean = JSON.parseObject(response.toString(), UpdateBean.class);
					// Example: server 1.10 against installed 1.9 compares 10 with 9 at the second
					// segment, so newer is true; an equal or older version gives false.
					newer = compareVersion(mUpdateBean.getVersion_name(), currentVersion()) > 0;
				}
				listener.hasUpdate(newer);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Both failure overloads report no update, whether the error body came as JSON or
				// as text.
				listener.hasUpdate(false);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				listener.hasUpdate(false);
			}
		};
		HttpUtils.get(NetConfig.UpdateInfo, handler);
	}

	/** 显示更新提示 */
	public void update() {
		if (mUpdateBean == null) {
			return;
		}
		final Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
		dialog.setContentView(R.layout.version_update);
		((TextView) dialog.findViewById(R.id.update_title_tv)).setText("发现新版本 " + mUpdateBean.getVersion_name());
		((TextView) dialog.findViewById(R.id.update_content_tv)).setText(mUpdateBean.getDescription());
		dialog.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				download(mUpdateBean.getUrl());
			}
		});
		dialog.show();
	}

	private void download(String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType("application/vnd.android.package-archive");
		request.setTitle(mContext.getString(R.string.app_name));
		// The notification stays visible while downloading and after completion, where the file
		// can be opened.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		dm.enqueue(request);
	}

	private String currentVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// With "0" as the installed version, any server version with a non-zero segment counts
			// as newer.
			return "0";
		}
	}

	/**
	 * 按 "." 分段逐段比较数字（1.10 大于 1.9，1.0 等于 1），非数字部分按 0 计。
	 * @return 正数：a 较新；0：相同；负数：b 较新
	 */
	static int compareVersion(String a, String b) {
		// A null version becomes zero segments and so compares equal to "0".
		String[] pa = a == null ? new String[0] : a.trim().split("\\.");
		String[] pb = b == null ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// Missing segments count as 0. Example: 1.2 against 1.2.1 gives 1=1, 2=2, then 0
			// against 1, so the result is -1.
			long va = i < pa.length ? number(pa[i]) : 0;
			long vb = i < pb.length ? number(pb[i]) : 0;
			if (va != vb) {
				return va > vb ? 1 : -1;
			}
		}
		return 0;
	}

	private static long number(String part) {
		try {
			// Trimming lets " 2" parse as 2; a segment beyond the long range also fails to parse
			// and becomes 0.
			return Long.parseLong(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
