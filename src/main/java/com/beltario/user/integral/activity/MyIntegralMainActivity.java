/*
 * Shows the user's points, level and a paged grid of exchangeable goods. It first draws a cached
 * copy of the last first-page response from the local database, then loads from the network.
 * onResume posts a delayed message to the handler, which, when connected, resets the list and
 * paging state and calls initdata. Every response, cached or from the network, goes through
 * refreshUI, which appends items, switches pull-up paging on or off, and on a first page builds
 * the adapter and rewrites the cache. Pulling up requests the next page into the same list, so
 * pages accumulate. The navigation rows open the shop, exchanged records, rules page and points
 * detail.
 */
package com.beltario.user.integral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.HasTitleWebViewActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.integral.adapter.IntegralExchangeGoodsAdapter;
import com.beltario.user.integral.vo.MyIntegralMainBean;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的积分主页面
 * 
 */
public class MyIntegralMainActivity extends UserVolleyBaseActivity 
		implements View.OnClickListener{
	private TextView tx_welcome;//欢迎您
	private TextView tx_mypoint;//我的积分
	private TextView tx_level;//当前级别
	private CustomGridView grid_goods;//商品
	private RelativeLayout re_shop;//积分商城
	private RelativeLayout re_exchanged;//已兑换商品
	private RelativeLayout re_integral_rules;//积分规则
	private RelativeLayout re_integral_list;//积分明细
	private ImageView img_back;//返回按钮
	private PullToRefreshScrollView pull_integral;//拉动刷新的控件
	
	private IntegralExchangeGoodsAdapter myadapter ;
	/**
	 * Shared by the adapter and the item click handler. The handler swaps in a new list on each
	 * reload.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Page last requested, starting at 1. totalpage holds the server's total page count.
	 */
	private int page = 1;
	private int totalpage = 0;
	/**
	 * True until the first response after a reset is handled. It decides between building a new
	 * adapter (and writing the cache) and just notifying the existing one.
	 */
	private boolean isFirst = true;
	
	/**
	 * Only the first cached row is ever read.
	 */
	private List<MyIntegralMainBean> myIntegralMainBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myintegralmain);
		grid_goods = (CustomGridView) findViewById(R.id.grid_goods);
		
		tx_welcome = (TextView) findViewById(R.id.tx_welcome);
		tx_mypoint = (TextView) findViewById(R.id.tx_mypoint);
		tx_level = (TextView) findViewById(R.id.tx_level);
		
		img_back = (ImageView) findViewById(R.id.img_back);
		re_shop = (RelativeLayout) findViewById(R.id.re_shop);
		re_exchanged = (RelativeLayout) findViewById(R.id.re_exchanged);
		re_integral_rules = (RelativeLayout) findViewById(R.id.re_integral_rules);
		re_integral_list = (RelativeLayout) findViewById(R.id.re_integral_list);
		
		pull_integral = (PullToRefreshScrollView) findViewById(R.id.pull_integral);
		
		re_shop.setOnClickListener(this);
		re_exchanged.setOnClickListener(this);
		img_back.setOnClickListener(this);
		re_integral_rules.setOnClickListener(this);
		re_integral_list.setOnClickListener(this);
		
		// 初始化数据
		list = new ArrayList<Map<String, Object>>();
		// Only the cached copy is drawn here. The network load waits for the handler message
		// posted in onResume.
		initCacheData();

	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Every resume, including returning from the screens this one opens, reloads from page 1
		// after 600 ms. msg.what is not inspected.
		handler.sendEmptyMessageDelayed(0, 600);

	}
	/**
	 * A DbException leaves the field null, so nothing is drawn. A cached render runs with isFirst
	 * still true, so it creates an adapter and writes the same data back to the cache.
	 */
	private void initCacheData(){
		try {
			myIntegralMainBean = DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(MyIntegralMainBean.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if(myIntegralMainBean!=null&&myIntegralMainBean.size()>0){
				try {
					refreshUI(new JSONObject(myIntegralMainBean.get(0).getData()));
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * 请求网络
	 */
	private void initdata() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(UrlConstants.getShopPrefixAndPortUrl());
		stringBuffer.append("/appInterface.php?m=points&s=points&version=3.0");
		// On a network error the grid is hidden and the message view shown, even if cached goods
		// were already displayed.
		JsonObjectRequest lawmessageJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, stringBuffer.toString(), getSystemMessageParams(), LawmessageResponseListener(), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				showErrortoast();
				grid_goods.setVisibility(View.GONE);
				((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
			}
		});
		executeRequest(lawmessageJsonObjectRequest);
	}

	private JSONObject getSystemMessageParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("uname", String.valueOf(Tools.getValue("registerMobile")));
			jsonObject.put("service_cell", Tools.getValue("smallCommunityCode"));
			// Sends the page currently being requested, as a string.
			jsonObject.put("page", String.valueOf(page));
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	private Response.Listener<JSONObject> LawmessageResponseListener() {
		return  new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println(jsonobject.toString());
				try {
					refreshUI(jsonobject);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		};
	}
	/**
	 * 刷新UI
	 * @param jsonobject
	 * @throws DbException
	 */
	private void refreshUI(final JSONObject jsonobject) throws DbException{
		try {
			// Runs for both cached and network data.
			dismissdialog();
			if(jsonobject.has("result")&&"0".equals(jsonobject.optString("result"))){
				// Ends any pull in progress and allows pull-up paging only.
				pull_integral.onRefreshComplete();
				pull_integral.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				
				if(AbStrUtil.isEmpty(Tools.getValue("nickName"))){
					tx_welcome.setText(getString(R.string.str_integral_welcome_1));
				}else{
					tx_welcome.setText(getString(R.string.str_integral_welcome_2)+Tools.getValue("nickName"));
				}
				if(jsonobject.has("points")){
					tx_mypoint.setText(jsonobject.getString("points"));
				}
				if(jsonobject.has("lv")){
					tx_level.setText(jsonobject.getString("lv"));
				}
				if(jsonobject.toString().length()!=0&&jsonobject.has("list")){
					// The response's "page" field is the total page count. If it is missing or not
					// a number, parseInt throws, and the outer catch hides the grid.
					totalpage = Integer.parseInt(jsonobject.get("page").toString());
					// For example, page 2 with totalpage 2 disables pulling. Page 1 with totalpage
					// 3 keeps pull-up on.
					if(totalpage<=page){			//当前页码>=总页数时，禁止刷新
						pull_integral.setMode(PullToRefreshBase.Mode.DISABLED);
					}
					JSONArray jsonarr = jsonobject.getJSONArray("list");
					// Each item is flattened into a map of strings through getString, so numeric
					// values arrive as text. The click handler reads the "id" key.
					for (int i = 0; i < jsonarr.length(); i++) {
						Map<String,Object> map = new HashMap<String,Object>();
						JSONObject jsonObj = jsonarr.getJSONObject(i);
						Iterator<String> it = jsonObj.keys();
						while (it.hasNext()) {
							String key = it.next();
							String value =  jsonObj.getString(key);
							map.put(key, value);
						}
						list.add(map);
					}
					// Re-registered on every response. Pull-down does nothing. Pull-up requests
					// the next page only while totalpage exceeds page, so the last page sends no
					// request.
					pull_integral.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
						@Override
						public void onPullDownToRefresh(PullToRefreshBase refreshView) {		// 下拉刷新
						}
						@Override
						public void onPullUpToRefresh(PullToRefreshBase refreshView) {		// 上拉加载下一页
							if(totalpage>page){
								page++;
								initdata();
							}
						}
					});
				}else{
					grid_goods.setVisibility(View.GONE);
					((TextView) findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
				}
				// The first response binds a new adapter to list. Later pages hand the same, now
				// longer list back and refresh it.
				if(isFirst){
					isFirst=false;
					myadapter = new IntegralExchangeGoodsAdapter(mContext,list);
					grid_goods.setAdapter(myadapter);
					
					// The cache is replaced only when the first page has items. All rows are
					// deleted first and the new one is saved only if the table is empty, so at
					// most one row is kept.
					if(list.size()>0){
						DataBaseHelper.getInstance()
						.getDbUtilsInstance(mContext)
						.deleteAll(
								MyIntegralMainBean.class);
						MyIntegralMainBean vo = new MyIntegralMainBean();
						vo.setData(jsonobject.toString());
						List<MyIntegralMainBean>vos = DataBaseHelper.getInstance()
								.getDbUtilsInstance(mContext)
								.findAll(MyIntegralMainBean.class);
						if(vos==null||DataBaseHelper.getInstance()
								.getDbUtilsInstance(mContext)
								.findAll(MyIntegralMainBean.class).size()==0){
							DataBaseHelper.getInstance()
							.getDbUtilsInstance(mContext)
							.save(vo);
						}
					}else{
						grid_goods.setVisibility(View.GONE);
						((TextView) findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
					}
				}else{
					myadapter.setlist(list);
					myadapter.notifyDataSetChanged();
				}
				/** 设置列表点击事件 */
				grid_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						if(list.size()>0){
							Intent intent = new Intent(mContext,IntegralExchangeDetailActivity.class);
							intent.putExtra("id", list.get(position).get("id").toString());
							intent.putExtra("points", jsonobject.optString("points"));//我的积分
							startActivity(intent);
						}
					}
				});
			}else{
				// Prefers a non-empty server message, otherwise falls back to the generic error
				// toast. Either way the grid is hidden.
				if(jsonobject.has("message")&&jsonobject.optString("message").length()>0){
					ToastUtils.showToast(mContext, jsonobject.optString("message"));
					grid_goods.setVisibility(View.GONE);
					((TextView) findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
				}else{
					showErrortoast();
					grid_goods.setVisibility(View.GONE);
					((TextView) findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// Any JSON, parsing or database failure ends with the grid hidden and the message view
			// shown.
			e.printStackTrace();
			grid_goods.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		// One Intent is reused per click. The rules and detail rows open through
		// enterAtivityNotFinish, while the shop and exchanged rows use startActivity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		case R.id.re_shop:
			intent.setClass(mContext, IntegralExchangeActivity.class);
			startActivity(intent);
			break;
		case R.id.re_exchanged:
			intent.setClass(mContext, IntegralChangeRecordsActivity.class);
			startActivity(intent);
			break;
		case R.id.re_integral_rules:
			intent.setClass(mContext, HasTitleWebViewActivity.class);
			intent.putExtra("type","积分规则");
			intent.putExtra("url",UrlConstants.getShopPrefixAndPortUrl()+"/?temp=wap&m=points&s=admin_points_rule");
			enterAtivityNotFinish(intent);
			break;
		case R.id.re_integral_list:
			intent.setClass(mContext, IntegralDetailListActivity.class);
			enterAtivityNotFinish(intent);
			break;
		}
	}
	/**
	*页面恢复后延迟收到的消息，联网时从第一页重新加载数据
	**/
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(NetWorkUtils.isConnect(mContext)){
				// A fresh list rather than clearing the old one. With isFirst true, the next
				// response binds a new adapter to it.
				list = new ArrayList<Map<String,Object>>();
				page=1;
				totalpage=0;
				isFirst = true;
				initdata();
			}
		};
	};
}
