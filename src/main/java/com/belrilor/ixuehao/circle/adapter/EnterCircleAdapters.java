/*
 * Binds a list of circle topics into ListView rows and opens ThemeDetailActivity when a row's main
 * area is tapped. Each row shows the topic title with smiley spans, a short update date, like and
 * reply counts, the poster's sex icon and a digest badge, and the image strip is shown or hidden.
 * The poster's nickname is not part of TopicsEntity, so every bind sends an HTTP GET by creator id
 * and fills the name when the reply arrives. A fresh tag object set on each bind lets a late reply
 * for a recycled row be dropped. initHeader builds Content-Type and token headers and reads the
 * token from SQuser each time that header's value is asked for.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.circle.entity.TopicsEntity;
import com.belrilor.ixuehao.circle.ui.ThemeDetailActivity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.message.widget.ActionSheets;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入圈子Listview布局的适配器
 *
 */
public class EnterCircleAdapters extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so rows reflect its contents when the view is next
     * refreshed.
     */
    ArrayList<TopicsEntity> list;// 话题列表
    Context context;
    /**
     * Local user store; initHeader reads the "token" value from it.
     */
    private SQuser sqUser;
    private int positions;
    private ActionSheets sheets;

    public EnterCircleAdapters(ArrayList<TopicsEntity> list, Context context) {
        super();
        this.list = list;
        this.context = context;
        sqUser = new SQuser(context);
        sheets = new ActionSheets();
    }

    @Override
    public int getCount() {
        // A null list gives an empty ListView instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only once
        // for each inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_entercircle_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final ViewHolder finalHolder = holder;
        TopicsEntity entity = list.get(position);
        // A null or empty pics array hides the image strip. The VISIBLE branch is needed because a
        // recycled row may still carry GONE from its earlier topic.
        if (entity.getPics() == null || entity.getPics().length <= 0) {
            holder.entercircle_tu.setVisibility(View.GONE);
        } else {
            holder.entercircle_tu.setVisibility(View.VISIBLE);
        }
        //话题标题
        Spannable span = SmileUtils.getSmiledText(context, entity.getTitle());
        holder.enter_circle_name.setText(span, TextView.BufferType.SPANNABLE);

        //话题更新时间
        long createdTime = Long.parseLong(entity.getUpdated_at());
        // updated_at is parsed as epoch milliseconds; a non-numeric string makes Long.parseLong
        // throw NumberFormatException out of getView.
        Date dat = new Date(createdTime);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(dat);

        SimpleDateFormat fmtrq = new SimpleDateFormat("yyyy-MM-dd");
        String createTime = fmtrq.format(gc.getTime());
        // Drops the first two characters, so a ten-character "yyyy-MM-dd" string becomes the
        // eight-character "yy-MM-dd" shown in the row.
        createTime = createTime.substring(2, createTime.length());
        holder.enter_circle_time.setText(createTime);


        //发表话题者昵称，调用user接口
        // The nickname is cleared on every bind, and the tag marks which request may still fill it.
        final Object nickToken = new Object();
        holder.entercircle_nick.setText("");
        holder.entercircle_nick.setTag(nickToken);
        // One request is sent per bind, so scrolling back to a row fetches the nickname again; the
        // creator id is appended to the user path built by AppContacts.url.
        HttpUtils.get(AppContacts.url("http://203.0.113.1:8888/user/") + entity.getCreator(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The nickname is filled only when JsonLoginRegiste.isSuccess returns true for the
                // response. Otherwise a short toast says the user does not exist, and the nickname
                // text stays empty.
                boolean success = JsonLoginRegiste.isSuccess(response);
                if (success == true) {
                    try {
                        // When the row is rebound before this reply arrives, getView has set a new
                        // token, so this old token no longer matches and the stale name is
                        // discarded.
                        if (finalHolder.entercircle_nick.getTag() == nickToken) {
                            finalHolder.entercircle_nick.setText(response.getString("nickname"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The toast is shown whatever the row's current tag, so a late failure for a
                    // recycled row still pops up.
                    Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //发表话题者性别
        if (entity.getSex() == 1) {
            // Sex 1 selects the man icon; any other value, including 0, falls to the women icon.
            holder.entercircle_sex.setBackgroundResource(R.drawable.sex_man);

        } else {
            holder.entercircle_sex.setBackgroundResource(R.drawable.ex_women);

        }
        //话题获取点赞数和回复数
        holder.entercircle_zannume.setText(String.valueOf(entity.getLikes()));
        holder.entercircle_messagenume.setText(String.valueOf(entity.getReplys_count()));
        //话题LinearLayout点击屏幕跳转到话题详情页面

        holder.entercircle_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ThemeDetailActivity.class);
                // The topic is read from the list when the tap happens, using the position
                // captured at bind time.
                intent.putExtra("topicsID", list.get(position).getId());
                intent.putExtra("circleID", list.get(position).getCircle_id());
                context.startActivity(intent);
            }
        });

        //设置圈子里话题的精华图片
        if (entity.getDigest() == 0) {
            // Digest 0 hides the badge and any nonzero value shows it; both branches are set
            // because rows are recycled.
            holder.entercircle_jing.setVisibility(View.GONE);
        } else {
            holder.entercircle_jing.setVisibility(View.VISIBLE);

        }
        return convertView;
    }

    /**
     * Returns a new two-element array on each call: Content-Type "Application/Json", then a
     * "token" header whose value comes from sqUser.
     */
    public Header[] initHeader() {
        Header[] head = {new Header() {
            public HeaderElement[] getElements() throws ParseException {
                return null;
            }

            @Override
            public String getValue() {
                return "Application/Json";
            }

            @Override
            public String getName() {
                return "Content-Type";
            }
        },
        new Header() {
            public HeaderElement[] getElements() throws ParseException {
                return null;
            }

            @Override
            public String getValue() {
                // The token is read on every getValue call, so a token stored after the array was
                // built is still picked up.
                return sqUser.selectString("token");
            }

            @Override
            public String getName() {
                return "token";
            }
        }

        };
        return head;
    }


    /**
     * Holds the row's child views, looked up once when the row is inflated and reused on every
     * later bind.
     */
    class ViewHolder {
        TextView enter_circle_name, enter_circle_time, entercircle_nick, entercircle_zannume, entercircle_messagenume, tv_one;
        ImageView entercircle_zan, entercircle_sex, entercircle_message;
        LinearLayout entercircle_tu;
        LinearLayout entercircle_linear;
        LinearLayout entercircle_jing;
        LinearLayout linear;

        public ViewHolder(View view) {
            entercircle_jing = (LinearLayout) view.findViewById(R.id.entercircle_jings);
            entercircle_tu = (LinearLayout) view.findViewById(R.id.entercircle_tu);
            enter_circle_name = (TextView) view.findViewById(R.id.enter_circle_name);
            enter_circle_time = (TextView) view.findViewById(R.id.enter_circle_time);
            entercircle_nick = (TextView) view.findViewById(R.id.entercircle_nick);
            entercircle_sex = (ImageView) view.findViewById(R.id.entercircle_sex);
            entercircle_zan = (ImageView) view.findViewById(R.id.entercircle_message_zan);
            entercircle_message = (ImageView) view.findViewById(R.id.entercircle_message);
            entercircle_zannume = (TextView) view.findViewById(R.id.entercircle_zannume);
            entercircle_messagenume = (TextView) view.findViewById(R.id.entercircle_messagenume);
            linear = (LinearLayout) view.findViewById(R.id.linear);
            entercircle_linear = (LinearLayout) view.findViewById(R.id.entercircle_linear);
            tv_one = (TextView) view.findViewById(R.id.tv_one);
        }

    }

}
