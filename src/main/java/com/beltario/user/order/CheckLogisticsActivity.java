/*
 * Shows delivery tracking for one order. It reads the product list, the order, the carrier and the
 * waybill number from the launching Intent, fills the header views and turns the order's state
 * code into a status label. It then posts the carrier and waybill number to the shop server and
 * fills the tracking list from the reply. initView has to run after setContentView because it
 * looks views up. The request body and the response listener read their Intent extras again
 * instead of using fields.
 */
package com.beltario.user.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.order.Vo.LogisticsDetailVo;
import com.beltario.user.order.Vo.OrderVo;
import com.beltario.user.order.Vo.ProductVo;
import com.beltario.user.order.adapter.LogisticsTrackingAdapter;
import com.beltario.user.order.adapter.ProductDetailAdapter;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AnalysisOrderUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CustomListView;
import com.beltario.user.view.ScrollViewIncludeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLogisticsActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private ImageView backImg;
	private TextView goodsTitleTv;

	private ImageView goodsPictureImg;

	private TextView goodsStatusTv;

	private TextView waybillNumberTv;

	private ScrollViewIncludeListView orderGoodLv;

	private CustomListView TrackingLogisticsLv;

	private ProductDetailAdapter odadapter;

	private ArrayList<ProductVo> productData;

	private String orderId = "";
	private ArrayList<LogisticsDetailVo> LogistaicsDetailList;
	private LogisticsTrackingAdapter ltadapter;
	private List<Map<String, String>> logisticsList;
	
	private OrderVo orderData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_logistics);

		initView();
	}

	private void initView() {
		// The product list must be read before the adapter is built from it below; the order is
		// read here so that showLogisticStatus can read its state.
		productData = (ArrayList<ProductVo>) this.getIntent().getSerializableExtra("productData");
		orderData = (OrderVo) this.getIntent().getSerializableExtra("orderData");
		
		backImg = (ImageView) findViewById(R.id.img_back);
		backImg.setOnClickListener(this);
		goodsTitleTv = (TextView) findViewById(R.id.tv_goods_title);
		waybillNumberTv = (TextView) findViewById(R.id.tv_waybill_number);
		goodsStatusTv = (TextView) findViewById(R.id.tv_goods_intr);
		logisticsList = new ArrayList<Map<String, String>>();
		orderGoodLv = (ScrollViewIncludeListView) findViewById(R.id.lv_order_good);
		odadapter = new ProductDetailAdapter(this, productData, null);
		orderGoodLv.setAdapter(odadapter);

		TrackingLogisticsLv = (CustomListView) findViewById(R.id.lv_tracking_logistics);
		orderId = getIntent().getStringExtra("order_id");
		goodsPictureImg =(ImageView) findViewById(R.id.iv_goods_picture);
		
		// toString() is called before the emptiness check, so the Intent must carry
		// "logistics_name"; a missing extra throws a NullPointerException.
		if (!AbStrUtil.isEmpty(this.getIntent().getStringExtra("logistics_name").toString())) {
			goodsTitleTv.setText(this.getIntent().getStringExtra("logistics_name").toString());
		}
		
		if (!AbStrUtil.isEmpty(this.getIntent().getStringExtra("invoice_no").toString())) {
			// Shows the waybill_number label followed by the raw number, so an invoice_no of "123"
			// is shown as the label text then "123".
			waybillNumberTv.setText(this.getResources().getString(R.string.waybill_number)+this.getIntent().getStringExtra("invoice_no").toString());
		}
		
		// The status label is filled in from local order data before the network request, so the
		// header is complete while tracking loads.
		showLogisticStatus();
		RequestServer();
	}
	/**
	 * 根据返回的物流状态码显示相应值
	 */
	private void showLogisticStatus() {
		// An empty state shows waiting_process. Codes "0" to "7" each choose their own string
		// resource, and any other value falls back to unknown. For example, "3" shows
		// deliverStatus followed by has_qianshou.
		String state = orderData.getState().toString();
		if (!AbStrUtil.isEmpty(state)) {

			if ("0".equals(state)) {
				goodsStatusTv.setText(this.getResources().getString(R.string.deliverStatus)+this.getResources().getString(R.string.on_the_way));
			} else if ("1".equals(state)) {
				goodsStatusTv.setText(this.getResources().getString(R.string.deliverStatus)+this.getResources().getString(R.string.has_received));
			} else if ("2".equals(state)) {
				goodsStatusTv.setText(this.getResources().getString(R.string.deliverStatus)+this.getResources().getString(R.string.difficult));
			} else if ("3".equals(state)) {
				goodsStatusTv.setText(this.getResources().getString(R.string.deliverStatus)+this.getResources().getString(R.string.has_qianshou));
			} else if ("4".equals(state)) {
				goodsStatusTv.setText(this.getResources().getString(R.string.deliverStatus)+this.getResources().getString(R.string.sign_out));
			} else if ("5".equals(state)) {
				goodsStatusTv.setText(this.getResources().getString(R.string.deliverStatus)+this.getResources().getString(R.string.in_the_city_to_send));
			} else if ("6".equals(state)) {
				goodsStatusTv.setText(this.getResources().getString(R.string.deliverStatus)+this.getResources().getString(R.string.send_back));
			} else if ("7".equals(state)) {
				goodsStatusTv.setText(this.getResources().getString(R.string.deliverStatus)+this.getResources().getString(R.string.turn_logistics));
			}else{
				goodsStatusTv.setText(this.getResources().getString(R.string.deliverStatus)+this.getResources().getString(R.string.unknown));
			}
		}else{
			goodsStatusTv.setText(this.getResources().getString(R.string.deliverStatus)+this.getResources().getString(R.string.waiting_process));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * method describe:查看物流
	 */
	public void RequestServer() {
		StringBuffer sbf = new StringBuffer();
		// The URL is built as server URL, a colon, the port, then the show_logistics path.
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/apkInterface.php?m=product&s=show_logistics");
		// The request body is built now, at construction time, so the Intent extras are read when
		// RequestServer is called.
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, sbf
				.toString(), getOrderListInfo(),
				responseOrderListener(), errorListener());
		executeRequest(jr);
	}

	/**
	 * method describe:请求参数
	 */
	public JSONObject getOrderListInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// The carrier value sent is the "logistics_lowercase" extra, not the "logistics_name"
			// shown in the title; both this extra and invoice_no must be present.
			jsonObject.put("logistics_name",this.getIntent().getStringExtra("logistics_lowercase").toString());
			jsonObject.put("logistics_no", this.getIntent().getStringExtra("invoice_no").toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;

	}

	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrortoast();
				dismissdialog();
			}
		};
	}

	/**
	 * method describe: 查询物流返回参数
	 */
	private Response.Listener<JSONObject> responseOrderListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------查看物流------" + jsonobject);
				// Each response is parsed into a fresh list, and a new adapter is attached, so a
				// repeated request replaces the list instead of appending to it.
				LogistaicsDetailList = AnalysisOrderUtil.analysisLogisticsDetail(jsonobject);
				// The carrier logo is loaded only after a response arrives, and only when the
				// "logisticsLogo" extra is non-empty; the extra itself must exist or toString()
				// throws.
				String logisticsLogo = getIntent().getStringExtra("logisticsLogo").toString();
				if (!AbStrUtil.isEmpty(logisticsLogo)) {
					PictureHelper.showPictureWithSquare(goodsPictureImg, logisticsLogo);
				}
				ltadapter = new LogisticsTrackingAdapter(CheckLogisticsActivity.this,
						LogistaicsDetailList);
				TrackingLogisticsLv.setAdapter(ltadapter);
				

			}
		};
	}

	

}
