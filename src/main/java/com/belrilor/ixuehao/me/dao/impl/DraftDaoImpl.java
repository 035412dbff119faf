/*
 * Binds draft rows to the BaseDaoImpl base class, handing it a new DBHelper built from the
 * caller's context and the DraftSqlEntity type.
 */
package com.belrilor.ixuehao.me.dao.impl;

import android.content.Context;

import com.belrilor.ixuehao.me.model.DraftSqlEntity;
import com.belrilor.ixuehao.me.utils.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

/**
 * DraftDaoImpl，针对草稿列表的具体化类
 * 
 * 将所有需要处理的工作，交托给BaseDaoImpl这个父类进行解决
 */
public class DraftDaoImpl extends BaseDaoImpl<DraftSqlEntity> {
	public DraftDaoImpl(Context context) {
		super(new DBHelper(context), DraftSqlEntity.class);
	}
}
