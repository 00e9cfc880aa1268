package com.beltario.user.newmessage.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.HasTitleWebViewActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.bill.activity.BillMainActivity;
import com.beltario.user.law.activity.LawAdviceActivity;
import com.beltario.user.newmessage.adapter.MessageListAdapter;
import com.beltario.user.newmessage.vo.MessageCenterBean;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterActivity extends UserVolleyBaseActivity implements
		OnClickListener {
	private RadioGroup rgMessagecenter;
	private RelativeLayout re_allmessage, re_messagestate;
	private PullToRefreshListView pull_message;
	private List<Map<String, Object>> list;
	private String isRead = "";
	private String serviceCode = "";
	private int totalnum = 0;
	private int page = 1;
	private boolean isFirst = true;

	private LayoutInflater inflate;
	private String cache_message = "";
	private String cache_state = "";
	private TextView tx_allmessage, tx_messagestate, tx_notreadnums_allmessage;
	private ImageView img_back;

	private MessageListAdapter myadapter;
	private List<MessageCenterBean> cache_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagecenter);
		inflate = LayoutInflater.from(mContext);
		tx_allmessage = (TextView) findViewById(R.id.tx_allmessage);
		tx_messagestate = (TextView) findViewById(R.id.tx_messagestate);
		re_allmessage = (RelativeLayout) findViewById(R.id.re_allmessage);
		re_messagestate = (RelativeLayout) findViewById(R.id.re_messagestate);
		tx_notreadnums_allmessage = (TextView) findViewById(R.id.tx_notreadnums_allmessage);
		rgMessagecenter = (RadioGroup) findViewById(R.id.rg_messagecenter);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		// 默认选中未读
		setdefault();
		// pull_message and list are assigned only inside this branch, and the rest of the class
		// expects them to be set. firstMillis starts at 0 on every new instance, so the branch
		// runs whenever device uptime is over timeLong (600 ms).
		long secondMillis = SystemClock.uptimeMillis();
		// 距上次初始化超过 timeLong 毫秒才重新初始化
		long value = secondMillis - firstMillis;
		if (value > timeLong) {
			firstMillis = secondMillis;
			tx_allmessage.setText(getInvertedTriangleMessage(cache_message));
			tx_messagestate.setText(getInvertedTriangleMessage(cache_state));
			tx_allmessage.setGravity(Gravity.CENTER);
			tx_messagestate.setGravity(Gravity.CENTER);
			pull_message = (PullToRefreshListView) findViewById(R.id.pull_message);
			list = new ArrayList<Map<String, Object>>();
			// 请求积分接口
			initpointdata();
			// 先显示缓存数据 再显示网络数据
			initCacheData();
		}
		// The default button is checked before the listener is attached, so this call does not run
		// reflushdata. The first network load comes from onResume.
		rgMessagecenter.check(R.id.rb_messagecenter_new);
		rgMessagecenter
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						reflushdata(checkedId);
					}
				});
	}

	// 把缓存数据取出来然后显示现面
	private void initCacheData() {
		try {
			cache_data = DataBaseHelper
					.getInstance()
					.getDbUtilsInstance(mContext)
					.findAll(MessageCenterBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// cache_data stays null if findAll threw. Only the first stored row is used, because
		// refreshUI keeps at most one row.
		if (cache_data == null || cache_data.size() <= 0) {
			// 没有缓存数据
		} else {
			try {
				JSONObject jsonobject = new JSONObject(cache_data.get(0)
						.getData());
				refreshUI(jsonobject);
			} catch (Exception ex) {
				ex.printStackTrace();
				showErrortoast();
			}
		}

	}

	/**
	 * Paging and the row list are reset on every resume, so a return from a detail screen reloads
	 * page 1 with the current filters. When offline, whatever is already shown stays on screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		totalnum = 0;
		page = 1;
		isFirst = true;
		list = new ArrayList<Map<String, Object>>();
		if (NetWorkUtils.isConnect(mContext)) {
			initdata();
			initNotReaddata();
		}
	}

	private void initpointdata() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl()).append(
				"/mobileInterface/shop/points/gain");
		String url = sbf.toString();
		executeRequest(new JsonObjectRequest(Method.POST, url,
				getpointParams(), pointResponseListener(), errorListener()));
	}

	private JSONObject getpointParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			jsonObject.put("mobile", Tools.getValue("registerMobile"));
			jsonObject.put("code", "003");
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> pointResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println(jsonobject);
			}
		};
	}

	/**
	 * Adding 0.5 before the cast rounds positive results to the nearest pixel. For example, 14 sp
	 * at scaledDensity 2.0 gives 28.5, which becomes 28.
	 */
	public int sp2px(float spValue) {
		final float fontScale = getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;

		default:
			break;
		}
	}

	private void initdata() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl()).append(
				"/mobileInterface/newMessage/list");
		String url = sbf.toString();
		executeRequest(new JsonObjectRequest(Method.POST, url,
				getMessageParams(), messageResponseListener(), errorListener()));
	}

	private JSONObject getMessageParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", String.valueOf(Tools.getValue("userId")));
			jsonObject.put("isRead", isRead);
			jsonObject.put("serviceCode", serviceCode);
			jsonObject.put("pageIndex", String.valueOf(page));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;
	}

	private Response.Listener<JSONObject> messageResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println(jsonobject.toString());
				refreshUI(jsonobject);
			}
		};

	}

	/**
	 * Both the cache and the network reply go through here. The mode goes back to PULL_FROM_END on
	 * every reply and is switched off again below once the last page is loaded.
	 */
	private void refreshUI(JSONObject jsonobject) {
		dismissdialog();
		pull_message.onRefreshComplete();
		pull_message.setMode(Mode.PULL_FROM_END);
		pull_message.setVisibility(View.VISIBLE);
		TextView tx_message = (TextView) findViewById(R.id.tx_message);
		tx_message.setVisibility(View.GONE);
		// A page holds 10 rows. With totalNumber 23, page 2 covers 20 rows and load-more stays on;
		// page 3 covers 30 rows and it is switched off. totalNumber must be a decimal string, or
		// parseInt throws.
		if (jsonobject.toString().length() != 0 && jsonobject.has("list")) {
			totalnum = Integer.parseInt(jsonobject.optString("totalNumber"));
			if (totalnum <= page * 10) {
				pull_message.setMode(Mode.DISABLED);
			}
			JSONArray jsonarr = jsonobject.optJSONArray("list");
			for (int i = 0; i < jsonarr.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObj = jsonarr.optJSONObject(i);
				// 遍历jsonObject数据，添加到Map对象
				Iterator<String> it = jsonObj.keys();
				while (it.hasNext()) {
					String key = it.next();
					String value = jsonObj.optString(key);
					map.put(key, value);
				}
				// Rows are added to the existing list, so pages pile up until a filter change or a
				// resume replaces list.
				list.add(map);
			}
			pull_message
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								// The click position is one ahead of the list index: position 1 is
								// list.get(0). Every value is a string from optString. A row
								// missing one of the keys read here ends in the catch and shows
								// the error toast.
								if ("5".equals(list.get(position - 1)
										.get("subServiceType").toString())) {
									Intent intent = new Intent(
											MessageCenterActivity.this,
											ApplyAuthorizationActivity.class);
									intent.putExtra(
											"url",
											list.get(position - 1)
													.get("link")
													.toString());
									startActivity(intent);
								} else if ("6".equals(list.get(position-1).get("serviceType").toString())) {
								if("11".equals(list.get(position-1).get("subServiceType").toString())){
									Intent intent = new Intent(mContext, ServiceMessageDetailActivity.class);
									intent.putExtra("customerId", list.get(position-1).get("serviceIdFk").toString());
									intent.putExtra("consultingType", "1");
									startActivity(intent);
								}else{	
								Intent intent = new Intent(mContext, ServiceMessageDetailActivity.class);
								intent.putExtra("customerId", list.get(position-1).get("serviceIdFk").toString());
								intent.putExtra("consultingType", "0");
								startActivity(intent);
								}
							}else if ("2".equals(list.get(position - 1)
										.get("serviceType").toString())) {
									if("16".equals(list.get(position - 1).get("subServiceType").toString())){
										/**
										 * 欠费
										 * 
										 */
										String url = list.get(
												position - 1).get("link")
												.toString();
										checkAccountBalance(url, "2",
												"16");
									}else{
										String url = list.get(
												position - 1).get("link")
												.toString();
										checkAccountBalance(url, "2",
												"0");
									}										
								} else {
									String url = list
											.get(position - 1).get("link")
											.toString();
									checkAccountBalance(url, "0", "0");
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								showErrortoast();
							}
						}
					});
			pull_message
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase refreshView) {
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase refreshView) {
							// This uses the same 10-per-page rule as above. page is raised before
							// the request, so getMessageParams sends the next pageIndex.
							if (totalnum > page * 10) {
								page++;
								initdata();
							}
						}
					});
			// Only the first page creates the adapter and writes the cache. Later pages reuse the
			// adapter with the grown list.
			if (isFirst) {
				isFirst = false;
				myadapter = new MessageListAdapter(mContext, list);
				pull_message.setAdapter(myadapter);

				// 存数据库
				if (list == null || list.size() <= 0) {

				} else {
					try {
						DataBaseHelper
								.getInstance()
								.getDbUtilsInstance(mContext)
								.deleteAll(MessageCenterBean.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					MessageCenterBean vo = new MessageCenterBean();
					vo.setData(jsonobject.toString());
					try {
						List<MessageCenterBean> findAll = DataBaseHelper
								.getInstance()
								.getDbUtilsInstance(mContext)
								.findAll(MessageCenterBean.class);
						// A row is saved only when the table is empty after deleteAll. This keeps
						// the table to at most one row.
						if (findAll != null
								&& DataBaseHelper.getInstance()
										.getDbUtilsInstance(mContext)
										.findAll(MessageCenterBean.class)
										.size() != 0) {

						} else {
							DataBaseHelper.getInstance()
									.getDbUtilsInstance(mContext)
									.save(vo);
						}

					} catch (DbException e) {
						e.printStackTrace();
					}

				}

			} else {
				myadapter.setlist(list);
				myadapter.notifyDataSetChanged();
			}
		} else {
			// A reply without "list" hides the list and shows the empty-state text. The toast is
			// blank if "message" is absent, since optString gives "".
			pull_message.setVisibility(View.GONE);
			tx_message.setVisibility(View.VISIBLE);
			ToastUtils.showToast(mContext,
					jsonobject.optString("message"));
		}
	}

	/**
	 * 判断该用户是否欠费
	 * 
	 * @param url
	 * @param group
	 * @param child
	 */
	public void checkAccountBalance(String url, String group, String child) {
		// Posts to the message's own link with an empty body. group and child are passed on so the
		// reply can choose a screen.
		executeRequest(new JsonObjectRequest(Method.POST, url,
				postcheckAccountBalance(),
				checkAccountBalanceListener(group, child), errorListener()));
	}

	/**
	 * 用户是否欠费
	 * 
	 * @return
	 */
	public JSONObject postcheckAccountBalance() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		return jsonObject;
	}

	/**
	 * 监听，看用户是否欠费
	 * 
	 * @param child
	 * @param group
	 * @return
	 */
	private Response.Listener<JSONObject> checkAccountBalanceListener(
			final String group, final String child) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					if (jsonobject.has("result")
							&& "0".equals(jsonobject.getString("result"))) {
						// This pair opens the bill screen. Any other successful reply opens the
						// "link" from the reply in a web view, or shows its message.
						if ("2".equals(group) && "16".equals(child)) {
							/**
							 * 如果为物业通知欠费，通知则执行跳转物业缴费 页面
							 */
							Intent intent = new Intent(mContext,
									BillMainActivity.class);
							startActivity(intent);
						} else {
							if (jsonobject.has("link")) {
								String url = jsonobject.getString("link");
								Intent intent = new Intent(
										MessageCenterActivity.this.mContext,
										HasTitleWebViewActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("type", "消息详情");
								enterAtivityNotFinish(intent);
							} else {
								Toast.makeText(mContext,
										jsonobject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						}
					} else if (jsonobject.has("message")) {
						Toast.makeText(mContext,
								jsonobject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					showErrortoast();
				}

			}
		};

	}

	// 带三角形
	private String getInvertedTriangleMessage(String str) {
		StringBuffer sbf = new StringBuffer();
		return sbf.append(str).append("▼").toString();
	}

	private String getTriangleMessage(String str) {
		StringBuffer sbf = new StringBuffer();
		return sbf.append(str).append("▲").toString();

	}

	// 未读消息统计
	private void initNotReaddata() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/newMessage/statistical");
		String url = sbf.toString();
		executeRequest(new JsonObjectRequest(Method.POST, url,
				getNotReadMessageParams(), notReadMessageResponseListener(),
				errorListener()));
	}

	private JSONObject getNotReadMessageParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", String.valueOf(Tools.getValue("userId")));
			jsonObject.put("smallCommunityCode",
					Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> notReadMessageResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					dismissdialog();
					// getString throws if "result" is missing. That ends in the catch with no
					// toast.
					if (jsonobject.getString("result").equals("0")) {
						/**
						 * 弹窗menu信息
						 */
						View view = inflate.inflate(
								R.layout.layout_message_menu, null);
						final PopupWindow pop = new PopupWindow(view,
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, false);
						String[] menu_left_first = new String[] {
								"全部消息",							
								"官方推送",								
								"物业消息",			
								"法律消息",
								"订单消息"};
						String[] menu_right = new String[] { "全部", "未读", "已读" };
						// The slot order matches menu_left_first: 0 total, 1 system, 2
						// propertyNotice, 3 legal, 4 orderNotice. An empty string means none.
						String[] notread_firstlevel = new String[menu_left_first.length];
						int total = 0;
						if (jsonobject.has("system")
								&& !jsonobject.getString("system").equals("0")) {
							if (Integer.parseInt(jsonobject
									.getString("system")) > 99) {
								notread_firstlevel[1] = "99";
							} else {
								notread_firstlevel[1] = jsonobject
										.getString("system");
							}
							// The total adds the raw counts, not the capped ones. With system 120
							// and legal 5, the slots read "99" and "5", total is 125, and the
							// badge shows "99".
							total = total
									+ Integer.parseInt(jsonobject
											.getString("system"));
						} else {
							notread_firstlevel[1] = "";
						}
						if (jsonobject.has("propertyNotice")
								&& !jsonobject.getString("propertyNotice")
										.equals("0")) {
							if (Integer.parseInt(jsonobject
									.getString("propertyNotice")) > 99) {
								notread_firstlevel[2] = "99";
							} else {
								notread_firstlevel[2] = jsonobject
										.getString("propertyNotice");
							}
							total = total
									+ Integer.parseInt(jsonobject
											.getString("propertyNotice"));
						} else {
							notread_firstlevel[2] = "";
						}
						if (jsonobject.has("legal")
								&& !jsonobject.getString("legal").equals("0")) {
							if (Integer.parseInt(jsonobject
									.getString("legal")) > 99) {
								notread_firstlevel[3] = "99";
							} else {
								notread_firstlevel[3] = jsonobject
										.getString("legal");
							}
							total = total
									+ Integer.parseInt(jsonobject
											.getString("legal"));
						} else {
							notread_firstlevel[3] = "";
						}
						if (jsonobject.has("orderNotice")
								&& !jsonobject.getString("orderNotice").equals(
										"0")) {

							if (Integer.parseInt(jsonobject
									.getString("orderNotice")) > 99) {
								notread_firstlevel[4] = "99";
							} else {
								notread_firstlevel[4] = jsonobject
										.getString("orderNotice");
							}
							total = total
									+ Integer.parseInt(jsonobject
											.getString("orderNotice"));
						} else {
							notread_firstlevel[4] = "";
						}

						LinearLayout ll_parent = (LinearLayout) view
								.findViewById(R.id.ll_parent);
						ll_parent.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								pop.dismiss();
							}
						});

						// Slot 0 is filled only after every category has been summed.
						notread_firstlevel[0] = String.valueOf(total);
						// A zero total hides the badge; anything above 99 is shown as "99".
						if (total == 0) {
							tx_notreadnums_allmessage.setVisibility(View.GONE);
						} else if (total > 0 && total <= 99) {
							tx_notreadnums_allmessage.setText(String
									.valueOf(total));
						} else if (total > 99) {
							tx_notreadnums_allmessage.setText("99");
						}
						final LinearLayout ll_menu_firstlevel = (LinearLayout) view
								.findViewById(R.id.ll_menu_firstlevel);
						final LinearLayout ll_menu_secondlevel = (LinearLayout) view
								.findViewById(R.id.ll_menu_secondlevel);
						re_allmessage.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// ▲ marks the open menu. onDismiss puts ▼ back on both headers.
								tx_allmessage
										.setText(getTriangleMessage(cache_message));
								tx_messagestate
										.setText(getInvertedTriangleMessage(cache_state));
								ll_menu_firstlevel.removeAllViews();
								ll_menu_secondlevel.removeAllViews();
								ll_menu_firstlevel.setVisibility(View.VISIBLE);
								ll_menu_secondlevel
										.setVisibility(View.INVISIBLE);
								for (int i = 0; i < menu_left_first.length; i++) {
									final int pos = i;
									View view_child = inflate
											.inflate(
													R.layout.layout_message_menu_itemmodel,
													null);
									RelativeLayout ll_item_parent = (RelativeLayout) view_child
											.findViewById(R.id.ll_item_parent);
									TextView tx_menu_title = (TextView) view_child
											.findViewById(R.id.tx_menu_title);
									TextView tx_notreadnums = (TextView) view_child
											.findViewById(R.id.tx_notreadnums);
									// The count is checked for "0" and for empty before parseInt,
									// so empty slots are never parsed.
									if ("0".equals(notread_firstlevel[i])
											|| notread_firstlevel[i].trim()
													.length() == 0) {
										tx_notreadnums.setVisibility(View.GONE);
									} else {
										if (Integer
												.parseInt(notread_firstlevel[i]) > 99) {
											tx_notreadnums.setText("99");
										} else {
											tx_notreadnums
													.setText(notread_firstlevel[i]);
										}
									}

									view_child
											.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													// pos follows menu_left_first: 0 clears serviceCode,
													// 1 sends "1", 2 sends "2", 4 sends "7". Case 3
													// leaves serviceCode and cache_message as they are.
													// It runs the law office lookup only when roomCode
													// is set.
													switch (pos) {
													case 0:
														cache_message = "全部消息";
														serviceCode = "";
														pos_first = 0;
														break;
													case 1:
														cache_message = "官方推送";
														serviceCode = "1";
														pos_first = 1;
														break;
													case 2:
														cache_message = "物业消息";
														serviceCode = "2";
														pos_first = 2;
														break;														
													case 3:
														if (!"".equals(Tools
																.getValue("roomCode"))
																&& Tools.getValue("roomCode") != null) {
															hasLawAdvice();
														} else {
														
															Toast.makeText(
															mContext,
															getResources()
																	.getString(
																			R.string.string_falv),
															Toast.LENGTH_SHORT)
															.show();
														}
														pos_first = 2;
														break;
													case 4:
														cache_message = "订单消息";
														serviceCode = "7";
														pos_first = 4;
														break;
													default:
														break;
													}									
													// Paging is reset before initdata, so the request
													// sends pageIndex 1. refreshUI then builds a new
													// adapter instead of appending to the old filter's
													// rows.
													pop.dismiss();
													totalnum = 0;
													page = 1;
													isFirst = true;
													list = new ArrayList<Map<String, Object>>();
													initdata();
												}
											});
									tx_menu_title.setText(menu_left_first[i]);
									ll_item_parent.setBackgroundColor(getResources()
											.getColor(R.color.white));
									// The row matching the last chosen filter gets the shaded
									// background.
									if (pos_first == i) {
										ll_item_parent.setBackgroundColor(getResources()
												.getColor(R.color.color_f5f5f5));
									}
									ll_menu_firstlevel.addView(view_child);
									pop.setBackgroundDrawable(new ColorDrawable(
											getResources()
													.getColor(
															android.R.color.transparent)));
									pop.setOutsideTouchable(true);
									pop.setFocusable(true);
									pop.setOnDismissListener(new OnDismissListener() {
										@Override
										public void onDismiss() {
											tx_allmessage
													.setText(getInvertedTriangleMessage(cache_message));
											tx_messagestate
													.setText(getInvertedTriangleMessage(cache_state));
										}
									});
									pop.showAsDropDown(re_allmessage, 0, 5);
								}
							}
						});
						re_messagestate
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										tx_allmessage
												.setText(getInvertedTriangleMessage(cache_message));
										tx_messagestate
												.setText(getTriangleMessage(cache_state));
										ll_menu_firstlevel.removeAllViews();
										ll_menu_secondlevel.removeAllViews();
										ll_menu_firstlevel
												.setVisibility(View.INVISIBLE);
										ll_menu_secondlevel
												.setVisibility(View.VISIBLE);
										// The read-state menu shows no counts, so every badge is
										// hidden.
										for (int i = 0; i < menu_right.length; i++) {
											final int pos = i;
											View view_child = inflate
													.inflate(
															R.layout.layout_message_menu_itemmodel,
															null);
											RelativeLayout ll_item_parent = (RelativeLayout) view_child
													.findViewById(R.id.ll_item_parent);
											TextView tx_menu_title = (TextView) view_child
													.findViewById(R.id.tx_menu_title);
											TextView tx_notreadnums = (TextView) view_child
													.findViewById(R.id.tx_notreadnums);
											tx_notreadnums
													.setVisibility(View.GONE);
											view_child
													.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(
																View v) {
															// isRead is "" for all, "1" for unread and "0" for
															// read. These are the same values reflushdata and
															// setdefault use.
															switch (pos) {
															case 0:
																cache_state = "全部";
																isRead = "";
																pos_secound = 0;
																break;
															case 1:
																cache_state = "未读";
																isRead = "1";
																pos_secound = 1;
																break;
															case 2:
																cache_state = "已读";
																isRead = "0";
																pos_secound = 2;
																break;
															default:
																break;
															}
															pop.dismiss();
															totalnum = 0;
															page = 1;
															isFirst = true;
															list = new ArrayList<Map<String, Object>>();
															initdata();
														}
													});
											tx_menu_title
													.setText(menu_right[i]);
											ll_item_parent.setBackgroundColor(
											getResources()
													.getColor(R.color.white));
											// pos_secound is also set by reflushdata, so the
											// highlight follows the radio buttons too.
											if (pos_secound == i) {
												ll_item_parent.setBackgroundColor(
												getResources()
														.getColor(R.color.color_f5f5f5));
											}
											ll_menu_secondlevel
													.addView(view_child);
											pop.setBackgroundDrawable(new ColorDrawable(
													getResources()
															.getColor(
																	android.R.color.transparent)));
											pop.setOutsideTouchable(true);
											pop.setFocusable(true);
											pop.setOnDismissListener(new OnDismissListener() {
												@Override
												public void onDismiss() {
													tx_allmessage
															.setText(getInvertedTriangleMessage(cache_message));
													tx_messagestate
															.setText(getInvertedTriangleMessage(cache_state));
												}
											});
											pop.showAsDropDown(
													re_messagestate, 0, 5);
										}
									}
								});
					} else {
						Toast.makeText(mContext,
								"MessageCenterActivity 网络不给力，请稍后再试！",Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	// 点击法律
	private void hasLawAdvice() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/law/lawConsultInfo/findExistLawOffice");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
				gethasLawAdviceparams(), hasLawAdviceResponseListener(),
				errorListener()));
	}

	private JSONObject gethasLawAdviceparams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallCommunityCode",
					Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> hasLawAdviceResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// An empty reply is ignored with no message.
				if (jsonobject.length() > 0) {
					try {
						if (jsonobject.getString("result").equals("0")) {
							Intent intent = new Intent(MessageCenterActivity.this.mContext,
									LawAdviceActivity.class);

							startActivity(intent);
						} else {
							Toast.makeText(mContext,
									jsonobject.getString("message"),
									Toast.LENGTH_SHORT).show();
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
	 * The radio buttons and the popup share cache_state, isRead and pos_secound, so the popup
	 * header and highlight follow the buttons. Paging is reset for the same reason as in the
	 * menus.
	 */
	public void reflushdata(int checkedId) {
		switch (checkedId) {
		case R.id.rb_messagecenter_new:
			cache_state = "未读";
			isRead = "1";
			pos_secound = 1;
			break;
		case R.id.rb_messagecenter_history:
			cache_state = "已读";
			isRead = "0";
			pos_secound = 2;
			break;
		default:
			break;
		}
		totalnum = 0;
		page = 1;
		isFirst = true;
		list = new ArrayList<Map<String, Object>>();
		initdata();
	}

	private int pos_first = 0;
	private int pos_secound = 0;

	/**
	 * Unread is the default. It is set before the first request so getMessageParams sends isRead
	 * "1".
	 */
	public void setdefault() {
		cache_state = "未读";
		isRead = "1";
		pos_secound = 1;
	}

	private long firstMillis = 0;
	/**
	 * The minimum time in milliseconds between view setups in onCreate, compared against
	 * SystemClock.uptimeMillis.
	 */
	private long timeLong = 600;
}
