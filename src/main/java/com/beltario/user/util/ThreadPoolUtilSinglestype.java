/*
 * One worker thread runs submitted tasks strictly in submission order; a task starts only after
 * the previous one ends.
 */
package com.beltario.user.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程池: 读取缓存和刷新列表依次执行
 */
public class ThreadPoolUtilSinglestype {

	private static final ExecutorService pool = Executors.newSingleThreadExecutor();

	public static ExecutorService getInstant() {
		return pool;
	}
}
