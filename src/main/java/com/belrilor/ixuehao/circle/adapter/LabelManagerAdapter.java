/*
 * RecyclerView adapter over a list of label strings, with swipeable rows. onBindViewHolder gives
 * each row its text, a tap handler that calls the optional item listener, and a trash handler that
 * posts a DeleteLabelEvent on the default EventBus. The adapter never changes the list itself;
 * removing the label is left to whoever receives the event.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.event.Event;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * 学校标签管理列表：点一行编辑，左滑后点删除发出 DeleteLabelEvent
 */
public class LabelManagerAdapter extends RecyclerSwipeAdapter<LabelManagerAdapter.ViewHolder> {
	private List<String> mLabelList;
	private ItemClickSupport.onItemClickListener onItemClickListener;

	public LabelManagerAdapter(List<String> labelList) {
		this.mLabelList = labelList;
	}

	public void setOnItemClickListener(ItemClickSupport.onItemClickListener itemClickListener) {
		onItemClickListener = itemClickListener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		SwipeLayout swipeLayout;
		TextView label;
		ImageButton trash;

		public ViewHolder(View v) {
			super(v);
			swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_layout);
			label = (TextView) v.findViewById(R.id.adapter_schoollabel_text);
			trash = (ImageButton) v.findViewById(R.id.trash);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.label_manager_item, parent,
				false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.label.setText(mLabelList.get(position));
		holder.label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// getAdapterPosition is read at tap time, so the position stays correct after
					// rows move; it is NO_POSITION (-1) if the row is no longer bound.
					onItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
				}
			}
		});
		holder.trash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event carries both the row's current position and its SwipeLayout.
				EventBus.getDefault().post(new Event.DeleteLabelEvent(holder.getAdapterPosition(), holder.swipeLayout));
			}
		});
		// Lets the swipe library record this row by position, so open or closed state follows the
		// data when views are recycled.
		mItemManger.bindView(holder.itemView, position);
	}

	@Override
	public int getItemCount() {
		return mLabelList == null ? 0 : mLabelList.size();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Tells the swipe library which child of each row is the SwipeLayout; every row uses the
		// same id.
		return R.id.swipe_layout;
	}
}
