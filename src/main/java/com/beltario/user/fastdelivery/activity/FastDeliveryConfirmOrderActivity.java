/*
 * Shows one shop's order, built from a JSON string passed in the intent; the user picks an
 * address, delivery mode, time and invoice and can add voice notes, and the screen then posts the
 * order and opens payment. initData fills the consignee and goods list from the intent, and
 * onClick routes taps to the address and invoice screens (answered in onActivityResult), a time
 * picker popup and the voice dialog. Voice notes pass through the handler: a recorded file (what
 * 1) starts UploadThread, whose result returns as what 17 or what 2. Uploaded paths collect in
 * audioList, which confirmOrder joins into audio_path. The submit button stays disabled from
 * sending until a Volley listener answers.
 */
package com.beltario.user.fastdelivery.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.address.activity.AddressManagerActivity;
import com.beltario.user.address.bean.AddressDetail;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.activity.InvoiceActivity;
import com.beltario.user.fastdelivery.adapter.FastDeliveryOrderGoodsAdapter;
import com.beltario.user.fastdelivery.vo.GoodsCartVo;
import com.beltario.user.fastdelivery.vo.OrderGoodsVo;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.propertyservices.adapter.VoiceManagerDialog;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.HttpUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CustomListView;
import com.beltario.user.view.NumberProgressBar;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 确认订单
 *
 */
public class FastDeliveryConfirmOrderActivity  extends UserVolleyBaseActivity implements  View.OnClickListener{

	/** 语音录制相关 */
	VoiceManagerDialog voiceManagerDialog;
	
	/**
	 * Voice-recording dialog state; of these, only tipsdialog and thread_record are touched, in
	 * the handler's cancel branch.
	 */
	private Dialog dialog_audio_recording;
  	private AlertDialog.Builder builder_audio_recording;
  	private AlertDialog.Builder builder_showtips_record;
  	
  	private Thread thread_record;
  	private ProgressDialog tipsdialog;//弹出框
  	/**
  	 * Local path of the last recorded audio file, set by handler message 1 and read by
  	 * UploadThread and the retry and cancel dialog actions.
  	 */
  	private String NewAudioName="";
  	private  Timer timer;
  	private int counter = 0;
  	private boolean canClean = false;
  	/**
  	 * Keys and values for the intent extras this screen reads; FROM_CART makes confirmOrder send
  	 * the raw shopCartData array instead of per-product entries.
  	 */
  	public final static String FROM_MODE = "fromMode";
  	public final static String FROM_PRODUCT = "product";
  	public final static String FROM_CART = "cart";
  	public final static String FAST_DELIVERY_LIST= "fast_delivery_list";
  	/**
  	 * JSON array text from the "shopCartData" extra, parsed only when fromMode equals FROM_CART.
  	 */
  	public String shopCartData;

  	String userId;
	RadioGroup rgDeliverMode;
	LinearLayout ll_consignee_info;
	private String s="";
	String curShopShopId;
	private String fromMode;
	AddressDetail consigneeVo;
	ArrayList<OrderGoodsVo> goodsVoList;
	RelativeLayout rlInvoiceInfo;
	/**
	 * Invoice details from InvoiceActivity, with keys invoiceTitle and invoiceContent; it starts
	 * empty, so optString gives empty strings until the user sets them.
	 */
	JSONObject invoiceInfo  = new JSONObject();
	private View layout;
	
	Button radioBtn;
	NumberProgressBar	radioProgressBar;
	LinearLayout recordLyout;
	
	/**
	 * The "info" object of the confirm data; its sumprice is shown on screen and passed on to
	 * payment.
	 */
	JSONObject orderInfo;
	/**
	 * First entry of info.list; confirmOrder takes the seller_id from it, so the order covers one
	 * shop only.
	 */
	public JSONObject shopOrderData;
	
	CustomListView lv_order_goods_list;
	
	TextView tv_consignee, tv_reciever_address, tv_contact_numbers, 
		tv_order_amount, tv_invoice_info, tv_text_msg,
		tv_delivery_time,tv_shop_addr,tv_delivery_prompt,tv_delivery_time_lable;
	Button btn_confirm_submit;

	int endyear = 0;
	int endmonth = 0;
	int endday = 0;
	int endhour = 0;
	int endminute = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_delivery_confirm_order);
		// Registers this instance in PayDemoActivity's map under this class name, before any other
		// setup.
		PayDemoActivity.payProcessMap.put(FastDeliveryConfirmOrderActivity.class.getName(), this);
		// Views must be bound first, because initData writes into them right away.
		initUIAndEvent();
		initData();
	}
	
	public void initUIAndEvent() {
		
		((TextView) findViewById(R.id.tv_title)).setText("确认订单");
		findViewById(R.id.iv_back).setOnClickListener(this);
		ll_consignee_info = (LinearLayout) findViewById(R.id.ll_consignee_info);
		tv_consignee = (TextView) findViewById(R.id.tv_consignee);
		tv_reciever_address = (TextView) findViewById(R.id.tv_reciever_address);
		tv_contact_numbers = (TextView) findViewById(R.id.tv_contact_numbers);
		tv_order_amount = (TextView) findViewById(R.id.tv_order_amount);
		lv_order_goods_list = (CustomListView)findViewById(R.id.lv_order_goods_list);
		rgDeliverMode = (RadioGroup) findViewById(R.id.rg_deliver_mode);
		tv_delivery_time_lable = (TextView) findViewById(R.id.tv_delivery_time_lable);
		rlInvoiceInfo = (RelativeLayout) findViewById(R.id.rl_invoice_info);
		tv_invoice_info = (TextView) findViewById(R.id.tv_invoice_info);
		tv_delivery_prompt = (TextView)findViewById(R.id.tv_delivery_prompt);
		tv_shop_addr = (TextView)findViewById(R.id.tv_shop_addr);
		tv_delivery_time = (TextView) findViewById(R.id.tv_delivery_time);
		recordLyout = (LinearLayout) findViewById(R.id.radioRl);
		tv_text_msg = (TextView) findViewById(R.id.tv_text_msg);
		btn_confirm_submit = (Button) findViewById(R.id.btn_confirm_submit);
		
		// 设置点击事件
		tv_delivery_time.setOnClickListener(this);
		ll_consignee_info.setOnClickListener(this);
		rlInvoiceInfo.setOnClickListener(this);
		btn_confirm_submit.setOnClickListener(this);
		recordLyout.setOnClickListener(this);
		
		// The listener is set before check() so that the initial selection also sets the label,
		// prompt and shop-address visibility.
		rgDeliverMode.setOnCheckedChangeListener(radioGroupChangeListener);
		rgDeliverMode.check(R.id.rb_home_delivery);

	}
	

	public void initData() {
		// Reads every input from the intent; FAST_DELIVERY_LIST holds the server's confirm-order
		// reply as a JSON string.
		userId = getIntent().getStringExtra("userId");
		goodsVoList = new ArrayList<OrderGoodsVo>();
		fromMode = getIntent().getStringExtra(FROM_MODE);
		shopCartData = getIntent().getStringExtra("shopCartData");
		fromMode = FROM_PRODUCT;
		if(TextUtils.isEmpty(fromMode)){
			fromMode = FROM_PRODUCT;
		}
		String confirmData = getIntent().getStringExtra(FAST_DELIVERY_LIST);
		try {
			JSONObject confirmJSON = new JSONObject(confirmData);
			// A result other than "0" counts as a failure: the server message is shown and the
			// screen closes.
			if(!"0".equals(confirmJSON.optString("result"))){
				ToastUtils.showToast(mContext, confirmJSON.optString("message"));
				finish();
			}else{
				// The default address is optional; without it consigneeVo stays null and checkData
				// blocks submission until an address is chosen.
				JSONObject addrJson = confirmJSON.optJSONObject("address_info");
				if(addrJson != null){
					consigneeVo = new AddressDetail();
					consigneeVo.setId(addrJson.optString("id"));
					consigneeVo.setHouseNo(addrJson.optString("houseNo"));
					consigneeVo.setAddress(addrJson.optString("address"));
					consigneeVo.setName(addrJson.optString("name"));
					consigneeVo.setArea(addrJson.optString("area"));
					consigneeVo.setMobile(addrJson.optString("mobile"));
					refreshConsigneeUI(consigneeVo);
				}
				orderInfo = confirmJSON.optJSONObject("info");
				if(orderInfo != null){
					JSONArray list = orderInfo.optJSONArray("list");
					if(list != null && list.length() > 0){
						// Only the first shop in the list is read; its prolist items become
						// OrderGoodsVo rows for the list adapter.
						shopOrderData = list.optJSONObject(0);
						JSONArray goodsList = shopOrderData.optJSONArray("prolist");
						for(int i = 0; i < goodsList.length(); i++){
							JSONObject goodsObj = goodsList.optJSONObject(i);
							OrderGoodsVo goodsVo = new OrderGoodsVo();
							goodsVo.setGoodsPrice(goodsObj.optString("price"));
							goodsVo.setGoodsId(goodsObj.optString("product_id"));
							goodsVo.setSubhead(goodsObj.optString("subhead"));
							goodsVo.setGoodsName(goodsObj.optString("pname"));
							goodsVo.setGoodsStandardId(goodsObj.optString("spec_id"));
							goodsVo.setGoodsStandardName(goodsObj.optString("setmealname"));
							// optInt gives 0 when quantity is missing or not a number, and that 0
							// is sent as num in the product branch of confirmOrder.
							goodsVo.setGoodsBuyNum(goodsObj.optInt("quantity"));
							goodsVo.setGoodsPic(goodsObj.optString("pic"));
							goodsVoList.add(goodsVo);
						}
						FastDeliveryOrderGoodsAdapter adapter = new FastDeliveryOrderGoodsAdapter(mContext, goodsVoList);
						lv_order_goods_list.setAdapter(adapter);
					}	
					if(shopOrderData != null){
						tv_shop_addr.setText("店铺地址:　"+shopOrderData.optString("shop_address"));
					}
					// Shows the order total with a yuan sign, for example sumprice "25.50"
					// displays as ￥25.50.
					tv_order_amount.setText("￥" + orderInfo.optString("sumprice"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Opens a date-time wheel popup centred over v and writes the chosen time into tvTime when OK
	 * is pressed.
	 */
	public void initPopuptWindow(final View v, final TextView tvTime) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		final View timepickerview = layoutInflater.inflate(R.layout.timepicker,
				null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();

		Time t = new Time();
		// The picker starts at the current time; Time.month is zero-based, so it is passed to the
		// wheel as-is.
		t.setToNow();

		int year = t.year;
		int month = t.month;
		int day = t.monthDay;
		int hour = t.hour; // 24小时制
		int minute = t.minute;

		final PopupWindow mPopupWindow = new PopupWindow(timepickerview,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp2 = this.getWindow().getAttributes();
		// Dims the activity window to 40 percent while the popup is shown; both the OK handler and
		// the dismiss listener restore it to 1.
		lp2.alpha = 0.4f;
		this.getWindow().setAttributes(lp2);
		wheelMain.initDateTimePicker(year, month, day, hour, minute);
		// A transparent background with focusable and outside-touchable set lets a tap outside
		// close the popup, which then fires the dismiss listener.
		Drawable draw = new ColorDrawable(getResources().getColor(
				android.R.color.transparent));
		mPopupWindow.setBackgroundDrawable(draw);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		timepickerview.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tvTime.setText(wheelMain.getTime());
						mPopupWindow.dismiss();
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp1 = getWindow().getAttributes();
				lp1.alpha = 1.0f;
				getWindow().setAttributes(lp1);
			}
		});
	}
	
	/**
	 * Shows the retry/cancel dialog that initAlertDialog builds on each upload attempt.
	 */
	private void showUploadFaildDialog() {
		mAlertDialog.show();
	}

	
	/** 上传录音文件 */
	@Override
	protected void startUploadAudio() {
		mProgressDialog = ProgressDialog.show(FastDeliveryConfirmOrderActivity.this, "录音上传", "录音上传中..", true, true);
		initAlertDialog();
		/**设置取消事件*/
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			/**设置进度条取消的时候的监听器*/
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling sends what 2 with arg1 left at 0, which the handler treats as a user
				// cancel and deletes the recorded file, not as a failed upload.
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});
		
		if(NewAudioName != null && !"".equals(NewAudioName)){
			UploadThread uploadThread = new UploadThread();
			uploadThread.start();
		}
	}
	

	@Override
	public ProgressDialog getUploadProcessdialog(){
		if(mProgressDialog != null){
			return mProgressDialog;
		}else{
			return null;
		}
	}
	


	/**
	 * Builds the upload failure dialog. Retry shows the progress dialog again and starts a new
	 * UploadThread on the same file. Cancel deletes the file and clears mAudioPath. Back is
	 * disabled so the user has to choose one of the two.
	 */
	private void initAlertDialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(FastDeliveryConfirmOrderActivity.this);
		alertDialog.setTitle("录音上传");
		alertDialog.setMessage("录音上传失败！");
		alertDialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mProgressDialog.show();
				UploadThread uploadThread = new UploadThread();
				uploadThread.start();
			}
		});
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				File file = new File(NewAudioName);
				file.delete();//删除未上传成功的文件
				mAudioPath = null;
			}
		});
		alertDialog.setCancelable(false); 
		mAlertDialog = alertDialog.create();
	}
	
	
	
	/**
	 * Returns the vicityCache folder under external storage when it is mounted, otherwise null;
	 * the folder is not created here.
	 */
	protected File getSDPath(){ 
        File sdDir = null; 
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
        if(sdCardExist){          
        	sdDir = new File(Environment.getExternalStorageDirectory() + "/vicityCache/"); 
        }
        return sdDir;  
   }   
	

	/**
	 * 刷新地址
	 * @param consigneeVo
	 */
	public void refreshConsigneeUI(AddressDetail consigneeVo) {
		if (consigneeVo != null) {
			tv_consignee.setText(consigneeVo.getName());
			tv_contact_numbers.setText(consigneeVo.getMobile());
			tv_reciever_address.setText(consigneeVo.getArea() + " " + consigneeVo.getAddress());
		}
	}
	
	/**
	 * The only check before submit is that a consignee address exists; time, message and invoice
	 * may be empty.
	 */
	public boolean checkData() {
		boolean flag = true;

		if (consigneeVo == null) {
			ToastUtils.showToast(mContext, "请填写收货信息");
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	
	/**
	 * 提交
	 */
	public void confirmOrder() {
		if (checkData()) {
			btn_confirm_submit.setEnabled(false);
			StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
			urlBuffer.append("/appInterface.php?m=order&s=confirm_order&version=3.0");
			String url = urlBuffer.toString();
			JSONObjectUtil jsonRequest = new JSONObjectUtil();
			try {
				jsonRequest.put("action", "order");
				jsonRequest.put("user", Tools.getValue("registerMobile"));
				jsonRequest.put("smallUnitCode", Tools.getValue("smallCommunityCode"));
				jsonRequest.put("houseNo", Tools.getValue("roomCode"));
				jsonRequest.put("photo_path", "");
				// The address id comes from consigneeVo, which checkData has just confirmed is
				// non-null.
				jsonRequest.put("address_id", consigneeVo.getId());
				
				// buyerMsg and sMethod are one-element arrays keyed by this shop's seller_id.
				StringBuffer audioBuffer = new StringBuffer();
				JSONArray buyerMsgArray = new JSONArray();
				JSONObject buyerMsgbject = new JSONObject();
				buyerMsgbject.put("seller", shopOrderData.optString("seller_id"));
				buyerMsgbject.put("msg_con", tv_text_msg.getText().toString());
				buyerMsgbject.put("photo_path", "");
				buyerMsgbject.put("service_time", tv_delivery_time.getText().toString());
				
				// Joins the voice paths as "0;path" with "|" between entries, removing the shop
				// server prefix P. Example: ["P/a.amr", "b.amr"] gives "0;/a.amr|0;b.amr".
				for (int i = 0; i < audioList.size(); i++) {
					String tempUrl = audioList.get(i);
					String prefix = UrlConstants.getShopPrefixAndPortUrl();
					if(audioList.get(i).startsWith(prefix)){
						tempUrl = audioList.get(i).substring(prefix.length(), tempUrl.length());
					}
					if(i == 0){
						audioBuffer.append("0;").append(tempUrl);
					}else{
						audioBuffer.append("|0;").append(tempUrl);
					}
				}
				buyerMsgbject.put("audio_path", audioBuffer.toString());
				// invoiceInfo always holds an object (initial or parsed), so this branch runs and
				// sends empty strings when no invoice was chosen.
				if(invoiceInfo!= null){
					buyerMsgbject.put("invoice_title",invoiceInfo.optString("invoiceTitle"));
					buyerMsgbject.put("invoice_con",invoiceInfo.optString("invoiceContent"));
				}			
				buyerMsgArray.put(buyerMsgbject);
				jsonRequest.put("buyerMsg", buyerMsgArray);
				
				JSONArray sMethodArray = new JSONArray();
				JSONObject sMethodobject = new JSONObject();
				sMethodobject.put("seller", shopOrderData.optString("seller_id"));
				// method_type is "1" for home delivery and "0" for pickup at the shop, read from
				// the checked radio button.
				if(R.id.rb_home_delivery == rgDeliverMode.getCheckedRadioButtonId()){
					sMethodobject.put("method_type", "1");//送货到家
				}else{
					sMethodobject.put("method_type", "0");//到店提货
				}
				sMethodArray.put(sMethodobject);
				
				jsonRequest.put("sMethod", sMethodArray);
					
				jsonRequest.put("from", fromMode);
				if(FROM_CART.equals(fromMode)){
					
					JSONArray array2 = new JSONArray(shopCartData);
					jsonRequest.put("cartid", array2);
				}else{
					// In product mode each goods row becomes {pid, num, spec_id}, taken from the
					// list initData built.
					JSONArray productid = new JSONArray();
					for(int i = 0; i < goodsVoList.size(); i++){
						OrderGoodsVo goodsVo = goodsVoList.get(i);
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("pid", goodsVo.getGoodsId());
						jsonObject.put("num", goodsVo.getGoodsBuyNum());
						jsonObject.put("spec_id", goodsVo.getGoodsStandardId());
						productid.put(jsonObject);
					}
					jsonRequest.put("productid", productid);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Log.d("cloudVicinity", "请求数据: url:"+url + " param:" + jsonRequest);
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, successResponseListener(1), errorListener());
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
				FastDeliveryConfirmOrderActivity.this.showErrortoast(errorInfo);
				dismissdialog();
			}
		};
	}
	
	
	/**
	 * requestcode is not read; every response is handled as the order reply.
	 */
	private Response.Listener<JSONObject> successResponseListener(final int requestcode) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				btn_confirm_submit.setEnabled(true);
				// When result is "0", cart rows whose id matches each ordered product id are
				// deleted, then payment opens with order_id and the total, and this screen closes.
				// A failed delete is only printed and does not stop the loop.
				if("0".equals(jsonobject.optString("result"))){
					for(int i = 0; i < goodsVoList.size(); i++){
						OrderGoodsVo goodsVo = goodsVoList.get(i);
						try {
							DataBaseHelper.getInstance().getDbUtilsInstance(mContext).delete(GoodsCartVo.class,WhereBuilder.b("id", "=", goodsVo.getGoodsId()));
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					Intent intent = new Intent(FastDeliveryConfirmOrderActivity.this, PayDemoActivity.class);
					intent.putExtra("orderNo",jsonobject.optString("order_id"));
					intent.putExtra("orderPrice", orderInfo.optString("sumprice"));
					startActivity(intent);
					finish();
				}else{
					ToastUtils.showToast(mContext, jsonobject.optString("message"));
				}
			}
		};
	}
	
	
	/**
	 * Inflates a radio_standard button and gives it an id, a label and a tag value for the
	 * caller's RadioGroup.
	 */
	public RadioButton createStandardRadio(String Text, int resId, Object value) {
		final RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(
				R.layout.radio_standard, null);
		radioButton.setId(resId);
		radioButton.setText(Text);
		radioButton.setTag(value);

		return radioButton;
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.btn_confirm_submit:
			confirmOrder();
			break;
		// Opens the address manager; the chosen address returns under request code 1001 as the
		// serializable extra "data".
		case R.id.ll_consignee_info:// 编辑收货地址
			intent = new Intent(this, AddressManagerActivity.class);
			intent.putExtra("changeAddress", "changeAddress");
			startActivityForResult(intent, 1001);
			break;
		case R.id.tv_delivery_time:
			initPopuptWindow(v, tv_delivery_time);
			break;
		case R.id.rl_invoice_info:// 发票信息
			// Sends the current invoice JSON so InvoiceActivity can show it; the edited JSON
			// returns under request code 9045.
			Intent invoiceIntent = new Intent(this, InvoiceActivity.class);
			invoiceIntent.putExtra("invoiceInfo", invoiceInfo.toString());
			startActivityForResult(invoiceIntent, 9045);
			break;
		case R.id.radioRl: // 语音录制
			// The voice dialog is created once with the shared audioList and handler, so it can
			// report back through messages such as 8008; the dismiss listener is set again on each
			// open and stops playback.
			AbViewUtil.colseVirtualKeyboard(this);
			if (voiceManagerDialog == null) {
				voiceManagerDialog = new VoiceManagerDialog(mContext, audioList, null, handler, true);
			}
			voiceManagerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					voiceManagerDialog.stopRadio(2);
				}
			});
			voiceManagerDialog.show();
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 *  设置星级样式(空星和满星使用单独的图片)
	 *  stepSize -- 设置最小的步进单位
	    rating -- 当前的星级数 
	    max -- 设置最大的星级数
	 * @param ratingBar
	 * @param stepSize
	 * @param rating
	 * @param max
	 * @param size
	 */
	public void setRatingBarStyle(RatingBar ratingBar, float stepSize, float rating, int max, int size) {
		// 加载需要用到的图片
		Bitmap bitmapEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.star_empty);
		// The stars are decoded at full size, then cut into size x size thumbnails.
		Bitmap bitmapFull = BitmapFactory.decodeResource(getResources(), R.drawable.star_full);

		// 对图片进行缩放(保证图片的大小合适)
		Bitmap resizeBmp1 = ThumbnailUtils.extractThumbnail(bitmapEmpty, size, size);
		Bitmap resizeBmp2 = ThumbnailUtils.extractThumbnail(bitmapFull, size, size);
		// Order matches the layer ids in buildRatingBarDrawables: empty star for background and
		// secondary progress, full star for progress.
		Bitmap[] bitmaps = { resizeBmp1, resizeBmp1, resizeBmp2};

		// 通过图片合成drawable
		Drawable drawable = buildRatingBarDrawables(bitmaps);

		// 重新设置ratingbar样式
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size * 5, size);
		ratingBar.setLayoutParams(layoutParams);
		ratingBar.setProgressDrawable(drawable);
		ratingBar.setMax(max);
		ratingBar.setRating(rating); // 星级数
		ratingBar.setStepSize(stepSize);// 设置步进值(步进值越小，可以选的星级数越多)
	}

	// 利用图片生成drawable
	private Drawable buildRatingBarDrawables(Bitmap[] images) {
		// Layers are tagged with the ids RatingBar looks up to find background, secondary progress
		// and progress.
		int[] requiredIds = { android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress };

		// 圆角属性
		float outerPadding[] = { 5, 5, 5, 5, 5, 5, 5, 5 };
		Drawable[] pieces = new Drawable[3];

		int i;
		for (i = 0; i < 3; i++) {
			ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outerPadding, null, null));
			// REPEAT tiles the star bitmap across the width, and CLAMP keeps its height.
			BitmapShader bitmapShader = new BitmapShader(images[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			sd.getPaint().setShader(bitmapShader);

			ClipDrawable cd = new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			// The background layer is drawn whole; the progress layers are wrapped in
			// left-anchored horizontal clips, so the bar's level shows only the rated share of the
			// stars.
			if (i == 0) {
				pieces[i] = sd;
			} else {
				pieces[i] = cd;
			}
		}

		LayerDrawable ld = new LayerDrawable(pieces);
		for (i = 0; i < 3; i++) {
			ld.setId(i, requiredIds[i]);
		}
		return ld;
	}

	@Override
	protected void onActivityResult(int arg0, int resultCode, Intent data) {
		super.onActivityResult(arg0, resultCode, data);
		// 9045 carries the edited invoice JSON; getString throws if either key is missing, and
		// then the label keeps its old text while invoiceInfo already holds the new object.
		if (arg0 == 9045 && resultCode == RESULT_OK && data != null) {
			String invoiceInfoStr = data.getStringExtra("invoiceInfo");
			try {
				invoiceInfo = new JSONObject(invoiceInfoStr);
				tv_invoice_info.setText(invoiceInfo.getString("invoiceTitle")+" "+invoiceInfo.getString("invoiceContent"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (data != null && 1 == resultCode) {
			/** 录音上传 */
			String audioPath = data.getStringExtra("path");
			audioList.add(audioPath);
			voiceManagerDialog.refreshVoiceUI(audioList);
		} else if (arg0 == 1001 && resultCode == RESULT_OK) {
			consigneeVo = (AddressDetail) data.getSerializableExtra("data");
			refreshConsigneeUI(consigneeVo);
		}
		// Result code 8888888 is passed up to the caller with the same data, and this screen
		// closes, whatever the request code.
		if (8888888 == resultCode) {
			setResult(8888888, data);
			finish();
		}
	}
	
	/**
	 * Paths of uploaded voice notes, shared with VoiceManagerDialog and joined into audio_path on
	 * submit.
	 */
	private List<String> audioList = new ArrayList<String>();
	/** Activity通信 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			TextView text;
			// Message 1 carries a recorded file path; an upload starts only if that file exists.
			if(msg.what == 1){
				/** 录音上传 */
				NewAudioName = msg.obj != null ? msg.obj.toString(): "";
				File file = new File(NewAudioName);
				if(file.exists()){
					audioPath = NewAudioName;
					startUploadAudio();
				}
			}else if(msg.what == 2 && msg.arg1 != 1){
				/**取消上传录音*/
				if (tipsdialog != null) {
					tipsdialog.dismiss();
				}
				thread_record = null;
				File file = new File(NewAudioName);
				if(file.exists()){
					file.delete();
				}
			}else if ( 17 == msg.what){
				/** 录音上传成功 */
				((FastDeliveryConfirmOrderActivity)FastDeliveryConfirmOrderActivity.this).getUploadProcessdialog().dismiss();
				audioList.add(msg.obj.toString());
				voiceManagerDialog.refreshVoiceUI(audioList);
				text = (TextView)recordLyout.findViewById(R.id.radio_num);
				if(audioList.size() == 0){
					recordLyout.setBackgroundResource(R.drawable.button_law_commit);
					text.setText("0");
					text.setVisibility(View.GONE);
				}else{
					recordLyout.setBackgroundResource(R.drawable.roundbg_f78071);
					text.setText(audioList.size() + "");
					text.setVisibility(View.VISIBLE);
				}
			}else if ( 2 == msg.what){
				((FastDeliveryConfirmOrderActivity)FastDeliveryConfirmOrderActivity.this).getUploadProcessdialog().dismiss();
				/**录音上传失败，弹出重试框*/
				((FastDeliveryConfirmOrderActivity)FastDeliveryConfirmOrderActivity.this).showUploadFaildDialog();
			} else if(msg.what == 8008){//重新显示录音数量
				audioList = voiceManagerDialog.getAudioList();
				text = (TextView)recordLyout.findViewById(R.id.radio_num);
				if(audioList.size() == 0){
					recordLyout.setBackgroundResource(R.drawable.button_law_commit);
					text.setText("0");
					text.setVisibility(View.GONE);
				}else{
					recordLyout.setBackgroundResource(R.drawable.roundbg_f78071);
					text.setText(audioList.size() + "");
					text.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	
	Map<String, List<String>> shopVoiceMsg = new HashMap<String, List<String>>();
	
	
	
	
	/** 线程上传录音 */
	class UploadThread extends Thread{
		
		public UploadThread(){

		}
		
		@Override
		public void run(){
			try {
				StringBuffer sbf = new StringBuffer();
				HttpUtil httpUtil = new HttpUtil(sbf.append(UrlConstants.getShopServerUrl()).append(":").
						append(UrlConstants.getShopServerPort()).append("?m=product&s=upload_order_audio").toString(), 60 * 1000);
				String result = httpUtil.executeShopAudioPost(audioPath, new File(NewAudioName));
				// A non-empty reply counts as success (message 17); an empty or null reply, or a
				// bad URI, sends message 2 with arg1 1 to show the retry dialog.
				if(result != null && !"".equals(result)){
					Message msg = new Message();
					msg.what = 17;
					msg.obj = result;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 2;//上传失败
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;//上传失败
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}
	}
	
	
	/***
	 * 切换配送方式
	 */
	RadioGroup.OnCheckedChangeListener radioGroupChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.rb_home_delivery) {
				// 送到家
				tv_delivery_time_lable.setText("送货时间:");
				tv_delivery_prompt.setText("温馨提示:实际送货在所选时间的前后3小时之内");
				tv_shop_addr.setVisibility(View.GONE);
			} else {
				tv_delivery_time_lable.setText("提货时间:");
				tv_delivery_prompt.setText("温馨提示:请在您所选时间的前后3小时之内提货");
				tv_shop_addr.setVisibility(View.VISIBLE);
			}
		}
	};

}
