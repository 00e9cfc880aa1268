/*
 * Shows the user agreement layout. Its only interaction is the back arrow, whose click closes the
 * screen through the base class's exitActivity.
 */
package com.beltario.user.systemsetting.activity;

import android.os.Bundle;
import android.view.View;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;

/**
 * 用户协议
 */
public class UserAgreement extends UserVolleyBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		exitActivity();
	}
}
