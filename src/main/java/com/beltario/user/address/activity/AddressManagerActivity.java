/*
 * Shows the signed-in user's saved addresses for the current community in a pull-to-refresh list.
 * On each resume it fills the list from the local database cache, then asks the shop server. The
 * server's first page replaces the cache, with each row tagged by user phone and community code,
 * and later pages are appended. Tapping a row returns it to the caller when the screen was opened
 * as a picker, or otherwise opens EditAddressActivity. Rows with flag "Y" show a delete icon that
 * posts the row's id. The fields page, isFirst, isPullUpToRefresh and deletePosition connect each
 * request to its response handler.
 */
package com.beltario.user.address.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.address.bean.AddressBean;
import com.beltario.user.address.bean.AddressDetail;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyErrorHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理的页面
 *
 */
public class AddressManagerActivity extends UserVolleyBaseActivity implements OnClickListener{
	private ImageView imgBack;// 返回按钮
	private PullToRefreshListView myListView;
	protected MyListViewAdapter listViewAdapter;

	/**
	 * Read in onCreate, sent as cell_id, and stamped on every cached row together with userPhone.
	 */
	private String smallComCode;
	/**
	 * 1-based page number sent with the next list request; pull-up adds one, and a failed pull-up
	 * takes it back.
	 */
	private int page;
	/**
	 * Taken from the response's pageNum field and compared with page to decide whether pull-up
	 * stays enabled.
	 */
	private int totalpage;
	private String userPhone;
	/**
	 * While true, the next successful list response replaces the list and rewrites the database
	 * cache.
	 */
	private boolean isFirst;
	/**
	 * Index of the row whose delete request was sent; it holds only the most recent tap.
	 */
	private int deletePosition;
	/**
	 * Backing data for the adapter and for item clicks; it is replaced on a first load and
	 * extended by later pages.
	 */
	private List<AddressDetail> addressList;
	private ImageView imgAddAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address_manager);
		
		userPhone = Tools.getValue("registerMobile");
		smallComCode = Tools.getValue("smallCommunityCode");
		// When this extra equals "changeAddress", the screen acts as a picker that hands the
		// chosen address back to its caller.
		changeAddress = getIntent().getStringExtra("changeAddress");
		
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every resume, so coming back from the add or edit screen reloads the list.
			getDataFromDbAndNet();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	// 从数据库和网络获取数据
	private void getDataFromDbAndNet() throws DbException {
		getDataFromDb();
		getDataFromNet();
	}

	// 从数据库获取数据，如果是切换小区，先不获取数据
	private void getDataFromDb() throws DbException{
		// findAll returns every cached row, and only the first row's phone and community are
		// checked.
		addressList = DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(AddressDetail.class);
		if (addressList != null && addressList.size() > 0) {
			String dbUserPhone = addressList.get(0).getUserPhone();
			String dbSmallComCode = addressList.get(0).getSmallComCode();
			//小区没有改变的时候,加载数据库数据
			if( dbUserPhone.equals(userPhone) && dbSmallComCode.equals(smallComCode) ){
				listViewAdapter = new MyListViewAdapter();
		 		myListView.setAdapter(listViewAdapter);
			}
		}
	}

	private String changeAddress;

	// 初始化控件
	private void initView() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(this);

		//增加个人地址
		imgAddAddress = (ImageView) findViewById(R.id.img_add_address);
		imgAddAddress.setOnClickListener(this);

		myListView = (PullToRefreshListView) findViewById(R.id.lV_address);
		myListView.setOnItemClickListener(new OnItemClickListener(){
 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//选择使用这个地址，返回给调用页面
				if("changeAddress".equals(changeAddress)){
					Intent intent = new Intent();
					// The pull-to-refresh header takes position 0 in the inner ListView, so
					// position - 1 is the addressList index.
					intent.putExtra("data",addressList.get(position - 1));
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
					// Rows with flag "N" cannot be edited; only flag "Y" rows get a delete icon in
					// getView.
					if("N".equals(addressList.get(position - 1).flag)){//物业地址，不用去修改
						Toast.makeText(mContext, "此地址是物业地址", 0).show();
						return;
					}
					Intent intent = new Intent(AddressManagerActivity.this,EditAddressActivity.class);
					intent.putExtra("data",addressList.get(position - 1));
					startActivity(intent);
				}
			}
		});
		myListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts over at page 1 with isFirst set, so the response rewrites the
				// cache.
				page = 1;
				totalpage = 0;
				isFirst = true;//判断第一次加载
				getDataFromNet();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The flag lets the error listener undo the increment; for example, if a pull-up
				// from page 2 to 3 fails, page goes back to 2.
				isPullUpToRefresh = true;
				page = page + 1;
				getDataFromNet();
			}
		});
	}

	// 初始化数据
	private void initData() {
		page = 1;
		totalpage = 0;
		isFirst = true;
	}

	// 上拉刷新标记
	private boolean isPullUpToRefresh = false;

	// 从网络获取数据
	private void getDataFromNet() {
		StringBuffer sbf = new StringBuffer();
		// Parameters travel in the POST body built by getAddressdata, not in the query string.
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=user&s=getMyAddress&version=3.0");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),getAddressdata(),
						getAddressResponseListener(), errorListener()));
	}

	// 请求参数
	private JSONObject getAddressdata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("uname", userPhone);
			jsonObject.put("cell_id", smallComCode);
			jsonObject.put("page", String.valueOf(page));
		} catch (Exception ex) {
			ex.printStackTrace();
			// If building the body fails, the request is sent with a null body.
			jsonObject = null;
		}
		return jsonObject;
	}

	// 请求成功
	private Listener<JSONObject> getAddressResponseListener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				upDataListView(response);
			}
		};
	}

	// 请求失败
	@Override
	protected ErrorListener errorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (isPullUpToRefresh) {
					page = page - 1;
					isPullUpToRefresh = false;
				}
				// The refresh spinner is stopped on every error, not only on pull-up errors.
				myListView.onRefreshComplete();
				// 显示错误信息
				String errorInfo = VolleyErrorHelper.getMessage(error,mContext);
				showErrortoast(errorInfo);
			}
		};
	}
	
	// 列表数据更新
	protected void upDataListView(JSONObject response) {
		try {
			myListView.onRefreshComplete();
			// The mode is widened to BOTH on each response, then narrowed to pull-down only once
			// the last page is reached.
			myListView.setMode(Mode.BOTH);
			myListView.setVisibility(View.VISIBLE);
			// A result of "0" carries the list; "1" hides the list and shows the empty-list toast.
			if (response.length() > 0 && "0".equals(response.getString("result"))) {
				if (isFirst) {
					//判断是否有数据
					if (response.getJSONArray("list").length() == 0) {
						showEmptytoast();
					} else {
						// pageNum is parsed from its string form, so it is read the same way
						// whether the server sends a number or a string.
						totalpage = (Integer) Integer.parseInt(response.get("pageNum").toString());
						// For example, with pageNum 3 and page 3, pull-up is turned off.
						if (totalpage <= page) {
							// 当总页数小于等于当前页
							myListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
						} 
						Gson gson = new Gson();
						AddressBean addressData = gson.fromJson(response.toString(), AddressBean.class);
		         		addressList = addressData.list;
		         		//删除数据库数据
						DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(AddressDetail.class);
						for (int i = 0; i < addressList.size(); i++) {
							// These tags are what getDataFromDb compares before it trusts the
							// cache.
							addressList.get(i).setUserPhone(userPhone);
							addressList.get(i).setSmallComCode(smallComCode);
							DataBaseHelper.getInstance().getDbUtilsInstance(mContext).save(addressList.get(i));
						}
		         		listViewAdapter = new MyListViewAdapter();
		 		 		myListView.setAdapter(listViewAdapter);
					}
					isFirst = false;
				} else {
					totalpage = (Integer) Integer.parseInt(response.get("pageNum").toString());
					if (totalpage <= page) {
						// 当总页数小于等于当前页
						myListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
					} 
					Gson gson = new Gson();
					AddressBean addressData = gson.fromJson(response.toString(), AddressBean.class);
					// Later pages are appended in place; a page-1 response outside a first load,
					// such as one from onResume, replaces the list in memory only.
					if(page>1){
						addressList.addAll(addressData.list);
						listViewAdapter.notifyDataSetChanged();
					}else{
						addressList = addressData.list;
		         		listViewAdapter = new MyListViewAdapter();
		 		 		myListView.setAdapter(listViewAdapter);
					}
				}
			} else if ("1".equals(response.getString("result"))) {
				myListView.setVisibility(View.GONE);
				myListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				showEmptytoast();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 没有数据的显示
	private void showEmptytoast() {
		ToastUtils.showToast(mContext, "目前没有地址，请添加");
	}
	
	private class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so the adapter can be attached before any data arrives.
			return addressList == null ? 0 : addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflated views are reused through the ViewHolder stored in the tag, so each view is
			// inflated only once.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(AddressManagerActivity.this, R.layout.item_address_detail, null);
				holder.imgDelete = (ImageView) convertView.findViewById(R.id.img_delete_address);
				holder.name = (TextView) convertView.findViewById(R.id.tx_name);
				holder.phone = (TextView) convertView.findViewById(R.id.tx_telephone);
				holder.address = (TextView) convertView.findViewById(R.id.tx_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(addressList.get(position).name);
			holder.phone.setText(addressList.get(position).mobile);
			// Area and address are joined with no separator.
			holder.address.setText(addressList.get(position).area + addressList.get(position).address);

			//地址可以删除的时候
			if("Y".equals(addressList.get(position).flag)){
				holder.imgDelete.setVisibility(View.VISIBLE);
				// A new listener is set on every bind and captures this row's position.
				holder.imgDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// deleteResponseListener removes this index once the server answers.
						deletePosition = position;
				         
						StringBuffer sbf = new StringBuffer();
						sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=user&s=getMyAddress&version=3.0");
						
						try {
							// The body carries only the id; JSONObjectUtil.put is declared to
							// throw JSONException, hence the catch.
							executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), new JSONObjectUtil().put("id",addressList.get(position).id),
											deleteResponseListener(), errorListener()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				holder.imgDelete.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	
	//删除列表返回时候的监听器
	private Listener<JSONObject> deleteResponseListener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The row is removed from memory only when the result is "0"; the database
					// cache is left as it is.
					if("0".equals(response.getString("result"))){
						addressList.remove(deletePosition);
						listViewAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
	}

	/**
	 * Caches the row's child views so getView avoids calling findViewById on recycled views.
	 */
	private static class ViewHolder {
		TextView name;
		TextView phone;
		TextView address;
		ImageView imgDelete;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回点击事件
		case R.id.img_back:
			finish();
			break;
		// 添加地址点击事件
		case R.id.img_add_address:
			// In picker mode, the add screen is started for a result with request code 9999 and a
			// useAddress extra.
			if("changeAddress".equals(changeAddress)){
				Intent changeintent = new Intent(AddressManagerActivity.this,
						AddAddressActicity.class);
				changeintent.putExtra("useAddress", "useAddress");
				startActivityForResult(changeintent, 9999);
			}else{
				Intent intent = new Intent(AddressManagerActivity.this,
							AddAddressActicity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for code 9999 that carries data is passed back as "data" and closes this
		// screen; resultCode is not checked.
		if (requestCode == 9999 && data != null) {
			Intent intent = new Intent();
			intent.putExtra("data", data.getSerializableExtra("data"));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
