package com.belrilor.ixuehao.me.dao;

import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.tgb.lk.ahibernate.dao.BaseDao;

/**
 * GroupDao需要处理的工作
 */
public interface GroupDao extends BaseDao<GroupSqlEntity> {

}
