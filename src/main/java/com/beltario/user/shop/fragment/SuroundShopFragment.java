/*
 * Shows nearby shops in a list under a rotating ad banner, first from a local database cache and
 * then from a server response. initViews reads the cached ads and shops on a pool thread and
 * passes them to the main-thread handler, which builds the banner (message 1) and binds the list
 * (message 2). refrashData resets paging and sets isFirst, so the next response replaces the ads,
 * the shops and both cache tables; after that, each response appends one more page. suroundlist,
 * AdvList, page, totalpage and isFirst are shared by the loaders, the response listener and the
 * click and pull listeners, and refrashData must run before a first-page load.
 */
package com.beltario.user.shop.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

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
import com.beltario.user.base.HasClosePointWebViewActivity;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.shop.activity.GoodsListActivity;
import com.beltario.user.shop.adapter.SuroundListAdapter;
import com.beltario.user.shop.data.ClassifyBean;
import com.beltario.user.shop.data.SuroundAdvertisingBean;
import com.beltario.user.shop.data.SuroundShopsBean;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ThreadPoolUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CustomListView;
import com.beltario.user.view.CustomListView.MyOnItemClickListener;
import com.beltario.user.view.autoscrollviewpager.MyAdvImageAdapter;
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

/**
 * A fragment that also listens for clicks on the four sort buttons, which onClick turns into a
 * sort code and a reload.
 */
public class SuroundShopFragment extends UserVolleyBaseFragment implements OnClickListener {
	/**
	 * One shared instance, created lazily. Every caller gets the same fragment, so its fields
	 * outlive a single attachment. The inflated view is released when the view is destroyed.
	 */
	private static SuroundShopFragment ssf;

	/** 获取SuroundShopFragment单例 */
	public static SuroundShopFragment getInstant() {
		if (ssf == null) {
			ssf = new SuroundShopFragment();
		}
		return ssf;
	}

	private CustomListView mListView; // 用来显示附近商家的数据
	private RadioButton radio_all, radio_new, radio_popularity, radio_praise;
	private PullToRefreshScrollView pull_parent;
	private View view;
	private LayoutInflater inflater;
	/**
	 * One map per shop row, keyed by the JSON field names. refrashData and the first-page response
	 * replace it, later pages append to it, and click listeners read it by list position.
	 */
	private List<Map<String, Object>> suroundlist;
	private SuroundListAdapter myadapter;
	/**
	 * Category ids and names parsed from "shopcat", kept in step with the copies held by
	 * ClassifyBean.
	 */
	private List<String> id_list;
	private List<String> name_list;
	// 广告控件
	private ViewPager advViewPager;
	private LinearLayout group;// 放置位置控件
	/**
	 * One ImageView per ad whose image path is not empty, built by initAutoadv and used as the
	 * banner's pages.
	 */
	private List<ImageView> mImageList;
	private MyAdvImageAdapter advImageAdapter;
	/**
	 * Uptime of the last initViews run. With timeLong it limits onCreateView to one initViews per
	 * 600 ms.
	 */
	private long firstMillis = 0;
	private long secondMillis;
	private long timeLong = 600;
	/**
	 * Ad rows, each a map holding at least titlePicPath, title and link, filled from the cache or
	 * from the "adv" array.
	 */
	private List<Map<String, Object>> AdvList;
	/**
	 * Page count from "pageNum". It stays 0 until a response carries one.
	 */
	private int totalpage = 0;
	/**
	 * One-based page number sent as "page". It grows only through pull-up.
	 */
	private int page = 1;
	/**
	 * Category sent as "category". onResume resets it to an empty string through refrashData.
	 */
	private String class_id = "";
	/**
	 * True means the next response is a first page, which replaces everything. False means it is
	 * appended.
	 */
	private boolean isFirst = true;
	/**
	 * Sort code sent with the request: 1 all, 2 new, 3 popularity, 4 praise.
	 */
	private int sort = 1;
	/**
	 * Set once the banner has been built with its first image already loaded, so later ad data
	 * does not rebuild it.
	 */
	private boolean isFirstPlayer = false;
	/**
	 * Set by advPlay after it moves a page, so later ad loads do not start a second stepping
	 * chain.
	 */
	private boolean isStartTheard = false;
	/**
	 * Milliseconds between banner steps.
	 */
	private long ADVWAITTIME = 4000;
	/**
	 * Built on first use, reused for each closed-shop prompt, and cleared in onDestroyView.
	 */
	private Dialog propertyDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// The view is inflated once per view lifecycle and released in onDestroyView.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_suround, container, false);
		}
		// A cached view may still be attached to the parent from an earlier attachment. Its parent
		// is emptied so the view can be returned and attached again.
		ViewGroup viewgroup = (ViewGroup) view.getParent();
		if (viewgroup != null) {
			viewgroup.removeAllViewsInLayout();
		}
		// Example: onCreateView at 10,000 ms uptime with firstMillis 9,700 gives 300, which is not
		// over 600, so initViews is skipped and the existing lists and listeners stay in place.
		secondMillis = SystemClock.uptimeMillis();
		long value = secondMillis - firstMillis;
		if (value > timeLong) {
			firstMillis = secondMillis;
			initViews();
		}

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops banner stepping while paused. onResume restarts it with startPlayerAuto.
		handler.removeCallbacks(advPlay);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both flags are cleared and the pages and dots removed, so the next ad data rebuilds the
		// banner from scratch.
		isFirstPlayer = false;
		isStartTheard = false;
		resetRemoveView();
		startPlayerAuto();
		if (NetWorkUtils.isConnect(getActivity())) {
			// Always reloads the first page with an empty category, discarding the category chosen
			// before the pause.
			refrashData("");
		}
	}

	/**
	 * Creates empty lists, finds the views, wires the sort and pull listeners, then loads the
	 * cache in the background.
	 */
	private void initViews() {
		AdvList = new ArrayList<Map<String, Object>>();
		name_list = new ArrayList<String>();
		id_list = new ArrayList<String>();
		suroundlist = new ArrayList<Map<String, Object>>();
		pull_parent = (PullToRefreshScrollView) view.findViewById(R.id.pull_parent);
		group = (LinearLayout) view.findViewById(R.id.viewGroup);
		advViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// Ends any refresh indicator still running from before this view was set up.
		pull_parent.onRefreshComplete();
		radio_all = (RadioButton) view.findViewById(R.id.radio_all);
		radio_new = (RadioButton) view.findViewById(R.id.radio_new);
		radio_popularity = (RadioButton) view.findViewById(R.id.radio_popularity);
		radio_praise = (RadioButton) view.findViewById(R.id.radio_praise);
		radio_all.setOnClickListener(this);
		radio_popularity.setOnClickListener(this);
		radio_praise.setOnClickListener(this);
		radio_new.setOnClickListener(this);
		// Only pull-down is offered until a successful response enables paging.
		pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
		pull_parent.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if (NetWorkUtils.isConnect(getActivity())) {
					// Restarts from page 1 with the current category and sort.
					refrashData(class_id);
				} else {
					showErrortoast();
					pull_parent.onRefreshComplete();
					pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

			}
		});
		mListView = (CustomListView) view.findViewById(R.id.list_suround);
		// The database reads run on a pool thread. The results go to the handler because views may
		// only be changed on the main thread.
		ThreadPoolUtil.getInstant().execute(new Runnable() {
			public void run() {
				List<SuroundAdvertisingBean> list_cache_adv = null;
				try {
					list_cache_adv = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(SuroundAdvertisingBean.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// When the query throws or returns null, nothing is posted and the banner waits
				// for server data.
				if (list_cache_adv != null) {

					for (int i = 0; i < list_cache_adv.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("titlePicPath", list_cache_adv.get(i).getTitlePicPath());
						map.put("title", list_cache_adv.get(i).getTitle());
						map.put("link", list_cache_adv.get(i).getLink());
						AdvList.add(map);
					}
					// Message 1 asks the handler to build the banner and start stepping.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}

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
						map.put("start_time", list_cache_shops.get(i).getStart_time());
						map.put("grade", list_cache_shops.get(i).getGrade());
						map.put("main_pro", list_cache_shops.get(i).getMain_pro());
						map.put("catid", list_cache_shops.get(i).getCatid());
						suroundlist.add(map);
					}
					// Message 2 asks the handler to bind the cached shop rows to the list.
					Message msg_1 = new Message();
					msg_1.what = 2;
					handler.sendMessage(msg_1);
				}

			}
		});

	}

	/**
	 * The handler is created with the fragment, so handleMessage and every posted advPlay run on
	 * the main thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// The banner is built only if it has not yet been built with a loaded image, and
				// stepping starts only if no step has happened yet.
				if (!isFirstPlayer) {
					initAutoadv();
				}

				if (!isStartTheard) {
					startPlayerAuto();
				}
			} else if (msg.what == 2) {
				// Cached rows open the goods list directly, with no opening-hours check and no
				// shopinfo extra.
				myadapter = new SuroundListAdapter(getActivity(), suroundlist);
				mListView.setAdapter(myadapter);
				mListView.setOnItemClickListener(new MyOnItemClickListener() {

					@Override
					public void onItemClick(ViewGroup parent, View view, int position, Object o) {
						try {
							Intent intent = new Intent(getActivity(), GoodsListActivity.class);
							intent.putExtra("shop_id", suroundlist.get(position).get("userid").toString());
							intent.putExtra("shop_name", suroundlist.get(position).get("company").toString());
							intent.putExtra("isSuround", true);
							startActivity(intent);
						} catch (Exception ex) {
							ex.printStackTrace();
							showErrortoast();
							pull_parent.onRefreshComplete();
						}

					}
				});
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Each run moves the banner one page when the first image has a drawable, then reposts itself
	 * after ADVWAITTIME. When AdvList or mImageList is null, or AdvList is empty, it does not
	 * repost, so the chain stops.
	 */
	private Runnable advPlay = new Runnable() {
		public void run() {
			if (AdvList == null || mImageList == null) {
			} else {
				if (AdvList.size() > 0) {
					if (mImageList.size() > 0) {
						Drawable drawable = (Drawable) mImageList.get(0).getDrawable();
						if (drawable != null) {
							// With one ad the pager stays on item 0. Otherwise it moves forward,
							// for example from item 5 to item 6.
							if (AdvList.size() == 1) {
								advViewPager.setCurrentItem(0);
							} else {
								advViewPager.setCurrentItem(advViewPager.getCurrentItem() + 1);
							}
							isStartTheard = true;
						}
					}
					handler.postDelayed(advPlay, ADVWAITTIME);
				}
			}

		}
	};

	public void refrashData(String id) {
		// Requests tagged with this fragment are cancelled, so an older response cannot land in
		// the new list.
		VolleyRequestManager.cancelAll(this);
		class_id = id;
		totalpage = 0;
		page = 1;
		// The list is replaced before the request, but the adapter keeps showing its old list
		// until the response binds a new one.
		suroundlist = new ArrayList<Map<String, Object>>();
		isFirst = true;
		initShopData();
	}

	private void initShopData() {
		StringBuffer sbf = new StringBuffer();
		// The address is the shop server URL and port plus a fixed query that selects the
		// nearby-shop action at version 3.0.
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?")
				.append("m=shop&s=nearby_shop").append("&version=3.0").toString();

		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getShopParams(), ShopResponseListener(), new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The empty-state message replaces the list only when there are no rows. Rows
				// already shown stay visible.
				if (suroundlist == null || suroundlist.size() == 0) {
					((TextView) view.findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				showErrortoast();
				pull_parent.onRefreshComplete();
				// Pull-up is turned off after a failure until a later response turns it on again.
				pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
			}
		}));

	}

	/** 请求的JSON数据 */
	private JSONObject getShopParams() {
		// Values are sent as strings. If any put throws, null is returned as the request body.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallUnitCode", String.valueOf(Tools.getValue("smallCommunityCode")));
			jsonObject.put("category", class_id);// 商铺分类
			jsonObject.put("page", String.valueOf(page));
			jsonObject.put("sort", String.valueOf(sort));
			jsonObject.put("seach_type", "1");
			jsonObject.put("keywords", "");
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * When isFirst is false, the response is appended as a further page and the method returns
	 * early. Otherwise it replaces the ads, the shops and both cache tables, and sets isFirst to
	 * false.
	 */
	private Listener<JSONObject> ShopResponseListener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// The categories are rebuilt from "shopcat" when ClassifyBean has no lists or
					// its lists equal the local ones. Otherwise the local fields take
					// ClassifyBean's lists. Without "shopcat", the current local lists are stored
					// unchanged.
					if (ClassifyBean.getInstance().getList_name() == null 
						|| ClassifyBean.getInstance().getList_name().equals(name_list)
						|| ClassifyBean.getInstance().getList_id() == null
						|| ClassifyBean.getInstance().getList_id().equals(id_list)) {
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
					} else {
						name_list = ClassifyBean.getInstance().getList_name();
						id_list = ClassifyBean.getInstance().getList_id();
					}

					pull_parent.onRefreshComplete();
					// Both directions are enabled first. The page checks below fall back to
					// pull-down when no page is left.
					pull_parent.setMode(Mode.BOTH);
					mListView.setVisibility(View.VISIBLE);
					TextView tx_message = (TextView) view.findViewById(R.id.tx_message);
					tx_message.setVisibility(View.GONE);
					// Path for a later page: the rows are appended to the existing adapter.
					if (!isFirst) {
						if (jsonobject.has("pageNum")) {
							// Example: pageNum 3 with page 3 leaves pull-down only, while page 2
							// keeps both. A non-numeric value throws and ends in the outer catch.
							totalpage = Integer.parseInt(jsonobject.get("pageNum").toString());
							if (totalpage <= page) {
								pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
							}
						} else {
							pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
						}
						// Here "list" is required. If it is missing, getJSONArray throws and the
						// error view is shown.
						JSONArray jsonarr = jsonobject.getJSONArray("list");
						for (int i = 0; i < jsonarr.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObj = jsonarr.getJSONObject(i);
							Iterator<String> it = jsonObj.keys();
							while (it.hasNext()) {
								String key = it.next();
								String value = jsonObj.optString(key);
								map.put(key, value);
							}
							suroundlist.add(map);
						}
						// Reuses the adapter created by the first-page path and refreshes both the
						// custom list and the adapter.
						myadapter.setlist(suroundlist);
						mListView.notifyChange();
						myadapter.notifyDataSetChanged();

						mListView.setOnItemClickListener(new MyOnItemClickListener() {
							@Override
							public void onItemClick(ViewGroup parent, View view, int position, Object o) {
								// Times are parsed as HH:mm on the same base day, and both
								// comparisons are strict. Exactly the start or end minute counts
								// as closed. A range that wraps past midnight, such as 22:00 to
								// 02:00, is open after the start or before the end.
								SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HH:mm");
								try {
									// start_time and end_time must be HH:mm text. A missing key
									// throws and ends in the catch below.
									Date date_before = dateTimeFormat.parse(suroundlist.get(position).get("start_time").toString());
									Date date_after = dateTimeFormat.parse(suroundlist.get(position).get("end_time").toString());
									Calendar now = Calendar.getInstance();
									// Hour and minute are not zero-padded, for example 9:5. They
									// still parse as 09:05 on the same base day as the shop times.
									String time = new StringBuilder(String.valueOf(now.get(Calendar.HOUR_OF_DAY))).append(":").append(now.get(Calendar.MINUTE)).toString();
									Date date_now = dateTimeFormat.parse(time);
									// Example: with 08:00 to 20:00, 12:30 is open. With 22:00 to
									// 02:00, 23:00 is open and 03:00 is closed.
									if (date_after.before(date_before) ? (date_now.before(date_after) || date_now.after(date_before)) : (date_now.before(date_after) && date_now.after(date_before))) {
										Intent intent = new Intent(getActivity(), GoodsListActivity.class);

										intent.putExtra("shop_id", suroundlist.get(position).get("userid").toString());
										intent.putExtra("shop_name", suroundlist.get(position).get("company").toString());
										// The whole row map goes to the goods list as a
										// Serializable extra. A HashMap is Serializable.
										intent.putExtra("shopinfo", (Serializable) suroundlist.get(position));
										intent.putExtra("isSuround", true);
										startActivity(intent);
									} else if ("1".equals(suroundlist.get(position).get("order_hanlde").toString())) {
										Intent intent = new Intent(getActivity(), GoodsListActivity.class);
										intent.putExtra("shop_id", suroundlist.get(position).get("userid").toString());
										intent.putExtra("shop_name", suroundlist.get(position).get("company").toString());
										intent.putExtra("shopinfo", (Serializable) suroundlist.get(position));
										intent.putExtra("isSuround", true);
										showPropertyDialog("提示", "店铺非营业时间，您所下的订单商家会在营业时间中提供服务", intent);
									} else {
										ToastUtils.showToast(getActivity(), "本店休息中，暂不营业");
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									showErrortoast();
									pull_parent.onRefreshComplete();
								}

							}
						});

						// Replaces the pull listener with one that keeps loading pages while more
						// remain.
						pull_parent.setOnRefreshListener(new OnRefreshListener2() {
							@Override
							public void onPullDownToRefresh(PullToRefreshBase refreshView) {
								if (NetWorkUtils.isConnect(getActivity())) {
									refrashData(class_id);
								} else {
									showErrortoast();
									pull_parent.onRefreshComplete();
								}

							}

							@Override
							public void onPullUpToRefresh(PullToRefreshBase refreshView) {
								// Example: totalpage 3 and page 2 requests page 3. At page 3,
								// pulling up does nothing.
								if (totalpage > page) {
									page = page + 1;
									initShopData();
								}

							}
						});

						// Returns early so the first-page code below is skipped and isFirst stays
						// false.
						return;
					}
					if (jsonobject.toString().length() > 0) {
						if (jsonobject.has("adv")) {
							// An empty or JSON-null "adv" leaves the current ads and their cache
							// as they are.
							if (jsonobject.get("adv").toString().trim().length() > 0) {
								if (!jsonobject.isNull("adv")) {
									JSONArray jsonarr_advArr = jsonobject.getJSONArray("adv");
									AdvList = new ArrayList<Map<String, Object>>();
									// The ad table is cleared before saving, so the cache holds
									// only this response's ads.
									DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(SuroundAdvertisingBean.class);
									for (int i = 0; i < jsonarr_advArr.length(); i++) {
										SuroundAdvertisingBean bean = new SuroundAdvertisingBean();
										Map<String, Object> map = new HashMap<String, Object>();
										JSONObject jsonObj = jsonarr_advArr.getJSONObject(i);
										Iterator<String> it = jsonObj.keys();
										while (it.hasNext()) {// 遍历JSONObject
											String key = it.next();
											// A JSON null is kept as the text "null" in both the
											// map and the bean.
											String value = jsonarr_advArr.getJSONObject(i).isNull(key) ? "null" : jsonObj.getString(key);
											if ("titlePicPath".equals(key)) {
												bean.setTitlePicPath(value);
											} else if ("title".equals(key)) {
												bean.setTitle(value);
											} else if ("link".equals(key)) {
												bean.setLink(value);
											}
											map.put(key, value);
										}
										DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(bean);
										AdvList.add(map);
									}
									// The banner is rebuilt and restarted only if it was not
									// already built or stepping.
									if (AdvList.size() > 0) {
										if (!isFirstPlayer) {
											initAutoadv();
										}

										if (!isStartTheard) {
											startPlayerAuto();
										}
									}

								}
							}
						}
					}
					suroundlist = new ArrayList<Map<String, Object>>();
					// The shop cache is cleared even when "list" is missing. A database error
					// throws and ends in the outer catch.
					DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(SuroundShopsBean.class);
					if (jsonobject.has("pageNum")) {
						totalpage = Integer.parseInt(jsonobject.get("pageNum").toString());
						if (totalpage <= page) {
							pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
						}
					} else {
						pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
					}
					// Without "list", the rows stay empty and the empty-state message is shown
					// below.
					if (jsonobject.has("list")) {
						JSONArray jsonarr = jsonobject.getJSONArray("list");
						for (int i = 0; i < jsonarr.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObj = jsonarr.getJSONObject(i);
							Iterator<String> it = jsonObj.keys();
							SuroundShopsBean bean = new SuroundShopsBean();
							while (it.hasNext()) {// 遍历JSONObject
								String key = it.next();
								String value = jsonObj.optString(key);
								if ("view_times".equals(key)) {
									bean.setView_times(value);
								} else if ("logo".equals(key)) {
									bean.setLogo(value);
								} else if ("sellerpoints".equals(key)) {
									bean.setSellerpoints(value);
								} else if ("userid".equals(key)) {
									bean.setUserid(value);
								} else if ("addr".equals(key)) {
									bean.setAddr(value);
								} else if ("service_cell".equals(key)) {
									bean.setService_cell(value);
								} else if ("area".equals(key)) {
									bean.setArea(value);
								} else if ("end_time".equals(key)) {
									bean.setEnd_time(value);
								} else if ("company".equals(key)) {
									bean.setCompany(value);
								} else if ("start_time".equals(key)) {
									bean.setStart_time(value);
								} else if ("grade".equals(key)) {
									bean.setGrade(value);
								} else if ("main_pro".equals(key)) {
									bean.setMain_pro(value);
								} else if ("catid".equals(key)) {
									bean.setCatid(value);
								}
								map.put(key, value);
							}
							// The bean keeps only the thirteen fields named above, while the map
							// keeps every key, including order_hanlde, which the click check
							// reads.
							DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(bean);
							suroundlist.add(map);
						}
					}
					// With no rows, the message replaces the list and paging is turned off.
					if (suroundlist.size() == 0) {
						mListView.setVisibility(View.GONE);
						tx_message.setVisibility(View.VISIBLE);
						pull_parent.setMode(Mode.PULL_DOWN_TO_REFRESH);
					}

					// A new adapter is created for the first page. Later pages reuse it through
					// setlist.
					myadapter = new SuroundListAdapter(getActivity(), suroundlist);
					mListView.setAdapter(myadapter);

					mListView.setOnItemClickListener(new MyOnItemClickListener() {
						@Override
						public void onItemClick(ViewGroup parent, View view, int position, Object o) {
							SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HH:mm");
							try {
								Date date_before = dateTimeFormat.parse(suroundlist.get(position).get("start_time").toString());
								Date date_after = dateTimeFormat.parse(suroundlist.get(position).get("end_time").toString());
								Calendar now = Calendar.getInstance();
								String time = new StringBuilder(String.valueOf(now.get(Calendar.HOUR_OF_DAY))).append(":").append(now.get(Calendar.MINUTE)).toString();
								Date date_now = dateTimeFormat.parse(time);
								if (date_after.before(date_before) ? (date_now.before(date_after) || date_now.after(date_before)) : (date_now.before(date_after) && date_now.after(date_before))) {
									Intent intent = new Intent(getActivity(), GoodsListActivity.class);
									intent.putExtra("shop_id", suroundlist.get(position).get("userid").toString());
									intent.putExtra("shop_name", suroundlist.get(position).get("company").toString());
									intent.putExtra("shopinfo", (Serializable) suroundlist.get(position));
									intent.putExtra("isSuround", true);
									startActivity(intent);
								} else if ("1".equals(suroundlist.get(position).get("order_hanlde").toString())) {

									Intent intent = new Intent(getActivity(), GoodsListActivity.class);
									intent.putExtra("shop_id", suroundlist.get(position).get("userid").toString());
									intent.putExtra("shop_name", suroundlist.get(position).get("company").toString());
									intent.putExtra("shopinfo", (Serializable) suroundlist.get(position));
									intent.putExtra("isSuround", true);
									showPropertyDialog("提示", "店铺非营业时间，您所下的订单商家会在营业时间中提供服务", intent);
								} else {
									ToastUtils.showToast(getActivity(), "本店休息中，暂不营业");

								}
							} catch (Exception ex) {
								ex.printStackTrace();
								showErrortoast();
								pull_parent.onRefreshComplete();
							}
						}
					});

					pull_parent.setOnRefreshListener(new OnRefreshListener2() {

						@Override
						public void onPullDownToRefresh(PullToRefreshBase refreshView) {
							if (NetWorkUtils.isConnect(getActivity())) {
								refrashData(class_id);
							} else {
								showErrortoast();
								pull_parent.onRefreshComplete();
							}

						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase refreshView) {
							// From this listener, pull-up loads only page 2. Because isFirst is
							// false by then, that response installs the listener that continues
							// paging.
							if (totalpage > 1 && page == 1) {
								page = page + 1;
								initShopData();
							}

						}
					});

					// Every later response is appended until refrashData or onDestroyView sets
					// isFirst to true again.
					isFirst = false;
				} catch (Exception ex) {
					((TextView) view.findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
					// Any parse or database failure hides the list and shows the message, even if
					// rows were already shown.
					mListView.setVisibility(View.GONE);
					showErrortoast();
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * The dialog is built once and reused. Each call sets the text again and rebinds the buttons,
	 * so the confirm button starts the intent from the latest call.
	 */
	public void showPropertyDialog(String title, String content, final Intent intent) {
		if (propertyDialog == null) {
			// 取得屏幕宽度，两侧共留出80dp
			int width = AbViewUtil.getDeviceWH(getActivity())[0] - AbViewUtil.dip2px(getActivity(), 80);

			View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_meg_confirm, null);
			propertyDialog = new Dialog(getActivity(), R.style.loading_dialog);
			propertyDialog.setCancelable(true);
			propertyDialog.setCanceledOnTouchOutside(false);
			android.view.ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
			if (layoutParam != null) {
				layoutParam.width = width;
			}
			// The layout params class follows the root view's type, so the dialog content is sized
			// to the computed width.
			if (view instanceof LinearLayout) {
				layoutParam = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof RelativeLayout) {
				layoutParam = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof TableLayout) {
				layoutParam = new TableLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof ViewGroup) {
				layoutParam = new android.view.ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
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
		// Cancel only closes the dialog. Confirm opens the goods list and then closes it.
		btn_msg_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				propertyDialog.dismiss();
			}
		});
		btn_msg_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(intent);
				propertyDialog.dismiss();
			}
		});
		// Shows the dialog only if it is not already on screen.
		if (!propertyDialog.isShowing()) {
			propertyDialog.show();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This shared instance is reused, so paging state is reset and the view and its
		// activity-bound objects are released for the next creation.
		isFirst = true;
		// Stops stepping and cancels requests, so no callback runs against the view that is
		// released next.
		handler.removeCallbacks(advPlay);
		VolleyRequestManager.cancelAll(this);
		view = null;
		// Reset to 0 so the next onCreateView passes the 600 ms check and runs initViews.
		firstMillis = 0;
		myadapter = null;
		propertyDialog = null;
		page = 1;
		totalpage = 0;
	}

	private void TarnslateToAdvtisingActivity(String url) {
		// Opens the given address in the web view activity under the extra key "url".
		Intent intent = new Intent(getActivity(), HasClosePointWebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Each button sets its sort code and reloads from page 1 with the current category.
		switch (v.getId()) {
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

	// 轮播位置广告处理 开始=============================================================================================
	private void initAutoadv() {
		// Builds banner pages and indicator dots from AdvList. It must run on the main thread
		// because it creates and adds views.
		mImageList = new ArrayList<ImageView>();
		String imgePath;
		String key = "titlePicPath";
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The height is three eighths of the screen width, and the division comes first. Example:
		// 1080 / 8 = 135, and 135 * 3 = 405 px.
		int result = width / 8 * 3;
		advImageAdapter = new MyAdvImageAdapter(mImageList);
		advViewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, result));
		for (int i = 0; i < AdvList.size(); i++) {
			// Every ad map must hold titlePicPath. A missing key throws here.
			imgePath = AdvList.get(i).get(key).toString();
			// Ads with an empty image path get no page and no dot. mImageList and the dots can
			// therefore be shorter than AdvList, so the dot index uses the dot count.
			if (!TextUtils.isEmpty(imgePath)) {
				ImageView mImageView = new ImageView(getActivity());
				mImageView.setScaleType(ScaleType.CENTER_CROP);
				PictureHelper.showPictureWithRectangular(mImageView, imgePath);
				mImageList.add(mImageView);
				View dot = new View(getActivity());
				// Each dot is 20 by 20 px with a 10 px left margin, and stays disabled until it is
				// selected.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
				params.leftMargin = 10;
				dot.setLayoutParams(params);
				dot.setEnabled(false);
				group.addView(dot);
			}
		}

		advViewPager.setAdapter(advImageAdapter);

		// The banner counts as built only when the first image already has a drawable. Otherwise
		// isFirstPlayer stays false and the next ad data rebuilds it.
		if (mImageList.size() > 0) {
			Drawable drawable = (Drawable) mImageList.get(0).getDrawable();
			if (drawable != null) {
				isFirstPlayer = true;
				// Marks the first dot as the current one.
				group.getChildAt(0).setEnabled(true);
				advViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			}
		}

	}

	/**
	 * Keeps the indicator dots in step with the banner page.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			if (AdvList == null || AdvList.size() <= 0) {

			} else {
				// The focused dot is the current item modulo the dot count. For example, item 7
				// with 3 dots focuses dot 1, and every other dot is reset.
				for (int i = 0; i < group.getChildCount(); i++) {
					group.getChildAt(advViewPager.getCurrentItem() % group.getChildCount()).setBackgroundResource(R.drawable.banner_focus);
					if (advViewPager.getCurrentItem() % group.getChildCount() != i) {
						group.getChildAt(i).setBackgroundResource(R.drawable.banner_normal);
					}
				}
			}
		}
	}

	private void updateAutoAdv() {
		// Runs advPlay at once on the main thread. advPlay then reposts itself.
		handler.post(advPlay);
	}

	private void startPlayerAuto() {
		if (advPlay != null) {
			// Pending runs are removed first so only one advPlay chain is active, and the banner
			// steps once per interval.
			handler.removeCallbacks(advPlay);
		}
		updateAutoAdv();
	}

	private void resetRemoveView() {
		if (advViewPager != null) {
			// Clears the banner pages and dots, so a rebuild does not add a second set of dots.
			advViewPager.removeAllViews();
		}
		if (group != null) {
			group.removeAllViews();
		}
	}
	// 轮播位置广告处理 结束 =============================================================================================
}
