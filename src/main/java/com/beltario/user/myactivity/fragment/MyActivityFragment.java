/*
 * Shows the user's activities of one category in a pull-to-refresh list. It fills the list first
 * from a local database cache and then from a paged POST request to the server. The activityType
 * code ("0", "1", "2") selects both the server's myActivityState and the activityMode value ("2",
 * "3", "4") under which rows are cached locally. initData shows the cached rows and then calls
 * loadActivityList. Its response listener turns the JSON items into ActivityVo objects and hands
 * them to refreshListUI, which replaces or extends activityList, rewrites the cache on the first
 * page and switches between the list and an empty-state text. cruPage, shared by the pull
 * gestures, the responses and refreshListUI, tracks the last page merged into the list.
 */
package com.beltario.user.myactivity.fragment;

import android.annotation.SuppressLint;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.myactivity.activity.ActivityDetailsActivity;
import com.beltario.user.myactivity.adapter.ActivityAdapter;
import com.beltario.user.myactivity.vo.ActivityVo;
import com.beltario.user.passport.PassportActivity;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的活动fragment
 */
@SuppressLint("ValidFragment")
public class MyActivityFragment extends UserVolleyBaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener {

	private LayoutInflater inflater;
	private View view;
	private PullToRefreshListView pullToRefreshListView;
	Dialog propertyDialog;
	/**
	 * Last page merged into activityList. Pull-up requests cruPage+1, and refreshListUI appends a
	 * page only when it directly follows this value.
	 */
	private int cruPage;
	/**
	 * Takes the list passed in for the first page and then grows through addAll for later pages.
	 * The adapter receives it through its constructor or setActivityList.
	 */
	List<ActivityVo> activityList;
	ActivityAdapter activityAdapter;
	/**
	 * The code is mapped to cache activityMode "2", "3" or "4". Any other value reads nothing from
	 * the cache and writes nothing to it.
	 */
	public String activityType = "0";  //0：活动记录   1：发起的活动   2：参与的活动
	private LinearLayout ll_list;
	/**
	 * Applied as the list's height by the runnable posted in initView. It keeps the int default 0
	 * unless it is set before that runnable runs.
	 */
	public int listViewHeight;
	
	public MyActivityFragment() {
		super();
	}
	
	/**
	 * The no-argument constructor leaves activityType at "0".
	 */
	public MyActivityFragment(String activityType) {
		super();
		this.activityType = activityType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflated view is kept in a field, so initView and its listeners are set up only on
		// the first inflate.
		if(view == null){		
			view = inflater.inflate(R.layout.fragment_activity, null);
			initView();
			
		} 
		// A retained view may still be attached to its previous parent. Clearing that parent lets
		// the same view be returned and added again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if(parent != null){
			parent.removeAllViewsInLayout();
		}
		// This runs on every onCreateView, so each time the view is shown the cache is reread and
		// a new page-1 request is sent.
		try {
			initData();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return view;
	}
	
	public void initView(){
		pullToRefreshListView =  (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		pullToRefreshListView.setOnItemClickListener(this);
		View parent = (View) pullToRefreshListView.getParent();
		// The runnable reads listViewHeight when it runs, not at the time initView is called.
		parent.post(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup.LayoutParams params = pullToRefreshListView.getLayoutParams();
				params.height = listViewHeight;
				pullToRefreshListView.setLayoutParams(params);
			}
		});
		//发送请求，刷新列表
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {				// 下拉
				// Resetting to 1 makes refreshListUI replace the list instead of appending to it.
				cruPage = 1;
				loadActivityList(cruPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {				// 上拉
				// cruPage is not advanced here. refreshListUI advances it only when the page
				// arrives. For example, with cruPage 2 this requests page 3, and a successful
				// response then sets cruPage to 3.
				loadActivityList(cruPage+1);
			}
		});
	}
	
	public void initData() throws DbException{
		//从数据库读取前面的数据， 显示在页面上
		List<ActivityVo> activityVos = null;
		if("0".equals(activityType)){
			activityVos = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(Selector.from(ActivityVo.class).where(WhereBuilder.b("activityMode", "=", "2")));
		} else if("1".equals(activityType)){
			activityVos = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(Selector.from(ActivityVo.class).where(WhereBuilder.b("activityMode", "=", "3")));
		} else if("2".equals(activityType)){
			activityVos = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(Selector.from(ActivityVo.class).where(WhereBuilder.b("activityMode", "=", "4")));
		}
		// Cached rows are shown as page 1. refreshListUI with page 1 also deletes these rows and
		// saves them again unchanged.
		if(activityVos != null){
			cruPage = 1;
			refreshListUI(1, activityVos);
		}
		//本地更新完以后，再去网络加载一次
		cruPage = 1;
		// The server request is sent whether or not the cache held any rows.
		loadActivityList(1);
	}
	
	@Override
	public void onClick(View v) {
		PassportActivity activity = (PassportActivity) getActivity();
		v.getId();
	}
	public List<ActivityVo> initTestData(){
		List<ActivityVo> tempList = new ArrayList<ActivityVo>();
		for(int i = 0;i<10;i++){
			ActivityVo  activityVo = new ActivityVo();
			activityVo.setActivityId(String.valueOf(i));
			activityVo.setActivityAddr("宝安区体育馆");//地点
			activityVo.setActivityContent("打乒乓球或篮球");//活动内容
			activityVo.setActivityDate("2015-0103 13:30");//日期
			activityVo.setActivityInitiator("李明");//发起人
			activityVo.setActivityIsJoin("1");//是否参与
			activityVo.setActivityJoinNum("30");//参与人数
			activityVo.setActivityName("打球");//活动名称
			activityVo.setActivityPic("http://news.xinhuanet.com/photo/2011-06/25/121584236_241n.jpg");//活动图片
			activityVo.setActivityStatus("1");//活动状态
			activityVo.setActivityTotalNum("60");//活动总人数
			tempList.add(activityVo);
		}
		return tempList;
	}
	
	/**
	 * Builds the request body with a fixed page size of 10. If any put throws, null is returned
	 * and used as the request body.
	 */
	public JSONObject getHouseAdress(int cruPage ){
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("phoneUserId", Tools.getValue("userId"));
			jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
			jsonObject.put("myActivityState", activityType);
			jsonObject.put("indexPage", String.valueOf(cruPage));
			jsonObject.put("pageSize", "10");
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * Switches the category and requests page 1. The cache for the new category is not read, so
	 * the old rows stay visible until the response arrives.
	 */
	public void activityTypeSearch(String type){
		activityType = type;
		cruPage = 1;
		loadActivityList(1);
	}
	
	public void loadActivityList(final int cruPage){
		String url = UrlConstants.getPropertyPrefixAndPortUrl()+ "/mobileInterface/activity/activityinfo/listMyActivityType";
		// The requested page number is captured by the success listener, so each response is
		// merged as the page it asked for.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, getHouseAdress(cruPage), activityListener(cruPage),
				new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Stops the refresh indicator and re-enables both pull directions so the user can
				// retry. cruPage is left unchanged.
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				showErrortoast();
				dismissdialog();
			}
		});
		executeRequest(jsObjRequest);
	}
	
	private Response.Listener<JSONObject> activityListener(final int cruPage ){
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				// A result of "0" means success. Any other value shows the server's message as a
				// toast.
				if ("0".equals(response.optString("result"))) {
					try {
						JSONArray passportList = response.optJSONArray("list");
						List<ActivityVo> tempList = new ArrayList<ActivityVo>();
						if(passportList!=null && passportList.length()>0){
							for (int i = 0; i < passportList.length(); i++) {
								JSONObject visitorObj = passportList.optJSONObject(i);
								ActivityVo activityVo = new ActivityVo();
								// Tags each item with the category's cache mode, so the rewrite in
								// refreshListUI stores it under the right activityMode.
								if("0".equals(activityType)){
									activityVo.setActivityMode("2");
								} else if("1".equals(activityType)){
									activityVo.setActivityMode("3");
								} else if("2".equals(activityType)){
									activityVo.setActivityMode("4");
								}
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
							refreshListUI(cruPage, tempList);
						} else {
							// An empty later page leaves the list untouched. An empty first page
							// clears the list and the cache, which shows the empty-state text.
							if(cruPage == 1){
								refreshListUI(cruPage, tempList);
							}
						}
					} catch (Exception e) {
						// This also catches a DbException from refreshListUI, which can leave the
						// list or the cache partly updated.
						e.printStackTrace();
					}
				} else {
					ToastUtils.showToast(getActivity(),response.optString("message"));
				}
			}
		};
	}
	
	
	private Response.Listener<JSONObject> HouseAdressListener(){
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			}
		};
	}
	
	/**
	 * 更新列表
	 * @param page
	 * @param list
	 * @throws DbException
	 */
	public void refreshListUI(int page, List<ActivityVo> list) throws DbException{
		pullToRefreshListView.onRefreshComplete();
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Pages 0 and 1 both replace the list. The category's cached rows are deleted and each new
		// item is saved, so the cache holds only the latest first page.
		if(page == 1 || page == 0){
			cruPage = 1;
			activityList = list;
			if("0".equals(activityType)){
				//删除本地活动记录
				DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).delete(ActivityVo.class, WhereBuilder.b("activityMode", "=", "2"));
				for(int i =0;i<list.size();i++){
					DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(activityList.get(i));
				}
			} else if("1".equals(activityType)){
				//删除本地活动记录
				DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).delete(ActivityVo.class, WhereBuilder.b("activityMode", "=", "3"));
				for(int i =0;i<list.size();i++){
					DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(activityList.get(i));
				}
				
			} else if("2".equals(activityType)){
				//删除本地活动记录
				DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).delete(ActivityVo.class, WhereBuilder.b("activityMode", "=", "4"));
				for(int i =0;i<list.size();i++){
					DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(activityList.get(i));
				}
			}
		} else if(cruPage == page-1){
			// Appends only when page is exactly cruPage+1. For example, with cruPage 2, page 3 is
			// appended. If page 3 arrives again once cruPage is 3, it is not appended, but the
			// adapter below is still notified.
			cruPage = page;
			activityList.addAll(list);
		} 
		// The adapter is created on the first call and attached with list dividers removed. Later
		// calls hand it the current list and notify it of the change.
		if(activityAdapter == null){
			activityAdapter = new ActivityAdapter(getActivity(), activityList);
			pullToRefreshListView.setAdapter(activityAdapter);
			ListView listView = pullToRefreshListView.getRefreshableView();
			listView.setDivider(null);
			listView.setDividerHeight(0);
		} else {
			activityAdapter.setActivityList(activityList);
			activityAdapter.notifyDataSetChanged();
		}
		// An empty or null list hides the list view and shows a category-specific message in its
		// place.
		if(activityList == null || activityList.size() == 0){
			TextView view1 = (TextView) view.findViewById(R.id.tv_my_no_activity);
			view1.setVisibility(View.VISIBLE);
			if("0".equals(activityType)){
				view1.setText("暂无活动记录");
			} else if("1".equals(activityType)){
				view1.setText("暂无发起的活动");
			} else if("2".equals(activityType)){
				view1.setText("暂无参与的活动");
			}
			pullToRefreshListView.setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.tv_my_no_activity).setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	/**
	 * 点击活动进入详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		parent.getAdapter();
		if(activityAdapter!=null){
			// 列表带有下拉刷新头部，位置需减一
			Object object = activityAdapter.getItem(position-1);
			// The instanceof check also rejects null, so the preceding null check adds nothing.
			if(object!=null && object instanceof ActivityVo){
				ActivityVo activityVo = (ActivityVo) object;
				Intent intent = new Intent(getActivity(),ActivityDetailsActivity.class);
				intent.putExtra("activityId", activityVo.getActivityId());
				// Request code 10001 is matched in onActivityResult.
				startActivityForResult(intent, 10001);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10001:
			getActivity();
			// When the details screen returns RESULT_OK, the first page is reloaded, which also
			// rewrites the cache.
			if(resultCode == Activity.RESULT_OK){
				cruPage = 1;
				loadActivityList(cruPage);
			}
			break;

		default:
			break;
		}
	}

}
