/*
 * Lets the user choose how to pick whom to authorize: from the contact list
 * (AnthorizationContactActivity) or by typing a phone number (AnthorizationPhoneNumberActivity).
 * Both buttons forward the "type", "list_room_code" and "list_room_name" extras received here
 * unchanged. The back image calls exitActivity.
 */
package com.beltario.user.invitation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;

public class AnthorizationPersonActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_acthorization_person);
		ImageView img_back=(ImageView)findViewById(R.id.img_back);
		Button btn_invitation_directory=(Button)findViewById(R.id.btn_invitation_directory);
		Button btn_invitation_phonenum=(Button)findViewById(R.id.btn_invitation_phonenum);
		img_back.setOnClickListener(this);
		btn_invitation_directory.setOnClickListener(this);
		btn_invitation_phonenum.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// One Intent is made per click, and only the two button cases give it a target class and
		// extras.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		case R.id.btn_invitation_directory:
			intent.setClass(mContext, AnthorizationContactActivity.class);
			intent.putExtra("type", getIntent().getStringExtra("type"));
			intent.putExtra("list_room_code", getIntent().getSerializableExtra("list_room_code"));
			intent.putExtra("list_room_name", getIntent().getSerializableExtra("list_room_name"));
			enterAtivityNotFinish(intent);
			break;
		case R.id.btn_invitation_phonenum:
			intent.setClass(mContext, AnthorizationPhoneNumberActivity.class);
			intent.putExtra("type", getIntent().getStringExtra("type"));
			intent.putExtra("list_room_code", getIntent().getSerializableExtra("list_room_code"));
			intent.putExtra("list_room_name", getIntent().getSerializableExtra("list_room_name"));
			enterAtivityNotFinish(intent);
			break;
		default:
			break;
		}
	}

}
