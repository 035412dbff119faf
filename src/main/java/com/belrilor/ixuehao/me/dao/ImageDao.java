package com.belrilor.ixuehao.me.dao;

import com.belrilor.ixuehao.me.entity.ImageTypeEntity;
import com.tgb.lk.ahibernate.dao.BaseDao;

/**
 * ImageDao需要处理的工作
 */
public interface ImageDao extends BaseDao<ImageTypeEntity> {

}
