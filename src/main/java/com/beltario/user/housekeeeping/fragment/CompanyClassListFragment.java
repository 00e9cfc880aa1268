/*
 * Shows a paged, pull-to-refresh list of housekeeping staff for one category of one shop, which a
 * search key can narrow. Each onCreateView resets the paging state and wires the list listeners.
 * It then shows any cached JSON for the category before it POSTs a request for the current page.
 * processData parses the cached JSON and every network response. The first successful non-empty
 * page replaces the list and is cached; later pages are either appended or replace the list,
 * depending on page and currentPager. Pull-down resets paging to page 1, pull-up increments page,
 * and a failed request rolls page back; tapping a row opens the detail screen with the person's
 * id.
 */
package com.beltario.user.housekeeeping.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.housekeeeping.activity.HousekeepingDetailActivity;
import com.base.common.utils.sharedpreferences.SharedPreferencesUtil;
import com.beltario.user.housekeeeping.bean.HouseCompanyListBean;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *		家政公司 按类别的人员列表
 */
public class CompanyClassListFragment extends UserVolleyBaseFragment {
	/**
	 * Inflated only once and reused across onCreateView calls.
	 */
	private View view;
	private LayoutInflater inflater;
	private TextView txEmptyMessage;
	private PullToRefreshListView myListView;
	private MyListViewAdapter listViewAdapter;
	/**
	 * The adapter reads this field directly, so replacing it must be followed by a new adapter or
	 * a notify call.
	 */
	private List<HouseCompanyListBean.PersonData> personList;

	private int page = 1;// 页数
	private int totalpage = 0;// 网络请求总页数
	/**
	 * Highest page already shown. When page moves past it, the response is appended; otherwise the
	 * response replaces the list.
	 */
	private int currentPager = 1;// 当前加载页页码

	private String catid;//类别id

	/**
	 * While true, the next successful response is treated as an initial load: it replaces the list
	 * and writes the cache.
	 */
	private boolean isFirst = true;
	/**
	 * Set by pull-up so the error listener knows to undo its page++; the success listener clears
	 * it.
	 */
	private boolean isPullUpToRefresh = false;
	private String shopid;//商家id
	private String searchKey;//输入的检索字符
	public CompanyClassListFragment() {
		this("", "", "");
	}

	public CompanyClassListFragment(String catid,String shopid,
			String searchKey) {
		this.catid = catid;
		this.shopid = shopid;
		this.searchKey = searchKey;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_house_keeping, null);
		}
		// A reused view may still be attached to an earlier container, and Android refuses to add
		// a child that already has a parent, so it is detached here first.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		// Paging must be reset before getData, because the cached page is processed with isFirst
		// already true.
		initData();
		initView();
		getData();
		return view;
	}
	
	/**
	 * Only stores the key; it takes effect in the body of the next getDataFromNet request.
	 */
	public void setSearchKey(String theSearchKey){
		this.searchKey = theSearchKey;
	}

	// 获取数据的方法
	public void getData() {
		// 从缓存中取出数据展示
		getDataFromCache();
		// 从网络上获取最新数据
		getDataFromNet();
	}

	/**
	 * The cache key is the prefix "housecompany" plus catid alone, so the shop and search key do
	 * not take part in it.
	 */
	private void getDataFromCache() {
		// 获取缓存中的数据
		String jsonData = SharedPreferencesUtil.getString(getActivity(),
				"housecompany" + catid, null);
		if (!TextUtils.isEmpty(jsonData)) {
			processData(jsonData);
		}
	}

	private void initData() {
		personList = new ArrayList<HouseCompanyListBean.PersonData>();
		page = 1;
		totalpage = 0;// 网络请求总页数
		currentPager = 1;// 当前加载页页码
		isFirst = true;
	}

	private void initView() {
		txEmptyMessage = (TextView) view.findViewById(R.id.tx_empty_message);
		myListView = (PullToRefreshListView) view
				.findViewById(R.id.listview_housekeeping);
		 // Index 0 of the pull-to-refresh list is its header row, hence position - 1 into
		 // personList.
		 myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带有下拉头，位置需减一
				HouseCompanyListBean.PersonData data = personList.get(position - 1);
				// 跳转
				Intent intent = new Intent(getActivity(),
						HousekeepingDetailActivity.class);
				intent.putExtra("personId", personList.get(position - 1).id);
				startActivity(intent);

			}
		});
		myListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Returns to first-load state, so the page-1 response replaces the list
						// and rewrites the cache.
						page = 1;
						totalpage = 0;// 网络请求总页数
						currentPager = 1;// 当前加载页页码
						isFirst = true;

						getDataFromNet();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPullUpToRefresh = true;
						// For example, after page 1 has loaded, pull-up requests page 2, which
						// processData then appends.
						page++;

						getDataFromNet();
					}

				});
	}


	// 从服务器上获取数据
	public void getDataFromNet() {

		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=houseservice&s=house_shop_pro&version=3.0");

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, sbf.toString(), getCommtidata(),
				CommitResponseListener(), errorListener());

		executeRequest(jsonObjectRequest);
	}
	
	/**
	 * All values are sent as strings. If any put throws, null is returned instead of a partial
	 * body.
	 */
	private JSONObject getCommtidata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("page", String.valueOf(page)); 
			jsonObject.put("shopCode", shopid); 
			jsonObject.put("class_id", catid); 
			jsonObject.put("keywords", searchKey);//输入的检索字符
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	private Response.Listener<JSONObject> CommitResponseListener(){
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				// Cleared before parsing so a later unrelated error cannot decrement page.
				isPullUpToRefresh = false;
				processData(jsonobject.toString());

			}
		};
	}

	// 解析数据的方法
	protected void processData(String jsonstr) {

		try {
			Gson gson = new Gson();
			HouseCompanyListBean personData = gson.fromJson(jsonstr,
					HouseCompanyListBean.class);
			// The refresh spinner is stopped and both pull directions are enabled first. Mode is
			// narrowed to pull-down only when the last page is reached, e.g. total_pages 3 with
			// page 3.
			myListView.onRefreshComplete();
			myListView.setMode(PullToRefreshBase.Mode.BOTH);

			// A result other than "0" or "1" changes nothing beyond stopping the refresh and
			// restoring the mode.
			if ("0".equals(personData.result)) {
				if (isFirst) {
					// 初始化ListView数据
					if (personData.product_list.size() == 0) {
						myListView.setVisibility(View.GONE);
					} else {
						myListView.setVisibility(View.VISIBLE);
						totalpage = personData.total_pages;
						if (totalpage <= page) {
							myListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						}
						personList = personData.product_list;
						listViewAdapter = new MyListViewAdapter();
						myListView.setAdapter(listViewAdapter);
						// Only this first-load branch writes the cache, so appended pages are
						// never cached.
						SharedPreferencesUtil.saveString(getActivity(),
								"housecompany" + catid, jsonstr);
					}
					// Cleared even when the page was empty, so the next response takes the
					// append-or-replace path.
					isFirst = false;
				} else {
					if (personData.product_list.size() == 0) {
						myListView.setVisibility(View.GONE);
					} else {
						myListView.setVisibility(View.VISIBLE);
						totalpage = personData.total_pages;
						if (totalpage <= page) {
							myListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						}
						// Example: currentPager 1, pull-up sets page 2, so page > currentPager,
						// the rows are appended and currentPager becomes 2. When the cache filled
						// the list and the network page 1 arrives, page equals currentPager and
						// the list is replaced.
						if (page > currentPager) {
							currentPager++;
							personList.addAll(personData.product_list);
							listViewAdapter.notifyDataSetChanged();
						} else {
							personList = personData.product_list;
							listViewAdapter = new MyListViewAdapter();
							myListView.setAdapter(listViewAdapter);
						}

					}

					
				}
			} else if ("1".equals(personData.result)) {
				// 获取数据失败 显示提示信息
				myListView.setVisibility(View.GONE);
				Toast.makeText(getActivity(), personData.message,
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			myListView.setVisibility(View.GONE);

		}
	}

	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Undoes the pull-up increment so the next pull asks for the same page. For
				// example, a failure on page 3 returns page to 2.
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

	class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows as zero rows instead of throwing.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored in their tag.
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
			// The age string from the server gets the 岁 suffix appended.
			holder.age.setText(personList.get(position).age + "岁");
			holder.place.setText(personList.get(position).area); // 地址
			holder.price.setText(personList.get(position).price); // 月薪
			holder.workTime.setText(personList.get(position).worktime);// 工作时间
			PictureHelper.showPictureWithRectangular(holder.itemImage,
					personList.get(position).pic);
			return convertView;
		}
	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView itemImage;
		TextView name;// 姓名
		TextView price;// 价格 月薪
		TextView age;// 年龄
		TextView place;// 所属地点
		TextView workTime;// 工作时间
	}

}
