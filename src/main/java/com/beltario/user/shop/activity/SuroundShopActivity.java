/*
 * Shows a list of nearby shops with sort buttons, a keyword search box and a right-hand category
 * drawer. initViews first fills the list from shops cached in the local database on a pool thread,
 * then hands over to the handler so the adapter is bound on the main thread. refrashData resets
 * the paging fields and calls initShopData, which POSTs the filters built by getShopParams. The
 * response listener refreshes the categories, then either rebuilds the list and cache (first page)
 * or appends a page. page, totalpage, isFirst, sort, class_id and keywords are shared by all these
 * paths.
 */
package com.beltario.user.shop.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.HasClosePointWebViewActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.shop.adapter.ClassListAdapter;
import com.beltario.user.shop.adapter.SuroundListAdapter;
import com.beltario.user.shop.data.ClassifyBean;
import com.beltario.user.shop.data.SuroundShopsBean;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.ThreadPoolUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CustomListView;
import com.beltario.user.volley.VolleyRequestManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 附近商家界面
 */
public class SuroundShopActivity extends UserVolleyBaseActivity  implements OnClickListener{

	private PullToRefreshScrollView  pull_parent;
	private CustomListView mListView;
	private List<Map<String, Object>> suroundlist;
	private SuroundListAdapter myadapter;
	private RadioButton radio_all, radio_new, radio_popularity,radio_praise;
	private ClassListAdapter adapter;
	
	private EditText et_search;
	private LinearLayout group;
	private ListView classListView;
	TextView tx_message;
	TextView tx_top_right;
	
	/**
	 * firstMillis and timeLong drive a 600 ms repeat guard in onCreate; both are in milliseconds
	 * of SystemClock.uptimeMillis.
	 */
	private long firstMillis = 0, timeLong = 600;
	/**
	 * page is the last requested page (1-based) and totalpage the server's pageNum; pull-up loads
	 * more only while totalpage is greater than page. correctpos_left keeps the last chosen drawer
	 * row and is handed to ClassListAdapter whenever it is rebuilt.
	 */
	private int totalpage = 0,page = 1,correctpos_left;
	
	private String class_id = "";
	/**
	 * True until the first page of a fresh query has been handled; the response listener uses it
	 * to choose between replacing the list and cache, and appending a further page.
	 */
	private boolean isFirst = true;
	private List<String> name_list, id_list;
	/**
	 * Sort order sent to the server: 1 all, 2 newest, 3 popularity, 4 rating, set by the radio
	 * buttons in onClick.
	 */
	private int sort = 1;
	
	private static SuroundShopActivity ssf;
	private Dialog propertyDialog;	
	
	private DrawerLayout mDrawerLayout = null;
	String keywords;//搜索框中的内容关键字
	
	/**
	 * Lazily builds one instance with new and returns that same object on every later call; it is
	 * kept in the static field ssf.
	 */
	public static SuroundShopActivity getInstant(){
		if (ssf == null){
			ssf = new SuroundShopActivity();
			return ssf;
		}else{
			return ssf;
		}
	}
	
	/**
	 * Gives the anonymous listeners below a plain way to reach this activity as a Context.
	 */
	private SuroundShopActivity getActivity(){
		return this;
	}
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main looper and handleMessage runs on the UI thread even when the message is sent from
	 * the pool thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case 1:
				break;
			// Message 2 is sent once the database cache is read: it binds the cached rows and sets
			// a click handler that opens the shop directly, without checking opening hours or
			// passing shopinfo.
			case 2:
				myadapter = new SuroundListAdapter(getActivity(), suroundlist);
				mListView.setAdapter(myadapter);
				mListView.setOnItemClickListener(new CustomListView.MyOnItemClickListener() {

					@Override
					public void onItemClick(ViewGroup arg0, View arg1, int arg2, Object arg3) {
						try {
							Intent intent = new Intent(getActivity(),GoodsListActivity.class);
							intent.putExtra("shop_id",suroundlist.get(arg2).get("userid").toString());
							intent.putExtra("shop_name", suroundlist.get(arg2).get("company").toString());
							intent.putExtra("isSuround", true);
							startActivity(intent);
						} catch(Exception e){
							e.printStackTrace();
							showErrortoast();
							pull_parent.onRefreshComplete();
						}
					};
				});
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suround);
		// 用于防止快速点击
		long secondMillis = SystemClock.uptimeMillis();
		long value = secondMillis - firstMillis;
		if (value > timeLong) {
			firstMillis = secondMillis;
			initViews();
		}
	}

	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Each resume clears the viewGroup container and, when a network is available, reloads from
	 * page 1 with the current category.
	 */
	public void onResume() {
		super.onResume();
		resetRemoveView();
		if(NetWorkUtils.isConnect(getActivity())){
			refrashData(class_id);
		}
	}

	/**
	 * The three lists must exist before the cache thread below starts adding to suroundlist.
	 */
	private void initViews() {
		 name_list = new ArrayList<String>();
		 id_list = new ArrayList<String>();
		 suroundlist = new ArrayList<Map<String, Object>>();
		pull_parent = (PullToRefreshScrollView) findViewById(R.id.pull_parent);
		group = (LinearLayout) findViewById(R.id.viewGroup);
		pull_parent.onRefreshComplete();
		radio_all = (RadioButton) findViewById(R.id.radio_all);
		radio_new = (RadioButton) findViewById(R.id.radio_new);
		radio_popularity = (RadioButton) findViewById(R.id.radio_popularity);
		radio_praise = (RadioButton) findViewById(R.id.radio_praise);
		radio_all.setOnClickListener(this);
		radio_popularity.setOnClickListener(this);
		radio_praise.setOnClickListener(this);
		radio_new.setOnClickListener(this);
	
		// 下拉刷新
		pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
		// This first refresh listener is used until the first successful response, which swaps in
		// a listener that can also page up.
		pull_parent.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(NetWorkUtils.isConnect(getActivity())){
					refrashData(class_id);
				}else{
					showErrortoast();
					pull_parent.onRefreshComplete();
					pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		// 商家的listview
		mListView = (CustomListView) findViewById(R.id.list_suround);
		
		// Reads every cached SuroundShopsBean and turns each into a map with the same 13 keys the
		// response listener stores. If the query throws, the list stays null and no message is
		// sent.
		ThreadPoolUtil.getInstant().execute(new Runnable() {
			@Override
			public void run() {
				List<SuroundShopsBean> list_cache_shops = null;
				try {
					list_cache_shops = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(SuroundShopsBean.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (list_cache_shops != null) {
					for (int i = 0; i < list_cache_shops.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("view_times", list_cache_shops.get(i).getView_times());
						map.put("logo", list_cache_shops.get(i).getLogo());
						map.put("sellerpoints", list_cache_shops.get(i).getSellerpoints());
						map.put("userid", list_cache_shops.get(i).getUserid());
						map.put("addr", list_cache_shops.get(i).getAddr());
						map.put("service_cell", list_cache_shops.get(i).getService_cell());
						map.put("area", list_cache_shops.get(i).getArea());
						map.put("end_time", list_cache_shops.get(i).getEnd_time());
						map.put("company", list_cache_shops.get(i).getCompany());
						map.put("start_time",list_cache_shops.get(i).getStart_time());
						map.put("grade", list_cache_shops.get(i).getGrade());
						map.put("main_pro", list_cache_shops.get(i).getMain_pro());
						map.put("catid", list_cache_shops.get(i).getCatid());
						suroundlist.add(map);
					}
					Message msg_1 = new Message();
					msg_1.what = 2;
					handler.sendMessage(msg_1);
				}
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		classListView = (ListView) findViewById(R.id.list_menu);
		tx_message = (TextView) findViewById(R.id.tx_nodata_message);
		tx_top_right = (TextView) findViewById(R.id.tx_top_right);
		tx_top_right.setOnClickListener(this);
		
		et_search = (EditText) findViewById(R.id.et_search);
		// Only the IME search action is handled; it hides the keyboard, keeps the typed text in
		// keywords and restarts from page 1 so the keyword goes out in the next request.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		        boolean flag = false;  
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
		        	InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        	keywords = et_search.getText().toString();
		        	page = 1;
		    		totalpage = 0;
		    		isFirst = true;
					refrashData(class_id);
		            flag = true;  
		        }  
		        return flag;  
		    }
		});  
		
		ImageView back = (ImageView)findViewById(R.id.img_back);
		back.setOnClickListener(this);
		
	}

	/**
	 * Every reload goes through here: it calls VolleyRequestManager.cancelAll for this activity,
	 * stores the category, resets paging and isFirst, and gives suroundlist a new empty list
	 * before asking for page 1.
	 */
	public void refrashData(String id) {
		VolleyRequestManager.cancelAll(this);
		class_id = id;
		totalpage = 0;
		page = 1;
		suroundlist = new ArrayList<Map<String, Object>>();
		isFirst = true;
		initShopData();
	}
	
	/**
	 * Builds the endpoint from UrlConstants host and port and posts getShopParams; on success the
	 * ShopResponseListener handles it, on error the list is hidden only when nothing is shown yet,
	 * and pull mode goes back to pull-down only.
	 */
	private void initShopData() {
		StringBuffer sbf = new StringBuffer();
		String url = sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=shop&s=nearby_shop&version=3.0").toString();
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, getShopParams(), ShopResponseListener(), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if(suroundlist==null||suroundlist.size()==0){
					((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);	
					mListView.setVisibility(View.GONE);
				}
				showErrortoast();
				pull_parent.onRefreshComplete();
				pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
			}
		});
		executeRequest(request);
	}

	/**
	 * Page and sort are sent as strings; if any put throws, the method returns null instead of a
	 * partial object.
	 */
	private JSONObject getShopParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallUnitCode", String.valueOf(Tools.getValue("smallCommunityCode")));
			jsonObject.put("category",class_id);//分类ID
			jsonObject.put("page",String.valueOf(page));//页码
			jsonObject.put("sort",String.valueOf(sort));//排序(全部 1, 最新2, 人气 3, 好评 4)
			jsonObject.put("seach_type","1");//搜索类型
			jsonObject.put("keywords", keywords);//搜索关键字
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	
	}
	
	private Response.Listener<JSONObject> ShopResponseListener(){

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// The shared ClassifyBean lists are adopted only when both are non-null and
					// both differ from the local lists; otherwise shopcat from the response, if
					// present, is parsed and written back to ClassifyBean. Example: the first
					// response sees empty local lists, so a non-empty shared list from an earlier
					// screen is used and shopcat is ignored.
					if (ClassifyBean.getInstance().getList_name() != null &&  !ClassifyBean.getInstance().getList_name().equals(name_list)
							 && ClassifyBean.getInstance().getList_id() != null  
							&& !ClassifyBean.getInstance().getList_id().equals(id_list)) {
						 name_list = ClassifyBean.getInstance().getList_name();
						 id_list = ClassifyBean.getInstance().getList_id();
						 setRightData();
					} else {
						if (jsonobject.has("shopcat")) {
							id_list = new ArrayList<String>();
							name_list = new ArrayList<String>();

							JSONArray jsonarr_class = jsonobject.getJSONArray("shopcat");
							for (int i = 0; i < jsonarr_class.length(); i++) {
								JSONObject jsonarr_content = (JSONObject) jsonarr_class.get(i);
								id_list.add(jsonarr_content.get("id").toString());
								name_list.add(jsonarr_content.get("name").toString());
							}
						}
						ClassifyBean.getInstance().setList_name(name_list);
						ClassifyBean.getInstance().setList_id(id_list);
						setRightData();
					}
					// Mode BOTH is set first and narrowed to pull-down only below when there is no
					// further page.
					pull_parent.onRefreshComplete();
					pull_parent.setMode(Mode.BOTH);
					mListView.setVisibility(View.VISIBLE);
					TextView tx_message = (TextView)findViewById(R.id.tx_message);
					tx_message.setVisibility(View.GONE);
					
					// Append path for pages after the first: rows are added to the existing list
					// and the current adapter is reused; the early return leaves isFirst false and
					// does not touch the cache.
					if(!isFirst){
						if(jsonobject.has("pageNum")){
							totalpage = Integer.parseInt(jsonobject.get("pageNum").toString());
							// Example: pageNum 3 and page 3 means the last page has arrived, so
							// pull-up is switched off.
							if(totalpage <= page){
								pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
							}
						}else{
							pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
						}
						
						JSONArray jsonarr = jsonobject.getJSONArray("list");
						for (int i = 0; i < jsonarr.length(); i++) {
							Map<String,Object> map = new HashMap<String, Object>();
							JSONObject jsonObj = jsonarr.getJSONObject(i);
							// Every key of the row is copied as a string with optString, so the
							// map holds all fields, including order_hanlde used by the click
							// check.
							Iterator<String> it = jsonObj.keys();
							while (it.hasNext()) {
								String key = it.next();
								String value = jsonObj.optString(key);
								map.put(key, value);
							}
							suroundlist.add(map);
						}
						
						myadapter.setlist(suroundlist);
						mListView.notifyChange();
						myadapter.notifyDataSetChanged();
						mListView.setOnItemClickListener(new CustomListView.MyOnItemClickListener() {

							public void onItemClick(ViewGroup arg0, View arg1, int arg2,  Object arg3) {
								// Opening hours are compared by clock time only: the current hour
								// and minute are turned into text and parsed with the same HH:mm
								// format as start and end, so all three Dates fall on the same
								// day.
								SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HH:mm");
								try {
									Date date_before = dateTimeFormat.parse(suroundlist.get(arg2).get("start_time").toString());
									Date date_after = dateTimeFormat.parse(suroundlist.get(arg2).get("end_time").toString());
									Calendar now = Calendar.getInstance();
									String time = new StringBuilder().append(now.get(Calendar.HOUR_OF_DAY)).append(":").append(now.get(Calendar.MINUTE)).toString();
									Date date_now = dateTimeFormat.parse(time);
									
									// If end is before start the hours wrap past midnight.
									// Example: 22:00 to 06:00 at 23:15 is open because 23:15 is
									// after 22:00. Otherwise now must lie strictly between them:
									// 09:00 to 21:00 at 12:30 is open, but exactly 09:00 is not.
									if (date_after.before(date_before) ? (date_now.before(date_after) || date_now.after(date_before)) : (date_now.before(date_after) && date_now.after(date_before))) {
										Intent intent = new Intent(getActivity(),GoodsListActivity.class);
										intent.putExtra("shop_id",suroundlist.get(arg2).get("userid").toString());
										intent.putExtra("shop_name", suroundlist.get(arg2).get("company").toString());
										intent.putExtra("shopinfo",(Serializable)suroundlist.get(arg2));
										intent.putExtra("isSuround", true);//是附近的商家
										startActivity(intent);
									} else {
										// Outside opening hours a shop whose order_hanlde is "1"
										// still takes orders after the user confirms in the
										// dialog; any other value only shows a toast.
										if("1".equals(suroundlist.get(arg2).get("order_hanlde").toString())){
											Intent intent = new Intent(getActivity(),GoodsListActivity.class);
											intent.putExtra("shop_id",suroundlist.get(arg2).get("userid").toString());
											intent.putExtra("shop_name", suroundlist.get(arg2).get("company").toString());
											intent.putExtra("shopinfo",(Serializable)suroundlist.get(arg2));
											intent.putExtra("isSuround", true);//是附近的商家
											showPropertyDialog("提示","店铺非营业时间，您所下的订单商家会在营业时间中提供服务",intent);
										}else{
											ToastUtils.showToast(getActivity(), "本店休息中，暂不营业");
										}
										
									}
								} catch(Exception e){
									e.printStackTrace();
									showErrortoast();
									pull_parent.onRefreshComplete();
								}
							};
						});

						pull_parent.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

							@Override
							public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
								if(NetWorkUtils.isConnect(getActivity())){
									refrashData(class_id);
								}else{
									showErrortoast();
									pull_parent.onRefreshComplete();
								}
							}

							@Override
							public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
								// After an append, each pull-up asks for the next page while pages
								// remain. Example: pageNum 3 goes 2 then 3, then stops.
								if (totalpage > page) {
									page++;
									// 调用接口请求网络,获取下一页数据
									initShopData();
								} 
							}
						});
						return;
					}
					// First-page path: the list is started again and every cached shop row is
					// deleted, so the cache ends up holding only this first page.
					suroundlist = new ArrayList<Map<String, Object>>();
					DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(SuroundShopsBean.class);
					
					if (jsonobject.has("pageNum")) {
						totalpage = Integer.parseInt(jsonobject.get("pageNum").toString());

						if (totalpage <= page) {
							pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
						}
					} else {
						pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
					}
					if (jsonobject.has("list")) {
						JSONArray jsonarr = jsonobject.getJSONArray("list");
						for (int i = 0; i < jsonarr.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
					
								JSONObject jsonObj = jsonarr.getJSONObject(i);
								Iterator<String> it = jsonObj.keys();
								// Only the 13 keys that initViews reads back are copied into the
								// bean; the map still gets every key.
								SuroundShopsBean bean = new SuroundShopsBean();
								while (it.hasNext()) {
									String key = it.next();
									String value = jsonObj.optString(key);
									if("view_times".equals(key)){
										bean.setView_times(value);
									}
									else if("logo".equals(key)){
										bean.setLogo(value);
									}
									else if("sellerpoints".equals(key)){
										bean.setSellerpoints(value);
									}
									else if("userid".equals(key)){
										bean.setUserid(value);
									}
									else if("addr".equals(key)){
										bean.setAddr(value);
									}
									else if("service_cell".equals(key)){
										bean.setService_cell(value);
									}
									else if("area".equals(key)){
										bean.setArea(value);
									}
									else if("end_time".equals(key)){
										bean.setEnd_time(value);
									}
									else if("company".equals(key)){
										bean.setCompany(value);
									}
									else if("start_time".equals(key)){
										bean.setStart_time(value);
									}
									else if("grade".equals(key)){
										bean.setGrade(value);
									}
									else if("main_pro".equals(key)){
										bean.setMain_pro(value);
									}
									else if("catid".equals(key)){
										bean.setCatid(value);
									}
									map.put(key, value);
								}
								// Each row is saved as soon as it is parsed; a database error here
								// jumps to the outer catch, which hides the list.
								DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(bean);
								suroundlist.add(map);
							}
					}
					// This tx_message is the local view found above (R.id.tx_message), not the
					// field used by the category drawer.
					if (suroundlist.size() == 0) {
						mListView.setVisibility(View.GONE);
						tx_message.setVisibility(View.VISIBLE);
						pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
					}
					myadapter = new SuroundListAdapter(getActivity(), suroundlist);
					mListView.setAdapter(myadapter);
					mListView.setOnItemClickListener(new CustomListView.MyOnItemClickListener() {
						
						public void onItemClick(ViewGroup arg0, View arg1, int arg2, Object arg3) {
							SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HH:mm");
							try {
								Date date_before = dateTimeFormat.parse(suroundlist.get(arg2).get("start_time").toString());
								Date date_after = dateTimeFormat.parse(suroundlist.get(arg2).get("end_time").toString());
								Calendar now = Calendar.getInstance();
								String time = new StringBuilder().append(now.get(Calendar.HOUR_OF_DAY)).append(":").append(now.get(Calendar.MINUTE)).toString();
								Date date_now = dateTimeFormat.parse(time);
								
								if (date_after.before(date_before) ? (date_now.before(date_after) || date_now.after(date_before)) : (date_now.before(date_after) && date_now.after(date_before))) {
									Intent intent = new Intent(getActivity(),GoodsListActivity.class);
									intent.putExtra("shop_id",suroundlist.get(arg2).get("userid").toString());
									intent.putExtra("shop_name", suroundlist.get(arg2).get("company").toString());
									intent.putExtra("shopinfo",(Serializable)suroundlist.get(arg2));
									intent.putExtra("isSuround", true);//是附近的商家
									startActivity(intent);
								}else{
									if("1".equals(suroundlist.get(arg2).get("order_hanlde").toString())){
										Intent intent = new Intent(getActivity(),GoodsListActivity.class);
										intent.putExtra("shop_id",suroundlist.get(arg2).get("userid").toString());
										intent.putExtra("shop_name", suroundlist.get(arg2).get("company").toString());
										intent.putExtra("shopinfo",(Serializable)suroundlist.get(arg2));
										intent.putExtra("isSuround", true);//是附近的商家
										showPropertyDialog("提示","店铺非营业时间，您所下的订单商家会在营业时间中提供服务",intent);
									}else{
										ToastUtils.showToast(getActivity(), "本店休息中，暂不营业");
									}
								}
							} catch(Exception e){
								e.printStackTrace();
								showErrortoast();
								pull_parent.onRefreshComplete();
							}
						};
					});

					pull_parent.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
							if(NetWorkUtils.isConnect(getActivity())){
								refrashData(class_id);
							}else{
								showErrortoast();
								pull_parent.onRefreshComplete();
							}
						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
							// On the first page the pull-up handler only moves from page 1 to 2;
							// after that response the append path installs the listener that keeps
							// paging.
							if (totalpage > 1) 
							{
								if (page == 1) 
								{
									page++;
									// 调用接口请求网络,获取下一页数据
									initShopData();
								}
							}
						}
					});

					// Set only after the first page has been fully bound, so the next response
					// (page 2 or later) takes the append path.
					isFirst = false;
				} catch (Exception e) {
					((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);	
					mListView.setVisibility(View.GONE);
					showErrortoast();
					e.printStackTrace();
				}
			}
		};

	}


	/**
	 * The dialog is built once and reused; its width is the device width from AbViewUtil minus
	 * dip2px of 80, and the layout params are recreated to match the root view's layout type.
	 */
	public void showPropertyDialog(String title,String content, final Intent intent) {
		if (propertyDialog == null) {
			int width = AbViewUtil.getDeviceWH(getActivity())[0] - AbViewUtil.dip2px(getActivity(), 80);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_meg_confirm, null);
			propertyDialog = new Dialog(getActivity(), R.style.loading_dialog);
			propertyDialog.setCancelable(true);
			propertyDialog.setCanceledOnTouchOutside(false);
			LayoutParams layoutParam = view.getLayoutParams();
			if (layoutParam != null)
				layoutParam.width = width;
			if (view instanceof LinearLayout) {
				layoutParam = new LinearLayout.LayoutParams(width,LayoutParams.FILL_PARENT);
			} else if (view instanceof RelativeLayout) {
				layoutParam = new RelativeLayout.LayoutParams(width,LayoutParams.FILL_PARENT);
			} else if (view instanceof TableLayout) {
				layoutParam = new TableLayout.LayoutParams(width,LayoutParams.FILL_PARENT);
			} else if (view instanceof ViewGroup) {
				layoutParam = new LayoutParams(width,
						LayoutParams.FILL_PARENT);
			}
			propertyDialog.setContentView(view, layoutParam);
				
		}
		//初始化控件
		TextView tv_msg_title = (TextView) propertyDialog.findViewById(R.id.tv_msg_title);
		TextView tv_msg_content = (TextView) propertyDialog.findViewById(R.id.tv_msg_content);
		Button btn_msg_cancel = (Button) propertyDialog.findViewById(R.id.btn_msg_cancel);
		tv_msg_title.setText(title);
		tv_msg_content.setText(content);
		Button btn_msg_confirm = (Button) propertyDialog.findViewById(R.id.btn_msg_confirm);
		tv_msg_title.setText(title);
		tv_msg_content.setText(content);
		//取消按钮
		btn_msg_cancel.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				propertyDialog.dismiss();
			}
		});
		
		// Both buttons are given new listeners on every call, so confirm always starts the intent
		// from the latest call, then closes the dialog.
		btn_msg_confirm.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
							startActivity(intent);
							propertyDialog.dismiss();
					}
				});
		
		// show is skipped while the dialog is already visible, but the text and buttons above have
		// already been updated.
		if (!propertyDialog.isShowing()) {
			propertyDialog.show();
		}	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets paging state, matching what refrashData does before a new query.
		isFirst = true;
		page = 1;
		totalpage = 0;
	}
	
	/**
	 * Opens HasClosePointWebViewActivity with the given address in the "url" extra.
	 */
	private void TarnslateToAdvtisingActivity(String url){
		Intent intent = new Intent(getActivity(),
				HasClosePointWebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		case R.id.tx_top_right:
			// The category drawer lives on the right edge; the top-right text toggles it.
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
			}
			break;
			
		// Each sort button keeps the current category and reloads from page 1 with the new sort
		// value.
		case R.id.radio_popularity:
			sort = 3;
			refrashData(class_id);
			break;
		case R.id.radio_new:
			sort = 2;
			refrashData(class_id);
			break;
		case R.id.radio_all:
			sort = 1;
			refrashData(class_id);
			break;
		case R.id.radio_praise:
			sort = 4;
			refrashData(class_id);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the category list from ClassifyBean when it has at least one name, otherwise hides it
	 * and shows the tx_nodata_message text.
	 */
	private void setRightData() {
		classListView.setVisibility(View.VISIBLE);
		tx_message.setVisibility(View.GONE);
		if (ClassifyBean.getInstance().getList_name() != null  
			&& ClassifyBean.getInstance().getList_name().size() >= 1) {
			adapter = new ClassListAdapter(getActivity(), ClassifyBean.getInstance().getList_name(),correctpos_left);
			classListView.setAdapter(adapter);
			classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// The chosen row index selects the id at the same index in ClassifyBean's id
					// list, so the name and id lists must stay the same length and in the same
					// order.
					correctpos_left = arg2;
					String id = ClassifyBean.getInstance().getList_id().get(arg2);
					refrashData(id);
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) 
					{
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
					}

				}
			});
		} else {
			classListView.setVisibility(View.GONE);
			tx_message.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Clears every child of the viewGroup container; it does nothing before initViews has run.
	 */
	private void resetRemoveView() {
		if (group != null) {
			group.removeAllViews();
		}
		
	}

}
