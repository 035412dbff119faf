/*
 * Builds a message for one recipient and posts it as JSON to the server's message endpoint. Both
 * methods hash the recipient with MD5Util and put the hash in a one-element UserPhoneEntity array.
 * They attach an ExtEntity describing the sender, serialize the whole entity with fastjson and
 * send it through HttpUtils.post with the BaseActivity.initHeader() headers. The office variant
 * fills the sender fields from the logged-in user in UserUtils and sets activity true with
 * invitetype 11. The plain variant sends as a fixed system-notice sender with activity false.
 * Neither method returns a result or passes errors back to the caller.
 */
package com.belrilor.ixuehao.message.utils;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.entity.ExtEntity;
import com.belrilor.ixuehao.login.entity.SendMsgEntity;
import com.belrilor.ixuehao.login.entity.UserPhoneEntity;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class MessageUtils {
	/**
	 * 发送文本消息(官方)
	 * 
	 * @param context
	 * @param user
	 * @param message
	 *            消息体内容
	 */
	public static void sendTextMessageByOffice(final Context context,String user,String message){
		SendMsgEntity msgentity=new SendMsgEntity();
		msgentity.setMsg(message);
		UserPhoneEntity[] userPhoneEntity = new UserPhoneEntity[1];
		userPhoneEntity[0]=new UserPhoneEntity();
		// The recipient goes out as its MD5 digest, not the raw value, so the server must match on
		// the same hash.
		userPhoneEntity[0].setPhone(MD5Util.getmd5(user));
		msgentity.setUsers(userPhoneEntity);
		ExtEntity extEntity = new ExtEntity();
		extEntity.setActivity(true);
		// Each UserUtils.getInstance(context) read supplies the current user's name, school, phone
		// or icon, which together form the sender profile carried with the message.
		extEntity.setUsername(UserUtils.getInstance(context).getNickName());
		extEntity.setInvitetype(11);
		extEntity.setUsericon(AppContacts.url("http://static.example/120.png"));
		extEntity.setUserschool(UserUtils.getInstance(context).getSchool());
		extEntity.setUserphone(UserUtils.getInstance(context).getPhone());
		extEntity.setIxuehaoicon(UserUtils.getInstance(context).getIcon());
		msgentity.setExt(extEntity);
		StringEntity entity;
		try {
			// fastjson serializes the entity through its getters. The "utf-8" charset argument is
			// the only source of the UnsupportedEncodingException caught below.
			entity = new StringEntity(
					JSONObject.toJSON(msgentity).toString(), "utf-8");
			// The post is asynchronous, and the handler overrides nothing, so success and failure
			// responses are both ignored.
			HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888//user/msg"),
					BaseActivity.initHeader(), "application/json", entity,
					new JsonHttpResponseHandler() {
					});
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, only the stack trace is printed and no request is made.
			e.printStackTrace();
		}
		
	}
	/**
	 * 发送文本消息
	 * 
	 * @param context
	 * @param user
	 * @param message
	 *            消息体内容
	 */
	public static void sendTextMessage(final Context context,String user,String message){
		SendMsgEntity sendMsgEntity=new SendMsgEntity();
		sendMsgEntity.setMsg(message);
		UserPhoneEntity[] userPhoneEntity = new UserPhoneEntity[1];
		userPhoneEntity[0]=new UserPhoneEntity();
		userPhoneEntity[0].setPhone(MD5Util.getmd5(user));
		sendMsgEntity.setUsers(userPhoneEntity);
		ExtEntity extEntity = new ExtEntity();
		// Unlike the office variant, this one sets no invitetype, school, phone or app icon. Only
		// the fixed notice name and the icon are set.
		extEntity.setActivity(false);
		extEntity.setUsername("系统通知");
		extEntity.setUsericon(AppContacts.url("http://static.example/120.png"));
		sendMsgEntity.setExt(extEntity);
		StringEntity entity;
		try {
			entity = new StringEntity(
					JSONObject.toJSON(sendMsgEntity).toString(), "utf-8");
			HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888//user/msg"),
					BaseActivity.initHeader(), "application/json", entity,
					new JsonHttpResponseHandler());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
}
