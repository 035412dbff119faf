/*
 * Backs a ViewPager of advertisement banners: views gives the page count, while mDataList gives
 * each page's image url and click target. instantiateItem inflates a new page each time and sizes
 * its image to the screen width by one sixth of it. It then loads the picture through the shared
 * ImageLoader and attaches a click handler. The handler bumps the ad's click count through
 * SQLiteDao, then acts on the click url's prefix. In the shown code, views is read only for its
 * size.
 */
package com.belrilor.ixuehao.activity.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.bean.FeeResponseBean;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.Html5GameActivity;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FeeAdvAdapter extends PagerAdapter {
	public final String ACTIVITY="activity";
	public final String CIRCLE="circle";
	public final String RAKING="raking";
	public final String IMAGE="image";
    public final String IN="in";
    public final String OUT="out";
	private Context context;
	private List<View> views = null;
	private List<FeeResponseBean> mDataList;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private SQLiteDao dao;
	/**
	 * Decode size handed to loadImage; the on-screen size comes from the layout params set in
	 * instantiateItem.
	 */
	ImageSize imageSize;

	/**
	 * @param views
	 *            传入的视图
	 * @param list
	 *            传来的数据列表
	 * @param context
	 * @param dao
	 */
	public FeeAdvAdapter(List<View> views, List<FeeResponseBean> list, Context context, SQLiteDao dao) {
		this.views = views;
		this.context = context;
		this.mDataList = list;
		// Initialises the shared ImageLoader singleton with a default configuration every time an
		// adapter is constructed.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		this.dao = dao;
        imageSize = new ImageSize(600, 100); // 宽600px，高100px
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		// Removes only pages whose position is below the size of views.
		if (position < views.size()) {
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public void finishUpdate(View container) {

	}

	/** 返回的是视图的数量 */
	@Override
	public int getCount() {
		// Page count comes from views, not mDataList; instantiateItem attaches a page only when
		// its position also exists in mDataList.
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated against the container for layout params, but not attached (false), so it can be
		// added explicitly further down.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_home_pager, container, false);
		final ImageView imageView = (ImageView) view.findViewById(R.id.home_pager_image);
		// Height is one sixth of the width: a 1080 px wide screen gives a 1080×180 box, and FIT_XY
		// stretches the bitmap to fill it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(context),
				ScreenUtils.getScreenWidth(context) / 6);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		final ProgressBar share_loading = (ProgressBar) view.findViewById(R.id.home_pager_loading);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The ad id is cast to int for the lookup. The stored click count is incremented
                // and written back with the position and the unchanged display count. This runs
                // before the url is inspected, so every tap is counted.
                FeeBean info = dao.getFeeInfo((int)mDataList.get(position).getAd_id());
                info.setClicks(info.getClicks() + 1);
			dao.setFeeInfo(mDataList.get(position).getAd_id(), position,info.getClicks(),info.getDisplays());
		// The text before the first colon picks the target: http or https, game or topic. Any other
		// prefix, or a url with no colon, only records the click.
		if (mDataList.get(position).getClick_url().indexOf(":")>-1) {

    		if (mDataList.get(position).getClick_url().substring(0, mDataList.get(position).getClick_url().indexOf(":")).equals("http")
    				|| mDataList.get(position).getClick_url().substring(0, mDataList.get(position).getClick_url().indexOf(":")).equals("https")) {
    			Intent intent = new Intent(context, PlaceSearchActivity.class);
    			intent.putExtra("place_url", mDataList.get(position).getClick_url());
    			context.startActivity(intent);

			} else if (mDataList.get(position).getClick_url().substring(0, mDataList.get(position).getClick_url().indexOf(":")).equals("game")) {

					if (mDataList.get(position).getClick_url().substring(mDataList.get(position).getClick_url().indexOf(":")+1,mDataList.get(position).getClick_url().length()).indexOf(":")>1) {
						Intent intent = new Intent(context, Html5GameActivity.class);
						intent.putExtra("name", "愤怒的小红帽");
						intent.putExtra("url", mDataList.get(position).getClick_url().substring(5));
						context.startActivity(intent);
					} else {
						final String id = mDataList.get(position).getClick_url().substring(mDataList.get(position).getClick_url().indexOf(":") + 1, mDataList.get(position).getClick_url().length());
						// The id from the url is appended to the address returned by
						// AppContacts.url.
						String url = AppContacts.url("http://203.0.113.10:8888/common/object/")+id;
						// Asynchronous: the game opens only when a non-null JSON response arrives.
						// A missing key throws JSONException, which is logged, and nothing opens.
						HttpUtils.get(url, new JsonHttpResponseHandler("UTF-8") {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								if (response != null) {
									try {
										Intent intent = new Intent(FeeAdvAdapter.this.context, Html5GameActivity.class);
										intent.putExtra("name", response.getString("title"));
										intent.putExtra("url", response.getString("url"));
										intent.putExtra("pic", response.getString("pic"));
										intent.putExtra("share", response.getString("share"));
										intent.putExtra("id",id);
										FeeAdvAdapter.this.context.startActivity(intent);
									}catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						});
					}
				} else if (mDataList.get(position).getClick_url().substring(0, mDataList.get(position).getClick_url().indexOf(":")).equals("topic")) {
					Intent intent = new Intent(context, PostsActivity.class);
					// substring(6) drops "topic:", so "topic:15" yields 15; a non-numeric rest
					// makes parseInt throw NumberFormatException inside the click handler.
					String id = mDataList.get(position).getClick_url().substring(6,mDataList.get(position).getClick_url().length());
					intent.putExtra("id",Integer.parseInt(id));
					context.startActivity(intent);
				}

			}
			}
		});
		// Without data for this position, the page is returned without an image load and without
		// being added to the container.
		if(position < mDataList.size()){
			imageLoader.loadImage(mDataList.get(position).getUrl(), imageSize, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					share_loading.setVisibility(View.GONE);
					imageView.setImageBitmap(loadedImage);
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
					// The spinner is shown while the image loads and hidden once it completes,
					// when the bitmap is set.
					share_loading.setVisibility(View.VISIBLE);
					share_loading.setClickable(false);
				}
			});

			container.addView(view, 0);
		}
		return view;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {

		// The key object returned by instantiateItem is the page view itself, so identity
		// comparison is enough.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {

		// Nothing is saved, and restoreState ignores what it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}
}
