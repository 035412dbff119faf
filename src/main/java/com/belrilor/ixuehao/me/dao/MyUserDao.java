package com.belrilor.ixuehao.me.dao;

import com.belrilor.ixuehao.me.model.UserSqlEntity;
import com.tgb.lk.ahibernate.dao.BaseDao;

/**
 * MyUserDao需要处理的工作
 */
public interface MyUserDao extends BaseDao<UserSqlEntity> {

}
