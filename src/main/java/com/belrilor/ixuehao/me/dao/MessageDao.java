package com.belrilor.ixuehao.me.dao;

import com.belrilor.ixuehao.me.model.MessageSqlEntity;
import com.tgb.lk.ahibernate.dao.BaseDao;

/**
 * MessageDao需要处理的工作
 */
public interface MessageDao extends BaseDao<MessageSqlEntity> {
}
