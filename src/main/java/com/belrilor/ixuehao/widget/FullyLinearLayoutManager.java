/*
 * Layout manager that refuses vertical scrolling, so a RecyclerView using it leaves vertical drags
 * to its parent.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 放在ScrollView里的RecyclerView用：不自己滚动，由外层ScrollView滚动。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
