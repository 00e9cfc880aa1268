/*
 * Renders a payment receipt from the JSON text in the "json" intent extra. Each element of
 * data.propertyCostOrderProVoList becomes one inflated row appended to ll_billpaysuccess_parent,
 * and only the first row keeps its title block. The order number comes from the shared data
 * object, the payment type from the "type" extra, and the time from the device clock, so those
 * three are the same on every row. A missing key or bad value throws, ends the loop and is caught,
 * leaving the rows added so far.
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

public class BillPaySuccessActivity extends UserVolleyBaseActivity {

	private ImageView img_back;
	private TextView tx_ordertime;
	private TextView tx_orderid;
	private TextView tx_smallcommunity;
	private TextView tx_month;
	private TextView tx_room;
	private TextView tx_paytype;
	private TextView tx_totalprice;
	private TextView tx_realprice;
	private TextView tx_type;
	private LayoutInflater inflate;
	private JSONObject obj;
	private LinearLayout ll_billpaysuccess_parent;
	/**
	 * Pattern "0.00" always prints two fraction digits: 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	DecimalFormat myformat = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billpaysuccess);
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
			JSONArray arr_1 = obj_1.getJSONArray("propertyCostOrderProVoList");

			ll_billpaysuccess_parent = (LinearLayout) findViewById(R.id.ll_billpaysuccess_parent);
			for (int i = 0; i < arr_1.length(); i++) {
				// Inflated with no parent, so the item root's layout_ attributes are not applied;
				// addView gives it the container's default parameters.
				View view = inflate.inflate(R.layout.layout_billpaysuccess_item, null);

				LinearLayout ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
				// Rows after the first hide their title so the header shows once at the top.
				if (i > 0) {
					ll_title.setVisibility(View.GONE);
				}

				JSONObject obj_2 = arr_1.getJSONObject(i);

				tx_ordertime = (TextView) view.findViewById(R.id.tx_ordertime);
				// Receipt time is when the screen is built, not a value from the JSON.
				tx_ordertime.setText(getCurrentTime());

				tx_orderid = (TextView) view.findViewById(R.id.tx_orderid);
				tx_orderid.setText(obj_1.getString("orderNo"));

				tx_smallcommunity = (TextView) view.findViewById(R.id.tx_smallcommunity);
				tx_smallcommunity.setText(obj_2.getString("xiaoquName"));

				tx_month = (TextView) view.findViewById(R.id.tx_month);
				tx_month.setText(obj_2.getString("paymentMonth"));

				tx_room = (TextView) view.findViewById(R.id.tx_room);
				tx_room.setText(obj_2.getString("roomName"));

				tx_type = (TextView) view.findViewById(R.id.tx_type);
				tx_type.setText(obj_2.getString("costName"));

				tx_paytype = (TextView) view.findViewById(R.id.tx_paytype);
				tx_paytype.setText(this.getIntent().getStringExtra("type"));

				tx_totalprice = (TextView) view.findViewById(R.id.tx_totalprice);
				// Total and paid amounts both come from costMoney, so they always match, e.g.
				// "100" shows as "100.00元".
				tx_totalprice.setText(twoDecimalPlaces(obj_2.getString("costMoney")) + "元");

				tx_realprice = (TextView) view.findViewById(R.id.tx_realprice);
				tx_realprice.setText(twoDecimalPlaces(obj_2.getString("costMoney")) + "元");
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
		// Non-numeric text throws NumberFormatException and null throws NullPointerException; both
		// reach the catch in onCreate and stop adding rows.
		double money = Double.valueOf(moneyString);
		return myformat.format(money);
	}

	private String getCurrentTime() {
		// Year, month and day are followed by quoted literal characters, then a 24-hour
		// hour:minute.
		SimpleDateFormat df = new SimpleDateFormat("yyyy'年'MM'月'dd'日' HH:mm");// 设置日期格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}

}
