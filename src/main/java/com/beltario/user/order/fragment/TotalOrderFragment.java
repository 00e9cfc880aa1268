/*
 * Shows the signed-in user's orders in a pull-to-refresh list, first from a locally cached server
 * response and then from a POST to the shop server's order search endpoint. onCreateView reuses
 * one inflated view and shows the cache, and onResume resets paging and asks for page 1 when a
 * network is available. Every response goes through responseOrderListener. The first page replaces
 * the list and the cache through initAdapter, and later pages are appended. The fields isFirst,
 * page and totalnum hold the shared paging state: each reload path sets them to true, 1 and 0
 * before RequestServer, and the error listener steps page back after a failed later page.
 */
package com.beltario.user.order.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.order.OrderTransactJSON;
import com.beltario.user.order.Vo.OrderVo;
import com.beltario.user.order.adapter.TotalOrderAdapter;
import com.beltario.user.util.AnalysisOrderUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalOrderFragment extends UserVolleyBaseFragment implements
		OnClickListener {

	private static final String TAG = TotalOrderFragment.class.getName();

	/**
	 * 布局容器
	 */
	private View view;

	/**
	 * 订单列表
	 */
	private PullToRefreshListView orderListView;

	/**
	 * 无数据显示View
	 */
	private TextView noDataTv;

	/**
	 * 订单列表数据
	 */
	private ArrayList<OrderVo> orderDataList;

	/**
	 * 订单列表适配器
	 */
	private TotalOrderAdapter adapter;

	/**
	 * 布局加载器
	 */
	private LayoutInflater inflater;

	/**
	 * Shared instance handed out by getInstant; onDestroy clears it only when the destroyed
	 * fragment is the one held, so the next getInstant builds a fresh fragment.
	 */
	private static TotalOrderFragment tof;

	/**
	 * Returns one shared instance, created when none is held and reused by later calls.
	 */
	public static TotalOrderFragment getInstant() {
		if (tof == null) {
			tof = new TotalOrderFragment();
		}
		return tof;
	}

	/**
	 * 是否第一次加载
	 */
	private boolean isFirst = true;

	/**
	 * 分页总数目
	 */
	private int totalnum = 0;

	/**
	 * 页码
	 */
	private int page = 1;

	/**
	 * 订单类型
	 */
	private String orderStatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The view survives repeated onCreateView calls and is inflated only the first time.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_collect_commodity, null);
		}

		// A kept view may still sit in its previous parent, and Android refuses to add a view that
		// already has a parent, so that parent's children are removed before the view is returned
		// again.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}

		// initView runs on every call, so the adapter is recreated and orderStatus goes back to
		// "all"; a status set through receiveOrderCatAndStatus is lost when the view is rebuilt.
		initView();
		getDataFromCache();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paging is reset on every resume, so page 1 from the server replaces whatever the cache
		// or earlier pages showed.
		initPageData();
		getData();
	}

	private void initPageData() {
		isFirst = true;
		page = 1;
		totalnum = 0;
	}

	/**
	 * Without a connection nothing is requested and the cached rows stay on screen.
	 */
	private void getData() {
		if (NetWorkUtils.isConnect(getActivity())) {
			RequestServer();
		}
	}

	private void initView() {
		orderStatus = "all";
		orderListView = (PullToRefreshListView) view
				.findViewById(R.id.ll_order_list);
		noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
		adapter = new TotalOrderAdapter(getActivity());
	}

	/**
	 * @Description: 接收订单状态并重新加载
	 * @param: @param orderStatus
	 * @return: void
	 */
	public void receiveOrderCatAndStatus(String orderStatus) {
		this.orderStatus = orderStatus;
		isFirst = true;
		page = 1;
		totalnum = 0;
		getData();
	}

	/**
	 * Same reset and request as initData, but when offline it leaves the refresh indicator alone.
	 */
	public void RefreshUI() {
		isFirst = true;
		page = 1;
		totalnum = 0;
		if (NetWorkUtils.isConnect(getActivity())) {
			RequestServer();
		}
	}

	/**
	 * @Description: 显示或者隐藏选择框(单选和全选)
	 * @return: void
	 */
	public void showOrDismissCheckBox() {
		// Only redraws the rows; adapter exists only after initView, so calling this before
		// onCreateView fails on a null adapter.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 获取缓存订单数据
	 */
	private void getDataFromCache() {
		// initAdapter deletes all cached rows before saving one, so normally at most one row
		// exists and only the first is read.
		List<OrderTransactJSON> findAllList = null;
		try {
			findAllList = DataBaseHelper.getInstance().getDbUtilsInstance(
					getActivity())
					.findAll(OrderTransactJSON.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		JSONObject jsonobject = null;
		if (findAllList != null && findAllList.size() > 0) {
			// If the stored text is not valid JSON, jsonobject stays null and initAdapter receives
			// null, which also keeps it from rewriting the cache.
			try {
				jsonobject = new JSONObject(findAllList.get(0)
						.getTransactJSON().toString());
			} catch (JSONException e) {
			}
			initAdapter(jsonobject);
		}
		// Ends the refresh indicator whether or not a cache existed.
		orderListView.onRefreshComplete();
	}

	/**
	 * 初始化请求数据
	 */
	private void initData() {
		isFirst = true;
		page = 1;
		totalnum = 0;
		// Offline, no listener will run, so the pull-down must end its own refresh animation.
		if (NetWorkUtils.isConnect(getActivity())) {
			RequestServer();
		} else {
			orderListView.onRefreshComplete();
		}
	}

	/**
	 * 刷新监听器
	 */
	private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			initData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Loads another page only while pages remain: with totalnum 3 and page 2, page becomes
			// 3 and is requested; at page 3 nothing happens. page is raised before the request
			// because getOrderListInfo reads it, and errorListener lowers it again on failure.
			if (totalnum > page) {
				// 判断网络连接，有网络请求服务器
				if (NetWorkUtils.isConnect(getActivity())) {
					page++;
					RequestServer();
				} else {
					orderListView.onRefreshComplete();
				}
			}
		}
	};

	/**
	 * 请求服务器获得订单数据
	 */
	private void RequestServer() {
		StringBuffer sbf = new StringBuffer();
		// Base URL, a colon, the port, then the fixed order_search path; getJSONObjectByGet builds
		// the same address.
		sbf.append(UrlConstants.getShopServerUrl())
				.append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=order&s=order_search&version=3.0");
		// The body is built here, so page and orderStatus must be set before this call.
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf
				.toString(), getOrderListInfo(), responseOrderListener(),
				errorListener()));
	}

	/**
	 * @Description: 组装订单列表请求参数
	 * @return: JSONObject
	 */
	private JSONObject getOrderListInfo() {
		// user is the stored registerMobile value; order_status is the same value later passed to
		// AnalysisOrderUtil for parsing.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("act", "list");
			jsonObject.put("user", Tools.getValue("registerMobile"));
			jsonObject.put("page", page);
			jsonObject.put("order_status", orderStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a failed later page is rolled back, for example page 3 back to 2 so the
				// next pull-up asks for 3 again; a first load keeps page 1.
				if (!isFirst && page > 1) {
					page--;
				}
				showErrortoast();
				dismissdialog();
				orderListView.onRefreshComplete();
			}
		};
	}

	/**
	 * 处理订单数据
	 */
	private Response.Listener<JSONObject> responseOrderListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------全部订单列表------" + jsonobject);
				try {
					// The indicator is ended before parsing so it stops even when parsing throws
					// and the outer catch swallows the error.
					orderListView.onRefreshComplete();
					// 数据加载成功
					if (jsonobject.has("result")
							&& "0".equals(jsonobject.getString("result"))) {
						// Pull-up is enabled first and reduced to pull-down only once the last
						// page is reached, e.g. pageNum 1 with page 1.
						orderListView.setMode(Mode.BOTH);
						// 如果是第一次加载
						if (isFirst) {
							// 解析出所取得总页数
							try {
								// If pageNum is missing or not a number, totalnum keeps its reset
								// value 0, so totalnum <= page and pull-up is turned off.
								totalnum = Integer.parseInt(jsonobject.get(
										"pageNum").toString());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (totalnum <= page) {
								orderListView
										.setMode(Mode.PULL_DOWN_TO_REFRESH);
							}
							initAdapter(jsonobject);
							isFirst = false;
						} else {
							try {
								// A missing "list" makes getJSONArray throw, caught below with no
								// view change; an empty list hides the whole list, including pages
								// already shown.
								if (jsonobject.toString().length() != 0
										&& jsonobject.getJSONArray("list")
												.length() != 0) {
									// 解析出所取得总页数
									try {
										totalnum = Integer.parseInt(jsonobject
												.get("pageNum").toString());
									} catch (NumberFormatException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (totalnum <= page) {
										orderListView
												.setMode(Mode.PULL_DOWN_TO_REFRESH);
									}
									noDataTv.setVisibility(View.GONE);
									orderListView.setVisibility(View.VISIBLE);
									ArrayList<OrderVo> orderList = AnalysisOrderUtil
											.analysisOrder(jsonobject,
													orderStatus);
									// Appends to the rows initAdapter built from the first page.
									orderDataList.addAll(orderList);
									adapter.notifyDataSetChanged();
									orderListView
											.setOnRefreshListener(refreshListener);
								} else {
									orderListView.setVisibility(View.GONE);
									noDataTv.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						ToastUtils.showToast(getActivity(), jsonobject.optString("message"));
						orderListView.setVisibility(View.GONE);
						noDataTv.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * 初始化Adapter
	 */
	private void initAdapter(JSONObject jsonobject) {
		// Called from both the cache and the network path, so loading the cache rewrites the same
		// content back into it.
		orderDataList = AnalysisOrderUtil.analysisOrder(jsonobject,
				orderStatus);
		if (orderDataList.size() > 0) {
			// 显示UI
			VisibleUI();
			// 添加数据监听器
			orderListView.setOnRefreshListener(refreshListener);
			adapter.setOrderDataList(orderDataList);
			orderListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			// 隐藏UI
			GoneUI();
		}

		if(jsonobject != null){
			try {
				// Old rows are deleted before saving so the cache always holds only the latest
				// first-page response.
				DataBaseHelper.getInstance().getDbUtilsInstance(getActivity())
						.deleteAll(OrderTransactJSON.class);
				OrderTransactJSON json = new OrderTransactJSON();
				json.setTransactJSON(jsonobject.toString());
				DataBaseHelper.getInstance().getDbUtilsInstance(getActivity())
						.save(json);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示数据UI
	 */
	private void VisibleUI() {
		noDataTv.setVisibility(View.GONE);
		orderListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏数据UI
	 */
	private void GoneUI() {
		orderListView.setVisibility(View.GONE);
		noDataTv.setVisibility(View.VISIBLE);
		noDataTv.setText(getResources().getString(R.string.no_data_for_order));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		view = null;
		if (tof == this) {
			tof = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * @Description: 以POST方式同步请求订单数据并打印结果
	 * @return: 始终返回null
	 */
	public JSONObject getJSONObjectByGet() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=order&s=order_search&version=3.0");
		HttpPost httpRequest = new HttpPost(sbf.toString());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("act", "list"));
		params.add(new BasicNameValuePair("user", Tools
				.getValue("registerMobile")));
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("order_status", orderStatus));
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
			httpRequest.setEntity(httpentity);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				System.out.println("----------strResult" + strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
