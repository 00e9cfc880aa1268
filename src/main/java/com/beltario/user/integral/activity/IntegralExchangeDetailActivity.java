/*
 * Shows one points-exchange item and lets the user pick a quantity before going on to settlement.
 * onCreate reads the user's points from the intent and posts a request for the item whose id came
 * in the intent; the response listener fills the views from the first entry of list and only then
 * wires the minus, plus and settlement buttons, so they do nothing until a successful reply. The
 * quantity lives as text in et_goodnum and the total in tx_allprice; the plus and minus handlers
 * parse, check and rewrite both, and reattach the settlement handler on each press.
 */
package com.beltario.user.integral.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralExchangeDetailActivity extends UserVolleyBaseActivity implements View.OnClickListener{
	
	private ImageView img_back;
	private TextView tx_mypoint;
	private ImageView img_good;
	private TextView tx_goodname;
	private TextView tx_goodprice;
	private TextView tx_goodnormalprice;
	private TextView tx_goodsoldnum;
	private TextView tx_goodstock;
	private TextView tx_allprice;
	private Button btn_subtraction;
	private Button btn_add;
	private EditText et_goodnum;
	private Button btn_settlement;
	/**
	 * User's point balance as passed by the list screen; plus compares totals against it.
	 */
	private String points;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralexchangedetail);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		btn_subtraction = (Button) findViewById(R.id.btn_subtraction);
		btn_add = (Button) findViewById(R.id.btn_add);
		et_goodnum = (EditText) findViewById(R.id.et_goodnum);
		tx_allprice = (TextView) findViewById(R.id.tx_allprice);
		tx_mypoint = (TextView) findViewById(R.id.tx_mypoint);
		btn_settlement = (Button) findViewById(R.id.btn_settlement);
		// Quantity starts at zero, so settlement has no handler until plus or minus is pressed.
		et_goodnum.setText("0");
		try{
			points = getIntent().getStringExtra("points");
			tx_mypoint.setText(points);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		inittotaldata();
	}
	/**
	 * Shows the progress dialog, which the response listener dismisses; posts to the same
	 * interface as the list screen but with pid set.
	 */
	private void inittotaldata() {
		showprocessdialog();
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopPrefixAndPortUrl())
				.append("/appInterface.php?m=points&s=points_cart&version=3.0")
				.toString();

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, sbf.toString(), gettotalParams(),
				totalResponseListener(), errorListener());
		executeRequest(jsonObjectRequest);
	}
	
	/**
	 * pid is added only for a non-blank id; on any exception the body becomes null.
	 */
	private JSONObject gettotalParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("uname",
					String.valueOf(Tools.getValue("registerMobile")));
			jsonObject.put("act", "list");
			if(getIntent().getStringExtra("id")!=null&&getIntent().getStringExtra("id").trim().length()>0)
				jsonObject.put("pid", getIntent().getStringExtra("id"));
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	private Response.Listener<JSONObject> totalResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jsonobject) {
				try {
					System.out.println(jsonobject.toString());
					dismissdialog();
					// A result of "0" marks success; otherwise a server message is toasted if
					// present, else a generic error.
					if (jsonobject.has("result")&&"0".equals(jsonobject.optString("result"))) {
						img_good = (ImageView) findViewById(R.id.img_good);
						JSONArray jsonarr = jsonobject.getJSONArray("list");
						// Only the first entry of list is used; its fields are read as strings and
						// parsed where arithmetic is needed.
						final JSONObject obj_1 = jsonarr.getJSONObject(0);
						PictureHelper.showPictureWithSquare(img_good,
								obj_1.optString("pic"));
						// square image as wide as the screen
						Display display=getWindowManager().getDefaultDisplay();
						DisplayMetrics displayMetrics=new DisplayMetrics();
						display.getMetrics(displayMetrics);
						float width=displayMetrics.widthPixels;
						ViewGroup.LayoutParams params=img_good.getLayoutParams();
						params.height=(int)width;
						params.width=(int)width;
						img_good.setLayoutParams(params);
						tx_goodname = (TextView) findViewById(R.id.tx_goodname);
						tx_goodname.setText(obj_1.optString("name"));
						tx_goodprice = (TextView) findViewById(R.id.tx_goodprice);
						tx_goodprice.setText(new StringBuilder().append(obj_1.optString("points")).append("积分").toString());
						tx_goodnormalprice = (TextView) findViewById(R.id.tx_goodnormalprice);
						tx_goodnormalprice.setText("￥"+obj_1.optString("price"));
						// Draws the cash price struck through.
						tx_goodnormalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						tx_goodnormalprice.getPaint().setAntiAlias(true);
						tx_goodsoldnum = (TextView) findViewById(R.id.tx_goodsoldnum);
						tx_goodsoldnum.setText(new StringBuilder().append(obj_1.optString("sell_amount")).append("件").toString());
						tx_goodstock = (TextView) findViewById(R.id.tx_goodstock);
						tx_goodstock.setText(new StringBuilder().append(obj_1.optString("stock")).append("件").toString());
						// Minus lowers the quantity by one but not below zero, then recomputes the
						// total as unit points times quantity. With 100 points per unit and
						// quantity 3, one press gives 2 and a total of 200; at 0 the total is 0
						// and settlement gets a no-op handler.
						btn_subtraction.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Read when the handler runs and captured by the settlement
								// handler it installs.
								final String id = getIntent().getStringExtra("id");
								if(Integer.parseInt(et_goodnum.getText().toString())>0){
									et_goodnum.setText(String.valueOf(Integer.parseInt(et_goodnum.getText().toString())-1));
								}
								int price = Integer.parseInt(obj_1.optString("points"))* Integer.parseInt(et_goodnum.getText().toString());
								tx_allprice.setText(String.valueOf(price));
								if(price>0){
									btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);
									btn_settlement.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											JSONObject obj = new JSONObject();
											try {
												obj.put(id, et_goodnum.getText().toString());
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Intent intent = new Intent(mContext,IntegralSettlementActivity.class);
											intent.putExtra("pic", obj_1.optString("pic"));
											intent.putExtra("price", obj_1.optString("points"));
											intent.putExtra("num",et_goodnum.getText().toString());
											intent.putExtra("name", obj_1.optString("name"));
											intent.putExtra("obj", obj.toString());
											startActivity(intent);
										}
									});
								}else{
									btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
									btn_settlement.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
										}
									});
								}
								
								// Plus is drawn active after every minus, since the quantity did
								// not grow.
								if(Integer.parseInt(et_goodnum.getText().toString())>0){
									btn_subtraction.setBackgroundResource(R.drawable.subtraction_green);
									btn_add.setBackgroundResource(R.drawable.plus_green);
								}else{
									btn_subtraction.setBackgroundResource(R.drawable.subtraction_gray);
									btn_add.setBackgroundResource(R.drawable.plus_green);
								}
							}
						});
						// Plus computes the current total before adding, then requires quantity
						// below stock and the total after one more unit within the user's points.
						// With 100 points per unit, quantity 2 and 350 points: 100 + 200 = 300
						// fits, so the total becomes 300 and quantity 3; the next press needs 400
						// and only shows a toast.
						btn_add.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int price = Integer.parseInt(et_goodnum.getText().toString())*Integer.parseInt(obj_1.optString("points"));
								// With stock 3 and quantity 3 the check fails and the quantity
								// stays, so this button never raises it past stock.
								if(Integer.parseInt(et_goodnum.getText().toString())<Integer.parseInt(obj_1.optString("stock"))){
									if(Integer.parseInt(obj_1.optString("points")) + price <= Integer.parseInt(points)){
										tx_allprice.setText(String.valueOf(Integer.parseInt(obj_1.optString("points")) + price));
										et_goodnum.setText(String.valueOf(Integer.parseInt(et_goodnum.getText().toString())+1));
									}else{
										ToastUtils.showToast(mContext, "您的积分不足");
									}
								}else{
									ToastUtils.showToast(mContext, "购买数量须小于库存量");
								}
								
								// Settlement is enabled after a press of plus once the quantity
								// is above zero.
								if(Integer.parseInt(et_goodnum.getText().toString())>0){
								btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);
								btn_settlement.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The order passed on maps the item id to the quantity
										// text, for example {"42":"3"}, alongside the display
										// fields for the settlement screen.
										String id = getIntent().getStringExtra("id");
										JSONObject obj = new JSONObject();
										try {
											obj.put(id, et_goodnum.getText().toString());
										} catch (Exception e) {
											e.printStackTrace();
										}
										Intent intent = new Intent(mContext,IntegralSettlementActivity.class);
										intent.putExtra("pic", obj_1.optString("pic"));
										intent.putExtra("price", obj_1.optString("points"));
										intent.putExtra("num",et_goodnum.getText().toString());
										intent.putExtra("name", obj_1.optString("name"));
										intent.putExtra("obj", obj.toString());
										startActivity(intent);
									}
								});
								
								}
								// At zero or at stock, plus is drawn inactive; minus is drawn
								// active either way.
								if(Integer.parseInt(et_goodnum.getText().toString())>0
										&&Integer.parseInt(et_goodnum.getText().toString())<Integer.parseInt(obj_1.optString("stock"))){
									btn_subtraction.setBackgroundResource(R.drawable.subtraction_green);
									btn_add.setBackgroundResource(R.drawable.plus_green);
								}else{
									btn_subtraction.setBackgroundResource(R.drawable.subtraction_green);
									btn_add.setBackgroundResource(R.drawable.plus_gray);
								}
							}
						});
					}else if(jsonobject.has("message")){
						ToastUtils.showToast(mContext, jsonobject.optString("message"));
					}else{
						showErrortoast();
					}
				}catch (Exception e) {
					// Missing fields or parse errors in the reply are only printed, leaving the
					// views as they were.
					e.printStackTrace();
				}
			}
		};
}
	/**
	 * Only the back image is handled here; the other buttons get their listeners in the response
	 * handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		default:
			
			break;
		}
	}
}
