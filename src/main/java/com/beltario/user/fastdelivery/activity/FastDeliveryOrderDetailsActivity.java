/*
 * Shows the details of one delivery order. onCreate binds the views, reads the order id from the
 * launching intent, and posts a JSON request to the shop server. On a "0" result, the first
 * element of the reply's "list" array fills the consignee, payment, goods and message views. Voice
 * messages arrive as one "|"-separated string and are turned into maps for the grid adapter;
 * tapping one plays it in a dialog whose URL is server address, port and stored path. Helpers for
 * building radio buttons and a bitmap-based rating bar drawable sit alongside.
 */
package com.beltario.user.fastdelivery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.audio.NetworkAudioPlayerDialog;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.activity.ConsigneeAddrManagerActivity;
import com.beltario.user.fastdelivery.adapter.FastDeliveryOrderGoodsAdapter;
import com.beltario.user.fastdelivery.adapter.OrderVoiceMessageAdapter;
import com.beltario.user.fastdelivery.vo.OrderGoodsVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ScrollViewIncludeListView2;
import com.beltario.user.view.VicinityGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品送详情界面
 */
public class FastDeliveryOrderDetailsActivity extends UserVolleyBaseActivity implements View.OnClickListener{
	// 快递栏目标题内容字段
	public static final String FAST_DELIVERY_LIST = "fast_delivery_list";
	// 商品明细
	ArrayList<OrderGoodsVo> goodsVoList;
	String userId;
	String orderId;
	// 联系人电话
	TextView tv_contact_numbers;
	// 用来显示收货人地址信息
	TextView tv_reciever_address;	
	// 商品明细
	ScrollViewIncludeListView2 lv_order_goods_list;
	// 单选按钮组(支付方式)
	RadioGroup rg_payment_method;	
	TextView tv_order_amount, tv_reservation_time, tv_consignee,
	                 tv_pay_mode, tv_order_no, tv_order_time, tv_text_msg;
	VicinityGridView gv_audio_msg;
	OrderVoiceMessageAdapter voiceMessageAdapter;
	List<Object> audioList;
	
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_delivery_order_details);
		// Views must be bound before initData runs, because initData sets an adapter on
		// gv_audio_msg straight away.
		initUIAndEvent();
		initData();
	}

	public void initUIAndEvent() {
		((TextView) findViewById(R.id.tv_title)).setText("订单详情");
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		tv_consignee = (TextView) findViewById(R.id.tv_consignee);
		tv_reciever_address = (TextView) findViewById(R.id.tv_reciever_address);
		tv_contact_numbers = (TextView) findViewById(R.id.tv_contact_numbers);
		tv_order_amount = (TextView) findViewById(R.id.tv_order_amount);
		lv_order_goods_list = (ScrollViewIncludeListView2) findViewById(R.id.lv_order_goods_list);
		rg_payment_method = (RadioGroup)findViewById(R.id.rg_payment_method);
		tv_reservation_time = (TextView) findViewById(R.id.tv_reservation_time);
		tv_pay_mode = (TextView) findViewById(R.id.tv_pay_mode);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_text_msg = (TextView) findViewById(R.id.tv_text_msg);
		gv_audio_msg = (VicinityGridView) findViewById(R.id.gv_audio_msg);		
	}

	public void initData() {
		// If the intent has no "orderId" extra this is null and is still sent to the server as the
		// order id.
		orderId = getIntent().getStringExtra("orderId");
		
		// The request is only queued here. Volley delivers the reply on the main thread after
		// onCreate returns, so voiceMessageAdapter below already exists when refreshUI uses it.
		loadOrderDetails(orderId);
		// 初始化语音消息
		audioList = new ArrayList<Object>();
		// Starts with an empty list; refreshUI later hands the adapter a fresh list parsed from
		// the reply.
		voiceMessageAdapter = new OrderVoiceMessageAdapter(this, audioList, false);
		gv_audio_msg.setAdapter(voiceMessageAdapter);
		// 设置语音播放处理
		voiceMessageAdapter.setVoiceManager(new OrderVoiceMessageAdapter.IVoiceManager() {
			@Override
			public void playVoiceMsg(Adapter adapter, Object data) {
				// Items come from refreshUI as maps holding a single "audioPath" key; instanceof
				// also rules out null.
				if(data != null && data instanceof Map){
					@SuppressWarnings("unchecked")
					Map<String, Object> item = (Map<String, Object>)data;
					StringBuffer sb = new StringBuffer();
					sb.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort());
					String url = sb.toString() + item.get("audioPath").toString();
					NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(mContext, url);
					// Not cancelable, so the dialog has to close itself rather than be dismissed
					// by back or an outside touch.
					dialog.setCancelable(false);
					dialog.show();
				}
				
			}
			
			@Override
			public void addVoiceMsg(Adapter adapter) {
			}
		});
	}
	
	/**
	 * obj is the first element of the reply's "list" array. Missing keys become empty strings
	 * through optString.
	 */
	public void refreshUI(JSONObject obj){
		// 收货人姓名
		tv_consignee.setText(obj.optString("consignee"));
		// 收货人地址
		tv_reciever_address.setText(obj.optString("consignee_address"));
		// 收货人联系方式
		tv_contact_numbers.setText(obj.optString("consignee_mobile"));
		
		/**
		 * 订单支付方式
		 * 0:未支付
           1:支付宝
           2:货到付款
           3:余额支付
		 */
		String payment_type = obj.optString("payment_type", "");
		// Any payment_type other than "0" to "3", including empty, leaves tv_pay_mode as it was.
		if(payment_type.equals("0")){
			tv_pay_mode.setText("未支付");
		}else if(payment_type.equals("1")){
			tv_pay_mode.setText("支付宝");
		}else if(payment_type.equals("2")){
			tv_pay_mode.setText("货到付款");
		}else if(payment_type.equals("3")){
			tv_pay_mode.setText("余额支付");
		}
		
		tv_order_no.setText(obj.optString("order_id"));
		tv_order_time.setText(obj.optString("create_time"));
		
		// Rebuilt on every call, so a repeated reply replaces the goods rather than appending to
		// them.
		goodsVoList = new ArrayList<OrderGoodsVo>();
		
		JSONArray array = obj.optJSONArray("product_item");
		if(array != null){
			for (int i = 0; i < array.length(); i++) {
				JSONObject js = array.optJSONObject(i);
				OrderGoodsVo order = new OrderGoodsVo();
				order.setGoodsPic(js.optString("pic"));
				order.setGoodsName(js.optString("name"));
				order.setGoodsPrice(js.optString("price"));
				// A "num" that is empty or not numeric is logged and the buy count is simply not
				// set; the item is still added.
				try {
					order.setGoodsBuyNum(Integer.parseInt(js.optString("num")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				order.setGoodsStandardName(js.optString("setmeal"));
				goodsVoList.add(order);
			}
		}
		
		// Replaces the field's list; the adapter is pointed at this new list below, not at the one
		// created in initData.
		audioList = new ArrayList<Object>();
		String audio = obj.optString("audioPath");
		if(!AbStrUtil.isEmpty(audio)){
		// The bar is escaped because split takes a regex. For example, "0;/a.amr|/b.amr" splits
		// into "0;/a.amr" and "/b.amr".
		String audioArr[] = audio.split("\\|");
		for(int i=0; i<audioArr.length; i++){
			Map<String, Object> audioItem = new HashMap<String, Object>();
			String urlStr = audioArr[i];
			// Only a leading "0;" is removed, so the example above yields the paths "/a.amr" and
			// "/b.amr". Other prefixes are kept as they are.
			if(audioArr[i].startsWith("0;")){
				urlStr = audioArr[i].substring(2);
			}
			audioItem.put("audioPath", urlStr);
			audioList.add(audioItem);
		}
		}
		
		voiceMessageAdapter.setVoiceList(audioList);
		voiceMessageAdapter.notifyDataSetChanged();
		
		// A new goods adapter is built for each reply instead of refilling an existing one.
		FastDeliveryOrderGoodsAdapter goodsAdapter = new FastDeliveryOrderGoodsAdapter(mContext, goodsVoList);
		lv_order_goods_list.setAdapter(goodsAdapter);
		
		tv_order_amount.setText(obj.optString("product_price"));
		
		tv_text_msg.setText(obj.optString("buyerMsg"));
	
	}
	
	/**
	 * Posts a JSON body with the stored "shopUserId" value and the order id to the getOrderDetail
	 * endpoint. The reply is handled in successResponseListener, and failures go to the base
	 * class's errorListener.
	 */
	public void loadOrderDetails(String orderId){
		// 查看订单详情
		StringBuffer sb =new StringBuffer(UrlConstants.getShopServerUrl());
		sb.append(":").append(UrlConstants.getShopServerPort());
		sb.append("/apkInterface.php?m=service&s=getOrderDetail");
		String url = sb.toString();
		JSONObjectUtil param = new JSONObjectUtil();
		try {
			// A JSONException is only printed, so the request is still sent with whatever keys
			// were put before it.
			param.put("userId", Tools.getValue("shopUserId"));
			param.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("cloudVicinity", "请求数据: url:"+url+" param:"+param);
		JsonObjectRequest rquest =new JsonObjectRequest(Request.Method.POST, url, param, successResponseListener(1), errorListener());
		executeRequest(rquest);
	}
	private Response.Listener<JSONObject> successResponseListener(final int requestcode){
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// "0" means success. A successful reply with a missing or empty "list" changes
				// nothing on screen and shows no message.
				if("0".equals(jsonobject.optString("result"))){
					JSONArray array = jsonobject.optJSONArray("list");
					if(array != null && array.length() > 0){
						JSONObject js = array.optJSONObject(0);
						FastDeliveryOrderDetailsActivity.this.refreshUI( js );
					}
				}else{
					// Any other result shows the server's "message" text, which is empty if the
					// key is absent.
					ToastUtils.showToast(mContext, jsonobject.optString("message"));
				}
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.ll_consignee_info:// 选择收货人地址
			Intent intent = new Intent(FastDeliveryOrderDetailsActivity.this, ConsigneeAddrManagerActivity.class);
			// Request code 1001 identifies the address picker's result.
			startActivityForResult(intent, 1001);
			break;
		default:
			break;
		}

	}

	/**
	 * 创建配送方式上的RadioButton
	 * @param Text 按钮的文本显示
	 * @param resId 按钮资源ID
	 * @param value 按钮关联的权限、操作等值
	 * @return
	 */
	public RadioButton createStandardRadio(String Text, int resId, Object value) {
		// Each button is 25dp high with a 12dp gap on its right, converted to pixels for the
		// current screen density.
		int height = AbViewUtil.dip2px(mContext, 25);
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, height);
		lp.rightMargin = AbViewUtil.dip2px(mContext, 12);
		RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radio_standard, null);
		rb.setLayoutParams(lp);
		// The caller's resId becomes the view id that RadioGroup reports as checkedId. value rides
		// along in the tag.
		rb.setId(resId);
		rb.setText(Text);
		rb.setTag(value);
		return rb;
	}
	

	private void jumpShopCart(){
	}

	private void findGraphicDetails(){
	
	}
	/**
	 * Both star images are scaled to a star_size square. The background and secondaryProgress
	 * layers get the empty star and the progress layer gets the full star.
	 */
	public void setRatingBarStyle(RatingBar rbBar,float step,float rating,int max,int star_size)
    {
        Bitmap btp = BitmapFactory.decodeResource(getResources(), R.drawable.star_empty);
        Bitmap btp2=  BitmapFactory.decodeResource(getResources(),R.drawable.star_full);
        Bitmap btpNew = ThumbnailUtils.extractThumbnail(btp, star_size, star_size);
        Bitmap btpNew2=  ThumbnailUtils.extractThumbnail(btp2, star_size, star_size);
        Bitmap tmpBtps [] = new Bitmap[]{btpNew,btpNew,btpNew2};
        Drawable drawable = buildRatingBarDrawables(tmpBtps);
        // The width is five star_size widths, so exactly five stars fit only when the bar shows
        // five. A max that implies another star count is not reflected in the width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(star_size*5,star_size);
        rbBar.setLayoutParams(layoutParams);
        rbBar.setProgressDrawable(drawable);
        // setMax comes before setRating so the rating is measured against the new maximum.
        rbBar.setMax(max);
        rbBar.setRating(rating);
        rbBar.setStepSize(step);
    }
    /**
     * Builds three layers in the order background, secondaryProgress, progress, matching the
     * bitmap order in btps.
     */
    private  Drawable buildRatingBarDrawables(Bitmap [] btps)
    {
        int[] tmpIds = new int[]{
                android.R.id.background,
                android.R.id.secondaryProgress,
                android.R.id.progress};
        // Eight values give an x and y radius of 5px for each of the four corners.
        float[] outerR = new float[] { 5, 5, 5, 5, 5, 5, 5, 5};
        Drawable[] tmpDrawable = new Drawable[3];
        for(int i = 0;i<3;i++)
        {
            ShapeDrawable tmpShapeDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
            // REPEAT tiles the star horizontally across the whole bar, while CLAMP stops vertical
            // tiling, since each bitmap is already bar-high.
            BitmapShader tmpBitmapShader =new BitmapShader(btps[i],Shader.TileMode.REPEAT,Shader.TileMode.CLAMP);
            tmpShapeDrawable.getPaint().setShader(tmpBitmapShader);
            // Clipping from the left lets RatingBar show only the filled share: at a rating of 3
            // of 5, the level reveals the left 60% of the full-star row.
            ClipDrawable tmpClipDrawable = new ClipDrawable(tmpShapeDrawable,Gravity.LEFT,ClipDrawable.HORIZONTAL);
            // The background layer is left unclipped so all empty stars always show behind the
            // progress.
            if(i == 0)
                tmpDrawable[i] = tmpShapeDrawable;
            else
                tmpDrawable[i] = tmpClipDrawable;

        }
        LayerDrawable layerDrawable = new LayerDrawable(tmpDrawable);
        // RatingBar finds its layers by these framework ids, so without them the progress would
        // not be drawn as the rating.
        for(int i =0;i<3;i++)
            layerDrawable.setId(i,tmpIds[i]);
        return layerDrawable;
    }

	RadioGroup.OnCheckedChangeListener radioGroupChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

		}
	};

}
