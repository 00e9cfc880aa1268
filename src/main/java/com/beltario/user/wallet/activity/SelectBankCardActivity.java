/*
 * Loads the signed-in user's bank cards from the server into a list, and returns the tapped card
 * to the caller. The card goes back in the launching intent as the "bankCardVo" extra with
 * RESULT_OK, after a separate request asks the server to make it the default. The add row opens
 * BankCardBindActivity, and the list is reloaded when that screen returns RESULT_OK. Any child
 * that finishes with ShopDrawmoneyThreeActivity.CLOSE_SHOP_DRAWMONEY makes this screen finish with
 * the same code and data, so a chain of screens closes together.
 */
package com.beltario.user.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.AbInnerListView;
import com.beltario.user.wallet.adapter.BankCardAdapter;
import com.beltario.user.wallet.vo.BankCardVo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择银行卡页面
 * 
 */
public class SelectBankCardActivity extends UserVolleyBaseActivity implements OnClickListener, OnItemClickListener {

	/**
	 * Gets a fresh BankCardAdapter on every successful load; onItemClick reads the cards back
	 * through that adapter.
	 */
	AbInnerListView lv_bank_list;

	RelativeLayout rl_add_bank_card; // 我要添加一张银行卡

	String payPwd = "";

	public static final int SHOP_DRAWMONEY_TWO = 1009;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bank_card);
		// Views must be bound before initData starts the request, because the response listener
		// writes to lv_bank_list.
		initViewAndEvent();
		initData();
	}

	protected void initViewAndEvent() {
		findViewById(R.id.img_back).setOnClickListener(this);

		lv_bank_list = (AbInnerListView) findViewById(R.id.lv_bank_list);

		rl_add_bank_card = (RelativeLayout) findViewById(R.id.rl_add_bank_card);
		rl_add_bank_card.setOnClickListener(this);

		lv_bank_list.setOnItemClickListener(this);
	}

	protected void initData() {
		loadBankList();
	}

	/**
	 * 加载银行卡列表
	 */
	public void loadBankList() {
		String url = UrlConstants.getPropertyPrefixAndPortUrl() + "/mobileInterface/user/mywallet/searchRsp";
		Log.i("111111", url);

		// The body comes from postTransactDetails, and a success reply goes to
		// loadBankListListener. Failures go to errorListener() from the base activity, and
		// executeRequest queues the request there as well.
		JsonObjectRequest objectRequest = new JsonObjectRequest(Method.POST, url, postTransactDetails(), loadBankListListener(), errorListener());
		executeRequest(objectRequest);
	}

	/**
	 * Builds the body {"mobileNum": <stored "registerMobile" value>}; if put throws, it returns
	 * null rather than a partly filled object.
	 */
	public JSONObject postTransactDetails() {
		JSONObjectUtil jsonUtil = new JSONObjectUtil();

		try {
			jsonUtil.put("mobileNum", Tools.getValue("registerMobile"));
		} catch (Exception e) {
			e.printStackTrace();
			jsonUtil = null;
		}

		return jsonUtil;
	}

	/**
	 * 加载银行卡列表
	 * 
	 * @return
	 */
	private Listener<JSONObject> loadBankListListener() {
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only a result of "0" counts as success; any other value shows the server's
					// "message" as a toast. Each element of "bankLists" becomes one BankCardVo
					// built from id, bank, cardname, cardno and isSelected, all kept as strings.
					// Any exception, such as from a missing array, is printed and leaves the
					// current list as it was.
					if ("0".equals(response.optString("result"))) {
						JSONArray bankLists = response.optJSONArray("bankLists");

						ArrayList<BankCardVo> bankCardList = new ArrayList<BankCardVo>();
						for (int i = 0; i < bankLists.length(); i++) {
							JSONObject object = bankLists.optJSONObject(i);

							BankCardVo bankCardVo = new BankCardVo();
							bankCardVo.setBankCardId(object.optString("id"));
							bankCardVo.setBankName(object.optString("bank"));
							bankCardVo.setBankCardName(object.optString("cardname"));
							bankCardVo.setBankCardNo(object.optString("cardno"));
							bankCardVo.setIsSelected(object.optString("isSelected"));

							bankCardList.add(bankCardVo);
						}

						// Setting a new adapter replaces the old rows, so a reload after a card is
						// bound does not duplicate entries.
						BankCardAdapter adapter = new BankCardAdapter(SelectBankCardActivity.this, bankCardList);
						lv_bank_list.setAdapter(adapter);

						refreshBankCardUI();

					} else {
						ToastUtils.showToast(mContext, response.optString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public void refreshBankCardUI() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
				finish();
			break;

		case R.id.rl_add_bank_card:
			Intent intent = new Intent(SelectBankCardActivity.this, BankCardBindActivity.class);
			// Request code 1001 is the one onActivityResult checks before reloading the list.
			startActivityForResult(intent, 1001);
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is always the BankCardAdapter set by the load listener, so the cast and
		// getItem give the tapped card.
		BankCardAdapter bankCardAdapter = (BankCardAdapter) parent.getAdapter();
		BankCardVo bankCardVo = bankCardAdapter.getItem(position);
		
		// Reusing the launching intent sends back every extra the caller passed in, plus the
		// chosen card; BankCardVo has to be Serializable or Parcelable for this putExtra overload.
		Intent intent = getIntent();
		intent.putExtra("bankCardVo", bankCardVo);
		
		// The default-card request is only queued, and its listeners ignore the outcome, so the
		// result is returned and the screen closes without waiting for the server.
		setDefaultBankCard(bankCardVo.getBankCardId());

		setResult(RESULT_OK, intent);
		finish();
	}

	public void setDefaultBankCard(String id) {
		String url = UrlConstants.getPropertyPrefixAndPortUrl() + "/mobileInterface/user/mywallet/cto";
		Log.i("111111", url);

		JsonObjectRequest objectRequest = new JsonObjectRequest(Method.POST, url, defaultBankCardData(id), new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		executeRequest(objectRequest);
	}

	/**
	 * Builds the body {"id": id}, or null if put throws.
	 */
	public JSONObject defaultBankCardData(String id) {
		JSONObjectUtil jsonUtil = new JSONObjectUtil();

		try {
			jsonUtil.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
			jsonUtil = null;
		}

		return jsonUtil;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the bind screen started with code 1001 finished with RESULT_OK; a
		// cancelled bind leaves the list as it was.
		if (requestCode == 1001 && RESULT_OK == resultCode) {
			loadBankList();
		}
		// Checked separately from requestCode, so any child that returns this code closes this
		// screen too and passes the same data up one more level.
		if (resultCode == ShopDrawmoneyThreeActivity.CLOSE_SHOP_DRAWMONEY) {
			setResult(ShopDrawmoneyThreeActivity.CLOSE_SHOP_DRAWMONEY, data);
			finish();
		}
	}
}
