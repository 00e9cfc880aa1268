/*
 * A top-up screen. The user types an amount, and a Volley POST sends it with the stored registered
 * mobile to the shop server's add_cash endpoint. postcheckAccountBalance builds the body when the
 * request is made, so it reads et_charge's text at the moment of the tap. On a reply with result
 * "0", chargeAccountBalanceListener stores the payment fields in this activity's fields and starts
 * ChargePayDemoActivity with them as extras. Any other result shows the server's message.
 */
package com.beltario.user.systemsetting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.pay.ChargePayDemoActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends UserVolleyBaseActivity{
	
	
	/**
	 * Public extra keys, so the receiving payment activity can read the values put under them.
	 */
	public static final String ORDER_NO ="orderNo";
	public static final String GOODS_NAME ="goodsName";
	public static final String GOODS_PRICE ="goodsPrice";
	public static final String GOODS_DETAILS = "goodsDetails";
	
	/**
	 * Each holds a field from the last successful reply, starting empty. They are overwritten on
	 * each successful reply.
	 */
	String subject = "";
	String seller_email = "";
	String partner = "";
	String return_url = "";
	String notify_url = "";
	String service = "";
	String body = "";
	String out_trade_no ="";
	String total_fee ="";
	EditText et_charge;
	Button btn_send;
	ImageView img_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		IniView();
	}
	private void IniView() {
		et_charge= (EditText)findViewById(R.id.et_charge);
		btn_send = (Button)findViewById(R.id.btn_send);
		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			finish();
				
			}
		});
		btn_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("1",1);
				Map<String,Object> map2 = new HashMap<String, Object>();
				map2.put("2", 2);
				
				// Every tap sends a new request with whatever amount text is present at that
				// moment.
				chargeAccountBalance();
				
			}
		});
		
		
	}
	
	public void chargeAccountBalance() {
    	// The address is the shop server URL, a colon, the port, and then the fixed add_cash path
    	// with its query.
    	String url = UrlConstants.getShopServerUrl()+ ":"
				+ UrlConstants.getShopServerPort() + "/interface/pay/?m=payment&s=add_cash";
    	Log.i("111111", url);
				// errorListener and executeRequest come from UserVolleyBaseActivity, which handles
				// failures and queues the request.
				JsonObjectRequest postRequest = new JsonObjectRequest(Method.POST, url,postcheckAccountBalance(), chargeAccountBalanceListener(),
						errorListener());
				executeRequest(postRequest);
				
	}
	private Listener<JSONObject> chargeAccountBalanceListener() {
        return new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
            	
    			try {
    				Log.i("11111", jsonobject + "");
    				// A reply without "result" is ignored without any feedback. Only the string
    				// "0" counts as success.
    				if ( jsonobject.has("result") ) {
    					if (jsonobject.getString("result").equals("0")) {
							
    						 // getString throws if any field is missing. The catch then only logs,
    						 // so no activity starts and some fields may already hold the new
    						 // values.
    						 out_trade_no = jsonobject.getString("out_trade_no");
    						 total_fee = jsonobject.getString("total_fee");
							 seller_email = jsonobject.getString("seller_email");
							 partner = jsonobject.getString("partner");
							 return_url = jsonobject.getString("return_url");
							 service = jsonobject.getString("service");
							 notify_url = jsonobject.getString("notify_url");
							 subject = jsonobject.getString("subject");
							 body = jsonobject.getString("body");
							
							 Intent it = new Intent(mContext, ChargePayDemoActivity.class);
							 it.putExtra(ORDER_NO, out_trade_no);
							 it.putExtra(GOODS_NAME, subject);
							 it.putExtra(GOODS_PRICE, total_fee);
							 it.putExtra(GOODS_DETAILS, body);
							 it.putExtra("notify_url", notify_url);
							 // partner is forwarded under the "extra_common_param" key rather than
							 // its own name.
							 it.putExtra("extra_common_param", partner);
							 startActivity(it); 			
							
						}else {
							ToastUtils.showToast(mContext, jsonobject.getString("message"));
						}
    				}
    				
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
            }
        };    
    }

    
    /**
     * Builds a body like {"controll":"add_cash","user":"<mobile>","amount":"<text>"}. The amount
     * is sent as the raw text, and if any put throws, null is returned instead of a partial body.
     */
    public JSONObject postcheckAccountBalance() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        
        try {
        	
        	jsonObject.put("controll", "add_cash");
        	// Appending "" turns the value into a String; a null from getValue would become
        	// "null".
        	jsonObject.put("user", Tools.getValue("registerMobile")+"");
        	jsonObject.put("amount", et_charge.getText().toString());
        	Log.i("111111", jsonObject+"");
        } catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
 
		return jsonObject;
    }
    /**
     * Merges the given maps into one JSON object, with later maps overwriting keys from earlier
     * ones. For example, {"1":1} and {"2":2} give {"1":1,"2":2}, though key order is not
     * guaranteed. A put that throws is logged and that entry is skipped.
     */
    public String test(Map<String,Object>...map){
      
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        
        for (Map<String, Object> map1 : map) {
        	for(Entry<String, Object> entry:map1.entrySet()){
            	Object key = entry.getKey();
            	Object val = entry.getValue();
            	try {
					jsonObject.put(key.toString(), val);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
            }
		}
        
        Log.i("1111", jsonObject+"");

        return jsonObject.toString();
        
    }
}
