/*
 * Shows the user's door machines in two tappable galleries and sends an open-door packet over a
 * socket once the phone is on the machine's own Wi-Fi network. onCreate first fills the galleries
 * from the local database cache, then posts a request for the current list. The response replaces
 * the cached MachineInfoVo and SubMachineInfoVo rows and refills the galleries through
 * putDataToAdaper. Tapping a machine either opens a dialog listing its sub-machines or calls
 * sendCommon directly. sendCommon either sends at once or queues the packet in the connectivity
 * receiver and asks WifiAdmin to join the machine's network.
 */
package com.beltario.user.onekey.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.GsonUtil;
import com.beltario.user.common.vo.BaseDto;
import com.beltario.user.onekey.LinearLayout.GridViewGallery;
import com.beltario.user.onekey.adapter.BuildListAdapter;
import com.beltario.user.onekey.adapter.WallListAdapter;
import com.beltario.user.onekey.adapter.WallMachineItemAdapter;
import com.beltario.user.onekey.bean.ChannelInfoBean;
import com.beltario.user.onekey.receiver.ConnectionChangeReceiver;
import com.beltario.user.onekey.vo.MachineInfoVo;
import com.beltario.user.onekey.vo.SubMachineInfoVo;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.util.WifiAdmin;
import com.beltario.user.util.socket.IvchatParam;
import com.beltario.user.util.socket.LinkedListQueue;
import com.beltario.user.util.socket.OneKeyPacket;
import com.beltario.user.util.socket.SocketClient;
import com.beltario.user.util.socket.SocketErrorListen;
import com.beltario.user.util.socket.SocketResponeListen;
import com.beltario.user.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.linphone.mediastream.Log;

public class OnekeyMainActivity extends UserVolleyBaseActivity {
	private GridViewGallery gvbuildView, gvwallView;

	private List<String> keylist = new ArrayList<String>();

	private BuildListAdapter bladapter;

	private WallListAdapter wladapter;

	private ConnectionChangeReceiver myReceiver;

	/**
	 * Type codes compared with MachineInfoVo.getType() to split machines between the building
	 * gallery and the wall gallery. A machine of any other type appears in neither.
	 */
	public static final String BUILDTYPE = "1";

	public static final String WALLLTYPE = "2";
	/**
	 * 墙面机器适配器
	 **/
	private WallMachineItemAdapter wallmachineItemAdapter;
	/**
	 * 对话框
	 **/
	private Dialog alertDialog;
	/**
	 * 墙面机器信息
	 **/
	private List<MachineInfoVo> wallllist;
	/**
	 * 楼栋机器信息
	 **/
	private List<MachineInfoVo> buildlist;

	/**
	 * Holds a Wi-Fi lock from onCreate to onDestroy. The same instance is handed to the
	 * connectivity receiver.
	 */
	protected WifiAdmin wifiadmin;

	public static final String destip = "10.20.1.1";
	public static final int destport = 8000;

	private List<Map<String, Object>> machineList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onekey_main);

		gvbuildView = (GridViewGallery) findViewById(R.id.gv_build_view);
		wifiadmin = new WifiAdmin(this);
		// The lock must be created before it can be acquired. onDestroy releases it.
		wifiadmin.creatWifiLock();
		wifiadmin.acquireWifiLock();
		ImageView imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gvwallView = (GridViewGallery) findViewById(R.id.gv_wall_view);

		// The cache is read first so the galleries show something before the network request,
		// whose response repaints them.
		initCache();
		initMachine();
		IntentFilter intent_conn = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		// The receiver shares this WifiAdmin, and its readyToSend map is where sendCommon leaves
		// packets while changing networks. It is unregistered in onDestroy.
		myReceiver = new ConnectionChangeReceiver(wifiadmin);
		registerReceiver(myReceiver, intent_conn);

	}

	/**
	 * 初始化缓存
	 */
	private void initCache() {

		try {
			// A null or empty result hides both galleries. An exception skips the refill and
			// leaves them as they are.
			List<MachineInfoVo> machineInfoVolist = DataBaseHelper
					.getInstance().getDbUtilsInstance(mContext)
					.findAll(MachineInfoVo.class);

			initSubMachine(machineInfoVolist);

			putDataToAdaper(machineInfoVolist);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(OnekeyMainActivity.class.getSimpleName(), e.toString());
		}
	}

	/**
	 * 初始化分机数据
	 * 
	 * @param machineInfoVolist
	 */
	private void initSubMachine(List<MachineInfoVo> machineInfoVolist) {
		try {
			if (machineInfoVolist != null && machineInfoVolist.size() > 0) {
				for (MachineInfoVo machineInfoVo : machineInfoVolist) {
					// Sub-machines are stored in their own table, so each machine's list is
					// queried by machineId and attached before the data reaches the click
					// listeners.
					List<SubMachineInfoVo> list = DataBaseHelper.getInstance()
							.getDbUtilsInstance(mContext)
							.findAll(Selector.from(SubMachineInfoVo.class)
									.where(WhereBuilder.b("machineId", "=",
											machineInfoVo.getId())));
					machineInfoVo.setSubMachinInfo(list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(OnekeyMainActivity.class.getSimpleName(), e.toString());
		}

	}

	/**
	 * 初始化机器数据
	 */
	private void initMachine() {

		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl()).append(
				"/mobileInterface/terminal/machineInfo/list");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(),
				getMachineParam(), machineResponseListener(), errorListener()));
	}

	/**
	 * 初始化机器请求参数
	 */
	private JSONObject getMachineParam() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();

		try {
			jsonObject.put("userId", Tools.getValue("userId"));

		} catch (Exception ex) {
			ex.printStackTrace();
			// If building the body fails, the request is still sent, with a null body.
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 机器回调监听器
	 * 
	 * @return
	 */
	private Response.Listener<JSONObject> machineResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				System.out.println(jsonObject.toString());

				dismissdialog();
				try {
					machineList = new ArrayList<Map<String, Object>>();
					Gson gson = GsonUtil.getGson();
					BaseDto dto = gson.fromJson(jsonObject.toString(),
							BaseDto.class);
					// Only result "0" counts as success. Any other result leaves the cache and the
					// galleries untouched.
					if ("0".equals(dto.getResult())) {
						Object data = dto.getData();
						String jsonData = gson.toJson(data);

						// Both tables are cleared before saving, so the cache holds only the
						// latest successful response. An empty list from the server empties the
						// cache and hides both galleries.
						DataBaseHelper
								.getInstance()
								.getDbUtilsInstance(mContext)
								.deleteAll(MachineInfoVo.class);
						DataBaseHelper
								.getInstance()
								.getDbUtilsInstance(mContext)
								.deleteAll(SubMachineInfoVo.class);

						List<MachineInfoVo> machineInfoVolist = gson.fromJson(
								jsonData,
								new TypeToken<List<MachineInfoVo>>() {
								}.getType());

						if (machineInfoVolist != null
								&& machineInfoVolist.size() > 0) {
							DataBaseHelper
									.getInstance()
									.getDbUtilsInstance(mContext)
									.saveAll(machineInfoVolist);
							// Sub-machines arrive nested in each machine but are saved to their
							// own table, which is why initSubMachine must reattach them on load.
							for (MachineInfoVo machineInfoVo : machineInfoVolist) {
								DataBaseHelper
										.getInstance()
										.getDbUtilsInstance(mContext)
										.saveAll(
												machineInfoVo
														.getSubMachinInfo());
							}
						}

						putDataToAdaper(machineInfoVolist);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(OnekeyMainActivity.class.getSimpleName(),
							e.toString());
				}

			}

		};
	}

	/**
	 * 把获取到的机器数据放到适配器中
	 * 
	 * @param machineInfoVolist
	 */
	public void putDataToAdaper(List<MachineInfoVo> machineInfoVolist) {
		// Both lists are rebuilt on every call, so machines from an earlier load do not linger.
		wallllist = new ArrayList<MachineInfoVo>();
		buildlist = new ArrayList<MachineInfoVo>();
		if (machineInfoVolist != null && machineInfoVolist.size() > 0) {
			for (MachineInfoVo machineInfoVo : machineInfoVolist) {
				if (BUILDTYPE.equals(machineInfoVo.getType())) {
					buildlist.add(machineInfoVo);
					continue;
				}
				if (WALLLTYPE.equals(machineInfoVo.getType())) {
					wallllist.add(machineInfoVo);
					continue;
				}
			}
		}
		List<ChannelInfoBean> bluidlist = new ArrayList<ChannelInfoBean>();
		if (buildlist != null && buildlist.size() > 0) {
			for (MachineInfoVo machineInfoVo : buildlist) {
				// Building entries pass the machine number to ChannelInfoBean while wall entries
				// pass 1. Both kinds get the wall click listener, which chooses between the dialog
				// and a direct send.
				ChannelInfoBean cib = new ChannelInfoBean(
						machineInfoVo.getName(), R.drawable.img_onekey_bulid_on,
						machineInfoVo.getNo());
				cib.setOnClickListener(new onWallGridViewItemClickListener(
						machineInfoVo));
				bluidlist.add(cib);
			}
		}
		// An empty gallery is hidden instead of being shown blank.
		if (bluidlist.size() > 0) {
			gvbuildView.setVisibility(View.VISIBLE);
			gvbuildView.setList(bluidlist);
		} else if (bluidlist.size() == 0) {
			gvbuildView.setVisibility(View.GONE);
		}

		List<ChannelInfoBean> walllistbean = new ArrayList<ChannelInfoBean>();
		if (wallllist != null && wallllist.size() > 0) {
			for (MachineInfoVo machineInfoVo : wallllist) {
				ChannelInfoBean cib = new ChannelInfoBean(
						machineInfoVo.getName(), R.drawable.img_onekey_wall_on,
						1);
				cib.setOnClickListener(new onWallGridViewItemClickListener(
						machineInfoVo));
				walllistbean.add(cib);
			}
		}

		if (walllistbean.size() > 0) {
			gvwallView.setVisibility(View.VISIBLE);
			gvwallView.setList(walllistbean);
		} else {
			gvwallView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		wifiadmin.releaseWifiLock();
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * 遥控器点击监听
	 */
	class onBulidGridViewItemClickListener implements
			ChannelInfoBean.onGridViewItemClickListener {

		/**
		 * Values captured for one sub-machine when the dialog list is built, and passed unchanged
		 * to sendCommon on tap.
		 */
		private String no;
		private String machinePassword;
		private String num;

		public onBulidGridViewItemClickListener(String no,
				String machinePassword, String num) {
			this.no = no;
			this.machinePassword = machinePassword;
			this.num = num;
		}

		@Override
		public void ongvItemClickListener(View v) {
			sendCommon(v, no, machinePassword, num);
		}

	}

	/**
	 * SENDOPENCOMMAND and SENDSUCESS share the value 1 but are read from different fields, what
	 * and arg1, so they do not clash.
	 */
	public static final int SENDFAILE = 2;
	public static final int SENDSUCESS = 1;
	public static final int SENDOPENCOMMAND = 1;
	/**
	 * Created with the activity, this handler runs on the main looper. The socket callbacks only
	 * post messages here, and the toasts are shown from this method.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDOPENCOMMAND:
				if (msg.arg1 == SENDSUCESS)
					ToastUtils.showToast(mContext, "开锁指令发送成功");
				else if (msg.arg1 == SENDFAILE) {
					ToastUtils.showToast(mContext, "开锁指令发送失败");
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 
	 * 发送开门指令公用方法
	 * 
	 * @param v
	 * @param no
	 * @param machinePassword
	 * @param num
	 */
	public void sendCommon(View v, String no, String machinePassword,
			String num) {
		// Without a machine number no network name can be formed, so only an error toast is shown.
		if (no != null) {
			String ssid = "ivchat_" + no;

			String orgssid = ssid;

			// Below API 21 a quoted copy is kept and used for the queue lookup. The match itself
			// compares the unquoted orgssid with the reported name after quotes are stripped, so
			// machine "12" matches ivchat_12 whether or not the system quotes it.
			if (Build.VERSION.SDK_INT < 21) {
				ssid = "\"" + ssid + "\"";
			}

			WifiInfo wifiInfo = wifiadmin.getWifiInfo(true);
			System.out.println("ssid:" + wifiInfo.getSSID());
			String wifiInfossid = wifiInfo.getSSID();
			if (wifiInfossid != null) {
				wifiInfossid = wifiInfossid.replace("\"", "");
			}
			if (orgssid.equals(wifiInfossid)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// when connected to the ssid
				if (wifiNetInfo.isConnected()) {

					OneKeyPacket okp = new OneKeyPacket();
					// The command is "1" followed by num minus one, so num "3" gives "12". A null
					// or non-numeric num throws NumberFormatException.
					okp.common = "1" + (Integer.valueOf(num) - 1);
					IvchatParam password = new IvchatParam("password",
							machinePassword);
					okp.paramlist.add(password);

					// Each callback posts one SENDOPENCOMMAND message whose arg1 carries success
					// or failure.
					SocketClient.postSocketData(UrlConstants.getDoorIp(), UrlConstants.getDoorPort(),
							okp.toString(), new SocketResponeListen() {

								@Override
								public void responeData(String data) {
									Message message = new Message();
									message.what = SENDOPENCOMMAND;
									message.arg1 = SENDSUCESS;
									handler.sendMessage(message);
								}
							}, new SocketErrorListen() {

								@Override
								public void error(Exception e) {
									Message message = new Message();
									message.what = SENDOPENCOMMAND;
									message.arg1 = SENDFAILE;
									handler.sendMessage(message);
								}
							});
				}
			} else {
				OneKeyPacket okp = new OneKeyPacket();
				okp.common = "1" + (Integer.valueOf(num) - 1);
				IvchatParam password = new IvchatParam("password",
						machinePassword);
				okp.paramlist.add(password);

				// The packet waits in the receiver's readyToSend map, keyed by network name, while
				// WifiAdmin is asked to join that network.
				LinkedListQueue<String> sendqueue = myReceiver.readyToSend
						.get(ssid);
				if (sendqueue == null) {
					sendqueue = new LinkedListQueue<String>();
					myReceiver.readyToSend.put(orgssid, sendqueue);
				}
				sendqueue.put(okp.toString());

				// A false result leaves the packet queued and only shows an error toast.
				if (!wifiadmin.connectToSSID(orgssid, "", 1)) {
					ToastUtils.showToast(v.getContext(), "开门指令发送失败，没找到该门对应的wifi！");
				}
			}

		} else {
			ToastUtils.showToast(v.getContext(), "数据错误，无法开门");
		}
	}

	/**
	 * 墙面遥控器点击监听
	 */
	class onWallGridViewItemClickListener implements
			ChannelInfoBean.onGridViewItemClickListener {

		private MachineInfoVo machineInfoVo;

		public onWallGridViewItemClickListener(MachineInfoVo machineInfoVo) {
			this.machineInfoVo = machineInfoVo;
		}

		@Override
		public void ongvItemClickListener(View v) {

			List<SubMachineInfoVo> machinelist = machineInfoVo
					.getSubMachinInfo();
			// Only a machine with two or more sub-machines opens the chooser. With one or none,
			// the machine's own number, password and num go straight to sendCommon.
			if (machinelist != null && machinelist.size() > 1) {
				// The dialog and its close button are built once and reused, so later taps only
				// retitle it and swap its list.
				if (alertDialog == null) {
					alertDialog = new Dialog(mContext, R.style.loading_dialog);

					alertDialog.setCancelable(true);
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setContentView(R.layout.dialog_switch_wall_machine);

					ImageView ivWallDialogClose = (ImageView) alertDialog
							.findViewById(R.id.iv_wall_dialog_close);
					ivWallDialogClose
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
				}
				TextView tv_wall_name = (TextView) alertDialog
						.findViewById(R.id.tv_wall_name);
				tv_wall_name.setText(machineInfoVo.getName());
				List<ChannelInfoBean> bluidlist = new ArrayList<ChannelInfoBean>();
				for (SubMachineInfoVo subMachineInfoVo : machinelist) {
					ChannelInfoBean cib = new ChannelInfoBean(
							subMachineInfoVo.getSubMachineName(),
							R.drawable.img_onekey_bulid_on,
							machineInfoVo.getNo());
					// Every sub-machine sends with the parent's number and password and only its
					// own num, which picks the command digit in sendCommon.
					cib.setOnClickListener(new onBulidGridViewItemClickListener(
							machineInfoVo.getNo(), machineInfoVo
									.getMachinePassword(), subMachineInfoVo
									.getNum()));
					bluidlist.add(cib);
				}
				// The grid's item listener reads from the adapter at tap time, so replacing the
				// adapter's list for another machine is enough to redirect later taps.
				if (wallmachineItemAdapter == null) {
					wallmachineItemAdapter = new WallMachineItemAdapter(
							mContext, bluidlist);

					GridView gvWallMachine = (GridView) alertDialog
							.findViewById(R.id.gv_wall_machine);
					gvWallMachine.setAdapter(wallmachineItemAdapter);

					gvWallMachine
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									ChannelInfoBean cib = (ChannelInfoBean) wallmachineItemAdapter
											.getItem(position);
									if (cib != null
											&& cib.getOnClickListener() != null) {
										cib.getOnClickListener()
												.ongvItemClickListener(view);
									}
								}
							});

				} else {
					wallmachineItemAdapter.setList_info(bluidlist);
					wallmachineItemAdapter.notifyDataSetChanged();
				}
				alertDialog.show();
			} else {
				sendCommon(v, machineInfoVo.getNo(),
						machineInfoVo.getMachinePassword(),
						machineInfoVo.getNum());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and returns false, so the key event does not reach the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

}
