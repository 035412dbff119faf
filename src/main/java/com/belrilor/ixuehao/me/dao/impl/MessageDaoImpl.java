/*
 * Message DAO whose work is done entirely by BaseDaoImpl, constructed with a new DBHelper for the
 * context and MessageSqlEntity.
 */
package com.belrilor.ixuehao.me.dao.impl;

import android.content.Context;

import com.belrilor.ixuehao.me.model.MessageSqlEntity;
import com.belrilor.ixuehao.me.utils.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

/**
 * MessageDaoImpl，针对实现信息的具体化类
 */
public class MessageDaoImpl extends BaseDaoImpl<MessageSqlEntity> {

	public MessageDaoImpl(Context context) {
		super(new DBHelper(context), MessageSqlEntity.class);
	}
}
