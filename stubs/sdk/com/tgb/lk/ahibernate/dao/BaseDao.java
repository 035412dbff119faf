/*
 * Stand-in for the ahibernate ORM (com.tgb.lk.ahibernate), which no registry serves: a small working
 * replacement over Android's SQLite with only the members this app calls. The DAO contract.
 */
package com.tgb.lk.ahibernate.dao;

import java.util.List;

public interface BaseDao<T> {

	long insert(T entity);

	void update(T entity);

	void delete(int id);

	List<T> find();

	List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit);

	void execSql(String sql, Object[] selectionArgs);
}
