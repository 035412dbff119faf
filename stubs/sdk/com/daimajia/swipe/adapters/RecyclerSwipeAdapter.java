/*
 * Stand-in for the daimajia swipe library (com.daimajia.swipe, not served by any registry): a small
 * working swipe layout and RecyclerView adapter with only the members this app calls.
 * A RecyclerView adapter whose rows hold a SwipeLayout (id from getSwipeLayoutResourceId); the item
 * manager remembers which one row is open (opening one closes the others).
 */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

	public abstract int getSwipeLayoutResourceId(int position);

	public boolean isOpen(int position) {
		return mItemManger.isOpen(position);
	}
}
