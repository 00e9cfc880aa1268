/*
 * Shows one tab of a product's reviews as a paged pull-to-refresh list, asking the server for
 * review type "2". loadEvaluateList posts the parameters from getRequestParam, and its success
 * listener parses the rows, pushes the tab counts to the hosting FastDeliveryEvaluateActivity and
 * hands the rows to refreshUI, which replaces or appends them. curPage is the shared paging state:
 * onCreateView, initData and pull-down reset it to 1, pull-up asks for curPage+1, and only
 * refreshUI advances it once a reply arrives. The host activity must be a
 * FastDeliveryEvaluateActivity, since both reply paths cast it.
 */
package com.beltario.user.fastdelivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.fastdelivery.activity.FastDeliveryEvaluateActivity;
import com.beltario.user.fastdelivery.adapter.EvaluateAdapter;
import com.beltario.user.fastdelivery.vo.EvaluateVo;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateGoodFragment extends UserVolleyBaseFragment implements View.OnClickListener{
	
	PullToRefreshListView pullToRefreshListView;
	EvaluateAdapter evaluateAdapter;
	private List<EvaluateVo> evaluateList;
	/**
	 * Last page merged into evaluateList; it is advanced only in refreshUI, never when a request
	 * is sent.
	 */
	private int curPage;
	private View view;
	String totalEvalSum = "0";
	
	public static EvaluateGoodFragment fragment;
	

	/**
	 * Returns the cached static instance, creating one only when none exists yet or
	 * clearFragmentData has reset it.
	 */
	public static EvaluateGoodFragment getInstant() {
		if(fragment == null) {
			fragment = new EvaluateGoodFragment();
		}
		return fragment;
	}
	
	public void clearFragmentData() {
		fragment = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_evaluate_list, null);
			initView();
		}
		// The cached view may still sit in the previous container, and Android refuses to add a
		// view that already has a parent, so that parent is emptied first; removeAllViewsInLayout
		// drops all of its children, not just this view.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		curPage = 1;
		loadEvaluateList(1);
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	
	//加载评价列表
	public void loadEvaluateList(int loadPage) {
		StringBuffer sbf = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
		sbf.append("/appInterface.php?m=product&s=getAllComment&version=3.0");
		JSONObject requestParam = getRequestParam(loadPage);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), requestParam, loadEvaluateSuccess(loadPage),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pullToRefreshListView.onRefreshComplete();
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						showErrortoast();
						dismissdialog();
					}
				});
		executeRequest(jsonRequest);
	}
	
	//获取评论接口所需参数
	public JSONObject getRequestParam(int page){
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// The product id and flag are read from the host activity's intent; any flag other
			// than "G", including a missing one, is sent as "P".
			jsonObject.put("pid",getActivity().getIntent().getStringExtra("productId"));
			if("G".equals(getActivity().getIntent().getStringExtra("flag"))){
				jsonObject.put("flag", "G");
			}else{
				jsonObject.put("flag", "P");
			}
			jsonObject.put("type", "2");
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	private Response.Listener<JSONObject> loadEvaluateSuccess(final int loadPage) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				List<EvaluateVo> tempList = new ArrayList<EvaluateVo>();
				if("0".equals(jsonobject.optString("result"))){
					totalEvalSum = jsonobject.optString("");
					JSONArray tempArray = jsonobject.optJSONArray("list");
					if(null != tempArray && tempArray.length() > 0){
						for(int i = 0;i<tempArray.length();i++){
							EvaluateVo evaluateVo = new EvaluateVo();
							JSONObject evalJSON = tempArray.optJSONObject(i);
							evaluateVo.setEvalId(evalJSON.optString(""));
							evaluateVo.setEvalManName(evalJSON.optString("user"));
							evaluateVo.setEvalManHead(evalJSON.optString("logo"));
							evaluateVo.setEvalLevel(evalJSON.optString(""));
							evaluateVo.setEvalSpecContent(evalJSON.optString("setmeal"));
							evaluateVo.setEvalContent(evalJSON.optString("con"));
							evaluateVo.setEvalTime(evalJSON.optString("time"));
							tempList.add(evaluateVo);
						}
					}
					// If this count is at most curPage, pull-up is switched off; curPage still
					// holds its value from before refreshUI runs. A non-numeric value makes
					// parseInt throw NumberFormatException inside the listener.
					totalEvalSum = jsonobject.optString("totalEvalSum", "0");
					if(Integer.parseInt(totalEvalSum) <= curPage){
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					}
					FastDeliveryEvaluateActivity activity = (FastDeliveryEvaluateActivity) getActivity();
					activity.refreshTabNum(jsonobject.optString("total"), jsonobject.optString("good"), jsonobject.optString("middle"), jsonobject.optString("bad"));
				} else {
					// The server message is shown only while the pager shows item 1, so a failure
					// on a hidden tab stays silent.
					if(((FastDeliveryEvaluateActivity)getActivity()).wpEvaluate.getCurrentItem() == 1){
						ToastUtils.showToast(getActivity(), jsonobject.optString("message"));
					}
				}
				// This also runs on failure with an empty list, so a failed page-1 load empties
				// the shown list.
				refreshUI(tempList, loadPage);
			}
		};
	}

	//刷新评价列表
	public void refreshUI(List<EvaluateVo> tempList,int loadPage){
		// Example: curPage 1 and loadPage 1 replaces the list; curPage 1 and loadPage 2 appends
		// and sets curPage to 2; a late reply for page 2 after curPage reached 3 matches neither
		// branch, so its rows are dropped while the adapter below is still refreshed.
		if(curPage == loadPage&&(loadPage == 1||loadPage == 0)){
			evaluateList = tempList;
			curPage = 1;
		}else if(curPage == loadPage -1){
			curPage = loadPage;
			if (evaluateList==null) {
				evaluateList = new ArrayList<EvaluateVo>();
			}
			evaluateList.addAll(tempList);
		}
		if(evaluateAdapter == null){
			evaluateAdapter = new EvaluateAdapter(getActivity(), evaluateList);
			pullToRefreshListView.setAdapter(evaluateAdapter);
		}else{
			evaluateAdapter.setEvaluateList(evaluateList);
			evaluateAdapter.notifyDataSetChanged();
		}
		
	}
	
	//初始化控件（listview）
	public void initView(){
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setDivider(null);
		listView.setDividerHeight(0);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				curPage = 1;
				loadEvaluateList(1);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// curPage is not changed here, so two pulls before a reply both request the same
				// page and refreshUI discards the second reply.
				loadEvaluateList(curPage+1);
			}
		});
	}
	
	public void initData(){
		curPage = 1;
		loadEvaluateList(1);
	}
}
