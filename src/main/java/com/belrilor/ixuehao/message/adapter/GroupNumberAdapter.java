/*
 * Lays out group members as fixed-size tiles, preceded by an add tile and, for the group owner, a
 * delete tile. getCount and getView share one position scheme. With owner true, positions 0 and 1
 * are the add and delete tiles and members start at 2; otherwise only position 0 is the add tile
 * and members start at 1. Each tile's height is a quarter of the screen width less 20 dp, and the
 * head image is a centred square inside it.
 */
package com.belrilor.ixuehao.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 群成员适配器
 */

public class GroupNumberAdapter extends BaseAdapter {

    private Context context;
    private List<UserPhoneResponseEntity> mumbers;
    /**
     * Chooses between the two position schemes, and it is set only by the constructor.
     */
    private boolean owner;

    /**
     * @param context
     * @param mumbers
     * @param owner 是否为群主
     */

    public GroupNumberAdapter(Context context, List<UserPhoneResponseEntity> mumbers, boolean owner) {
        super();
        this.context = context;
        this.mumbers = mumbers;
        this.owner = owner;
    }

    @Override
    public int getCount() {
        // An empty list shows no tiles at all, not even add or delete. For example, three members
        // give 5 cells for the owner (add, delete, members 0 to 2) and 4 cells otherwise.
        if(mumbers.size() == 0){
            return 0;
        }
        if (owner) { // 群主
            return mumbers.size() + 2;
        }
        return mumbers.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView=LayoutInflater.from(context).inflate(R.layout.group_number_item,null);
            holder=new ViewHolder();
            holder.headLayout = (LinearLayout) convertView.findViewById(R.id.group_setting_head_layout);
            holder.head=(SelectableRoundedImageView)convertView.findViewById(R.id.group_setting_head);
            holder.name=(TextView)convertView.findViewById(R.id.group_setting_name);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Tile height is a quarter of the width left after subtracting dip2px of 20. If the screen
        // is 1080 px wide and dip2px returns 60, layoutW is (1080-60)/4 = 255, and the head below
        // is 255*13/15 = 221 px square after integer truncation.
        int layoutW = (ScreenUtils.getScreenWidth(context)- DensityUtil.dip2px(context,20)) / 4 ;
        LinearLayout.LayoutParams personLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,layoutW);
        // Only the left and right sides get a 10 dp margin; the top and bottom get none.
        personLP.setMargins(DensityUtil.dip2px(context,10),DensityUtil.dip2px(context,0),DensityUtil.dip2px(context,10),DensityUtil.dip2px(context,0));
        holder.headLayout.setLayoutParams(personLP);
        RelativeLayout.LayoutParams headLp = new RelativeLayout.LayoutParams(layoutW*13/15,layoutW*13/15);
        headLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.head.setLayoutParams(headLp);
        if(owner){
            if(position==0){
                holder.head.setImageResource(R.drawable.chat_set_add_selector);
                // The add and delete icons get square corners.
                holder.head.setCornerRadiiDP(0,0,0,0);
                holder.name.setText("添加");
            } else if(position == 1){
                holder.head.setImageResource(R.drawable.chat_reduce);
                holder.head.setCornerRadiiDP(0,0,0,0);
                holder.name.setText("删除");
            }else {
                // Subtracting 2 maps positions after the two action tiles back to list indexes, so
                // position 4 shows member 2.
                holder.name.setText(mumbers.get(position - 2).getInfo().getNickname());
                ImageLoader.getInstance().displayImage(mumbers.get(position - 2).getInfo().getIcon(),holder.head, Config.headOptions);
            }
        }else {
            if(position==0){
                holder.head.setImageResource(R.drawable.chat_set_add_selector);
                holder.head.setCornerRadiiDP(0,0,0,0);
                holder.name.setText("添加");
            }else {
                // Only the add tile comes before the members here, so the offset is 1 and position
                // 3 shows member 2.
                holder.name.setText(mumbers.get(position - 1).getInfo().getNickname());
                ImageLoader.getInstance().displayImage(mumbers.get(position - 1).getInfo().getIcon(),holder.head, Config.headOptions);
            }
        }
        return convertView;
    }

    static class ViewHolder{
        LinearLayout headLayout;
        SelectableRoundedImageView head;
        TextView name;
    }
}
