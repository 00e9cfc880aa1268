/*
 * A separate three-thread pool, so its tasks never wait behind tasks queued in the five-thread
 * pool.
 */
package com.beltario.user.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 甜甜圈个人数据和翻页请求共用的线程池
 */
public class ThreadPoolUtil2 {

	private static final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static ExecutorService getInstant() {
		return pool;
	}
}
