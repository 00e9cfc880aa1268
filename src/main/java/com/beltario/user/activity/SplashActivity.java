/*
 * Shows a full-screen splash image while it fetches the app menu and a fresh advertisement image,
 * then, after a one-second timer, sends the user to a guide, login or main screen. onStart first
 * paints the advertisement cached in the local database into img_first. It then posts the menu
 * request, probes the BCP host on a separate thread and, when the device is online, requests the
 * advertisement list. The paths that end the splash call StartTimer, whose task posts a message to
 * handler on the main thread. handler compares the stored launch count and version code with the
 * installed package to pick the next screen, and the stored values "enter_times" and "versioncode"
 * are read by onStart, the advertisement listener and handler.
 */
package com.beltario.user.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.UserLoginActivity;
import com.beltario.user.activity.vo.SplashBean;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.GsonUtil;
import com.beltario.user.common.utils.linphone.StartLinphoneUtil;
import com.beltario.user.common.vo.BaseDto;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.HttpUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ThreadPoolUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends UserVolleyBaseActivity {
	/**
	 * Sent by the timer task to handler; handleMessage never inspects msg.what, so any message it
	 * receives triggers routing.
	 */
	private final static int TRANSLATE_NOW = 0X01;

	private Timer timer_Reciprocal;
	/**
	 * Tick counter bumped on the timer thread. Only the tick that raises it to exactly 1 posts the
	 * routing message, and it is shared by every timer this activity starts, so later ticks from
	 * any of them post nothing.
	 */
	private int secounds = 0;
	private ImageView img_first;
	private ImageView img_second;
	/**
	 * Rows read from the local database in onStart; only the first row's stored JSON is used.
	 */
	private List<SplashBean> cache_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the microlog4android configuration before the rest of startup runs.
		PropertyConfigurator.getConfigurator(this).configure();
		// 设置全屏显示app
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= 14) { // View.SYSTEM_UI_FLAG_HIDE_NAVIGATION是启用隐藏虚拟按键(home等按键盘)，
			// 只有4.0以上的版本才有此属性
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			getWindow().setAttributes(params);
		}
		// Starts the Linphone service when the menu list is non-null and empty, or when it
		// contains "communication"; with a null list the service starts only if hasMenu reports
		// that entry.
		if((AppMenuUtil.menulist != null && AppMenuUtil.menulist.size() == 0) || AppMenuUtil.hasMenu("communication")){
			StartLinphoneUtil.startLinphoneService(this);
		}
		setContentView(R.layout.activity_splash);
	}
	
	/**
	 * 获取app 菜单
	 */
	private void initAppMenu(){
		// URL is server URL, a colon, the port and the fixed path; the body comes from
		// inputAppMenuInfo, success goes to returnAppMenuListener and errors go to the inherited
		// errorListener.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
		.append(UrlConstants.getBcpServerPort()).append(
				"/mobileInterface/communityInfo/AppMenulist");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), inputAppMenuInfo(),
				returnAppMenuListener(), errorListener()));
	}
	
	/**
	 * Body carries the stored smallCommunityCode. If put throws, null is returned and the request
	 * is built with no JSON body.
	 */
	private JSONObject inputAppMenuInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Deserialises the reply into BaseDto. Only when result is "0" and Gson produced an ArrayList
	 * for data is the list stored through AppMenuUtil.setlist, which the "communication" check in
	 * onCreate reads. Any other shape, or a parse failure, is printed and ignored.
	 */
	private Response.Listener<JSONObject> returnAppMenuListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Gson gson = GsonUtil.getGson();
					
					BaseDto dto = gson.fromJson(response.toString(), BaseDto.class);
					if (null != dto) { // 如果转换成功
						
						if("0".equals(dto.getResult())) { // 如果返回码为"0".
							Object obj = dto.getData();
							if(obj instanceof ArrayList<?>){
								List list = null;
								list = (List) obj;
								AppMenuUtil.setlist(list);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * 上传出错log文件
	 */
	public void uploadErrorLog() {
		// 获取出错log文件
		String errorLogPath = Environment.getExternalStorageDirectory()
				+ "/cloudCityLog/" +
				File.separator + "error_log.txt";
		// Nothing is uploaded when this file does not exist.
		final File mFile = new File(errorLogPath);
		if (mFile.exists()) {
			// 获取手机信息
			Runnable mRunnable = new Runnable() {
				
				@Override
				public void run() {
					// Runs on ThreadPoolUtil's pool, so the package and telephony lookups and the
					// HTTP upload stay off the main thread.
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					PackageManager packageManager = getPackageManager();
					PackageInfo packInfo = null;
					try {
						packInfo = packageManager.getPackageInfo( getPackageName(), 0 );
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
					// Device fields sent together with the log file; username is the stored
					// registerMobile value.
					Map<String, String> errorLogMap = new HashMap<String, String>();
					errorLogMap.put("username",
							(String) Tools.getValue("registerMobile"));
					errorLogMap.put("phonebrand", Build.BRAND + "_" + Build.MODEL); // 手机厂商_型号
					errorLogMap.put("appName", "cloudCity"); // 应用名
					errorLogMap.put("mobile", tm.getLine1Number()); // 手机号码
					errorLogMap.put("appver", String.valueOf(packInfo.versionCode)); // app版本
					errorLogMap.put("systemtype", "android"); // 手机平台
					errorLogMap.put("os", Build.VERSION.RELEASE); // 系统版本
					// 错误日志上传地址
					StringBuffer uploadUrl = new StringBuffer();
					uploadUrl.append(UrlConstants.getPropertyPrefixAndPortUrl());
					uploadUrl.append("/ivchatpysm/AppLog!savelog.action");
					try {
						// A malformed upload URL makes the HttpUtil constructor throw
						// URISyntaxException, which is only printed, and nothing is sent.
						HttpUtil httpUtil = new HttpUtil(uploadUrl.toString());
						httpUtil.uploadErrorLog(errorLogMap, mFile);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			};
			ThreadPoolUtil.getInstant().execute(mRunnable);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Views are looked up in onStart, so each return to the foreground repeats the whole
		// sequence: cache read, menu request, host probe and advertisement fetch.
		img_first = (ImageView)findViewById(R.id.img_first);
		img_second = (ImageView)findViewById(R.id.img_second);
		try {
			// On DbException cache_data keeps its previous value (null on the first start), and
			// the cached-image block below is skipped.
			cache_data = DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(SplashBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		if(cache_data != null && cache_data.size() > 0){
			try {
				
				// The cached row holds the raw JSON of an earlier advertisement reply, shaped like
				// {"result":"0","list":[{"titlePicPath":"..."}]}; only the first list entry is
				// shown, and an empty list or malformed JSON throws and is caught below.
				JSONObject jsonobject = new JSONObject(cache_data.get(0).getData());
				if (jsonobject.has("result") && "0".equals(jsonobject.optString("result"))) {
					JSONArray jsonarr = jsonobject.getJSONArray("list");
					if (jsonarr.getJSONObject(0).has("titlePicPath")) {
						if (jsonarr.getJSONObject(0).getString("titlePicPath").length() > 0) {
							
							//判断是否是第一次启动类，如果是第一次，则缓存数据，但是，不进行界面的刷新
							if(!"null".equals(String.valueOf(Tools
									.getValue("enter_times"))))
								if (Integer.parseInt(Tools
										.getValue("enter_times")) >= 1) {
									// String.valueOf turns an unset value into "null", which the
									// check excludes before parseInt. The view is made visible
									// only when enter_times is at least 1, but the picture is
									// loaded either way.
									img_first.setVisibility(View.VISIBLE);
								}
								
							// Loads the cached picture into img_first, with adv1 as the
							// placeholder.
							PictureHelper.showPictureWithCustom(img_first,jsonarr.getJSONObject(0).getString("titlePicPath"), R.drawable.adv1);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The menu request is sent on every onStart whatever the connectivity; its result never
		// affects routing.
		initAppMenu();
		// 服务器不可达时直接启动计时跳转
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				boolean serviceOK = false;
				try {
					// Resolves the host of the BCP URL and tests reachability with a 1000 ms
					// timeout. This runs on its own thread because both steps block. An unknown
					// host or an I/O error leaves serviceOK false, so the timer starts.
					serviceOK = InetAddress.getByName(URI.create(UrlConstants.getBcpServerUrl()).getHost()).isReachable(1000);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(!serviceOK){
					StartTimer();
				}
			}
		});
		t.start();
		// When online, the advertisement callbacks start the timer; when offline, it starts at
		// once. The host probe may start a second timer, and the shared counter covers that case.
		if (NetWorkUtils.isConnect(mContext)) {
			initSplashPicData();
		} else {
			StartTimer();
			
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancelling the timer stops a pending tick from routing after the activity is hidden; the
		// image memory cache is then cleared.
		if (timer_Reciprocal != null) {
			timer_Reciprocal.cancel();
		}
		PictureHelper.clearMemoryCache();
	}

	public void initSplashPicData() {
		// Advertisement request to the shop server; a request error starts the timer, so the
		// splash does not wait on a failed request.
		StringBuffer titlePicListb = new StringBuffer();
		titlePicListb.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort()).append("/advResponse.php");
		executeRequest(new JsonObjectRequest(Request.Method.POST, titlePicListb
				.toString(), getSplashPic(), splashPicListener(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						StartTimer();
					}

				}));
	}

	/**
	 * The image path is taken only when result is "0", list exists and its first entry has a
	 * non-empty titlePicPath. The timer then waits until img_second finishes or fails loading, so
	 * the new picture shows for about a second before routing. Every other shape, and any
	 * exception, starts the timer at once.
	 */
	private Response.Listener<JSONObject> splashPicListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject jsonobject) {
				try {

					if (jsonobject.has("result") && "0".equals(jsonobject.optString("result"))) {
						if (jsonobject.has("list")) {
							JSONArray jsonarr = jsonobject.getJSONArray("list");
							if (jsonarr.getJSONObject(0).has("titlePicPath")
									&& jsonarr.getJSONObject(0).getString(
										"titlePicPath").length() > 0) {
								
								//判断是否是第一次启动类，如果是第一次，则缓存数据，但是，不进行界面的刷新
								if(!"null".equals(String.valueOf(Tools
										.getValue("enter_times"))))
									if (Integer.parseInt(Tools
											.getValue("enter_times")) >= 1) {
										img_first.setVisibility(View.VISIBLE);
									}
									
								// The fresh image goes into img_second, over the cached one in
								// img_first, with adv1 as the placeholder.
								PictureHelper.showPictureWithCustomAndListener(img_second,jsonarr.getJSONObject(0).getString("titlePicPath"), R.drawable.adv1, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
																FailReason failReason) {
										StartTimer();
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										StartTimer();
									}
								});
								
							} else {
								StartTimer();
							}
							
							//如果打开app的时候能正常获取到网络，则缓存之前删除之前的广告图片数据，然后再重新缓存
							DataBaseHelper.getInstance()
									.getDbUtilsInstance(mContext)
									.deleteAll(SplashBean.class);
							// Whenever result is "0" and list exists, even with an empty
							// titlePicPath, the cache is replaced: the table is emptied and the
							// whole reply is saved as one SplashBean row for onStart to show next
							// time. The save runs only if the table reads back null or empty.
							SplashBean vo = new SplashBean();
							vo.setData(jsonobject.toString());
							if (DataBaseHelper
									.getInstance()
									.getDbUtilsInstance(mContext)
									.findAll(SplashBean.class) == null
									|| DataBaseHelper
									.getInstance()
									.getDbUtilsInstance(mContext)
									.findAll(SplashBean.class)
									.size() == 0) {
								DataBaseHelper.getInstance()
										.getDbUtilsInstance(mContext).save(vo);
							}
						} else {
							StartTimer();
						}
					} else {
						StartTimer();
					}
				} catch (Exception e) {
					e.printStackTrace();
					StartTimer();
				}
			}
		};
	}

	/**
	 * Body posts position "3". It follows the same rule as inputAppMenuInfo: null when put throws.
	 */
	public JSONObject getSplashPic() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("position", "3");
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * The TimerTask runs on the timer thread, so it only posts to handler, which was created with
	 * the activity on the main thread and does the routing there.
	 */
	private void StartTimer() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				secounds++;
				if (secounds == 1) {
					Message msg = new Message();
					msg.what = TRANSLATE_NOW;
					handler.sendMessage(msg);
				}
			}
		};
		// Daemon timer, so it does not keep the process alive. The first tick comes after 1000 ms,
		// then one every 1000 ms until onStop cancels it.
		timer_Reciprocal = new Timer(true);
		timer_Reciprocal.schedule(task, 1000, 1000);
	}

	// 根据启动次数和版本号决定进入引导页、登录页或主页
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PackageInfo info;
			try {
				PackageManager manager = mContext.getPackageManager();
				info = manager.getPackageInfo(mContext.getPackageName(), 0);
				// Example: stored enter_times "1" and stored versioncode 42 with installed 42 lead
				// to login when userId is empty and to MainActivity otherwise. A first launch, an
				// unset value or a different stored version (41 against 42) leads to
				// ViewFlipperActivity. Each branch rewrites enter_times to "1" and versioncode to
				// the installed value, so the next launch of the same version skips the guide.
				if(!"null".equals(String.valueOf(Tools.getValue("enter_times"))) && !"null".equals(String.valueOf(Tools.getValue("versioncode")))){
					if (Integer.parseInt(Tools.getValue("enter_times")) > 0 && info.versionCode == Long.parseLong(Tools.getValue("versioncode"))) {
						Tools.putValue("enter_times", "1");
						Tools.putValue("versioncode", String.valueOf(info.versionCode));
						if (AbStrUtil.isEmpty((String) Tools.getValue("userId"))) {
							Intent firstIntent = new Intent(SplashActivity.this, UserLoginActivity.class);
							startActivityForResult(firstIntent, 1001);
							SplashActivity.this.finish();
						} else {
							Intent firstIntent = new Intent(mContext, MainActivity.class);
							enterActivityWithFinish(firstIntent);
						}
					}else{
						Tools.putValue("enter_times", "1");
						Tools.putValue("versioncode", String.valueOf(info.versionCode));
						Intent firstIntent = new Intent(mContext, ViewFlipperActivity.class);
						enterActivityWithFinish(firstIntent);
					}
				}else{
					Tools.putValue("enter_times", "1");
					Tools.putValue("versioncode", String.valueOf(info.versionCode));
					Intent firstIntent = new Intent(mContext, ViewFlipperActivity.class);
					enterActivityWithFinish(firstIntent);
				}
			} catch (Exception e) {
				// Reached when a lookup or a parse throws, for example on a stored value that is
				// not a number. It stores "1" and the installed version before the same checks, so
				// the first branch is taken, and it picks login or MainActivity by
				// smallCommunityCode instead of userId.
				e.printStackTrace();
				PackageManager manager = mContext.getPackageManager();
				try {
					info = manager.getPackageInfo(mContext.getPackageName(), 0);
					Tools.putValue("versioncode", String.valueOf(info.versionCode));
					Tools.putValue("enter_times", "1");
					if(!"null".equals(String.valueOf(Tools.getValue("enter_times"))) && !"null".equals(String.valueOf(Tools.getValue("versioncode")))){
						if (Integer.parseInt(Tools.getValue("enter_times")) > 0 && info.versionCode == Long.parseLong(Tools.getValue("versioncode"))) {
							Tools.putValue("enter_times", "1");
							Tools.putValue("versioncode", String.valueOf(info.versionCode));
							if (AbStrUtil.isEmpty((String) Tools.getValue("smallCommunityCode"))) {
								Intent firstIntent = new Intent(SplashActivity.this, UserLoginActivity.class);
								startActivityForResult(firstIntent, 1001);
								SplashActivity.this.finish();
							} else {
								Intent firstIntent = new Intent(mContext, MainActivity.class);
								enterActivityWithFinish(firstIntent);
							}
						}else{
							Tools.putValue("enter_times", "1");
							Tools.putValue("versioncode", String.valueOf(info.versionCode));
							Intent firstIntent = new Intent(mContext, ViewFlipperActivity.class);
							enterActivityWithFinish(firstIntent);
						}
					}else{
						Tools.putValue("enter_times", "1");
						Tools.putValue("versioncode", String.valueOf(info.versionCode));
						Intent firstIntent = new Intent(mContext, ViewFlipperActivity.class);
						enterActivityWithFinish(firstIntent);
					}
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Each image, and the window background, is detached from its view before its bitmap is
		// recycled, so the view cannot draw a recycled bitmap. Only BitmapDrawable contents are
		// handled.
		if(img_first != null && img_first.getDrawable() != null && img_first.getDrawable() instanceof BitmapDrawable){
			Bitmap oldBitmap = ((BitmapDrawable) img_first.getDrawable()).getBitmap();
			img_first.setImageDrawable(null);
			if(oldBitmap != null){
				oldBitmap.recycle();
			}
		}
		
		if(img_second != null && img_second.getDrawable() != null && img_second.getDrawable() instanceof BitmapDrawable){
			Bitmap oldBitmap = ((BitmapDrawable) img_second.getDrawable()).getBitmap();
			img_second.setImageDrawable(null);
			if(oldBitmap != null){
				oldBitmap.recycle();
			}
		}
		
		if(getWindow().getDecorView().getBackground() != null && getWindow().getDecorView().getBackground() instanceof BitmapDrawable){
			Bitmap oldBitmap = ((BitmapDrawable) getWindow().getDecorView().getBackground()).getBitmap();
			getWindow().setBackgroundDrawable(null);
			if(oldBitmap != null){
				oldBitmap.recycle();
			}
		}
		// super.onDestroy runs after the bitmaps are released.
		super.onDestroy();
	}
	
	
}
