/*
 * Checks a version endpoint on a background thread and tells MainActivity's handler whether an
 * optional or forced update exists. startSevice saves the activity in a static field before
 * starting the service. onStart then runs checkupdate, whose UpdateThread takes the activity's
 * handler and fetches JSON through GetDate. The first array element fills map_updateinfo, and its
 * detail lines fill map_detail. Both maps are sent in a Bundle with FORCEDUPGRADD or HAS_NEW, or
 * NO_NEW is sent when the server's versionCode is not higher than the installed one.
 */
package com.beltario.user.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.beltario.user.activity.MainActivity;
import com.beltario.user.util.UrlConstants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAppService extends Service {

	public static final String KEY_ISSAVE = "show_picture";
	private UpdateThread updateThread;
	private String saveFileName;
	private String path = "";
	private boolean started;
	/**
	 * The what codes sent to the activity handler; only HAS_NEW, NO_NEW and FORCEDUPGRADD are sent
	 * here.
	 */
	private final int DOWN_UPDATE = 1;
	private final int DOWN_OVER = 2;
	private final int HAS_NEW = 3;// 有新版本
	private final int NO_NEW = 4;// 没有新版本
	private final int FORCEDUPGRADD = 5;// 强制更新版本
	/**
	 * Static so that the service instance the system creates later can reach the activity saved by
	 * startSevice.
	 */
	private static Context context;
	private static MainActivity mainActivity;

	/**
	 * Both maps are replaced on every run, so each message carries only the latest response.
	 */
	private Map<String, Object> map_detail;
	private Context mContext = this;
	private Map<String, Object> map_updateinfo;
	private Handler handler;

	private String respon_str = null;

	public void checkupdate() {
		// Starts a new thread on every call, and onStart calls it once per start request.
		updateThread = new UpdateThread(context);
		updateThread.start();
	}

	// 返回的Json数组
	private String GetDate(String url) {
		HttpGet get = new HttpGet(url);
		String strResult = null;
		// Any failure returns null, and the JSON parse in run then fails; the catch there swallows
		// it and no message is sent.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(get);
			strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			// EntityUtils.toString 转换为Stirng
			// HTTPEntity是描述rseponse,request的content-body,header部分的记录的
		}
		return strResult;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static void startSevice(Context paramContext) {
		context = paramContext;
		// The caller must be a MainActivity, or this cast throws before the service is started.
		mainActivity = (MainActivity) paramContext;
		Intent localIntent = new Intent(paramContext, UpdateAppService.class);
		paramContext.startService(localIntent);
	}

	/**
	 * The default onStartCommand calls onStart, so each startService request runs a check here.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		checkupdate();
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public boolean isStarted() {
		return this.started;
	}

	public void start() {
		this.started = true;
	}

	public void stop() {
		this.started = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class UpdateThread extends Thread implements Runnable {

		private Context context;

		public UpdateThread(Context context) {
			this.context = context;
			try {
				if (context != null) 
				{
					// A null context leaves handler unset; a context of the wrong type is caught
					// and printed.
					handler = ((MainActivity) context).getHandler();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// 是否有网络连接，检测更新
			ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// Without an active network the thread ends with no message to the handler.
			if (cwjManager.getActiveNetworkInfo() != null
					&& cwjManager.getActiveNetworkInfo().isAvailable()) {
				try {

					respon_str = GetDate(UrlConstants.getVersionUrl());// 从接口处获取升级信息数据
					map_updateinfo = new HashMap<String, Object>();
					map_detail = new HashMap<String, Object>();
					JSONArray jsonarray = new JSONArray(respon_str);// 将String转换为JSONArray
					if (jsonarray != null && jsonarray.length() > 0) {
						JSONObject jsonobj = jsonarray.getJSONObject(0);
						// 检测接口调用情况
						if (jsonobj.has("versionCode")
								&& jsonobj.getString("versionCode").trim()
										.length() > 0) {
							map_updateinfo.put("versionCode",
									jsonobj.getString("versionCode"));
						}

						if (jsonobj.has("downLoadUrl")
								&& jsonobj.getString("downLoadUrl").trim()
										.length() > 0) {
							map_updateinfo.put("downLoadUrl",
									jsonobj.getString("downLoadUrl"));
						}
						if (jsonobj.has("versionNo")
								&& jsonobj.getString("versionNo").trim()
										.length() > 0) {
							map_updateinfo.put("versionNo",
									jsonobj.getString("versionNo"));
						}
						if (jsonobj.has("isForce")) {
							map_updateinfo.put("isForce",
									jsonobj.getString("isForce"));
						}

						if (jsonobj.has("detail")) {
							if (jsonobj.getJSONArray("detail").length() > 0) {
								int size = jsonobj.getJSONArray("detail")
										.length();
								JSONObject jsonObj;
								for (int i = 0; i < size; i++) {
									jsonObj = jsonobj.getJSONArray("detail")
											.getJSONObject(i);
									// Each entry is numbered from 1 and keyed by its 0-based
									// index; for example, infos A and B give
									// {"0":"1:A","1":"2:B"}.
									map_detail
											.put(String.valueOf(i), (i + 1)
													+ ":"
													+ jsonObj.get("info")
															.toString());
								}
							}
						}
						if (map_updateinfo != null
								&& !"".equals(map_updateinfo)) {
							//判断是否有新版，并判断是否强制更新
							PackageManager localPackageManager = mContext
									.getPackageManager();
							PackageInfo localPackageInfo = localPackageManager
									.getPackageInfo(mContext.getPackageName(),
											0);

							// Example: a server versionCode of 12 against an installed 11 counts
							// as new. A missing or non-numeric code throws, the catch below takes
							// it, and no message is sent.
							if (Long.parseLong(map_updateinfo
									.get("versionCode").toString()) > localPackageInfo.versionCode) {
								// Only the string 1 selects the forced branch; isForce must be
								// present for this comparison to run.
								if ("1".equals(map_updateinfo.get("isForce")
										.toString())) {
									Message mesage = new Message();
									mesage.what = FORCEDUPGRADD;
									Bundle b = new Bundle();// 存放数据
									// The HashMap fields are Serializable, which this cast into
									// the Bundle depends on.
									b.putSerializable("map_updateinfo",
											(Serializable) map_updateinfo);
									b.putSerializable("map_detail",
											(Serializable) map_detail);
									mesage.obj = b;
									handler.sendMessage(mesage);
								} else {
									Message mesage = new Message();
									mesage.what = HAS_NEW;
									Bundle b = new Bundle();// 存放数据
									b.putSerializable("map_updateinfo",
											(Serializable) map_updateinfo);
									b.putSerializable("map_detail",
											(Serializable) map_detail);
									mesage.obj = b;
									handler.sendMessage(mesage);
								}
							} else {
								Message mesage = new Message();
								mesage.what = NO_NEW;
								handler.sendMessage(mesage);
							}
						} else {
							Message mesage = new Message();
							mesage.what = NO_NEW;
							handler.sendMessage(mesage);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
