/*
 * Shows a list of found users, each with an avatar, nickname, school and a relation button, and
 * lets the current user follow or unfollow them from that button. Each time a row is bound,
 * getView asks the server for the relation code between the current user and that row's user and
 * picks the button drawable from it. A click queries the code again, then calls getattFriend to
 * follow or opens an option sheet whose first choice calls outattFriend to unfollow. A successful
 * follow also starts SendTask, which posts a notice message to the followed user on a background
 * thread. All rows share the eachOther field, and each response overwrites it.
 */
package com.belrilor.ixuehao.me.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.entity.ExtEntity;
import com.belrilor.ixuehao.login.entity.SendMsgEntity;
import com.belrilor.ixuehao.login.entity.UserPhoneEntity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.FastImageActionSheet;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAttentionAdapter extends BaseAdapter{
	private Context context;
	private List<SearchFriendEntity> list;
	/**
	 * Relation code from the most recent server reply for any row: 0 and 2 show the add drawable,
	 * 1 the reduce drawable, 3 the mutual drawable.
	 */
	private int eachOther;

	public AddAttentionAdapter(List<SearchFriendEntity> list,Context context) {
		this.list = list;
		this.context = context;
	}
	
	/**
	 * A null list counts as empty, so the list view never calls getItem or getView on it.
	 */
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fires one relation GET each time a row is bound, including when scrolling rebinds a recycled
	 * view, so the button drawable settles only after that reply arrives.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Read once per bind and captured by the click and follow/unfollow callbacks as the
		// from-side of the request.
		final String myPhone = UserUtils.getInstance(context).getPhone();
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_searchfriend_iten, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A final copy so the anonymous response and click handlers can reach this row's views.
		final ViewHolder holderRef = holder;
		SearchFriendEntity entity = list.get(position);
		holder.search_friend_school.setText(entity.school);
		ImageLoader.getInstance().displayImage(entity.icon, holder.search_friend, Config.headOptions);
		holder.search_friend_nickname.setText(entity.nickname);
		final String rowPhone = entity.phone;
		// The row's phone is kept on the button so a late reply can tell whether the view still
		// shows this row.
		holder.search_friend_relation.setTag(rowPhone);
		HttpUtils.get(AppContacts.url("http://203.0.113.1:8888//user/")+UserUtils.getInstance(context).getPhone()+"/"+entity.phone,new JsonHttpResponseHandler(){
			public void onSuccess(int i, Header[] headers,
					JSONObject jsonObject) {
				super.onSuccess(i, headers, jsonObject);
				if(jsonObject!=null){
					boolean b = JsonLoginRegiste.isSuccess(jsonObject);
					if(b){
						try {
							// If the view was recycled for another row before this reply came
							// back, the tag no longer matches and the reply is dropped rather than
							// painting the wrong row.
							if(!rowPhone.equals(holderRef.search_friend_relation.getTag())){
								return;
							}
							// Codes other than 0 to 3 leave the current drawable unchanged; a
							// missing "relation" key throws and is only logged.
							eachOther = jsonObject.getInt("relation");
							if(eachOther == 0){
								holderRef.search_friend_relation.setBackgroundResource(R.drawable.me_attention_add);
							}else if(eachOther == 1){
								holderRef.search_friend_relation.setBackgroundResource(R.drawable.me_attention_reduce);
							}else if (eachOther == 3){
								holderRef.search_friend_relation.setBackgroundResource(R.drawable.me_attention_each_other);
							}else if(eachOther == 2){
								holderRef.search_friend_relation.setBackgroundResource(R.drawable.me_attention_add);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// On a failed result the server's error text is shown; a null JSON body
						// shows nothing.
						Toast.makeText(context, JsonLoginRegiste.getError(jsonObject), Toast.LENGTH_SHORT).show();
					}
				}
			};
		});
		// Set again on every bind, replacing the listener of the recycled view, so it always acts
		// on the current position.
		holder.search_friend_relation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final SearchFriendEntity entity = list.get(position);
				// The relation is fetched fresh at click time rather than read from eachOther,
				// because that field may hold another row's code.
				HttpUtils.get(AppContacts.url("http://203.0.113.1:8888//user/")+UserUtils.getInstance(context).getPhone()+"/"+entity.phone,new JsonHttpResponseHandler(){
			public void onSuccess(int i, Header[] headers,
					JSONObject jsonObject) {
				super.onSuccess(i, headers, jsonObject);
				if(jsonObject!=null){
					boolean b = JsonLoginRegiste.isSuccess(jsonObject);
					if(b){
						try {
							// Kept final so the sheet callbacks below decide on the code as it was
							// when the sheet opened.
							final int relation = jsonObject.getInt("relation");
							eachOther = relation;
							// Two options for the sheet; only index 0 leads to an unfollow, any
							// other choice does nothing.
							List<String> attList = new ArrayList<String>();
							attList.add("取消关注");
							attList.add("否");
							// Codes 0 and 2 follow directly; eachOther is moved to 1 or 3 at once,
							// while the button drawable changes only in getattFriend's success
							// callback.
							if(eachOther == 0){
								getattFriend(position,holderRef,myPhone);
								eachOther = 1;
							}else if(eachOther == 1){
								// Codes 1 and 3 ask first; choosing unfollow moves 1 to 0 and 3 to
								// 2.
								FastImageActionSheet.showSheet(context,new FastImageActionSheet.OnImageclickSelected(){
									@Override
									public void onimageClick(int whichButton) {
										if(whichButton==0){
											if(relation ==1){
												outattFriend(position,holderRef,myPhone);
												eachOther =0;
											}else if(relation ==3){
												outattFriend(position,holderRef,myPhone);
												eachOther =2;
											}
									}
									}
								}, 
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										dialog.dismiss();
									}
								}, attList).setCanceledOnTouchOutside(true);
							}else if(eachOther==2){
								// Same as code 0, but the follow turns code 2 into 3.
								getattFriend(position,holderRef,myPhone);
								eachOther = 3;
							}else if(eachOther==3){
								// Same sheet as for code 1; with relation 3 the unfollow moves
								// eachOther to 2.
								FastImageActionSheet.showSheet(context,new FastImageActionSheet.OnImageclickSelected(){
									@Override
									public void onimageClick(int whichButton) {
										if(whichButton==0){
											if(relation ==1){
												outattFriend(position,holderRef,myPhone);
												eachOther =0;
											}else if(relation ==3){
												outattFriend(position,holderRef,myPhone);
												eachOther =2;
											}
									}
									}
								}, 
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										dialog.dismiss();
									}
								}, attList).setCanceledOnTouchOutside(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(context, JsonLoginRegiste.getError(jsonObject), Toast.LENGTH_SHORT).show();
					}
				}
			};
		});
			}
		});
		return convertView;
	}
	/**
	 * Sends a follow request from myPhone to the row's user, showing a blocking progress dialog
	 * until the request ends. On success it starts the notice task and sets the button drawable
	 * from the returned interest_people list. On failure it casts context to BaseActivity to show
	 * the error, so the adapter must be built with such an activity.
	 */
	private void getattFriend(final int position,final ViewHolder holder,final String myPhone) {
		// Captured now so the notice goes to the user who was followed even if the list changes
		// before the reply.
		final String tophone = list.get(position).phone;
		final ColaProgress cp = ColaProgress.show(context, "加载中", true, false, null);
		JSONObject jsonObject = new JSONObject();
		StringEntity stringEntity = null;
			try {
				jsonObject.put("from_phone", myPhone);
				jsonObject.put("to_phone", list.get(position).phone);
				stringEntity = new StringEntity(jsonObject.toString(),"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Posts {"from_phone": myPhone, "to_phone": row phone} as a UTF-8 JSON body with the
		// headers from BaseActivity.initHeader().
		HttpUtils.post(context, AppContacts.url("http://203.0.113.1:8888//user/follow"), BaseActivity.initHeader(),"application/json", stringEntity, new JsonHttpResponseHandler(){
			public void onSuccess(int i, Header[] headers,JSONObject jsonObject) {
				super.onSuccess(i, headers, jsonObject);
				if(JsonLoginRegiste.isSuccess(jsonObject)){
					new SendTask().execute(AppContacts.url("http://203.0.113.1:8888//user/msg"),tophone);
					Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
					try {
						// Scans interest_people for the current user's phone: if it is found the
						// mutual drawable is shown and the loop returns at once, otherwise the
						// reduce drawable. An empty array gives the reduce drawable; a missing key
						// throws and leaves the drawable as it was.
						JSONArray arrays = jsonObject.getJSONArray("interest_people");
						for(int x=0;x<arrays.length();x++){
							JSONObject obj = arrays.getJSONObject(x);
							String phone = obj.getString("phone");
							if(phone.equals(myPhone)){
								holder.search_friend_relation.setBackgroundResource(R.drawable.address_book_each_other);
								return;
							}
						}
						holder.search_friend_relation.setBackgroundResource(R.drawable.me_attention_reduce);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					((BaseActivity)context).showToast(JsonLoginRegiste.getError(jsonObject));
				}
			};
			// Runs after success or failure alike, so the progress dialog is always closed.
			public void onFinish() {
				super.onFinish();
				cp.dismiss();
			}
		});
	}
	/**
	 * Sends a DELETE for the row's phone, passed as follow_phone, against the current user's
	 * follows path, and on success shows the attention-key drawable whatever the previous relation
	 * was.
	 */
	private void outattFriend(final int position,final ViewHolder holder,final String myPhone) {
		final ColaProgress cp = ColaProgress.show(context, "请稍后", true, false, null);
		RequestParams params = new RequestParams();
		params.put("follow_phone", list.get(position).phone);
		HttpUtils.dele(context, AppContacts.url("http://203.0.113.1:8888//user/")+myPhone+"/follows?", BaseActivity.initHeader(),params,new JsonHttpResponseHandler(){
			public void onSuccess(int i, Header[] headers,JSONObject jsonObject) {
				super.onSuccess(i, headers, jsonObject);
				if(JsonLoginRegiste.isSuccess(jsonObject)){
					Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
					holder.search_friend_relation.setBackgroundResource(R.drawable.address_book_attention_key);
				}else{
					((BaseActivity)context).showToast(JsonLoginRegiste.getError(jsonObject));
				}
			};
			public void onFinish() {
				super.onFinish();
				cp.dismiss();
			}
		});
	}
	/**
	 * Posts a "became your fan" notice to the followed user. Input arg0[0] is the message URL and
	 * arg0[1] the target phone. The blocking HTTP call runs in doInBackground, and the result is
	 * handled on the UI thread in onPostExecute.
	 */
	public class SendTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String myPhone = UserUtils.getInstance(context).getPhone();
			String myNickname = UserUtils.getInstance(context).getNickName();
			String mySchool = UserUtils.getInstance(context).getSchool();
			String myIcon = UserUtils.getInstance(context).getIcon();
			// A new client for each task; its connection manager is shut down in the finally block
			// once the request ends.
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(arg0[0]);
			StringEntity stringEntity = null;
			SendMsgEntity msgentity = new SendMsgEntity();
			msgentity.setMsg(myNickname+"成为了您的粉丝");
			UserPhoneEntity[] user = new UserPhoneEntity[1];
			user[0]=new UserPhoneEntity();
			// The recipient is sent as the MD5Util hash of the target phone, not the raw number;
			// the users array always holds exactly this one entry.
			user[0].setPhone(MD5Util.getmd5(arg0[1]));
			msgentity.setUsers(user);
			// Extra data carries the sender's nickname, school, phone and icon, taken from
			// UserUtils above, for the receiving side.
			ExtEntity extEntity = new ExtEntity();
			extEntity.setActivity(true);
			extEntity.setUsername(myNickname);
			extEntity.setInvitetype(6);
			extEntity.setUsericon(AppContacts.url("http://images.example/120.png"));
			extEntity.setUserschool(mySchool);
			extEntity.setUserphone(myPhone);
			extEntity.setIxuehaoicon(myIcon);
			msgentity.setExt(extEntity);
			try {
				// Serialized with fastjson, so the JSON field names come from SendMsgEntity's and
				// ExtEntity's bean getters.
				stringEntity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(msgentity).toString(),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			post.setEntity(stringEntity);
			post.setHeader("Content-Type", "application/json");
			try {
				HttpResponse response = client.execute(post);
				// Only a 200 status returns the body; any other status or an I/O error yields
				// null.
				if(response.getStatusLine().getStatusCode()==200){
					return EntityUtils.toString(response.getEntity(),"utf-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return null;
		}
		/**
		 * A null result ends silently; only a body the server marks as failed shows its error
		 * text, and unparsable JSON is only logged.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				try {
					JSONObject object = new JSONObject(result);
					boolean b = JsonLoginRegiste.isSuccess(object);
					if(!b){
						Toast.makeText(context, JsonLoginRegiste.getError(object), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
/**
 * Keeps the four row views found once per inflated layout, so a recycled row skips the
 * findViewById lookups.
 */
class ViewHolder{
	ImageView search_friend;
	TextView search_friend_nickname;
	TextView search_friend_school;
	ImageView search_friend_relation;
	public ViewHolder(View view) {
		search_friend = (ImageView) view.findViewById(R.id.search_friend);
		search_friend_nickname = (TextView) view.findViewById(R.id.search_friend_nickname);
		search_friend_school = (TextView) view.findViewById(R.id.search_friend_school);
		search_friend_relation = (ImageView) view.findViewById(R.id.search_friend_relation); 
	}
}
}
