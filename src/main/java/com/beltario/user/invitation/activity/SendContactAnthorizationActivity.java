/*
 * Shows a contact's name and phone number and, on button press, posts an authorization for the
 * rooms passed in the launching intent. onCreate strips a leading country prefix from the phone
 * number, and onClick sends the request only when 11 characters remain. On success the listener
 * builds an SMS intent that lists the room names and hands it to enterActivityWithFinish. On a
 * server refusal with a message, dialog() shows that message, and a timer and the handler close it
 * and finish the activity about three seconds later. The dialog, its layout params and the timer
 * are fields shared by dialog() and the handler.
 */
package com.beltario.user.invitation.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 向联系人发送授权
 * 
 */
public class SendContactAnthorizationActivity extends UserVolleyBaseActivity
implements View.OnClickListener  {

	Intent intent=null;
	private AlertDialog dialog = null;
	private String phonenum="";
	/**
	 * Counts one-second timer ticks since the last dialog() call; the handler fires when it
	 * reaches 3.
	 */
	private int secounds=0;
	 /**
	  * Kept as a field so the handler can restore the dialog's alpha before dismissing it.
	  */
	 WindowManager.LayoutParams lp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_send_contact_anthorization);
		intent=this.getIntent();
		// Reading the extra assumes it is present. A "+86" prefix is removed with replaceAll,
		// which drops every "+86" in the string; a bare "86" prefix is cut with substring, so "86"
		// plus 11 digits leaves 11 digits.
		phonenum=intent.getStringExtra("phonenum").trim();
		if (phonenum.startsWith("+86")) {
			phonenum=phonenum.replaceAll("\\+86", "");
		}else if (phonenum.startsWith("86")) {
			phonenum=phonenum.substring(2,phonenum.length());
		}
		
		TextView tx_contact_name=(TextView) findViewById(R.id.tx_contact_name);
		TextView tx_contact_phonenum=(TextView) findViewById(R.id.tx_contact_phonenum);
		
		tx_contact_name.setText(intent.getStringExtra("name"));
		tx_contact_phonenum.setText("手机号:"+phonenum);
		
		ImageView img_back=(ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);    
		
		Button btn_start_invitation=(Button) findViewById(R.id.btn_start_invitation);
		btn_start_invitation.setOnClickListener(this); 
		
	}


	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		case R.id.btn_start_invitation:
			
			// The 11-character check runs on the number with its prefix already stripped.
			if(phonenum.length()==11){
				initdata();
				
			}else{
				ToastUtils.showToast(mContext, "手机号码不符合国家标准");
			}
			
			break;
		}
	
	}

	private void dialog(String meg){
		// Resets the tick count so that each dialog gets its own three-second window.
		secounds=0;
			LayoutInflater inflater=LayoutInflater.from(this);
			View view=inflater.inflate(R.layout.dialog_textview, null);
			TextView show_content=(TextView) view.findViewById(R.id.show_content);
			show_content.setText(meg);
			AlertDialog.Builder build=new AlertDialog.Builder(this);
			build.setView(view);
			dialog=build.show();
			WindowManager windowManager=getWindowManager();
			Display display=windowManager.getDefaultDisplay();
			lp=dialog.getWindow().getAttributes();
			lp.width=display.getWidth();
			lp.height=(int)(display.getHeight()*0.3);
			lp.alpha=0.8f;
			// Runs on the timer's thread, so it only posts message 2 and leaves the dialog to the
			// handler. Ticks start after 1 s and repeat every 1 s, and the equality test posts
			// once, at the third tick.
			TimerTask timerTask=new TimerTask() {
				
				@Override
				public void run() {
					secounds++;
					if (secounds==3) {
						Message msg=new Message();
						msg.what=2;
						handler.sendMessage(msg);
					}
				}
			}; 
			timer_Reciprocal = new Timer();
			timer_Reciprocal.schedule(timerTask, 1000, 1000);
			
			lp.y=(int)(display.getHeight()*0.3);
			dialog.getWindow().setAttributes(lp);
		}
	
		
		/**
		 * Created during construction on the main thread, so its messages run there and it can
		 * touch the dialog.
		 */
		Handler handler=new Handler(){
			
					@Override
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						if (msg.what==2) {
							// Stops the timer before dismissing so that ticks do not go on after
							// the activity finishes.
							timer_Reciprocal.cancel();
							lp.alpha = 1f;
							dialog.getWindow().setAttributes(lp);
							dialog.dismiss();
							SendContactAnthorizationActivity.this.finish();
							
						}
					}

			};



			private Timer timer_Reciprocal;
	
	
	private void initdata(){
		// The endpoint URL is the server address, a colon, the port and the authorize path.
		StringBuffer sbf=new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
			.append(UrlConstants.getBcpServerPort()).append("/mobileInterface/user/authorize/add");
		
		executeRequest(new JsonObjectRequest(Method.POST,
				sbf.toString(), getinvitationlistparams(),
				invitationResponseListener(), errorListener()));
		
	}
	
	/**
	 * 邀请
	 * @return
	 */
	public JSONObject getinvitationlistparams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", String.valueOf(Tools.getValue("userId")));
			jsonObject.put("invitePhoneNumber", phonenum);
			jsonObject.put("userType", getIntent().getStringExtra("type"));
			
			//房屋编码
			List<String> list=(List<String>) getIntent().getSerializableExtra("list_room_code");
			JSONArray arr=new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				
				JSONObject obj=new JSONObject();
				obj.put("roomCode", list.get(i));
				arr.put(obj);
			}
			if (arr.length()>0) {
				jsonObject.put("list", arr);
			}
			
		
		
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
				
					if (jsonobject.toString().trim().length() > 0) {
						// A "result" of "0" means success; getString throws when the key is
						// missing, which ends in the catch.
						if (jsonobject.getString("result").equals("0")) {
							
							// Uses the field intent's raw "phonenum" extra, not the stripped
							// number. The local intent declared on the next line shadows the field
							// only from then on.
							Uri uri = Uri.parse("smsto:"+intent.getStringExtra("phonenum"));
							Intent intent = new Intent( android.content.Intent.ACTION_SENDTO, uri);
							
							String result="";
							List<String> list_room_name=(ArrayList<String>) getIntent().getSerializableExtra("list_room_name");
							// Joins room names with "、" and adds no separator after the last, so
							// A, B, C gives "A、B、C".
							for (int i = 0; i < list_room_name.size(); i++) {
								if (i<list_room_name.size()-1) {
									result=result+list_room_name.get(i)+"、";
								}else{
									result=result+list_room_name.get(i);
								}
							}
							
							intent.putExtra("list_room_name",getIntent().getSerializableExtra("list_room_name"));
							
							intent.putExtra("sms_body", "【scities】您好！业主"+Tools.getValue("registerMobile")+"授权了您查看他“"+result+"”的物业信息，请使用您的手机号码登陆scities查看！scities下载地址："+UrlConstants.getDownLoadUrl()+"");
							enterActivityWithFinish(intent);
							
						} else{
							// Refusals that carry a message get the self-closing dialog; all
							// others get the generic error toast.
							if (jsonobject.has("message")) {
								 
								dialog(jsonobject.getString("message"));
							}else{
								showErrortoast();
							}
							
						}
						
					}
				
				}catch (Exception e) {
					showErrortoast();
					}
			}

		};
	}
}
