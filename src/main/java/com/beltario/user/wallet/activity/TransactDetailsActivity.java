/*
 * Shows the details of one transaction, passed in as a TransactDetailsVo under the
 * "transactDetailsVo" extra. initData first fills the header fields from that object, then
 * branches on its tranType. Types "20", "30", "9" and "11" call the property-detail endpoint and
 * add one row view per returned record, built by createTransactProperty. Every other type calls
 * the general detail endpoint, whose reply replaces the type, time and pay-mode text and may
 * switch to bank-card rows. Both requests send the object's tranId as "cashflowId", so detailsVo
 * must be set before either request is built.
 */
package com.beltario.user.wallet.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.wallet.vo.TransactDetailsVo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易详情
 * 
 */
public class TransactDetailsActivity extends UserVolleyBaseActivity implements OnClickListener {

	TextView tvTransactSum; // 交易金额

	TextView tvTransactName; // 交易名称

	TextView tvTransactPayMode; // 支付方式

	TextView tvTransactType; // 类型

	TextView tvTransactCreateTime; // 创建时间

	TextView tvTransactNumber; // 流水编号
	
	String payPwd = "";
	
	/**
	 * Property rows are added to ll_transact_property; ll_transact_common holds the fixed detail
	 * fields. initData makes only one of the two visible.
	 */
	LinearLayout ll_transact_property, ll_transact_common;
	
	/**
	 * Set in initData and read by postTransactDetails and createTransactProperty. The launching
	 * intent must carry the extra, or the first getter call on it throws NullPointerException.
	 */
	TransactDetailsVo detailsVo;
	
	TextView tv_bank_account, tv_out_amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transact_detail);
		initView();
		initData();
	}

	public void initView() {
		tvTransactSum = (TextView) findViewById(R.id.tv_transact_sum);
		tvTransactName = (TextView) findViewById(R.id.tv_transact_name);
		tvTransactPayMode = (TextView) findViewById(R.id.tv_transact_pay_mode);
		tvTransactType = (TextView) findViewById(R.id.tv_transact_type);
		tvTransactCreateTime = (TextView) findViewById(R.id.tv_transact_create_time);
		tvTransactNumber = (TextView) findViewById(R.id.tv_transact_number);
		ll_transact_property = (LinearLayout) findViewById(R.id.ll_transact_property);
		ll_transact_common = (LinearLayout) findViewById(R.id.ll_transact_common);
		tv_bank_account = (TextView) findViewById(R.id.tv_bank_account);
		tv_out_amount = (TextView) findViewById(R.id.tv_out_amount);
		findViewById(R.id.img_back).setOnClickListener(this);
	}

	public void initData() {
		detailsVo = (TransactDetailsVo) getIntent().getSerializableExtra("transactDetailsVo");
		// String.valueOf turns the amount into text whatever its type, so setText never gets the
		// int overload that would be read as a resource id.
		tvTransactSum.setText(String.valueOf(detailsVo.getTranAmount()));
		tvTransactName.setText(detailsVo.getTranTitle());
		// These fixed labels are provisional; in the general branch the reply's payType and
		// transactionTypeName overwrite them.
		tvTransactPayMode.setText("货到付款");
		tvTransactType.setText("订单消费");
		tvTransactCreateTime.setText(detailsVo.getTranTime());
		tvTransactNumber.setText(detailsVo.getFlowwID());
		
		// tranType "30" matches one of the four listed values and goes to the property branch; "8"
		// matches none and goes to the general branch.
		if (!"20".equals(detailsVo.getTranType()) && !"30".equals(detailsVo.getTranType())
				&& !"9".equals(detailsVo.getTranType()) && !"11".equals(detailsVo.getTranType())) {
			ll_transact_common.setVisibility(View.VISIBLE);
			ll_transact_property.setVisibility(View.GONE);
			loadTransactDetails();
		} else {
			ll_transact_common.setVisibility(View.GONE);
			ll_transact_property.setVisibility(View.VISIBLE);
			loadPropertyDetails();
		}
	}

	/**
	 * 加载交易详情 (物业)
	 */
	public void loadPropertyDetails() {
		String url = UrlConstants.getPropertyPrefixAndPortUrl() + "/mobileInterface/shop/paycashflow/propertydetail";
		Log.i("111111", url);

		// Uses the same body as the general request; only the endpoint and the listener differ.
		JsonObjectRequest objectRequest = new JsonObjectRequest(Method.POST, url, postTransactDetails(), loadPropertyListener(), errorListener());

		executeRequest(objectRequest);
	}

	/**
	 * 加载交易详情 (除物业)
	 */
	public void loadTransactDetails() {
		String url = UrlConstants.getPropertyPrefixAndPortUrl() + "/mobileInterface/shop/paycashflow/detail";
		Log.i("111111", url);

		// Sends the reply to loadTransactListener, which fills the common section.
		JsonObjectRequest objectRequest = new JsonObjectRequest(Method.POST, url, postTransactDetails(), loadTransactListener(), errorListener());
		
		executeRequest(objectRequest);
	}

	public JSONObject postTransactDetails() {
		JSONObjectUtil jsonUtil = new JSONObjectUtil();

		try {
			// tranId from the passed-in object identifies the transaction on the server; if put
			// throws, the method returns null instead.
			jsonUtil.put("cashflowId", detailsVo.getTranId());
			
			Log.i("111111", "" + jsonUtil);
			
		} catch (Exception e) {
			e.printStackTrace();
			jsonUtil = null;
		}

		return jsonUtil;
	}

	/**
	 * 加载交易详情
	 * 
	 * @return
	 */
	private Listener<JSONObject> loadPropertyListener() {
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// A result of "0" means success; any other result shows the server's message
					// as a toast.
					if ("0".equals(response.optString("result"))) {
						ll_transact_property.setVisibility(View.VISIBLE);

						JSONArray jsonArray = response.optJSONArray("data");
						// A missing or empty "data" array adds no rows.
						if (null != jsonArray && jsonArray.length() > 0) {
							for (int i=0;i<jsonArray.length();i++) {
								JSONObject property = jsonArray.optJSONObject(i);
								
								// This listener only runs for the four property types, so
								// createTransactProperty always returns an inflated view here.
								View transactPropertyView = createTransactProperty(property);
								
								// Hides the divider on the first row only, so the list does not
								// start with a line. Every item layout therefore needs a view with
								// id v_line.
								if (i == 0) {
									View v_line = transactPropertyView.findViewById(R.id.v_line);
									v_line.setVisibility(View.GONE);
								}
								
								// Rows are appended to whatever the container already holds; it
								// starts empty and this load runs once from initData.
								ll_transact_property.addView(transactPropertyView);
							}
						}
					} else {
						ToastUtils.showToast(mContext, response.optString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * 加载交易详情
	 * 
	 * @return
	 */
	private Listener<JSONObject> loadTransactListener() {
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if ("0".equals(response.optString("result"))) {
						ll_transact_common.setVisibility(View.VISIBLE);
						
						JSONObject data = response.optJSONObject("data");
						
						// optString gives an empty string for a missing key, but getString on the
						// next lines throws. A reply without createTime jumps to the catch and
						// skips the pay-mode and bank-card updates.
						tvTransactType.setText(data.optString("transactionTypeName"));
						
						String payType = data.optString("payType");
						String transactType = data.optString("transactionType");
						
						tvTransactCreateTime.setText(data.getString("createTime"));
						// payType "0" to "4" each select one fixed label, for example "2" shows
						// the WeChat label. Any other value keeps the "货到付款" text set in initData.
						if ("0".equals(payType)) {
							tvTransactPayMode.setText("余额支付");
						}
						else if ("1".equals(payType)) {
							tvTransactPayMode.setText("支付宝支付");
						}
						else if ("2".equals(payType)) {
							tvTransactPayMode.setText("微信支付");
						}
						else if ("3".equals(payType)) {
							tvTransactPayMode.setText("货到付款");
						}
						else if ("4".equals(payType)) {
							tvTransactPayMode.setText("转出银行卡");
						}
						
						// 如果交易类型等于8则显示银行卡相关信息
						if ("8".equals(transactType)) {
							// Each TextView's parent is treated as its whole row, so the layout
							// must wrap each of these fields in its own container for the hide and
							// show to act on full rows.
							View tvTransactNameParent = (View) tvTransactName.getParent();
							View tvBankAccountParent = (View) tv_bank_account.getParent();
							View tvOutAmountParent = (View) tv_out_amount.getParent();
							
							tvTransactNameParent.setVisibility(View.GONE);
							tvBankAccountParent.setVisibility(View.VISIBLE);
							tvOutAmountParent.setVisibility(View.VISIBLE);
							
							tv_bank_account.setText(data.optString("cardNo"));
							tv_out_amount.setText(data.optString("money"));
						}
						
					} else {
						ToastUtils.showToast(mContext, response.optString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Chooses the item layout by the passed-in object's tranType and fills it from one property
	 * record. "20" uses the full fee layout, and "30" a prestore layout without the project and
	 * due-fee fields. "9" and "11" share the refund layout with a fixed type label. Any other type
	 * returns null.
	 */
	public View createTransactProperty(JSONObject property) {
		View item = null;
		
		if ("20".equals(detailsVo.getTranType())) { // 物业费
			getLayoutInflater();
			// With a null root, the root attributes of the item layout's layout_* are not applied,
			// and addView in the listener gives the row default layout params.
			item = LayoutInflater.from(mContext).inflate(R.layout.item_transact_property, null);

			TextView tv_transact_time = (TextView) item.findViewById(R.id.tv_transact_time); // 交易时间

			TextView tv_transact_no = (TextView) item.findViewById(R.id.tv_transact_no); // 流水单号

			TextView tv_transact_community = (TextView) item.findViewById(R.id.tv_transact_community); // 交易小区

			TextView tv_transact_month = (TextView) item.findViewById(R.id.tv_transact_month); // 缴费月份

			TextView tv_transact_room = (TextView) item.findViewById(R.id.tv_transact_room); // 交易房号

			TextView tv_transact_project = (TextView) item.findViewById(R.id.tv_transact_project); // 交易项目

			TextView tv_transact_payment_mode = (TextView) item.findViewById(R.id.tv_transact_payment_mode); // 支付方式

			TextView tv_transact_should_fee = (TextView) item.findViewById(R.id.tv_transact_should_fee); // 应收金额

			TextView tv_transact_actual_fee = (TextView) item.findViewById(R.id.tv_transact_actual_fee); // 实收金额

			tv_transact_time.setText(property.optString("createTime"));
			tv_transact_no.setText(property.optString("payNumber"));
			tv_transact_community.setText(property.optString("smallCommunityName"));
			// Year Y and month M show as "Y年M月"; missing keys give empty strings, so the text
			// becomes just "年月".
			tv_transact_month.setText(property.optString("paymentYear") + "年" + property.optString("paymentMonth") + "月");
			// Building and room names are joined with no separator.
			tv_transact_room.setText(property.optString("buildingName") + property.optString("roomName"));
			tv_transact_project.setText(property.optString("itemName"));
			tv_transact_payment_mode.setText(property.optString("payName"));
			// The due and received amounts both come from the same "price" field, so the two lines
			// always match.
			tv_transact_should_fee.setText("￥" + property.optString("price"));
			tv_transact_actual_fee.setText("￥" + property.optString("price"));

		} else if ("30".equals(detailsVo.getTranType())) { // 物业预存款
			getLayoutInflater();
			item = LayoutInflater.from(mContext).inflate(R.layout.item_transact_property_prestore, null);

			TextView tv_transact_time = (TextView) item.findViewById(R.id.tv_transact_time); // 交易时间

			TextView tv_transact_no = (TextView) item.findViewById(R.id.tv_transact_no); // 流水单号

			TextView tv_transact_community = (TextView) item.findViewById(R.id.tv_transact_community); // 交易小区

			TextView tv_transact_month = (TextView) item.findViewById(R.id.tv_transact_month); // 缴费月份

			TextView tv_transact_room = (TextView) item.findViewById(R.id.tv_transact_room); // 交易房号

			TextView tv_transact_payment_mode = (TextView) item.findViewById(R.id.tv_transact_payment_mode); // 支付方式

			TextView tv_transact_actual_fee = (TextView) item.findViewById(R.id.tv_transact_actual_fee); // 实收金额

			tv_transact_time.setText(property.optString("createTime"));
			tv_transact_no.setText(property.optString("payNumber"));
			tv_transact_community.setText(property.optString("smallCommunityName"));
			// Same month format as the "20" branch, built from paymentYear and paymentMonth.
			tv_transact_month.setText(property.optString("paymentYear") + "年" + property.optString("paymentMonth") + "月");
			tv_transact_room.setText(property.optString("buildingName") + property.optString("roomName"));
			tv_transact_payment_mode.setText(property.optString("payName"));
			tv_transact_actual_fee.setText("￥" + property.optString("price"));
			
		} else if ("9".equals(detailsVo.getTranType())) { // 物业退款
			getLayoutInflater();
			item = LayoutInflater.from(mContext).inflate(R.layout.item_transact_property_refund, null);

			TextView tv_transact_time = (TextView) item.findViewById(R.id.tv_transact_time); // 交易时间

			TextView tv_transact_detail = (TextView) item.findViewById(R.id.tv_transact_detail); // 交易明细

			TextView tv_transact_no = (TextView) item.findViewById(R.id.tv_transact_no); // 流水单号

			TextView tv_transact_amount = (TextView) item.findViewById(R.id.tv_transact_amount); // 交易金额

			TextView tv_transact_type = (TextView) item.findViewById(R.id.tv_transact_type); // 交易类型

			TextView tv_transact_payment_mode = (TextView) item.findViewById(R.id.tv_transact_payment_mode); // 支付方式

			tv_transact_time.setText(property.optString("createTime"));
			tv_transact_detail.setText(property.optString("body"));
			tv_transact_no.setText(property.optString("payNumber"));
			tv_transact_amount.setText("￥" + property.optString("price"));
			// The type label is fixed here rather than read from the record.
			tv_transact_type.setText("退款");
			tv_transact_payment_mode.setText(property.optString("payName"));
			
		} else if ("11".equals(detailsVo.getTranType())) { // 物业退款
			getLayoutInflater();
			item = LayoutInflater.from(mContext).inflate(R.layout.item_transact_property_refund, null);

			TextView tv_transact_time = (TextView) item.findViewById(R.id.tv_transact_time); // 交易时间

			TextView tv_transact_detail = (TextView) item.findViewById(R.id.tv_transact_detail); // 交易明细

			TextView tv_transact_no = (TextView) item.findViewById(R.id.tv_transact_no); // 流水单号

			TextView tv_transact_amount = (TextView) item.findViewById(R.id.tv_transact_amount); // 交易金额

			TextView tv_transact_type = (TextView) item.findViewById(R.id.tv_transact_type); // 交易类型

			TextView tv_transact_payment_mode = (TextView) item.findViewById(R.id.tv_transact_payment_mode); // 支付方式

			tv_transact_time.setText(property.optString("createTime"));
			tv_transact_detail.setText(property.optString("body"));
			tv_transact_no.setText(property.optString("payNumber"));
			tv_transact_amount.setText("￥" + property.optString("price"));
			// The same fixed label and fields as the "9" branch, in the same refund layout.
			tv_transact_type.setText("退款");
			tv_transact_payment_mode.setText(property.optString("payName"));
			
		}
		
		return item;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			// The header back button simply closes the screen without setting a result.
			finish();
			break;
		}
	}
}
