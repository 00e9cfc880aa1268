/*
 * Shows a paged, sortable, keyword-searchable list of fast-delivery goods and keeps a settlement
 * bar in step with the shopping cart stored in the local database. Every list load goes through
 * getGoods, whose listener either rebuilds the list and adapter (when isFirst is set) or appends
 * the next page, so callers reset page, totalpage and isFirst together before asking for page one.
 * A delayed message after creation runs loadGoodsCartList, which sends the cart to the server,
 * rewrites or deletes each local cart row from the reply, and then reloads page one. onResume and
 * onFinishEditDialog recount the cart rows to redraw the badge, the total price and the settlement
 * button, and a payment-success broadcast also reloads page one.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.vo.UidBean;
import com.beltario.user.fastdelivery.adapter.FastDeliveryAdapter;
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
import com.beltario.user.volley.VolleyRequestManager;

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
 * Acts as the click listener for the close text, the four sort radios and the cart icon, all
 * handled in onClick.
 */
public class FastDeliverySearchActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private PullToRefreshListView pull_goods;
	private FastDeliveryAdapter myadapter;
	/**
	 * One map per goods row, every value stored as a string (JSON nulls become ""). It is replaced
	 * on first-page loads and appended to on later pages.
	 */
	private List<Map<String, Object>> list;

	private LinearLayout ll_settlement;
	private TextView tx_shopcart;
	private TextView tx_allprice;
	private FrameLayout frame_shopcart;
	private Button btn_settlement;
	private RadioButton radio_salesvolume, radio_popularity, radio_new,
			radio_price;

	private EditText et_search;
	MyBroadcastReciver myBroadcastReciver;

	/**
	 * Raw JSON objects of the loaded rows, kept in the same order as list so the adapter can index
	 * both with one position.
	 */
	private JSONArray arr_cache;

	/**
	 * Sort code sent to the server: the sales-volume radio sets "1", popularity "2", new "3" and
	 * price "4".
	 */
	private String sort = "1";

	/**
	 * Search text. It is sent as keywords only when non-empty, so the initial load is unfiltered.
	 */
	private String keywords = "";

	/**
	 * Paging state: page is the last requested page, totalpage comes from the reply's pageNums,
	 * and isFirst makes the response listener rebuild instead of append.
	 */
	private int page = 1;
	private int totalpage = 0;
	private boolean isFirst = true;

	// 购物车中的商品
	private List<GoodsCartVo> goodsCartList;
	/**
	 * Created on the first showPropertyDialog call and reused afterwards.
	 */
	Dialog propertyDialog;
	private TextView tx_top_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fastdeliverysearch);
		this.pull_goods = (PullToRefreshListView) findViewById(R.id.pull_goods);
		this.ll_settlement = (LinearLayout) findViewById(R.id.ll_settlement);

		this.btn_settlement = (Button) this.ll_settlement
				.findViewById(R.id.btn_settlement);
		// The settlement bar starts grey at ￥0.00 until onResume or onFinishEditDialog finds cart
		// rows.
		this.btn_settlement
				.setBackgroundResource(R.drawable.btn_settlement_gray);
		this.tx_allprice = (TextView) this.ll_settlement
				.findViewById(R.id.tx_allprice);
		this.tx_allprice.setText("￥0.00");

		this.tx_top_right = (TextView) findViewById(R.id.tx_top_right);
		this.tx_top_right.setOnClickListener(this);

		this.radio_salesvolume = (RadioButton) findViewById(R.id.radio_salesvolume);
		this.radio_popularity = (RadioButton) findViewById(R.id.radio_popularity);
		this.radio_new = (RadioButton) findViewById(R.id.radio_new);
		this.radio_price = (RadioButton) findViewById(R.id.radio_price);

		this.frame_shopcart = (FrameLayout) findViewById(R.id.frame_shopcart);
		this.tx_shopcart = (TextView) findViewById(R.id.tx_shopcart);
		this.frame_shopcart.setOnClickListener(this);

		this.radio_salesvolume.setOnClickListener(this);
		this.radio_popularity.setOnClickListener(this);
		this.radio_new.setOnClickListener(this);
		this.radio_price.setOnClickListener(this);

		this.et_search = (EditText) this.findViewById(R.id.et_search);

		this.et_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						// Only the keyboard's search action is handled and consumed; any other
						// action returns false so the default handling runs.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) et_search
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// Blank input is rejected with a toast. Non-blank text is stored
							// untrimmed, so leading or trailing spaces are sent to the server.
							if (et_search.getText().toString().trim().length() > 0) {
								keywords = et_search.getText().toString();
								page = 1;
								totalpage = 0;
								isFirst = true;
								getGoods();
							} else {
								ToastUtils.showToast(mContext, "搜索内容不能为空");
							}
							flag = true;
						}
						return flag;
					}
				});

		// Initial unfiltered load of page one with the default sales-volume sort.
		this.page = 1;
		this.totalpage = 0;
		this.isFirst = true;
		getGoods();

		// The cart check runs 600 ms later, after this first goods request is queued. When the
		// cart is non-empty it cancels this activity's pending requests, and its reply reloads
		// page one.
		handler_loadgoodcart.sendEmptyMessageDelayed(0, 600);
		this.registerBroadcast();
	}

	/**
	 * Any pay_success_action broadcast is turned into a message for handler, which resets paging
	 * and reloads page one.
	 */
	public void registerBroadcast() {
		myBroadcastReciver = new MyBroadcastReciver();

		IntentFilter intentFilter = new IntentFilter("pay_success_action");
		registerReceiver(this.myBroadcastReciver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PictureHelper.clearMemoryCache();

		// The receiver is registered in onCreate, so it is normally present here; the check only
		// avoids unregistering a receiver that was never created.
		if (this.myBroadcastReciver != null) {
			unregisterReceiver(this.myBroadcastReciver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Nothing is refreshed until the first successful goods load has created the adapter.
		if (this.myadapter != null) {
			this.myadapter.notifyDataSetChanged();
			List<GoodsCartVo> dblist = null;
			try {
				dblist = DataBaseHelper
						.getInstance()
						.getDbUtilsInstance(mContext)
						.findAll(GoodsCartVo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The badge counts cart rows, not quantities. For example, 120 rows show "99+", 3 rows
			// show "3", and an empty or unreadable cart hides the badge.
			int shopcartnum = dblist == null ? 0 : dblist.size();
			if (shopcartnum > 0) {
				this.tx_shopcart.setVisibility(View.VISIBLE);
				if (shopcartnum > 99) {
					this.tx_shopcart.setText("99+");
				} else if (shopcartnum <= 99) {
					this.tx_shopcart.setText(String.valueOf(shopcartnum));
				}
			} else {
				this.tx_shopcart.setVisibility(View.GONE);
			}

			// The cart is read again for the totals. The adapter receives the row count, while the
			// loop below sums the quantities in nums.
			List<GoodsCartVo> list = null;
			try {
				list = DataBaseHelper
						.getInstance()
						.getDbUtilsInstance(mContext)
						.findAll(GoodsCartVo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			int count = list == null ? 0 : list.size();
			this.myadapter.refreshShopCartNumUI(count);

			// 购物车中商品数量
			int carbuycount = 0;

			// 购物车中商品总价格
			BigDecimal carbuyamount = null;
			// Worked example: a row with limit_status "1", limit_price "2.50" and nums "3" adds
			// 7.5 and 3 units; a row with another status, price "1.20" and nums "2" adds 2.4 and 2
			// units. The total is 9.9 for 5 units.
			if (list != null && list.size() > 0) {

				for (GoodsCartVo temp : list) {

					// Non-numeric limit_status, nums or price values throw NumberFormatException
					// here, and nothing in this method catches it.
					if (1 == Integer.parseInt(temp.getLimit_status())) {// 限量购买

						carbuycount += Integer.parseInt(temp.getNums());
						if (carbuyamount == null) {
							carbuyamount = new BigDecimal(
									Double.parseDouble(temp.getLimit_price())
											* Integer
											.parseInt(temp.getNums()));

						} else {
							carbuyamount = carbuyamount
									.add(new BigDecimal(Double
											.parseDouble(temp.getLimit_price())
											* Integer.parseInt(temp.getNums())));
						}
					} else {
						carbuycount += Integer.parseInt(temp.getNums());
						if (carbuyamount == null) {
							carbuyamount = new BigDecimal(
									Double.parseDouble(temp.getPrice())
											* Integer
											.parseInt(temp.getNums()));

						} else {
							carbuyamount = carbuyamount
									.add(new BigDecimal(Double
											.parseDouble(temp.getPrice())
											* Integer.parseInt(temp.getNums())));
						}
					}

				}

			}

			// Both price labels are hidden first, and each branch below shows them again.
			this.tx_allprice.setVisibility(View.INVISIBLE);
			TextView tx_price = (TextView) this.ll_settlement
					.findViewById(R.id.tx_price);
			tx_price.setVisibility(View.INVISIBLE);

			// carbuyamount is non-null here, because a positive count means the loop ran at least
			// once.
			if (carbuycount > 0) {
				this.tx_allprice.setVisibility(View.VISIBLE);
				tx_price.setVisibility(View.VISIBLE);
				this.tx_allprice.setText("￥"
						+ myadapter
						.twoDecimalPlaces(carbuyamount.doubleValue()));

				this.btn_settlement
						.setBackgroundResource(R.drawable.btn_settlement_blue);
				this.btn_settlement.setText("立即结算(" + carbuycount + ")");
				this.btn_settlement.setClickable(true);
				// A new listener replaces the previous one on every refresh. The checkout request
				// itself is the adapter's request method.
				this.btn_settlement
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								myadapter.request();
							}
						});
			} else {
				// An empty cart shows ￥0.00 and the grey button with no count in its label.
				this.tx_allprice.setVisibility(View.VISIBLE);
				tx_price.setVisibility(View.VISIBLE);
				this.tx_allprice.setText("￥0.00");
				this.btn_settlement
						.setBackgroundResource(R.drawable.btn_settlement_gray);
				this.btn_settlement.setText("立即结算");
			}
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The empty Message carries no data; handler treats any message as a reload request.
			if (intent.getAction().equals("pay_success_action")) {
				Message message = new Message();
				handler.sendMessage(message);
			}
		}
	}

	public void getGoods() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append(
				"/appInterface.php?m=product&s=fast_product&version=3.0");
		// On a network error the empty-state message is shown and the settlement bar hidden; the
		// list view itself is left as it was.
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
				this.getGoodsParams(), this.getGoodsListener(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						((TextView) findViewById(R.id.tx_message))
								.setVisibility(View.VISIBLE);
						ll_settlement.setVisibility(View.GONE);
					}
				}));
	}

	public JSONObject getGoodsParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("loginuser", Tools.getValue("registerMobile"));
			// The user field is the stored smallCommunityCode prefixed with "F". type is always
			// "2" for this screen.
			jsonObject.put("user", "F" + Tools.getValue("smallCommunityCode"));
			jsonObject.put("page", this.page);
			jsonObject.put("sort", this.sort);
			jsonObject.put("type", "2");

			if (this.keywords.length() > 0) {
				jsonObject.put("keywords", this.keywords);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> getGoodsListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {

					// A reply counts as success only with result "0" and a list key; anything else
					// goes to the message handling at the end.
					if (jsonobject.has("result")
							&& "0".equals(jsonobject.getString("result"))
							&& jsonobject.has("list")) {
						// Stops the refresh spinner and re-enables both pull directions; the page
						// checks below may narrow this to pull-down only.
						pull_goods.onRefreshComplete();
						pull_goods.setMode(PullToRefreshBase.Mode.BOTH);
						if (jsonobject.length() > 0
								&& "0".equals(jsonobject.getString("result"))) {
							// A later page: append its rows to the existing list and cache.
							if (!FastDeliverySearchActivity.this.isFirst) {
								// 总页数
								totalpage = Integer.parseInt(jsonobject.get(
										"pageNums").toString());
								// Example: pageNums 3 with page 3 switches to pull-down only, so
								// pulling up cannot ask for a fourth page.
								if (totalpage <= page) {
									pull_goods.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
								}

								JSONArray jsonarr = jsonobject
										.getJSONArray("list");
								// Each JSON row is flattened into a string map, with null fields
								// stored as "".
								for (int i = 0; i < jsonarr.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									JSONObject jsonObj = jsonarr
											.getJSONObject(i);
									Iterator<String> it = jsonObj.keys();
									while (it.hasNext()) {
										String key = it.next();
										String value = (jsonarr
												.getJSONObject(i).isNull(key) ? ""
												: jsonObj.getString(key));
										map.put(key, value);
									}
									list.add(map);
								}

								// 缓存数据
								for (int i = 0; i < jsonobject
										.optJSONArray("list").length(); i++) {
									arr_cache.put(jsonobject.optJSONArray(
											"list").optJSONObject(i));
								}

								myadapter.setList(list, arr_cache);
								myadapter.notifyDataSetChanged();

								// Item taps are ignored.
								pull_goods
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> arg0,
													View arg1, int arg2,
													long arg3) {

											}
										});

								// The refresh listeners are set again on each page. Pull-down
								// resets to page one; pull-up asks for the next page only while
								// totalpage is larger than page.
								pull_goods
										.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
											// 下拉框触发
											@Override
											public void onPullDownToRefresh(
													PullToRefreshBase refreshView) {
												page = 1;
												totalpage = 0;
												isFirst = true;
												getGoods();
											}

											// 上拉动加载
											@Override
											public void onPullUpToRefresh(
													PullToRefreshBase refreshView) {
												if (totalpage > page) {
													page += 1;
													getGoods();
												}
											}
										});
							} else {
								// A first load with an empty list hides the list and settlement
								// bar and shows the empty message.
								if (jsonobject.toString().length() == 0
										|| jsonobject.getJSONArray("list")
												.length() == 0) {
									// 无数据

									pull_goods.setVisibility(View.GONE);
									((TextView) findViewById(R.id.tx_message))
											.setVisibility(View.VISIBLE);
									ll_settlement.setVisibility(View.GONE);
								} else {
									// A first load starts a fresh list, dropping rows from earlier
									// sorts or searches.
									list = new ArrayList<Map<String, Object>>();
									totalpage = Integer.parseInt(jsonobject
											.get("pageNums").toString());

									// When the reply carries a userid, it is saved both in stored
									// values and in UidBean.
									if (!jsonobject.isNull("userid")) {
										Tools.putValue("shopUserId",
												jsonobject.getString("userid"));
										UidBean.getInstant().setUid(jsonobject.getString("userid"));
									}

									if (totalpage <= page) {
										pull_goods
												.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
									}

									// The cache becomes the reply's own array, and later pages
									// append to it.
									arr_cache = jsonobject
											.optJSONArray("list");
									for (int i = 0; i < arr_cache.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										JSONObject jsonObj = arr_cache
												.getJSONObject(i);
										Iterator<String> it = jsonObj.keys();
										while (it.hasNext()) {
											String key = it.next();
											String value = (arr_cache
													.getJSONObject(i).isNull(
															key) ? ""
													: jsonObj
													.getString(key));
											map.put(key, value);
										}
										list.add(map);
									}

									// A new adapter is built on every first load and receives the
									// settlement bar, the badge view and the list view so it can
									// update them.
									myadapter = new FastDeliveryAdapter(
											mContext, list, ll_settlement,
											tx_shopcart, arr_cache,
											pull_goods);
									pull_goods.setAdapter(myadapter);
									pull_goods
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> arg0,
														View arg1, int arg2,
														long arg3) {

												}
											});

									pull_goods
											.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
												// 下拉框触发
												@Override
												public void onPullDownToRefresh(
														PullToRefreshBase refreshView) {

													page = 1;
													totalpage = 0;
													isFirst = true;
													getGoods();
												}

												// 上拉动加载
												@Override
												public void onPullUpToRefresh(
														PullToRefreshBase refreshView) {
													if (totalpage > page) {
														page += 1;
														getGoods();
													}
												}
											});
								}
								// isFirst is cleared only after a first-load reply, so the
								// following replies for this query append.
								FastDeliverySearchActivity.this.isFirst = false;
							}
						} else {
							// This branch only runs when result is not "0", which the outer check
							// has already excluded.
							pull_goods.setVisibility(View.GONE);
							((TextView) findViewById(R.id.tx_message))
									.setVisibility(View.VISIBLE);
							showErrortoast();
						}
					} else {
						// 如果没有数据
						if ("暂无数据".equals(jsonobject.optString("message"))) {
							((TextView) findViewById(R.id.tx_message))
									.setVisibility(View.VISIBLE);
							ll_settlement.setVisibility(View.GONE);
						} else {
							// Any other failure shows the server's message. getString throws if
							// message is missing, which lands in the catch below.
							Toast.makeText(mContext,
									jsonobject.getString("message"),
									Toast.LENGTH_SHORT).show();
							pull_goods.setVisibility(View.GONE);
							((TextView) findViewById(R.id.tx_message))
									.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception ex) {
					// Parse errors, including a missing pageNums or a non-numeric value, end in
					// the generic error toast.
					ex.printStackTrace();
					showErrortoast();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tx_top_right:
				finish();
				break;
			case R.id.radio_salesvolume:
				// Each sort radio resets paging and reloads page one with the current keywords.
				this.sort = "1";
				this.page = 1;
				this.totalpage = 0;
				this.isFirst = true;
				this.getGoods();
				break;
			case R.id.radio_popularity:
				this.sort = "2";
				this.page = 1;
				this.totalpage = 0;
				this.isFirst = true;
				this.getGoods();
				break;
			case R.id.radio_new:
				this.sort = "3";
				this.page = 1;
				this.totalpage = 0;
				this.isFirst = true;
				this.getGoods();
				break;
			case R.id.radio_price:
				this.sort = "4";
				this.page = 1;
				this.totalpage = 0;
				this.isFirst = true;
				this.getGoods();
				break;

			case R.id.frame_shopcart:
				// The cart icon opens the bill screen; the badge and totals are redrawn in
				// onResume on return.
				Intent intent = new Intent(mContext,
						FastDeliveryBillActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Delayed from onCreate so the cart sync runs after the first goods request has been sent.
	 */
	Handler handler_loadgoodcart = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadGoodsCartList(false);
		}
	};

	/**
	 * Reload triggered by the payment broadcast. Paging state is always reset, but the list is
	 * cleared and reloaded only when the network is connected.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			page = 1;
			totalpage = 0;
			isFirst = true;
			if (NetWorkUtils.isConnect(mContext)) {
				list = new ArrayList<Map<String, Object>>();
				getGoods();
			}
		}
	};

	/**
	 * Runs the same badge, total and settlement refresh as onResume, without waiting for a
	 * lifecycle change.
	 */
	public void onFinishEditDialog() {
		if (this.myadapter != null) {
			this.myadapter.notifyDataSetChanged();
			List<GoodsCartVo> dblist = null;
			try {
				dblist = DataBaseHelper
						.getInstance()
						.getDbUtilsInstance(mContext)
						.findAll(GoodsCartVo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Same badge rule as onResume: more than 99 rows shows "99+", and zero hides it.
			int shopcartnum = dblist == null ? 0 : dblist.size();
			if (shopcartnum > 0) {
				this.tx_shopcart.setVisibility(View.VISIBLE);
				if (shopcartnum > 99) {
					this.tx_shopcart.setText("99+");
				} else if (shopcartnum <= 99) {
					this.tx_shopcart.setText(String.valueOf(shopcartnum));
				}
			} else {
				this.tx_shopcart.setVisibility(View.GONE);
			}

			List<GoodsCartVo> list = null;
			try {
				list = DataBaseHelper
						.getInstance()
						.getDbUtilsInstance(mContext)
						.findAll(GoodsCartVo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			int count = list == null ? 0 : list.size();
			this.myadapter.refreshShopCartNumUI(count);

			// 购物车中商品数量
			int carbuycount = 0;

			// 购物车中商品总价格
			BigDecimal carbuyamount = null;
			if (list != null && list.size() > 0) {

				// Same summing as onResume: limit_status 1 uses limit_price, and every row adds
				// price × nums.
				for (GoodsCartVo temp : list) {
					if (1 == Integer.parseInt(temp.getLimit_status())) {// 限量购买

						carbuycount += Integer.parseInt(temp.getNums());
						if (carbuyamount == null) {
							carbuyamount = new BigDecimal(
									Double.parseDouble(temp.getLimit_price())
											* Integer
											.parseInt(temp.getNums()));

						} else {
							carbuyamount = carbuyamount
									.add(new BigDecimal(Double
											.parseDouble(temp.getLimit_price())
											* Integer.parseInt(temp.getNums())));
						}
					} else {
						carbuycount += Integer.parseInt(temp.getNums());
						if (carbuyamount == null) {
							carbuyamount = new BigDecimal(
									Double.parseDouble(temp.getPrice())
											* Integer
											.parseInt(temp.getNums()));

						} else {
							carbuyamount = carbuyamount
									.add(new BigDecimal(Double
											.parseDouble(temp.getPrice())
											* Integer.parseInt(temp.getNums())));
						}
					}

				}

			}

			this.tx_allprice.setVisibility(View.INVISIBLE);
			TextView tx_price = (TextView) this.ll_settlement
					.findViewById(R.id.tx_price);
			tx_price.setVisibility(View.INVISIBLE);

			// A positive count guarantees carbuyamount was set by the loop.
			if (carbuycount > 0) {
				this.tx_allprice.setVisibility(View.VISIBLE);
				tx_price.setVisibility(View.VISIBLE);
				this.tx_allprice.setText("￥"
						+ myadapter
						.twoDecimalPlaces(carbuyamount.doubleValue()));

				this.btn_settlement
						.setBackgroundResource(R.drawable.btn_settlement_blue);
				this.btn_settlement.setText("立即结算(" + carbuycount + ")");
				this.btn_settlement.setClickable(true);
				this.btn_settlement
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								myadapter.request();
							}
						});
			} else {
				this.tx_allprice.setVisibility(View.VISIBLE);
				tx_price.setVisibility(View.VISIBLE);
				this.tx_allprice.setText("￥0.00");
				this.btn_settlement
						.setBackgroundResource(R.drawable.btn_settlement_gray);
				this.btn_settlement.setText("立即结算");
			}
		}
	}

	// 自定义Dialog
	public void showPropertyDialog(String title, String content, boolean isBond) {
		// The dialog is built once. Later calls only refresh its texts, listeners and tag.
		if (propertyDialog == null) {

			// The width is the screen width from getDeviceWH minus 80 converted by dip2px.
			int width = AbViewUtil.getDeviceWH(this)[0]
					- AbViewUtil.dip2px(this, 80);

			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.dialog_meg_confirm, null);

			propertyDialog = new Dialog(this, R.style.loading_dialog);

			propertyDialog.setCancelable(true);
			propertyDialog.setCanceledOnTouchOutside(false);

			// A view inflated with a null parent has no layout params, so the type checks below
			// supply them. A root that is not a ViewGroup keeps whatever was read here.
			ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
			if (layoutParam != null) {
				layoutParam.width = width;
			}

			if (view instanceof LinearLayout) {
				layoutParam = new LinearLayout.LayoutParams(width,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof RelativeLayout) {
				layoutParam = new RelativeLayout.LayoutParams(width,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof TableLayout) {
				layoutParam = new TableLayout.LayoutParams(width,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof ViewGroup) {
				layoutParam = new ViewGroup.LayoutParams(width,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}

			propertyDialog.setContentView(view, layoutParam);
		}
		// Title and content are set on every call so a reused dialog shows the new message.
		TextView tv_msg_title = (TextView) propertyDialog
				.findViewById(R.id.tv_msg_title);
		TextView tv_msg_content = (TextView) propertyDialog
				.findViewById(R.id.tv_msg_content);
		Button btn_msg_cancel = (Button) propertyDialog
				.findViewById(R.id.btn_msg_cancel);

		tv_msg_title.setText(title);
		tv_msg_content.setText(content);

		Button btn_msg_confirm = (Button) propertyDialog
				.findViewById(R.id.btn_msg_confirm);

		tv_msg_title.setText(title);
		tv_msg_content.setText(content);

		btn_msg_cancel.setOnClickListener(clickListener);

		btn_msg_confirm.setOnClickListener(clickListener);

		// isBond is stored on the confirm button as its tag; clickListener does not read it.
		btn_msg_confirm.setTag(isBond);

		// Calling again while the dialog is visible only updates its contents.
		if (!propertyDialog.isShowing()) {
			propertyDialog.show();
		}
	}

	public void closePropertyDialog() {
		if (propertyDialog != null) {
			if (propertyDialog.isShowing()) {
				propertyDialog.dismiss();
			}
		}

	}

	/**
	 * Confirm closes the dialog and re-syncs the cart without the invalid-item toast; cancel only
	 * closes it.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_msg_confirm:
					closePropertyDialog();

					loadGoodsCartList(false);
					break;
				case R.id.btn_msg_cancel:
					closePropertyDialog();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Same reset as handler: paging state is always cleared, but the request is sent only when
	 * connected.
	 */
	public void refreshuFirstPage() {
		this.page = 1;
		this.totalpage = 0;
		this.isFirst = true;
		if (NetWorkUtils.isConnect(mContext)) {
			list = new ArrayList<Map<String, Object>>();
			getGoods();
		}
	}

	/**
	 * ismsg is passed on to decide whether removing invalid cart items shows a toast.
	 */
	public void loadGoodsCartList(boolean ismsg) {

		try {
			this.goodsCartList = DataBaseHelper
					.getInstance()
					.getDbUtilsInstance(mContext)
					.findAll(GoodsCartVo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// When the cart is non-empty, pending requests for this activity are cancelled before the
		// cart request is queued, and its response reloads the first goods page through
		// refreshuFirstPage.

		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append(
				"/appInterface.php?m=product&s=cart_list&version=3.0");
		// An empty or unreadable cart sends nothing, so the goods list from onCreate is left
		// alone.
		if (this.goodsCartList != null && this.goodsCartList.size() > 0) {
			VolleyRequestManager.cancelAll(this);
			executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
					this.getGoodsCartListData(),
					this.getGoodsCartListListener(ismsg), this.errorListener()));
		}
	}

	/**
	 * Groups the cart rows by product id. For example, rows (5,"a"), (5,"b") and (7,"") become
	 * proList [{pid:5, setmeal:["a","b"]}, {pid:7}].
	 */
	public JSONObject getGoodsCartListData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("action", "cartlist");
			jsonObject.put("phone", Tools.getValue("registerMobile"));

			Map<String, JSONArray> proMap = new HashMap<String, JSONArray>();

			JSONArray proList = new JSONArray();
			for (int i = 0; i < this.goodsCartList.size(); i++) {
				GoodsCartVo cartVo = this.goodsCartList.get(i);
				if (proMap.containsKey(cartVo.getId())) {
					JSONArray specArray = proMap.get(cartVo.getId());
					specArray.put(cartVo.getSetmeal());
					proMap.put(cartVo.getId(), specArray);
				} else {
					JSONArray specArray = new JSONArray();
					// An empty setmeal is skipped only for the first row of an id; later rows with
					// the same id are added to its array as they are.
					if (!AbStrUtil.isEmpty(cartVo.getSetmeal())) {
						specArray.put(cartVo.getSetmeal());
					}
					proMap.put(cartVo.getId(), specArray);
				}
			}

			// The entries come from a HashMap, so the order of proList is not defined.
			Set<String> set = proMap.keySet();

			for (Object key : set) {

				JSONObject goodsSpec = new JSONObject();
				goodsSpec.put("pid", key);
				// setmeal is sent only when the product has at least one spec id.
				if (proMap.get(key) != null && proMap.get(key).length() > 0) {
					goodsSpec.put("setmeal", proMap.get(key));
				}

				proList.put(goodsSpec);
			}
			jsonObject.put("proList", proList);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Whatever the result, pending requests are cancelled and page one is reloaded, so the list
	 * reflects the cart after reconciliation.
	 */
	private Response.Listener<JSONObject> getGoodsCartListListener(
			final boolean isShowMeg) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				if ("0".equals(jsonobject.optString("result"))) {
					saveGoodsCartVo(jsonobject, isShowMeg);
				} else {
					ToastUtils.showToast(mContext,
							jsonobject.optString("message"));
				}
				VolleyRequestManager.cancelAll(FastDeliverySearchActivity.this);
				refreshuFirstPage();
			}
		};
	}

	/**
	 * Rows with a spec are matched on id and setmeal. Without a spec, every row with that id is
	 * updated.
	 */
	public void updateGoodsCartVo(GoodsCartVo cartVo) throws DbException {
		if (!AbStrUtil.isEmpty(cartVo.getSetmeal())) {
			DataBaseHelper
					.getInstance()
					.getDbUtilsInstance(mContext)
					.update(cartVo,
							WhereBuilder.b("id", "=", cartVo.getId()).and(
									"setmeal", "=", cartVo.getSetmeal()));
		} else {
			DataBaseHelper
					.getInstance()
					.getDbUtilsInstance(mContext)
					.update(cartVo, WhereBuilder.b("id", "=", cartVo.getId()));
		}

	}

	/**
	 * Uses the same matching as updateGoodsCartVo: id and setmeal when a spec is set, otherwise id
	 * alone.
	 */
	public void deleteGoodsCartVo(GoodsCartVo cartVo) throws DbException {
		if (!AbStrUtil.isEmpty(cartVo.getSetmeal())) {
			DataBaseHelper
					.getInstance()
					.getDbUtilsInstance(mContext)
					.delete(GoodsCartVo.class,
							WhereBuilder.b("id ", "= ", cartVo.getId()).and(
									"setmeal", "=", cartVo.getSetmeal()));
		} else {
			DataBaseHelper
					.getInstance()
					.getDbUtilsInstance(mContext)
					.delete(GoodsCartVo.class,
							WhereBuilder.b("id ", "= ", cartVo.getId()));
		}
	}

	/**
	 * Reconciles each local cart row with the server reply. A found product is refreshed in place
	 * and written back; a missing one is deleted after a list reload is started.
	 */
	public void saveGoodsCartVo(JSONObject result, boolean isShowMeg) {
		try {
			// The list object is keyed by product id; a missing or empty one makes every row count
			// as missing.
			JSONObject goodsList = result.optJSONObject("list");
			if (this.goodsCartList != null && this.goodsCartList.size() > 0) {
				for (int i = 0; i < this.goodsCartList.size(); i++) {
					GoodsCartVo goodsDetail = this.goodsCartList.get(i);
					GoodsCartVo cartVo = getNewworkGoodsCartVo(goodsList,
							goodsDetail);

					if (cartVo != null) {
						updateGoodsCartVo(goodsDetail);// 修改购物车中的商品信息
					} else {
						if (isShowMeg) {
							ToastUtils.showToast(mContext, "您加入购物车的商品有部分已失效！");

						}
						// 删除购物车中的商品数据
						page = 1;
						totalpage = 0;
						isFirst = true;
						if (NetWorkUtils.isConnect(mContext)) {
							list = new ArrayList<Map<String, Object>>();
							getGoods();
						}
						// Deleting after the reload request is queued does not affect that
						// request, since goods loading reads no cart rows.
						deleteGoodsCartVo(goodsDetail);
					}
				}
			}
		} catch (Exception ex) {
			// An exception stops the loop, so the rows after the failing one are neither updated
			// nor deleted.
			ex.printStackTrace();
		}
		// The cart is re-read after the updates and deletes, so the adapter's count matches the
		// database.
		if (myadapter != null) {
			myadapter.notifyDataSetChanged();
			try {
				this.goodsCartList = DataBaseHelper
						.getInstance()
						.getDbUtilsInstance(mContext)
						.findAll(GoodsCartVo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			myadapter.refreshShopCartNumUI(this.goodsCartList != null ? this.goodsCartList
					.size() : 0);
		}

	}

	/**
	 * Copies the server's current data into goodsDetail and returns it. It returns null when the
	 * product is missing or its chosen spec is absent or its status is not "1".
	 */
	public GoodsCartVo getNewworkGoodsCartVo(JSONObject goodsList,
	                                         GoodsCartVo goodsDetail) {
		GoodsCartVo cartVo = null;
		if (goodsList != null && goodsList.length() != 0) {

			// The product is looked up by the cart row's id, and the entry's own id must match it.
			JSONObject goodsObj = goodsList.optJSONObject(goodsDetail.getId());
			if (goodsObj != null && goodsObj.optString("id") != null
					&& goodsObj.optString("id").equals(goodsDetail.getId())) {

				// 获取最新的单品属性

				// 是否需要处理单品属性
				JSONObject jsonObject;
				// A null or missing single_stock is treated as having no specs.
				if (!goodsObj.isNull("single_stock")) {
					jsonObject = goodsObj.optJSONObject("single_stock");
				} else {
					jsonObject = new JSONObject();
				}
				JSONObject paecList = jsonObject.optJSONObject("list");
				// A product without specs takes its price and stock from the product itself and
				// clears setmeal and setmealName.
				if (paecList == null || paecList.length() == 0) {
					goodsDetail.setId(goodsObj.optString("id"));
					goodsDetail.setName(goodsObj.optString("name"));
					goodsDetail.setLimit_num(goodsObj.optString("limit_num"));

					goodsDetail.setLimit_status(goodsObj
							.optString("limit_status"));
					goodsDetail.setLimit_price(goodsObj
							.optString("limit_price"));
					goodsDetail
							.setBuyedNumCount(goodsObj.optString("buyNumber"));

					goodsDetail.setPic(goodsObj.optString("pic"));

					goodsDetail.setSetmeal("");
					goodsDetail.setSetmealName("");

					goodsDetail.setUpdateTime(goodsObj.optString("uptime"));

					goodsDetail.setPrice(goodsObj.optString("price"));
					goodsDetail.setStock(goodsObj.optString("stock"));

					// The quantity is capped at stock. For example, nums "5" with stock "3"
					// becomes "3"; non-numeric values throw and end in the caller's catch.
					if (Integer.parseInt(goodsDetail.getNums()) > Integer
							.parseInt(goodsObj.optString("stock"))) {
						goodsDetail.setNums(goodsObj.optString("stock"));
					}
					cartVo = goodsDetail;
				} else {
					// The spec is looked up by the row's setmeal id, and only an active spec
					// (status "1") keeps the row.
					JSONObject specJson = paecList.optJSONObject(goodsDetail
							.getSetmeal());
					if (specJson != null
							&& specJson.optString("id").equals(
							goodsDetail.getSetmeal())
							&& "1".equals(specJson.optString("status"))) {
						goodsDetail.setId(goodsObj.optString("id"));
						goodsDetail.setName(goodsObj.optString("name"));
						goodsDetail.setLimit_num(goodsObj
								.optString("limit_num"));

						goodsDetail.setLimit_status(goodsObj
								.optString("limit_status"));
						goodsDetail.setLimit_price(goodsObj
								.optString("limit_price"));
						goodsDetail.setBuyedNumCount(goodsObj
								.optString("buyNumber"));

						goodsDetail.setPic(goodsObj.optString("pic"));

						goodsDetail.setSetmeal(specJson.optString("id"));
						goodsDetail.setSetmealName(specJson
								.optString("setmeal"));

						goodsDetail.setPrice(specJson.optString("price"));
						goodsDetail.setStock(specJson.optString("stock"));

						goodsDetail.setUpdateTime(goodsObj.optString("uptime"));

						// The same cap applies using the spec's stock instead of the product's.
						if (Integer.parseInt(goodsDetail.getNums()) > Integer
								.parseInt(specJson.optString("stock"))) {
							goodsDetail.setNums(specJson.optString("stock"));
						}
						cartVo = goodsDetail;
					}
				}
			}
		}
		// A null result makes saveGoodsCartVo delete the row.
		return cartVo;
	}
}
