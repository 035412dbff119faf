/*
 * Collects phone numbers from the device contacts and, when a SIM is ready, from the SIM as well.
 * It posts them to the server to learn which belong to registered users and lists the results.
 * onCreate fills parallel lists of names, numbers and photos, builds the request body from the
 * numbers in that order, and sends it. The response callback forwards the body to handler, which
 * builds the isRegister row maps and binds UserPhoneAdapter. Tapping a registered row opens
 * AttentionActivity for that number, while an unregistered row starts a send intent inviting the
 * contact.
 */
package com.belrilor.ixuehao.me;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.adapter.UserPhoneAdapter;
import com.belrilor.ixuehao.me.entity.UserPhoneEntity;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.belrilor.ixuehao.me.entity.UsersEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录获取类
 * 
 */



public class ContactActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	/**
	 * The column order here fixes the cursor indexes below. The SIM query reuses this projection
	 * but reads only the name and number columns.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { 
		Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID };

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	/** 手机联系人上下文 */
	Context mContext = null;
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	/**
	 * Only device contacts add a photo, so once SIM contacts are appended this list is shorter
	 * than the name and number lists. The handler checks sizes before reading it.
	 */
	private ArrayList<Bitmap> mContactsPhonto = new ArrayList<Bitmap>();
	/**
	 * Each map is one adapter row holding number, name and image when present, plus a register
	 * flag.
	 */
	private List<Map<String, Object>>isRegister;
	private List<Boolean> boolList;
	ListView mListView = null;
	ListView mNoListView= null;
	private ImageButton mContactBack;
	private UsersEntity mUserEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		mNoListView = (ListView) findViewById(R.id.contact_no_register_listview);
		mListView = (ListView) findViewById(R.id.contact_listview);
		mContactBack = (ImageButton) findViewById(R.id.contact_back);
		mContactBack.setOnClickListener(this);
		boolList = new ArrayList<Boolean>();
		mContext = this;
		// Device contacts are read before SIM contacts, so device entries come first in the lists
		// and SIM entries follow. Both reads run on the UI thread before the request is sent.
		getPhoneContacts();
		getSIMContacts();
		isRegister = new ArrayList<Map<String,Object>>();
		mUserEntity = new UsersEntity();
		// There is one request entry per collected number, in list order; for example, two device
		// numbers and one SIM number give three entries.
		UserPhoneEntity[] mUserPhoneEntities = new UserPhoneEntity[this.mContactsNumber.size()];
		for(int i = 0; i < mContactsNumber.size(); i++){
			boolList.add(false);
			mUserPhoneEntities[i] = new UserPhoneEntity();
			mUserPhoneEntities[i].setPhone(mContactsNumber.get(i));
		}
		mUserEntity.setUsers(mUserPhoneEntities);
		String url =AppContacts.url("http://203.0.113.10:8888/user/multi");
		StringEntity entity = null;
		// The entity is serialized to JSON with fastjson and sent as UTF-8. If the encoding is
		// refused, the exception is printed and entity stays null.
		try {
			// 转JSON
			entity = new StringEntity(com.alibaba.fastjson.JSONObject
					.toJSONString(mUserEntity).toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only sendResponseMessage and sendFailureMessage do any work. The other callbacks are
		// left empty, and synchronous mode is reported as off.
		HttpUtils.post(ContactActivity.this, url, initHeader(),"application/json",entity,
				new ResponseHandlerInterface() {

					@Override
					public void setUseSynchronousMode(boolean value) {

					}

					@Override
					public void setRequestURI(URI requestURI) {

					}

					@Override
					public void setRequestHeaders(Header[] requestHeaders) {

					}

					@Override
					public void sendSuccessMessage(int statusCode,
							Header[] headers, byte[] responseBody) {

					}

					@Override
					public void sendStartMessage() {

					}

					@Override
					public void sendRetryMessage(int retryNo) {

					}

					@Override
					public void sendResponseMessage(HttpResponse response)
							throws IOException {

						// A 200 reply forwards the body text as code 1001. Any other status, like
						// the failure callback below, becomes code 1002 and shows a toast.
						if ((response.getStatusLine().getStatusCode()) == 200) {
							String responseBody = EntityUtils.toString(
									response.getEntity(), "utf-8");
							Message msg = Message.obtain();
							msg.obj = responseBody;
							msg.what = 1001;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(1002);
						}
					}

					@Override
					public void sendProgressMessage(int bytesWritten,
							int bytesTotal) {

					}

					@Override
					public void sendFinishMessage() {

					}

					@Override
					public void sendFailureMessage(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						handler.sendEmptyMessage(1002);
					}

					@Override
					public void sendCancelMessage() {

					}

					@Override
					public void onPreProcessResponse(
							ResponseHandlerInterface instance,
							HttpResponse response) {

					}

					@Override
					public void onPostProcessResponse(
							ResponseHandlerInterface instance,
							HttpResponse response) {

					}

					@Override
					public boolean getUseSynchronousMode() {
						return false;
					}

					@Override
					public URI getRequestURI() {
						return null;
					}

					@Override
					public Header[] getRequestHeaders() {
						return null;
					}
				});

	}	
	/**
	 * 获取手机联系人
	 */
	private void getPhoneContacts() {
		ContentResolver resolver = mContext.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor != null && phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				//当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				//得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				//得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				//photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
				Bitmap contactPhoto = null;
				// A photo id above zero means the contact has a picture, which is opened by
				// contact id. Otherwise the app logo drawable is used, so every device entry gets
				// a bitmap.
				if(photoid > 0 ) {	
					Uri uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactid);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
					contactPhoto = BitmapFactory.decodeStream(input);
				}
				else {
					contactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.set_ixuehao_logo);
				}

				mContactsName.add(contactName);
				mContactsNumber.add(phoneNumber);
				mContactsPhonto.add(contactPhoto);
			}

			phoneCursor.close();
		}
	}
	/**
	 * 得到手机SIM卡联系人人信息
	 **/
	private void getSIMContacts() {
		// Without a ready SIM, the SIM provider is not queried and only device contacts are used.
		if(isCanUseSim()){
		ContentResolver resolver = mContext.getContentResolver();
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		// The icc/adn provider holds numbers stored on the SIM. Rows with an empty number are
		// skipped, just as for device contacts.
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				null);

		if (phoneCursor != null) {
			while (phoneCursor != null && phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				mContactsName.add(contactName);
				mContactsNumber.add(phoneNumber);
				
			}
			phoneCursor.close();
		}
	}
	}	

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1001) {
				String response = msg.obj.toString();
				try {

					JSONObject jsonObject = new JSONObject(response);
					// The reply must hold a results array. A missing key throws JSONException,
					// which is printed and leaves the list without an adapter.
					JSONArray jsonArray = jsonObject.getJSONArray("results");
					List<UserPhoneResponseEntity> mUserPhoneResponseEntities = new ArrayList<UserPhoneResponseEntity>();
					mUserPhoneResponseEntities = com.alibaba.fastjson.JSONArray
							.parseArray(jsonArray.toString(),UserPhoneResponseEntity.class);

					// The first pass adds registered entries, meaning those whose info carries a
					// non-empty phone. The second pass adds the rest, so registered users are
					// listed first. Name and image are taken from the contact lists at the same
					// index i as the response entry.
					for(int i = 0; i < mUserPhoneResponseEntities.size(); i++){
						if(mUserPhoneResponseEntities.get(i).getInfo() != null &&
								mUserPhoneResponseEntities.get(i).getInfo().getPhone() != null &&
								!(mUserPhoneResponseEntities.get(i).getInfo().getPhone().equals(""))){
							Map<String, Object> maps = new HashMap<String,Object>();
							maps.put("number", mUserPhoneResponseEntities.get(i).getPhone());
							if(i < mContactsName.size()){
								maps.put("name",mContactsName.get(i));
							}
							if(i < mContactsPhonto.size()){
								maps.put("image",mContactsPhonto.get(i));
							}
							maps.put("register",true);
							isRegister.add(maps);
						}
						
					}
					for(int i = 0; i < mUserPhoneResponseEntities.size(); i++){
						if(mUserPhoneResponseEntities.get(i).getInfo() == null ||
								(mUserPhoneResponseEntities.get(i).getInfo().getPhone() == null ||
								(mUserPhoneResponseEntities.get(i).getInfo().getPhone().equals(""))) ){
						if(i < mUserPhoneResponseEntities.size()){
							Map<String, Object> maps = new HashMap<String,Object>();
							// For an unregistered entry, the response phone is used when present.
							// If it is null and i is within the local numbers, the local number at
							// i is used instead.
							maps.put("number", mUserPhoneResponseEntities.get(i).getPhone() != null || i >= mContactsNumber.size()
									? mUserPhoneResponseEntities.get(i).getPhone() : mContactsNumber.get(i));
							if(mContactsName.size() > i){
								maps.put("name",mContactsName.get(i));
							}
							if(mContactsPhonto.size() > i){
								maps.put("image",mContactsPhonto.get(i));
							
							}
							maps.put("register",false);
							isRegister.add(maps);
						}
						}
						
					}
					// For example, if response entries 0 and 2 are registered and 1 is not, the
					// rows come out as 0, 2, 1. So an adapter position is not a contact index, and
					// onItemClick reads the number from isRegister.
					UserPhoneAdapter mUserPhoneAdapter = new UserPhoneAdapter(ContactActivity.this , isRegister);
					mListView.setAdapter(mUserPhoneAdapter);
					mListView.setOnItemClickListener(ContactActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 1002){
				showToast("获取联系人关系失败");
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
		if(parent.getId() == mListView.getId()){
			// The handler sets the register flag on every row it builds, so this cast always finds
			// a Boolean.
			if((Boolean) isRegister.get(position).get("register")){
				Intent mIntent= new Intent(ContactActivity.this, AttentionActivity.class);
				Bundle bundle = new Bundle();
				// The row's number is passed under the key otherPhone to AttentionActivity.
				bundle.putString("otherPhone", isRegister.get(position).get("number").toString());
				mIntent.putExtras(bundle);
				startActivity(mIntent);
			}
			else{
				// 列表已按注册状态重新排序，号码取自当前条目
				Object number = isRegister.get(position).get("number");
				// A missing number becomes an empty string, so the smsto URI and the address extra
				// are still built.
				String phone = number != null ? number.toString().trim() : "";
				Intent sms = new Intent(Intent.ACTION_SEND,
						Uri.parse("smsto:" + phone));
				sms.putExtra("address", phone);
				sms.setType("text/plain");
				// The subject and body go in as standard send extras. The body ends with the
				// user's nickname taken from UserUtils.
				sms.putExtra(Intent.EXTRA_SUBJECT, "爱学号分享");
				sms.putExtra(Intent.EXTRA_TEXT, "爱学号上可以办活动、拿赞助、玩圈子。一起来玩吧。下载地址:http://a.app.qq.com/o/simple.jsp?"
						+ "pkgname=com.belrilor.ixuehao。记得安装完加我，我的昵称:"+UserUtils.getInstance(this).getNickName());
				startActivity(sms);
			}
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the back button is handled here; it finishes this activity through AppManager.
		if(id == mContactBack.getId()){
			AppManager.getAppManager().finishActivity();
		}
	}
	
	/**
	 * 判断手机是否含有sim卡
	 * */
	public boolean isCanUseSim() {
	    // Any exception while reading the SIM state, such as a missing telephony service, leaves
	    // the result false.
	    boolean isCanUse = false;
	    try {
	        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	        isCanUse = TelephonyManager.SIM_STATE_READY == mgr.getSimState();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return isCanUse;
	}
}
