/*
 * Lists the user's registered properties from the server and lets the user switch the active
 * property by tapping a row. Loading posts the userId to myRoom/list, and processData turns each
 * returned object into a string map that PropertyAdapter draws, marking the row whose newRoomCode
 * equals the stored roomCode. A tap copies that row's fields into the pending selection fields and
 * posts them to saveRoom. On success, cached tables for the old community are deleted, the new
 * selection is saved through Tools, the app menu for the new community is fetched, and the
 * activity exits.
 */
package com.beltario.user.property.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.bill.vo.BillMainBean;
import com.beltario.user.common.GsonUtil;
import com.beltario.user.common.vo.BaseDto;
import com.beltario.user.fastdelivery.vo.GoodsCartVo;
import com.beltario.user.integral.vo.IntegralDetailListBean;
import com.beltario.user.integral.vo.IntegralExchangeBean;
import com.beltario.user.integral.vo.MyIntegralMainBean;
import com.beltario.user.myactivity.vo.ActivityVo;
import com.beltario.user.passport.vo.DeliveryPassportVo;
import com.beltario.user.passport.vo.VisitorPassportVo;
import com.beltario.user.sweetcircle.data.MySweetCircleBean;
import com.beltario.user.sweetcircle.data.SweetCircleBean;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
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
 * 我的房产
 */

public class MyPropertyActivity extends UserVolleyBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	PullToRefreshListView mListView_my_property;
	ImageView img_back;
	PropertyAdapter mAdaper_property;
	/**
	 * One map per property returned by the server, keyed by the JSON field names; the adapter
	 * reads it and onItemClick indexes it.
	 */
	List<Map<String, String>> mlist;
	LinearLayout tx_message;
	/**
	 * Room code that was active when the screen was created, used only to pick which row gets the
	 * green check mark.
	 */
	String houseNo = "";
	TextView addhouse;
	/**
	 * These six fields hold the tapped row until saveRoom answers; they are written to Tools only
	 * after a "0" result.
	 */
	String smallCommunityCode = "";
	String roomCode = "";
	String userType = "";
	String smallCommunityName = "";
	String roomName = "";
	String token = "";
    
	private long firstMillis = 0; // 上次请求数据的时点
	private long timeLong = 600; // 判断是否刷新的时间间隔值600=0.6s
	TextView addHouseTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_property);
		// 当前房号
		houseNo = Tools.getValue("roomCode");
		// firstMillis starts at 0 for each new instance, so on a device up for 1,000,000 ms the
		// difference is far above 600 and data is fetched.
		long secondMillis = SystemClock.uptimeMillis();
		long value = secondMillis - firstMillis;
		// 初始化页面
		InitViews();
		if (value > timeLong) {
			firstMillis = secondMillis;
			// 获取数据
			getData();
		}
	}

	/**
	 * 通过网络获取数据
	 */
	private void getData() {
		if (NetWorkUtils.isConnect(mContext)) {
			initMyDta();// 初始化数据
		}
	}

	/**
	 * 获取资源id
	 * 
	 */
	private void InitViews() {
		img_back = (ImageView) findViewById(R.id.tv_top_location);
		img_back.setOnClickListener(this);
		addHouseTv = (TextView) findViewById(R.id.tv_add_house);
		addHouseTv.setOnClickListener(this);
		tx_message = (LinearLayout) findViewById(R.id.tx_message);
		mListView_my_property = (PullToRefreshListView) findViewById(R.id.list_my_property);
		mListView_my_property.setOnItemClickListener(this);
		addhouse = (TextView) findViewById(R.id.addhouse);
		addhouse.setOnClickListener(this);
	}

	// 1 加载列表数据
	public void initMyDta() {
		StringBuilder url = new StringBuilder();
		url.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/myRoom/list");

		executeRequest(new JsonObjectRequest(Method.POST, url.toString(),
				getHouseAdress(), HouseAdressListener(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mListView_my_property.setVisibility(View.GONE);
						tx_message.setVisibility(View.VISIBLE);
						addhouse.setVisibility(View.GONE);
					}
				}));
	}

	// 3地址信息返回接口
	private Response.Listener<JSONObject> HouseAdressListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				processData(jsonobject);
			}
		};
	}

	/**
	 * Only a "result" of "0" fills the list; any other value shows the empty state, and any
	 * exception is printed and leaves the views as they were.
	 */
	protected void processData(JSONObject jsonobject) {
		try {
			// 获取响应返回的result字段状态判断
			if (jsonobject.has("result")
					&& "0".equals(jsonobject
							.optString("result"))) {
				// 多房产列表
				JSONArray jsonarr = jsonobject.optJSONArray("list");
				// The list is rebuilt from scratch on each successful response, so a
				// pull-to-refresh replaces rows rather than appending them.
				mlist = new ArrayList<Map<String, String>>();
				mListView_my_property.onRefreshComplete();
				mListView_my_property.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mListView_my_property.setVisibility(View.VISIBLE);
				tx_message.setVisibility(View.GONE);
				// An empty array is treated like a failure for display: message shown and
				// add-house button hidden, with no adapter set.
				if (jsonarr.length() == 0) {
					mListView_my_property.setVisibility(View.GONE);
					tx_message.setVisibility(View.VISIBLE);
					addhouse.setVisibility(View.GONE);
					return;
				} else {
					// 获取数据
					mListView_my_property.setVisibility(View.VISIBLE);
					tx_message.setVisibility(View.GONE);
					addhouse.setVisibility(View.VISIBLE);
					// Each element is flattened into a map of every key it carries, so the adapter
					// and onItemClick can read any field by name.
					for (int i = 0; i < jsonarr.length(); i++) {
						JSONObject jsonObj = jsonarr.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						Iterator<String> it = jsonObj.keys();
						while (it.hasNext()) {
							String key = it.next();
							// getString coerces non-string values, so a numeric code such as 12 is
							// stored as "12" and can be compared with houseNo.
							String value = jsonObj.getString(key);
							map.put(key, value);
						}
						mlist.add(map);
					}
				}
				// 获取数据填充列表
				mAdaper_property = new PropertyAdapter(mContext, mlist);
				mListView_my_property.setAdapter(mAdaper_property);
				// Pulling down re-runs initMyDta, which posts the request again and comes back
				// here to rebuild mlist and the adapter.
				mListView_my_property
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase refreshView) {
								initMyDta();
							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase refreshView) {
							}
						});
			}else{
				// Non-"0" results get the same empty-state display as an empty list.
				mListView_my_property.setVisibility(View.GONE);
				tx_message.setVisibility(View.VISIBLE);
				addhouse.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 2.加载列表数据
	public JSONObject getHouseAdress() {
		// If building the body throws, null is returned and the request is posted with no body.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId",
					Tools.getValue("userId"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	// 2.3 宅小区接口/mobileInterface/user/regist/saveRoom
	private void house_information() {
		StringBuffer urlSb = new StringBuffer();
		urlSb.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/regist/saveRoom");
		JsonObjectRequest request = new JsonObjectRequest(Method.POST,
				urlSb.toString(), getroomInfo(), houseResponseListener(),
				errorListener());
		executeRequest(request);
	}

	private Response.Listener<JSONObject> houseResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// getString throws if "result" is absent, which lands in the catch below and
					// skips the whole switch.
					if (jsonobject.getString("result").equals(
							"0")) {
						// A DbException from any delete propagates to the catch, so the Tools
						// writes and the menu reload below are skipped and the old property stays
						// active.
						clearPreviousPropertyCache();
						
						// These writes must come before initAppMenu, because inputAppMenuInfo
						// reads smallCommunityCode back from Tools rather than from the field.
						Tools.putValue("key_tone", token);
						Tools.putValue("smallCommunityCode",
								smallCommunityCode);
						Tools.putValue("roomCode", roomCode);
						Tools.putValue("usertype", userType);
						Tools.putValue("roomName", roomName);
						Tools.putValue("smallCommunityname",
								smallCommunityName);
						Tools.putValue("smallcommunityPhone", null);

						// 清空购物车
						DataBaseHelper
								.getInstance()
								.getDbUtilsInstance(
										MyPropertyActivity.this.mContext)
								.deleteAll(GoodsCartVo.class);
						// The activity is left open here; it is closed only when the menu response
						// comes back with result "0".
						initAppMenu();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * 加载AppMenu表
	 */
	private void initAppMenu() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/communityInfo/AppMenulist");

		JsonObjectRequest request = new JsonObjectRequest(Method.POST,
				sbf.toString(), inputAppMenuInfo(), returnAppMenuListener(),
				errorListener());
		executeRequest(request);
	}

	/**
	 * 填写app菜单信息
	 * 
	 * @return
	 */
	private JSONObject inputAppMenuInfo() {
		// Builds the AppMenulist body from the stored community code, which by now is the newly
		// selected one.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject
					.put("smallCommunityCode",
							Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> returnAppMenuListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {

				try {

					Gson gson = GsonUtil.getGson();
					BaseDto base = gson.fromJson(jsonobject.toString(),
							BaseDto.class);

					// result字段返回判断
					if (null != base
							&& "0"
									.equals(base.getResult())) {
						// 获取返回的数据
						Object data = base.getData();
						// The menu list is stored only when data deserializes to an ArrayList;
						// otherwise the old menu stays, but the activity still exits.
						if (data instanceof ArrayList) {
							List tempList = (List) data;
							// 保存数据
							AppMenuUtil.setlist(tempList);
						}
						// 结束当前Activity
						exitActivity();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * 更换小区时，清除之前小区的物业信息
	 * 
	 * @throws DbException
	 */
	public void clearPreviousPropertyCache() throws DbException {
		// 清除活动表
		DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
				.deleteAll(ActivityVo.class);
		// 清除访客通行证表
		DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
				.deleteAll(VisitorPassportVo.class);
		// 清除快递小哥通行证表
		DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
				.deleteAll(DeliveryPassportVo.class);
		// 清除快速配送商品表
		DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
				.deleteAll(GoodsCartVo.class);
		// 清除我的积分信息
		DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
				.deleteAll(MyIntegralMainBean.class);
		// 清除物业缴费信息
		DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
				.deleteAll(BillMainBean.class);
		// 清除甜圈表
		DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
				.deleteAll(SweetCircleBean.class);
		// 清除我的甜圈
		DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
				.deleteAll(MySweetCircleBean.class);
		// 清除缴费记录
		DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
				.deleteAll(BillMainBean.class);

		// 清除积分明细
		DataBaseHelper
				.getInstance()
				.getDbUtilsInstance(mContext)
				.deleteAll(IntegralDetailListBean.class);
		// 清除积分兑换
		DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
				.deleteAll(IntegralExchangeBean.class);

		// 清除积分和积分兑换所需vo
		DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
				.deleteAll(MyIntegralMainBean.class);

	}

	// 6.获取宅小区参数
	private JSONObject getroomInfo() {
		// The mobile number comes from the stored registration value, while the community, room
		// and user type come from the tapped row.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("mobile",
					Tools.getValue("registerMobile"));
			jsonObject.put("smallCommunityCode",
					smallCommunityCode);
			jsonObject.put("roomCode", roomCode);
			jsonObject.put("userType", userType);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	public class PropertyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, String>> mlist;

		public PropertyAdapter(Context context, List<Map<String, String>> mlist) {
			this.inflater = LayoutInflater.from(mContext);
			this.mlist = mlist;
		}

		@Override
		public int getCount() {
			return null == mlist ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null == mlist ? null : mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv_house;
			ImageView check_my_property;

			// A new row view gets a ViewHolder in its tag; a recycled one reuses the holder to
			// skip repeated findViewById lookups.
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.listitem_my_property, null);
				tv_house = (TextView) convertView.findViewById(R.id.tv_house);
				check_my_property = (ImageView) convertView
						.findViewById(R.id.check_my_property);
				ViewHolder viewHolder = new ViewHolder(tv_house,
						check_my_property);

				convertView.setTag(viewHolder);
			} else {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				tv_house = viewHolder.tv_house;
				check_my_property = viewHolder.check_my_property;
			}
			// Recycled rows keep their previous drawable, so each row is reset to the blue mark
			// before the active row is set to green.
			check_my_property.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.check_up_blue));
			// Rows without newRoomCode keep the blue mark, as does every row when houseNo is an
			// empty string.
			if (mlist.get(position).get("newRoomCode") != null) {
				// 根据houseno判断当前列表中正在使用的房产
				if (mlist.get(position).get("newRoomCode").toString()
						.equals(houseNo)) {
					check_my_property.setVisibility(View.VISIBLE);
					check_my_property.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.check_down_green));
				}
			}

			// Plain string concatenation, so a row missing either key shows the text "null" in
			// that place.
			tv_house.setText(mlist.get(position).get(
					"smallCommunityName")
					+ mlist.get(position).get("roomName"));

			return convertView;
		}

		private final class ViewHolder {
			TextView tv_house;
			ImageView check_my_property;

			public ViewHolder(TextView tv_house, ImageView check_my_property) {
				this.tv_house = tv_house;
				this.check_my_property = check_my_property;
			}
		}
	}

	/* item点击切换房产 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh list puts a header row at position 0, so tapping the first property
		// gives position 1, which maps to mlist index 0.
		smallCommunityCode = mlist.get(position - 1).get(
				"newSmallCommunityCode");
		smallCommunityName = mlist.get(position - 1).get(
				"smallCommunityName");

		roomCode = mlist.get(position - 1).get("newRoomCode");
		roomName = mlist.get(position - 1).get("roomName");

		userType = mlist.get(position - 1).get("userType");
		token = mlist.get(position - 1).get("token");

		// 2.3 绑定宅小区
		house_information();

	}

	// 9.初始化按钮单击事
	@Override
	public void onClick(View v) {
		// The Intent is created on every click but is only used by the two add-house cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_top_location:
			exitActivity();
			break;
		// Both add-house views open the same screen; the list is not reloaded when the user
		// returns, because loading happens only in onCreate and on pull-down.
		case R.id.addhouse:
			intent.setClass(MyPropertyActivity.this, AddHouseActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_add_house:
			intent.setClass(MyPropertyActivity.this, AddHouseActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
