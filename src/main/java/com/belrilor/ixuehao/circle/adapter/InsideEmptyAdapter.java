/*
 * Gives a ListView a single placeholder row shown when a school circle has no posts. The type
 * chooses the layout and whether the message text is moved down, and tapping the empty-state image
 * opens CreatePostsActivity.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.ui.CreatePostsActivity;
import com.belrilor.ixuehao.utils.DensityUtil;

public class InsideEmptyAdapter extends BaseAdapter {

    private Context mContext;
    private int type;

    public InsideEmptyAdapter(Context context, int type) {
        mContext = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        // Always one row, no matter the type.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Types 1 and 2 share the inside-empty layout and type 3 uses the schoolmate layout. A new
        // view is inflated on every call, and convertView is ignored.
        if (type == 1 || type == 2) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_school_inside_empty_layout, null);
        } else if (type == 3) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_school_schoolmate_empty_layout, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.activity_school_no_posts_tv);
        ImageView empty = (ImageView) convertView.findViewById(R.id.activity_school_empty_posts);
        // Both layouts are expected to hold these two ids, since the views are found without
        // checking which layout was inflated.
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CreatePostsActivity.class);
                mContext.startActivity(intent);
            }
        });
        // Type 2 swaps in new params that centre the text horizontally with a 150 dp top margin,
        // converted to pixels by DensityUtil.
        if (type == 2) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, DensityUtil.dip2px(mContext, 150), 0, 0);
            text.setLayoutParams(params);
        }
        return convertView;
    }

}
