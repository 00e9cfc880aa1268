/*
 * Collects the buyer's review of an order and posts it to the shop server. initView styles three
 * star bars and requests the order's items. The reply fills jsonarr and inflates one row per item
 * into a LinearLayout. Tapping OK runs initEvaluateInfo, which checks every row and gathers it
 * into ctnArr before SubmitEvaluateServer sends the lot with the three store ratings. Row i and
 * jsonarr entry i have to stay aligned, because each item's id is taken by position.
 */
package com.beltario.user.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.order.adapter.EvaluateOrderAdapter;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateOrderActivity extends UserVolleyBaseActivity implements
		View.OnClickListener {

	private ImageView backImg;

	private TextView timeTv;
	private RatingBar describeRb;
	private RatingBar attitudeRb;
	private RatingBar speedRb;
	private TextView okTv;

	private EvaluateOrderAdapter adapter;

	private LinearLayout orderGoodLv;
	private JSONArray jsonarr;
	private Context mContext;
	private static EvaluateOrderActivity eoa;
	private LayoutInflater layoutInflater;
	private ImageView goodsPicImg;
	private TextView nameTv;
	private RadioGroup evaluateRg;
	private RadioButton evaluate_good;
	private EditText evaluateContent;

	/**
	 * These rating strings stay empty until the matching bar is changed, and an empty value means
	 * "not rated", which blocks submission.
	 */
	private String depict = "";// 商品符合度
	private String manner = "";// 服务态度
	private String delivery = "";// 物流
	private String sellerpoints = "";// 好评，中评，差评
	private String evaluateDetail = "";// 评价详情，也就是录入的字
	/**
	 * Holds one object per item row (content, sellerpoints, id) and is rebuilt on every submission
	 * attempt.
	 */
	private JSONArray ctnArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_order);

		initView();
	}

	public static EvaluateOrderActivity getInstance() {
		if (eoa == null) {
			eoa = new EvaluateOrderActivity();
		}
		return eoa;

	}

	private void initView() {
		mContext = this;
		layoutInflater = LayoutInflater.from(mContext);
		ctnArr = new JSONArray();
		backImg = (ImageView) findViewById(R.id.img_back);
		backImg.setOnClickListener(this);
		timeTv = (TextView) findViewById(R.id.tv_time);
		// 评星获取数值
		describeRb = (RatingBar) findViewById(R.id.rb_describe);
		attitudeRb = (RatingBar) findViewById(R.id.rb_attitude);
		speedRb = (RatingBar) findViewById(R.id.rb_speed);

		okTv = (TextView) findViewById(R.id.tv_ok);
		okTv.setOnClickListener(this);

		// Each star is 36dp converted to pixels. The bar's width then becomes five star widths.
		int px = AbViewUtil.dip2px(this, 36);
		// A step of 1, a rating of 0 and a max of 5 allow whole stars from 0 to 5. Because the
		// rating is set before the listener is attached, the strings stay empty until the user
		// changes the bar.
		setRatingBarStyle(describeRb, 1, 0, 5, px);
		setRatingBarStyle(attitudeRb, 1, 0, 5, px);
		setRatingBarStyle(speedRb, 1, 0, 5, px);
		describeRb.setOnRatingBarChangeListener(orbcl);
		attitudeRb.setOnRatingBarChangeListener(orbcl);
		speedRb.setOnRatingBarChangeListener(orbcl);

		orderGoodLv = (LinearLayout) findViewById(R.id.lv_order_good);

		RequestServer();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.tv_ok:
			initEvaluateInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the bar's float rating as text, so 4 stars becomes "4.0". The switch uses the bar's
	 * id to choose which field to write.
	 */
	RatingBar.OnRatingBarChangeListener orbcl = new RatingBar.OnRatingBarChangeListener() {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			switch (ratingBar.getId()) {
			case R.id.rb_describe:
				depict = describeRb.getRating() + "";
				break;
			case R.id.rb_attitude:
				manner = attitudeRb.getRating() + "";
				break;
			case R.id.rb_speed:
				delivery = speedRb.getRating() + "";
				break;

			}
		}
	};

	/**
	 * 
	 * 描述：评星颜色设置（已选择颜色和默认颜色设置）
	 */
	public void setRatingBarStyle(RatingBar ratingBar, int stepSize,
			int rating, int max, int size) {
		// The grey star serves as the empty image and the yellow star as the filled image. Both
		// are scaled to size×size, so a size of 72 gives a bar 360 pixels wide.
		Bitmap bitmapEmpty = BitmapFactory.decodeResource(getResources(),
				R.drawable.star_128_grey);
		Bitmap bitmapFull = BitmapFactory.decodeResource(getResources(),
				R.drawable.star_128_yello);

		Bitmap resizeBmp1 = ThumbnailUtils.extractThumbnail(bitmapEmpty, size,
				size);
		Bitmap resizeBmp2 = ThumbnailUtils.extractThumbnail(bitmapFull, size,
				size);

		// Index 0 is the background and 1 the secondary progress, both grey; index 2 is the
		// progress, in yellow. This order must match requiredIds in buildRatingBarDrawables.
		Bitmap bitmaps[] = new Bitmap[3];
		bitmaps[0] = resizeBmp1;
		bitmaps[1] = resizeBmp1;
		bitmaps[2] = resizeBmp2;

		Drawable drawable = buildRatingBarDrawables(bitmaps);

		ViewGroup.LayoutParams layoutParams = ratingBar.getLayoutParams();
		layoutParams.width = size * 5;
		layoutParams.height = size;
		ratingBar.setLayoutParams(layoutParams);

		ratingBar.setProgressDrawable(drawable);
		ratingBar.setMax(max);
		ratingBar.setRating(rating);
		ratingBar.setStepSize(stepSize);
	}

	/**
	 * 
	 * 描述：评星图片设置
	 */
	private Drawable buildRatingBarDrawables(Bitmap[] images) {
		// A RatingBar's progress drawable looks up its layers by these three ids, so each layer
		// built below is tagged with the id at the same index.
		final int requiredIds[] = { android.R.id.background,
				android.R.id.secondaryProgress, android.R.id.progress };

		final float roundedCorners[] = { 5, 5, 5, 5, 5, 5, 5, 5 };

		final Drawable[] pieces = new Drawable[requiredIds.length];
		for (int i = 0; i < pieces.length; ++i) {
			final ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(
					roundedCorners, null, null));
			// REPEAT tiles one star image across the bar's width, and CLAMP stops vertical tiling,
			// giving a row of stars from a single bitmap.
			final BitmapShader bitmapShader = new BitmapShader(images[i],
					Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			sd.getPaint().setShader(bitmapShader);

			// The ClipDrawable reveals its layer from the left in proportion to the current level.
			// This is how, for example, three yellow stars show over the grey ones. The background
			// layer stays unclipped.
			final ClipDrawable cd = new ClipDrawable(sd, Gravity.LEFT,
					ClipDrawable.HORIZONTAL);

			if (i == 0) {
				pieces[i] = sd;
			} else {
				pieces[i] = cd;
			}
		}

		final LayerDrawable ld = new LayerDrawable(pieces);
		for (int i = 0; i < pieces.length; ++i) {
			ld.setId(i, requiredIds[i]);
		}
		return ld;
	}

	/**
	 * method describe:请求服务器，获取商品参数
	 */
	private void RequestServer() {
		StringBuffer sbf = new StringBuffer();
		// Fetches the order's items by posting the order id to the getOrderInfo endpoint.
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=order&s=getOrderInfo&version=3.0");
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, sbf
				.toString(), getOrderListInfo(),
				responseOrderListener(), errorListener());
		executeRequest(jr);
	}

	private JSONObject getOrderListInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject
					.put("orderId", this.getIntent().getStringExtra("order_id"));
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
	 * method describe:接收商品信息的服务器端返回值
	 */
	private Response.Listener<JSONObject> responseOrderListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------评价订单------" + jsonobject);
				try {
					// A "result" of "0" means success. Any other value, or no result at all, only
					// shows the server's message, and no rows are added.
					if (jsonobject.has("result")
							&& "0".equals(jsonobject.optString("result"))) {
						jsonarr = jsonobject.optJSONArray("list");
						timeTv.setText(getResources().getString(
								R.string.turnover_time)
								+ jsonobject.optString("time"));
						// Appends one inflated row per item. The row at position i is filled from
						// jsonarr entry i, and initEvaluateInfo later relies on that same order.
						for (int i = 0; i < jsonarr.length(); i++) {
							View view = layoutInflater.inflate(
									R.layout.evaluateproductdetaildata, null);
							orderGoodLv.addView(view);
							initLinearLayout(view, i);
						}
					} else {

						ToastUtils.showToast(mContext,
								jsonobject.optString("message"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		};
	}

	/**
	 * 
	 * method describe:获取子控件
	 */
	private void initLinearLayout(View convertView, int position) {
		// These fields are overwritten for each row, so after the loop they refer only to the last
		// row's views.
		goodsPicImg = (ImageView) convertView
				.findViewById(R.id.iv_goods_picture);
		nameTv = (TextView) convertView.findViewById(R.id.tv_goods_title);
		JSONObject jsonobj = jsonarr.optJSONObject(position);
		// The picture and name are set only when the server sends non-empty values; otherwise the
		// layout defaults remain.
		if (!AbStrUtil.isEmpty(jsonobj.optString("pic"))) {
			PictureHelper.showPictureWithSquare(goodsPicImg,
					jsonobj.optString("pic"));
		}
		if (!AbStrUtil.isEmpty(jsonobj.optString("name"))) {
			nameTv.setText(jsonobj.optString("name"));
		}
	}

	/*
	 * 
	 * 提交评价，将评价信息添加到jsonobject
	 */
	private void initEvaluateInfo() {
		// 每次提交重新收集，避免重复添加
		ctnArr = new JSONArray();
		// Each row is checked in turn. The first row that fails shows a toast and returns, and
		// nothing is sent.
		for (int i = 0; i < orderGoodLv.getChildCount(); i++) {
			JSONObjectUtil JSONObjEvalu = new JSONObjectUtil();
			RadioGroup evaluateRg = (RadioGroup) orderGoodLv.getChildAt(i).findViewById(
					R.id.rg_evaluate);
			// Looks up the checked button's id in the whole activity's view hierarchy. When
			// nothing is checked the id is -1 and the lookup gives null.
			RadioButton rb = (RadioButton) ((Activity) mContext)
					.findViewById(evaluateRg.getCheckedRadioButtonId());
			if (rb == null) {
				ToastUtils
						.showToast(
								EvaluateOrderActivity.this,
								getResources().getString(
										R.string.please_select_a_product_evaluation));
				return;
			}
			// Maps the checked button's label to a score: good_reputation gives "1",
			// middle_reputation "0" and bad_reputation "-1". Any other label is rejected like an
			// unchecked group.
			if (rb.getText() != null
					&& getResources().getString(R.string.good_reputation)
							.equals(rb.getText())) {
				sellerpoints = "1";
			} else if (rb.getText() != null
					&& getResources().getString(R.string.middle_reputation)
							.equals(rb.getText())) {
				sellerpoints = "0";
			} else if (rb.getText() != null
					&& getResources().getString(R.string.bad_reputation)
							.equals(rb.getText())) {
				sellerpoints = "-1";
			} else {
				ToastUtils
						.showToast(
								EvaluateOrderActivity.this,
								getResources().getString(
										R.string.please_select_a_product_evaluation));
				return;
			}

			evaluateContent = (EditText) orderGoodLv.getChildAt(i)
					.findViewById(R.id.edt_evaluate_content);

			// Text that is blank or only whitespace is rejected. Accepted text is sent untrimmed.
			if (evaluateContent.getText().toString().trim().length() > 0) {
				evaluateDetail = evaluateContent.getText().toString();
			}else{
				ToastUtils.showToast(EvaluateOrderActivity.this, getResources()
								.getString(R.string.please_fill_out_the_evaluation_content));
				return;
			}
			try {
				JSONObjEvalu.put("content", evaluateDetail);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				JSONObjEvalu.put("sellerpoints", sellerpoints);
				// The item id is read from jsonarr at the same index as the row, which ties the
				// review to the product shown in that row.
				JSONObjEvalu.put("id", jsonarr.getJSONObject(i)
						.optString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ctnArr.put(JSONObjEvalu);
			// The store ratings are checked inside the loop, after the first row has been added.
			// If there are no rows, this check never runs and submission goes ahead.
			if ("".equals(depict) || "".equals(delivery)|| "".equals(manner)) {
				ToastUtils.showToast(
						EvaluateOrderActivity.this,
						getResources().getString(R.string.please_give_the_store));
				return;
			}
		}
		// This point is reached only when every row passed and all three store ratings were set.
		SubmitEvaluateServer();

	}

	/**
	 * method describe:提交评价
	 */
	private void SubmitEvaluateServer() {
		// 获取动态地址
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=order&s=comment&version=3.0");
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, sbf
				.toString(), getEvaluateListInfo(),
				responseEvaluateListener(), errorListener());
		executeRequest(jr);
	}

	private JSONObject getEvaluateListInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject
					.put("orderId", this.getIntent().getStringExtra("order_id"));
			// uname is the stored "registerMobile" value read through Tools.getValue.
			jsonObject.put("uname", Tools.getValue("registerMobile"));
			jsonObject.put("ctnArr", ctnArr);
			jsonObject.put("depict", depict);
			jsonObject.put("manner", manner);
			jsonObject.put("delivery", delivery);
			// logistics is always sent as the constant "5", independent of the delivery star
			// rating.
			jsonObject.put("logistics", "5");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> responseEvaluateListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------提交评价订单------" + jsonobject);
				try {
					// On success, shows the server message and closes the screen. On failure, only
					// shows the message and stays, so the user can resubmit with ctnArr rebuilt.
					if (jsonobject.has("result")
							&& "0".equals(jsonobject.optString("result"))) {
						ToastUtils.showToast(mContext,
								jsonobject.optString("message"));
						finish();
					} else {
						ToastUtils.showToast(mContext,
								jsonobject.optString("message"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		};
	}
}
