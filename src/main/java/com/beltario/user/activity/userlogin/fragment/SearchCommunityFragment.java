/*
 * Shows a form for booking a delivery: a reason, goods, a count changed with plus and minus
 * buttons, and a valid time picked through the host activity. Pressing confirm runs checkedData,
 * which tests each field in turn. Only when every check passes does it POST the reason text as
 * "keyword" and log or toast the server's reply. deliveryNumber holds the count, and
 * changeBuyCount keeps it matched with the count text and the enabled state of the two buttons.
 * One shared instance is kept in a static field for reuse.
 */
package com.beltario.user.activity.userlogin.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.passport.PassportActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCommunityFragment extends UserVolleyBaseFragment implements View.OnClickListener {
	private TextView et_delivery_reason;// 配送理由
	private TextView et_delivery_goods;// 配送物品
	private TextView tv_delivery_number;// 配送数量
	private TextView tv_valid_time;//有效时间
	private Button btn_confirm;// 确定配送预约 
	/**
	 * Shared instance; getInstant creates it lazily and clearFragmentData drops it so the next
	 * getInstant call builds a new one.
	 */
	public static SearchCommunityFragment fragment;
	ImageView iv_add;
	ImageView iv_subtract;
	/** 最大购买量 */
	int maxNumber = Integer.MAX_VALUE;
	/**
	 * Current count, starting at 0; checkedData rejects any value of 0 or less.
	 */
	int deliveryNumber;
	private View view;
	private LayoutInflater inflater;
	
	public static SearchCommunityFragment getInstant() {
		if (fragment == null) {
			fragment = new SearchCommunityFragment();
		}
		return fragment;
	}

	public void clearFragmentData() {
		fragment=null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflated view is cached, so later calls skip inflation and reuse the same widgets
		// and listeners.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_goods_passport, null);
			initView();
			initData();
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			// Detaches the cached view from its old parent (with all siblings) so it can be
			// returned again without already having a parent.
			p.removeAllViewsInLayout();
		}
		return view;
	}
	public void initView() {
		et_delivery_reason = (TextView) view.findViewById(R.id.et_delivery_reason);
		et_delivery_goods = (TextView) view.findViewById(R.id.et_delivery_goods);
		tv_delivery_number = (TextView) view.findViewById(R.id.tv_delivery_number);
		tv_valid_time = (TextView) view.findViewById(R.id.tv_valid_time);
		btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		iv_add = (ImageView) view.findViewById(R.id.iv_add);
		iv_subtract = (ImageView) view.findViewById(R.id.iv_subtract);
		//设置点击事件
		btn_confirm.setOnClickListener(this);
		tv_valid_time.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_subtract.setOnClickListener(this);
		
	}
	
	public void initData() {
		tv_delivery_number.setText(String.valueOf(deliveryNumber));
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_valid_time://时间
					// The host must be a PassportActivity, or this cast throws; the popup is given
					// the time text view to work with.
					PassportActivity activity = (PassportActivity) getActivity();
	        		activity.initPopuptWindow(v, tv_valid_time);
					AbViewUtil.colseVirtualKeyboard(getActivity());
					break;
				case R.id.iv_add:
					changeBuyCount(deliveryNumber + 1);
					break;
				case R.id.iv_subtract:
					changeBuyCount(deliveryNumber - 1);
					break;
				case R.id.btn_confirm:
					// The reason text is what is sent as the search keyword.
					keywordSearch(et_delivery_reason.getText().toString());
					break;
			}
	}

	/**请求参数拼接*/
	public void keywordSearch(String keyword){
		// Sends nothing if any check fails; each failing check has already shown its own toast.
		if(checkedData()){
			String url = "http://10.20.100.183:8080/mobileInterface/visitor/visitorPass/savePass";
			executeRequest(new JsonObjectRequest(Method.POST,
					url,visitorPassData(keyword),searchListener(),
					errorListener()));
		}
	}

	/**拼接为json格式的参数*/
	public JSONObject visitorPassData(String keyword){
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("keyword",keyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**小区搜索成功返回界面*/
	private Response.Listener<JSONObject> searchListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// 处理返回
				if ("0".equals(jsonobject.optString("result"))) {
					Log.d("返回数据",jsonobject.toString());
				} else {
					ToastUtils.showToast(getActivity(), jsonobject.optString("message"));
				}
			}
		};
	}
	/**检查数据状态*/
	public boolean checkedData(){
		boolean flag = false;
		// Checks run in order and stop at the first failure, so only one toast appears: reason,
		// then goods, then count, then time.
		if(TextUtils.isEmpty(et_delivery_reason.getText().toString())){
			ToastUtils.showToast(getActivity(), R.string.delivery_reason);
		}else if(TextUtils.isEmpty(et_delivery_goods.getText().toString())){
			ToastUtils.showToast(getActivity(), R.string.delivery_goods);
		}else if(deliveryNumber <= 0){
			ToastUtils.showToast(getActivity(), R.string.delivery_number);
		}else if(checkValidTime(tv_valid_time.getText().toString())){
			flag = true;
		}
		return flag;
	}
	/**检查有效时间状态*/
	public boolean checkValidTime(String validtime){
		boolean flag = false;
		// A text that does not parse goes to the catch and returns false with no toast.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		try {
			Date date = dateFormat.parse(validtime);
			long diffDate = date.getTime() - new Date().getTime();
			//比较3天之内
			if(diffDate < 3 * 24 * 60 * 60 *1000){
				flag = true;
			}else if(diffDate > 3 * 24 * 60 * 60 *1000){
				ToastUtils.showToast(getActivity(), R.string.visitor_valid_time);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * 修改购买数量
	 * 
	 * @param number
	 *            变更的数量
	 */
	public void changeBuyCount(int number) {
		// The shown text is compared so the view is only rewritten when it differs.
		String numberStr = tv_delivery_number.getText().toString();
		// Example: count 1 and minus pressed gives changeBuyCount(0), so the count becomes 0 and
		// minus is disabled until plus is pressed again.
		if (number <= 0) {
			if (!"0".equals(numberStr)) {
				tv_delivery_number.setText(String.valueOf(0));
				deliveryNumber = 0;
			}
			iv_subtract.setEnabled(false);
		} else if (number >= maxNumber) {
			if (!String.valueOf(maxNumber).equals(numberStr)) {
				tv_delivery_number.setText(String.valueOf(0));
				deliveryNumber = 0;
			}
			// Reaching maxNumber disables the plus button.
			iv_add.setEnabled(false);
		} else {
			// Example: count 0 and plus pressed gives changeBuyCount(1), which stores 1, shows "1"
			// and enables both buttons.
			deliveryNumber = number;
			tv_delivery_number.setText(String.valueOf(number));
			iv_subtract.setEnabled(true);
			iv_add.setEnabled(true);
		}
	}
}
