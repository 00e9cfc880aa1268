/*
 * Runs the withdrawal confirmation screen: it shows the amount and bank card passed in the
 * launching Intent, sends a withdrawal SMS code, then asks for a pay password in a dialog before
 * posting the withdrawal. The SMS reply must store a non-empty uniqueid before the confirm button
 * opens the password dialog. The dialog's confirm button then triggers confirmDrawmoney, which
 * sends the SMS code, uniqueid, amount, password and card id together. MyRunnable, driven by the
 * shared handler, counts down the resend button and is cut short by failure replies through its
 * mReset flag.
 */
package com.beltario.user.wallet.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.wallet.vo.BankCardVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现页面
 */
public class DrawmoneyTwoActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key under which the launching screen passes the withdrawal amount as a string.
	 */
	public static final String DRAWMONEY_SUM= "drawmoneySum";
	public static final int DRAWMONEY_APPLY_SUCCESS = 88888;
	String userId;
	String drawmonySum;//提现金额
	TextView tv_drawmoney_sum;//提现金额
	TextView tv_drawmoney_bank;//提现到的银行
	TextView tv_bank_address;//银行地址
	TextView tv_bank_branch;//银行支行
	TextView tv_phone;//手机号
	TextView tv_bank_card_no;//银行卡号
	/**
	 * Read from the "bankCardVo" Serializable extra; refreshUI and confirmDrawmoney dereference
	 * it, so the caller must always supply it.
	 */
	BankCardVo bankCardVo;
	EditText et_sms;//验证码
	Button btn_send_sms;
	/**
	 * Empty until a successful SMS reply stores the server's uniqueid; the confirm button refuses
	 * to continue while it is empty.
	 */
	String uniqueid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_drawmoney_two);
		initViewAndEvent();
		initData();
	}
	
    protected void initViewAndEvent() {
		findViewById(R.id.img_back).setOnClickListener(this);
		et_sms = (EditText) findViewById(R.id.et_sms);
		tv_drawmoney_sum = (TextView) findViewById(R.id.tv_drawmoney_sum);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		btn_send_sms = (Button) findViewById(R.id.btn_send_sms);
		btn_send_sms.setOnClickListener(this);
		tv_drawmoney_sum = (TextView) findViewById(R.id.tv_drawmoney_sum);
		tv_drawmoney_bank = (TextView) findViewById(R.id.tv_drawmoney_bank);
		tv_bank_address = (TextView) findViewById(R.id.tv_bank_address);
		tv_bank_branch = (TextView) findViewById(R.id.tv_bank_branch);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_bank_card_no = (TextView) findViewById(R.id.tv_bank_card_no);
	}
    protected void initData() {
		// The amount is kept as the raw string from the Intent and is sent unchanged as "amount"
		// in the withdrawal request.
		drawmonySum = getIntent().getStringExtra(DrawmoneyTwoActivity.DRAWMONEY_SUM);
		userId = getIntent().getStringExtra("userId");
		tv_drawmoney_sum.setText(String.valueOf(drawmonySum));
		bankCardVo = (BankCardVo) getIntent().getSerializableExtra("bankCardVo");
		refreshUI();
	}
	/**
	 * 刷新页面
	*/
	public void refreshUI() {
		tv_drawmoney_bank.setText(bankCardVo.getBankName());
		tv_bank_address.setText(bankCardVo.getBankAddress());
		tv_bank_branch.setText(bankCardVo.getBankBranch());
		tv_bank_card_no.setText(bankCardVo.getBankCardNo());
		// An 11-character number keeps its first 3 and last 4 characters around four asterisks,
		// e.g. "12345678901" becomes "123****8901"; any other length is shown unmasked.
		String phone = Tools.getValue("registerMobile");
		if (phone.length() == 11) {
			StringBuffer str = new StringBuffer();
			str.append(phone.substring(0, 3));
			str.append("****");
			str.append(phone.substring(7));
			tv_phone.setText(str.toString());
		} else {
			tv_phone.setText(phone);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_sms:
			// The countdown starts at once with zero delay, before the SMS reply arrives; a
			// failure reply or network error later sets mReset to stop it on the next tick.
			sendSMS(Tools.getValue("registerMobile"));
			handler.postDelayed(mRunnable, 0);
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_confirm:
			// uniqueid is set only by an SMS reply whose result is "0", so this also blocks
			// confirming after a failed send.
			if(TextUtils.isEmpty(uniqueid)) {
				ToastUtils.showToast(this, "短信验证码未发送!");
	    		return;
			}
			if(TextUtils.isEmpty(et_sms.getText().toString())) {
	    		ToastUtils.showToast(this, "请输入验证码");
	    		return;
	    	}
			// The first argument becomes the dialog confirm button's tag; the amount is shown with
			// the currency suffix.
			showPropertyDialog("", "请输入支付密码", drawmonySum + "元");
			break;
		// This activity is also the click listener for the dialog's buttons, which
		// showPropertyDialog attaches each time it is shown.
		case R.id.btn_msg_cancel:
			if (propertyDialog != null) {
				propertyDialog.dismiss();
			}
			break;
		case R.id.btn_msg_confirm:
			if (propertyDialog != null) {
				propertyDialog.dismiss();
			}
			// Runs only from the dialog, so et_drawmoney_pwd has already been assigned by
			// showPropertyDialog when the password is read.
			confirmDrawmoney();
			break;
		default:
			break;
		}
	}
	/**
	 * 发送短信请求
	*/
	public void sendSMS(String mobile) {
		String URL = UrlConstants.getShopPrefixAndPortUrl() + "/phoneverify.php";
		JSONObjectUtil param = new JSONObjectUtil();
		// A JSONException is only printed, and the request is still sent with whatever fields were
		// put before it.
		try {
			param.put("mobile", mobile);
			param.put("act", "pay");
			param.put("action", "withdraw");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("请求条件", "URL:"+URL+",param:"+param.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, 
		        URL, param, sendSMSSuccessListener(), errorListener());
		executeRequest(jsonObjectRequest);
	}
	/**
	 * 发送短信回调
	*/
	public Response.Listener<JSONObject> sendSMSSuccessListener() {
	    return new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
	        	dismissdialog();
	        	// Any result other than "0" leaves uniqueid unchanged and re-enables the send
	        	// button; the server message is shown in both cases.
	        	if ("0".equals(response.optString("result"))) {
	        		uniqueid=response.optString("uniqueid");
				}else{
					mRunnable.mReset = true;
				}
	        	ToastUtils.showToast(DrawmoneyTwoActivity.this,response.optString("message"));
	        }
	    };
	}
	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showToast(mContext,"服务器繁忙，请稍后再试！");
				mRunnable.mReset = true;
				dismissdialog();
			}
		};
	}
	/**
	 * 确认提现请求
	*/
	public void confirmDrawmoney() {
		String URL = UrlConstants.getShopPrefixAndPortUrl() + "/interface/pay/?m=payment&s=withdraw";
		JSONObjectUtil param = new JSONObjectUtil();
		try {
			param.put("controll","pay");
			param.put("action","withdraw");
			param.put("userid",userId);
			param.put("checkcode",et_sms.getText().toString());
			param.put("amount",drawmonySum);
			param.put("uniqueid",uniqueid);
			// The password is read from the dialog field, which showPropertyDialog clears every
			// time the dialog opens.
			param.put("pay_pass",et_drawmoney_pwd.getText().toString());
			param.put("card_id",bankCardVo.getBankCardId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("请求条件", "URL:"+URL);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, 
		        URL, param, successListener(), errorListener());
		executeRequest(jsonObjectRequest);
	}
	/**
	 * 确认提现回调
	*/
	public Response.Listener<JSONObject> successListener() {
	    return new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
	        	dismissdialog();
	        	Log.d("返回结果", response.toString());
	        	if ("0".equals(response.optString("result"))) {
	        		// The caller receives DRAWMONEY_APPLY_SUCCESS only on result "0", and the success
	        		// page opens. Any other result keeps this screen open and shows the server message.
	        		startActivity(new Intent(DrawmoneyTwoActivity.this, ShopDrawmoneyThreeActivity.class));
	        		setResult(DrawmoneyTwoActivity.DRAWMONEY_APPLY_SUCCESS);
					finish();
				}else{
					ToastUtils.showToast(DrawmoneyTwoActivity.this,response.optString("message"));
				}
	        }
	    };
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 999999 result from an activity started from here is passed on to this screen's caller
        // with the same data, and this screen closes.
        if(resultCode==999999){
			setResult(999999, data);
			this.finish();
		}
    }
	/**
	 * One shared countdown instance; the SMS listeners set its mReset flag directly.
	 */
	MyRunnable mRunnable = new MyRunnable();
	Handler handler = new Handler();
	Dialog propertyDialog;
	EditText et_drawmoney_pwd;
    /**
     * 显示属性信息弹出框
     */
    public void showPropertyDialog(String autoStatus, String title, String content) {
        // The dialog width is the screen width minus 80 dp; e.g. if 80 dp is 240 px on a 1080 px
        // wide screen, the dialog is 840 px wide.
        int pixc = AbViewUtil.dip2px(this, 80);
        int[] wh = AbViewUtil.getDeviceWH(this);
        int width = wh[0] - pixc;
        // The dialog and its view are built only once and reused; later calls only refill the
        // texts and the password field.
        if (propertyDialog == null) {
            LayoutInflater factory = LayoutInflater.from(this);
            View myView = factory.inflate(R.layout.dialog_meg_confirm, null);
            propertyDialog = new Dialog(this, R.style.loading_dialog);
            propertyDialog.setCancelable(true);
            propertyDialog.setCanceledOnTouchOutside(false);
            ViewGroup.LayoutParams params = myView.getLayoutParams();
            if (params != null) {
                params.width = width;
            }
            ViewGroup.LayoutParams layoutParams=params;
            // LayoutParams are chosen to match the inflated root's type, with the computed width
            // and full parent height; otherwise the inflated params are kept.
            if (myView instanceof LinearLayout) {
                layoutParams=new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            }else if (myView instanceof RelativeLayout) {
                layoutParams=new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
            } else if (myView instanceof android.widget.TableLayout) {
                layoutParams=new android.widget.TableLayout.LayoutParams(width, android.widget.TableLayout.LayoutParams.MATCH_PARENT);
            }else if (myView instanceof ViewGroup) {
                layoutParams=new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            propertyDialog.setContentView(myView, layoutParams);
        }

        TextView titleTxt = (TextView) propertyDialog.findViewById(R.id.tv_msg_title);
        TextView msgTxt = (TextView) propertyDialog.findViewById(R.id.tv_msg_content);
        et_drawmoney_pwd = (EditText) propertyDialog.findViewById(R.id.et_msg_content);
        // Clearing the field each time stops an earlier password from being resent when the dialog
        // is reopened.
        et_drawmoney_pwd.setText("");
        et_drawmoney_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_drawmoney_pwd.setVisibility(View.VISIBLE);
        Button btn_cancel = (Button) propertyDialog.findViewById(R.id.btn_msg_cancel);

        titleTxt.setText(title);
        msgTxt.setText(content);
        Button btn_confirm = (Button) propertyDialog.findViewById(R.id.btn_msg_confirm);
        titleTxt.setText(title);
        msgTxt.setText(content);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_confirm.setTag(autoStatus);
        // Calling show only when hidden lets the method refresh an already open dialog.
        if (!propertyDialog.isShowing()) {
            propertyDialog.show();
        }
    }
    /**
	 * 关闭属性弹出框
	 */
	public void closePropertyDialog() {
		if (propertyDialog != null && propertyDialog.isShowing()) {
			propertyDialog.dismiss();
		}
	}
	/**
	 * Each run either counts down one second or resets the send button, so one chain of posted
	 * runs drives the whole countdown.
	 */
	public class MyRunnable implements Runnable {
		public boolean mReset = false;
		int time = 60;

		@Override
		public void run() {
			// Reset runs when the count hits zero or a failure set mReset; it clears the flag,
			// re-enables the button and restores 60 for the next send.
			if (time == 0 || mReset) {
				mReset = false;
				btn_send_sms.setEnabled(true);
				btn_send_sms.setText("重新发送");
				handler.removeCallbacks(mRunnable);
				time = 60;
			} else {
				// Starting from 60, the first tick shows 59, and after 60 one-second ticks time
				// reaches 0 so the following run resets.
				time--;
				btn_send_sms.setEnabled(false);
				StringBuffer buffer = new StringBuffer();
				buffer.append("发送中(");
				buffer.append(time);
				buffer.append(")");
				btn_send_sms.setText(buffer.toString());
				handler.postDelayed(this, 1000);
			}
		}
	}
}
