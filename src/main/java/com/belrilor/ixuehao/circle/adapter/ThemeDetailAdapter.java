/*
 * Binds each reply of a topic thread to a list row, showing the author, floor, school, a relative
 * time, the content with smileys, the first picture, up to two nested replies, and controls to
 * delete or reply. Every call to getView starts a MyTask that fetches the topic and stores its
 * creator in the shared creator field, and it also sends a separate request for the author's
 * nickname. Until the first MyTask finishes, creator is null, so the creator mark stays hidden and
 * the four reply actions do nothing. A delete sends a DELETE for the reply id and, on success,
 * removes the entity from the list given to the constructor and refreshes. A reply first asks the
 * server for the user's relation to the reply's circle, then opens ReplyActivity at once, after a
 * join request, or not at all.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.ui.ImageDetailsActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.GetCircleNexceEntity;
import com.belrilor.ixuehao.circle.entity.GetCircleNexceListEntity;
import com.belrilor.ixuehao.circle.entity.Reply_ReplysEntity;
import com.belrilor.ixuehao.circle.entity.ReplysEntity;
import com.belrilor.ixuehao.circle.ui.ReplyActivity;
import com.belrilor.ixuehao.circle.ui.ThemeDetailActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.MyListView;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeDetailAdapter extends BaseAdapter {
    /**
     * The constructor stores the caller's list reference as is. A successful delete calls
     * list.remove on this same object, so the caller's list shrinks too.
     */
    List<ReplysEntity> list;
    /**
     * Used to inflate rows, show toasts and dialogs, and start activities. The delete icon's
     * success path casts it to ThemeDetailActivity, so that button needs this adapter to be built
     * with that activity as its context.
     */
    Context context;
    /**
     * The topic creator's value, set only by MyTask.onPostExecute from the topic JSON's "creator"
     * key. It is compared with each reply's creator to show the mark, checked for null before any
     * reply action, and passed to ReplyActivity under the "creator" key. One field serves all
     * rows, and every finished MyTask overwrites it.
     */
    private String creator;
    /**
     * One progress-dialog reference shared by every row and listener. Each reply action assigns a
     * new dialog to it, and each dismiss call acts on whatever dialog it points to at that moment.
     */
    private ColaProgress cp;
    /**
     * When true, the delete icon and delete text are shown on every row, whoever wrote the reply.
     */
    private  boolean logintype;
    /**
     * Starts at -1 so that the first bind, at position 0, counts as moving forward and plays the
     * entry animation.
     */
    private int lastPosition = -1;


    /**
     * Takes the reply list, the hosting context and the flag that decides delete visibility. The
     * creator field is not set here; it waits for the first MyTask to finish.
     */
    public ThemeDetailAdapter(List<ReplysEntity> list, Context context,boolean logintype) {
        this.list = list;
        this.context = context;
        this.logintype=logintype;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view draws nothing and never calls getView.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null check: the list view only asks for positions below getCount, so the
        // list must not be null whenever this is reached.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions. They are not stable across deletions, because removing a
        // reply shifts every later reply down by one id.
        return position;
    }

    /**
     * Fills one row for the reply at position. The fixed fields are set from the entity first.
     * Then the nickname request and the topic MyTask are sent, the listeners for pictures,
     * profiles, deletion and replying are attached, and last the slide-in animation runs when the
     * list moves forward. The callbacks capture entity, id and itemHolder as final locals, so each
     * acts on the reply this row had when it was bound.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the list view has no recycled view to offer. In that
        // case a ViewHolder is made once and stored as the view's tag. A recycled row reuses its
        // holder and skips all the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_themedetail_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Throws if the list has changed size since getCount was read. The list must only be
        // changed on the UI thread, followed by notifyDataSetChanged, as the delete callbacks do.
        final ReplysEntity entity = list.get(position);
        // Captured here for the DELETE URL built later in the delete listeners. Its only use is to
        // be appended to the URL path.
        final int id=entity.getId();
        // Each bind starts a new background GET for this reply's topic, so scrolling through ten
        // rows sends ten requests. Whichever one finishes last sets creator. The URL is the string
        // returned by AppContacts.url with the topic id appended.
        new MyTask().execute(AppContacts.url("http://203.0.113.10:8888//social_circle/topics/")+entity.getTopic_id());
        // A final copy of the holder, so that the anonymous callbacks below can reach this row's
        // views after getView has returned.
        final ViewHolder itemHolder = holder;
        // Marks the username view with the entity bound now. The nickname callback compares
        // against this tag to tell whether the row has since been recycled for another reply.
        itemHolder.theme_comm_username.setTag(entity);
        // Looks up the reply author by creator value to get a display nickname. The response comes
        // back later on the UI thread, after this getView call has returned.
        HttpUtils.get(AppContacts.url("http://203.0.113.20:8888/user/") + entity.getCreator(),new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // If the list view has reused this row for another reply while the request was in
                // flight, the tag now holds that other entity. The response is then dropped, so an
                // old nickname cannot overwrite the new row.
                if (itemHolder.theme_comm_username.getTag() != entity) return;
                // A true isSuccess is handled as success here. Any other response only shows a
                // "user does not exist" toast.
                if (JsonLoginRegiste.isSuccess(response)) {
                    try {
                        // If the "nickname" key is missing, the exception is printed and the
                        // username keeps whatever text it had. On a recycled row, that is the
                        // previous reply's nickname.
                        itemHolder.theme_comm_username.setText(response.getString("nickname"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
                }
                }
        });
        // Shows the floor number followed by the floor suffix character. For example, floor 3
        // becomes "3楼".
        holder.theme_comm_floor.setText(String.valueOf(entity.getFloor())+"楼");
        // Sex 1 selects the male icon and 0 the female icon. Any other value leaves the background
        // as it was.
        if (entity.getSex() == 1) {
            holder.theme_comm_usersex.setBackgroundResource(R.drawable.sex_man);
        } else if (entity.getSex() == 0) {
            holder.theme_comm_usersex.setBackgroundResource(R.drawable.ex_women);
        }
        // While creator is still null, equals(null) returns false and the mark is hidden. The
        // reply's creator must not be null, or this call throws.
        if(entity.getCreator().equals(creator)){
            holder.theme_comm_usermark.setVisibility(View.VISIBLE);
        }else{
            holder.theme_comm_usermark.setVisibility(View.GONE);
        }
        if(logintype){
            holder.theme_comm_delecomm.setVisibility(View.VISIBLE);
            holder.theme_comm_deletext.setVisibility(View.VISIBLE);
        }else{
            holder.theme_comm_delecomm.setVisibility(View.GONE);
            holder.theme_comm_deletext.setVisibility(View.GONE);
        }
        // This runs after the logintype block and sets the same two views, so a privileged login or
        // a current phone matching the reply's creator is what decides their final visibility.
        if(logintype||UserUtils.getInstance(context).getPhone().equals(entity.getCreator())){
            holder.theme_comm_delecomm.setVisibility(View.VISIBLE);
            holder.theme_comm_deletext.setVisibility(View.VISIBLE);
        }else{
            holder.theme_comm_delecomm.setVisibility(View.GONE);
            holder.theme_comm_deletext.setVisibility(View.GONE);
        }




        // The school text comes from the reply entity. No lookup is needed, unlike the nickname.
        holder.theme_comm_school.setText(entity.getSchool());
        // updated_at must be a string of digits holding epoch milliseconds. Long.parseLong throws
        // NumberFormatException for anything else, and that stops the whole bind.
        long createdTime = Long.parseLong(entity.getUpdated_at());
        long nowDate = System.currentTimeMillis();
        long betweenTime = nowDate - createdTime;
        // Whole minutes since the update; integer division drops any remainder. For example,
        // 150000 ms gives 150000 / 1000 / 60 = 2 minutes.
        int minute = (int) (betweenTime / 1000 / 60);

        // Covers 0 and 1 minute, and also negative values when updated_at lies ahead of the device
        // clock. All of these show the "just now" text.
        if (minute <= 1) {
            holder.theme_comm_date.setText("刚刚");
        } else {
            // From 2 to 59 minutes, the count is shown with the minutes-ago suffix. For example, 2
            // becomes "2分钟前".
            if (minute < 60) {
                holder.theme_comm_date.setText(String.valueOf(minute) + "分钟前");
            } else {

                // Below 1440 minutes (one day), whole hours are shown. For example, 150 minutes
                // gives 150 / 60 = 2, so "2小时前"; 59 hours would already fall to the date branch.
                if (minute < 60 * 24) {
                    holder.theme_comm_date.setText(String.valueOf(minute / 60) + "小时前");
                } else {
                    // java.sql.Date is imported in place of java.util.Date. It is a subclass of
                    // java.util.Date, so GregorianCalendar.setTime accepts it, and it holds the
                    // same millisecond instant.
                    Date dat = new Date(createdTime);
                    GregorianCalendar gc = new GregorianCalendar();
                    gc.setTime(dat);
                    // A new formatter is built on every bind. It uses the device's default time
                    // zone, so the printed day follows local time.
                    java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
                    String sb = format.format(gc.getTime());
                    // Drops the first two characters of the four-digit year. The result is a
                    // yy-MM-dd string, which is shorter in the row.
                    sb = sb.substring(2, sb.length());
                    holder.theme_comm_date.setText(sb);

                }
            }
        }

        // SmileUtils turns the content into a Spannable, presumably with smiley images.
        // BufferType.SPANNABLE keeps the spans when the text is set.
        Spannable span = SmileUtils.getSmiledText(context, entity.getContent());
        holder.theme_comm_text.setText(span, TextView.BufferType.SPANNABLE);


        // Only the first picture is shown, even when the reply has several. A null or empty pics
        // array hides the image view.
        if( entity.getPics()!=null&&entity.getPics().length > 0){
            holder.theme_comm_image.setVisibility(View.VISIBLE);
            // Loads the picture asynchronously with the shared Config.headOptions display options,
            // the same ones used for the avatar.
            ImageLoader.getInstance().displayImage(entity.getPics()[0].getUrl(), holder.theme_comm_image, Config.headOptions);
        }else {
            holder.theme_comm_image.setVisibility(View.GONE);
        }
        // Always attached, but the view is GONE when there are no pictures, so a click only
        // happens on rows where getPics()[0] exists.
        holder.theme_comm_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageDetailsActivity.class);
                // The viewer is given a one-element list holding only the shown picture's URL, not
                // the full pics array.
                List<String> pics = new ArrayList<>();
                pics.add(entity.getPics()[0].getUrl());
                Bundle bundle = new Bundle();
                // The cast holds because pics was created as an ArrayList just above.
                // putStringArrayList needs that concrete type.
                bundle.putStringArrayList("url", (ArrayList<String>) pics);
                // Page 0 opens the viewer on the single URL in the list.
                bundle.putInt("page", 0);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Tapping the nickname opens AttentionActivity for the reply author. The author's creator
        // value is passed as the "otherPhone" extra.
        holder.theme_comm_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AttentionActivity.class);
                intent.putExtra("otherPhone", entity.getCreator());
                context.startActivity(intent);
            }
        });
        // Loads the author's icon URL into the round head image, again with Config.headOptions.
        ImageLoader.getInstance().displayImage(entity.getIcon(), holder.theme_comm_headimage, Config.headOptions);
        // The avatar behaves like the nickname: it opens AttentionActivity with the same
        // "otherPhone" extra.
        holder.theme_comm_headimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AttentionActivity.class);
                intent.putExtra("otherPhone", entity.getCreator());
                context.startActivity(intent);
            }
        });
        // Collects at most two nested replies for the inline preview. A new list is built on every
        // bind, so recycled rows never carry over an old preview.
        List<Reply_ReplysEntity> replyList=new ArrayList<>();
        if(entity.getReplys_count()>0){
            // With one or two nested replies, all of them are copied and the "see all" link is
            // hidden. getReply_replys() must hold at least replys_count entries, or the loop
            // throws ArrayIndexOutOfBoundsException.
            if(entity.getReplys_count()<=2){
                holder.theme_comm_commnume.setVisibility(View.GONE);
                for(int i=0;i<entity.getReplys_count();i++){
                    replyList.add(entity.getReply_replys()[i]);
                }
            }else{
                // With more than two, the link shows the full count and only the first two are
                // previewed. For example, 5 replies give "查看全部5条回复..." with entries 0 and 1
                // copied.
                holder.theme_comm_commnume.setVisibility(View.VISIBLE);
                holder.theme_comm_commnume.setText("查看全部"+entity.getReplys_count()+"条回复...");
                for(int i=0;i<2;i++){
                    replyList.add(entity.getReply_replys()[i]);
                }
            }
        }else{
            // A count of zero or less hides the link. replyList stays empty, so the nested list
            // shows no rows.
            holder.theme_comm_commnume.setVisibility(View.GONE);
        }
        // A new ReplyAdapter is made for each bind and set on the nested MyListView, which
        // replaces any adapter left by a recycled row.
        ReplyAdapter adapter=new ReplyAdapter(replyList,context);
        holder.theme_comm_listview.setAdapter(adapter);
        // The delete icon asks for confirmation, then sends the DELETE. On success it also sends
        // message 1 to ThemeDetailActivity's handler, which the delete text listener further down
        // does not do.
        holder.theme_comm_delecomm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("是否删除回复 ")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Cancel only closes the dialog. No request is sent.
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                // The current user's phone goes along as a request parameter with
                                // the DELETE. The headers come from BaseActivity.initHeader().
                                RequestParams params=new RequestParams();
                                params.put("phone",UserUtils.getInstance(context).getPhone());
                                // The reply id captured at bind time is appended to the replys
                                // path, followed by a trailing "?". HttpUtils.dele receives the
                                // context, the headers, the params and the JSON handler.
                                HttpUtils.dele(context, AppContacts.url("http://203.0.113.10:8888//social_circle/topics/replys/") + id+"?",
                                        BaseActivity.initHeader(),
                                        params,
                                        new JsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers,
                                                                  JSONObject response) {
                                                super.onSuccess(statusCode, headers, response);
                                                // On success, the reply bound to this row is removed
                                                // from the list. The activity's handler then
                                                // gets message 1, which requires context to be a
                                                // ThemeDetailActivity.
                                                if (JsonLoginRegiste.isSuccess(response)) {
                                                    // Removes the entity this row was bound to, not
                                                    // whatever sits at the old position now. This stays
                                                    // correct even if earlier rows were deleted in the
                                                    // meantime.
                                                    list.remove(entity);
                                                    // Makes the list view re-read getCount and rebind
                                                    // its rows, so the later floors move up one place.
                                                    ThemeDetailAdapter.this.notifyDataSetChanged();
                                                    sweetAlertDialog.dismiss();
                                                    Toast.makeText(context, "删除回复成功", Toast.LENGTH_SHORT).show();
                                                    ((ThemeDetailActivity)context).handler.sendEmptyMessage(1);
                                                    }else{
                                                    sweetAlertDialog.dismiss();
                                                    try {
                                                        // errno 300007 gets the topic-reply-not-found toast,
                                                        // and any other errno gets the server's error text
                                                        // via JsonLoginRegiste.getError. If "errno" is
                                                        // missing, getString throws; the exception is
                                                        // printed, and the dialog has already been
                                                        // dismissed.
                                                        if(response.getString("errno").equals("300007")){
                                                            Toast.makeText(context, "话题回复不存在", Toast.LENGTH_SHORT).show();
                                                        }else {
                                                            Toast.makeText(context, JsonLoginRegiste.getError(response), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }



                                        });
                            }
                        })
                        .show();

            }
        });
        // The text version of the delete control. It sends the same confirmed DELETE and updates
        // the list the same way, but on success it does not notify the activity's handler.
        holder.theme_comm_deletext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("是否删除回复 ")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                RequestParams params=new RequestParams();
                                params.put("phone",UserUtils.getInstance(context).getPhone());
                                HttpUtils.dele(context, AppContacts.url("http://203.0.113.10:8888//social_circle/topics/replys/") + id+"?",
                                        BaseActivity.initHeader(),
                                        params,
                                        new JsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers,
                                                                  JSONObject response) {
                                                super.onSuccess(statusCode, headers, response);
                                                if (JsonLoginRegiste.isSuccess(response)) {
                                                    // As with the icon, the bound entity object is
                                                    // removed from the shared list before the refresh.
                                                    list.remove(entity);
                                                    ThemeDetailAdapter.this.notifyDataSetChanged();
                                                    sweetAlertDialog.dismiss();
                                                    Toast.makeText(context, "删除回复成功", Toast.LENGTH_SHORT).show();
                                                }else{
                                                    // The dialog is closed before the errno lookup, so a
                                                    // malformed response still closes it.
                                                    sweetAlertDialog.dismiss();
                                                    try {
                                                        if(response.getString("errno").equals("300007")){
                                                            Toast.makeText(context, "话题回复不存在", Toast.LENGTH_SHORT).show();
                                                        }else {
                                                            Toast.makeText(context, JsonLoginRegiste.getError(response), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }



                                        });
                            }
                        })
                        .show();

            }
        });
        // The reply icon opens ReplyActivity only after the server confirms the user's relation to
        // the reply's circle. Relation 3 shows a toast that the circle or user does not exist.
        // Relation 1 or 2 opens ReplyActivity at once. Any other value offers to join the circle
        // first and then reply.
        holder.theme_comm_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored until a MyTask has set creator, because ReplyActivity
                // receives creator as an extra.
                if(creator!=null){
                    // Shows the progress dialog and stores it in the shared cp field. This
                    // request's onFinish dismisses it.
                    cp=ColaProgress.show(context, "", true, false,null);
                    // The relation query body is a list entity whose for_relation array has one
                    // element: this reply's circle id and the current user's phone.
                    GetCircleNexceListEntity entitys=new GetCircleNexceListEntity();
                    GetCircleNexceEntity[]entitiys={new GetCircleNexceEntity()};
                    entitiys[0].setId(entity.getCircle_id());
                    entitiys[0].setPhone(UserUtils.getInstance(context).getPhone());
                    entitys.setFor_relation(entitiys);
                    StringEntity strEntity=null;
                    try {
                        // fastjson serializes the entity through its getters, and the result is
                        // sent as UTF-8. If the encoding were rejected, strEntity would stay null
                        // and the exception would only be printed.
                        strEntity=new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(entitys).toString(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // POSTs the JSON body with the JSON content type and the shared initHeader()
                    // headers to the member relation endpoint.
                    HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888//social_circle/member/relation"),
                            BaseActivity.initHeader(), "application/json", strEntity,
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (JsonLoginRegiste.isSuccess(response)) {
                                        try {
                                            // Throws JSONException if "results" is absent. The
                                            // catch below prints it, and onFinish still dismisses
                                            // the progress.
                                            JSONArray array=response.getJSONArray("results");
                                            // An empty results array leads to no toast and no
                                            // navigation; only onFinish closes the progress.
                                            if(array.length()!=0&&array!=null){
                                                // Only the first result's integer "relation" is
                                                // read, which matches the single element sent in
                                                // for_relation.
                                                int type=array.getJSONObject(0).getInt("relation");
                                                // Relation 3 ends the flow with the
                                                // circle-or-user-not-found toast.
                                                if(type==3){
                                                    cp.dismiss();
                                                    Toast.makeText(context, "圈子或用户不存在", Toast.LENGTH_SHORT).show();
                                                }else{
                                                    // Relation 1 or 2 goes straight to ReplyActivity
                                                    // without joining.
                                                    if(type==1||type==2){
                                                        cp.dismiss();
                                                        Intent intent=new Intent(context,ReplyActivity.class);
                                                        Bundle bundle=new Bundle();
                                                        // The whole reply entity is passed as a Serializable
                                                        // under "reply", so ReplyActivity receives a
                                                        // serialized copy.
                                                        bundle.putSerializable("reply",entity);
                                                        // The nickname is whatever the username TextView
                                                        // shows at click time. If the nickname request has
                                                        // not returned yet, this is the layout's text or a
                                                        // recycled row's old name. The key is spelled
                                                        // "nickename".
                                                        bundle.putString("nickename",itemHolder.theme_comm_username.getText().toString());
                                                        bundle.putString("creator",creator);
                                                        intent.putExtras(bundle);
                                                        context.startActivity(intent);
                                                    }else{
                                                        // Every other relation value opens a confirm dialog
                                                        // asking to join the circle and reply. Cancel just
                                                        // closes it.
                                                        cp.dismiss();
                                                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).setTitleText("确定加入圈子并回复吗").setCancelText("取消").setConfirmText("确定").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                sweetAlertDialog.dismiss();
                                                            }
                                                        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                sweetAlertDialog.dismiss();
                                                                // Points cp at a new progress dialog for the join
                                                                // request. The relation request's onFinish has
                                                                // normally already run by the time the user taps
                                                                // confirm.
                                                                cp= ColaProgress.show(context, "", true, false,null);
                                                                JSONObject object=new JSONObject();
                                                                StringEntity stringEntity=null;
                                                                try {
                                                                    // The join body is a plain org.json object with the
                                                                    // circle id and phone. An exception while building
                                                                    // it is printed and leaves stringEntity null.
                                                                    object.put("id",entity.getCircle_id());
                                                                    object.put("phone",UserUtils.getInstance(context).getPhone());
                                                                    stringEntity = new StringEntity(object.toString());
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // POSTs the join request to the member endpoint with
                                                                // the same headers and content type as the relation
                                                                // query.
                                                                HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888//social_circle/member"),

                                                                        BaseActivity.initHeader(),
                                                                        "application/json", stringEntity,new JsonHttpResponseHandler() {

                                                                            @Override
                                                                            public void onSuccess(int statusCode, Header[] headers,
                                                                                                  JSONObject response) {
                                                                                super.onSuccess(statusCode, headers, response);
                                                                                if (JsonLoginRegiste.isSuccess(response)) {
                                                                                    // Once joined, the same three extras as the direct
                                                                                    // path ("reply", "nickename", "creator") are sent to
                                                                                    // ReplyActivity.
                                                                                    cp.dismiss();
                                                                                    //添加该圈子成功，则跳转页面
                                                                                    Intent intent=new Intent(context,ReplyActivity.class);
                                                                                    Bundle bundle=new Bundle();
                                                                                    bundle.putSerializable("reply",entity);
                                                                                    bundle.putString("nickename",itemHolder.theme_comm_username.getText().toString());
                                                                                    bundle.putString("creator",creator);
                                                                                    intent.putExtras(bundle);
                                                                                    context.startActivity(intent);

                                                                                } else {
                                                                                    // On failure the join progress is dismissed and the
                                                                                    // server's error message is shown. No navigation
                                                                                    // happens.
                                                                                    cp.dismiss();
                                                                                    Toast.makeText(context,
                                                                                            JsonLoginRegiste.getError(response),
                                                                                            Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }


                                                                        });

                                                            }
                                                        }).show();
                                                    }
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // A failed relation query only shows the server's error
                                        // message. The progress is closed by onFinish below.
                                        Toast.makeText(context,
                                                JsonLoginRegiste.getError(response),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    // onFinish runs after the success or failure callback, so the
                                    // relation request always closes the dialog cp points to at
                                    // that moment. The join request has no onFinish and dismisses
                                    // its dialog inside onSuccess.
                                    cp.dismiss();
                                }


                            });


                }
            }
        });
        // Tapping the reply text runs the same relation check and branches as the reply icon, with
        // the same extras sent to ReplyActivity.
        holder.theme_comm_replytext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener is also inert while creator is null.
                if(creator!=null){
                    cp=ColaProgress.show(context, "", true, false,null);
                    GetCircleNexceListEntity entitys=new GetCircleNexceListEntity();
                    GetCircleNexceEntity[]entitiys={new GetCircleNexceEntity()};
                    entitiys[0].setId(entity.getCircle_id());
                    entitiys[0].setPhone(UserUtils.getInstance(context).getPhone());
                    entitys.setFor_relation(entitiys);
                    StringEntity strEntity=null;
                    try {
                        // This is the same one-element for_relation body, serialized as UTF-8
                        // through fastjson.
                        strEntity=new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(entitys).toString(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888//social_circle/member/relation"),
                            BaseActivity.initHeader(), "application/json", strEntity,
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (JsonLoginRegiste.isSuccess(response)) {
                                        try {
                                            JSONArray array=response.getJSONArray("results");
                                            // An empty results array again ends with only the
                                            // onFinish dismissal.
                                            if(array.length()!=0&&array!=null){
                                                int type=array.getJSONObject(0).getInt("relation");
                                                if(type==3){
                                                    cp.dismiss();
                                                    Toast.makeText(context, "圈子或用户不存在", Toast.LENGTH_SHORT).show();
                                                }else{
                                                    if(type==1||type==2){
                                                        cp.dismiss();
                                                        Intent intent=new Intent(context,ReplyActivity.class);
                                                        Bundle bundle=new Bundle();
                                                        bundle.putSerializable("reply",entity);
                                                       bundle.putString("nickename",itemHolder.theme_comm_username.getText().toString());
                                                        bundle.putString("creator",creator);
                                                        intent.putExtras(bundle);
                                                        context.startActivity(intent);
                                                    }else{
                                                        // Any relation other than 1, 2 or 3 leads to the
                                                        // join-and-reply confirmation.
                                                        cp.dismiss();
                                                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).setTitleText("确定加入圈子并回复吗").setCancelText("取消").setConfirmText("确定").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                sweetAlertDialog.dismiss();
                                                            }
                                                        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                sweetAlertDialog.dismiss();
                                                                cp= ColaProgress.show(context, "", true, false,null);
                                                                JSONObject object=new JSONObject();
                                                                StringEntity stringEntity=null;
                                                                try {
                                                                    object.put("id",entity.getCircle_id());
                                                                    object.put("phone",UserUtils.getInstance(context).getPhone());
                                                                    stringEntity = new StringEntity(object.toString());
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // After confirmation, this posts the id and phone
                                                                // join body to the member endpoint.
                                                                HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888//social_circle/member"),

                                                                        BaseActivity.initHeader(),
                                                                        "application/json", stringEntity,new JsonHttpResponseHandler() {

                                                                            @Override
                                                                            public void onSuccess(int statusCode, Header[] headers,
                                                                                                  JSONObject response) {
                                                                                super.onSuccess(statusCode, headers, response);
                                                                                if (JsonLoginRegiste.isSuccess(response)) {
                                                                                    cp.dismiss();
                                                                                    //添加该圈子成功，则跳转页面
                                                                                    Intent intent=new Intent(context,ReplyActivity.class);
                                                                                    Bundle bundle=new Bundle();
                                                                                    bundle.putSerializable("reply",entity);
                                                                                    bundle.putString("nickename",itemHolder.theme_comm_username.getText().toString());
                                                                                    bundle.putString("creator",creator);
                                                                                    intent.putExtras(bundle);
                                                                                    context.startActivity(intent);

                                                                                } else {
                                                                                    cp.dismiss();
                                                                                    Toast.makeText(context,
                                                                                            JsonLoginRegiste.getError(response),
                                                                                            Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }


                                                                        });

                                                            }
                                                        }).show();
                                                    }
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Toast.makeText(context,
                                                JsonLoginRegiste.getError(response),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    // Closes the relation progress after either outcome of this
                                    // request.
                                    cp.dismiss();
                                }


                            });


                }
            }
        });
        // The "see all replies" link does not list the replies here. It runs the same relation
        // check and opens ReplyActivity with this row's entity, which carries the full nested
        // replies.
        holder.theme_comm_commnume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until creator is known, tapping the link does nothing.
                if(creator!=null){
                    cp=ColaProgress.show(context, "", true, false,null);
                    GetCircleNexceListEntity entitys=new GetCircleNexceListEntity();
                    GetCircleNexceEntity[]entitiys={new GetCircleNexceEntity()};
                    entitiys[0].setId(entity.getCircle_id());
                    entitiys[0].setPhone(UserUtils.getInstance(context).getPhone());
                    entitys.setFor_relation(entitiys);
                    StringEntity strEntity=null;
                    try {
                        strEntity=new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(entitys).toString(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888//social_circle/member/relation"),
                            BaseActivity.initHeader(), "application/json", strEntity,
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (JsonLoginRegiste.isSuccess(response)) {
                                        try {
                                            JSONArray array=response.getJSONArray("results");
                                            if(array.length()!=0&&array!=null){
                                                // The first result's relation picks the branch in
                                                // the same way as the icon and text listeners.
                                                int type=array.getJSONObject(0).getInt("relation");
                                                if(type==3){
                                                    cp.dismiss();
                                                    Toast.makeText(context, "圈子或用户不存在", Toast.LENGTH_SHORT).show();
                                                }else{
                                                    if(type==1||type==2){
                                                        cp.dismiss();
                                                        Intent intent=new Intent(context,ReplyActivity.class);
                                                        Bundle bundle=new Bundle();
                                                        bundle.putSerializable("reply",entity);
                                                        bundle.putString("nickename",itemHolder.theme_comm_username.getText().toString());
                                                        bundle.putString("creator",creator);
                                                        intent.putExtras(bundle);
                                                        context.startActivity(intent);
                                                    }else{
                                                        cp.dismiss();
                                                        // Relations other than 1, 2 and 3 get the join
                                                        // confirmation before ReplyActivity opens.
                                                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).setTitleText("确定加入圈子并回复吗").setCancelText("取消").setConfirmText("确定").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                sweetAlertDialog.dismiss();
                                                            }
                                                        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                sweetAlertDialog.dismiss();
                                                                cp= ColaProgress.show(context, "", true, false,null);
                                                                JSONObject object=new JSONObject();
                                                                StringEntity stringEntity=null;
                                                                try {
                                                                    object.put("id",entity.getCircle_id());
                                                                    object.put("phone",UserUtils.getInstance(context).getPhone());
                                                                    stringEntity = new StringEntity(object.toString());
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // On confirm, the join request is sent, and its
                                                                // success path opens ReplyActivity.
                                                                HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888//social_circle/member"),

                                                                        BaseActivity.initHeader(),
                                                                        "application/json", stringEntity,new JsonHttpResponseHandler() {

                                                                            @Override
                                                                            public void onSuccess(int statusCode, Header[] headers,
                                                                                                  JSONObject response) {
                                                                                super.onSuccess(statusCode, headers, response);
                                                                                if (JsonLoginRegiste.isSuccess(response)) {
                                                                                    cp.dismiss();
                                                                                    //添加该圈子成功，则跳转页面
                                                                                    Intent intent=new Intent(context,ReplyActivity.class);
                                                                                    Bundle bundle=new Bundle();
                                                                                    bundle.putSerializable("reply",entity);
                                                                                    bundle.putString("nickename",itemHolder.theme_comm_username.getText().toString());
                                                                                    bundle.putString("creator",creator);
                                                                                    intent.putExtras(bundle);
                                                                                    context.startActivity(intent);

                                                                                } else {
                                                                                    cp.dismiss();
                                                                                    Toast.makeText(context,
                                                                                            JsonLoginRegiste.getError(response),
                                                                                            Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }


                                                                        });

                                                            }
                                                        }).show();
                                                    }
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Toast.makeText(context,
                                                JsonLoginRegiste.getError(response),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    // Closes the relation-query progress after success or failure.
                                    cp.dismiss();
                                }


                            });


                }
            }
        });
        // Tapping any nested reply row runs the same relation check. The request and the
        // ReplyActivity extras are built from the outer row's entity, whichever nested row was
        // clicked. The listener's position and id parameters hide the outer position and id inside
        // this method.
        holder.theme_comm_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nested-row clicks are ignored while creator is still null.
                if(creator!=null){
                    cp=ColaProgress.show(context, "", true, false,null);
                    GetCircleNexceListEntity entitys=new GetCircleNexceListEntity();
                    GetCircleNexceEntity[]entitiys={new GetCircleNexceEntity()};
                    entitiys[0].setId(entity.getCircle_id());
                    entitiys[0].setPhone(UserUtils.getInstance(context).getPhone());
                    entitys.setFor_relation(entitiys);
                    StringEntity strEntity=null;
                    try {
                        strEntity=new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(entitys).toString(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888//social_circle/member/relation"),
                            BaseActivity.initHeader(), "application/json", strEntity,
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (JsonLoginRegiste.isSuccess(response)) {
                                        try {
                                            JSONArray array=response.getJSONArray("results");
                                            if(array.length()!=0&&array!=null){
                                                // The relation value from the first result decides
                                                // whether to warn, navigate, or offer to join.
                                                int type=array.getJSONObject(0).getInt("relation");
                                                if(type==3){
                                                    cp.dismiss();
                                                    Toast.makeText(context, "圈子或用户不存在", Toast.LENGTH_SHORT).show();
                                                }else{
                                                    if(type==1||type==2){
                                                        cp.dismiss();
                                                        Intent intent=new Intent(context,ReplyActivity.class);
                                                        Bundle bundle=new Bundle();
                                                        bundle.putSerializable("reply",entity);
                                                        bundle.putString("nickename",itemHolder.theme_comm_username.getText().toString());
                                                        bundle.putString("creator",creator);
                                                        intent.putExtras(bundle);
                                                        context.startActivity(intent);
                                                    }else{
                                                        cp.dismiss();
                                                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).setTitleText("确定加入圈子并回复吗").setCancelText("取消").setConfirmText("确定").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                sweetAlertDialog.dismiss();
                                                            }
                                                        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                sweetAlertDialog.dismiss();
                                                                cp= ColaProgress.show(context, "", true, false,null);
                                                                JSONObject object=new JSONObject();
                                                                StringEntity stringEntity=null;
                                                                try {
                                                                    object.put("id",entity.getCircle_id());
                                                                    object.put("phone",UserUtils.getInstance(context).getPhone());
                                                                    stringEntity = new StringEntity(object.toString());
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // Posts the join request. On success it navigates
                                                                // with the outer row's entity.
                                                                HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888//social_circle/member"),
                                                                        BaseActivity.initHeader(),
                                                                        "application/json", stringEntity,new JsonHttpResponseHandler() {

                                                                            @Override
                                                                            public void onSuccess(int statusCode, Header[] headers,
                                                                                                  JSONObject response) {
                                                                                super.onSuccess(statusCode, headers, response);
                                                                                if (JsonLoginRegiste.isSuccess(response)) {
                                                                                    cp.dismiss();
                                                                                    //添加该圈子成功，则跳转页面
                                                                                    Intent intent=new Intent(context,ReplyActivity.class);
                                                                                    Bundle bundle=new Bundle();
                                                                                    bundle.putSerializable("reply",entity);
                                                                                    bundle.putString("nickename",itemHolder.theme_comm_username.getText().toString());
                                                                                    bundle.putString("creator",creator);
                                                                                    intent.putExtras(bundle);
                                                                                    context.startActivity(intent);

                                                                                } else {
                                                                                    cp.dismiss();
                                                                                    Toast.makeText(context,
                                                                                            JsonLoginRegiste.getError(response),
                                                                                            Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }


                                                                        });

                                                            }
                                                        }).show();
                                                    }
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Toast.makeText(context,
                                                JsonLoginRegiste.getError(response),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    // Dismisses the relation-query progress once the request is
                                    // finished.
                                    cp.dismiss();
                                }


                            });


                }
            }
        });

        // The row slides in only when its position is above the last one bound, which means
        // scrolling forward. For example, after rows 0 to 5 are bound, lastPosition is 5.
        // Scrolling back to 3 does not animate and sets lastPosition to 3, so binding 4 afterwards
        // animates again.
        if(position > lastPosition){
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
            convertView.startAnimation(animation);//开始动画
        }
        // Updated on every bind, including rows that did not animate. A notifyDataSetChanged that
        // rebinds from the top therefore animates only the rows that come after a lower position.
        lastPosition = position;
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once per inflated row and reused through the view
     * tag. The field names must match the ids in adapter_themedetail_item.
     */
    class ViewHolder {
        ImageView theme_comm_headimage;
        TextView theme_comm_username;
        ImageView theme_comm_usersex;
        ImageView theme_comm_usermark;
        TextView theme_comm_floor;
        TextView theme_comm_school;
        TextView theme_comm_date;
        TextView theme_comm_text;
        MyListView theme_comm_listview;
        ImageView theme_comm_image;
        ImageView theme_comm_delecomm;
        TextView theme_comm_deletext;
        TextView theme_comm_commnume;
        ImageView theme_comm_reply;
        TextView theme_comm_replytext;

        /**
         * Looks up every child by id in the inflated row. An id missing from the layout leaves its
         * field null, and the bind code would then throw when it uses that field.
         */
        public ViewHolder(View view) {
            theme_comm_headimage = (ImageView) view.findViewById(R.id.theme_comm_headimage);
            theme_comm_username = (TextView) view.findViewById(R.id.theme_comm_username);
            theme_comm_usersex = (ImageView) view.findViewById(R.id.theme_comm_usersex);
            theme_comm_usermark = (ImageView) view.findViewById(R.id.theme_comm_usermark);
            theme_comm_floor = (TextView) view.findViewById(R.id.theme_comm_floor);
            theme_comm_school = (TextView) view.findViewById(R.id.theme_comm_school);
            theme_comm_date = (TextView) view.findViewById(R.id.theme_comm_date);
            theme_comm_text = (TextView) view.findViewById(R.id.theme_comm_text);
            theme_comm_listview = (MyListView) view.findViewById(R.id.theme_comm_listview);
            theme_comm_image = (ImageView) view.findViewById(R.id.theme_comm_image);
            theme_comm_delecomm = (ImageView) view.findViewById(R.id.theme_comm_delecomm);
            theme_comm_deletext = (TextView) view.findViewById(R.id.theme_comm_deletext);
            theme_comm_commnume = (TextView) view.findViewById(R.id.theme_comm_commnume);
            theme_comm_reply = (ImageView) view.findViewById(R.id.theme_comm_reply);
            theme_comm_replytext = (TextView) view.findViewById(R.id.theme_comm_replytext);

        }
    }
    /**
     * Fetches the topic JSON off the UI thread and copies its "creator" into the adapter's creator
     * field. getView starts one for every bind, with the topic URL as the only parameter.
     */
    class MyTask extends AsyncTask<String, Void, String> {


        public int position;

        /**
         * Runs a blocking GET on the background thread and returns the body text for status 200.
         * Any other status, or an I/O or protocol error, gives null.
         */
        @Override
        protected String doInBackground(String... params) {
            // Each task builds its own DefaultHttpClient and shuts down its connection manager
            // when done, so no connections are shared between tasks.
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(params[0]);
            // Sends a JSON content-type header even though a GET has no body.
            get.addHeader("Content-Type","application/json");
            try {
                HttpResponse res=client.execute(get);
                if(res.getStatusLine().getStatusCode()==200){
                    // The body is decoded as UTF-8 regardless of the charset the response
                    // declares.
                    return EntityUtils.toString(res.getEntity(),"utf-8");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block runs on every path, including the early return of the body, so
                // the client is always shut down.
                client.getConnectionManager().shutdown();
            }

            return null;
        }

        /**
         * Runs on the UI thread, so writing creator here does not race with getView. Rows already
         * bound are not rebound, so their creator mark updates only on their next bind.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result leaves creator as it was, which may still be null and keep the reply
            // actions inert.
            if(result!=null){
                try {
                    JSONObject object=new JSONObject(result);
                    // The last task to finish decides creator. A missing "creator" key or
                    // malformed JSON is caught and printed, and the previous value is kept.
                    ThemeDetailAdapter.this.creator=object.getString("creator");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

}
