/*
 * Runs the service home screen. It builds a grid of service entries filtered by the enabled menus,
 * a rotating advertising banner, a side drawer that holds the personal-center fragment, and two
 * grids of door machines for one-tap opening. Volley POST requests fetch the data; each ad or
 * machine response is hashed and compared with a stored CacheVersion row, and only a changed
 * response is written to the xUtils database and redrawn. The banner is driven through `handler`:
 * message 2 rebuilds or restarts it, and `advPlay` reposts itself every `ADVWAITTIME` ms. A door
 * command goes out over a socket when the door's wifi is already connected; otherwise it is queued
 * on the connectivity receiver while `WifiAdmin` connects.
 */
package com.beltario.user.custom.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.beltario.linphone.ChatActivity;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.ActivityChoiceCommunity;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.bill.activity.BillMainActivity;
import com.beltario.user.common.GsonUtil;
import com.beltario.user.common.StandardPopWindowUtil;
import com.beltario.user.common.vo.BaseDto;
import com.beltario.user.common.vo.CacheVersion;
import com.beltario.user.custom.fragment.adapter.GridViewAdapter;
import com.beltario.user.custom.fragment.adapter.GuidePageAdapter;
import com.beltario.user.custom.fragment.menu.SlideMenu;
import com.beltario.user.custom.home.data.HomePageAdvertisingBean;
import com.beltario.user.housekeeeping.activity.HouseKeepingActivity;
import com.beltario.user.integral.activity.IntegralExchangeActivity;
import com.beltario.user.law.activity.LawAdviceActivity;
import com.beltario.user.myactivity.activity.CommunityActivityActivity;
import com.beltario.user.newmessage.activity.MessageCenterActivity;
import com.beltario.user.onekey.LinearLayout.GridViewGallery;
import com.beltario.user.onekey.MyGridViewPager;
import com.beltario.user.onekey.activity.OnekeyMainActivity;
import com.beltario.user.onekey.adapter.BuildListAdapter;
import com.beltario.user.onekey.adapter.GvBuildAdapter;
import com.beltario.user.onekey.adapter.GvWallAdapter;
import com.beltario.user.onekey.adapter.WallListAdapter;
import com.beltario.user.onekey.adapter.WallMachineItemAdapter;
import com.beltario.user.onekey.bean.ChannelInfoBean;
import com.beltario.user.onekey.receiver.ConnectionChangeReceiver;
import com.beltario.user.onekey.vo.MachineInfoVo;
import com.beltario.user.onekey.vo.SubMachineInfoVo;
import com.beltario.user.passport.PassportActivity;
import com.beltario.user.propertyservices.activity.PropertyMainActivity;
import com.beltario.user.renthouse.HouseListAvtivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ThreadPoolUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.util.WifiAdmin;
import com.beltario.user.util.socket.IvchatParam;
import com.beltario.user.util.socket.LinkedListQueue;
import com.beltario.user.util.socket.OneKeyPacket;
import com.beltario.user.util.socket.SocketClient;
import com.beltario.user.util.socket.SocketErrorListen;
import com.beltario.user.util.socket.SocketResponeListen;
import com.beltario.user.view.ScrollViewIncludeListView;
import com.beltario.user.view.autoscrollviewpager.MyAdvImageAdapter;
import com.beltario.user.volley.VolleyRequestManager;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务一级主目录Fragment  继承基类 UserVolleyBaseFragment 便于请求功能添加
 */
public class ServiceHomeFrgament extends UserVolleyBaseFragment implements OnClickListener,OnItemClickListener{
	
	/**
	 * Root view, inflated once and kept across `onCreateView` calls. `initViewPager`,
	 * `initCommunityName` and `setTopNotificationTipVisibility` all look up children through it,
	 * so they need `onCreateView` to have run first.
	 */
	private View view;
	/**
	 * Kept so that `initViewPager` can inflate the grid page after `onCreateView` has returned.
	 */
	private LayoutInflater inflater;// 布局填充器
	/**
	 * When false, the next message 2 rebuilds the banner pages through `initAutoadv`.
	 * `refreshData` sets it true, so its message only restarts rotation. The network and error
	 * paths set it false so the pages get rebuilt. `initAutoadv` sets it true again once the first
	 * image has a drawable.
	 */
	private boolean isFirstPlayer = false;// 首次启动标识
	List<Map<String, Object>> list;
	MyGridViewPager myGridViewPager;
	private SlideMenu slideMenu;// 左拉菜单
	private FragmentMyCenter fragmentMyCenter;
	private ImageView img_back;
	private LinearLayout ll_Communityname;
	private TextView tx_Communityname;
	private StandardPopWindowUtil standardPopWindowUtil;
	/**
	 * Delay in milliseconds between banner advances, used by `advPlay` when it reposts itself.
	 */
	private long ADVWAITTIME = 3000;//广告轮播时间
	
	/**
	 * Set by `advPlay` after it has advanced a page whose first image is loaded. While it is true,
	 * message 2 does not call `startPlayerAuto` again. `onResume` clears it before a refresh.
	 */
	private boolean isStartTheard = false;//启动线程主题标识
	
	/**
	 * Set by a timed `onResume` refresh so that the next message 2 first clears the old banner
	 * pages and dots. It is reset right after that, so the clearing happens once per refresh.
	 */
	private boolean isResume = false;// onResume()切换标识

	/**
	 * Ensures `initCache` reads the stored door machines only on the first `initViewPager` call of
	 * this instance.
	 */
	private boolean isFirst = true;// 首次加载缓存标识
	/**
	 * Created and registered only when the one-key panel is shown. `sendCommon` queues commands in
	 * its `readyToSend` map, keyed by SSID. It is unregistered and cleared in `onDestroyView`.
	 */
	private ConnectionChangeReceiver myReceiver;
	/**
	 * Page that `panel_pager` opens on. It is never reassigned in this class, so it stays 0.
	 */
	private int viewpager_pos = 0;
	/**
	 * Holds the single indicator dot for the one-page service panel.
	 */
	private ImageView[] imageViews = null;
	/**
	 * Pages of the service panel. `initViewPager` adds only the grid page, so the panel has one
	 * page.
	 */
	private ArrayList<View> pageViews;
	/**
	 * Banner pager. `initAutoadv` looks it up again if it is still null, because it can run before
	 * `initViewPager`.
	 */
	private ViewPager advViewPager;//广告轮播控件
	private ViewPager panel_pager;//滑动面板控件
	/**
	 * Dot container. It holds the panel dot added in `initViewPager` and also the banner dots
	 * added in `initAutoadv`. `resetRemoveView` and `initAutoadv` both empty it.
	 */
	private LinearLayout group;
	private GvBuildAdapter gvBuildadapter;
	private GvWallAdapter gvWalladapter;
	private GridViewGallery gvbuildView;
	private GridViewGallery gvwallView;
	private BuildListAdapter bladapter;
	private WallListAdapter wladapter;
	/**
	 * Dialog that lists the sub-machines of one machine. It is built on first use and then reused,
	 * with only its title and grid contents refreshed.
	 */
	private Dialog alertDialog;
	private DrawerLayout mDrawerLayout;
	private MyAdvImageAdapter advImageAdapter;
	ImageView tx_open;
	private List<ImageView> mImageList;
	private TextView tx_notread;
	/**
	 * Banner entries as maps with the keys `titlePicPath`, `title` and `link`. The list is
	 * replaced whole by `refreshData`, the ad error path and the ad response path.
	 */
	private List<Map<String, Object>> list_adv;
	private List<Map<String, Object>> machineList;
	/**
	 * `SystemClock.uptimeMillis` value of the last timed `onResume` refresh. Starting at 0 makes
	 * the first resume refresh: an uptime of 5000 gives 5000 - 0 = 5000, which exceeds `timeLong`.
	 */
	private long firstMillis = 0;
	/**
	 * Compared against differences in `uptimeMillis`, so 10 * 60 = 600 means a refresh once more
	 * than 600 uptime milliseconds have passed since the last one.
	 */
	private long timeLong = 10 * 60 ;//进入首面板刷新广告的时间间隔，单位毫秒
	/**
	 * Hash of the text of the last ad response. It is compared with, and stored as, the
	 * CacheVersion row `advResponse_php_position_1`.
	 */
	private int hashCode = 0;
	private  List<String> keylist =new ArrayList<String>();
	public final static String destip = "10.20.1.1";//IP
	public final static int destport = 8000;//udp通讯端口
	/**
	 * `arg1` values carried by `SENDOPENCOMMAND` messages from the socket callbacks in
	 * `sendCommon`.
	 */
	final public static int SENDSUCESS = 1;//发送成功
	final public static int SENDFAILE = 2;//发送失败
	/**
	 * Message `what` value for door command results. Banner messages use `what` 2 instead.
	 */
	final public static int SENDOPENCOMMAND = 1;//开锁指令
	/**
	 * Values of `MachineInfoVo.getType()` that `putDataToAdaper` uses to split machines into the
	 * build grid (1) and the wall grid (2). Any other type is dropped.
	 */
	public final static String BUILDTYPE = "1";
	public final static String WALLLTYPE = "2";
	/**
	 * Created anew on every `onCreateView`, which also acquires its wifi lock. `onDestroyView`
	 * releases that lock.
	 */
	protected WifiAdmin wifiadmin;
	private List<MachineInfoVo> wallllist;
	private List<MachineInfoVo> buildlist;//门禁集合
	/**
	 * Adapter of the sub-machine dialog grid. It is created together with the grid listener on
	 * first use, and on later uses only its list is swapped.
	 */
	private WallMachineItemAdapter wallmachineItemAdapter;
	/**
	 * Created with no Looper argument, so messages are handled on the thread that built the
	 * fragment. This lets worker threads and socket callbacks post banner and toast work back to
	 * that thread.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows a toast for a door command result, chosen by `arg1` (`SENDSUCESS` or
			// `SENDFAILE`).
			case SENDOPENCOMMAND://发送通讯指令
				if(msg.arg1==SENDSUCESS){
					ToastUtils.showToast(getActivity(), "开锁指令发送成功");
					break;
				}else if(msg.arg1==SENDFAILE){
					ToastUtils.showToast(getActivity(), "开锁指令发送失败");
					break;
				}
			// Banner update message. It does nothing when `list_adv` is empty; otherwise it
			// optionally clears the old views, rebuilds the pages, and starts rotation.
			case 2:
				if(list_adv.size()>0){ // 广告表是否有数据
				/**不是第一次播放，是首页引起的播放刷新		角标和轮播只执行一次*/
					if(isResume && isFirstPlayer==false && isStartTheard==false){
						resetRemoveView();
						isResume = false;
					}if(isFirstPlayer==false){
						initAutoadv();//绑定数据，生成广告轮播视图
					}
					if(isStartTheard==false){
						/**启动线程标记*/
						startPlayerAuto();//启动广告轮播线程
					}
				}
				break;
			}
		}
	 
	};
	// 轮播图线程
	private Runnable advPlay = new Runnable() {
		// Advances the banner by one page, but only once the first image has a drawable. With
		// exactly one ad it stays on page 0. It keeps reposting itself while both `list_adv` and
		// `mImageList` are non-null; if either is null, the loop stops until it is posted again.
		@Override
		public void run() {
			if(list_adv!=null && mImageList!=null){
				if(null != list_adv && list_adv.size() > 0 && null!=mImageList && mImageList.size()>0){
					Drawable drawable = mImageList.get(0).getDrawable();
					if(null!=drawable){
						if(list_adv.size()==1){
							advViewPager.setCurrentItem(0);
						}else{
							// Moves to the next page; for example, item 2 becomes item 3.
							// `MyOnPageChangeListener` maps large positions back to a dot index
							// with modulo.
							advViewPager.setCurrentItem(advViewPager.getCurrentItem() + 1);
						}
						isStartTheard =true;
					}
				}
				// Self-reposting step of the rotation loop. It is stopped by `removeCallbacks` in
				// `onPause`, `onDestroyView`, `refreshData`, the ad error path and
				// `startPlayerAuto`.
				handler.postDelayed(advPlay, ADVWAITTIME);
			}
		}
	};
	/**
	 * Inflates the layout only on the first call and returns the same view after that. A wifi lock
	 * is created and acquired on every call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.inflater = inflater;
		if(view==null){
			view=inflater.inflate(R.layout.fragment_service_home, null);
		}
		// The kept view may still be attached to its previous container. Android refuses to add a
		// view that already has a parent, so the old parent's children are removed first.
		ViewGroup p=(ViewGroup) view.getParent();
		if(p!=null){
			p.removeAllViewsInLayout();
		}
		//获取对象wifi进行监听连接的
		wifiadmin = new WifiAdmin(getActivity());
		wifiadmin.creatWifiLock();//创建锁
		wifiadmin.acquireWifiLock();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		long secondMillis = SystemClock.uptimeMillis();
		long value = secondMillis-firstMillis;
		//时间条件  时间差
		if(value>timeLong){
			firstMillis = secondMillis;//记录本次刷新时间
			isResume = true;
			isFirstPlayer = false;// 首次启动
			isStartTheard = false;//启动线程主题标识
			initadvertising();
		}
	}
	/**
	 * Builds the one-page service grid from the enabled menus, in a fixed order, and sets up the
	 * drawer, the popup, the banner data and the door-machine grids. It reads `view` and
	 * `inflater`, so it must run after `onCreateView`. Each grid entry is a map with `name`, `img`
	 * (a drawable id) and `color`; `onItemClick` dispatches on `img`.
	 */
	public void initViewPager(){
		List<Integer> img=new ArrayList<Integer>();
		List<String> str=new ArrayList<String>();
		if(AppMenuUtil.hasMenu("onekey")){
			img.add(R.drawable.service_onekey);
			str.add(getResources().getString(R.string.str_service_onekey));
		}
		if(AppMenuUtil.hasMenu("visitorpass")){
			img.add(R.drawable.service_visitor);
			str.add(getResources().getString(R.string.str_service_visitor));
		}
		if(AppMenuUtil.hasMenu("bill")){
			img.add(R.drawable.service_money);
			str.add(getResources().getString(R.string.str_service_money));
		}
		if(AppMenuUtil.hasMenu("repair")){
			img.add(R.drawable.service_repair);
			str.add(getResources().getString(R.string.str_service_repair));
		}
		// The message entry is added unconditionally, so the grid is never empty.
		// `initNotReadData` finds this entry by its drawable to update the unread badge.
		img.add(R.drawable.service_message);
		str.add(getResources().getString(R.string.str_service_message));
		if(AppMenuUtil.hasMenu("housekeep")){
			img.add(R.drawable.service_service);
			str.add(getResources().getString(R.string.str_service_service));
		}
		if(AppMenuUtil.hasMenu("houserent")){
			img.add(R.drawable.service_house);
			str.add(getResources().getString(R.string.str_service_house));
		}	

		// Has 15 entries and is indexed by grid position, so the grid can take at most 15 items.
		// At most seven are added above.
		int[] color={R.color.black_a,R.color.black_a,R.color.black_a,R.color.black_a,R.color.black_a,
				R.color.black_a,R.color.black_a,R.color.black_a,R.color.black_a,R.color.black_a,
				R.color.black_a,R.color.black_a,R.color.black_a,R.color.black_a,R.color.black_a};
		advViewPager = (ViewPager)view.findViewById(R.id.serviceAdvViewPager);
		group = (LinearLayout)view.findViewById(R.id.serviceAdvViewGroup);
		pageViews = new ArrayList<View>();
		panel_pager = (ViewPager) view.findViewById(R.id.panel_pager);
		LinearLayout ll_panel_pager= (LinearLayout) view.findViewById(R.id.ll_panel_pager);
		img_back = (ImageView) view.findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The panel has a single page, so one indicator dot is enough.
		imageViews=new ImageView[1];
		View view_grid=inflater.inflate(R.layout.grid_service_home_fragment, null);
		ScrollViewIncludeListView grid=(ScrollViewIncludeListView) view_grid.findViewById(R.id.gv);
		pageViews.add(view_grid);
		list = new ArrayList<Map<String,Object>>();
		for (int j = 0; j < img.size(); j++) {
			Map<String, Object> map_3=new HashMap<String, Object>();
			map_3.put("name", str.get(j));
			map_3.put("img", img.get(j));
			map_3.put("color", color[j]);
			list.add(map_3);
		}
		GridViewAdapter mAdapter = new GridViewAdapter(getActivity(),list);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
		ImageView imageView = new ImageView(getActivity());
		// Dot size and margins are raw pixels (20 x 20), not dp.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20,20);
		layoutParams.setMargins(7,10,7,10);
		imageView.setLayoutParams(layoutParams);
		imageView.setPadding(5, 5, 5, 5);
		imageView.setBackgroundResource(R.drawable.banner_focus);
		imageViews[0] = imageView;
		// The dot is added only to an empty container, so calling this method again does not stack
		// duplicate dots.
		if(group.getChildCount()<=0){//滑动页指示点
			group.addView(imageViews[0]);
		}
		panel_pager.setAdapter(new GuidePageAdapter(pageViews));
		panel_pager.setCurrentItem(viewpager_pos);
		panel_pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Gives the dot that matches the current page the focus background and all others
				// the normal one. With a single page, only child 0 is involved.
				for (int i = 0; i < group.getChildCount(); i++) {
					group.getChildAt(i).setBackgroundResource(R.drawable.banner_focus);
					if(panel_pager.getCurrentItem() != i ){
						group.getChildAt(i).setBackgroundResource(R.drawable.banner_normal);
					}
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		tx_open = (ImageView) view.findViewById(R.id.tx_open);
		tx_open.setOnClickListener(this);
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.id_menu);
		// The toggle's callbacks are empty. It is only registered as the drawer listener, and the
		// drawer itself is opened from `onClick` on `tx_open`.
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.drawable.blue_round_bg, R.string.ower_name, R.string.ower_name){
			@Override
			public void onDrawerClosed(View view) {
			}
			@Override
			public void onDrawerOpened(View drawerView) {
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Makes sure `right_menu` holds a `FragmentMyCenter`. If the slot is empty, one is added;
		// if it already holds one, that instance is reused and its info refreshed; if it holds
		// some other fragment, that fragment is replaced.
		FragmentManager fragmentManager = this.getFragmentManager();
		// 开启一个Fragment事务
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment fragment = fragmentManager.findFragmentById(R.id.right_menu);
		// 先判断是否存在该Fragment
		if (fragment == null) {
			//若不存在该Fragment 则新建一个Fragment对象 并初始化
			fragmentMyCenter = new FragmentMyCenter();
			// 将它添加到Fragment事务中 提交事务
			ft.add(R.id.right_menu, fragmentMyCenter);
			ft.commit();
		}
		else if(fragment instanceof FragmentMyCenter){
			//如果已经存在该Fragment 则直接修改内容
			fragmentMyCenter = (FragmentMyCenter)fragment;
			fragmentMyCenter.initinfo();
		}
		else {
			//若不存在该Fragment 则新建一个Fragment对象 并初始化
			fragmentMyCenter = new FragmentMyCenter();
			// 将它替换到Fragment事务中 提交事务
			ft.replace(R.id.right_menu, fragmentMyCenter);
			ft.commit();
		}
		// 初始化小区电话
		initsmallcommunityPhone();
		// Shows the stored ads, or the bundled defaults, at once. `initadvertising` below then
		// fetches fresh ads that may replace them.
		refreshData();
		tx_Communityname = (TextView) view.findViewById(R.id.tx_Communityname);
		ll_Communityname= (LinearLayout) view.findViewById(R.id.ll_Communityname);
		ll_Communityname.setOnClickListener(this);
		if(standardPopWindowUtil == null){//创建弹窗
			standardPopWindowUtil = new StandardPopWindowUtil(getActivity());
		}
		//广告从网络获取
		initadvertising();
		initCommunityName();
		initNotReadData();

		//一键开门
		gvbuildView = (GridViewGallery) view.findViewById(R.id.gv_build_view);
		// The build grid shows two machines per page.
		gvbuildView.setPageItemCount(2);
		gvwallView = (GridViewGallery) view.findViewById(R.id.gv_wall_view);
		//首次进入时读取缓存
		if(isFirst){
			isFirst =false;
			initCache();
		}
		// The door panel is hidden when the grid has more than four entries or the one-key menu is
		// off. For example, onekey, visitorpass, bill and repair plus the message entry make 5
		// entries, so the panel is hidden.
		if(img.size()>4|| !AppMenuUtil.hasMenu("onekey")) {//不显示一键开门
			ll_panel_pager.setBackgroundResource(R.color.whitesmoke);
			gvbuildView.setVisibility(View.GONE);
			gvwallView.setVisibility(View.GONE);
		}else{
			ll_panel_pager.setBackgroundResource(R.color.white);
			// Shows a grid only if it already holds machines, for example ones loaded from the
			// database by `initCache`.
			if(gvbuildView.hasData()){
				gvbuildView.setVisibility(View.VISIBLE);
			}
			if(gvwallView.hasData()){
				gvwallView.setVisibility(View.VISIBLE);
			}
			//获取一键开门数据
			initMachine();
			//注册网络变化广播
			if(myReceiver == null){
				IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				myReceiver = new ConnectionChangeReceiver(wifiadmin);
				getActivity().registerReceiver(myReceiver, filter);
			}
		}
	}

	/**
	 * 像素转换  参数指标为DP
	 * @param dpValue
	 * @return
	 */
	public int dip2px(float dpValue) {
		// Converts dp to pixels with the screen density and rounds to the nearest integer by
		// adding 0.5 before truncation. For example, 10 dp at density 1.5 gives 15.5, which
		// becomes 15; at density 2.0 it gives 20.5, which becomes 20.
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	
	public void refreshData(){
		if(advPlay != null){
			handler.removeCallbacks(advPlay);
		}
		List<HomePageAdvertisingBean> list_adv_beans = null;
		try {
			list_adv_beans = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(HomePageAdvertisingBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		list_adv = new ArrayList<Map<String, Object>>();
		if (list_adv_beans!=null && list_adv_beans.size() > 0) {
			for (int i = 0; i < list_adv_beans.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("titlePicPath", list_adv_beans.get(i).getTitlePicPath());
				map.put("title", list_adv_beans.get(i).getTitle());
				map.put("link", list_adv_beans.get(i).getLink());
				list_adv.add(map);
			}
		}else{
			int[] cache ={R.drawable.homead_default0,R.drawable.homead_default1,R.drawable.homead_default2};
			for (int i = 0; i < cache.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("titlePicPath", "drawable://"+cache[i]);
				list_adv.add(map);
			}
		}
		isFirstPlayer = true;// 首次启动
		Message msg = new Message();// 发送消息
		msg.what = 2;
		handler.sendMessage(msg);
		// 获取屏幕像素
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int densityDpi = metric.densityDpi;
	}
	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(advPlay);// 暂停广告轮播
		//请求取消，volley框架
		VolleyRequestManager.cancelAll(this);
	}
	
	/**
	 * 清空资源方法  初始化广告轮播视图前执行
	 */
	private void resetRemoveView(){
		if(advViewPager!=null){
			advViewPager.removeAllViews();
		}
		if(group!=null){
			group.removeAllViews();
		}
	}
	
	/**
	 * POSTs the community code and position 1 to `advResponse.php` on the shop server. On error, a
	 * worker thread reloads the stored ads (or the bundled defaults) and sends message 2 with
	 * `isFirstPlayer` false, so the banner is rebuilt from that data.
	 */
	private void initadvertising(){
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()) //
		.append(":")
		.append(UrlConstants.getShopServerPort())
		.append("/advResponse.php");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), //
				getadvertisingdata(),
				advertisingResponseListener(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ThreadPoolUtil.getInstant().execute(new Runnable() {
							
							@Override
							public void run() {
								try {
									// 删除handler中的更新方法
									if(advPlay != null){
										handler.removeCallbacks(advPlay);
									}
									List<HomePageAdvertisingBean> list_adv_beans = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(HomePageAdvertisingBean.class);
									list_adv = new ArrayList<Map<String, Object>>();
									if (list_adv_beans!=null && list_adv_beans.size() > 0) {
										for (int i = 0; i < list_adv_beans.size(); i++) {
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("titlePicPath", list_adv_beans.get(i).getTitlePicPath());
											map.put("title", list_adv_beans.get(i).getTitle());
											map.put("link", list_adv_beans.get(i).getLink());
											list_adv.add(map);
										}
									}else{
										int[] cache ={R.drawable.homead_default0,R.drawable.homead_default1,R.drawable.homead_default2};
										for (int i = 0; i < cache.length; i++) {
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("titlePicPath", "drawable://"+cache[i]);
											list_adv.add(map);
										}
									}
									isFirstPlayer = false;// 首次启动
									Message msg = new Message();// 发送消息
									msg.what = 2;
									handler.sendMessage(msg);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
					}
				}));
	}
	
	
	
	/**
	 * `String.valueOf` turns a missing community code into the text "null" instead of a JSON null.
	 * If building the body throws, the method returns null.
	 */
	private JSONObject getadvertisingdata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();

		try {
			jsonObject.put("smallCommunityCode",
					String.valueOf(Tools.getValue("smallCommunityCode")));
			jsonObject.put("position", 1);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * Handles the ad response. An unchanged response, detected by its hash matching the stored
	 * version, returns early and leaves the current banner as it is. Otherwise, if `list` is a
	 * non-empty array, a worker thread clears the stored ads. When `result` is "0", it saves each
	 * item, stores the new hash version, and triggers a rebuild through message 2.
	 */
	private Response.Listener<JSONObject> advertisingResponseListener(){
    	return new Response.Listener<JSONObject>() {
    		@Override
    		public void onResponse(final JSONObject jsonobject) {
    			hashCode = jsonobject.toString().hashCode();
    			try {
					List<CacheVersion> versionList = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(//
							Selector
							.from(CacheVersion.class)//
							.where(WhereBuilder.b("_id", "=", "advResponse_php_position_1")));
					if (versionList!=null && versionList.size() > 0) {
						if (versionList.get(0).getHashCode() == hashCode) {
							return;
						}
			        }	
				} catch (DbException e) {
					e.printStackTrace();
				}
    			// A completely empty JSON object produces the error toast. A non-empty one without
    			// a non-empty `list` is ignored, and the current banner stays.
    			if(jsonobject.length() > 0){
    				if(jsonobject.has("list")){
    					JSONArray tempjsonArray = jsonobject.optJSONArray("list");
    					if(tempjsonArray != null && tempjsonArray.length() > 0){
    						ThreadPoolUtil.getInstant().execute(new Runnable() {
								@Override
								public void run() {
									try {
										//清空之前广告数据
										DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(HomePageAdvertisingBean.class);
									} catch (DbException e) {
										e.printStackTrace();
									}
									list_adv = new ArrayList<Map<String, Object>>();
									try {
										if(jsonobject.getString("result").equals("0")){
											JSONArray jsonarr = jsonobject.getJSONArray("list");
											for (int i = 0; i < jsonarr.length(); i++) {
												HomePageAdvertisingBean bean = new HomePageAdvertisingBean();
												JSONObject jsonObj = jsonarr.getJSONObject(i);
												Map<String, Object> map = new HashMap<String, Object>();
												// 采用迭代器遍历json对象
												Iterator<String> it = jsonObj.keys();
												while (it.hasNext()) {
													String key = it.next();
													String value = jsonObj.getString(key);
													map.put(key, value);
													if ("titlePicPath".equals(key)) {
														bean.setTitlePicPath(value);
													}else if("title".equals(key)){
														bean.setTitle(value);
													}else if("link".equals(key)){
														bean.setLink(value);
													}
												}
												DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(bean);
												list_adv.add(map);
        									}
											// The new hash is saved only after all items are
											// stored, so a later identical response is skipped.
											CacheVersion cacheVersion = new CacheVersion("advResponse_php_position_1", hashCode);
											DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).saveOrUpdate(cacheVersion);
                							isFirstPlayer = false;// 首次启动
                							Message msg = new Message();// 发送消息
                							msg.what = 2;
                							handler.sendMessage(msg);
										}else if(jsonobject.length() == 0){
											showErrortoast();
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							});
    					}
    				}
    			}else{
    				showErrortoast();
    			}
    		}
		};
	}
	/**
	 * 执行轮播
	 */
	private void updateAutoAdv(){
		handler.post(advPlay);
	}
	
	private void startPlayerAuto(){
		if(advPlay != null){
			handler.removeCallbacks(advPlay);
		}
		updateAutoAdv();
	}
	/**
	 * 生成动态页面视图
	 */
	private void initAutoadv(){
		// Builds one banner page and one dot for each ad that has a non-empty `titlePicPath`; ads
		// without it are left out. Pages with a non-empty `link` also get a click listener.
		mImageList = new ArrayList<ImageView>();
		String key = "titlePicPath";
		String linkkey = "link";
		// 根据广告数量动态添加图片
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;//获取分辨率宽度
		// Banner height is three eighths of the screen width, using integer division. For example,
		// a width of 1080 gives 1080 / 8 = 135, and 135 * 3 = 405 pixels.
		int result = screenWidth/8*3;
		if(advViewPager == null){
			advViewPager = (ViewPager)view.findViewById(R.id.serviceAdvViewPager);
		}
		advViewPager.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,result));
		if(group!=null){
			group.removeAllViewsInLayout();
		}
		for (int i = 0; i < list_adv.size(); i++) {
			String imgePath = (String) list_adv.get(i).get(key);
			String link = (String) list_adv.get(i).get(linkkey);
			if(!TextUtils.isEmpty(imgePath)){
				ImageView mImageView = new ImageView(getActivity());
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				PictureHelper.showPictureWithRectangular(mImageView, imgePath);
				/**根据link是否为空判断是否要加点击跳转事件*/
				if(link != null && !link.equals("")){
					MyOnClickListener myOnClickListener = new MyOnClickListener();
					myOnClickListener.url = link;
					myOnClickListener.title = "";
					mImageView.setOnClickListener(myOnClickListener);
				}
				mImageList.add(mImageView);
				View dot = new View(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
				params.leftMargin = 10;
				dot.setLayoutParams(params);
				dot.setEnabled(false);
				group.addView(dot);
			}
		}
		// An adapter is set only if at least one image was built. The first dot is enabled, and
		// the page listener attached, only when the first image already has a drawable.
		if(mImageList.size() > 0){
			advImageAdapter = new MyAdvImageAdapter(mImageList);
			advViewPager.setAdapter(advImageAdapter);
			advViewPager.setCurrentItem(0);
			Drawable drawable = mImageList.get(0).getDrawable();
			if(null!=drawable){
				isFirstPlayer = true;
				group.getChildAt(0).setEnabled(true);
				advViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			}
		}
	}
	/**
	 * Click target for one sub-machine in the dialog. It holds the machine number, the machine
	 * password and the sub-machine number, and passes them to `sendCommon`.
	 */
	class onBulidGridViewItemClickListener implements ChannelInfoBean.onGridViewItemClickListener{
		private String no;
		private String machinePassword;
		private String num;
		@Override
		public void ongvItemClickListener(View v) {
			sendCommon(v,no,machinePassword,num);
		}
		public onBulidGridViewItemClickListener(String no,String machinePassword, String num) {
			this.no = no;
			this.machinePassword=machinePassword;
			this.num=num;
		}
	}
	/**
	 * Click handler used for every build and wall machine tile. A machine with more than one
	 * sub-machine opens a dialog listing them, each wired to `onBulidGridViewItemClickListener`. A
	 * machine with zero or one sub-machine sends the command directly, using the machine's own
	 * number.
	 */
	class onWallGridViewItemClickListener implements ChannelInfoBean.onGridViewItemClickListener{
		private MachineInfoVo machineInfoVo;
		@Override
		public void ongvItemClickListener(View v) {
			List<SubMachineInfoVo> machinelist=machineInfoVo.getSubMachinInfo();

			if(machinelist!=null && machinelist.size()>1){
				if(alertDialog==null){
					alertDialog = new Dialog(getActivity(), R.style.loading_dialog);
					alertDialog.setCancelable(true);
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setContentView(R.layout.dialog_switch_wall_machine);
					ImageView ivWallDialogClose = (ImageView) alertDialog.findViewById(R.id.iv_wall_dialog_close);
					ivWallDialogClose.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							alertDialog.dismiss();
						}
					});
				}
				TextView tv_wall_name = (TextView)alertDialog.findViewById(R.id.tv_wall_name);
				tv_wall_name.setText(machineInfoVo.getName());
				List<ChannelInfoBean> bluidlist=new ArrayList<ChannelInfoBean>();
				for(SubMachineInfoVo subMachineInfoVo:machinelist){
					ChannelInfoBean cib = new ChannelInfoBean(subMachineInfoVo.getSubMachineName(), R.drawable.img_onekey_bulid_on,machineInfoVo.getNo());
					cib.setOnClickListener(new onBulidGridViewItemClickListener(machineInfoVo.getNo(),machineInfoVo.getMachinePassword(), subMachineInfoVo.getNum()));
					bluidlist.add(cib);
				}
				if(wallmachineItemAdapter==null){
					wallmachineItemAdapter=new WallMachineItemAdapter(getActivity(), bluidlist);
					GridView gv_wall_machine=(GridView)alertDialog.findViewById(R.id.gv_wall_machine);
					gv_wall_machine.setAdapter(wallmachineItemAdapter);
					gv_wall_machine.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
							// Dispatches a tapped dialog item to the listener stored in its
							// `ChannelInfoBean`. Items without a listener are ignored.
							ChannelInfoBean cib=(ChannelInfoBean) wallmachineItemAdapter.getItem(arg2);
							if(cib!=null &&cib.getOnClickListener()!=null){
								cib.getOnClickListener().ongvItemClickListener(v);
							}
						}
					});
				}
				else{
					wallmachineItemAdapter.setList_info(bluidlist);
					wallmachineItemAdapter.notifyDataSetChanged();
				}
				alertDialog.show();
			}
			else{
				sendCommon(v,machineInfoVo.getNo(),machineInfoVo.getMachinePassword(), machineInfoVo.getNum());
			}
		}
		public onWallGridViewItemClickListener(MachineInfoVo machineInfoVo) {
			this.machineInfoVo = machineInfoVo;
		}
	}
	
	/**
	 * Pager adapter over a fixed list of views. Each page is inserted at index 0 of the container
	 * and removed by position when destroyed.
	 */
	class ViewPagerAdapter extends PagerAdapter{
		private List<View> mListViews;
		public ViewPagerAdapter(List<View> mListViews){
			this.mListViews = mListViews;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		
		@Override
		public int getCount() {
			return mListViews!=null?mListViews.size():0;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}
	}
	
	/**
	 * Moves the focus dot on the banner. The current item modulo the ad count picks the dot; for
	 * example, item 7 with 3 ads focuses dot 1. The guard skips positions that have no matching
	 * dot.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int arg0) {
			 if(list_adv != null && list_adv.size() > 0){
				int size = list_adv.size();
				for (int i = 0; i < group.getChildCount(); i++) {//切换下方圆点
					if(advViewPager!=null && group!=null && group.getChildCount()>(advViewPager.getCurrentItem() % size)){//为适应 ,动态广告
						group.getChildAt(advViewPager.getCurrentItem() % size).setBackgroundResource(R.drawable.banner_focus);
						if(advViewPager.getCurrentItem() % size != i){
							group.getChildAt(i).setBackgroundResource(R.drawable.banner_normal);
						}
					}
				}
			}else{
				return;
			}
		}
	}
	/**
	 *  判断是否已经登录，已经登录的话返回true，没登录返回false
	 */
	private boolean islogined(){
		if((Tools.getValue("userId") != null && !"".equals(Tools.getValue("userId")))
				|| (Tools.getValue("key_tone") != null && !"".equals(Tools.getValue("key_tone")))){
			return true;
		}
		return false;
	}
	
	/**
	 *  判断是否有房间编码，有的话返回true，没有返回false
	 */
	private boolean isowner(){
		if((Tools.getValue("roomCode") != null )){
			return true;
		}
		return false;
	}
	
	/**
	 * Shows the please-log-in toast and opens `UserLoadParent`.
	 */
	private void showtips(){
		Toast.makeText(getActivity(), getResources().getString(
				R.string.tips_please_login), Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(getActivity(),UserLoadParent.class);
		startActivity(intent);
	}
	
	/**
	 * Wraps `str` between the two not-owner message parts and shows the result as a toast.
	 */
	private void showtoast(String str){
		StringBuffer sbf = new StringBuffer();
		sbf.append(getResources().getString(
				 R.string.tips_not_owner_1))
		.append(str)
		.append(getResources().getString(
				 R.string.tips_not_owner_2));
		Toast.makeText(getActivity(), sbf.toString(), Toast.LENGTH_SHORT).show();
	}
	private void showtoast2(String str){
		StringBuffer sbf = new StringBuffer();
		sbf.append(str);
		Toast.makeText(getActivity(), sbf.toString(), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 法律顾问的判断
	 */
	private void hasLawAdvice(){
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()) //
		.append(":")
		.append(UrlConstants.getBcpServerPort())
		.append("/mobileInterface/law/lawConsultInfo/findExistLawOffice");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), //
				gethasLawAdviceparams(), hasLawAdviceResponseListener(),errorListener()));
	}
	
	private JSONObject gethasLawAdviceparams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallCommunityCode",Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	private Response.Listener<JSONObject> hasLawAdviceResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jsonobject) {
				if (jsonobject.length() > 0) {
					try {
						if(jsonobject.getString("result").equals("0")){
							Intent intent = new Intent(getActivity(),LawAdviceActivity.class);
							startActivity(intent);
						}else{
							Toast.makeText(getActivity(),jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						showErrortoast();
					}
				}
			}
		};
	}
	/**
	 * Handles the clicks this fragment is registered for. The rental, points and housekeeping
	 * entries send logged-out users to the login screen instead, and `tx_open` opens the end-side
	 * drawer.
	 */
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.img_back:
			intent.setClass(getActivity(), ActivityChoiceCommunity.class);
			intent.putExtra("visitor", "visitor");
			startActivity(intent);
			break;
		case R.id.ll_Communityname:
			standardPopWindowUtil.showSwitchProperty(v,getActivity());
			break;
		case R.id.img_large_leftbottom:
			if (islogined()) {
				// 房屋租售
				intent.setClass(getActivity(), HouseListAvtivity.class);
				startActivity(intent);
			} else {
				showtips();
			}
			break;
		case R.id.img_large_righttop://积分兑换
			if (islogined()) {
				intent.setClass(getActivity(), IntegralExchangeActivity.class);
				startActivity(intent);
			} else {
				showtips();
			}
			break;
		case R.id.img_large_rightcenter://社区活动
			Intent communityActivity=new Intent(getActivity(), CommunityActivityActivity.class);
			startActivity(communityActivity);
			break;
		case R.id.img_large_rightbottom:
			if (islogined()){
				MobclickAgent.onEvent(getActivity(), "servicesReservation");
				// 家政预约
				Intent intentHouse = new Intent(getActivity(),HouseKeepingActivity.class);
				startActivity(intentHouse);
			} else {
				showtips();
			}
			break;
		case R.id.tx_open:
			mDrawerLayout.openDrawer(Gravity.END);
			break;
		default:
			break;
		}
	}

	/**
	 * POSTs the community code and user id and stores what comes back in `Tools`. An empty value
	 * in the response never overwrites an earlier stored value.
	 */
	public void initsmallcommunityPhone() {
		String url = new StringBuilder().append(UrlConstants.getBcpServerUrl())
				.append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/communityInfo/getphonenumber")
				.toString();
		executeRequest(new JsonObjectRequest(Method.POST, url, //
				getsmallcommunityPhoneparams(),
				smallcommunityPhoneparamsListener(), errorListener()));
	}

	private JSONObject getsmallcommunityPhoneparams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallcommunitycode",
					Tools.getValue("smallCommunityCode"));
			jsonObject.put("userId",Tools.getValue("userId"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	
	private Response.Listener<JSONObject> smallcommunityPhoneparamsListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jsonobject) {
				int length = jsonobject.length();
				try {
					if (length > 0) {
						if (jsonobject.getString("result").equals("0")) {
							if (jsonobject.has("userType")) {
								// Without a room code, `usertype` is forced to "0". `onItemClick`
								// then routes the bill, visitor and repair entries to
								// authentication, because those entries need type 1, 2 or 3.
								if (AbStrUtil.isEmpty(Tools.getValue("roomCode"))) {
									Tools.putValue("usertype", "0");
								}else {
									Tools.putValue("usertype", jsonobject.optString("userType"));
								}
							}
							if (jsonobject.has("phonenumber")) {
								if (jsonobject.getString("phonenumber").length() > 0) {
									Tools.putValue("smallcommunityPhone", jsonobject.getString("phonenumber"));
								}
							}
							if (jsonobject.has("lawNumber")) {
								String lawNumber = jsonobject.getString("lawNumber");
								if (!StringUtils.isEmpty(lawNumber)) {
									Tools.putValue("law_number", lawNumber);
								}
							}
							if (jsonobject.has("helpNumber")) {
								String helpNumber = jsonobject.getString("helpNumber");
								if (!StringUtils.isEmpty(helpNumber)) {
									Tools.putValue("help_number", helpNumber);
								}
							}
							if (jsonobject.has("bussinessNumber")) {
								String bussinessNumber = jsonobject.getString("bussinessNumber");
								if (!StringUtils.isEmpty(bussinessNumber)) {
									Tools.putValue("bussiness_number", bussinessNumber);
								}
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Builds a request body holding only the community code. It returns null if building the body
	 * throws.
	 */
	private JSONObject getgameparam() {
		JSONObjectUtil jsonobject = new JSONObjectUtil();
		try {
			jsonobject.put("smallCommunityCode",
					Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonobject = null;
		}
		return jsonobject;
	}
	
	
	/**
	 * POSTs the user and community to the message statistics endpoint. `notReadResponseListener`
	 * turns the reply into the unread badge.
	 */
	private void initNotReadData() {
		StringBuffer sbf = new StringBuffer();
		// 获取未读消息数
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")//
				.append(UrlConstants.getBcpServerPort())//
				.append("/mobileInterface/newMessage/statistical")//
				.toString();
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), //
				getNotReadParams(), notReadResponseListener(),
				errorListener()));
	}
	
	private JSONObject getNotReadParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", String.valueOf(Tools.getValue("userId")));
			jsonObject.put("smallCommunityCode",Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * Adds up the five unread counters, skipping those that are "0". For example, system 3 and
	 * legal 2 give 5. The badge shows "99" for totals above 99 and is hidden at 0. A counter that
	 * is not a number makes `parseInt` throw; the outer catch then skips the badge update.
	 */
	private Response.Listener<JSONObject> notReadResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jsonobject) {
				try {
					dismissdialog();
					if(jsonobject.getString("result").equals("0")){
						int notread = 0;
						if(jsonobject.has("system") 
								&& !jsonobject.getString("system").equals("0")){//系统
							notread += Integer.parseInt(jsonobject.getString("system"));
						}
						if(jsonobject.has("propertyNotice") 
								&& !jsonobject.getString("propertyNotice").equals("0")){//物业
							notread += Integer.parseInt(jsonobject.getString("propertyNotice"));
						}
						if(jsonobject.has("legal") 
								&& !jsonobject.getString("legal").equals("0")){//法律
							notread += Integer.parseInt(jsonobject.getString("legal"));
						}
						if(jsonobject.has("orderNotice") 
								&& !jsonobject.getString("orderNotice").equals("0")){//订单
							notread += Integer.parseInt(jsonobject.getString("orderNotice"));
						}
						if(jsonobject.has("customer") 
								&& !jsonobject.getString("customer").equals("0")){//客服
							notread += Integer.parseInt(jsonobject.getString("customer"));
						}
						try {
								if(list!=null && list.size()>0){
									for(Map<String, Object> map:list){
										// The badge view is read from the message entry's map
										// under `txNotread`. If nothing is stored there,
										// `tx_notread` becomes null and the update is skipped.
										if(((Integer)map.get("img")).equals(R.drawable.service_message)){
											tx_notread = (TextView) map.get("txNotread");
										}
									}
								}
								if(tx_notread!=null){
									if(notread>99){
										tx_notread.setVisibility(View.VISIBLE);
										tx_notread.setText("99");
									}else if(notread==0){
										tx_notread.setVisibility(View.GONE);
									}else{
										tx_notread.setVisibility(View.VISIBLE);
										tx_notread.setText(String.valueOf(notread));
									}
								}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("newServerHome",e.toString());
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}
	
	@Override
	public void onDestroyView() {
		wifiadmin.releaseWifiLock();//释放wifi锁
		handler.removeCallbacks(advPlay);
		if(myReceiver !=null){
			getActivity().unregisterReceiver(myReceiver);
			myReceiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * 显示小区名称，未设置时显示默认名称
	 */
	private void initCommunityName(){
		// Falls back to the default city name only when nothing is stored. A stored empty string
		// is shown as it is.
		String communityname = Tools.getValue("smallCommunityname");
		if(communityname == null){
			communityname = getResources().getString(R.string.cloud_city);
		}
		tx_Communityname = (TextView) view.findViewById(R.id.tx_Communityname);
		tx_Communityname.setText(communityname);
	}

	// 顶部 "开启通知" 提示条 (NotificationCheckUtil)
	public void setTopNotificationTipVisibility(int visibility) {
		view.findViewById(R.id.tv_top_notification_tip).setVisibility(visibility);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent;
		Map<String, Object> map = list.get(position);
		if (map!=null && map.size()>0) {
			int img = (Integer)map.get("img");
			switch (img) {
			case R.drawable.service_money://缴费优惠
				MobclickAgent.onEvent(getActivity(), "shop");
				if (islogined()) {
					if ("1".equals(Tools.getValue("usertype"))
							|| "2".equals(Tools.getValue("usertype"))
							|| "3".equals(Tools.getValue("usertype"))) {
						Intent intentBill = new Intent(getActivity(),BillMainActivity.class);
						startActivity(intentBill);
					} else {
						gotoAuthenticationFromFragment();
					}
				} else {
					showtips();
				}
				break;
				//一键开门
			case R.drawable.service_onekey:
				Intent onekeyintent=new Intent(getActivity(),OnekeyMainActivity.class);
				startActivity(onekeyintent);
				break;
			case R.drawable.service_visitor:
				if (islogined()) {
					if ("1".equals(Tools.getValue("usertype"))
							|| "2".equals(Tools.getValue("usertype"))
							|| "3".equals(Tools.getValue("usertype"))) {
						Intent passportintent=new Intent(getActivity(),PassportActivity.class);
						startActivity(passportintent);
					} else {
						gotoAuthenticationFromFragment();
					}
				} else {
					showtips();
				}
				break;
			case R.drawable.service_house:
				if (islogined()) {
					// 房屋租售
					intent = new Intent(getActivity(), HouseListAvtivity.class);
					startActivity(intent);
				} else {
					showtips();
				}
				break;
			case R.drawable.service_repair:
				if (islogined()) {
					if ("1".equals(Tools.getValue("usertype"))
							|| "2".equals(Tools.getValue("usertype"))
							|| "3".equals(Tools.getValue("usertype"))) {
						Intent intentBill = new Intent(getActivity(),PropertyMainActivity.class);
						startActivity(intentBill);
					} else {
						gotoAuthenticationFromFragment();
					}
				} else {
					showtips();
				}
				break;
			case R.drawable.service_message://信息
				if (islogined()) {
					Intent intent1 = new Intent(getActivity(), MessageCenterActivity.class);
					startActivity(intent1);
				} else {
					showtips();
				}
				break;
			case R.drawable.service_service://家政服务
				if (islogined()) {
					MobclickAgent.onEvent(getActivity(), "servicesReservation");
					// 家政预约
					Intent intentHouse = new Intent(getActivity(),HouseKeepingActivity.class);
					startActivity(intentHouse);
				} else {
					showtips();
				}
				break;
			case R.drawable.service_bussiness://实业
				if (islogined()) {
					String bussiness_number = Tools.getValue("bussiness_number");
					if (!StringUtils.isEmpty(bussiness_number)) {
						Intent intentChat = new Intent(getActivity(),ChatActivity.class);
						intentChat.putExtra("SipUri", "sip:" + bussiness_number + "@" 
								+ UrlConstants.getSipDomain());
						startActivity(intentChat);
					}else{
						showtoast2(getResources().getString(R.string.str_not_setting));
					}
				} else {
					showtips();
				}
				break;
			case R.drawable.service_help://互助
				if (islogined()) {
					if ("1".equals(Tools.getValue("usertype"))
							|| "2".equals(Tools.getValue("usertype"))
							|| "3".equals(Tools.getValue("usertype"))) {
						String help_number = Tools.getValue("help_number");
						if (!StringUtils.isEmpty(help_number)) {
							Intent intentChat = new Intent(getActivity(),ChatActivity.class);
							intentChat.putExtra("SipUri", "sip:" + help_number + "@" 
									+ UrlConstants.getSipDomain());
							startActivity(intentChat);
						}else{
							showtoast2(getResources().getString(R.string.str_not_setting));
						}
					} else {
						showtoast(getResources().getString(R.string.str_service_law));
					}
				} else {
					showtips();
				}
				break;
			case R.drawable.service_law:
				if (islogined()) {
					String law_number = Tools.getValue("law_number");
					if (!StringUtils.isEmpty(law_number)) {
						Intent intentChat = new Intent(getActivity(),ChatActivity.class);
						intentChat.putExtra("SipUri", "sip:" + law_number + "@" 
								+ UrlConstants.getSipDomain());
						startActivity(intentChat);
					}else{
						showtoast2(getResources().getString(R.string.str_not_setting));
					}
				} else {
					showtips();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Sends an open command to the door machine numbered `no`, whose wifi SSID is "ivchat_" +
	 * `no`. When the phone is on that SSID and wifi reports connected, the packet goes straight to
	 * the door address, and the result returns to `handler` as a toast. Otherwise the packet is
	 * queued on `myReceiver`, so that receiver must be registered, and `WifiAdmin` is asked to
	 * connect.
	 */
	public void sendCommon(View v, String no, String machinePassword, String num) {
		if(no!=null){
			String orgssid="ivchat_"+no;
			String ssid="ivchat_"+no;
			if(Build.VERSION.SDK_INT<21){
				// The quoted SSID is used only as the key for looking up the queue. The comparison
				// below uses the unquoted form, because quotes are stripped from the reported
				// SSID.
				ssid="\""+ssid+"\"";
			}
			//获取连接的wifiinfo信息
			WifiInfo wifiInfo = wifiadmin.getWifiInfo(true);
			System.out.println("ssid:"+wifiInfo.getSSID());
			String wifiInfossid = wifiInfo.getSSID();
			//进行wifi的格式化过滤,去除引号
			if(wifiInfossid != null){
				wifiInfossid = wifiInfossid.replace("\"", "");
			}
			//查询配置的wifi是否为当前连接的wifi
			if(orgssid.equals(wifiInfossid)){
				//查询连接wifi是否活跃
				ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				// Matching the SSID is not enough. The command is sent to the door machine only
				// while the wifi network reports connected, and nothing is queued otherwise.
				NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(wifiNetInfo.isConnected()){
					//发送开门指令
	                OneKeyPacket okp = new OneKeyPacket();
	                // The command is "1" followed by `num` minus 1; for example, `num` "3" gives
	                // "12". `num` must be a decimal string, or `Integer.valueOf` throws.
	                okp.common ="1"+(Integer.valueOf(num)-1);
	                IvchatParam password= new IvchatParam("password",machinePassword); 
	                okp.paramlist.add(password);
					SocketClient.postSocketData(UrlConstants.getDoorIp(), UrlConstants.getDoorPort(), okp.toString(), new SocketResponeListen() {
						@Override
						public void responeData(String data) {
							Log.i("onekey", data);
							Message message=new Message();
							message.what=SENDOPENCOMMAND;
							message.arg1=SENDSUCESS;
							handler.sendMessage(message);
						}
					}, new SocketErrorListen() {
	
						@Override
						public void error(Exception e) {
							Message message=new Message();
							message.what=SENDOPENCOMMAND;
							message.arg1=SENDFAILE;
							handler.sendMessage(message);
						}
					});
				}
			}else{
				//组装开门指令
        		OneKeyPacket okp = new OneKeyPacket();
                okp.common ="1"+(Integer.valueOf(num)-1);
                IvchatParam password= new IvchatParam("password",machinePassword); 
                okp.paramlist.add(password);
        		//将指令放入该wifi对应的待发送队列
        		LinkedListQueue<String> sendqueue=myReceiver.readyToSend.get(ssid);
        		if(sendqueue==null){
        			sendqueue=new LinkedListQueue<String>();
            		myReceiver.readyToSend.put(orgssid, sendqueue);
        		}
        		sendqueue.put(okp.toString());
        		//关联过wifi进行连接
        		boolean result=wifiadmin.connectToSSID(orgssid,"", 1);
        		if(!result){
            		ToastUtils.showToast(v.getContext(), "开门指令发送失败，没找到该门对应的wifi！");
        		}
			}
		}else{
			ToastUtils.showToast(v.getContext(), "数据错误，无法开门");
		}
	}

	/**
	 * Loads the stored machines, attaches their sub-machines and fills both grids. Any failure is
	 * only logged, and the grids keep their previous state.
	 */
	private void initCache() {
		try {
			List<MachineInfoVo> machineInfoVolist = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(MachineInfoVo.class);
			initSubMachine(machineInfoVolist);
			putDataToAdaper(machineInfoVolist);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(ServiceHomeFrgament.class.getSimpleName(), e.toString());
		}
	}
	/**
	 * Attaches to each machine its sub-machine rows, matched by `machineId` equal to the machine's
	 * id. One failure stops the loop, so the machines after it keep no sub-machine list.
	 */
	private void initSubMachine(List<MachineInfoVo> machineInfoVolist) {
		try {
			if(machineInfoVolist!=null && machineInfoVolist.size()>0){
				for(MachineInfoVo machineInfoVo:machineInfoVolist){
					List<SubMachineInfoVo> list=DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(Selector
							.from(SubMachineInfoVo.class)//
							.where(WhereBuilder.b("machineId", "=", machineInfoVo.getId())));
					machineInfoVo.setSubMachinInfo(list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(ServiceHomeFrgament.class.getSimpleName(), e.toString());
		}

	}
	/**
	 * POSTs the user id to the property server's machine list endpoint. `machineResponseListener`
	 * handles the reply.
	 */
	private void initMachine() {
		StringBuffer sbf = new StringBuffer();	
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl()) //
				.append("/mobileInterface/terminal/machineInfo/list");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), //
				getMachineParam(), machineResponseListener(),
				errorListener()));
	}
	private JSONObject getMachineParam(){
			JSONObjectUtil jsonObject = new JSONObjectUtil();
			try {
				jsonObject.put("userId",Tools.getValue("userId"));
			} catch (Exception ex) {
				ex.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}
	/**
	 * Skips the response when its hash matches the stored `onekey_main` version, so the grids keep
	 * showing cached machines. Otherwise, on result "0", it re-parses `data` as a machine list,
	 * replaces both machine tables, and refills the grids. The version row is written only for a
	 * non-empty list, so an empty reply is processed again the next time.
	 */
	private Response.Listener<JSONObject> machineResponseListener() {
			return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jsonobject) {
				dismissdialog();
				try {
							// 获取hashCode，与缓存版本比对
							int hashCode = jsonobject.toString().hashCode();
							try {
								List<CacheVersion> versionList = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(//
										Selector
												.from(CacheVersion.class)//
												.where(WhereBuilder.b("_id", "=","onekey_main")));

								if (versionList!=null && versionList.size() > 0) {
									if (versionList.get(0).getHashCode() == hashCode) {
										return;
									}
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
							machineList = new ArrayList<Map<String, Object>>();
							Gson gson = GsonUtil.getGson();
							BaseDto json = gson.fromJson(jsonobject.toString(), BaseDto.class);
							if ("0".equals(json.getResult())) {
								Object data = json.getData();
								String jsonData = gson.toJson(data);
								// Both tables are cleared before the new list is known. If the
								// list is empty, they stay empty and the grids below are hidden.
								DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(MachineInfoVo.class);
								DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(SubMachineInfoVo.class);
								List<MachineInfoVo> machineInfoVolist = gson.fromJson(jsonData, new TypeToken<List<MachineInfoVo>>() {
								}.getType());
								if(machineInfoVolist!=null && machineInfoVolist.size()>0){
									DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).saveAll(machineInfoVolist);
									for(MachineInfoVo machineInfoVo:machineInfoVolist){
										DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).saveAll(machineInfoVo.getSubMachinInfo());
									}
									CacheVersion cacheVersion = new CacheVersion("onekey_main", hashCode);
									DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).saveOrUpdate(cacheVersion);
								}
								// 设置数据
								ServiceHomeFrgament.this.putDataToAdaper(machineInfoVolist);
							}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(ServiceHomeFrgament.class.getSimpleName(), e.toString());
				}
			}
		};
	}

	/**
	 * Splits the machines by type into the build grid and the wall grid; other types are dropped.
	 * Both grids use `onWallGridViewItemClickListener`, so a machine with several sub-machines
	 * opens the selection dialog. An empty or null list hides the grid and sets an empty list on
	 * it.
	 */
	public void putDataToAdaper(List<MachineInfoVo> machineInfoVolist) {
		wallllist=new ArrayList<MachineInfoVo>();
		buildlist=new ArrayList<MachineInfoVo>();
		if(machineInfoVolist!=null && machineInfoVolist.size()>0) {
			for(MachineInfoVo machineInfoVo:machineInfoVolist) {
				//并分类
				if(BUILDTYPE.equals(machineInfoVo.getType())) {
					buildlist.add(machineInfoVo);
				}else if(WALLLTYPE.equals(machineInfoVo.getType())) {
					wallllist.add(machineInfoVo);
				}
			}
		}
		List<ChannelInfoBean> bluidlist=new ArrayList<ChannelInfoBean>();
		if(buildlist!=null && buildlist.size()>0) {
			for(MachineInfoVo machineInfoVo:buildlist) {
				ChannelInfoBean cib = new ChannelInfoBean(machineInfoVo.getName(), R.drawable.img_onekey_bulid_on,machineInfoVo.getNo());
				cib.setOnClickListener(new onWallGridViewItemClickListener(machineInfoVo));
				bluidlist.add(cib);
			}
		}
		if(bluidlist.size() > 0) {
			gvbuildView.setVisibility(View.VISIBLE);
			gvbuildView.setList(bluidlist);
		}
		else if(bluidlist.size() == 0) {
			gvbuildView.setVisibility(View.GONE);
			gvbuildView.setList(bluidlist);
		}
		List<ChannelInfoBean> walllistbean=new ArrayList<ChannelInfoBean>();
		if(wallllist!=null && wallllist.size()>0) {
			for(MachineInfoVo machineInfoVo:wallllist) {
				// Wall tiles pass a fixed 1 as the last constructor argument, where build tiles
				// pass the machine number.
				ChannelInfoBean cib = new ChannelInfoBean(machineInfoVo.getName(), R.drawable.img_onekey_wall_on,1);
				cib.setOnClickListener(new onWallGridViewItemClickListener(machineInfoVo));
				walllistbean.add(cib);
			}
		}
		if(walllistbean.size() > 0) {
			gvwallView.setVisibility(View.VISIBLE);
			gvwallView.setList(walllistbean);
		}else {
			gvwallView.setVisibility(View.GONE);
			gvwallView.setList(walllistbean);
		}
	}

}
