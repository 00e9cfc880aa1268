/*
 * Shows one system message in detail. onCreate inflates the layout; InitView binds the views and
 * then calls initdata, which posts the intent's "messageId" as "id" to the systemMessage path on
 * the configured server. The reply listener writes title, type name, publish time, content and
 * picture into those bound views.
 */
package com.beltario.user.newmessage.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.UrlConstants;

import org.json.JSONObject;

/**
 * 系统消息
 * 
 */
public class SystemMessageActivity extends UserVolleyBaseActivity implements OnClickListener {
	ImageView img_back,img;
	TextView title,type,time,content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemmessagedetail);
		
		InitView();
	}
	/**
	 * Views must be bound before initdata runs, because the reply listener writes straight into
	 * these fields.
	 */
	public void InitView(){
		title = (TextView)findViewById(R.id.title);
 		time = (TextView)findViewById(R.id.time);
 		type = (TextView)findViewById(R.id.type);
 		img = (ImageView)findViewById(R.id.img);
 		img_back = (ImageView)findViewById(R.id.img_back);
 		img_back.setOnClickListener(this);
 		content = (TextView)findViewById(R.id.content);
 		initdata();
	}
	//加载数据
	private void initdata() {
		StringBuffer sbf = new StringBuffer();
		// The URL is the server host, a colon and the port, followed by
		// /mobileInterface/message/systemMessage.
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/message/").append("systemMessage").toString();
	     executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getSystemMessageParams(), LawmessageResponseListener(),errorListener()));
		
	}
	private JSONObject getSystemMessageParams() {
		JSONObjectUtil jsonObject=new JSONObjectUtil();
		try {
			jsonObject.put("id", getIntent().getStringExtra("messageId"));
		} catch (Exception ex) {
			ex.printStackTrace();
			// If put throws, the method returns null instead of a partly built object.
			jsonObject = null;
		}
		return jsonObject;
	}
	/**
	 * The reply closes the loading dialog and fills the views. Exceptions here are printed, with no
	 * toast.
	 */
	private Response.Listener<JSONObject> LawmessageResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					dismissdialog();
					System.out.println(jsonobject);
					// optString gives an empty string for a missing key, so an absent field blanks
					// its view instead of throwing.
					title.setText(jsonobject.optString("title"));
					type.setText(jsonobject.optString("typeName"));
					time.setText(jsonobject.optString("publishTime"));
					content.setText(jsonobject.optString("content"));
					PictureHelper.showPictureWithSquare(img, jsonobject.optString("picture"));

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		};
	}
	@Override
	public void onClick(View arg0) {
		// Only the back arrow is registered with this listener; it leaves through the base class's
		// exitActivity.
		switch (arg0.getId()) {
		case R.id.img_back:
			exitActivity();
			break;

		default:
			break;
		}
	}
}
