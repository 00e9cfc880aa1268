/*
 * Stand-in for the xUtils 2 ORM's query (not served by any registry): the rows of one class,
 * optionally narrowed by a WhereBuilder.
 */
package com.lidroid.xutils.db.sqlite;

/**
 * Has no orderBy or limit, which the xUtils Selector has.
 */
public class Selector {

	private final Class<?> type;
	private WhereBuilder where;

	private Selector(Class<?> type) {
		this.type = type;
	}

	public static Selector from(Class<?> type) {
		return new Selector(type);
	}

	public Selector where(WhereBuilder where) {
		this.where = where;
		return this;
	}

	public Class<?> getType() {
		return type;
	}

	public WhereBuilder getWhere() {
		return where;
	}
}
