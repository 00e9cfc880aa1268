package com.beltario.user.application;

import android.app.Application;
import android.content.Context;

import com.beltario.user.localphotos.util.CheckImageLoaderConfiguration;
import com.beltario.user.volley.VolleyRequestManager;

/**
 * 应用入口: 初始化请求队列和图片加载
 */
public class VicinityApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		VolleyRequestManager.init(this);
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
	}

	public static Context getContext() {
		return context;
	}
}
