/*
 * Binds a list of EvaluateVo reviews to rows of item_evaluate for a ListView: getCount sizes the
 * list, and getView fills a recycled or freshly inflated row from the review at that position
 * through a ViewHolder cached in the row's tag. The list is held by reference and can be swapped
 * with setEvaluateList, after which the caller must call notifyDataSetChanged for the rows to
 * redraw.
 */
package com.beltario.user.fastdelivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.fastdelivery.vo.EvaluateVo;
import com.beltario.user.util.PictureHelper;

import java.util.List;

public class EvaluateAdapter extends BaseAdapter{
	Context mContext;
	List<EvaluateVo> evaluateList;
	LayoutInflater layoutInflater;

	public EvaluateAdapter(Context context,
			List<EvaluateVo> evaluateList) {
		super();
		this.mContext = context;
		this.evaluateList = evaluateList;
		layoutInflater=LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built and attached before any
		// data has arrived.
		return null==evaluateList?0:evaluateList.size();
	}

	@Override
	public EvaluateVo getItem(int position) {
		return evaluateList.get(position);
	}

	public List<EvaluateVo> getEvaluateList() {
		return evaluateList;
	}

	public void setEvaluateList(List<EvaluateVo> evaluateList) {
		// Only the reference changes here; no redraw is triggered.
		this.evaluateList = evaluateList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up once per inflated row and kept in the tag, so recycled rows
		// skip findViewById.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.item_evaluate, null);
			viewHolder.ivEvalManHead=(ImageView)convertView.findViewById(R.id.iv_eval_man_head);
			viewHolder.tvEvalManName=(TextView)convertView.findViewById(R.id.tv_eval_man_name);
			viewHolder.tvEvalContent=(TextView)convertView.findViewById(R.id.tv_eval_content);
			viewHolder.tvEvalTimeAndSpec=(TextView)convertView.findViewById(R.id.tv_time_and_spec);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		EvaluateVo evaluateVo=evaluateList.get(position);
		PictureHelper.showPictureWithSquare(viewHolder.ivEvalManHead, evaluateVo.getEvalManHead());
		viewHolder.tvEvalManName.setText(evaluateVo.getEvalManName());
		viewHolder.tvEvalContent.setText(evaluateVo.getEvalContent());
		// Time and spec text share one line, separated by a single full-width space.
		viewHolder.tvEvalTimeAndSpec.setText(evaluateVo.getEvalTime()+"　"+evaluateVo.getEvalSpecContent());
		return convertView;
	}

	
	class ViewHolder{
		ImageView ivEvalManHead;//评论人头像
		TextView tvEvalManName;//评论人姓名
		TextView tvEvalContent;//鉴定内容
		TextView tvEvalTimeAndSpec;//评论时间和商品and变量
	}
}
