/*
 * Shows a confirmation screen after a property is added; tapping the single OK view calls
 * finish(), which closes this screen.
 */
package com.beltario.user.property.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;

/**
 * 成功添加房产界面
 * 
 */
public class ShowAddHouseActivity extends UserVolleyBaseActivity implements
		View.OnClickListener {

	private TextView tx_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_add_house);
		initView();
	}

	private void initView() {
		tx_ok = (TextView) findViewById(R.id.tx_ok);
		tx_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_ok:
			// Nothing is passed back to the screen that started this one.
			finish();
			break;

		default:
			break;
		}
	}
}
