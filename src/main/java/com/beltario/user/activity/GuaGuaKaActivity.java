/*
 * Scratch-card screen. onCreate posts the user id and community code to the game endpoint and
 * parses the reply with Gson. When result is "0", the prizes are listed one per line as name and
 * description, and only then does the card become clickable; any other result shows
 * discribeMessage. Tapping the card reveals prizeName, or discribeMessage when there is no prize
 * name.
 */
package com.beltario.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.GsonUtil;
import com.beltario.user.shop.fragment.now.bean.GuaGuaKaBean;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刮刮卡: 列出奖项, 刮开涂层显示本次所得
 */
public class GuaGuaKaActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private TextView tv_card;
	private GuaGuaKaBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guaguaka);
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_card = (TextView) findViewById(R.id.tv_card);
		JSONObjectUtil param = new JSONObjectUtil();
		try {
			param.put("userId", Tools.getValue("userId"));
			param.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
		} catch (JSONException e) {
			// A failed put still sends the request with whatever fields were added.
			e.printStackTrace();
		}
		executeRequest(new JsonObjectRequest(Request.Method.POST, UrlConstants.getPropertyPrefixAndPortUrl()
				+ "/mobileInterface/game/scratch", param, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				bean = GsonUtil.getGson().fromJson(response.toString(), GuaGuaKaBean.class);
				if (!"0".equals(bean.result)) {
					showErrortoast(bean.discribeMessage);
					return;
				}
				StringBuilder prizes = new StringBuilder();
				for (GuaGuaKaBean.PrizeMessageBean prize : bean.prizeMessage) {
					prizes.append(prize.prizeName).append("：").append(prize.prizeDisc).append('\n');
				}
				((TextView) findViewById(R.id.tv_prizes)).setText(prizes);
				// Registering the listener only after a successful reply keeps onClick from
				// reading bean before it is set.
				tv_card.setOnClickListener(GuaGuaKaActivity.this);
			}
		}, errorListener()));
	}

	@Override
	public void onClick(View v) {
		// Only the card and the back button use this listener, so every other click closes the
		// screen.
		if (v == tv_card) {
			tv_card.setText(bean.prizeName == null ? bean.discribeMessage : bean.prizeName);
		} else {
			finish();
		}
	}
}
