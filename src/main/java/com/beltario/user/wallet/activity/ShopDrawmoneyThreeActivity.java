/*
 * Shows a fixed success screen. Its confirm button finishes with result code CLOSE_SHOP_DRAWMONEY
 * and the launching intent, which SelectBankCardActivity.onActivityResult passes on so earlier
 * screens close in turn. Leaving with the system back key gives RESULT_CANCELED instead, which
 * does not trigger that chain.
 */
package com.beltario.user.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;

/**
 * 提现成功页面
 * 
 */
public class ShopDrawmoneyThreeActivity extends UserVolleyBaseActivity implements OnClickListener {

	public static final int CLOSE_SHOP_DRAWMONEY = 999999; // 关闭整个提现页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_drawmoney_three);
		initViewAndEvent();
		initData();
	}

	protected void initViewAndEvent() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("成功提示");
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	protected void initData() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			// Returns the launching intent, so the caller gets back the extras it sent.
			setResult(CLOSE_SHOP_DRAWMONEY, getIntent());
			finish();
			break;

		}
	}
}
