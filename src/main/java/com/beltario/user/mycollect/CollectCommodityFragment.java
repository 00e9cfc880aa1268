/*
 * Shows the signed-in user's saved goods as a paged pull-to-refresh list, lets them open a goods
 * detail screen or delete a selection. On creation it first shows rows from the local cache and
 * then, when online, posts to the shop server's collected-goods endpoint for page 1. The page and
 * total-page fields decide whether pull-up loading stays enabled. Delete posts the adapter's
 * selected ids to the same endpoint and reloads from page 1 when it succeeds. VisibleUI and GoneUI
 * record in isShowData whether rows are shown, and showOrDismissCheckBox reads it to decide
 * whether to show the delete bar.
 */
package com.beltario.user.mycollect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.beltario.user.fastdelivery.activity.FastDeliveryDetailActivity;
import com.beltario.user.housekeeeping.activity.HousekeepingDetailActivity;
import com.beltario.user.mycollect.Vo.MyCollectCommodityVo;
import com.beltario.user.mycollect.adapter.CollectCommodityAdapter;
import com.beltario.user.shop.activity.ShopGoodsDetailActivity;
import com.beltario.user.shop.fragment.now.activity.GoodsDetailActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AnalysisMyCollectUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:我的收藏商品
 *
 */
public class CollectCommodityFragment extends UserVolleyBaseFragment{
    public static final String PID = "pid";
	private MyCollectActivity mActivity;
    public CollectCommodityAdapter adapter;
    private TextView deleteTv; 
    private LinearLayout delateLl;
    private LinearLayout blackLl;
    private TextView noDataTv;
	private LayoutInflater inflater;
    private View view;
    /**
     * Last edit-mode value passed to showOrDismissCheckBox; true means checkboxes are off.
     */
    private boolean isCheck = true;
    /**
     * True until the first successful response after a reset; that response replaces the list, and
     * later ones append to it.
     */
    private boolean isFirst = true;
    private String isCheak = "0";
    private static TextView imgTopRight;
    private final int ISCHECK = 5;
    /**
     * Page count taken from the response's pageNum; while it is above page, pull-up loads the next
     * page.
     */
    private int totalnum = 0;
	private int page = 1;
    /**
     * Either "VISIBLE" or "GONE", set by VisibleUI and GoneUI.
     */
    private String isShowData = "GONE";
    private static CollectCommodityFragment ccf;
    private JSONArray goodsId;
	private PullToRefreshListView orderListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		
		// The inflated view is kept across calls and reused, and any parent it still has is
		// emptied before it is returned again.
		if(view == null)
			view = inflater.inflate(R.layout.fragment_collect_commodity, null);
		ViewGroup parent = (ViewGroup) view.getParent();
		if(parent != null){
			parent.removeAllViewsInLayout();
		}
		
		initView();
		getData();
		return view;
	}
	
	/**
	 * Lazily creates one shared instance held in a static field and returns it on every later
	 * call.
	 */
	public static CollectCommodityFragment getInstance(){
		if(ccf == null)
			ccf = new CollectCommodityFragment();
		return ccf; 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		imgTopRight = null;
	}

    public void SendTopRight(TextView imgTopRight){
    	CollectCommodityFragment.imgTopRight = imgTopRight;
    }
    
    public String getIsCheak() {
		return isCheak;
	}
    
    //是否需要弹出删除商品的提示语
	public void showOrDismissCheckBox(boolean isCheck){
		this.isCheck = isCheck;
		if(isCheck){
			delateLl.setVisibility(View.GONE);
			adapter.IsCheckBoxClick(isCheck);
			adapter.notifyDataSetChanged();
		}else{
			if("VISIBLE".equals(isShowData)){
				delateLl.setVisibility(View.VISIBLE);
			}else{
				delateLl.setVisibility(View.GONE);
			}
			adapter.IsCheckBoxClick(isCheck);
			adapter.notifyDataSetChanged();
		}
	}
	
    private ArrayList<MyCollectCommodityVo> collectCommodityVoList;
    /**
     * Used by pull-down refresh and after a delete: resets paging to page 1 and, when offline,
     * only ends the refresh animation so the spinner does not stay visible.
     */
    private void initData(){
		isFirst = true;
		totalnum = 0;
		page = 1;
		if(NetWorkUtils.isConnect(getActivity())){
			RequestServer();
		}else{
			orderListView.onRefreshComplete();
		}
    } 
	/**
	 * Initial load: the cache is shown first, so rows can appear before the network reply, which
	 * then replaces them because isFirst is true.
	 */
	private void getData() {
		isFirst = true;
		totalnum = 0;
		page = 1;
		getDataFromCache();
		if(NetWorkUtils.isConnect(getActivity())){
			RequestServer();
		}
	}
	
	private void getDataFromCache() {
		try {
			collectCommodityVoList = AnalysisMyCollectUtil
					.analysisMyCollectCommodityFromCache();
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (collectCommodityVoList != null && collectCommodityVoList.size() > 0) {
			// Cached rows are shown only if the first row's phone equals the stored
			// registerMobile, so rows saved under another account are not displayed.
			if (collectCommodityVoList.get(0).getUserPhone().equals(Tools.getValue("registerMobile"))) {
				VisibleUI();
				adapter.setCollectCommodityVoList(collectCommodityVoList);
				orderListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				orderListView.setOnRefreshListener(refreshListener);
			}
		}
	}
    
	private void initView(){
		mActivity = (MyCollectActivity) getActivity();
		orderListView = (PullToRefreshListView) view.findViewById(R.id.ll_order_list);
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
			    // Rows are read at position minus one, so the first data row sits at list position
			    // 1.
			    String good_flag = collectCommodityVoList.get(position-1).getGoodFlag().toString();
				// Only rows with flag "Y" open a screen. Otherwise a toast is shown, and a "Y" row
				// whose good flag is not A, G, F or S does nothing.
				if (!AbStrUtil.isEmpty(collectCommodityVoList.get(position - 1).getFlag())
						&& "Y".equals(collectCommodityVoList.get(position - 1).getFlag().toString())) {
					Intent intent = new Intent();
					if (!AbStrUtil.isEmpty(good_flag) && "A".equals(good_flag)) {
						intent.setClass(getActivity(),
								ShopGoodsDetailActivity.class);
						intent.putExtra("productId", collectCommodityVoList.get(position - 1).getPid());
						intent.putExtra("shopId", collectCommodityVoList.get(position - 1).getShopId());
						startActivityForResult(intent, 1001);
					}
					if (!AbStrUtil.isEmpty(good_flag) && "G".equals(good_flag)) {
						// Group goods are opened by their group pid and started without a result
						// request, unlike the other three kinds.
						String goodsId=collectCommodityVoList.get(position - 1).getGroupPid();
						intent.setClass(getActivity(),
								GoodsDetailActivity.class);
						intent.putExtra("goodsId",goodsId);
						startActivity(intent);
					}
					if (!AbStrUtil.isEmpty(good_flag) && "F".equals(good_flag)) {
						intent.setClass(getActivity(),
								FastDeliveryDetailActivity.class);
						intent.putExtra("productId", collectCommodityVoList.get(position - 1).getPid());
						startActivityForResult(intent, 1001);
					}
					if (!AbStrUtil.isEmpty(good_flag) && "S".equals(good_flag)) {
						intent.setClass(getActivity(),
								HousekeepingDetailActivity.class);
						intent.putExtra("pid", collectCommodityVoList.get(position - 1).getPid());
						startActivityForResult(intent, 1001);
					}
				} else {
					ToastUtils.showToast(getActivity(), getResources().getString(R.string.goods_can_not_buy));
				}
			}
		});
		// The adapter is built here with whatever list exists at this point; getData and
		// initAdapter later hand it the loaded list.
		adapter = new CollectCommodityAdapter(getActivity(), collectCommodityVoList);
		blackLl  = (LinearLayout) view.findViewById(R.id.ll_black);
		noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
		delateLl = (LinearLayout) view.findViewById(R.id.ll_delete);
		deleteTv = (TextView) view.findViewById(R.id.tv_delete);
		deleteTv.setText("删除商品");
		deleteTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion is sent only when the adapter holds at least one selected id; otherwise
				// the user is asked to pick goods.
				if (adapter.getIdSet()!= null &&adapter.getIdSet().size()> 0) {
					deleteCommodityServer();
				}else{
					ToastUtils.showToast(mActivity, "请选择要删除的商品");
				}
			}
		});
		goodsId = new JSONArray();
	}
	/**
	 *删除收藏的商品
	 */
	private void deleteCommodityServer(){
		// Same URL as RequestServer; the server receives a goodsid array here instead of a page
		// number.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
		.append("/appInterface.php?m=sns&s=myCollectGoods&version=3.0");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getDeleteInfo(), responseDeleteListener(), errorListener()));
	}
	   public JSONObject getDeleteInfo() {
		    JSONArray jsonarrArr = new JSONArray();
			JSONObjectUtil jsonObject = new JSONObjectUtil();
			Set<String> idSet = adapter.getIdSet();
			try {
				if (idSet!=null) {
					Iterator<String> it=idSet.iterator();
					while(it.hasNext()){
						String shopId = it.next();
						JSONObjectUtil idJsonObj = new JSONObjectUtil();
						// Ids containing "group" lose their first five characters and are sent as
						// group_pid, so "group42" becomes group_pid "42"; all other ids go as pid
						// unchanged.
						if(shopId.contains("group")){
							String group_pid = shopId.substring("group".length(), shopId.length());
							idJsonObj.put("group_pid",group_pid);
						}else{
							idJsonObj.put("pid", shopId);
						}
						jsonarrArr.put(idJsonObj);
					}
				}
				jsonObject.put("goodsid", jsonarrArr);
				jsonObject.put("uname",Tools.getValue("registerMobile"));
			} catch (Exception e) {
			}
			return jsonObject;
		}
	private Response.Listener<JSONObject> responseDeleteListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------删除收藏的商品------"+jsonobject);
				// Success means result "0". The list is then reloaded from page 1 and the selected
				// ids are cleared; the server message is shown in both cases.
				if (jsonobject.has("result") && "0".equals(jsonobject.optString("result"))) {
					ToastUtils.showToast(getActivity(), jsonobject.optString("message"));
				    initData();
					adapter.notifyDataSetChanged();
					adapter.clearIdSet();
				}else{
					ToastUtils.showToast(getActivity(), jsonobject.optString("message"));
				}
			}
		};
		
	}
	
	/**
	 * Posts getOrderListInfo, so the page requested is the current value of the page field.
	 */
	public void RequestServer(){
			StringBuffer sbf = new StringBuffer();
			sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
			.append("/appInterface.php?m=sns&s=myCollectGoods&version=3.0");
			executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getOrderListInfo(), responseOrderListener(), errorListener()));

	}
    public JSONObject getOrderListInfo(){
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
			public void onErrorResponse(VolleyError error) {
				// On a network error the dialog is dismissed and the refresh animation ended.
				showErrortoast();
				dismissdialog();
				orderListView.onRefreshComplete();
			}
		};
	}
	private Response.Listener<JSONObject> responseOrderListener(){
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------收藏的商品------"+jsonobject);      
				try {
					orderListView.onRefreshComplete();
					// Pull-up stays disabled unless result is "0", so a failed response allows
					// only pull-down.
					orderListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					if (jsonobject.has("result") && "0".equals(jsonobject.getString("result"))) {
						orderListView.setMode(PullToRefreshBase.Mode.BOTH);
						if(isFirst == true){
							try {
								// For example, pageNum 3 at page 1 leaves both directions on;
								// after two pull-ups page is 3, so 3 <= 3 switches back to
								// pull-down only.
								totalnum = Integer.parseInt(jsonobject.get("pageNum").toString());
								if(totalnum <= page){
									orderListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
                           initAdapter(jsonobject);
                           isFirst = false;
						}else{
							try {
								// A later page with an empty list calls GoneUI, which shows the
								// no-data text and hides the list even if earlier pages were
								// loaded.
								if(jsonobject.toString().length() == 0 || jsonobject.getJSONArray("list").length() == 0){
									GoneUI();
								}else{
									try {
										totalnum = Integer.parseInt(jsonobject.get("pageNum").toString());
										if(totalnum <= page){
											orderListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
										}
										VisibleUI();
										ArrayList<MyCollectCommodityVo> tmpList = AnalysisMyCollectUtil.analysisMyCollectCommodity(getActivity(), jsonobject);
										// Next-page rows are appended to the existing list, and
										// the adapter is set on the list view again.
										collectCommodityVoList.addAll(tmpList);
										adapter.setCollectCommodityVoList(collectCommodityVoList);
										orderListView.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										orderListView.setOnRefreshListener(refreshListener);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					} else {
						GoneUI();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any exception while handling the response is treated like an empty result.
					GoneUI();
				}

			}
			
		
		};
	}
	private void VisibleUI(){
		isShowData = "VISIBLE";
		noDataTv.setVisibility(View.GONE);
		blackLl.setVisibility(View.VISIBLE);
		// Passes "1" and 0 to the activity while rows are visible; GoneUI passes "0" and 0.
		mActivity.IsShowButton("1", 0);
	}
	private void GoneUI(){
		isShowData = "GONE";
		noDataTv.setVisibility(View.VISIBLE);
		noDataTv.setText("暂无收藏的商品");
		// The delete bar is hidden too, since there is nothing to select.
		delateLl.setVisibility(View.GONE);
		blackLl.setVisibility(View.GONE);
		mActivity.IsShowButton("0", 0);
	}
	/**
	 * 初始化界面 entity
	 * 
	 * @param jsonobject
	 */
	private void initAdapter(JSONObject jsonobject) {
		try {
			// Replaces the list with page 1 parsed from the response. If parsing throws, the
			// previous list stays, and GoneUI runs unless that list is non-empty.
			collectCommodityVoList = AnalysisMyCollectUtil
			.analysisMyCollectCommodity(getActivity(),jsonobject);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(collectCommodityVoList!=null&&collectCommodityVoList.size()>0){
		   VisibleUI();
		}else{
		   GoneUI();
		}
		adapter.setCollectCommodityVoList(collectCommodityVoList);
		orderListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		orderListView.setOnRefreshListener(refreshListener);
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			initData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// page is increased before the connectivity check, and nothing happens once page has
			// reached totalnum.
			if(totalnum > page){
				page = page + 1;
				if(NetWorkUtils.isConnect(getActivity())){
					RequestServer();
				}
			}
		}
	};
}
