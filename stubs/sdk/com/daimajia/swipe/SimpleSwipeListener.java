/*
 * Stand-in for the daimajia swipe library (com.daimajia.swipe, not served by any registry): a small
 * working swipe layout and RecyclerView adapter with only the members this app calls.
 * A SwipeListener whose methods do nothing; override the ones needed.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

	@Override
	public void onStartOpen(SwipeLayout layout) {
	}

	@Override
	public void onOpen(SwipeLayout layout) {
	}

	@Override
	public void onStartClose(SwipeLayout layout) {
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}
}
