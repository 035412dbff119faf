/*
 * Shows users in a RecyclerView with a sex-coloured name and icon, school, avatar and a check
 * mark, and passes row taps to a listener given through setOnItemClickListener. The adapter keeps
 * no selection itself: each bind asks CommonUtils.isSelect, using a key made from the signed-in
 * user's phone plus "_forbid" and the row user's phone, so a row shows a changed state once it is
 * rebound.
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
import com.belrilor.ixuehao.activity.bean.UserBean;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.circle.utils.CommonUtils;
import com.belrilor.ixuehao.utils.ImageLoader;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;

import java.util.List;

public class ForbidAdapter extends RecyclerView.Adapter<ForbidAdapter.ViewHolder> {

    private List<UserBean> mDataList;
    private ItemClickSupport.onItemClickListener itemClickListener;
    private String mPhone;

    public ForbidAdapter(Context context, List<UserBean> dataList) {
        super();
        mDataList = dataList;
        // The phone is read once here, so every row's lookup key uses the phone current when the
        // adapter was built.
        mPhone = UserUtils.getInstance(context).getPhone();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Sex 1 gives the man colour and boy icon; every other value gives the woman colour and
        // girl icon.
        if (mDataList.get(position).getSex() == 1) {
            holder.name.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.man));
            holder.sex.setImageResource(R.drawable.campus_boy);
        } else {
            holder.name.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.woman));
            holder.sex.setImageResource(R.drawable.campus_girl);
        }
        holder.name.setText(mDataList.get(position).getNickname());
        holder.school.setText(mDataList.get(position).getSchool());
        ImageLoader.load(holder.head, mDataList.get(position).getIcon());
        // With mPhone "P" the key is "P_forbid"; a true result shows the selected check image,
        // otherwise the unselected one.
        if (CommonUtils.isSelect(holder.itemView.getContext(), mPhone + "_forbid", mDataList.get(position).getPhone())) {
            holder.check.setImageResource(R.drawable.friend_select_ok);
        } else {
            holder.check.setImageResource(R.drawable.friend_select);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored; the position passed is the one captured
                // at bind time.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.itemView, holder, position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching to RecyclerView.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_person_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items.
        return mDataList == null ? 0 : mDataList.size();
    }

    public void setOnItemClickListener(ItemClickSupport.onItemClickListener listener) {
        itemClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public SelectableRoundedImageView head;
        public TextView school;
        public ImageView check;
        public ImageView sex;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.select_person_item_name);
            head = (SelectableRoundedImageView) view.findViewById(R.id.select_person_item_head);
            school = (TextView) view.findViewById(R.id.select_person_item_school);
            check = (ImageView) view.findViewById(R.id.select_person_item_check);
            sex = (ImageView) view.findViewById(R.id.select_person_item_sex);
        }
    }
}
