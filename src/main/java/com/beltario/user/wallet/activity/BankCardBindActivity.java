/*
 * Screen that collects bank card details and an opening-branch province, city and district, then
 * posts a card-binding request. onCreate wires the views, and initData asks the district endpoint
 * for the top-level area list. Each area response goes into the province, city or district array
 * according to clickTag, the level the user last opened. Picking an item in the shared picker
 * dialog stores its name as the view text and its id as the view tag. It then requests that item's
 * child areas and clears the lower levels. bindBankCard validates with checkData, sends the ids
 * from the tags, and on success returns RESULT_OK to the caller.
 */
package com.beltario.user.wallet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.adapter.SelectAreaAdapter;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.wallet.vo.AreaVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardBindActivity extends UserVolleyBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	
	/**
	 * Each area TextView shows the chosen name as its text and keeps the chosen id as its tag;
	 * bindBankCard reads the ids back from the tags.
	 */
	TextView tv_open_account_province;
	TextView tv_open_account_city;
	TextView tv_open_account_district;
	EditText et_branch_bank;

	
	EditText et_bank_card_no;        //银行卡号
	EditText et_confirm_bank_card_no;//再次输入银行卡号
	EditText et_branch_bank_addr;	 //开户行地址
	EditText et_drawmoney_bank;		 //转出行名称
	EditText et_bank_card_name;      //开户名
	
	/**
	 * Raw "district" arrays from the area endpoint, one per level; the area listener decides which
	 * one a response fills, and onItemClick sets lower levels to null when a parent changes.
	 */
	JSONArray areaProvinceList;
	JSONArray areaCityList;
	JSONArray areaDistrictList;
	
	/**
	 * Created on the first showAreaDialog call and reused for all three levels, so only one dialog
	 * and one adapter ever exist per screen.
	 */
	SelectAreaAdapter areaAdapter;
	Dialog areaDialog;
	
	public static final String BANK_CARD_VO = "bankCardVo";
	
	public static final String SHOW_PROVINCE = "province";
	public static final String SHOW_CITY = "city";
	public static final String SHOW_DISTRICT = "district";
	
	/**
	 * Level whose picker was opened last; it stays null until the first tap, which is how the
	 * initial response is routed to the province list.
	 */
	public String clickTag;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_bank_card_bind);
        initViewAndEvent();
        initData();
        
    }

    /**
     * 初始化View
     */
    protected void initViewAndEvent() {
    	findViewById(R.id.img_back).setOnClickListener(this);
    	findViewById(R.id.tv_confirm).setOnClickListener(this);

    	et_drawmoney_bank = (EditText) findViewById(R.id.et_drawmoney_bank);
    	et_bank_card_name = (EditText) findViewById(R.id.et_bank_card_name);
    	et_bank_card_no = (EditText) findViewById(R.id.et_bank_card_no);
    	et_confirm_bank_card_no = (EditText) findViewById(R.id.et_confirm_bank_card_no);

    	tv_open_account_province = (TextView) findViewById(R.id.tv_open_account_province);
    	tv_open_account_city = (TextView) findViewById(R.id.tv_open_account_city);
    	tv_open_account_district = (TextView) findViewById(R.id.tv_open_account_district);
    	
    	et_branch_bank = (EditText) findViewById(R.id.et_branch_bank);
    	et_branch_bank_addr = (EditText) findViewById(R.id.et_branch_bank_addr);
    	tv_open_account_city.setOnClickListener(this);
    	tv_open_account_district.setOnClickListener(this);
    	tv_open_account_province.setOnClickListener(this);
    }
    
    /**
     * Starting with empty arrays rather than null lets the length checks in the listener and in
     * checkData run before any data arrives; the empty area id fetches the list that becomes the
     * province list.
     */
    protected void initData() {
    	areaDistrictList = new JSONArray();
    	areaCityList = new JSONArray();
    	areaProvinceList = new JSONArray();
    	getAreaList("", "");
    }
    
    /**
     * 获取地区接口
     */
    public void getAreaList(String areaId,String flag){

        // Posts areaid and controll to the district endpoint; the reply is handled by
        // sendSMSSuccessListener, and the flag argument is not sent.
        String URL = UrlConstants.getShopPrefixAndPortUrl() + "/apkInterface.php?m=shop&s=district";
        JSONObjectUtil requestParam = new JSONObjectUtil();

        try {
        	requestParam.put("areaid", areaId);
        	requestParam.put("controll", "district");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, 
        		URL, requestParam, sendSMSSuccessListener(), errorListener());
        
        executeRequest(jsonObjectRequest);
    }
    
    public Response.Listener<JSONObject> sendSMSSuccessListener(){
		return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
            	dismissdialog();
                // A "result" of "0" means success; any other value shows the server's "message" as
                // a toast and leaves all lists unchanged.
                if ("0".equals(result.optString("result"))) {
                	
                 	// 解析行政区域
                	analysisJosnForAreaList(result);
                	
                	// Routing of the reply. While clickTag is empty, or no provinces have been
                	// loaded, the reply becomes the province list. After a province pick (clickTag
                	// "province") it becomes the city list, and after a city pick it becomes the
                	// district list. With clickTag "district" the reply is not stored.
                	if(TextUtils.isEmpty(clickTag) || areaProvinceList == null || areaProvinceList.length() == 0){
                		areaProvinceList = result.optJSONArray("district");
                	}else{
                		
                		if(clickTag.equals(SHOW_PROVINCE)){
                			
                			areaCityList = result.optJSONArray("district");
                		}else if(clickTag.equals(SHOW_CITY)){
                			
                			areaDistrictList = result.optJSONArray("district");
                		}
                	}
                    
                }else{
                	ToastUtils.showToast(BankCardBindActivity.this, result.optString("message"));
                }
            }
        };
    }
    
    // 解析地区接口
	public static ArrayList<AreaVo> analysisJosnForAreaList(JSONObject resultJson) {
		
		JSONArray list = resultJson.optJSONArray("district");
		    
		Gson gson = new Gson();
		// Gson maps each element of the "district" array onto an AreaVo by field name; the list is
		// built from the same array the listener stores.
		ArrayList<AreaVo> areaList = gson.fromJson(list.toString(),new TypeToken<List<AreaVo>>() {}.getType());
		if(areaList == null){
			new ArrayList<AreaVo>();
		}
		return areaList;
	}        
    
    /** 选择地区 */
    public void showAreaDialog(String showArea, JSONArray areaList,String title){
		 ListView ll = null;
		 if(areaDialog == null){
			 // The dialog is as wide as the screen minus 80 dip, converted to pixels by
			 // AbViewUtil, and as tall as its parent allows.
			 int dialogWidth = AbViewUtil.getDeviceWH(BankCardBindActivity.this)[0] - AbViewUtil.dip2px(BankCardBindActivity.this, 80);
			 View dialog_layout = getLayoutInflater().inflate(R.layout.dialog_select_area, null);
			 ll = (ListView) dialog_layout.findViewById(R.id.lv_select_area);
			 ll.setOnItemClickListener(this);
			 
			 areaDialog = AbViewUtil.showCustomDialog(BankCardBindActivity.this,dialog_layout,dialogWidth,LayoutParams.MATCH_PARENT);
		 } 
		 
		 // On every call after the first, ll was never assigned above, so the list view is looked
		 // up again inside the reused dialog.
		 if(ll == null){
			 ll = (ListView) areaDialog.findViewById(R.id.lv_select_area);
		 }
		 
		 TextView tv_msg_title = (TextView) areaDialog.findViewById(R.id.tv_msg_title);
		 tv_msg_title.setText(title);
		 
		 // setCurArea records the level being shown, and onItemClick reads it back through the
		 // adapter's curArea to know which field a tapped item belongs to.
		 if(areaAdapter == null){
			 areaAdapter = new SelectAreaAdapter(areaList, BankCardBindActivity.this,showArea);
			 ll.setAdapter(areaAdapter);
		 }else{
			 areaAdapter.setCurArea(showArea);
			 areaAdapter.setAreaArray(areaList);
			 areaAdapter.notifyDataSetChanged();
		 }
		
		// The check avoids calling show on a dialog that is already visible.
		if (!areaDialog.isShowing()) {
			areaDialog.show();
		}
	}
    
	/** 关闭弹窗 */
	public void closeAreaDialog() {
		if (areaDialog != null && areaDialog.isShowing()) {
			areaDialog.dismiss();
		}
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is reported as a toast. The district
	 * is required only when a non-empty district list has been loaded for the chosen city.
	 */
	public boolean checkData(){
		boolean isCanSubmit=false;
		
		if(TextUtils.isEmpty(et_drawmoney_bank.getText().toString())){
			ToastUtils.showToast(this, "请输入转出银行");
		}else if(TextUtils.isEmpty(et_bank_card_name.getText().toString())){
			ToastUtils.showToast(this, "请输入姓名");
		}else if(TextUtils.isEmpty(et_bank_card_no.getText().toString())){
			ToastUtils.showToast(this, "请输入银行卡号");
		}else if(!et_bank_card_no.getText().toString().equals(et_confirm_bank_card_no.getText().toString())){
			ToastUtils.showToast(this, "两次输入的银行卡号不一致");
		}else if(TextUtils.isEmpty(tv_open_account_province.getText().toString())){
			ToastUtils.showToast(this, "请选择开户省份或直辖市");
		}else if(TextUtils.isEmpty(tv_open_account_city.getText().toString())){
			ToastUtils.showToast(this, "请选择开户市");
		}else if(areaDistrictList!=null&&areaDistrictList.length()>0&&TextUtils.isEmpty(tv_open_account_district.getText().toString())){
			ToastUtils.showToast(this, "请选择开户区域");
		}else if(TextUtils.isEmpty(et_branch_bank.getText().toString())){
			ToastUtils.showToast(this, "请输入开户分行");
		}else{
			isCanSubmit=true;
		}
		
		return isCanSubmit;
	}
	
	/**
	 * 绑定银行卡
	 */
	public void bindBankCard() {
		
		if(checkData()){
			String URL = UrlConstants.getShopPrefixAndPortUrl() + "/interface/pay/?m=payment&s=choose_bank";
			JSONObjectUtil requestParam = new JSONObjectUtil();
			
		    try {
		    	requestParam.put("controll", "pay");
		    	requestParam.put("action", "bindcard");
		    	// This id is the one DrawmoneyApplyActivity saves under "shopUserId" when it loads
		    	// the wallet, so that screen must have loaded it first.
		    	requestParam.put("userid",Tools.getValue("shopUserId"));		    	
				
		    	JSONObjectUtil withdrawInfo=new JSONObjectUtil();
				withdrawInfo.put("bank", et_drawmoney_bank.getText().toString());
				withdrawInfo.put("CardNo", et_bank_card_no.getText().toString());
				withdrawInfo.put("CardName", et_bank_card_name.getText().toString());
				// Province and city ids come from the view tags set in onItemClick; the district
				// tag can still be null when no district was ever picked, so an empty string is
				// sent instead.
				withdrawInfo.put("provinceid", tv_open_account_province.getTag().toString());
				withdrawInfo.put("cityid", tv_open_account_city.getTag().toString());
				withdrawInfo.put("areaid", tv_open_account_district.getTag() == null?"":tv_open_account_district.getTag().toString());
				withdrawInfo.put("branch", et_branch_bank.getText().toString());
				withdrawInfo.put("openaddress", et_branch_bank_addr.getText().toString());
				
				// The card fields travel as a nested object under "withdrawInfo", next to the
				// controll, action and userid keys.
				requestParam.put("withdrawInfo", withdrawInfo);
				
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
		    
		    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, 
		    		URL, requestParam, bindBankCardSuccessListener(), errorListener());
		    
		    executeRequest(jsonObjectRequest);
		}
	}

	public Response.Listener<JSONObject> bindBankCardSuccessListener(){
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				dismissdialog();
				
				// On success the launching intent is handed back unchanged with RESULT_OK, so the
				// caller learns only that binding succeeded.
				if ("0".equals(result.optString("result"))) {
				   Intent intent = getIntent();
				   setResult(Activity.RESULT_OK, intent);
				   finish();
				} else {
					ToastUtils.showToast(BankCardBindActivity.this, result.optString("message"));
				}

			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_confirm:  
			bindBankCard();
			break;
		case R.id.tv_open_account_province:
			// clickTag is set before the dialog opens so the area reply that follows a pick is
			// stored at the right level; the literal "province" equals SHOW_PROVINCE.
			clickTag = "province";
			showAreaDialog(SHOW_PROVINCE,areaProvinceList,"请选择省");
			break;
		case R.id.tv_open_account_city:
			clickTag = SHOW_CITY;
			showAreaDialog(SHOW_CITY,areaCityList,"请选择市");
			break;
		case R.id.tv_open_account_district:
			clickTag = SHOW_DISTRICT;
			showAreaDialog(SHOW_DISTRICT,areaDistrictList,"请选择区");
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// The local adapter is the same object as the areaAdapter field, because showAreaDialog
		// sets only that one adapter on the list.
		SelectAreaAdapter areaAdapter = (SelectAreaAdapter)parent.getAdapter();
		
		JSONObject areaVo = (JSONObject)areaAdapter.getItem(position);
		
		if(SHOW_PROVINCE.equals(areaAdapter.curArea)){
			
			tv_open_account_province.setText(areaVo.optString("name"));
			tv_open_account_province.setTag(areaVo.optString("id"));
			
			// The child request is sent first and the lower levels are cleared after it. Volley
			// delivers the reply later on the main thread, so the cleared city list is refilled by
			// that reply and not wiped by these lines.
			getAreaList(areaVo.optString("id"),areaVo.optString("flag"));
			
			// Clearing the city and district stops a city or district of the old province from
			// being submitted; the emptied text makes checkData ask for a new city.
			areaCityList = null;
			tv_open_account_city.setText("");
			tv_open_account_city.setTag("");
			
			areaDistrictList = null;
			tv_open_account_district.setText("");
			tv_open_account_district.setTag("");
			
		}else if(SHOW_CITY.equals(areaAdapter.curArea)){
			
			tv_open_account_city.setText(areaVo.optString("name"));
			tv_open_account_city.setTag(areaVo.optString("id"));
			
			getAreaList(areaVo.optString("id"),areaVo.optString("flag"));
			
			areaDistrictList = null;
			tv_open_account_district.setText("");
			tv_open_account_district.setTag("");
		}else if(SHOW_DISTRICT.equals(areaAdapter.curArea)){
			
			tv_open_account_district.setText(areaVo.optString("name"));
			tv_open_account_district.setTag(areaVo.optString("id"));
		}
		
		
		StringBuffer areaBuffer = new StringBuffer();
		areaBuffer.append(tv_open_account_province.getText().toString());
		areaBuffer.append(tv_open_account_city.getText().toString());
		areaBuffer.append(tv_open_account_district.getText().toString());
		
		
		// The dialog closes after every pick, and the next level is opened by tapping its field.
		closeAreaDialog();
	}
    
    
}
