/*
 * A fragment that shows a paged list of housekeeping workers for one category (catid), filtered by
 * city and by the selector fields. onCreateView resets the paging state, wires the pull-to-refresh
 * list, and then calls getData. getData first shows rows cached in the local database for this
 * catid, then POSTs a page request. processData parses the JSON reply with Gson. A first-page
 * reply replaces the list and rewrites the cache for the category, and a pull-up reply appends to
 * the list. The fields page, isFirst and isPullUpToRefresh are shared between the refresh
 * listeners, the success handler and the error handler, and they decide how each reply is applied.
 */
package com.beltario.user.housekeeeping.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.housekeeeping.activity.HousekeepingDetailActivity;
import com.beltario.user.housekeeeping.bean.PersonItemBean;
import com.beltario.user.housekeeeping.bean.PersonListData;
import com.beltario.user.housekeeeping.bean.SelectorBean;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.linphone.mediastream.Log;

public class HouseKeepingClassFragment extends UserVolleyBaseFragment {

	/**
	 * The adapter reads the personList field directly, so replacing that list needs a new adapter,
	 * while appending to it needs notifyDataSetChanged.
	 */
	private MyListViewAdapter listViewAdapter;
	private PullToRefreshListView myListView;
	private List<PersonListData> personList;
	private LayoutInflater inflater;
	private View view;
	private TextView txEmptyMessage;
	/**
	 * The page number sent in the request body; a pull-up increments it, and a failed pull-up
	 * decrements it back.
	 */
	private int page = 1;
	/**
	 * Taken from the server's total_pages; once it is less than or equal to page, pulling up is
	 * turned off.
	 */
	private int totalpage = 0;
	private int currentPager = 1;
	/**
	 * Stays true until the first successful reply of a refresh cycle; while true, a reply replaces
	 * the list and rewrites the cached rows.
	 */
	private boolean isFirst = true;
	/**
	 * Set by a pull-up and cleared when that reply is appended or fails, so that processData
	 * appends instead of replacing.
	 */
	private boolean isPullUpToRefresh = false;
	/**
	 * 类型id
	 */
	private String catid;
	/**
	 * Sent as city_id, separately from the cityid field of selectorInfo.
	 */
	private String cityid;
	private SelectorBean selectorInfo;
 
	/**
	 * With no arguments, the category, city and all five selector fields are empty strings.
	 */
	public HouseKeepingClassFragment() {
		this("", "", new SelectorBean("", "", "", "", ""));
	}

	public HouseKeepingClassFragment(String catid_param, String cityid, SelectorBean selectorInfo) {
		this.catid = catid_param;
		this.cityid = cityid;
		this.selectorInfo = selectorInfo;
	}

	/**
	 * Only stores the new values; they take effect on the next request, for example through
	 * getData.
	 */
	public void setCityIdAndSelectorBean(String cityId,SelectorBean selectorInfo){
		this.cityid = cityId;
		this.selectorInfo = selectorInfo;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflated view is kept across onCreateView calls, so it must be detached from its old
		// parent before it is returned; a view that still has a parent cannot be added to a new
		// one.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_house_keeping, null);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		// initData must run first, because getDataFromCache and processData write to personList,
		// and initView must run before getData because both fetch methods use myListView.
		initData();
		initView();
		getData();
		return view;
	}

	/**
	 * 
	 * 直接调用的方法
	 */
	public void getData() {
		// The cached rows give something to show while the request is pending; the reply then
		// replaces them, because isFirst is true.
		getDataFromCache();
		getDataFromNet();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 
	 * 从本地数据库中获取家政数据
	 */
	private void getDataFromCache() {
		List<PersonListData> findAllList = null;
		try {
			findAllList = DataBaseHelper.getInstance()
					.getDbUtilsInstance(getActivity())
					.findAll(PersonListData.class);
		} catch (DbException e) {

			e.printStackTrace();
		}
		// The table holds rows for every category, so only rows whose catid matches are kept; an
		// empty or failed read leaves the list untouched.
		if (findAllList != null && findAllList.size() > 0) {
			personList.removeAll(personList);
			for (int i = 0; i < findAllList.size(); i++) {
				if (catid.equals(findAllList.get(i).getCatid())) {
					personList.add(findAllList.get(i));
				}
			}
			listViewAdapter = new MyListViewAdapter();
			myListView.setAdapter(listViewAdapter);
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		personList = new ArrayList<PersonListData>();
		page = 1;
		totalpage = 0;
		currentPager = 1;
		isFirst = true;
	}

	/**
	 * 
	 * 初始化view，ListView添加监听事件，item点击的监听
	 */
	private void initView() {
		txEmptyMessage = (TextView) view.findViewById(R.id.tx_empty_message);
		myListView = (PullToRefreshListView) view
				.findViewById(R.id.listview_housekeeping);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// List positions here are one ahead of personList indexes, so position 1 maps to
				// index 0.
				PersonListData data = personList.get((int) (position - 1));
				Intent intent = new Intent(getActivity(),
						HousekeepingDetailActivity.class);
				intent.putExtra("personId", personList.get(position - 1).id);
				startActivity(intent);
			}
		});
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Resetting to page 1 with isFirst set makes the reply replace the list and the
				// cache, as on first load.
				page = 1;
				totalpage = 0;
				currentPager = 1;
				isFirst = true;
				getDataFromNet();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isPullUpToRefresh = true;
				page = page + 1;
				getDataFromNet();
			}

		});
	}

	/**
	 * 
	 * 从网络服务器获取数据
	 */
	public void getDataFromNet() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl())
				.append(":")
				.append(UrlConstants.getShopServerPort())
				.append(
						"/appInterface.php?m=houseservice&s=service_list_shop&version=3.0");
		// The body comes from getCommtidata, and the listeners route the reply to processData or
		// to the error handler; executeRequest comes from the base fragment.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getCommtidata(), CommitResponseListener(),
				errorListener());
		executeRequest(request);
	}

	/**
	 * 上传到服务器的数据
	 * 
	 * @return
	 */
	private JSONObject getCommtidata() {
		// page is sent as a string, for example "2" after one pull-up. If any put throws, the
		// method returns null instead of a partial body.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("page", String.valueOf(page));
			jsonObject.put("action", "service");
			jsonObject.put("city_id", cityid);
			jsonObject.put("catid", catid);
			jsonObject.put("provinceid", selectorInfo.getProvinceid());
			jsonObject.put("cityid", selectorInfo.getCityid());
			jsonObject.put("areaid", selectorInfo.getAreaid());
			jsonObject.put("age", selectorInfo.getAge());
			jsonObject.put("worktime", selectorInfo.getWorktime());
			jsonObject.put("smallcommunitycode",Tools.getValue("smallCommunityCode"));
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 
	 * 返回的数据获取成功后的监听
	 * 
	 * @return
	 */
	private Response.Listener<JSONObject> CommitResponseListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// The reply is turned back into a string so that Gson can map it onto
				// PersonItemBean.
				processData(jsonobject.toString());
			}
		};
	}

	/**
	 * 
	 * 返回的数据进行解析
	 * 
	 * @param jsonstr
	 */
	protected void processData(String jsonstr) {
		try {

			Gson gson = new Gson();
			PersonItemBean personData = gson.fromJson(jsonstr,
					PersonItemBean.class);
			// The refresh indicator is ended and the mode reset to BOTH on every parsed reply. For
			// example, with total_pages "3" and page 3, 3 <= 3 narrows the mode to pull-down only.
			myListView.onRefreshComplete();
			myListView.setMode(PullToRefreshBase.Mode.BOTH);
			// "0" means success and "1" shows the server's message and hides the list; any other
			// result leaves the list as it was.
			if ("0".equals(personData.result)) {
				if (isFirst) {
					if (personData == null || personData.list == null
							|| personData.list.size() == 0) {
						myListView.setVisibility(View.GONE);
					} else {
						myListView.setVisibility(View.VISIBLE);
						totalpage = Integer.parseInt(personData.total_pages
								.toString());
						if (totalpage <= page) {
							myListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						}
						personList = personData.list;
						listViewAdapter = new MyListViewAdapter();
						myListView.setAdapter(listViewAdapter);

						// When any cached row matches catid, the delete removes every row of this
						// category; the new rows are then saved in their place.
						List<PersonListData> findAllList = DataBaseHelper
								.getInstance()
								.getDbUtilsInstance(getActivity())
								.findAll(PersonListData.class);
						if (findAllList != null && findAllList.size() > 0)
							for (int i = 0; i < findAllList.size(); i++) {
								if (findAllList.get(i).getCatid().equals(catid)) {
									DataBaseHelper
											.getInstance()
											.getDbUtilsInstance(getActivity())
											.delete(
													PersonListData.class,
													WhereBuilder.b("catid", "=",
															catid));
								}

							}
						// Each row is stamped with catid before it is saved, so that
						// getDataFromCache can filter by it later.
						for (int i = 0; i < personList.size(); i++) {
							personList.get(i).setCatid(catid);
							DataBaseHelper.getInstance()
									.getDbUtilsInstance(getActivity()).save(
											personList.get(i));
						}
					}
					// This is cleared even after an empty reply, so later replies take the paging
					// branch until a pull-down resets it.
					isFirst = false;
				} else {
					if (personData.list == null || personData.list.size() == 0) {
						myListView.setVisibility(View.GONE);
					} else {
						myListView.setVisibility(View.VISIBLE);
						totalpage = Integer.parseInt(personData.total_pages
								.toString());
						if (totalpage <= page) {
							myListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						}
						// An appended page keeps the current adapter and only notifies it; any
						// other reply in this branch swaps in the new list with a new adapter.
						if (isPullUpToRefresh) {
							isPullUpToRefresh = false;
							currentPager++;
							personList.addAll(personData.list);
							listViewAdapter.notifyDataSetChanged();
						} else {
							personList = personData.list;
							listViewAdapter = new MyListViewAdapter();
							myListView.setAdapter(listViewAdapter);
						}
					}
				}
			} else if ("1".equals(personData.result)) {

				myListView.setVisibility(View.GONE);

				Toast.makeText(getActivity(), personData.message,
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			Log.e(e);
			e.printStackTrace();
			myListView.setVisibility(View.GONE);

		}
	}

	/**
	 * 
	 * 连接服务器获取数据失败之后的监听
	 * 
	 * @return
	 */
	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// This undoes the increment from onPullUpToRefresh, so the next pull-up asks for
				// the same page again.
				if (isPullUpToRefresh) {
					page--;
					isPullUpToRefresh = false;
				}
				myListView.onRefreshComplete();
				showErrortoast();
				dismissdialog();
			}
		};

	}

	/**
	 * getCount returns 0 when personList is null; every row is read live from personList at bind
	 * time.
	 */
	class MyListViewAdapter extends BaseAdapter {
		ViewHolder holder;

		@Override
		public int getCount() {
			return personList == null ? 0 : personList.size();
		}

		@Override
		public Object getItem(int position) {
			return personList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated once and its child views are stored as the tag; a recycled row
			// gets them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_listview_housekeeping, null);
				holder.itemImage = (ImageView) convertView
						.findViewById(R.id.img_item);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.age = (TextView) convertView.findViewById(R.id.tv_age);
				holder.place = (TextView) convertView
						.findViewById(R.id.tv_place);
				holder.workTime = (TextView) convertView
						.findViewById(R.id.tv_work_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(personList.get(position).name);
			// The age is shown with a "岁" suffix, for example 35 becomes "35岁".
			holder.age.setText(new StringBuilder(String.valueOf(personList.get(position).age)).append("岁").toString());
			holder.place.setText(personList.get(position).area);
			holder.price.setText(personList.get(position).price);
			holder.workTime.setText(personList.get(position).worktime);
			PictureHelper.showPictureWithSquare(holder.itemImage,
					personList.get(position).pic);
			return convertView;
		}

	}

	/**
	 * Holds a row's child views so that binding a recycled row skips findViewById.
	 */
	class ViewHolder {
		ImageView itemImage;
		TextView name;
		TextView price;
		TextView age;
		TextView place;
		TextView workTime;

	}
}
