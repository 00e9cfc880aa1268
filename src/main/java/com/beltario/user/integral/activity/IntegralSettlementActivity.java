/*
 * Shows one goods row for a points exchange built from the launching intent's extras, collects
 * recipient name, phone, address and remark, and posts them with the "obj" JSON to the shop's
 * points_form endpoint. onCreate reads the extras and builds the row. onClick checks the three
 * required fields before initdata sends the POST, whose body comes from getSystemMessageParams. On
 * result "0" the response listener opens the exchange record detail with the returned order id and
 * then exits; otherwise it shows the server's message.
 */
package com.beltario.user.integral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONObject;

/**
 * 兑换结算
 * 
 */
public class IntegralSettlementActivity extends UserVolleyBaseActivity implements View.OnClickListener{
	private ImageView img_back;//返回按钮
	private Button btn_confirm;//完成兑换按钮
	private EditText et_name;//收件人
	private EditText et_phone;//电话
	private EditText et_addr;//地址
	private EditText et_desc;//备注
	
	/**
	 * Parsed from the "obj" extra and sent unchanged as "list_arr" in the request body.
	 */
	private JSONObject obj;
	private String pic;
	private String price;
	/**
	 * Kept as text; parsed as an int only when the row total is computed.
	 */
	private String num;
	private String name;
	private LinearLayout good_parent;
	private LayoutInflater inflate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralsettlement);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		pic = getIntent().getStringExtra("pic");
		price = getIntent().getStringExtra("price");
		num = getIntent().getStringExtra("num");
		name = getIntent().getStringExtra("name");
		
		inflate = LayoutInflater.from(mContext);
		
		// A missing or malformed "obj", or a non-numeric price or num, lands in the catch, so no
		// goods row is added. The input fields below are still bound because they come after this
		// block.
		try {
			String objstr = getIntent().getStringExtra("obj");
			obj = new JSONObject(objstr);
			
			good_parent = (LinearLayout) findViewById(R.id.good_parent);
			
			View linear = inflate.inflate(R.layout.layout_integralsettlement_itemmodel, null);
			ImageView img_change = (ImageView) linear.findViewById(R.id.img_change);
			TextView tx_change_singleprice = (TextView) linear.findViewById(R.id.tx_change_singleprice);
			TextView tx_change_totalprice = (TextView) linear.findViewById(R.id.tx_change_totalprice);
			TextView tx_change_goodname = (TextView) linear.findViewById(R.id.tx_change_goodname);
			PictureHelper.showPictureWithSquare(img_change, pic);
			tx_change_singleprice.setText(getIntent().getStringExtra("price"));
			// Total is the unit price times the quantity, both parsed as int: price "120" and num
			// "3" show "360".
			tx_change_totalprice.setText(String.valueOf(Integer.parseInt(price)*Integer.parseInt(num)));
			tx_change_goodname.setText(name);
			good_parent.addView(linear);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_addr = (EditText) findViewById(R.id.et_addr);
		et_desc = (EditText) findViewById(R.id.et_desc);
		
		btn_confirm.setOnClickListener(this);
	}
	/**
	 * Only reached from onClick, after name, phone and address have passed the non-empty checks.
	 */
	private void initdata(){
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(UrlConstants.getShopPrefixAndPortUrl());
		stringBuffer.append("/appInterface.php?m=points&s=points_form&version=3.0");
		JsonObjectRequest lawmessageJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, stringBuffer.toString(),getSystemMessageParams(),
				LawmessageResponseListener(),errorListener());
		executeRequest(lawmessageJsonObjectRequest);
	}
	/**
	 * Reads the four text fields at call time. Any failure while building returns null instead of
	 * a partly filled object.
	 */
	private JSONObject getSystemMessageParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("uname", String.valueOf(Tools.getValue("registerMobile")));
			jsonObject.put("act", "list");
			jsonObject.put("address", et_addr.getText().toString());
			jsonObject.put("tel", et_phone.getText().toString());
			jsonObject.put("contact", et_name.getText().toString());
			jsonObject.put("remark", et_desc.getText().toString());
			jsonObject.put("list_arr", obj);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	private Response.Listener<JSONObject> LawmessageResponseListener() {
		return  new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// Success requires a "result" key whose string value is exactly "0". In the
					// other branch, getString("message") throws if the key is absent, and the
					// catch then shows the generic error toast.
					if(jsonobject.has("result")&&"0".equals(jsonobject.getString("result"))){
						ToastUtils.showToast(mContext, IntegralSettlementActivity.this.getString(R.string.str_integral_chang_success));
						Intent intent = new Intent(mContext,IntegralChangeRecordsDetailActivity.class);
						intent.putExtra("orderId", jsonobject.optString("orderid"));
						startActivity(intent);
						// The detail screen is started before this screen exits.
						exitActivity();
					}else{
						ToastUtils.showToast(mContext, jsonobject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showErrortoast();
				}
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		case R.id.btn_confirm:
			// Checks name, then phone, then address, each trimmed, and toasts for the first empty
			// one. The remark is optional.
			if(et_name.getText().toString().trim().length()>0){
				if(et_phone.getText().toString().trim().length()>0){
					if(et_addr.getText().toString().trim().length()>0){
						initdata();
					}else{
						ToastUtils.showToast(mContext, "收货地址不能为空");
					}
				}else{
					ToastUtils.showToast(mContext, "收货人联系电话不能为空");
				}
			}else{
				ToastUtils.showToast(mContext, "收货人名称不能为空");
			}
			break;
		}
	}
}
