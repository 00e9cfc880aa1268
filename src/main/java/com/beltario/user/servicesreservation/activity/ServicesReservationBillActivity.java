/*
 * Shows the user's service-reservation cart as a paged pull-to-refresh list fetched with Volley
 * POST requests. onResume resets the paging fields and settlement widgets, then
 * initadFastDeliveryGoods posts a body built from the current page. The response listener either
 * builds a fresh list and adapter, when isFirst is true, or appends the next page to the existing
 * list. It also registers pull listeners that change page, totalpage and isFirst before calling
 * initadFastDeliveryGoods again. When the first page is empty or fails, the list is hidden and an
 * empty-cart panel is shown, with a button that opens the reservation main screen.
 */
package com.beltario.user.servicesreservation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.servicesreservation.adapter.ServicesReservationBillAdapter;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesReservationBillActivity extends UserVolleyBaseActivity {

	private PullToRefreshListView pulltorefresh_fastdeliverybill;
	private LinearLayout ll_settlement;
	private ServicesReservationBillAdapter myadapter;
	private List<Map<String, Object>> list;
	public CheckBox check_choiceall;

	/**
	 * Paging state shared by the request builder, the response listener and the pull listeners:
	 * page is the page last requested, totalpage is the page count the server reported, and
	 * isFirst chooses between rebuilding and appending.
	 */
	public int page = 1;
	public int totalpage = 0;
	public boolean isFirst = true;
	private ImageView img_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicesreservationbill);
		// The progress dialog opened here is closed by dismissdialog in the listeners of the
		// request sent from onResume.
		showprocessdialog();
		pulltorefresh_fastdeliverybill = (PullToRefreshListView) findViewById(R.id.pulltorefresh_fastdeliverybill);
		ll_settlement=(LinearLayout)findViewById(R.id.ll_settlement);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		Button btn_settlement = (Button) findViewById(R.id.btn_settlement);
		TextView tx_allprice = (TextView) findViewById(R.id.tx_allprice);
		// 恢复初始状态
		btn_settlement.setClickable(false);
		btn_settlement.setText("结算");
		btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
		tx_allprice.setText("￥0.00");
		// Every resume starts over from page 1 with isFirst true, so the response builds a new
		// list and adapter instead of appending to the old one.
		page = 1;
		totalpage = 0;
		isFirst = true;
		initadFastDeliveryGoods();
	}

	/**
	 * @Title: initadFastDeliveryGoods
	 * @Description: 加载服务预约购物车
	 */
	public void initadFastDeliveryGoods() {
		// The request body is built from the current value of page, so callers must change page
		// before calling this method.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/apkInterface.php?m=service&s=cart");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
				getFastDeliveryGoodsdata(), FastDeliveryGoodsResponseListener(),
				new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a first load, a network error shows the same empty-cart view as an empty list.
						showErrortoast();
						dismissdialog();
						pulltorefresh_fastdeliverybill.onRefreshComplete();
						// A failed later page undoes the increment made in onPullUpToRefresh, so
						// the next pull-up asks for the same page again; for example, a failure on
						// page 3 sets page back to 2.
						if (!isFirst) {
							page = page - 1;
							return;
						}
						pulltorefresh_fastdeliverybill.setVisibility(View.GONE);
						LinearLayout ll_hasgood = (LinearLayout) findViewById(R.id.ll_hasgood);
						LinearLayout ll_donthasgood = (LinearLayout) findViewById(R.id.ll_donthasgood);
						ll_hasgood.setVisibility(View.GONE);
						ll_donthasgood.setVisibility(View.VISIBLE);
						Button btn_gotodeliverylist = (Button) findViewById(R.id.btn_gotodeliverylist);
						btn_gotodeliverylist.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										ServicesReservationMainActivity.class);
								startActivity(intent);
								finish();
							}
						});
					}
				}));
	}

	/**
	 * @Title: getFastDeliveryGoodsdata
	 * @Description: 得到访问参数
	 * @return JSONObject 返回类型
	 */
	private JSONObject getFastDeliveryGoodsdata() {
		// Fields for the cart-list request; on any exception the method returns null, and that
		// null is passed to JsonObjectRequest as the body.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "order");
			jsonObject.put("act", "list");
			jsonObject.put("uid", Tools.getValue("shopUserId"));
			jsonObject.put("loginuser", Tools.getValue("registerMobile"));
			jsonObject.put("page", String.valueOf(page));
		}
		catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * @Title: FastDeliveryGoodsResponseListener
	 * @Description: 加载购物车后续处理
	 * @return Listener<JSONObject> 返回类型
	 */
	private Listener<JSONObject> FastDeliveryGoodsResponseListener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// An empty JSON object is treated as an error, and the only effect is the error
				// toast.
				if (jsonobject.length() > 0) {
					try {
						dismissdialog();
						// 取消滚动状态
						pulltorefresh_fastdeliverybill.onRefreshComplete();
						// Both pull directions are enabled first and narrowed to pull-down only
						// once the last page has been reached.
						pulltorefresh_fastdeliverybill.setMode(Mode.BOTH);
						// Later pages are appended to the list and adapter created by the first
						// load, so this branch relies on a non-empty first page having been
						// loaded.
						if (!isFirst) {
							// The response's page field holds the total page count; with page 3
							// and totalpage 3, totalpage <= page holds, so pull-up is switched
							// off.
							totalpage = Integer.parseInt(jsonobject.get("page")
									.toString());
							if (totalpage <= page)
								pulltorefresh_fastdeliverybill
										.setMode(Mode.PULL_DOWN_TO_REFRESH);

							// getJSONArray throws if list is missing or is not an array; the
							// exception lands in the catch at the end, and the shown rows stay as
							// they were.
							JSONArray jsonarr = (JSONArray) jsonobject.getJSONArray("list");
							for (int i = 0; i < jsonarr.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject jsonObj = jsonarr.getJSONObject(i);
								Iterator<String> it = jsonObj.keys();
								// 遍历jsonObject数据，添加到Map对象
								while (it.hasNext()) {
									// Each item becomes a map from its keys to string values, with
									// JSON null stored as an empty string so that no map value is
									// null.
									String value = "";
									String key = it.next();
									// 判断属性是否为空
									if (jsonarr.getJSONObject(i).isNull(key))
										value = "";
									else
										value = jsonObj.getString(key);
									map.put(key, value);
								}
								list.add(map);
							}

							myadapter.setList(list);
							myadapter.notifyDataSetChanged();

							pulltorefresh_fastdeliverybill
									.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> arg0,
																View arg1, int arg2, long arg3) {
										}
									});
							// The pull listeners are registered again after each appended page and
							// behave the same as those set on the first load.
							pulltorefresh_fastdeliverybill
									.setOnRefreshListener(new OnRefreshListener2() {
										@Override
										public void onPullDownToRefresh(
												PullToRefreshBase refreshView) {
											// Unchecking select-all makes its change listener
											// clear every row's choice if it was checked; the
											// reset fields then make the reload a first load of
											// page 1.
											check_choiceall.setChecked(false);
											page = 1;
											totalpage = 0;
											isFirst = true;
											TextView tx_allprice = (TextView) findViewById(R.id.tx_allprice);
											tx_allprice.setText("￥0.00");
											Button btn_settlement = (Button) findViewById(R.id.btn_settlement);
											btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
											btn_settlement.setText("结算");
											initadFastDeliveryGoods();
										}

										@Override
										public void onPullUpToRefresh(
												PullToRefreshBase refreshView) {
											// Pull-up loads only while more pages remain; page is
											// raised before the request so that the body asks for
											// the next page.
											if (totalpage > page) {
												check_choiceall.setChecked(false);
												page = page + 1;
												initadFastDeliveryGoods();
											}
										}
									});
						} else {
							// First load: a non-empty list replaces list and the adapter, and an
							// empty list shows the empty-cart panel.
							if (jsonobject.toString().length() != 0
									&& jsonobject.getJSONArray("list").length() != 0) {
								list = new ArrayList<Map<String, Object>>();
								// 判断是否能刷新
								totalpage = Integer.parseInt(jsonobject.get(
										"page").toString());
								if (totalpage <= page)
									pulltorefresh_fastdeliverybill
											.setMode(Mode.PULL_DOWN_TO_REFRESH);

								JSONArray jsonarr = (JSONArray) jsonobject.getJSONArray("list");
								for (int i = 0; i < jsonarr.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									JSONObject jsonObj = jsonarr.getJSONObject(i);
									// jsonObject对应的属性key值
									Iterator<String> it = jsonObj.keys();
									// 遍历jsonObject数据，添加到Map对象
									while (it.hasNext()) {
										String value = "";
										String key = it.next();
										// 判断属性是否为空
										if (jsonarr.getJSONObject(i).isNull(key))
											value = "";
										else
											value = jsonObj.getString(key);
										map.put(key, value);
									}
									list.add(map);
								}

								// A new adapter is created on each first load, so a pull-down
								// refresh or a resume drops every earlier page.
								myadapter = new ServicesReservationBillAdapter(mContext, list,ll_settlement);

								pulltorefresh_fastdeliverybill.setAdapter(myadapter);
								pulltorefresh_fastdeliverybill.setVisibility(View.VISIBLE);
								// The cart panel and the list are shown again here because an
								// earlier empty or failed load may have hidden them.
								findViewById(R.id.ll_hasgood).setVisibility(View.VISIBLE);
								findViewById(R.id.ll_donthasgood).setVisibility(View.GONE);

								pulltorefresh_fastdeliverybill
										.setOnRefreshListener(new OnRefreshListener2() {
											@Override
											public void onPullDownToRefresh(
													PullToRefreshBase refreshView) {
												check_choiceall.setChecked(false);
												page = 1;
												totalpage = 0;
												isFirst = true;
												TextView tx_allprice = (TextView) findViewById(R.id.tx_allprice);
												tx_allprice.setText("￥0.00");
												Button btn_settlement = (Button) findViewById(R.id.btn_settlement);
												btn_settlement
														.setBackgroundResource(R.drawable.btn_settlement_gray);
												btn_settlement.setText("结算");
												initadFastDeliveryGoods();
											}

											@Override
											public void onPullUpToRefresh(
													PullToRefreshBase refreshView) {
												if (totalpage > page) {
													check_choiceall.setChecked(false);
													page = page + 1;
													initadFastDeliveryGoods();
												}
											}
										});
							}
							else {
								pulltorefresh_fastdeliverybill.setVisibility(View.GONE);
								LinearLayout ll_hasgood = (LinearLayout) findViewById(R.id.ll_hasgood);
								LinearLayout ll_donthasgood = (LinearLayout) findViewById(R.id.ll_donthasgood);
								ll_hasgood.setVisibility(View.GONE);
								ll_donthasgood.setVisibility(View.VISIBLE);
								Button btn_gotodeliverylist = (Button) findViewById(R.id.btn_gotodeliverylist);
								btn_gotodeliverylist.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext,
												ServicesReservationMainActivity.class);
										startActivity(intent);
										finish();
									}
								});
							}
							// isFirst is cleared whether or not the first page had items, so the
							// next response is handled as an appended page.
							isFirst = false;
						}

						// The select-all checkbox is looked up and given its listener after each
						// parsed response, in the same pass that registers the pull listeners that
						// use check_choiceall; checking or unchecking it marks or unmarks all rows
						// through myadapter.
						check_choiceall = (CheckBox) findViewById(R.id.check_choiceall);
						check_choiceall.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									myadapter.setAllChoice();
									myadapter.notifyDataSetChanged();
								}
								else {
									myadapter.setAllNotChoice();
									myadapter.notifyDataSetChanged();
								}

							}
						});

					}
					catch (Exception ex) {
						// Parse failures are only logged, and the list keeps its previous
						// contents.
						ex.printStackTrace();
					}
				}
				else {
					showErrortoast();
				}
			}
		};
	}

}
