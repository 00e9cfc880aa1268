/*
 * Android screen that adds or edits a consignee address and returns the saved address to the
 * screen that launched it. onCreate binds the widgets, then reads the user id and save mode from
 * the launching intent. In edit mode it fills the form from a passed ConsigneeVo; in add mode it
 * posts a request and builds consigneeVo from the community's area ids. The save button runs
 * checkData, posts the address as JSON and, on a "0" result, puts addrId and consigneeVo into the
 * intent with RESULT_OK. consigneeVo is the state shared by loading, validation and saving, and it
 * must be non-null before a save can proceed.
 */
package com.beltario.user.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.adapter.SelectAreaAdapter;
import com.beltario.user.fastdelivery.vo.ConsigneeVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增或修改收货地址界面
*/
public class ConsigneeAddrUpdateActivity extends UserVolleyBaseActivity implements OnClickListener {

	/*省级*/
	public static final String LEVEL_PROVINCE = "levelProvince";
	/*市级*/
	public static final String LEVEL_CITY = "levelCity";
	/*区级*/
	public static final String LEVEL_DISTRICT = "levelDistrict";
	
	EditText et_consignee,et_consignee_phone,et_consignee_addr;
	TextView tv_consignee_area;
	
	/*地址对象*/
	ConsigneeVo consigneeVo;
	/**
	 * Intent extra key under which the caller passes the address to edit; the success listener
	 * also returns the saved object under this same string.
	 */
	public static final String CONSIGNEE_VO = "consigneeVo";
	
	/**
	 * Intent extra key for the mode; its two values below are also sent to the server as the
	 * "action" parameter.
	 */
	public static final String SAVE_MODEL = "save_model";
	public static final String SAVE_INSERT = "add";
	public static final String SAVE_UPDATE = "edit";
	/*保存模式：添加和修改*/
	public String saveModel = "";
	/*当前登陆用户*/
	String userId;
	
	/*地区列表对话框*/
	Dialog areaDialog;
	/*地区列表*/
	SelectAreaAdapter areaAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consignee_save);
		
		initView();
		initData();
	}
	
	/**
	 * 初始化控件
	 * */
	public void initView(){
		et_consignee = (EditText) findViewById(R.id.et_consignee);
		et_consignee_phone = (EditText) findViewById(R.id.et_consignee_phone);
		
		tv_consignee_area = (TextView) findViewById(R.id.tv_consignee_area);
		et_consignee_addr = (EditText) findViewById(R.id.et_consignee_addr);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_save_consignee).setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 * */
	public void initData(){
		/*检查用户id*/
		
		userId = getIntent().getStringExtra("userId");
		// An empty or missing user id closes the screen, because saving sends this id as "userid".
		if (TextUtils.isEmpty(userId)) {
			finish();
		}
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		saveModel = getIntent().getStringExtra(SAVE_MODEL);
		// Normalizes the mode: only the exact string "edit" selects update, and anything else,
		// including a missing extra, becomes "add".
		saveModel = SAVE_UPDATE.equals(saveModel) ? SAVE_UPDATE : SAVE_INSERT;
		if (SAVE_UPDATE.equals(saveModel)) {
			tv_title.setText("修改收货地址");
			// If no object was passed, consigneeVo stays null and checkData later blocks saving
			// with the "select area" message.
			consigneeVo = (ConsigneeVo) getIntent().getSerializableExtra(CONSIGNEE_VO);
			if (consigneeVo != null) {
				refreshUI(consigneeVo);
			}
		}else{
			tv_title.setText("新增收货地址");
			// Add mode has no address yet, so the area comes from the server and the callback
			// creates consigneeVo.
			loadSmallCommunityArea();
		}
	}
	
	/**
	 * 刷新界面
	 * @param consigneeVo	收货地址桥梁对象
	 * */
	public void refreshUI(ConsigneeVo consigneeVo){
		if (SAVE_UPDATE.equals(saveModel)) {
			et_consignee.setText(consigneeVo.getName());
			et_consignee_phone.setText(consigneeVo.getMobile());
		}
		
		// The community name is stored as a prefix of the saved address (see saveConsigneeInfo),
		// so it is read here both for display and for stripping.
		String smallCommunityName = Tools.getValue("smallCommunityname");
		String addressDetails = consigneeVo.getAddress();
		tv_consignee_area.setText(consigneeVo.getArea()+" "+smallCommunityName);
		
		if (SAVE_UPDATE.equals(saveModel) && 
				addressDetails != null && smallCommunityName != null &&
				addressDetails.length() > smallCommunityName.length() ) {
			// Removes the community-name prefix by length, so the field shows only the part the
			// user typed; e.g. name "Park" (4 chars) and address "ParkBlock 3" give "Block 3". If
			// the address is not longer than the name, the field is left as it was.
			String addr = addressDetails.substring(smallCommunityName.length(), addressDetails.length());
			et_consignee_addr.setText(addr);
		}else if(SAVE_INSERT.equals(saveModel)){
			et_consignee_addr.setText("");
		}
	}
	
	/**
	 * 显示进行地区选择的dialog
	 * @param showArea	地区列表用于点击某一地区时，根据点击的地区级别执行相关操作
	 * @param areaList	要展示的地区列表
	 * @param title		对话框标题
	 * */
	public void showAreaDialog(String showArea,JSONArray areaList,String title){
		ListView listView = null;
		
		if (areaDialog == null) {
			// Dialog width is the screen width minus 80dp, leaving a 40dp margin on each side.
			int width = AbViewUtil.getDeviceWH(this)[0] - AbViewUtil.dip2px(this, 80);
			
			View view = getLayoutInflater().inflate(R.layout.dialog_select_area, null);
			listView = (ListView) view.findViewById(R.id.lv_select_area);
			
			LayoutInflater.from(mContext);
			areaDialog = new Dialog(mContext,R.style.loading_dialog);
			areaDialog.setCancelable(true);
			areaDialog.setCanceledOnTouchOutside(true);
	        
			//定义对话框宽度参数
	    	android.view.ViewGroup.LayoutParams 	layoutParam;
	    	// Any existing params get the computed width, but the instanceof chain below replaces
	    	// them with width × MATCH_PARENT params when the root view is one of those ViewGroup
	    	// types.
	    	layoutParam = view.getLayoutParams();
	    	if(layoutParam!=null){
	    		layoutParam.width = width;
	    	}
	    	//设置参数
	    	if(view instanceof LinearLayout){
	    		layoutParam = new LinearLayout.LayoutParams(width,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    		
	    	}else if(view instanceof RelativeLayout){
	    		layoutParam = new RelativeLayout.LayoutParams(width,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    		
	    	}else if(view instanceof TableLayout){
	    		layoutParam = new TableLayout.LayoutParams(width,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    	}else if(view instanceof ViewGroup){
	    		layoutParam = new ViewGroup.LayoutParams(width,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    	}
	    	
	    	areaDialog.setContentView(view, layoutParam);
		}
		
		// listView is only assigned while building a new dialog, so on later calls it is looked up
		// in the dialog that already exists.
		if (listView == null){ 
			listView = (ListView) areaDialog.findViewById(R.id.lv_select_area);
		}
		
		TextView tv_msg_title = (TextView) areaDialog.findViewById(R.id.tv_msg_title);
	    tv_msg_title.setText(title);
	    
	    // The adapter is created once with the first list; later calls swap in the new level and
	    // array and notify, so the same dialog shows each level in turn.
	    if (areaAdapter == null) {
	    	areaAdapter = new SelectAreaAdapter(areaList, this,showArea);
			listView.setAdapter(areaAdapter);
		}else {
			areaAdapter.setCurArea(showArea);
			areaAdapter.setAreaArray(areaList);
			areaAdapter.notifyDataSetChanged();
		}
		
	    // The dialog may still be open from a previous level, so show is only called when it is
	    // hidden.
	    if(!areaDialog.isShowing()){
	    	areaDialog.show();
	    }
	}
	
	/**
	 * 加载当前小区的所在地区
	 * */
	public void loadSmallCommunityArea(){
		// URL has the form server:port/apkInterface.php?m=service&s=shop_addr; the POST body
		// carries the stored community code under "user".
		StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
		urlBuffer.append(":").append(UrlConstants.getShopServerPort());
		urlBuffer.append("/apkInterface.php?");
		
		urlBuffer.append("m=").append("service").append("&");
		urlBuffer.append("s=").append("shop_addr");
		String URL = urlBuffer.toString();
		
		JSONObjectUtil requestParam = new JSONObjectUtil();
		try {
			String smallCommunity = Tools.getValue("smallCommunityCode");
			requestParam.put("user",smallCommunity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("请求条件", "URL:"+URL+",param:"+requestParam.toString()); 
		// Network failures go to errorListener from the base class, and consigneeVo then stays
		// null.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST,  
				URL, requestParam,communitySuccessListener(), errorListener()); 
		executeRequest(jsonObjectRequest); 
	}
	
	/**
	 * 小区默认地址，成功执行逻辑
	 * */
	public Response.Listener<JSONObject> communitySuccessListener(){
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				dismissdialog();
				String resultCode = response.optString("result");
				
				// A result of "0" means success; any other value shows the server's message.
				if ("0".equals(resultCode)) {
					JSONObject jsonObject = response.optJSONObject("info");
					
					if (jsonObject != null) {
						// Only the area text and the three area ids are set here; name, phone and
						// address are filled from the form at save time.
						consigneeVo = new ConsigneeVo();
						StringBuffer areaAddr = new StringBuffer();
						consigneeVo.setArea(jsonObject.optString("area"));
						consigneeVo.setProvinceId(jsonObject.optString("provinceid"));
						consigneeVo.setCityId(jsonObject.optString("cityid"));
						consigneeVo.setDistrictId(jsonObject.optString("areaid"));
						areaAddr.append(jsonObject.optString("area")).append(" ");
						areaAddr.append(Tools.getValue("smallCommunityname"));
						// Shown as "<area> <community name>", the same format refreshUI uses in
						// edit mode.
						tv_consignee_area.setText(areaAddr.toString());
					}
					
				}else{
					ToastUtils.showToast(mContext, response.optString("message"));
				}
			}
		};
	}
	
	/**
	 * 加载省，市，区列表
	 * 联动加载
	 * @param level 三级地区标示
	 * @param areaId	地区id
	 * */
	public void loadAreaList(final String level,String areaId){
		
		StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
		urlBuffer.append(":").append(UrlConstants.getShopServerPort());
		urlBuffer.append("/apkInterface.php?");
		
		urlBuffer.append("m=").append("shop").append("&");
		urlBuffer.append("s=").append("district");
		String URL = urlBuffer.toString();
		
		JSONObjectUtil requestParam = new JSONObjectUtil();
		try {
			requestParam.put("areaid",areaId);
			requestParam.put("controll","district");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("请求条件", "URL:"+URL+",param:"+requestParam.toString()); 
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST,  
				URL, requestParam,loadAreaSuccessListener(level), errorListener()); 
		executeRequest(jsonObjectRequest);
	}
	
	/**
	 * 加载地区后刷新界面成功回调
	 * @param level	具体刷新地区级标示
	 * */
	public Response.Listener<JSONObject> loadAreaSuccessListener(final String level){
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				dismissdialog();
				String resultCode = response.optString("result");
				if ("0".equals(resultCode)) {
					
					// The "district" array from the reply becomes the dialog's list.
					showAreaDialog(level, response.optJSONArray("district"), "选择区域");
					
				}else{
					ToastUtils.showToast(mContext, response.optString("message"));
				}
			}
		};
	}
	
	
	/**
	 * 校验收货地址信息
	 * */
	public boolean checkData(){
		// Checks run in order and stop at the first failure, so only one message is shown: name
		// present, name passes isNumberLetter, phone present, phone passes isMobileNo, detail
		// present, detail at most 30 characters, then an area object exists.
		boolean isVerify = true;
		if (TextUtils.isEmpty(et_consignee.getText().toString())) {
			isVerify = false;
			ToastUtils.showToast(mContext,"请输入收货人信息");
		}else if (!AbStrUtil.isNumberLetter(et_consignee.getText().toString())) {
			isVerify = false;
			ToastUtils.showToast(mContext, "收货人姓名不能有特殊字符");
		}else if (TextUtils.isEmpty(et_consignee_phone.getText().toString())) {
			isVerify = false;
			ToastUtils.showToast(mContext,"请输入收货人手机号码");
		}else if (!AbStrUtil.isMobileNo(et_consignee_phone.getText().toString())) {
			isVerify = false;
			ToastUtils.showToast(mContext,"手机号码格式不正确");
		}else if (TextUtils.isEmpty(et_consignee_addr.getText().toString())) {
			isVerify = false;
			ToastUtils.showToast(mContext,"请输入详细地址");
		}else if (et_consignee_addr.getText().toString().length() > 30) {
			isVerify = false;
			ToastUtils.showToast(mContext,"详细地址最长30个字");
		}else if (consigneeVo == null) {
			isVerify = false;
			ToastUtils.showToast(mContext,"请选择所在地区");
		}
		
		return isVerify;
	}
	
	/**
	 * 修改数据进行保存
	 * */
	public void saveConsigneeInfo(String userId){
		if (checkData()) {
			// The form values are written into consigneeVo so the same object can be returned to
			// the caller after a successful save.
			consigneeVo.setName(et_consignee.getText().toString());
			consigneeVo.setTel(et_consignee_phone.getText().toString());
			// The one phone field fills both tel and mobile.
			consigneeVo.setMobile(et_consignee_phone.getText().toString());
			// The community name is prepended to the detail typed by the user; refreshUI strips
			// this prefix again when editing.
			consigneeVo.setAddress(Tools.getValue("smallCommunityname")+et_consignee_addr.getText().toString());
			// The progress dialog opened here is closed by dismissdialog in the success listener.
			showprocessdialog();
			
			StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
			urlBuffer.append(":").append(UrlConstants.getShopServerPort());
			urlBuffer.append("/apkInterface.php?");
			
			urlBuffer.append("m=").append("service").append("&");
			urlBuffer.append("s=").append("address");
			String URL = urlBuffer.toString();
			
			JSONObjectUtil requestParam = new JSONObjectUtil();
			try {
				requestParam.put("action",saveModel);
				requestParam.put("controll","address");
				requestParam.put("userid",userId);
				requestParam.put("community_code", Tools.getValue("smallCommunityCode"));
				
				JSONObject addressInfo = new JSONObject();
				// Only update mode sends address_id, so the server can tell which stored address
				// to change; in add mode the server assigns the id.
				if (SAVE_UPDATE.equals(saveModel)) {
					addressInfo.put("address_id", consigneeVo.getId());
				}
				
				addressInfo.put("name", consigneeVo.getName());
				addressInfo.put("provinceid", consigneeVo.getProvinceId());
				addressInfo.put("cityid", consigneeVo.getCityId());
				addressInfo.put("areaid", consigneeVo.getDistrictId());
				addressInfo.put("address", consigneeVo.getAddress());
				addressInfo.put("tel", consigneeVo.getTel());
				addressInfo.put("mobile", consigneeVo.getMobile());
				// Sent as a fixed value on every save, whatever the mode.
				addressInfo.put("default", "2");
				requestParam.put("addressInfo",addressInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("请求条件", "URL:"+URL+",param:"+requestParam.toString()); 
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST,  
					URL, requestParam,saveConsigneeSuccessListener(), errorListener()); 
			executeRequest(jsonObjectRequest);
		}
	}
	
	/**
	 * 保存收货地址信息成功，返回结果回调
	 * */
	public Response.Listener<JSONObject> saveConsigneeSuccessListener(){
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dismissdialog();
				String resultCode = response.optString("result");
				if ("0".equals(resultCode)) {
					
					ToastUtils.showToast(mContext,"保存成功");
					// The launching intent is reused as the result intent, so its original extras
					// go back to the caller together with the new ones.
					Intent intent = getIntent();
					/*当为修改模式时，需要返回修改收货地址的Id*/
					if (saveModel.equals(SAVE_UPDATE)) {
						intent.putExtra("addrId", consigneeVo.getId());
					}else{
						/*当为添加模式时，返回新收货地址的Id并写入地址对象*/
						if (!AbStrUtil.isEmpty(response.optString("addr_id"))) {
							intent.putExtra("addrId", response.optString("addr_id"));
							consigneeVo.setId(response.optString("addr_id"));
						}
					}
					
					intent.putExtra("consigneeVo", consigneeVo);
					setResult(RESULT_OK,intent);
					finish();
				}else{
					ToastUtils.showToast(mContext, response.optString("message"));
				}
				
			}
		};
	}

	@Override
	public void onClick(View v) {

		// Back closes without calling setResult; save passes the userId read in initData.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_save_consignee:
			saveConsigneeInfo(userId);
			break;
			
		case R.id.ll_consignee_area:
			loadAreaList(LEVEL_PROVINCE, "");
			break;

		default:
			break;
		}
		
	}
	
}
