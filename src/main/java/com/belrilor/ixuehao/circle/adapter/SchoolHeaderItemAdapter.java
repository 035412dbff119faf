/*
 * Feeds a header list that shows at most the first five posts, each row showing the post's reason
 * text and an official badge when its school field equals OFFICE.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;

import java.util.List;

public class SchoolHeaderItemAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<PostsDetailsEntity> mPostsDetailsEntityList = null;
    public static final String OFFICE = "office";

    public SchoolHeaderItemAdapter(Context context, List<PostsDetailsEntity> postsDetailsList) {
        mContext = context;
        mPostsDetailsEntityList = postsDetailsList;
    }

    @Override
    public int getCount() {
        // Caps the row count at five: 8 entries give 5, 3 entries give 3, and a null list gives 0.
        int count = 5;
        if (mPostsDetailsEntityList == null) {
            count = 0;
        } else if (mPostsDetailsEntityList.size() <= 5) {
            count = mPostsDetailsEntityList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // No cap check here, so positions past five still index the full list.
        return mPostsDetailsEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_school_header_item, null);
        TextView mContentTv = (TextView) view.findViewById(R.id.activity_school_header_item_top_content);
        ImageView mOfficialImg = (ImageView) view.findViewById(R.id.activity_school_header_item_whether_official);
        mContentTv.setText(mPostsDetailsEntityList.get(position).getReason());
        // The badge appears only on an exact, case-sensitive match with OFFICE.
        if (mPostsDetailsEntityList.get(position).getSchool().equals(OFFICE)) {
            mOfficialImg.setVisibility(View.VISIBLE);
        } else {
            mOfficialImg.setVisibility(View.GONE);
        }
        return view;
    }
}
