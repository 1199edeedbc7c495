// Stands in for xUtils' DbUtils: stores plain entity objects in the app's SQLite database, one table per
// class (created on first use), one column per non-static, non-transient field of type int, long,
// boolean, float, double or String; the field "id" is the INTEGER PRIMARY KEY (0 = assign one on save).
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
	private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(int.class, long.class,
			boolean.class, float.class, double.class, String.class);
	private static DbUtils instance;

	private final Context app;
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private DbUtils(Context app) {
		this.app = app;
		db = app.openOrCreateDatabase("xutils.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app || !instance.db.isOpen()) instance = new DbUtils(app);
		return instance;
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	/** Inserts a row; an id of 0 is left to SQLite to assign. */
	public void save(Object entity) throws DbException {
		try {
			List<Field> fields = columns(entity.getClass());
			Field key = key(fields);
			if (key != null && ((Number) key.get(entity)).longValue() == 0) fields.remove(key);
			StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
			for (Field f : fields) {
				cols.append(cols.length() > 0 ? "," : "").append('"').append(f.getName()).append('"');
				marks.append(marks.length() > 0 ? ",?" : "?");
			}
			db.execSQL("INSERT INTO " + table(entity.getClass()) + " (" + cols + ") VALUES (" + marks + ")",
					values(entity, fields));
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Writes every column but the key into the rows matching where. */
	public void update(Object entity, WhereBuilder where) throws DbException {
		try {
			List<Field> fields = columns(entity.getClass());
			fields.remove(key(fields));
			StringBuilder set = new StringBuilder();
			for (Field f : fields) set.append(set.length() > 0 ? "," : "").append('"').append(f.getName()).append("\"=?");
			Object[] args = Arrays.copyOf(values(entity, fields), fields.size() + where.args.length);
			System.arraycopy(where.args, 0, args, fields.size(), where.args.length);
			db.execSQL("UPDATE " + table(entity.getClass()) + " SET " + set + " WHERE " + where.sql, args);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Deletes the row whose key equals the entity's id. */
	public void delete(Object entity) throws DbException {
		try {
			Field key = key(columns(entity.getClass()));
			db.execSQL("DELETE FROM " + table(entity.getClass()) + " WHERE \"id\"=?", new Object[]{key.get(entity)});
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			db.execSQL("DELETE FROM " + table(entityType));
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		List<T> list = new ArrayList<T>();
		try {
			String sql = "SELECT * FROM " + table(selector.entityType)
					+ (selector.where == null ? "" : " WHERE " + selector.where.sql)
					+ (selector.orderBy == null ? "" : " ORDER BY " + selector.orderBy) + limit;
			String[] args = null;
			if (selector.where != null) {
				args = new String[selector.where.args.length];
				for (int i = 0; i < args.length; i++) args[i] = selector.where.args[i].toString();
			}
			List<Field> fields = columns(selector.entityType);
			Constructor<?> ctor = selector.entityType.getDeclaredConstructor();
			ctor.setAccessible(true);
			try (Cursor c = db.rawQuery(sql, args)) {
				while (c.moveToNext()) {
					Object entity = ctor.newInstance();
					for (Field f : fields) {
						int i = c.getColumnIndex(f.getName());
						if (i < 0 || c.isNull(i)) continue;
						Class<?> t = f.getType();
						if (t == int.class) f.setInt(entity, c.getInt(i));
						else if (t == long.class) f.setLong(entity, c.getLong(i));
						else if (t == boolean.class) f.setBoolean(entity, c.getInt(i) != 0);
						else if (t == float.class) f.setFloat(entity, c.getFloat(i));
						else if (t == double.class) f.setDouble(entity, c.getDouble(i));
						else f.set(entity, c.getString(i));
					}
					list.add((T) entity);
				}
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	/** The table name of an entity class; creates the table the first time. */
	private String table(Class<?> type) {
		String name = "\"" + type.getName().replace('.', '_') + "\"";
		if (!tables.contains(type)) {
			List<Field> fields = columns(type);
			Field key = key(fields);
			StringBuilder cols = new StringBuilder();
			for (Field f : fields) {
				Class<?> t = f.getType();
				cols.append(cols.length() > 0 ? "," : "").append('"').append(f.getName()).append("\" ")
						.append(f == key ? "INTEGER PRIMARY KEY"
								: t == String.class ? "TEXT" : t == float.class || t == double.class ? "REAL" : "INTEGER");
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + cols + ")");
			tables.add(type);
		}
		return name;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !TYPES.contains(f.getType())) continue;
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static Field key(List<Field> fields) {
		for (Field f : fields) {
			if (f.getName().equals("id") && (f.getType() == int.class || f.getType() == long.class)) return f;
		}
		return null;
	}

	private static Object[] values(Object entity, List<Field> fields) throws IllegalAccessException {
		Object[] values = new Object[fields.size()];
		for (int i = 0; i < values.length; i++) {
			Object v = fields.get(i).get(entity);
			values[i] = v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v;
		}
		return values;
	}
}
