/*
 * Binds a list of reply entities to posts_item rows, showing nickname, a sex icon, the date and
 * school line, the avatar and the reply text. A reply aimed at another user gets a "回复" prefix,
 * and that user's nickname is coloured orange. Tapping the avatar opens AttentionActivity with the
 * reply's creator passed as "otherPhone". Rows are recycled through a ViewHolder kept in each row
 * view's tag.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.utils.ActivityUtils;
import com.belrilor.ixuehao.circle.entity.PostsReplysEntity;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.utils.ImageLoader;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;

import java.util.List;

/**
 * 
 * 帖子列表 Adapter
 * 
 */
public class ReplyAdapter extends BaseAdapter {

	protected List<PostsReplysEntity> mDataList;
	protected View mBottomView;
	protected ItemClickSupport.onItemClickListener listener;
	protected String starter;

	public ReplyAdapter(List<PostsReplysEntity> dataList, String starter) {
		this.mDataList = dataList;
		this.starter = starter;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int i) {
		// getView reads entities straight from mDataList by position, so getItem and getItemId are
		// not used in binding.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup viewGroup) {
		ViewHolder holder;
		// The parent is passed with attachToRoot false so the row gets the parent's layout params
		// without being added twice. The holder is cached in the tag so recycled rows skip the
		// findViewById lookups.
		if (convertView == null ) {
			convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.posts_item,viewGroup, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mNicknameTv.setText(mDataList.get(position).getNickname());
		// Only the value 1 shows the boy icon; 0 or any other value falls to the girl icon.
		if(mDataList.get(position).getSex() == 1){
			holder.mSexImg.setImageResource(R.drawable.campus_boy);
		}else{
			holder.mSexImg.setImageResource(R.drawable.campus_girl);
		}
		holder.mUpdateTv.setText(ActivityUtils.changeDate(mDataList.get(position).getCreated_at())+"  "+mDataList.get(position).getSchool());
		ImageLoader.load(holder.mHeadImg,mDataList.get(position).getIcon());
		// A reply_to object whose id is 0 counts as no target, so the plain content is shown.
		if(mDataList.get(position).getReply_to() !=null && mDataList.get(position).getReply_to().getId()!= 0){
			Spannable span = new SpannableString(SmileUtils.getSmiledText(holder.mContentTv.getContext(),
					"回复"+mDataList.get(position).getReply_to().getNickname()+":"+mDataList.get(position).getContent()));
			// The span starts after the two-character "回复" prefix and covers the nickname. For
			// example, the nickname "Amy" colours offsets 2 to 5, which is "Amy" before the colon.
			span.setSpan(new ForegroundColorSpan(viewGroup.getContext().getResources().getColor(R.color.orange)),2,mDataList.get(position).getReply_to().getNickname().length()+2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			holder.mContentTv.setText(span, TextView.BufferType.SPANNABLE);
		}else{
			holder.mContentTv.setText(mDataList.get(position).getContent());
		}

		// The listener is set again on every bind, so a recycled row opens the creator at its
		// current position. The list is read at click time, not at bind time.
		final ViewHolder clickHolder = holder;
		clickHolder.mHeadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(clickHolder.mHeadImg.getContext(), AttentionActivity.class);
				Bundle extras = new Bundle();
				extras.putString("otherPhone", mDataList.get(position).getCreator());
				intent.putExtras(extras);
				clickHolder.mHeadImg.getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		protected SelectableRoundedImageView mHeadImg;
		protected TextView mNicknameTv;
		protected ImageView mSexImg;
		protected TextView mUpdateTv;
		protected TextView mContentTv;
		protected LinearLayout mRootLayout;

		/**
		 * Looks up each child view once per inflated row; getView then only sets values on these
		 * references.
		 */
		public ViewHolder(View view) {
			mHeadImg = (SelectableRoundedImageView) view.findViewById(R.id.posts_item_head_img);
			mNicknameTv = (TextView) view.findViewById(R.id.posts_item_name_tv);
			mSexImg = (ImageView)view.findViewById(R.id.posts_item_sex_img);
			mUpdateTv = (TextView)view.findViewById(R.id.posts_item_update_tv);
			mContentTv = (TextView)view.findViewById(R.id.posts_item_reply_content_tv);
			mRootLayout = (LinearLayout) view.findViewById(R.id.posts_item_root_layout);
		}
	}
}
