/*
 * Activity that adds a delivery address. On create it reads the saved mobile number and community
 * code and name, then posts flag "get" with the community code to fetch the area text shown in
 * tvArea. Save checks the fields and posts flag "add" to the same endpoint. On result "0" it
 * either returns an AddressDetail to the caller, when started with a "useAddress" extra equal to
 * "useAddress", or simply finishes. Both requests share errorListener, which makes Save clickable
 * again.
 */
package com.beltario.user.address.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.address.bean.AddressDetail;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyErrorHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加地址Activity
 */
public class AddAddressActicity extends UserVolleyBaseActivity implements
		View.OnClickListener {

	private EditText etName;
	private EditText etPhone;
	private TextView tvArea;
	private EditText etAddress;
	private Button btSave;

	private String name;
	private String phone;
	private String area;
	private String address;
	/**
	 * When this equals "useAddress", the saved address is sent back as the activity result.
	 */
	private String flagStr;

	private ImageView imgBack;
	/**
	 * Values read from local storage are kept as Object and placed into the JSON bodies unchanged.
	 */
	private Object userPhone;
	private Object smallComCode;
	private String smallComName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_address);

		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		tvArea = (TextView) findViewById(R.id.tv_area);
		etAddress = (EditText) findViewById(R.id.et_address);
		btSave = (Button) findViewById(R.id.bt_save);
		imgBack = (ImageView) findViewById(R.id.img_back);

		btSave.setOnClickListener(this);
		imgBack.setOnClickListener(this);

		// 获取本地保存的数据
		userPhone = Tools.getValue("registerMobile");
		smallComCode = Tools.getValue("smallCommunityCode");
		smallComName = Tools.getValue("smallCommunityname");

		flagStr = getIntent().getStringExtra("useAddress");

		// Server URL, port and path are joined; the same endpoint serves both the area fetch and
		// the save, told apart by the "flag" field.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl())
				.append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=user&s=add_udp_Address&version=3.0");

		// Only building the request body can throw here; if it does, no area is fetched and tvArea
		// keeps its layout text.
		try {
			executeRequest(new JsonObjectRequest(Request.Method.POST,
					sbf.toString(), new JSONObjectUtil().put("flag", "get").put(
							"cell_id", smallComCode),
							getDefalteAreaResponseListener(), errorListener()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Response.Listener<JSONObject> getDefalteAreaResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// Area text is the server's area, a space, and the community name; if "area"
					// is missing, getString throws and the text is left unchanged.
					tvArea.setText(jsonobject.getString("area") + " "+smallComName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back: // 返回
			finish();
			break;
		case R.id.bt_save: // 保存
			name = etName.getText().toString().trim(); // 获取收货人姓名
			phone = etPhone.getText().toString().trim(); // 获取手机号码
			area = tvArea.getText().toString(); // 获取所在区域
			address = etAddress.getText().toString().trim(); // 获取详细位置

			// If only the area is empty, none of the toasts fire and no request is sent.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)
					|| TextUtils.isEmpty(area) || TextUtils.isEmpty(address)) {
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(this, "请输入收货人", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(phone)) {
					Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(address)) {
					Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
				} 
			}else if (!AbStrUtil.isMobileNo(phone)) {
				Toast.makeText(this, "手机号码格式不对，请重新输入", Toast.LENGTH_SHORT).show();
			} else {
				sendDataToNet();
				// Save is disabled after sending to block duplicate submissions. The error
				// listener or a failed result enables it again.
				btSave.setClickable(false);
			}
			break;
		}

	}

	/**
	 * 上传地址数据给服务器
	 */
	private void sendDataToNet() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl())
				.append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=user&s=add_udp_Address&version=3.0");

		executeRequest(
				new JsonObjectRequest(
						Request.Method.POST, 
						sbf.toString(), 
						getAddressdata(),
						getAddressResponseListener(),
						errorListener()));
	}
	
	/**
	 * The sent address is prefixed with the community name and a space, so "Room 3" in community
	 * "East" becomes "East Room 3"; the AddressDetail returned to the caller keeps the unprefixed
	 * address with the area separately.
	 */
	private JSONObject getAddressdata(){
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("uname", userPhone);
			jsonObject.put("name", name);
			jsonObject.put("address", smallComName + " " +address);
			jsonObject.put("mobile", phone);
			jsonObject.put("cell_id", smallComCode);
			jsonObject.put("flag", "add");	
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	private Response.Listener<JSONObject> getAddressResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// A result other than "0" makes Save clickable again and shows a retry
					// message.
					if (!"0".equals(jsonobject.getString("result"))) {
						btSave.setClickable(true);
						Toast.makeText(AddAddressActicity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
					} else if ("useAddress".equals(flagStr)) {// 判断是否从选择地址界面跳转过来
						Intent intent = new Intent();
						AddressDetail addressDetail = new AddressDetail();
						addressDetail.setName(name);
						addressDetail.setMobile(phone);
						addressDetail.setAddress(address);
						addressDetail.setArea(area);
						// The id comes from the response's "addId"; if it is missing, getString
						// throws, the catch only logs, and the screen stays open.
						addressDetail.setId(jsonobject.getString("addId"));
						intent.putExtra("data", addressDetail);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				btSave.setClickable(true);
				String errorInfo = VolleyErrorHelper.getMessage(error,
						mContext);
				showErrortoast(errorInfo);
			}
		};
	}
}
