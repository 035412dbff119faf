/*
 * Binds comment entries to RecyclerView rows showing the commenter's avatar, sex sign, nickname,
 * school, content and date, with the date turned into display text by ActivityUtils.changeDate.
 * onCreateViewHolder builds each row and its holder, and onBindViewHolder fills it from the list
 * passed to the constructor. Tapping the avatar opens AttentionActivity for the comment's creator.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.utils.ActivityUtils;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 评论适配器
 * 
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

	private List<PostsDetailsEntity> dataList = null;

	public CommentAdapter(List<PostsDetailsEntity> dataList) {
		super();
		this.dataList = dataList;
	}

	@Override
	public int getItemCount() {
		// A null list gives no rows.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.contentTv.setText(dataList.get(position).getContent());// 评论内容
		holder.schoolTv.setText(dataList.get(position).getSchool()); // 学校
		holder.nicknameTv.setText(dataList.get(position).getNickname()); // 昵称
		holder.dateTv.setText(ActivityUtils.changeDate(dataList.get(position)
				.getUpdated_at()));// 评论日期

		// Only sex 1 gets the boy sign; every other value, 0 included, gets the girl sign.
		if (dataList.get(position).getSex() == 1) {

			// 男生
			holder.sexImg.setImageResource(R.drawable.common_boy_sign);
		} else {

			// 女生
			holder.sexImg.setImageResource(R.drawable.common_girl_sign);
		}

		// The avatar loads asynchronously with the shared headOptions display settings.
		ImageLoader.getInstance().displayImage(
				dataList.get(position).getIcon(), holder.headImg,
				Config.headOptions);

		// The listener captures the position given at bind time and reads the creator from the
		// list when tapped, passing it as otherPhone.
		holder.headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人主页
				Intent intent = new Intent(holder.headImg.getContext(),
						AttentionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("otherPhone", dataList.get(position)
						.getCreator());
				intent.putExtras(bundle);
				holder.headImg.getContext().startActivity(intent);
			}
		});
	}

	@Override
	public CommentAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int i) {
		// Inflated with a null parent, so no parent's layout parameters are applied to the row
		// root.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.activity_comment_item, null);
		return new ViewHolder(view);
	}

	/**
	 * Looks up the row's child views once, so binding only sets their content.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		/** 头像图片 */
		public SelectableRoundedImageView headImg;

		/** 性别标识符 */
		public ImageView sexImg;

		/** 昵称 */
		public TextView nicknameTv;

		/** 日期 */
		public TextView dateTv;

		/** 学校 */
		public TextView schoolTv;

		/** 内容 */
		public TextView contentTv;

		public ViewHolder(View view) {
			super(view);
			headImg = (SelectableRoundedImageView) view
					.findViewById(R.id.activity_commnet_item_head_img);
			nicknameTv = (TextView) view
					.findViewById(R.id.activity_comment_item_nickname_tv);
			sexImg = (ImageView) view
					.findViewById(R.id.activity_comment_item_sex_img);
			dateTv = (TextView) view
					.findViewById(R.id.activity_comment_item_date_tv);
			schoolTv = (TextView) view
					.findViewById(R.id.activity_comment_item_school_tv);
			contentTv = (TextView) view
					.findViewById(R.id.activity_comment_item_content_tv);
		}
	}
}
