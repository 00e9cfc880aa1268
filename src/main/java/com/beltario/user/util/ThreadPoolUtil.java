/*
 * One shared pool with five threads; further tasks wait in its queue until a thread frees up.
 */
package com.beltario.user.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台请求共用的线程池
 */
public class ThreadPoolUtil {

	private static final ExecutorService pool = Executors.newFixedThreadPool(5);

	public static ExecutorService getInstant() {
		return pool;
	}
}
