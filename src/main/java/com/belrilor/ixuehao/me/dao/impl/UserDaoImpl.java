/*
 * User DAO delegating everything to BaseDaoImpl, with a new DBHelper per instance over the given
 * context.
 */
package com.belrilor.ixuehao.me.dao.impl;

import android.content.Context;

import com.belrilor.ixuehao.me.model.UserSqlEntity;
import com.belrilor.ixuehao.me.utils.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class UserDaoImpl extends BaseDaoImpl<UserSqlEntity> {
	public UserDaoImpl(Context context) {
		super(new DBHelper(context), UserSqlEntity.class);
	}
}
