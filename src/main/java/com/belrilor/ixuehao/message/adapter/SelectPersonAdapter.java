/*
 * Lists candidate friends on a selection screen, showing the avatar, the nickname coloured by sex,
 * the school, a sex icon and a three-state check mark. The adapter does not store the check state.
 * Each getView asks PersonUtils whether the person's phone MD5 is in alreadyList or whether the
 * phone is currently selected. A separate map from position to boolean lives in a static field;
 * every constructor resets it, initDate fills it, and the static accessors let callers read or
 * replace it.
 */
package com.belrilor.ixuehao.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.message.utils.PersonUtils;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 选择人员adapter
 */
public class SelectPersonAdapter extends BaseAdapter {

    public List<SearchFriendEntity> list;
    private Context context;
    /**
     * Static, so it is shared by every instance and by any caller of the static accessors. Its
     * keys are list positions, so they only match people while the list order stays the same.
     */
    private static HashMap<Integer, Boolean> isSelected;
    private List<String> alreadyList;

    public SelectPersonAdapter(List<SearchFriendEntity> list, Context context, List<String> alreadyList) {
        super();
        this.list = list;
        this.context = context;
        // Each new adapter replaces the shared map with an empty one, which discards entries made
        // through an earlier instance.
        isSelected = new HashMap<Integer, Boolean>();
        this.alreadyList = alreadyList;
    }

    // 初始化isSelected的数据
    public void initDate() {
        // Must be called after construction. It marks positions 0 to size-1 as false, so three
        // people give keys 0, 1 and 2. A null list makes list.size() throw NullPointerException.
        for (int i = 0; i < list.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        SelectPersonAdapter.isSelected = isSelected;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The view is inflated without a parent. The holder keeps the five child views in the
            // tag for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.select_person_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.select_person_item_name);
            holder.head = (SelectableRoundedImageView) convertView.findViewById(R.id.select_person_item_head);
            holder.school = (TextView) convertView.findViewById(R.id.select_person_item_school);
            holder.check = (ImageView) convertView.findViewById(R.id.select_person_item_check);
            holder.sex = (ImageView)convertView.findViewById(R.id.select_person_item_sex);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are bound from list by position, the same index that getItem uses.
        SearchFriendEntity entity = list.get(position);
        // 显示用户头像
        ImageLoader.getInstance().displayImage(entity.getIcon(), holder.head, Config.headOptions);
        // Only sex 1 gets the man colour and the boy icon; 0, 2 or any other value gets the woman
        // colour and the girl icon. Both branches set the colour and the icon, so a recycled row
        // never keeps the previous person's.
        if (entity.getSex() == 1) {
            holder.name.setTextColor(context.getResources().getColor(R.color.man));
            holder.sex.setImageResource(R.drawable.campus_boy);
        }
        else {
            holder.name.setTextColor(context.getResources().getColor(R.color.woman));
            holder.sex.setImageResource(R.drawable.campus_girl);
        }
        holder.name.setText(entity.getNickname());
        holder.school.setText(entity.getSchool());

        // 是否已选中
        if (PersonUtils.getInstance().selected(context, alreadyList, MD5Util.getmd5(entity.getPhone()))) {
            // 已经选好
            holder.check.setImageResource(R.drawable.friend_select_yet);
        } else if (PersonUtils.getInstance().isSelected(context, entity.getPhone())) {
            // 已选上
            holder.check.setImageResource(R.drawable.friend_select_ok);
        } else
            holder.check.setImageResource(R.drawable.friend_select);
        // By this point the check icon has been chosen in priority order. A person whose phone MD5
        // PersonUtils.selected finds against alreadyList gets friend_select_yet, even if also
        // currently selected. Otherwise a phone that PersonUtils.isSelected reports gets
        // friend_select_ok, and anyone else gets friend_select.
        return convertView;
    }

    public static class ViewHolder {
        public TextView name;
        public TextView school;
        public ImageView check;
        public ImageView sex;
        public SelectableRoundedImageView head;
    }

}
