/*
 * Collects an 11-character phone number, posts an authorization request for it with the current
 * user id and the passed-in room codes, and on success opens an SMS composer addressed to that
 * number. A TextWatcher copies the text into phonenum and enables the submit button only at
 * exactly 11 characters. A non-success reply carrying "message" shows a dialog. A Timer ticks once
 * a second, and a Handler dismisses the dialog on the main thread after the third tick.
 */
package com.beltario.user.invitation.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnthorizationPhoneNumberActivity extends UserVolleyBaseActivity
		implements
			View.OnClickListener {
	EditText et_phonenum;
	/**
	 * Mirrors the EditText on every change; onClick, the request body and the SMS URI all read
	 * this field instead of the view.
	 */
	private String phonenum = "";
	private AlertDialog dialog = null;
	WindowManager.LayoutParams lp;
	/**
	 * Timer tick counter, reset to 0 each time dialog() opens a new one.
	 */
	private int secounds = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_invitation_phone_number);
		ImageView img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		btn_invitation_phonenum=(Button)findViewById(R.id.btn_invitation_phonenum);
		btn_invitation_phonenum.setOnClickListener(this);
		// Starts disabled with the next_selector background until the watcher sees 11 characters.
		btn_invitation_phonenum.setClickable(false);
		btn_invitation_phonenum.setBackgroundResource(R.drawable.next_selector);
		et_phonenum=(EditText)findViewById(R.id.et_phonenum);
		et_phonenum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				phonenum=s.toString();
				// Only the length is tested; for example, a 10-character entry keeps the button
				// disabled and its grey-style background.
				if (phonenum.length()==11) {
					btn_invitation_phonenum.setClickable(true);	
					btn_invitation_phonenum.setBackgroundResource(R.drawable.button_commit_style);
				}else{
					btn_invitation_phonenum.setClickable(false);
					btn_invitation_phonenum.setBackgroundResource(R.drawable.next_selector);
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		case R.id.btn_invitation_phonenum:
			// Repeats the watcher's length rule before sending; any other length shows a toast
			// instead.
			if (!"".equals(phonenum)&&11==phonenum.length()) {
				initdata();
			}else {
				Toast.makeText(mContext, "您输入的手机号长度不对", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	Button btn_invitation_phonenum;
	/**
	 * The URL is server URL + ":" + port + path; with URL "h" and port 8080 it becomes
	 * "h:8080/mobileInterface/user/authorize/add". The body is built once, when the request is
	 * constructed.
	 */
	private void initdata() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/authorize/add");
		JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(),getinvitationlistparams(),
				invitationResponseListener(), errorListener());
		executeRequest(submitRequest);
	}
/**
 * Any exception while building the body returns null, and that null is what initdata passes as the
 * request body.
 */
private JSONObject getinvitationlistparams() {
	JSONObjectUtil jsonObject = new JSONObjectUtil();
	try {
		
		jsonObject.put("userId", String.valueOf(Tools.getValue("userId")));
		jsonObject.put("invitePhoneNumber", String.valueOf(phonenum));
		jsonObject.put("userType",getIntent().getStringExtra("type"));
		@SuppressWarnings("unchecked")
		List<String> list =(List<String>) getIntent().getSerializableExtra("list_room_code");
		JSONArray arr = new JSONArray();
		// A null "list_room_code" extra throws here and lands in the catch below.
		for (int i = 0; i < list.size(); i++) {
			JSONObject obj = new JSONObject();
			obj.put("roomCode", list.get(i));
			arr.put(obj);
		}
		// Two codes give [{"roomCode":a},{"roomCode":b}]; with zero codes the "list" key is left
		// out entirely.
		if (arr.length() > 0) {
			jsonObject.put("list", arr);
		}
		return jsonObject;
	} catch (Exception e) {
		e.printStackTrace();
		return null;
	}
}
private Response.Listener<JSONObject> invitationResponseListener() {
	return new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonobject) {
			try {
				// Dismissed before parsing, so the progress dialog closes even when parsing fails
				// and showErrortoast runs.
				dismissdialog();
				// The string "0" in "result" is treated as success; any other value goes to the
				// message branch.
				if (jsonobject.getString("result").equals("0")) {
					String result="";
					Uri uri = Uri.parse("smsto:"+phonenum);    
					Intent intent = new  Intent(android.content.Intent.ACTION_SENDTO, uri);   
					@SuppressWarnings("unchecked")
					List<String> list_room_name=(ArrayList<String>) getIntent().getSerializableExtra("list_room_name");
					for (int i = 0; i <list_room_name.size(); i++) {
						// Joins the names with "、" between them but not after the last;
						// ["A","B","C"] gives "A、B、C", and a single name gets no separator.
						if (i<list_room_name.size()-1) {
							result=result+list_room_name.get(i)+"、";
						}else {
							result=result+list_room_name.get(i);
						}
						
					}
					// The message body includes the registered mobile from Tools, the joined room
					// names and the download URL.
					intent.putExtra("sms_body", "【scities】您好！"+"业主"+Tools.getValue("registerMobile")+"授权了您查看他“"+result+"”的物业信息，请使用您的手机号码登陆scities查看！scities下载地址："+UrlConstants.getDownLoadUrl());   
		            
		            // ACTION_SENDTO with an "smsto:" URI targets an SMS app addressed to phonenum,
		            // and this activity is finished on the way out.
		            enterActivityWithFinish(intent);   
				} else {
					// A failure reply without "message" shows nothing.
					if (jsonobject.has("message")) {
						dialog(jsonobject.getString("message"));
					}	
				}
			} catch (Exception e) {
				showErrortoast();
			}
		}
	};
}

/**
 * Created during field initialisation on the activity's thread, so handleMessage runs there; what
 * == 2 comes only from the TimerTask in dialog().
 */
Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 2) {
			// Cancelling stops the background ticks; lp.alpha is then set back to 1.0 before
			// dismissing.
			timer_Reciprocal.cancel();
			lp.alpha = 1.0f;
			dialog.getWindow().setAttributes(lp);
			dialog.dismiss();
		}
	}
};
private Timer timer_Reciprocal;

/**
 * Shows the message at full display width and 30% of its height, shifted down by 30% of the
 * height, at 0.8 alpha. The first tick runs at once, so secounds reaches 1 at 0 s, 2 at about 1 s
 * and 3 at about 2 s, when the dismiss message is sent.
 */
private void dialog(String meg) {
	secounds = 0;
	View view = LayoutInflater.from(AnthorizationPhoneNumberActivity.this).inflate(
			R.layout.dialog_textview, null);
	TextView show_content = (TextView) view
			.findViewById(R.id.show_content);
	show_content.setText(meg);
	AlertDialog.Builder build = new AlertDialog.Builder(AnthorizationPhoneNumberActivity.this);
	build.setView(view);
	// show() displays the dialog before lp is changed; the size, alpha and offset take effect only
	// through the setAttributes call at the end.
	dialog = build.show();
	WindowManager m = getWindowManager();
	Display d = m.getDefaultDisplay();
	lp = dialog.getWindow().getAttributes();
	lp.width = d.getWidth();
	lp.height = (int) (d.getHeight() * 0.3);
	lp.alpha = 0.8f;

	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			// Runs on the Timer's own thread, which is why the dismissal is handed to handler
			// rather than done here.
			secounds++;
			if (secounds == 3) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	};
	timer_Reciprocal = new Timer();
	timer_Reciprocal.schedule(task, 0, 1000);
	lp.y = (int) (d.getHeight() * 0.3);
	dialog.getWindow().setAttributes(lp);
}
}
