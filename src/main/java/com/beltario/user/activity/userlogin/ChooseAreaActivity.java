/*
 * Lists the child areas of the id passed as the id extra, fetched from the shop district endpoint,
 * and returns the tapped entry's name and id. The chooesType extra only selects the title, from an
 * array where index 0 is province, 1 is city and 2 is area. ChooseCityActivity chains two of these
 * screens to pick a province and then a city.
 */
package com.beltario.user.activity.userlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.wallet.activity.BankCardBindActivity;
import com.beltario.user.wallet.adapter.SelectAreaAdapter;
import com.beltario.user.wallet.vo.AreaVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择省, 市或区: 列出上级 id 之下的地区 (省的上级为 "0"), 选中的名称和 id 交回调用方
 */
public class ChooseAreaActivity extends UserVolleyBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Intent key for the title index; its values must stay within the range of the
	 * choose_area_titles array.
	 */
	public static final String CHOOES_TYPE = "chooesType";
	public static final int CHOOES_TYPE_PROVINCE = 0;
	public static final int CHOOES_TYPE_CITY = 1;
	public static final int CHOOES_TYPE_AREA = 2;
	// 是否列出当前定位 (本页不列)
	public static final String HAS_LOCALTION = "hasLocaltion";
	public static final boolean HAS_LOCALTION_NO = false;
	/**
	 * Request codes that callers use when starting this screen for a result.
	 */
	public static final int ChooseProvinceCode = 2001;
	public static final int ChooseCityCode = 2002;
	public static final int ChooseAreaCode = 2003;

	private ListView lvArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the layout is set, the title is taken from choose_area_titles at the chooesType
		// index, which defaults to province.
		setContentView(R.layout.activity_choose_area);
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getStringArray(R.array.choose_area_titles)[getIntent().getIntExtra(CHOOES_TYPE, CHOOES_TYPE_PROVINCE)]);
		findViewById(R.id.iv_back).setOnClickListener(this);
		lvArea = (ListView) findViewById(R.id.lv_area);
		lvArea.setOnItemClickListener(this);
		loadAreaList();
	}

	private void loadAreaList() {
		JSONObjectUtil param = new JSONObjectUtil();
		try {
			// The parent id is sent to the server under the key areaid.
			param.put("areaid", getIntent().getStringExtra("id"));
			param.put("controll", "district");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		executeRequest(new JsonObjectRequest(Request.Method.POST, UrlConstants.getShopPrefixAndPortUrl() + "/apkInterface.php?m=shop&s=district",
				param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Only result "0" fills the list; any other result toasts the server
						// message and leaves the list empty.
						if ("0".equals(response.optString("result"))) {
							// Parsing reuses the static area parser of the bank card screen.
							lvArea.setAdapter(new SelectAreaAdapter(BankCardBindActivity.analysisJosnForAreaList(response), mContext, null));
						} else {
							ToastUtils.showToast(mContext, response.optString("message"));
						}
					}
				}, errorListener()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast relies on SelectAreaAdapter returning AreaVo items from getItemAtPosition.
		AreaVo area = (AreaVo) parent.getItemAtPosition(position);
		Intent data = new Intent();
		data.putExtra("name", area.getName());
		data.putExtra("id", area.getId());
		// The reply carries name and id, which ChooseCityActivity feeds into its next step.
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Back closes without a result, which callers treat as a cancel.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
