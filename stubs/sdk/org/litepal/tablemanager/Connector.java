/*
 * Stand-in for LitePal (org.litepal), which no registry serves: a small working ORM over Android's
 * SQLite with only the members this app calls. Opens the database named in assets/litepal.xml
 * (<dbname value>, <version value>, <list><mapping class/></list>), creates a table per mapped class
 * (named after the class, one column per persisted field, "id" the key) and adds columns that a newer
 * model has. One open database is shared by all callers.
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Connector {

	private static final Map<String, SQLiteDatabase> OPEN = new HashMap<String, SQLiteDatabase>();

	public static SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	public static synchronized SQLiteDatabase getWritableDatabase() {
		Context context = LitePalApplication.getContext();
		String dbName = "litepal";
		int version = 1;
		List<String> classNames = new ArrayList<String>();
		try {
			InputStream in = context.getAssets().open("litepal.xml");
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					if ("dbname".equals(parser.getName())) {
						dbName = parser.getAttributeValue(null, "value");
					} else if ("version".equals(parser.getName())) {
						version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
					} else if ("mapping".equals(parser.getName())) {
						classNames.add(parser.getAttributeValue(null, "class"));
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read assets/litepal.xml", e);
		}
		File file = context.getDatabasePath(dbName.endsWith(".db") ? dbName : dbName + ".db");
		SQLiteDatabase db = OPEN.get(file.getPath());
		if (db == null || !db.isOpen()) {
			file.getParentFile().mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			for (String className : classNames) {
				try {
					createOrUpgradeTable(db, Class.forName(className.trim()));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
				}
			}
			// The version is only recorded here; no upgrade step depends on it, because the tables
			// were already checked above whatever the version.
			db.setVersion(version);
			OPEN.put(file.getPath(), db);
		}
		return db;
	}

	private static void createOrUpgradeTable(SQLiteDatabase db, Class<?> clazz) {
		String table = tableName(clazz);
		Set<String> existing = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (cursor.moveToNext()) {
				existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase(Locale.US));
			}
		} finally {
			cursor.close();
		}
		// The schema is checked on every open, whatever the version in litepal.xml: missing
		// columns are added, but columns of removed or retyped fields stay as they are. LitePal
		// changes tables only when that version is raised, and then it also drops columns the
		// model no longer has.
		if (existing.isEmpty()) {
			StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table)
					.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(clazz)) {
				sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
			}
			db.execSQL(sql.append(')').toString());
		} else {
			for (Field field : columns(clazz)) {
				if (!existing.contains(field.getName().toLowerCase(Locale.US))) {
					db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field.getName() + " " + sqlType(field.getType()));
				}
			}
		}
	}

	public static String tableName(Class<?> clazz) {
		return clazz.getSimpleName();
	}

	/** The model's "id" (or "_id") field, filled from the key column, or null. */
	public static Field idField(Class<?> clazz) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())
						&& ("id".equalsIgnoreCase(field.getName()) || "_id".equalsIgnoreCase(field.getName()))) {
					field.setAccessible(true);
					return field;
				}
			}
		}
		return null;
	}

	/** The persisted fields (simple types, non-static, non-transient), the id field left out. */
	public static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class
				&& !"org.litepal.crud.DataSupport".equals(c.getName()); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Fields of model types and lists fail the sqlType test and are skipped, so no
				// foreign-key columns or join tables are made, unlike LitePal, which maps such
				// associations.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(field.getType()) == null
						|| "id".equalsIgnoreCase(field.getName()) || "_id".equalsIgnoreCase(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
				|| type == Date.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == String.class || type == char.class || type == Character.class) {
			return "TEXT";
		}
		return null;
	}
}
