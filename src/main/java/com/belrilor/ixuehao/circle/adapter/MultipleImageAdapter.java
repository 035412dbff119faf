/*
 * Supplies a grid with one ImageView per ImagePiece, in list order, drawing each piece's bitmap.
 * getCount reports the list size, so the grid only asks getItem and getView for positions inside
 * the list.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.utils.ImagePiece;

import java.util.List;

/**
 * 广告图切成的小块，按顺序显示在网格里
 */
public class MultipleImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImagePiece> mPieces;

    public MultipleImageAdapter(Context context, List<ImagePiece> pieces) {
        mContext = context;
        mPieces = pieces;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pieces, so an adapter built before the pieces exist shows an
        // empty grid instead of failing.
        return mPieces == null ? 0 : mPieces.size();
    }

    @Override
    public Object getItem(int position) {
        return mPieces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is, so only a null convertView triggers an inflate; the
        // image view is then looked up again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_time_line_multiple_item, null);
        }
        ((ImageView) convertView.findViewById(R.id.activity_time_line_multiple_image))
                .setImageBitmap(mPieces.get(position).bitmap);
        return convertView;
    }
}
