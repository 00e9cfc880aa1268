/*
 * Shows a paged list of goods for one category, sorted by one of four orders, and keeps a local
 * shopping cart in step with the server. Goods are first drawn from a per-category JSON cache in
 * the local database. 600 ms later, and again after any category, sort, pull or payment-success
 * event, getGoods posts a query and refreshUI renders the answer. The page, totalpage, isFirst,
 * list and arr_cache fields are shared by every load path, and each path resets them in the same
 * order before fetching. The cart total and settlement button are recomputed from the local cart
 * table in onResume and onFinishEditDialog. loadGoodsCartList asks the server for current product
 * data, then updates or deletes each local cart row.
 */
package com.beltario.user.fastdelivery.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.vo.UidBean;
import com.beltario.user.fastdelivery.adapter.FastDeliveryAdapter;
import com.beltario.user.fastdelivery.adapter.MultiListViewGroupAdapter;
import com.beltario.user.fastdelivery.adapter.MultiListViewSubAdapter;
import com.beltario.user.fastdelivery.vo.FastdeliveryGoodsData;
import com.beltario.user.fastdelivery.vo.GoodsCartVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.Focusedtrue4TV;
import com.beltario.user.volley.VolleyRequestManager;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 享闪送主页面
 */

public class FastDeliveryMainActivity extends UserVolleyBaseActivity  implements OnClickListener{
	private ImageView img_back;
	private ListView listView;
	private ListView subListView;
	private MultiListViewGroupAdapter myAdapter;
	private MultiListViewSubAdapter subAdapter;
	/**
	 * Category tree passed in by the caller; list_child is indexed by group position, and each
	 * inner list holds the child category maps whose "catid" entries drive queries.
	 */
	private List<Map<String,Object>> list_group;
	private List<List<Map<String,Object>>> list_child;
	// 商品购物车
	private TextView tx_shopcart;
	// 结算，展示合计
	private Button btn_settlement;
	private LinearLayout ll_settlement; 
	// DrawlayOut
	private DrawerLayout mDrawerLayout = null;
	private PullToRefreshListView pull_goods;
	private FastDeliveryAdapter myadapter;
	private TextView topMenu;
	private Focusedtrue4TV tx_activity;
	
	// 单品销售排序
	private RadioButton radio_salesvolume;
	private RadioButton radio_popularity;
	private RadioButton radio_new;
	private RadioButton radio_price;
	
	// 单品销量1，最受欢迎2，最新上架3，价格4
	private String sort = "1";
	/**
	 * One-based page number sent in the next query; pull-up raises it only while it is below
	 * totalpage.
	 */
	private int page = 1;
	/**
	 * Page count taken from the server's "pageNums"; 0 means no response has been parsed since the
	 * last reset.
	 */
	private int totalpage = 0;
	/**
	 * When true, the next parsed response builds a new adapter and rewrites the cache; when false,
	 * its rows are appended to the existing adapter.
	 */
	private boolean isFirst = true;
	// 当前商品类型
	private String catid = ""; 
	
	private LinearLayout ll_search;
	private LinearLayout ll_activityparent;
	private FrameLayout frame_shopcart;
	private TextView tx_allprice;
	/**
	 * Positions of the highlighted group and child in the category drawer; they are read back when
	 * the drawer is reopened.
	 */
	private int grouppos=0;
	private int childpos=0;
	// 接收支付成功广播
	MyBroadcastReciver myBroadcastReciver;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fastdeliverymain);
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		// 一级分类
		list_group = (List<Map<String, Object>>) getIntent().getSerializableExtra("list_group");
		// 子分类
		list_child = (List<List<Map<String, Object>>>) getIntent().getSerializableExtra("list_child");
		// 一级
		grouppos =  getIntent().getIntExtra("grouppos", 0);
		// 子
		childpos =  getIntent().getIntExtra("childpos", 0);
		try {
			// If the "catid" extra is absent, calling length() on null throws, and the catch
			// leaves catid as the empty string.
			if(getIntent().getStringExtra("catid").length()>0){
				catid =  getIntent().getStringExtra("catid");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 商品购物车
		tx_shopcart = (TextView) findViewById(R.id.tx_shopcart);
		// 商品上下拉列表
		pull_goods = (PullToRefreshListView) findViewById(R.id.pull_goods);
		// 此处只处理PauseOnScrollListener不处理OnScrollListener
		pull_goods.setOnScrollListener(new PauseOnScrollListener(PictureHelper.getImageLoader(), true, true));
		// 合计，结算
		ll_settlement = (LinearLayout) findViewById(R.id.ll_settlement);
		// 结算
		btn_settlement = (Button) ll_settlement.findViewById(R.id.btn_settlement);
		// 立即结算颜色，灰色
		btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
		// 购物车
		frame_shopcart = (FrameLayout) findViewById(R.id.frame_shopcart);
		frame_shopcart.setOnClickListener(this);
		// 合计
		tx_allprice = (TextView) ll_settlement.findViewById(R.id.tx_allprice);
		// Starts at zero until a cart scan in onResume or onFinishEditDialog computes the real
		// total.
		tx_allprice.setText("￥0.00");
		
		topMenu = (TextView) findViewById(R.id.tx_top_right);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		LinearLayout right_drawer = (LinearLayout) mDrawerLayout.findViewById(R.id.right_drawer);
		DrawerLayout.LayoutParams param = (DrawerLayout.LayoutParams) right_drawer.getLayoutParams();
		Display mDisplay = getWindowManager().getDefaultDisplay();
		int width = mDisplay.getWidth();
		// Integer division runs before the multiply, so a 1080-pixel screen gives 360 * 2 = 720
		// and a 1081-pixel screen also gives 720.
		param.width = width/3 * 2;
		right_drawer.setLayoutParams(param);
		topMenu.setOnClickListener(this);
		
		tx_activity = (Focusedtrue4TV) findViewById(R.id.tx_activity);
		
		// 单品销售排序
		radio_salesvolume = (RadioButton) findViewById(R.id.radio_salesvolume);
		radio_popularity = (RadioButton) findViewById(R.id.radio_popularity);
		radio_new = (RadioButton) findViewById(R.id.radio_new);
		radio_price = (RadioButton) findViewById(R.id.radio_price);
		radio_salesvolume.setOnClickListener(this);
		radio_popularity.setOnClickListener(this);
		radio_new.setOnClickListener(this);
		radio_price.setOnClickListener(this);
		// 搜索
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,FastDeliverySearchActivity.class);
				startActivity(intent);
			}
		});
		ll_activityparent = (LinearLayout) findViewById(R.id.ll_activityparent);
		
		// Cached rows are rendered first so the list is not blank. The delayed message then
		// triggers the network load, which replaces them.
		initCacheData();
		handler.sendEmptyMessageDelayed(0, 600); 
		// Registered here and unregistered in onDestroy, so payment-success broadcasts reload the
		// list only while this activity exists.
		registerBroadcast();
	}
	
	/**
	 * 注销广播
	 */
	@Override
	protected void onDestroy() {
		// Guards against unregistering when registerBroadcast never ran.
		if (myBroadcastReciver != null) {
			unregisterReceiver(myBroadcastReciver);
		}
		super.onDestroy();
	}
	
	
	/**
	 * 注册广播
	 */
	public void registerBroadcast() {
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter("pay_success_action");

		registerReceiver(myBroadcastReciver, intentFilter);
	}
	
	
	 /**
	   * 接收广播
	   * 
	   */

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action posts an empty message. The handler treats every
			// message the same way, so this reloads the first page.
			if (intent.getAction().equals("pay_success_action")) {
				   Message message = new Message();
				   handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Runs on the main thread and serves both the startup message sent 600 ms after onCreate and
	 * each payment-success message.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When offline, nothing is reset, so the cached or previously loaded rows stay on
            // screen.
            if (NetWorkUtils.isConnect(mContext)) {
    			page = 1;
    			totalpage = 0;
    			isFirst = true;
    			// A new list is created rather than cleared, because the adapter built by
    			// refreshUI receives the new instance.
    			list = new ArrayList<Map<String,Object>>();
    			getGoods();
    		}
        }
	};
	/**
	 * 加载缓存中的数据
	 */
	private void initCacheData() {
		try {
			// list must exist before refreshUI, which appends each cached row to it.
			list = new ArrayList<Map<String,Object>>();
			// At most one cached response per category is expected, because refreshUI deletes the
			// category's rows before saving a new one.
			fastdeliver_data = DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
					.findAll(Selector.from(FastdeliveryGoodsData.class).where(WhereBuilder.b("catid", "=", catid)));
			if (fastdeliver_data != null && fastdeliver_data.size() > 0) {
				try {
					// The stored text is a full earlier server response, so it goes through the
					// same refreshUI path. Since isFirst is still true, this builds the adapter
					// and rewrites the cache.
					JSONObject 	jsonobject = new JSONObject(fastdeliver_data.get(0).getData());
					refreshUI(jsonobject);
				} catch (Exception e) {
					e.printStackTrace();
					showErrortoast();
				}
			}
		 } catch (DbException e) {
			 e.printStackTrace();
		}
		
	}
	private List<FastdeliveryGoodsData> fastdeliver_data;
	
	/**
     * 判断购物车内商品数量，刷新界面
     */
	@Override
	protected void onResume() {
		super.onResume();
		if (myadapter != null) {
			myadapter.notifyDataSetChanged();
			List<GoodsCartVo> cartVos = null;
			try {
				cartVos = DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
						.findAll(Selector.from(GoodsCartVo.class));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			// The badge counts cart rows, not quantities: rows with nums "2" and "3" show "2" here
			// but "立即结算(5)" on the button.
			int size = cartVos == null?0:cartVos.size();
			if(size>0){
				tx_shopcart.setVisibility(View.VISIBLE);
				if (size > 99) {
					tx_shopcart.setText("99+");
				} else if (size <= 99) {
					tx_shopcart.setText(String.valueOf(size));
				}
			}else{
				tx_shopcart.setVisibility(View.GONE);
			}
			
			// 定位并更新购物车数量
			List<GoodsCartVo> cartVos1 = null;
			try {
				cartVos1 = DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
						.findAll(Selector.from(GoodsCartVo.class));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			int size_1 = cartVos1 == null?0:cartVos1.size();
			myadapter.refreshShopCartNumUI(size_1);
			
			// cache sums the nums of all rows, and price_cache sums price times quantity; both
			// stay at their initial values for an empty cart.
			int cache = 0;
			BigDecimal price_cache = null;
			if (cartVos1!=null && cartVos1.size() > 0) {
				for (GoodsCartVo GoodsCartVo : cartVos1) {
					// Rows with limit_status "1" are priced at limit_price, others at price. For
					// example, limit_price "2.5" with nums "3" adds 7.5. A non-numeric field
					// throws NumberFormatException here.
					if (1 == Integer.parseInt(GoodsCartVo.getLimit_status())) {
						cache += Integer.parseInt(GoodsCartVo.getNums());
						if (price_cache == null) {
							price_cache = new BigDecimal(Double.parseDouble(GoodsCartVo.getLimit_price()) * Integer.parseInt(GoodsCartVo.getNums()));
						} else {
							price_cache = price_cache.add(new BigDecimal(Double.parseDouble(GoodsCartVo.getLimit_price()) * Integer.parseInt(GoodsCartVo.getNums())));
						}
					} else {
						cache += Integer.parseInt(GoodsCartVo.getNums());
						if (price_cache == null) {
							price_cache = new BigDecimal(Double.parseDouble(GoodsCartVo.getPrice()) * Integer.parseInt(GoodsCartVo.getNums()));
						} else {
							price_cache = price_cache.add(new BigDecimal(Double.parseDouble(GoodsCartVo.getPrice()) * Integer.parseInt(GoodsCartVo.getNums())));
						}
					}
				}
			}
			
			// 设置合计默认不可见
			tx_allprice.setVisibility(View.INVISIBLE);
			TextView tx_price = (TextView) ll_settlement.findViewById(R.id.tx_price);
			tx_price.setVisibility(View.INVISIBLE);
			// cache above zero means at least one row ran the loop, so price_cache is not null
			// when it is read below.
			if (cache > 0) {
				tx_allprice.setVisibility(View.VISIBLE);
				tx_price.setVisibility(View.VISIBLE);
				// 显示合计价格
				tx_allprice.setText("￥" + myadapter.twoDecimalPlaces(price_cache.doubleValue()));
				btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);
				btn_settlement.setText("立即结算(" + cache + ")");
				btn_settlement.setClickable(true);
				btn_settlement.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(mContext, "fastDeliveryBalance");
						// Checkout is delegated to the adapter, after an analytics event named
						// fastDeliveryBalance is recorded.
						myadapter.request();
					}
				});
			} else {// 结算不可用
				tx_allprice.setVisibility(View.VISIBLE);
				tx_price.setVisibility(View.VISIBLE);
				tx_allprice.setText("￥0.00");
				btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
				btn_settlement.setClickable(false);
				btn_settlement.setText("立即结算");
			}
		}
	}
	
	/**
	 * Raw JSON items kept in the same order as list, so the adapter can reach each row's original
	 * JSON.
	 */
	private JSONArray arr_cache;
	
	/**
	 * 刷新UI
	 * @param jsonobject
	 */
	private void refreshUI(JSONObject jsonobject){
		// A response counts as a success only when "result" is "0" and a "list" key is present;
		// every other shape falls through to the message branch at the end.
		if(jsonobject.has("result") && "0".equals(jsonobject.optString("result")) && jsonobject.has("list")){
			pull_goods.onRefreshComplete();
			// Both pull directions are re-enabled on each success and narrowed again below when no
			// further page exists.
			pull_goods.setMode(Mode.BOTH);
			
			if (jsonobject.length() > 0 && "0".equals(jsonobject.optString("result"))) {
				// A success with an empty list hides the goods list and settlement bar and shows
				// the no-data message instead.
				if(jsonobject.toString().length() == 0 || jsonobject.optJSONArray("list").length() == 0){
					pull_goods.setVisibility(View.GONE);
					((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
					
					ll_settlement.setVisibility(View.GONE);
				}else{
					pull_goods.setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.tx_message)).setVisibility(View.GONE);
					// A non-numeric "pageNums" throws here. getGoodsListener and initCacheData
					// both catch it.
					totalpage = Integer.parseInt(jsonobject.optString("pageNums"));
					
					// The shop user id from the response is stored in preferences and in the
					// shared UidBean.
					if (!jsonobject.isNull("userid")) {
						Tools.putValue("shopUserId", jsonobject.optString("userid"));
						UidBean.getInstant().setUid(jsonobject.optString("userid"));
					}
					
					// 判断分页
					if (totalpage <= page) {
						// For example, with pageNums "3" and page 3, pull-up is switched off until
						// a pull-down resets page to 1.
						pull_goods.setMode(Mode.PULL_DOWN_TO_REFRESH);
					}
					// 处理数据
					JSONArray jsonarr = jsonobject.optJSONArray("list");
					// Each item becomes a flat map of string values: a JSON null becomes "", and
					// nested objects become their JSON text through optString.
					for (int i = 0; i < jsonarr.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObj = jsonarr.optJSONObject(i);
						Iterator<String> it = jsonObj.keys();
						while (it.hasNext()) {
							String key = it.next();
							String value = "";
							if(jsonarr.optJSONObject(i).isNull(key)){
								value = "";
							}else{
								value = jsonObj.optString(key);
							}
							map.put(key, value);
						}
						list.add(map);
					}
					
					pull_goods.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			    			
					}
				});
				// The listener is reinstalled on every successful response; pull-down starts a
				// fresh first-page load.
				pull_goods.setOnRefreshListener(new OnRefreshListener2() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						list = new ArrayList<Map<String, Object>>();
						page = 1;
						totalpage = 0;
						isFirst = true;
						list = new ArrayList<Map<String, Object>>();
						getGoods();
					}
					// 上拉加载
					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Pull-up fetches only while pages remain. At the last page it does
						// nothing, which also leaves the pull indicator's refresh state unchanged.
						if (totalpage > page) {
							page++;
							getGoods();
						}
					}
				});
				}
			} else {
				pull_goods.setVisibility(View.GONE);
				((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
				if(jsonobject.has("message") && jsonobject.optString("message").length()>0){
					ToastUtils.showToast(mContext, jsonobject.optString("message"));
				}else{
					showErrortoast();
				}
			}
		}else{
			pull_goods.setVisibility(View.GONE);
			((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
			if(jsonobject.has("message") && jsonobject.optString("message").length()>0){
				ToastUtils.showToast(mContext, jsonobject.optString("message"));
			}else{
				showErrortoast();
			}
		}
		
		if (!isFirst) {// 定义全局参数是否在第一次初始化adapter
			// Later pages append their raw items to arr_cache, keeping it parallel to list before
			// both are handed to the adapter.
			for(int i=0;i<jsonobject.optJSONArray("list").length();i++){
				arr_cache.put(jsonobject.optJSONArray("list").optJSONObject(i));
			}
			try {
				myadapter.setList(list, arr_cache);
			} catch (DbException e) {
				e.printStackTrace();
			}
			myadapter.notifyDataSetChanged();
		} else {
			// First page: the response's own array becomes arr_cache, and a new adapter replaces
			// any earlier one.
			arr_cache = jsonobject.optJSONArray("list");
			myadapter = new FastDeliveryAdapter(mContext, list, ll_settlement, tx_shopcart, arr_cache, pull_goods);
			pull_goods.setAdapter(myadapter);
			isFirst = false;
			// Only a non-empty first page is cached, so an empty or failed response never
			// overwrites the stored rows.
			if (list != null && list.size() > 0) {
				try {
					// Rows for this category are deleted before the lookup, so the save below runs
					// whenever the delete succeeded.
					DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
						.delete(FastdeliveryGoodsData.class, WhereBuilder.b("catid", "=", catid));
				} catch (DbException e) {
					e.printStackTrace();
				}
				FastdeliveryGoodsData vo =new FastdeliveryGoodsData();
				vo.setData(jsonobject.toString());
				vo.setCatid(catid);
				List<FastdeliveryGoodsData> vo_cache = null;
				try {
					vo_cache = DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
							.findAll(Selector.from(FastdeliveryGoodsData.class).where(WhereBuilder.b("catid", "=", catid)));
				} catch (DbException e) {
					e.printStackTrace();
				}
				if(vo_cache == null || vo_cache.size() == 0){
					try {
						DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
						.saveBindingId(vo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 获取商品列表
	 */
	public void getGoods(){
		// Requests tagged with this activity are cancelled before the new query, so a response
		// from an earlier sort or category is not appended after the reset.
		VolleyRequestManager.cancelAll(this); 
		StringBuffer sbf =new StringBuffer();
		sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append("/appInterface.php?m=product&s=fast_product&version=3.0");
		// A null body from getGoodsParams is passed through as is.
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getGoodsParams(), getGoodsListener(), errorListener()));
	}

	public JSONObject getGoodsParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();

		try {
			jsonObject.put("loginuser", Tools.getValue("registerMobile"));

			// The community code is sent with an "F" prefix. type is always "2" for this screen.
			jsonObject.put("user", "F"+Tools.getValue("smallCommunityCode"));
			jsonObject.put("class_id", catid);
			jsonObject.put("page", page);
			jsonObject.put("sort", sort);
			jsonObject.put("type",  "2" );
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building returns null instead of a partial body.
			jsonObject = null;
		}
		return jsonObject;
	}
	
	private Listener<JSONObject> getGoodsListener(){
		return new Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject jsonobject) {
				try{
					System.out.println(jsonobject.toString());
					// The activity banner text comes from "active". An empty or missing value
					// hides the whole banner row.
					if(jsonobject.has("result") && "0".equals(jsonobject.getString("result"))){
						if(jsonobject.has("active") && jsonobject.optString("active").trim().length()>0){
							tx_activity.setText(jsonobject.optString("active"));
						}else{
							ll_activityparent.setVisibility(View.GONE);
						}
					}
					// refreshUI also runs for failed results, so it can show the server's message
					// or a generic error toast.
					refreshUI(jsonobject);
					
				}catch(Exception e){
					e.printStackTrace();
					// An exception from the banner update or from refreshUI hides the banner row.
					ll_activityparent.setVisibility(View.GONE);
				}
				
			}
		};
	}
	@Override
	public void onClick(View v) {
		// The back arrow first closes an open drawer; only a second press leaves the activity.
		if(v.getId()==R.id.img_back){
			if(mDrawerLayout != null){
				if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
					mDrawerLayout.closeDrawer(Gravity.RIGHT);
				}else{
					this.exitActivity();
				}
			}else{
				this.exitActivity();
			}
		}else if(v.getId()==R.id.tx_top_right){
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			}else{
				// RIGHT
				mDrawerLayout.openDrawer(Gravity.RIGHT);

				// The category lists are bound only when both lists from the intent are non-empty;
				// otherwise the drawer shows its no-data message.
				if (list_group != null && list_group.size() > 0 && list_child !=null && list_child.size()>0) {
					listView = (ListView) mDrawerLayout.findViewById(R.id.listView);
					subListView = (ListView) mDrawerLayout.findViewById(R.id.subListView);
					// The adapters are created on the first opening and reused later, with their
					// highlight moved to the stored positions.
					if(myAdapter == null){
						myAdapter = new MultiListViewGroupAdapter(mContext, list_group);
						myAdapter.setSelectedPosition(grouppos);
						listView.setAdapter(myAdapter);
					}else{
						myAdapter.setSelectedPosition(grouppos);
						myAdapter.notifyDataSetChanged();
					}
					if(subAdapter !=null){
						subAdapter.setSelectedPosition(childpos);
						subAdapter.notifyDataSetChanged();
					}else{
						subAdapter = new MultiListViewSubAdapter(mContext, list_child,grouppos);
						subAdapter.setSelectedPosition(childpos);
						subListView.setAdapter(subAdapter);
						subListView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
								childpos = position;
								if(mDrawerLayout != null){
									if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
										mDrawerLayout.closeDrawer(Gravity.RIGHT);
									}
								}
								catid = list_child.get(grouppos).get(position).get("catid").toString();
								page = 1;
								totalpage = 0;
								isFirst = true;
								list = new ArrayList<Map<String,Object>>();
								getGoods();
							}
						});
					}
					// 默认筛选第一个分类
					if(grouppos == 0){
						// With group 0 selected, the child list is rebuilt through selectDefult,
						// whose click handler always uses group 0.
						selectDefult();
					}
					listView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							// A group that has children loads its first child's category. A group
							// without children loads the group's own catid.
							if(list_child.get(position).size() >0){
								// The child highlight resets to the first entry only when the user
								// switches to a different group.
								if(grouppos != position){
									childpos = 0;
								}
								catid = list_child.get(position).get(0).get("catid").toString();
								page = 1;
								totalpage = 0;
								isFirst = true;
								list = new ArrayList<Map<String,Object>>();
								getGoods();
								
								// grouppos is updated after getGoods, which reads only catid, sort
								// and page, so this ordering does not change the query.
								grouppos = position;
								myAdapter.setSelectedPosition(grouppos);
								myAdapter.notifyDataSetChanged();
								
								// 设置二级分类点击
								subAdapter = new MultiListViewSubAdapter(mContext, list_child,position);
								subAdapter.setSelectedPosition(childpos);
								subListView.setAdapter(subAdapter);
								subListView.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
										childpos = position;
										if(mDrawerLayout != null){
											if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
												mDrawerLayout.closeDrawer(Gravity.RIGHT);
											}
										}
										// grouppos already holds the group chosen above, so the
										// child's catid comes from the correct inner list.
										catid = list_child.get(grouppos).get(position).get("catid").toString();
										page = 1;
										totalpage = 0;
										isFirst = true;
										list = new ArrayList<Map<String,Object>>();
										getGoods();
									}
								});
							}else{
								grouppos = position;
								myAdapter.setSelectedPosition(position);
								myAdapter.notifyDataSetChanged();
								
								subAdapter = new MultiListViewSubAdapter(mContext, list_child,position);
								subAdapter.setSelectedPosition(childpos);
								subListView.setAdapter(subAdapter);
								if(mDrawerLayout != null){
									if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
										mDrawerLayout.closeDrawer(Gravity.RIGHT);
									}
								}
								catid = list_group.get(position).get("catid").toString();
								page = 1;
								totalpage = 0;
								isFirst = true;
								list = new ArrayList<Map<String,Object>>();
								getGoods();
							}
						}
					});
				}else{
					LinearLayout ll_list = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_list);
					ll_list.setVisibility(View.GONE);
					TextView	tx_nodata_message = (TextView) mDrawerLayout.findViewById(R.id.tx_nodata_message);
					tx_nodata_message.setVisibility(View.VISIBLE);
				}
			}
		}else if(v.getId()==R.id.radio_salesvolume){
			// Each sort button stores its code and resets paging, so results restart at page one.
			sort = "1";
			page = 1;
			totalpage = 0;
			isFirst = true;
			list = new ArrayList<Map<String,Object>>();
			getGoods();
		}else if(v.getId()==R.id.radio_popularity){
			sort = "2";
			page = 1;
			totalpage = 0;
			isFirst = true;
			list = new ArrayList<Map<String,Object>>();
			getGoods();
		}else if(v.getId()==R.id.radio_new){
			sort = "3";
			page = 1;
			totalpage = 0;
			isFirst = true;
			list = new ArrayList<Map<String,Object>>();
			getGoods();
		}else if(v.getId()==R.id.radio_price){
			sort = "4";
			page = 1;
			totalpage = 0;
			isFirst = true;
			list = new ArrayList<Map<String,Object>>();
			getGoods();
		}else if(v.getId()==R.id.frame_shopcart){
			
			// Opens the cart screen.
			Intent intent = new Intent(mContext,FastDeliveryBillActivity.class);
			startActivity(intent);
			
		}
	}
	/**
	 * Highlights the first group and rebinds the child list for group 0. It is called only when
	 * grouppos is 0 and the children of group 0 are non-empty.
	 */
	private void selectDefult(){
		// 选中第一个类别
		myAdapter.setSelectedPosition(0);
		myAdapter.notifyDataSetInvalidated();
		if(list_child.get(grouppos).size()>0){
			subAdapter = new MultiListViewSubAdapter(getApplicationContext(), list_child,grouppos);
			// 定位到之前选中的位置
			subAdapter.setSelectedPosition(childpos);
			subListView.setAdapter(subAdapter);
			subListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Clicks here always refer to group 0, which matches the list this method
					// bound.
					grouppos = 0;
					childpos = position;
					if(mDrawerLayout != null){
						if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
							mDrawerLayout.closeDrawer(Gravity.RIGHT);
						}
					}
					catid = list_child.get(0).get(position).get("catid").toString();
					page = 1;
					totalpage = 0;
					isFirst = true;
					list = new ArrayList<Map<String,Object>>();
					getGoods();
				}
			});
		}
	}
	
	/**
	 * Rows currently shown, as flat string maps. Each reset replaces it with a new list before the
	 * first-page fetch.
	 */
	private List<Map<String, Object>> list;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {  

			if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
				// With the drawer open, back only closes it; the super call is skipped, so the
				// activity stays open.
				return false;
			}
        }

        return super.onKeyDown(keyCode, event);

    }
	
	/**
	 * Created lazily on the first showPropertyDialog call and reused afterward.
	 */
	Dialog propertyDialog;
	/**
	 * Repeats the cart recount from onResume after an edit dialog closes, but without the
	 * analytics event on settlement.
	 */
	public void onFinishEditDialog() {
		if (myadapter != null) {
			myadapter.notifyDataSetChanged();
			List<GoodsCartVo> cartVos = null;
			try {
				cartVos = DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
						.findAll(Selector.from(GoodsCartVo.class));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			int size = cartVos == null?0:cartVos.size();
			if(size>0){
				tx_shopcart.setVisibility(View.VISIBLE);
				if (size > 99) {
					tx_shopcart.setText("99+");
				} else if (size <= 99) {
					tx_shopcart.setText(String.valueOf(size));
				}
			}else{
				tx_shopcart.setVisibility(View.GONE);
			}
			List<GoodsCartVo> cartVos1 = null;
			try {
				cartVos1 = DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
						.findAll(Selector.from(GoodsCartVo.class));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			int size_1 = cartVos1 == null?0:cartVos1.size();
			myadapter.refreshShopCartNumUI(size_1);
			
			int cache = 0;
			BigDecimal price_cache = null;
			if (cartVos1 != null && cartVos1.size() > 0) {
				for (GoodsCartVo GoodsCartVo : cartVos1) {
					if (1 == Integer.parseInt(GoodsCartVo.getLimit_status())) {
						cache += Integer.parseInt(GoodsCartVo.getNums());
						if (price_cache == null) {
							price_cache = new BigDecimal(Double.parseDouble(GoodsCartVo.getLimit_price()) * Integer.parseInt(GoodsCartVo.getNums()));
						} else {
							price_cache = price_cache.add(new BigDecimal(Double.parseDouble(GoodsCartVo.getLimit_price()) * Integer.parseInt(GoodsCartVo.getNums())));
						}
					} else {
						cache += Integer.parseInt(GoodsCartVo.getNums());
						if (price_cache == null) {
							price_cache = new BigDecimal(Double.parseDouble(GoodsCartVo.getPrice()) * Integer.parseInt(GoodsCartVo.getNums()));
						} else {
							price_cache = price_cache.add(new BigDecimal(Double.parseDouble(GoodsCartVo.getPrice()) * Integer.parseInt(GoodsCartVo.getNums())));
						}
					}
				}
			}
			
			tx_allprice.setVisibility(View.INVISIBLE);
			TextView tx_price = (TextView) ll_settlement.findViewById(R.id.tx_price);
			tx_price.setVisibility(View.INVISIBLE);
			if (cache > 0) {
				tx_allprice.setVisibility(View.VISIBLE);
				tx_price.setVisibility(View.VISIBLE);
				tx_allprice.setText("￥" + myadapter.twoDecimalPlaces(price_cache.doubleValue()));
				btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);
				btn_settlement.setText("立即结算(" + cache + ")");
				btn_settlement.setClickable(true);
				btn_settlement.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
							myadapter.request();
					}
				});
			} else {
				tx_allprice.setVisibility(View.VISIBLE);
				tx_price.setVisibility(View.VISIBLE);
				tx_allprice.setText("￥0.00");
				btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
				btn_settlement.setClickable(false);
				btn_settlement.setText("立即结算");
			}
		}
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Only a result code of 8888888 triggers a reload. Paging is reset even when offline, so
		// the next response that arrives is treated as a first page.
		if(8888888 == arg1){
			page=1;
			totalpage=0;
			isFirst=true;
			if (NetWorkUtils.isConnect(mContext)) {
				list = new ArrayList<Map<String, Object>>();
				getGoods();
			}
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Image memory is released whenever the screen stops being visible.
		PictureHelper.getImageLoader().clearMemoryCache();
	}
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){	
			case R.id.btn_msg_confirm:
				
				closePropertyDialog();
				// Confirming closes the dialog and re-syncs the cart; false suppresses the toast
				// about expired items.
				loadGoodsCartList(false);
				break;
			case R.id.btn_msg_cancel:
				
				closePropertyDialog();
				break;
			}
		}
	};
	/**
	 * 显示确认提示框
	 */
	public void showPropertyDialog(String title, String content,boolean showPay) {
        // The dialog and its layout are built once; later calls only refresh the texts and
        // listeners.
        if (propertyDialog == null) {
        	
        	// Dialog width is the screen width less 80 dp in pixels. The height argument -1 is
        	// MATCH_PARENT.
        	int width =  AbViewUtil.getDeviceWH(this)[0] - AbViewUtil.dip2px(this, 80);
        	View view = LayoutInflater.from(this).inflate(R.layout.dialog_meg_confirm, null);
			propertyDialog = new Dialog(this, R.style.loading_dialog);
			propertyDialog.setCancelable(true);
			propertyDialog.setCanceledOnTouchOutside(false);

			ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
            if(layoutParam != null){
                layoutParam.width = width;
            }
            // The params are replaced with a class matching the inflated root, so any width set on
            // the inflated params above is discarded.
            if(view instanceof LinearLayout){
                layoutParam = new LinearLayout.LayoutParams(width, -1);
            } else if(view instanceof RelativeLayout){
                 layoutParam = new RelativeLayout.LayoutParams(width, -1);
            } else if(view instanceof TableLayout){
                layoutParam = new TableLayout.LayoutParams(width, -1);
            } else if(view instanceof ViewGroup){
                layoutParam = new ViewGroup.LayoutParams(width, -1);
            }
            
			propertyDialog.setContentView(view, layoutParam);
        }
        TextView tv_msg_title = (TextView) propertyDialog.findViewById(R.id.tv_msg_title);
		TextView tv_msg_content = (TextView) propertyDialog.findViewById(R.id.tv_msg_content);
		Button btn_msg_cancel = (Button) propertyDialog.findViewById(R.id.btn_msg_cancel);
		tv_msg_title.setText(title);
		tv_msg_content.setText(content);
		Button btn_msg_confirm = (Button) propertyDialog.findViewById(R.id.btn_msg_confirm);
		tv_msg_title.setText(title);
		tv_msg_content.setText(content);
		btn_msg_cancel.setOnClickListener(clickListener);
		btn_msg_confirm.setOnClickListener(clickListener);
        // The showPay flag is stored as the confirm button's tag.
        btn_msg_confirm.setTag(showPay);
        // show() is skipped when the dialog is already visible, so repeated calls only update its
        // text.
        if (!propertyDialog.isShowing()) {
            propertyDialog.show();
        }
	}
	
	/**
	 * 关闭确认提示框
	 */
	public void closePropertyDialog() {
		if (propertyDialog != null && propertyDialog.isShowing()) {
			propertyDialog.dismiss();
		}
		
	}
	
	/**
	 * Same reset as the handler, used after each cart sync. It reloads only when online.
	 */
	public void refreshuFirstPage() {
		page = 1;
		totalpage = 0;
		isFirst = true;
		if (NetWorkUtils.isConnect(mContext)) {
			list = new ArrayList<Map<String, Object>>();
			getGoods();
		}
	}
	
	/**
	 * Snapshot of the local cart read before a sync. The rows are changed in place by
	 * getNewworkGoodsCartVo and re-read afterward.
	 */
	private List<GoodsCartVo> goodsCartList;
	
	// ------------------------------本地购物车与网络数据同步 start----------------------------------
	/**
	 * 获取网络最新的购物车
	 */
	public void loadGoodsCartList(boolean isShowMeg) {
		try {
			goodsCartList = DataBaseHelper.getInstance()
					.getDbUtilsInstance(mContext)
					.findAll(Selector.from(GoodsCartVo.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		VolleyRequestManager.cancelAll(this); 
		StringBuffer sbf =new StringBuffer();
		sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append("/appInterface.php?m=product&s=cart_list&version=3.0");
		if (goodsCartList != null && goodsCartList.size() > 0) {
			executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getGoodsCartListData(), getGoodsCartListListener(isShowMeg), errorListener()));
		}
	}
	/**
	 * Groups cart rows by product id. For example, rows (7,"a"), (7,"b") and (9,"") become proList
	 * [{pid:7, setmeal:["a","b"]}, {pid:9}]; the order of proList follows HashMap iteration.
	 */
	public JSONObject getGoodsCartListData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("action", "cartlist");
			jsonObject.put("phone", Tools.getValue("registerMobile"));
			Map<String, JSONArray> proMap = new HashMap<String, JSONArray>();
			JSONArray proList = new JSONArray();
			for (int i = 0; i < goodsCartList.size(); i++) {
				GoodsCartVo cartVo = goodsCartList.get(i);
				if (proMap.containsKey(cartVo.getId())) {
					JSONArray specArray = proMap.get(cartVo.getId());
					specArray.put(cartVo.getSetmeal());
					proMap.put(cartVo.getId(), specArray);
				} else {
					JSONArray specArray = new JSONArray();
					// An empty setmeal is skipped only for the first row of an id. Later rows with
					// the same id append their setmeal unchecked.
					if (!AbStrUtil.isEmpty(cartVo.getSetmeal()))
						specArray.put(cartVo.getSetmeal());
					proMap.put(cartVo.getId(), specArray);
				}
			}
			Set<String> set = proMap.keySet();
			for (Object key : set) {
				JSONObject goodsSpec = new JSONObject();
				goodsSpec.put("pid", key);
				if (proMap.get(key) != null && proMap.get(key).length() > 0)
					goodsSpec.put("setmeal", proMap.get(key));
				proList.put(goodsSpec);
			}
			jsonObject.put("proList", proList);
		} catch (Exception e0) {
			jsonObject = null;
			e0.printStackTrace();
		}
		return jsonObject;
	}

	private Listener<JSONObject> getGoodsCartListListener(
			final boolean isShowMeg) {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				if ("0".equals(jsonobject.optString("result"))) {
					saveGoodsCartVo(jsonobject, isShowMeg);
				} else
					ToastUtils.showToast(mContext,
							jsonobject.optString("message"));
				// The goods list is reloaded whatever the result, so quantities shown per item
				// reflect the synced cart.
				refreshuFirstPage();
			}
		};
	}

	public void updateGoodsCartVo(GoodsCartVo cartVo) throws DbException {
		// A row with a setmeal is matched on id and setmeal; without one, every row with that id
		// is updated.
		if (!AbStrUtil.isEmpty(cartVo.getSetmeal()))
			DataBaseHelper
					.getInstance()
					.getDbUtilsInstance(mContext)
					.update(cartVo,
							WhereBuilder.b("id", "=", cartVo.getId()).and(
									"setmeal", "=", cartVo.getSetmeal()));
		else
			DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
					.update(cartVo, WhereBuilder.b("id", "=", cartVo.getId()));
	}

	public void deleteGoodsCartVo(GoodsCartVo cartVo) throws DbException {
		// Uses the same matching rule as updateGoodsCartVo, so an empty setmeal deletes every row
		// for that id.
		if (!AbStrUtil.isEmpty(cartVo.getSetmeal()))
			DataBaseHelper
					.getInstance()
					.getDbUtilsInstance(mContext)
					.delete(GoodsCartVo.class,
							WhereBuilder.b("id", "=", cartVo.getId()).and(
									"setmeal", "=", cartVo.getSetmeal()));
		else
			DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
					.delete(GoodsCartVo.class,
							WhereBuilder.b("id", "=", cartVo.getId()));
	}

	public void saveGoodsCartVo(JSONObject result, boolean isShowMeg) {
		try {
			// The server's "list" is an object keyed by product id, not an array.
			JSONObject goodsList = result.optJSONObject("list");
			if (goodsCartList != null && goodsCartList.size() > 0) {
				for (int i = 0; i < goodsCartList.size(); i++) {
					GoodsCartVo goodsDetail = goodsCartList.get(i);
					GoodsCartVo cartVo = getNewworkGoodsCartVo(goodsList,
							goodsDetail);
					// A non-null result is the same object, updated in place, so the values
					// written back are the server's.
					if (cartVo != null)
						updateGoodsCartVo(goodsDetail);
					else {
						// The toast fires once per stale row, so several stale rows show it
						// several times.
						if (isShowMeg)
							ToastUtils.showToast(mContext, "您加入购物车的商品有部分已失效！");
						deleteGoodsCartVo(goodsDetail);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (myadapter != null) {
			myadapter.notifyDataSetChanged();
			
			// 定位并更新购物车数量
			try {
				// The cart is re-read after updates and deletions so the adapter's counter matches
				// the table.
				goodsCartList = DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
						.findAll(Selector.from(GoodsCartVo.class));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			int size = goodsCartList != null ? goodsCartList.size() : 0;
			myadapter.refreshShopCartNumUI(size);
		}
	}

	public GoodsCartVo getNewworkGoodsCartVo(JSONObject goodsList,
			GoodsCartVo goodsDetail) {
		// An empty or missing server list marks every row stale, and each is then deleted.
		if (goodsList == null || goodsList.length() == 0)
			goodsDetail = null;
		else {
			// The product must appear under its own id, and its "id" field must match that id.
			JSONObject goodsObj = goodsList.optJSONObject(goodsDetail.getId());
			if (goodsObj != null && goodsObj.optString("id") != null
					&& goodsObj.optString("id").equals(goodsDetail.getId())) {
				JSONObject jsonObject;
				// Spec stock data sits under single_stock.list; when single_stock is null, an
				// empty object routes the row to the no-spec branch.
				if (!goodsObj.isNull("single_stock"))
					jsonObject = goodsObj.optJSONObject("single_stock");
				else
					jsonObject = new JSONObject();
				JSONObject paecList = jsonObject.optJSONObject("list");
				if (paecList!=null && paecList.length() > 0) {
					JSONObject specJson = paecList.optJSONObject(goodsDetail.getSetmeal());
					// A spec row survives only if the server has that spec id and its status is
					// "1".
					if (specJson != null && specJson.optString("id").equals(goodsDetail.getSetmeal()) && "1".equals(specJson.optString("status"))) {
						goodsDetail.setId(goodsObj.optString("id"));
						goodsDetail.setName(goodsObj.optString("name"));
						/**
						 * limit_status 是否是限时特价商品限购的数量
						 */
						goodsDetail.setLimit_num(goodsObj.optString("limit_num"));
						goodsDetail.setLimit_status(goodsObj.optString("limit_status"));
						goodsDetail.setLimit_price(goodsObj.optString("limit_price"));
						goodsDetail.setBuyedNumCount(goodsObj.optString("buyNumber"));
						goodsDetail.setPic(goodsObj.optString("pic"));
						goodsDetail.setSetmeal(specJson.optString("id"));
						goodsDetail.setSetmealName(specJson.optString("setmeal"));
						goodsDetail.setPrice(specJson.optString("price"));
						goodsDetail.setStock(specJson.optString("stock"));
						/**
						 * 保存商品的updateTime,用于判断是 否更新购物车
						 */
						goodsDetail.setUpdateTime(goodsObj.optString("uptime"));
						// Quantity is capped at stock. For example, nums "5" with stock "3"
						// becomes "3"; a stock above nums leaves it unchanged.
						if (Integer.parseInt(goodsDetail.getNums()) > Integer.parseInt(specJson.optString("stock"))) {
							goodsDetail.setNums(specJson.optString("stock"));
						}
					} else
						goodsDetail = null;
				} else {
					
					// Without spec data, the product's own price and stock are used and the row's
					// setmeal is cleared.
					goodsDetail.setId(goodsObj.optString("id"));
					goodsDetail.setName(goodsObj.optString("name"));
					/**
					 * limit_status 是否是限时特价商品限购的数量
					 */
					goodsDetail.setLimit_num(goodsObj.optString("limit_num"));
					goodsDetail.setLimit_status(goodsObj.optString("limit_status"));
					goodsDetail.setLimit_price(goodsObj.optString("limit_price"));
					goodsDetail.setBuyedNumCount(goodsObj.optString("buyNumber"));
					goodsDetail.setPic(goodsObj.optString("pic"));
					goodsDetail.setSetmeal("");
					goodsDetail.setSetmealName("");
					/**
					 * 保存商品的updateTime,用于判断是否更新购物车
					 */
					goodsDetail.setUpdateTime(goodsObj.optString("uptime"));
					goodsDetail.setPrice(goodsObj.optString("price"));
					goodsDetail.setStock(goodsObj.optString("stock"));
					// Uses the same stock cap as the spec branch, but against the product's stock.
					if (Integer.parseInt(goodsDetail.getNums()) > Integer.parseInt(goodsObj.optString("stock"))) {
						goodsDetail.setNums(goodsObj.optString("stock"));
					}
				}
			} else
				goodsDetail = null;
		}
		return goodsDetail;
	}
	// ------------------------------本地购物车与网络数据同步 end----------------------------------
}
