/*
 * Hosts the app's home screen: a bottom bar of six tab layouts whose clicks call showFragment,
 * which hides every created fragment and then shows or adds one in the shared frament_content
 * container, remembering it in the fragment field. onCreate and onResume start or stop the
 * Linphone service on a background thread according to the "communication" menu, and onCreate also
 * starts UpdateAppService, an optional token login and a points request. Background HTTP results
 * and update messages are posted to handler, which writes server fields into the Tools key-value
 * store and then calls refresh() on the visible fragment. The same activity launches call and chat
 * screens, feeding phone rotation to the Linphone core through an orientation listener, and
 * forwards chat storage callbacks.
 */
package com.beltario.user.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.linphone.CallingActivity;
import com.beltario.linphone.ChatActivity;
import com.beltario.linphone.ChatStorage;
import com.beltario.linphone.InCallActivity;
import com.beltario.linphone.LinphoneManager;
import com.beltario.linphone.LinphonePreferences;
import com.beltario.linphone.LinphoneService;
import com.beltario.linphone.LinphoneUtils;
import com.beltario.linphone.communication.fragment.CommunicationFragment;
import com.beltario.linphone.setup.RemoteProvisioningActivity;
import com.beltario.linphone.tutorials.TutorialLauncherActivity;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.cache.PostCache;
import com.beltario.user.common.utils.linphone.StartLinphoneUtil;
import com.beltario.user.custom.fragment.FragmentMyCenter;
import com.beltario.user.custom.fragment.ServiceHomeFrgament;
import com.beltario.user.nearby.NewNearByMainFragment;
import com.beltario.user.news.NewsMainFragment;
import com.beltario.user.shop.fragment.NewShopMain2Fragment;
import com.beltario.user.systemsetting.fragment.SystemSettingFragment;
import com.beltario.user.update.ApkDownLoad;
import com.beltario.user.update.UpdateAppService;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ThreadPoolUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;

/**
 * 主页
 */
public class MainActivity extends UserVolleyBaseActivity {

	/**
	 * Assigned in onCreate before the Linphone thread starts, because that thread passes it to
	 * startLinphoneService; isInstanciated() and instance() read it, and instance() throws while
	 * it is still null.
	 */
	public static MainActivity instance;
	/**
	 * Request codes given to startActivityForResult for the call and chat screens;
	 * onActivityResult below reacts to resultCode 13 only and does not look at them.
	 */
	public static final int CALL_ACTIVITY = 19;
	public static final int CHAT_ACTIVITY = 21;
	/**
	 * 底部菜单
	 */
	LinearLayout ll_news;
	LinearLayout ll_shop;
	LinearLayout ll_contants;
	LinearLayout ll_smart;
	LinearLayout ll_service;
	LinearLayout ll_setting;

	// 服务
	private ServiceHomeFrgament fragment_service;
	// 邻客
	private NewsMainFragment newsMainFragment;
	// 小区商圈
	private NewNearByMainFragment newNearByMainFragment;

	// 购物
	private NewShopMain2Fragment shopMainFragment;

	// 联系人
	private CommunicationFragment communicationFragment;

	// 我的中心
	private FragmentMyCenter fragment_MyCenter;

	private SystemSettingFragment systemSettingFragment;

	/**
	 * Holds the Bundle from the last HAS_NEW or FORCEDUPGRADD message handled by handler.
	 */
	private Bundle bundle;
	private Notification mNotification;
	public int currentid;
	public int FragmentId = 1;
	public String currentFragmentTag = null;
	/**
	 * Message.what codes for handler: 6 carries the login response body, 7 the user-type response
	 * body, and 8 is posted 10 seconds after an empty body or an exception and only shows an error
	 * toast.
	 */
	private final int TAG_LOAD_THEFIRSTTIME = 6;
	private final int TAG_LOAD_USERTYPE = 7;
	private final int TAG_NETWORK_TIMEOUT = 8;
	/**
	 * Counts taps on the contacts tab for this activity instance; the "006" points request is sent
	 * while the count is 0 to 5, so the first six taps earn points and later taps do not.
	 */
	private int nearByClickNums = 0;
	/**
	 * These three codes come with a Bundle in msg.obj holding "map_updateinfo" and "map_detail"
	 * maps; they reach handler through getHandler().
	 */
	private final int HAS_NEW = 3;
	private final int NO_NEW = 4;
	private final int FORCEDUPGRADD = 5;

	boolean ismoved = false;

	/* 返回键 */
	private long exitTime = 0;
	/**
	 * firstMillis and timeLong make a 600 ms gate in onCreate; a new instance starts at 0, so with
	 * uptime 5000 ms the difference 5000 exceeds 600 and the startup work runs.
	 */
	private long firstMillis = 0;
	private long timeLong = 600;
	/**
	 * Last uptime at which onResume refreshed the visible fragment; resuming at 10000 ms
	 * refreshes, resuming again at 10400 ms gives 400, which is not above 600, so that refresh is
	 * skipped.
	 */
	private long onresumeMillis = 0;
	/**
	 * Created on first use by startOrientationSensor and disabled and cleared in onDestroy.
	 */
	private OrientationEventListener mOrientationHelper;
	/**
	 * Last quantized phone angle seen by LocalOrientationEventListener; -1 matches no angle from
	 * 0, 90, 180 or 270, so the first valid reading is always applied.
	 */
	private int mAlwaysChangingPhoneAngle = -1;


	public interface reloadUrl {
		void reloadUrl();

		void loadLocalUrl(String url);
	}

	public interface back {
		boolean canback();

		void backcab();
	}

	/**
	 * The fragment most recently chosen by showFragment; refresh() picks its reload method by this
	 * field's runtime type.
	 */
	public Fragment fragment;

	public static final boolean isInstanciated() {
		return instance != null;
	}

	/**
	 * Throws RuntimeException instead of returning null when no MainActivity has run onCreate yet.
	 */
	public static final MainActivity instance() {
		if (instance != null)
			return instance;
		throw new RuntimeException("MainActivity not instantiated yet");
	}

	/**
	 * Opens the in-call screen with VideoEnabled true; the orientation sensor starts first so
	 * rotation keeps reaching the Linphone core while the call screen is up.
	 */
	public void startVideoActivity(LinphoneCall currentCall) {
		Intent intent = new Intent(this, InCallActivity.class);
		intent.putExtra("VideoEnabled", true);
		startOrientationSensor();
		startActivityForResult(intent, CALL_ACTIVITY);
	}

	// 拨打语音电话
	public void startIncallActivity(LinphoneCall currentCall) {
		// Opens the same in-call screen as startVideoActivity but with VideoEnabled false.
		Intent intent = new Intent(this, InCallActivity.class);
		intent.putExtra("VideoEnabled", false);
		startOrientationSensor();
		startActivityForResult(intent, CALL_ACTIVITY);
	}

	// 呼入
	public void startCallingActivity(LinphoneCall currentCall) {
		// Opens the incoming-call screen without a video extra, again starting the orientation
		// sensor first.
		Intent intent = new Intent(this, CallingActivity.class);
		startOrientationSensor();
		startActivityForResult(intent, CALL_ACTIVITY);
	}

	/**
	 * Synchronized so two callers cannot each create a listener; enable() runs on every call,
	 * including when the listener already exists.
	 */
	private synchronized void startOrientationSensor() {
		if (mOrientationHelper == null) {
			mOrientationHelper = new LocalOrientationEventListener(this);
		}
		mOrientationHelper.enable();
	}

	/**
	 * Inflates linphone_toast using the toastRoot view of the current layout as parent and shows
	 * it centred for the given Toast duration.
	 */
	public void displayCustomToast(String message, int duration) {
		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(R.layout.linphone_toast, (ViewGroup) findViewById(R.id.toastRoot));

		TextView toastText = (TextView) layout.findViewById(R.id.toastMessage);
		toastText.setText(message);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
		
	}

	/**
	 * Posts {userId, mobile, code} to the points endpoint on the shared thread pool; the reply is
	 * only logged and any exception is printed, so the caller never learns the outcome. Called
	 * with "004" after startup and "006" from the contacts tab.
	 */
	private void point(final String num) {
		ThreadPoolUtil.getInstant().execute(new Runnable() {

			@Override
			public void run() {
				try {
					StringBuffer sbf = new StringBuffer();
					// The URL is server address, ":", port, then the path.
					sbf.append(UrlConstants.getBcpServerUrl()).append(":")
							.append(UrlConstants.getBcpServerPort()).append("/mobileInterface/shop/points/gain");
					String url = sbf.toString();
					HttpPost request = new HttpPost(url);
					JSONObjectUtil param = new JSONObjectUtil();
					param.put("userId", Tools.getValue("userId"));
					param.put("mobile", Tools.getValue("registerMobile"));
					param.put("code", num);
					StringEntity se = new StringEntity(param.toString());
					request.setEntity(se);
					HttpResponse httpResponse = new DefaultHttpClient().execute(request);
					String retSrc = EntityUtils.toString(httpResponse.getEntity());
					Log.i("MainActivity", retSrc);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before any content is set; Android throws if a
		// window feature is requested after setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applicationintroduce);
		mHandler = new Handler();
		// Set before the thread below starts, because that thread reads instance.
		instance = this;

		// Runs off the main thread: with the "communication" menu the Linphone service is started,
		// otherwise a service that reports ready is stopped.
		new Thread(new Runnable() {
			@Override
			public void run() {
					if (AppMenuUtil.hasMenu("communication")) {  //通讯录菜单
						StartLinphoneUtil.startLinphoneService(instance);
					} else {
						// isReady() is checked first so instance() is only asked for once the
						// service is up.
						if (LinphoneService.isReady()) {
							LinphoneService.instance().stopSelf();
						}
					}
			}
		}).start();
		
		Log.i("MainActivity", "UpdateAppService begin!");
		// All startup work below is inside the 600 ms gate described at firstMillis, including
		// findViews, so the tab views are bound only when this branch runs.
		long secondMillis = SystemClock.uptimeMillis();
		long value = secondMillis - firstMillis;
		if (value > timeLong) {

			firstMillis = secondMillis;
			// UpdateAppService is stopped again in onStop, on NO_NEW, and from the update dialog's
			// cancel buttons.
			UpdateAppService.startSevice(MainActivity.this);
			// Runs the token login only when no userId is stored but a non-empty "key_tone" token
			// is; initreplydata's reply then fills userId and the other profile keys.
			if ((Tools.getValue("userId") == null || (Tools.getValue("userId").equals("")))
					&& (Tools.getValue("key_tone") != null && !(Tools.getValue("key_tone").equals("")))) {
				initreplydata();
			}

			// Login points ("004") are requested only when both the registered mobile and userId
			// are non-empty.
			if (!AbStrUtil.isEmpty(Tools.getValue("registerMobile")) && !(AbStrUtil.isEmpty(Tools.getValue("userId")))) {
				// 登录进行积分
				point("004");
			}

			// The launching intent decides the first action: "GoToChat" opens a chat with the
			// given SIP URI, otherwise "Notification" reopens the first active call.
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.getBoolean("GoToChat", false)) {
				// Assumes the Linphone service is already running, since instance() is called
				// without an isReady() check here.
				LinphoneService.instance().removeMessageNotification();
				String sipUri = extras.getString("ChatContactSipUri");
				displayChat(sipUri);
				
			} else if (extras != null && extras.getBoolean("Notification", false)) {
				if (LinphoneManager.getLc().getCallsNb() > 0) {
					// Only the first call from getCalls() is reopened; its current video flag
					// picks the video or voice variant of the call screen.
					LinphoneCall call = LinphoneManager.getLc().getCalls()[0];

					if (call.getCurrentParamsCopy().getVideoEnabled()) {
						startVideoActivity(call);
					} else {
						startIncallActivity(call);
					}
				}
			}
			// Starts as "", but getString returns null when "from_where" is missing; findViews
			// compares with "from_linphone_notif".equals(...), which handles null and falls to the
			// service tab.
			String fromwhere = "";
			if (extras != null) {
				fromwhere = extras.getString("from_where");
			}
			// Must run after setContentView above, because it looks up the tab views in that
			// layout.
			findViews(fromwhere);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child screen returning resultCode 13 with data switches to the shop tab, whatever
		// the request code was.
		if (resultCode == 13 && data != null) {
			ll_news.setSelected(false);
			ll_shop.setSelected(true);
			ll_smart.setSelected(false);
			ll_service.setSelected(false);
			ll_contants.setSelected(false);
			showFragment(1);
		}
	}

	/**
	 * Binds the six tabs, opens the contacts tab (index 2) when launched from a Linphone
	 * notification and the service tab (index 4) otherwise, wires one click listener per tab and
	 * then applies menu visibility.
	 */
	public void findViews(String fromWehere) {
		ll_news = (LinearLayout) findViewById(R.id.ll_news);
		ll_shop = (LinearLayout) findViewById(R.id.ll_shop);
		ll_contants = (LinearLayout) findViewById(R.id.ll_contants);
		ll_smart = (LinearLayout) findViewById(R.id.ll_smart);
		ll_service = (LinearLayout) findViewById(R.id.ll_service);
		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);

		if ("from_linphone_notif".equals(fromWehere)) {
			ll_news.setSelected(false);
			ll_shop.setSelected(false);
			ll_contants.setSelected(true);
			ll_smart.setSelected(false);
			ll_service.setSelected(false);
			ll_setting.setSelected(false);
			showFragment(2);
		} else {
			ll_news.setSelected(false);
			ll_shop.setSelected(false);
			ll_contants.setSelected(false);
			ll_smart.setSelected(false);
			ll_service.setSelected(true);
			ll_setting.setSelected(false);
			showFragment(4);
		}

		ll_news.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// showFragment runs only when the tab is not already selected, so tapping the
				// current tab again does not re-run its transaction or reload; the selection flags
				// are reset after either way.
				if (!ll_news.isSelected()) {
					showFragment(0);
				}
				ll_news.setSelected(true);
				ll_shop.setSelected(false);
				ll_contants.setSelected(false);
				ll_smart.setSelected(false);
				ll_service.setSelected(false);
				ll_setting.setSelected(false);
			}
		});
		ll_shop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ll_shop.isSelected()) {
					showFragment(1);
				}
				ll_news.setSelected(false);
				ll_shop.setSelected(true);
				ll_contants.setSelected(false);
				ll_smart.setSelected(false);
				ll_service.setSelected(false);
				ll_setting.setSelected(false);
			}
		});
		ll_contants.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ll_contants.isSelected()) {
					showFragment(2);
				}
				ll_news.setSelected(false);
				ll_shop.setSelected(false);
				ll_contants.setSelected(true);
				ll_smart.setSelected(false);
				ll_service.setSelected(false);
				ll_setting.setSelected(false);
				// Each contacts tap switches tabs like the others and, for the first six taps,
				// also sends the "006" points request.
				if (nearByClickNums < 6) {
					nearByClickNums = nearByClickNums + 1;
					point("006");
				}
			}
		});
		ll_smart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tab never calls showFragment: it asks whether to open the app named by the
				// jerry_package_name and jerry_class_name resources, and the tab is marked
				// selected below straight away while the previous fragment stays visible.
				if (!ll_smart.isSelected()) {
					new AlertDialog.Builder(mContext).setTitle(R.string.str_tip).setMessage(mContext.getString(R.string.str_is_open_smart)).setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String packageName = getString(R.string.jerry_package_name);
							String className = getString(R.string.jerry_class_name);
							StartOtherApplications(packageName, className);
						}
					}).setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
				}
				ll_news.setSelected(false);
				ll_shop.setSelected(false);
				ll_contants.setSelected(false);
				ll_smart.setSelected(true);
				ll_service.setSelected(false);
				ll_setting.setSelected(false);
			}
		});
		ll_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ll_service.isSelected()) {
					showFragment(4);
				}
				ll_news.setSelected(false);
				ll_shop.setSelected(false);
				ll_contants.setSelected(false);
				ll_smart.setSelected(false);
				ll_service.setSelected(true);
				ll_setting.setSelected(false);
			}
		});
		ll_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ll_setting.isSelected()) {
					showFragment(5);
				}
				ll_news.setSelected(false);
				ll_shop.setSelected(false);
				ll_contants.setSelected(false);
				ll_smart.setSelected(false);
				ll_service.setSelected(false);
				ll_setting.setSelected(true);
			}
		});
		// 根据配置重置底部菜单
		initBottomMenu();
	}

	/**
	 * Maps index 0 to news, 1 to shop, 2 to communication, 3 to my center, 4 to service and 5 to
	 * settings; every created fragment is hidden first, then the chosen one is shown or created
	 * and added. Any other index leaves all fragments hidden and the fragment field unchanged.
	 */
	public void showFragment(int index) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		hideFragments(ft);
		switch (index) {
		case 0:
			if (newsMainFragment != null) {
				ft.show(newsMainFragment);
			} else {
				newsMainFragment = new NewsMainFragment();
				ft.add(R.id.frament_content, newsMainFragment);
			}
			fragment = newsMainFragment;
			break;
		case 1:
			// Records a "shop" analytics event on every switch to the shop tab.
			MobclickAgent.onEvent(mContext, "shop");
			if (shopMainFragment != null) {
				ft.show(shopMainFragment);
			} else {
				shopMainFragment = new NewShopMain2Fragment();
				ft.add(R.id.frament_content, shopMainFragment);

			}

			// A fragment just created above is not yet added, because the transaction has not
			// committed, so the reload runs only on later visits: the first call adds, the second
			// call shows it and calls resetLayout().
			if (shopMainFragment != null && shopMainFragment.isAdded()) {
				shopMainFragment.resetLayout();
			}

			fragment = shopMainFragment;
			break;
		case 2:
			if (communicationFragment != null) {
				ft.show(communicationFragment);
			} else {
				communicationFragment = CommunicationFragment.getInstance();
				ft.add(R.id.frament_content, communicationFragment);
			}
			// Same pattern as the shop tab: initInfo() runs only when an existing communication
			// fragment is shown again.
			if (communicationFragment != null && communicationFragment.isAdded()) {
				communicationFragment.initInfo();
			}

			fragment = communicationFragment;
			break;
		case 3:
			if (fragment_MyCenter != null) {
				ft.show(fragment_MyCenter);
			} else {
				fragment_MyCenter = new FragmentMyCenter();
				ft.add(R.id.frament_content, fragment_MyCenter);
			}

			if (fragment_MyCenter != null && fragment_MyCenter.isAdded()) {
				fragment_MyCenter.initinfo();
			}

			fragment = fragment_MyCenter;
			break;
		case 4:
			if (fragment_service != null) {
				ft.show(fragment_service);
			} else {
				fragment_service = new ServiceHomeFrgament();
				ft.add(R.id.frament_content, fragment_service);
			}

			if (fragment_service != null && fragment_service.isAdded()) {
				fragment_service.initViewPager();
			}

			fragment = fragment_service;

			break;
		case 5:
			if (systemSettingFragment != null) {
				ft.show(systemSettingFragment);
			} else {
				systemSettingFragment = new SystemSettingFragment();
				ft.add(R.id.frament_content, systemSettingFragment);
			}

			if (systemSettingFragment != null && systemSettingFragment.isAdded()) {
				systemSettingFragment.initViewPager();
			}

			fragment = systemSettingFragment;
			break;
		}
		// commit() throws IllegalStateException if the activity's state has already been saved,
		// unlike onDestroy, which uses commitAllowingStateLoss.
		ft.commit();
	}

	/**
	 * Launches another app by explicit package and class in a new task; if startActivity throws,
	 * for example when that app is not installed, the user is offered a download of it instead.
	 */
	public void StartOtherApplications(String packageName, String className) {
		try {
			Intent intent = new Intent();
			ComponentName comName = new ComponentName(packageName, className);
			intent.setComponent(comName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
		} catch (Exception e1) {
			new AlertDialog.Builder(MainActivity.this).setTitle(R.string.str_tip).setMessage(R.string.jerry_download_content).setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The receiver is registered before the download is enqueued so the completion
					// broadcast cannot be missed; it reacts to the first ACTION_DOWNLOAD_COMPLETE
					// of any download, since no download id is checked.
					CompleteReceiver completeReceiver = new CompleteReceiver();
					registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
					downloadApk(completeReceiver);

				}
			}).setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}
	}

	/**
	 * Downloads the APK from the property server into the app's external "jerry" folder as
	 * jerry.apk and stores that path in the receiver, which opens the installer when the download
	 * completes.
	 */
	private void downloadApk(CompleteReceiver completeReceiver) {
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		StringBuffer sb = new StringBuffer();
		sb.append(UrlConstants.getPropertyPrefixAndPortUrl());
		sb.append("/ivchatpysm/upload/ikSmartLife_weather.apk");
		String jerryApkUrl = sb.toString();

		File folder = getExternalFilesDir("jerry");
		// Uses the folder if it already exists as a directory and otherwise creates it; if
		// mkdirs() fails nothing is enqueued and the registered receiver stays waiting.
		boolean success = (folder.exists() && folder.isDirectory()) ? true : folder.mkdirs();

		if (success) {
			String dir1 = folder.getAbsolutePath();
			System.out.println("Dir ===> " + dir1);
			String dir = dir1;
			completeReceiver.save_path = dir + "/jerry.apk";

			File f = new File(dir + "/jerry.apk");

			// An older jerry.apk is removed first so the path held in save_path refers to the new
			// download rather than a leftover file.
			if (f.exists()) {
				f.delete();
			}
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(jerryApkUrl));
			request.setDestinationInExternalFilesDir(MainActivity.this, "jerry", "jerry.apk");
			request.allowScanningByMediaScanner();
			request.setTitle("程序更新");
			request.setDescription("程序更新正在下载中:" + dir);
			// Keeps the system download notification visible while downloading and after
			// completion.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			downloadManager.enqueue(request);
		}
	}

	@Override
	protected void onResume() {
		// Starts the user-type request on every resume, before the base class's onResume; its
		// reply arrives later as TAG_LOAD_USERTYPE.
		initUserType();
		super.onResume();
		long secondMillis = SystemClock.uptimeMillis();
		long value = secondMillis - onresumeMillis;
		if (value > timeLong) {
			onresumeMillis = secondMillis;
			refresh();
		}
		// Menu availability can change while the activity is in the background, so the tab
		// visibility is re-applied on every resume.
		initBottomMenu();
		
		
		// Repeats the onCreate service check so enabling or removing the "communication" menu
		// takes effect on resume; here instance() is also checked for null before stopSelf().
		new Thread(new Runnable() {

			@Override
			public void run() {

					if (AppMenuUtil.hasMenu("communication")) {
						StartLinphoneUtil.startLinphoneService(instance);
					} else {
						if (LinphoneService.isReady() && LinphoneService.instance() != null) {
							LinphoneService.instance().stopSelf();
						}
					}
			}
		}).start();
	}
	   
	/**
	 * Shows or hides tabs by configured menus: contacts needs "communication", shop needs any of
	 * fastgive, suroundshop, groupbuy or nearby, and smart needs "smartlife". Settings appears
	 * only when none of communication, smartlife, fastgive, groupbuy or suroundshop is enabled;
	 * "nearby" is not in that list, so a setup with only "nearby" shows both the shop and the
	 * settings tab.
	 */
	private void initBottomMenu(){
		//判断是否开通了通讯录
		if (!AppMenuUtil.hasMenu("communication")) {
			ll_contants.setVisibility(View.GONE);
		} else {
			ll_contants.setVisibility(View.VISIBLE);
		}
		// 判断是否开通了快给或者周边商店或者团购或者周边
		if (AppMenuUtil.hasMenu("fastgive") || AppMenuUtil.hasMenu("suroundshop")
				|| AppMenuUtil.hasMenu("groupbuy") || AppMenuUtil.hasMenu("nearby")) {
			ll_shop.setVisibility(View.VISIBLE);
		} else {
			ll_shop.setVisibility(View.GONE);
		}

		// 是否开通了智慧生活
		if (!AppMenuUtil.hasMenu("smartlife")) {
			ll_smart.setVisibility(View.GONE);
		} else {
			ll_smart.setVisibility(View.VISIBLE);
		}
		
		// 以上菜单都未开通时显示设置
		if(AppMenuUtil.hasMenu("communication")||AppMenuUtil.hasMenu("smartlife")||AppMenuUtil.hasMenu("fastgive")||AppMenuUtil.hasMenu("groupbuy")||AppMenuUtil.hasMenu("suroundshop")){
			ll_setting.setVisibility(View.GONE);
		} else {
			ll_setting.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Reloads only the visible fragment, picked by the runtime type of fragment; the news fragment
	 * has no branch, so refresh() does nothing while it is shown.
	 */
	public void refresh() {
		if (fragment_MyCenter != null && fragment instanceof FragmentMyCenter) {
			fragment_MyCenter.initinfo();
		} else if (shopMainFragment != null && fragment instanceof NewShopMain2Fragment) {
			shopMainFragment.resetLayout();
		} else if (fragment_service != null && fragment instanceof ServiceHomeFrgament) {
			fragment_service.initViewPager();
		} else if (communicationFragment != null && fragment instanceof CommunicationFragment) {
			communicationFragment.initInfo();
		} else if (systemSettingFragment != null && fragment instanceof SystemSettingFragment) {
			systemSettingFragment.initViewPager();
		}
	}

	/**
	 * Hides every fragment field that is not null, so showFragment always starts from nothing
	 * visible.
	 */
	public void hideFragments(FragmentTransaction ft) {
		if (newsMainFragment != null) {
			ft.hide(newsMainFragment);
		}
		if (fragment_service != null) {
			ft.hide(fragment_service);
		}
		if (shopMainFragment != null) {
			ft.hide(shopMainFragment);
		}
		if (newNearByMainFragment != null) {
			ft.hide(newNearByMainFragment);
		}

		if (communicationFragment != null) {
			ft.hide(communicationFragment);
		}
		if (fragment_MyCenter != null) {
			ft.hide(fragment_MyCenter);
		}
		if (systemSettingFragment != null) {
			ft.hide(systemSettingFragment);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// PostCache is cleared every time the activity stops, not only when it is destroyed.
		PostCache.clear();

		try {
			// Any exception from the service lookup or stopService is printed and ignored so
			// onStop always finishes.
			if (isServiceRunning(mContext, UpdateAppService.class.getSimpleName())) {
				Intent intent = new Intent(mContext, UpdateAppService.class);
				stopService(intent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Looks at no more than 30 running services and returns true on the first whose
	 * ComponentName.getClassName() equals className exactly; an empty list returns false at once.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// The back key never reaches super.onKeyDown; exit() decides between showing the hint and
		// ending the process.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 屏蔽返回键
			// 返回键点击次数
			exit();
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	// 退出应用
	public void exit() {
		// Two back presses within 2000 ms exit: a press at 10000 ms with exitTime 0 gives a gap
		// above 2000, so the hint shows and exitTime becomes 10000; a press at 11500 ms gives 1500
		// and exits. Exiting stores "softarticle" = "true", reports the kill to analytics,
		// finishes and then ends the process with System.exit(0).
		if (System.currentTimeMillis() - exitTime > 2000) {
			ToastUtils.showToast(mContext, "再按一次退出scities");
			exitTime = System.currentTimeMillis();
		} else {
			Tools.putValue("softarticle", "true");
			MobclickAgent.onKillProcess(mContext);
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return the new intent; the tabs are not
		// re-chosen here, since findViews runs only from onCreate.
		setIntent(intent);

	}

	@Override
	public void finish() {
		super.finish();

	}

	public String gettokent() {
		// Returns the stored login token, which is saved under the "key_tone" key.
		String tokent = Tools.getValue("key_tone");
		Log.i("userDate", "gettokent");
		return tokent;
	}

	/**
	 * Token login on the thread pool: posts the stored token with loginType "3". A non-empty body
	 * goes to handler at once as TAG_LOAD_THEFIRSTTIME; an empty body or any exception sends
	 * TAG_NETWORK_TIMEOUT after 10 seconds, which only shows an error toast and does not retry.
	 */
	private void initreplydata() {

		ThreadPoolUtil.getInstant().execute(new Runnable() {

			@Override
			public void run() {
				try {
					StringBuffer sbf = new StringBuffer();
					sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/user/login");
					String url = sbf.toString();
					HttpPost request = new HttpPost(url);
					JSONObjectUtil param = new JSONObjectUtil();
					param.put("token", Tools.getValue("key_tone"));
					param.put("loginType", "3");
					StringEntity se = new StringEntity(param.toString());
					request.setEntity(se);
					HttpResponse httpResponse = new DefaultHttpClient().execute(request);
					String retSrc = EntityUtils.toString(httpResponse.getEntity());

					if (retSrc.length() > 0) {
						Message msg = new Message();
						msg.obj = retSrc;
						msg.what = TAG_LOAD_THEFIRSTTIME;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = TAG_NETWORK_TIMEOUT;
						handler.sendMessageDelayed(msg, (10 * 1000));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Message msg = new Message();
					msg.what = TAG_NETWORK_TIMEOUT;
					handler.sendMessageDelayed(msg, (10 * 1000));
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Stops rotation updates before the activity goes away, so the listener no longer feeds
		// the Linphone core.
		if (mOrientationHelper != null) {
			mOrientationHelper.disable();
			mOrientationHelper = null;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (communicationFragment != null) {
			ft.remove(communicationFragment);
		}
		if (fragment_MyCenter != null) {
			ft.remove(fragment_MyCenter);
		}
		if (shopMainFragment != null) {
			ft.remove(shopMainFragment);
		}
		if (fragment_service != null) {
			ft.remove(fragment_service);
		}
		// commitAllowingStateLoss is used because state may already be saved by now, when a plain
		// commit() would throw.
		ft.commitAllowingStateLoss();
		super.onDestroy();
		PictureHelper.clearMemoryCache();
	}

	/**
	 * Posts the stored userId to the user-type endpoint; the reply goes to handler as
	 * TAG_LOAD_USERTYPE, while an empty reply or exception leads to TAG_NETWORK_TIMEOUT after 10
	 * seconds. Called on every onResume and after each handled login reply while a userId is
	 * stored.
	 */
	private void initUserType() {

		ThreadPoolUtil.getInstant().execute(new Runnable() {

			@Override
			public void run() {
				try {
					StringBuffer sbf = new StringBuffer();
					sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/user/info/searchUserType");
					String url = sbf.toString();
					HttpPost request = new HttpPost(url);
					JSONObjectUtil param = new JSONObjectUtil();
					param.put("userId", Tools.getValue("userId"));
					StringEntity se = new StringEntity(param.toString());
					request.setEntity(se);
					HttpResponse httpResponse = new DefaultHttpClient().execute(request);
					String retSrc = EntityUtils.toString(httpResponse.getEntity());

					if (retSrc.length() > 0) {
						Message msg = new Message();
						msg.obj = retSrc;
						msg.what = TAG_LOAD_USERTYPE;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = TAG_NETWORK_TIMEOUT;
						handler.sendMessageDelayed(msg, (10 * 1000));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Message msg = new Message();
					msg.what = TAG_NETWORK_TIMEOUT;
					handler.sendMessageDelayed(msg, (10 * 1000));
				}
			}
		});

	}

	/**
	 * Lets other components post update messages (HAS_NEW, NO_NEW, FORCEDUPGRADD) to this
	 * activity's handler.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Created during field setup on the main thread, so the no-argument Handler binds to the main
	 * looper and handleMessage runs on the UI thread; the background requests post here so they
	 * can touch views and show dialogs.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RemoteViews rv = (mNotification == null) ? null : mNotification.contentView;
			LayoutInflater inflater = LayoutInflater.from(mContext);
			
			// Used by NO_NEW and by the forced-upgrade cancel button to stop UpdateAppService.
			final Intent intent = new Intent(mContext, UpdateAppService.class);
			switch (msg.what) {
			case HAS_NEW:
				
				
				// "map_updateinfo" is read for "versionNo" and "downLoadUrl"; "map_detail" holds
				// the release notes under the keys "0", "1", ... up to size-1.
				bundle = (Bundle) msg.obj;
				final Map<String, Object> map_updateinfo = (Map<String, Object>) bundle.getSerializable("map_updateinfo");
				final Map<String, Object> map_detail = (Map<String, Object>) bundle.getSerializable("map_detail");

				View layout = inflater.inflate(R.layout.layout_custom_update_dialog, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setView(layout);

				final AlertDialog dialog = builder.create();
				// Not cancelable, so only the two buttons close the dialog.
				dialog.setCancelable(false);
				TextView tx_versionnum = (TextView) layout.findViewById(R.id.tx_versionnum);
				tx_versionnum.setText("检测到新版本:V" + map_updateinfo.get("versionNo").toString() + ",是否更新?");

				TextView tx_desc = (TextView) layout.findViewById(R.id.tx_desc);
				String desc = "";
				// Joins the notes with newlines and no trailing one: {"0":"A","1":"B"} gives
				// "A\nB"; a missing key adds the text "null".
				for (int i = 0; i < map_detail.size(); i++) {
					if (i == (map_detail.size() - 1)) {
						desc = desc + map_detail.get(i + "");
					} else {
						desc = desc + map_detail.get(i + "") + "\n";
					}
				}
				tx_desc.setText(desc);

				layout.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						Toast.makeText(mContext, "开始下载...", Toast.LENGTH_SHORT).show();
						// Starts the download using the application context rather than the
						// activity.
						ApkDownLoad apkDownLoad = new ApkDownLoad(getApplicationContext(), map_updateinfo.get("downLoadUrl").toString(), "beltario", "版本升级");
					}
				});
				// Cancelling an optional update only stops UpdateAppService; the activity stays
				// open.
				layout.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(mContext, UpdateAppService.class);
						stopService(intent);
						dialog.dismiss();
					}
				});

				dialog.show();

				break;
			case NO_NEW:
				stopService(intent);
				break;
			// Same dialog as HAS_NEW, but its cancel button also finishes the activity, so the
			// home screen cannot be used without updating.
			case FORCEDUPGRADD:
				
				bundle = (Bundle) msg.obj;
				final Map<String, Object> map_updateinfo2 = (Map<String, Object>) bundle.getSerializable("map_updateinfo");
				final Map<String, Object> map_detail2 = (Map<String, Object>) bundle.getSerializable("map_detail");

				View layout2 = inflater.inflate(R.layout.layout_custom_update_dialog, null);

				AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
				builder2.setView(layout2);

				final AlertDialog dialog2 = builder2.create();
				dialog2.setCancelable(false);
				TextView tx_versionnum2 = (TextView) layout2.findViewById(R.id.tx_versionnum);
				tx_versionnum2.setText("检测到新版本:V" + map_updateinfo2.get("versionNo").toString() + ",是否更新?");

				TextView tx_desc2 = (TextView) layout2.findViewById(R.id.tx_desc);
				String desc2 = "";
				for (int i = 0; i < map_detail2.size(); i++) {
					if (i == (map_detail2.size() - 1)) {
						desc2 = desc2 + map_detail2.get(i + "");
					} else {
						desc2 = desc2 + map_detail2.get(i + "") + "\n";
					}
				}
				tx_desc2.setText(desc2);

				layout2.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog2.dismiss();
						Toast.makeText(mContext, "开始下载...", Toast.LENGTH_SHORT).show();
						ApkDownLoad apkDownLoad = new ApkDownLoad(getApplicationContext(), map_updateinfo2.get("downLoadUrl").toString(), "beltario", "版本升级");
					}
				});
				layout2.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						stopService(intent);
						dialog2.dismiss();
						finish();
					}
				});

				dialog2.show();
				break;
			// Copies each non-blank field of the login reply into Tools under local key names:
			// token is stored as "key_tone", userType as "usertype", newSmallCommunityCode as
			// "smallCommunityCode", newRoomCode as "roomCode" and mobile as "registerMobile".
			case TAG_LOAD_THEFIRSTTIME:
				try {
					JSONObject jsonobject = new JSONObject(msg.obj.toString());
					if (jsonobject.has("smallCommunityName") && jsonobject.getString("smallCommunityName").trim().length() > 0) {
						Tools.putValue("smallCommunityname", jsonobject.getString("smallCommunityName"));
					}
					if (jsonobject.has("newSmallCommunityCode") && jsonobject.getString("newSmallCommunityCode").trim().length() > 0) {
						Tools.putValue("smallCommunityCode", jsonobject.getString("newSmallCommunityCode"));
					}
					if (jsonobject.has("newRoomCode") && jsonobject.getString("newRoomCode").trim().length() > 0) {
						Tools.putValue("roomCode", jsonobject.getString("newRoomCode"));
					}
					// Unlike the other fields, mobile is checked for an empty string only, without
					// trim(), so a value of spaces is still stored.
					if (jsonobject.has("mobile") && !"".equals(jsonobject.getString("mobile"))) {
						// 手机号
						Tools.putValue("registerMobile", jsonobject.getString("mobile"));
						Tools.putValue("registerMobile", jsonobject.getString("mobile"));
					}

					if (jsonobject.has("userType") && jsonobject.getString("userType").trim().length() > 0) {
						Tools.putValue("usertype", jsonobject.getString("userType"));
					}

					if (jsonobject.has("userId") && jsonobject.getString("userId").trim().length() > 0) {
						Tools.putValue("userId", jsonobject.getString("userId"));
					}

					if (jsonobject.has("token") && jsonobject.getString("token").trim().length() > 0) {
						Tools.putValue("key_tone", jsonobject.getString("token"));
					}

					if (jsonobject.has("roomName") && jsonobject.getString("roomName").trim().length() > 0) {
						Tools.putValue("roomName", jsonobject.getString("roomName"));
					}

					if (jsonobject.has("userAccount") && jsonobject.getString("userAccount").trim().length() > 0) {
						Tools.putValue("userAccount", jsonobject.getString("userAccount"));
					}

					if (jsonobject.has("nickName") && jsonobject.getString("nickName").trim().length() > 0) {
						Tools.putValue("nickName", jsonobject.getString("nickName"));
					}
					if (jsonobject.has("sex") && jsonobject.getString("sex").trim().length() > 0) {
						Tools.putValue("sex", jsonobject.getString("sex"));
					}
					if (jsonobject.has("note") && jsonobject.getString("note").trim().length() > 0) {
						Tools.putValue("note", jsonobject.getString("note"));
					}
					if (jsonobject.has("sign") && jsonobject.getString("sign").trim().length() > 0) {
						Tools.putValue("sign", jsonobject.getString("sign"));
					}
					if (jsonobject.has("hobby") && jsonobject.getString("hobby").trim().length() > 0) {
						Tools.putValue("hobby", jsonobject.getString("hobby"));
					}

					if (jsonobject.has("profession") && jsonobject.getString("profession").trim().length() > 0) {
						Tools.putValue("profession", jsonobject.getString("profession"));
					}

					if (jsonobject.has("affective") && jsonobject.getString("affective").trim().length() > 0) {
						Tools.putValue("affective", jsonobject.getString("affective"));
					}

					if (jsonobject.has("age") && jsonobject.getString("age").trim().length() > 0) {
						Tools.putValue("age", jsonobject.getString("age"));
					}

					if (jsonobject.has("address") && jsonobject.getString("address").trim().length() > 0) {
						Tools.putValue("address", jsonobject.getString("address"));
					}
					if (jsonobject.has("smallHeadPicPath") && jsonobject.getString("smallHeadPicPath").trim().length() > 0) {
						Tools.putValue("smallHeadPicPath", jsonobject.getString("smallHeadPicPath"));
					}
					// 获取成功
					if (jsonobject.has("result") && "0".equals(jsonobject.getString("result"))) {
						// getString("userType") throws JSONException when the key is missing; the
						// catch below then also skips initUserType() and refresh().
						if (!"0".equals(jsonobject.getString("userType")) || jsonobject.has("newSmallCommunityCode") || jsonobject.has("list")) {
							if (jsonobject.has("list")) {
								JSONArray jsonarr = jsonobject.getJSONArray("list");

								for (int i = 0; i < jsonarr.length(); i++) {
									JSONObject jsonObj = jsonarr.getJSONObject(i);
									Map<String, String> map1 = new HashMap<String, String>();
									Iterator<String> it = jsonObj.keys();
									while (it.hasNext()) {
										String key = (String) it.next();
										String value = jsonObj.getString(key);
										map1.put(key, value);
									}

								}
								Log.i("111111", "已执行");
							} else if (jsonobject.has("newSmallCommunityCode")) {

								// 保存小区信息到本地
								if (jsonobject.has("newSmallCommunityCode") && jsonobject.getString("newSmallCommunityCode").trim().length() > 0) {
									Tools.putValue("smallCommunityCode", jsonobject.getString("newSmallCommunityCode"));

									if (jsonobject.has("smallCommunityName") && jsonobject.getString("smallCommunityName").trim().length() > 0) {
										Tools.putValue("smallCommunityname", jsonobject.getString("smallCommunityName"));
									}

									// 保存用户信息
									if (jsonobject.has("mobile") && jsonobject.getString("mobile").trim().length() > 0) {
										// 手机号
										Tools.putValue("registerMobile", jsonobject.getString("mobile"));
									}

									if (jsonobject.has("userType") && jsonobject.getString("userType").trim().length() > 0) {
										Tools.putValue("usertype", jsonobject.getString("userType"));
									}

									if (jsonobject.has("userId") && jsonobject.getString("userId").trim().length() > 0) {
										Tools.putValue("userId", jsonobject.getString("userId"));
									}

									if (jsonobject.has("token") && jsonobject.getString("token").trim().length() > 0) {
										Tools.putValue("key_tone", jsonobject.getString("token"));
									}

									if (jsonobject.has("newRoomCode") && jsonobject.getString("newRoomCode").trim().length() > 0) {
										Tools.putValue("roomCode", jsonobject.getString("newRoomCode"));
									}

									if (jsonobject.has("roomName") && jsonobject.getString("roomName").trim().length() > 0) {
										Tools.putValue("roomName", jsonobject.getString("roomName"));
									}

									if (jsonobject.has("sex")) {
										Tools.putValue("sex", jsonobject.getString("sex"));
									}
									if (jsonobject.has("note")) {
										Tools.putValue("note", jsonobject.getString("note"));
									}

									if (jsonobject.has("sign")) {
										Tools.putValue("sine", jsonobject.getString("sign"));
									}
									if (jsonobject.has("hobby")) {
										Tools.putValue("hobby", jsonobject.getString("hobby"));
									}

									if (jsonobject.has("profession")) {
										Tools.putValue("profession", jsonobject.getString("profession"));
									}

									if (jsonobject.has("affective")) {
										Tools.putValue("affective", jsonobject.getString("affective"));
									}

									if (jsonobject.has("age")) {
										Tools.putValue("age", jsonobject.getString("age"));
									}
									if (jsonobject.has("smallHeadPicPath") && jsonobject.getString("smallHeadPicPath").trim().length() > 0) {
										Tools.putValue("smallHeadPicPath", jsonobject.getString("smallHeadPicPath"));
									}
								}

							}
						}

					}
					// result=3
					else if ("3".equals(jsonobject.getString("result"))) {
						// Result "3" shows the server message through ToastUtils; result "2" and
						// any other non-"0" result show it with a plain short Toast, and a reply
						// without "result" throws into the catch.
						ToastUtils.showToast(mContext, jsonobject.getString("message"));
					}
					// result=2
					else if ("2".equals(jsonobject.getString("result"))) {
						Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
					} else {
						// 其他失败情形
						Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
					}
					// Whatever the result, a stored userId triggers a fresh user-type request and
					// the visible fragment is reloaded.
					if (Tools.getValue("userId") != null) {
						initUserType();
					}
					refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case TAG_LOAD_USERTYPE:
				try {
					JSONObject jsonobject = new JSONObject(msg.obj.toString());
					Log.i("111111", jsonobject.toString());
					// get("result") throws when the key is missing, and equals("0") matches only a
					// JSON string; a numeric 0 is parsed as an Integer and does not match.
					if (jsonobject.get("result") != null && (jsonobject.get("result").equals("0"))) {
						boolean isRefresh = false;
						// 更新本地usertype
						if (jsonobject.has("userType")) {
							// Local data changes only when the server userType differs from the
							// stored "usertype": stored "0" with server "1" copies the community,
							// room and type keys and then reloads the visible fragment, while
							// equal types change nothing.
							if (!(jsonobject.optString("userType").equals(Tools.getValue("usertype")))) {
								isRefresh = true;

								if (jsonobject.has("newSmallCommunityCode")) {
									Tools.putValue("smallCommunityCode", jsonobject.getString("newSmallCommunityCode"));
								}

								if (jsonobject.has("smallCommunityName")) {
									Tools.putValue("smallCommunityname", jsonobject.getString("smallCommunityName"));
								}

								if (jsonobject.has("newRoomCode")) {
									Tools.putValue("roomCode", jsonobject.getString("newRoomCode"));
								}

								if (jsonobject.has("roomName")) {
									Tools.putValue("roomName", jsonobject.getString("roomName"));
								}

								if (jsonobject.has("userType")) {
									Tools.putValue("usertype", jsonobject.getString("userType"));
								}
							}
						}
						if (isRefresh) {
							refresh();
						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;
			case TAG_NETWORK_TIMEOUT:
				// Reached 10 seconds after a failed or empty login or user-type request.
				showErrortoast();
				break;
			}

		}
	};

	/**
	 * Opens the chat screen for a SIP URI unless chat is disabled by resource; an address that
	 * Linphone cannot parse returns silently. DisplayName and PictureUri are added only when the
	 * address has a display name after the contact lookup, and the service's message notification
	 * count and notification are cleared afterwards.
	 */
	public void displayChat(String sipUri) {
		if (getResources().getBoolean(R.bool.disable_chat)) {
			return;
		}
		LinphoneAddress lAddress;
		try {
			lAddress = LinphoneCoreFactory.instance().createLinphoneAddress(sipUri);
		} catch (LinphoneCoreException e) {
			return;
		}

		Uri uri = LinphoneUtils.findUriPictureOfContactAndSetDisplayName(lAddress, getContentResolver());
		String displayName = lAddress.getDisplayName();
		String pictureUriString = uri == null ? null : uri.toString();
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("SipUri", sipUri);
		if (lAddress.getDisplayName() != null) {
			intent.putExtra("DisplayName", displayName);
			intent.putExtra("PictureUri", pictureUriString);
		}
		startOrientationSensor();
		startActivityForResult(intent, CHAT_ACTIVITY);

		LinphoneService.instance().resetMessageNotifCount();
		LinphoneService.instance().removeMessageNotification();
	}

	/**
	 * Blocks the calling thread, polling every 30 ms until the Linphone service is ready, then
	 * calls onServiceReady(); an interrupt while sleeping is rethrown as RuntimeException.
	 */
	private void linphoneServiceWait() {
		Log.i("linphoneServiceWait", "sleep 30!");
		while (!LinphoneService.isReady()) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				Log.i("linphoneServiceWait", "sleep 30 RuntimeException!");
				throw new RuntimeException("waiting thread sleep() has been interrupted");
			}
		}
		Log.i("linphoneServiceWait", "sleep over!");
		onServiceReady();
	}

	/**
	 * Chooses the activity that the service launches on an incoming call: the tutorial launcher
	 * when that resource flag is set, remote provisioning on the first provisioning run when
	 * enabled, and MainActivity otherwise.
	 */
	protected void onServiceReady() {
		final Class<? extends Activity> classToStart;
		if (getResources().getBoolean(R.bool.show_tutorials_instead_of_app)) {
			classToStart = TutorialLauncherActivity.class;
		} else if (getResources().getBoolean(R.bool.display_sms_remote_provisioning_activity)
				&& LinphonePreferences.instance().isFirstRemoteProvisioning()) {
			classToStart = RemoteProvisioningActivity.class;
		} else {
			classToStart = MainActivity.class;
		}
		LinphoneService.instance().setActivityToLaunchOnIncomingReceived(classToStart);
	}

	public void refreashCommunicationFragmentChatData() {
		// Does nothing until the communication tab has been opened once, because the fragment is
		// created lazily by showFragment.
		if (communicationFragment != null) {
			communicationFragment.refreshChatData();
		}
	}

	public ChatStorage getChatStorage() {
		return ChatStorage.getInstance();
	}

	/**
	 * 保存发送的消息到数据库
	 */
	public int onMessageSent(String to, String message) {
		// The recipient's draft is deleted before the sent text is saved; the int returned by
		// saveTextMessage is passed back to the caller.
		getChatStorage().deleteDraft(to);
		return getChatStorage().saveTextMessage("", to, message, System.currentTimeMillis());
	}

	/**
	 * Image variant of onMessageSent: the draft is cleared the same way and the image is saved
	 * with its URL and the current time.
	 */
	public int onMessageSent(String to, Bitmap image, String imageURL) {
		getChatStorage().deleteDraft(to);

		return getChatStorage().saveImageMessage("", to, image, imageURL, System.currentTimeMillis());
	}

	/**
	 * Text messages have their status updated by recipient and message text, image messages by
	 * recipient and the stored message id.
	 */
	public void onMessageStateChanged(String to, String message, int newState) {
		getChatStorage().updateMessageStatus(to, message, newState);
	}

	public void onImageMessageStateChanged(String to, int id, int newState) {
		getChatStorage().updateMessageStatus(to, id, newState);
	}

	/**
	 * Turns raw sensor angles into one of four rotations and pushes each change to the Linphone
	 * core, refreshing a running video call so the other side gets the new orientation.
	 */
	private class LocalOrientationEventListener extends OrientationEventListener {
		public LocalOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int o) {
			if (o == OrientationEventListener.ORIENTATION_UNKNOWN) {
				return;
			}

			// Quantizes the angle: o=30 or o=330 gives 0, o=100 gives 90, o=200 gives 180, and
			// o=250 keeps the default 270.
			int degrees = 270;
			if (o < 45 || o > 315)
				degrees = 0;
			else if (o < 135)
				degrees = 90;
			else if (o < 225)
				degrees = 180;

			// Repeated readings in the same quarter return here, so the core is updated only when
			// the quantized angle changes.
			if (mAlwaysChangingPhoneAngle == degrees) {
				return;
			}
			mAlwaysChangingPhoneAngle = degrees;

			Log.i("Phone orientation changed to ", String.valueOf(degrees));
			// The device rotation is the opposite direction: degrees 90 gives (360-90)%360 = 270,
			// and degrees 0 gives 360%360 = 0.
			int rotation = (360 - degrees) % 360;
			// Returns null once the Linphone manager is destroyed, and then no rotation is sent.
			LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			if (lc != null) {
				lc.setDeviceRotation(rotation);
				LinphoneCall currentCall = lc.getCurrentCall();
				if (currentCall != null && currentCall.cameraEnabled()) {
					// Orientation has changed, if we are currently in video
					// call, trigger a refresh to send the right orientation
					// to the remote
					if (currentCall.getCurrentParamsCopy().getVideoEnabled())
						lc.updateCall(currentCall, null);
				}
			}
		}
	}

	/**
	 * One-shot receiver for the download started by downloadApk: save_path is set before the
	 * request is enqueued, and the first completion broadcast unregisters the receiver and opens
	 * the package installer for that file.
	 */
	class CompleteReceiver extends BroadcastReceiver {
		public String save_path = "";

		@Override
		public void onReceive(Context context, Intent intent) {

			System.out.println("download OK: " + save_path);
			MainActivity.this.unregisterReceiver(this);

			downComplete(save_path);
		}

		private void downComplete(String filePath) {
			System.out.println("filePath : " + filePath);

			File _file = new File(filePath);
			Intent intent = new Intent();
			System.out.println("安装apk ：" + _file.getName() + " : " + _file.length()
					+ "--" + _file.getPath() + "--" + _file.canRead() + "--"
					+ _file.exists());
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Uri abc = Uri.fromFile(_file);
			intent.setDataAndType(abc, "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/**
	 * Pager adapter backed by a fixed fragment list; a null list reports a count of 0, so getItem
	 * is never asked for a position.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
	}

}
