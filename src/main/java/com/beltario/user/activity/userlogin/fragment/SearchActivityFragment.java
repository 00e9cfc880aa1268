/*
 * Paged search list of activities with pull-down refresh and pull-up load-more. loadActivityList
 * posts the query built by getHouseAdress for one page. activityListener turns the returned items
 * into ActivityVo objects, and refreshListUI either replaces the list (page 1) or appends to it
 * (the page after curPage). curPage, activityList and activityAdapter are shared by these steps,
 * and the host must call initData, keywordSearch or activityTypeSearch to trigger the first load,
 * since onCreateView does not. Tapping an item opens its details, and a RESULT_OK return reloads
 * page 1.
 */
package com.beltario.user.activity.userlogin.fragment;

import android.app.Activity;
import android.app.Dialog;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.myactivity.activity.ActivityDetailsActivity;
import com.beltario.user.myactivity.adapter.ActivityAdapter;
import com.beltario.user.myactivity.vo.ActivityVo;
import com.beltario.user.passport.PassportActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动列表
 * 
 */
public class SearchActivityFragment extends UserVolleyBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView pullToRefreshListView;
	private LinearLayout ll_list;
	TextView tv_no_accord_data;
	/**
	 * Set by the host. It is applied once, in the post below, so a value set after the first
	 * layout pass is not used, and an unset value applies the default 0.
	 */
	public int listViewHeight;
	Dialog propertyDialog;
	public String searchKeyword;//搜索关键字
	ActivityAdapter activityAdapter;
	List<ActivityVo> activityList;
	/**
	 * Last page accepted by refreshListUI. Pull-up asks for curPage+1, but the counter only moves
	 * once that page arrives and is accepted.
	 */
	private int curPage;
	public String activityTypeId;//活动类别编号id
	// 获取LayoutInflater
	private LayoutInflater inflater;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater=inflater;
		// The inflated view is cached and reused when the fragment's view is recreated. It is
		// detached from its old parent below, because a view can have only one parent.
		if (view == null) {

			view = inflater.inflate(R.layout.fragment_home_search, null);
			initView();
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return view;
	}
	
	/**
	 * 初始化控件
	 */
	public void initView(){
		tv_no_accord_data = (TextView) view.findViewById(R.id.tv_no_accord_data);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		pullToRefreshListView.setOnItemClickListener(this);
		
		View wrapView = ((View) pullToRefreshListView.getParent());
		// Posting defers the change until after layout, when the list's layout params exist.
		wrapView.post(new Runnable() { // 布局完成后再设置列表高度
			@Override
			public void run() {
				ViewGroup.LayoutParams ll = pullToRefreshListView.getLayoutParams();
				ll.height = listViewHeight;
				pullToRefreshListView.setLayoutParams(ll); // 重新设置
			}
		});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 下拉刷新
				curPage=1;
				loadActivityList(1);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 上拉加载
				loadActivityList(curPage+1);
			}
		});
	}
	/**
	 * Resets paging and loads the first page.
	 */
	public  void initData(){
		curPage=1;
		loadActivityList(1);
	}
	
	@Override
	public void onClick(View v) {
		PassportActivity activity = (PassportActivity) getActivity();
		switch (v.getId()) {
		
		}
	}
	
	/**
	 * 模拟数据
	 * @return
	 */
	public List<ActivityVo> initTestData(){
		// Builds ten fixed sample entries with ids "0" to "9".
		List<ActivityVo> tempList = new ArrayList<ActivityVo>();
		for (int i = 0; i < 10; i++) {
			ActivityVo activityVo = new ActivityVo();
			activityVo.setActivityId(String.valueOf(i));
			activityVo.setActivityAddr("宝安区体育馆");
			activityVo.setActivityContent("打乒乓球或篮球");
			activityVo.setActivityDate("2015-0103 13:30");
			activityVo.setActivityInitiator("张三");
			activityVo.setActivityIsJoin("1");
			activityVo.setActivityJoinNum("30");
			activityVo.setActivityName("打球");
			activityVo.setActivityPic("http://news.xinhuanet.com/photo/2011-06/25/121584236_241n.jpg");
			activityVo.setActivityStatus("1");
			activityVo.setActivityTotalNum("60");
			tempList.add(activityVo);
		}
		
		return tempList;
	}
	
	/**
	 * 组装查询参数
	 * @param page
	 * @return
	 */
	public JSONObject getHouseAdress(int page){
		// Page number and the fixed page size of 10 are sent as strings. If a put throws, null is
		// returned and the request goes out without a body.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try{
			jsonObject.put("phoneUserId", Tools.getValue("userId"));  //用户ID
			jsonObject.put("seek", searchKeyword);  //搜索关键字keyword
			jsonObject.put("indexPage", String.valueOf(page));  //页数
			jsonObject.put("pageSize", "10");    //条数
		}catch(Exception ex){
			ex.printStackTrace();
			jsonObject=null;
		}
		return jsonObject;
	}
	
	/**
	 * 关键字查询
	 * @param keyword  查询关键字
	 */
	public void keywordSearch(String keyword){
		// A keyword search also resets the category to "" before reloading from page 1.
		this.searchKeyword =keyword;
		activityTypeSearch("");
	}
	
	/**
	 * 类别查询
	 * @param typeId
	 */
	public void activityTypeSearch(String typeId){
		this.activityTypeId =typeId;
		curPage=1;
		loadActivityList(1);
	}
	
	/**
	 * 查询活动列表
	 * @param page
	 */
	public void loadActivityList(int page){
		String url = UrlConstants.getPropertyPrefixAndPortUrl() + "/mobileInterface/activity/activityinfo/listActivitySeek";
		executeRequest(new JsonObjectRequest(Request.Method.POST, url,
				getHouseAdress(page), activityListener(page), errorListener()));
	}

	/**
	 * 活动列表监听返回数据
	 * @return
	 */
	private Response.Listener<JSONObject> activityListener(final int page) {
		// The page number is captured here so each response knows whether it should replace or
		// append.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			    pullToRefreshListView.onRefreshComplete();
			    // Ends the spinner and re-enables both pull directions for every response,
			    // including failures.
			    pullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
				if ("0".equals(response.optString("result"))) {
					try {
						JSONArray passportList = response.optJSONArray("list");
						List<ActivityVo> tempList = new ArrayList<ActivityVo>();
						// An empty non-first page is ignored, so load-more at the end leaves the
						// list unchanged. An empty first page clears the list.
						if (passportList != null && passportList.length() > 0) {
							for (int i = 0; i < passportList.length(); i++) {
								JSONObject visitorObj = passportList.optJSONObject(i);
								ActivityVo activityVo = new ActivityVo();
								activityVo.setActivityId(visitorObj.optString("id"));
								activityVo.setActivityName(visitorObj.optString("activityTypeName"));
								activityVo.setActivityInitiator(visitorObj.optString("phoneUserName"));
								activityVo.setActivityTotalNum(visitorObj.optString("activityNumber"));
								activityVo.setActivityDate(visitorObj.optString("activityTime"));
								activityVo.setActivityAddr(visitorObj.optString("activityAdress"));
								activityVo.setActivityJoinNum(visitorObj.optString("joinUserNum"));
								activityVo.setActivityStatus(visitorObj.optString("activityState"));
								activityVo.setActivityPic(visitorObj.optString("smallHeadPicPath"));
								tempList.add(activityVo);
							} 
							refreshListUI(page,tempList);
						}else{
							if(page==1){
								refreshListUI(page, tempList);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// A failed first page clears the list with null, so the empty-state text
					// shows.
					if(page==1){
						refreshListUI(page,null);
					}
					ToastUtils.showToast(getActivity(), response.optString("message"));
				}
			}
		};
	}
	/**
	 * 刷新界面
	 */
	public void refreshListUI(int page,List<ActivityVo> tempList){
		// Example: with curPage 2, page 3 is appended and curPage becomes 3; a second page 3
		// response is then ignored, as is any page that does not follow curPage. Page 1 or 0
		// replaces the list outright.
		if(page==1||page==0){
			curPage=page;
			activityList =tempList;
		}else if(curPage == page-1){
			curPage = page;
			activityList.addAll(tempList);
		}
		
		// The adapter is created on the first refresh with a gray 5dp divider; later refreshes
		// hand it the current list.
		if(activityAdapter == null){
			ListView listView = (ListView) pullToRefreshListView.getRefreshableView();
			listView.setDivider(getResources().getDrawable(R.color.gray));
			listView.setDividerHeight(AbViewUtil.dip2px(getActivity(),5));
			activityAdapter = new ActivityAdapter(getActivity(), activityList);
			pullToRefreshListView.setAdapter(activityAdapter);
		}else{
			activityAdapter.setActivityList(activityList);
			activityAdapter.notifyDataSetChanged();
		}
		// A null or empty list hides the list and shows the no-data text.
		if(activityList!=null&&activityList.size()>0){
			pullToRefreshListView.setVisibility(View.VISIBLE);
			tv_no_accord_data.setVisibility(View.GONE);
			
		}else{
			pullToRefreshListView.setVisibility(View.GONE);
			tv_no_accord_data.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int postion, long id) {
		parentView.getAdapter();
		if(activityAdapter!=null){
			// the pull-to-refresh header takes position 0
			Object object = activityAdapter.getItem(postion-1);
			if (object != null && object instanceof ActivityVo) {
				ActivityVo activityVo = (ActivityVo) object;
				Intent intent = new Intent(getActivity(), ActivityDetailsActivity.class);
				intent.putExtra("activityId", activityVo.getActivityId());
				// This request code is matched in onActivityResult, which reloads page 1 so
				// changes made in the details screen appear.
				startActivityForResult(intent, 10001);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
			curPage =1;
			loadActivityList(1);
		}
	}
	
}
