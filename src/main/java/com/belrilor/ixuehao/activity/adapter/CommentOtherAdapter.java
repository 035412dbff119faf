/*
 * Fills a ListView with comments using the same row layout and fields as CommentAdapter, reusing
 * rows through a ViewHolder kept in each view's tag. The nickname color and sex sign follow the
 * commenter's sex. Avatars arrive through an ImageLoader callback and are set only if the row
 * still carries the same icon URL in its avatar tag. Tapping an avatar opens AttentionActivity for
 * the comment's creator.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.utils.ActivityUtils;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表适配器
 * 
 */
public class CommentOtherAdapter extends BaseAdapter {

	private List<PostsDetailsEntity> dataList = null;

	public CommentOtherAdapter(List<PostsDetailsEntity> dataList) {
		super();
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Neither the entry nor an id is exposed through getItem or getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		// A new row gets a holder stored as the view's tag, and a recycled row gets its holder
		// back from that tag, so findViewById runs once per row view.
		if (convertView == null) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_comment_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Holds only this call's position and holder; the load callback reaches the holder through
		// it.
		final Map<Integer, ViewHolder> map = new HashMap<Integer, ViewHolder>();
		map.put(position, holder);

		holder.contentTv.setText(dataList.get(position).getContent());// 评论内容
		holder.schoolTv.setText(dataList.get(position).getSchool()); // 学校
		holder.nicknameTv.setText(dataList.get(position).getNickname()); // 昵称
		holder.dateTv.setText(ActivityUtils.changeDate(dataList.get(position)
				.getUpdated_at()));// 评论日期

		// Sex 1 gives the boy sign and nickname color; any other value gives the girl ones.
		if (dataList.get(position).getSex() == 1) {

			// 男生
			holder.sexImg.setImageResource(R.drawable.common_boy_sign);
			holder.nicknameTv.setTextColor(parent.getContext().getResources()
					.getColor(R.color.common_boy_color));
		} else {

			// 女生
			holder.sexImg.setImageResource(R.drawable.common_girl_sign);
			holder.nicknameTv.setTextColor(parent.getContext().getResources()
					.getColor(R.color.common_girl_color));
		}

		// the tag guards against a recycled view showing a stale avatar
		holder.headImg.setTag(dataList.get(position).getIcon());
		// Clearing the drawable keeps a recycled row from showing the previous comment's avatar
		// until the new one arrives.
		holder.headImg.setImageDrawable(null);
		ImageLoader.getInstance().loadImage(dataList.get(position).getIcon(),
				Config.headOptions, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Example: a row starts loading icon x, is recycled for another comment
						// with icon y, and its tag becomes y; when x finishes, x does not equal y,
						// so that bitmap is dropped.
						if (imageUri.equals(map.get(position).headImg.getTag())) {
							map.get(position).headImg.setImageBitmap(loadedImage);
						}
					}

				});

		// Each bind sets a new listener with the current position, so a recycled row's tap uses
		// the creator of the comment it now shows.
		holder.headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人主页
				Intent intent = new Intent(parent.getContext(),
						AttentionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("otherPhone", dataList.get(position)
						.getCreator());
				intent.putExtras(bundle);
				parent.getContext().startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Extends RecyclerView.ViewHolder but here only holds the child views of a ListView row.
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
