/*
 * Base RecyclerView adapter that subclasses extend with their own holder type T. The framework's
 * bind call casts the holder to T and forwards it to a typed onBindViewHolder overload that
 * subclasses override. onClick wires a view so that taps reach whatever onItemClickListener is set
 * at tap time. The defaults create no holder and report zero items, so a subclass must override
 * these.
 */
package com.belrilor.ixuehao.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belrilor.ixuehao.activity.listener.ItemClickSupport;

public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ItemClickSupport.onItemClickListener onItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is unchecked, so T must match the holders that onCreateViewHolder returns.
        T baseHolder = (T) holder;
        onBindViewHolder(baseHolder, position);
    }

    public void onBindViewHolder(T holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public void setOnItemClickListener(ItemClickSupport.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The listener is looked up at click time, so setting it after binding still works. The
     * position passed is the one captured when onClick was called.
     */
    public void onClick(final View view, final RecyclerView.ViewHolder holder, final int position) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseRecyclerAdapter.this.onItemClickListener != null) {
                        BaseRecyclerAdapter.this.onItemClickListener.onItemClick(view, holder, position);
                    }
                }
            });
        }
    }

}
