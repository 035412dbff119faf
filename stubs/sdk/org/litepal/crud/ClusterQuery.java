/*
 * Stand-in for LitePal (org.litepal), which no registry serves: a small working ORM over Android's
 * SQLite with only the members this app calls. A query on one model's table: selected columns (the id
 * always comes along) and where-conditions ("sql with ?", values...).
 */
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.tablemanager.Connector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterQuery {

	private String[] columns;
	private String[] conditions;

	ClusterQuery() {
	}

	public ClusterQuery select(String... columns) {
		if (columns != null && columns.length > 0) {
			List<String> list = new ArrayList<String>(Arrays.asList(columns));
			list.add("id");
			this.columns = list.toArray(new String[list.size()]);
		}
		return this;
	}

	public ClusterQuery where(String... conditions) {
		this.conditions = conditions;
		return this;
	}

	public <T> List<T> find(Class<T> modelClass) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = Connector.getDatabase().query(Connector.tableName(modelClass), columns,
				conditions == null || conditions.length == 0 ? null : conditions[0], DataSupport.args(conditions),
				null, null, null);
		try {
			while (cursor.moveToNext()) {
				list.add(DataSupport.load(cursor, modelClass));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
