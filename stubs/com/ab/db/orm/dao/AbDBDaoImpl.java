// Stand-in for the andbase library's DAO base, written from this app's calls (OrderDetailDao, AbSqliteStorage).
package com.ab.db.orm.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

/**
 * Maps an entity's instance fields to the columns of one table, named after the fields: String as
 * TEXT, int/long/boolean as INTEGER, float/double as REAL, anything else as JSON text. The table is
 * created when first used; updates find their row by the key column.
 */
public class AbDBDaoImpl<T> {
	private static final Gson GSON = new Gson();
	private final SQLiteOpenHelper mHelper;
	private final Class<T> mClazz;
	private final String mTable;
	private final String mKeyColumn;
	private final List<Field> mFields = new ArrayList<Field>();
	private boolean mTableReady;

	public AbDBDaoImpl(SQLiteOpenHelper helper, Class<T> clazz, String table, String keyColumn) {
		mHelper = helper;
		mClazz = clazz;
		mTable = table;
		mKeyColumn = keyColumn;
		// Every instance field, annotated or not, becomes a column named after it; andbase itself
		// maps only fields carrying its @Column annotation.
		for (Field f : clazz.getDeclaredFields()) {
			int mod = f.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
				f.setAccessible(true);
				mFields.add(f);
			}
		}
	}

	private synchronized SQLiteDatabase db() {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if (!mTableReady) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTable).append(" (");
			for (int i = 0; i < mFields.size(); i++) {
				Class<?> t = mFields.get(i).getType();
				String type = t == String.class ? "TEXT" : t == float.class || t == double.class
						|| t == Float.class || t == Double.class ? "REAL" : isInteger(t) ? "INTEGER" : "TEXT";
				sql.append(i > 0 ? ", " : "").append(mFields.get(i).getName()).append(' ').append(type);
			}
			db.execSQL(sql.append(')').toString());
			mTableReady = true;
		}
		return db;
	}

	private static boolean isInteger(Class<?> t) {
		return t == int.class || t == long.class || t == boolean.class || t == Integer.class
				|| t == Long.class || t == Boolean.class;
	}

	public long insert(T entity) {
		return db().insert(mTable, null, toValues(entity));
	}

	/** Updates the rows whose key column holds the entity's key; returns their count. */
	public int update(T entity) {
		ContentValues values = toValues(entity);
		return db().update(mTable, values, mKeyColumn + " = ?", new String[] { values.getAsString(mKeyColumn) });
	}

	/** Rows matching where (with ? for args), limit -1 for all. */
	public List<T> queryList(String where, String[] args, int limit, int offset) {
		String[] all = new String[args.length + 2];
		System.arraycopy(args, 0, all, 0, args.length);
		all[args.length] = String.valueOf(limit);
		all[args.length + 1] = String.valueOf(offset);
		Cursor c = db().rawQuery("SELECT * FROM " + mTable + (where != null ? " WHERE " + where : "")
				+ " LIMIT ? OFFSET ?", all);
		List<T> list = new ArrayList<T>();
		try {
			while (c.moveToNext()) {
				list.add(fromCursor(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private ContentValues toValues(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : mFields) {
				Object v = f.get(entity);
				String name = f.getName();
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof String) {
					values.put(name, (String) v);
				} else if (v instanceof Boolean) {
					values.put(name, (Boolean) v ? 1 : 0);
				} else if (v instanceof Float || v instanceof Double) {
					values.put(name, ((Number) v).doubleValue());
				} else if (isInteger(f.getType())) {
					values.put(name, ((Number) v).longValue());
				} else {
					values.put(name, GSON.toJson(v));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private T fromCursor(Cursor c) {
		try {
			T entity = mClazz.newInstance();
			for (Field f : mFields) {
				int i = c.getColumnIndex(f.getName());
				if (i < 0 || c.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == String.class) {
					f.set(entity, c.getString(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(entity, c.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(entity, c.getLong(i));
				} else if (t == float.class || t == Float.class) {
					f.set(entity, c.getFloat(i));
				} else if (t == double.class || t == Double.class) {
					f.set(entity, c.getDouble(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(entity, c.getInt(i) != 0);
				} else {
					f.set(entity, GSON.fromJson(c.getString(i), f.getGenericType()));
				}
			}
			return entity;
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
