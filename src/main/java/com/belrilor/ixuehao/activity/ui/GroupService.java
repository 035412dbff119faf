/*
 * Creates a chat group for an activity in the background and then records the group id on the
 * server. onStartCommand keeps the intent and the serialized activity bean and starts MyThread.
 * The thread creates a public group through EMGroupManager, stores a GroupSqlEntity row locally
 * and posts message 1 to handler. The handler copies the bean into a ChangeActivityBean carrying
 * the new group id and PUTs it as JSON to the activity URL, stopping the service when the request
 * ends. The intent, bean and emGroup fields carry state between these steps.
 */
package com.belrilor.ixuehao.activity.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.bean.ChangeActivityBean;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.base.BaseService;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GroupService extends BaseService {

	GroupDaoImpl groupDao;
	/**
	 * Kept from onStartCommand so the worker thread and the handler can read the "id", "name",
	 * "phone" and "changBean" extras later.
	 */
	private Intent intent;
	private ActivityDetailsBean mActivityDetailsBean;
	/**
	 * Set by MyThread after group creation and read by the handler for chat_id, so the handler
	 * depends on message 1 arriving only after this is assigned.
	 */
	EMGroup emGroup;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent starts no work.
		if (intent != null) {
			this.intent = intent;
			intent.getStringExtra("phone");
			intent.getIntExtra("id", -1);
			mActivityDetailsBean = (ActivityDetailsBean) intent
					.getSerializableExtra("changBean");
			new MyThread().start();
		}
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	class MyThread extends Thread {
		@Override
		public void run() {
			String[] members = new String[0];
			try {
				if (EMChatManager.getInstance().isConnected()) {
					if (mActivityDetailsBean != null) {
						
						// A missing "id" extra turns into the string "-1".
						String activityId = String.valueOf(intent.getIntExtra("id", -1));

						String type = mActivityDetailsBean.getType();
						// Joins the type and the id with a bar: type "sport" and id 42 give
						// "sport|42".
						String description = type + "|" + activityId;
						Log.i("", "description---" + description);
						// The group name comes from the "name" extra, and the member array is
						// empty.
						emGroup = EMGroupManager.getInstance()
								.createPublicGroup(intent.getStringExtra("name"),
										description, members, false, 2000);
						if (emGroup != null) {
							 GroupSqlEntity groupEntity = new GroupSqlEntity();
							 groupDao = new GroupDaoImpl(GroupService.this);
							 groupEntity.setActivityid(activityId);
							 groupEntity.setGroupid(emGroup.getGroupId());
							 groupEntity.setGroupimage("");// 用来把对应的群组标识设置为对应的头像
							 groupEntity.setName(emGroup.getGroupName());
							 groupEntity.setGrouptype(type);
							 // The local row links the activity id to the group's id, name and
							 // type; the image is left empty.
							 groupDao.insert(groupEntity);

							Log.i("emGroupID", emGroup.getGroupId()
									+ "-----------------------");
							handler.sendEmptyMessage(1);
						}
					}

				} else {
					// not connected yet: retry in a new thread
					MyThread myThread = new MyThread();
					myThread.start();
				}
			} catch (EaseMobException e) {
				// A creation failure also starts a fresh MyThread, so each failed attempt is
				// followed by another one.
				MyThread myThread = new MyThread();
				myThread.start();
				e.printStackTrace();
			}

		}

	}

	/**
	 * Built when the service object is constructed, so handleMessage runs on that thread's looper,
	 * which is the main thread for a service.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				// Reads the bean again from the stored intent rather than from
				// mActivityDetailsBean.
				ActivityDetailsBean changBean = (ActivityDetailsBean) intent
						.getSerializableExtra("changBean");

				ChangeActivityBean c = new ChangeActivityBean();
				c.setPhone(intent.getStringExtra("phone"));
				c.setName(changBean.getName());
				c.setDate(changBean.getDate());
				c.setTime_start(changBean.getTime_start());
				c.setTime_end(changBean.getTime_end());
				c.setAddress(changBean.getAddress());
				c.setProvince(changBean.getProvince());
				c.setCity(changBean.getCity());
				c.setSchool(changBean.getSchool());
				c.setType(changBean.getType());
				c.setNeed_fee(changBean.getNeed_fee());
				c.setSchedule_id(changBean.getSchedule_id());
				c.setContent(changBean.getContent());
				c.setPoster(changBean.getPoster());
				c.setBudget(changBean.getBudget());
				c.setLatitude(changBean.getLatitude());
				c.setLongtitude(changBean.getLongtitude());
				c.setChat_id(emGroup.getGroupId());

				StringEntity entity = null;
				try {
					// fastjson turns the bean into a JSON tree, and its text becomes the UTF-8
					// request body.
					entity = new StringEntity(JSON.toJSON(c).toString(),
							"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.i("url", AppContacts.url("http://203.0.113.10:8888/activity/")
						+ changBean.getId());
				// The target is the activity base URL plus the bean's id, sent with a JSON content
				// type and the headers from BaseActivity.initHeader.
				HttpUtils.put(GroupService.this, AppContacts.url("http://203.0.113.10:8888//activity/")
						+ changBean.getId(), BaseActivity.initHeader(),
						"Application/Json", entity,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] arg1,
									JSONObject response) {
								super.onSuccess(statusCode, arg1, response);
								// The service stops itself when isSuccess is true for the
								// response, and in onFinish after any other outcome.
								if (JsonLoginRegiste.isSuccess(response)) {
									stopSelf();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] arg1,
									String responseString, Throwable throwable) {
								super.onFailure(statusCode, arg1, responseString,
										throwable);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								stopSelf();
							}
						});
			}
		}
	};
}
