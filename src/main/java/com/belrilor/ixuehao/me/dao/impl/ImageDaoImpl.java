/*
 * Image-type DAO inheriting all behaviour from BaseDaoImpl, given a fresh DBHelper per instance
 * and the entity class.
 */
package com.belrilor.ixuehao.me.dao.impl;

import android.content.Context;

import com.belrilor.ixuehao.me.entity.ImageTypeEntity;
import com.belrilor.ixuehao.me.utils.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

/**
 * ImageDaoImpl，针对图片类目的具体化
 */
public class ImageDaoImpl extends BaseDaoImpl<ImageTypeEntity> {
	public ImageDaoImpl(Context context) {
		super(new DBHelper(context), ImageTypeEntity.class);
	}
}
