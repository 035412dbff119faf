/*
 * ListView that draws a copy of the current section header over its top after drawing its rows.
 * dispatchDraw finds the nearest pinned-type row at or above the first visible one and builds a
 * view for it from the adapter. It draws that view shifted up when the next header reaches it.
 * pinned and pinnedPosition cache the view between frames.
 */
package com.belrilor.ixuehao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题行（isItemViewTypePinned为真的类型）滚到顶部时固定在列表顶部。
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinned;
	private int pinnedPosition = -1;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private PinnedSectionListAdapter sectionAdapter() {
		ListAdapter a = getAdapter();
		// When header views are added to the list, the adapter is wrapped, so the section adapter
		// is unwrapped first.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) a : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		PinnedSectionListAdapter adapter = sectionAdapter();
		// Adapter position of the top row; it is negative while list header views are still on
		// screen.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (adapter == null || first < 0 || first >= adapter.getCount() || getChildCount() == 0) {
			return;
		}
		int section = first;
		while (section >= 0 && !adapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
			section--;
		}
		// Nothing is pinned when no header exists at or above the top row, or when the top row is
		// itself a header fully in view.
		if (section < 0 || section == first && getChildAt(0).getTop() >= 0) {
			return;
		}
		if (section != pinnedPosition || pinned == null) {
			pinned = adapter.getView(section, section == pinnedPosition ? pinned : null, this);
			pinnedPosition = section;
			// Measured at the list's inner width and its natural height and laid out at the
			// origin; this view is drawn by hand and never added to the list.
			pinned.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinned.layout(0, 0, pinned.getMeasuredWidth(), pinned.getMeasuredHeight());
		}
		// 下一个分组标题把固定的标题推上去
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			int pos = first + i;
			if (pos < adapter.getCount() && adapter.isItemViewTypePinned(adapter.getItemViewType(pos))) {
				// The offset goes negative once the next header's top is closer than the pinned
				// height; for example, a height of 60 and a next top of 40 give -20.
				offset = Math.min(0, getChildAt(i).getTop() - pinned.getHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		canvas.clipRect(0, 0, pinned.getWidth(), pinned.getHeight());
		pinned.draw(canvas);
		canvas.restore();
	}
}
