/*
 * Binds the products of one order to list rows, filling name, price, quantity, set-meal name and
 * picture, then shows or hides a per-row status button according to the status type given at
 * construction and to flags on the order and on each product. getView fills the row and, for
 * status types "2" to "4", calls showOrderStatusTv, which reads orderDetailVo; only the
 * constructor taking an OrderDetailVo sets that field. The button opens either
 * RefundDetailActivity through RefundBtnListener or RefundTypeActivity with order and product
 * extras, both through startActivityForResult with request code 1, so the context must be an
 * Activity.
 */
package com.beltario.user.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.order.RefundDetailActivity;
import com.beltario.user.order.RefundTypeActivity;
import com.beltario.user.order.Vo.OrderDetailVo;
import com.beltario.user.order.Vo.ProductVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.PictureHelper;

import java.io.File;
import java.util.ArrayList;

public class ProductDetailAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private ArrayList<ProductVo> productDataList;
	/**
	 * These view fields are scratch slots reassigned on every getView call; they point at the
	 * views of the row currently being bound, not of any fixed row.
	 */
	private ImageView goodsPicImg;
	private TextView productName;
	private TextView priceTv;
	private TextView productNumTv;
	private TextView setmealNameTv;
    private TextView orderStatusTv;
    private TextView orderStatus;
    /**
     * Compared only against "0" to "4" in getView and showOrderStatusTv; any other value leaves
     * the status view as it was.
     */
    private String statusType;
    private Context context;
    private OrderDetailVo orderDetailVo;

    /**
     * Returns the cache folder under the external storage root, or null when the storage state is
     * anything other than mounted.
     */
    protected File getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = new File(Environment.getExternalStorageDirectory() + "/vicityCache");
        }
        return sdDir;
    }

	public ProductDetailAdapter(Context context, ArrayList<ProductVo> productDataList, String statusType) {
		layoutInflater = LayoutInflater.from(context);
		this.statusType = statusType; 
		this.productDataList = productDataList;
		this.context = context;
	}
	
    /**
     * productDataList stays null here, so getCount reports zero rows.
     */
    public ProductDetailAdapter(Context context, String statusType) {
        layoutInflater = LayoutInflater.from(context);
        this.statusType = statusType;
        this.context = context;
    }

    /**
     * The product list comes from the order itself, and orderDetailVo must be non-null or this
     * constructor throws.
     */
    public ProductDetailAdapter(Context context, OrderDetailVo orderDetailVo, String statusType) {
        layoutInflater = LayoutInflater.from(context);
        this.statusType = statusType;
        this.orderDetailVo = orderDetailVo;
        this.productDataList = orderDetailVo.getProductVo();
        this.context = context;
    }

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return productDataList == null ? 0 : productDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return productDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    
        // A new row inflates the layout and caches its views in a holder on the tag; a recycled
        // row reads them back from that tag.
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.productdetaildata, null);
            productName = (TextView) convertView.findViewById(R.id.tv_goods_title);
            priceTv = (TextView) convertView.findViewById(R.id.price);
            productNumTv = (TextView) convertView.findViewById(R.id.tv_product_num);
            setmealNameTv = (TextView) convertView.findViewById(R.id.tv_goods_intr);
            goodsPicImg = (ImageView) convertView.findViewById(R.id.iv_goods_picture);
            ViewHolder holder = new ViewHolder(orderStatusTv, orderStatus, productName, priceTv, productNumTv, setmealNameTv);
            convertView.setTag(holder);
        }
        else
        {
        	ViewHolder obj = (ViewHolder) convertView.getTag();
        	orderStatusTv = obj.orderStatusTv;
        	orderStatus = obj.orderStatus;
        	productName = obj.productName;
        	priceTv = obj.priceTv;
        	productNumTv = obj.productNumTv;
        	setmealNameTv = obj.setmealNameTv;
        	// The holder does not store the picture view, so it is looked up again on each
        	// recycled row.
        	goodsPicImg = (ImageView) convertView.findViewById(R.id.iv_goods_picture);
        }
        
        // An empty value clears the view's text, so a recycled row does not keep the previous
        // item's text.
        if (!AbStrUtil.isEmpty(productDataList.get(position).getProductName()))
        {
            productName.setText(productDataList.get(position).getProductName());
        }
        else
        {
            productName.setText("");
        }
        
        if (!AbStrUtil.isEmpty(productDataList.get(position).getPrice()))
        {
            priceTv.setText("\uffe5" + productDataList.get(position).getPrice());
        }
        else
        {
            priceTv.setText("");
        }
        
        if (!AbStrUtil.isEmpty(productDataList.get(position).getProductNum()))
        {
            productNumTv.setText("X" + productDataList.get(position).getProductNum());
        }
        else
        {
            productNumTv.setText("");
        }
        
        if (!AbStrUtil.isEmpty(productDataList.get(position).getSetmealName()))
        {
            setmealNameTv.setText(productDataList.get(position).getSetmealName());
        }
        else
        {
            setmealNameTv.setText("");
        }
        
        // Only the literal text "null" clears the image; every other value, including an empty
        // one, is handed to PictureHelper.
        if (!"null".equals(productDataList.get(position).getPic()))
        {
            PictureHelper.showPictureWithRectangular(goodsPicImg, productDataList.get(position).getPic());
        }
        else
        {
            goodsPicImg.setImageDrawable(null);
        }
		
        // Stays null unless an order is present and its actual pay is non-empty; the product's
        // total price then travels to RefundTypeActivity as the "productTotalPrice" extra.
        String productTotalPrice = null;
        if (orderDetailVo != null && !AbStrUtil.isEmpty(orderDetailVo.getActualPay()))
        {
            productTotalPrice = productDataList.get(position).getProductAllPrice();
        }
        
        // The status view is looked up again here, replacing the holder's value, so the code below
        // acts on this row's own view.
        this.orderStatusTv = (TextView) convertView.findViewById(R.id.tv_status_order);
        // For example, status "1" hides the button, "3" lets showOrderStatusTv decide, and "7"
        // touches nothing, so a recycled row keeps its old visibility.
        if ("0".equals(statusType) || "1".equals(statusType)) 
        {
            orderStatusTv.setVisibility(View.GONE);
        } 
        else if ("2".equals(statusType)) 
        {
            showOrderStatusTv(position, statusType, productTotalPrice);
            // Returning here gives the same result as falling through to the final return.
            return convertView;
        } 
        else if ("3".equals(statusType)) 
        {
            showOrderStatusTv(position, statusType, productTotalPrice);
        } 
        else if ("4".equals(statusType))  
        {
            showOrderStatusTv(position, statusType, productTotalPrice);
        }
		return convertView;
	}

    /**
     * Checks run in order and the first match hides the button: promoted order ("1"), order type
     * "F", payment type "2" unless status is "4", then a product with apply time "2" and refund
     * status "0". For example, status "4" with payment type "2" skips the third check, so the
     * button can still appear. Otherwise a non-zero refund status shows a refund label that opens
     * the refund details.
     */
    private void showOrderStatusTv(final int position, final String statusType, final String productTotalPrice) {
        if (!AbStrUtil.isEmpty(orderDetailVo.getIsPromote()) && "1".equals(orderDetailVo.getIsPromote())) 
        {
            orderStatusTv.setVisibility(View.GONE);
        } 
        else if (!AbStrUtil.isEmpty(orderDetailVo.getOrderType()) && "F".equals(orderDetailVo.getOrderType())) 
        {
            orderStatusTv.setVisibility(View.GONE);
        }
        else if (!AbStrUtil.isEmpty(orderDetailVo.getPaymentType()) && "2".equals(orderDetailVo.getPaymentType())
                && !"4".equals(statusType)) 
        {
            orderStatusTv.setVisibility(View.GONE);
        }
        else if (!AbStrUtil.isEmpty(productDataList.get(position).getApplyTime())  
                && "2".equals(productDataList.get(position).getApplyTime()) 
                && !AbStrUtil.isEmpty(productDataList.get(position).getReStatus())
                && "0".equals(productDataList.get(position).getReStatus())) 
        {
            orderStatusTv.setVisibility(View.GONE);
        }
        else 
        {
            orderStatusTv.setVisibility(View.VISIBLE);
            // 显示退款还是退货
            if (!AbStrUtil.isEmpty(productDataList.get(position).getReStatus()) 
                    && !"0".equals(productDataList.get(position).getReStatus())) 
            {
                // Refund status "3" shows the success label; every other non-zero value shows the
                // in-progress label, and both open the same refund detail screen.
                if ("3".equals(productDataList.get(position).getReStatus())) 
                {
                    orderStatusTv.setText(context.getResources().getString(R.string.refund_success));
                    orderStatusTv.setOnClickListener(new RefundBtnListener(position));
                } 
                else 
                {
                    orderStatusTv.setText(context.getResources().getString(R.string.refund_of));
                    orderStatusTv.setOnClickListener(new RefundBtnListener(position));
                }
            } 
            else 
            {
                // Statuses "2" and "3" use the seven-day flag and "4" uses the ten-day flag; "no"
                // hides the button, while any other value, empty included, shows it with a
                // status-specific label.
                if ("2".equals(statusType) || "3".equals(statusType)) 
                {
                    if (!AbStrUtil.isEmpty(productDataList.get(position).getOverSevenDay()) && "no".equals(productDataList.get(position).getOverSevenDay())) 
                    {
                        orderStatusTv.setVisibility(View.GONE);
                    }
                    else
                    {
                        orderStatusTv.setVisibility(View.VISIBLE);
                        orderStatusTv.setText(context.getResources().getString(R.string.refund_str));
                    }
                }
                else if ("4".equals(statusType)) 
                {
                    if (!AbStrUtil.isEmpty(productDataList.get(position).getOverTenDay()) && "no".equals(productDataList.get(position).getOverTenDay())) 
                    {
                        orderStatusTv.setVisibility(View.GONE);
                    }
                    else
                    {
                        orderStatusTv.setVisibility(View.VISIBLE);
                        orderStatusTv.setText(context.getResources().getString(R.string.apply_after_sales));
                    }
                }
                
                // 申请退货或者申请退款
                orderStatusTv.setOnClickListener(new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View v) {
                        // The whole order goes as a serializable bundle, and product id, total
                        // price and status as separate extras.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderDetailVo", orderDetailVo);
                        intent.setClass(context, RefundTypeActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("pro_id", productDataList.get(position).getProId()); // 商品id
                        intent.putExtra("productTotalPrice", productTotalPrice); // 商品总价
                        intent.putExtra("status", statusType);
                        
                        if (!AbStrUtil.isEmpty(productDataList.get(position).getRefundId()))
                        {
                            intent.putExtra("refund_id", productDataList.get(position).getRefundId());
                        }
                        
                        // Apply time "1" sends act "edit"; any other or empty value sends "add",
                        // so a product with no earlier request starts a new one.
                        if (!AbStrUtil.isEmpty(productDataList.get(position).getApplyTime())) 
                        {
                            if ("1".equals(productDataList.get(position).getApplyTime())) 
                            {
                                // 编辑申请退款或退货
                                intent.putExtra("act", "edit");
                            } 
                            else 
                            {
                                // 新增申请退款或退货
                                intent.putExtra("act", "add"); 
                            }
                        } 
                        else 
                        {
                            // 新增申请退款或退货
                            intent.putExtra("act", "add"); 
                        }
                        intent.putExtra("type", "0");
                        ((Activity) context).startActivityForResult(intent, 1);
                    }
                });
            }
        }
    }
    
	/**
	 * Stored as the row's tag so recycled rows can skip the view lookups.
	 */
	private final class ViewHolder
	{
		private TextView orderStatusTv;
		private TextView orderStatus;
		private TextView productName;
		private TextView priceTv;
		private TextView productNumTv;
		private TextView setmealNameTv;
		
		public ViewHolder(TextView orderStatusTv, TextView orderStatus, TextView productName, TextView priceTv, TextView productNumTv, TextView setmealNameTv)
		{
		    this.orderStatusTv = orderStatusTv;
		    this.orderStatus = orderStatus;
			this.productName = productName;
			this.priceTv = priceTv;
			this.productNumTv = productNumTv;
			this.setmealNameTv = setmealNameTv;
		}
	}
	
	/**
	 * 查看退款详情的listener
	 */
    private class RefundBtnListener implements View.OnClickListener 
    {
        /**
         * Fixed at bind time, so a click reads the product that was at this position when the row
         * was filled.
         */
        private final int position;
        
        private RefundBtnListener(int position) 
        {
            this.position = position;
        }

        @Override
        public void onClick(View v) 
        {
            // Uses the order's id and the product's refund id, so orderDetailVo must be set when
            // the click happens.
            Intent intent = new Intent();
            intent.setClass(context, RefundDetailActivity.class);
            intent.putExtra("order_id", orderDetailVo.getOrderId());
            intent.putExtra("refund_id", productDataList.get(position).getRefundId());
            ((Activity) context).startActivityForResult(intent, 1);
        }
    }
}
