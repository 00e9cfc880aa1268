package com.beltario.user.application;

import android.app.Application;
import android.content.Context;

import com.beltario.user.localphotos.util.CheckImageLoaderConfiguration;
import com.beltario.user.util.Tools;
import com.beltario.user.volley.VolleyRequestManager;

/**
 * 应用入口: 初始化请求队列和图片加载
 */
public class VicinityApplication extends Application {

	private static Context context;
	// 定位所得的省, 市, 区; 未定位时为 null
	private String province;
	private String city;
	private String area;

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

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	/**
	 * 用户类型
	 */
	public String getut() {
		return Tools.getValue("usertype");
	}
}
