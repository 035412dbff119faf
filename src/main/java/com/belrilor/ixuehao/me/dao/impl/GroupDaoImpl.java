/*
 * Group DAO whose behaviour all comes from BaseDaoImpl; each instance builds its own DBHelper from
 * the given context.
 */
package com.belrilor.ixuehao.me.dao.impl;

import android.content.Context;

import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.me.utils.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

/**
 * GroupDaoImpl，针对本地存放群组进行具体化操作
 */
public class GroupDaoImpl extends BaseDaoImpl<GroupSqlEntity> {
	public GroupDaoImpl(Context context) {
		super(new DBHelper(context), GroupSqlEntity.class);
	}
}
