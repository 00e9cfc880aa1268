/*
 * Shows the user's authorization applications in a pull-to-refresh list, first from rows cached in
 * the local database and then page by page from the server. initViewAndData must run after
 * onCreateView has inflated the view: it fills the list from the database through initDbData and
 * then posts the page-1 request. Each response reaches processResponseData, which replaces the
 * rows on page 1, appends them on later pages, rewrites the cache from page-1 rows only, and
 * installs the click and pull-up listeners. The response handler and the pull-up listener share
 * anthorizationpage, isFirst, the row list and the adapter.
 */
package com.beltario.user.invitation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.invitation.activity.ViewMyApplyAuthorizationActivity;
import com.beltario.user.invitation.adapter.MyApplyAnthorizationAdapter;
import com.beltario.user.invitation.vo.MyApplyAnthorizationBean;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我申请的开门验证
 */
public class MyApplyAnthorizationFragment extends UserVolleyBaseFragment {
	/**
	 * 每次加载的条数
	 */
	private int pageSize = 10;
	/**
	 * 当前页码
	 */
	private int anthorizationpage = 1;
	/**
	 * 是否第一次刷新 默认为true
	 */
	private boolean isFirst = true;
	/**
	 * Holds the sample response that initTestData builds.
	 */
	JSONObject jsonobject;
	/**
	 * 我申请的开门验证数据列表
	 */
	private List<Map<String, Object>> myApplyAnthorizationList;
	private PullToRefreshListView myApplyAnthoriListView;
	private MyApplyAnthorizationAdapter myanthorizationadapter;
	/**
	 * Inflated once and kept, so later onCreateView calls return the same view with its list
	 * contents.
	 */
	private View view;
	/**
	 * initDbData filters cached rows by this id, and processResponseData stamps it on each bean it
	 * saves.
	 */
	private String userId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view is reused across calls, and adding a view that still has a parent throws, so it
		// is first detached from any earlier parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_apply_anthorization,
					null);
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return view;
	}

	/**
	 * Must run after onCreateView because it looks up the list inside view. userId is read before
	 * initDbData because the cache query filters by it, and the cache fills the list before the
	 * request so rows show while page 1 loads.
	 */
	public void initViewAndData() {
		myApplyAnthoriListView = (PullToRefreshListView) view
				.findViewById(R.id.list_my_apply_list);
		myApplyAnthorizationList = new ArrayList<Map<String, Object>>();
		userId = Tools.getValue("userId");
		initDbData();
		
		pageSize = 10;
		anthorizationpage = 1;
		initanthorizationdata(anthorizationpage);
	}
	/**
	 * Builds the endpoint from the server URL and port and posts the page parameters. Success goes
	 * to processResponseData through anthorizationResponseListener, and failure goes to the base
	 * class errorListener.
	 */
	private void initanthorizationdata(int page) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
			.append("/mobileInterface/authorize/userApplyAuthorize/list");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST,sbf.toString(),
				getanthorizationlistparams(page),
				anthorizationResponseListener(), errorListener());
		executeRequest(jsonObjectRequest);
	}
	/**
	 * 我申请的开门验证参数
	 * @param page 页码
	 * @return
	 */
	private JSONObject getanthorizationlistparams(int page) {
		// Sends the stored registered mobile number, the page index and pageSize, all as strings,
		// and also refreshes userId from storage. If building fails the method returns null, and
		// the request is then posted without a body.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {	
			userId = Tools.getValue("userId");
			//手机号
			jsonObject.put("mobileNumber", String.valueOf(Tools.getValue("registerMobile")));
			jsonObject.put("pageIndex", String.valueOf(page));//第几页
			jsonObject.put("pageSize",  String.valueOf(pageSize));//每页的条数
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	/**
	 * Builds a fixed three-row response in jsonobject, with a result of "0", a total and a list
	 * array.
	 */
	private void initTestData() {
		try {
			jsonobject = new JSONObject();
			jsonobject.put("result", "0");
			jsonobject.put("totalNumber", "3");
			JSONArray jsonArray = new JSONArray();
			JSONObject jsono1 =new JSONObject();
			jsono1.put("id", "1");
			jsono1.put("authorizeAddress", "镜湖花园1期1单1号");
			jsono1.put("resodemtName", "张三");
			jsono1.put("createTime", "2015-01-01 11:10");
			JSONObject jsono2 =new JSONObject();
			jsono2.put("id", "2");
			jsono2.put("authorizeAddress", "镜湖花园2期2单2号");
			jsono2.put("resodemtName", "张四");
			jsono2.put("createTime", "2015-01-01 11:10");
			JSONObject jsono3 =new JSONObject();
			jsono3.put("id", "3");
			jsono3.put("authorizeAddress", "镜湖花园3期4单4号");
			jsono3.put("resodemtName", "张五");
			jsono3.put("createTime", "2015-01-01 11:10");
			jsonArray.put(0, jsono1);
			jsonArray.put(1, jsono2);
			jsonArray.put(2, jsono3);
			jsonobject.put("list", jsonArray);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 处理返回的JSON数据
	 * @param jsonobject
	 */
	private void processResponseData(JSONObject jsonobject) {
		// The row handling runs only when result is "0". Any other result, a missing key or a
		// parse failure falls through to the two calls at the end, which stop the refresh
		// animation and close the dialog for every response.
		try {
			if (jsonobject.has("result") && ("0").equals(jsonobject.getString("result"))) {
				// Page 1 starts a fresh row list, so rows already loaded from the cache are not
				// shown twice.
				if(anthorizationpage == 1)
					myApplyAnthorizationList = new ArrayList<Map<String, Object>>();
				myApplyAnthoriListView.setVisibility(View.VISIBLE);
				myApplyAnthoriListView.onRefreshComplete();
				// Pull-up is switched on by default and then switched off below once no rows
				// remain.
				myApplyAnthoriListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				if (jsonobject.length() > 0) {
					try {
						int count = Integer.parseInt(jsonobject.get("count").toString());
						// The total is compared with the page number times 10, not with pageSize.
						// For example, a count of 25 keeps pull-up on after page 1 (10) and page 2
						// (20), and turns it off after page 3 (30).
						if(count <= anthorizationpage * 10){
							myApplyAnthoriListView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
						JSONArray jsonarr = jsonobject.getJSONArray("list");
						if (jsonarr.length() != 0) {
							// Page 1 deletes every cached bean row, with no user filter, and the
							// loop then saves the fresh rows. Later pages are shown but never
							// saved, so the cache holds at most the first page.
							if(anthorizationpage == 1){
								// 清空本地保存的申请记录
				    			DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(MyApplyAnthorizationBean.class);
				    		}
							myApplyAnthoriListView.setVisibility(View.VISIBLE);
							for(int i = 0; i < jsonarr.length(); i++){
								MyApplyAnthorizationBean myApplyAnthorizationBean = new MyApplyAnthorizationBean();
								myApplyAnthorizationBean.setUserId(userId);
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject jsonObj = jsonarr.getJSONObject(i);
								// Every key of the row is copied into the map as a string, so the
								// adapter sees all server fields. The bean takes only eight known
								// keys, and only on page 1.
								Iterator<String> it = jsonObj.keys();
								while (it.hasNext()) {
									String key = it.next();
									String value = jsonObj.getString(key);
									map.put(key, value);
									if(anthorizationpage == 1){
										if("id".equals(key))
											myApplyAnthorizationBean.setId(value);
										if("applyUserName".equals(key))
											myApplyAnthorizationBean.setApplyUserName(value);
										if("applyUserPhone".equals(key))
											myApplyAnthorizationBean.setApplyUserPhone(value);
										if("residentName".equals(key))
											myApplyAnthorizationBean.setResidentName(value);
										if("residentMobileNumber".equals(key))
											myApplyAnthorizationBean.setResidentMobileNumber(value);
										if("authorizeAddress".equals(key))
											myApplyAnthorizationBean.setAuthorizeAddress(value);
										if("applyDesc".equals(key))
											myApplyAnthorizationBean.setApplyDesc(value);
										if("createTime".equals(key))
											myApplyAnthorizationBean.setCreateTime(value);
									}
			                    }
								if(anthorizationpage == 1)
									DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(myApplyAnthorizationBean);
								myApplyAnthorizationList.add(map);
							}
							// isFirst stays true until the first pull-up, so page 1 always gets a
							// new adapter that replaces the one initDbData set. Later pages reuse
							// that adapter and only notify it.
							if(!isFirst && myanthorizationadapter != null){
								myanthorizationadapter.setlist(myApplyAnthorizationList);
								myanthorizationadapter.notifyDataSetChanged();
							}else{
								myanthorizationadapter = new MyApplyAnthorizationAdapter(getActivity(), myApplyAnthorizationList);
								myApplyAnthoriListView.setAdapter(myanthorizationadapter);
							}
							myApplyAnthoriListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									// The position is lowered by one because the pull-to-refresh
									// list counts its header row. The row's "id" is then passed to
									// the detail activity.
									String id = myApplyAnthorizationList.get(arg2-1).get("id").toString();
									Intent intent = new Intent(getActivity(),ViewMyApplyAuthorizationActivity.class);
									intent.putExtra("id", id);
									startActivity(intent);
								}
								
							});
							// Pull-down does nothing and pull-up asks for the next page. Both
							// listeners are set again on every response whose list is not empty.
							myApplyAnthoriListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

								@Override
								public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
								}
								@Override
								public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
									// The first pull-up from page 1 also clears isFirst. The
									// request is asynchronous, so the flag is already false when
									// page 2 arrives and that page is appended to the existing
									// adapter. For example, with a count of 15, page 1 moves to
									// page 2, and then 20 < 15 fails, so no further request is
									// sent.
									if(count > 10 && anthorizationpage == 1){
										anthorizationpage += 1;
										initanthorizationdata(anthorizationpage);
										isFirst = false;
									}else if(anthorizationpage * 10 < count){
										anthorizationpage += 1;
										initanthorizationdata(anthorizationpage);
									}
								}
							});
						}else{
							// An empty list array hides the list view.
							myApplyAnthoriListView.setVisibility(View.GONE);
						}
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					if (jsonobject.has("message")){
						Toast.makeText(getActivity(), jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
					}
					dismissdialog();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		myApplyAnthoriListView.onRefreshComplete();
		dismissdialog();
	}
	/**
	 * Sets an adapter on the current row list, then loads the cached beans for userId and turns
	 * each into a map with the same eight keys the server rows use. This gives the adapter and the
	 * click handler a single row shape. A DbException leaves applyList null and the list
	 * unchanged.
	 */
	private void initDbData() {
		myanthorizationadapter = new MyApplyAnthorizationAdapter(
				getActivity(), myApplyAnthorizationList);
		myApplyAnthoriListView.setAdapter(myanthorizationadapter);
		List<MyApplyAnthorizationBean> applyList = null;
		// 从数据库中找到当前登录账号的申请记录
		try {
			applyList = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity())
					.findAll(Selector.from(MyApplyAnthorizationBean.class).where(WhereBuilder.b("userId", "=", userId)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (applyList != null) {
			for (MyApplyAnthorizationBean myApplyAnthorizationBean : applyList) {
				// 拼装list的map
				Map<String, Object> map = new HashMap<String, Object>();
				String id = myApplyAnthorizationBean.getId();
				String applyUserName = myApplyAnthorizationBean.getApplyUserName();
				String applyUserPhone = myApplyAnthorizationBean.getApplyUserPhone();
				String residentName = myApplyAnthorizationBean.getResidentName();
				String residentMobileNumber = myApplyAnthorizationBean.getResidentMobileNumber();
				String authorizeAddress = myApplyAnthorizationBean.getAuthorizeAddress();
				String applyDesc = myApplyAnthorizationBean.getApplyDesc();
				String createTime = myApplyAnthorizationBean.getCreateTime();
				map.put("id", id);
				map.put("applyUserName", applyUserName);
				map.put("applyUserPhone", applyUserPhone);
				map.put("residentName", residentName);
				map.put("residentMobileNumber", residentMobileNumber);
				map.put("authorizeAddress", authorizeAddress);
				map.put("applyDesc", applyDesc);
				map.put("createTime", createTime);
				// 将map放入list中
				myApplyAnthorizationList.add(map);
			}
		}
		myanthorizationadapter.setlist(myApplyAnthorizationList);
		myanthorizationadapter.notifyDataSetChanged();
	}
	/**
	 * 开门列表返回地方法
	 * 
	 * @return
	 */
	private Response.Listener<JSONObject> anthorizationResponseListener() {
		// Passes each successful response to processResponseData.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				processResponseData(jsonobject);
			}
		};
	}
}
