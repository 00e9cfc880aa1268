/*
 * Feeds a list of OrderVo records into rows that show shop name, status, goods count, amount paid
 * and the order's products, with action buttons chosen by the order's status code. The host screen
 * hands in the list through setOrderDataList, and getCount treats a missing list as empty. Each
 * row nests a ProductDetailAdapter for its products, and tapping a product opens the order detail
 * screen. The status branches wire the two action texts to cancel, pay, confirm-receipt, logistics
 * or review flows. Cancel and receipt first ask for confirmation in a dialog and then call
 * RequestServerForPHP.
 */
package com.beltario.user.order.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.order.CheckLogisticsActivity;
import com.beltario.user.order.EvaluateOrderActivity;
import com.beltario.user.order.GroupBuyEvaluateOrderActivity;
import com.beltario.user.order.OrderDetailActivity;
import com.beltario.user.order.RequestServerForPHP;
import com.beltario.user.order.Vo.OrderVo;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.view.ScrollViewIncludeListView;

import java.util.ArrayList;

/**
 * 全部
 *
 */
public class TotalOrderAdapter extends BaseAdapter {
	/**
	 * Views of the row currently being bound. getView reassigns every one of them, from a fresh
	 * inflation or from the recycled row's tag, before using them, so they only mean something
	 * during one getView call.
	 */
	private TextView shopNameTv, orderStatusTv, goodsNumTv, actualPayTv,checkLogisticsTv,evaluateOrderTv;
	private ScrollViewIncludeListView orderGoodLv;
	private RelativeLayout checkEvaluateRl;
	private LayoutInflater layoutInflater;
	private Context mContext;
	private ImageView phoneImg;
	private ArrayList<OrderVo> orderDataList;
	/**
	 * Replaced with a new instance for each bound row, so it refers to the last row bound.
	 */
	private ProductDetailAdapter pdadapter;

	/**
	 * The context must be an Activity, because the product click and enterPayUI cast it to
	 * Activity to call startActivityForResult.
	 */
	public TotalOrderAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		mContext = context;

	}


	@Override
	public int getCount() {
		return orderDataList == null ? 0 : orderDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws if the list was never set or the position is out of range. The click listeners
		// call this at click time, so they read whatever list is current then.
		return orderDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated and its nine views are stored in a tag object. A recycled row gets
		// the same views back from that tag instead of searching the layout again.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.totalorderdata, null);
			shopNameTv = (TextView) convertView.findViewById(R.id.tv_shop_name);
			orderStatusTv = (TextView) convertView.findViewById(R.id.order_status);
			goodsNumTv = (TextView) convertView.findViewById(R.id.tv_goods_num);
			actualPayTv = (TextView) convertView.findViewById(R.id.tv_actual_pay);
			phoneImg = (ImageView) convertView.findViewById(R.id.img_phone);
			orderGoodLv = (ScrollViewIncludeListView) convertView.findViewById(R.id.lv_order_good);
			checkEvaluateRl = (RelativeLayout) convertView.findViewById(R.id.rl_check_evaluate);
			checkLogisticsTv = (TextView) convertView.findViewById(R.id.tv_check_logistics);
			evaluateOrderTv = (TextView) convertView.findViewById(R.id.tv_evaluate_order);
			convertView.setTag(new ObjectClass(checkEvaluateRl,evaluateOrderTv,checkLogisticsTv, shopNameTv, orderStatusTv, goodsNumTv,
					actualPayTv, phoneImg,orderGoodLv));
		} else {
			ObjectClass obj = (ObjectClass) convertView.getTag();
			evaluateOrderTv = obj.evaluateOrderTv;
			checkLogisticsTv = obj.checkLogisticsTv;
			shopNameTv = obj.shopNameTv;
			orderStatusTv = obj.orderStatusTv;
			goodsNumTv = obj.goodsNumTv;
			actualPayTv = obj.actualPayTv;
			phoneImg = obj.phoneImg;
			orderGoodLv = obj.orderGoodLv;
			checkEvaluateRl = obj.checkEvaluateRl;
		}

		// Each field is cleared first, so empty values skip setText and leave the view blank.
		shopNameTv.setText("");
		orderStatusTv.setText("");
		goodsNumTv.setText("");
		actualPayTv.setText("");
		if (!AbStrUtil.isEmpty(orderDataList.get(position).getShopName())) {
			shopNameTv.setText(orderDataList.get(position).getShopName());
		}

		if (!AbStrUtil.isEmpty(orderDataList.get(position).getStatusName())) {
			orderStatusTv.setText(orderDataList.get(position).getStatusName());
		}
		if (!AbStrUtil.isEmpty(orderDataList.get(position).getGoodsNum())) {
			// Joins the R.string.all text, the raw count and the R.string.jian_shang_ping text
			// with no separators.
			goodsNumTv.setText(mContext.getResources().getString(R.string.all) + orderDataList.get(position).getGoodsNum() + mContext.getResources().getString(R.string.jian_shang_ping));
		}
		if (!AbStrUtil.isEmpty(orderDataList.get(position).getActualPay())) {
			// Puts the currency sign in front of the amount string as given, with no number
			// formatting.
			actualPayTv.setText("￥" + orderDataList.get(position).getActualPay());
		}
		// The phone icon is hidden on every row, whatever the data.
		phoneImg.setVisibility(View.GONE);

		// A fresh ProductDetailAdapter over this order's products is built on each bind, with null
		// as its third argument.
		pdadapter = new ProductDetailAdapter(mContext, orderDataList.get(position).getProductVo(),null);
		orderGoodLv.setAdapter(pdadapter);
		orderGoodLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent();
				// Request code 1 lets the host Activity's onActivityResult tell a return from
				// order detail apart from the payment screen, which uses 1000.
				intent.putExtra("order_id", ((OrderVo) getItem(position)).getOrderId());
				intent.setClass(mContext, OrderDetailActivity.class);
				((Activity)mContext).startActivityForResult(intent, 1);
			}

		});

		// 不同状态的界面显示
		if("1".equals(orderDataList.get(position).getStatus())){//待付款
			// Status "1" (awaiting payment) shows both actions: the left text becomes cancel order
			// and the right text becomes pay now.
			checkEvaluateRl.setVisibility(View.VISIBLE);
			checkLogisticsTv.setVisibility(View.VISIBLE);
			evaluateOrderTv.setTextColor(mContext.getResources().getColor(R.color.color_333333));
			checkLogisticsTv.setText(mContext.getResources().getString(R.string.cancel_order));
			evaluateOrderTv.setText(mContext.getResources().getString(R.string.immediate_payment));
			checkLogisticsTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					DailogForCancelOrder(mContext,(OrderVo) getItem(position));
				}
			});
			evaluateOrderTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					enterPayUI((OrderVo) getItem(position));
				}
			});
		}else if( "2".equals(orderDataList.get(position).getStatus())){
			// Status "2" shows a single cancel action only when the payment type is "2" and the
			// order type is not "F". Any other status-2 order hides the whole action bar.
			if("2".equals(orderDataList.get(position).getPaymentType())){
				if(!"F".equals(orderDataList.get(position).getOrderType())){
					checkEvaluateRl.setVisibility(View.VISIBLE);
					// The left text is hidden because the only action here sits on the right text.
					checkLogisticsTv.setVisibility(View.GONE);
					evaluateOrderTv.setTextColor(mContext.getResources().getColor(R.color.color_333333));
					evaluateOrderTv.setText(mContext.getResources().getString(R.string.cancel_order));
					evaluateOrderTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							DailogForCancelOrder(mContext,(OrderVo) getItem(position));
						}
					});
				}else{
					checkEvaluateRl.setVisibility(View.GONE);
				}
			}else{
				checkEvaluateRl.setVisibility(View.GONE);
			}
		}else if("3".equals(orderDataList.get(position).getStatus())){//待收货
			// Status "3" (awaiting receipt) always shows the confirm-receipt action. The logistics
			// action appears only when getOrderLogidticsCode is "1".
			checkEvaluateRl.setVisibility(View.VISIBLE);
			// 判断是否可查看物流
			if ("1".equals(orderDataList.get(position).getOrderLogidticsCode())) {
				checkLogisticsTv.setVisibility(View.VISIBLE);
				checkLogisticsTv.setText(mContext.getResources().getString(R.string.check_logistics));
				checkLogisticsTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(mContext, CheckLogisticsActivity.class);
						// The whole OrderVo is passed, along with separate extras for its id,
						// products and logistics fields, each under its own key.
						intent.putExtra("orderData", (OrderVo) getItem(position));
						intent.putExtra("order_id", ((OrderVo) getItem(position)).getOrderId());
						intent.putExtra("productData", ((OrderVo) getItem(position)).getProductVo());
						intent.putExtra("logisticsLogo", ((OrderVo) getItem(position)).getLogisticsLogo());
						intent.putExtra("invoice_no", ((OrderVo) getItem(position)).getInvoiceNo());
						intent.putExtra("logistics_name", ((OrderVo) getItem(position)).getLogisticsName());
						intent.putExtra("logistics_lowercase", ((OrderVo) getItem(position)).getLogisticsLowercase());
						mContext.startActivity(intent);
					}
				});
			} else {
				checkLogisticsTv.setVisibility(View.GONE);
			}
			evaluateOrderTv.setText(mContext.getResources().getString(R.string.confirm_receipt));
			evaluateOrderTv.setTextColor(mContext.getResources().getColor(R.color.color_333333));
			evaluateOrderTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					DailogForGoodsReceipt((OrderVo) getItem(position));
				}
			});
		}else if("4".equals(orderDataList.get(position).getStatus())){//已完成
			// Status "4" (completed) shows the logistics action under the same code-"1" rule as
			// status 3. The review action depends on getBuyerComment.
			checkEvaluateRl.setVisibility(View.VISIBLE);
			// 判断是否可查看物流
			if ("1".equals(orderDataList.get(position).getOrderLogidticsCode())) {
				checkLogisticsTv.setVisibility(View.VISIBLE);
				checkLogisticsTv.setText(mContext.getResources().getString(R.string.check_logistics));
				checkLogisticsTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(mContext, CheckLogisticsActivity.class);
						intent.putExtra("orderData", (OrderVo) getItem(position));
						intent.putExtra("order_id", ((OrderVo) getItem(position)).getOrderId());
						intent.putExtra("productData", ((OrderVo) getItem(position)).getProductVo());
						intent.putExtra("logisticsLogo", ((OrderVo) getItem(position)).getLogisticsLogo());
						intent.putExtra("invoice_no", ((OrderVo) getItem(position)).getInvoiceNo());
						intent.putExtra("logistics_name", ((OrderVo) getItem(position)).getLogisticsName());
						intent.putExtra("logistics_lowercase", ((OrderVo) getItem(position)).getLogisticsLowercase());

						mContext.startActivity(intent);
					}
				});
			} else {
				checkLogisticsTv.setVisibility(View.GONE);
			}
			// 判断是否已经评价
			if ("0".equals(orderDataList.get(position).getBuyerComment())) {
				// A buyer comment flag of "0" means the order is not yet reviewed, so the review
				// action is active. Any other value shows the reviewed text in grey with no click
				// handler.
				evaluateOrderTv.setText(mContext.getResources().getString(R.string.reputation_order));
				evaluateOrderTv.setTextColor(mContext.getResources().getColor(R.color.color_333333));
				evaluateOrderTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						//判断该商品是否是团购商品
						Intent intent = new Intent();
						// Group-buy orders (type "G") go to the group-buy review screen and return
						// early. Any other or empty type falls through to the normal review
						// screen.
						if(!AbStrUtil.isEmpty(((OrderVo) getItem(position)).getOrderType())){
							if("G".equals(((OrderVo) getItem(position)).getOrderType())){//团购
								intent.setClass(mContext, GroupBuyEvaluateOrderActivity.class);
								intent.putExtra("order_id", ((OrderVo) getItem(position)).getOrderId());
								mContext.startActivity(intent);
								return ;
							}
						}
						//普通商品评价
						intent.setClass(mContext, EvaluateOrderActivity.class);
						intent.putExtra("order_id", ((OrderVo) getItem(position)).getOrderId());
						mContext.startActivity(intent);
					}
				});
			} else {
				evaluateOrderTv.setText(mContext.getResources().getString(R.string.has_reputation));
				evaluateOrderTv.setTextColor(mContext.getResources().getColor(R.color.color_e2e2e2));
				// The listener must be cleared because rows are recycled and may still carry a
				// review handler from an earlier order.
				evaluateOrderTv.setOnClickListener(null);
			}
		}else if("0".equals(orderDataList.get(position).getStatus())){//失效的订单
			// Status "0" marks an expired order and hides the action bar.
			checkEvaluateRl.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Keeps the caller's list reference without copying it. The caller must still call
	 * notifyDataSetChanged before a bound list view redraws.
	 */
	public void setOrderDataList(ArrayList<OrderVo> orderDataList) {

		this.orderDataList = orderDataList;

	}

	/**
	 * 进入支付页面 PayDemoActivity
	 */
	protected void enterPayUI(OrderVo mOrderData) {
		// Passes the order id as orderNo, the product price as orderPrice and the stored
		// shopUserId value as userId. Group-buy orders also get isShowDelivery false, while other
		// orders leave that extra unset.
		Intent payIntent = new Intent(mContext, PayDemoActivity.class);
		payIntent.putExtra("orderNo", mOrderData.getOrderId());
		payIntent.putExtra("orderPrice", mOrderData.getProductPrice());
		payIntent.putExtra("userId", Tools.getValue("shopUserId"));
		if(!AbStrUtil.isEmpty(mOrderData.getOrderType())){
			if("G".equals(mOrderData.getOrderType())){//团购商品不需要显示配送方式
				payIntent.putExtra("isShowDelivery", false);
			}
		}
		((Activity) mContext).startActivityForResult(payIntent, 1000);
	}
	/**
	 * Shows a yes/no dialog. Only the positive button sends the confirm-receipt request for the
	 * captured order; the negative button just closes the dialog.
	 */
	private void DailogForGoodsReceipt(final OrderVo orderVo){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.are_you_sure_you_want_to_accept_the_goods));
		
		builder.setPositiveButton(mContext.getResources().getString(R.string.button_ok) , new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  RequestServerForPHP.getInstance().RequestServerForConfirmReceipt(mContext, orderVo );
		  }
		});
		builder.setNegativeButton(mContext.getResources().getString(R.string.button_cancel) , new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		  }
		});
		builder.create().show();
	}
	/**
	 * Uses the same confirm pattern as the receipt dialog but sends the cancel request. The
	 * context parameter shadows the field, and both callers pass the field itself.
	 */
	private void DailogForCancelOrder(final Context mContext , final OrderVo orderVo){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.are_you_sure_you_want_to_cancel_the_goods));
		
		builder.setPositiveButton(mContext.getResources().getString(R.string.button_ok) , new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  RequestServerForPHP.getInstance().RequestServerForCancal(mContext, orderVo );
		  }
		});
		builder.setNegativeButton(mContext.getResources().getString(R.string.button_cancel) , new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		  }
		});
		builder.create().show();
	}

}
