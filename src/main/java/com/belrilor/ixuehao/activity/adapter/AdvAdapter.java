/*
 * Supplies the pages of a ViewPager banner built from a JSONArray of image descriptors. The
 * constructor initialises the ImageLoader singleton, builds the display options and copies each
 * entry's "url" into urlarray. instantiateItem then inflates one activity_home_pager page per
 * position and loads the image at the same index, with a progress bar visible while it loads. It
 * also attaches a click handler that reads that entry again to decide which screen to open. The
 * page count comes from the views list, while images and click targets are looked up by the same
 * position in imageArray, so the two are expected to line up.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告页面适配器
 *
 */
public class AdvAdapter extends PagerAdapter {
    //界面列表
    private List<View> views = null;
    private Context context;
    /**
     * Banner descriptors; each entry is read for "url", "jump", "type" and "detailsUrl", plus an
     * "action" object holding "type" and "params".
     */
    private JSONArray imageArray;
    private SQuser sqUser;

    //声明ImageLoader对象
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Holds one URL per imageArray entry at the same index; an entry whose "url" cannot be read
     * stays null.
     */
    String[] urlarray = null;
    DisplayImageOptions options;
    
    /**
     * Values compared with the JSON type fields: ACTIVITY, CIRCLE, RAKING and IMAGE against
     * action.type, and IN and OUT against the entry's own type.
     */
    public final String ACTIVITY = "activity";
    public final String CIRCLE = "circle";
    public final String RAKING = "raking";
    public final String IMAGE = "image";
    public final String IN = "in";
    public final String OUT = "out";

    public AdvAdapter(List<View> views, JSONArray imageArray, Context context) {
        this.views = views;
        this.context = context;
        this.imageArray = imageArray;
        sqUser = new SQuser(context);
        // Initialises the ImageLoader singleton with the library's default configuration before
        // this adapter calls displayImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.default_head) //设置图片下载期间显示的图片
        .showImageForEmptyUri(R.drawable.default_head) //设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.default_head)  //设置图片加载或解码过程中发生错误显示的图片
        .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
        .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
        .bitmapConfig(Bitmap.Config.RGB_565)   //加载图片的质量低的解码
        .build();

        // The array is sized to imageArray, so pager positions past its end get no image.
        urlarray = new String[imageArray.length()];
        for (int i = 0; i < imageArray.length(); i++) {
            try {
            	urlarray[i] = imageArray.getJSONObject(i).getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //销毁arg1位置的界面
    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView((View) arg2);

    }

    /**
     * The update hooks and restoreState are empty, so nothing runs around a pager update.
     */
    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        // The page count is the views list size, not the imageArray length.
        return views.size();
    }

    //初始化position位置的界面

    @Override
    public Object instantiateItem(ViewGroup arg0, final int position) {
        // Inflated against the pager without attaching; it is attached further down with addView.
        final View view = LayoutInflater.from(context).inflate(R.layout.activity_home_pager, arg0, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.home_pager_image);
        final ProgressBar share_loading = (ProgressBar) view.findViewById(R.id.home_pager_loading);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An entry whose "jump" is false ignores taps. If "jump" is missing or not
                    // boolean, the JSONException is printed and the handler carries on.
                    if (!imageArray.getJSONObject(position).getBoolean("jump")) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject imageObject = null;
                try {
                    imageObject = imageArray.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For "in" entries, the target Activity is the class named by action.params.tag,
                // resolved at run time through ComponentName; each action type passes different
                // extras.
                Intent intent = new Intent();
                try {
                    if (imageObject.getString("type").equals(IN)) {
                        if (imageObject.getJSONObject("action").getString("type").equals(ACTIVITY)) {
                            // For activity, params.id is passed as the int extra "id".
                            intent.setComponent(new ComponentName(context, imageObject.getJSONObject("action").getJSONObject("params").getString("tag")));
                            Bundle data = new Bundle();
                            data.putInt("id", imageObject.getJSONObject("action").getJSONObject("params").getInt("id"));
                            intent.putExtras(data);
                            context.startActivity(intent);
                        }else if (imageObject.getJSONObject("action").getString("type").equals(CIRCLE)) {
                            intent.setComponent(new ComponentName(context, imageObject.getJSONObject("action").getJSONObject("params").getString("tag")));
                            Bundle bundle = new Bundle();
                            // For circle, both topicsID and circleID are copied from params.
                            bundle.putInt("topicsID", imageObject.getJSONObject("action").getJSONObject("params").getInt("topicsID"));
                            bundle.putInt("circleID", imageObject.getJSONObject("action").getJSONObject("params").getInt("circleID"));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }else if (imageObject.getJSONObject("action").getString("type").equals(RAKING)) {
                            intent.setComponent(new ComponentName(context, imageObject.getJSONObject("action").getJSONObject("params").getString("tag")));
                            // For raking, params.id goes straight onto the intent as
                            // "schedule_id".
                            intent.putExtra("schedule_id", imageObject.getJSONObject("action").getJSONObject("params").getInt("id"));
                            context.startActivity(intent);
                        }else if (imageObject.getJSONObject("action").getString("type").equals(IMAGE)) {
                            intent.setComponent(new ComponentName(context, imageObject.getJSONObject("action").getJSONObject("params").getString("tag")));
                            List<String> content_url = new ArrayList<>();
                            // For image, the single detailsUrl is wrapped in a one-element list
                            // under "url", with "page" set to 0.
                            content_url.add(imageObject.getString("detailsUrl"));
                            Bundle mBundle = new Bundle();
                            mBundle.putStringArrayList("url", (ArrayList<String>) content_url);
                            mBundle.putInt("page", 0);
                            intent.putExtras(mBundle);
                            context.startActivity(intent);
                        }
                    }else if(imageObject.getString("type").equals(OUT)){
                        // "out" entries open PlaceSearchActivity with detailsUrl as "place_url";
                        // any other entry type does nothing.
                        intent.setClass(context, PlaceSearchActivity.class);
                        intent.putExtra("place_url", imageObject.getString("detailsUrl"));
                        context.startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Only positions that have a URL slot get an image load and are attached to the pager; the
        // view is returned either way.
        if (position < urlarray.length) {
            imageLoader.displayImage(urlarray[position], imageView, options,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // The progress bar is shown when loading starts and hidden again on
                            // failure or completion.
                            share_loading.setVisibility(View.VISIBLE);
                            share_loading.setClickable(false);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            share_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            share_loading.setVisibility(View.GONE);
                        }

                    });
            // The page is inserted at index 0 of the pager's children.
            arg0.addView(view, 0);
        }
        return view;
    }

    //判断obj与arg0是否创建的不同，如果不同，则不显示
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, so restoreState has nothing to read.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }
}
