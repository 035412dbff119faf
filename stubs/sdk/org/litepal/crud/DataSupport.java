/*
 * Stand-in for LitePal (org.litepal), which no registry serves: a small working ORM over Android's
 * SQLite with only the members this app calls. Base class of the models: save() inserts (or updates a
 * saved row), update(id)/updateAll(conditions) write the fields that hold non-default values,
 * where/select build a ClusterQuery, findAll reads the table. Conditions are SQL with "?"
 * and their values.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DataSupport {

	private long baseObjId;

	public static ClusterQuery select(String... columns) {
		return new ClusterQuery().select(columns);
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery().where(conditions);
	}

	/** Every row of the model's table. */
	public static <T> List<T> findAll(Class<T> modelClass) {
		return new ClusterQuery().find(modelClass);
	}

	/**
	 * Deletes only this table's row with that id; LitePal's delete also removes the rows of other
	 * tables that reference the record, which this stub does not.
	 */
	public static synchronized int delete(Class<?> modelClass, long id) {
		return Connector.getDatabase().delete(Connector.tableName(modelClass), "id = ?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Only fields of simple types are written (see Connector.columns), so references to other
	 * models or lists of them are not stored; LitePal's save also stores a model's associations
	 * with other models.
	 */
	public synchronized boolean save() {
		if (baseObjId > 0 && update(baseObjId, values(true)) > 0) {
			return true;
		}
		long id = Connector.getDatabase().insert(Connector.tableName(getClass()), null, values(true));
		if (id == -1) {
			return false;
		}
		setBaseObjId(id);
		return true;
	}

	public synchronized int update(long id) {
		return update(id, values(false));
	}

	public synchronized int updateAll(String... conditions) {
		ContentValues values = values(false);
		if (values.size() == 0) {
			return 0;
		}
		return Connector.getDatabase().update(Connector.tableName(getClass()), values,
				conditions == null || conditions.length == 0 ? null : conditions[0], args(conditions));
	}

	private int update(long id, ContentValues values) {
		if (values.size() == 0) {
			return 0;
		}
		return Connector.getDatabase().update(Connector.tableName(getClass()), values, "id = ?",
				new String[] { String.valueOf(id) });
	}

	private void setBaseObjId(long id) {
		baseObjId = id;
		Field idField = Connector.idField(getClass());
		if (idField != null) {
			try {
				Class<?> type = idField.getType();
				idField.set(this, type == int.class || type == Integer.class ? (Object) (int) id : (Object) id);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Field values as columns; without all, only the fields that hold a non-default value. */
	private ContentValues values(boolean all) {
		ContentValues values = new ContentValues();
		for (Field field : Connector.columns(getClass())) {
			Object value;
			try {
				value = field.get(this);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (!all && (value == null || Boolean.FALSE.equals(value)
					|| (value instanceof Number && ((Number) value).doubleValue() == 0)
					|| (value instanceof Character && (Character) value == 0))) {
				continue;
			}
			String column = field.getName();
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof Boolean) {
				values.put(column, (Boolean) value ? 1 : 0);
			} else if (value instanceof Date) {
				values.put(column, ((Date) value).getTime());
			} else if (value instanceof Float || value instanceof Double) {
				values.put(column, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(column, ((Number) value).longValue());
			} else {
				values.put(column, value.toString());
			}
		}
		return values;
	}

	static String[] args(String[] conditions) {
		if (conditions == null || conditions.length < 2) {
			return null;
		}
		return Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	/** Builds a model from the current row; columns that were not selected keep their defaults. */
	static <T> T load(Cursor cursor, Class<T> modelClass) {
		try {
			Constructor<T> constructor = modelClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			T model = constructor.newInstance();
			for (Field field : Connector.columns(modelClass)) {
				int index = cursor.getColumnIndex(field.getName());
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> type = field.getType();
				Object value;
				if (type == int.class || type == Integer.class) {
					value = cursor.getInt(index);
				} else if (type == long.class || type == Long.class) {
					value = cursor.getLong(index);
				} else if (type == short.class || type == Short.class) {
					value = cursor.getShort(index);
				} else if (type == boolean.class || type == Boolean.class) {
					value = cursor.getInt(index) != 0;
				} else if (type == float.class || type == Float.class) {
					value = cursor.getFloat(index);
				} else if (type == double.class || type == Double.class) {
					value = cursor.getDouble(index);
				} else if (type == Date.class) {
					value = new Date(cursor.getLong(index));
				} else if (type == char.class || type == Character.class) {
					String s = cursor.getString(index);
					value = s.isEmpty() ? (char) 0 : s.charAt(0);
				} else {
					value = cursor.getString(index);
				}
				field.set(model, value);
			}
			int idIndex = cursor.getColumnIndex("id");
			if (model instanceof DataSupport && idIndex >= 0) {
				((DataSupport) model).setBaseObjId(cursor.getLong(idIndex));
			}
			return model;
		} catch (Exception e) {
			throw new IllegalStateException("cannot load " + modelClass.getName(), e);
		}
	}
}
