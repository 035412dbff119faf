package com.belrilor.ixuehao.me.dao;

import com.belrilor.ixuehao.me.model.DraftSqlEntity;
import com.tgb.lk.ahibernate.dao.BaseDao;

/**
 * DraftDao需要处理的工作
 */
public interface DraftDao extends BaseDao<DraftSqlEntity> {

}
