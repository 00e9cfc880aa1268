/*
 * Shows the signed-in user's collected shops in a pull-to-refresh list, with paging, cached first
 * display, opening a shop and deleting selected shops. onResume resets paging, shows the cached
 * list when its first entry matches the stored phone, then posts a page request;
 * responseOrderListener either replaces the list through initAdapter (first page) or appends to it
 * (later pages). myCollectShopList and suroundlist are kept in the same order, so one index serves
 * both. The host activity switches edit mode through showOrDismissCheckBox and gets "1"/"0"
 * through IsShowButton at tab slot 1, which sets whether its top-right button shows.
 */
package com.beltario.user.mycollect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.beltario.user.mycollect.Vo.MyCollectShopVo;
import com.beltario.user.mycollect.adapter.CollectShopAdapter;
import com.beltario.user.shop.activity.GoodsListActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AnalysisMyCollectUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的店铺
 */
public class CollectShopFragment extends UserVolleyBaseFragment {

	private PullToRefreshListView orderListView;

	public CollectShopAdapter adapter;

	/**
	 * True means the list is not in edit mode; MyCollectActivity passes false when its top-right
	 * button switches to "完成".
	 */
	private boolean img_top_right_click = true;

	private ArrayList<MyCollectShopVo> myCollectShopList;

	private boolean isFirst = true;

	/**
	 * Page count from the server's "pageNum"; onPullUpToRefresh loads another page only while it
	 * exceeds page.
	 */
	private int totalnum = 0;

	/**
	 * 1-based page number sent as "page" in each list request; reset to 1 on resume, pull-down and
	 * after a delete.
	 */
	private int page = 1;

	private View view;
	private LayoutInflater inflater;
	private boolean isChecked;

	private MyCollectActivity mActivity;
	private LinearLayout delateLl;
	private LinearLayout blackLl;
	private TextView deleteTv;
	/**
	 * Instance returned by getInstance; it is not the one MyCollectActivity builds with new for
	 * its pager.
	 */
	private static CollectShopFragment csf;
	private static TextView imgTopRight;
	/**
	 * Maps of shop fields, built from myCollectShopList by InitSuroundList and passed to
	 * GoodsListActivity on item click.
	 */
	private List<Map<String, Object>> suroundlist;
	/**
	 * "VISIBLE" after VisibleUI and "GONE" after GoneUI; showOrDismissCheckBox shows the delete
	 * bar only for "VISIBLE".
	 */
	private String isShowData = "GONE";
	private TextView noDataTv;

	/**
	 * Creates the instance on first call and returns that same instance afterwards.
	 */
	public static CollectShopFragment getInstance() {
		if (csf == null) {
			csf = new CollectShopFragment();
		}

		return csf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflated view is kept and reused, so repeated onCreateView calls return the same
		// hierarchy.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_collect_commodity, null);
		}
		// A reused view may still be attached to its old container; it is detached there first,
		// because a view that already has a parent cannot be added to another one.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		// Runs again on each onCreateView, making a new adapter and suroundlist and setting the
		// listeners again.
		initView();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imgTopRight = null;
	}

	// 获取topright
	public void SendTopRight(TextView imgTopRight) {
		CollectShopFragment.imgTopRight = imgTopRight;
	}

	@Override
	public void onResume() {
		super.onResume();
		totalnum = 0;// 总页数,初始
		page = 1;
		isFirst = true;
		getDataFromCache();
		if (NetWorkUtils.isConnect(getActivity())) { // 网络判断
			RequestServer(); // 获取收藏店铺数据
		}
	}

	/**
	 * Cached rows are shown only when the first one belongs to the number stored as
	 * "registerMobile"; otherwise the list stays as it is until the server replies.
	 */
	private void getDataFromCache() {
		try {
			// If the cache read fails, myCollectShopList keeps its old value and the check below
			// uses that.
			myCollectShopList = AnalysisMyCollectUtil
					.analysisMyCollectShopFromCache();
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (myCollectShopList != null && myCollectShopList.size() > 0) {
			if (myCollectShopList.get(0).getUserPhone()
					.equals(Tools.getValue("registerMobile"))) {
				VisibleUI();
				InitSuroundList(myCollectShopList);
				adapter.setMyCollectShopList(myCollectShopList);
				orderListView.setAdapter(adapter);
				orderListView.setOnRefreshListener(refreshListener);
			}
		}
	}

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * Same reset as onResume without the cache read; called by pull-down and after a successful
	 * delete.
	 */
	private void initData() {
		totalnum = 0;// 总页数,初始
		page = 1;
		isFirst = true;
		if (NetWorkUtils.isConnect(getActivity())) { // 网络判断
			RequestServer(); // 获取收藏店铺数据
		}
	}

	/**
	 * 页面初始化
	 */
	private void initView() {
		// Cast assumes the host is MyCollectActivity; VisibleUI, GoneUI and the error paths call
		// IsShowButton on it.
		mActivity = (MyCollectActivity) getActivity();
		orderListView = (PullToRefreshListView) view
				.findViewById(R.id.ll_order_list);
		suroundlist = new ArrayList<Map<String, Object>>();
		adapter = new CollectShopAdapter(getActivity(),
				myCollectShopList);

		delateLl = (LinearLayout) view.findViewById(R.id.ll_delete);
		blackLl = (LinearLayout) view.findViewById(R.id.ll_black);
		noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
		deleteTv = (TextView) view.findViewById(R.id.tv_delete);
		deleteTv.setText("删除店铺");
		deleteTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The adapter's id set holds the shops ticked in edit mode; an empty or null set
				// only shows a prompt.
				if (adapter.getIdSet() != null && adapter.getIdSet().size() > 0) {
					DeleteShopServer();
				}else{
					ToastUtils.showToast(mActivity, "请选择要删除的店铺");
				}
			}
		});

		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is reduced by one to index myCollectShopList and
				// suroundlist; only a shop whose flag is "Y" opens GoodsListActivity, and any
				// other shop shows a toast.
				if (!AbStrUtil.isEmpty(myCollectShopList.get(arg2 - 1).getFlag())
						&& "Y".equals(myCollectShopList.get(arg2 - 1).getFlag()
								.toString())) {
					Intent intent = new Intent(getActivity(),
							GoodsListActivity.class);
					Map<String, Object> map = suroundlist.get(arg2 - 1);
					intent.putExtra("shop_name",
							((Map<String, Object>) map).get("company")
									.toString());
					// The whole field map goes along as a Serializable extra, with "ByCollectShop"
					// set to "yes".
					intent.putExtra("myCollectShopData", (Serializable) map);
					intent.putExtra("ByCollectShop", "yes");
					getActivity().startActivity(intent);
				} else {
					ToastUtils
							.showToast(getActivity(), getResources().getString(R.string.shop_can_not_buy));
				}

			}

		});
	}

	/**
	 * 编辑状态切换
	 */
	public void showOrDismissCheckBox(boolean img_top_right_click) {
		// true leaves edit mode and always hides the delete bar; false enters it and shows the bar
		// only when there is data.
		this.img_top_right_click = img_top_right_click;

		if (img_top_right_click) {
			delateLl.setVisibility(View.GONE);
			adapter.setImg_top_right_click(img_top_right_click);
			adapter.notifyDataSetChanged();
		} else {
			if ("VISIBLE".equals(isShowData)) {
				delateLl.setVisibility(View.VISIBLE);
			} else {
				delateLl.setVisibility(View.GONE);
			}
			adapter.setImg_top_right_click(img_top_right_click);
			adapter.notifyDataSetChanged();
		}
	}

	private void DeleteShopServer() {

		StringBuffer sbf = new StringBuffer();
		// Same endpoint as RequestServer; the body from getShopInfo is what makes it a delete.
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=sns&s=myCollectShops&version=3.0");

		JsonObjectRequest objectRequest = new JsonObjectRequest(
				Request.Method.POST, sbf.toString(), getShopInfo(),
				responseShopListener(), errorListener());
		executeRequest(objectRequest);

	}

	/**
	 * Builds {"shopsid":[{"id":...},...],"uname":...} from the ticked ids, in the set's iteration
	 * order; for ids "12" and "40" the array holds two objects, one per id. Any exception is
	 * swallowed, and the object may then be sent partly filled.
	 */
	private JSONObject getShopInfo() {
		JSONArray jsonarrArr = new JSONArray();
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		Set<String> idSet;
		idSet = adapter.getIdSet();
		try {
			Set<String> idSet1 = idSet;
			if (idSet1 != null) {
				Iterator<String> it = idSet1.iterator();
				while (it.hasNext()) {
					String shopId = it.next();
					JSONObject idJsonObj = new JSONObject();
					idJsonObj.put("id", shopId);
					jsonarrArr.put(idJsonObj);
				}
			}
			jsonObject.put("shopsid", jsonarrArr);
			jsonObject.put("uname", Tools.getValue("registerMobile"));
		} catch (Exception e) {
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> responseShopListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------删除收藏的店铺------" + jsonobject);
				// "0" in "result" means the delete succeeded; the message is toasted in both
				// cases.
				if (jsonobject.has("result")
						&& "0".equals(jsonobject.optString("result"))) {
					ToastUtils.showToast(getActivity(),
							jsonobject.optString("message"));
					// Reloads from page 1 so the list matches the server, then empties the ticked
					// ids.
					initData();
					adapter.notifyDataSetChanged();
					adapter.clearIdSet();
				} else {
					ToastUtils.showToast(getActivity(),
							jsonobject.optString("message"));
				}
			}
		};
	}

	/**
	 * 收藏店铺请求
	 */
	private void RequestServer() {

		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=sns&s=myCollectShops&version=3.0");

		JsonObjectRequest objectRequest = new JsonObjectRequest(
				Request.Method.POST, sbf.toString(), getOrderListInfo(),
				responseOrderListener(), errorListener());
		executeRequest(objectRequest);

	}

	/**
	 * Body is user number, community code and the current page, read when the request is built.
	 */
	private JSONObject getOrderListInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("uname", Tools.getValue("registerMobile"));
			jsonObject.put("village_num", Tools.getValue("smallCommunityCode"));
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;

	}

	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				showErrortoast();
				dismissdialog();
				// Ends the refresh animation, which the success path also ends.
				orderListView.onRefreshComplete();
			}
		};
	}

	private Response.Listener<JSONObject> responseOrderListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------收藏的店铺------" + jsonobject);
				try {
					// Ends the pull animation before parsing, so a parse error cannot leave it
					// running.
					orderListView.onRefreshComplete();
					if (jsonobject.has("result")
							&& "0".equals(jsonobject.optString("result"))) {

						// Both pull directions are set first; pull-up is then turned off when the
						// last page has arrived.
						orderListView.setMode(PullToRefreshBase.Mode.BOTH);

						if (isFirst) { // 第一次则初始化列表,以后不清空

							suroundlist = new ArrayList<Map<String, Object>>();
							try {
								// With pageNum 3 and page 3, totalnum <= page holds, so only
								// pull-down stays on.
								totalnum = Integer.parseInt((jsonobject
										.get("pageNum").toString()));// 总页数
								if (totalnum <= page) {
									orderListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH); // 此时没有上拉刷新
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}

							initAdapter(jsonobject); // 初始化adapter
							isFirst = false;

						} else {

							try {
								// Appending needs a non-empty "list"; when the array is empty
								// GoneUI runs, and when the key is missing the JSONException is
								// only logged.
								if (jsonobject.toString().length() != 0
										&& jsonobject.getJSONArray("list")
												.length() != 0) {

									try {
										totalnum = Integer.parseInt((jsonobject
												.get("pageNum").toString())); // 总页数
										if (totalnum <= page) {
											orderListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH); // 此时没有上拉刷新
										}

										ArrayList<MyCollectShopVo> tempList = AnalysisMyCollectUtil
												.analysisMyCollectShop(jsonobject);
										
										// Visibility is chosen from the rows held before the new
										// page is added.
										if (myCollectShopList.size() > 0) {
											VisibleUI();
										} else {
											GoneUI();
										}
										// New rows go after the existing ones; InitSuroundList
										// then rebuilds all maps so indexes still match.
										myCollectShopList.addAll(tempList);

										InitSuroundList(myCollectShopList);

										adapter.setMyCollectShopList(myCollectShopList);
										orderListView.setAdapter(adapter);
										orderListView
												.setOnRefreshListener(refreshListener);

									} catch (NumberFormatException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else { // 列表为空的情况
									GoneUI();
								}
							} catch (JSONException e2) { // 数据为空的异常处理

								e2.printStackTrace();

							}

						}

					} else {
						// A result other than "0" shows the no-data view and reports "0" for tab
						// slot 1.
						GoneUI();
						mActivity.IsShowButton("0", 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					GoneUI();
					mActivity.IsShowButton("0", 1);
				}
			}

		};
	}
	/**
	 * Shows the list area and tells the activity that tab slot 1 has data, so the edit button can
	 * show.
	 */
	private void VisibleUI() {
		isShowData = "VISIBLE";
		noDataTv.setVisibility(View.GONE);
		blackLl.setVisibility(View.VISIBLE);
		mActivity.IsShowButton("1", 1);
	}

	/**
	 * Shows the no-data text, hides the list and delete bar, and reports tab slot 1 as empty.
	 */
	private void GoneUI() {
		isShowData = "GONE";
		noDataTv.setVisibility(View.VISIBLE);
		noDataTv.setText("暂无收藏的店铺");
		delateLl.setVisibility(View.GONE);
		blackLl.setVisibility(View.GONE);
		mActivity.IsShowButton("0", 1);
		
	}
	/**
	 * 给adapter设置数据
	 */
	private void initAdapter(JSONObject jsonobject) {
		try {
			// Replaces the held list with the parsed page; if parsing throws DbException the old
			// list is kept.
			myCollectShopList = AnalysisMyCollectUtil
					.analysisMyCollectShop(jsonobject);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (myCollectShopList != null
				&& myCollectShopList.size() > 0) {
			VisibleUI();
		} else {
			GoneUI();
		}

		InitSuroundList(myCollectShopList);

		adapter.setMyCollectShopList(myCollectShopList);
		orderListView.setAdapter(adapter);
		orderListView.setOnRefreshListener(refreshListener);

	}

	/**
	 * 转换成Map
	 */
	private void InitSuroundList(ArrayList<MyCollectShopVo> myCollectShopList) {
		// 与列表数据按下标一一对应
		suroundlist.clear();
		for (int i = 0; i < myCollectShopList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("view_times", myCollectShopList.get(i)
					.getShopCollect());
			map.put("logo",
					myCollectShopList.get(i).getLogo());
			map.put("area",
					myCollectShopList.get(i).getArea());
			map.put("end_time",
					myCollectShopList.get(i).getEndTime());
			map.put("company",
					myCollectShopList.get(i).getCompany());
			map.put("start_time",
					myCollectShopList.get(i).getStartTime());
			map.put("main_pro",
					myCollectShopList.get(i).getMainPro());
			// "addr" is always put with a null value.
			map.put("addr", null);
			map.put("id", myCollectShopList.get(i).getId());
			suroundlist.add(map);
		}
	}

	// 下拉、上拉刷新。
	private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			initData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// 增加分页

			if (totalnum > page) {

				page++; // 页数加1

				// page is already increased when there is no network, and no request is sent.
				if (NetWorkUtils.isConnect(getActivity())) {
					RequestServer(); // 当前一页加载
				}
			}
		}
	};
}
