/*
 * Collects a real name and an ID card number typed twice, checks them locally and then with the
 * server before moving on to setting a pay password. The next button is enabled only while all
 * three fields are non-empty, via one shared TextWatcher. A tap runs checkData, which shows the
 * first failing check as a toast; on success checkIDcardIsUse posts the name and number. A "0"
 * reply opens PayPwdSetActivity with request code 100, passing the name, number and title, and
 * records this activity in the static idCardBindActivity list.
 */
package com.beltario.user.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.IdcardUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**输入身份证
 */

public class IdentityCardActivity extends UserVolleyBaseActivity implements View.OnClickListener{
	
	Button btnNextStep;
	EditText etName;
	EditText etIdcardNo;
	EditText etConfirmIdcardNo;
	/**
	 * Static list shared across instances and created on the first successful check; this activity
	 * is appended each time the server accepts the ID, so repeated taps add the same instance
	 * again.
	 */
	public static List<Activity> idCardBindActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_card);
		initView();
		initData();
	}
	public void initView() {
		// The title extra, when present, replaces the layout's title and is later forwarded to
		// PayPwdSetActivity.
		if(!AbStrUtil.isEmpty(getIntent().getStringExtra("title"))){
			TextView tvtitle = (TextView) findViewById(R.id.tv_title);
			tvtitle.setText(getIntent().getStringExtra("title"));
		}
		etName = (EditText) findViewById(R.id.et_name);
		etIdcardNo = (EditText) findViewById(R.id.et_idcard_no);
		etConfirmIdcardNo = (EditText) findViewById(R.id.et_confirm_idcard_no);
		
		btnNextStep = (Button) findViewById(R.id.btn_next_step);
		btnNextStep.setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		etName.addTextChangedListener(textWatcher);
		etIdcardNo.addTextChangedListener(textWatcher);
		etConfirmIdcardNo.addTextChangedListener(textWatcher);
	}
	public void initData() {
	}
	/**
	 * 校验数据
	 * @return 验证通过，返回true
	 */
	public boolean checkData(){
		boolean flag = false;
		// Checks run in order and stop at the first failure; e.g. a filled name with ID "A" and
		// confirmation "B" reports the mismatch before any format check.
		if (AbStrUtil.isEmpty(etName.getText().toString())) {
			ToastUtils.showToast(mContext,"请输入您的身份证上的姓名");
		}else if (AbStrUtil.isEmpty(etIdcardNo.getText().toString())) {
			ToastUtils.showToast(mContext,"请输入您的身份证号码");
		}else if(!etIdcardNo.getText().toString().equals(etConfirmIdcardNo.getText().toString())){
			ToastUtils.showToast(mContext,"两次输入的身份证号码不一致");
		}else if(!(IdcardUtils.validateIdCard18(etIdcardNo.getText().toString())||
				    IdcardUtils.validateIdCard15(etIdcardNo.getText().toString()))){
			ToastUtils.showToast(mContext,"请输入正确的身份证号码");
		} else {
			flag = true;
		}
		return flag;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_next_step:
			if (checkData()) {
				//下一步
				checkIDcardIsUse();
			}
			break;
		default:
			break;
		}		
	}
	/**
	 * 判断身份证号是否被使用，发送请求到服务器
	 */
	public void checkIDcardIsUse(){
		// checkData runs again here, so this method can be called directly and still sends nothing
		// for invalid input.
		if (checkData()) {
			showprocessdialog();
			StringBuffer sBuffer = new StringBuffer(UrlConstants.getPropertyPrefixAndPortUrl());
			sBuffer.append("/mobileInterface/shop/identity/checkIdName");
			String url = sBuffer.toString();
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, 
					url, getIDcardIsUse(), checkIDcardListener(), errorListener());
			executeRequest(jsonObjectRequest);
		}
	}
	/**
	* 获得身份证号是否被使用参数
	*/
	public JSONObject getIDcardIsUse() {
		JSONObjectUtil mj = new JSONObjectUtil();
		try {
			mj.put("userName", etName.getText().toString());
			// Only the first ID field is sent; checkData has already required the confirmation to
			// match it.
			mj.put("userIdentity", etIdcardNo.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mj;
	}
	/**
	* 获得身份证号是否被使用监听
	*/
	private Response.Listener<JSONObject> checkIDcardListener() {
	    return new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject jsonObject) {
	        	dismissdialog();
	        	// Any result other than "0" shows the server message and stays on this screen.
	        	if ("0".equals(jsonObject.optString("result"))) {
					// 下一步 设置支付密码
					Intent intent = new Intent(IdentityCardActivity.this,PayPwdSetActivity.class);
					if (idCardBindActivity==null) {
						idCardBindActivity = new ArrayList<Activity>();
					}
					intent.putExtra("title", getIntent().getStringExtra("title"));
					idCardBindActivity.add(IdentityCardActivity.this);
					intent.putExtra("realName", etName.getText().toString());
					intent.putExtra("IDCardNo", etIdcardNo.getText().toString());
					startActivityForResult(intent,100);
					
				} else {
					ToastUtils.showToast(mContext,jsonObject.optString("message"));
				}
	        }
	    };
	}
	
	TextWatcher textWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The same check runs whichever field changed, so clearing any one of the three fields
			// disables the next button.
			if (!TextUtils.isEmpty(etName.getText().toString())
					&&!TextUtils.isEmpty(etIdcardNo.getText().toString())
					&&!TextUtils.isEmpty(etConfirmIdcardNo.getText().toString())) {
				btnNextStep.setEnabled(true);
			}else {
				btnNextStep.setEnabled(false);
			}
		}
	};
}
