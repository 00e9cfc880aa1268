/*
 * Builds a shop home screen with an auto-scrolling ad carousel and three sections: next-day
 * delivery, nearby shops and group-buy sale goods. Each section is shown only when
 * AppMenuUtil.hasMenu allows it. Each section and the carousel first draw from a local database
 * cache and then send a Volley POST. A response whose string hash equals the one stored in
 * CacheVersion under that section's id is ignored; otherwise it is parsed, replaces the cache,
 * stores the new hash and redraws. A Runnable on the fragment's Handler advances the carousel
 * every three seconds, and taps on each section's three slots index into the in-memory lists
 * fastlist, suroundlist and goodsList.
 */
package com.beltario.user.shop.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.base.HasTitleWebViewActivity;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.common.vo.CacheVersion;
import com.beltario.user.common.vo.UidBean;
import com.beltario.user.fastdelivery.activity.FastDeliveryDetailActivity;
import com.beltario.user.fastdelivery.activity.FastDeliveryMainActivity;
import com.beltario.user.fastdelivery.vo.FastdeliveryGoodsData;
import com.beltario.user.nearby.BaiDuMapMainActivity;
import com.beltario.user.shop.activity.GoodsListActivity;
import com.beltario.user.shop.activity.SaleShopActivity;
import com.beltario.user.shop.activity.SuroundShopActivity;
import com.beltario.user.shop.data.SuroundAdvertisingBean;
import com.beltario.user.shop.data.SuroundShopsBean;
import com.beltario.user.shop.fragment.now.activity.GoodsDetailActivity;
import com.beltario.user.shop.fragment.now.bean.GoodsListData;
import com.beltario.user.shop.fragment.now.bean.GroupBuyGoodsData;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ThreadPoolUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.autoscrollviewpager.MyAdvImageAdapter;
import com.beltario.user.volley.VolleyRequestManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds view references for exactly three slots per section, so each section can display at most
 * its first three entries. The isXxxFirst flags and hash fields tie network responses to cache
 * writes.
 */
public class NewShopMain2Fragment extends UserVolleyBaseFragment implements OnClickListener {

	/**
	 * Kept across onCreateView calls so the inflated layout is built once and reused when the
	 * fragment's view is recreated.
	 */
	private View view;
	private Context mContext;

	private TextView tvfastdelivery1, tvfastdelivery2, tvfastdelivery3, tvsuroundshop1, tvsuroundshop2, tvsuroundshop3, tvsaleshop1, tvsaleshop2, tvsaleshop3;
	private ImageView ivfastdelivery1, ivfastdelivery2, ivfastdelivery3, ivsuroundshop1, ivsuroundshop2, ivsuroundshop3, ivsaleshop1, ivsaleshop2, ivsaleshop3;
	private LinearLayout llfastdelivery1, llfastdelivery2, llfastdelivery3, llsuround1, llsuround2, llsuround3, llsaleshop1, llsaleshop2, llsaleshop3;
	private TextView tv_fastdelivery_more, tv_suround_more, tv_sale_more;
	private Dialog propertyDialog;
	/**
	 * Each flag marks whether the next parse of that section should also rewrite its database
	 * cache; each is cleared after that parse.
	 */
	private boolean isFastFirst=true,isSuroundFirst=true,isSaleFirst=true;
	/**
	 * Next-period preview page address taken from a group-buy response; empty means the header tap
	 * does nothing.
	 */
	private String mynextUrl="";

	DisplayMetrics dm;

	private List<Map<String, Object>> fastlist, suroundlist;

	private TextView tvHeadNavigation;
	private RelativeLayout rlHead;
	private ImageView img_baidumap;
	private LinearLayout ll_suroundshop, ll_fastdelivery, ll_saleshop;
	/**
	 * Sort value sent with the group-buy request and stamped on every cached GoodsListData row;
	 * only rows with this sort are read back. Being static, it is shared by every instance of the
	 * fragment.
	 */
	private static int SORTSTATE = 1;
	private final static int GOODCHOICE = 1; // 精选商品
	private List<GoodsListData> goodsList;
	/**
	 * Drawables shown as carousel pages whenever AdvList is empty, e.g. before any cache or
	 * network data exists.
	 */
	private int[] defaultImages={R.drawable.shop_top_default_adv0,R.drawable.shop_top_default_adv1,R.drawable.shop_top_default_adv2};//默认焦点图

	/**
	 * String hashes of the latest raw responses, compared against CacheVersion rows keyed
	 * shop_main_adv, shop_main_fast, shop_main_shop and shop_main_sale.
	 */
	private int advHashCode=0,fastHashCode=0,shopHashCode=0,saleHashCode=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating only once keeps the earlier view tree, so its widgets keep their last content
		// when the fragment is shown again.
		if (view == null) {

			view = inflater.inflate(R.layout.fragment_new2_vinshop, null);

		}
		// A view may have only one parent; the reused view can still be attached to the previous
		// container, and returning it without detaching would make adding it fail.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}

		mContext = getActivity();
		// initViews runs on every call so all widget fields point into the current view.
		// initNewShop then reloads every section from cache and network.
		initViews();
		initNewShop();

		return view;
	}


	/**
	 * Full refresh: clears the carousel and sale section, then loads everything again as on first
	 * creation.
	 */
	public void resetLayout(){

		cleanLayout();
		initNewShop();

	}

	/**
	 * initData first, so the ad cache read is already queued when initAutoAdv builds the carousel
	 * from whatever AdvList holds at that moment. The cache read later rebuilds it through the
	 * Handler.
	 */
	public void initNewShop(){

		initData();
		initAutoAdv();
		startPlayerAuto();
	}

	/**
	 * Undoes initNewShop's visible work before a reload: requests, carousel pages, indicator dots
	 * and the timer. The sale section stays hidden until a new response fills it.
	 */
	public void cleanLayout(){
		VolleyRequestManager.cancelAll(this);
		resetRemoveView();
		stopPlayerAuto();
		ll_saleshop.setVisibility(View.GONE);
    }

	/*
	 * 生命周期   (start)
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The carousel timer only runs while the fragment is resumed; startPlayerAuto clears any
		// pending run first, so resuming never stacks two timers.
		startPlayerAuto();
	}

	@Override
	public void onPause() {
		// Stops scheduled page flips before the fragment leaves the foreground.
		stopPlayerAuto();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Removes any pending carousel run before the fragment is destroyed.
		stopPlayerAuto();
		super.onDestroy();
	}

	/*
	 * 生命周期   (end)
	 */

//	====================================init views==========================================
	public void initViews() {

		ivfastdelivery1=(ImageView) view.findViewById(R.id.iv_fastdelivery_1);
		ivfastdelivery2=(ImageView) view.findViewById(R.id.iv_fastdelivery_2);
		ivfastdelivery3=(ImageView) view.findViewById(R.id.iv_fastdelivery_3);
		tvfastdelivery1=(TextView) view.findViewById(R.id.tv_fastdelivery_1);
		tvfastdelivery2=(TextView) view.findViewById(R.id.tv_fastdelivery_2);
		tvfastdelivery3=(TextView) view.findViewById(R.id.tv_fastdelivery_3);
		llfastdelivery1=(LinearLayout) view.findViewById(R.id.ll_fastdelivery_1);
		llfastdelivery2=(LinearLayout) view.findViewById(R.id.ll_fastdelivery_2);
		llfastdelivery3=(LinearLayout) view.findViewById(R.id.ll_fastdelivery_3);
		// Every slot and "more" link routes to this fragment's onClick, which dispatches on the
		// view id.
		llfastdelivery1.setOnClickListener(this);
		llfastdelivery2.setOnClickListener(this);
		llfastdelivery3.setOnClickListener(this);
		tv_fastdelivery_more = (TextView) view.findViewById(R.id.tv_fastdelivery_moreabout);
		tv_fastdelivery_more.setOnClickListener(this);

		ivsuroundshop1=(ImageView) view.findViewById(R.id.iv_suround_1);
		ivsuroundshop2=(ImageView) view.findViewById(R.id.iv_suround_2);
		ivsuroundshop3=(ImageView) view.findViewById(R.id.iv_suround_3);
		tvsuroundshop1=(TextView) view.findViewById(R.id.tv_suround_1);
		tvsuroundshop2=(TextView) view.findViewById(R.id.tv_suround_2);
		tvsuroundshop3=(TextView) view.findViewById(R.id.tv_suround_3);
		llsuround1=(LinearLayout) view.findViewById(R.id.ll_suround_1);
		llsuround2=(LinearLayout) view.findViewById(R.id.ll_suround_2);
		llsuround3=(LinearLayout) view.findViewById(R.id.ll_suround_3);
		llsuround1.setOnClickListener(this);
		llsuround2.setOnClickListener(this);
		llsuround3.setOnClickListener(this);
		tv_suround_more = (TextView) view.findViewById(R.id.tv_suround_moreabout);
		tv_suround_more.setOnClickListener(this);

		ivsaleshop1=(ImageView) view.findViewById(R.id.iv_saleshop_1);
		ivsaleshop2=(ImageView) view.findViewById(R.id.iv_saleshop_2);
		ivsaleshop3=(ImageView) view.findViewById(R.id.iv_saleshop_3);
		tvsaleshop1=(TextView) view.findViewById(R.id.tv_saleshop_1);
		tvsaleshop2=(TextView) view.findViewById(R.id.tv_saleshop_2);
		tvsaleshop3=(TextView) view.findViewById(R.id.tv_saleshop_3);
		llsaleshop1=(LinearLayout) view.findViewById(R.id.ll_saleshop_1);
		llsaleshop2=(LinearLayout) view.findViewById(R.id.ll_saleshop_2);
		llsaleshop3=(LinearLayout) view.findViewById(R.id.ll_saleshop_3);
		llsaleshop1.setOnClickListener(this);
		llsaleshop2.setOnClickListener(this);
		llsaleshop3.setOnClickListener(this);
		tvHeadNavigation = (TextView) view.findViewById(R.id.tv_head_navigation);
		tv_sale_more = (TextView) view.findViewById(R.id.tv_saleshop_moreabout);
		tv_sale_more.setOnClickListener(this);
		rlHead = (RelativeLayout) view.findViewById(R.id.rl_head);
		rlHead.setOnClickListener(this);

		img_baidumap = (ImageView) view.findViewById(R.id.img_baidumap);
		img_baidumap.setOnClickListener(this);
		ll_suroundshop = (LinearLayout) view.findViewById(R.id.ll_suroundshop);
		ll_fastdelivery = (LinearLayout) view.findViewById(R.id.ll_fastdelivery);
		ll_saleshop = (LinearLayout) view.findViewById(R.id.ll_saleshop);

		// A fresh empty ad list on each view setup, so the carousel falls back to the default
		// images until the cache or network fills it.
		AdvList = new ArrayList<SuroundAdvertisingBean>();
		advViewPager = (ViewPager) view.findViewById(R.id.advViewPager);
		group = (LinearLayout) view.findViewById(R.id.advViewGroup);

	}

	// ==============================initDada===================================

	private List<SuroundAdvertisingBean> AdvList;

	private MyAdvImageAdapter advImageAdapter;
	private ViewPager advViewPager;
	private LinearLayout group;
	
	/**
	 * Decides which sections are loaded and which are hidden from the app's menu configuration.
	 * Ads are always loaded, and each other section loads its cache and sends its request only
	 * when its menu entry exists.
	 */
	public void initData() {

		// Created once and then kept; later loads clear or replace it rather than creating it
		// here.
		if (goodsList == null) {
			goodsList = new ArrayList<GoodsListData>();
		}
		
		
		// 百度地图
		LinearLayout ll_baidu = (LinearLayout) view.findViewById(R.id.baiduMap);
		if(AppMenuUtil.hasMenu("nearby")) {
			ll_baidu.setVisibility(View.VISIBLE);
		}else {
			ll_baidu.setVisibility(View.GONE);
		}

		// 广告
		initAdvData();

		// 次日达
		if(AppMenuUtil.hasMenu("fastgive")) {
			initFastData();
		}else {
			ll_fastdelivery.setVisibility(View.GONE);
		}

		// 附近商家
		if(AppMenuUtil.hasMenu("suroundshop")) {
			initShopData();
		}else {
			ll_suroundshop.setVisibility(View.GONE);
		}

		// 团购 + 预告
		if(AppMenuUtil.hasMenu("groupbuy")) {
			initSaleData();
		}else {
			ll_saleshop.setVisibility(View.GONE);
		}
		
	}

//    ===================广告=======================

	private List<ImageView> mImageList;//焦点图片列表
	/**
	 * Rebuilds carousel pages and indicator dots from AdvList on the main thread. It is called at
	 * startup, from the Handler after the cache read, and after a changed ad response. A new
	 * adapter is set each time, so old pages are dropped.
	 */
	private void initAutoAdv(){
		mImageList=new ArrayList<ImageView>();
		group.removeAllViews();
		DisplayMetrics dm=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth=dm.widthPixels;
		// Height is three eighths of the screen width in integer steps, e.g. a width of 1080 gives
		// 1080/8 = 135, then 135*3 = 405 pixels.
		int result=screenWidth/8*3;
		
		advImageAdapter=new MyAdvImageAdapter(mImageList);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,result);
		advViewPager.setLayoutParams(params);
		if(AdvList.size()>0) {
			for(int i=0;i<AdvList.size();i++) {
				String imgePath=AdvList.get(i).getTitlePicPath();
				String link=AdvList.get(i).getLink();
				// Ads without a picture path are skipped entirely, so one dot is added per page
				// and the dot count always equals mImageList's size.
				if(!TextUtils.isEmpty(imgePath)) {
					ImageView mImageView=new ImageView(getActivity());
					mImageView.setScaleType(ScaleType.CENTER_CROP);
					PictureHelper.showPictureWithRectangular(mImageView, imgePath);
					// Only ads with a non-empty link get a click handler; the handler receives the
					// link as its url and an empty title. A JSON null link was stored as the text
					// "null", which counts as non-empty here.
					if(link!=null && !link.equals("")) {
						MyOnClickListener myOnClickListener = new MyOnClickListener();
						myOnClickListener.url = link;
						myOnClickListener.title = "";
						mImageView.setOnClickListener(myOnClickListener);
					}
					mImageList.add(mImageView);
					View view=new View(getActivity());
					// Each dot is 20x20 pixels with a 10 pixel gap on its left.
					LayoutParams params2 = new LayoutParams(20,20);
					params2.leftMargin = 10;
					view.setLayoutParams(params2);
					// Disabled marks a dot as not selected; only the first dot is enabled, further
					// down.
					view.setEnabled(false);
					group.addView(view);
				}
			}
		}else {
			for(int mDefaultImage:defaultImages) {
				ImageView mImageView=new ImageView(getActivity());
				mImageView.setScaleType(ScaleType.CENTER_CROP);
				mImageView.setImageResource(mDefaultImage);
				mImageList.add(mImageView);
				View view=new View(getActivity());
				LayoutParams params2 = new LayoutParams(20,20);
				params2.leftMargin = 10;
				view.setLayoutParams(params2);
				view.setEnabled(false);
				group.addView(view);
			}
		}
		advViewPager.setAdapter(advImageAdapter);
		// The first dot is highlighted and the page listener attached only when the first page
		// already has a drawable. Without it, swiping never changes the dot backgrounds.
		if(mImageList.size()>0 && mImageList.get(0).getDrawable()!=null) {
			group.getChildAt(0).setEnabled(true);
			advViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
	}
	
	private boolean isStartTheard=false;
	/**
	 * Removing before posting keeps at most one pending run of advPlay, no matter how often this
	 * is called.
	 */
	private void startPlayerAuto(){
		stopPlayerAuto();
		startAutoAdv();
	}
	
	private void stopPlayerAuto(){
		// Removes only the queued run of advPlay; nothing else on the Handler is affected.
		if(advPlay!=null){
			handler.removeCallbacks(advPlay);
		}
	}
	
	private void startAutoAdv(){
		// Runs advPlay on the next pass of the main loop; advPlay then schedules itself.
		handler.post(advPlay);
	}
	
	private Runnable advPlay = new Runnable() {

		@Override
		public void run() {

			// With no pages the runnable does not reschedule, so the loop ends until
			// startPlayerAuto is called again after a rebuild.
			if (mImageList != null && mImageList.size()>0) {

				if (mImageList.size()>0) {
					// Pages are only flipped once the first page has a drawable; until then the
					// loop keeps rescheduling without moving.
					Drawable object=mImageList.get(0).getDrawable();
					if(object!=null) {
						if (mImageList.size() == 1) {
							advViewPager.setCurrentItem(0);
						} else {
							// Moves one page forward from the current position; the page listener
							// maps positions back to dots with the modulo of the page count.
							int result = advViewPager.getCurrentItem() + 1;
							advViewPager.setCurrentItem(result);
						}
						isStartTheard = true;
					}
				}
				// Reschedules itself every ADVWAITTIME milliseconds while pages exist.
				handler.postDelayed(advPlay, ADVWAITTIME);
			}
		}
	};
	
	/**
	 * Delay between automatic page flips, in milliseconds (3000 = three seconds).
	 */
	private long ADVWAITTIME=3000;
	
	public void initAdvData() {
		initAdvDataFormCache();
		initAdvDataFormNet();
	}

	/**
	 * Reads cached ads off the main thread. The Handler message then rebuilds the carousel on the
	 * main thread, where view work must happen.
	 */
	public void initAdvDataFormCache() {
		ThreadPoolUtil.getInstant().execute(new Runnable() {
			public void run() {
				List<SuroundAdvertisingBean> list_cache_adv=null;
				try {
					list_cache_adv= DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(SuroundAdvertisingBean.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// A failed or empty read leaves AdvList as it was; the message is still sent, so
				// the carousel is rebuilt either way.
				if(list_cache_adv!=null){
				AdvList.clear();
				AdvList.addAll(list_cache_adv);
				}
				Message msg=new Message();
				msg.what=1;
				handler.sendMessage(msg);
			}
		});

	}

	public void initAdvDataFormNet() {

		// Builds the ad endpoint as server url, ":", port, then the query path with m=shop,
		// s=nearby_adv and version 3.0.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort()).append("/appInterface.php?")
		        .append("m=shop&s=nearby_adv&version=3.0").toString();
		Log.i("mytest", sbf.toString());
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getAdvParams(), AdvResponseListener(),
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("mytest", String.valueOf(error.getMessage()));
						showErrortoast();
					}
				}));
	}

	/**
	 * Request body with the community code read from Tools. If building it throws, null is
	 * returned and sent as the body.
	 */
	private JSONObject getAdvParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallUnitCode",
					String.valueOf(Tools.getValue("smallCommunityCode")));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}


	private Response.Listener<JSONObject> AdvResponseListener(){
		return new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject jsonobject) {
					
				try{
				Log.i("mytest", jsonobject.toString());
				// The whole response text is hashed, so any change in any field, including order,
				// counts as new data.
				advHashCode=jsonobject.toString().hashCode();
					try {
						List<CacheVersion> versionList=DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(Selector.from(CacheVersion.class).where(WhereBuilder.b("_id", "=", "shop_main_adv")));
						if(versionList!=null && versionList.size()>0){
							// An equal stored hash means the cached ad rows were saved from an
							// identical response, so the response is dropped without touching the
							// carousel.
							if(versionList.get(0).getHashCode()==advHashCode){
								return;
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					
				 // Parsing happens only when "adv" is present, non-null and not blank; otherwise
				 // neither cache nor stored hash changes.
				 if (jsonobject.toString().length() > 0 && jsonobject.has("adv") && jsonobject.get("adv").toString().trim().length()>0 && !jsonobject.isNull("adv")) {

				      JSONArray jsonarr_advArr=jsonobject.getJSONArray("adv");
				      // The old ad rows are deleted before saving, so the table holds exactly the
				      // ads of this response.
				      DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(SuroundAdvertisingBean.class);
				      AdvList.clear();

				      for(int i=0;i<jsonarr_advArr.length();i++){
				    	  
				    	  SuroundAdvertisingBean bean=new SuroundAdvertisingBean();
				    	  JSONObject jsonObj=jsonarr_advArr.getJSONObject(i);
				          Iterator<String> it = jsonObj.keys();
				             
				             while (it.hasNext()){
				            	  String key = it.next();
				            	  String value="";
				                    // A JSON null is stored as the text "null". Keys other than
				                    // titlePicPath, title and link are ignored.
				                    if(jsonarr_advArr.getJSONObject(i).isNull(key)){
				                    	value="null";
				                    }else {
				                    	value = jsonObj.getString(key);
				                    }
				                    if(key.equals("titlePicPath")){
				                         bean.setTitlePicPath(value); 
				                    }else if(key.equals("title")){
				                    	 bean.setTitle(value); 
				                    }else if(key.equals("link")){
				                    	 bean.setLink(value);
				                    }
				               }

				               DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(bean);
				               AdvList.add(bean);
				             }
					      // The hash is stored only after every ad was saved; an exception part
					      // way skips this, so the next identical response is parsed again.
					      CacheVersion cacheVersion=new CacheVersion("shop_main_adv",advHashCode);
					      DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).saveOrUpdate(cacheVersion);
					      
					      // With an empty "adv" array AdvList is cleared but the carousel is not
					      // rebuilt, so the pages built earlier stay on screen.
					      if(AdvList.size()>0){
					        initAutoAdv();
					        startPlayerAuto();
					        }
					   }
		          }catch(Exception ex){
		        	  ex.printStackTrace();
		        	  Log.e("newshop", ex.toString());
		            }
				}
			}; 
		}

	
	/**
	 * Main-thread Handler shared by the carousel timer and the ad cache loader.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
		// Message 1 comes only from initAdvDataFormCache and rebuilds the carousel after the
		// background read.
		if(msg.what==1){
    	  initAutoAdv();
	      startPlayerAuto();
			}
		super.handleMessage(msg);	
		};
	};
	
	/**
	 * Moves the highlighted dot to follow the current page.
	 */
	public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			if(mImageList!=null && mImageList.size()>0){
				// The current dot is the current item modulo the page count, e.g. item 7 with 3
				// pages highlights dot 1. Every other dot gets the normal background.
				for (int i = 0; i < group.getChildCount(); i++) {
					group.getChildAt(
							(advViewPager.getCurrentItem() % mImageList.size()))
							.setBackgroundResource(
									R.drawable.banner_focus);
					if ((advViewPager.getCurrentItem() % mImageList.size()) != i) {
						group.getChildAt(i).setBackgroundResource(
								R.drawable.banner_normal);
					}
				}
			}
		}
		
	}

//    ==========================次日达===========================
	public void initFastData() {
		// Cache first so the section shows immediately, then the network request that may replace
		// it.
		this.initFastDataFromCache();
		this.initFastDataFromNet();
	}
	public void initFastDataFromCache(){
		try {
			// A new empty list each time, so slot taps find no items unless the cache or a
			// response fills it.
			fastlist=new ArrayList<Map<String,Object>>();
			List<FastdeliveryGoodsData> fastdeliver_data=DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(FastdeliveryGoodsData.class);
			if(fastdeliver_data!=null && fastdeliver_data.size()>0){
				JSONObject jsonobject;
				try {
					// Only the first cached row is used; its data field holds a full earlier
					// response as JSON text, which goes through the same refreshUI path as a
					// network response.
					jsonobject = new JSONObject(fastdeliver_data.get(0).getData());
					refreshUI(jsonobject);
				} catch (Exception e) {
					e.printStackTrace();
					// A row that cannot be parsed shows the error toast, and the section keeps its
					// previous state.
					showErrortoast();
				}
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Unlike the other sections, this address comes from a single prefix-and-port value.
	 */
	public void initFastDataFromNet() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopPrefixAndPortUrl())
				.append("/appInterface.php?").append("m=product&s=fast_product&version=3.0")
				.toString();
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getGoodsParams(), getGoodsListener(), errorListener()));
	}
	/**
	 * The "user" field is the community code with an "F" in front, e.g. code 123 is sent as F123.
	 * The page is 1, sort 3 and type 2.
	 */
	public JSONObject getGoodsParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("loginuser", Tools.getValue("registerMobile"));
			jsonObject.put("user", "F" + Tools.getValue("smallCommunityCode"));
			jsonObject.put("class_id", "");
			jsonObject.put("page", "1");
			jsonObject.put("sort", "3");
			jsonObject.put("type", "2");
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	private Response.Listener<JSONObject> getGoodsListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					fastHashCode=jsonobject.toString().hashCode();
					try {
						List<CacheVersion> versionList=DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(Selector.from(CacheVersion.class).where(WhereBuilder.b("_id", "=", "shop_main_fast")));
						if(versionList!=null && versionList.size()>0){
							// Same-hash responses are dropped, so the cached copy drawn by
							// initFastDataFromCache stays on screen.
							if(versionList.get(0).getHashCode()==fastHashCode){
								return;
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					System.out.println(jsonobject.toString());
					if (jsonobject.has("result")) {
						jsonobject.getString("result");
					}
					// Setting the flag makes refreshUI write this response into the cache.
					isFastFirst=true;
					refreshUI(jsonobject);
					 // The hash is saved after refreshUI; if refreshUI throws, the catch skips
					 // this and the next identical response is processed again.
					 CacheVersion cacheVersion=new CacheVersion("shop_main_fast",fastHashCode);
					 DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).saveOrUpdate(cacheVersion);
					  
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * Parses a delivery response from either cache or network into fastlist, optionally writes it
	 * to the cache, then sets the section's visibility and slots.
	 */
	private void refreshUI(JSONObject object) {

		if (fastlist == null) {
			fastlist = new ArrayList<Map<String, Object>>();
		}
		// Parses only when result is "0" and "list" is a non-empty array. Otherwise fastlist keeps
		// its previous entries and those stay displayed.
		if (object.has("result") && "0".equals(object.optString("result")) && object.has("list")
				&& object.length() > 0 && "0".equals(object.optString("result")) && object.toString().length() != 0
				&& object.optJSONArray("list").length() != 0) {

			// The response's userid is stored both in Tools under shopUserId and in UidBean.
			if (!object.isNull("userid")) {
				Tools.putValue("shopUserId", object.optString("userid"));
				UidBean.getInstant().setUid(object.optString("userid"));
			}

			JSONArray jsonarr = object.optJSONArray("list");
			fastlist.clear();
			for (int i = 0; i < jsonarr.length(); i++) {

				Map<String, Object> map = new HashMap<String, Object>();

				JSONObject jsonObj = jsonarr.optJSONObject(i);
				Iterator<String> it = jsonObj.keys();
				while (it.hasNext()) {
					String key = it.next();
					String value = "";
					// JSON null values become empty strings, so later toString calls on known keys
					// get "" instead of a null.
					if (jsonarr.optJSONObject(i).isNull(key)) {
						value = "";
					} else {
						value = jsonObj.optString(key);
					}
					map.put(key, value);
				}
				fastlist.add(map);
			}
		}

		// The cache is written only while isFastFirst is set. It starts set, and each network
		// response sets it again before calling refreshUI, so fresh data is written back by this
		// block.
		if(isFastFirst){
			isFastFirst=false;
			// An empty list never replaces the cache, so the previous cached response survives a
			// response without items.
			if(fastlist!=null && fastlist.size()>0){
				// 替换缓存的次日达数据
				try {
					// Clears the rows with an empty catid, the row set that the lookup below
					// checks.
					DataBaseHelper.getInstance().getDbUtilsInstance(mContext).delete(FastdeliveryGoodsData.class, WhereBuilder.b("catid", "=", ""));
				} catch (DbException e) {
					e.printStackTrace();
				}
				FastdeliveryGoodsData vo=new FastdeliveryGoodsData();
				vo.setData(object.toString());
				List<FastdeliveryGoodsData> vo_cache=null;
				try {
					vo_cache=DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(Selector.from(FastdeliveryGoodsData.class).where(WhereBuilder.b("catid", "=", "")));
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The new row is saved only if no such row remains, so a failed delete leaves the
				// old row and no second copy is added.
				if(vo_cache==null || vo_cache.size()==0){
					try {
						DataBaseHelper.getInstance().getDbUtilsInstance(mContext).saveBindingId(vo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The section shows only when there are items and the menu still has fastgive; this is
		// rechecked on every refresh.
		if (fastlist != null && fastlist.size() != 0 && AppMenuUtil.hasMenu("fastgive")) {
			ll_fastdelivery.setVisibility(View.VISIBLE);
		}else{
			ll_fastdelivery.setVisibility(View.GONE);
		}
		setFastDeliveryData(fastlist);

	}

	/**
	 * Fills up to three slots with name and picture from list maps. With 2 items, slot 3 is
	 * blanked; with 1, slots 2 and 3. Slot 1 is never blanked, so an empty list leaves it as it
	 * was.
	 */
	public void setFastDeliveryData(List list) {
		if (list != null) {
			if (list.size() > 0) {
				Map map;
				map = (Map) list.get(0);
				tvfastdelivery1.setText((String) map.get("name"));
				PictureHelper.showPictureWithSquare(ivfastdelivery1, map.get("pic").toString());

			}
			if (list.size() > 1) {
				Map map;
				map = (Map) list.get(1);
				tvfastdelivery2.setText((String) map.get("name"));
				PictureHelper.showPictureWithSquare(ivfastdelivery2, map.get("pic").toString());
			}
			if (list.size() > 2) {
				Map map;
				map = (Map) list.get(2);
				tvfastdelivery3.setText((String) map.get("name"));
				PictureHelper.showPictureWithSquare(ivfastdelivery3, map.get("pic").toString());
			}
			// Blanking runs after filling, so slots beyond the list size never show stale entries.
			if(list.size()<=2){
				tvfastdelivery3.setText("");
				ivfastdelivery3.setImageBitmap(null);
			}
			if(list.size()<=1){
				tvfastdelivery2.setText("");
				ivfastdelivery2.setImageBitmap(null);
			}
		}

	}

	// ==============================附近商家===================================
	public void initShopData() {
		initShopDataFormCache();
		initShopDataFormNet();
	}
	/**
	 * Draws the slots from cached shop rows but does not build suroundlist, so slot taps do
	 * nothing until a network response builds it.
	 */
	public void initShopDataFormCache(){
		try {
			List<SuroundShopsBean> suround_shop_data=DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(SuroundShopsBean.class);
			if(suround_shop_data!=null && suround_shop_data.size()>0){
			    setSuroundShopDataByBean(suround_shop_data);
			    ll_suroundshop.setVisibility(View.VISIBLE);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shop endpoint: server url, ":", port, then m=shop, s=nearby_shop and version 3.0.
	 */
	public void initShopDataFormNet() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?").append("m=shop&s=nearby_shop&version=3.0").toString();
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getShopParams(),
				ShopResponseListener(), new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						int countSize = 0;
						if (suroundlist != null) {
							countSize = suroundlist.size();
						}
							showErrortoast();
					}
				}));
	}
	/**
	 * First page of shops in this community, with no category or keywords, sort 1 and search type
	 * 1.
	 */
	private JSONObject getShopParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallUnitCode",String.valueOf(Tools.getValue("smallCommunityCode")));
			jsonObject.put("category", "");
			jsonObject.put("page", "1");
			jsonObject.put("sort", "1");
			jsonObject.put("seach_type","1");
			jsonObject.put("keywords", "");
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	private Response.Listener<JSONObject> ShopResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					
				    Log.i("mytest", jsonobject.toString());
				    
				    // Same hash check as for ads, under "shop_main_shop". A match with a list already
				    // built leaves both the list and the section untouched.
				    shopHashCode=jsonobject.toString().hashCode();
				    try {
						List<CacheVersion> versionList=DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(Selector.from(CacheVersion.class).where(WhereBuilder.b("_id", "=", "shop_main_shop")));
						if(versionList!=null && versionList.size()>0){
							// On the first response after startup suroundlist is still null, so
							// even an unchanged response is parsed to give the taps their data.
							if(versionList.get(0).getHashCode()==shopHashCode && suroundlist!=null){
								return;
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				    
					// The first parse also rewrites the shop cache: delete all rows, then save one
					// bean per shop.
					if (isSuroundFirst) {
						suroundlist = new ArrayList<Map<String, Object>>();
						DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(SuroundShopsBean.class);
						// Without "list" the section gets an empty list and an emptied cache, and
						// is hidden below.
						if (jsonobject.has("list")) {
							JSONArray jsonarr = jsonobject.getJSONArray("list");
							for (int i = 0; i < jsonarr.length(); i++) {

								Map<String, Object> map = new HashMap<String, Object>();

								JSONObject jsonObj = jsonarr.getJSONObject(i);
								Iterator<String> it = jsonObj.keys();

								SuroundShopsBean bean = new SuroundShopsBean();
								while (it.hasNext()) {
									String key = it.next();
									// Each value is stored both in the map used by taps and, for
									// known keys, in the bean saved to the database.
									String value = jsonObj.optString(key);
									if ("view_times".equals(key)) {
										bean.setView_times(value);
									} else if ("logo".equals(key)) {
										bean.setLogo(value);
									} else if ("sellerpoints".equals(key)) {
										bean.setSellerpoints(value);
									} else if ("userid".equals(key)) {
										bean.setUserid(value);
									} else if ("addr".equals(key)) {
										bean.setAddr(value);
									} else if ("service_cell".equals(key)) {
										bean.setService_cell(value);
									} else if ("area".equals(key)) {
										bean.setArea(value);
									} else if ("end_time".equals(key)) {
										bean.setEnd_time(value);
									} else if ("company".equals(key)) {
										bean.setCompany(value);
									} else if ("start_time".equals(key)) {
										bean.setStart_time(value);
									} else if ("grade".equals(key)) {
										bean.setGrade(value);
									} else if ("main_pro".equals(key)) {
										bean.setMain_pro(value);
									} else if ("catid".equals(key)) {
										bean.setCatid(value);
									}

									map.put(key, value);
								}
								DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(bean);
								suroundlist.add(map);
							}
						}
						// Later responses only rebuild the in-memory list and leave the database
						// untouched.
						isSuroundFirst = false;
					} else {
						// Here a missing "list" throws; the catch leaves the previous list and
						// layout in place and skips saving the hash.
						JSONArray jsonarr = jsonobject.getJSONArray("list");
						suroundlist.clear();
						for (int i = 0; i < jsonarr.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObj = jsonarr.getJSONObject(i);
							Iterator<String> it = jsonObj.keys();
							while (it.hasNext()) {
								String key = it.next();
								String value = jsonObj.optString(key);
								map.put(key, value);
							}
							suroundlist.add(map);
						}
					}

					if (suroundlist != null && suroundlist.size() != 0) {
						ll_suroundshop.setVisibility(View.VISIBLE);
					} else {
						ll_suroundshop.setVisibility(View.GONE);
					}
					setSuroundShopData(suroundlist);
					
				     // The hash is stored after the section is redrawn, so the next identical
				     // response is ignored once suroundlist exists.
				     CacheVersion cacheVersion=new CacheVersion("shop_main_shop",shopHashCode);
				     DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).saveOrUpdate(cacheVersion);
					
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e("newshop", ex.toString());
				}
			}
		};
	}

	/**
	 * Same three-slot filling as setSuroundShopData, but from cached database beans; logo text is
	 * trimmed before loading.
	 */
	public void setSuroundShopDataByBean(List<SuroundShopsBean> list){
		if (list != null) {
			if (list.size() > 0) {
				SuroundShopsBean bean = list.get(0);
				tvsuroundshop1.setText(bean.getCompany());
				PictureHelper.showPictureWithSquare(ivsuroundshop1, bean.getLogo().trim());
			}
			if (list.size() > 1) {
				SuroundShopsBean bean = list.get(1);
				tvsuroundshop2.setText(bean.getCompany());
				PictureHelper.showPictureWithSquare(ivsuroundshop2, bean.getLogo().trim());
			}
			if (list.size() > 2) {
				SuroundShopsBean bean = list.get(2);
				tvsuroundshop3.setText(bean.getCompany());
				PictureHelper.showPictureWithSquare(ivsuroundshop3, bean.getLogo().trim());
			}
			if(list.size()<=2){
				tvsuroundshop3.setText("");
				ivsuroundshop3.setImageBitmap(null);
			}
			if(list.size()<=1){
				tvsuroundshop2.setText("");
				ivsuroundshop2.setImageBitmap(null);
			}
		}
	}
	
	/**
	 * Fills up to three slots with company name and trimmed logo from the maps; trailing slots are
	 * blanked when there are fewer than three shops.
	 */
	public void setSuroundShopData(List list) {
		if (list != null) {
			if (list.size() > 0) {
				Map bean = (Map) list.get(0);
				tvsuroundshop1.setText((String) bean.get("company"));
				PictureHelper.showPictureWithSquare(ivsuroundshop1, bean.get("logo").toString().trim());
			}
			if (list.size() > 1) {
				Map bean = (Map) list.get(1);
				tvsuroundshop2.setText((String) bean.get("company"));
				PictureHelper.showPictureWithSquare(ivsuroundshop2, bean.get("logo").toString().trim());
			}
			if (list.size() > 2) {
				Map bean = (Map) list.get(2);
				tvsuroundshop3.setText((String) bean.get("company"));
				PictureHelper.showPictureWithSquare(ivsuroundshop3, bean.get("logo").toString().trim());
			}
			if(list.size()<=2){
				tvsuroundshop3.setText("");
				ivsuroundshop3.setImageBitmap(null);
			}
			if(list.size()<=1){
				tvsuroundshop2.setText("");
				ivsuroundshop2.setImageBitmap(null);
			}
		}

	}

	// ==============================弹出提示===================================
	public void showPropertyDialog(String title, String content, final Intent intent) {
		// The dialog is built once and reused; every call sets the text and button actions again,
		// so the confirm button always launches the latest intent.
		Button btn_msg_confirm;
		if (propertyDialog == null) {
			// Dialog width is the device width minus 80 dp converted to pixels.
			int width = AbViewUtil.getDeviceWH(getActivity())[0] - AbViewUtil.dip2px(getActivity(), 80.0F);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_meg_confirm, null);
			propertyDialog = new Dialog(getActivity(), R.style.loading_dialog);
			propertyDialog.setCancelable(true);
			propertyDialog.setCanceledOnTouchOutside(false);
			ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
			if (layoutParam != null) {
				layoutParam.width = width;
			}

			// Layout params of the root's own type, with the computed width and full height, are
			// passed to setContentView.
			if (view instanceof LinearLayout) {
				layoutParam = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof RelativeLayout) {
				layoutParam = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof TableLayout) {
				layoutParam = new TableLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof ViewGroup) {
				layoutParam = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			}

			propertyDialog.setContentView(view, layoutParam);
		}
		final TextView tv_msg_title = (TextView) propertyDialog.findViewById(R.id.tv_msg_title);
		TextView tv_msg_content = (TextView) propertyDialog.findViewById(R.id.tv_msg_content);
		Button btn_msg_cancel = (Button) propertyDialog.findViewById(R.id.btn_msg_cancel);
		tv_msg_title.setText(title);
		tv_msg_content.setText(content);

		btn_msg_confirm = (Button) propertyDialog.findViewById(R.id.btn_msg_confirm);
		tv_msg_title.setText(title);
		tv_msg_content.setText(content);
		// Cancel only closes the dialog; confirm starts the given intent first and then closes.
		btn_msg_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				propertyDialog.dismiss();
			}
		});
		btn_msg_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
				propertyDialog.dismiss();
			}
		});
		// Avoids calling show on a dialog that is already visible.
		if (!propertyDialog.isShowing())
			propertyDialog.show();
	}

	// ==============================特卖商品===================================

	private void initSaleData() {
		// The cached goods for this community and sort are drawn first, and the section becomes
		// visible only if some exist; the request then refreshes them.
		initGoodsDataFromCache();
		if (goodsList.size() != 0) {
			ll_saleshop.setVisibility(View.VISIBLE);
			setSaleShopData(goodsList);
		}
		initGoodsDataFromNet();
	}

	private void initGoodsDataFromCache() {
		List<GoodsListData> findAllList = null;
		try {
			findAllList = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(GoodsListData.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		goodsList.clear();
		if (findAllList != null && findAllList.size() > 0) {
			// Only the first row's community code is checked; if it differs from the current one,
			// nothing is loaded and goodsList stays empty.
			if (findAllList.get(0).getSmallComCode().equals(Tools.getValue("smallCommunityCode"))) {
				// 取缓存的时候 取相应排序的
				for (int i = 0; i < findAllList.size(); i++) {
					// Keeps only rows whose sort equals SORTSTATE, e.g. rows saved with sort 1
					// while SORTSTATE is 1.
					if (SORTSTATE == findAllList.get(i).getSort()) {
						goodsList.add(findAllList.get(i));
					}
				}
			}
		}
	}

	private void initGoodsDataFromNet() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?").append("m=groupbuy&s=index&version=3.0").toString();
		// Group-buy endpoint with m=groupbuy, s=index, version 3.0; failures go to this fragment's
		// errorListener.
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getGroupBuyGoodsdata(),
				GroupBuyGoodsResponseListener(), errorListener()));
	}

	private JSONObject getGroupBuyGoodsdata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			
			jsonObject.put("smallUnitCode", Tools.getValue("smallCommunityCode"));
			jsonObject.put("catid", "");
			jsonObject.put("page", String.valueOf(1));	
			// The sort sent matches the sort stamped on cached rows, so a cache read for the same
			// SORTSTATE returns these goods.
			jsonObject.put("sort", String.valueOf(SORTSTATE));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> GroupBuyGoodsResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println(jsonobject.toString());
				saleHashCode=jsonobject.toString().hashCode();
				try {
					List<CacheVersion> versionList=DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(Selector.from(CacheVersion.class).where(WhereBuilder.b("_id", "=", "shop_main_sale")));
					if(versionList!=null && versionList.size()>0){
						// Same-hash responses are dropped, leaving the cached goods and the
						// preview header as last drawn.
						if(versionList.get(0).getHashCode()==saleHashCode){
							return;
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				
				// Only presence of next_data is checked here; processData reads its title and
				// resets the flag.
				if(jsonobject.has("next_data")){
					hasNextData=true;
				}
				processData(jsonobject.toString());
				try {
					// The hash is saved even when processData failed, because processData catches
					// its own exceptions.
					CacheVersion cacheVersion = new CacheVersion("shop_main_sale", saleHashCode);
					DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).saveOrUpdate(cacheVersion);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * Shared error handler for the delivery and group-buy requests; ad and shop requests use their
	 * own inline handlers.
	 */
	@Override
	protected ErrorListener errorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrortoast();
				dismissdialog();
			}
		};
	}

	/**
	 * Set by a response that has next_data and consumed by the next processData call.
	 */
	private boolean hasNextData=false;
	/**
	 * Parses a group-buy response with Gson, updates the preview header, replaces goodsList and
	 * its cached rows, then redraws the section.
	 */
	protected void processData(String jsonString) {
		try {
			Gson gson = new Gson();
			GroupBuyGoodsData goodsData = gson.fromJson(jsonString, GroupBuyGoodsData.class);
			// Any result other than "0" skips header, list and cache updates, shows the error
			// toast and redraws with the current goodsList.
			if ("0".equals(goodsData.result)) {
// With next_data the header shows the next title and remembers its url; without it the header is
// hidden and the url cleared, which disables header taps.
if(hasNextData){
rlHead.setVisibility(View.VISIBLE);	
tvHeadNavigation.setText("下期预告："+goodsData.next_data.title);
mynextUrl=goodsData.nextUrl;
hasNextData = false;
}else{
rlHead.setVisibility(View.GONE);	
tvHeadNavigation.setText("下期预告："+"暂无");
mynextUrl = "";
}
// -------------------
if(!isSaleFirst){
// Later responses first delete every cached row of the current sort, one row at a time.
List<GoodsListData> findAllList=DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(GoodsListData.class);
for (int i = 0; i < findAllList.size(); i++) {
	if (findAllList.get(i).getSort() == SORTSTATE) {
		DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).delete(findAllList.get(i));
	}
}
// A missing list becomes an empty one, so the section is hidden below instead of failing.
goodsList=goodsData.list!=null ? goodsData.list : new ArrayList<GoodsListData>();
for (int i = 0; i < goodsList.size(); i++) {
	// Every saved item is stamped with the current sort and community, the two values
	// initGoodsDataFromCache filters on.
	goodsList.get(i).setSort(SORTSTATE);
	goodsList.get(i).setSmallComCode(Tools.getValue("smallCommunityCode"));
	DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(goodsList.get(i));
}
} else {
// On the first response only a non-empty list replaces goodsList and the cached rows of the
// current sort.
if (goodsData.list != null && goodsData.list.size() != 0) {
	goodsList = goodsData.list;
	List<GoodsListData> findAllList = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(GoodsListData.class);
	if (findAllList != null && findAllList.size() > 0) {
		for (int i = 0; i < findAllList.size(); i++) {
			if (findAllList.get(i).getSort() == SORTSTATE) {
				DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).delete(GoodsListData.class,
						WhereBuilder.b("sort", "=", String.valueOf(SORTSTATE)));
			}
		}
	}
	for (int i = 0; i < goodsList.size(); i++) {
		goodsList.get(i).setSort(SORTSTATE);
		goodsList.get(i).setSmallComCode(Tools.getValue("smallCommunityCode"));
		DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(goodsList.get(i));
	}
} else {
	// An empty first response clears the list and deletes cached goods of every sort, not only the
	// current one.
	goodsList.clear();
	DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(GoodsListData.class);
}
// From now on the later-response branch handles the cache.
isSaleFirst = false;
}
			} else {
				showErrortoast();
			}
			// Visible only with goods and the groupbuy menu entry present; rechecked on every
			// response.
			if (goodsList != null && goodsList.size() != 0 && AppMenuUtil.hasMenu("groupbuy")) {
				ll_saleshop.setVisibility(View.VISIBLE);
			} else {
				ll_saleshop.setVisibility(View.GONE);
			}
			setSaleShopData(goodsList);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("newShop", ex.toString());
		}
	}
	
	/**
	 * Fills up to three slots with goods name and picture; slots past the list size are blanked,
	 * and slot 1 is left as is for an empty list.
	 */
	public void setSaleShopData(List<GoodsListData> list) {
		if (list != null) {
			if (list.size() > 0) {
				GoodsListData map = list.get(0);
				tvsaleshop1.setText(map.getName());
				PictureHelper.showPictureWithSquare(ivsaleshop1, map.getPic());
			}
			if (list.size() > 1) {
				GoodsListData map = list.get(1);
				tvsaleshop2.setText(map.getName());
				PictureHelper.showPictureWithSquare(ivsaleshop2, map.getPic());
			}
			if (list.size() > 2) {
				GoodsListData map = list.get(2);
				tvsaleshop3.setText(map.getName());
				PictureHelper.showPictureWithSquare(ivsaleshop3, map.getPic());
			}
			if(list.size()<=2){
				tvsaleshop3.setText("");
				ivsaleshop3.setImageBitmap(null);
			}
			if(list.size()<=1){
				tvsaleshop2.setText("");
				ivsaleshop2.setImageBitmap(null);
			}
		}

	}

	/**
	 * Removes carousel pages and indicator dots; the null checks allow calling this before
	 * initViews has set the fields.
	 */
	private void resetRemoveView() {
		if (advViewPager != null) {
			advViewPager.removeAllViews();
		}
		if(group!=null){
	     group.removeAllViews();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_head:
// The preview page opens only with a network connection and a non-empty url.
if(NetWorkUtils.isConnect(getActivity()) && !TextUtils.isEmpty(mynextUrl)){
			
			Intent intent=new Intent(getActivity(),HasTitleWebViewActivity.class);
			intent.putExtra("url", mynextUrl);
			intent.putExtra("type", "下期预告");
			startActivity(intent);
			return;
		}
		// The network toast appears only when a url exists, so without a preview a tap does
		// nothing.
		if(!TextUtils.isEmpty(mynextUrl)){
         Toast.makeText(getActivity(), "请检查网络是否链接", Toast.LENGTH_SHORT).show();
		}
			break;
		// 次日达
		case R.id.tv_fastdelivery_moreabout:

			// "More" links open the full list screen of their section.
			Intent intent = new Intent(mContext, FastDeliveryMainActivity.class);
			startActivity(intent);

			break;
		case R.id.ll_fastdelivery_1:
			fastclick(0);
			break;
		case R.id.ll_fastdelivery_2:
			fastclick(1);
			break;
		case R.id.ll_fastdelivery_3:
			fastclick(2);
			break;
		// 附近商城
		case R.id.tv_suround_moreabout:

			Intent intent2 = new Intent(mContext, SuroundShopActivity.class);
			startActivity(intent2);
			break;
		case R.id.ll_suround_1:
			suroundclick(0);
			break;
		case R.id.ll_suround_2:
			suroundclick(1);
			break;
		case R.id.ll_suround_3:
			suroundclick(2);
			break;
		// 特卖商品
		case R.id.tv_saleshop_moreabout:

			Intent intent3 = new Intent(getActivity(), SaleShopActivity.class);
			startActivity(intent3);
			break;
		case R.id.ll_saleshop_1:
			saleShopclick(0);
			break;
		case R.id.ll_saleshop_2:
			saleShopclick(1);
			break;
		case R.id.ll_saleshop_3:
			saleShopclick(2);
			break;
		case R.id.img_baidumap: // 百度地图

			Intent intentkkk = new Intent(mContext, BaiDuMapMainActivity.class);
			startActivity(intentkkk);
			break;

		default:
			break;
		}

	}

	/**
	 * Opens the delivery detail for slot position, using the id from that fastlist entry.
	 */
	private void fastclick(int position) {
		// Bounds check: position 2 needs at least 3 items, so empty slots ignore taps.
		if (position + 1 <= fastlist.size()) {
			Intent intent = new Intent(mContext, FastDeliveryDetailActivity.class);
			// Launched through the host activity with request code 1001, so the result goes to the
			// activity's onActivityResult.
			intent.putExtra("productId", fastlist.get(position).get("id").toString());
			((Activity) mContext).startActivityForResult(intent, 1001);
		}
	}

	/**
	 * Opens a shop only when it is inside its opening hours; outside them it offers a dialog or
	 * shows a closed toast, depending on order_hanlde.
	 */
	private void suroundclick(int position) {
		if (suroundlist != null) {
			if (position + 1 <= suroundlist.size()) {
				// Times are compared as hour and minute only, on the same default date.
				SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HH:mm");
				try {
					Date date_before = dateTimeFormat.parse(suroundlist.get(position).get("start_time").toString());
					Date date_after = dateTimeFormat.parse(suroundlist.get(position).get("end_time").toString());
					Calendar now = Calendar.getInstance();
					// Current time is built without zero padding, e.g. 9:05 becomes "9:5", which
					// the HH:mm pattern still parses as 09:05.
					String time = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
					Date date_now = dateTimeFormat.parse(time);
					// If the end is before the start the hours span midnight: with 22:00 to 02:00,
					// 23:30 is open because it is after 22:00. Otherwise the time must lie
					// strictly between them: with 09:00 to 21:00, exactly 09:00 counts as closed.
					if (date_after.before(date_before) ? (date_now.before(date_after) || date_now.after(date_before)) : (date_now.before(date_after) && date_now.after(date_before))) {
						Intent intent = new Intent(getActivity(), GoodsListActivity.class);
						intent.putExtra("shop_id", suroundlist.get(position).get("userid").toString());
						intent.putExtra("shop_name", suroundlist.get(position).get("company").toString());
						intent.putExtra("shopinfo", (Serializable) suroundlist.get(position));
						intent.putExtra("isSuround", true);
						startActivity(intent);
					} else {
						// Outside opening hours, order_hanlde "1" lets the user confirm ordering
						// anyway through the dialog; any other value only shows the closed toast.
						if ("1".equals(suroundlist.get(position).get("order_hanlde").toString())) {
							Intent intent1 = new Intent(getActivity(), GoodsListActivity.class);
							intent1.putExtra("shop_id", suroundlist.get(position).get("userid").toString());
							intent1.putExtra("shop_name", suroundlist.get(position).get("company").toString());
							intent1.putExtra("shopinfo", (Serializable) suroundlist.get(position));
							intent1.putExtra("isSuround", true);
							showPropertyDialog("提示", "店铺非营业时间，您所下的订单商家会在营业时间中提供服务", intent1);
						} else {
							ToastUtils.showToast(getActivity(), "本店休息中，暂不营业");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("newshop", e.toString());
				}
			}
		}
	}

	/**
	 * A goods tap needs a logged-in user; without a stored userId it shows a toast and opens the
	 * login screen instead of the detail.
	 */
	public void saleShopclick(int position) {
		if (position + 1 <= goodsList.size()) {
			// A null or empty userId both count as not logged in.
			if (Tools.getValue("userId") == null || "".equals(Tools.getValue("userId"))) {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用", Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(getActivity(), UserLoadParent.class);
				startActivity(loginIntent);
			} else {
				String goodsId = goodsList.get(position).getId();
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtra("goodsId", goodsId);
				startActivity(intent);
			}
		}
	}

}
