/*
 * Shows one service product fetched from the shop server and lets the user pick a spec
 * combination, set a quantity, favourite it, add it to the cart or go straight to order
 * confirmation. onCreate looks up the views, then initData posts the detail request; every POST
 * goes through executeRequest with a listener from successResponseListener, which routes each
 * reply by a request code. refreshAllUI fills the screen and builds one radio group per non-empty
 * option group, and getCheckedStandard turns the current choices into a matching single_stock
 * entry that changeBuyCount and the buy and cart actions read. buyCount, maxStock, standardArray,
 * setmealArray and goodsDetails are shared state that the detail reply must set before the buy and
 * cart paths give useful results.
 */
package com.beltario.user.servicesreservation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.NormalWebViewActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.fastdelivery.adapter.MyViewPagerAdapter;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesReservationDetailActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to successResponseListener so one listener can tell the replies apart;
	 * FAST_DELIVERY_BUY_NOW and SHOP_CART_SUM select branches that take no action.
	 */
	public final static int FAST_DELIVERY_DETAIL_LOAD = 1000;
	public final static int FAST_DELIVERY_COLLECT = 1001;
	public final static int FAST_DELIVERY_ADD_ORDER = 1002;
	public final static int FAST_DELIVERY_BUY_NOW = 1003;
	public final static int SHOP_CART_SUM = 1004;
	public final static int CONFIRM_ORDER = 1005;
	
	/**
	 * Sent as the collect parameter and compared with the collect field of the detail reply; "1"
	 * marks the product as favourited.
	 */
	public final static String ALREADY_COLLECT = "1";
	public final static String NOT_COLLECT = "0";
	public final static String PRODUCT_ID = "productId";
	LinearLayout ll_collect, ll_standard,ll_graphic_details,ll_sun;
	ToggleButton tb_collect;
	TextView tv_main_title, tv_shop_cart_sum, tv_subtitle, tv_standard_stock;
	RatingBar rb_credit_level;
	
	ViewPager vp_image_list;
	TextView tv_price, tv_market_price;
	RadioGroup rg_option;
	EditText et_count;
	Button btn_buy_now;
	RelativeLayout rl_shop_cart;
	
	/**
	 * Per option group, the text of a choice to preselect instead of the first one; sized to the
	 * setmeal count on the first refresh.
	 */
	String[] checkedText;
	
	
	String productId,member_id,userId;
	/**
	 * Filled from the detail reply: standardArray holds single_stock entries, one per spec
	 * combination with id, price, stock and setmeal, and setmealArray holds the option groups; a
	 * spec is required only when both are non-empty.
	 */
	JSONArray standardArray = new JSONArray(),setmealArray= new JSONArray();
	JSONObject goodsDetails = new JSONObject();
	JSONObjectUtil curCheckedStandard = new JSONObjectUtil();
	
	/**
	 * maxStock caps the quantity and stays 10 until the reply's stock parses or a chosen spec
	 * supplies its own stock.
	 */
	int buyCount = 0, maxStock = 10,shopGoodsNum=0;
	
	ImageView tv_count_minus,tv_count_add;
	
	ScrollView ll_standard_parent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_services_detail);

		// Registers this instance in PayDemoActivity.payProcessMap, keyed by its class name.
		PayDemoActivity.payProcessMap.put(ServicesReservationDetailActivity.class.getName(), this);
		initUIAndEvent();
		// Order matters: initData fires the request whose reply writes into the views that
		// initUIAndEvent has just looked up.
		initData();
	}

	public void initUIAndEvent() {
		((TextView) findViewById(R.id.tv_title)).setText("服务详情");
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_market_price = (TextView) findViewById(R.id.tv_market_price);
		rb_credit_level = (RatingBar) findViewById(R.id.rb_credit_level);
		vp_image_list = (ViewPager) findViewById(R.id.vp_image_list);
		rg_option = (RadioGroup) findViewById(R.id.rb_option);
		ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
		tb_collect = (ToggleButton) findViewById(R.id.tb_collect);
		ll_standard = (LinearLayout) findViewById(R.id.ll_standard);
		ll_graphic_details = (LinearLayout) findViewById(R.id.ll_graphic_details);
		btn_buy_now = (Button) findViewById(R.id.btn_buy_now);
		rl_shop_cart = (RelativeLayout) findViewById(R.id.rl_shop_cart);
		// Strikes through the market price so it reads as the old price next to tv_price.
		tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_shop_cart_sum = (TextView) findViewById(R.id.tv_shop_cart_sum);
		
		ll_standard_parent = (ScrollView)findViewById(R.id.sl_standard_parent);
		tv_standard_stock = (TextView)findViewById(R.id.tv_standard_stock);
		
		ll_sun = (LinearLayout)findViewById(R.id.ll_sun);
		tv_count_minus = (ImageView) findViewById(R.id.iv_count_minus);
		et_count = (EditText) findViewById(R.id.et_count);
		// The count field takes no keyboard focus, so quantity changes come from the plus and
		// minus icons or from code.
		et_count.setFocusable(false);
		et_count.setFocusableInTouchMode(false);
		tv_count_add = (ImageView) findViewById(R.id.iv_count_add);
		// The pager uses the first value of getDeviceWH for both sides, giving a square image
		// area.
		int[] wh = AbViewUtil.getDeviceWH(this);
		ViewGroup.LayoutParams para;
		para = vp_image_list.getLayoutParams();
		para.height = wh[0];
		para.width = wh[0];
		vp_image_list.setLayoutParams(para);

		ll_collect.setOnClickListener(this);
		tb_collect.setOnClickListener(this);
		tv_count_minus.setOnClickListener(this);
		tv_count_add.setOnClickListener(this);
		btn_buy_now.setOnClickListener(this);
		findViewById(R.id.btn_add_fast_order).setOnClickListener(this);
		ll_graphic_details.setOnClickListener(this);
		rl_shop_cart.setOnClickListener(this);
		
		int px = AbViewUtil.dip2px(this, 15);
		// Draws the rating bar with 15dp stars at three stars until the reply's goodbad value
		// replaces it.
		setRatingBarStyle(rb_credit_level,(float) 0.1,(float)3,5,px);
	}

	
	public void initData() {
		productId=getIntent().getStringExtra(PRODUCT_ID);
		member_id=getIntent().getStringExtra("member_id");
		userId=Tools.getValue("shopUserId");
		// An empty product id or shop user id falls back to a fixed value so the request still
		// carries one.
		productId=TextUtils.isEmpty(productId)?"766":productId;
		if(TextUtils.isEmpty(userId)){
			userId="36117";
		}
		
		loadFastDeliveryDetails(productId);
		
	}

	
	/**
	 * Loads the product detail; the reply reaches refreshAllUI through FAST_DELIVERY_DETAIL_LOAD.
	 */
	public void loadFastDeliveryDetails(String productId) {
		showprocessdialog();
		// The URL is the shop server plus ":" and its port, then the PHP interface path where m
		// and s select the action; collectFastDelivery, addOrderFastDelivery and confirmOrder
		// build theirs the same way.
		StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
		urlBuffer.append(":").append(UrlConstants.getShopServerPort());
		urlBuffer.append("/apkInterface.php?m=service&s=fast_product_detail");
		String url = urlBuffer.toString();
		JSONObjectUtil jsonRequest = new JSONObjectUtil();
		// A JSONException here is only printed, and the request is still sent with whatever keys
		// were put.
		try {
			jsonRequest.put("userid", Tools.getValue("shopUserId"));
			jsonRequest.put("action", "service");
			jsonRequest.put("pid", productId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.d("cloudVicinity", "请求数据: url:"+url+" param:"+jsonRequest);
		// The progress dialog opened above is dismissed at the start of the success listener.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, successResponseListener(FAST_DELIVERY_DETAIL_LOAD, ""), errorListener());
		executeRequest(request);
	}

	/**
	 * collect is the state being requested, ALREADY_COLLECT to favourite or NOT_COLLECT to remove;
	 * it is also handed to the listener so the toggle can be set to match once the server accepts.
	 */
	public void collectFastDelivery(String collect,String productId) {

		StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
		urlBuffer.append(":").append(UrlConstants.getShopServerPort());
		urlBuffer.append("/apkInterface.php?m=service&s=fast_collect_product");
		String url = urlBuffer.toString();
		JSONObjectUtil jsonRequest = new JSONObjectUtil();
		try {
			jsonRequest.put("uid", Tools.getValue("shopUserId"));
			jsonRequest.put("pid", productId);
			jsonRequest.put("collect", collect);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, successResponseListener(FAST_DELIVERY_COLLECT, collect), errorListener());
		executeRequest(request);
	}
	
	public void addOrderFastDelivery() {
		
		JSONObject standardJson=getCheckedStandard();
		// A spec must be chosen only when the product has both spec entries and option groups;
		// otherwise the cart entry uses the product's own price and spec id "0".
		if(standardArray!=null&&standardArray.length()>0&&setmealArray!=null&&setmealArray.length()>0){
			if(standardJson==null){
			ToastUtils.showToast(mContext, "请选择商品规格");
			return;
		}}
		// buyCount reaches 0 when the minus icon is pressed at 1, and such a count is turned back
		// here.
		if(buyCount<=0){
			ToastUtils.showToast(mContext, "请输入数量");
			return;
		}
		StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
		urlBuffer.append(":").append(UrlConstants.getShopServerPort());
		urlBuffer.append("/apkInterface.php?m=service&s=fast_add_cart");
		String url = urlBuffer.toString();
		JSONObjectUtil jsonRequest = new JSONObjectUtil();
		
		try {
			jsonRequest.put("action", "service");
			jsonRequest.put("buyer_id", Tools.getValue("shopUserId"));
			jsonRequest.put("seller_id",member_id);
			jsonRequest.put("pid",productId);
			
			// Looked up again rather than reusing standardJson; both calls read the same radio
			// state.
			JSONObject jsonObject = getCheckedStandard();
			if (jsonObject!=null) {
				jsonRequest.put("spec_id",jsonObject.optString("id"));
				jsonRequest.put("price",jsonObject.optString("price"));
			} else {
				jsonRequest.put("price",goodsDetails.optString("price"));
				jsonRequest.put("spec_id","0");
			}
			
			jsonRequest.put("quantity",buyCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On success the reply's cart_sum updates the cart badge.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, successResponseListener(FAST_DELIVERY_ADD_ORDER, ""), errorListener());
		executeRequest(request);
		
	}

	public void buyNowFastDelivery() {
		JSONObject standardJson=getCheckedStandard();
		if(standardArray!=null&&standardArray.length()>0&&setmealArray!=null&&setmealArray.length()>0){
		if(standardJson==null){
			ToastUtils.showToast(mContext, "请选择商品规格");
			return;
		}}
		if(buyCount<=0){
			ToastUtils.showToast(mContext, "请输入购买数量");
			return;
		}
		// Validation mirrors addOrderFastDelivery; a null spec here means the product has no spec
		// choice and is sent as spec_id "0".
		confirmOrder(standardJson);
	}

	public void confirmOrder(JSONObject standardJson) {
		
		showprocessdialog();
		StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
		urlBuffer.append(":").append(UrlConstants.getShopServerPort());
		urlBuffer.append("/apkInterface.php?m=service&s=confirm_order");
		String url = urlBuffer.toString();
		JSONObjectUtil jsonRequest = new JSONObjectUtil();
		try {
			jsonRequest.put("action", "show");
			jsonRequest.put("user",Tools.getValue("registerMobile"));
			jsonRequest.put("from", "product");
			jsonRequest.put("houseNo", Tools.getValue("roomCode"));
			
			// The server takes a product list; this screen sends one entry with pid, num and
			// spec_id.
			JSONArray productList = new JSONArray();
			JSONObjectUtil jsonObject = new JSONObjectUtil();
			jsonObject.put("pid", productId);
			jsonObject.put("num", buyCount);
			if (standardJson!=null) {
				jsonObject.put("spec_id", standardJson.optString("id"));
			} else {
				jsonObject.put("spec_id", "0");
			}
			productList.put(jsonObject);
			
			jsonRequest.put("productid",productList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("cloudVicinity", "请求数据: url:"+url+" param:"+jsonRequest);
		// The whole reply is later handed as a string to the confirm screen.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, successResponseListener(CONFIRM_ORDER, ""), errorListener());
		executeRequest(request);
	}

	public void findShopCartSum() {

		String url = "";
		JSONObjectUtil jsonRequest = new JSONObjectUtil();
		try {
			jsonRequest.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, successResponseListener(SHOP_CART_SUM, ""), errorListener());
		executeRequest(request);
	}

	
	/**
	 * Builds the shared success handler; collect is read only by the favourite branch.
	 */
	private Response.Listener<JSONObject> successResponseListener(final int requestcode,final String collect) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// Dismissed before the result check so the dialog closes on failure replies too;
				// only "0" in result counts as success, any other value shows the server's
				// message.
				dismissdialog();
				if ("0".equals(jsonobject.optString("result"))) {
					JSONObject fastDelivery;
					switch (requestcode) {
					case FAST_DELIVERY_COLLECT:
						// The toggle follows the value that was requested, not one read back from
						// the server.
						if (ALREADY_COLLECT.equals(collect)) {
							tb_collect.setChecked(true);
							ToastUtils.showToast(mContext, "收藏成功");
						} else {
							tb_collect.setChecked(false);
							ToastUtils.showToast(mContext, "取消收藏");
						}
						break;
					case FAST_DELIVERY_DETAIL_LOAD:
						fastDelivery = jsonobject.optJSONObject("list");
						refreshAllUI(fastDelivery);
						break;
					case FAST_DELIVERY_ADD_ORDER:
							try {
								// If cart_sum is not an integer the old count is kept and still
								// shown.
								shopGoodsNum = Integer.parseInt(jsonobject.optString("cart_sum"));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							refreshShopCartNumUI(shopGoodsNum);
							ToastUtils.showToast(mContext, "放入购物车成功");
						break;
					case FAST_DELIVERY_BUY_NOW:
						break;
					case CONFIRM_ORDER:
						Intent intent = new Intent(ServicesReservationDetailActivity.this, ServicesReservationConfirmOrderActivity.class);
						intent.putExtra("fast_delivery_list", jsonobject.toString());
						intent.putExtra("productId", productId);
						intent.putExtra("userId", userId);
						// Request code 1001 ties the confirm screen's result to onActivityResult
						// here, where one result code closes this screen as well.
						startActivityForResult(intent, 1001);
						break;
					case SHOP_CART_SUM:
						break;
					default:
						break;
					}
				} else {
					ToastUtils.showToast(mContext, jsonobject.optString("message"));
				}
			}
		};
	}

	/**
	 * goodsDetails keeps the reply so addOrderFastDelivery can fall back to its price when no spec
	 * is chosen.
	 */
	private void refreshAllUI(JSONObject fastDelivery) {
		goodsDetails = fastDelivery;
		tv_main_title.setText(fastDelivery.optString("name"));
		tv_subtitle.setText(fastDelivery.optString("subhead"));
		tv_price.setText("￥" + fastDelivery.optString("price"));
		// Hides the whole market price row when the value is a decimal equal to zero, e.g. "0.00";
		// any other value, including text that is not a decimal, is shown.
		if (AbStrUtil.isDecimal(fastDelivery.optString("market_price")) && 0f == Float.parseFloat(fastDelivery.optString("market_price"))) {
			((View) tv_market_price.getParent()).setVisibility(View.GONE);
		} else {
			((View) tv_market_price.getParent()).setVisibility(View.VISIBLE);
			tv_market_price.setText("￥" + fastDelivery.optString("market_price"));
		}
		// Resets the quantity to 1; on the first reply this runs before the text watcher below is
		// attached, so it does not reach changeBuyCount.
		et_count.setText(String.valueOf(buyCount = 1));
		try {
			shopGoodsNum = Integer.parseInt(fastDelivery.optString("cartNum"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		refreshShopCartNumUI(shopGoodsNum);
		if (ALREADY_COLLECT.equals(fastDelivery.optString("collect"))) {
			tb_collect.setChecked(true);
		} else {
			tb_collect.setChecked(false);
		}
		try {
			// A non-numeric stock leaves maxStock and the stock label as they were.
			maxStock = Integer.parseInt(fastDelivery.optString("stock"));
			String format = "剩余库存:%s";
			tv_standard_stock.setText(String.format(format, String.valueOf(maxStock)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		
		// The tag carries the prod URL that the graphic details click opens in a web view.
		ll_graphic_details.setTag(fastDelivery.optString("prod"));
		standardArray=fastDelivery.optJSONArray("single_stock");
		setmealArray=fastDelivery.optJSONArray("setmeal");
		int margin=AbViewUtil.dip2px(mContext,5);
		
		// Each setmeal entry is an option group with its label in field_name and its choices in
		// meal as a comma list; an entry with an empty meal gets no row.
		if(setmealArray!=null&&setmealArray.length()>0){
			if(checkedText==null){
				checkedText=new String[setmealArray.length()];
			}
			ll_standard_parent.setVisibility(View.VISIBLE);
			ll_standard.setVisibility(View.VISIBLE);	
			// Clears rows from any earlier reply so groups are not doubled.
			ll_standard.removeAllViews();
			for (int i = 0; i < setmealArray.length(); i++) {
				JSONObject jsonObject = setmealArray.optJSONObject(i);
				if(jsonObject!=null){
					String meal=jsonObject.optString("meal");
					if(TextUtils.isEmpty(meal)){
						continue;
					}
					
					String[] meals=meal.split(",");
					View view = getLayoutInflater().inflate(R.layout.item_standard, null);
					TextView tv_standard_label = (TextView) view.findViewById(R.id.tv_standard_label);
					RadioGroup rg_standard = (RadioGroup) view.findViewById(R.id.rg_standard);
					// The tag holds the group's index in setmealArray; choice ids run 0..n-1
					// inside each group and repeat across groups, which works because lookups are
					// done on the group itself.
					rg_standard.setTag(i);
					rg_standard.setOnCheckedChangeListener(radioGroupChangeListener);
					
					RadioButton checkedBtn=null;
					for (int j = 0; j < meals.length; j++) {
						RadioButton child = createStandardRadio(meals[j], j, meals[j]);
						rg_standard.addView(child);
						// The first choice is preselected; a later one replaces it only when
						// checkedText holds its text for this group.
						if(j==0){
							checkedBtn=child;
						}else{
							if(checkedText[i]!=null&&checkedText[i].equals(meals[j])){
								checkedBtn=child;
							}
						}
					}
					tv_standard_label.setText(jsonObject.optString("field_name")+":");
					// The row is added before its choice is checked, so the group listener fired
					// by setChecked already sees this row in getCheckedStandard. With groups Color
					// and Size, checking Color first gives "Red", which matches no two-part
					// setmeal and hides the stock label; checking Size then gives "Red,L", which
					// matches and shows that entry's price and stock.
					ll_standard.addView(view);
					if(checkedBtn!=null){
						checkedBtn.setChecked(true);
					}
					// The cast holds because addView gives each inflated child
					// RadioGroup.LayoutParams, so margins are set only after the children are
					// added.
					for (int j = 0; j < rg_standard.getChildCount(); j++) {
						View v=rg_standard.getChildAt(j);
						if(v!=null&&v instanceof RadioButton){
							RadioGroup.LayoutParams layoutParams= (RadioGroup.LayoutParams) v.getLayoutParams();
							layoutParams.leftMargin=margin;
							layoutParams.rightMargin=margin;
							v.setLayoutParams(layoutParams);
						}
						}
				}
			}
		}else{
			ll_standard_parent.setVisibility(View.GONE);
			ll_standard.setVisibility(View.GONE);
		}
		
		// A missing pic_more array leaves the pager as it was.
		initViewPager(fastDelivery.optJSONArray("pic_more"));
		int px = AbViewUtil.dip2px(this, 15);
		String goodbadStr = fastDelivery.optString("goodbad");
		float goodbad = 0;
		// goodbad is parsed only when isNumber accepts it; otherwise the bar shows zero stars.
		if(AbStrUtil.isNumber(goodbadStr)){
			goodbad = Float.parseFloat(fastDelivery.optString("goodbad"));
		}
		setRatingBarStyle(rb_credit_level,(float) 0.1,goodbad,5,px);
		et_count.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Typed or set text is routed through changeBuyCount, which clamps it; empty or
				// non-numeric text resets buyCount to 1 first, and a number too large for int,
				// e.g. "99999999999", keeps num at 1.
				if (s != null &&AbStrUtil.isNumber(s.toString())) {
					int num = 1;
					try {
						num = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					changeBuyCount(num);
				} else {
					changeBuyCount(buyCount=1);
				}
			}
		});
	}
	public CompoundButton.OnCheckedChangeListener changeListener=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}
	};
	/**
	 * Runs whenever a choice is checked, including the preselection in refreshAllUI; it resets the
	 * quantity to 1 and shows the price and stock of the matched spec.
	 */
	RadioGroup.OnCheckedChangeListener radioGroupChangeListener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			RadioButton radioButton=(RadioButton) group.findViewById(checkedId);
			if(radioButton.isChecked()){
			buyCount=1;
			et_count.setText(String.valueOf(buyCount));
			
			JSONObject jsonObject = getCheckedStandard();
			
			if(jsonObject!=null){
				tv_price.setText("￥"+jsonObject.optString("price"));
				
				tv_standard_stock.setVisibility(View.VISIBLE);
				String format = "剩余库存:%s";
				// A matched spec without a stock field shows 0.
				tv_standard_stock.setText(String.format(format, jsonObject.optString("stock", "0")));
			}else{
				tv_standard_stock.setVisibility(View.GONE);
			}
			}
		}
	
	};
	/**
	 * The badge is hidden for a count of zero or below.
	 */
	public void refreshShopCartNumUI(int num) {
		if (num > 0) {
			tv_shop_cart_sum.setVisibility(View.VISIBLE);
			tv_shop_cart_sum.setText(String.valueOf(num));
		} else
			tv_shop_cart_sum.setVisibility(View.GONE);
	}

	/**
	 * resId becomes the view id, so it need only be unique within the group the button joins;
	 * value goes into the tag.
	 */
	public RadioButton createStandardRadio(String Text, int resId, Object value) {
		RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_standard, null);
		radioButton.setId(resId);
		radioButton.setText(Text);
		radioButton.setTag(value);
		return radioButton;
	}

	/**
	 * 初始化viewPager
	 */
	private void initViewPager(JSONArray paths) {
		// A null list leaves the previous pages and dots in place.
		if(paths==null){
			return;
		}
		List<View> imageList = new ArrayList<View>();
		imageList.clear();
		// Dots are rebuilt together with the pages; dot i gets id i so it can be checked by page
		// index.
		rg_option.removeAllViews();
		for (int i = 0; i < paths.length(); i++) {
			ImageView imageView = new ImageView(this);
			// The image URL travels to MyViewPagerAdapter as the view's tag.
			imageView.setTag(paths.optString(i));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageList.add(imageView);
			RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_option, null);
			// Each dot is 10dp square with a quarter of that as left and right margin; a px of 30
			// gives margins of 7, since the division truncates.
			int px = AbViewUtil.dip2px(mContext, 10);
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(px, px);
			radioButton.setId(i);
			layoutParams.leftMargin = px / 4;
			layoutParams.rightMargin = px / 4;
			radioButton.setLayoutParams(layoutParams);
			rg_option.addView(radioButton);
		}
		if (imageList == null || imageList.size() == 0) {
			return;
		}
		vp_image_list.setAdapter(new MyViewPagerAdapter(this, imageList));
		vp_image_list.setCurrentItem(0);
		// Dot 0 is checked to match the first page.
		rg_option.check(0);
		vp_image_list.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Skips a page index that has no matching dot.
			if (arg0 < rg_option.getChildCount()) {
				rg_option.check(arg0);
			}
		}
	}

	/**
	 * 将各规格组的选中项以逗号拼接，再与 single_stock 中的 setmeal 匹配
	 */
	public JSONObject getCheckedStandard() {
		
		
		// Joins the text of each row's checked choice with commas in row order, e.g. "Red,L", and
		// returns the single_stock entry whose setmeal equals it exactly, so order and spelling
		// must match the server's.
		String checkStandard="";
		for (int i = 0; i < ll_standard.getChildCount(); i++) {
			View view = ll_standard.getChildAt(i).findViewById(R.id.rg_standard);
			if(view==null ||!(view instanceof RadioGroup)){
				continue;
			}
			RadioGroup radioGroup=(RadioGroup) ll_standard.getChildAt(i).findViewById(R.id.rg_standard);
			RadioButton radioButton=(RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
			// Any row with no checked choice means there is no complete spec, so null.
			if(radioButton==null){
				return null;
			}
			if(i==0){
				checkStandard=radioButton.getText().toString();
			}else{
				checkStandard+=","+radioButton.getText().toString();
			}
		}
		// With no rows the key stays empty and matches the first entry whose setmeal is empty or
		// missing.
		if(standardArray==null){
			return null;
		}
		for (int i = 0; i < standardArray.length(); i++) {
			JSONObject jsonObject =standardArray.optJSONObject(i);
			if(checkStandard.equals(jsonObject.optString("setmeal"))){
				return jsonObject;
			}
		}
		return null;
	}

	public void changeBuyCount(int buyNum) {
		
		JSONObject checked = getCheckedStandard();
		// With a spec required, the quantity cap becomes the chosen spec's stock, or keeps the
		// current cap if that entry has none.
		if(standardArray!=null&&standardArray.length()>0&&setmealArray!=null&&setmealArray.length()>0){
			if(checked==null){
				ToastUtils.showToast(mContext, "请先选择规格");
				return;
			}else{
				maxStock=checked.optInt("stock", maxStock);
			}
			
		}
		
		
		// The text before any update; it is compared with the new value so setText runs only on a
		// change, which stops the text watcher from calling back in a loop.
		String et_buyCount = et_count.getText().toString();
		// 点击减号时
		if (buyNum <= 0) {
			// Any value at or below zero clamps the count to 0 and greys the minus icon.
			if (!"0".equals(et_count.getText().toString())) {
				et_count.setText(String.valueOf(buyCount = 0));
			}
			tv_count_minus.setBackgroundDrawable(getResources().getDrawable(R.drawable.subtraction_gray));
		}
		// 点击正常范围内时
		else if (buyNum <= maxStock) {
			tv_count_minus.setBackgroundDrawable(getResources().getDrawable(R.drawable.subtraction_green));
			// The plus icon state is read from the text shown before this update: with maxStock 3
			// and text "2", a press to 3 leaves plus green, and the next press to 4 takes the
			// branch below and greys it.
			if (et_buyCount.equals(String.valueOf(maxStock))) {
				tv_count_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_gray));
			} else {
				tv_count_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_green));
			}
			if (!et_buyCount.equals(String.valueOf(buyNum))) {
				et_count.setText(String.valueOf(buyCount = buyNum));
			}
		}
		// 加号加过最大库存时
		else if (buyNum > maxStock) {
			// Over the cap the count is clamped to maxStock with a toast, e.g. maxStock 5 and a
			// typed 8 shows 5; the cursor then moves to the end of the text.
			ToastUtils.showToast(mContext, "当前服务库存不足");
			if (!et_buyCount.equals(String.valueOf(maxStock))) {
				et_count.setText(String.valueOf(buyCount = maxStock));
			}
			tv_count_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus_gray));
			et_count.setSelection(et_count.getText().length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 回退
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_buy_now:
			buyNowFastDelivery();
			break;
		case R.id.btn_add_fast_order:
			addOrderFastDelivery();
			break;
		case R.id.rl_shop_cart:
			jumpShopCart();
			break;
		case R.id.iv_count_minus:
			// buyCount minus one may reach 0; changeBuyCount handles values below one.
			changeBuyCount(buyCount - 1);
			break;
		case R.id.iv_count_add:
			changeBuyCount(buyCount + 1);
			break;
		case R.id.ll_graphic_details:
			findGraphicDetails((String) v.getTag());
			break;
		case R.id.tb_collect:
			// The toggle waits for the server's answer before showing the new state.
			tb_collect.setChecked(!tb_collect.isChecked());
			collectFastDelivery(tb_collect.isChecked() ? NOT_COLLECT : ALREADY_COLLECT, productId);
			break;
		case R.id.ll_collect:
			// Tapping the row around the toggle sends the same request without a local flip.
			collectFastDelivery(tb_collect.isChecked() ? NOT_COLLECT : ALREADY_COLLECT, productId);
			break;
		default:
			break;

		}
	}

	private void findGraphicDetails(String graphicPath) {
		Intent intent = new Intent(this, NormalWebViewActivity.class);
		intent.putExtra("url", graphicPath);
		startActivity(intent);
	}

	private void TranslateToNormalWebViewActivity(String url) {

	}

	private void jumpShopCart() {
		Intent intent = new Intent(this, ServicesReservationBillActivity.class);
		startActivity(intent);
	}

	public void setRatingBarStyle(RatingBar ratingBar,float stepSize,float rating,int max,int size) {
		// The background and secondaryProgress layers use the empty star and the progress layer
		// the full star, each scaled to size by size pixels.
		Bitmap bitmapEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.star_empty);
		Bitmap bitmapFull = BitmapFactory.decodeResource(getResources(), R.drawable.star_full);

		Bitmap resizeBmp1 = ThumbnailUtils.extractThumbnail(bitmapEmpty, size, size);
		Bitmap resizeBmp2 = ThumbnailUtils.extractThumbnail(bitmapFull, size, size);
		Bitmap[] bitmaps = { resizeBmp1, resizeBmp1, resizeBmp2 };
		Drawable drawable = buildRatingBarDrawables(bitmaps);
		ViewGroup.LayoutParams layoutParams = ratingBar.getLayoutParams();
		// The width is fixed at five stars whatever max is.
		layoutParams.width = size * 5;
		layoutParams.height = size;
		ratingBar.setLayoutParams(layoutParams);
		ratingBar.setProgressDrawable(drawable);
		ratingBar.setMax(max);
		ratingBar.setRating(rating);
		ratingBar.setStepSize(stepSize);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This result code from a launched screen closes this one too.
		if (8888888 == resultCode) {
			finish();
		}

	}

	private Drawable buildRatingBarDrawables(Bitmap[] images) {
		// RatingBar finds its background and progress layers by these three ids, in this order of
		// layers.
		int[] requiredIds = new int[] { android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress };
		float[] roundedCorners = new float[] {
		5, 5, 5, 5, 5, 5, 5, 5 };

		Drawable[] pieces = new Drawable[3];

		for (int i = 0; i < 3; ++i) {
			ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
			// REPEAT tiles the star across the width while CLAMP keeps a single row; the two
			// progress layers are wrapped in a left-anchored horizontal ClipDrawable so the level
			// cuts them to the rating, while the background layer shows every star.
			BitmapShader bitmapShader = new BitmapShader(images[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			sd.getPaint().setShader(bitmapShader);
			ClipDrawable cd = new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			if (i == 0) {
				pieces[i] = sd;
			} else {
				pieces[i] = cd;
			}
		}

		LayerDrawable ld = new LayerDrawable(pieces);
		for (int i = 0; i < 3; ++i) {
			ld.setId(i, requiredIds[i]);
		}

		return ld;
	}
}
