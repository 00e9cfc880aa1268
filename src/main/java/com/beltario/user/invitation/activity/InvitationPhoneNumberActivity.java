/*
 * Takes a phone number, posts an invite for it, and on success opens the SMS composer addressed to
 * that number. The next button is made clickable, and restyled to match, only while the field
 * holds exactly 11 characters. phonenum is shared state: the watcher writes it, and onClick, the
 * request body and the SMS address all read it. The server's "result" of "0" decides whether the
 * SMS screen opens, which also finishes this one.
 */
package com.beltario.user.invitation.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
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
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONObject;

public class InvitationPhoneNumberActivity extends UserVolleyBaseActivity implements View.OnClickListener{
  
	Button btn_invitation_phonenum;
	EditText et_phonenum;
	/**
	 * Null until the first text change. After that it always mirrors the field's current text.
	 */
	private String phonenum = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_invitation_phone_number);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		btn_invitation_phonenum = (Button) findViewById(R.id.btn_invitation_phonenum);
		btn_invitation_phonenum.setOnClickListener(this);
		// The button starts disabled; only the watcher enables it.
		btn_invitation_phonenum.setClickable(false);
		btn_invitation_phonenum.setBackgroundResource(R.drawable.next_selector);
		
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_phonenum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				phonenum = s.toString();
				// Any 11 characters count, not only digits. Ten characters keep the button
				// disabled, an 11th enables it, and deleting one disables it again.
				if(phonenum.length() == 11){
					btn_invitation_phonenum.setClickable(true);
					btn_invitation_phonenum.setBackgroundResource(R.drawable.round_orange_bg);
				}else{
					btn_invitation_phonenum.setClickable(false);
					btn_invitation_phonenum.setBackgroundResource(R.drawable.next_selector);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		case R.id.btn_invitation_phonenum:
			// The number goes to the server only when it is non-empty.
			if(phonenum.length() != 0 && !phonenum.equals(null) && !phonenum.equals("")){
				initdata();
			}
			break;
		}
	}
	
	private void initdata() {
		// The URL is the server address, ":", the port, then the invite add path.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
		   .append(UrlConstants.getBcpServerPort())
		   .append("/mobileInterface/user/invite/add");
		executeRequest(new JsonObjectRequest(Request.Method.POST,sbf.toString(), getinvitationlistparams(),
				invitationResponseListener(), errorListener()));
	}
	
	/**
	 * Returns null if a put throws. userId is converted with String.valueOf before it is stored.
	 */
	private JSONObject getinvitationlistparams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", String.valueOf(Tools.getValue("userId")));
			jsonObject.put("invitePhoneNumber", phonenum);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
			return jsonObject;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> invitationResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try{
					if(jsonobject.toString().trim().length() > 0){
						// getString throws when "result" is missing, and the catch below turns
						// that into the generic error toast.
						if(jsonobject.getString("result").equals("0")){
							// The smsto URI addresses the message to the entered number. The
							// sms_body extra pre-fills the text, ending with the download URL.
							Uri uri = Uri.parse("smsto:" + String.valueOf(phonenum));
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);
							it.putExtra("sms_body", "我正在使用超方便的“beltario”智慧社区手机软件，手机查询物业账单、与小区好友交流、享受小区周边服务，一应俱全！和你要好才告诉你！点击地址下载后使用您的手机号码注册登录即可"+UrlConstants.getDownLoadUrl());
							enterActivityWithFinish(it);
						}else{
							// The toast appears only if "message" exists. When it is absent,
							// getString on the next line throws, so the catch shows the generic
							// error toast and dismissdialog is skipped.
							if(jsonobject.has("message"))
								Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
							System.out.println("--------点击邀请手机号下一步--------"+jsonobject.getString("message"));
							dismissdialog();
						}
					}
				}catch(Exception e){
					// Any parsing failure in this handler ends here with the generic error toast.
					showErrortoast();
				}
			}
		};
	}

	

}
