/*
 * Shows a paged list of after-sale and refund records for the user whose phone is stored under
 * "registerMobile", filtered by an order status that defaults to "all". Each load first fills the
 * list from database rows matching that phone and status, then, when the network is up, posts a
 * search request; the reply replaces the list on a first page and appends to it on later pages.
 * Pull-down refetches page one, and pull-up asks for the next page while the server's page count
 * exceeds the current page. The isFirst, page and totalnum fields are shared by these callbacks
 * and are reset together before every fresh first-page load.
 */
package com.beltario.user.order.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.order.RefundDetailActivity;
import com.beltario.user.order.Vo.AfterSaleVo;
import com.beltario.user.order.adapter.RefundProductDetailAdapter;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AnalysisOrderUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ScrollViewIncludeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterSaleFragment extends UserVolleyBaseFragment {

	/**
	 * Shared instance handed out by getInstant; onDestroy clears it only while it still points at
	 * this fragment, so the next getInstant call builds a new one.
	 */
	private static AfterSaleFragment cachedInstance;
	private LayoutInflater inflater;
	/** 售后列表刷新 */
	private PullToRefreshListView orderListView;
	/** 无数据 */
	private TextView noDataTv;

	/** 售后列表数据 */
	private ArrayList<AfterSaleVo> afterSaleData;
	/** 是否第一次查询数据 */
	private boolean isFirst = true;
	/** 总页数 */
	private int totalnum = 0;
	/** 申请请求的第几页 */
	private int page = 1;
	/**
	 * Replaced by a new adapter each time data arrives, so showOrDismissCheckBox refreshes only
	 * the latest one; it stays null until a cache hit or a server reply binds one.
	 */
	private AfterSaleAdapter adapter;
	/** 订单状态，默认为all,全部 */
	private String orderStatus;
	/**
	 * Root view kept across onCreateView calls so the layout is inflated once; onDestroy nulls it.
	 */
	private View view;

	/**
	 * Returns one shared instance, creating it when none is held.
	 */
	public static AfterSaleFragment getInstant() {
		if (cachedInstance == null) {
			cachedInstance = new AfterSaleFragment();
		}
		return cachedInstance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MobclickAgent.onEvent(getActivity(), "refundCustomerService");
		this.inflater = inflater;
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_collect_commodity, null);
		}
		// A reused root may still sit in its old container, and Android rejects adding a view that
		// already has a parent, so the old parent's children are removed first.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		// A fresh list for each created view keeps rows from an earlier view from piling up.
		afterSaleData = new ArrayList<AfterSaleVo>();
		// initView must run before getData, because the cache step writes to orderListView and
		// noDataTv; it also resets orderStatus to "all".
		initView();
		initPageData();
		getData();
		return view;
	}

	/**
	 * page data
	 */
	private void initPageData() {
		isFirst = true;
		page = 1;
		totalnum = 0;
	}

	private void initView() {
		orderStatus = "all";
		orderListView = (PullToRefreshListView) view
				.findViewById(R.id.ll_order_list);
		noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
	}

	/**
	 * 根据接收到的OrderCatAndStatus，重新请求网络数据
	 */
	public void receiveOrderCatAndStatus(String orderStatus) {
		// Same reset as initPageData, so the reply is handled as a first page and replaces the
		// list rather than appending.
		this.orderStatus = orderStatus;
		isFirst = true;
		page = 1;
		totalnum = 0;
		getData();
	}

	/**
	 * 优先使用缓存
	 */
	private void getData() {
		// The cache is read first so stored rows show even offline; a later server reply
		// overwrites them.
		getDataFromCache();
		if (NetWorkUtils.isConnect(getActivity())) {
			RequestServer();
		}
	}

	/**
	 * 从缓存获取数据
	 */
	@SuppressWarnings("unchecked")
	private void getDataFromCache() {
		String userPhone = Tools.getValue("registerMobile");
		List<AfterSaleVo> findAllList = null;
		try {
			findAllList = DataBaseHelper.getInstance()
					.getDbUtilsInstance(getActivity())
					.findAll(AfterSaleVo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The cache is used only when its first row belongs to the current phone, and then only
		// rows with the current status are kept; for example, 5 cached rows of which 2 have status
		// "all" show 2 items.
		if (findAllList != null && findAllList.size() > 0) {
			if (findAllList.get(0).getUserPhone().equals(userPhone)) {
				afterSaleData.removeAll(afterSaleData);
				for (int i = 0; i < findAllList.size(); i++) {
					if (findAllList.get(i).getOrderStatus().equals(orderStatus)) {
						afterSaleData.add(findAllList.get(i));
					}
				}
				noDataTv.setVisibility(View.GONE);
				orderListView.setVisibility(View.VISIBLE);
				adapter = new AfterSaleAdapter(getActivity(), afterSaleData);
				orderListView.setAdapter(adapter);
				orderListView.setOnRefreshListener(refreshListener2);
			}
		}
		// Runs whether or not the cache matched, so any refresh animation still in progress is
		// ended.
		orderListView.onRefreshComplete();
	}

	/**
	 * 第一次或下拉刷新数据
	 */
	private void initData() {
		// Offline, the spinner is stopped here at once, because no request callback will stop it.
		isFirst = true;
		page = 1;
		totalnum = 0;
		if (NetWorkUtils.isConnect(getActivity())) {
			RequestServer();
		} else {
			orderListView.onRefreshComplete();
		}
	}

	PullToRefreshBase.OnRefreshListener2 refreshListener2 = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			initData();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// With totalnum 3 and page 2, page becomes 3 and is requested; at page 3 the spinner
			// just stops.
			if (totalnum > page && NetWorkUtils.isConnect(getActivity())) {
				page++;
				RequestServer();
			} else {
				orderListView.onRefreshComplete();
			}
		}

	};

	/**
	 * Redraws the current rows; it needs an adapter to have been bound already.
	 */
	public void showOrDismissCheckBox() {
		adapter.notifyDataSetChanged();
	}

	public void RequestServer() {
		// The URL is built from the server host and port plus a fixed query. The body is built now
		// from page and orderStatus, so both must be set before this call.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=order&s=order_return_search&version=3.0");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf
				.toString(), getOrderListInfo(), responseOrderListener(),
				errorListener()));
	}

	public JSONObject getOrderListInfo() {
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
				showErrortoast();
				dismissdialog();
				// Undoes the pull-up increment so a retry asks for the same page, for example page
				// 3 fails and page goes back to 2; first-page loads stay at 1.
				if (!isFirst && page > 1) {
					page--;
				}
				orderListView.onRefreshComplete();
			}
		};
	}

	private Response.Listener<JSONObject> responseOrderListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------退款/售后列表------" + jsonobject);
				try {
					// Stopped first so the spinner ends on every branch, including the early
					// return below.
					orderListView.onRefreshComplete();
					if (jsonobject.has("result")
							&& "0".equals(jsonobject.optString("result"))) {
						// Both pull directions are enabled, then narrowed to pull-down only once
						// the last page has been reached.
						orderListView.setMode(PullToRefreshBase.Mode.BOTH);
						// On a first page the page count is read and initAdapter replaces the
						// list; clearing isFirst makes later replies append.
						if (isFirst) {
							try {
								// If pageNum is missing or not a number, totalnum keeps its reset
								// value 0, and since 0 <= page pull-up is then turned off.
								totalnum = Integer.parseInt(jsonobject.get(
										"pageNum").toString());
							} catch (NumberFormatException e1) {
								e1.printStackTrace();
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							if (totalnum <= page) {
								orderListView
										.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							}
							initAdapter(jsonobject);
							isFirst = false;
						} else {
							try {
								// An empty list on a later page swaps in the no-data text and
								// returns before the page count or adapter is touched.
								if (jsonobject.toString().length() == 0
										|| jsonobject.getJSONArray("list")
												.length() == 0) {
									orderListView.setVisibility(View.GONE);
									noDataTv.setVisibility(View.VISIBLE);
									return;
								}
								try {
									totalnum = Integer.parseInt(jsonobject.get(
											"pageNum").toString());
								} catch (NumberFormatException e1) {
									e1.printStackTrace();
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								if (totalnum <= page) {
									orderListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
								}
								noDataTv.setVisibility(View.GONE);
								orderListView.setVisibility(View.VISIBLE);
								// Parsed rows are appended to the list already shown, and a new
								// adapter over the grown list is installed in place of the old
								// one.
								ArrayList<AfterSaleVo> orderList = AnalysisOrderUtil
										.analysisAfterSale(jsonobject,
												orderStatus);
								afterSaleData.addAll(orderList);
								adapter = new AfterSaleAdapter(getActivity(),
										afterSaleData);
								orderListView.setAdapter(adapter);
								orderListView
										.setOnRefreshListener(refreshListener2);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						// Any result other than "0" shows the server's message and the empty view.
						ToastUtils.showToast(getActivity(),
								jsonobject.optString("message"));
						orderListView.setVisibility(View.GONE);
						noDataTv.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 初始化adapter
	 */
	private void initAdapter(JSONObject jsonobject) {
		// A pageNum of "0" means the server has no records, so the empty message is shown in place
		// of the list.
		if (jsonobject.has("pageNum")
				&& "0".equals(jsonobject.optString("pageNum"))) {
			GoneUI();
		} else {
			VisibleUI();
		}
		try {
			// The list object is replaced rather than cleared, which drops rows loaded from the
			// cache; if parsing throws, the previous list stays and is bound again.
			afterSaleData = AnalysisOrderUtil.analysisAfterSale(jsonobject, orderStatus);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (afterSaleData != null) {
			adapter = new AfterSaleAdapter(getActivity(), afterSaleData);
			orderListView.setAdapter(adapter);
			orderListView.setOnRefreshListener(refreshListener2);
		}
	}

	/**
	 * 显示界面
	 */
	private void VisibleUI() {
		noDataTv.setVisibility(View.GONE);
		orderListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏界面
	 */
	private void GoneUI() {
		orderListView.setVisibility(View.GONE);
		noDataTv.setVisibility(View.VISIBLE);
		noDataTv.setText(getResources().getString(R.string.no_data_for_sale));
	}

	/**
	 * Each row shows the shop, the refund status text, the transaction amount, the refund price
	 * and a nested product list. Tapping a product opens the refund detail for that row.
	 */
	private class AfterSaleAdapter extends BaseAdapter {

		/**
		 * Holds the very list passed in, so rows appended to it show once the adapter is notified;
		 * it hides the fragment's field of the same name.
		 */
		private ArrayList<AfterSaleVo> afterSaleData;

		private LayoutInflater layoutInflater;
		/** 店铺名字 */
		private TextView shopNameTv;
		/** 退款状态 */
		private TextView orderStatusTv;
		/** 交易金额 */
		private TextView goodsNumTv;
		/** 退款金额: */
		private TextView refundNameTv;
		/** 退款金额 */
		private TextView actualPayTv;
		/** 打电话图标 */
		private ImageView callImg;
		/** 商品listview */
		private ScrollViewIncludeListView orderGoodLv;

		/**
		 * Built anew for each row bind, so it only refers to the row drawn last.
		 */
		private RefundProductDetailAdapter rpdadapter;

		public AfterSaleAdapter(Context context,
				ArrayList<AfterSaleVo> afterSaleData) {
			this.layoutInflater = LayoutInflater.from(context);
			this.afterSaleData = afterSaleData;
		}

		@Override
		public int getCount() {
			return afterSaleData == null ? 0 : afterSaleData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// Views are looked up once per inflated row and stored as an ObjectClass tag; recycled
			// rows read them back into the adapter's fields.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.aftersaledata,
						null);
				orderGoodLv = (ScrollViewIncludeListView) convertView
						.findViewById(R.id.lv_order_good);
				callImg = (ImageView) convertView.findViewById(R.id.iv_call);
				shopNameTv = (TextView) convertView
						.findViewById(R.id.tv_shop_name);
				orderStatusTv = (TextView) convertView
						.findViewById(R.id.order_status);
				goodsNumTv = (TextView) convertView
						.findViewById(R.id.tv_goods_num);
				refundNameTv = (TextView) convertView
						.findViewById(R.id.tv_refund_name);
				actualPayTv = (TextView) convertView
						.findViewById(R.id.tv_actual_pay);
				convertView.setTag(new ObjectClass(orderGoodLv, shopNameTv,
						orderStatusTv, goodsNumTv, refundNameTv, actualPayTv,
						callImg));
			} else {
				ObjectClass obj = (ObjectClass) convertView.getTag();
				orderGoodLv = obj.orderGoodLv;
				shopNameTv = obj.shopNameTv;
				orderStatusTv = obj.orderStatusTv;
				goodsNumTv = obj.goodsNumTv;
				refundNameTv = obj.refundNameTv;
				actualPayTv = obj.actualPayTv;
				callImg = obj.callImg;
			}

			// The call icon is hidden for every row.
			callImg.setVisibility(View.GONE);
			// Texts are set for non-empty values; empty shop name, amount and refund price are
			// cleared.
			if (!AbStrUtil.isEmpty(afterSaleData.get(position).getShopName())) {
				shopNameTv.setText(afterSaleData.get(position).getShopName());
			} else {
				shopNameTv.setText("");
			}
			if (!AbStrUtil.isEmpty(afterSaleData.get(position)
					.getRefundStatusText())) {
				orderStatusTv.setText(afterSaleData.get(position)
						.getRefundStatusText());
			}
			if (!AbStrUtil
					.isEmpty(afterSaleData.get(position).getActualPay())) {
				goodsNumTv.setText(getResources().getString(
						R.string.transaction_amount)
						+ afterSaleData.get(position).getActualPay());
			} else {
				goodsNumTv.setText("");
			}
			// Fixed label; only the amount beside it varies per row.
			refundNameTv
					.setText(getResources().getString(R.string.refund_amount));
			if (!AbStrUtil.isEmpty(afterSaleData.get(position).getRefundPrice())) {
				// The refund price is shown as given, with a yuan sign in front.
				actualPayTv.setText("￥"
						+ afterSaleData.get(position).getRefundPrice());
			} else {
				actualPayTv.setText("");
			}
			// Gives the nested list the products of this row's record.
			rpdadapter = new RefundProductDetailAdapter(getActivity(),
					afterSaleData.get(position));
			orderGoodLv.setAdapter(rpdadapter);
			if (!"".equals(afterSaleData.get(position).getRefundStatus())) {
				"".equals(afterSaleData.get(position).getRefundStatus());
			}

			// The outer position is captured, so any product tapped opens the detail for its row's
			// order, passing its order id, refund id and logistics price under request code 1.
			orderGoodLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView,
						int itemPosition, long itemId) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), RefundDetailActivity.class);
					intent.putExtra("order_id", afterSaleData.get(position)
							.getOrderId());
					intent.putExtra("refund_id", afterSaleData.get(position)
							.getRefundId());
					intent.putExtra("logistics_price", afterSaleData
							.get(position).getLogisticsPrice());
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holder for one row's views, stored as the row view's tag so they are found only once per
	 * inflated row.
	 */
	private final class ObjectClass {
		/** 商品listview */
		private ScrollViewIncludeListView orderGoodLv;
		/** 店铺名字 */
		private TextView shopNameTv;
		/** 退款状态 */
		private TextView orderStatusTv;
		/** 交易金额 */
		private TextView goodsNumTv;
		/** 退款金额: */
		private TextView refundNameTv;
		/** 退款金额 */
		private TextView actualPayTv;
		/** 打电话图标 */
		private ImageView callImg;

		public ObjectClass(ScrollViewIncludeListView orderGoodLv,
				TextView shopNameTv, TextView orderStatusTv,
				TextView goodsNumTv, TextView refundNameTv,
				TextView actualPayTv, ImageView callImg) {
			this.orderGoodLv = orderGoodLv;
			this.shopNameTv = shopNameTv;
			this.orderStatusTv = orderStatusTv;
			this.goodsNumTv = goodsNumTv;
			this.refundNameTv = refundNameTv;
			this.actualPayTv = actualPayTv;
			this.callImg = callImg;
		}

	}

	@Override
	public void onDestroy() {
		// Dropping the view forces a new inflate next time, and clearing the shared instance stops
		// getInstant from returning a destroyed fragment.
		super.onDestroy();
		view = null;
		if (cachedInstance == this) {
			cachedInstance = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the refund detail does not reload the list; the result goes only to the
		// base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
