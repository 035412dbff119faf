/*
 * Stand-in for the ahibernate ORM (com.tgb.lk.ahibernate), which no registry serves: a small working
 * replacement over Android's SQLite with only the members this app calls. Maps rows of the model's
 * @Table to objects by reflection over its @Column fields; the @Id column is left to SQLite on insert.
 * List-typed columns are stored as JSON text. Nothing is opened until the first call.
 */
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.dao.BaseDao;
import com.tgb.lk.ahibernate.util.MyDBHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BaseDaoImpl<T> implements BaseDao<T> {

	private final SQLiteOpenHelper dbHelper;
	private final Class<T> clazz;
	private final String tableName;
	private final List<Field> fields;
	private Field idField;

	public BaseDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.tableName = MyDBHelper.tableName(clazz);
		this.fields = MyDBHelper.columns(clazz);
		for (Field field : fields) {
			if (field.isAnnotationPresent(Id.class)) {
				idField = field;
			}
		}
	}

	private SQLiteDatabase db() {
		return dbHelper instanceof MyDBHelper ? ((MyDBHelper) dbHelper).getSharedDatabase()
				: dbHelper.getWritableDatabase();
	}

	@Override
	public long insert(T entity) {
		long id = db().insert(tableName, null, values(entity, true));
		if (id != -1 && idField != null) {
			setValue(entity, idField, id);
		}
		return id;
	}

	@Override
	public void update(T entity) {
		db().update(tableName, values(entity, false), MyDBHelper.columnName(idField) + " = ?",
				new String[] { String.valueOf(getValue(entity, idField)) });
	}

	@Override
	public void delete(int id) {
		db().delete(tableName, MyDBHelper.columnName(idField) + " = ?", new String[] { String.valueOf(id) });
	}

	@Override
	public List<T> find() {
		return find(null, null, null, null, null, null, null);
	}

	@Override
	public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db().query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				T entity = newEntity();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(MyDBHelper.columnName(field));
					if (index >= 0 && !cursor.isNull(index)) {
						setFromCursor(entity, field, cursor, index);
					}
				}
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	@Override
	public void execSql(String sql, Object[] selectionArgs) {
		if (selectionArgs == null) {
			db().execSQL(sql);
		} else {
			db().execSQL(sql, selectionArgs);
		}
	}

	/** The entity's columns but the id; an update leaves out null fields (e.g. columns a find did not read). */
	private ContentValues values(T entity, boolean withNulls) {
		ContentValues values = new ContentValues();
		for (Field field : fields) {
			if (field == idField) {
				continue;
			}
			String column = MyDBHelper.columnName(field);
			Object value = getValue(entity, field);
			if (value == null) {
				if (withNulls) {
					values.putNull(column);
				}
			} else if (value instanceof List) {
				values.put(column, JSON.toJSONString(value));
			} else if (value instanceof Boolean) {
				values.put(column, (Boolean) value ? 1 : 0);
			} else if (value instanceof Integer || value instanceof Short) {
				values.put(column, ((Number) value).intValue());
			} else if (value instanceof Long) {
				values.put(column, (Long) value);
			} else if (value instanceof Float || value instanceof Double) {
				values.put(column, ((Number) value).doubleValue());
			} else {
				values.put(column, value.toString());
			}
		}
		return values;
	}

	private void setFromCursor(T entity, Field field, Cursor cursor, int index) {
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
		} else if (List.class.isAssignableFrom(type)) {
			value = JSON.parseArray(cursor.getString(index), elementType(field));
		} else {
			value = cursor.getString(index);
		}
		setValue(entity, field, value);
	}

	private static Class<?> elementType(Field field) {
		Type type = field.getGenericType();
		if (type instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (arg instanceof Class) {
				return (Class<?>) arg;
			}
		}
		return String.class;
	}

	private T newEntity() {
		try {
			java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + clazz.getName(), e);
		}
	}

	private static Object getValue(Object entity, Field field) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setValue(Object entity, Field field, Object value) {
		try {
			Class<?> type = field.getType();
			if (value instanceof Long && (type == int.class || type == Integer.class)) {
				value = ((Long) value).intValue();
			}
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
