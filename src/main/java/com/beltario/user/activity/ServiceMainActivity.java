package com.beltario.user.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.user.R;
import com.beltario.user.activity.userlogin.ActivityChoiceCommunity;
import com.beltario.user.activity.userlogin.ActivityChoiceHouse;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.cache.PostCache;
import com.beltario.user.custom.fragment.NewHomeFrgament;
import com.beltario.user.custom.fragment.ServiceHomeFrgament;
import com.beltario.user.update.ApkDownLoad;
import com.beltario.user.update.UpdateAppService;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ThreadPoolUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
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

/**
 * 服务模块
 * 
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ServiceMainActivity extends UserVolleyBaseActivity{
	public Fragment fragment;
	public int FragmentId = 1, currentid;

	private Tools tools;
	public String currentFragmentTag = null;

	private final int TAG_LOAD_THEFIRSTTIME = 6;
	private final int TAG_LOAD_USERTYPE = 7;
	private final int TAG_NETWORK_TIMEOUT = 8;

	private final int HAS_NEW = 3;
	private final int NO_NEW = 4;
	private final int FORCEDUPGRADD = 5;

	private int nearByClickNums = 0;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_services_main);
		mHandler = new Handler();
		Log.i("MainActivity", "UpdateAppService begin!");
		
		long secondMillis = SystemClock.uptimeMillis();
		long value = secondMillis-firstMillis;
		if (value > timeLong) {
			firstMillis = secondMillis;
			findViews();
		}
		
	}
	
	/**
	 * 增加积分
	 */
	private void point(final String num) {
		ThreadPoolUtil.getInstant().execute(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuffer sbf=new StringBuffer();
				    String url =sbf.append(UrlConstants.getBcpServerUrl()).append( ":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/shop/points/gain").toString();// 服务地址 ;

					HttpPost request = new HttpPost(url);
					JSONObjectUtil param = new JSONObjectUtil();
					param.put("userId", tools.getValue("userId"));
					param.put("mobile", tools.getValue("registerMobile"));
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

	boolean ismoved = false;
	/**
	 * 更新模块，弹出是否更新提示框
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (mNotification != null) {
				RemoteViews contentView = mNotification.contentView;
			}

			final LayoutInflater inflater = LayoutInflater.from(mContext); // Inflater选择一个布局
			final Intent intent = new Intent(mContext, UpdateAppService.class);
			switch (msg.what) {
			case 3:// 有新版本
				bundle = (Bundle) msg.obj;
				Map<String, Object> map_updateinfo = (Map<String, Object>) bundle.getSerializable("map_updateinfo");
				Map<String, Object> map_detail = (Map<String, Object>) bundle.getSerializable("map_detail");
				
					View layout = inflater.inflate(R.layout.layout_custom_update_dialog, null);
					
					AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
					ab.setView(layout);
					final AlertDialog dialog = ab.create();
					dialog.setCancelable(false);
					TextView tx_versionnum = (TextView) layout.findViewById(R.id.tx_versionnum);
					tx_versionnum.setText("检测到新版本:V" + map_updateinfo.get("versionNo").toString() + ",是否更新?");
					TextView tx_desc = (TextView) layout.findViewById(R.id.tx_desc); // 版本描述
					String desc = "";
					for (int i = 0; i < map_detail.size(); i++) {
						if (i == map_detail.size() - 1) {
							desc = desc + map_detail.get(String.valueOf(i));
						} else {
							desc = desc + map_detail.get(String.valueOf(i)) + "\n";
						}
					}
					tx_desc.setText(desc);
					layout.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() { // 确定
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// 下载的地址
							Toast.makeText(mContext, "开始下载...", Toast.LENGTH_SHORT).show();
							new ApkDownLoad(getApplicationContext(),map_updateinfo.get("downLoadUrl").toString(), "beltario", "版本升级");
						}
					});
					layout.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() { // 取消
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, UpdateAppService.class);
							stopService(intent);
							dialog.dismiss();
						}
					});
					dialog.show();
					
				break;
			case 4:// 无新版本,停止服务
				stopService(intent);
				break;
			case 5:// 强制更新
				bundle = (Bundle) msg.obj;
				 Map<String, Object> map_updateinfo_force = (Map<String, Object>) bundle.getSerializable("map_updateinfo");
				 Map<String, Object> map_detail_force = (Map<String, Object>) bundle.getSerializable("map_detail");

					/*强制升级*/
					View layout_mandatory_dialog = inflater.inflate(R.layout.layout_custom_update_dialog, null);
					AlertDialog.Builder ab_mandatory = new AlertDialog.Builder(mContext);
					ab_mandatory.setView(layout_mandatory_dialog);
					final AlertDialog dialog_mandatory = ab_mandatory.create();
					dialog_mandatory.setCancelable(false);
					
					TextView tx_mandatory_versionnum = (TextView) layout_mandatory_dialog.findViewById(R.id.tx_versionnum);
					tx_mandatory_versionnum.setText("检测到新版本:V" + map_updateinfo_force.get("versionNo").toString() + ",是否更新?");
					TextView tx_mandatory_desc = (TextView) layout_mandatory_dialog.findViewById(R.id.tx_desc); // 版本描述
					String desc_mandatory = "";
					for (int i = 0; i < map_detail_force.size(); i++) {
						if (i == map_detail_force.size() - 1) {
							desc_mandatory = desc_mandatory + map_detail_force.get(String.valueOf(i));
						} else {
							desc_mandatory = desc_mandatory + map_detail_force.get(String.valueOf(i)) + "\n";
						}
					}
					tx_mandatory_desc.setText(desc_mandatory);
					layout_mandatory_dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() { // 确定
						@Override
						public void onClick(View v) {
							dialog_mandatory.dismiss();
							// 下载的地址
							Toast.makeText(mContext, "开始下载...", Toast.LENGTH_SHORT).show();
							new ApkDownLoad(getApplicationContext(), map_updateinfo_force.get("downLoadUrl").toString(), "beltario", "版本升级");
						}
					});
					
					
					layout_mandatory_dialog.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() { // 取消
						@Override
						public void onClick(View v) {
							stopService(intent);
							dialog_mandatory.dismiss();
							finish();
							
						}
					});
					
					dialog_mandatory.show();

				break;
			case 6:
				try {
					final JSONObject jsonobject = new JSONObject(msg.obj.toString());
					if (jsonobject.has("smallCommunityName") && jsonobject.getString("smallCommunityName").trim().length() > 0) {
						tools.putValue("smallCommunityname",jsonobject.getString("smallCommunityName"));
					}
					if (jsonobject.has("newSmallCommunityCode") && jsonobject.getString("newSmallCommunityCode").trim().length() > 0) {
						tools.putValue("smallCommunityCode",jsonobject.getString("newSmallCommunityCode"));
					}
					if (jsonobject.has("newRoomCode") && jsonobject.getString("newRoomCode").trim().length() > 0) {
						tools.putValue("roomCode", jsonobject.getString("newRoomCode"));
					}
					if (jsonobject.has("mobile") && !"".equals(jsonobject.getString("mobile"))) {
						tools.putValue("registerMobile", jsonobject.getString("mobile"));
						tools.putValue("registerMobile", jsonobject.getString("mobile"));
					}
					if (jsonobject.has("userType") && jsonobject.getString("userType").trim().length() > 0) {
						tools.putValue("usertype",jsonobject.getString("userType"));
					}
					if (jsonobject.has("userId") && jsonobject.getString("userId").trim().length() > 0) {
						tools.putValue("userId",jsonobject.getString("userId"));
					}
					if (jsonobject.has("token") && jsonobject.getString("token").trim().length() > 0) {
						tools.putValue("key_tone",jsonobject.getString("token"));
					}
					if (jsonobject.has("roomName") && jsonobject.getString("roomName").trim().length() > 0) {
						tools.putValue("roomName",jsonobject.getString("roomName"));
					}
					if (jsonobject.has("userAccount") && jsonobject.getString("userAccount").trim().length() > 0) {
						tools.putValue("userAccount",jsonobject.getString("userAccount"));
					}
					if (jsonobject.has("nickName") && jsonobject.getString("nickName").trim().length() > 0) {
						tools.putValue("nickName",jsonobject.getString("nickName"));
					}
					if (jsonobject.has("sex") && jsonobject.getString("sex").trim().length() > 0) {
						tools.putValue("sex",jsonobject.getString("sex"));
					}
					if (jsonobject.has("note") && jsonobject.getString("note").trim().length() > 0) {
						tools.putValue("note",jsonobject.getString("note"));
					}
					if (jsonobject.has("sign") && jsonobject.getString("sign").trim().length() > 0) {
						tools.putValue("sign",jsonobject.getString("sign"));
					}
					if (jsonobject.has("hobby") && jsonobject.getString("hobby").trim().length() > 0) {
						tools.putValue("hobby",jsonobject.getString("hobby"));
					}
					if (jsonobject.has("profession") && jsonobject.getString("profession").trim().length() > 0) {
						tools.putValue("profession",jsonobject.getString("profession"));
					}
					if (jsonobject.has("affective") && jsonobject.getString("affective").trim().length() > 0) {
						tools.putValue("affective",jsonobject.getString("affective"));
					}
					if (jsonobject.has("age") && jsonobject.getString("age").trim().length() > 0) {
						tools.putValue("age",jsonobject.getString("age"));
					}
					if (jsonobject.has("address") && jsonobject.getString("address").trim().length() > 0) {
						tools.putValue("address",jsonobject.getString("address"));
					}
					if (jsonobject.has("smallHeadPicPath") && jsonobject.getString("smallHeadPicPath").trim().length() > 0) {
						tools.putValue("smallHeadPicPath",jsonobject.getString("smallHeadPicPath"));
					}
					if (jsonobject.has("result")&& "0".equals(jsonobject.getString("result"))) {// 如果查询成功
						if ("0".equals(jsonobject.getString("userType")) && !jsonobject.has("newSmallCommunityCode")&& !jsonobject.has("list")) {
							startActivity(new Intent(mContext,
									ActivityChoiceCommunity.class));
						} else if (jsonobject.has("list")) {
							JSONArray jsonarr = jsonobject.getJSONArray("list");
							ArrayList<Map<String, String>> houselist = new ArrayList<Map<String, String>>();
							for (int i = 0; i < jsonarr.length(); i++) {
								JSONObject jsonObj = (JSONObject) jsonarr
										.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								Iterator<String> it = jsonObj.keys();
								while (it.hasNext()) {
									String key = it.next();
									String value = jsonObj.getString(key);

									map.put(key, value);
								}
								houselist.add(map);
							}
							Log.i("111111", "已执行");

							startActivity(new Intent(mContext,
									ActivityChoiceHouse.class).putExtra("list", houselist));

						} else if (jsonobject
								.has("newSmallCommunityCode")
								&& jsonobject.getString("newSmallCommunityCode").trim().length() > 0) {

							tools.putValue("smallCommunityCode",jsonobject.getString("newSmallCommunityCode"));
							if (jsonobject.has("smallCommunityName")
									&& jsonobject.getString("smallCommunityName").trim().length() > 0) {

								tools.putValue("smallCommunityname",jsonobject.getString("smallCommunityName"));
							}
							if (jsonobject.has("mobile")&& jsonobject.getString("mobile").trim().length() > 0) {
								tools.putValue("registerMobile",jsonobject.getString("mobile"));
							}

							if (jsonobject.has("userType")&& jsonobject.getString("userType").trim().length() > 0) {
								tools.putValue("usertype",jsonobject.getString("userType"));
							}

							if (jsonobject.has("userId")&& jsonobject.getString("userId").trim().length() > 0) {
								tools.putValue("userId",jsonobject.getString("userId"));
							}
							if (jsonobject.has("token")&& jsonobject.getString("token").trim().length() > 0) {

								tools.putValue("key_tone",jsonobject.getString("token"));
							}
							if (jsonobject.has("newRoomCode")
									&& jsonobject.getString("newRoomCode").trim().length() > 0) {
								tools.putValue("roomCode",jsonobject.getString("newRoomCode"));
							}
							if (jsonobject.has("roomName")&& jsonobject.getString("roomName").trim().length() > 0) {
								tools.putValue("roomName",jsonobject.getString("roomName"));
							}
							if (jsonobject.has("sex")) {
								tools.putValue("sex",jsonobject.getString("sex"));
							}
							if (jsonobject.has("note")) {
								tools.putValue("note",jsonobject.getString("note"));
							}

							if (jsonobject.has("sign")) {
								tools.putValue("sine",jsonobject.getString("sign"));
							}

							if (jsonobject.has("hobby")) {
								tools.putValue("hobby",jsonobject.getString("hobby"));
							}

							if (jsonobject.has("profession")) {
								tools.putValue("profession",jsonobject.getString("profession"));
							}

							if (jsonobject.has("affective")) {
								tools.putValue("affective",jsonobject.getString("affective"));
							}

							if (jsonobject.has("age")) {
								tools.putValue("age",jsonobject.getString("age"));
							}

							if (jsonobject.has("smallHeadPicPath")&& jsonobject.getString("smallHeadPicPath").trim().length() > 0) {

								tools.putValue("smallHeadPicPath",jsonobject.getString("smallHeadPicPath"));
							}

						}
					} else if ("3".equals(jsonobject.getString("result"))) {
						ToastUtils.showToast(mContext, jsonobject.getString("message"));
					} else if ("2".equals(jsonobject.getString("result"))) {
						Toast.makeText(mContext, jsonobject.getString("message"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, jsonobject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
					if (tools.getValue("userId") != null) {
						initUserType(); // 初始化用户
					}
					((NewHomeFrgament)fragment).refreshData(); // 刷新用户服务数据
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case TAG_LOAD_USERTYPE:
				try {
					JSONObject jsonobject = new JSONObject(msg.obj.toString());
					Log.i("111111", jsonobject.toString());
					if (jsonobject.get("result") != null && jsonobject.get("result").equals("0")) {

						if (jsonobject.has("userType")) {
							if (jsonobject.has("newSmallCommunityCode"))
								tools.putValue("smallCommunityCode",jsonobject.getString("newSmallCommunityCode"));
							if (jsonobject.has("smallCommunityName"))
								tools.putValue("smallCommunityname",jsonobject.getString("smallCommunityName"));
							if (jsonobject.has("newRoomCode"))
								tools.putValue("roomCode", jsonobject.getString("newRoomCode"));
							if (jsonobject.has("roomName"))
								tools.putValue("roomName", jsonobject.getString("roomName"));
							if (jsonobject.has("userType"))
								tools.putValue("usertype", jsonobject.getString("userType"));
						}
					}
					((NewHomeFrgament)fragment).refreshData(); // 刷新用户服务数据
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case TAG_NETWORK_TIMEOUT: // 网络请求超时
				showErrortoast();
				break;

			default:
				break;

			}
		}

	};

	
	

	private boolean isShowByShopCart = false;
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ---- 跳转到购物车界面
		if (resultCode == 13&&data != null) {
			isShowByShopCart = true;
			showFragment(1);
		}
	}

	public void findViews() {
		
		isShowByShopCart = false;
		showFragment(0);
	}

	public interface reloadUrl {
		void loadLocalUrl(String url);
		void reloadUrl();
	}
	
	public interface back {
		void backcab();
		boolean canback();
	}

	private ServiceHomeFrgament homeFragment;

	@SuppressWarnings("deprecation")
	public void showFragment(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		hideFragments(ft);
		switch (index) {
		
		case 0: // 主页面
			if (homeFragment != null) {
				ft.show(homeFragment);
			} else {
				homeFragment = new ServiceHomeFrgament();
				ft.add(R.id.frament_content, homeFragment);
			}
			if (homeFragment.isAdded())
				homeFragment.initViewPager();
			break;
		}

		ft.commit();

	}
	private long firstMillis = 0;
	private long timeLong = 600;
	private long onresumeMillis = 0 ;
	@Override
	protected void onResume() {
		super.onResume();
		long secondMillis = SystemClock.uptimeMillis();
		long value = secondMillis-onresumeMillis;
		if (value > timeLong) {
			onresumeMillis = secondMillis;
			if (homeFragment != null) {
				homeFragment.initViewPager();
			}
			
		}
	}

	public void hideFragments(FragmentTransaction ft) {
		if (homeFragment != null) {
			ft.hide(homeFragment);
		}
	}

	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}



	private Notification mNotification;

	@Override
	public void onStop() {
		super.onStop();
		PostCache.clear();
		try {
			if (isServiceRunning(mContext,
					UpdateAppService.class.getSimpleName())) {
				Intent intent = new Intent(mContext, UpdateAppService.class);
				stopService(intent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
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

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	/**
	 * 返回方法
	 */

	public void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtils.showToast(mContext, "再按一次退出scities");
			exitTime = System.currentTimeMillis();
		} else {
			Tools t = new Tools(mContext, "nearbySetting");
			t.putValue("softarticle", "true");
			MobclickAgent.onKillProcess(mContext); // umeng数据上传
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void finish() {
		super.finish();
	}

	public String gettokent() {
		Tools t = new Tools(getApplicationContext(), "nearbySetting");
		String tokent = t.getValue("key_tone");
		Log.i("userDate", "dev------------gettokent---" + (tokent == null ? "null" : "***"));
		return tokent;

	}

	private void initreplydata() {
		ThreadPoolUtil.getInstant().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String url = UrlConstants.getBcpServerUrl() + ":"+ UrlConstants.getBcpServerPort() + "/mobileInterface/user/login";// 服务地址
					HttpPost request = new HttpPost(url);
					JSONObjectUtil param = new JSONObjectUtil();
					param.put("token", tools.getValue("key_tone"));
					param.put("loginType", "3");
					StringEntity se = new StringEntity(param.toString());
					request.setEntity(se);
					HttpResponse httpResponse = new DefaultHttpClient().execute(request);
					String retSrc = EntityUtils.toString(httpResponse.getEntity());
					if (retSrc.length() > 0) {
						Message msg = new Message();
						msg.obj = retSrc;
						msg.what = 6;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 8;
						handler.sendMessageDelayed(msg, 10000);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					Message msg = new Message();
					msg.what = 8;
					handler.sendMessageDelayed(msg, 10000);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PictureHelper.clearMemoryCache();
	}

	private void initUserType() {
		ThreadPoolUtil.getInstant().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String url = UrlConstants.getBcpServerUrl() + ":"+ UrlConstants.getBcpServerPort()+ "/mobileInterface/user/info/searchUserType";// 服务地址
					HttpPost request = new HttpPost(url);
					JSONObjectUtil param = new JSONObjectUtil();
					param.put("userId", tools.getValue("userId"));
					StringEntity se = new StringEntity(param.toString());
					request.setEntity(se);
					HttpResponse httpResponse = new DefaultHttpClient().execute(request);
					String retSrc = EntityUtils.toString(httpResponse.getEntity());
					if (retSrc.length() > 0) {
						Message msg = new Message();
						msg.obj = retSrc;
						msg.what = TAG_LOAD_USERTYPE;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 8;
						handler.sendMessageDelayed(msg, 10000);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					Message msg = new Message();
					msg.what = 8;
					handler.sendMessageDelayed(msg, 10000);
				}
			}
		});
	}
	
	public Handler getHandler() {
		return handler;
	}

	private boolean accountCreated = false;

	/**
	 * 说明 ：viewpager适配器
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
