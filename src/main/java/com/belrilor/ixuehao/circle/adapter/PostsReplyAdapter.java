/*
 * Binds a list of reply entities to RecyclerView rows inflated from posts_item, one row per reply.
 * onCreateViewHolder inflates a row and its ViewHolder looks up the child views once;
 * onBindViewHolder then fills them from the entity at that position: nickname, sex icon, date plus
 * school, avatar, an optional first picture, and text with smileys that highlights the replied-to
 * nickname. Tapping the picture opens PostsImageActivity with that single image, tapping the
 * avatar opens AttentionActivity for the reply's creator, and row taps go to the listener given
 * through setOnItemClickListener.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.utils.ActivityUtils;
import com.belrilor.ixuehao.circle.entity.PostsReplysEntity;
import com.belrilor.ixuehao.circle.ui.PostsImageActivity;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.utils.ImageLoader;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class PostsReplyAdapter extends RecyclerView.Adapter<PostsReplyAdapter.ViewHolder> {
    /**
     * Held by reference, so the caller's later changes to the list show up once the adapter is
     * notified. getItemCount tolerates null, but onBindViewHolder expects a non-null list.
     */
    protected List<PostsReplysEntity> mDataList;
    protected View mBottomView;
    protected ItemClickSupport.onItemClickListener listener;
    /**
     * Size handed to ImageLoader.load for each reply's first picture; it is built once and shared
     * by every row.
     */
    protected ImageSize imageSize;

    protected String starter;

    public PostsReplyAdapter(List<PostsReplysEntity> dataList,String starter) {
        this.mDataList = dataList;
        this.starter = starter;

        imageSize = new ImageSize(150,150);

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called in that case.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mNicknameTv.setText(mDataList.get(position).getNickname());
        if(mDataList.get(position).getSex()==1){
            holder.mSexImg.setImageResource(R.drawable.campus_boy);
        }else {
            holder.mSexImg.setImageResource(R.drawable.campus_girl);
        }
        holder.mUpdateTv.setText(ActivityUtils.changeDate(mDataList.get(position).getCreated_at())+"  "+mDataList.get(position).getSchool());
        ImageLoader.load(holder.mHeadImg, mDataList.get(position).getIcon());
        // Resets the recycled image view to the default drawable before the new picture is
        // requested, so a reused row does not keep showing the previous reply's picture.
        holder.mContentImg.setImageResource(R.drawable.default_head);
        // getPics() must not be null. Only element 0 is displayed, however many pictures the reply
        // has.
        if(mDataList.get(position).getPics().size() != 0){
            holder.mContentImg.setVisibility(View.VISIBLE);
            ImageLoader.load(holder.mContentImg,mDataList.get(position).getPics().get(0), imageSize, Config.headOptions);
            holder.mContentImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(holder.mContentImg.getContext(),PostsImageActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<String> posterList = new ArrayList<>();
                    // The viewer receives a one-element list holding just the displayed picture,
                    // together with code 0.
                    posterList.add(mDataList.get(position).getPics().get(0));
                    bundle.putInt("code",0);
                    bundle.putStringArrayList("imagelist",posterList);
                    intent.putExtras(bundle);
                    holder.mContentImg.getContext().startActivity(intent);
                }
            });

        }else{
            holder.mContentImg.setVisibility(View.GONE);
        }
        // A reply_to with a non-zero id marks a reply to another user, and the text is built as
        // "回复" + nickname + ":" + content. The orange span starts at 2 because "回复" is two
        // characters. With the nickname "Tom", the span covers offsets 2 to 5, which is exactly
        // "Tom".
        if(mDataList.get(position).getReply_to()!=null && mDataList.get(position).getReply_to().getId()!=0){
            holder.mContentTv.setVisibility(View.VISIBLE);
            Spannable span = new SpannableString(SmileUtils.getSmiledText(holder.mContentTv.getContext(),
                    "回复"+mDataList.get(position).getReply_to().getNickname()+":"+mDataList.get(position).getContent()));
            span.setSpan(new ForegroundColorSpan(holder.itemView.getContext().getResources().getColor(R.color.orange)),2,2+mDataList.get(position).getReply_to().getNickname().length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.mContentTv.setText(span, TextView.BufferType.SPANNABLE);
        }else if(mDataList.get(position).getContent().isEmpty()){
            holder.mContentTv.setVisibility(View.GONE);
        }
        else{
            holder.mContentTv.setVisibility(View.VISIBLE);
            holder.mContentTv.setText(SmileUtils.getSmiledText(holder.mContentTv.getContext(),mDataList.get(position).getContent()),
                    TextView.BufferType.SPANNABLE);
        }

        if(position == mDataList.size()-1){
            holder.more.setVisibility(View.GONE);
        }else{
            holder.more.setVisibility(View.GONE);
        }

        // The listener is read at bind time, so rows bound before setOnItemClickListener get no
        // row click until they are bound again. The callback receives the position captured at
        // bind.
        if(listener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    listener.onItemClick(holder.itemView,holder,position);
                }
            });
        }

        // The creator value is passed under the "otherPhone" key, which is the same key the
        // Clickable span uses.
        holder.mHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.mHeadImg.getContext(),AttentionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("otherPhone",mDataList.get(position).getCreator());
                intent.putExtras(bundle);
                holder.mHeadImg.getContext().startActivity(intent);

            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself, while the parent
        // still supplies the layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.posts_item, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        protected SelectableRoundedImageView mHeadImg;
        protected TextView mNicknameTv;
        protected ImageView mSexImg;
        protected TextView mUpdateTv;
        protected TextView mContentTv;
        protected View more;
        protected ImageView mContentImg;
        protected LinearLayout mRootLayout;
        protected LinearLayout mMoreLayout;

        public ViewHolder(View view){
            super(view);
            mHeadImg = (SelectableRoundedImageView)view.findViewById(R.id.posts_item_head_img);
            mNicknameTv = (TextView) view.findViewById(R.id.posts_item_name_tv);
            mSexImg = (ImageView)view.findViewById(R.id.posts_item_sex_img);
            mUpdateTv = (TextView)view.findViewById(R.id.posts_item_update_tv);
            mContentTv = (TextView)view.findViewById(R.id.posts_item_reply_content_tv);
            mRootLayout = (LinearLayout) view.findViewById(R.id.posts_item_root_layout);
            more = view.findViewById(R.id.reply_more);
            mContentImg = (ImageView)view.findViewById(R.id.posts_item_reply_content_img);
            mMoreLayout = (LinearLayout) view.findViewById(R.id.posts_item_content_layout);
        }
    }



    /**
     * Rows pick this listener up only when they are next bound; see onBindViewHolder.
     */
    public void setOnItemClickListener(ItemClickSupport.onItemClickListener l) {
        listener = l;
    }

    /**
     * A text span whose tap opens AttentionActivity with the given value under "otherPhone", using
     * the context that was captured at construction.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        Context context;
        String phone;

        public Clickable(Context context,String phone) {
            this.context = context;
            this.phone =phone;
        }
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context,AttentionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("otherPhone",phone);
            intent.putExtras(bundle);
            context.startActivity(intent);

        }
    }
}
