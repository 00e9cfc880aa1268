/*
 * Renders a prepayment receipt from the JSON text in the "json" intent extra, one row per element
 * of data.propertyCostStoredOrderRoomVoList, appended to ll_billpaysuccess_parent. The order
 * number, the "type" extra and the current device time are repeated on every row; community, room
 * and amount come from the room element. The month is read from the first entry of each room's
 * nested item list. Only the first row shows the title block, and any parse failure ends the loop,
 * keeping the rows already added.
 */
package com.beltario.user.bill.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillPrestoreSuccessActivity extends UserVolleyBaseActivity {

	private ImageView img_back;
	private TextView tx_ordertime;
	private TextView tx_orderid;
	private TextView tx_smallcommunity;
	private TextView tx_month;
	private TextView tx_room;
	private TextView tx_paytype;
	private TextView tx_realprice;
	private LayoutInflater inflate;
	private JSONObject obj;
	private LinearLayout ll_billpaysuccess_parent;
	/**
	 * Pattern "0.00" always prints two fraction digits, so 80 shows as "80.00".
	 */
	DecimalFormat myformat = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billprestoresuccess);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});

		inflate = LayoutInflater.from(mContext);

		try {
			obj = new JSONObject(this.getIntent().getStringExtra("json"));
			JSONObject obj_1 = obj.getJSONObject("data");
			JSONArray arr_1 = obj_1.getJSONArray("propertyCostStoredOrderRoomVoList");

			ll_billpaysuccess_parent = (LinearLayout) findViewById(R.id.ll_billpaysuccess_parent);
			for (int i = 0; i < arr_1.length(); i++) {
				// Inflated with no parent; addView below gives the row the container's default
				// layout parameters.
				View view = inflate.inflate(R.layout.layout_billprestoresuccess_item, null);

				LinearLayout ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
				// Hiding titles after the first row keeps one header for the whole list.
				if (i > 0) {
					ll_title.setVisibility(View.GONE);
				}

				JSONObject obj_2 = arr_1.getJSONObject(i);
				// Each room carries its own item list, which supplies the month shown for that
				// room.
				JSONArray arr_2 = obj_2.getJSONArray("propertyCostStoredOrderItemVoList");

				tx_ordertime = (TextView) view.findViewById(R.id.tx_ordertime);
				tx_ordertime.setText(getCurrentTime());

				tx_orderid = (TextView) view.findViewById(R.id.tx_orderid);
				tx_orderid.setText(obj_1.getString("orderNo"));

				tx_smallcommunity = (TextView) view.findViewById(R.id.tx_smallcommunity);
				tx_smallcommunity.setText(obj_2.getString("xiaoquName"));

				tx_month = (TextView) view.findViewById(R.id.tx_month);
				// Only the first item's month is shown; an empty item list throws here and stops
				// all later rows.
				tx_month.setText(arr_2.getJSONObject(0).getString("paymentMonth"));

				tx_room = (TextView) view.findViewById(R.id.tx_room);
				tx_room.setText(obj_2.getString("roomName"));

				tx_paytype = (TextView) view.findViewById(R.id.tx_paytype);
				tx_paytype.setText(this.getIntent().getStringExtra("type"));

				tx_realprice = (TextView) view.findViewById(R.id.tx_realprice);
				// Shows the room's stored amount as the paid sum, e.g. "150.5" becomes "150.50元";
				// this layout has no separate total line.
				tx_realprice.setText(twoDecimalPlaces(obj_2.getString("storedRoomMoney")) + "元");
				ll_billpaysuccess_parent.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Formats an amount that is already a double with the two-digit pattern.
	 */
	private String twoDecimalPlaces(double money) {
		return myformat.format(money);
	}

	private String twoDecimalPlaces(String moneyString) {
		// Unparsable or null text throws, which the catch in onCreate absorbs and ends the row
		// loop.
		double money = Double.valueOf(moneyString);
		return myformat.format(money);
	}

	private String getCurrentTime() {
		// The quoted characters are literals between the date fields, followed by a 24-hour
		// hour:minute.
		SimpleDateFormat df = new SimpleDateFormat("yyyy'年'MM'月'dd'日' HH:mm");// 设置日期格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}

}
