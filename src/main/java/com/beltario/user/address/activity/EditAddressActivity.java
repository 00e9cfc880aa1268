/*
 * Edits one existing address received as the "data" extra. It pre-fills the form and strips the
 * community name out of the stored address text for display. Saving checks that the required
 * fields are filled and that the mobile number is valid, then posts the edit and closes the screen
 * without waiting for the reply. The community name is put back in front of the address when it is
 * sent.
 */
package com.beltario.user.address.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.address.bean.AddressDetail;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends UserVolleyBaseActivity implements OnClickListener{
	private ImageView imgBack;
	private Button btSave;
	/**
	 * Read through Tools in initView and sent as uname and cell_id.
	 */
	private Object userPhone;
	private Object smallComCode;
	private String smallComName;
	private EditText etName;
	private EditText etPhone;
	private TextView tvArea;
	private EditText etAddress;
	private String name;
	private String phone;
	private String area;
	private String address;
	/**
	 * Id of the record being edited, sent along with flag "edit".
	 */
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_address);
		initView();
	}

	// 初始化
	private void initView() {
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		tvArea = (TextView) findViewById(R.id.tv_area);
		etAddress = (EditText) findViewById(R.id.et_address);
		btSave = (Button) findViewById(R.id.bt_save);
		imgBack = (ImageView) findViewById(R.id.img_back);

		btSave.setOnClickListener(this);
		imgBack.setOnClickListener(this);

		userPhone = Tools.getValue("registerMobile");
		smallComCode = Tools.getValue("smallCommunityCode");
		smallComName = Tools.getValue("smallCommunityname");
		
		// 获取传递来的地址内容
		AddressDetail data = (AddressDetail) this.getIntent().getSerializableExtra("data");
		etName.setText(data.name);
		etPhone.setText(data.mobile);
		// The label joins the area and the community name with a space, so it is never empty; its
		// text is only checked on save and is not sent.
		tvArea.setText(data.area+" "+smallComName);
		
		String addressInfo = data.address;
		// split takes smallComName as a regular expression, and the pieces are trimmed and joined.
		// For example, "Garden 3-101" split on "Garden" gives "" and " 3-101", which become
		// "3-101".
		String[] splitStr = addressInfo.split(smallComName);
		String showAddress = "";
		for (int i = 0; i < splitStr.length; i++) {
			showAddress += splitStr[i].trim();
		}	
		etAddress.setText(showAddress);
		id = data.id;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回被点击
		case R.id.img_back:
			finish();
			break;
		// 保存被点击
		case R.id.bt_save:
			// 对内容进行判断，是否为空
			name = etName.getText().toString().trim();
			phone = etPhone.getText().toString().trim();
			area = tvArea.getText().toString();
			address = etAddress.getText().toString().trim();
			// The area check always passes because the label always contains at least a space.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(area)&& !TextUtils.isEmpty(address)) {
				if (!AbStrUtil.isMobileNo(phone)) {
					Toast.makeText(this, "手机号码格式不对，请重新输入", 0).show();
					return;
				}
				// 保存到服务器
				sendDataToNet();
				// The screen closes right after the request is queued; the list screen reloads in
				// its onResume.
				finish();
			} else {
				// 保存内容为空时，提交过来的提示
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(this, "请输入收货人", 0).show();
				} else if (TextUtils.isEmpty(phone)) {
					Toast.makeText(this, "请输入手机号码", 0).show();
				} else if (TextUtils.isEmpty(address)) {
					Toast.makeText(this, "请输入详细地址", 0).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	// 提交修改后的地址
	private void sendDataToNet() { 
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=user&s=add_udp_Address&version=3.0");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getAddressdata(),getAddressResponseListener(), errorListener()));
	}
	
	// 请求参数
	private JSONObject getAddressdata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("uname", userPhone);
			jsonObject.put("name", name);
			// The community name is put back in front with a space, undoing the split done in
			// initView.
			jsonObject.put("address", smallComName +" "+address);
			jsonObject.put("mobile", phone);
			jsonObject.put("cell_id", smallComCode);
			jsonObject.put("flag", "edit");
			jsonObject.put("id", id);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	// 请求成功
	private Listener<JSONObject> getAddressResponseListener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The result is read, but no branch acts on its value.
					response.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
