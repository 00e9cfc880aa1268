/*
 * Stand-in for the xUtils 2 ORM (com.lidroid.xutils.DbUtils), which no registry serves. It keeps
 * objects in Android's SQLite: one table per class (@Table's name, else the class name), created
 * when first used, one column per non-static String/int/long/double/float/boolean field. The @Id
 * field is the primary key; an int key of 0 is given by SQLite. A class without @Id keeps only
 * SQLite's hidden rowid, and delete(Object) removes one row whose columns all match the object.
 * Every value is bound as a parameter.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	private final SQLiteDatabase db;

	/**
	 * A public constructor here; xUtils makes its instances through DbUtils.create, one per
	 * database name.
	 */
	public DbUtils(Context context, String name) {
		db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
	}

	public void save(Object entity) throws DbException {
		insert("INSERT", entity);
	}

	/**
	 * 保存, 并把 SQLite 给的 id 写回对象的 @Id 字段 (id 为 0 时)
	 */
	public void saveBindingId(Object entity) throws DbException {
		Field id = idField(entity.getClass());
		boolean auto = id != null && isAutoId(get(id, entity));
		long rowId = insert("INSERT", entity);
		if (auto) {
			set(id, entity, id.getType() == long.class || id.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		for (Object entity : entities) {
			insert("INSERT", entity);
		}
	}

	/**
	 * 同 @Id 的行存在时替换, 否则新增
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		insert("INSERT OR REPLACE", entity);
	}

	/**
	 * 更新符合条件的行的全部列 (@Id 列除外)
	 */
	public void update(Object entity, WhereBuilder where) throws DbException {
		StringBuilder sql = new StringBuilder("UPDATE ").append(table(entity.getClass())).append(" SET ");
		List<Object> args = new ArrayList<Object>();
		for (Field f : fields(entity.getClass())) {
			if (!f.isAnnotationPresent(Id.class)) {
				sql.append(args.isEmpty() ? "\"" : ", \"").append(column(f)).append("\" = ?");
				args.add(get(f, entity));
			}
		}
		args.addAll(where.getArgs());
		exec(sql.append(" WHERE ").append(where).toString(), args);
	}

	/**
	 * 删除对象所在的行: 按 @Id, 没有 @Id 时按全部列相同的一行
	 */
	public void delete(Object entity) throws DbException {
		boolean keyed = idField(entity.getClass()) != null;
		String table = table(entity.getClass());
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(table).append(" WHERE rowid IN (SELECT rowid FROM ")
				.append(table).append(" WHERE ");
		List<Object> args = new ArrayList<Object>();
		for (Field f : fields(entity.getClass())) {
			if (!keyed || f.isAnnotationPresent(Id.class)) {
				sql.append(args.isEmpty() ? "\"" : " AND \"").append(column(f)).append("\" IS ?");
				args.add(get(f, entity));
			}
		}
		exec(sql.append(" LIMIT 1)").toString(), args);
	}

	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		exec("DELETE FROM " + table(type) + " WHERE " + where, new ArrayList<Object>(where.getArgs()));
	}

	public void deleteAll(Class<?> type) throws DbException {
		exec("DELETE FROM " + table(type), new ArrayList<Object>());
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		return query(type, null);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query((Class<T>) selector.getType(), selector.getWhere());
	}

	private <T> List<T> query(Class<T> type, WhereBuilder where) throws DbException {
		String sql = "SELECT * FROM " + table(type) + (where == null ? "" : " WHERE " + where);
		String[] args = where == null ? null : where.getArgs().toArray(new String[0]);
		List<T> list = new ArrayList<T>();
		try (Cursor c = db.rawQuery(sql, args)) {
			List<Field> fields = fields(type);
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (c.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(column(f));
					if (!c.isNull(i)) {
						f.set(entity, read(c, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException | SQLException e) {
			throw new DbException(e);
		}
		return list;
	}

	private long insert(String verb, Object entity) throws DbException {
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : fields(entity.getClass())) {
			Object value = get(f, entity);
			if (f.isAnnotationPresent(Id.class) && isAutoId(value)) {
				continue;
			}
			columns.append(args.isEmpty() ? "\"" : ", \"").append(column(f)).append('"');
			marks.append(args.isEmpty() ? "?" : ", ?");
			args.add(value);
		}
		return exec(verb + " INTO " + table(entity.getClass()) + " (" + columns + ") VALUES (" + marks + ")", args);
	}

	/**
	 * 表名 (带引号); 表不存在时先建表
	 */
	private String table(Class<?> type) throws DbException {
		Table table = type.getAnnotation(Table.class);
		String name = "\"" + (table != null ? table.name() : type.getName().replace('.', '_')) + "\"";
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
		String separator = "";
		for (Field f : fields(type)) {
			sql.append(separator).append('"').append(column(f)).append("\" ").append(sqlType(f.getType()))
					.append(f.isAnnotationPresent(Id.class) ? " PRIMARY KEY" : "");
			separator = ", ";
		}
		exec(sql.append(")").toString(), new ArrayList<Object>());
		return name;
	}

	private long exec(String sql, List<Object> args) throws DbException {
		try (SQLiteStatement statement = db.compileStatement(sql)) {
			for (int i = 0; i < args.size(); i++) {
				DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
			}
			return sql.startsWith("INSERT") ? statement.executeInsert() : statement.executeUpdateDelete();
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && sqlType(f.getType()) != null) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static Field idField(Class<?> type) {
		for (Field f : fields(type)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
		}
		return null;
	}

	private static String column(Field f) {
		Id id = f.getAnnotation(Id.class);
		return id != null ? id.column() : f.getName();
	}

	/**
	 * 可存的字段类型; 其它类型 (如 List) 不存
	 */
	private static String sqlType(Class<?> t) {
		// Dates, byte arrays and the other types that xUtils converts are not stored here.
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		}
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		}
		return t == double.class || t == Double.class ? (Object) c.getDouble(i) : (Object) c.getFloat(i);
	}

	/**
	 * 数字 id 为 0 时由 SQLite 给出
	 */
	private static boolean isAutoId(Object value) {
		return value instanceof Number && ((Number) value).longValue() == 0;
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static void set(Field f, Object entity, Object value) throws DbException {
		try {
			f.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}
}
