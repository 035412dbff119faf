/*
 * Turns a list of UserPhoneResponseEntity members into grid cells that show a nickname, an avatar
 * and a delete marker, and can remove a member from an Easemob group on a background thread. The
 * constructor stores the list and the group id, and setIsShowDelete switches the marker on every
 * cell by redrawing. The worker thread in remove never touches views. It posts message 2 on
 * success or 1 on EaseMobException to handler, which then redraws the grid or shows a toast on the
 * handler's own thread.
 */
package com.belrilor.ixuehao.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GridViewSet extends BaseAdapter {

    private List<UserPhoneResponseEntity> mem;
    private Context context;
    private Activity activity;
    private boolean isShowDelete;
    private int positions;
    private String groupid;

    /**
     * 刷新
     */
    private Handler handler = new Handler() {
        // The handler is created with no Looper argument, so it runs on the thread whose Looper
        // was current when the adapter was built, normally the UI thread. The toast and
        // notifyDataSetChanged therefore run there rather than on remove's worker thread. Message
        // 1 shows a toast saying the user is not the group owner and cannot delete members;
        // message 2 redraws.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast.makeText(context,"您不是群主，不能删除成员",Toast.LENGTH_SHORT).show();
            } else if(msg.what == 2) {
                notifyDataSetChanged();
            }
        }
    };

    /**
     * A null list leaves mem null, which getCount turns into zero cells. The context must be an
     * Activity, or the cast below throws ClassCastException.
     */
    public GridViewSet(List<UserPhoneResponseEntity> mem, Context context,String groupid) {
        this.groupid=groupid;
        this.context = context;
        if(mem != null){
            this.mem = mem;
        }
        activity=(Activity)context;

    }

    /**
     * 设置是否显示可删除按钮
     * @param isShowDelete
     */
    public void setIsShowDelete(boolean isShowDelete){
        this.isShowDelete = isShowDelete;
        // Redraws so that every visible cell picks up the new marker visibility.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mem == null ? 0 : mem.size();
    }

    @Override
    public Object getItem(int position) {
        return mem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            holder = new ViewHolder();
            // The view is inflated without a parent. The holder keeps the three child views in the
            // tag, so recycled cells skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, null);
            holder.img = (ImageView)convertView.findViewById(R.id.img);
            holder.name_tv=(TextView)convertView.findViewById(R.id.name_tv);
            holder.deleteView=convertView.findViewById(R.id.delete_markView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.name_tv.setText(mem.get(position).getInfo().getNickname());
        holder.img.setTag(mem.get(position).getInfo().getIcon());
        // The tag was just set to the icon value, so the default head is used only when that icon
        // is null or empty; otherwise the image goes through ImageLoader with Config.headOptions.
        if(holder.img.getTag()==null||TextUtils.isEmpty(""+holder.img.getTag())||!holder.img.getTag().toString().equals(mem.get(position).getInfo().getIcon())){
            holder.img.setBackgroundResource(R.drawable.default_head);
        }else if(ImageLoader.getInstance().getDiskCache().get(holder.img.getTag().toString())==null&&ImageLoader.getInstance().getMemoryCache().get(holder.img.getTag().toString())==null){
            holder.img.setBackgroundResource(R.drawable.default_head);
            ImageLoader.getInstance().displayImage(holder.img.getTag().toString(), holder.img, Config.headOptions);
        }else {
            ImageLoader.getInstance().displayImage(holder.img.getTag().toString(), holder.img,Config.headOptions);
        }

        // GONE rather than INVISIBLE, so a hidden marker takes no space in the cell.
        holder.deleteView.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public static class ViewHolder {
        public ImageView img;
        public TextView name_tv;
        public View deleteView;
    }

    /**
     * 移除群成员
     */
    private void remove(final String groupid,final String userid) {
        // removeUserFromGroup blocks, so it runs on its own thread. mem itself is not changed
        // here, so the redraw after message 2 shows whatever the list holds at that point.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMGroupManager.getInstance().removeUserFromGroup(groupid, userid);// 需异步处理
                    handler.sendEmptyMessage(2);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }


}
