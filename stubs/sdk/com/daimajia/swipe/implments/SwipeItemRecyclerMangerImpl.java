/*
 * Stand-in for the daimajia swipe library (com.daimajia.swipe, not served by any registry): a small
 * working swipe layout and RecyclerView adapter with only the members this app calls.
 * Tracks the open row of a RecyclerSwipeAdapter: bindView hooks the row's SwipeLayout and restores its
 * state; opening a row closes the other shown rows.
 */
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SwipeItemRecyclerMangerImpl {

	private final RecyclerSwipeAdapter<?> adapter;
	private final Set<Integer> openPositions = new HashSet<Integer>();
	private final Map<SwipeLayout, PositionListener> shownLayouts = new HashMap<SwipeLayout, PositionListener>();

	public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
		this.adapter = adapter;
	}

	public void bindView(View view, int position) {
		int id = adapter.getSwipeLayoutResourceId(position);
		SwipeLayout layout = (SwipeLayout) (view.getId() == id ? view : view.findViewById(id));
		if (layout == null) {
			return;
		}
		PositionListener listener = shownLayouts.get(layout);
		if (listener == null) {
			listener = new PositionListener();
			layout.addSwipeListener(listener);
			shownLayouts.put(layout, listener);
		}
		listener.position = -1; // no bookkeeping while the state is restored
		if (openPositions.contains(position)) {
			layout.open();
		} else {
			layout.close();
		}
		listener.position = position;
	}

	public void removeShownLayouts(SwipeLayout layout) {
		PositionListener listener = shownLayouts.remove(layout);
		if (listener != null) {
			layout.removeSwipeListener(listener);
			openPositions.remove(listener.position);
		}
	}

	public boolean isOpen(int position) {
		return openPositions.contains(position);
	}

	private class PositionListener extends SimpleSwipeListener {
		int position = -1;

		@Override
		public void onStartOpen(SwipeLayout layout) {
			if (position < 0) {
				return;
			}
			for (SwipeLayout other : new ArrayList<SwipeLayout>(shownLayouts.keySet())) {
				if (other != layout) {
					other.close();
				}
			}
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			if (position >= 0) {
				openPositions.clear();
				openPositions.add(position);
			}
		}

		@Override
		public void onClose(SwipeLayout layout) {
			if (position >= 0) {
				openPositions.remove(position);
			}
		}
	}
}
