/*
 * Binds school-message notifications to list rows, using one layout for forwards and likes and
 * another for replies. Each entry of mDataList is a map holding an Integer under "type" and an
 * entity under "bean". getItemViewType reduces that type to a view type, and getView uses it to
 * pick the layout and the holder class. Holders are cached in the row's tag, so every branch
 * resets the visibility of each view it touches before filling it.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.utils.ActivityUtils;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.entity.PostsForwardsEntity;
import com.belrilor.ixuehao.circle.entity.PostsReplysEntity;
import com.belrilor.ixuehao.circle.entity.SchoolMessageForwardsEntity;
import com.belrilor.ixuehao.circle.entity.SchoolMessageLikesEntity;
import com.belrilor.ixuehao.circle.entity.SchoolMessageReplysEntity;
import com.belrilor.ixuehao.utils.ImageLoader;
import com.belrilor.ixuehao.widget.YuanImageView;

import java.util.List;
import java.util.Map;

public class SchoolMessageListAdapter extends BaseAdapter{
	private Context mContext = null;
	private List<SchoolMessageForwardsEntity> mSchoolMessageForwardsList = null;
	private List<SchoolMessageReplysEntity> mSchoolMessageReplysList = null;
	/**
	 * The "bean" class must match "type": type 2 is cast to SchoolMessageLikesEntity, type 1 to
	 * SchoolMessageReplysEntity, and type 0 to SchoolMessageForwardsEntity. A mismatch throws
	 * ClassCastException in getView.
	 */
	private List<Map<Object,Object>> mDataList = null;
	/**
	 * getViewTypeCount returns this value, while getItemViewType only yields 0, 1 or 2, so every
	 * type stays below the count as ListView requires.
	 */
	private final int COUNT = 6;
	
	public SchoolMessageListAdapter(Context context,List<SchoolMessageForwardsEntity> forwardsList,List<SchoolMessageReplysEntity> replysList,List<Map<Object,Object>> datas){
		mContext = context;
		mSchoolMessageForwardsList = forwardsList;
		mSchoolMessageReplysList = replysList;
		mDataList = datas;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, but getItem, getItemViewType and getView assume a non-null
		// list.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Types 0 and 2 both map to view type 0 because forwards and likes share a layout. Type 1
		// maps to 1, and any other value maps to 2. For example, a like (type 2) gives 0. The
		// (int) cast unboxes an Integer, so a missing "type" key throws NullPointerException.
		return ((int)mDataList.get(position).get("type") == 0 || (int)mDataList.get(position).get("type") == 2) ? 
		                            0 : (((int)mDataList.get(position).get("type") == 1)?1:2);
	}

	@Override
	public int getViewTypeCount() {
		return COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView only recycles a convertView into a row of the same view type, which keeps the
		// holder casts valid.
		if(getItemViewType(position) == 0){
			ForwardViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_school_massage_forwards_text, null);
				holder = new ForwardViewHolder();
				holder.head = (YuanImageView)convertView.findViewById(R.id.activity_school_message_head);
				holder.name = (TextView)convertView.findViewById(R.id.activity_school_message_name);
				holder.content = (TextView)convertView.findViewById(R.id.activity_school_message_reply_content);
				holder.time = (TextView)convertView.findViewById(R.id.activity_school_message_reply_time);
				holder.postsText = (TextView)convertView.findViewById(R.id.activity_school_message_posts_content_text);
				holder.postsImage = (ImageView)convertView.findViewById(R.id.activity_school_message_posts_content_image);
				holder.normalLayout = (RelativeLayout)convertView.findViewById(R.id.activity_school_message_normal);
				holder.deleteLayout = (RelativeLayout)convertView.findViewById(R.id.activity_school_message_delete);
				holder.imageView = (ImageView)convertView.findViewById(R.id.actiity_school_message_forward_img);
				// Keeps the forward icon that came with the inflated layout. A like row swaps in
				// campus_praise, and a recycled view that later shows a forward needs the original
				// icon put back.
				holder.forwardIcon = holder.imageView.getDrawable();
				convertView.setTag(holder);
			}else{
				holder = (ForwardViewHolder)convertView.getTag();
			}
			// Type 2 is a like. It reuses the forward layout with the praise icon and no message
			// text.
			if((int)mDataList.get(position).get("type") == 2){
				holder.normalLayout.setVisibility(View.VISIBLE);
				holder.deleteLayout.setVisibility(View.GONE);
				holder.imageView.setImageResource(R.drawable.campus_praise);
				PostsDetailsEntity topic = ((SchoolMessageLikesEntity)mDataList.get(position).get("bean")).getTopic();
				PostsForwardsEntity like = ((SchoolMessageLikesEntity)mDataList.get(position).get("bean")).getLike();
				long timer = ((SchoolMessageLikesEntity)mDataList.get(position).get("bean")).getDate();
				// A post with pictures shows only its first picture as a thumbnail. A post with no
				// pictures shows its text instead.
				if(topic.getPics().size() == 0){
					holder.postsText.setVisibility(View.VISIBLE);
					holder.postsImage.setVisibility(View.GONE);
					holder.postsText.setText(topic.getContent());
				}else{
					holder.postsText.setVisibility(View.GONE);
					holder.postsImage.setVisibility(View.VISIBLE);
					holder.postsImage.setTag(topic.getPics().get(0));
					ImageLoader.load(holder.postsImage,topic.getPics().get(0));
				}
				// Sex 1 gets the man colour, and every other value gets the woman colour. The same
				// rule is repeated for forwards and replies.
				if(like.getSex() == 1){
					holder.name.setTextColor(mContext.getResources().getColor(R.color.man));
				}else{
					holder.name.setTextColor(mContext.getResources().getColor(R.color.woman));
				}
				holder.name.setText(like.getNickname());
				holder.content.setVisibility(View.GONE);
				// The like date is a long, so it is converted to a String for changeDate. Forwards
				// and replies pass their created_at strings directly.
				holder.time.setText(ActivityUtils.changeDate(String.valueOf(timer)));
				ImageLoader.load(holder.head, like.getIcon());
			}else{
				holder.imageView.setImageDrawable(holder.forwardIcon);
				PostsDetailsEntity origin = ((SchoolMessageForwardsEntity)mDataList.get(position).get("bean")).getOrigin();
				PostsDetailsEntity forward = ((SchoolMessageForwardsEntity)mDataList.get(position).get("bean")).getForward();
				// A forward id of 0 switches to the delete layout. The normal layout is hidden, so
				// its stale contents are left untouched.
				if(forward.getId() == 0){
					holder.normalLayout.setVisibility(View.GONE);
					holder.deleteLayout.setVisibility(View.VISIBLE);
				}else{
					holder.normalLayout.setVisibility(View.VISIBLE);
					holder.deleteLayout.setVisibility(View.GONE);
					if(origin.getPics().size() == 0){
						holder.postsText.setVisibility(View.VISIBLE);
						holder.postsImage.setVisibility(View.GONE);
						holder.postsText.setText(origin.getContent());
					}else{
						holder.postsText.setVisibility(View.GONE);
						holder.postsImage.setVisibility(View.VISIBLE);
						holder.postsImage.setTag(origin.getPics().get(0));
						ImageLoader.load(holder.postsImage,origin.getPics().get(0));
					}
					if(forward.getSex() == 1){
						holder.name.setTextColor(mContext.getResources().getColor(R.color.man));
					}else{
						holder.name.setTextColor(mContext.getResources().getColor(R.color.woman));
					}
					holder.name.setText(forward.getNickname());
					// An empty forward text hides the content view, so only the name, post preview
					// and time show.
					if(forward.getForward_content().isEmpty()){
						holder.content.setVisibility(View.GONE);
					}else{
						holder.content.setVisibility(View.VISIBLE);
						holder.content.setText(forward.getForward_content());
					}
					holder.time.setText(ActivityUtils.changeDate(forward.getCreated_at()));
					ImageLoader.load(holder.head, forward.getIcon());
				}
			}
		}else if(getItemViewType(position) == 1){
			ReplyViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_school_massage_reply_to_text, null);
				holder = new ReplyViewHolder();
				holder.head = (YuanImageView)convertView.findViewById(R.id.activity_school_message_head);
				holder.name = (TextView)convertView.findViewById(R.id.activity_school_message_name);
				holder.content = (TextView)convertView.findViewById(R.id.activity_school_message_reply_content);
				holder.time = (TextView)convertView.findViewById(R.id.activity_school_message_reply_time);
				holder.postsText = (TextView)convertView.findViewById(R.id.activity_school_message_posts_content_text);
				holder.postsImage = (ImageView)convertView.findViewById(R.id.activity_school_message_posts_content_image);
				holder.replyLayout = (LinearLayout)convertView.findViewById(R.id.activity_school_message_reply_content_layout);
				holder.replyUserContent = (TextView)convertView.findViewById(R.id.activity_school_message_reply_user_content);
				holder.normalLayout = (RelativeLayout)convertView.findViewById(R.id.activity_school_message_normal);
				holder.deleteLayout = (RelativeLayout)convertView.findViewById(R.id.activity_school_message_delete);
				convertView.setTag(holder);
			}else{
				holder = (ReplyViewHolder)convertView.getTag();
			}
			PostsDetailsEntity topic  = ((SchoolMessageReplysEntity)mDataList.get(position).get("bean")).getTopic();
			PostsReplysEntity reply = ((SchoolMessageReplysEntity)mDataList.get(position).get("bean")).getReply();
			// A reply id of 0 shows the delete layout in the same way as a forward with id 0.
			if(reply.getId() == 0){
				holder.normalLayout.setVisibility(View.GONE);
				holder.deleteLayout.setVisibility(View.VISIBLE);
			}else{
				holder.normalLayout.setVisibility(View.VISIBLE);
				holder.deleteLayout.setVisibility(View.GONE);
				if(reply.getSex() == 1){
					holder.name.setTextColor(mContext.getResources().getColor(R.color.man));
				}else{
					holder.name.setTextColor(mContext.getResources().getColor(R.color.woman));
				}
				if(topic.getPics().size() == 0){
					holder.postsText.setVisibility(View.VISIBLE);
					holder.postsImage.setVisibility(View.GONE);
					holder.postsText.setText(topic.getContent());
				}else{
					holder.postsText.setVisibility(View.GONE);
					holder.postsImage.setVisibility(View.VISIBLE);
					holder.postsImage.setTag(topic.getPics().get(0));
					ImageLoader.load(holder.postsImage,topic.getPics().get(0));
				}
				// A non-zero reply_to id means the reply answers another user. The text becomes
				// "回复" + nickname + ": " + content. The span starts at 2 because "回复" is two
				// characters. For nickname "Li", "回复Li: ok" colours indices 2 and 3, since the
				// span end is exclusive.
				if(reply.getReply_to().getId()!=0){
					holder.replyLayout.setVisibility(View.VISIBLE);
					holder.content.setVisibility(View.GONE);
					String nickName = reply.getReply_to().getNickname();
					String contentText = "回复"+nickName+": "+reply.getContent();
					SpannableStringBuilder style = new SpannableStringBuilder(contentText);
					style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.man)), 2, 
							2 + nickName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					holder.replyUserContent.setText(style, TextView.BufferType.SPANNABLE);
				}else{
					// A reply to the post itself shows its text in the plain content view and
					// hides the reply-to layout.
					holder.replyLayout.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					holder.content.setText(reply.getContent());
				}
				holder.name.setText(reply.getNickname());
				holder.time.setText(ActivityUtils.changeDate(reply.getCreated_at()));
				holder.head.setTag(reply.getIcon());
				ImageLoader.load(holder.head, reply.getIcon());
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the reply layout's views, including the reply-to layout and its spannable text.
	 */
	class ReplyViewHolder{
		YuanImageView head;
		TextView name,content,time,postsText,replyUserContent;
		ImageView postsImage;
		LinearLayout replyLayout;
		RelativeLayout normalLayout,deleteLayout;
	}
	
	/**
	 * Caches the forward layout's views plus the original forward icon used to undo the praise
	 * icon.
	 */
	class ForwardViewHolder{
		YuanImageView head;
		TextView name,content,time,postsText;
		ImageView postsImage,imageView;
		Drawable forwardIcon;
		RelativeLayout normalLayout,deleteLayout;
	}
}
