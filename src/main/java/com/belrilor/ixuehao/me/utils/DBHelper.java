/*
 * Opens the ixuehao.db database at version 5 through MyDBHelper and hands it the five entity
 * classes to map.
 */
package com.belrilor.ixuehao.me.utils;

import android.content.Context;

import com.belrilor.ixuehao.me.entity.ImageTypeEntity;
import com.belrilor.ixuehao.me.model.DraftSqlEntity;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.me.model.MessageSqlEntity;
import com.belrilor.ixuehao.me.model.UserSqlEntity;
import com.tgb.lk.ahibernate.util.MyDBHelper;

public class DBHelper extends MyDBHelper {

    private static final String DBNAME = "ixuehao.db";

    private static final int DBVERSION = 5;

    /**
     * An entity class must be listed in this array to be passed to MyDBHelper; DBHelper adds
     * nothing beyond the constructor.
     */
    private static final Class<?>[] clazz = {GroupSqlEntity.class, UserSqlEntity.class, ImageTypeEntity.class, MessageSqlEntity.class, DraftSqlEntity.class};

    public DBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION, clazz);
    }
}
