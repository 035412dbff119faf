/*
 * Lays every adapter item into one LinearLayout inside a horizontal scroll view, building all
 * views at once with no recycling, and forwards each click with the item view, its position and
 * the adapter's item id.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动的一排条目：每项由适配器生成，点击通知OnItemClickListener（parent为null）。
 */
public class ActivityHorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;
	private BaseAdapter adapter;
	private AdapterView.OnItemClickListener listener;

	public ActivityHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// Old items are removed before rebuilding; adapter data changes are not observed, so
		// setAdapter must be called again to refresh the row.
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View item = adapter.getView(i, null, row);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The adapter field and listener are read at click time, while the
						// position was captured when the row was built.
						listener.onItemClick(null, item, position, ActivityHorizontalListView.this.adapter.getItemId(position));
					}
				}
			});
			row.addView(item);
		}
	}

	/**
	 * Can be set before or after setAdapter, since clicks read the field when they happen.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}
}
