/*
 * Shows one housekeeping worker's details, fetched from the server by the id passed in the
 * launching intent, and lets the user book that worker. onCreate binds the views and then posts
 * the id; the success listener parses the reply with Gson into infoList and fills the views from
 * its first entry. Commit, call and company-detail clicks all read infoList, so they skip their
 * work until the detail reply has arrived. Committing needs a time chosen in the wheel popup and a
 * typed address; it disables the button and posts an order built from infoList plus the form
 * fields, and both the order listener and the shared error listener re-enable it.
 */
package com.beltario.user.housekeeeping.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beltario.user.R;
import com.beltario.user.address.bean.AddressDetail;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.housekeeeping.bean.PersonDetailBean;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyErrorHelper;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HousekeepingDetailActivity extends UserVolleyBaseActivity implements OnClickListener{
	/**
	 * Request code that onActivityResult matches before reading an AddressDetail from the returned
	 * intent.
	 */
	private static final int CHANGEADDRESSCODE = 1000;
	/**
	 * Read from the "personId" extra and sent as p_id both in the detail request and in the order
	 * body.
	 */
	private String personId;
	private TextView companyName;
	private TextView personName;
	private TextView age;
	private TextView place;
	private TextView workTime;
	private TextView hopeSalary;
	private TextView personDes;
	private TextView hopeData;
	private TextView address;
	private TextView houseClass;
	private EditText etRemark;
	/**
	 * Stays null until a detail reply with result "0" is parsed; only element 0 is ever read, and
	 * the null checks in onClick depend on this.
	 */
	private List<PersonDetailBean.PersonInfo> infoList;
	private ImageView imgCall;
	private ImageView imgBack;
	private ImageView imgItem;
	private EditText etEnterAddress;
	private RelativeLayout seletorSddress;
	private RelativeLayout seletorTime;
	private RelativeLayout enterCompanyDetail;
	private Button btCommit;
	/**
	 * Set VISIBLE only when the detail request succeeds.
	 */
	private ScrollView isShowView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_housekeeping_detail);
		// Must be read before getDataFromNet, because getCommtidata puts personId into the request
		// body.
		personId = getIntent().getStringExtra("personId");
		initView();
		// The request is asynchronous, so the views stay empty until CommitResponseListener runs.
		getDataFromNet();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		isShowView = (ScrollView) findViewById(R.id.sv_is_show);

		imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(this);
		imgCall = (ImageView) findViewById(R.id.img_call);
		imgCall.setOnClickListener(this);
		imgItem = (ImageView) findViewById(R.id.img_item);
		companyName = (TextView) findViewById(R.id.tv_company_name);
		personName = (TextView) findViewById(R.id.tv_name);
		age = (TextView) findViewById(R.id.tv_age);
		place = (TextView) findViewById(R.id.tv_place);
		workTime = (TextView) findViewById(R.id.tv_work_time);
		hopeSalary = (TextView) findViewById(R.id.tv_hope_price);
		personDes = (TextView) findViewById(R.id.tv_introduce);
		hopeData = (TextView) findViewById(R.id.tv_date);
		address = (TextView) findViewById(R.id.tv_hope_place);
		houseClass = (TextView) findViewById(R.id.tv_house_class);
		etRemark = (EditText) findViewById(R.id.et_remark);
		etEnterAddress = (EditText) findViewById(R.id.et_enter_address);
		btCommit = (Button) findViewById(R.id.bt_commit);
		btCommit.setOnClickListener(this);
		seletorSddress = (RelativeLayout) findViewById(R.id.rl_seletor_address);
		seletorSddress.setOnClickListener(this);
		seletorTime = (RelativeLayout) findViewById(R.id.rl_seletor_time);
		seletorTime.setOnClickListener(this);
		enterCompanyDetail = (RelativeLayout) findViewById(R.id.rl_enter_company_detail);
		enterCompanyDetail.setOnClickListener(this);
	}

	/**
	 * 从网络获取数据
	 */
	private void getDataFromNet() {
		// 拼接服务器的url，port。
		StringBuffer sbf = new StringBuffer();
		// URL is server address, ":", port, then the path; for host h and port 80 this gives
		// h:80/appInterface.php?m=houseservice&s=get_sver_info&version=3.0.
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=houseservice&s=get_sver_info&version=3.0");

		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				Request.Method.POST, sbf.toString(), getCommtidata(),
				CommitResponseListener(), errorListener());
		executeRequest(jsonRequest);
	}

	/**
	 * Body is just {"p_id": personId}; on any exception the method returns null rather than a
	 * partial object.
	 */
	private JSONObject getCommtidata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("p_id", personId);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;
	}

	private Listener<JSONObject> CommitResponseListener() {
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// Result "0" means success and "1" shows the server message; any other value
					// is ignored, and a missing key throws JSONException, which is only logged,
					// leaving the view hidden.
					if ("0".equals(jsonobject.getString("result"))) {
						isShowView.setVisibility(View.VISIBLE);
						Gson gson = new Gson();
						// The whole reply is mapped onto PersonDetailBean, and its list field
						// becomes infoList; initData then assumes at least one element.
						PersonDetailBean data = gson.fromJson(
								jsonobject.toString(), PersonDetailBean.class);
						infoList = data.list;
						initData();
					} else if ("1".equals(jsonobject.getString("result"))) {
						Toast.makeText(HousekeepingDetailActivity.this, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}
	/**
	 * 初始化数据
	 */
	protected void initData() {
		// Only the first entry is shown; age gets a "岁" suffix (30 becomes "30岁") and the
		// introduction gets a "介绍：" prefix.
		companyName.setText(infoList.get(0).company);
		personName.setText(infoList.get(0).name);
		age.setText(infoList.get(0).age+"岁");
		place.setText(infoList.get(0).place);
		workTime.setText(infoList.get(0).worktime);
		hopeSalary.setText(infoList.get(0).price);
		personDes.setText("介绍："+infoList.get(0).introduce);
		houseClass.setText(infoList.get(0).cat);
		PictureHelper.showPictureWithSquare(imgItem, infoList.get(0).pic);
		
	}
	
	/**
	 * 初始化滚轮时间
	 */
	public void initPopuptWindow(View v, final TextView tvTime){
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View timepickerview = layoutInflater.inflate(R.layout.timepicker, null); 
		ScreenInfo screenInfo = new ScreenInfo(this); 
		final WheelMain wheelMain = new WheelMain(timepickerview,true); 
		wheelMain.screenheight = screenInfo.getHeight(); 
		Time t=new Time(); 
		t.setToNow(); 
		int year = t.year; 
		// Time.month is zero-based (0 to 11) and is passed to initDateTimePicker unchanged.
		int month = t.month; 
		int day = t.monthDay; 
		int hour = t.hour; 
		int minute = t.minute;

		//创建弹出窗体
		final PopupWindow mPopupWindow = new PopupWindow(timepickerview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window to 0.4 while the popup is open; both the OK handler and
		// onDismiss set it back to 1.0.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		wheelMain.initDateTimePicker(year, month, day, hour, minute);
		Drawable draw = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		// A transparent background together with focusable and outside-touchable lets a tap
		// outside close the popup, which fires onDismiss and restores the alpha.
		mPopupWindow.setBackgroundDrawable(draw);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		mPopupWindow .showAtLocation(v, Gravity.CENTER, 0, 0);
		timepickerview .findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Writes the picked time into the given TextView; for the time selector this is
				// hopeData, which the commit check reads.
				tvTime.setText(wheelMain.getTime());
				mPopupWindow.dismiss();
				// dismiss() also fires onDismiss, so the alpha is reset twice, with the same
				// result.
				LayoutParams lp = getWindow().getAttributes();
	            lp.alpha = 1.0f;
	            getWindow().setAttributes(lp);
				
			}
		});
		
		mPopupWindow .setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				LayoutParams lp = getWindow().getAttributes();
	            lp.alpha = 1.0f;
	            getWindow().setAttributes(lp);
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.bt_commit:
			// The order body is built from infoList, so no order can be sent before the details
			// have loaded.
			if(infoList == null){
				break;
			}
			// Both the time text and the typed address must be non-empty; the address is taken
			// from etEnterAddress, not from the address TextView.
			if(!TextUtils.isEmpty(hopeData.getText().toString()) && !TextUtils.isEmpty(etEnterAddress.getText().toString())){
				// Blocks repeat submissions while the request is in flight; the order listener or
				// the error listener turns it back on.
				btCommit.setClickable(false);
				commitOrder();
			}else{
				Toast.makeText(this, "请选择服务时间和地址", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_call:
			if(infoList != null){
				// ACTION_DIAL opens the dialer with the worker's fixed phone number filled in; the
				// call itself is left to the user.
				Intent intent= new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+infoList.get(0).tel_fixed));  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case R.id.rl_enter_company_detail:
			// The intent is always created but only started once infoList exists, passing the
			// first entry's shop_id.
			Intent companyintent = new Intent(this, HouseCompanyActivity.class);
			if(infoList != null){
				companyintent.putExtra("shopId", infoList.get(0).shop_id);
				startActivity(companyintent);
			}
			break;
		case R.id.rl_seletor_time:
			initPopuptWindow(v, hopeData);
			// Closes the soft keyboard after the popup is shown.
			AbViewUtil.colseVirtualKeyboard(this);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
	    super.onActivityResult(requestCode, result, data);
	    // data is null when the returning activity sets no result; otherwise the label becomes
	    // area, a space, then address, so area "A" and address "B" give "A B".
	    if(requestCode == CHANGEADDRESSCODE && data !=null){
	    	AddressDetail addressData = (AddressDetail) data.getSerializableExtra("data");
	    	address.setText(addressData.area +" " + addressData.address);
	    }
	}
	
	private void commitOrder(){
		// 拼接服务器的url，port。
		StringBuffer sbf = new StringBuffer();
		// Same URL scheme as the detail request, but with the applyOrderInfo action.
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=houseservice&s=applyOrderInfo&version=3.0");
		
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				Request.Method.POST, sbf.toString(), getCommitOdrerdata(),
				 CommitOrderResponseListener(), errorListener());
		executeRequest(jsonRequest);
	}
	
	/**
	 * Merges the worker fields from infoList's first entry, personId and the form values; uname
	 * and consignee_mobile both come from Tools.getValue("registerMobile"), and consignee is sent
	 * as an empty string. Any exception returns null.
	 */
	private JSONObject getCommitOdrerdata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		
		try {
			jsonObject.put("uname", Tools.getValue("registerMobile"));
			jsonObject.put("shop_id", infoList.get(0).shop_id);
			jsonObject.put("shop_company", infoList.get(0).company);
			jsonObject.put("shop_phone", infoList.get(0).tel_fixed);
			jsonObject.put("p_id", personId);
			jsonObject.put("p_name", infoList.get(0).name);
			jsonObject.put("p_pic", infoList.get(0).pic);
			jsonObject.put("p_age", infoList.get(0).age);
			jsonObject.put("p_place",infoList.get(0).place);
			jsonObject.put("p_worktime", infoList.get(0).worktime);
			jsonObject.put("p_price", infoList.get(0).price);
			jsonObject.put("des", etRemark.getText().toString());
			jsonObject.put("p_catid", infoList.get(0).catid);
			jsonObject.put("p_cat",infoList.get(0).cat);
			jsonObject.put("service_time", hopeData.getText().toString());
			jsonObject.put("consignee_address", etEnterAddress.getText().toString());
			jsonObject.put("consignee", "");
			jsonObject.put("consignee_mobile", Tools.getValue("registerMobile"));
			
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;
	}
	
	private Listener<JSONObject> CommitOrderResponseListener() {
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				// The button is re-enabled before parsing, so it is usable again whatever the
				// result and even if parsing fails.
				btCommit.setClickable(true);
				try {
					if ("0".equals(jsonobject.getString("result"))) {
						Toast.makeText(HousekeepingDetailActivity.this, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
						// A successful order closes the screen after showing the server message.
						finish();
					} else if ("1".equals(jsonobject.getString("result"))) {
						Toast.makeText(HousekeepingDetailActivity.this, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}
	@Override
	protected ErrorListener errorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				btCommit.setClickable(true);
				String errorInfo = VolleyErrorHelper
						.getMessage(error, mContext);
				showErrortoast(errorInfo);
				dismissdialog();
			}
		};
	}
}
