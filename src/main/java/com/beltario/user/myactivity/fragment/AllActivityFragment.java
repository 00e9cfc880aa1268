/*
 * Shows a paged, pull-to-refresh list of community activities. Each onCreateView first shows
 * records cached in the local database with activityMode "1", then requests page 1 from the
 * server. Pulling down reloads page 1 and pulling up requests curPage+1. Responses are parsed into
 * ActivityVo records and passed to refreshListUI, which replaces the list for page 0 or 1 and
 * appends only the page that directly follows curPage. With no type filter set (empty or "0"), a
 * new first page replaces the cached rows. activityTypeSearch sets the filter and reloads, and an
 * OK result from the detail screen also reloads page 1.
 */
package com.beltario.user.myactivity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllActivityFragment extends UserVolleyBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	/**
	 * Kept across onCreateView calls so that the same view hierarchy is returned when the
	 * fragment's view is created again.
	 */
	private View view;
	Dialog propertyDialog;
	private PullToRefreshListView pullToRefreshListView;
	ActivityAdapter activityAdapter;
	List<ActivityVo> activityList;
	/**
	 * Last page merged into activityList; it is advanced only when a response is applied, not when
	 * a request is sent.
	 */
	private int curPage;
	private LayoutInflater inflater;
	public String activityTypeId;
	/**
	 * Public height applied to the list once its parent has been laid out.
	 */
	public int listViewHeight;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater; 
		if (view == null){
			view = inflater.inflate(R.layout.fragment_activity, null);
			initView(); 
		} 
		
		// A reused view may still be attached to its old parent, and it must be detached before it
		// is returned again; this clears every child of that parent.
		ViewGroup parentView = (ViewGroup) view.getParent();
		if (parentView != null) {
			parentView.removeAllViewsInLayout();
		}
		// Runs on every onCreateView, not only on first inflation, so each visit reloads both the
		// cache and page 1.
		initData();
		return view; 
	} 

	@SuppressWarnings("unchecked")
	public void initView() {
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		pullToRefreshListView.setOnItemClickListener(this);
		final View parentView = (View) pullToRefreshListView.getParent(); 
		// Posting defers the resize until after layout; the height comes from listViewHeight, not
		// from the measured parent.
		parentView.post(new Runnable(){
			@Override
			public void run() {
				ViewGroup.LayoutParams layoutParams = pullToRefreshListView.getLayoutParams();
				int hei = parentView.getHeight();
				layoutParams.height = listViewHeight;
				pullToRefreshListView.setLayoutParams(layoutParams);
			}
			
		});
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				curPage = 1;
				loadActivityList(curPage);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Asks for the next page without changing curPage; refreshListUI advances it if
				// that page arrives.
				loadActivityList(curPage+1);
			}
			
		});
	}
	
	
	
	public void initData(){		
		List<ActivityVo> tempList = null;
		try {
			// Loads the cached unfiltered list; on DbException tempList stays null, so the empty
			// message is shown until the network answers.
			tempList = DataBaseHelper.getInstance().getDbUtilsInstance(
					getActivity()).findAll(
					Selector.from(ActivityVo.class).where(
							WhereBuilder.b("activityMode", "=", "1")));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// The cached rows appear at once, and the request below then replaces them with server
		// data.
		curPage = 1;
		refreshListUI(curPage, tempList);
		
		curPage = 1;
		loadActivityList(curPage);
	}
	
	public void onClick(View v){
		PassportActivity activity = (PassportActivity) getActivity();
		switch (v.getId()) {
		default:
			break;
	
		}
	}
	
	
	
	/**
	 * Builds ten sample records that differ only in their ids, "0" through "9".
	 */
	public List<ActivityVo> initTestData(){
		List<ActivityVo> tempList = new ArrayList<ActivityVo>();
		for (int i = 0; i < 10; i++){
			ActivityVo activityVo = new ActivityVo();
			activityVo.setActivityId(String.valueOf(i));
			activityVo.setActivityAddr("宝安区体育馆");
			activityVo.setActivityContent("打乒乓球或篮球");
			activityVo.setActivityDate("2015-0103 13:30");
			activityVo.setActivityInitiator("王小明");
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
	 * 获取活动列表的请求参数
	 */
	public JSONObject getHouseAdress(int page) {
		// Request body: type filter, user id and community code read through Tools.getValue, the
		// page number as a string, and a fixed page size of 10. On any exception it returns null
		// rather than a partial object.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("activityTypeId", activityTypeId);
			jsonObject.put("phoneUserId", Tools.getValue("userId"));
			jsonObject.put("smallCommunityCode",
			Tools.getValue("smallCommunityCode"));
			jsonObject.put("indexPage", String.valueOf(page));
			jsonObject.put("pageSize", "10");
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * 关键词搜索
	 */
	public void keywordSearch(){
		
	}
	
	/**
	 * 按活动类型搜索
	 * @param typeId
	 */
	public void activityTypeSearch(String typeId){
		
		// Changing the filter always restarts from page 1.
		activityTypeId = typeId;
		curPage = 1;
		loadActivityList(curPage);
	}
	
	public void loadActivityList(final int page){

		String url = UrlConstants.getPropertyPrefixAndPortUrl()
				+ "/mobileInterface/activity/activityinfo/listActivityInfo";
		executeRequest(new JsonObjectRequest(Request.Method.POST,
				url, getHouseAdress(page), activityListener(page), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the spinner stops, both pull directions are enabled again, an
						// error toast is shown and any dialog is dismissed.
						pullToRefreshListView.onRefreshComplete();
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						showErrortoast();
						dismissdialog();
					}
				}));
		
	}
	
	private Response.Listener<JSONObject> activityListener(final int page) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				// A result of "0" means success; any other value shows the server's message and
				// leaves the list unchanged.
				if ("0".equals(response.optString("result"))) {
					try {
						JSONArray passportList = response.optJSONArray("list");
						List<ActivityVo> tempList = new ArrayList<ActivityVo>();
						// A non-empty page is merged. An empty first page clears the list, while
						// an empty later page changes nothing, so curPage stays where it was.
						if (passportList != null && passportList.length() > 0) {
							for (int i = 0; i < passportList.length(); i++) {
								JSONObject visitorObj = passportList.optJSONObject(i);
								ActivityVo activityVo = new ActivityVo();
								activityVo.setActivityId(visitorObj.optString("id"));
								// Marks server records as mode "1" so that initData's cache query
								// finds them after they are saved.
								activityVo.setActivityMode("1");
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
							refreshListUI(page, tempList);
						} else if (page == 1){
							refreshListUI(page, tempList);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					ToastUtils.showToast(getActivity(), response.optString("message"));
				}
			}
		};
	}
	
	@SuppressWarnings("unchecked")
	public void refreshListUI(int page,List<ActivityVo> tempList){
		// A later page is appended only when it directly follows curPage. For example, with
		// curPage 2 a page-3 response is appended and curPage becomes 3; a duplicate page-3
		// response arriving after that is ignored.
		if (page != 1 && page != 0) {
			if (curPage == (page - 1)) {
				curPage = page;
				activityList.addAll(tempList);
			}
		} else {
			curPage = page;
			activityList = tempList;
			// Only an unfiltered first page is cached: old mode "1" rows are deleted, then each
			// new record is saved, and a failure on one save does not stop the others.
			if(AbStrUtil.isEmpty(activityTypeId) || "0".equals(activityTypeId)){
			
				activityList = tempList;
				try {
					DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).delete(ActivityVo.class, WhereBuilder.b("activityMode", "=", "1"));
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				for (int i = 0; tempList != null && i < tempList.size(); i++) {
					try {
						DataBaseHelper.getInstance().getDbUtilsInstance(
								getActivity()).save(tempList.get(i));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				
				
			}
		}
		
		// The adapter is created on the first call and reused after that. The list's own divider
		// is removed because each row draws its own separator.
		if(activityAdapter == null){
			ListView listView = pullToRefreshListView.getRefreshableView();  
			listView.setDivider(null); 
			listView.setDividerHeight(0);
			activityAdapter = new ActivityAdapter(getActivity(), activityList);
			pullToRefreshListView.setAdapter(activityAdapter);
		} else{
			
			activityAdapter.setActivityList(activityList);
			activityAdapter.notifyDataSetChanged();
		}
		
		TextView tv_community_no_activity = (TextView) view.findViewById(R.id.tv_community_no_activity);
		// An empty list hides the list view and shows a message, with different text depending on
		// whether a type filter is active.
		if(activityList ==null || activityList.size() == 0){
			if(!AbStrUtil.isEmpty(activityTypeId) && !"0".equals(activityTypeId)){
				tv_community_no_activity.setText("本小区暂无该活动");
			} else {
				tv_community_no_activity.setText("本小区暂无活动");
			}
			tv_community_no_activity.setVisibility(View.VISIBLE);
			pullToRefreshListView.setVisibility(View.GONE);
		} else{
			view.findViewById(R.id.tv_community_no_activity).setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		parent.getAdapter(); 
		if(activityAdapter ==null){
			return;
		}
		// The position from the refreshable list is one more than the adapter index, so one is
		// subtracted before the lookup.
		Object object = activityAdapter.getItem(position-1);

		if(object ==null || !(object instanceof ActivityVo)){
			return;
		} 
		ActivityVo activityVo = (ActivityVo)object;
		Intent intent = new Intent(getActivity(),ActivityDetailsActivity.class);
		intent.putExtra("activityId", activityVo.getActivityId());
		// Request code 10001 is matched in onActivityResult to reload the list after the detail
		// screen returns.
		startActivityForResult(intent, 10001);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 10001 ){
			// Only an OK result triggers a reload from page 1; other results leave the list as it
			// is.
			if(getActivity().RESULT_OK == resultCode){
				curPage = 1;
				loadActivityList(curPage);
			}
		}
	}
	
}
