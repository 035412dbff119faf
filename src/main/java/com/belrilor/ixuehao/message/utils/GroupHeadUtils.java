/*
 * Loads up to nine group-member avatars strictly one after another. For each entry it requests
 * user JSON, takes the "icon" URL from it and decodes that image through Universal Image Loader at
 * imageSize. The next request starts only from that image's completion or failure callback. When
 * the count reaches the cap, the listener receives the collected bitmaps and the id. The counter,
 * list and cap are instance fields, and getInstance returns a new object on every call, so each
 * load needs its own instance.
 */
package com.belrilor.ixuehao.message.utils;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.graphics.Bitmap;
import android.view.View;

import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupHeadUtils {

	/**
	 * Index of the next entry to request; it also counts image loads that have ended.
	 */
	private int i = 0;
	private LoadGroupHeadListener mListener;
	/**
	 * 图片的路径
	 */
	private List<String> mIcons;

	private ArrayList<Bitmap> list;

	private ImageSize imageSize;

	private int size;

	private String id;

	private GroupHeadUtils() {
		super();
	}

	public static GroupHeadUtils getInstance() {
		return new GroupHeadUtils();
	}

	/**
	 * 加载群头像 ,群的id不一定是群的id 当发出通知的时候,为了保证准确性，可以传入一个群的id来识别是那个群的头像被加载了
	 * 
	 * @param icons
	 * @param id
	 * @param listener
	 */
	public void loadGroupHead(List<String> icons, String id, ImageSize imageSize, LoadGroupHeadListener listener) {
		this.imageSize = imageSize;
		mIcons = icons;
		mListener = listener;
		this.id = id;
		list = new ArrayList<Bitmap>();
		// The cap: 12 icons give a size of 9, so only the first nine are loaded.
		this.size = (icons.size() > 9 ? 9 : icons.size());
		if (mIcons != null && mIcons.size() != 0) {
			// An empty list starts no chain, so the listener is not called.
			loader(mIcons.get(0));
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param s
	 */
	private void loader(final String s) {
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/") + s, new JsonHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				super.onSuccess(statusCode, headers, response);

				if (SchoolUtils.isSuccess(statusCode, response)) {
					try {
						ImageLoader.getInstance().loadImage(response.getString("icon"), imageSize, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								// A null bitmap is not stored but is still counted, so the list
								// can be shorter than size.
								if (loadedImage != null) {
									list.add(loadedImage);
								}

								i++;

								// Recursing from the callback keeps the loads sequential, so
								// bitmaps arrive in the same order as the icons.
								if (i == size) {
									if (mListener != null) {
										mListener.onCompleted(list, id);
									}
								} else {
									loader(mIcons.get(i));
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);

								// A failed image is counted in the same way as a successful one.
								i++;
								if (i == size && mListener != null) {
									if (mListener != null) {
										mListener.onCompleted(list, id);
									}
								} else {
									loader(mIcons.get(i));
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Receives the id given to loadGroupHead so the caller can tell which group the bitmaps belong
	 * to.
	 */
	public interface LoadGroupHeadListener {
		public void onCompleted(ArrayList<Bitmap> list, String id);
	}
}
