/*
 * Shows a group-buy product detail screen. onCreate reads the product id, initView binds the views
 * and posts the detail request, and the response listener parses the JSON with Gson into
 * GroupBuyGoodsDetailData, builds the picture carousel and fills the views. A one-second countdown
 * built from a Handler and a Runnable advances a local copy of the server's current time and moves
 * the screen between the waiting, on-sale and ended states. The favourite label sends a second
 * request whose body depends on saveState, and saveState flips only when the server answers result
 * "0". onDestroy clears the handler's pending ticks.
 */
package com.beltario.user.shop.fragment.now.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beltario.user.R;
import com.beltario.user.base.HasTitleWebViewActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.fastdelivery.activity.FastDeliveryEvaluateActivity;
import com.beltario.user.shop.fragment.adapter.PicViewPagerAdapter;
import com.beltario.user.shop.fragment.now.bean.GroupBuyGoodsDetailData;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.autoscrollviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情界面
 * 
 */

public class GoodsDetailActivity extends UserVolleyBaseActivity implements View.OnClickListener{
	private TextView evaluateCount,goodsDes,goodsName,saleCount,newPrice,oldPrice,timeState,stopTime;
	private TextView buyKonw,goodsDetail;
	private ScrollView isShowView;
	private GroupBuyGoodsDetailData goodsDetailData;
	private List<String> picList;
	private List<View> pointViewList;
	private AutoScrollViewPager picViewPager;
	private LinearLayout pointGroup,nowGroupBuy;
	private Button stateWait,stateBuy,stateStop,btCommit;
	/**
	 * Values of groupBuyStatus that drive the button visibility and the countdown; other values
	 * leave all three state buttons as the layout set them and start no timer.
	 */
	private static final int GROUPWAIT = 1;
	private static final int GROUPSTART = 2;
	private static final int GROUPSTOP = 3;
	/**
	 * Starts from the server's groupBuyStatus and is advanced by TimerTaskRunnable when the
	 * countdown crosses the start or end time.
	 */
	private int groupState;
	private Timer timer;  
	private TimerTask task;
	private InnerHandler handler;
	private String goodsId;
	private String smallComCode;
	private String userPhone;
	/**
	 * Times in seconds, as the divisions by 86400 and 3600 show; mNowTime is seeded from the
	 * server's nowtime and raised by one per tick, so the countdown follows the server clock
	 * rather than the device clock.
	 */
	private int mStartTime,mEndTime,mNowTime;
	private ImageView imgBack;
	private TextView tvSave;
	private RatingBar goodsStar;
	/**
	 * 1 means the product is currently a favourite and the label offers to cancel; 2 means it is
	 * not; any other value leaves the label unchanged and omits the collect field from the
	 * request.
	 */
	private int saveState;
	private RelativeLayout feedBack;
	private RelativeLayout  rlGoodsEvaluate,rlLookPictext;
	/**
	 * Stays empty until the detail response arrives, so tapping rl_look_pictext before then only
	 * shows the toast.
	 */
	private String mygraphicUrl="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_goods_detail);
		goodsId=getIntent().getStringExtra("goodsId");
		initView();
	}

	private void initView() {
		isShowView=(ScrollView) findViewById(R.id.sv_isShowView);
		imgBack=(ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(this);
		tvSave=(TextView) findViewById(R.id.tv_save);
		tvSave.setOnClickListener(this);
		newPrice=(TextView) findViewById(R.id.tv_new_price);
		oldPrice=(TextView) findViewById(R.id.tv_old_price);
		goodsName=(TextView) findViewById(R.id.tv_name);
		goodsDes=(TextView) findViewById(R.id.tv_des);
		saleCount=(TextView) findViewById(R.id.tv_sale_count);
		timeState=(TextView) findViewById(R.id.tv_time_state);
		stopTime=(TextView) findViewById(R.id.tv_stop_time);
		evaluateCount=(TextView) findViewById(R.id.tv_evaluate_count);
		goodsDetail=(TextView) findViewById(R.id.tv_goods_detail);
		buyKonw=(TextView) findViewById(R.id.tv_buy_konw);
		picViewPager=(AutoScrollViewPager) findViewById(R.id.vp_picViewPager);
		pointGroup=(LinearLayout) findViewById(R.id.ll_pointGroup);
		stateBuy=(Button) findViewById(R.id.bt_state_buy);
		stateBuy.setOnClickListener(this);
		stateWait=(Button) findViewById(R.id.bt_state_wait);
		stateWait.setOnClickListener(this);
		stateStop=(Button) findViewById(R.id.bt_state_stop);
		stateStop.setOnClickListener(this);
		nowGroupBuy=(LinearLayout) findViewById(R.id.bt_now_group_buy);
		nowGroupBuy.setOnClickListener(this);
		btCommit=(Button) findViewById(R.id.bt_group_buy);
		btCommit.setOnClickListener(this);
		goodsStar=(RatingBar) findViewById(R.id.rb_goods_star);
		feedBack=(RelativeLayout) findViewById(R.id.rl_feed_back);
		feedBack.setOnClickListener(this);
		rlGoodsEvaluate=(RelativeLayout) findViewById(R.id.rl_goods_evaluate);
		rlGoodsEvaluate.setOnClickListener(this);
		rlLookPictext=(RelativeLayout) findViewById(R.id.rl_look_pictext);
		rlLookPictext.setOnClickListener(this);
		// Issued only after every view is bound, because the response listener writes straight
		// into these fields.
		initDataFromNet();
	}


	/**
	 * 从网络获取数据
	 */
	private void initDataFromNet() {
		StringBuffer sbf = new StringBuffer();
		// Host and port come from UrlConstants; the query string picks the module and action,
		// while the parameters travel in the JSON body.
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=groupbuy&s=group_detail&version=3.0");
		executeRequest(new JsonObjectRequest(Method.POST,
				sbf.toString(), getGroupBuyGoodsdata(),
				GroupBuyGoodsDetailResponseListener(), errorListener()));
	}
	
	/**
	 * If any put throws, the body becomes null and the request still goes out, with no parameters.
	 */
	private org.json.JSONObject getGroupBuyGoodsdata(){
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "group");
			jsonObject.put("phone",Tools.getValue("registerMobile"));
			jsonObject.put("pid", goodsId);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	/**
	 * 商品详情请求的响应处理
	 */
	private Response.Listener<JSONObject> GroupBuyGoodsDetailResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// The content stays hidden until the data has arrived.
				isShowView.setVisibility(LinearLayout.VISIBLE);
				Gson gson=new Gson();
				goodsDetailData=gson.fromJson(jsonobject.toString(), GroupBuyGoodsDetailData.class);
				mygraphicUrl=goodsDetailData.list.graphicUrl;
				picList=goodsDetailData.list.picture;

				// initAutoScroll must run after picList is assigned, since it sizes the dots and
				// the start page from it.
				initAutoScroll();
				upDateView();
			}
		};
	}
	private void initAutoScroll() {
		// Rebuilt on each response so that dot indexes always line up with picList.
		pointViewList = new ArrayList<View>();
		picViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		picViewPager.setAdapter(new PicViewPagerAdapter(GoodsDetailActivity.this,
				picList).setInfiniteLoop(true));
		picViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		pointGroup.removeAllViews();
		// One 7dp dot per picture with a 6dp right gap; only the first starts focused.
		for (int i = 0; i < picList.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					dip2px(7), dip2px(7));
			layoutParams.setMargins(0, 0, dip2px(6), 0);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.banner_focus);
			} else {
				imageView.setBackgroundResource(R.drawable.banner_normal);
			}
			pointGroup.addView(imageView, layoutParams);
			pointViewList.add(imageView);
		}
		// Pages advance every 4000 ms.
		picViewPager.setInterval(4000);
		picViewPager.startAutoScroll();
		// With one picture or none there is nothing to rotate, so auto-scroll stops, the dots are
		// hidden and the pager stays on page 0.
		if (picList.size() <= 1) {
			picViewPager.stopAutoScroll();
			pointGroup.setVisibility(View.GONE);
			picViewPager.setStopScrollWhenTouch(false);
			picViewPager.setCurrentItem(0);
		} else {
			// Starting far into the infinite loop leaves room to swipe backwards; with 3 pictures
			// it starts at page 3000, which onPageSelected maps to index 0.
			picViewPager.setCurrentItem(picList.size() * 1000);
		}
	}

	/**
	 * dp转px
	 * 
	 * @param dp
	 * @return
	 */
	public int dip2px(int dp) {
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; at density 1.5, 7dp gives 7*1.5+0.5 = 11.0, so
		// 11px.
		return (int) (dp * density + 0.5);
	}

	protected  void 	upDateView(){
		// share must be a numeric string, otherwise Integer.valueOf throws.
		saveState=Integer.valueOf(goodsDetailData.list.share);
		switch (saveState) {
		case 1:
			tvSave.setText("取消收藏");
			break;
		case 2:
			tvSave.setText("收藏");
			break;
		default:
			break;
		}
		newPrice.setText("￥"+goodsDetailData.list.group_price);
		oldPrice.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG);
		oldPrice.setText(goodsDetailData.list.market_price);
		// All three times are parsed as whole seconds and compared only with one another.
		mNowTime=Integer.parseInt(goodsDetailData.list.nowtime);
		mStartTime=Integer.parseInt(goodsDetailData.list.start_time);
		mEndTime=Integer.parseInt(goodsDetailData.list.end_time);
		groupState=goodsDetailData.list.groupBuyStatus;
		switch (groupState) {
		case GROUPWAIT:
			stateWait.setVisibility(View.VISIBLE);
			stateBuy.setVisibility(View.GONE);
			stateStop.setVisibility(View.GONE);
			timeState.setText("距离开始");
			// 259200 seconds is three days of 86400 seconds; longer waits show only whole days,
			// shorter ones show hours, minutes and seconds.
			if((mStartTime-mNowTime)>259200){
				stopTime.setText(getDaytime(mStartTime-mNowTime));
			}else{
				stopTime.setText(getFormattime(Integer.parseInt(goodsDetailData.list.start_time)-Integer.parseInt(goodsDetailData.list.nowtime)));
			}
			break;
		case GROUPSTART:
			stateWait.setVisibility(View.GONE);
			stateBuy.setVisibility(View.VISIBLE);
			stateStop.setVisibility(View.GONE);
			timeState.setText("距离结束");
			if((mEndTime-mNowTime)>259200){
				stopTime.setText(getDaytime(mEndTime-mNowTime));
			}else{
				stopTime.setText(getFormattime(Integer.parseInt(goodsDetailData.list.end_time)-Integer.parseInt(goodsDetailData.list.nowtime)));
			}
			break;

		case GROUPSTOP:
			stateWait.setVisibility(View.GONE);
			stateBuy.setVisibility(View.GONE);
			stateStop.setVisibility(View.VISIBLE);
			timeState.setText("已结束");
			stopTime.setText("");
			break;

		default:
			break;
		}
		//当为1，2状态时，倒计时
		if(groupState==1 || groupState==2){
			startTimer();
		}
		goodsName.setText(goodsDetailData.list.name);
		goodsDes.setText(goodsDetailData.list.content);
		saleCount.setText(goodsDetailData.list.sell_amount);
		goodsStar.setRating(Float.valueOf(goodsDetailData.list.goodbad));
		evaluateCount.setText(goodsDetailData.list.comment_nums+"人评价");
		goodsDetail.setText(goodsDetailData.list.subhead);
		buyKonw.setText(goodsDetailData.list.remark);

	}
	/**
	 * 开始倒计时
	 */
	public void startTimer() {
		// Created lazily on first use; the Volley response that leads here is delivered on the
		// main thread, so the handler belongs to that thread's looper.
		if (handler == null) {
			handler = new InnerHandler();
		}
		// Clearing pending ticks first keeps a second call from running two countdowns at double
		// speed.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new TimerTaskRunnable(), 1000);
	}
	class TimerTaskRunnable implements Runnable {

		@Override
		public void run() {
			// Each tick counts as exactly one second of server time.
			mNowTime=mNowTime+1;
			if(groupState==GROUPWAIT){
				// Crossing the start time switches to the on-sale buttons and shows the end
				// countdown in the same tick.
				if(mNowTime>=mStartTime){
					groupState=GROUPSTART;
					stateWait.setVisibility(View.GONE);
					stateBuy.setVisibility(View.VISIBLE);
					stateStop.setVisibility(View.GONE);
					timeState.setText("距离结束");
					if((mEndTime-mNowTime)>259200){
					stopTime.setText(getDaytime(mEndTime-mNowTime));
					}else{
						stopTime.setText(getFormattime(mEndTime-mNowTime));
					}
				}else{
					timeState.setText("距离开始");
					if((mStartTime-mNowTime)>259200){
						stopTime.setText(getDaytime(mStartTime-mNowTime));
					}else{
						stopTime.setText(getFormattime(mStartTime-mNowTime));
					}
				}
			}else if(groupState==GROUPSTART){
				// Once the end time is reached, the state becomes ended and the time text is
				// cleared.
				if(mNowTime>=mEndTime){
					groupState=GROUPSTOP;
					stateWait.setVisibility(View.GONE);
					stateBuy.setVisibility(View.GONE);
					stateStop.setVisibility(View.VISIBLE);
					timeState.setText("已结束");
					stopTime.setText("");
				}else{
					timeState.setText("距离结束");
					if((mEndTime-mNowTime)>259200){
						stopTime.setText(getDaytime(mEndTime-mNowTime));
						}else{
							stopTime.setText(getFormattime(mEndTime-mNowTime));
						}
				}
			}
			// The tick chain alternates: this message reaches InnerHandler, which posts the next
			// runnable one second later. It keeps running after the ended state, when later ticks
			// only raise mNowTime.
			handler.obtainMessage().sendToTarget();
		}
	}
	public String getDaytime(int time) {

		StringBuffer result = new StringBuffer();
		int mTime = time;
		// Integer division truncates, so 300000 seconds (about 3.47 days) shows as 3天.
		int day = mTime / 86400;
		
		result.append(day).append("天");
		return result.toString();
	}
	/**
	 * Days are folded into the hour count: 90061 seconds gives day 1 and a remainder of 3661, so
	 * hour 1 is printed as 25, then minute 01 and second 01, giving "25:01:01"; 3725 seconds gives
	 * "01:02:05".
	 */
	public String getFormattime(int time) {

		StringBuffer result = new StringBuffer();
		int mTime = time;
		int day = mTime / 86400;
		
		if(day>0){
			mTime=mTime-86400*day;
		}
		
		int hour = mTime / 3600;
		// The hour is padded only when there are no whole days, because with days the hour count
		// is at least 24.
		if (String.valueOf(hour).length() == 1&&day == 0) {
			result.append(0);
		}
		result.append(day*24 + hour).append(":");
		if (hour > 0) {
			mTime = mTime - hour * 3600;
		}
		
		int minute = mTime / 60;
		if (String.valueOf(minute).length() == 1) {
			result.append(0);
		}
		result.append(minute).append(":");
		if (minute > 0) {
			mTime = mTime - minute * 60;
		}
		
		int seconde = mTime;
		if (String.valueOf(seconde).length() == 1) {
			result.append(0);
		}
		result.append(seconde);
		return result.toString();
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The offset of 1000 times the list size set at start is removed before the modulo;
			// with 3 pictures, page 3004 gives 4 % 3 = 1, so dot 1 is focused.
			int index = Math.abs(position - picList.size() * 1000) % picList.size();
			for (int i = 0; i < picList.size(); i++) {
				if (index == i) {
					pointViewList.get(index).setBackgroundResource(
							R.drawable.banner_focus);
				} else {
					pointViewList.get(i).setBackgroundResource(
							R.drawable.banner_normal);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_save://收藏
			collectGoods();
			break;
		case R.id.bt_state_buy:
			Intent startIntent=new Intent(GoodsDetailActivity.this,GroupBuyOrderDetailActivity.class);
			startIntent.putExtra("goodsId", goodsId);
			// Request code 99 is not checked on return; onActivityResult closes this screen on any
			// RESULT_OK.
			startActivityForResult(startIntent, 99);
			break;	
		case R.id.rl_goods_evaluate://商品评价
			Intent evaluateIntent=new Intent(GoodsDetailActivity.this,FastDeliveryEvaluateActivity.class);
			evaluateIntent.putExtra("productId", goodsId);
			evaluateIntent.putExtra("flag", "G");
			startActivity(evaluateIntent);
			break;	
		case R.id.rl_look_pictext:
			// The same toast covers both no connection and a picture-and-text URL that has not
			// loaded yet.
			if(!NetWorkUtils.isConnect(this) || TextUtils.isEmpty(mygraphicUrl)){//请检查网络是否连接
				Toast.makeText(this, "请检查网络是否链接", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent picintent = new Intent(this, HasTitleWebViewActivity.class);
			picintent.putExtra("url",mygraphicUrl);
			picintent.putExtra("type","图文详情");
			startActivity(picintent);
			break;	
		case R.id.rl_feed_back:
			Intent intent=new Intent(GoodsDetailActivity.this,FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_group_buy:
			// Unlike bt_state_buy, this is not started for a result, so this screen stays open
			// after the order screen returns.
			Intent buyNowIntent=new Intent(GoodsDetailActivity.this,GroupBuyOrderDetailActivity.class);
			buyNowIntent.putExtra("goodsId", goodsId);
			startActivity(buyNowIntent);
			break;
		default:
			break;
		} 
	}
	
	
	/**
	 * 收藏商品
	 */
	private void collectGoods() {
		// Phone and community code are read at tap time and used by getData for the body.
		userPhone=Tools.getValue("registerMobile");
		smallComCode=Tools.getValue("smallCommunityCode");
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=sns&s=collectGoods&version=3.0");
		executeRequest(new JsonObjectRequest(Method.POST,
				sbf.toString(), getData(), collectResponseListener(), errorListener()));
	}
	
	private org.json.JSONObject getData(){
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("uname", userPhone);
			jsonObject.put("pid", goodsId);
			jsonObject.put("village_num", smallComCode);
			jsonObject.put("good_flag", "G");
			// collect asks for the opposite of the current state: a favourite (1) sends "2", a
			// non-favourite (2) sends "1".
			if(saveState==1){
				jsonObject.put("collect", "2");
			}else if(saveState == 2){
				jsonObject.put("collect", "1");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	/**
	 * 收藏请求的响应处理
	 */
	private Response.Listener<JSONObject> collectResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// Only result "0" flips the label and saveState; other results change nothing,
					// and a missing result key throws a JSONException that is only printed.
					if("0".equals(jsonobject.getString("result"))){
						if(saveState==1){
							tvSave.setText("收藏");
							saveState=2;
						}else if(saveState == 2){
							tvSave.setText("取消收藏");
							saveState=1;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int reslutCode, Intent data) {
		super.onActivityResult(requestCode, reslutCode, data);
		// Any request that returns RESULT_OK closes this screen, including the order screen
		// started with code 99.
		if(reslutCode==RESULT_OK){
			finish();
		}
	}
	class InnerHandler extends Handler{
		 @Override
		public void handleMessage(Message msg) {
			 // Uses the activity's handler field to schedule the next one-second tick.
			 handler.postDelayed(new TimerTaskRunnable(), 1000);
		 }
	 }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止倒计时
		if (handler != null) {
			// Removes both the pending runnable and any queued message, so the tick chain stops
			// and no longer touches views after destroy.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
