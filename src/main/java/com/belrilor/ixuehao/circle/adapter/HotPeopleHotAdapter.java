/*
 * Pages groups of people in a ViewPager: each page is a horizontal list built from one inner list
 * of mPeopleList, showing round avatars sized from the screen width. Tapping an avatar opens
 * AttentionActivity with that person's phone under "otherPhone". instantiateItem inflates a new
 * page for each call and adds it to the container, and destroyItem removes it.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.circle.entity.PostsForwardsEntity;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.widget.ActivityHorizontalListView;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotPeopleHotAdapter extends PagerAdapter {
    private Context mContext = null;
    /**
     * Overwritten by every instantiateItem call, so it only holds the most recently created page.
     */
    private View view = null;
    private List<List<PostsForwardsEntity>> mPeopleList = null;

    public HotPeopleHotAdapter(Context context, List<List<PostsForwardsEntity>> peopleList) {
        this.mContext = context;
        this.mPeopleList = peopleList;
    }

    @Override
    public int getCount() {
        return mPeopleList == null ? 0 : mPeopleList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Kept because the click callback's own position parameter shadows the page position and
        // would give the avatar index instead.
        final int groupIndex = position;
        view = LayoutInflater.from(mContext).inflate(
                R.layout.activity_school_outside_header_hot_people_item, null);
        ActivityHorizontalListView horizontalScrollListView = (ActivityHorizontalListView) view
                .findViewById(R.id.activity_school_hot_people_img);
        // The strip height is one sixth of the screen width, for example 1080 / 6 = 180 px on a
        // 1080 px-wide screen.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth(mContext)/6);
        horizontalScrollListView.setLayoutParams(lp);
        // The inner adapter gets the group size and index instead of the list, and reads entries
        // from mPeopleList when it draws.
        horizontalScrollListView.setAdapter(new adapter(mPeopleList.get(position).size(), position));
        horizontalScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(mContext,AttentionActivity.class);
                Bundle bundle = new Bundle();
                // groupIndex picks the page's group and position picks the tapped avatar in it.
                bundle.putString("otherPhone", mPeopleList.get(
                        groupIndex).get(position).getPhone());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        // The page must be added to the container here, because the ViewPager shows only what
        // instantiateItem attaches.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Row adapter for one page: size sets the avatar count and index picks the group in
     * mPeopleList.
     */
    class adapter extends BaseAdapter {
        int size;
        int index;

        public adapter(int size, int index) {
            super();
            this.size = size;
            this.index = index;
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null; the data is reached through index and position inside getView
            // and the click handler.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_people_item, null);
            YuanImageView head = (YuanImageView) view
                    .findViewById(R.id.activity_people_item_image);
            RelativeLayout layout = (RelativeLayout) view
                    .findViewById(R.id.activity_people_item_layout);
            // Each cell is screen width / 5 minus 20 px wide and screen width / 6 tall, so a 1080
            // px screen gives 196 by 180 px.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext)/5-20,ScreenUtils.getScreenWidth(mContext)/6);
            layout.setLayoutParams(lp);
            // A null entry or null icon leaves the freshly inflated head image without a picture
            // load.
            if (mPeopleList.get(index).get(position) != null
                    && mPeopleList.get(index).get(position).getIcon() != null) {
                ImageLoader.getInstance().displayImage(
                        mPeopleList.get(index).get(position).getIcon(),
                        head, Config.headOptions);
            }
            return view;
        }

    }
}
