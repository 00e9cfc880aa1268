/*
 * Prestore version of the confirm screen: it uses a different items key, builds one row per room
 * and opens the prestore success screen.
 */
package com.beltario.user.bill.activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业预存确认: 同缴费确认, 订单项目按房间列出, 支付成功进入预存成功页
 */
public class BillConfirmPrestoreActivity extends BillConfirmPayActivity {

	@Override
	protected String itemsKey() {
		return "propertyCostStoredOrderRoomVoList";
	}

	/**
	 * 一行房间: 房间, 各项目及其月份, 房间合计
	 */
	@Override
	protected String itemText(JSONObject room) throws JSONException {
		StringBuilder text = new StringBuilder(room.getString("roomName"));
		JSONArray items = room.getJSONArray("propertyCostStoredOrderItemVoList");
		for (int i = 0; i < items.length(); i++) {
			text.append("　").append(items.getJSONObject(i).getString("costName")).append(" ")
					.append(items.getJSONObject(i).getString("paymentMonth"));
		}
		return text.append("　￥").append(room.getString("storedRoomMoney")).toString();
	}

	@Override
	protected Class<?> successActivity() {
		return BillPrestoreSuccessActivity.class;
	}
}
