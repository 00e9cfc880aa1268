/*
 * Shows a paged grid of goods bought with points, loaded from the shop interface and sorted by one
 * of four orders picked with radio buttons. onCreate first fills the grid from the single response
 * stored in the local database, then each onResume with a network connection resets paging and
 * posts page 1 again. Every response, cached or fresh, goes through refreshUI, which appends its
 * items to the shared list, sets pull-up paging from the reported page count and, on the first
 * render, binds the adapter and replaces the cache. Pull-up and the radio buttons change page and
 * type before posting again, so gettotalParams reads the current values.
 */
package com.beltario.user.integral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.integral.adapter.IntegralExchangeGoodsAdapter;
import com.beltario.user.integral.vo.IntegralExchangeBean;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralExchangeActivity extends UserVolleyBaseActivity implements
		View.OnClickListener {

	private ImageView img_back;
	private RadioButton radio_all;
	private RadioButton radio_salesvolume;
	private RadioButton radio_newproduct;
	private RadioButton radio_popularity;
	private PullToRefreshGridView pull_integral_goods;
	/**
	 * Rows shown by the grid, one map of string values per item; refreshUI appends to it, so a
	 * reset must clear or replace it before page 1 is fetched again.
	 */
	private List<Map<String, Object>> list;
	private IntegralExchangeGoodsAdapter myadapter;
	/**
	 * Sort order sent as the order parameter: 0 to 3, set by the four radio buttons in onClick.
	 */
	private int type = 0;
	/**
	 * Page requested next; starts at 1 and grows by one on each pull-up while it is below
	 * totalpage.
	 */
	private int page = 1;
	/**
	 * Page count reported by the last response's page field; 0 until one arrives.
	 */
	private int totalpage = 0;
	/**
	 * While true, the next response builds a new adapter on list and rewrites the cache;
	 * afterwards responses only hand list to the existing adapter.
	 */
	private boolean isFirst = true;
	/**
	 * Rows read from the local database table; only the first is used.
	 */
	private List<IntegralExchangeBean> cache_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralexchange);

		img_back = (ImageView) findViewById(R.id.img_back);
		radio_all = (RadioButton) findViewById(R.id.radio_all);
		radio_salesvolume = (RadioButton) findViewById(R.id.radio_salesvolume);
		radio_newproduct = (RadioButton) findViewById(R.id.radio_newproduct);
		radio_popularity = (RadioButton) findViewById(R.id.radio_popularity);
		pull_integral_goods = (PullToRefreshGridView) findViewById(R.id.pull_integral_goods);
		pull_integral_goods
				.setOnScrollListener(new PauseOnScrollListener(PictureHelper
						.getImageLoader(), true, true));
		radio_all.setOnClickListener(this);
		radio_salesvolume.setOnClickListener(this);
		radio_newproduct.setOnClickListener(this);
		radio_popularity.setOnClickListener(this);
		img_back.setOnClickListener(this);
		list = new ArrayList<Map<String, Object>>();
		type = 0;
		// Renders the stored response before any network reply; onResume then fetches fresh data
		// when connected.
		initCacheData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a connection nothing is reset, so the cached or previously loaded rows stay on
		// screen.
		if (NetWorkUtils.isConnect(mContext)) {
			page = 1;
			totalpage = 0;
			isFirst = true;
			// A fresh list together with isFirst = true makes refreshUI bind a new adapter instead
			// of appending to the rows already shown.
			list = new ArrayList<Map<String, Object>>();
			inittotaldata();
		}
	}

	/**
	 * Renders the stored response through refreshUI as if it had just arrived; because isFirst is
	 * still true, that call also binds the adapter and writes the same JSON back as the cache. A
	 * database error leaves cache_data null and nothing is rendered.
	 */
	private void initCacheData() {
		try {
			cache_data = DataBaseHelper.getInstance().getDbUtilsInstance(
					mContext)
					.findAll(com.beltario.user.integral.vo.IntegralExchangeBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (cache_data != null && cache_data.size() > 0) {
			JSONObject jsonobject;
			try {
				// The cache holds a whole response as one JSON string, so the first row is enough.
				jsonobject = new JSONObject(cache_data.get(0).getData());
				refreshUI(jsonobject);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Posts the list request for the current type and page; the reply goes to
	 * totalResponseListener and errors to the base class errorListener.
	 */
	private void inittotaldata() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopPrefixAndPortUrl())
				.append("/appInterface.php?m=points&s=points_cart&version=3.0")
				.toString();

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, sbf.toString(), gettotalParams(),
				totalResponseListener(), errorListener());
		executeRequest(jsonObjectRequest);
	}

	/**
	 * Builds the body from stored user values plus order and page as strings; on any exception the
	 * body becomes null.
	 */
	private JSONObject gettotalParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("uname",
					String.valueOf(Tools.getValue("registerMobile")));
			jsonObject.put("service_cell",
					Tools.getValue("smallCommunityCode"));
			jsonObject.put("act", "list");
			jsonObject.put("order", String.valueOf(type));
			jsonObject.put("page", String.valueOf(page));
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> totalResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jsonobject) {
				System.out.println(jsonobject.toString());
				try {
					refreshUI(jsonobject);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Renders one response by appending its items to list, so page 2 adds to page 1 rather than
	 * replacing it. DbException comes from the cache write.
	 */
	private void refreshUI(final JSONObject jsonobject) throws DbException {
		dismissdialog();
		pull_integral_goods.onRefreshComplete();
		// Pull-up is re-enabled by default here; the page check below may disable it again.
		pull_integral_goods.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// A response without list counts as no goods: the grid is hidden and the message text
		// shown.
		if (jsonobject.toString().length() == 0
				|| !jsonobject.has("list")) {
			pull_integral_goods.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tx_message))
					.setVisibility(View.VISIBLE);
		}else{
			if (jsonobject.has("page")) {
				// The page field is the total page count. With page 1 and a reply of 3, totalpage
				// is 3 and pull-up stays on; after two pull-ups page is 3, 3 <= 3, and pull-up is
				// disabled.
				totalpage = Integer.parseInt(jsonobject.opt("page").toString());
				if (totalpage <= page) {
					pull_integral_goods.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			} else {
				pull_integral_goods.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			JSONArray jsonarr = jsonobject.optJSONArray("list");
			for (int i = 0; i < jsonarr.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObj = jsonarr.optJSONObject(i);
				// Flattens each item into a map of strings, so numeric fields are stored as their
				// text.
				for (@SuppressWarnings("unchecked")
				Iterator<String> it = jsonObj.keys(); it.hasNext();) {
					String key = it.next();
					String value = jsonObj.optString(key);
					map.put(key, value);
				}
				list.add(map);
			}

			// Re-registered on every response, so the points value passed on comes from the latest
			// reply; the item id is taken from the row at the clicked position.
			pull_integral_goods
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(
									IntegralExchangeActivity.this,
									IntegralExchangeDetailActivity.class);
							intent.putExtra("id", list.get(position).get("id")
									.toString());
							intent.putExtra("points",
									jsonobject.optString("points"));
							startActivity(intent);
						}
					});
			pull_integral_goods
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<GridView> refreshView) {

						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<GridView> refreshView) {
							// Requests another page only while the reported page count is above
							// the current page.
							if (totalpage > page) {
								page++;
								inittotaldata();
							}
						}
					});
		}
		// The first rendered response binds the adapter; later ones hand the grown list to it and
		// refresh.
		if (isFirst) {
			myadapter = new IntegralExchangeGoodsAdapter(mContext, list);
			pull_integral_goods.setAdapter(myadapter);
			isFirst = false;
			// Only a response with items replaces the cache, so an empty reply keeps the last
			// stored one and shows the message text.
			if(list.size()>0){
				// keep the latest first-page response as the offline cache
				DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
				.deleteAll(IntegralExchangeBean.class);
				IntegralExchangeBean vo = new IntegralExchangeBean();
				vo.setData(jsonobject.toString());
				// Saves only when the table is empty after the delete, leaving a single stored
				// response.
				if (DataBaseHelper.getInstance()
						.getDbUtilsInstance(mContext)
						.findAll(IntegralExchangeBean.class) == null
						|| DataBaseHelper.getInstance()
								.getDbUtilsInstance(mContext)
								.findAll(IntegralExchangeBean.class).size() == 0) {
					DataBaseHelper.getInstance()
							.getDbUtilsInstance(mContext).save(vo);
				}
			}else{
				pull_integral_goods.setVisibility(View.GONE);
				((TextView) findViewById(R.id.tx_message))
						.setVisibility(View.VISIBLE);
			}
			
		} else {
			myadapter.setlist(list);
			myadapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		// Each radio button checks itself, unchecks the others and restarts at page 1 with its
		// order value; clearing list in place makes the reply replace, not extend, the shown rows.
		case R.id.radio_all:
			radio_all.setChecked(true);
			radio_salesvolume.setChecked(false);
			radio_newproduct.setChecked(false);
			radio_popularity.setChecked(false);
			type = 0;
			page = 1;
			totalpage = 0;
			list.clear();
			inittotaldata();
			break;
		case R.id.radio_salesvolume:
			radio_all.setChecked(false);
			radio_salesvolume.setChecked(true);
			radio_newproduct.setChecked(false);
			radio_popularity.setChecked(false);
			type = 1;
			page = 1;
			totalpage = 0;
			list.clear();
			inittotaldata();
			break;
		case R.id.radio_newproduct:
			radio_all.setChecked(false);
			radio_salesvolume.setChecked(false);
			radio_newproduct.setChecked(true);
			radio_popularity.setChecked(false);
			type = 2;
			page = 1;
			totalpage = 0;
			list.clear();
			inittotaldata();
			break;
		case R.id.radio_popularity:
			radio_all.setChecked(false);
			radio_salesvolume.setChecked(false);
			radio_newproduct.setChecked(false);
			radio_popularity.setChecked(true);
			type = 3;
			page = 1;
			totalpage = 0;
			list.clear();
			inittotaldata();
			break;
		default:
			break;
		}

	}
}
