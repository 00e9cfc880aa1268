/*
 * Binds a list of DeliveryPassportVo to rows of item_goods_passport. Each row shows a fixed title,
 * an image loaded from getTwodimensionCode through PictureHelper, the reason, the count, the
 * validity time, the goods, the house and a status text derived from the delivery state. Taps on a
 * row's share view are routed through the adapter's own onClick to an IVisitorPassportCallBack set
 * by the host. The row's data travels in the share view's tag.
 */
package com.beltario.user.passport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.passport.vo.DeliveryPassportVo;
import com.beltario.user.util.PictureHelper;

import java.util.List;

public class DeliveryPassportAdapter extends BaseAdapter implements OnClickListener {
	Context mContext;
	List<DeliveryPassportVo> deliveryList;
	LayoutInflater inflater;
	IVisitorPassportCallBack callBack;
	
	public DeliveryPassportAdapter(Context context,List<DeliveryPassportVo> passportVos){
		mContext = context;
		deliveryList = passportVos;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView read the list directly and assume
		// it is non-null.
		return deliveryList == null ? 0 : deliveryList.size();
	}

	@Override
	public DeliveryPassportVo getItem(int position) {
		return deliveryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<DeliveryPassportVo> getDeliveryList() {
		return deliveryList;
	}

	/**
	 * Does not notify the list; callers must call notifyDataSetChanged for new data to show.
	 */
	public void setDeliveryList(List<DeliveryPassportVo> deliveryList) {
		this.deliveryList = deliveryList;
	}
	

	public IVisitorPassportCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(IVisitorPassportCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			// Views are looked up once and kept in a ViewHolder tag, so recycled rows skip
			// findViewById; inflating with a null root ignores the layout parameters of the item's
			// root.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_passport, null);
			viewHolder.tv_delivery_title = (TextView)convertView.findViewById(R.id.tv_delivery_title);
			viewHolder.iv_twodimension_code = (ImageView)convertView.findViewById(R.id.iv_twodimension_code);
			viewHolder.tv_delivery_share = (TextView)convertView.findViewById(R.id.tv_delivery_share);
			viewHolder.tv_delivery_reason = (TextView)convertView.findViewById(R.id.tv_delivery_reason);
			viewHolder.tv_delivery_number = (TextView)convertView.findViewById(R.id.tv_delivery_number);
			viewHolder.tv_delivery_valid_time = (TextView)convertView.findViewById(R.id.tv_delivery_valid_time);
			viewHolder.tv_passport_status = (TextView)convertView.findViewById(R.id.tv_passport_status);
			viewHolder.tv_delivery_goods = (TextView)convertView.findViewById(R.id.tv_delivery_goods);
			viewHolder.tv_delivery_house = (TextView)convertView.findViewById(R.id.tv_delivery_house);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		DeliveryPassportVo deliveryPassportVo = deliveryList.get(position);
		viewHolder.tv_delivery_title.setText("物品放行证");
		PictureHelper.showPictureWithSquare(viewHolder.iv_twodimension_code, deliveryPassportVo.getTwodimensionCode());
		viewHolder.tv_delivery_share.setOnClickListener(this);
		// Reset on every bind because a recycled row still carries the previous item's tag, which
		// onClick reads.
		viewHolder.tv_delivery_share.setTag(deliveryPassportVo);
		viewHolder.tv_delivery_reason.setText(deliveryPassportVo.getDeliveryReason());
		viewHolder.tv_delivery_number.setText("数量: " + deliveryPassportVo.getDeliveryNumber());
		viewHolder.tv_delivery_valid_time.setText(deliveryPassportVo.getDeliveryValidTime());
		// This text is overwritten at once by the branch below, so the shown status depends only
		// on getDeliveryState: "0" not released, "1" released, anything else, including null,
		// expired.
		viewHolder.tv_passport_status.setText(deliveryPassportVo.getPassportStatus());
		if("0".equals(deliveryPassportVo.getDeliveryState())){
			viewHolder.tv_passport_status.setText("未放行");
		}else if("1".equals(deliveryPassportVo.getDeliveryState())){
			viewHolder.tv_passport_status.setText("已放行");
		}else{
			viewHolder.tv_passport_status.setText("已失效");
		}
		viewHolder.tv_delivery_goods.setText(deliveryPassportVo.getDeliveryGoods());
		viewHolder.tv_delivery_house.setText(deliveryPassportVo.getDeliveryHouse());
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		DeliveryPassportVo visitorPassportVo = null;
		// instanceof is already false for null, so a view without a DeliveryPassportVo tag leaves
		// the item null.
		if(v.getTag() != null && v.getTag() instanceof DeliveryPassportVo){
			visitorPassportVo = (DeliveryPassportVo)v.getTag();
		}
		switch (v.getId()) {
		case R.id.tv_delivery_share:
			// Taps are ignored until setCallBack has supplied a receiver.
			if(visitorPassportVo != null && callBack != null){
				callBack.ShareVisitorPassport(visitorPassportVo);
			}
			break;

		default:
			break;
		}
	}
	
	
	class ViewHolder{
		TextView tv_delivery_title;
		ImageView iv_twodimension_code;
		TextView tv_delivery_share;
		TextView tv_delivery_reason;
		TextView tv_delivery_number;
		TextView tv_delivery_valid_time;
		TextView tv_passport_status;
		TextView tv_delivery_goods;
		TextView tv_delivery_house;
	}
	
	/**
	 * Implemented by the host to receive the item whose share view was tapped.
	 */
	public interface IVisitorPassportCallBack{
		void ShareVisitorPassport(DeliveryPassportVo passportVo);
	}
	
}
