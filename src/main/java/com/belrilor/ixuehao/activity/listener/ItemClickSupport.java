/*
 * Declares callback interfaces for clicks and long clicks on RecyclerView items. Each callback
 * receives the item view, its ViewHolder and its position, and the long-click callback also
 * returns a boolean to its caller.
 */
package com.belrilor.ixuehao.activity.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemClickSupport {
		public interface onItemClickListener{
			public void onItemClick(View view,RecyclerView.ViewHolder holder,int position);
		}
		public interface onItemLongClickListener{
			public boolean onItemLongClick(View view,RecyclerView.ViewHolder holder,int position);
		}

	}
