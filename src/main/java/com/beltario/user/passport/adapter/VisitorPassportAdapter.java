/*
 * Binds a list of visitor pass records to list rows and sends taps on a row's share button to a
 * callback. The list and callback come in through the constructor or setters. For each position,
 * getView reuses the row's cached ViewHolder when it can, then fills in the title, code image,
 * name, head count, validity time, status and property. The share button is shown and wired only
 * when the status is "0". onClick gets the record back from the tapped view's tag and passes it to
 * the callback if one is set.
 */
package com.beltario.user.passport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.passport.vo.VisitorPassportVo;
import com.beltario.user.util.PictureHelper;

import java.util.List;

public class VisitorPassportAdapter extends BaseAdapter implements View.OnClickListener{
	
	LayoutInflater inflater;
	/**
	 * Backing list of records; when it is null getCount reports 0, so no rows are requested.
	 */
	List<VisitorPassportVo> visitorPassportVos;
	public List<VisitorPassportVo> getVisitorPassportVos() {
		return visitorPassportVos;
	}

	/**
	 * Only swaps the reference; the caller still has to call notifyDataSetChanged for the list
	 * view to redraw with the new data.
	 */
	public void setVisitorPassportVos(List<VisitorPassportVo> visitorPassportVos) {
		this.visitorPassportVos = visitorPassportVos;
	}

	Context mContext;
	
	public IVisitorPassportCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(IVisitorPassportCallBack callBack) {
		this.callBack = callBack;
	}

	public VisitorPassportAdapter(Context mContext,List<VisitorPassportVo> visitorPassportVos) {
		this.mContext = mContext;
	    this.visitorPassportVos=visitorPassportVos;
	}
	@Override
	public int getCount() {
		// Null-safe count: a null list gives an empty list view instead of an exception.
		return visitorPassportVos==null?0:visitorPassportVos.size();
	}

	@Override
	public VisitorPassportVo getItem(int position) {
		return visitorPassportVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow the row order, not the record.
		return position;
	}
	/**
	 * Receives share requests; until setCallBack is called it stays null and onClick ignores share
	 * taps.
	 */
	IVisitorPassportCallBack callBack;
	
	public interface IVisitorPassportCallBack{
		//分享通行证
		public void ShareVisitorPassport(VisitorPassportVo vo);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up only when a fresh row is inflated; a recycled row gets its
		// holder back from the view tag, which saves repeated findViewById calls.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_visitor_passport,null);
			viewHolder.tv_visitor_title=(TextView) convertView.findViewById(R.id.tv_visitor_title);
			viewHolder.iv_twodimension_code=(ImageView) convertView.findViewById(R.id.iv_twodimension_code);
			viewHolder.tv_visitor_share=(TextView) convertView.findViewById(R.id.tv_visitor_share);
			viewHolder.tv_visitor_name=(TextView) convertView.findViewById(R.id.tv_visitor_name);
			viewHolder.tv_visitor_number=(TextView) convertView.findViewById(R.id.tv_visitor_number);
			viewHolder.tv_visitor_valid_time=(TextView) convertView.findViewById(R.id.tv_visitor_valid_time);
			viewHolder.tv_passport_status=(TextView) convertView.findViewById(R.id.tv_passport_status);
			
			viewHolder.tv_visitor_tenement=(TextView) convertView.findViewById(R.id.tv_visitor_tenement);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		VisitorPassportVo visitorPassportVo = visitorPassportVos.get(position);
		viewHolder.tv_visitor_title.setText("访客通行证");
		PictureHelper.showPictureWithSquare(viewHolder.iv_twodimension_code,
				visitorPassportVo.getTwodimensionCode());
		viewHolder.tv_visitor_name.setText(visitorPassportVo.getVisitorName());
		viewHolder.tv_visitor_number.setText("人数: "+visitorPassportVo.getVisitorNumber());
		viewHolder.tv_visitor_valid_time.setText(visitorPassportVo.getVisitorValidTime());
		// Only the text "0" counts as effective; any other value, including null, shows the
		// expired label and hides the share button.
		if("0".equals(visitorPassportVo.getPassportStatus())){
			viewHolder.tv_passport_status.setText("已生效");
			viewHolder.tv_visitor_share.setVisibility(View.VISIBLE);
			// The adapter is the single click listener for every row, and the record stored in the
			// button's tag tells onClick which pass to share.
			viewHolder.tv_visitor_share.setOnClickListener(this);
			viewHolder.tv_visitor_share.setTag(visitorPassportVo);
		}else {
			viewHolder.tv_passport_status.setText("已失效");
			viewHolder.tv_visitor_share.setVisibility(View.GONE);
		}
		// A null property value is passed straight to setText; nothing here substitutes a default.
		viewHolder.tv_visitor_tenement.setText(visitorPassportVo.getVisitorTenement());
		return convertView;
	}
	@Override
	public void onClick(View v) {
		VisitorPassportVo visitorPassportVo = null;
		// The instanceof test also rejects a null tag, so visitorPassportVo stays null for views
		// that carry no record.
		if(v.getTag()!=null&&v.getTag() instanceof VisitorPassportVo){
			visitorPassportVo = (VisitorPassportVo) v.getTag();
		}
		// Dispatches on the view id; only the share button has a case, and other ids fall through
		// to default and do nothing.
		switch (v.getId()) {
		case R.id.tv_visitor_share:
			if(visitorPassportVo!=null&&callBack!=null){
				callBack.ShareVisitorPassport(visitorPassportVo);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Per-row cache of child views, stored in the row's tag so that getView can rebind recycled
	 * rows without lookups.
	 */
	class ViewHolder{
		 TextView tv_visitor_title,tv_visitor_share,tv_visitor_name,tv_visitor_number,tv_visitor_valid_time,tv_visitor_status,tv_passport_status,tv_visitor_tenement;
		 ImageView iv_twodimension_code;
	}
}
