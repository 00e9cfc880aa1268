/*
 * Chains two ChooseAreaActivity screens, first the provinces under id "0" and then the cities
 * under the chosen province. It then either returns the city or, in property_switch mode, hands it
 * on to ChoosePropertyActivity.
 */
package com.beltario.user.activity.userlogin;

import android.content.Intent;
import android.os.Bundle;

import com.beltario.user.base.UserVolleyBaseActivity;

/**
 * 选择城市: 先选省份, 再选其下的城市 (ChooseAreaActivity). 选定的 id 和 name 交回调用方;
 * 切换小区时 (propertyMode 为 property_switch) 接着去选该城市的小区
 */
public class ChooseCityActivity extends UserVolleyBaseActivity {

	public static final int ChooseCityCode = 10002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first screen starts only on first creation, so a recreated screen waits for the
		// pending result instead of opening another one.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(this, ChooseAreaActivity.class).putExtra("id", "0"),
					ChooseAreaActivity.ChooseProvinceCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel at either step ends the whole chain without a result.
		if (resultCode != RESULT_OK) {
			finish();
		} else if (requestCode == ChooseAreaActivity.ChooseProvinceCode) {
			// The province id from the first reply becomes the parent id for the city list.
			startActivityForResult(new Intent(this, ChooseAreaActivity.class).putExtra("id", data.getStringExtra("id"))
					.putExtra(ChooseAreaActivity.CHOOES_TYPE, ChooseAreaActivity.CHOOES_TYPE_CITY),
					ChooseAreaActivity.ChooseCityCode);
		} else if ("property_switch".equals(getIntent().getStringExtra("propertyMode"))) {
			// The name and id extras of the city reply are copied over; ChoosePropertyActivity
			// reads name as the city to search.
			enterActivityWithFinish(new Intent(this, ChoosePropertyActivity.class).putExtras(data)
					.putExtra("propertyMode", "property_switch"));
		} else {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
