/*
 * Shows a property-bill prepayment screen: it loads the user's stored-fee list, builds one row per
 * positive charge item with a two-page pager of month grids, keeps a running total as months are
 * ticked, and posts the ticked months as an order. The data path runs from initdata through
 * prestoreResponseListener, which fills the parallel arrays and calls initYear once per row. The
 * grid click handlers in initYear share totalprice and read sibling grids through each row's page
 * list. The confirm click walks the same views back into JSON, and conserveBilldata sends it. On
 * success, conserveBillResponseListener hands the response to the confirmation screen.
 */
package com.beltario.user.bill.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.custom.fragment.adapter.GuidePageAdapter;
import com.beltario.user.bill.adapter.YearGridViewAdapter;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: BillPrestoreActivity
 * @Description: 物业账单 预存界面
 */
public class BillPrestoreActivity extends UserVolleyBaseActivity {
	private ImageView img_back;// 返回图片
	private TextView tx_allprice;// 合计价格
	private Button btn_bill_confirm;// 预存
	/**
	 * Built by the confirm click and read by conserveBilldata, so it must be assigned before that
	 * request is created; it is rebuilt from scratch on every confirm.
	 */
	private JSONObjectUtil obj_translate;
	/**
	 * Set from the response's currentYear before any row is built; used both for the page year
	 * labels in initYear and for the "year" field sent on confirm.
	 */
	private int mCurrentYear = 0;// 年
	/**
	 * Zero-based month index: the response's currentMonth minus one, so a server value of "7"
	 * gives 6. It is compared directly with grid positions 0..11 in the click handler.
	 */
	private int mCurrentMonth = 0;// 月
	private LinearLayout ll_bill_parent;// 账户父布局
	private LayoutInflater inflate;
	/**
	 * Number of year pages per row and of indicator dots; the per-row bills matrix is also two
	 * rows deep, matching this count.
	 */
	private static int VIEWPAGER_COUNT = 2;// 下标显示个数
	/**
	 * Selects the initial pager page and is subtracted from each page's year label; at 0, page i
	 * shows mCurrentYear + i, which the confirm handler's mCurrentYear + j assumes.
	 */
	public static int showPageNum = 0;//显示第几个
	/**
	 * Together with timeLong (600 ms), feeds the time gate in onCreate that decides whether
	 * listeners and the data request are set up.
	 */
	private long firstMillis = 0;//第一次执行
	private long timeLong = 600L;
	/**
	 * Running order total across every row on screen, not per row. It stays null until the first
	 * month is ticked; each tick adds that row's monthly price and each untick subtracts it. It is
	 * shown in tx_allprice and sent as orderMoney.
	 */
	private BigDecimal totalprice;//当前所有账单
	/**
	 * roomcodes, singleprices, singletype and singlecostid are parallel arrays: index i describes
	 * the i-th child of ll_bill_parent, because the response handler fills them and adds rows in
	 * the same order while skipping the same items.
	 */
	private String[] roomcodes;//房屋房号
	private String[] singleprices;// 确认时每月的费用
	private String[] singletype;//当前条目的种类
	private String[] singlecostid;//当前条目费用id
	/**
	 * Pattern "0.00" always prints two fraction digits and at least one integer digit; shared by
	 * both twoDecimalPlaces overloads.
	 */
	DecimalFormat myformat = new DecimalFormat("0.00");//转化两位小数
	private ScrollView scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_prestore);

		inflate = LayoutInflater.from(this);
		scroll = (ScrollView) findViewById(R.id.scroll);

		ll_bill_parent = (LinearLayout) findViewById(R.id.ll_bill_parent);
		tx_allprice = (TextView) findViewById(R.id.tx_allprice);// 合计费用

		img_back = (ImageView) findViewById(R.id.img_back);// 返回
		// 防止快速操作
		long secondMillis = SystemClock.uptimeMillis();
		// firstMillis holds 0 here, so the difference is the uptime clock's full value, and the
		// block below runs when that exceeds timeLong.
		long value = secondMillis - firstMillis;
		if (value > timeLong) {
			img_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitActivity();
				}
			});
			btn_bill_confirm = (Button) findViewById(R.id.btn_bill_confirm);// 预存
			btn_bill_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing is sent while no month has ever been ticked (null) or after every
					// tick has been undone (zero).
					if (totalprice != null && totalprice.doubleValue() > 0) {
						try {
							// 处理物业预存订单
							obj_translate = new JSONObjectUtil();
							obj_translate.put("userId",
									Tools.getValue("userId"));
							// orderMoney is formatted to two decimals, e.g. a total of 300 becomes
							// "300.00".
							obj_translate.put("orderMoney",
									twoDecimalPlaces(totalprice.doubleValue()));
							// 账单集合
							JSONArray arr = new JSONArray();
							// 循环账单
							for (int i = 0; i < ll_bill_parent.getChildCount(); i++) {
								// Sum of this row's monthly price over its ticked months; it stays
								// null until the first ticked cell. arr_2 gets an entry only when
								// some cell was ticked, so price is non-null wherever it is read
								// below.
								BigDecimal price = null;
								View ll_parent = ll_bill_parent
										.getChildAt(i);// 父布局
								// Each row's pager holds the year pages; child index j is treated
								// as the year offset added to mCurrentYear.
								ViewPager bill_month_pager = (ViewPager) ll_parent
										.findViewById(R.id.bill_month_pager);// 年份滑动
								JSONObject obj_1 = new JSONObject();
								obj_1.put("roomCode", roomcodes[i]);
								// arr_1 only ever receives this row's single cost item, so each
								// storedRoomList entry carries a one-element costItemList, even
								// when two rows share a room code.
								JSONArray arr_1 = new JSONArray();// 条目费用集合
								JSONArray arr_2 = new JSONArray();// 每一项的每一年
								for (int j = 0; j < bill_month_pager
										.getChildCount(); j++) {
									View ll_year_parent = bill_month_pager
											.getChildAt(j);// 年的父布局
									GridView gv = (GridView) ll_year_parent
											.findViewById(R.id.gridview);
									// One year entry: "year" and "monthList" are set only when a
									// month in that year is ticked, so an untouched year stays
									// empty and is dropped at the length check below.
									JSONObject obj_3 = new JSONObject();
									for (int k = 0; k < gv.getChildCount(); k++) {
										JSONArray arr_4;// 月的集合
										// The first ticked month creates the list. Later
										// iterations fetch the same array back from obj_3, so
										// months accumulate in grid order.
										if (obj_3.isNull("monthList")) {
											arr_4 = new JSONArray();
										} else {
											arr_4 = obj_3
													.optJSONArray("monthList");
										}
										View ll_month_parent = gv
												.getChildAt(k);
										CheckBox cb = (CheckBox) ll_month_parent
												.findViewById(R.id.month);// 每个月的时间
										if (cb.isChecked()) {
											// Rewritten with the same value for every ticked month
											// of this page; with showPageNum at 0 it equals the
											// year the page is labelled with.
											obj_3.put("year", String
													.valueOf(mCurrentYear + j));
											// Adds one monthly price per ticked cell, e.g. three
											// ticked months at "120.50" give 361.50.
											if (price==null) {
												price = new BigDecimal(singleprices[i]);
											}else{
												price = price.add(new BigDecimal(singleprices[i]));
											}
											// Grid index k is the zero-based month, sent as a
											// two-digit month number: k = 2 gives "03", k = 11
											// gives "12".
											if ((k + 1) < 10) {
												arr_4.put("0"
														+ String.valueOf(k + 1));
											} else {
												arr_4.put(String
														.valueOf(k + 1));
											}
										}
										if (arr_4.length() > 0) {
											obj_3.put("monthList", arr_4);
										}
									}
									if (obj_3.length() > 0) {
										arr_2.put(obj_3);
									}
								}
								// Rows with no ticked month are left out entirely, so
								// storedRoomList can be shorter than the number of rows.
								if (arr_2.length() > 0) {
									JSONObject obj_2 = new JSONObject();
									obj_2.put("costItemId", singlecostid[i]);
									obj_2.put("costName", singletype[i]);
									// String.valueOf on a double does not keep two decimals. For
									// example, 300.00 is sent as "300.0".
									obj_2.put("itemMoney", String.valueOf(price.doubleValue()));
									// monthMoney is the per-month price exactly as the server sent
									// it in chargeItem, not reformatted.
									obj_2.put("monthMoney", singleprices[i]);
									obj_2.put("yearList", arr_2);
									arr_1.put(obj_2);

									obj_1.put("costItemList", arr_1);
									// The room's stored amount equals this single item's sum,
									// because each entry holds one cost item.
									obj_1.put("storedRoomMoney", String.valueOf(price.doubleValue()));

									arr.put(obj_1);
								}
							}
							// The list is attached only after every row is walked, and the request
							// is sent last, so conserveBilldata always posts a complete object.
							obj_translate.put("storedRoomList", arr);
							conserveBilldata();
						} catch (Exception ex) {
							// Any exception while building the JSON is only printed; no request is
							// sent and no message is shown.
							ex.printStackTrace();
						}
					}
				}
			});
			// 数据
			initdata();
		}
	}

	/**
	 * @Title: initdata
	 * @Description: 获取数据
	 */
	private void initdata() {
		// The progress dialog opened here is dismissed inside prestoreResponseListener.
		showprocessdialog();
		StringBuffer sbf = new StringBuffer();
		// The endpoint is the property URL prefix plus a fixed path; getPrestoreParams supplies
		// the POST body.
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl())
				.append("/mobileInterface/phone/costInfo/getPropertyCostStoredInfoList")
				.toString();
		// 请求网络
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getPrestoreParams(), prestoreResponseListener(),
				errorListener());
		executeRequest(request);

	}

	/**
	 * @Title: getPrestoreParams
	 * @Description: 获取预存缴费数据
	 * @return JSONObject
	 */
	private JSONObject getPrestoreParams() {
		// The body carries only userId. If putting it fails, null is returned and the request is
		// built with a null body.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId",
					String.valueOf(Tools.getValue("userId")));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;
	}

	/**
	 * @Title: prestoreResponseListener
	 * @Description: 处理响应页面
	 * @return Response.Listener<JSONObject>
	 */
	private Response.Listener<JSONObject> prestoreResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					System.out.println(jsonobject.toString());
					// The view is reset before parsing: the list is shown, the empty message
					// hidden and the dialog dismissed. Every branch below starts from this state.
					scroll.setVisibility(View.VISIBLE);
					TextView tx_message = (TextView) findViewById(R.id.tx_message);
					tx_message.setVisibility(View.GONE);
					dismissdialog();
					// Only a "result" of "0" counts as success; anything else goes to the message
					// branch.
					if (jsonobject.has("result")
							&& "0".equals(jsonobject.getString("result"))) {
						if (jsonobject.has("data")) {

							JSONArray arr = jsonobject.getJSONObject("data")
									.getJSONArray("storedInfoList");
							// Both values are read before any row is built, because initYear and
							// the click handlers use them for labels and for the selectable-month
							// limits.
							mCurrentYear = Integer.parseInt(jsonobject
									.getJSONObject("data").getString(
											"currentYear"));
							mCurrentMonth = Integer.parseInt(jsonobject
									.getJSONObject("data").getString(
											"currentMonth")) - 1;// 当前月份
							// The first pass counts items with a positive chargeItem across all
							// rooms, so the arrays are sized exactly; e.g. rooms with items [50,
							// 0] and [30] give num = 2.
							if (arr.length() > 0) {
								int num = 0;
								for (int i = 0; i < arr.length(); i++) {
									JSONArray arr_1 = arr.getJSONObject(i)
											.getJSONArray("itemList");
									for (int j = 0; j < arr_1.length(); j++) {
										if (0d < new BigDecimal(arr_1
												.getJSONObject(j).get(
														"chargeItem")
												.toString()).doubleValue()) {
											num++;
										}
									}
								}
								roomcodes = new String[num];// 防止浪费赋值
								singleprices = new String[num];// 确认时每月的费用
								singletype = new String[num];//条目的描述
								singlecostid = new String[num];//当前条目费用id
								int num_1 = 0;
								for (int i = 0; i < arr.length(); i++) {

									JSONArray arr_1 = arr.getJSONObject(i)
											.getJSONArray("itemList");
									for (int j = 0; j < arr_1.length(); j++) {
										// Paid-month matrix for one item: row y is the
										// payMonthlist entry index (year offset) and column m is
										// the month index. Each cell holds the month number 1..12,
										// or 0 if unpaid. Java already zero-fills new int arrays;
										// the loop restates that.
										int[][] bills = new int[2][12];// 当前条目已经支付的年与月
										for (int y = 0; y < bills.length; y++) {
											for (int z = 0; z < 12; z++) {
												bills[y][z] = 0;
											}
										}
										JSONArray arr_4 = arr_1
												.getJSONObject(j).getJSONArray(
														"payMonthlist");
										// Example: entry 0 with month [1, 2, 3] gives bills[0] =
										// {1, 2, 3, 0, ...}. More than two entries, or a month
										// outside 1..12, throws an index exception caught below,
										// leaving the rows added so far on screen.
										for (int y = 0; y < arr_4.length(); y++) {
											JSONArray arr_5 = arr_4
													.getJSONObject(y)
													.getJSONArray("month");
											for (int z = 0; z < arr_5.length(); z++) {
												bills[y][arr_5.getInt(z) - 1] = arr_5
														.getInt(z);
											}

										}
										// Same positive-charge filter as the counting pass, so
										// num_1 never exceeds num and each stored index matches
										// its row's position in ll_bill_parent.
										if (0d < new BigDecimal(arr_1
												.getJSONObject(j)
												.get("chargeItem").toString())
												.doubleValue()) {
											roomcodes[num_1] = arr
													.getJSONObject(i).getString(
															"roomCode");
											singleprices[num_1] = arr_1
													.getJSONObject(j)
													.get("chargeItem")
													.toString();
											singletype[num_1] = arr_1
													.getJSONObject(j)
													.get("costItemName")
													.toString();
											singlecostid[num_1] = arr_1
													.getJSONObject(j)
													.get("costItemId").toString();
											// The row label is the samllCommunityName value
											// followed by roomName. The price string is passed
											// unformatted and each item gets its own bills matrix.
											initYear(arr.getJSONObject(i)
													.getString("samllCommunityName")
													+ arr.getJSONObject(i)
															.getString(
																	"roomName"),
													arr_1
															.getJSONObject(j)
															.get("chargeItem")
															.toString(), bills);
											num_1++;
										}
									}
								}
							} else {//没有账单
								// An empty storedInfoList swaps the list for the empty-state
								// message.
								scroll.setVisibility(View.GONE);
								tx_message.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// On failure the server message is toasted and the empty state shown; a
						// failure without "message" leaves the list visible with no rows.
						if (jsonobject.has("message")) {
							ToastUtils
									.showToast(mContext,
											jsonobject.getString("message"));
							scroll.setVisibility(View.GONE);
							tx_message.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception ex) {
					// Parse errors are only printed; the dialog was already dismissed at the top,
					// so the screen stays in whatever state parsing reached.
					ex.printStackTrace();
				}

			}

		};
	}

	/**
	 * @Title: initYear
	 * @Description: 初始化年
	 */
	private void initYear(String roomname, final String price, final int[][] bills) {
		// Inflated without a parent; it is added to ll_bill_parent at the end, so rows stack in
		// the order initYear is called.
		View view_month = inflate.inflate(R.layout.layout_bill_prestore_item,
				null);

		final ViewGroup group = (ViewGroup) view_month
				.findViewById(R.id.ll_parent);// 小点
		TextView tx_permonth_room = (TextView) view_month
				.findViewById(R.id.tx_permonth_room);// 每月房屋费用
		// Shows the room label and the monthly price with two decimals, e.g. "120.5" becomes
		// "120.50".
		tx_permonth_room.setText(roomname + "　　(每月费用:￥"
				+ twoDecimalPlaces(price) + ")");

		final ViewPager bill_month_pager = (ViewPager) view_month
				.findViewById(R.id.bill_month_pager);// 年份滑动

		// 显示年份数据
		final ArrayList<View> pageViews = new ArrayList<View>();
		for (int i = 0; i < VIEWPAGER_COUNT; i++) {
			// Final copy of the page index. The handler uses it to pick its row of bills and its
			// neighbouring page.
			final int pos = i;
			View view = inflate.inflate(R.layout.calendar, null);

			final TextView yearText = (TextView) view.findViewById(R.id.year);
			final GridView gridView = (GridView) view
					.findViewById(R.id.gridview);
			pageViews.add(view);
			// The subtraction and addition run on ints before concatenation, so with showPageNum 0
			// the labels are mCurrentYear and mCurrentYear + 1.
			yearText.setText(mCurrentYear - showPageNum + i + "");
			final YearGridViewAdapter mAdapter = new YearGridViewAdapter(this,
					mCurrentYear, mCurrentYear - showPageNum + i,
					mCurrentMonth, bills, pos);
			final ImageView[] imageViews = new ImageView[VIEWPAGER_COUNT];
			gridView.setAdapter(mAdapter);
			// Keeps each row's ticked months contiguous. A month can be ticked only when it
			// directly follows the last paid or current month, or follows a ticked or
			// already-stored month. Unticking a month also unticks every later ticked month of the
			// row. totalprice changes by this row's price per cell.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// smalllist_month is the first paid month number in this page's row of bills.
					// month is the zero-based index of the last paid one, e.g. paid months 3..5
					// give smalllist_month 3 and month 4.
					int month = 0;// 当前条目预存的最大月份
					int smalllist_month = 0;
					for (int i = 0; i < 12; i++) {
						if (bills[pos][i] > 0) {
							smalllist_month = bills[pos][i];
							break;
						}
					}
					for (int i = 11; i >= 0; i--) {
						if (bills[pos][i] > 0) {
							month = bills[pos][i] - 1;
							break;
						}
					}
					// On the first year, month is raised to at least the current month, so the
					// earliest tickable cell is the one after the current month. Example: paid
					// through March (month 2) with current index 6 gives month 6, so position 7 is
					// first.
					if (pos == 0) {//当前年份缴费
						if (month < mCurrentMonth) {//判断当前最大月份与当前月份比较
							month = mCurrentMonth;
						}
					}
					// tx is the clicked cell's checkbox; frame_bill_yu is the overlay the handler
					// treats as marking an already-stored month.
					CheckBox tx = (CheckBox) view.findViewById(R.id.month);// 当前月份
					FrameLayout frame_bill_yu = (FrameLayout) view
							.findViewById(R.id.frame_bill_yu);// 预存月份

					// First level: the pager is on page 0, so the clicked grid is normally the
					// first year's.
					if (bill_month_pager.getCurrentItem() == 0) {// 第一级滑动
						if (month > 0) {// 提示这些时间已经缴费
							// The cell right after month needs no neighbour check. Ticking adds
							// one price; unticking starts the cascade below.
							if (position == month + 1) {// 下一个月选择
								if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
									tx.setChecked(false);
									if (totalprice != null) {
										totalprice = totalprice
												.subtract(new BigDecimal(price));
									}

									// 循环取消全部选中
									for (int i = bill_month_pager
											.getCurrentItem(); i < pageViews
											.size(); i++) {
										View view_cache111 = pageViews.get(i);
										GridView gv111 = (GridView) view_cache111
												.findViewById(R.id.gridview);
										if (i == bill_month_pager
												.getCurrentItem()) {
											for (int j = position; j < gv111
													.getChildCount(); j++) {
												View ll_gv_cache111 = gv111
														.getChildAt(j);
												CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
														.findViewById(R.id.month);
												if (tx_checked11.isChecked()) {// 有一个选中
													tx_checked11
															.setChecked(false);
													if (totalprice != null) {
														totalprice = totalprice
																.subtract(new BigDecimal(
																		price));
													}
												}
											}
										} else {
											for (int j = 0; j < gv111
													.getChildCount(); j++) {
												View ll_gv_cache111 = gv111
														.getChildAt(j);
												CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
														.findViewById(R.id.month);
												if (tx_checked11.isChecked()) {// 有一个选中
													tx_checked11
															.setChecked(false);
													if (totalprice != null) {
														totalprice = totalprice
																.subtract(new BigDecimal(
																		price));
													}
												}
											}
										}
									}

								} else {
									tx.setChecked(true);
									if (totalprice == null) {
										totalprice = new BigDecimal(price);
									} else {
										totalprice = totalprice
												.add(new BigDecimal(price));
									}
								}

							} else if (position > month + 1) {
								View view_cache = pageViews.get(0);
								GridView gv = (GridView) view_cache
										.findViewById(R.id.gridview);
								View view_gv_cache = gv.getChildAt(position - 1);
								CheckBox tx_checked = (CheckBox) view_gv_cache
										.findViewById(R.id.month);
								if (tx_checked.isChecked()) {// 有一个选中
									if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
										tx.setChecked(false);
										if (totalprice != null) {
											totalprice = totalprice
													.subtract(new BigDecimal(
															price));
										}

										// 循环取消全部选中
										for (int i = bill_month_pager
												.getCurrentItem(); i < pageViews
												.size(); i++) {
											View view_cache11 = pageViews.get(i);
											GridView gv11 = (GridView) view_cache11
													.findViewById(R.id.gridview);
											if (i == bill_month_pager
													.getCurrentItem()) {
												for (int j = position; j < gv11
														.getChildCount(); j++) {
													View ll_gv_cache11 = gv11
															.getChildAt(j);
													CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
															.findViewById(R.id.month);
													if (tx_checked1.isChecked()) {// 有一个选中
														tx_checked1
																.setChecked(false);
														if (totalprice != null) {
															totalprice = totalprice
																	.subtract(new BigDecimal(
																			price));
														}
													}
												}
											} else {
												for (int j = 0; j < gv11
														.getChildCount(); j++) {
													View ll_gv_cache11 = gv11
															.getChildAt(j);
													CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
															.findViewById(R.id.month);
													if (tx_checked1.isChecked()) {// 有一个选中
														tx_checked1
																.setChecked(false);
														if (totalprice != null) {
															totalprice = totalprice
																	.subtract(new BigDecimal(
																			price));
														}
													}
												}
											}
										}
									} else {

										tx.setChecked(true);
										if (totalprice == null) {
											totalprice = new BigDecimal(price);
										} else {
											totalprice = totalprice
													.add(new BigDecimal(price));
										}
									}
								} else {
									ToastUtils
											.showToast(
													mContext,
													getString(R.string.str_property_bill_stride_across_month));
								}

							} else if (frame_bill_yu.isShown()) {
								Toast.makeText(BillPrestoreActivity.this, "已预存",
										Toast.LENGTH_SHORT).show();
							}

						} else {// 没有预存
							// With month 0 the limit comes from mCurrentMonth instead. On page 0
							// this means the current month index is 0, so position 1 is the first
							// tickable cell.
							if (position == mCurrentMonth + 1) {// 下一个月选择
								if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
									tx.setChecked(false);
									if (totalprice != null) {
										totalprice = totalprice
												.subtract(new BigDecimal(price));

									}
									// 循环取消全部选中
									for (int i = bill_month_pager
											.getCurrentItem(); i < pageViews
											.size(); i++) {
										View view_cache111 = pageViews.get(i);
										GridView gv111 = (GridView) view_cache111
												.findViewById(R.id.gridview);
										if (i == bill_month_pager
												.getCurrentItem()) {
											for (int j = position; j < gv111
													.getChildCount(); j++) {
												View ll_gv_cache111 = gv111
														.getChildAt(j);
												CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
														.findViewById(R.id.month);
												if (tx_checked11.isChecked()) {// 有一个选中
													tx_checked11
															.setChecked(false);
													if (totalprice != null) {
														totalprice = totalprice
																.subtract(new BigDecimal(
																		price));
													}
												}
											}
										} else {
											for (int j = 0; j < gv111
													.getChildCount(); j++) {
												View ll_gv_cache111 = gv111
														.getChildAt(j);
												CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
														.findViewById(R.id.month);
												if (tx_checked11.isChecked()) {// 有一个选中
													tx_checked11
															.setChecked(false);
													if (totalprice != null) {
														totalprice = totalprice
																.subtract(new BigDecimal(
																		price));
													}
												}
											}
										}
									}
								} else {

									tx.setChecked(true);
									if (totalprice == null) {
										totalprice = new BigDecimal(price);
									} else {
										totalprice = totalprice
												.add(new BigDecimal(price));
									}
								}

							} else if (position > mCurrentMonth + 1) {
								View view_cache = pageViews.get(0);
								GridView gv = (GridView) view_cache
										.findViewById(R.id.gridview);
								View view_gv_cache = gv.getChildAt(position - 1);
								CheckBox tx_checked = (CheckBox) view_gv_cache
										.findViewById(R.id.month);
								if (tx_checked.isChecked()) {// 有一个选中
									if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
										tx.setChecked(false);
										if (totalprice != null) {
											totalprice = totalprice
													.subtract(new BigDecimal(
															price));
										}

										// 循环取消全部选中
										for (int i = bill_month_pager
												.getCurrentItem(); i < pageViews
												.size(); i++) {
											View view_cache11 = pageViews.get(i);
											GridView gv11 = (GridView) view_cache11
													.findViewById(R.id.gridview);
											if (i == bill_month_pager
													.getCurrentItem()) {
												for (int j = position; j < gv11
														.getChildCount(); j++) {
													View ll_gv_cache11 = gv11
															.getChildAt(j);
													CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
															.findViewById(R.id.month);
													if (tx_checked1.isChecked()) {// 有一个选中
														tx_checked1
																.setChecked(false);
														if (totalprice != null) {
															totalprice = totalprice
																	.subtract(new BigDecimal(
																			price));
														}
													}
												}
											} else {
												for (int j = 0; j < gv11
														.getChildCount(); j++) {
													View ll_gv_cache11 = gv11
															.getChildAt(j);
													CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
															.findViewById(R.id.month);
													if (tx_checked1.isChecked()) {// 有一个选中
														tx_checked1
																.setChecked(false);
														if (totalprice != null) {
															totalprice = totalprice
																	.subtract(new BigDecimal(
																			price));
														}
													}
												}
											}
										}
									} else {

										tx.setChecked(true);

										if (totalprice == null) {
											totalprice = new BigDecimal(price);
										} else {
											totalprice = totalprice
													.add(new BigDecimal(price));
										}
									}
								} else {
									ToastUtils
											.showToast(
													mContext,
													getString(R.string.str_property_bill_stride_across_month));
								}

							}
						}
					} else if ((bill_month_pager.getCurrentItem() == 0 && position > month)
							|| (bill_month_pager.getCurrentItem() > 0)) {// 第二级别状态
						if (!frame_bill_yu.isShown()) {// 不在预存月份
							// For a later year, whether a month may be ticked depends on the
							// previous year's page: its last cell (December) and how many of its
							// months are ticked.
							if (pos > 0) {
								View view_cache = pageViews.get(pos - 1);
								GridView gv = (GridView) view_cache
										.findViewById(R.id.gridview);
								View view_cache_last = gv.getChildAt(gv
										.getChildCount() - 1);// 上一个元组的最后一个月
								FrameLayout frame_bill_yu_1 = (FrameLayout) view_cache_last
										.findViewById(R.id.frame_bill_yu);
								// Counts ticked months on the previous year's grid; a non-zero
								// count means the selection already runs into that year.
								int nums = 0;
								for (int i = 0; i < gv.getChildCount(); i++) {
									View view_gv_cache = gv.getChildAt(i);
									CheckBox tx_checked = (CheckBox) view_gv_cache
											.findViewById(R.id.month);
									if (tx_checked.isChecked()) {// 有一个选中
										nums++;
									}
								}
								// Previous year has ticks. If its December is ticked, this year's
								// January toggles freely and later months need the month before
								// them ticked. Unticking a ticked cell is always allowed and
								// cascades.
								if (nums > 0) {
									CheckBox tx_checked = (CheckBox) view_cache_last
											.findViewById(R.id.month);
									if (tx_checked.isChecked()) {
										if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
											tx.setChecked(false);
											if (totalprice != null) {
												totalprice = totalprice
														.subtract(new BigDecimal(
																price));

											}
											// 循环取消全部选中
											for (int i = bill_month_pager
													.getCurrentItem(); i < pageViews
													.size(); i++) {
												View view_cache11 = pageViews
														.get(i);
												GridView gv11 = (GridView) view_cache11
														.findViewById(R.id.gridview);
												if (i == bill_month_pager
														.getCurrentItem()) {
													for (int j = position; j < gv11
															.getChildCount(); j++) {
														View ll_gv_cache11 = gv11
																.getChildAt(j);
														CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																.findViewById(R.id.month);
														if (tx_checked1
																.isChecked()) {// 有一个选中
															tx_checked1
																	.setChecked(false);
															if (totalprice != null) {
																totalprice = totalprice
																		.subtract(new BigDecimal(
																				price));
															}
														}
													}
												} else {
													for (int j = 0; j < gv11
															.getChildCount(); j++) {
														View ll_gv_cache11 = gv11
																.getChildAt(j);
														CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																.findViewById(R.id.month);
														if (tx_checked1
																.isChecked()) {// 有一个选中
															tx_checked1
																	.setChecked(false);
															if (totalprice != null) {
																totalprice = totalprice
																		.subtract(new BigDecimal(
																				price));
															}
														}
													}
												}
											}
										} else {
											View view_cache11 = pageViews
													.get(pos);
											GridView gv11 = (GridView) view_cache11
													.findViewById(R.id.gridview);

											if (position == 0) {// 选择第一个

												if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
													tx.setChecked(false);
													if (totalprice != null) {
														totalprice = totalprice
																.subtract(new BigDecimal(
																		price));
													}

													// 循环取消全部选中
													for (int i = bill_month_pager
															.getCurrentItem(); i < pageViews
															.size(); i++) {
														View view_cache111 = pageViews
																.get(i);
														GridView gv111 = (GridView) view_cache111
																.findViewById(R.id.gridview);
														if (i == bill_month_pager
																.getCurrentItem()) {
															for (int j = position; j < gv111
																	.getChildCount(); j++) {
																View ll_gv_cache111 = gv111
																		.getChildAt(j);
																CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
																		.findViewById(R.id.month);
																if (tx_checked11
																		.isChecked()) {// 有一个选中
																	tx_checked11
																			.setChecked(false);
																	if (totalprice != null) {
																		totalprice = totalprice
																				.subtract(new BigDecimal(
																						price));
																	}
																}
															}
														} else {
															for (int j = 0; j < gv111
																	.getChildCount(); j++) {
																View ll_gv_cache111 = gv111
																		.getChildAt(j);
																CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
																		.findViewById(R.id.month);
																if (tx_checked11
																		.isChecked()) {// 有一个选中
																	tx_checked11
																			.setChecked(false);
																	if (totalprice != null) {
																		totalprice = totalprice
																				.subtract(new BigDecimal(
																						price));
																	}
																}
															}
														}
													}
												} else {

													tx.setChecked(true);

													if (totalprice == null) {
														totalprice = new BigDecimal(
																price);
													} else {
														totalprice = totalprice
																.add(new BigDecimal(
																		price));
													}
												}
											} else {
												View view_gv_cache = gv11
														.getChildAt(position - 1);
												CheckBox tx_checked1 = (CheckBox) view_gv_cache
														.findViewById(R.id.month);
												if (tx_checked1.isChecked()) {// 有一个选中
													if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
														tx.setChecked(false);
														if (totalprice != null) {
															totalprice = totalprice
																	.subtract(new BigDecimal(
																			price));
														}
														// 循环取消全部选中
														for (int i = bill_month_pager
																.getCurrentItem(); i < pageViews
																.size(); i++) {
															View view_cache111 = pageViews
																	.get(i);
															GridView gv111 = (GridView) view_cache111
																	.findViewById(R.id.gridview);
															if (i == bill_month_pager
																	.getCurrentItem()) {
																for (int j = position; j < gv111
																		.getChildCount(); j++) {
																	View ll_gv_cache111 = gv111
																			.getChildAt(j);
																	CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
																			.findViewById(R.id.month);
																	if (tx_checked11
																			.isChecked()) {// 有一个选中
																		tx_checked11
																				.setChecked(false);
																		if (totalprice != null) {
																			totalprice = totalprice
																					.subtract(new BigDecimal(
																							price));
																		}
																	}
																}
															} else {
																for (int j = 0; j < gv111
																		.getChildCount(); j++) {
																	View ll_gv_cache111 = gv111
																			.getChildAt(j);
																	CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
																			.findViewById(R.id.month);
																	if (tx_checked11
																			.isChecked()) {// 有一个选中
																		tx_checked11
																				.setChecked(false);
																		if (totalprice != null) {
																			totalprice = totalprice
																					.subtract(new BigDecimal(
																							price));
																		}
																	}
																}
															}
														}
													} else {
														tx.setChecked(true);
														if (totalprice == null) {
															totalprice = new BigDecimal(
																	price);
														} else {
															totalprice = totalprice
																	.add(new BigDecimal(
																			price));
														}

													}
												} else {
													if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
														tx.setChecked(false);
														if (totalprice != null) {
															totalprice = totalprice
																	.subtract(new BigDecimal(
																			price));
														}

														// 循环取消全部选中
														for (int i = bill_month_pager
																.getCurrentItem(); i < pageViews
																.size(); i++) {
															View view_cache111 = pageViews
																	.get(i);
															GridView gv111 = (GridView) view_cache111
																	.findViewById(R.id.gridview);
															if (i == bill_month_pager
																	.getCurrentItem()) {
																for (int j = position; j < gv111
																		.getChildCount(); j++) {
																	View ll_gv_cache111 = gv111
																			.getChildAt(j);
																	CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
																			.findViewById(R.id.month);
																	if (tx_checked11
																			.isChecked()) {// 有一个选中
																		tx_checked11
																				.setChecked(false);
																		if (totalprice != null) {
																			totalprice = totalprice
																					.subtract(new BigDecimal(
																							price));
																		}
																	}
																}
															} else {
																for (int j = 0; j < gv111
																		.getChildCount(); j++) {
																	View ll_gv_cache111 = gv111
																			.getChildAt(j);
																	CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
																			.findViewById(R.id.month);
																	if (tx_checked11
																			.isChecked()) {// 有一个选中
																		tx_checked11
																				.setChecked(false);
																		if (totalprice != null) {
																			totalprice = totalprice
																					.subtract(new BigDecimal(
																							price));
																		}
																	}
																}
															}
														}
													} else {

														ToastUtils
																.showToast(
																		mContext,
																		getString(R.string.str_property_bill_stride_across_month));
													}
												}
											}
										}
									} else {
										// December is not ticked but is already stored, so this
										// cell toggles without a neighbour check; otherwise the
										// stride toast is shown.
										if (frame_bill_yu_1.isShown()) {
											if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
												tx.setChecked(false);
												if (totalprice != null) {
													totalprice = totalprice
															.subtract(new BigDecimal(
																	price));
												}

												// 循环取消全部选中
												for (int i = bill_month_pager
														.getCurrentItem(); i < pageViews
														.size(); i++) {
													View view_cache11 = pageViews
															.get(i);
													GridView gv11 = (GridView) view_cache11
															.findViewById(R.id.gridview);
													if (i == bill_month_pager
															.getCurrentItem()) {
														for (int j = position; j < gv11
																.getChildCount(); j++) {
															View ll_gv_cache11 = gv11
																	.getChildAt(j);
															CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																	.findViewById(R.id.month);
															if (tx_checked1
																	.isChecked()) {// 有一个选中
																tx_checked1
																		.setChecked(false);
																if (totalprice != null) {
																	totalprice = totalprice
																			.subtract(new BigDecimal(
																					price));
																}
															}
														}
													} else {
														for (int j = 0; j < gv11
																.getChildCount(); j++) {
															View ll_gv_cache11 = gv11
																	.getChildAt(j);
															CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																	.findViewById(R.id.month);
															if (tx_checked1
																	.isChecked()) {// 有一个选中
																tx_checked1
																		.setChecked(false);
																if (totalprice != null) {
																	totalprice = totalprice
																			.subtract(new BigDecimal(
																					price));
																}
															}
														}
													}
												}
											} else {

												tx.setChecked(true);
												if (totalprice == null) {
													totalprice = new BigDecimal(
															price);
												} else {
													totalprice = totalprice
															.add(new BigDecimal(
																	price));
												}
											}

										} else {
											ToastUtils
													.showToast(
															mContext,
															getString(R.string.str_property_bill_stride_across_month));
										}
									}
								} else {
									nums = 0;
									View view_cache_1 = pageViews.get(pos - 1);
									GridView gv_1 = (GridView) view_cache_1
											.findViewById(R.id.gridview);
									for (int i = 0; i < gv_1.getChildCount(); i++) {
										View view_gv_cache = gv_1.getChildAt(i);
										CheckBox tx_checked = (CheckBox) view_gv_cache
												.findViewById(R.id.month);
										if (tx_checked.isChecked()) {// 有一个选中
											nums++;
										}
									}
									if (nums > 0) {
										View view_gv_cache = gv_1
												.getChildAt(position - 1);
										CheckBox tx_checked = (CheckBox) view_gv_cache
												.findViewById(R.id.month);
										if (tx_checked.isChecked()) {
											tx.setChecked(true);
											if (totalprice == null) {
												totalprice = new BigDecimal(
														price);
											} else {
												totalprice = totalprice
														.add(new BigDecimal(
																price));
											}
										} else {
											if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
												tx.setChecked(false);
												if (totalprice != null) {
													totalprice = totalprice
															.subtract(new BigDecimal(
																	price));
												}

												// 循环取消全部选中
												for (int i = bill_month_pager
														.getCurrentItem(); i < pageViews
														.size(); i++) {
													View view_cache11 = pageViews
															.get(i);
													GridView gv11 = (GridView) view_cache11
															.findViewById(R.id.gridview);
													if (i == bill_month_pager
															.getCurrentItem()) {
														for (int j = position; j < gv11
																.getChildCount(); j++) {
															View ll_gv_cache11 = gv11
																	.getChildAt(j);
															CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																	.findViewById(R.id.month);
															if (tx_checked1
																	.isChecked()) {// 有一个选中
																tx_checked1
																		.setChecked(false);
																if (totalprice != null) {
																	totalprice = totalprice
																			.subtract(new BigDecimal(
																					price));
																}
															}
														}
													} else {
														for (int j = 0; j < gv11
																.getChildCount(); j++) {
															View ll_gv_cache11 = gv11
																	.getChildAt(j);
															CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																	.findViewById(R.id.month);
															if (tx_checked1
																	.isChecked()) {// 有一个选中
																tx_checked1
																		.setChecked(false);
																if (totalprice != null) {
																	totalprice = totalprice
																			.subtract(new BigDecimal(
																					price));
																}
															}
														}
													}
												}
											} else {

												ToastUtils
														.showToast(
																mContext,
																getString(R.string.str_property_bill_stride_across_month));
											}
										}

									} else {
										// Previous year has no ticks. Unticking is always allowed.
										// Ticking needs the month before to be stored on page 1
										// (this page, since pos is 1 with two pages) or ticked
										// here. For January, the previous December must be stored.
										if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
											tx.setChecked(false);
											if (totalprice != null) {
												totalprice = totalprice
														.subtract(new BigDecimal(
																price));
											}

											// 循环取消全部选中
											for (int i = bill_month_pager
													.getCurrentItem(); i < pageViews
													.size(); i++) {
												View view_cache11 = pageViews
														.get(i);
												GridView gv11 = (GridView) view_cache11
														.findViewById(R.id.gridview);
												if (i == bill_month_pager
														.getCurrentItem()) {
													for (int j = position; j < gv11
															.getChildCount(); j++) {
														View ll_gv_cache11 = gv11
																.getChildAt(j);
														CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																.findViewById(R.id.month);
														if (tx_checked1
																.isChecked()) {// 有一个选中
															tx_checked1
																	.setChecked(false);
															if (totalprice != null) {
																totalprice = totalprice
																		.subtract(new BigDecimal(
																				price));
															}
														}
													}
												} else {
													for (int j = 0; j < gv11
															.getChildCount(); j++) {
														View ll_gv_cache11 = gv11
																.getChildAt(j);
														CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																.findViewById(R.id.month);
														if (tx_checked1
																.isChecked()) {// 有一个选中
															tx_checked1
																	.setChecked(false);
															if (totalprice != null) {
																totalprice = totalprice
																		.subtract(new BigDecimal(
																				price));
															}
														}
													}
												}
											}
										} else {
											if (position > 0) {
												View view_cache1 = pageViews
														.get(1);
												GridView gv11 = (GridView) view_cache1
														.findViewById(R.id.gridview);
												View view_gv_cache = gv11
														.getChildAt(position
																- 1);
												FrameLayout frame_bill_yu_2 = (FrameLayout) view_gv_cache
														.findViewById(R.id.frame_bill_yu);
												if (frame_bill_yu_2.isShown()) {
													if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
														tx.setChecked(false);
														if (totalprice != null) {
															totalprice = totalprice
																	.subtract(new BigDecimal(
																			price));
														}

														// 循环取消全部选中
														for (int i = bill_month_pager
																.getCurrentItem(); i < pageViews
																.size(); i++) {
															View view_cache11 = pageViews
																	.get(i);
															GridView gv111 = (GridView) view_cache11
																	.findViewById(R.id.gridview);
															if (i == bill_month_pager
																	.getCurrentItem()) {
																for (int j = position; j < gv111
																		.getChildCount(); j++) {
																	View ll_gv_cache111 = gv111
																			.getChildAt(j);
																	CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
																			.findViewById(R.id.month);
																	if (tx_checked11
																			.isChecked()) {// 有一个选中
																		tx_checked11
																				.setChecked(false);
																		if (totalprice != null) {
																			totalprice = totalprice
																					.subtract(new BigDecimal(
																							price));
																		}
																	}
																}
															} else {
																for (int j = 0; j < gv111
																		.getChildCount(); j++) {
																	View ll_gv_cache111 = gv111
																			.getChildAt(j);
																	CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
																			.findViewById(R.id.month);
																	if (tx_checked11
																			.isChecked()) {// 有一个选中
																		tx_checked11
																				.setChecked(false);
																		if (totalprice != null) {
																			totalprice = totalprice
																					.subtract(new BigDecimal(
																							price));
																		}
																	}
																}
															}
														}
													} else {
														tx.setChecked(true);
														if (totalprice == null) {
															totalprice = new BigDecimal(
																	price);
														} else {
															totalprice = totalprice
																	.add(new BigDecimal(
																			price));
														}

													}
												} else {
													View view_cache_2 = pageViews
															.get(pos);
													GridView gv_2 = (GridView) view_cache_2
															.findViewById(R.id.gridview);
													View view_gv_cache_1 = gv_2
															.getChildAt(position - 1);
													CheckBox tx_checked = (CheckBox) view_gv_cache_1
															.findViewById(R.id.month);
													if (tx_checked.isChecked()) {
														tx.setChecked(true);
														if (totalprice == null) {
															totalprice = new BigDecimal(
																	price);
														} else {
															totalprice = totalprice
																	.add(new BigDecimal(
																			price));
														}
													} else {
														if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
															tx.setChecked(false);
															if (totalprice != null) {
																totalprice = totalprice
																		.subtract(new BigDecimal(
																				price));
															}

															// 循环取消全部选中
															for (int i = bill_month_pager
																	.getCurrentItem(); i < pageViews
																	.size(); i++) {
																View view_cache11 = pageViews
																		.get(i);
																GridView gv111 = (GridView) view_cache11
																		.findViewById(R.id.gridview);
																if (i == bill_month_pager
																		.getCurrentItem()) {
																	for (int j = position; j < gv111
																			.getChildCount(); j++) {
																		View ll_gv_cache111 = gv111
																				.getChildAt(j);
																		CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
																				.findViewById(R.id.month);
																		if (tx_checked11
																				.isChecked()) {// 有一个选中
																			tx_checked11
																					.setChecked(false);
																			if (totalprice != null) {
																				totalprice = totalprice
																						.subtract(new BigDecimal(
																								price));
																			}
																		}
																	}
																} else {
																	for (int j = 0; j < gv111
																			.getChildCount(); j++) {
																		View ll_gv_cache111 = gv111
																				.getChildAt(j);
																		CheckBox tx_checked11 = (CheckBox) ll_gv_cache111
																				.findViewById(R.id.month);
																		if (tx_checked11
																				.isChecked()) {// 有一个选中
																			tx_checked11
																					.setChecked(false);
																			if (totalprice != null) {
																				totalprice = totalprice
																						.subtract(new BigDecimal(
																								price));
																			}
																		}
																	}
																}
															}
														} else {

															ToastUtils
																	.showToast(
																			mContext,
																			getString(R.string.str_property_bill_stride_across_month));
														}
													}
												}
											} else {
												nums = 0;
												View view_cache_11 = pageViews
														.get(pos - 1);
												GridView gv_11 = (GridView) view_cache_11
														.findViewById(R.id.gridview);
												for (int i = 0; i < gv_11
														.getChildCount(); i++) {
													View view_gv_cache = gv_11
															.getChildAt(i);
													CheckBox tx_checked = (CheckBox) view_gv_cache
															.findViewById(R.id.month);
													if (tx_checked.isChecked()) {// 有一个选中
														nums++;
													}
												}
												if (nums > 0) {

													View view_cache_2 = pageViews
															.get(pos - 1);
													GridView gv_2 = (GridView) view_cache_2
															.findViewById(R.id.gridview);
													View view_cache_last_1 = gv_2
															.getChildAt(gv_2
																	.getChildCount() - 1);// 上一个元组的最后一个月
													CheckBox tx_checked = (CheckBox) view_cache_last_1
															.findViewById(R.id.month);
													if (tx_checked.isChecked()) {
														if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
															tx.setChecked(false);
															if (totalprice != null) {
																totalprice = totalprice
																		.subtract(new BigDecimal(
																				price));
															}

															// 循环取消全部选中
															for (int i = bill_month_pager
																	.getCurrentItem(); i < pageViews
																	.size(); i++) {
																View view_cache11 = pageViews
																		.get(i);
																GridView gv11 = (GridView) view_cache11
																		.findViewById(R.id.gridview);
																if (i == bill_month_pager
																		.getCurrentItem()) {
																	for (int j = position; j < gv11
																			.getChildCount(); j++) {
																		View ll_gv_cache11 = gv11
																				.getChildAt(j);
																		CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																				.findViewById(R.id.month);
																		if (tx_checked1
																				.isChecked()) {// 有一个选中
																			tx_checked1
																					.setChecked(false);
																			if (totalprice != null) {
																				totalprice = totalprice
																						.subtract(new BigDecimal(
																								price));
																			}
																		}
																	}
																} else {
																	for (int j = 0; j < gv11
																			.getChildCount(); j++) {
																		View ll_gv_cache11 = gv11
																				.getChildAt(j);
																		CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																				.findViewById(R.id.month);
																		if (tx_checked1
																				.isChecked()) {// 有一个选中
																			tx_checked1
																					.setChecked(false);
																			if (totalprice != null) {
																				totalprice = totalprice
																						.subtract(new BigDecimal(
																								price));
																			}
																		}
																	}
																}
															}
														} else {
															tx.setChecked(true);
															if (totalprice == null) {
																totalprice = new BigDecimal(
																		price);
															} else {
																totalprice = totalprice
																		.add(new BigDecimal(
																				price));
															}
														}
													} else {

														ToastUtils
																.showToast(
																		mContext,
																		getString(R.string.str_property_bill_stride_across_month));
													}
												} else {
													if (frame_bill_yu_1
															.isShown()) {
														if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
															tx.setChecked(false);
															if (totalprice != null) {
																totalprice = totalprice
																		.subtract(new BigDecimal(
																				price));
															}

															// 循环取消全部选中
															for (int i = bill_month_pager
																	.getCurrentItem(); i < pageViews
																	.size(); i++) {
																View view_cache11 = pageViews
																		.get(i);
																GridView gv11 = (GridView) view_cache11
																		.findViewById(R.id.gridview);
																if (i == bill_month_pager
																		.getCurrentItem()) {
																	for (int j = position; j < gv11
																			.getChildCount(); j++) {
																		View ll_gv_cache11 = gv11
																				.getChildAt(j);
																		CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																				.findViewById(R.id.month);
																		if (tx_checked1
																				.isChecked()) {// 有一个选中
																			tx_checked1
																					.setChecked(false);
																			if (totalprice != null) {
																				totalprice = totalprice
																						.subtract(new BigDecimal(
																								price));
																			}
																		}
																	}
																} else {
																	for (int j = 0; j < gv11
																			.getChildCount(); j++) {
																		View ll_gv_cache11 = gv11
																				.getChildAt(j);
																		CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																				.findViewById(R.id.month);
																		if (tx_checked1
																				.isChecked()) {// 有一个选中
																			tx_checked1
																					.setChecked(false);
																			if (totalprice != null) {
																				totalprice = totalprice
																						.subtract(new BigDecimal(
																								price));
																			}
																		}
																	}
																}
															}
														} else {

															tx.setChecked(true);
															if (totalprice == null) {
																totalprice = new BigDecimal(
																		price);
															} else {
																totalprice = totalprice
																		.add(new BigDecimal(
																				price));
															}
														}

													} else {
														ToastUtils
																.showToast(
																		mContext,
																		getString(R.string.str_property_bill_stride_across_month));
													}
												}
											}
										}
									}
								}
							} else {
								// The grid is on page 0 while the pager is past it. Ticking works
								// only in a year that already has a ticked month: January toggles
								// freely, and later months need the month before them ticked.
								int nums = 0;
								View view_cache = pageViews.get(pos);
								GridView gv = (GridView) view_cache
										.findViewById(R.id.gridview);
								for (int i = 0; i < gv.getChildCount(); i++) {
									View view_gv_cache = gv.getChildAt(i);
									CheckBox tx_checked = (CheckBox) view_gv_cache
											.findViewById(R.id.month);
									if (tx_checked.isChecked()) {// 有一个选中
										nums++;
									}
								}
								if (nums > 0) {
									if (position == 0) {
										View view_cache1 = pageViews.get(pos);
										GridView gv1 = (GridView) view_cache1
												.findViewById(R.id.gridview);
										if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
											tx.setChecked(false);
											if (totalprice != null) {
												totalprice = totalprice
														.subtract(new BigDecimal(
																price));
											}

											// 循环取消全部选中
											for (int i = bill_month_pager
													.getCurrentItem(); i < pageViews
													.size(); i++) {
												View view_cache11 = pageViews
														.get(i);
												GridView gv11 = (GridView) view_cache11
														.findViewById(R.id.gridview);
												if (i == bill_month_pager
														.getCurrentItem()) {
													for (int j = position; j < gv11
															.getChildCount(); j++) {
														View ll_gv_cache11 = gv11
																.getChildAt(j);
														CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																.findViewById(R.id.month);
														if (tx_checked1
																.isChecked()) {// 有一个选中
															tx_checked1
																	.setChecked(false);
															if (totalprice != null) {
																totalprice = totalprice
																		.subtract(new BigDecimal(
																				price));
															}
														}
													}
												} else {
													for (int j = 0; j < gv11
															.getChildCount(); j++) {
														View ll_gv_cache11 = gv11
																.getChildAt(j);
														CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																.findViewById(R.id.month);
														if (tx_checked1
																.isChecked()) {// 有一个选中
															tx_checked1
																	.setChecked(false);
															if (totalprice != null) {
																totalprice = totalprice
																		.subtract(new BigDecimal(
																				price));
															}
														}
													}
												}
											}
										} else {

											tx.setChecked(true);

											if (totalprice == null) {
												totalprice = new BigDecimal(
														price);
											} else {
												totalprice = totalprice
														.add(new BigDecimal(
																price));
											}
										}
									} else {
										View view_cache1 = pageViews.get(pos);
										GridView gv1 = (GridView) view_cache1
												.findViewById(R.id.gridview);
										View view_cache_last = gv1
												.getChildAt(position - 1);// 同一年的上一个月
										CheckBox tx_checked = (CheckBox) view_cache_last
												.findViewById(R.id.month);
										if (tx_checked.isChecked()) {
											if (tx.isChecked()) {// 当前选中之后往后去掉所有选中的
												tx.setChecked(false);
												if (totalprice != null) {
													totalprice = totalprice
															.subtract(new BigDecimal(
																	price));
												}

												// 循环取消全部选中
												for (int i = bill_month_pager
														.getCurrentItem(); i < pageViews
														.size(); i++) {
													View view_cache11 = pageViews
															.get(i);
													GridView gv11 = (GridView) view_cache11
															.findViewById(R.id.gridview);
													if (i == bill_month_pager
															.getCurrentItem()) {
														for (int j = position; j < gv11
																.getChildCount(); j++) {
															View ll_gv_cache11 = gv11
																	.getChildAt(j);
															CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																	.findViewById(R.id.month);
															if (tx_checked1
																	.isChecked()) {// 有一个选中
																tx_checked1
																		.setChecked(false);
																if (totalprice != null) {
																	totalprice = totalprice
																			.subtract(new BigDecimal(
																					price));
																}
															}
														}
													} else {
														for (int j = 0; j < gv11
																.getChildCount(); j++) {
															View ll_gv_cache11 = gv11
																	.getChildAt(j);
															CheckBox tx_checked1 = (CheckBox) ll_gv_cache11
																	.findViewById(R.id.month);
															if (tx_checked1
																	.isChecked()) {// 有一个选中
																tx_checked1
																		.setChecked(false);
																if (totalprice != null) {
																	totalprice = totalprice
																			.subtract(new BigDecimal(
																					price));
																}
															}
														}
													}
												}
											} else {
												tx.setChecked(true);
												if (totalprice == null) {
													totalprice = new BigDecimal(
															price);
												} else {
													totalprice = totalprice
															.add(new BigDecimal(
																	price));
												}

											}
										} else {

											ToastUtils
													.showToast(
															mContext,
															getString(R.string.str_property_bill_stride_across_month));
										}
									}
								} else {
									ToastUtils
											.showToast(
													mContext,
													getString(R.string.str_property_bill_stride_across_month));
								}
							}
						} else {
							// Clicks on a cell whose stored overlay is visible only show the
							// already-stored toast.
							ToastUtils.showToast(mContext,
									getString(R.string.str_property_bill_already_store));
						}
					} else if (position >= (smalllist_month - 1)
							&& position < month) {
						ToastUtils
								.showToast(mContext,
										getString(R.string.str_property_bill_already_store));
					}
					// The total label is refreshed after every click in every branch. It reads
					// "￥0.00" before the first tick and also once all ticks are undone, since
					// totalprice is then zero.
					if (totalprice != null) {
						tx_allprice.setText("￥"
								+ twoDecimalPlaces(totalprice.doubleValue()));
					} else {
						tx_allprice.setText("￥0.00");
					}
				}

			});
			// One indicator dot per page, sized in raw pixels. The first dot starts focused, which
			// matches the initial page while showPageNum is 0.
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
			layoutParams.setMargins(7, 10, 7, 10);
			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(5, 5, 5, 5);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.banner_focus);
			} else {
				imageView.setBackgroundResource(R.drawable.banner_normal);
			}

			imageViews[i] = imageView;
			group.addView(imageViews[i]);
		}

		// 年份适配器
		bill_month_pager.setAdapter(new GuidePageAdapter(pageViews));
		// Opens the pager on showPageNum, so with 0 the first year is shown and the handler's
		// first-level branch applies.
		bill_month_pager.setCurrentItem(showPageNum);
		bill_month_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Every dot is set to focused, then all except the current page are reset, leaving
				// exactly one focused dot.
				for (int i = 0; i < group.getChildCount(); i++) {
					group.getChildAt(i).setBackgroundResource(
							R.drawable.banner_focus);
					if (bill_month_pager.getCurrentItem() != i) {
						group.getChildAt(i).setBackgroundResource(
								R.drawable.banner_normal);

					}
				}
			}

			@Override
			public void onPageScrolled(int a, float b, int c) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The finished row is appended; its index among ll_bill_parent's children is the index the
		// confirm handler uses into the parallel arrays.
		ll_bill_parent.addView(view_month);
	}

	/**
	 * @Title: twoDecimalPlaces
	 * @Description: 转化两位小数
	 */
	private String twoDecimalPlaces(double double_1) {
		// Formats with myformat, e.g. 300.0 gives "300.00" and 12.5 gives "12.50". DecimalFormat
		// rounds half-even and takes its decimal separator from the default locale.
		return myformat.format(double_1);
	}

	/**
	 * @Title: twoDecimalPlaces
	 * @Description: 转化两位小数
	 */
	private String twoDecimalPlaces(String str) {
		// Parses the string first, so a non-numeric value throws NumberFormatException. The
		// callers pass chargeItem strings that already parsed as positive BigDecimals.
		double double_1 = Double.valueOf(str);
		return myformat.format(double_1);
	}

	/**
	 * @Title: conserveBilldata
	 * @Description: 提交账单
	 */
	private void conserveBilldata() {
		// Posts the order object built by the confirm click to the save endpoint; the dialog is
		// dismissed in conserveBillResponseListener.
		showprocessdialog();
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl())
				.append("/mobileInterface/phone/costInfo/savePropertyCostStoredOrder")
				.toString();
		// 请求网络
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), obj_translate, conserveBillResponseListener(),
				errorListener());
		executeRequest(request);

	}

	/**
	 * 选择账单响应页面
	 */
	private Response.Listener<JSONObject> conserveBillResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// On success the whole response goes to BillConfirmPrestoreActivity as the
					// "json" extra and this screen finishes, so its selections are not kept. On
					// failure the message is toasted; a missing "message" throws and is only
					// printed.
					dismissdialog();
					if (jsonobject.has("result")
							&& "0".equals(jsonobject.getString("result"))) {
						Intent intent = new Intent(BillPrestoreActivity.this,
								BillConfirmPrestoreActivity.class);
						intent.putExtra("json", jsonobject.toString());
						startActivity(intent);
						finish();
					} else {
						ToastUtils.showToast(mContext,
								jsonobject.getString("message"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

}
