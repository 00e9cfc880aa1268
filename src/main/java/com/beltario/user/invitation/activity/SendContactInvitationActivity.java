/*
 * Shows a contact's name and phone number and, on button press, posts an invitation for that
 * number to the server. onCreate strips a leading country prefix, and onClick sends the request
 * only when 11 characters remain. On success the listener opens SMS compose with an invitation
 * text and a download link. On failure it toasts the server's message or a generic error and calls
 * dismissdialog. After every response the listener also finishes the activity.
 */
package com.beltario.user.invitation.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONObject;

public class SendContactInvitationActivity extends UserVolleyBaseActivity implements View.OnClickListener  {

	private String name = "";
	/**
	 * Set in onCreate from the trimmed "phonenum" extra with any +86 or 86 prefix removed; both
	 * the length check and the request body read it.
	 */
	private String phonenum=null;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_send_contact_invitation);
		intent = this.getIntent();
		name=intent.getStringExtra("name");
		// A bare "86" prefix is cut off, so "86" plus 11 digits leaves 11. "+86" is removed with
		// replaceAll, which drops every occurrence.
		phonenum=intent.getStringExtra("phonenum").trim();
		if (phonenum.startsWith("+86")) {
			phonenum=phonenum.replaceAll("\\+86", "");
		}else if (phonenum.startsWith("86")) {
			phonenum=phonenum.substring(2,phonenum.length());
		}
		
		TextView tx_contact_name=(TextView) findViewById(R.id.tx_contact_name);
		TextView tx_contact_phonenum=(TextView) findViewById(R.id.tx_contact_phonenum);
		
		tx_contact_name.setText(name);
		tx_contact_phonenum.setText("手机号:"+phonenum);
		
		ImageView img_back=(ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);    
		
		Button btn_start_invitation=(Button) findViewById(R.id.btn_start_invitation);
		btn_start_invitation.setOnClickListener(this); 
		
	}
	
	public void initdata(){
		// The URL is the server address, a colon, the port and the invite path; errors go to the
		// inherited errorListener.
		StringBuffer sbf=new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
			.append(UrlConstants.getBcpServerPort()).append("/mobileInterface/user/invite/add");
		
		executeRequest(new JsonObjectRequest(Method.POST,
				sbf.toString(), getinvitationlistparams(),
				invitationResponseListener(), errorListener()));
		
	}
	
	/**
	 * 邀请
	 * @return
	 */
	private JSONObject getinvitationlistparams() {
		// The body holds userId as a string and the stripped phone number; an exception makes the
		// method return null.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", String.valueOf(Tools.getValue("userId")));
			jsonObject.put("invitePhoneNumber", phonenum);

		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	private Response.Listener<JSONObject> invitationResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// getString throws for a missing "result", so that case reaches the catch and
					// the generic toast.
					if (jsonobject.getString("result") != null) {
						if (jsonobject.getString("result").equals("0")) {
							
							// Addresses the SMS to the raw "phonenum" extra of the field intent;
							// the local intent below shadows the field only after its declaration.
							Uri uri = Uri.parse("smsto:"+intent.getStringExtra("phonenum")+"");
							Intent intent = new Intent(
									android.content.Intent.ACTION_SENDTO, uri);
							// The SMS body starts with the contact's name from the "name" extra
							// and ends with the download URL.
							intent.putExtra("sms_body",name+"，我正在使用超方便的“beltario”智慧社区手机软件，手机查询物业账单、与小区好友交流、享受小区周边服务，一应俱全！和你要好才告诉你！点击地址下载后使用您的手机号码注册登录即可"+UrlConstants.getDownLoadUrl());
							enterActivityWithFinish(intent);
							
						}else {
							if (jsonobject.has("message")) {
								
								Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
							}else{
								showErrortoast();
							}
							dismissdialog();
						}
						
					}
				} catch (Exception e) {
					showErrortoast();
				}
				// Runs after the try and catch, so the activity closes after success, refusal and
				// parse errors alike.
				SendContactInvitationActivity.this.finish();
			}

		};
	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		case R.id.btn_start_invitation:
			
			// Only 11-character numbers after prefix stripping are sent; anything else shows a
			// format toast.
			if(phonenum.length()==11){
					initdata();
			}else{
				ToastUtils.showToast(mContext, "手机号码不符合国家标准");
			}
			
			break;
		}
	
	}

}
