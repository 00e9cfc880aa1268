/*
 * Stand-in for the xUtils 2 ORM's where clause (not served by any registry): conditions joined by
 * AND, each value bound as a parameter.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins only with AND; the xUtils builder also has or and expr.
 */
public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		sql.append(args.isEmpty() ? "" : " AND ").append(column).append(' ').append(op).append(" ?");
		args.add(String.valueOf(value));
		return this;
	}

	public List<String> getArgs() {
		return args;
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
