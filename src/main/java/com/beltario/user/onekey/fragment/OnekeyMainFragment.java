package com.beltario.user.onekey.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.beltario.user.common.GsonUtil;
import com.beltario.user.common.vo.BaseDto;
import com.beltario.user.onekey.adapter.BuildListAdapter;
import com.beltario.user.onekey.adapter.GvWallAdapter;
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
import com.beltario.volleybase.base.VolleyBaseFragment;
import com.beltario.user.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName OnekeyMainFragment
 * @Description 功能-一键开锁
 */
public class OnekeyMainFragment extends VolleyBaseFragment {
	private View view;
	private LayoutInflater inflater;
	private List<Map<String, Object>> machineList;
	private List<String> keylist = new ArrayList<String>();
	private List<MachineInfoVo> buildlist;
	private List<MachineInfoVo> wallllist;
	private GvWallAdapter gvWalladapter;// 围墙机器适配器
	private WallMachineItemAdapter wallmachineItemAdapter;
	GridView gvWallView;
	private BuildListAdapter bladapter;
	private WallListAdapter wladapter;
	private Dialog alertDialog;
	protected WifiAdmin wifiadmin;
	private ConnectionChangeReceiver myReceiver;// 广播
	private Tools tools;
	public static final int destport = 8000;
	public static final String destip = "10.20.1.1";
	public static final String BUILDTYPE = "1";
	public static final String WALLLTYPE = "2";
	public static final int SENDOPENCOMMAND = 1, SENDSUCESS = 1, SENDFAILE = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflater = inflater;
		if (view == null) {
			view = inflater.inflate(
					R.layout.fragment_onekey_main, null);
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}

		tools = new Tools(getActivity(), "nearbySetting");
		wifiadmin = new WifiAdmin(getActivity());
		// 记录老的网络id记录下来 当不用时继续连接通道
		wifiadmin.setOldNetWorkId();
		
		gvWallView = (GridView) view.findViewById(R.id.gv_wall_view);
		gvWalladapter = new GvWallAdapter(getActivity());
		gvWallView.setAdapter(gvWalladapter);
		gvWallView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((ChannelInfoBean) gvWalladapter.getItem(position)).getOnClickListener().ongvItemClickListener(view);
			}
		});
		
		initCache();

		initMachine();
		/**
		 * 注册网络变化广播接收者
		 */
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		if (myReceiver != null) {
			getActivity().unregisterReceiver(myReceiver);
		}
		myReceiver = new ConnectionChangeReceiver(wifiadmin);
		getActivity().registerReceiver(myReceiver, filter);

		return view;
	}
	
	/**
	 * @Title initCache
	 * @Description 读取缓存
	 * @return void
	 */
	private void initCache() {
		try {
			List<MachineInfoVo> machineInfoVolist = DataBaseHelper.getInstance()
					.getDbUtilsInstance(getActivity())
					.findAll(MachineInfoVo.class);
			initSubMachine(machineInfoVolist);
			putDataToAdaper(machineInfoVolist);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(OnekeyMainFragment.class.getSimpleName(), e.toString());
		}
	}

	/**
	 * @Title initSubMachine
	 * @Description 加载子机器
	 * @param machineInfoVolist1
	 * @return void
	 */
	private void initSubMachine(List<MachineInfoVo> machineInfoVolist1) {
		try {
			if (machineInfoVolist1 != null && machineInfoVolist1.size() > 0) {
				for (MachineInfoVo machineInfoVo : machineInfoVolist1) {
					List<SubMachineInfoVo> list = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(Selector.from(SubMachineInfoVo.class).where(WhereBuilder.b("machineId", "=", machineInfoVo.getId())));
					machineInfoVo.setSubMachinInfo(list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(OnekeyMainFragment.class.getSimpleName(), e.toString());
		}
	}
	
	/**
	 * @Title initMachine
	 * @Description 初始化机器
	 * @return void
	 */
	private void initMachine(){
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl()).append("/mobileInterface/terminal/machineInfo/list");
		executeRequest(new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getMachineParam(), machineResponseListener(),
				errorListener()));
	}
	
	/**
	 * @Title getMachineParam
	 * @Description 查询机器列表请求的参数
	 * @return
	 * @return JSONObject
	 */
	private JSONObject getMachineParam() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", tools.getValue("userId"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * @Title machineResponseListener
	 * @Description 查询机器返回监听
	 * @return
	 * @return Listener<JSONObject>
	 */
	private Response.Listener<JSONObject> machineResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println(jsonobject.toString());

				dismissdialog();
				try {
					machineList = new ArrayList<Map<String, Object>>();
					Gson gson = GsonUtil.getGson();
					BaseDto json = gson.fromJson(jsonobject.toString(),
							BaseDto.class);
					if ("0".equals(json.getResult())) {
						Object data = json.getData();
						String jsonData = gson.toJson(data);
						DataBaseHelper.getInstance()
								.getDbUtilsInstance(getActivity())
								.deleteAll(MachineInfoVo.class);
						DataBaseHelper.getInstance()
								.getDbUtilsInstance(getActivity())
								.deleteAll(SubMachineInfoVo.class);
						// 机器
						List<MachineInfoVo> machineInfoVolist = gson.fromJson(
								jsonData,
								new TypeToken<List<MachineInfoVo>>() {
								}.getType());
						
						if (machineInfoVolist != null
								&& machineInfoVolist.size() > 0) {
							DataBaseHelper.getInstance()
									.getDbUtilsInstance(getActivity())
									.saveAll(machineInfoVolist);
							for (MachineInfoVo machineInfoVo : machineInfoVolist) {
								DataBaseHelper
										.getInstance()
										.getDbUtilsInstance(getActivity())
										.saveAll(
												machineInfoVo
														.getSubMachinInfo());
							}
						}
						// 存到数据库后在刷新界面
						putDataToAdaper(machineInfoVolist);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(OnekeyMainFragment.class.getSimpleName(),
							e.toString());
				}
			}
		};
	}
	
	/**
	 * @Title putDataToAdaper
	 * @Description 将数据推送到适配器
	 * @param machineInfoVolist
	 * @return void
	 */
	public void putDataToAdaper(List<MachineInfoVo> machineInfoVolist) {
		wallllist = new ArrayList<MachineInfoVo>();
		buildlist = new ArrayList<MachineInfoVo>();
		if (machineInfoVolist != null && machineInfoVolist.size() > 0) {
			for (MachineInfoVo machineInfoVo : machineInfoVolist) {
				if ("1".equals(machineInfoVo.getType())) {
					// 1为楼宇
					buildlist.add(machineInfoVo);
				} else if ("2".equals(machineInfoVo.getType())) {
					// 2为围墙
					wallllist.add(machineInfoVo);
				}
			}
		}
		/*=================楼宇显示===============*/
		List<ChannelInfoBean> bluidlist = new ArrayList<ChannelInfoBean>();
		if(buildlist != null && buildlist.size()>0){
			for (MachineInfoVo machineInfoVo : buildlist) {
				ChannelInfoBean cib = new ChannelInfoBean(machineInfoVo.getName(),R.drawable.img_onekey_bulid_on,machineInfoVo.getNo());
				cib.setOnClickListener(new onWallGridViewItemClickListener(machineInfoVo));
				bluidlist.add(cib);
			}
		}
		/*=================围墙显示===============*/
		// The one grid shows the buildings first, then the walls.
		List<ChannelInfoBean> walllistbean = new ArrayList<ChannelInfoBean>(bluidlist);
		if(wallllist != null && wallllist.size()>0){
			for (MachineInfoVo machineInfoVo : wallllist) {
				ChannelInfoBean cib = new ChannelInfoBean(machineInfoVo.getName(),R.drawable.img_onekey_wall_on,1);
				cib.setOnClickListener(new onWallGridViewItemClickListener(machineInfoVo));
				walllistbean.add(cib);
			}
		}
		if(walllistbean.size() > 0){
			gvWallView.setVisibility(View.VISIBLE);
			gvWalladapter.list_info = walllistbean;
			gvWalladapter.notifyDataSetChanged();
		}else{
			gvWallView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	public void sendCommon(View v,String no,String machinePassword,String num){
		if(no != null){
			String ssid = "ivchat_" + no;
			// Android 5.0以下SSID带引号
			String orgssid = ssid;
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
				ssid = "\"" + ssid + "\"";
			}
			
			WifiInfo wifiInfo = wifiadmin.getWifiInfo(true);
			System.out.println("ssid:" + wifiInfo.getSSID());
			
			String wifiInfossid = wifiInfo.getSSID();
			// Android 5.0及以上去掉引号
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
				wifiInfossid = wifiInfossid.replace("\"", "");
			}

			if(ssid.equals(wifiInfossid)){
				//判断已经连接指定的WIFI网络
				ConnectivityManager mConnectivity = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiNetInfo = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				if (wifiNetInfo.isConnected()){
					//组装开锁指令包
					OneKeyPacket okp = new OneKeyPacket();
					okp.common = "1" + (Integer.valueOf(num)-1);
					IvchatParam password = new IvchatParam("password",machinePassword);
					okp.paramlist.add(password);
					//提交发送
					SocketClient.postSocketData(UrlConstants.getDoorIp(), UrlConstants.getDoorPort(), okp.toString(),
							new SocketResponeListen() {
								@Override
								public void responeData(String data) {
									//发送成功并且返回数据
									Message message = new Message();
									message.what = SENDOPENCOMMAND;
									message.arg1 = SENDSUCESS;
									handler.sendMessage(message);
								}
							},
							new SocketErrorListen() {
								@Override
								public void error(Exception err) {
									//发送失败
									Message message = new Message();
									message.what = SENDOPENCOMMAND;
									message.arg1 = SENDFAILE;
									handler.sendMessage(message);
								}
							});
				}
			}else{
				//开锁指令队列重试
				OneKeyPacket okp = new OneKeyPacket();
				okp.common = "1" + (Integer.valueOf(num)-1);
				IvchatParam password = new IvchatParam("password",machinePassword);
				okp.paramlist.add(password);
				
				LinkedListQueue<String> sendqueue = myReceiver.readyToSend.get(ssid);
				if(sendqueue == null){
					sendqueue = new LinkedListQueue<String>();
					// Android 5.0及以上以带引号的SSID为键
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
						myReceiver.readyToSend.put("\"" + ssid + "\"", sendqueue);
					}else{
						myReceiver.readyToSend.put(ssid, sendqueue);
					}
				}
				sendqueue.put(okp.toString());
				
				WifiConfiguration temp = wifiadmin.CreateWifiInfo(orgssid, "",
						1);
				if(!wifiadmin.addNetwork(temp)){
					ToastUtils.showToast(v.getContext(),  "开门指令发送失败，没找到该门对应的wifi！");
				}
			}
		}else{
			ToastUtils.showToast(v.getContext(),  "数据错误，无法开门");
		}
	}
	
	class onBulidGridViewItemClickListener implements ChannelInfoBean.onGridViewItemClickListener {
		private String no;
		private String machinePassword;
		private String num;

		@Override
		public void ongvItemClickListener(View v) {
			sendCommon(v,no,machinePassword,num);
		}

		public onBulidGridViewItemClickListener(String no,String machinePassword,String num){
			this.no = no;
			this.machinePassword = machinePassword;
			this.num = num;
		}
	}
	
	class onWallGridViewItemClickListener implements ChannelInfoBean.onGridViewItemClickListener {
		private MachineInfoVo machineInfoVo;

		@Override
		public void ongvItemClickListener(View v) {
			List<SubMachineInfoVo> machinelist = machineInfoVo.getSubMachinInfo();
			if(machinelist != null && machinelist.size() > 1){
				if (alertDialog == null) {
					alertDialog = new Dialog(getActivity(),R.style.loading_dialog);
					alertDialog.setCancelable(true);
					alertDialog.setCanceledOnTouchOutside(false);// 设置空白处不消失
					alertDialog.setContentView(R.layout.dialog_switch_wall_machine);
					ImageView ivWallDialogClose = (ImageView)alertDialog.findViewById(R.id.iv_wall_dialog_close);
					ivWallDialogClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
				}
				TextView tv_wall_name = (TextView)alertDialog.findViewById(R.id.tv_wall_name);
				tv_wall_name.setText(machineInfoVo.getName());
				
				List<ChannelInfoBean> bluidlist = new ArrayList<ChannelInfoBean>();
				for (SubMachineInfoVo subMachineInfoVo : machinelist) {
					ChannelInfoBean cib = new ChannelInfoBean(subMachineInfoVo.getSubMachineName(),R.drawable.img_onekey_bulid_on,machineInfoVo.getNo());
					cib.setOnClickListener(new onBulidGridViewItemClickListener(machineInfoVo.getNo(),machineInfoVo.getMachinePassword(),subMachineInfoVo.getNum()));
					bluidlist.add(cib);
				}
				
				if(wallmachineItemAdapter == null){
					wallmachineItemAdapter = new WallMachineItemAdapter(getActivity(), bluidlist);
					GridView gvWallMachine = (GridView)alertDialog.findViewById(R.id.gv_wall_machine);
					gvWallMachine.setAdapter(wallmachineItemAdapter);
					gvWallMachine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							ChannelInfoBean cib = (ChannelInfoBean) wallmachineItemAdapter.getItem(position);
							if(cib != null && cib.getOnClickListener() != null){
								cib.getOnClickListener().ongvItemClickListener(view);
							}
						}
					});
				}else{
					wallmachineItemAdapter.setList_info(bluidlist);
					wallmachineItemAdapter.notifyDataSetChanged();
				}
				
				alertDialog.show();
				
			}else{
				sendCommon(v,machineInfoVo.getNo(),machineInfoVo.getMachinePassword(),machineInfoVo.getNum());
			}
		}

		public onWallGridViewItemClickListener(MachineInfoVo machineInfoVo){
			this.machineInfoVo = machineInfoVo;
		}
	}
	
	@Override
	public void onPause() {
		//下次连接老的网络
		wifiadmin.reConnectOldNetwork();
		
		super.onPause();
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SENDOPENCOMMAND:
				if (msg.arg1 == SENDSUCESS) {
					ToastUtils.showToast(getActivity(),  "开锁指令发送成功");
				} else if (msg.arg1 == SENDFAILE) {
					ToastUtils.showToast(getActivity(),  "开锁指令发送失败");
				}
				break;
			default:
				break;
			}
		}
	};
}
