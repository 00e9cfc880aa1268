/*
 * Withdrawal application screen. It loads the user's wallet data, shows the bank card marked as
 * selected and validates the amount and identity fields. It then passes the amount, user id and
 * card to DrawmoneyTwoActivity. The wallet reply also saves the user id under "shopUserId", which
 * BankCardBindActivity sends when binding a card. The card can be swapped through
 * SelectBankCardActivity, and a result code of 88888 from a later screen is passed on to this
 * screen's caller.
 */
package com.beltario.user.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.wallet.vo.BankCardVo;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转出申请
 * 
 */
public class DrawmoneyApplyActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	ImageView iv_back_logo;

	EditText et_pay_amount;
	EditText et_real_name;
	EditText et_idcard_no;
	TextView tv_bank_name;
	TextView tv_bank_card_type;
	TextView tv_bank_card_no;
	Button btn_confirm;
	LinearLayout ll_bank_info;
	
	BankCardVo bankCardVo;
	
	String payPwd = "";
	/**
	 * Identity values returned by the wallet query; when non-empty, the name and id number typed
	 * by the user must match them exactly.
	 */
	String relaName;//真实姓名
	String idCardNo;//身份证号码
	String userId; //用户id
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawmoney_apply);
		initView();
		initData();
	}

	/** 初始化view */
	public void initView() {
		et_pay_amount  = (EditText) findViewById(R.id.et_pay_amount);
		et_real_name   = (EditText) findViewById(R.id.et_real_name);
		et_idcard_no   = (EditText) findViewById(R.id.et_idcard_no);
		tv_bank_name   = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_card_type = (TextView) findViewById(R.id.tv_bank_card_type);
		tv_bank_card_no   = (TextView) findViewById(R.id.tv_bank_card_no);
		iv_back_logo      = (ImageView) findViewById(R.id.iv_back_logo);//银行卡图标
		btn_confirm       = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		findViewById(R.id.ll_bank_info).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);

	}
	
	/** 初始化数据 */
	public void initData(){
		loadBankList();
	}
	
	
	public void submitDrawmoneyAppy(){
		
	}
	
	/**
	 * 获取银行卡列表
	 */
	public void loadBankList(){
		
		String URL = UrlConstants.getPropertyPrefixAndPortUrl()+"/mobileInterface/user/mywallet/searchRsp";
		Log.i("111111",URL);
		// The request body comes from postTransactDetails and the reply is handled by
		// loadBankListListener.
		executeRequest(new JsonObjectRequest(Request.Method.POST,URL, postTransactDetails(),loadBankListListener(), errorListener()));
	}

	//设置提交数据
	public JSONObject postTransactDetails(){
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try{
			jsonObject.put("mobileNum",Tools.getValue("registerMobile"));
		}catch(Exception ex){
			ex.printStackTrace();
			// On any failure the method returns null rather than a partly filled object.
			jsonObject=null;
		}
		return jsonObject;
	}
	
	private Response.Listener<JSONObject> loadBankListListener(){
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				Log.d("返回信息", jsonobject.toString());
				try{
					if("0".equals(jsonobject.optString("result"))){
						
						relaName  = jsonobject.optString("userName");
						idCardNo  = jsonobject.optString("identity");
						userId    = jsonobject.optString("userId");
						
						// Stored so BankCardBindActivity can send it as "userid" in its bind
						// request.
						Tools.putValue("shopUserId", userId);
						
						JSONArray array = jsonobject.optJSONArray("bankLists");
						
						// Each card with isSelected "1" replaces bankCardVo, so the last such card
						// wins. When none is marked, bankCardVo keeps its earlier value. A missing
						// "bankLists" array or any other exception is caught below and only
						// printed.
						for (int i = 0; i < array.length(); i++) {

							JSONObject obj = array.optJSONObject(i);
	
							if("1".equals(obj.optString("isSelected"))){
								bankCardVo = new BankCardVo();
								bankCardVo.setBankCardId(obj.optString("id"));
								bankCardVo.setBankName(obj.optString("bank"));
								bankCardVo.setBankCardName(obj.optString("cardname"));
								bankCardVo.setBankCardNo(obj.optString("cardno"));
								bankCardVo.setIsSelected(obj.optString("isSelectedf"));
							}
						}
						refreshBankCardUI();
					}else{
						ToastUtils.showToast(mContext, jsonobject.optString("message"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
	}
	
	/** 刷新银行卡界面 */
	public void refreshBankCardUI(){
		tv_bank_name.setText(bankCardVo.getBankName());
		tv_bank_card_type.setText("银行卡");
		tv_bank_card_no.setText(bankCardVo.getBankCardNo());
	}
	
	public boolean checkedData(){
		boolean isCanSubmit = false; 
		
		// The account total comes from the launching intent with thousands separators removed,
		// e.g. "1,234.50" becomes "1234.50" so Float.parseFloat accepts it.
		String totalMoney = getIntent().getStringExtra("totalMoney").replaceAll(",", "");
		
		if(AbStrUtil.isEmpty(et_pay_amount.getText().toString())){
			ToastUtils.showToast(mContext, "请输入转出金额");
		}else if(!isAmount(et_pay_amount.getText().toString())){
			ToastUtils.showToast(mContext, "请输入转出金额");
		}else if(Float.parseFloat(et_pay_amount.getText().toString()) > Float.parseFloat(totalMoney)){
			ToastUtils.showToast(mContext, "转出金额不能大于账户总额");
		}else if(AbStrUtil.isEmpty(et_real_name.getText().toString())){
			ToastUtils.showToast(mContext, "请输入您的姓名");
		}else if(AbStrUtil.isEmpty(et_idcard_no.getText().toString())){
			ToastUtils.showToast(mContext, "请输入您的身份证号码");
		}else if(!AbStrUtil.isEmpty(relaName)&&!relaName.equals(et_real_name.getText().toString())){
			ToastUtils.showToast(mContext, "姓名与你第一次输入的身份证信息不一致");
		}else if(!AbStrUtil.isEmpty(idCardNo)&&!idCardNo.equals(et_idcard_no.getText().toString())){
			ToastUtils.showToast(mContext, "身份证号码与你第一次输入的身份证信息不一致");
		}else if(bankCardVo == null){
			ToastUtils.showToast(mContext, "请选择转出银行");
		}else{
			isCanSubmit = true;
		}
		
		return isCanSubmit;
	}
	
	/**
	 * Accepts anything Float.parseFloat accepts, so signed and exponent forms such as "-1" or
	 * "1e2" also pass.
	 */
	private boolean isAmount(String s){
		try{
			Float.parseFloat(s);
			return true;
		}catch(NumberFormatException e){
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.ll_bank_info:
			Intent selectIntent=new Intent(this, SelectBankCardActivity.class);
			// The chosen card comes back through onActivityResult with RESULT_OK under the
			// "bankCardVo" extra.
			startActivityForResult(selectIntent, 1001);
			break;
		case R.id.btn_confirm: // 提交
			
			if(checkedData()){
				
				MobclickAgent.onEvent(mContext, "myWalletDrawing");  //钱包-提现
				MobclickAgent.onEvent(mContext, "drawing");			 //提现操作
				
				// Request code 1009 sends the withdrawal to the next step; its result code decides
				// in onActivityResult whether this screen closes.
				Intent intent = new Intent(this, DrawmoneyTwoActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("drawmoneySum", et_pay_amount.getText().toString());//提现金额
				intent.putExtra("bankCardVo", bankCardVo);
				startActivityForResult(intent, 1009);
			}
		
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 88888 from the next step is passed up to this screen's caller and the screen finishes;
		// it never equals RESULT_OK, so the branch below is skipped.
		if(resultCode==88888){
			setResult(88888);
			finish();
		}
		
		// The request code is not checked, so a RESULT_OK from either the card picker or the next
		// step replaces the card and redraws it.
		if(resultCode==Activity.RESULT_OK){
			bankCardVo = (BankCardVo) data.getSerializableExtra("bankCardVo");
			
			refreshBankCardUI();
		}
	}
}
