/*
 * Shows a list of discount shops under an advertising banner. The data comes first from a local
 * database cache and then from a paged POST request to the shop server. initViews starts a pool
 * thread that loads cached ads and shops into AdvList and suroundlist and posts message codes 1
 * and 2 to handler, which builds the banner and the list, while initdata sends the first page
 * request at the same time. The response listener stores shop categories in the shared
 * SaleClassifyBean. When isFirst is set it replaces the banner, the list and their database cache;
 * otherwise it appends the next page to suroundlist. Paging state (page, totalpage, isFirst,
 * class_id) is shared by the request, the pull-to-refresh listeners and refrashData, and the pull
 * mode set on pull_parent decides whether more pages can be requested.
 */
package com.beltario.user.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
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
import com.beltario.user.shop.adapter.SaleListAdapter;
import com.beltario.user.shop.data.SaleClassifyBean;
import com.beltario.user.shop.data.SalesAdvertisingBean;
import com.beltario.user.shop.data.SalesShopsBean;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.ThreadPoolUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CustomListView;
import com.beltario.user.view.autoscrollviewpager.AutoScrollViewPager;
import com.beltario.user.view.autoscrollviewpager.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on UserVolleyBaseFragment for executeRequest, which runs the Volley requests built here,
 * and for showErrortoast, used on every failure path.
 */
public class SaleShopFragment1 extends UserVolleyBaseFragment {
	ImageView img_back;
	ImageView img_right;
	TextView btn_send;
	LinearLayout ll_editor;
	/**
	 * Scroll container holding the banner and the list; its mode moves between PULL_FROM_END, BOTH
	 * and PULL_FROM_START, which decides which pull gesture reaches the current refresh listener.
	 */
	private PullToRefreshScrollView pull_parent;
	private CustomListView mListView;// 周边服务列表
	/**
	 * Banner pager, looked up and sized again on every initAdvFlipper call.
	 */
	private AutoScrollViewPager advViewPager;
	/**
	 * Holds one indicator dot per banner entry, in the same order as AdvList, so a dot's child
	 * index equals the ad's index.
	 */
	private ViewGroup group;
	/**
	 * Page count taken from the "pageNum" field of a response; it stays 0 until a non-empty shop
	 * list has been parsed.
	 */
	private int totalpage = 0;// 总页数
	/**
	 * One-based number of the page last requested; pull-up handlers increment it before calling
	 * initdata, and refrashData and onDestroyView put it back to 1.
	 */
	private int page = 1;// 页数
	ArrayList<Map<String, String>> mlist;
	/**
	 * Rows shown by the list, one map per shop keyed by the server's field names with string
	 * values (JSON null becomes the text "null"); the click handlers read its "userid" and
	 * "company" entries.
	 */
	List<Map<String, Object>> suroundlist;
	SaleListAdapter myadapter;
	/**
	 * Lazily holds a single SaleShopFragment instance, which is a different class from this one,
	 * handed out by getInstant.
	 */
	private static SaleShopFragment ssf;
	/**
	 * Inflated once and kept for the fragment's lifetime, so later onCreateView calls reuse the
	 * same widgets.
	 */
	View view;
	ScrollView sv;

	FragmentManager fragmentManager;

	FragmentTransaction fragmentTransaction;
	DisplayMetrics dm;
	/**
	 * Category sent as the "category" request parameter; it stays empty until refrashData is given
	 * an id.
	 */
	String class_id = "";
	/**
	 * True means the next response replaces the banner, the list and the cache; after that
	 * response it is set to false, so later responses are treated as extra pages and appended.
	 */
	private boolean isFirst = true;
	/**
	 * Screen width in pixels, measured in initViews and passed to each SaleListAdapter.
	 */
	int whith = 0;
	/**
	 * Category names parsed from "shopcat"; together with id_list it is compared with the lists in
	 * SaleClassifyBean to decide whether categories are parsed again.
	 */
	List<String> name_list;
	/**
	 * Category ids parsed in the same order as name_list; while it is empty the response listener
	 * may parse categories.
	 */
	List<String> id_list;
	/**
	 * Banner entries, each a map with at least "titlePicPath", "title" and "link", read by
	 * ImagePagerAdapter and by the dot logic.
	 */
	List<Map<String, Object>> AdvList;
	String link;

	/**
	 * Creates the shared SaleShopFragment on the first call and returns that same object on later
	 * calls; nothing here guards against two threads calling it at once.
	 */
	public static SaleShopFragment getInstant() {
		if (ssf == null) {
			ssf = new SaleShopFragment();
		}

		return ssf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is inflated only once; after that the stored view is returned again.
		if (view == null)
			view = inflater.inflate(R.layout.fragment_suround, null);
		// A reused view may still be attached to the container of an earlier view creation.
		// Android throws an IllegalStateException when a view that already has a parent is added
		// again, so that parent's children are removed first.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		// All data lists start empty on each view creation. An empty id_list opens the category
		// parsing in the response listener again.
		mlist = new ArrayList<Map<String, String>>();
		suroundlist = new ArrayList<Map<String, Object>>();
		name_list = new ArrayList<String>();
		AdvList = new ArrayList<Map<String, Object>>();
		id_list = new ArrayList<String>();
		initViews();
		return view;
	}

	private void initViews() {
		// 初始化listview
		dm = new DisplayMetrics();
		// The screen width measured here feeds the list adapter; initAdvFlipper measures the width
		// again for the banner height.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		whith = dm.widthPixels;
		pull_parent = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_parent);
		mListView = (CustomListView) view.findViewById(R.id.list_suround);
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		// Mode starts as PULL_FROM_END, but the first pull-up listener below does nothing, so no
		// paging happens until a successful response installs new listeners. Pull-down only
		// becomes possible after a failure switches the mode to PULL_FROM_START.
		pull_parent.onRefreshComplete();
		pull_parent.setMode(Mode.PULL_FROM_END);
		pull_parent
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Reloads from page 1 when online. Offline, it ends the spinner and keeps
						// only pull-down available so the user can try again.
						if (NetWorkUtils.isConnect(getActivity())) {
							refrashData(class_id);
						} else {
							showErrortoast();
							pull_parent.onRefreshComplete();
							pull_parent.setMode(Mode.PULL_FROM_START);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});
		// 设置界面缓存数据

		ThreadPoolUtil.getInstant().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread so the database reads stay off the UI thread; widget work
				// is handed to handler with message codes 1 (banner) and 2 (list). The network
				// request from initdata runs at the same time, so its response may arrive before
				// or after these messages.
				List<SalesAdvertisingBean> list_cache_adv = null;
				try {
					// If findAll throws, the exception is only printed and the list stays null, so
					// no banner message is sent.
					list_cache_adv = DataBaseHelper.getInstance()
							.getDbUtilsInstance(getActivity())
							.findAll(SalesAdvertisingBean.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (list_cache_adv != null) {
					for (int i = 0; i < list_cache_adv.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Cached ads are turned back into the same three map keys that the network
						// parse stores, so ImagePagerAdapter sees one format from either source.
						map.put("titlePicPath", list_cache_adv.get(i)
								.getTitlePicPath());
						map.put("title", list_cache_adv.get(i).getTitle());
						map.put("link", list_cache_adv.get(i).getLink());
						AdvList.add(map);
					}
					// Code 1 tells handler to build the banner from the cached AdvList.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);

				}

				// 设置界面缓存数据

				List<SalesShopsBean> list_cache_shops = null;
				try {
					// Shops cached from the last first-page response; later pages are never saved,
					// so this holds at most one page.
					list_cache_shops = DataBaseHelper.getInstance()
							.getDbUtilsInstance(getActivity())
							.findAll(SalesShopsBean.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (list_cache_shops != null) {
					for (int i = 0; i < list_cache_shops.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Each cached shop is copied into a map with the same keys the server
						// uses, so the adapter and the click handler read "userid" and "company"
						// the same way for cached and fresh rows.
						map.put("view_times", list_cache_shops.get(i)
								.getView_times());
						map.put("logo", list_cache_shops.get(i).getLogo());
						map.put("favorablerate", list_cache_shops.get(i)
								.getFavorablerate());
						map.put("sellerpoints", list_cache_shops.get(i)
								.getSellerpoints());
						map.put("company", list_cache_shops.get(i).getCompany());
						map.put("uptime", list_cache_shops.get(i).getUptime());
						map.put("userid", list_cache_shops.get(i).getUserid());
						map.put("grade", list_cache_shops.get(i).getGrade());
						map.put("main_pro", list_cache_shops.get(i)
								.getMain_pro());
						map.put("shop_title", list_cache_shops.get(i)
								.getShop_title());
						map.put("addr", list_cache_shops.get(i).getAddr());
						map.put("shop_logo", list_cache_shops.get(i)
								.getShop_logo());
						map.put("shop_banner", list_cache_shops.get(i)
								.getShop_banner());
						suroundlist.add(map);
					}
					// Code 2 tells handler to bind the cached suroundlist to a new adapter.
					Message msg_1 = new Message();
					msg_1.what = 2;
					handler.sendMessage(msg_1);
				}

			}
		});
		// 得到列表加载数据
		initdata(page);
	}

	/**
	 * Made with the no-argument Handler constructor, so it uses the looper of the thread that
	 * constructs the fragment; this is where the pool thread's results touch the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				initAdvFlipper();
			} else if (msg.what == 2) {

				// The adapter gets the cached list and the screen width; a later first-page
				// response replaces this adapter with a new one.
				myadapter = new SaleListAdapter(getActivity(), suroundlist,
						whith);
				mListView.setAdapter(myadapter);
				mListView
						.setOnItemClickListener(new CustomListView.MyOnItemClickListener() {

							@Override
							public void onItemClick(ViewGroup parent,
									View view, int position, Object o) {
								try {
									Intent intent = new Intent(getActivity(),
											GoodsListActivity.class);
									// Opens the goods list of the tapped shop, passing its
									// "userid" as shop_id and its "company" as shop_name, with
									// isSuround set to false.
									intent.putExtra(
											"shop_id",
											suroundlist.get(position)
													.get("userid").toString());
									intent.putExtra(
											"shop_name",
											suroundlist.get(position)
													.get("company").toString());
									intent.putExtra("isSuround", false);
									startActivity(intent);
								} catch (Exception ex) {
									ex.printStackTrace();
									showErrortoast();
									pull_parent.onRefreshComplete();
								}
							}
						});
			}
			// Code 1 and code 2 are handled before the default handleMessage; other codes only
			// reach the default.
			super.handleMessage(msg);
		}
	};

	/**
	 * 广告轮播
	 */
	private void initAdvFlipper() {
		// Runs once for cached ads and again for fresh ones, so the layout height, the adapter,
		// the page listener and the dots are all rebuilt each time.
		advViewPager = (AutoScrollViewPager) view
				.findViewById(R.id.viewPager);
		WindowManager wm = getActivity().getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// The banner height is 3/8 of the screen width, using integer division. For example, a
		// width of 1080 gives 1080 / 8 = 135 and 135 * 3 = 405 px; a width of 1001 also gives 375
		// px because 1001 / 8 truncates to 125.
		int result = width / 8 * 3;
		advViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, result));
		advViewPager
				.setAdapter(new ImagePagerAdapter(getActivity(), AdvList)
						.setInfiniteLoop(true));
		advViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Old dots are cleared first, so a second call does not double the indicator row.
		group.removeAllViews();
		// 添加点
		for (int i = 0; i < AdvList.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			// Each dot is 15 x 15 px with a 10 px margin; the first dot starts focused to match
			// the first page.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.setMargins(10, 10, 10, 10);
			imageView.setLayoutParams(lp);
			imageView.setPadding(5, 5, 5, 5);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				imageView.setBackgroundResource(R.drawable.banner_dian_blur);
			}
			group.addView(imageView);
		}
		// The pager advances every 4700 ms.
		advViewPager.setInterval(4700);
		advViewPager.startAutoScroll();
		// With one ad or none there is nothing to rotate, so the auto scroll just started is
		// stopped again.
		if (AdvList.size() <= 1) {
			advViewPager.stopAutoScroll();
		}
	}

	/**
	 * Keeps the indicator dots in step with the banner; only page selection is handled.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// The infinite-loop adapter reports positions past the ad count, so the real index is
			// the current item modulo AdvList.size(). For example, with 3 ads and current item 7,
			// 7 % 3 = 1: dot 1 is focused and dots 0 and 2 are blurred.
			for (int i = 0; i < group.getChildCount(); i++) {
				group.getChildAt(advViewPager.getCurrentItem()
						% AdvList.size()).setBackgroundResource(
						R.drawable.banner_dian_focus);
				if (advViewPager.getCurrentItem() % AdvList.size() != i) {
					group.getChildAt(i).setBackgroundResource(
							R.drawable.banner_dian_blur);
				}
			}
		}
	}

	/**
	 * Starts over for category id: it clears the paging state, sets isFirst so the response
	 * replaces everything, and requests page 1. Pull-down handlers call it with the current
	 * class_id.
	 */
	public void refrashData(String id) {
		class_id = id;
		totalpage = 0;
		page = 1;
		// A fresh empty list is assigned here, but the adapter keeps its old list until the
		// first-page response builds a new adapter.
		suroundlist = new ArrayList<Map<String, Object>>();
		isFirst = true;
		initdata(page);
	}

	@Override
	public void onDestroyView() {
		// Paging state goes back to the first page so the next view creation starts clean; the
		// inflated view field is kept and reused.
		super.onDestroyView();
		isFirst = true;
		page = 1;
		totalpage = 0;
	}

	/**
	 * 获取列表数据信息
	 */
	private void initdata(int page) {
		// The endpoint is the shop server URL, then ":" and the port, then the fixed discount
		// path. The parameter page shadows the field, so callers pass the page to load.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/apkInterface.php?m=shop&s=discount").toString();
		// Posts the JSON body from getRepairserviceParams; success goes to
		// RepairserviceResponseListener and failure to the listener below.
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getRepairserviceParams(page),RepairserviceResponseListener(), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The "no data" message replaces the scroll view only when nothing, cached or
				// fresh, is in the list yet; otherwise the old rows stay visible.
				if (suroundlist == null || suroundlist.size() == 0) {
					((TextView) view.findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
					pull_parent.setVisibility(View.GONE);
				}
				showErrortoast();
				pull_parent.onRefreshComplete();
				// After a failure only pull-down stays available, so the user can retry from page
				// 1.
				pull_parent.setMode(Mode.PULL_FROM_START);
			}
		}));
	}

	/**
	 * Builds the request body from the current class_id, the given page and the stored
	 * "smallCommunityCode" value.
	 */
	private JSONObject getRepairserviceParams(int page) {
		JSONObjectUtil jsonObject;
		jsonObject = new JSONObjectUtil();

		try {
			jsonObject.put("controll", "nearby");
			jsonObject.put("category", class_id);
			// The page is sent as a string, for example "2".
			jsonObject.put("page", String.valueOf(page));
			jsonObject.put("smallUnitCode", String.valueOf(Tools.getValue("smallCommunityCode")));
		} catch (Exception ex) {
			ex.printStackTrace();
			// If a put fails, the request is built with a null body instead of partial parameters.
			jsonObject = null;
		}
		return jsonObject;
	}
    /**
     * 处理列表数据响应
     */
    private Listener<JSONObject> RepairserviceResponseListener(){
        // Handles both first-page and later-page responses; which path runs depends on isFirst.
        // Any exception thrown inside ends in the catch at the bottom.
        return new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // Categories are parsed only while id_list is empty and SaleClassifyBean has
                    // no lists or holds lists equal to the local ones. For example, once one
                    // response has filled both, id_list is non-empty and later pages skip this
                    // block; a recreated view (with an empty id_list) also skips it while the bean
                    // still holds non-empty lists.
                    if ((SaleClassifyBean.getInstance().getList_name() == null
                            || SaleClassifyBean.getInstance().getList_id() == null
                            || (SaleClassifyBean.getInstance().getList_name().equals(name_list))
                            || (SaleClassifyBean.getInstance().getList_id().equals(id_list)))
                            && id_list.size() <= 0
                            ) {

                        // getJSONArray throws JSONException when "shopcat" is missing, so such a
                        // response goes straight to the catch below and none of the list code
                        // runs.
                        JSONArray jsonarr_class = jsonobject
                                .getJSONArray("shopcat");
                        id_list = new ArrayList<String>();
                        name_list = new ArrayList<String>();
                        for (int i = 0; i < jsonarr_class.length(); i++) {
                            JSONObject jsonarr_content = (JSONObject) jsonarr_class
                                    .get(i);
                            id_list.add(jsonarr_content.get("id").toString());
                            name_list.add(jsonarr_content.get("name")
                                    .toString());
                        }

                        // The parsed lists are stored in the shared SaleClassifyBean instance so
                        // other code can read the categories.
                        SaleClassifyBean.getInstance().setList_name(
                                name_list);
                        SaleClassifyBean.getInstance().setList_id(id_list);
                    }
                    // A parsed response stops the spinner and offers both pull directions; the
                    // checks below may narrow this to PULL_FROM_START.
                    pull_parent.onRefreshComplete();
                    pull_parent.setMode(Mode.BOTH);
                    TextView tx_message = (TextView) view
                            .findViewById(R.id.tx_message);
                    tx_message.setVisibility(View.GONE);
                    // The first-page path replaces the banner, the list and both database caches.
                    if (isFirst) {
                        // The banner is replaced only when "adv" exists, is not JSON null and its
                        // string form is not blank. A response without usable ads keeps the
                        // current (possibly cached) banner.
                        if (jsonobject.toString().length() > 0
                                && jsonobject.has("adv")
                                && jsonobject.get("adv").toString().trim()
                                .length() > 0
                                && !jsonobject.isNull("adv")) {
                            JSONArray jsonarr_advArr = jsonobject
                                    .getJSONArray("adv");
                            // A new AdvList is used and the ad cache is deleted before the fresh
                            // entries are saved, so the cache always mirrors the last banner
                            // received.
                            AdvList = new ArrayList<Map<String, Object>>();
                            // 清空数据库缓存
                            DataBaseHelper.getInstance()
                                    .getDbUtilsInstance(getActivity())
                                    .deleteAll(SalesAdvertisingBean.class);
                            for (int i = 0; i < jsonarr_advArr.length(); i++) {
                                // 缓存数据
                                SalesAdvertisingBean bean = new SalesAdvertisingBean();
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject jsonObj = jsonarr_advArr.getJSONObject(i);
                                for (Iterator<?> it = jsonObj.keys(); it
                                        .hasNext(); ) {
                                    String key = (String) it.next();
                                    String value;
                                    // A JSON null value is stored as the four-letter text "null"
                                    // rather than left out, so every key of the ad object is kept
                                    // in the map.
                                    if (jsonarr_advArr.getJSONObject(i).isNull(
                                            key)) {
                                        value = "null";
                                    } else {
                                        value = jsonObj.getString(key);
                                    }
                                    // Only "titlePicPath", "title" and "link" go into the cached
                                    // bean; the map keeps every key. Entries rebuilt from the
                                    // cache therefore carry just these three keys.
                                    if ("titlePicPath".equals(key)) {
                                        bean.setTitlePicPath(value);
                                    } else if ("title".equals(key)) {
                                        bean.setTitle(value);
                                    } else if ("link".equals(key)) {
                                        bean.setLink(value);
                                    }
                                    map.put(key, value);
                                }
                                // Each ad is saved as it is parsed; if parsing fails partway, the
                                // cache holds only the ads already saved.
                                DataBaseHelper
                                        .getInstance()
                                        .getDbUtilsInstance(getActivity())
                                        .save(bean);// 保存数据
                                AdvList.add(map);
                            }
                            // The banner is rebuilt right away from the new AdvList on this
                            // callback's thread.
                            initAdvFlipper();
                        }
                        // An empty or missing "shoplist" leads to the else branch, which hides the
                        // list and shows the message.
                        if (jsonobject.has("shoplist")
                                && jsonobject.getJSONArray("shoplist").length() != 0) {
                            // "pageNum" gives the total page count. For example, pageNum 3 with
                            // page 1 keeps mode BOTH so pull-up can load more; pageNum 1 with page
                            // 1 leaves only pull-down. A non-numeric value throws and ends in the
                            // catch.
                            totalpage = Integer.parseInt(jsonobject.get(
                                    "pageNum").toString());
                            // The list and the shop cache are both replaced, so after this the
                            // cache holds exactly the first page.
                            suroundlist = new ArrayList<Map<String, Object>>();
                            // 清空数据库缓存
                            DataBaseHelper.getInstance()
                                    .getDbUtilsInstance(getActivity())
                                    .deleteAll(SalesShopsBean.class);
                            // When the total does not exceed the current page, the mode becomes
                            // PULL_FROM_START, so only pull-down refresh remains.
                            if (totalpage <= page) {
                                pull_parent.setMode(Mode.PULL_FROM_START);
                            }
                            if (jsonobject.has("shoplist")) {
                                JSONArray jsonarr = jsonobject
                                        .getJSONArray("shoplist");
                                for (int i = 0; i < jsonarr.length(); i++) {
                                    SalesShopsBean bean = new SalesShopsBean();
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    JSONObject jsonObj = jsonarr.getJSONObject(i);
                                    for (Iterator<?> it = jsonObj.keys(); it
                                            .hasNext(); ) {
                                        String key = (String) it.next();
                                        String value;
                                        // As for ads, JSON null becomes the text "null" in both
                                        // the bean and the map.
                                        if (jsonarr.getJSONObject(i).isNull(key)) {
                                            value = "null";
                                        } else {
                                            value = jsonObj.getString(key);
                                        }
                                        // Only the listed fields go into the cached bean; any
                                        // other server key is kept in the row map but lost from
                                        // the cache.
                                        if ("view_times".equals(key)) {
                                            bean.setView_times(value);
                                        } else if ("logo".equals(key)) {
                                            bean.setLogo(value);
                                        } else if ("favorablerate"
                                                .equals(key)) {
                                            bean.setFavorablerate(value);
                                        } else if ("sellerpoints"
                                                .equals(key)) {
                                            bean.setSellerpoints(value);
                                        } else if ("company".equals(key)) {
                                            bean.setCompany(value);
                                        } else if ("uptime".equals(key)) {
                                            bean.setUptime(value);
                                        } else if ("userid".equals(key)) {
                                            bean.setUserid(value);
                                        } else if ("grade".equals(key)) {
                                            bean.setGrade(value);
                                        } else if ("main_pro".equals(key)) {
                                            bean.setMain_pro(value);
                                        } else if ("shop_title".equals(key)) {
                                            bean.setShop_title(value);
                                        } else if ("addr".equals(key)) {
                                            bean.setAddr(value);
                                        } else if ("shop_logo".equals(key)) {
                                            bean.setShop_logo(value);
                                        } else if ("shop_banner"
                                                .equals(key)) {
                                            bean.setShop_banner(value);
                                        }
                                        map.put(key, value);
                                    }
                                    // Each shop bean is saved as it is parsed.
                                    DataBaseHelper
                                            .getInstance()
                                            .getDbUtilsInstance(
                                                    getActivity()).save(
                                            bean);// 保存数据
                                    suroundlist.add(map);
                                }
                            }

                            if (suroundlist.size() == 0) {
                                pull_parent.setMode(Mode.PULL_FROM_START);
                            }
                            // A new adapter is bound to the new list object; later pages reach it
                            // through setlist.
                            myadapter = new SaleListAdapter(getActivity(),
                                    suroundlist, whith);
                            mListView.setAdapter(myadapter);
                            // The click listener is set again so it reads the new suroundlist
                            // field.
                            mListView
                                    .setOnItemClickListener(new CustomListView.MyOnItemClickListener() {

                                        @Override
                                        public void onItemClick(
                                                ViewGroup parent,
                                                View view, int position,
                                                Object o) {
                                            try {
                                                Intent intent = new Intent(
                                                        getActivity(),
                                                        GoodsListActivity.class);
                                                intent.putExtra(
                                                        "shop_id",
                                                        suroundlist
                                                                .get(position)
                                                                .get("userid")
                                                                .toString());
                                                intent.putExtra(
                                                        "shop_name",
                                                        suroundlist
                                                                .get(position)
                                                                .get("company")
                                                                .toString());
                                                intent.putExtra(
                                                        "isSuround",
                                                        false);
                                                startActivity(intent);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                showErrortoast();
                                                pull_parent
                                                        .onRefreshComplete();
                                            }
                                        }
                                    });
                            // These listeners replace the empty pull-up listener from initViews,
                            // so paging works only after a first page has arrived.
                            pull_parent
                                    .setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

                                        @Override
                                        public void onPullDownToRefresh(
                                                PullToRefreshBase<ScrollView> refreshView) {
                                            if (NetWorkUtils
                                                    .isConnect(getActivity())) {
                                                refrashData(class_id);
                                            } else {
                                                showErrortoast();
                                                pull_parent
                                                        .onRefreshComplete();
                                            }
                                        }

                                        @Override
                                        public void onPullUpToRefresh(
                                                PullToRefreshBase<ScrollView> refreshView) {
                                            // On this listener pull-up loads page 2 only; any
                                            // other state just ends the refresh. Once page 2 has
                                            // arrived, the later-page branch installs a listener
                                            // that continues while totalpage > page.
                                            if (totalpage > 1
                                                    && page == 1) {
                                                page = page + 1;
                                                initdata(page);
                                            } else {
                                                pull_parent.onRefreshComplete();
                                            }
                                        }

                                    });
                        } else {
                            // No shops on the first page: the list is hidden and the message
                            // shown.
                            mListView.setVisibility(View.GONE);
                            tx_message.setVisibility(View.VISIBLE);
                        }
                        // Later responses now take the append path until refrashData or
                        // onDestroyView sets isFirst back to true.
                        isFirst = false;
                    } else {

                        // Later-page path: rows are appended to the existing list and nothing is
                        // written to the database.
                        if (jsonobject.has("shoplist")
                                && jsonobject.getJSONArray("shoplist").length() != 0) {
                            totalpage = Integer.parseInt(jsonobject.get(
                                    "pageNum").toString());
                            // With pageNum 3: page 2 keeps mode BOTH, and page 3 gives 3 <= 3,
                            // which leaves only pull-down, so pull-up stops once the last page is
                            // loaded.
                            if (totalpage <= page) {
                                pull_parent.setMode(Mode.PULL_FROM_START);
                            }
                            JSONArray jsonarr = jsonobject
                                    .getJSONArray("shoplist");
                            for (int i = 0; i < jsonarr.length(); i++) {
                                // Rows are built from all keys with null turned into "null", the
                                // same as on the first page, but no bean is made.
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject jsonObj = jsonarr.getJSONObject(i);
                                for (Iterator<?> it = jsonObj.keys(); it
                                        .hasNext(); ) {
                                    String key = (String) it.next();
                                    String value;
                                    if (jsonarr.getJSONObject(i).isNull(key)) {
                                        value = "null";
                                    } else {
                                        value = jsonObj.getString(key);
                                    }
                                    map.put(key, value);
                                }
                                suroundlist.add(map);
                            }
                            // The adapter gets the grown list and both the adapter and
                            // CustomListView are told to redraw.
                            myadapter.setlist(suroundlist);
                            myadapter.notifyDataSetChanged();
                            mListView.notifyChange();
                            // Set again so taps keep reading the current suroundlist.
                            mListView
                                    .setOnItemClickListener(new CustomListView.MyOnItemClickListener() {

                                        @Override
                                        public void onItemClick(
                                                ViewGroup parent,
                                                View view, int position,
                                                Object o) {
                                            try {
                                                Intent intent = new Intent(
                                                        getActivity(),
                                                        GoodsListActivity.class);
                                                intent.putExtra(
                                                        "shop_id",
                                                        suroundlist
                                                                .get(position)
                                                                .get("userid")
                                                                .toString());
                                                intent.putExtra(
                                                        "shop_name",
                                                        suroundlist
                                                                .get(position)
                                                                .get("company")
                                                                .toString());
                                                intent.putExtra(
                                                        "isSuround",
                                                        false);
                                                startActivity(intent);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                showErrortoast();
                                                pull_parent
                                                        .onRefreshComplete();
                                            }
                                        }
                                    });
                            // Listeners installed again for later pages: pull-down reloads from
                            // page 1, and pull-up goes on while pages remain.
                            pull_parent
                                    .setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

                                        @Override
                                        public void onPullDownToRefresh(
                                                PullToRefreshBase<ScrollView> refreshView) {
                                            if (NetWorkUtils
                                                    .isConnect(getActivity())) {
                                                refrashData(class_id);
                                            } else {
                                                showErrortoast();
                                                pull_parent
                                                        .onRefreshComplete();
                                            }
                                        }

                                        @Override
                                        public void onPullUpToRefresh(
                                                PullToRefreshBase<ScrollView> refreshView) {
                                            // Requests the next page only while totalpage > page;
                                            // for example, with totalpage 3 and page 2 it loads
                                            // page 3.
                                            if (totalpage > page) {
                                                page = page + 1;
                                                initdata(page);
                                            }
                                        }

                                    });
                            // A successful page returns here, so the empty-result handling below
                            // runs only when "shoplist" is missing or empty.
                            return;
                        }
                        // An empty later page hides the whole list, including rows already loaded,
                        // and shows the message.
                        mListView.setVisibility(View.GONE);
                        tx_message.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    // Any parse or database error shows the message; the list and the pull mode
                    // keep whatever state they had reached before the exception.
                    TextView tx_message = (TextView) view
                            .findViewById(R.id.tx_message);
                    tx_message.setVisibility(View.VISIBLE);
                    ex.printStackTrace();
                }
            }
        };
    }

	/**
	 * 跳转到广告网页
	 */
    private void TarnslateToAdvtisingActivity(String url) {
        // Opens HasClosePointWebViewActivity with the given address in the "url" extra.
        Intent intent = new Intent(getActivity(),
                HasClosePointWebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
