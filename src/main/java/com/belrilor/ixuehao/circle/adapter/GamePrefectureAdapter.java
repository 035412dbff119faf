/*
 * Lists the games carried in an UpdateBean, one RecyclerView row each with icon, title and type,
 * and forwards row taps to an optional listener.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.utils.ImageLoader;
import com.belrilor.ixuehao.version.UpdateBean;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;

public class GamePrefectureAdapter extends RecyclerView.Adapter<GamePrefectureAdapter.GameViewHolder> {

    private UpdateBean mUpdateBean;
    private ItemClickSupport.onItemClickListener onItemClickListener;

    public GamePrefectureAdapter(UpdateBean updateBean) {
        super();
        mUpdateBean = updateBean;
    }

    @Override
    public int getItemCount() {
        // Zero rows when the bean or its games list is null, so binding is never reached in that
        // case.
        return mUpdateBean != null && mUpdateBean.getGames() != null ? mUpdateBean.getGames().size() : 0;
    }

    @Override
    public void onBindViewHolder(final GameViewHolder holder, final int position) {
        // getGames() is called again for each field, so the list the bean holds at bind time is
        // what shows.
        holder.mTitle.setText(mUpdateBean.getGames().get(position).getTitle());
        holder.mType.setText(mUpdateBean.getGames().get(position).getType());
        ImageLoader.load(holder.mHead, mUpdateBean.getGames().get(position).getIcon());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The tap is reported with the bind-time position; nothing happens when no
                    // listener is set.
                    onItemClickListener.onItemClick(holder.itemView, holder, position);
                }
            }
        });
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_perfecture_item, parent, false));
    }

    public void setOnItemClickListener(ItemClickSupport.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Static, so the holder keeps no reference to the adapter; it stores the three views found in
     * the inflated row.
     */
    public static class GameViewHolder extends RecyclerView.ViewHolder {

        public SelectableRoundedImageView mHead;
        public TextView mTitle;
        public TextView mType;

        public GameViewHolder(View view) {
            super(view);
            mHead = (SelectableRoundedImageView) view.findViewById(R.id.activity_perfecture_item_head_img);
            mTitle = (TextView) view.findViewById(R.id.activity_perfecture_item_title_tv);
            mType = (TextView) view.findViewById(R.id.activity_perfecture_item_type_tv);
        }
    }
}
