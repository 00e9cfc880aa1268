/*
 * Shows a paged grid of prize goods with pull-to-refresh and a type filter. Every load path
 * (changing the radio filter, pulling down, pulling up) goes through loadLaunchPrizeList. That
 * method first fills the grid from locally built PointGoodsVo items via refreshListUI, then posts
 * a Volley request whose listeners reset the pull mode. refreshListUI keeps curPage and
 * pointGoodsList in step, replacing the list for page 1 and appending for the next page.
 */
package com.beltario.user.invitation.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.vo.SearchGoodsVo;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.invitation.adapter.LaunchPrizeAdapter;
import com.beltario.user.invitation.vo.PointGoodsVo;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LaunchPrizeActivity extends UserVolleyBaseActivity implements
		View.OnClickListener {

	/**
	 * Pull-to-refresh wrapper around the grid; its mode switches between pull-down only and both
	 * directions depending on the last load.
	 */
	PullToRefreshGridView pullToRefreshGridView;

	/**
	 * Last page merged into pointGoodsList; it starts at 0, is set to 1 before each first-page
	 * load, and is advanced only by refreshListUI when a page is appended.
	 */
	int curPage;
	
	RadioGroup rg_type;
	
	/**
	 * Id of the radio button last selected in rg_type.
	 */
	int checkedId;
	
	/**
	 * Items the adapter shows; replaced on a first-page load and appended to when the next page
	 * arrives.
	 */
	List<PointGoodsVo> pointGoodsList;
	
	LaunchPrizeAdapter launchPrizeAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_prize);

		this.initView();
		this.initData();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		pullToRefreshGridView=(PullToRefreshGridView) findViewById(R.id.pullToRefreshGridView);
		GridView gridView=pullToRefreshGridView.getRefreshableView();
        // 5dp converted to pixels so the gap between cells stays the same on any screen density.
        int spacing = AbViewUtil.dip2px(mContext, 5);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        
        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching the filter restarts from page 1, so the list is replaced rather than
				// appended.
				LaunchPrizeActivity.this.checkedId = checkedId;
				LaunchPrizeActivity.this.curPage = 1;
				LaunchPrizeActivity.this.loadLaunchPrizeList(LaunchPrizeActivity.this.curPage);
			}
		});
        // Checking the default button fires the listener above when it changes the selection,
        // which performs the first load; pullToRefreshGridView is already assigned by now, so that
        // load can use it.
        rg_type.check(R.id.rb_all);

		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				curPage = 1;
				loadLaunchPrizeList(curPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Asks for the page after curPage without changing curPage; refreshListUI advances
				// it only when the result comes in as the direct next page.
				loadLaunchPrizeList(curPage + 1);
			}
		});

	}

	public void initData() {

	}
	
	/**
	 * Builds ten PointGoodsVo items with ids 0 to 9, each with the same fixed picture URL from the
	 * shop prefix, count, points and name.
	 */
	private List<PointGoodsVo> initTestData(){
		List<PointGoodsVo> tempList=new ArrayList<PointGoodsVo>();
		for (int i = 0; i < 10; i++) {
			PointGoodsVo pointVo=new PointGoodsVo();
			pointVo.setGoodsId(String.valueOf(i));
			pointVo.setGoodsPic(UrlConstants.getShopPrefixAndPortUrl() + "/pictures/prize.png");
			pointVo.setGoodsNum("1");
			pointVo.setGoodsPoint("34");
			pointVo.setGoodsName("你真他妹的屌炸天");
			tempList.add(pointVo);
		}
		return tempList;
	}

	private void loadLaunchPrizeList(int page) {
		// The grid is filled synchronously from locally built items before the request is sent, so
		// the page number passed here decides replace or append immediately.
		refreshListUI(page, initTestData());
		//测试代码
		StringBuffer sbf = new StringBuffer();
		// Endpoint is the server URL, a colon, the port, then the nearby path of apkInterface.php.
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/apkInterface.php?m=shop&s=nearby").toString();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, sbf.toString(), getGoodsParams(page),
				goodsResponseListener(page), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showErrortoast();
						pullToRefreshGridView.onRefreshComplete();
						pullToRefreshGridView
								.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					}
				});

		executeRequest(jsonObjectRequest);
	}
	
	/**
	 * Builds the POST body with the page as a string; if any put throws, the request is sent with
	 * a null body instead.
	 */
	private JSONObject getGoodsParams(int page) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "nearby"); 
			jsonObject.put("smallUnitCode", String.valueOf(Tools.getValue("smallCommunityCode")));
			jsonObject.put("page", String.valueOf(page));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;
	}

	
	private Response.Listener<JSONObject> goodsResponseListener(final int page) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// A successful response re-enables both pull directions, whereas the error
					// listener and refreshListUI allow pull-down only.
					pullToRefreshGridView.onRefreshComplete();
					pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
					pullToRefreshGridView.setVisibility(View.VISIBLE);
					// A result of "0" marks success; any other value shows the server's message
					// field as a toast.
					if ("0".equals(jsonobject
							.optString("result"))) {
						Log.d("请求返回", jsonobject.toString());
						JSONArray jsonArray = jsonobject.optJSONArray("list");
						List<SearchGoodsVo> tempList=new ArrayList<>();
						// If the response has no list array, optJSONArray gives null and length()
						// throws, which the catch turns into the error toast.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.optJSONObject(i);
							SearchGoodsVo goodsVo=new SearchGoodsVo();
							goodsVo.setGoodsId(jsonObj.optString(""));
							goodsVo.setGoodsMarketPrice(jsonObj.optString(""));
							goodsVo.setGoodsName(jsonObj.optString(""));
							goodsVo.setGoodsPic(jsonObj.optString(""));
							goodsVo.setGoodsPrice(jsonObj.optString(""));
							goodsVo.setGoodsPromotePrice(jsonObj.optString(""));
							goodsVo.setGoodsStock(jsonObj.optString(""));
							tempList.add(goodsVo);
						}
					} else {
						ToastUtils.showToast(LaunchPrizeActivity.this,
								jsonobject.optString("message"));
					}
				} catch (Exception ex) {
					showErrortoast();
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * Merge rule: when page equals curPage and is 0 or 1 the list is replaced; when page is
	 * exactly curPage + 1 it is appended and curPage moves on. For example, curPage 1 and page 2
	 * appends and sets curPage to 2. Page 3 with curPage 1 matches neither branch and leaves the
	 * list as it was, though the adapter is still notified.
	 */
	public void refreshListUI(int page, List<PointGoodsVo> tempList) {
		pullToRefreshGridView.onRefreshComplete();
		pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		if (this.curPage == page && (this.curPage == 1 || this.curPage == 0)) {
			this.pointGoodsList = tempList;
		} else if (this.curPage == (page - 1)) {
			this.pointGoodsList.addAll(tempList);
			this.curPage = page;
		}
		// The adapter is created on the first call; afterwards it is only handed the current list
		// reference and notified.
		if (launchPrizeAdapter == null) {
			launchPrizeAdapter = new LaunchPrizeAdapter(this, this.pointGoodsList);
			pullToRefreshGridView.setAdapter(launchPrizeAdapter);
		} else {
			launchPrizeAdapter.setPointGoodsList(this.pointGoodsList);
			launchPrizeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		
	}

}
