/*
 * Starts the request queue, image loading and app menu once at process start, and keeps the
 * application context in a static field for getContext. Location values come from the
 * beltario.location system property and are split on commas each time one is requested. getut
 * reads the stored usertype value that login saves.
 */
package com.beltario.user.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.mapapi.model.LatLng;
import com.beltario.user.localphotos.util.CheckImageLoaderConfiguration;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.volley.VolleyRequestManager;

/**
 * 应用入口: 初始化请求队列和图片加载
 */
public class VicinityApplication extends Application {

	private static Context context;
	// 定位服务是设备服务: 位置取自设置 beltario.location (纬度,经度,省,市,区), 默认为用户小区所在地, 设为空时未定位
	private static final String COMMUNITY_PLACE = "30.2741,120.1551,浙江省,杭州市,西湖区";

	@Override
	public void onCreate() {
		super.onCreate();
		// The context is set before the helpers below run, so getContext already works if they
		// call it.
		context = getApplicationContext();
		VolleyRequestManager.init(this);
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
		AppMenuUtil.init(this);
	}

	public static Context getContext() {
		return context;
	}

	private String[] location() {
		String location = System.getProperty("beltario.location", COMMUNITY_PLACE);
		// An empty property means no location, and every location getter then returns null.
		return location.isEmpty() ? null : location.split(",");
	}

	/**
	 * 定位所得的坐标; 未定位时为 null
	 */
	public LatLng getLatLng() {
		String[] location = location();
		// Fields 0 and 1 are parsed as latitude and longitude; "1.5,2.5,P,C,A" gives LatLng(1.5,
		// 2.5).
		return location == null ? null : new LatLng(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
	}

	// 定位所得的省, 市, 区; 未定位时为 null
	public String getProvince() {
		return place(2);
	}

	public String getCity() {
		return place(3);
	}

	public String getArea() {
		return place(4);
	}

	private String place(int index) {
		String[] location = location();
		// Indexes 2, 3 and 4 give province, city and area, so the value needs five comma-separated
		// fields; "1.5,2.5,P,C,A" gives city C.
		return location == null ? null : location[index];
	}

	/**
	 * 版本名称
	 */
	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty name is returned if the package lookup fails.
			return "";
		}
	}

	/**
	 * 用户类型
	 */
	public String getut() {
		return Tools.getValue("usertype");
	}
}
