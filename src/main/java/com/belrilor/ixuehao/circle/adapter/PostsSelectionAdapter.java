/*
 * Shows rows built from posts_selection_item_layout, one for each title and image resource pair.
 * The row count is the length of the shorter array. Each bind sets the image and title, sends taps
 * to the optional listener, and sizes the row. The row for the last title gets a fixed 80 by 85 dp
 * size with a 10 dp left padding. Every other row gets back the layout params and paddings that
 * its ViewHolder recorded when it was inflated.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;

public class PostsSelectionAdapter extends RecyclerView.Adapter<PostsSelectionAdapter.ViewHolder> {

    protected String[] mTitles;
    protected int[] mResoureces;
    protected ItemClickSupport.onItemClickListener listener;

    public PostsSelectionAdapter(String[] mTitles, int[] mResoureces){
        this.mTitles = mTitles;
        this.mResoureces = mResoureces;
    }

    @Override
    public int getItemCount() {
        // Taking the minimum keeps both arrays in range when their lengths differ. With 5 titles
        // and 4 images, 4 rows are shown.
        return mTitles==null || mResoureces==null?
                0 : Math.min(mTitles.length,mResoureces.length);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.image.setImageResource(mResoureces[position]);
        holder.text.setText(mTitles[position]);

        // The listener is checked when the click happens, so a listener set after binding still
        // receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                listener.onItemClick(holder.itemView,holder,position);
            }
        });

        // The last row is judged by the length of the titles array; with 5 titles that is position
        // 4. Sizes go through dip2px, so 80 dp becomes 240 px on a screen with density 3.
        if(position == mTitles.length-1){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(holder.layout.getContext(),80),DensityUtil.dip2px(holder.layout.getContext(),85));
            holder.layout.setLayoutParams(params);
            holder.layout.setPadding(DensityUtil.dip2px(holder.layout.getContext(),10),0,0,0);
            holder.text.setPadding(0,0,0,0);
        } else {
            // Holders are recycled, so a holder that once showed the last row would keep its 80 by
            // 85 dp size and padding unless the recorded defaults are put back here.
            int[] p = holder.defaultPadding;
            holder.layout.setLayoutParams(holder.defaultParams);
            holder.layout.setPadding(p[0],p[1],p[2],p[3]);
            holder.text.setPadding(p[4],p[5],p[6],p[7]);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.posts_selection_item_layout, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public SelectableRoundedImageView image;
        public TextView text;
        public RelativeLayout layout;
        /**
         * Captured in the constructor before any bind. The last-row branch installs a new params
         * object instead of mutating this one, so the object stays usable for restoring.
         */
        final ViewGroup.LayoutParams defaultParams;
        final int[] defaultPadding;

        public ViewHolder(View view) {
            super(view);
            image = (SelectableRoundedImageView)view.findViewById(R.id.posts_selection_item_img);
            text = (TextView)view.findViewById(R.id.posts_selection_item_tv);
            layout = (RelativeLayout) view.findViewById(R.id.posts_selection_item_layout);
            defaultParams = layout.getLayoutParams();
            // Order is layout left, top, right, bottom, then text left, top, right, bottom.
            // onBindViewHolder reads indices 0 to 3 for the layout and 4 to 7 for the text.
            defaultPadding = new int[]{layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(), layout.getPaddingBottom(),
                    text.getPaddingLeft(), text.getPaddingTop(), text.getPaddingRight(), text.getPaddingBottom()};
        }
    }

    public void setOnItemClickListener(ItemClickSupport.onItemClickListener l) {
        listener = l;
    }
}
