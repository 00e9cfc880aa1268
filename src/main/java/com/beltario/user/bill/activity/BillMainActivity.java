/*
 * Shows a property bill screen: room cards, each with a list of cost items. At startup it draws
 * the last server response saved in the local database, then `onResume` posts a bill request and
 * rebuilds the same views from the reply. Each good reply that has a room list is saved as the
 * only cached row. The `type` field switches between view mode (0) and pay-selection mode (1). In
 * mode 1 the rows that can be paid get checkboxes, and the running total of checked amounts is
 * kept in `price_cache`. The pay button sends the checked boxes' `costId` tags as an order, and
 * the month picker resets `current_month` and reloads.
 */
package com.beltario.user.bill.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.bill.adapter.BillMonthAdapter;
import com.beltario.user.bill.vo.BillMainBean;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物业账单主页
 */
public class BillMainActivity extends UserVolleyBaseActivity implements OnClickListener {
	/**
	 * `btn_bill_pay` enters pay-selection mode and `btnBillpay` submits the order while in that
	 * mode. `btnBillcancle` is visible only in that mode, so its `isShown()` is used across the
	 * class to detect mode 1.
	 */
	private Button btn_bill_prestore, btn_bill_pay, btnBillcancle, btnBillpay;
	// 全部账单和缴费
	private LinearLayout ll_billmain, ll_billpay, ll_billparent;
	/**
	 * `tx_type` is the title, switched between the bill and choose strings. `tx_totalbillprice`
	 * shows the sum of the checked items, and every render resets it to ￥0.00 before rows add to
	 * it.
	 */
	private TextView tx_type, tx_totalbillprice;
	private ImageView img_back;
	// 存储缓存的数据
	private List<BillMainBean> cache_data;
	/**
	 * Created once in `onCreate` and reused for every room card and cost row. Each is inflated
	 * with a null parent.
	 */
	private LayoutInflater inflate;
	// 上拉下拉刷新
	private PullToRefreshScrollView pull_bill;
	// 选择月份的布局
	private RelativeLayout re_billmonth;
	// 集合
	private ListView list_bill_month;
	// 数据
	private List<String> list;
	// 状态 0:代表账单 1：代表缴费
	private int type = 0;
	// 自动缓存这个小区和小区中的房间
	private List<String> cache_smallcommunity_name, cache_house_name;
	// 价格
	private BigDecimal price_cache;
	// 月份
	private String current_month = "";
	// 价格格式化
	DecimalFormat myformat = new DecimalFormat("0.00");
	// 是否有缴费项目
	private boolean hasCanPayment = false;
	// 是否只有一条
	private boolean onlyHasOne = false;

	/**
	 * Only binds views and listeners, then draws the cached response so the screen has content
	 * before the network. The fetch itself happens in `onResume`, which runs right after this. The
	 * listeners for `btnBillpay` and `btnBillcancle` are set only when pay mode is entered in
	 * `onClick`.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_main);
		inflate = LayoutInflater.from(mContext);
		// 全部账单
		ll_billmain = (LinearLayout) findViewById(R.id.ll_billmain);
		// 全部缴费
		ll_billpay = (LinearLayout) findViewById(R.id.ll_billpay);
		// 取消
		btnBillcancle = (Button) findViewById(R.id.btn_billcancle);
		// 提前预存
		btn_bill_prestore = (Button) findViewById(R.id.btn_bill_prestore);
		// 缴费
		btnBillpay = (Button) findViewById(R.id.btn_billpay);
		// 价格
		tx_totalbillprice = (TextView) findViewById(R.id.tx_totalbillprice);
		// 设置点击事件
		btn_bill_prestore.setOnClickListener(this);
		// 缴费按钮
		btn_bill_pay = (Button) findViewById(R.id.btn_bill_pay);
		// The activity is the shared click handler, and `onClick` dispatches on the view id.
		btn_bill_pay.setOnClickListener(this);
		// 账单月份布局
		re_billmonth = (RelativeLayout) findViewById(R.id.re_billmonth);
		re_billmonth.setOnClickListener(this);
		/**
		 * 上拉刷新
		 */
		pull_bill = (PullToRefreshScrollView) findViewById(R.id.pull_bill);
		// 返回按钮
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		// 标题
		tx_type = (TextView) findViewById(R.id.tx_type);
		// 账单父布局
		ll_billparent = (LinearLayout) findViewById(R.id.ll_billparent);
		// Must run after every `findViewById` above, because the cached rendering writes into
		// `tx_totalbillprice`, `pull_bill` and `ll_billparent`.
		initCacheData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断是连接网络
		if (NetWorkUtils.isConnect(mContext)) {
			// 判断是否显示
			if (btnBillcancle.isShown()) {
				ll_billmain.setVisibility(View.VISIBLE);
				ll_billpay.setVisibility(View.GONE);
				btnBillcancle.setVisibility(View.GONE);
				type = 0;
				price_cache = null;
			}
			// An empty `current_month` means no reply has arrived yet, so the server is asked for
			// its current month with an empty date. Once a reply sets `current_month`, later
			// reloads request that month with `isCurrentMonth` false. Pull-to-refresh, back and
			// cancel use the same rule.
			if (current_month.trim().length() == 0) {
				initBillData(true, current_month);
			} else {
				initBillData(false, current_month);
			}

		}
	}

	/**
	 * 缓存的初始化
	 */
	private void initCacheData() {
		// On a `DbException` the trace is printed and `cache_data` stays null, so the block below
		// is skipped and nothing is drawn from cache.
		try {
			cache_data = DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
					.findAll(BillMainBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Only the first row is read. The response listener deletes all rows before saving, so the
		// table normally holds one.
		if (cache_data != null && cache_data.size() > 0) {
			try {
				hasCanPayment = false;
				// The row's data is the raw JSON text of an earlier bill reply, so this parsing
				// mirrors `billResponseListener`. Unlike that listener, it does not set
				// `current_month`, clear `price_cache`, show `ll_billparent` or save anything.
				JSONObject jsonobject = new JSONObject(cache_data.get(0).getData());
				TextView tx_message = (TextView) findViewById(R.id.tx_message);
				tx_totalbillprice.setText("￥0.00");
				tx_message.setVisibility(View.GONE);
				pull_bill.setVisibility(View.VISIBLE);
				pull_bill.onRefreshComplete();
				pull_bill.setMode(Mode.PULL_FROM_START);
				cache_smallcommunity_name = new ArrayList<String>();
				cache_house_name = new ArrayList<String>();
				// Success means a non-empty object whose `result` is the string "0" and whose
				// `data` object is non-empty. The header then shows `data.date` and
				// `data.totalCost` formatted to two decimals.
				if (jsonobject.length() > 0 && jsonobject.has("result")
						&& "0".equals(jsonobject.getString("result")) && jsonobject.has("data")
						&& jsonobject.getJSONObject("data").length() > 0) {
					TextView tx_billmonth = (TextView) findViewById(R.id.tx_billmonth);
					TextView tx_billprice = (TextView) findViewById(R.id.tx_billprice);
					tx_billmonth.setText(jsonobject.getJSONObject("data").getString("date")
							+ "账单总额:");
					tx_billprice.setText("￥"
							+ twoDecimalPlaces(jsonobject.getJSONObject("data")
									.getString("totalCost")));
				}
				// In view mode the `onlinePayment` flag in `data` decides whether the bottom
				// bill/pay bar shows. `optBoolean` treats a missing key as false, which hides the
				// bar.
				if (jsonobject.length() > 0 && jsonobject.has("result")
						&& "0".equals(jsonobject.getString("result")) && jsonobject.has("data")
						&& jsonobject.getJSONObject("data").length() > 0 && type == 0) {
					if (jsonobject.getJSONObject("data").optBoolean("onlinePayment")) {
						ll_billmain.setVisibility(View.VISIBLE);
					} else {
						ll_billmain.setVisibility(View.GONE);
					}
				}
				// Without a `roomCostList` the else branch below shows `tx_message` and hides the
				// scroll view.
				if (jsonobject.length() > 0 && jsonobject.has("result")
						&& "0".equals(jsonobject.getString("result")) && jsonobject.has("data")
						&& jsonobject.getJSONObject("data").length() > 0
						&& jsonobject.getJSONObject("data").has("roomCostList")) {

					final JSONArray arr = jsonobject.getJSONObject("data").getJSONArray(
							"roomCostList");
					// Cleared first so a re-render does not append duplicate rooms. `getpayData`
					// and the pay click walk the tree ll_billparent → ll_bill → ll_bill_content →
					// row, so that structure must be kept.
					ll_billparent.removeAllViews();
					if (arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							/**
							 * 账单列表
							 */
							View view_bill = inflate.inflate(R.layout.layout_bill_list, null);
							// `ll_bill` is the view later added to `ll_billparent`, and it is what
							// `getpayData` casts each child back to.
							LinearLayout ll_bill = (LinearLayout) view_bill
									.findViewById(R.id.ll_bill);
							// 小区和房间
							TextView tx_bill_room = (TextView) ll_bill
									.findViewById(R.id.tx_bill_room);
							// The card title is the `xiaoQuName` and `roomName` strings joined
							// with no separator.
							tx_bill_room.setText(arr.getJSONObject(i).getString("xiaoQuName")
									+ arr.getJSONObject(i).getString("roomName"));
							cache_smallcommunity_name.add(arr.getJSONObject(i).getString(
									"xiaoQuName"));
							cache_house_name.add(arr.getJSONObject(i).getString("roomName"));

							// 总额
							TextView tx_price = (TextView) ll_bill.findViewById(R.id.tx_price);
							// `unPayAmount` goes through `twoDecimalPlaces(String)`. A non-numeric
							// value throws, and the outer catch stops the render there.
							tx_price.setText("￥"
									+ twoDecimalPlaces(arr.getJSONObject(i).getString(
											"unPayAmount")));
							// 收费列表
							final JSONArray arr_costVoList = arr.getJSONObject(i).getJSONArray(
									"costVoList");
							LinearLayout ll_bill_content = (LinearLayout) ll_bill
									.findViewById(R.id.ll_bill_content);
							// Reset for every room, so only the last room's check survives the
							// loop. It can be true only when there is exactly one room whose first
							// cost item is unpaid and not payable. For example, one room whose
							// first item has `paymentStatus` "false" and `canPayment` false gives
							// true, and `btn_bill_pay` then shows the expired toast instead of
							// entering pay mode. An empty `costVoList` makes `getJSONObject(0)`
							// throw, which the outer catch swallows.
							onlyHasOne = false;
							if (arr.length() == 1
									&& !Boolean.parseBoolean(arr_costVoList.getJSONObject(0)
											.getString("paymentStatus"))
									&& !arr_costVoList.getJSONObject(0).optBoolean("canPayment"))
								onlyHasOne = true;
							// The bound is inclusive because row 0 is the column header and row j
							// shows item j-1. For example, 3 items give 4 rows, with j=1..3
							// showing items 0..2.
							for (int j = 0; j <= arr_costVoList.length(); j++) {
								// Final copy of j for the checkbox listener, where `pos - 1` is
								// the item index.
								final int pos = j;
								View view = inflate.inflate(R.layout.layout_bill_content, null);
								// 预
								ImageView img_bill_yu = (ImageView) view
										.findViewById(R.id.img_bill_yu);
								TextView tx_bill_yu = (TextView) view.findViewById(R.id.tx_bill_yu);
								TextView tx_bill_type = (TextView) view
										.findViewById(R.id.tx_bill_type);
								TextView tx_bill_price = (TextView) view
										.findViewById(R.id.tx_bill_price);
								TextView tx_bill_ispay = (TextView) view
										.findViewById(R.id.tx_bill_ispay);
								final CheckBox check_bill = (CheckBox) view
										.findViewById(R.id.check_bill);
								if (j == 0) {
									tx_bill_type.setText("收费项目");
									tx_bill_price.setText("金额(元)");
									tx_bill_ispay.setText("状态");
								} else {
									// Computed in both modes. It is set when any item in any room
									// is not prestored, has `state` "1", belongs to a room with
									// `onlinePaymentStatus` true, and has `canPayment` true.
									// Without it `btn_bill_pay` refuses pay mode.
									// `Boolean.parseBoolean` counts only the text "true" (any
									// case), so any other string reads as false.
									if (!Boolean.parseBoolean(arr_costVoList.getJSONObject(j - 1)
											.getString("storedState"))
											&& "1".equals(arr_costVoList.getJSONObject(j - 1)
													.getString("state"))
											&& arr.getJSONObject(i).optBoolean(
													"onlinePaymentStatus")
											&& arr_costVoList.getJSONObject(j - 1).optBoolean(
													"canPayment")) {
										hasCanPayment = true;
									}
									// In view mode only prestored items change: the 'yu' badge
									// shows and the checkbox hides. Every other row keeps the
									// visibilities its layout declares.
									if (type == 0) {
										if (Boolean.parseBoolean(arr_costVoList.getJSONObject(j - 1)
												.getString("storedState"))) {
											img_bill_yu.setVisibility(View.VISIBLE);
											tx_bill_yu.setVisibility(View.VISIBLE);
											check_bill.setVisibility(View.GONE);
										}
									} else if (type == 1) {
										if (Boolean.parseBoolean(arr_costVoList.getJSONObject(j - 1)
												.getString("storedState"))) {
											img_bill_yu.setVisibility(View.VISIBLE);
											tx_bill_yu.setVisibility(View.VISIBLE);
											check_bill.setVisibility(View.GONE);
										} else if ("1".equals(arr_costVoList.getJSONObject(j - 1)
												.getString("state"))) {
											img_bill_yu.setVisibility(View.GONE);
											tx_bill_yu.setVisibility(View.GONE);
											if (arr.getJSONObject(i).optBoolean(
													"onlinePaymentStatus")
													&& !Boolean
															.parseBoolean(arr_costVoList
																	.getJSONObject(j - 1).getString(
																			"paymentStatus"))) {
												check_bill.setVisibility(View.VISIBLE);
												// Payable items start checked, carry their `costId`
												// as the tag that `getpayData` sends, and add
												// `costAmount` to `price_cache`. For example, items
												// of 120.50 and 30 give 150.50, shown as ￥150.50.
												// Unpaid items that cannot be paid get an unchecked
												// checkbox with no tag.
												if (arr_costVoList.optJSONObject(pos - 1).optBoolean(
														"canPayment")) {
													check_bill.setChecked(true);
													check_bill.setTag(arr_costVoList
															.optJSONObject(pos - 1).optString(
																	"costId"));
													BigDecimal cache = new BigDecimal(arr_costVoList
															.optJSONObject(pos - 1).optString(
																	"costAmount"));
													if (price_cache == null)
														price_cache = cache;
													else
														price_cache = price_cache.add(cache);
													tx_totalbillprice.setText("￥"
															+ twoDecimalPlaces(price_cache
																	.doubleValue()));
												}
												tx_totalbillprice.setText("￥"
														+ twoDecimalPlaces(price_cache.doubleValue()));
												// By the time `onClick` runs the checkbox has
												// already toggled, so `isChecked()` is the new
												// state. A non-payable item shows the expired toast
												// and is forced back to unchecked. Otherwise its
												// amount is added or subtracted, so unchecking 30
												// from 150.50 leaves 120.50. The listener closes
												// over the JSON of the render that created it.
												check_bill.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View v) {
														if (!arr_costVoList.optJSONObject(pos - 1)
																.optBoolean("canPayment")) {
															ToastUtils.showToast(mContext,
																	getString(R.string.str_property_bill_has_expired));
															check_bill.setChecked(false);
														} else {
															try {
																BigDecimal cache = new BigDecimal(
																		arr_costVoList.optJSONObject(
																				pos - 1).optString(
																				"costAmount"));
																if (check_bill.isChecked()) {
																	if (price_cache == null)
																		price_cache = cache;
																	else
																		price_cache = price_cache
																				.add(cache);
																} else {
																	price_cache = price_cache
																			.subtract(cache);
																}
																tx_totalbillprice.setText("￥"
																		+ twoDecimalPlaces(price_cache
																				.doubleValue()));
															} catch (Exception e) {
																e.printStackTrace();
															}

														}
													}
												});
											} else {
												check_bill.setVisibility(View.GONE);
											}
										} else {
											img_bill_yu.setVisibility(View.GONE);
											tx_bill_yu.setVisibility(View.GONE);
											check_bill.setVisibility(View.GONE);
										}
									}
									// The status text is paid when `paymentStatus` parses true.
									// Otherwise it is not-yet-paid when `canPayment` is true, and
									// overdue when it is not.
									tx_bill_type.setText(arr_costVoList.getJSONObject(j - 1)
											.getString("costName"));
									tx_bill_price.setText(twoDecimalPlaces(arr_costVoList
											.getJSONObject(j - 1).getString("costAmount")));
									if (Boolean.parseBoolean(arr_costVoList.getJSONObject(j - 1)
											.getString("paymentStatus"))) {
										tx_bill_ispay.setText(getString(R.string.str_property_bill_have_to_pay));
									} else if (arr_costVoList.getJSONObject(j - 1).optBoolean(
											"canPayment")) {
										tx_bill_ispay
												.setText(getString(R.string.str_property_bill_non_payment_of_fees));
									} else {
										tx_bill_ispay
												.setText(getString(R.string.str_property_bill_is_overdue));
									}
								}
								// The header row is added too, so child 0 of `ll_bill_content` is
								// the header. The order walkers skip it only because they test
								// that the checkbox is visible.
								ll_bill_content.addView(view);
							}
							ll_billparent.addView(ll_bill);
						}
					} else {
						// An empty room list takes the same message-only layout as a failed reply.
						tx_message.setVisibility(View.VISIBLE);
						pull_bill.setVisibility(View.GONE);
					}
				} else {
					tx_message.setVisibility(View.VISIBLE);
					pull_bill.setVisibility(View.GONE);
				}

				// Registered again on every render. The mode is `PULL_FROM_START`, so only the
				// pull-down callback fires, and it reloads using the same `current_month` rule as
				// `onResume`.
				pull_bill
						.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<ScrollView> refreshView) {
								if (current_month.trim().length() == 0) {
									initBillData(true, current_month);
								} else {
									initBillData(false, current_month);
								}
							}

							@Override
							public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
							}
						});
			} catch (Exception e) {
				// Any JSON or number failure is only printed, leaving whatever cards were built
				// before it.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化获取物业账单数据
	 * 
	 * @param isCurrentMonth
	 *            是否当前月份
	 * @param date
	 *            账单月份
	 */
	private void initBillData(boolean isCurrentMonth, String date) {
		// The progress dialog is dismissed by both the success and error listeners.
		showprocessdialog();
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl()).append(
				"/mobileInterface/phone/costInfo/getCostInfoList");
		// The error path also ends the pull-to-refresh spinner, so a failed refresh does not stay
		// stuck in its loading state.
		executeRequest((new JsonObjectRequest(Method.POST, sbf.toString(), getBillData(
				isCurrentMonth, date), billResponseListener(), new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				showErrortoast();
				dismissdialog();
				pull_bill.onRefreshComplete();
			}
		})));
	}

	/**
	 * 获取物业账单数据提交数据
	 * 
	 * @param isCurrentMonth
	 *            是否当前月份
	 * @param date
	 *            账单月份
	 */
	private JSONObject getBillData(boolean isCurrentMonth, String date) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			// The flag is sent as the string "true" or "false", and `date` may be the empty string
			// on the first load.
			jsonObject.put("isCurrentMonth", String.valueOf(isCurrentMonth));
			jsonObject.put("date", date);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while building the body returns null instead of a partial object.
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 物业账单数据请求结果
	 * 
	 * @return
	 */
	private Listener<JSONObject> billResponseListener() {
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				// Dismissed before parsing, so the dialog closes even when the body below throws.
				dismissdialog();
				try {
					System.out.println("请求到的数据" + jsonobject.toString());
					// The payment flag and running total are reset here because both are rebuilt
					// from the rows drawn below.
					hasCanPayment = false;
					price_cache = null;
					TextView tx_message = (TextView) findViewById(R.id.tx_message);
					tx_totalbillprice.setText("￥0.00");
					tx_message.setVisibility(View.GONE);
					ll_billparent.setVisibility(View.VISIBLE);
					pull_bill.setVisibility(View.VISIBLE);
					pull_bill.onRefreshComplete();
					pull_bill.setMode(Mode.PULL_FROM_START);
					cache_smallcommunity_name = new ArrayList<String>();
					cache_house_name = new ArrayList<String>();
					if (jsonobject.length() > 0 && jsonobject.has("result")
							&& "0".equals(jsonobject.getString("result")) && jsonobject.has("data")
							&& jsonobject.getJSONObject("data").length() > 0) {
						TextView tx_billmonth = (TextView) findViewById(R.id.tx_billmonth);
						TextView tx_billprice = (TextView) findViewById(R.id.tx_billprice);
						tx_billmonth.setText(jsonobject.getJSONObject("data").getString("date")
								+ "账单总额:");
						// Stores the month the server reports, so refresh, resume, back and cancel
						// all reload this same month afterwards.
						current_month = jsonobject.getJSONObject("data").getString("date");
						tx_billprice.setText("￥"
								+ twoDecimalPlaces(jsonobject.getJSONObject("data").getString(
										"totalCost")));
					}
					if (jsonobject.length() > 0 && jsonobject.has("result")
							&& "0".equals(jsonobject.getString("result")) && jsonobject.has("data")
							&& jsonobject.getJSONObject("data").length() > 0 && type == 0) {
						if (jsonobject.getJSONObject("data").optBoolean("onlinePayment")) {
							ll_billmain.setVisibility(View.VISIBLE);
						} else {
							ll_billmain.setVisibility(View.GONE);
						}
					}
					if (jsonobject.length() > 0 && jsonobject.has("result")
							&& "0".equals(jsonobject.getString("result")) && jsonobject.has("data")
							&& jsonobject.getJSONObject("data").length() > 0
							&& jsonobject.getJSONObject("data").has("roomCostList")) {

						final JSONArray arr = jsonobject.getJSONObject("data").getJSONArray(
								"roomCostList");
						ll_billparent.removeAllViews();
						if (arr.length() > 0) {
							for (int i = 0; i < arr.length(); i++) {
								/**
								 * 账单列表
								 */
								View view_bill = inflate.inflate(R.layout.layout_bill_list, null);
								LinearLayout ll_bill = (LinearLayout) view_bill
										.findViewById(R.id.ll_bill);
								// 小区和房间
								TextView tx_bill_room = (TextView) ll_bill
										.findViewById(R.id.tx_bill_room);
								tx_bill_room.setText(arr.getJSONObject(i).getString("xiaoQuName")
										+ arr.getJSONObject(i).getString("roomName"));
								cache_smallcommunity_name.add(arr.getJSONObject(i).getString(
										"xiaoQuName"));
								cache_house_name.add(arr.getJSONObject(i).getString("roomName"));

								// 总额
								TextView tx_price = (TextView) ll_bill.findViewById(R.id.tx_price);
								tx_price.setText("￥"
										+ twoDecimalPlaces(arr.getJSONObject(i).getString(
												"unPayAmount")));
								// 收费列表
								final JSONArray arr_costVoList = arr.getJSONObject(i)
										.getJSONArray("costVoList");
								LinearLayout ll_bill_content = (LinearLayout) ll_bill
										.findViewById(R.id.ll_bill_content);
								// Same one-room rule as in the cached rendering. It has to be
								// recomputed on every reply because `btn_bill_pay` reads it.
								onlyHasOne = false;
								if (arr.length() == 1
										&& !Boolean.parseBoolean(arr_costVoList.getJSONObject(0)
												.getString("paymentStatus"))
										&& !arr_costVoList.getJSONObject(0).optBoolean("canPayment"))
									onlyHasOne = true;
								for (int j = 0; j <= arr_costVoList.length(); j++) {
									final int pos = j;
									View view = inflate.inflate(R.layout.layout_bill_content, null);
									// 预
									ImageView img_bill_yu = (ImageView) view
											.findViewById(R.id.img_bill_yu);
									TextView tx_bill_yu = (TextView) view
											.findViewById(R.id.tx_bill_yu);
									TextView tx_bill_type = (TextView) view
											.findViewById(R.id.tx_bill_type);
									TextView tx_bill_price = (TextView) view
											.findViewById(R.id.tx_bill_price);
									TextView tx_bill_ispay = (TextView) view
											.findViewById(R.id.tx_bill_ispay);
									final CheckBox check_bill = (CheckBox) view
											.findViewById(R.id.check_bill);
									if (j == 0) {
										tx_bill_type.setText("收费项目");
										tx_bill_price.setText("金额(元)");
										tx_bill_ispay.setText("状态");
									} else {
										if (!Boolean.parseBoolean(arr_costVoList.getJSONObject(j - 1)
												.getString("storedState"))
												&& "1".equals(arr_costVoList.getJSONObject(j - 1)
														.getString("state"))
												&& arr.getJSONObject(i).optBoolean(
														"onlinePaymentStatus")
												&& arr_costVoList.getJSONObject(j - 1).optBoolean(
														"canPayment")) {
											hasCanPayment = true;
										}
										if (type == 0) {
											if (Boolean
													.parseBoolean(arr_costVoList.getJSONObject(j - 1)
															.getString("storedState"))) {
												img_bill_yu.setVisibility(View.VISIBLE);
												tx_bill_yu.setVisibility(View.VISIBLE);
												check_bill.setVisibility(View.GONE);
											}
										} else if (type == 1) {
											if (Boolean
													.parseBoolean(arr_costVoList.getJSONObject(j - 1)
															.getString("storedState"))) {
												img_bill_yu.setVisibility(View.VISIBLE);
												tx_bill_yu.setVisibility(View.VISIBLE);
												check_bill.setVisibility(View.GONE);
											} else if ("1".equals(arr_costVoList.getJSONObject(j - 1)
													.getString("state"))) {
												img_bill_yu.setVisibility(View.GONE);
												tx_bill_yu.setVisibility(View.GONE);
												if (arr.getJSONObject(i).optBoolean(
														"onlinePaymentStatus")
														&& !Boolean.parseBoolean(arr_costVoList
																.getJSONObject(j - 1).getString(
																		"paymentStatus"))) {
													check_bill.setVisibility(View.VISIBLE);
													// Same pre-check logic as the cached path. Here the
													// total label is updated only when a row adds to
													// `price_cache`.
													if (arr_costVoList.optJSONObject(pos - 1)
															.optBoolean("canPayment")) {
														check_bill.setChecked(true);
														check_bill.setTag(arr_costVoList
																.optJSONObject(pos - 1).optString(
																		"costId"));
														BigDecimal cache = new BigDecimal(
																arr_costVoList.optJSONObject(pos - 1)
																		.optString("costAmount"));
														if (price_cache == null)
															price_cache = cache;
														else
															price_cache = price_cache.add(cache);
														tx_totalbillprice.setText("￥"
																+ twoDecimalPlaces(price_cache
																		.doubleValue()));
													}
													// Same add/subtract listener as in the cached
													// rendering, bound to this reply's JSON array.
													check_bill.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(View v) {
															if (!arr_costVoList
																	.optJSONObject(pos - 1)
																	.optBoolean("canPayment")) {
																ToastUtils
																		.showToast(
																				mContext,
																				getString(R.string.str_property_bill_has_expired));
																check_bill.setChecked(false);
															} else {
																try {
																	BigDecimal cache = new BigDecimal(
																			arr_costVoList
																					.optJSONObject(
																							pos - 1)
																					.optString(
																							"costAmount"));
																	if (check_bill.isChecked()) {
																		if (price_cache == null)
																			price_cache = cache;
																		else
																			price_cache = price_cache
																					.add(cache);
																	} else {
																		price_cache = price_cache
																				.subtract(cache);
																	}
																	tx_totalbillprice.setText("￥"
																			+ twoDecimalPlaces(price_cache
																					.doubleValue()));
																} catch (Exception e) {
																	e.printStackTrace();
																}

															}
														}
													});
												} else {
													check_bill.setVisibility(View.GONE);
												}
											} else {
												img_bill_yu.setVisibility(View.GONE);
												tx_bill_yu.setVisibility(View.GONE);
												check_bill.setVisibility(View.GONE);
											}
										}
										tx_bill_type.setText(arr_costVoList.getJSONObject(j - 1)
												.getString("costName"));
										tx_bill_price.setText(twoDecimalPlaces(arr_costVoList
												.getJSONObject(j - 1).getString("costAmount")));
										if (Boolean.parseBoolean(arr_costVoList.getJSONObject(j - 1)
												.getString("paymentStatus"))) {
											tx_bill_ispay.setText(getString(R.string.str_property_bill_have_to_pay));
										} else if (arr_costVoList.getJSONObject(j - 1).optBoolean(
												"canPayment")) {
											tx_bill_ispay
													.setText(getString(R.string.str_property_bill_non_payment_of_fees));
										} else {
											tx_bill_ispay
													.setText(getString(R.string.str_property_bill_is_overdue));
										}
									}
									ll_bill_content.addView(view);
								}
								ll_billparent.addView(ll_bill);
							}
						} else {
							tx_message.setVisibility(View.VISIBLE);
							pull_bill.setVisibility(View.GONE);
						}
						/**
						 * 存储缓存
						 */
						DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
								.deleteAll(BillMainBean.class);
						// `deleteAll` empties the table first, so the following find normally
						// returns null or an empty list and this reply is saved as the single
						// cached row. Only successful replies that have a `roomCostList` reach
						// this point.
						BillMainBean vo = new BillMainBean();
						vo.setData(jsonobject.toString());
						List list = DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
								.findAll(BillMainBean.class);
						// The null and empty cases both save. A failure in `deleteAll` throws a
						// `DbException` into the outer catch, so nothing new is written.
						if (list == null)
							DataBaseHelper.getInstance().getDbUtilsInstance(mContext).save(vo);
						else if (list != null && list.size() == 0)
							DataBaseHelper.getInstance().getDbUtilsInstance(mContext).save(vo);

					} else {
						// On a failed or empty reply the message is shown and the cache is left
						// untouched.
						tx_message.setVisibility(View.VISIBLE);
						pull_bill.setVisibility(View.GONE);
					}

					pull_bill
							.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

								@Override
								public void onPullDownToRefresh(
										PullToRefreshBase<ScrollView> refreshView) {
									if (current_month.trim().length() == 0) {
										initBillData(true, current_month);
									} else {
										initBillData(false, current_month);
									}
								}

								@Override
								public void onPullUpToRefresh(
										PullToRefreshBase<ScrollView> refreshView) {
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 获取账单月份列表
	 */
	private void initBillMonth() {
		// `onClick` shows the progress dialog before calling this, so both listeners must dismiss
		// it. There is no refresh spinner to stop here.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl()).append(
				"/mobileInterface/phone/costInfo/getHistoryMonthList");
		executeRequest((new JsonObjectRequest(Method.POST, sbf.toString(), getBillMonthData(),
				billMonthResponseListener(), new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						showErrortoast();
						dismissdialog();
					}
				})));
	}

	/**
	 * 获取账单月份提交数据
	 */
	private JSONObject getBillMonthData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 获取账单月份列表结果
	 * 
	 * @return
	 */
	private Listener<JSONObject> billMonthResponseListener() {
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				dismissdialog();
				try {
					// Needs a non-empty `data.monthsList`. A missing `data` gives the generic
					// error toast. A `data` without `monthsList` makes `getJSONArray` throw, and
					// the catch shows a short no-bill-data toast instead.
					if (jsonobject.has("data")
							&& jsonobject.getJSONObject("data").getJSONArray("monthsList").length() > 0) {
						// The dialog is shown first and its window content is then replaced with
						// the month list layout.
						final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
						dlg.show();
						Window window = dlg.getWindow();
						// 设置窗口的内容页面
						window.setContentView(R.layout.layout_popup_billmonth);
						list_bill_month = (ListView) window.findViewById(R.id.list_bill_month);
						list = new ArrayList<String>();
						final JSONArray arr = jsonobject.getJSONObject("data").getJSONArray(
								"monthsList");
						for (int i = 0; i < arr.length(); i++) {
							// Months are added in array order, so list positions match `arr`
							// indexes in the click handler.
							list.add(arr.getJSONObject(i).getString("month"));
						}
						BillMonthAdapter myadapter = new BillMonthAdapter(mContext, list);
						list_bill_month.setAdapter(myadapter);
						list_bill_month.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
								dlg.dismiss();
								try {
									// The chosen month becomes `current_month` and is requested
									// with `isCurrentMonth` false.
									current_month = arr.getJSONObject(position).getString("month");
									initBillData(false, arr.getJSONObject(position).getString(
											"month"));
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
					} else {
						showErrortoast();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "暂无账单数据", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * 将价格取两位小数
	 * 
	 * @param value
	 * @return
	 */
	private String twoDecimalPlaces(double value) {
		// The "0.00" pattern always gives two decimals and a leading digit, so 3.5 becomes "3.50".
		// It rounds with `DecimalFormat`'s default `HALF_EVEN`, so 0.125 becomes "0.12".
		return myformat.format(value);
	}

	/**
	 * 将价格取两位小数
	 * 
	 * @param value
	 * @return
	 */
	private String twoDecimalPlaces(String value) {
		// `Double.valueOf` throws on non-numeric text and on null. Every caller sits inside a try
		// that catches `Exception`.
		double cache = Double.valueOf(value);
		return myformat.format(cache);
	}

	/**
	 * 获取自动缴费状态和链接
	 */
	private void initAutomaticPayment() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl()).append(
				"/mobileInterface/phone/costInfo/getAutoPaymentStatus");
		// No progress dialog is shown for this request, and failures go to the base class
		// `errorListener()`.
		executeRequest((new JsonObjectRequest(Method.POST, sbf.toString(), getAutomaticPaymentData(),
				automaticPaymentResponseListener(), errorListener())));
	}

	/**
	 * 提交自动缴费状态和链接提交参数
	 * 
	 * @return
	 */
	private JSONObject getAutomaticPaymentData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 自动缴费状态和链接请求结果
	 * 
	 * @return
	 */
	private Listener<JSONObject> automaticPaymentResponseListener() {
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					if (jsonobject.has("result") && "0".equals(jsonobject.getString("result"))) {
						// A false `status` opens `BillAutomaticPaymentActivity` with the reply's
						// `url` (`optString` gives "" if absent). A true `status` opens
						// `BillPrestoreActivity`. A missing `status` or a non-zero `result` shows
						// the error toast.
						if (jsonobject.has("status") && jsonobject.getBoolean("status") == false) {
							Intent intent = new Intent(BillMainActivity.this,
									BillAutomaticPaymentActivity.class);
							intent.putExtra("url", jsonobject.optString("url"));
							startActivity(intent);
						} else if (jsonobject.has("status")
								&& jsonobject.getBoolean("status") == true) {
							Intent intent = new Intent(BillMainActivity.this,
									BillPrestoreActivity.class);
							startActivity(intent);
						} else
							showErrortoast();
					} else
						showErrortoast();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 提交物业缴费订单
	 */
	private void initpay() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl()).append(
				"/mobileInterface/phone/costInfo/savePropertyCostOrder");
		executeRequest((new JsonObjectRequest(Method.POST, sbf.toString(), getpayData(),
				payResponseListener(), errorListener())));
	}

	/**
	 * 物业缴费订单数据提交
	 * 
	 * @return
	 */
	private JSONObject getpayData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			// `orderMoney` is the running total as a double string, so 150.50 is sent as "150.5".
			// `paymentMonth` is whatever `current_month` holds.
			jsonObject.put("orderMoney", String.valueOf(price_cache.doubleValue()));
			jsonObject.put("paymentMonth", current_month);
			JSONArray arr = new JSONArray();
			// 收集所有选中的收费项目
			for (int i = 0; i < ll_billparent.getChildCount(); i++) {
				LinearLayout ll_bill = (LinearLayout) ll_billparent.getChildAt(i);
				LinearLayout ll_bill_content = (LinearLayout) ll_bill
						.findViewById(R.id.ll_bill_content);
				for (int j = 0; j < ll_bill_content.getChildCount(); j++) {
					CheckBox check_bill = (CheckBox) ll_bill_content.getChildAt(j).findViewById(
							R.id.check_bill);
					if (check_bill.getVisibility() == View.VISIBLE) {
						if (check_bill.isChecked()) {
							arr.put(check_bill.getTag());
						}
					}
				}
			}
			// With nothing selected the body is null instead of an order with an empty list.
			if (arr.length() > 0) {
				jsonObject.put("costList", arr);
				System.out.println(jsonObject.toString());
			} else
				jsonObject = null;
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 物业缴费订单请求结果
	 * 
	 * @return
	 */
	private Listener<JSONObject> payResponseListener() {
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// On success the whole reply is passed as JSON text in the "json" extra to
					// `BillConfirmPayActivity`. Otherwise the server's `message` is toasted when
					// present, or the generic error toast is shown.
					if (jsonobject.has("result") && "0".equals(jsonobject.getString("result"))) {
						Intent intent = new Intent(BillMainActivity.this,
								BillConfirmPayActivity.class);
						intent.putExtra("json", jsonobject.toString());
						startActivity(intent);
					} else if (jsonobject.has("message"))
						ToastUtils.showToast(mContext, jsonobject.getString("message"));
					else
						showErrortoast();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// Back in pay mode returns to view mode and reloads so checkboxes are replaced by
			// view-mode rows. Otherwise the base class `exitActivity` runs. `price_cache` is
			// cleared after the request is queued, and the reply clears it again.
			if (btnBillcancle.isShown()) {
				ll_billmain.setVisibility(View.VISIBLE);
				ll_billpay.setVisibility(View.GONE);
				btnBillcancle.setVisibility(View.GONE);
				type = 0;
				if (current_month.trim().length() == 0) {
					initBillData(true, current_month);
				} else {
					initBillData(false, current_month);
				}
				price_cache = null;
			} else
				exitActivity();
			break;
		case R.id.re_billmonth:
			showprocessdialog();
			// The months request is queued after the dialog is shown, and its listeners dismiss
			// it.
			initBillMonth();
			break;
		case R.id.btn_bill_pay:
			// Checks run in order: the one-room expired case, then whether anything is payable,
			// then whether the bill/pay bar is showing.
			if (!onlyHasOne) {
				if (hasCanPayment) {
					if (ll_billmain.isShown()) {
						// Setting `type` to 1 before the reload matters, because checkbox
						// visibility is decided only while rows are built.
						type = 1;
						ll_billmain.setVisibility(View.GONE);
						ll_billpay.setVisibility(View.VISIBLE);
						btnBillcancle.setVisibility(View.VISIBLE);
						tx_type.setText(getString(R.string.str_property_bill_choose));
						// Both listeners are assigned anew each time pay mode is entered.
						btnBillpay.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Counts visible, checked boxes, and the order is sent only when
								// at least one is selected.
								int num = 0;
								for (int i = 0; i < ll_billparent.getChildCount(); i++) {
									LinearLayout ll_bill = (LinearLayout) ll_billparent.getChildAt(i);
									LinearLayout ll_bill_content = (LinearLayout) ll_bill
											.findViewById(R.id.ll_bill_content);
									for (int j = 0; j < ll_bill_content.getChildCount(); j++) {
										CheckBox check_bill = (CheckBox) ll_bill_content
												.getChildAt(j).findViewById(R.id.check_bill);
										if (check_bill.getVisibility() == View.VISIBLE) {
											if (check_bill.isChecked()) {
												num++;
											}
										}
									}
								}
								if (num > 0)
									initpay();
							}
						});
						btnBillcancle.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								tx_type.setText(getString(R.string.str_property_bill));
								ll_billmain.setVisibility(View.VISIBLE);
								ll_billpay.setVisibility(View.GONE);
								btnBillcancle.setVisibility(View.GONE);
								type = 0;
								if (current_month.trim().length() == 0) {
									initBillData(true, current_month);
								} else {
									initBillData(false, current_month);
								}
							}
						});
						// This reload is what turns the cards into selectable rows with checked
						// payable items and a fresh total.
						if (current_month.trim().length() == 0) {
							initBillData(true, current_month);
						} else {
							initBillData(false, current_month);
						}
					} else {
						// Reached when the bill/pay bar is hidden, for example when
						// `onlinePayment` is false. It resets to view mode and reloads.
						tx_type.setText(getString(R.string.str_property_bill));
						ll_billmain.setVisibility(View.VISIBLE);
						ll_billpay.setVisibility(View.GONE);
						btnBillcancle.setVisibility(View.GONE);
						type = 0;
						if (current_month.trim().length() == 0) {
							initBillData(true, current_month);
						} else {
							initBillData(false, current_month);
						}
					}
				} else {
					ToastUtils.showToast(mContext, getString(R.string.str_this_month_no_property_bill));
				}
			} else {
				ToastUtils.showToast(mContext, getString(R.string.str_property_bill_has_expired));
			}
			break;
		case R.id.btn_bill_prestore:
			// Asks for the auto-payment status first, and its reply decides which screen opens.
			initAutomaticPayment();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In pay mode back returns to view mode and reloads, without calling super, so the
			// default back handling is skipped and the activity stays open.
			if (btnBillcancle.isShown()) {
				tx_type.setText(getString(R.string.str_property_bill));
				ll_billmain.setVisibility(View.VISIBLE);
				ll_billpay.setVisibility(View.GONE);
				btnBillcancle.setVisibility(View.GONE);
				type = 0;
				if (current_month.trim().length() == 0) {
					initBillData(true, current_month);
				} else {
					initBillData(false, current_month);
				}
				price_cache = null;
			} else
				return super.onKeyDown(keyCode, event);
		} else
			return super.onKeyDown(keyCode, event);
		// Reached only after the pay-mode branch has handled the back key.
		return false;
	}
}
