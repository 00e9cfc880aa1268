/*
 * Collects an authorization application (applicant name, owner name, owner phone, property name,
 * remark) and posts it to the server. Watchers on four of the fields rewrite the text through
 * stringFilter as the user types, and the two name fields are also capped at 10 characters.
 * cache_apply and cache_owner hold the last accepted value of each name field, so an over-long
 * edit can be rolled back. Pressing submit checks the four required fields in order, builds the
 * JSON body, and sends it through executeRequest. saveAuthorListener closes the screen when the
 * server returns result "0"; otherwise it shows the server's message.
 */
package com.beltario.user.invitation.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class ApplyAuthorizationActivity extends UserVolleyBaseActivity implements
		View.OnClickListener {

	/**
	 * 姓名
	 */
	private EditText mNameEdit;

	/**
	 * 业主姓名
	 */
	private EditText mOwerNameEdit;

	/**
	 * 业主电话
	 */
	private EditText mPhoneNumEdit;

	/**
	 * 物业名称
	 */
	private EditText mPropertyNameEdit;

	/**
	 * 备注
	 */
	private EditText mMarkEdit;

	/** 缓存申请人姓名 **/
	private String cache_apply = "";

	/** 缓存业主姓名 **/
	private String cache_owner = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById there reads from it.
		setContentView(R.layout.fragment_my_app_authorization);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		ImageView imgBack = (ImageView) findViewById(R.id.img_back);
		Button submitBtn = (Button) findViewById(R.id.submit_btn);
		mNameEdit = (EditText) findViewById(R.id.name_edit);
		mOwerNameEdit = (EditText) findViewById(R.id.ower_name_edit);
		mPhoneNumEdit = (EditText) findViewById(R.id.phone_num_edit);
		mPropertyNameEdit = (EditText) findViewById(R.id.property_name);
		mMarkEdit = (EditText) findViewById(R.id.mark_edit);
		
		// Applicant name: text of up to 10 characters is filtered and stored in cache_apply, and
		// anything longer is replaced by the cached value. The setText calls re-enter this
		// watcher, but the second pass sees already filtered text and makes no further change.
		mNameEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence charSequence, int arg1,
						int arg2, int arg3) {
					// Length is counted in chars, so typing an 11th character of any kind takes
					// the else branch.
					if(mNameEdit.getText().toString().length() <=10){
						
						String s = 	mNameEdit.getText().toString();
						cache_apply=stringFilter(s.toString());
						// Example: "张三!" filters to "张三"; the strings differ, so the field is
						// rewritten and the cursor moved to index 2.
						if (!s.equals(cache_apply)) {
							mNameEdit.setText(cache_apply);
							CharSequence text = mNameEdit.getText();
							// EditText.getText returns an Editable, which is a Spannable, so this
							// cast holds; without setSelection the cursor would not stay at the
							// end after setText.
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, cache_apply.length());
						}
					} else {
						// Reverts to the last value that passed the length check, so the extra
						// characters are dropped and the toast explains why.
						ToastUtils.showToast(mContext, "申请人姓名最多可输入10个字");
						mNameEdit.setText(cache_apply);
						CharSequence text = mNameEdit.getText();
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, cache_apply.length());
					}
					
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
		
				}
			});
		
 		// Owner name follows the same rules as the applicant name, using cache_owner as its
 		// rollback value.
 		mOwerNameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence charSequence, int arg1,
					int arg2, int arg3) {
				
				if(mOwerNameEdit.getText().toString().length() <=10){
					
					 String editable = mOwerNameEdit.getText().toString();
					 cache_owner = stringFilter(editable.toString());
					 if (!editable.equals(cache_owner)) {
						 mOwerNameEdit.setText(cache_owner);
						 CharSequence text = mOwerNameEdit.getText();
						 Spannable spanText = (Spannable) text;
						 Selection.setSelection(spanText, cache_owner.length());
					}
				}else {
					ToastUtils.showToast(mContext, "业主姓名最多可输入10个字");
					mOwerNameEdit.setText(cache_owner);
					CharSequence text = mOwerNameEdit.getText();
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, cache_owner.length());
				}
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				


			}
		});
  
	
		// Property name is filtered but has no length cap, so no cache is needed.
		mPropertyNameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence charSequence, int arg1,
					int arg2, int arg3) {
				

				String editable = mPropertyNameEdit.getText().toString();
				String str = stringFilter(editable.toString());
				if (!editable.equals(str)) {
					mPropertyNameEdit.setText(str);
					// 设置新的光标所在位置
					CharSequence text = mPropertyNameEdit.getText();
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, str.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				


			}
		});
		
		
 		// Remark is filtered like the property name. The phone field has no watcher and is sent as
 		// typed.
 		mMarkEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence charSequence, int arg1,
					int arg2, int arg3) {
				

				String editable = mMarkEdit.getText().toString();
				String str = stringFilter(editable.toString());
				if (!editable.equals(str)) {
					mMarkEdit.setText(str);
					// 设置新的光标所在位置
					CharSequence text = mMarkEdit.getText();
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, str.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				


			}
		});
		
 
		
		
		
		
		
		imgBack.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	/**
	 * Builds a body holding only the stored userId, or returns null if the put throws.
	 */
	public JSONObject getHouseAdress() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
			return jsonObject;
		}
		return jsonObject;
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.submit_btn:
			// The analytics event is recorded before validation, so it counts taps even when a
			// required field is empty.
			MobclickAgent.onEvent(mContext, "applicationAuthorization");
			saveApplyAuth();
			break;
		}
	}

	/**
	 * 提交申请的数据
	 */
	private void saveApplyAuth() {
		String applyUserName = mNameEdit.getText().toString();
		String residentName = mOwerNameEdit.getText().toString();
		String applyUserMoblie = mPhoneNumEdit.getText().toString();
		String authorizeAddress = mPropertyNameEdit.getText().toString();
		String applyDesc = mMarkEdit.getText().toString();
		String msg = "";

		// The first empty required field shows its prompt and stops submission. The remark
		// (applyDesc) is optional and may be sent as "".
		if (applyUserName == null || "".equals(applyUserName)) {
			msg = getResources().getString(R.string.input_name);
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		if (residentName == null || "".equals(residentName)) {
			msg = getResources().getString(R.string.input_ower_name);
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		if (applyUserMoblie == null || "".equals(applyUserMoblie)) {
			msg = getResources().getString(R.string.input_owner_phone);
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		if (authorizeAddress == null || "".equals(authorizeAddress)) {
			msg = getResources().getString(R.string.input_property_name);
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		// If a put throws, the exception is printed and the request still goes out with the keys
		// added before it.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// The applicant's phone comes from the stored registerMobile value, while the number
			// typed on the form is sent as residentMobileNumber.
			String applyUserPhone = Tools.getValue("registerMobile");
			jsonObject.put("applyUserName", applyUserName);
			jsonObject.put("residentName", residentName);
			jsonObject.put("authorizeAddress", authorizeAddress);
			jsonObject.put("applyDesc", applyDesc);
			jsonObject.put("residentMobileNumber", applyUserMoblie);
			jsonObject.put("applyUserPhone", applyUserPhone);
			jsonObject.put("smallCommunityCode",
					Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The URL is the server address, ":", the port, then the add path.
		String url = UrlConstants.getBcpServerUrl() + ":"
				+ UrlConstants.getBcpServerPort()
				+ "/mobileInterface/authorize/userApplyAuthorize/add";
		// Success responses go to saveAuthorListener, and network or HTTP failures go to the base
		// class errorListener.
		executeRequest(new JsonObjectRequest(Request.Method.POST, url, jsonObject,
				saveAuthorListener(), errorListener()));
	}
	
	
	/**
	 * Removes every character that is not an ASCII letter, a digit, or in the range U+4E00 to
	 * U+9FA5, then trims. Example: "Li Lei-3" becomes "LiLei3", because the space and the dash are
	 * both removed.
	 */
	public static  String stringFilter(String str) throws PatternSyntaxException {
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	
	}

	/**
	 * 保存申请成功
	 */
	private Response.Listener<JSONObject> saveAuthorListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// optString yields "" for a missing key, so a response without "result" falls
					// into the failure branch.
					String resultText = jsonobject.optString("result");
					String msg = "";
					// Only "0" counts as success. The toast is shown and finish closes the form.
					if ("0".equals(resultText)) {
						msg = mContext.getString(R.string.apply_success);
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						// Any other result shows the server's "message", or an empty toast if the
						// response has none.
						Toast.makeText(mContext,
								jsonobject.optString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		};
	}

}
