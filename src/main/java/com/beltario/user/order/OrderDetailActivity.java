/*
 * Shows one order's details, fetched by the order id passed in the starting intent, and lets the
 * user cancel it, pay for it or play its voice messages. Each onResume posts a detail request. The
 * response listener parses the reply into orderDetailVo, fills the text views and picks which
 * sections and buttons show from the order status. A cancel tap posts to the same endpoint with a
 * different act value and closes the screen on success. A pay tap opens the payment screen for a
 * result that either reloads the details or passes result code 360 back, while radioList is filled
 * by the detail response and shared with the voice dialog's adapter.
 */
package com.beltario.user.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.order.Vo.OrderDetailVo;
import com.beltario.user.order.adapter.OrderDetailAdapter;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.propertyservices.adapter.VoiceAdapterAdapter;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.AnalysisOrderUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ScrollViewIncludeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick dispatches on the view id for the back, pay, cancel and
 * voice views registered in initView and in the detail response.
 */
public class OrderDetailActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private ImageView qrCodeImg;
	private ScrollViewIncludeListView orderGoodLv;
	private ImageView backImg;
	/**
	 * These labels are filled from orderDetailVo with a string-resource prefix, and a label keeps
	 * its previous text when the matching value is empty.
	 */
	private TextView orderStatusTv, payModeTv, orderNumTv, orderBookTimeTv, orderDistributionTimeTv, transactionTimeTv, nameTv, addressTv, mobileTv, cancelTv, payOkTv,invoiceTitleTv,invoiceContentTv,buyerMsg;
	private RelativeLayout qrCodeRl,invoiceMsgRl;
	private LinearLayout buttonLl,voiceMsgLl;
	private OrderDetailAdapter adapter;
	/**
	 * Null until the first successful detail response and replaced on every later one; the pay
	 * button and the QR click both read it.
	 */
	private OrderDetailVo orderDetailVo;
	private VoiceAdapterAdapter voiceAdapter;
	/**
	 * Shared by reference with voiceAdapter, so refilling it in the detail response and removing
	 * from it in deleteRadioHandler both change what the dialog lists.
	 */
	private List<String> radioList;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
	}
	/**
	 * Only looks up views and registers listeners for back, cancel and pay; the voice row gets its
	 * listener later, and only when the order has audio.
	 */
	private void initView() {
		backImg = (ImageView) findViewById(R.id.img_back);
		backImg.setOnClickListener(this);
		orderStatusTv = (TextView) findViewById(R.id.tv_order_status);
		payModeTv = (TextView) findViewById(R.id.tv_pay_mode);
		orderNumTv = (TextView) findViewById(R.id.tv_order_num);
		orderBookTimeTv = (TextView) findViewById(R.id.tv_order_book_time);
		orderDistributionTimeTv = (TextView) findViewById(R.id.tv_order_distribution_time);
		transactionTimeTv = (TextView) findViewById(R.id.tv_transaction_time);
		nameTv = (TextView) findViewById(R.id.tv_name);
		addressTv = (TextView) findViewById(R.id.tv_address);
		buyerMsg = (TextView) findViewById(R.id.tv_buy_message);
		orderGoodLv = (ScrollViewIncludeListView) findViewById(R.id.lv_order_good);
		mobileTv = (TextView) findViewById(R.id.tv_mobile);
		
		cancelTv = (TextView) findViewById(R.id.tv_cancel);
		cancelTv.setOnClickListener(this);
		qrCodeRl = (RelativeLayout) findViewById(R.id.rl_qr_code);
		buttonLl = (LinearLayout) findViewById(R.id.ll_button);
		qrCodeImg=(ImageView) findViewById(R.id.iv_qr_code);
		payOkTv = (TextView) findViewById(R.id.tv_ok);
		payOkTv.setOnClickListener(this);
		voiceMsgLl = (LinearLayout) findViewById(R.id.ll_voice_msg);
		invoiceTitleTv = (TextView) findViewById(R.id.tv_invoice_title);
		invoiceMsgRl=(RelativeLayout) findViewById(R.id.rl_invoice_msg);
		invoiceContentTv = (TextView) findViewById(R.id.tv_invoice_content);
	}	

	/**
	 * Builds a fresh dialog on each call that lists radioList with deleting turned off and the
	 * add-voice row hidden; tapping outside closes it.
	 */
	public void showPropertyDialog() {
		AlertDialog.Builder radioBuilder = new AlertDialog.Builder(this);
		View popview = LayoutInflater.from(this).inflate(R.layout.layout_voice, null);
		ListView listView = (ListView) popview.findViewById(R.id.voice_listView);
		// The adapter of an earlier opening is replaced, so its players are released first.
		if (voiceAdapter != null) {
			voiceAdapter.release();
		}
		voiceAdapter = new VoiceAdapterAdapter(this, radioList, deleteRadioHandler);
		voiceAdapter.setDelete(false);
		listView.setAdapter(voiceAdapter);
		RelativeLayout addVoiceRl=(RelativeLayout) popview.findViewById(R.id.add_voice_rl);
		addVoiceRl.setVisibility(View.GONE);
		radioBuilder.setView(popview);
		dialog = radioBuilder.create();
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.show();
	}
	/**
	 * Receives a list position in msg.what from the voice adapter. A position at or past the list
	 * size is ignored, and the adapter is redrawn either way. Example: with three items, what = 1
	 * removes the second and what = 3 removes nothing.
	 */
	Handler deleteRadioHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int radioPosition = msg.what;
		    if(radioPosition < radioList.size()){
		    	radioList.remove(radioPosition);
		    }
		    voiceAdapter.notifyDataSetChanged();
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// The back key in onKeyDown sets the same result code, so the caller sees both exits
			// alike.
			setResult(8888888);
			finish();
			break;
		case R.id.tv_ok:
			enterPayUI(orderDetailVo);
			break;
		case R.id.tv_cancel:
			RequestServerForCancal();
			break;
		case R.id.ll_voice_msg:
			showPropertyDialog();
			break;

		default:
			break;
		}
	}
	/**
	 * Posts to the same endpoint as RequestServer; only the act value in the body, cancel instead
	 * of detail, tells the server what to do.
	 */
	private void RequestServerForCancal() {

		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=order&s=order_search&version=3.0");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getCancalInfo(), cancalListener(), errorListener()));

	}

	/**
	 * A JSONException leaves the fields put before it in place, and the partly filled object is
	 * still sent.
	 */
	private JSONObject getCancalInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {

			String orderId = getIntent().getStringExtra("order_id");
	        String mobile = Tools.getValue("registerMobile");
			jsonObject.put("act", "cancel");
			jsonObject.put("order_id", orderId);
			jsonObject.put("user", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> cancalListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				// Success is a result field equal to the string 0. The server message is shown in
				// both cases, but only a success closes the screen.
				if (jsonobject.has("result") && "0".equals(jsonobject.optString("result"))) {
					ToastUtils.showToast(mContext, jsonobject.optString("message"));
					finish();
				} else {
					ToastUtils.showToast(mContext, jsonobject.optString("message"));
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the details are refreshed after paying or after
		// any other activity has been in front.
		RequestServer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// voiceAdapter is set only once the voice dialog has been opened.
		if (voiceAdapter != null) {
			voiceAdapter.release();
		}
	}

	/**
	 * Builds the endpoint from the configured server url and port and posts the detail request,
	 * whose reply is handled by responseOrderListener.
	 */
	public void RequestServer() {

		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=order&s=order_search&version=3.0");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getOrderListInfo(), responseOrderListener(), errorListener()));

	}

	/**
	 * The body carries act detail, the order id from the starting intent's order_id extra and the
	 * stored registered mobile as user.
	 */
	public JSONObject getOrderListInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {

			String orderId = getIntent().getStringExtra("order_id");
			 String mobile = Tools.getValue("registerMobile");
			jsonObject.put("act", "detail");
			jsonObject.put("order_id", orderId);
			jsonObject.put("user", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showErrortoast();
				dismissdialog();
				finish();
			}
		};
	}

	private Response.Listener<JSONObject> responseOrderListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------订单详情------"+jsonobject);
				// Only a result of 0 is parsed; any other reply just shows its message and leaves
				// the views as they were.
				if (jsonobject.has("result") && "0".equals(jsonobject.optString("result"))) {
					orderDetailVo = AnalysisOrderUtil.analysisJsonForOrderDetail(jsonobject);
					if (!AbStrUtil.isEmpty(orderDetailVo.getStatusName())) {
						orderStatusTv.setText(orderDetailVo.getStatusName());
					}
					if (!AbStrUtil.isEmpty(orderDetailVo.getPaymentText())) {
						payModeTv.setText(getResources().getString(R.string.pattern_of_payment) + orderDetailVo.getPaymentText());
					}
					// Both buttons are made visible first so that a status branch only has to hide
					// what it does not want; status 2 relies on this to hide the pay button alone.
					cancelTv.setVisibility(View.VISIBLE);
					payOkTv.setVisibility(View.VISIBLE);
					// Statuses 0 to 4 each set the number and quote date. Status 3 adds the
					// delivery time and shows the QR section, and 4 also adds the transaction
					// time. Any other status changes none of these views.
					if (!AbStrUtil.isEmpty(orderDetailVo.getStatus())) {
						if ("0".equals(orderDetailVo.getStatus())) {
							if (!AbStrUtil.isEmpty(orderDetailVo.getOrderId())) {
								orderNumTv.setText(getResources().getString(R.string.order_number) + orderDetailVo.getOrderId());
							}
							if (!AbStrUtil.isEmpty(orderDetailVo.getCreateTime())) {
								orderBookTimeTv.setText(getResources().getString(R.string.date_of_the_quotation) + orderDetailVo.getCreateTime());
							}
							orderDistributionTimeTv.setVisibility(View.GONE);
							transactionTimeTv.setVisibility(View.GONE);
							qrCodeRl.setVisibility(View.GONE);
							buttonLl.setVisibility(View.GONE);
						}else if("1".equals(orderDetailVo.getStatus())){
							if (!AbStrUtil.isEmpty(orderDetailVo.getOrderId())) {
								orderNumTv.setText(getResources().getString(R.string.order_number) + orderDetailVo.getOrderId());
							}
							if (!AbStrUtil.isEmpty(orderDetailVo.getCreateTime())) {
								orderBookTimeTv.setText(getResources().getString(R.string.date_of_the_quotation) + orderDetailVo.getCreateTime());
								
							}
							orderDistributionTimeTv.setVisibility(View.GONE);
							transactionTimeTv.setVisibility(View.GONE);
							qrCodeRl.setVisibility(View.GONE);
							// Status 1 is the only branch that keeps both cancel and pay showing.
							buttonLl.setVisibility(View.VISIBLE);
						} else if ("2".equals(orderDetailVo.getStatus())) {
							if (!AbStrUtil.isEmpty(orderDetailVo.getOrderId())) {
								orderNumTv.setText(getResources().getString(R.string.order_number) + orderDetailVo.getOrderId());
							}
							if (!AbStrUtil.isEmpty(orderDetailVo.getCreateTime())) {
								orderBookTimeTv.setText(getResources().getString(R.string.date_of_the_quotation) + orderDetailVo.getCreateTime());
								
							}
							orderDistributionTimeTv.setVisibility(View.GONE);
							transactionTimeTv.setVisibility(View.GONE);
							qrCodeRl.setVisibility(View.GONE);
							// 支付方式为2且订单类型不为F时只显示取消按钮
							if("2".equals(orderDetailVo.getPaymentType())&& !"F".equals(orderDetailVo.getOrderType())){
								buttonLl.setVisibility(View.VISIBLE);
								cancelTv.setVisibility(View.VISIBLE);
								payOkTv.setVisibility(View.GONE);
							}else {
								buttonLl.setVisibility(View.GONE);
							}
						}else if ("3".equals(orderDetailVo.getStatus())) {
							if (!AbStrUtil.isEmpty(orderDetailVo.getOrderId())) {
								orderNumTv.setText(getResources().getString(R.string.order_number) + orderDetailVo.getOrderId());
							}
							if (!AbStrUtil.isEmpty(orderDetailVo.getCreateTime())) {
								orderBookTimeTv.setText(getResources().getString(R.string.date_of_the_quotation) + orderDetailVo.getCreateTime());
							}
							if (!AbStrUtil.isEmpty(orderDetailVo.getDeliverTime())) {
								orderDistributionTimeTv.setText(getResources().getString(R.string.delivery_time) + orderDetailVo.getDeliverTime());
							}
							transactionTimeTv.setVisibility(View.GONE);
							qrCodeRl.setVisibility(View.VISIBLE);
							buttonLl.setVisibility(View.GONE);
						}else if ("4".equals(orderDetailVo.getStatus())) {
							if (!AbStrUtil.isEmpty(orderDetailVo.getOrderId())) {
								orderNumTv.setText(getResources().getString(R.string.order_number) + orderDetailVo.getOrderId());
							}
							if (!AbStrUtil.isEmpty(orderDetailVo.getCreateTime())) {
								orderBookTimeTv.setText(getResources().getString(R.string.date_of_the_quotation) + orderDetailVo.getCreateTime());
							}
							if (!AbStrUtil.isEmpty(orderDetailVo.getDeliverTime())) {
								orderDistributionTimeTv.setText(getResources().getString(R.string.delivery_time) + orderDetailVo.getDeliverTime());
							}
							if (!AbStrUtil.isEmpty(orderDetailVo.getUpTime())) {
								transactionTimeTv.setText(getResources().getString(R.string.turnover_time) + orderDetailVo.getUpTime());
							}
							qrCodeRl.setVisibility(View.VISIBLE);
							buttonLl.setVisibility(View.GONE);
						}
					}
						
					// A new adapter is built on each load from the freshly parsed order.
					adapter = new OrderDetailAdapter(OrderDetailActivity.this, orderDetailVo);
					orderGoodLv.setAdapter(adapter);

					if (!AbStrUtil.isEmpty(orderDetailVo.getConsignee())) {
						nameTv.setText(getResources().getString(R.string.consignee) + orderDetailVo.getConsignee());
					}
					if (!AbStrUtil.isEmpty(orderDetailVo.getConsigneeAddress())) {
						addressTv.setText(getResources().getString(R.string.delivery_address) + orderDetailVo.getConsigneeAddress());
					}

					// Only the mobile line depends on a non-empty consignee mobile. The buyer
					// message, QR code, voice and invoice sections are filled either way.
					if (!AbStrUtil.isEmpty(orderDetailVo.getConsigneeMobile())) {
						mobileTv.setText(getResources().getString(R.string.consignee_number) + orderDetailVo.getConsigneeMobile());
					}
						if(!AbStrUtil.isEmpty(orderDetailVo.getBuyerMsg())){
							buyerMsg.setText(orderDetailVo.getBuyerMsg());
						}
					
						// An empty QR value hides the QR section even for status 3 or 4, which had
						// just shown it.
						if(!AbStrUtil.isEmpty(orderDetailVo.getPhpqrcode())){
							PictureHelper.showPictureWithSquare(qrCodeImg, orderDetailVo.getPhpqrcode());
							qrCodeImg.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showTwoDimensionCode(orderDetailVo.getPhpqrcode());

								}
							});
						}else{
							qrCodeRl.setVisibility(View.GONE);
						}
						// The audio path is read as the text of a JSON array, so an empty value or
						// [] hides the voice row.
						if(!AbStrUtil.isEmpty(orderDetailVo.getAudioPath().toString()) && !"[]".equals(orderDetailVo.getAudioPath().toString())){
							voiceMsgLl.setVisibility(View.VISIBLE);
							// The list is created only once. Each successful load refills the
							// same list that the voice adapter reads.
							if(radioList == null){
								radioList = new ArrayList<String>();
							} else {
								radioList.clear();
							}
							
							// If the text does not parse, radioList stays empty but the voice row
							// still shows and opens an empty list.
							JSONArray array = null;
							try {
								array = new JSONArray(orderDetailVo.getAudioPath());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (array != null) {
								for(int i = 0 ; i < array.length(); i ++){
									radioList.add(array.optString(i));
								}
							}
							// The voice row is made clickable only here, so onClick reaches its
							// voice case only for orders with audio.
							voiceMsgLl.setOnClickListener(OrderDetailActivity.this);
						}else{
							voiceMsgLl.setVisibility(View.GONE);
						}
						// The invoice section shows only when there is invoice content; the title
						// is appended without a check of its own.
						if(!AbStrUtil.isEmpty(orderDetailVo.getInvoiceCon())){
							invoiceMsgRl.setVisibility(View.VISIBLE);
							invoiceContentTv.setText(getResources().getString(R.string.invoices_content) + orderDetailVo.getInvoiceCon());
							invoiceTitleTv.setText(getResources().getString(R.string.invoices_title) + orderDetailVo.getInvoiceTitle());
						}else{
							invoiceMsgRl.setVisibility(View.GONE);
						}
				} else {
					ToastUtils.showToast(mContext, jsonobject.optString("message"));
				}
			}
		};
	}

	class Holder {
		Timer mTimer;
		TimerTask mTimerTask;
	}

	/**
	 * Passes the order number, price and stored shop user id to the payment screen. For order type
	 * G it also passes isShowDelivery false; otherwise that extra is absent. Request code 1000 is
	 * matched in onActivityResult.
	 */
	protected void enterPayUI(OrderDetailVo orderDetailVo) {
		Intent payIntent = new Intent(mContext, PayDemoActivity.class);
		payIntent.putExtra("orderNo", orderDetailVo.getOrderId());
		payIntent.putExtra("orderPrice", orderDetailVo.getProductPrice());
		payIntent.putExtra("userId", Tools.getValue("shopUserId"));
		if(!AbStrUtil.isEmpty(orderDetailVo.getOrderType()) && "G".equals(orderDetailVo.getOrderType())){
			payIntent.putExtra("isShowDelivery", false);
		}
		startActivityForResult(payIntent, 1000);
	}
	/**
	 * Shows the QR image enlarged as a 200 dp square, converted to pixels for this screen, inside
	 * a bare LinearLayout in a dialog of the loading_dialog style that back or an outside tap
	 * closes.
	 */
	public void showTwoDimensionCode(String mUrl) {
		int imgSize = AbViewUtil.dip2px(this, 200);
		LinearLayout mAlertDialogContent = null;
		{
			// 首先创建一个LinearLayout对象，表示dialog之中显示ImageView
			mAlertDialogContent = new LinearLayout(this);
			ImageView mTwoDimensionCodeImg = null;
			{
				// 创建ImageView
				mTwoDimensionCodeImg = new ImageView(this);
				mAlertDialogContent.addView(mTwoDimensionCodeImg);
				{
					// 为ImageView配置布局大小
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgSize, imgSize);
					mTwoDimensionCodeImg.setLayoutParams(layoutParams);
				}
			}
			// 创建dialog
			Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.setContentView(mAlertDialogContent);
			PictureHelper.showPictureWithSquare(mTwoDimensionCodeImg, mUrl);
			loadingDialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so the screen closes with the same result code as the back
		// image instead of the default behaviour.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			setResult(8888888);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful payment, meaning request 1000 with RESULT_OK, reloads the details.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			RequestServer();
		}
		
		// Whatever the request code, result code 360 from any started screen is passed on to this
		// screen's caller and closes it.
		switch (resultCode) {
		case 360:
			setResult(360);
			finish();
			break;
		default:
			break;
		}
	}
	

}
