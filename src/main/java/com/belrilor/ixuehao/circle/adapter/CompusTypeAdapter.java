/*
 * Feeds a RecyclerView a fixed list of campus categories, each row combining an icon, a title and
 * an explanation at the same index. Titles and explanations come from two string-array resources
 * and icons from a six-entry drawable array. Row taps go to an optional listener registered
 * through setOnItemClickListener.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;

public class CompusTypeAdapter extends RecyclerView.Adapter<CompusTypeAdapter.CompusTypeViewHolder> {

    private LayoutInflater inflater;
    private String[] mTitles;
    private String[] mExplains;
    private ItemClickSupport.onItemClickListener onItemClickListener;
    private int[] resourceId;

    public CompusTypeAdapter(Context context){
        mTitles = context.getResources().getStringArray(R.array.compus_type_title);
        mExplains = context.getResources().getStringArray(R.array.compus_type_explain);
        // The drawable order must match the order of the title resource array, because binding
        // pairs them only by index.
        resourceId = new int[]{R.drawable.campus_school_out,
                R.drawable.campus_student_circle,
                R.drawable.campus_jobs,
                R.drawable.campus_games,
                R.drawable.campus_activity,
                R.drawable.campus_run_into};
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemCount() {
        // The item count follows the title array alone, so the explanation array and the icon
        // array must each be at least as long or binding throws ArrayIndexOutOfBoundsException.
        return mTitles == null ? 0 : mTitles.length;
    }

    @Override
    public void onBindViewHolder(final CompusTypeViewHolder holder, final int position) {
        holder.imageView.setImageResource(resourceId[position]);
        holder.titleTv.setText(mTitles[position]);
        holder.explainTv.setText(mExplains[position]);
        // A fresh listener is attached on every bind with that bind's position. The null check
        // runs at tap time, so a listener registered after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(holder.itemView, holder, position);
                }
            }
        });
    }

    @Override
    public CompusTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching applies the parent's layout params and
        // leaves attachment to the RecyclerView.
        return new CompusTypeViewHolder(inflater.inflate(R.layout.activity_compus_type_item, parent, false));
    }

    public static class CompusTypeViewHolder extends RecyclerView.ViewHolder{

        public ImageView imageView;
        public TextView titleTv;
        public TextView explainTv;

        public CompusTypeViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.activity_compus_type_img);
            titleTv = (TextView) itemView.findViewById(R.id.activity_compus_type_title_tv);
            explainTv = (TextView) itemView.findViewById(R.id.activity_compus_type_explain_tv);
        }
    }

    public void setOnItemClickListener(ItemClickSupport.onItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
