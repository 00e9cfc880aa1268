/*
 * Builds a tabbed screen of service categories. On creation it wires a ViewPager to a tab
 * indicator over an initially empty fragment list, then POSTs a category request to the shop
 * server. A successful reply fills three lists that are matched by index: tab titles, category
 * maps and one ServicesReservationFragment per category, all behind a synthetic first entry with
 * an empty catid. It then rebinds the pager and loads the first page, and each fragment loads its
 * own data through InitViewAndData when its page is selected. A failed or malformed reply hides
 * the pager and shows a message view, and the loading dialog is dismissed after the reply is
 * handled either way.
 */
package com.beltario.user.servicesreservation.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.servicesreservation.fragment.ServicesReservationFragment;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesReservationMainActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	private ImageView img_back;
	/**
	 * Tab titles; getCount and getPageTitle read this list, so it must grow in step with cat and
	 * fragments.
	 */
	private List<String> CONTENT = null;
	/**
	 * Category maps in tab order; the map at position i supplies the catid given to the fragment
	 * at position i.
	 */
	private List<Map<String, Object>> cat;
	private MyFragmentPagerAdapter adapter;

	private ViewPager pager;

	private List<Fragment> fragments; // Tab页面列表

	private TabPageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicesreservationmain);
		initview();

		initadFastDeliveryType();
	}

	private void initview() {

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		CONTENT = new ArrayList<String>();
		fragments = new ArrayList<Fragment>();
		this.pager = (ViewPager) findViewById(R.id.viewpager_fast_delivery);
		// The adapter holds this same list object, so fragments added later by the response
		// listener appear once the adapter is notified.
		this.adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragments);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Only the newly selected page is told to load, so a fragment fetches its data when
			// the user reaches its tab rather than when it is created.
			public void onPageSelected(int position) {
				ServicesReservationFragment itf = (ServicesReservationFragment) fragments
						.get(position);
				itf.InitViewAndData();
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			};

			public void onPageScrollStateChanged(int state) {
			};
		});

	}

	/**
	 * 获取服务分类
	 */
	private void initadFastDeliveryType() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort());
		sbf.append("/apkInterface.php?m=service&s=fast_list");
		// The body comes from getFastDeliveryTypedata, which returns null if building it throws;
		// the request is then sent with a null body.
		JsonObjectRequest req = new JsonObjectRequest(Method.POST, sbf
				.toString(), getFastDeliveryTypedata(),
				FastDeliveryTypeResponseListener(), errorListener());
		executeRequest(req);
	}

	/**
	 * @return 分类 params
	 */
	private JSONObject getFastDeliveryTypedata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("action", "appointment_cat");
			// The user field is the stored smallCommunityCode prefixed with "S".
			jsonObject.put("user", "S" + Tools.getValue("smallCommunityCode"));
			jsonObject.put("loginuser", Tools.getValue("registerMobile"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;

	}

	/**
	 * @return 返回分类结果listener
	 */
	private Response.Listener<JSONObject> FastDeliveryTypeResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// Only a non-empty reply whose result field is the string "0" counts as
					// success; anything else takes the error branch below.
					if (jsonobject.length() > 0 && jsonobject.has("result")
							&& "0".equals(jsonobject.getString("result"))) {
						cat = new ArrayList<Map<String, Object>>();

						JSONArray jsonarr = jsonobject.getJSONArray("cat");
						// A synthetic first category with an empty catid is added before the
						// server's categories, so index 0 of CONTENT, cat and fragments is this
						// entry.
						CONTENT.add("全部");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("catid", "");
						map.put("cat", "全部");
						cat.add(map);
						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject jsonObj = jsonarr.getJSONObject(i);
							map = new HashMap<String, Object>();
							// Every key of the category object is copied as a string, with JSON
							// nulls stored as empty strings, so later toString calls on its values
							// do not meet null.
							Iterator<String> iter = jsonObj.keys();
							while (iter.hasNext()) {
								String key = iter.next();
								if (jsonObj.isNull(key)) {
									Object value = "";
									map.put(key, value);
								} else {
									Object value = jsonObj.getString(key);
									map.put(key, value);
								}
							}
							// A category without a cat key throws here, which jumps to the catch
							// branch and hides the pager.
							CONTENT.add(map.get("cat").toString());
							cat.add(map);
						}

						pager = (ViewPager) findViewById(R.id.viewpager_fast_delivery);
						// One fragment is made per category in the same order; for example, a
						// reply with two categories gives three fragments whose catids are the
						// empty one, then the two server ids.
						for (int i = 0; i < cat.size(); i++) {
							ServicesReservationFragment itf = new ServicesReservationFragment();
							itf.setCateid(String.valueOf(cat.get(i).get("catid")
									.toString()));
							fragments.add(itf);
						}
						adapter.setList(fragments);
						adapter.notifyDataSetChanged();
						// Setting the adapter again after notifying makes the pager rebuild its
						// pages from the filled lists before the indicator redraws its tabs.
						pager.setAdapter(adapter);
						indicator.notifyDataSetChanged();
						// Page 0 is shown without a page change, so the listener never loads it;
						// it is loaded here directly.
						ServicesReservationFragment itf = (ServicesReservationFragment) fragments
								.get(0);
						itf.InitViewAndData();
					} else {
						pager = (ViewPager) findViewById(R.id.viewpager_fast_delivery);
						pager.setVisibility(View.GONE);
						((TextView) findViewById(R.id.tx_message))
								.setVisibility(View.VISIBLE);
						showErrortoast();
					}
				} catch (Exception ex) {
					pager = (ViewPager) findViewById(R.id.viewpager_fast_delivery);
					pager.setVisibility(View.GONE);
					((TextView) findViewById(R.id.tx_message))
							.setVisibility(View.VISIBLE);
					ex.printStackTrace();
				}
				// Runs after both the success and failure paths, so the loading dialog is closed
				// whatever the reply.
				dismissdialog();
			}
		};
	}

	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setList(List<Fragment> fragments) {
			this.fragments = fragments;
		}

		public MyFragmentPagerAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fragment manager may hand back a restored fragment instead of the one in the
			// list, so the list is kept pointing at the attached instance.
			ServicesReservationFragment itf = (ServicesReservationFragment) super
					.instantiateItem(container, position);
			// The catid is reapplied from cat at the same position, so a restored fragment still
			// queries the right category.
			itf.setCateid(String.valueOf(cat.get(position).get("catid")
					.toString()));
			fragments.set(position, itf);
			return itf;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within the titles; for example, three titles and position
			// 4 give title 1.
			return CONTENT.get(position % CONTENT.size()).toUpperCase();
		}

		@Override
		public int getCount() {
			// Counts titles rather than fragments; the response listener adds both in equal
			// numbers, so they agree.
			return CONTENT.size();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;

		default:
			break;
		}

	}

}
