/*
 * Shows an authorization request and lets the user choose how to grant it. onCreate posts to the
 * URL in the launching intent's "url" extra. If that reply holds a non-blank "authorizeLink", a
 * second POST goes to that link, and its reply fills the labels and wires the authorize button.
 * The button opens a two-choice dialog whose choices start AnthorizationChoicePropertyActivity
 * with "type" set to "2" or "3". Both requests go through the base class's executeRequest and
 * errorListener, and the second is sent only from the first one's success listener.
 */
package com.beltario.user.newmessage.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.invitation.activity.AnthorizationChoicePropertyActivity;
import com.beltario.user.util.JSONObjectUtil;

import org.json.JSONObject;

public class ApplyAuthorizationActivity extends UserVolleyBaseActivity {

	private ImageView img_back;
	/**
	 * Assigned and wired only once a successful detail reply arrives, so this class gives the
	 * button no listener before then.
	 */
	private Button btn_authorization;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyauthorization);
		// The request is only queued here; its reply comes later through
		// applyAuthorizationListener, so wiring the back button afterwards is not delayed.
		checkApplyAuthorization();
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});
	}

	/**
	 * First step of the chain: posts to the intent's "url" extra and hands the reply to
	 * applyAuthorizationListener.
	 */
	public void checkApplyAuthorization(){
		executeRequest(new JsonObjectRequest(Request.Method.POST,getIntent().getStringExtra("url"), postApplyAuthorization(),
				applyAuthorizationListener(), errorListener()));
	}
	
	/**
	 * Body for the first POST: a new JSONObjectUtil with nothing put into it.
	 */
	public JSONObject postApplyAuthorization() {
		JSONObjectUtil jsonObject=new JSONObjectUtil();
		return jsonObject;
		
	}

	private Response.Listener<JSONObject> applyAuthorizationListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// A link of only whitespace counts as absent, so a reply like
					// {"authorizeLink":" ","message":"..."} shows the message instead of making
					// the second request; a reply missing both keys throws from getString and ends
					// in the catch.
					if(jsonobject.has("authorizeLink") && jsonobject.getString("authorizeLink").trim().length()>0){
						authorizationData(jsonobject.getString("authorizeLink"));
					}
					else{
						Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();					
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any JSON or view exception in this reply ends in the base class's generic
					// error toast.
					showErrortoast();
				}
			}
		};
	}
	
	/**
	 * Second step: posts to the link taken from the first reply, and authorizationDataListener
	 * handles the result.
	 */
	public void  authorizationData (String url){
		executeRequest(new JsonObjectRequest(Request.Method.POST,url, postAuthorizationData(),
				authorizationDataListener(), errorListener()));
	}
	
	public JSONObject postAuthorizationData() {
		JSONObjectUtil jsonObject=new JSONObjectUtil();
		return jsonObject;
		
	}

	private Response.Listener<JSONObject> authorizationDataListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					System.out.println(jsonobject);
					// Result "0" is success; any other value shows the server's "message". Each
					// field is read with getString, so a missing key stops the filling midway and
					// goes to the catch, leaving the labels set before it in place.
					if("0".equals(jsonobject.getString("result"))){
						TextView tx_requestname = (TextView) findViewById(R.id.tx_requestname);
						tx_requestname.setText("申请人姓名:"+ jsonobject.getString("applyUserName"));
						TextView tx_requestphonenum = (TextView) findViewById(R.id.tx_requestphonenum);
						tx_requestphonenum.setText("手机号码:"+ jsonobject.getString("applyUserPhone"));
						TextView tx_name = (TextView) findViewById(R.id.tx_name);
						tx_name.setText("业主姓名:"+ jsonobject.getString("residentName"));
						TextView tx_phonenum = (TextView) findViewById(R.id.tx_phonenum);
						tx_phonenum.setText("手机号码:"+ jsonobject.getString("residentMobileNumber"));
						TextView tx_time = (TextView) findViewById(R.id.tx_time);
						tx_time.setText("发送时间:"+ jsonobject.getString("applyTime"));
						TextView tx_smallcommuite = (TextView) findViewById(R.id.tx_smallcommuite);
						tx_smallcommuite.setText("申请授权的物业 :"+ jsonobject.getString("authorizeAddress"));
						TextView tx_desc = (TextView) findViewById(R.id.tx_desc);
						tx_desc.setText("申请授权说明:"+ jsonobject.getString("applyDesc"));
						btn_authorization = (Button) findViewById(R.id.btn_authorization);
						btn_authorization.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The dialog is shown first and its window then gets the custom
								// layout, so the three text views are looked up in that window,
								// not in the activity.
								final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
								dlg.show();
								Window window = dlg.getWindow();
								window.setContentView(R.layout.dialog_intivation); 
								TextView tx_invitation_1 = (TextView) window.findViewById(R.id.tx_invitation_1);
								TextView tx_invitation_2 = (TextView) window.findViewById(R.id.tx_invitation_2);
								TextView tx_cancle = (TextView) window.findViewById(R.id.tx_cancle);
								tx_invitation_1.setText("授权家人");
								tx_invitation_2.setText("授权租客");
								
								tx_invitation_1.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext,AnthorizationChoicePropertyActivity.class);
										// The extra is "2" for the family choice and "3" for the
										// tenant choice, matching the labels set above.
										intent.putExtra("type", "2");
										startActivity(intent);
										// Each choice starts the next screen and then dismisses
										// the dialog; nothing here finishes this activity, so it
										// stays behind the new screen.
										dlg.dismiss();
									}
								});
								tx_invitation_2.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent= new Intent(mContext,AnthorizationChoicePropertyActivity.class);
										intent.putExtra("type", "3");
										startActivity(intent);
										dlg.dismiss();
									}
								});
								tx_cancle.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dlg.dismiss();
									}
								});
							}
						});
						
					}
					else{
						Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();					
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
					showErrortoast();
				}
			}
		};
	}
	
	
}
