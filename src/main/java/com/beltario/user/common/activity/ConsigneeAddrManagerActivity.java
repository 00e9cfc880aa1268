/*
 * Lists the current user's delivery addresses and lets the user add, edit, delete or pick one. The
 * list is loaded by a POST request, and a single success-listener factory handles every reply,
 * switching on a request code (load, set default, delete). When an address is picked, whether from
 * a row, from the update screen's result, or by matching a newly saved id during a reload, it goes
 * back to the caller in the "consigneeVo" extra with RESULT_OK. A set-default request is also
 * sent, and then the activity finishes. A failed network request closes the progress dialog and
 * shows a toast.
 */
package com.beltario.user.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.adapter.ConsigneeAdapter;
import com.beltario.user.fastdelivery.vo.ConsigneeVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>收件人地址管理界面
 * 功能: 该界面主要提供功能:修改收件人信息</pre>
 */
public class ConsigneeAddrManagerActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	
	/** 收货地址修改界面请求码 **/
	public static final int CONSIGNEE_REQUEST = 1009;
	
	/**
	 * The adapter wraps consigneeList directly, so the list is changed in place and then
	 * notifyDataSetChanged is called; it is never replaced.
	 */
	ConsigneeAdapter consigneeAdapter;
	ListView lv_consignee;
	List<ConsigneeVo> consigneeList;
	
	/** 用户id **/
	public static final String USER_ID = "user_id";
	
	/** 加载收件人列表 **/
	public static final int LOAD_CONSIGNEE_LIST = 12365;
	/** 设置默认收货地址 **/
	public static final int SET_DEFAULT_CONSIGNEE = 12366;
	/** 删除收件人信息 **/
	public static final int DEL_CONSIGNEE_INFO = 12367;
	/** 删除收货地址的提示弹出框 **/
	Dialog delGoodsDialog; 
	/**
	 * This comes from the USER_ID extra and is passed on to the add and edit screens.
	 */
	String userId;
	/** 用户保存的收货地址id **/
	public String saveAddId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consignee_manager);
		initView();
		initData();
	}


	/**
	 * 功能: 初始化界面
	 */
	public void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("收货人信息");
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_add_consignee).setOnClickListener(this);
		lv_consignee = (ListView) findViewById(R.id.lv_consignee);
	}

	/**
	 * 功能: 初始化数据
	 */
	public void initData() {
		// If this extra is missing, userId is null, which the isEmpty check below catches.
		userId = getIntent().getStringExtra(USER_ID);
		consigneeList = new ArrayList<ConsigneeVo>();
		consigneeAdapter = new ConsigneeAdapter(mContext, consigneeList);
		consigneeAdapter.setConsigneeUpdate(new ConsigneeAdapter.IConsigneeUpdate() {
			
			@Override
			public void editConsignee(ConsigneeVo consigneeVo) {
				// 编辑收货信息
				Intent intent = new Intent(ConsigneeAddrManagerActivity.this, ConsigneeAddrUpdateActivity.class);
				// 当前用户id
				intent.putExtra("userId", userId);
				// 编辑模式
				intent.putExtra("save_model", "edit");
				// 当前收货对象
				intent.putExtra("consigneeVo", consigneeVo);
				// Adds and edits share the request code; onActivityResult looks only at the result
				// code.
				startActivityForResult(intent, CONSIGNEE_REQUEST);
			}

			@Override
			public void deleteConsignee(ConsigneeVo consigneeVo) {
				// 删除收货地址
				showDelGoodsDialog("地址删除", "你确定要删除此收货地址吗?", consigneeVo);
			}

			@Override
			public void selectConsignee(ConsigneeVo consigneeVo) {
				// 选择当前用户的列表，将选中的值返回
				getIntent().putExtra("consigneeVo", consigneeVo);
				// The set-default request is queued and then the activity finishes right away; its
				// reply is handled by the SET_DEFAULT_CONSIGNEE branch, which does nothing on
				// success and shows no toast on failure.
				setDefaultConsignee(Tools.getValue("shopUserId"), consigneeVo.getId());
				// -1 is Activity.RESULT_OK; the caller gets this activity's own intent, with the
				// picked address attached.
				setResult(-1, getIntent());
				finish();
				
			}
		});
		
		lv_consignee.setAdapter(consigneeAdapter);
		
		if (TextUtils.isEmpty(userId)) {
			// 异常情况未找到用户id，默认返回上一级目录
			finish();
		}
		// 加载当前用户的收货人地址列表
		loadConsigneeList(userId);
	}

	/**
	 * <pre>显示删除收货地址提示框</pre>
	 * @param title 提示框标题
	 * @param contennt 提示框显示的消息
	 * @param consigneeVo 要删除的收货地址
	 */
	@SuppressWarnings({ "deprecation" })
	public void showDelGoodsDialog(String title, String contennt,ConsigneeVo consigneeVo) {
		// The dialog is built once and reused. Only its title, message and confirm tag are
		// refreshed on each call.
		if (delGoodsDialog == null) {
			View v = LayoutInflater.from(this).inflate(R.layout.dialog_meg, null);
			delGoodsDialog = new Dialog(this, R.style.loading_dialog);
			delGoodsDialog.setCancelable(true);
			delGoodsDialog.setCanceledOnTouchOutside(true);
			
			int[] wh = AbViewUtil.getDeviceWH(this);
			// The dialog width is the screen width less 80 dp, converted to pixels by dip2px.
			int width = wh[0] - AbViewUtil.dip2px(this, 80);
			int i = wh[1] - AbViewUtil.dip2px(this, 96);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			delGoodsDialog.setContentView(v, layoutParams);
			int pading = AbViewUtil.dip2px(this, 10);
			v.setPadding(pading, pading, pading, pading);
			
		}
		

		TextView tv_msg_title = (TextView) delGoodsDialog.findViewById(R.id.tv_msg_title);
		TextView tv_msg_content = (TextView) delGoodsDialog.findViewById(R.id.tv_msg_content);
		Button btn_msg_confirm = (Button) delGoodsDialog.findViewById(R.id.btn_msg_confirm);
		Button btn_msg_cancel = (Button) delGoodsDialog.findViewById(R.id.btn_msg_cancel);
		
		btn_msg_cancel.setOnClickListener(this);
		btn_msg_cancel.setVisibility(View.VISIBLE);
		
		// The address to delete travels on the confirm button's tag, and onClick reads it back.
		// Each showing overwrites the tag, so only the latest address is deleted.
		btn_msg_confirm.setTag(consigneeVo);
		
		tv_msg_title.setText(title);
		tv_msg_content.setText(contennt);
		
		btn_msg_confirm.setOnClickListener(this);
		
		delGoodsDialog.show();
	}
	
	/**
	 * 功能: 加载当前用户的收货地址
	 * @param userId 用户id
	 */
	public void loadConsigneeList(String  userId) {
		// The progress dialog shown here is closed by either the success or the error listener.
		showprocessdialog();
		StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
		urlBuffer.append("/appInterface.php?m=user&s=getMyAddress&version=3.0");
		String URL = urlBuffer.toString();
		
		JSONObjectUtil requestParam = new JSONObjectUtil();
		try {
			// The request body comes from stored values (registered mobile, community code) and
			// asks for page "1" only.
			requestParam.put("uname", Tools.getValue("registerMobile"));
			requestParam.put("page", "1");
			requestParam.put("cell_id", Tools.getValue("smallCommunityCode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("请求条件", "URL:" + URL +",param:" +requestParam.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, 
				URL,  requestParam, loadConsigneeSuccessListener(LOAD_CONSIGNEE_LIST, ""), errorListener());
		executeRequest(jsonObjectRequest);
	}
	
	/**
	 * 功能: 设置默认收货地址
	 * @param userId 用户id
	 * @param address_id 收货地址id
	 */
	public void setDefaultConsignee(String  userId,String address_id) {
		showprocessdialog();
		// This URL is built from the server address and port, unlike the load request, which uses
		// the combined prefix-and-port helper.
		StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
		urlBuffer.append(":").append(UrlConstants.getShopServerPort());
		urlBuffer.append("/apkInterface.php?m=service&s=address");
		
		JSONObjectUtil requestParam = new JSONObjectUtil();
		try {
			requestParam.put("action", "mo_addr");
			// The user id sent to the server is the stored shopUserId; the userId parameter is not
			// used in the body.
			requestParam.put("userid", Tools.getValue("shopUserId"));
			requestParam.put("controll","address");
			requestParam.put("address_id", address_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("请求条件", "URL:" + urlBuffer.toString() +",param:" +requestParam.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, 
				urlBuffer.toString(),  requestParam, loadConsigneeSuccessListener(SET_DEFAULT_CONSIGNEE, ""), errorListener());
		executeRequest(jsonObjectRequest);
	}
	
	/**
	 * 功能: 删除当前收货地址
	 * @param userId 用户id
	 * @param addressId 收货地址id
	 */
	public void delConsigneeList(String  userId,String addressId) {
		showprocessdialog();
		StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
		urlBuffer.append(":").append(UrlConstants.getShopServerPort());
		urlBuffer.append("/appInterface.php?m=user&s=getMyAddress&version=3.0");
		String URL = urlBuffer.toString();
		
		JSONObjectUtil requestParam = new JSONObjectUtil();
		try {
			requestParam.put("id", addressId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("请求条件", "URL:" + URL +",param:" +requestParam.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, 
				URL,  requestParam, loadConsigneeSuccessListener(DEL_CONSIGNEE_INFO, addressId), errorListener());
		executeRequest(jsonObjectRequest);
	}
	
	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network failure, for any of the three requests, gets the same generic toast.
				dismissdialog();
				ToastUtils.showToast(mContext, "网络请求失败，请稍后重试");
			}
		};
	}
	
	/**功能: 加载列表数据成功的监听器 */
	public Response.Listener<JSONObject> loadConsigneeSuccessListener(final int requestCode,final String addrId) {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				dismissdialog();
				
				// The server marks success with the string "0" in "result". Any other value, or a
				// missing one, takes the else branch.
				if ("0".equals(result.optString("result"))){
					List<ConsigneeVo> consigneeVos = new ArrayList<ConsigneeVo>();
					switch (requestCode) {
					case LOAD_CONSIGNEE_LIST:
						// If "list" is missing or is not an array, the loop is skipped and the
						// displayed list is cleared to empty.
						JSONArray jsonArray = result.optJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.optJSONObject(i);
								ConsigneeVo consigneeVo = new ConsigneeVo();
								consigneeVo.setId(jsonObject.optString("id"));
								consigneeVo.setProvinceId(jsonObject.optString("provinceid"));
								consigneeVo.setCityId(jsonObject.optString("cityid"));
								consigneeVo.setDistrictId(jsonObject.optString("areaid"));
								consigneeVo.setHouseNo(jsonObject.optString("houseNo"));
								consigneeVo.setName(jsonObject.optString("name"));
								consigneeVo.setArea(jsonObject.optString("area"));
								consigneeVo.setAddress(jsonObject.optString("address"));
								consigneeVo.setMobile(jsonObject.optString("mobile"));
								consigneeVo.setIsDefault(jsonObject.optString("flag"));
								// 设置默认收货地址
								if (!AbStrUtil.isEmpty(saveAddId) && saveAddId.equals(consigneeVo.getId())) {
									getIntent().putExtra("consigneeVo",consigneeVo);
									setDefaultConsignee(Tools.getValue("shopUserId"), consigneeVo.getId());
									setResult(-1,getIntent());
									finish();
									// Returning here leaves the loop early, so consigneeList and
									// the adapter are not updated before the activity closes.
									return;
								}
								consigneeVos.add(consigneeVo);
							}	
						}
						// The whole list is replaced in one step after parsing, so a partial parse
						// never shows half a list.
						consigneeList.clear();
						consigneeList.addAll(consigneeVos);
						consigneeAdapter.notifyDataSetChanged();
						break;
					case DEL_CONSIGNEE_INFO:
						ToastUtils.showToast(mContext, "删除成功");
						// 从列表中移除已删除的地址
						for (int i = 0 ; i< consigneeList.size() ; i++) {
							if (addrId != null  && addrId.equals(consigneeList.get(i).getId())) {
								// 如果当前的id不为空并且存在当前的列表，则删除为此id的地址
								consigneeList.remove(i);
								consigneeAdapter.notifyDataSetChanged();
								break;
							}
						}
						break;
					default:
						break;
					}	
				}else{
					// Set-default failures stay silent because the screen may already be closing;
					// other failures show the server's "message".
					if (SET_DEFAULT_CONSIGNEE != requestCode) {
						ToastUtils.showToast(mContext, result.optString("message"));
					}
				}
			}
		};
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_consignee:
			// 添加收件人
			Intent intent = new Intent(this, ConsigneeAddrUpdateActivity.class);
			intent.putExtra("userId", userId);
			startActivityForResult(intent,CONSIGNEE_REQUEST);
			break;

		case R.id.iv_back:
			finish();
			break;
			
		case R.id.btn_msg_confirm://删除地址弹出框的确定按钮
			if (delGoodsDialog != null) {
				delGoodsDialog.dismiss();
			}
			// The instanceof check already rules out a null tag, so a confirm tap without a tagged
			// address does nothing.
			if (v.getTag() != null && v.getTag() instanceof ConsigneeVo) {
				// 删除地址对话框的删除操作
				ConsigneeVo consigneeVo = (ConsigneeVo) v.getTag();
				delConsigneeList(userId,consigneeVo.getId());
			}
			break;
		case R.id.btn_msg_cancel://删除地址弹出框的取消按钮
			if (delGoodsDialog != null) {
				delGoodsDialog.dismiss();
			}
			break;
		default:
			break;
		}
	
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, final Intent data) {
		super.onActivityResult(arg0, arg1, data);
		// Other result codes, such as a cancelled add or edit, leave the list as it is.
		if (arg1 == RESULT_OK ){//添加收货人成功后，重新刷新列表
			if (data != null) {
				// The update screen returns "addrId" after saving. The reload below uses it in the
				// success listener to pick that address automatically.
				saveAddId = data.getStringExtra("addrId");
			}
			// 选择的收货地址
			ConsigneeVo consigneeVo = data == null ? null : (ConsigneeVo) data.getSerializableExtra("consigneeVo");
			// When the update screen returns a full address with an id, it is passed straight back
			// to the caller without reloading; otherwise the list is reloaded.
			if (consigneeVo != null && !AbStrUtil.isEmpty(consigneeVo.getId())) {
				// 设置默认
				data.putExtra("consigneeVo", consigneeVo);
				setDefaultConsignee(Tools.getValue("shopUserId"), consigneeVo.getId());
				setResult(-1,data);
				finish();
			}else{
				loadConsigneeList(userId);
			}
		}
	}
	
}
