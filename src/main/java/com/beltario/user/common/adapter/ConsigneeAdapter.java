/*
 * Shows a list of ConsigneeVo records as rows of name, mobile and area-plus-address, and passes
 * row taps to an IConsigneeUpdate listener. getView stores each row's record as the tag on its
 * edit, delete and container views and makes the adapter their click listener. onClick reads that
 * tag back and dispatches by view id. Clicks do nothing until setConsigneeUpdate has supplied a
 * listener.
 */
package com.beltario.user.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.fastdelivery.vo.ConsigneeVo;
import com.beltario.user.util.ToastUtils;

import java.util.List;

public class ConsigneeAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * 更新收货人地址接口
     */
    public interface IConsigneeUpdate{
        public void editConsignee(ConsigneeVo consigneeVo);
        public void deleteConsignee(ConsigneeVo consigneeVo);
        public void selectConsignee(ConsigneeVo consigneeVo);
    }

    @Override
	public int getCount() {
		// A null list reports zero rows, so the list view requests no items.
		return consigneeList == null ? 0 : consigneeList.size();
	}

	IConsigneeUpdate consigneeUpdate;


    public IConsigneeUpdate getConsigneeUpdate() {
		return consigneeUpdate;
	}

	public void setConsigneeUpdate(IConsigneeUpdate consigneeUpdate) {
		this.consigneeUpdate = consigneeUpdate;
	}

	private LayoutInflater layoutInflater;

    public Context context;

    public List<ConsigneeVo> consigneeList;

    public ConsigneeAdapter(Context context,List<ConsigneeVo> consigneeList) {
    	super();
    	this.context = context;
        this.consigneeList = consigneeList;
        // The inflater comes from the constructor's context and is reused for every new row.
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the same list reference as getConsigneeList.
     */
    public List<ConsigneeVo> getOrderGoodsList() {
        return consigneeList;
    }

    public List<ConsigneeVo> getConsigneeList() {
    	return consigneeList;
    }

    /**
     * Only swaps the reference; the list view is not notified here, so the caller must refresh it.
     */
    public void setConsigneeList(List<ConsigneeVo> consigneeList) {
    	this.consigneeList = consigneeList;
    }

    public ConsigneeVo getItem(int i) {
        return consigneeList.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return i;
    }

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		ViewHolder viewHolder ;
		// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups run
		// once per inflated row.
		if (v == null) {
			v = layoutInflater.inflate(R.layout.item_consignee,null);
            viewHolder = new ViewHolder();
            viewHolder.tv_consignee_name = (TextView) v.findViewById(R.id.tv_consignee_name);
            viewHolder.tv_consignee_phone = (TextView) v.findViewById(R.id.tv_consignee_phone);
            viewHolder.tv_consignee_addr = (TextView) v.findViewById(R.id.tv_consignee_addr);
            viewHolder.tv_edit_consignee = (TextView) v.findViewById(R.id.tv_edit_consignee);
            viewHolder.tv_del_consignee = (TextView) v.findViewById(R.id.tv_del_consignee);
            viewHolder.rl_consignee = (RelativeLayout) v.findViewById(R.id.rl_consignee);

            v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// The position indexes the list directly, so it must stay within getCount.
		ConsigneeVo goodsVo = consigneeList.get(position);
        viewHolder.tv_consignee_name.setText(goodsVo.getName());
        viewHolder.tv_consignee_phone.setText(goodsVo.getMobile());

        // Area and address are joined by one space, e.g. area "East" and address "5 Main St" give
        // "East 5 Main St".
        StringBuffer addr = new StringBuffer();
        addr.append(goodsVo.getArea()).append(" ");
        addr.append(goodsVo.getAddress());

        viewHolder.tv_consignee_addr.setText(addr.toString());

        // Tags are reset on every bind because a recycled row still holds the previous record.
        viewHolder.tv_edit_consignee.setTag(goodsVo);
        viewHolder.tv_del_consignee.setTag(goodsVo);
        viewHolder.rl_consignee.setTag(goodsVo);

        viewHolder.tv_edit_consignee.setOnClickListener(this);
        viewHolder.tv_del_consignee.setOnClickListener(this);
        viewHolder.rl_consignee.setOnClickListener(this);

		return v;
	}

    class ViewHolder{
        TextView tv_consignee_name;
        TextView tv_consignee_phone;
        TextView tv_consignee_addr;
        TextView tv_edit_consignee;
        TextView tv_del_consignee;
        RelativeLayout rl_consignee;
    }

	@Override
	public void onClick(View v) {
		// A missing tag or one that is not a ConsigneeVo leaves this null, and then no callback
		// fires.
		ConsigneeVo consigneeVo = null;
		if(v.getTag() != null && (v.getTag() instanceof ConsigneeVo)){
			consigneeVo = (ConsigneeVo)v.getTag();
		}
		switch (v.getId()) {
			case R.id.tv_edit_consignee:
				if(consigneeUpdate != null && consigneeVo != null){
					// Edit is refused with a toast when the house number is non-empty and not the
					// literal text "null". For example, "" or "null" lets the edit go through,
					// while "12" shows the toast.
					if(!(TextUtils.isEmpty(consigneeVo.getHouseNo()) || "null".equals(consigneeVo.getHouseNo()))){
						ToastUtils.showToast(context, "物业地址不能修改");
					}else{
						consigneeUpdate.editConsignee(consigneeVo);
					}

				}
				break;
			case R.id.tv_del_consignee:
				if(consigneeUpdate != null && consigneeVo != null){
					// Uses the same house-number rule as edit, with its own toast.
					if(!(TextUtils.isEmpty(consigneeVo.getHouseNo()) || "null".equals(consigneeVo.getHouseNo()))){
						ToastUtils.showToast(context, "物业地址不能删除");
					}else{
						consigneeUpdate.deleteConsignee(consigneeVo);
					}

				}
				break;
			// Covers the row container, so tapping anywhere else on the row selects the record.
			default:
				if(consigneeUpdate != null && consigneeVo != null){
					consigneeUpdate.selectConsignee(consigneeVo);
				}
				break;
		}
	}

}
