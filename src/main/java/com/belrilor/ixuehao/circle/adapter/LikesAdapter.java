/*
 * Binds a list of PostsForwardsEntity records to RecyclerView rows built from the posts_item
 * layout. Each row shows a nickname, a sex icon, the school and a head image, and the reply
 * content block is always hidden. onBindViewHolder also sets the "more" marker so it is visible
 * only on the final row. Taps on the row, the head image or the nickname all open
 * AttentionActivity for that entry's phone.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.circle.entity.PostsForwardsEntity;
import com.belrilor.ixuehao.utils.ImageLoader;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;

import java.util.List;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.ViewHolder> {
    /**
     * The caller's list is stored by reference, so the adapter renders whatever that list holds
     * when a bind runs.
     */
    protected List<PostsForwardsEntity> mDataList;
    protected ItemClickSupport.onItemClickListener listener;

    public LikesAdapter(List<PostsForwardsEntity> dataList){
        mDataList = dataList;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never reached with a null
        // mDataList.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public void onBindViewHolder(final LikesAdapter.ViewHolder holder, final int position) {
        // Hidden on every bind, so a recycled holder cannot bring back a visible content block.
        holder.mContentLayout.setVisibility(View.GONE);
        holder.mNicknameTv.setText(mDataList.get(position).getNickname());
        // Only sex value 1 picks the boy icon; every other value, including 0 or an unset field,
        // falls to the girl icon.
        if(mDataList.get(position).getSex() == 1){
            holder.mSexImg.setImageResource(R.drawable.campus_boy);
        }else{
            holder.mSexImg.setImageResource(R.drawable.campus_girl);
        }
        holder.mUpdateTv.setText(mDataList.get(position).getSchool());
        ImageLoader.load(holder.mHeadImg, mDataList.get(position).getIcon());

        // With 5 entries, only position 4 (size 5 minus 1) shows the "more" view; positions 0 to 3
        // hide it.
        if(position == mDataList.size()-1){
            holder.more.setVisibility(View.VISIBLE);
        }else{
            holder.more.setVisibility(View.GONE);
        }
        // A fresh params object with a zero top margin replaces whatever layout params the
        // recycled content text view had.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        holder.mContentTv.setLayoutParams(params);

        // Each listener captures the bind-time position, so the list index it reads is the one in
        // effect when this bind ran.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.itemView.getContext(), AttentionActivity.class);
                Bundle bundle = new Bundle();
                // The entry's phone is passed to AttentionActivity under the key "otherPhone".
                bundle.putString("otherPhone", mDataList.get(position).getPhone());
                intent.putExtras(bundle);
                holder.itemView.getContext().startActivity(intent);
            }
        });
        holder.mHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.itemView.getContext(), AttentionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("otherPhone", mDataList.get(position).getPhone());
                intent.putExtras(bundle);
                holder.itemView.getContext().startActivity(intent);
            }
        });
        holder.mNicknameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.itemView.getContext(), AttentionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("otherPhone", mDataList.get(position).getPhone());
                intent.putExtras(bundle);
                holder.itemView.getContext().startActivity(intent);
            }
        });


    }

    @Override
    public LikesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so its layout params apply, and attachToRoot is false because
        // RecyclerView attaches the row itself.
        return new LikesAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.posts_item, parent, false));
    }

    public void setonItemClickListener(ItemClickSupport.onItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Looks each child view up by id once per inflated row, so later binds reuse the references.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder{
        protected SelectableRoundedImageView mHeadImg;
        protected TextView mNicknameTv;
        protected ImageView mSexImg;
        protected TextView mUpdateTv;
        protected LinearLayout mContentLayout;
        protected TextView mContentTv;
        protected View more;

        public ViewHolder(View view) {
            super(view);
            mHeadImg = (SelectableRoundedImageView)view.findViewById(R.id.posts_item_head_img);
            mNicknameTv = (TextView)view.findViewById(R.id.posts_item_name_tv);
            mSexImg = (ImageView)view.findViewById(R.id.posts_item_sex_img);
            mUpdateTv = (TextView)view.findViewById(R.id.posts_item_update_tv);
            mContentLayout = (LinearLayout)view.findViewById(R.id.posts_item_content_layout);
            mContentTv = (TextView)view.findViewById(R.id.posts_item_reply_content_tv);
            more = view.findViewById(R.id.reply_more);
        }
    }
}
