/*
 * Shows one product from a group-buy order and posts the buyer's rating and text review for it. On
 * creation it fetches the order by the order_id extra. A success reply sets the deal time, stores
 * the product array and inflates one product row into orderGoodLv, filled from the array's first
 * entry. Pressing the submit text reads the rating buttons and review box from that first row. It
 * maps the rating to a score, then posts order id, score and content. A success reply to the
 * review closes the screen.
 */
package com.beltario.user.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.UrlConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**拼购订单评价
 */
public class GroupBuyEvaluateOrderActivity extends UserVolleyBaseActivity implements
		View.OnClickListener {
	private LayoutInflater layoutInflater;// 装载货物列表
	private ImageView backImg;// 返回
	private TextView timeTv;//成交时间
	private LinearLayout orderGoodLv;// 货物列表
	/**
	 * The product array from the order reply; only its first entry is ever shown.
	 */
	private JSONArray jsonarr;
	private TextView okTv;//提交评价
	private ImageView goodsPicImg;// 货物图片
	private TextView nameTv;// 货物名字
	/**
	 * Score sent to the server: "1", "0" or "-1", set just before submission.
	 */
	private String sellerpoints = "";// 评价信息
    private EditText evaluateContent;// 评价内容
    /**
     * Review text as typed, untrimmed, captured just before submission.
     */
    private String evaluateDetail = "";// 评价内容详情
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_evaluate_order);
		initView();
		RequestServer();
	}
	private void initView() {
		layoutInflater = LayoutInflater.from(mContext);
		orderGoodLv = (LinearLayout) findViewById(R.id.lv_order_good);
		timeTv = (TextView) findViewById(R.id.tv_time);
		backImg = (ImageView) findViewById(R.id.img_back);
		backImg.setOnClickListener(this);
		okTv = (TextView)findViewById(R.id.tv_ok);
		okTv.setOnClickListener(this);
	}

	/**
	 * 请求服务器
	 */
	private void RequestServer() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=order&s=getOrderInfo&version=3.0");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
				getOrderListInfo(), responseOrderListener(), errorListener()));
	}
	
	
	/**
	 * @return 请求订单参数
	 */
	private JSONObject getOrderListInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("orderId", getIntent().getStringExtra("order_id"));	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected Response.ErrorListener errorListener() {//请求失败
		return new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				showErrortoast();
				dismissdialog();
			}
		};
	}
	
	/**
	 * @return 接收订单列表
	 */
	private Response.Listener<JSONObject> responseOrderListener() {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------评价订单------" + jsonobject);
				try {		
					if (jsonobject.has("result")
							&& "0".equals(jsonobject.optString("result"))) {
						timeTv.setText(getResources().getString(R.string.turnover_time)+jsonobject.optString("time"));
						jsonarr = jsonobject.optJSONArray("list");
							// The row is inflated here and added to the layout before it is
							// filled. Submission later finds the rating controls inside the
							// layout's first child.
							View view = layoutInflater.inflate(R.layout.evaluateproductdetaildata, null);
							orderGoodLv.addView(view);
						initLinearLayout(view);
					} else {
						ToastUtils.showToast(mContext, jsonobject.optString("message"));	
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	private void initLinearLayout(View convertView) {
		goodsPicImg = (ImageView) convertView.findViewById(R.id.iv_goods_picture);
		nameTv = (TextView) convertView
				.findViewById(R.id.tv_goods_title);
		// Reads the first product only; picture and name are each applied only when their strings
		// are non-empty, so otherwise the layout defaults remain.
		JSONObject jsonobj = jsonarr.optJSONObject(0);
		if (!AbStrUtil.isEmpty(jsonobj.optString("pic"))) {
			PictureHelper.showPictureWithSquare(goodsPicImg,
				jsonobj.optString("pic"));
		}
		if (!AbStrUtil.isEmpty(jsonobj.optString("name"))) {
			nameTv.setText(jsonobj
					.optString("name"));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:// 返回
			finish();
			break;
		case R.id.tv_ok:
			initEvaluateInfo();
			break;
		}
	}
	
	/**
	 * 评价信息
	 */
	private void initEvaluateInfo() {
		// 商品评价信息
		if (orderGoodLv.getChildCount() == 0) {
			return;
		}
		RadioGroup evaluateRg = (RadioGroup) orderGoodLv.getChildAt(0)
				.findViewById(R.id.rg_evaluate);
		// When no button is checked, the group reports -1 and the lookup yields null, which
		// triggers the toast below.
		RadioButton rb = (RadioButton) ((Activity) mContext)
				.findViewById(evaluateRg.getCheckedRadioButtonId());
		// 未选择任何评价
		if (rb == null) {
			ToastUtils.showToast(GroupBuyEvaluateOrderActivity.this, getResources().getString(R.string.please_select_a_product_evaluation));
			return;
		}
		
		// The score is chosen by comparing the checked button's text with string resources. For
		// example, a button labelled with the good_reputation string gives "1". A label that
		// matches none of the three stops with a toast.
		if (rb.getText() != null && getResources().getString(R.string.good_reputation).equals(rb.getText())) {
			sellerpoints = "1";
		} else if (rb.getText() != null && getResources().getString(R.string.middle_reputation).equals(rb.getText())) {
			sellerpoints = "0";
		} else if (rb.getText() != null && getResources().getString(R.string.bad_reputation).equals(rb.getText())) {
			sellerpoints = "-1";
		} else {
			ToastUtils.showToast(GroupBuyEvaluateOrderActivity.this, getResources().getString(R.string.please_select_a_product_evaluation));
			return;
		}
		evaluateContent = (EditText) orderGoodLv.getChildAt(0).findViewById(
				R.id.edt_evaluate_content);
		// Emptiness is tested on trimmed text, but the untrimmed text is sent. For example, "  ok
		// " passes and is submitted with its spaces.
		if (evaluateContent.getText().toString().trim().length() > 0) {

			evaluateDetail = evaluateContent.getText().toString();
			SubmitEvaluateServer();

		} else {
			ToastUtils.showToast(GroupBuyEvaluateOrderActivity.this, getResources().getString(R.string.please_fill_out_the_evaluation_content));
			return;
		}
	}
	
	/**
	 * 请求服务器进行评价
	 */
	private void SubmitEvaluateServer(){
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=order&s=group_comment&version=3.0");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
				getEvaluateListInfo(), responseEvaluateListener(), errorListener()));
	}
	/**
	 * @return 请求评价系列参数
	 */
	private JSONObject getEvaluateListInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("orderId", getIntent().getStringExtra("order_id"));	
			jsonObject.put("sellerpoints", sellerpoints);//评价信息
			jsonObject.put("content", evaluateDetail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	/**
	 * @return 接收评价
	 */
	private Response.Listener<JSONObject> responseEvaluateListener() {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject jsonobject) {
				try {
					// Only a result of "0" counts as success: the message is shown and the screen
					// closes. Otherwise only the message is shown, so the user can edit and
					// resubmit.
					if (jsonobject.has("result")
							&& "0".equals(jsonobject.optString("result"))) {
						ToastUtils.showToast(mContext, jsonobject.optString("message"));		
						finish();
					} else {
						ToastUtils.showToast(mContext, jsonobject.optString("message"));	
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}
}
