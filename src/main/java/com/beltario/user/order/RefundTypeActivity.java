/*
 * Lets the user choose between two refund paths, returning goods with a refund or a refund only,
 * and opens the matching application form with the data this screen received. The goods-return
 * option is hidden when the incoming status, or the original order status of a passed refund
 * detail, is "2". Both choices forward the same extras and start their form with different request
 * codes. When a form returns result code 360, this screen passes 360 on to its own caller and
 * closes.
 */
package com.beltario.user.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.order.Vo.RefundDetailVo;

public class RefundTypeActivity extends UserVolleyBaseActivity implements
		View.OnClickListener {

	/* 返回 */
	private ImageView backImg;

	/* 退货退款 */
	private LinearLayout returnMoneyGoodsLl;

	/* 仅退款 */
	private LinearLayout returnMoneyOnly;

	private String type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_type);
		initView();
	}

	/**
	 * 组件初始化
	 */
	private void initView() {
		backImg = (ImageView) findViewById(R.id.img_back);
		backImg.setOnClickListener(this);

		returnMoneyGoodsLl = (LinearLayout) findViewById(R.id.ll_return_money_goods);
		returnMoneyGoodsLl.setOnClickListener(this);

		returnMoneyOnly = (LinearLayout) findViewById(R.id.ll_return_money_only);
		returnMoneyOnly.setOnClickListener(this);
		// A status of "2" hides the goods-return option. Any other value, including a missing
		// extra (null), shows it.
		String status = getIntent().getStringExtra("status");
		if ("2".equals(status)) {
			returnMoneyGoodsLl.setVisibility(View.GONE);
		} else {
			returnMoneyGoodsLl.setVisibility(View.VISIBLE);
		}
		RefundDetailVo refundDetailVo = (RefundDetailVo) getIntent()
				.getSerializableExtra("refundDetailVo");
		// The refund detail is optional. When it is present and its original order status is "2",
		// the option is hidden even if the status check above showed it.
		if (null != refundDetailVo) {
			if ("2".equals(refundDetailVo.getOriginalOrderstatus())) {
				returnMoneyGoodsLl.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// A new intent and bundle are built for each click. The bundle is attached only when at
		// least one serializable extra passes its check, and each putExtras call copies the
		// bundle's current contents, so the second call carries both value objects.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.img_back: {
			this.finish();
			break;
		}
		case R.id.ll_return_money_goods: {
			intent.setClass(mContext, ApplyRefundGoodsActivity.class);
			// Only an extra that is non-null and not the empty string is copied into the bundle.
			if (getIntent().getSerializableExtra("orderDetailVo") != null
					&& !"".equals(getIntent().getSerializableExtra(
							"orderDetailVo"))) {
				bundle.putSerializable("orderDetailVo", getIntent()
						.getSerializableExtra("orderDetailVo"));
				intent.putExtras(bundle);
			}
			if (getIntent().getSerializableExtra("refundDetailVo") != null
					&& !"".equals(getIntent().getSerializableExtra(
							"refundDetailVo"))) {
				bundle.putSerializable("refundDetailVo", getIntent()
						.getSerializableExtra("refundDetailVo"));
				intent.putExtras(bundle);
			}
			// Plain string extras are passed through unchanged. A missing one becomes a null extra
			// on the new intent.
			intent.putExtra("pro_id", getIntent().getStringExtra("pro_id"));
			intent.putExtra("productTotalPrice",
					getIntent().getStringExtra("productTotalPrice"));
			intent.putExtra("logistics_price",
					getIntent().getStringExtra("logistics_price"));
			intent.putExtra("status", getIntent().getStringExtra("status"));
			intent.putExtra("act", getIntent().getStringExtra("act"));
			intent.putExtra("refund_id", getIntent().getStringExtra("refund_id"));
			// The form always receives change_request as false from this screen.
			intent.putExtra("change_request", false);
			// Request code 1 marks the goods-return form. onActivityResult ignores request codes
			// and looks only at the result code.
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.ll_return_money_only: {
			intent.setClass(mContext, ApplyRefundMoneyActivity.class);			
			if (getIntent().getSerializableExtra("orderDetailVo") != null
					&& !"".equals(getIntent().getSerializableExtra(
							"orderDetailVo"))) {
				bundle.putSerializable("orderDetailVo", getIntent()
						.getSerializableExtra("orderDetailVo"));
				intent.putExtras(bundle);
			}
			if (getIntent().getSerializableExtra("refundDetailVo") != null
					&& !"".equals(getIntent().getSerializableExtra(
							"refundDetailVo"))) {
				bundle.putSerializable("refundDetailVo", getIntent()
						.getSerializableExtra("refundDetailVo"));
				intent.putExtras(bundle);
			}

			intent.putExtra("pro_id", getIntent().getStringExtra("pro_id"));
			intent.putExtra("productTotalPrice",
					getIntent().getStringExtra("productTotalPrice"));
			intent.putExtra("logistics_price",
					getIntent().getStringExtra("logistics_price"));
			intent.putExtra("status", getIntent().getStringExtra("status"));
			intent.putExtra("act", getIntent().getStringExtra("act"));
			intent.putExtra("refund_id", getIntent().getStringExtra("refund_id"));
			intent.putExtra("change_request", false);
			// Request code 2 marks the refund-only form.
			startActivityForResult(intent, 2);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) // requestCode是请求码，用来标识你的跳转，resultCode是返回码，用来标识返回
	{
		// Only result code 360 is handled: it is passed back to this screen's caller and the
		// screen finishes, so a completed form closes both screens. Any other result leaves this
		// screen open.
		switch (resultCode) {
		case 360: {
			setResult(360);
			this.finish();
			break;
		}
		}
	}
}
