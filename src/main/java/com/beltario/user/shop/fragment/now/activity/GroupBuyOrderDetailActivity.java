/*
 * Loads a group-buy order confirmation from the shop server and shows the goods and, if the server
 * sent one, the delivery address. The user can change the quantity or pick another address, then
 * submit the order and go on to the pay screen. onCreate posts a "show" request, and Gson parses
 * the reply into one of two beans depending on whether it carries an "address" key. isNullAddress
 * records which bean is live, so later price updates and the pay intent read the same one.
 * Submitting posts "confirm_order" to the same endpoint with currentCount and addressId, and the
 * returned order_id is handed to PayDemoActivity, whose result can close this screen with
 * RESULT_OK.
 */
package com.beltario.user.shop.fragment.now.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beltario.user.R;
import com.beltario.user.address.activity.AddressManagerActivity;
import com.beltario.user.address.bean.AddressDetail;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.shop.fragment.now.bean.GroupBuyGoodsOrderlData;
import com.beltario.user.shop.fragment.now.bean.YoukeGoodsOrderlData;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 
 * @ClassName: GroupBuyOrderDetailActivity
 * @Description: 开团购订单界面
 * 
 *
 */
public class GroupBuyOrderDetailActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	/**
	 * Request code for the address picker; onActivityResult compares requestCode against it to
	 * know the returned data holds an AddressDetail.
	 */
	private static final int CHANGEADDRESSCODE = 0x14;
	private ImageView imgBack;
	
	private LinearLayout consigneeInfo;
	private TextView tvConsignee;
	private TextView tvRecieverAddress;
	private TextView tvContactNumbers;
	
	private TextView tvGoodsDes;
	private TextView tvPrice;
	private ImageView imgGoods;
	private TextView tvTotalPrice;
	private TextView tvRemind;
	
	private ImageView imgAddCount;
	private ImageView imgReduceCount;
	private EditText etCount;
	
	private EditText etLeaveNotes;
	private Button btCommit;

	/**
	 * Order quantity, starting at 1. The +/- buttons keep it within 1..99, and the text watcher
	 * turns an empty or "0" entry back into 1.
	 */
	private int currentCount = 1;
	private String goodsId;
	
	/**
	 * Filled from the loaded address or from the picker, and sent as address_id on submit; in the
	 * no-address case it stays unset until the picker returns.
	 */
	private String addressId;
	
	private String payOrderId;
	private String payTotalPrice;
	
	private String userType;
	
	private LinearLayout isShowView;

	/**
	 * Set when the "show" response had no "address" key; chooses youkeGoodsOrderData over
	 * goodsOrderData in upDateView, upDateTotalPrice and enterPayUI.
	 */
	private boolean isNullAddress = false;

	GroupBuyGoodsOrderlData goodsOrderData;
	YoukeGoodsOrderlData youkeGoodsOrderData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_orderdetail);
		goodsId = getIntent().getStringExtra("goodsId");
		userType = Tools.getValue("usertype");
		initView();
		getDataFromNet();
	}

	/**
	 * 
	 * @Title: initView
	 * @Description: 初始化界面
	 */
	private void initView() {
		isShowView = (LinearLayout)findViewById(R.id.ll_is_show_view);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(this);
		
		tvConsignee = (TextView) findViewById(R.id.tv_consignee);
		tvRecieverAddress = (TextView) findViewById(R.id.tv_reciever_address);
		tvContactNumbers = (TextView) findViewById(R.id.tv_contact_numbers);
		
		tvGoodsDes = (TextView) findViewById(R.id.tv_goods_des);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		tvRemind = (TextView) findViewById(R.id.tv_remind);
		etCount = (EditText) findViewById(R.id.et_count);
		etCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// setText("1") fires afterTextChanged again with "1", which takes the parse path
				// and settles, so the reset does not loop.
				if ("0".equals(s.toString().trim()) || "".equals(s.toString().trim())) {
					etCount.setText("1");
					currentCount = 1;
					upDateTotalPrice();
					return;
				} 
				
				// Also runs when the +/- buttons call setText, so field, counter and total stay in
				// step whichever way the count changes.
				currentCount = Integer.parseInt(s.toString().trim());
				upDateTotalPrice();
			}
		});
		etLeaveNotes = (EditText) findViewById(R.id.et_leave_notes);
		imgGoods = (ImageView) findViewById(R.id.img_goods);
		btCommit = (Button) findViewById(R.id.bt_commit);
		btCommit.setOnClickListener(this);
		
		imgReduceCount = (ImageView) findViewById(R.id.img_reduce_count);
		imgReduceCount.setOnClickListener(this);
		imgAddCount = (ImageView) findViewById(R.id.img_add_count);
		imgAddCount.setOnClickListener(this);
		
		consigneeInfo = (LinearLayout) findViewById(R.id.ll_consignee_info);
		consigneeInfo.setOnClickListener(this);
	}
	
	/** 
	 * @Title: getDataFromNet 
	 * @Description: 从网络获取数据
	 */
	private void getDataFromNet() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl())
		.append(":")
		.append(UrlConstants.getShopServerPort())
		.append("/appInterface.php?m=order&s=group_confirm_order&version=3.0");
		// The body is built before the request is queued; if building it throws, a null body is
		// passed instead.
		executeRequest(new JsonObjectRequest(Method.POST,sbf.toString(), getGroupBuyGoodsOrderdata(), GroupBuyGoodsOrderResponseListener(),errorListener()));		
	}

	/** 
	 * @Title: getGroupBuyGoodsOrderdata 
	 * @Description: 获取团购订单请求数据
	 * @return JSONObject
	 */
	private JSONObject getGroupBuyGoodsOrderdata() {
		JSONObjectUtil jsonRequest = new JSONObjectUtil();
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonRequest.put("controll", "show");
			jsonRequest.put("user",Tools.getValue("registerMobile"));
			jsonRequest.put("houseNo", Tools.getValue("roomCode"));
			jsonRequest.put("smallUnitCode", Tools.getValue("smallCommunityCode"));
			jsonObject.put("group_pid", goodsId);
			// The load always asks for one unit; quantity changes are priced on the client by
			// upDateTotalPrice until submit.
			jsonObject.put("group_num", "1");
			jsonRequest.put("group", jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			jsonRequest = null;
			return jsonRequest;
		}
		
		return jsonRequest;
	}

	/** 
	 * @Title: GroupBuyGoodsOrderResponseListener 
	 * @Description: 团购订单返回数据
	 * @return Listener<JSONObject>
	 */
	private Response.Listener<JSONObject> GroupBuyGoodsOrderResponseListener(){
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println(jsonobject.toString());
				try {
					// A result of "0" means success; any other value hides the content and toasts
					// the server's message.
					if ("0".equals(jsonobject.getString("result"))) {
						isShowView.setVisibility(View.VISIBLE);
						// A reply without "address" is parsed into YoukeGoodsOrderlData; one with
						// it into GroupBuyGoodsOrderlData, which also preselects the address id.
						if (!jsonobject.has("address")) {
							isNullAddress = true;
							Gson gson = new Gson();
							youkeGoodsOrderData = gson.fromJson(jsonobject.toString(), YoukeGoodsOrderlData.class);
						} else {
							Gson gson = new Gson();
							goodsOrderData = gson.fromJson(jsonobject.toString(), GroupBuyGoodsOrderlData.class);
							addressId = goodsOrderData.address.id;
						}
						upDateView();
					} else {
						isShowView.setVisibility(View.GONE);
						Toast.makeText(GroupBuyOrderDetailActivity.this, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any missing key or parse failure in the response also hides the content.
					isShowView.setVisibility(View.GONE);
					e.printStackTrace();
				}
			
			}
			
		};
	}
	
	/** 
	 * @Title: upDateView 
	 * @Description: 更新界面
	 */
	protected void upDateView() {
		// The total starts as the unit price because currentCount is 1 at load time.
		if (isNullAddress) {
			tvGoodsDes.setText(youkeGoodsOrderData.groupinfo.name);
			tvPrice.setText("￥" + youkeGoodsOrderData.groupinfo.group_price);
			PictureHelper.showPictureWithSquare(imgGoods, youkeGoodsOrderData.groupinfo.pic);	
			tvTotalPrice.setText("￥" + youkeGoodsOrderData.groupinfo.group_price);
		} else {
			tvConsignee.setText("  " + goodsOrderData.address.name);
			tvRecieverAddress.setText(goodsOrderData.address.area + goodsOrderData.address.address);
			tvContactNumbers.setText(goodsOrderData.address.mobile);
			tvGoodsDes.setText(goodsOrderData.groupinfo.name);
			tvPrice.setText("￥" + goodsOrderData.groupinfo.group_price);
			PictureHelper.showPictureWithSquare(imgGoods, goodsOrderData.groupinfo.pic);	
			tvTotalPrice.setText("￥" + goodsOrderData.groupinfo.group_price);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			GroupBuyOrderDetailActivity.this.finish();
			break;
		case R.id.bt_commit:
			// The consignee text is empty only while no address has been shown or picked; loaded
			// and picked names are prefixed with two spaces, so they never count as empty.
			if (TextUtils.isEmpty(tvConsignee.getText().toString())) {
				Toast.makeText(mContext, "您还没有填写收货信息！", Toast.LENGTH_SHORT).show();
			} else {
				commitOrderToNet();
			}
			break;
		case R.id.img_reduce_count:
			if (currentCount > 1) {
				currentCount--;
				etCount.setText(currentCount + "");
				upDateTotalPrice();
			}

			break;
		case R.id.img_add_count:
			if (currentCount < 99) {
				currentCount++;
				etCount.setText(currentCount + "");
				upDateTotalPrice();
			}
			break;
		case R.id.ll_consignee_info:
				// The "changeAddress" extra is passed to the address manager, and the result comes
				// back through onActivityResult under CHANGEADDRESSCODE.
				Intent intent = new Intent(GroupBuyOrderDetailActivity.this,AddressManagerActivity.class);
				intent.putExtra("changeAddress", "changeAddress");
				startActivityForResult(intent, CHANGEADDRESSCODE);
			break;
		default:
			break;
		}
	}

	/** 
	 * @Title: upDateTotalPrice 
	 * @Description: 更新总价
	 */
	private void upDateTotalPrice() {
		if (isNullAddress) {
			// group_price must be a decimal string for BigDecimal; for example "12.50" times a
			// count of 3 gives 37.50, shown as "￥37.50".
			tvTotalPrice.setText("￥" + new BigDecimal(youkeGoodsOrderData.groupinfo.group_price).multiply(new BigDecimal(currentCount)));
		} else {
			tvTotalPrice.setText("￥" + new BigDecimal(goodsOrderData.groupinfo.group_price).multiply(new BigDecimal(currentCount)));
		}
	
	}

	/** 
	 * @Title: commitOrderToNet 
	 * @Description: 提交订单数据到网络
	 */
	private void commitOrderToNet() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl())
		.append(":")
		.append(UrlConstants.getShopServerPort())
		.append("/appInterface.php?m=order&s=group_confirm_order&version=3.0");
		// Same URL as the load; the "controll" value in the body ("confirm_order" here, "show"
		// there) picks the server action.
		executeRequest(new JsonObjectRequest(Method.POST,sbf.toString(), getCommitOrderdata(), CommitOrderResponseListener(),errorListener()));		
	}

	/** 
	 * @Title: getCommitOrderdata 
	 * @Description: 获取提交订单请求数据
	 * @return JSONObject
	 */
	private JSONObject getCommitOrderdata() {
		JSONObjectUtil jsonRequest = new JSONObjectUtil();
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonRequest.put("controll", "confirm_order");
			jsonRequest.put("user",Tools.getValue("registerMobile"));
			jsonRequest.put("houseNo", Tools.getValue("roomCode"));
			jsonRequest.put("smallUnitCode", Tools.getValue("smallCommunityCode"));
			jsonObject.put("group_pid", goodsId);
			// Sends the current quantity as a string, for example "3", instead of the fixed "1"
			// used when loading.
			jsonObject.put("group_num", currentCount + "");
			jsonObject.put("address_id", addressId);
			jsonObject.put("buyerMsg", etLeaveNotes.getText().toString().trim());
			jsonRequest.put("group", jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			jsonRequest = null;
			return jsonRequest;
		}
		
		return jsonRequest;
	}

	/** 
	 * @Title: CommitOrderResponseListener 
	 * @Description: 提交订单返回数据
	 * @return Listener<JSONObject>
	 */
	private Response.Listener<JSONObject> CommitOrderResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					if ("0".equals(jsonobject.getString("result"))) {
						// The server's order_id is kept and passed to the pay screen as orderNo.
						payOrderId = jsonobject.getString("order_id");
						enterPayUI();
			
					} else {
						Toast.makeText(GroupBuyOrderDetailActivity.this, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/** 
	 * @Title: enterPayUI 
	 * @Description: 支付界面
	 */
	protected void enterPayUI() {
		payTotalPrice = tvTotalPrice.getText().toString();
		Intent payIntent = new Intent(GroupBuyOrderDetailActivity.this, PayDemoActivity.class);
		payIntent.putExtra("orderNo", payOrderId);
		if (isNullAddress) {
			// The price is recomputed with BigDecimal rather than read from tvTotalPrice, so the
			// extra holds a bare number without the "￥" sign.
			payIntent.putExtra("orderPrice", new BigDecimal(youkeGoodsOrderData.groupinfo.group_price).multiply(new BigDecimal(currentCount)).toString());
		} else {
			payIntent.putExtra("orderPrice", new BigDecimal(goodsOrderData.groupinfo.group_price).multiply(new BigDecimal(currentCount)).toString());
		}
		payIntent.putExtra("userId", Tools.getValue("shopUserId"));
		payIntent.putExtra("isShowDelivery", false);
		// The pay screen is started for a result so onActivityResult can close this screen once it
		// reports back.
		startActivityForResult(payIntent, 1000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
		// Checked whatever the requestCode is: result code 8888888 with non-null data passes
		// RESULT_OK to this screen's caller and finishes.
		if (result == 8888888 && data != null) {
			Intent intent = new Intent();
			setResult(RESULT_OK,intent);
			GroupBuyOrderDetailActivity.this.finish();
		}
		// Any non-null data under this request code replaces the shown address and addressId, so
		// the next submit uses the picked address.
		if (requestCode == CHANGEADDRESSCODE && data != null) {
			AddressDetail addressData = (AddressDetail) data.getSerializableExtra("data");
			tvConsignee.setText("  " +addressData.name);
			tvRecieverAddress.setText(addressData.area + addressData.address);
			tvContactNumbers.setText(addressData.mobile);
			addressId = addressData.id;
		}
	}
}
