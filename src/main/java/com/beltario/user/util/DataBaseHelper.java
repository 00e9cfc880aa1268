/*
 * Holds one process-wide DbUtils for the "vicinity.db" database. It is opened lazily and tied to
 * the application context it was built from.
 */
package com.beltario.user.util;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * 应用的本地数据库 (整个应用一个库)
 */
public class DataBaseHelper {

	private static final DataBaseHelper instance = new DataBaseHelper();
	private Context context;
	private DbUtils dbUtils;

	public static DataBaseHelper getInstance() {
		return instance;
	}

	/**
	 * 同一应用共用一个库; 应用换了 (如每个测试一个新应用) 才重新打开
	 */
	public synchronized DbUtils getDbUtilsInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context forces a new DbUtils. Synchronization keeps two threads
		// from opening it at once.
		if (dbUtils == null || app != this.context) {
			this.context = app;
			dbUtils = new DbUtils(app, "vicinity.db");
		}
		return dbUtils;
	}
}
