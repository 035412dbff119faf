/*
 * Binds a list of image URL strings to recycled image cells. Each row's ImageView is kept in a
 * ViewHolder stored as the row's tag. Images are shown through the Universal Image Loader
 * singleton with Config.headOptions. An empty string shows the default_head drawable and starts no
 * load.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TimeLineMultipleImageAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<String> mImageList = null;

    public TimeLineMultipleImageAdapter(Context context, List<String> imageList) {
        mContext = context;
        mImageList = imageList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the view asks for nothing. getItem has no such guard.
        return mImageList == null ? 0 : mImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_time_line_multiple_item, null);
            viewHolder.mContentImage = (ImageView) convertView.findViewById(R.id.activity_time_line_multiple_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The tag holds the URL this row was last bound to. The check below compares it with the
        // URL for this position.
        viewHolder.mContentImage.setTag(mImageList.get(position));
        // An empty URL never reaches the loader. The placeholder is set directly.
        if (mImageList.get(position).isEmpty()) {
            viewHolder.mContentImage.setImageResource(R.drawable.default_head);
        } else {
            if (viewHolder.mContentImage.getTag().toString().equals(mImageList.get(position))) {
                // On a miss in both the memory and disk caches, the placeholder goes in first.
                // This stops a recycled view from showing the previous row's picture while the
                // download runs. A cached image is displayed straight away.
                if (ImageLoader.getInstance().getMemoryCache().get(mImageList.get(position)) == null && ImageLoader.getInstance().getDiskCache().get(mImageList.get(position)) == null) {
                    viewHolder.mContentImage.setImageResource(R.drawable.default_head);
                    ImageLoader.getInstance().displayImage(mImageList.get(position), viewHolder.mContentImage, Config.headOptions);
                } else {
                    ImageLoader.getInstance().displayImage(mImageList.get(position), viewHolder.mContentImage, Config.headOptions);
                }
            }
        }
        return convertView;
    }

    /**
     * Holds the looked-up ImageView so findViewById runs once per inflated row, not on every bind.
     */
    static class ViewHolder {
        ImageView mContentImage;
    }
}
