/*
 * Shows group-buy goods reviews on four ViewPager pages (all, good, medium and bad), each a
 * GoodsEvaluateFragment given a category code from "1" to "4". EvaluatePagerTab is bound to the
 * pager so tabs and pages move together. onCreate builds the pages directly through updateView.
 * The request and listener pair posts "controll":"group" and, on result "0", makes the content
 * visible and rebuilds the pages.
 */
package com.beltario.user.shop.fragment.now.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.shop.fragment.now.fragment.GoodsEvaluateFragment;
import com.beltario.user.shop.fragment.now.view.EvaluatePagerTab;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupGoodsEvaluateActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	/**
	 * getPageTitle reads these titles by page position, so their order must match the fragment
	 * order in initFragmentListData.
	 */
	private String[] strTitle = {"全部(0)", "好评(0)", "中评(0)", "差评(0)"};
	/**
	 * Category codes handed to each page's fragment; ALL through BAD map to pages 0 through 3.
	 */
	private static final String ALL = "1";
	private static final String GOOD = "2";
	private static final String MID = "3";
	private static final String BAD = "4";
	private ImageView imgBack;
	private EvaluatePagerTab pagerTab;
	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private FragmentManager fm;
	private List<Fragment> fragmentList;
	private LinearLayout isShowView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_goods_evaluate);
		fm = getSupportFragmentManager();
		initView();
		updateView();
	}

	private void initView() {
		isShowView = (LinearLayout)findViewById(R.id.ll_is_show_view);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(this);
		pagerTab = (EvaluatePagerTab) findViewById(R.id.pagertab);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}
	
	/** 
	 * @Title: getDataFromNet 
	 * @Description: 从网络获取评论数据
	 */
	private void getDataFromNet() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl())
		.append(":")
		.append(UrlConstants.getShopServerPort())
		.append("/appInterface.php?m=groupbuy&s=group_detail&version=3.0");
		// Posts to the group_detail endpoint, with a null body if building it failed.
		executeRequest(new JsonObjectRequest(Method.POST,sbf.toString(), getEvaluateData(), EvaluateResponseListener(),errorListener()));		
	}

	/** 
	 * @Title: getEvaluateData 
	 * @Description: 获取评论请求数据
	 * @return JSONObject
	 */
	private JSONObject getEvaluateData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "group");
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
			return jsonObject;
		}

		return jsonObject;
	}

	/** 
	 * @Title: EvaluateResponseListener 
	 * @Description: 请求评论返回数据
	 * @return Listener<JSONObject>
	 */
	private Response.Listener<JSONObject> EvaluateResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// A result of "0" shows the content and rebuilds all four pages; any other
					// value only toasts the server's message.
					if ("0".equals(jsonobject.getString("result"))) {
						isShowView.setVisibility(View.VISIBLE);
						updateView();
					} else {
						Toast.makeText(GroupGoodsEvaluateActivity.this, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/** 
	 * @Title: updateView 
	 * @Description: 更新界面
	 */
	protected void updateView() {
		// Each call makes a new fragment list and adapter, replacing whatever pages the pager held
		// before.
		initFragmentListData();
		pagerAdapter = new ViewPagerAdapter(fm, fragmentList);
		viewPager.setAdapter(pagerAdapter);
		
		// The tab strip is bound after the adapter is set, so it can read the page count and
		// titles; then page 0 and tab 0 are selected together.
		pagerTab.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
		pagerTab.selectTab(0);
	}
	
	/** 
	 * @Title: initFragmentListData 
	 * @Description: 初始化fragment中的数据
	 */
	private void initFragmentListData() {
		// Order ALL, GOOD, MID, BAD matches strTitle, so page 2, for example, gets code "3" and
		// the title "中评(0)".
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new GoodsEvaluateFragment(ALL));		
		fragmentList.add(new GoodsEvaluateFragment(GOOD));	
		fragmentList.add(new GoodsEvaluateFragment(MID));		
		fragmentList.add(new GoodsEvaluateFragment(BAD));		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			GroupGoodsEvaluateActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hands pages out by position from the list given at construction, and reports zero pages if
	 * that list is null.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public ViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
		@Override
	    public CharSequence getPageTitle(int position) {
	        // Positions come from getCount, so the fragment list must not hold more entries than
	        // strTitle's four titles.
	        return strTitle[position];
	    }
	}
}
