/*
 * Shows a grid of seven shortcut cells, each pairing a label in title with the drawable in image
 * at the same index. getView inflates a cell or reuses a recycled one, fills it, and attaches a
 * click listener that maps the cell's position to a target screen. Every shortcut except position
 * 3 (the invite code) first reads the stored "phone" value from SQuser. If that value is null or
 * empty, it shows a toast and opens nothing.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.MipcaActivityCapture;
import com.belrilor.ixuehao.activity.ui.ReleaseActivity;
import com.belrilor.ixuehao.circle.ui.CreateCircleActivity;
import com.belrilor.ixuehao.circle.ui.CreatePostsActivity;
import com.belrilor.ixuehao.login.InviteActivity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.me.AddFriendActivity;
import com.belrilor.ixuehao.me.OncreateGroupActivity;

public class FastViewAdapter extends BaseAdapter {
    private Context context;
    private SQuser sqUser;

    /**
     * Display order matters: a label's index here also picks its icon in image and its target
     * screen in getView's click branches, so any reordering must be mirrored in both places.
     */
    String[] title = {"发布活动", "创建圈子", "搜索好友" ,"邀请码" ,"发起群聊","扫一扫","创建帖子"};
    /**
     * Icons parallel to title; getCount uses title.length and getView indexes this array with the
     * same position, so it needs at least as many entries as title.
     */
    int[] image = {
            R.drawable.plus_post_activity,
            R.drawable.plus_found_circle,
            R.drawable.plus_search_friend,
            R.drawable.plus_invitation_code,
            R.drawable.plus_group_chat,
            R.drawable.plus_sweep,
            R.drawable.plus_post_activity
    };

    public FastViewAdapter(Context context) {
        this.context = context;
        // Click handlers query sqUser when the cell is tapped, not when it is bound, so a login
        // made after the grid appears is seen on the next tap.
        sqUser = new SQuser(context);
    }

    @Override
    public int getCount() {
        return title.length;
    }

    @Override
    public Object getItem(int position) {
        return title[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        // Inflates only when there is no recycled view, and keeps the found children in the tag so
        // later binds skip findViewById.
        if (view == null) {
            // Inflating with a null parent means the layout root's XML layout parameters are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_fast_gridview, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.fast_grid_image.setBackgroundResource(image[position]);
        viewHolder.fast_grid_text.setText(title[position]);

        // A new listener is set on each bind, replacing the one a recycled view carried for its
        // old position; the captured position decides the target.
        viewHolder.fast_grid_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (position==0){//发布活动

                    // A null or empty "phone" counts as logged out: the toast shows and the return
                    // skips startActivity. Positions 0, 1, 2, 4, 5 and 6 repeat this check.
                    if (sqUser.selectString("phone") == null || "".equals(sqUser.selectString("phone"))) {
                        Toast.makeText(context, "您还没有登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.setClass(context, ReleaseActivity.class);
                }else if (position==1){//创建圈子

                    if (sqUser.selectString("phone") == null || "".equals(sqUser.selectString("phone"))) {
                        Toast.makeText(context, "您还没有登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.setClass(context, CreateCircleActivity.class);
                }else if (position==2){//搜索好友

                    if (sqUser.selectString("phone") == null || "".equals(sqUser.selectString("phone"))) {
                        Toast.makeText(context, "您还没有登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.setClass(context, AddFriendActivity.class);
                }else if (position==3){//邀请码 不需要登陆

                    // Opens without the login check.
                    intent.setClass(context, InviteActivity.class);

                }else if (position==4){//发起群聊
                    if (sqUser.selectString("phone") == null || "".equals(sqUser.selectString("phone"))) {
                        Toast.makeText(context, "您还没有登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.setClass(context, OncreateGroupActivity.class);
                    // This is the only branch that adds an extra to its intent.
                    intent.putExtra("type",2);
                }else if (position==5){//扫一扫

                    if (sqUser.selectString("phone") == null || "".equals(sqUser.selectString("phone"))) {
                        Toast.makeText(context, "您还没有登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.setClass(context, MipcaActivityCapture.class); //呼转扫一扫

                }else if (position==6){//创建帖子

                    if (sqUser.selectString("phone") == null || "".equals(sqUser.selectString("phone"))) {
                        Toast.makeText(context, "您还没有登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.setClass(context,CreatePostsActivity.class);
                }

                // Reached only when no branch returned early; the intent carries the class set by
                // the matching branch.
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Holds the image and text views found once per inflated cell.
     */
    class ViewHolder {
        public ImageView fast_grid_image;
        public TextView fast_grid_text;

        public ViewHolder(View view) {
            fast_grid_image = (ImageView) view.findViewById(R.id.fast_grid_image);
            fast_grid_text = (TextView) view.findViewById(R.id.fast_grid_text);
        }
    }
}
