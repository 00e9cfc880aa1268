/*
 * Confirms a service reservation order. It reads a JSON payload from the launching Intent to show
 * the booking contact, the product list and the total. The user picks a service time in a wheel
 * popup, can choose another address on a screen that returns a result, and can record voice notes.
 * Each note is uploaded on a worker thread, and the Handler adds the returned server path to
 * audioList, which the voice grid adapter shows. On submit, checkData gates a Volley POST built
 * from the address id, time, voice paths and goods; a "0" result opens PayDemoActivity with the
 * order number and total, then closes this screen.
 */
package com.beltario.user.servicesreservation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.audio.MediaRecorderUtil;
import com.beltario.user.audio.NetworkAudioPlayerDialog;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.activity.ConsigneeAddrManagerActivity;
import com.beltario.user.fastdelivery.adapter.FastDeliveryOrderGoodsAdapter;
import com.beltario.user.fastdelivery.adapter.OrderVoiceMessageAdapter;
import com.beltario.user.fastdelivery.adapter.OrderVoiceMessageAdapter.IVoiceManager;
import com.beltario.user.fastdelivery.vo.ConsigneeVo;
import com.beltario.user.fastdelivery.vo.OrderGoodsVo;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.util.HttpUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CustomListView;
import com.beltario.user.view.NumberProgressBar;
import com.beltario.user.view.VicinityGridView;
import com.beltario.user.volley.VolleyErrorHelper;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound by initUIAndEvent and filled by initData, so onCreate must call them in that
 * order. Taps on the back icon, the contact row, the time field and the submit button are all
 * routed through onClick.
 */
public class ServicesReservationConfirmOrderActivity extends UserVolleyBaseActivity implements OnClickListener {
	/**
	 * Stays null until the payload carries address_info or the address screen returns a result;
	 * checkData blocks submission while it is null.
	 */
	ConsigneeVo consigneeVo;
	LinearLayout ll_consignee_info;
	TextView tv_consignee;
	TextView tv_reciever_address;
	TextView tv_contact_numbers;
	TextView tv_consignee_title;
	TextView tv_consignee_label;
	TextView tv_reciever_address_label;
	TextView tv_contact_numbers_label;
	
	TextView tv_order_amount;
	CustomListView lv_order_goods_list;
	TextView tv_text_msg;
	VicinityGridView gv_voice_msg;
	Button btn_confirm_submit;
	String userId;
	/**
	 * The payload's "info" object. Its sumprice is shown on screen and is also sent to the payment
	 * screen after a successful submit.
	 */
	JSONObject orderInfo;
	TextView tv_reservation_time;
	/**
	 * Intent extra key whose value is the JSON string that initData parses.
	 */
	public static final String FAST_DELIVERY_LIST = "fast_delivery_list";
	
    Dialog dialog;
	private String fromMode;
	/**
	 * Intent extra key for the origin of the order; its value is sent to the server as "from".
	 */
	public static final String FROM_MODE="fromMode";
	public static final String FROM_CART="cart";
	public static final String FROM_PRODUCT="product";
	RadioGroup.OnCheckedChangeListener radioGroupChangeListener  = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	};
	//录音
		List<Object> audioList;
		/**
		 * Shows audioList in the voice grid and reports play and add taps through the
		 * IVoiceManager set in initData.
		 */
		OrderVoiceMessageAdapter voiceMessageAdapter;
		private AlertDialog.Builder builder_showtips_record;
		private Dialog dialog_audio_recording;
		private View layout;
		/**
		 * Drives the one-second progress ticks while recording; it is null until the first
		 * recording starts, hence the null check in onDestroy.
		 */
		private Timer timer;
		private AlertDialog.Builder builder_audio_recording;
		private MediaRecorderUtil util;
		int endyear = 0;
		int endmonth = 0;
		int endday = 0;
		int endhour = 0;
		int endminute = 0;
		String str_chakan = "";
		String str_shanchu = "";
		String str_quxiao = "";
		/**
		 * Goods parsed from the payload; it backs the goods list adapter and is re-read on submit
		 * to build the productid array.
		 */
		ArrayList<OrderGoodsVo> goodsVoList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_delivery_confirm_order);
		PayDemoActivity.payProcessMap.put(ServicesReservationConfirmOrderActivity.class.getName(),this);
		// Must run before initData, which writes into the views bound here.
		initUIAndEvent();
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}
	public void initUIAndEvent() {
		((TextView)findViewById(R.id.tv_title)).setText("确认预约订单");
		findViewById(R.id.iv_back).setOnClickListener(this);
		ll_consignee_info=(LinearLayout) findViewById(R.id.ll_consignee_info);
		tv_consignee=(TextView) findViewById(R.id.tv_consignee);
		tv_reciever_address=(TextView) findViewById(R.id.tv_reciever_address);
		tv_contact_numbers=(TextView) findViewById(R.id.tv_contact_numbers);
		tv_consignee_title=(TextView) findViewById(R.id.tv_consignee_title);
		tv_consignee_label=(TextView) findViewById(R.id.tv_consignee_label);
		tv_reciever_address_label =(TextView) findViewById(R.id.tv_reciever_address_label);
		tv_contact_numbers_label =(TextView) findViewById(R.id.tv_contact_numbers_label);
		
		tv_consignee_title.setText("下单信息");
		tv_consignee_label.setText("预  约  人:");
		tv_reciever_address_label.setText("服务地址:");
		tv_contact_numbers_label.setText("联系电话:");
		
		tv_order_amount=(TextView) findViewById(R.id.tv_order_amount);
		lv_order_goods_list=(CustomListView) findViewById(R.id.lv_order_goods_list);
		tv_text_msg=(TextView) findViewById(R.id.tv_text_msg);
		gv_voice_msg=(VicinityGridView) findViewById(R.id.gv_voice_msg);
		btn_confirm_submit=(Button) findViewById(R.id.btn_confirm_submit);
		btn_confirm_submit.setText("提交预约订单");
		tv_reservation_time=(TextView) findViewById(R.id.tv_reservation_time);
		((View)tv_reservation_time.getParent()).setVisibility(View.VISIBLE);
		tv_reservation_time.setOnClickListener(this);
		ll_consignee_info.setOnClickListener(this);
		btn_confirm_submit.setOnClickListener(this);
	}

	/**
	 * Parses the Intent payload into consigneeVo, goodsVoList and orderInfo, then sets up the
	 * voice note grid and its callbacks.
	 */
	public void initData() {
		userId=this.getIntent().getStringExtra("userId");
		fromMode = this.getIntent().getStringExtra(FROM_MODE);
		// A missing or empty extra falls back to FROM_PRODUCT, so "from" is never sent empty.
		if(TextUtils.isEmpty(fromMode))fromMode=FROM_PRODUCT;
		
		goodsVoList = new ArrayList<OrderGoodsVo>();
		String confirmData = getIntent().getStringExtra(FAST_DELIVERY_LIST);
		// A JSONException is only printed, leaving whatever was parsed before it in place.
		try {
			JSONObject confirmJSON = new JSONObject(confirmData);
			JSONObject addrJson = confirmJSON.optJSONObject("address_info");
			// address_info is optional; without it the contact rows stay blank and submit asks for
			// contact details.
			if(addrJson != null){
				consigneeVo=new ConsigneeVo();
				consigneeVo.setId(addrJson.optString("id"));
				consigneeVo.setHouseNo(addrJson.optString("houseNo"));
				consigneeVo.setAddress(addrJson.optString("address"));
				consigneeVo.setTel(addrJson.optString("tel"));
				consigneeVo.setName(addrJson.optString("name"));
				consigneeVo.setUserid(addrJson.optString("userid"));
				consigneeVo.setArea(addrJson.optString("area"));
				consigneeVo.setProvinceId(addrJson.optString("provinceid"));
				consigneeVo.setCityId(addrJson.optString("cityid"));
				consigneeVo.setDistrictId(addrJson.optString("areaid"));
				consigneeVo.setMobile(addrJson.optString("mobile"));
				consigneeVo.setIsDefault(addrJson.optString("default"));
				refreshConsigneeUI(consigneeVo);
			}
			orderInfo = confirmJSON.optJSONObject("info");
			if(orderInfo != null){
				JSONArray list = orderInfo.optJSONArray("list");
				// Only the first entry of "list" is read. For list = [{prolist:[a,b]},
				// {prolist:[c]}] the screen shows a and b only.
				if(list != null && list.length() > 0){
					JSONArray goodsList = list.optJSONObject(0).optJSONArray("prolist");
					for(int i = 0;i<goodsList.length();i++){
						JSONObject goodsObj = goodsList.optJSONObject(i);
						OrderGoodsVo goodsVo = new OrderGoodsVo();
						goodsVo.setGoodsPrice(goodsObj.optString("price"));
						goodsVo.setGoodsId(goodsObj.optString("product_id"));
						goodsVo.setSubhead(goodsObj.optString("subhead"));
						goodsVo.setGoodsName(goodsObj.optString("pname"));
						goodsVo.setGoodsStandardId(goodsObj.optString("spec_id"));
						goodsVo.setGoodsStandardName(goodsObj.optString("setmealname"));
						goodsVo.setGoodsBuyNum(goodsObj.optInt("quantity"));
						goodsVo.setGoodsPic(goodsObj.optString("pic"));
						goodsVoList.add(goodsVo);
					}
					FastDeliveryOrderGoodsAdapter adapter = new FastDeliveryOrderGoodsAdapter(mContext, goodsVoList);
					lv_order_goods_list.setAdapter(adapter);
				}
				// optString gives "" for a missing key, so the label would then read just the
				// currency sign.
				tv_order_amount.setText("￥"+orderInfo.optString("sumprice"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every creation starts with no voice notes; entries arrive only through handler code 17.
		audioList=new ArrayList<Object>();
		voiceMessageAdapter = new OrderVoiceMessageAdapter(this,audioList,true);
		gv_voice_msg.setAdapter(voiceMessageAdapter);
		voiceMessageAdapter.setVoiceManager(new IVoiceManager() {
			
			@Override
			public void playVoiceMsg(Adapter parent, Object view) {
				if(view != null && view instanceof Map<?, ?>){
					Map<String, Object> audioMap = (Map<String, Object>) view;
					StringBuffer buffer = new StringBuffer();
					buffer.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort());
					String https= buffer.toString() + audioMap.get("audioPath").toString();
					// Kept in the dialog field so the play, delete and cancel buttons can dismiss
					// this same dialog.
					dialog =new MyDialog(mContext, R.style.SelectDialog,https);
					dialog.show();
				}
			}

			@Override
			public void addVoiceMsg(Adapter parent) {
				showSoundRecordDialog();
			}
		});
	}

	/**
	 * The address line is area and address joined with no separator; a null argument leaves the
	 * views unchanged.
	 */
	public void refreshConsigneeUI(ConsigneeVo consigneeVo) {
		if(consigneeVo != null){
			tv_consignee.setText(consigneeVo.getName()); 
			tv_contact_numbers.setText(consigneeVo.getMobile());
			tv_reciever_address.setText(consigneeVo.getArea()+consigneeVo.getAddress());
		}
	}
	/**
	 * The contact is checked before the time, so at most one toast appears per tap.
	 */
	public boolean checkData(){
		boolean flag = false;
		if(consigneeVo == null){
			ToastUtils.showToast(mContext, "请填写收货信息");
		}else if(TextUtils.isEmpty(tv_reservation_time.getText().toString())){
			ToastUtils.showToast(mContext, "请输入预约时间");
		}else{
			flag = true;
		}
		return flag;
	}
	/**
	 * Builds and sends the order request only when checkData passes.
	 */
	public void confirmOrder(){
		if(checkData()){
		    // Disabled until either Volley listener runs, so repeated taps cannot send duplicate
		    // orders.
		    btn_confirm_submit.setEnabled(false);
        StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
        urlBuffer.append(":").append(UrlConstants.getShopServerPort());
        urlBuffer.append("/apkInterface.php?m=service&s=confirm_order");
        String url = urlBuffer.toString();
        JSONObjectUtil jsonRequest = new JSONObjectUtil();
        try {
            jsonRequest.put("action","order");
            jsonRequest.put("user",Tools.getValue("registerMobile"));
            jsonRequest.put("from",fromMode);
            jsonRequest.put("houseNo",Tools.getValue("roomCode"));
            jsonRequest.put("buyerMsg",tv_text_msg.getText().toString());
            //获取语音地址
            StringBuffer sbf= new StringBuffer();
            // Entries are "0;" plus the path, joined by "|". For paths /a and /b the value is
            // "0;/a|0;/b"; with no notes it is an empty string.
            for(int i = 0;i<audioList.size();i++){
            	Map<String, Object> map=(Map<String, Object>) audioList.get(i);
            	if(i==0){
            		sbf.append("0;").append(map.get("audioPath"));
            	}else{
            		sbf.append("|0;").append(map.get("audioPath"));
            	}
            }
            jsonRequest.put("audio_path",sbf.toString());
        	// photo_path is always sent empty from this screen.
        	jsonRequest.put("photo_path","");
            jsonRequest.put("address_id",consigneeVo.getId());
            jsonRequest.put("service_time",tv_reservation_time.getText().toString());
            // One object per goods item with pid, num and spec_id, in goodsVoList order.
            JSONArray productid = new JSONArray();
            for(int i = 0;i<goodsVoList.size();i++){
            	OrderGoodsVo goodsVo = goodsVoList.get(i);
            	JSONObjectUtil jsonObject = new JSONObjectUtil();
            	jsonObject.put("pid",goodsVo.getGoodsId());
            	jsonObject.put("num",goodsVo.getGoodsBuyNum());
            	jsonObject.put("spec_id",goodsVo.getGoodsStandardId());
            	productid.put(jsonObject);
            }
            jsonRequest.put("productid",productid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("cloudVicinity", "请求数据: url:" + url + " param:" + jsonRequest);
        JsonObjectRequest request = new JsonObjectRequest(Method.POST,url,jsonRequest,successResponseListener(1),errorListener());
        executeRequest(request);
		}
	}
	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				btn_confirm_submit.setEnabled(true);
				String errorInfo = VolleyErrorHelper.getMessage(error, mContext);
				showErrortoast(errorInfo);
				dismissdialog();
			}
		};
	}
	/**
	 * Only a "result" of "0" counts as success. The price passed on comes from the original
	 * payload's sumprice, not from the response. Any other result leaves the user here with the
	 * server's message.
	 */
	private Response.Listener<JSONObject> successResponseListener(final int requestcode){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse( JSONObject jsonobject) {
            	btn_confirm_submit.setEnabled(true);
            	if("0".equals(jsonobject.optString("result"))){
            		Intent intent=new Intent(ServicesReservationConfirmOrderActivity.this,PayDemoActivity.class);
            		intent.putExtra("orderType", "1");
            		intent.putExtra("orderNo", jsonobject.optString("order_id"));
            		intent.putExtra("orderPrice", orderInfo.optString("sumprice"));
            		startActivity(intent);
            		// Finishing removes this screen from the back stack once payment starts.
            		finish();
            	}else{
            		ToastUtils.showToast(mContext, jsonobject.optString("message"));
            	}
            }
        };
    }
	
	/**
	 * The given resId becomes the view id that a RadioGroup reports on check, and value is kept as
	 * the tag for the caller to read back.
	 */
	public RadioButton createStandardRadio(String Text,int resId,Object value) {
		RadioButton radioButton=(RadioButton) getLayoutInflater().inflate(R.layout.radio_standard, null);
		radioButton.setId(resId);
		radioButton.setText(Text);
		radioButton.setTag(value);
		return radioButton;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_consignee_info:
			Intent i=new Intent(this,ConsigneeAddrManagerActivity.class);
			i.putExtra("user_id", Tools.getValue("shopUserId"));
			// The chosen address comes back through onActivityResult, which reads it on RESULT_OK.
			startActivityForResult(i, 1001);
			break;
		case R.id.btn_confirm_submit:
			confirmOrder();
			
			break;
		case R.id.tv_reservation_time:
			initPopuptWindow(v);
			break;
		default:
			break;
		}
	}
	/**
	 * Shows a wheel date-time picker centred on v, preset to the current time, and dims the window
	 * to 0.4 alpha while it is open.
	 */
	private void initPopuptWindow(View v) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View timepickerview = layoutInflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview,true);
		wheelMain.screenheight = screenInfo.getHeight();
		Time t = new Time();
		t.setToNow();
		int year = t.year;
		// android.text.format.Time months run 0 to 11, and the value is passed to WheelMain
		// unchanged.
		int month = t.month;
		int day = t.monthDay;
		int hour = t.hour;
		int minute = t.minute;
		 final PopupWindow mPopupWindow = new PopupWindow(timepickerview,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 WindowManager.LayoutParams lp = getWindow().getAttributes();
		    lp.alpha = 0.4f;
		    getWindow().setAttributes(lp);
		wheelMain.initDateTimePicker(year, month, day,hour, minute);
		// A background drawable is set so that touches outside the popup dismiss it; a transparent
		// one keeps the picker's own look.
		Drawable draw = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		mPopupWindow.setBackgroundDrawable(draw);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		timepickerview.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker text is stored verbatim and later sent as service_time; both the OK
				// path and the dismiss listener restore full window alpha.
				tv_reservation_time.setText(wheelMain.getTime());
				mPopupWindow.dismiss();
			    WindowManager.LayoutParams lp = getWindow().getAttributes();
			    lp.alpha = 1f;
			    getWindow().setAttributes(lp);
			}
		});
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			    WindowManager.LayoutParams lp = getWindow().getAttributes();
			    lp.alpha =1f;
			    getWindow().setAttributes(lp);
			}
		});
	}
	/**
	 * Styles a rating bar with star bitmaps scaled to size by size pixels. The bar is made size*5
	 * wide, so size 20 gives a 100 by 20 bar showing five stars.
	 */
	public void setRatingBarStyle(RatingBar ratingBar, float stepSize, float rating, int max, int size) {
		Bitmap bitmapEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.star_empty);
		Bitmap bitmapFull = BitmapFactory.decodeResource(getResources(), R.drawable.star_full);
		Bitmap resizeBmp1 = ThumbnailUtils.extractThumbnail(bitmapEmpty, size, size);
		Bitmap resizeBmp2 = ThumbnailUtils.extractThumbnail(bitmapFull, size, size);
		// The empty star fills the background and secondary-progress layers and the full star
		// fills the progress layer, matching the id order in buildRatingBarDrawables.
		Bitmap bitmaps[] = new Bitmap[] { resizeBmp1, resizeBmp1, resizeBmp2 };
		Drawable drawable = buildRatingBarDrawables(bitmaps);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size * 5, size);
		ratingBar.setLayoutParams(layoutParams);
		ratingBar.setProgressDrawable(drawable);
		ratingBar.setMax(max);
		ratingBar.setRating(rating);
		ratingBar.setStepSize(stepSize);
	}
	/**
	 * Each bitmap becomes a rounded rectangle with corner radii of 5 whose shader repeats
	 * horizontally and clamps vertically, so one star tiles across the width. Layers 1 and 2 are
	 * wrapped in left-anchored horizontal ClipDrawables, so the bar's level trims them to the
	 * rating; layer 0 stays whole. The images array must hold at least three bitmaps.
	 */
	private Drawable buildRatingBarDrawables(Bitmap images[]) {
        int[] iDs = {android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress};
        float roundedCorners[] = new float [] { 5, 5, 5, 5, 5, 5, 5, 5 };
        Drawable[] pieces = new Drawable[3];
        for (int i = 0; i < 3; i++) {
            //create a drawable from bitmap
            ShapeDrawable sd = new ShapeDrawable (new RoundRectShape(roundedCorners, null,null));
            BitmapShader bitmapShader = new BitmapShader(images[i], TileMode.REPEAT, TileMode.CLAMP);
            sd.getPaint().setShader(bitmapShader);
            ClipDrawable cd = new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            if (i == 0)
                pieces[i] = sd;
            else
                pieces[i] = cd;
        }
        // The ids let ProgressBar find the background, secondary progress and progress layers by
        // id.
        LayerDrawable ld = new LayerDrawable(pieces);
        for (int i=0;i<3;i++){
            ld.setId(i, iDs[i]);
        }
        return ld;
	}
	@Override
	   protected void onActivityResult(int requestCode, int resultCode,   Intent data) {
	       super.onActivityResult(requestCode, resultCode, data);
	        if(resultCode == Activity.RESULT_OK){
				consigneeVo = (ConsigneeVo) data.getSerializableExtra("consigneeVo");
				refreshConsigneeUI(consigneeVo);
	        }
	        // This result code is handed unchanged to this screen's own caller, and the screen
	        // closes.
	        if(8888888 == resultCode){
	        	
	        	this.setResult(8888888, data);
	        	finish();
	        }
	    }
		//录音
		private int counter = 0;
		/**
		 * Local file path of the current recording, taken from the recorder after initRecorder;
		 * upload, retry and delete all use it.
		 */
		private String NewAudioName = "";

		/**
		 * 显示录音提示对话框
		 */
		private void showSoundRecordDialog() {
			builder_showtips_record = new AlertDialog.Builder(mContext);
			builder_showtips_record
					.setTitle(getString(R.string.recording_sound));
			builder_showtips_record
					.setMessage(getString(R.string.record_sound_tips));
			builder_showtips_record.setPositiveButton(R.string.str_yes,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							LayoutInflater inflater = getLayoutInflater();
							layout = inflater.inflate(R.layout.audio_record_layout,null);
							
							builder_audio_recording = new AlertDialog.Builder(ServicesReservationConfirmOrderActivity.this.mContext);
							builder_audio_recording.setView(layout);
							builder_audio_recording.setCancelable(false);
							builder_audio_recording.setPositiveButton(getString(R.string.record_ok),new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									stopRecord(1);
									// stopRecord only posts a message, so the actual stop happens
									// later on the handler; cancelling the timer here prevents
									// further ticks.
									timer.cancel();
									dialog_audio_recording.dismiss();
								}
							});
							builder_audio_recording.setNegativeButton(getString(R.string.record_cancle),new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									stopRecord(2);
									timer.cancel();
									dialog_audio_recording.dismiss();
								}
							});

							dialog_audio_recording = builder_audio_recording.show();
							final NumberProgressBar bnp = (NumberProgressBar) layout
									.findViewById(R.id.numberbar_record);
							// The bar maximum matches the 60-tick limit below, so a full bar means
							// the recording was stopped automatically.
							bnp.setMax(60);
							counter = 0;
							timer = new Timer();
							// The first tick comes after one second, then one per second.
							// TimerTask runs on the timer thread, so the bar and dialog are
							// touched only through runOnUiThread.
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											bnp.incrementProgressBy(1);
											counter++;
											// At 60 ticks the recording is stopped and uploaded
											// exactly as if OK had been pressed.
											if (counter == 60) {
												stopRecord(1);
												timer.cancel();
												dialog_audio_recording.dismiss();
											}
										}
									});
								}
							}, 1000, 1000);

							// 开始录音
							util =new MediaRecorderUtil();
							util.initRecorder();
							// 初始化录音的路径
							NewAudioName = util.getAppRecoderPath();
						}
					});
			builder_showtips_record.setNegativeButton(R.string.str_no,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder_showtips_record.show();
		}
		
		/**
		 * 停止录音
		 */
		private void stopRecord(int status) {
			Message msg = new Message();
			msg.what = status;
			handler.sendMessage(msg);
		}

		/**
		 * Message codes: 1 stops and uploads the recording, 2 stops and deletes it, 17 carries
		 * the uploaded path in obj, and 18 reports a failed or cancelled upload. The recorder is
		 * stopped on every message.
		 */
		Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 停止录音
				util.stopRecorder();

				if (msg.what == 1) {
					// Nothing is uploaded if the recorder left no file at that path.
					File file = new File(NewAudioName);
					if (file.exists()) {
						// audioPath receives the local path and is passed to executeShopAudioPost
						// by UploadThread.
						audioPath = NewAudioName;
						startUploadAudio();
					}
				} else if (msg.what == 2) {
					// 删除录音
					File file = new File(NewAudioName);
					if (file.exists()) {
						file.delete();
					}
				}else if (17==msg.what) {
					// The server reply is stored as the note's audioPath; playback and submission
					// later prefix or send it as a relative path.
					mProgressDialog.dismiss();
					Map<String, String> voiceMap=new HashMap<String, String>();
					voiceMap.put("audioPath", msg.obj.toString());
					voiceMap.put("audioId", ServicesReservationConfirmOrderActivity.this.getmAudioId());
					// Guards against audioList not yet existing, so the first uploaded note
					// creates it.
					if(null==audioList){
						audioList=new ArrayList<Object>();
					}
					audioList.add(voiceMap);
					voiceMessageAdapter.notifyDataSetChanged();
				}else if (18==msg.what) {
					mProgressDialog.dismiss();
					showUploadFaildDialog();
				}
			}
		};

		/**
		 * 显示语音上传失败对话框
		 */
		private void showUploadFaildDialog() {
			// mAlertDialog is rebuilt by initAlertDialog in each startUploadAudio, and code 18 is
			// only sent after an upload has started.
			mAlertDialog.show();
		}

		

		/**
		 * 开始上传语音
		 */
		@Override
		protected void startUploadAudio() {
			// The progress dialog is cancelable, and cancelling it posts code 18 to the handler.
			mProgressDialog = ProgressDialog.show(ServicesReservationConfirmOrderActivity.this,
					"录音上传", "录音上传中..", true, true);
			initAlertDialog();
			mProgressDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Message msg = new Message();
					msg.what = 18;
					handler.sendMessage(msg);
				}
			});

			// An empty path means no recording was initialised, so no thread is started.
			if (NewAudioName != null && !"".equals(NewAudioName)) {
				UploadThread uploadThread = new UploadThread();
				uploadThread.start();
			}
		}

		/**
		 * 语音上传线程
		 */
		class UploadThread extends Thread {

			public UploadThread() {

			}

			@Override
			public void run() {
				try {
					StringBuffer sbf= new StringBuffer();
					// Server URL + ":" + port + "?m=product&s=upload_order_audio", with 60000
					// passed as HttpUtil's second argument.
					HttpUtil httpUtil = new HttpUtil(sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
							.append("?m=product&s=upload_order_audio").toString(), 60000);

					// A non-empty reply is passed on with code 17. An empty or null reply, or a
					// malformed URL, is reported with code 18.
					String result = httpUtil.executeShopAudioPost(audioPath,new File(NewAudioName));
					if (result != null && !"".equals(result)) {
						Message msg = new Message();
						msg.what = 17;
						msg.obj=result;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 18;
						handler.sendMessage(msg);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 18;
					handler.sendMessage(msg);
				}
			}
		}

		/**
		 * The dialog cannot be dismissed by back or outside taps, so the user must choose between
		 * retry and discard.
		 */
		private void initAlertDialog() {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("录音上传");
			alertDialog.setMessage("录音上传失败！");
			alertDialog.setPositiveButton("重试",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Retry reuses the same local file and shows the progress dialog
							// again.
							mProgressDialog.show();
							UploadThread uploadThread = new UploadThread();
							uploadThread.start();
						}
					});
			alertDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Discard deletes the local recording and clears mAudioPath; no entry
							// is added to audioList.
							File file = new File(NewAudioName);
							file.delete();
							mAudioPath = null;
						}
					});
			alertDialog.setCancelable(false);
			mAlertDialog = alertDialog.create();
		}

		/**
		 * 获取SD卡路径
		 */
		protected File getSDPath() {
			File sdDir = null;
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					// 判断sd卡是否存在
					Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				// 获取根目录
				sdDir = new File(Environment.getExternalStorageDirectory()
						+ "/vicityCache/");
			}
			return sdDir;

		}
		/**
		 * 展示 音频操作框
		 */
		public class MyDialog extends Dialog {
			TextView btn_show;
			TextView btn_delet;
			TextView btn_cancle ;
			String audioPath;
			public MyDialog(Context context, int theme,String audioPath) {
				super(context, theme);
				this.audioPath=audioPath;
			}
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.dialog_sugesstion);
			 btn_show = (TextView) findViewById(R.id.show);
			 btn_show.setText("播放");
			 btn_show.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The player dialog is made non-cancelable, and this action dialog is
						// closed before the player opens.
						NetworkAudioPlayerDialog playerDialog=new NetworkAudioPlayerDialog(ServicesReservationConfirmOrderActivity.this.mContext, audioPath);
						 Log.i("1111111",audioPath);
						playerDialog.setCancelable(false);
						
						 ServicesReservationConfirmOrderActivity.this.dialog.dismiss();
						playerDialog.show();
					}
				});
			 btn_delet = (TextView) findViewById(R.id.delet);
			 btn_delet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// dialog here is the activity's field, which holds this same MyDialog
						// instance.
						dialog.dismiss();
						// Entries are matched by rebuilding each full URL the same way
						// playVoiceMsg does, and only the first match is removed. No request is
						// sent; the removed note simply drops out of the next audio_path.
						for(int i=0;i<audioList.size();i++){
							Map<String, Object> map=(Map<String, Object>)audioList.get(i);
							if(audioPath.equals(UrlConstants.getShopServerUrl()+":"+UrlConstants.getShopServerPort()+map.get("audioPath"))){
								audioList.remove(i);
								voiceMessageAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				});
			 btn_delet.setText("删除");
			 btn_cancle = (TextView) findViewById(R.id.cancle);
			 btn_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the action dialog with no change to audioList.
						dialog.dismiss();
					}
				});
		  }
		}
}
