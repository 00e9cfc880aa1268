/*
 * Holds one process-wide Volley request queue. init must run before addRequest or cancelAll, which
 * otherwise dereference a null queue. Each request is tagged so that cancelAll(tag) drops every
 * request sharing that tag.
 */
package com.beltario.user.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列, 在 Application 启动时创建
 */
public class VolleyRequestManager {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * 加入请求队列, tag 用于之后按页面取消
	 */
	public static void addRequest(Request<?> request, Object tag) {
		request.setTag(tag);
		mRequestQueue.add(request);
	}

	public static void cancelAll(Object tag) {
		mRequestQueue.cancelAll(tag);
	}
}
