/*
 * Stand-in for the xUtils 2 ORM's checked exception (not served by any registry): DbUtils throws
 * it when SQLite or the mapping of a class fails.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
