/*
 * Shows a paged, pull-to-refresh list of product reviews fetched by POST from the shop server's
 * getAllComment endpoint with type "1". loadEvaluateList builds the request from getRequestParam.
 * Its success listener parses the reply into EvaluateVo items and passes the rating counts to the
 * hosting FastDeliveryEvaluateActivity. refreshUI then replaces or extends evaluateList, depending
 * on curPage, and hands it to EvaluateAdapter. Pulling down reloads page 1, and pulling up asks
 * for curPage + 1.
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

public class EvaluateAllFragment extends UserVolleyBaseFragment implements View.OnClickListener{
	private int curPage;//当前页数
	private List<EvaluateVo> evaluateList;
	private View view;
	
	PullToRefreshListView pullToRefreshListView;//评论列表对象
	EvaluateAdapter evaluateAdapter;//数据适配器
	String totalEvalSum="0";
	/**
	 * One shared instance, handed out by getInstant until clearFragmentData sets it back to null
	 * so the next call builds a fresh one.
	 */
	public static EvaluateAllFragment fragment;
	public static EvaluateAllFragment getInstant() {
		if (fragment == null) {
			fragment = new EvaluateAllFragment();
		}
		return fragment;
	}
	
	public void clearFragmentData() {
		fragment = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in the field and reused; an Android view can have only one
		// parent, so any old parent's children are removed before it is returned again.
		if(view==null){
			view=inflater.inflate(R.layout.fragment_evaluate_list, null);
			initView();
			
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		curPage=1;
		loadEvaluateList(1);
		return view;
	};
	public void loadEvaluateList(int loadPage){
		StringBuffer sbf=new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
		sbf.append("/appInterface.php?m=product&s=getAllComment&version=3.0");
		JSONObject requestParam = getRequestParam(loadPage);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, sbf.toString(), requestParam,loadEvaluateSuccess(loadPage),
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pullToRefreshListView.onRefreshComplete();
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						showErrortoast();
						dismissdialog();
					}
				});
		executeRequest(request);
	}
	public JSONObject getRequestParam(int page) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// Product id and flag come from the hosting activity's intent; any flag other than
			// "G", a missing one included, is sent as "P".
			jsonObject.put("pid", getActivity().getIntent().getStringExtra("productId"));
			if("G".equals(getActivity().getIntent().getStringExtra("flag"))){
				jsonObject.put("flag", "G");
			}else{
				jsonObject.put("flag", "P");
			}
			// EvaluateBadFragment sends "4" here with otherwise identical parameters.
			jsonObject.put("type", "1");
			jsonObject.put("page",page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	private Response.Listener<JSONObject> loadEvaluateSuccess(final int loadPage) {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println(jsonobject.toString());
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				List<EvaluateVo> tempList = new ArrayList<EvaluateVo>();
				// Only a result of "0" counts as success; any other result leaves tempList empty
				// but still runs refreshUI below.
				if("0".equals(jsonobject.optString("result"))){
					JSONArray tempArray=jsonobject.optJSONArray("list");
					if(null!=tempArray&&tempArray.length()>0){
						for(int i=0;i<tempArray.length();i++){
							EvaluateVo evaluateVo=new EvaluateVo();
							JSONObject evalJSON=tempArray.optJSONObject(i);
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
					totalEvalSum=jsonobject.optString("totalEvalSum","0");
					// Once totalEvalSum is no greater than curPage, only pull-down stays enabled
					// and no further page can be requested; curPage here still holds its value
					// from before refreshUI runs.
					if(Integer.parseInt(totalEvalSum)<=curPage) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					}
					FastDeliveryEvaluateActivity faActivity=(FastDeliveryEvaluateActivity) getActivity();
					faActivity.refreshTabNum(
							jsonobject.optString("total"),
							jsonobject.optString("good"),
							jsonobject.optString("middle"),
							jsonobject.optString("bad"));
				} else{
					// The server's message is toasted only while the activity's wpEvaluate is at
					// item 0.
					if(((FastDeliveryEvaluateActivity) getActivity()).wpEvaluate.getCurrentItem()==0){
						ToastUtils.showToast(getActivity(), jsonobject.optString("message"));
					}
				}
				refreshUI(tempList,loadPage);
			}
		};
	}
	public void refreshUI(List<EvaluateVo> tempList,int loadPage){
		//若第一次加载到则刷新页面,若不是第一次是加载更多,则重新加载
		if (curPage == loadPage && (loadPage == 1 || loadPage == 0)) {
			evaluateList = tempList;
			curPage = 1;
		} else if (curPage == loadPage - 1) {
			curPage = loadPage;
			if(evaluateList==null)
				evaluateList=new ArrayList<EvaluateVo>();
			evaluateList.addAll(tempList);
		}
		// The adapter is created on the first reply; later replies only hand it the current list
		// reference and notify.
		if(evaluateAdapter==null){
			evaluateAdapter=new EvaluateAdapter(getActivity(), evaluateList);
			pullToRefreshListView.setAdapter(evaluateAdapter);
		}else{
			evaluateAdapter.setEvaluateList(evaluateList);
			evaluateAdapter.notifyDataSetChanged();
		}
	}
	
	public void initView() {
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		// Only pull-up is enabled until the first reply or error switches the mode to BOTH.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		ListView listView=pullToRefreshListView.getRefreshableView();
		listView.setDivider(null);
		listView.setDividerHeight(0);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				curPage = 1;
				loadEvaluateList(1);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadEvaluateList(curPage + 1);
			}
		});
	}

	public void initData() {
		curPage = 1;
		loadEvaluateList(1);
	}

	@Override
	public void onClick(View v) {
	}

}
