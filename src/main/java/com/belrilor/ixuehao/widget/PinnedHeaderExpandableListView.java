/*
 * ExpandableListView subclass that adds no behaviour of its own; it only defines HeaderAdapter,
 * the contract an adapter implements for header state, drawing and per-group click status.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 分组标题可固定在顶部的ExpandableListView（只有它的适配器接口被用到）。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	/** 分组标题的状态：getHeaderState返回0隐藏、1显示、2被下一组推上去 */
	public interface HeaderAdapter {
		int getHeaderState(int groupPosition, int childPosition);

		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
