/*
 * A full-screen, swipeable viewer for a list of image URLs, with a "current/total" caption.
 * onCreate reads the "url" list and the starting "page" from the extras, installs ViewPagerAdapter
 * and jumps to that page, and onPageSelected keeps the caption in step. Each page first tries a
 * larger variant of its image and falls back to the given URL on failure. All pages share one
 * progress dialog field, cp. Without a network, only a toast is shown and the pager is never set
 * up.
 */
package com.belrilor.ixuehao.activity.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.ImageViewPager;
import com.belrilor.ixuehao.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;

public class ImageDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	private TextView pageText;
	private ImageViewPager viewPager;
	private Bundle bundle;
	private ArrayList<String> mImgList;
	private int page;
	/**
	 * A single dialog shared by all pages: the previous one is dismissed before a new one is
	 * shown, so at most one is open.
	 */
	private ColaProgress cp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_details);
		if(NetWorkUtil.isNetworkAvailable(this)) {
			pageText = (TextView) findViewById(R.id.page_text);
			viewPager = (ImageViewPager) findViewById(R.id.view_pager);
			if(getIntent() != null) {
				bundle = getIntent().getExtras();
			}
			if(bundle != null) {
				mImgList = bundle.getStringArrayList("url");
				page = bundle.getInt("page", 0);
				if(mImgList != null){
				// The caption is one-based, so page 2 of 5 images shows "3/5".
				pageText.setText((page + 1) + "/" + mImgList.size());
				}
			}
			ViewPagerAdapter adapter = new ViewPagerAdapter();
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(this);
			// The adapter is set before setCurrentItem so that the jump has items to land on.
			viewPager.setCurrentItem(page);
		} else {
			showToast("请检查您的网络");
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int currentPage) {
		pageText.setText((currentPage + 1) + "/" + mImgList.size());
	}
	
	class ViewPagerAdapter extends PagerAdapter{

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final String url = mImgList.get(position);
			View view = LayoutInflater.from(ImageDetailsActivity.this).inflate(R.layout.activity_zoom_image_layout, null);
			final PhotoView zoomImageView = (PhotoView) view.findViewById(R.id.zoom_image_view);
			String big_url = url;
			// The large-image URL replaces the last four characters with "_big.jpg", so
			// ".../a.jpg" becomes ".../a_big.jpg"; a URL shorter than four characters is used
			// unchanged.
			if (url.length() >= 4 && !TextUtils.isEmpty(url)) {
				big_url = url.substring(0, url.length() - 4) + "_big.jpg";
			} 
			final String s = big_url;
			ImageLoader.getInstance().displayImage(big_url, zoomImageView, Config.posterOptions,
					new ImageLoadingListener() {
							
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The dialog appears only when the disc cache has no file for the
							// large URL and the memory-cache lookup also returns null, so cached
							// images show without it.
							if(ImageLoader.getInstance().getDiscCache().get(s)== null && 
									ImageLoader.getInstance().getMemoryCache().get("url")== null){
								if (cp != null) {
									cp.dismiss();
								}
								cp = ColaProgress.show(ImageDetailsActivity.this,"加载中",true,false,null);
								}
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								
							if (cp != null) {
								cp.dismiss();
								}
							// On failure, the original URL loads into the same view without this
							// listener, so no dialog or tap handler follows.
							ImageLoader.getInstance().displayImage(url, zoomImageView);
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
							if (cp != null) {
								cp.dismiss();
								}
							// A tap closes the viewer only after a successful load.
							zoomImageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AppManager.getAppManager().finishActivity();
								}
								});
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
					        if (cp != null) {
							cp.dismiss();
							}
							}
						},new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {
						if (cp != null) {
							// Integer percentage: 512 of 2048 bytes shows "25%".
							cp.setMessage("加载中 "+current * 100 / total + "%");
						}
								
							}
						});
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return mImgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			// instantiateItem returns the page view itself, so an identity check matches each page
			// to its view.
			return view == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			// Removes the page view when the pager drops that position.
			container.removeView(view);
		}
	}

}
