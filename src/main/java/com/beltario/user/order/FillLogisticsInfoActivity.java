/*
 * Lets the user pick a logistics company and enter a tracking number for a refund, then posts both
 * to the shop server. Each time the screen resumes, the company list is fetched again. It is
 * parsed into list, and mAdapter is told to refresh, so the picker dialog shows the latest names.
 * Picking a row copies its company into the label and logisticsName. The confirm button checks the
 * label and the number field, then submits the company name, the number, the stored user value and
 * the refund_id extra. A success result closes the screen.
 */
package com.beltario.user.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.order.Vo.LogisticsData;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写物流信息页面
 */
public class FillLogisticsInfoActivity extends UserVolleyBaseActivity implements View.OnClickListener{
	private ImageView imgBack;// 返回键
	private TextView fillLogisticsTv;//选择物流公司
	private EditText edtWrite;//填写物流单号
	private TextView okBtn;//确定提交
	/**
	 * Sent as logistics_company; set only from a picked dialog row and empty until then.
	 */
	private String logisticsName = "";//物流公司名称
	private String logisticsId = "";//物流公司id
	private String pinyinNme = "";//物流公司拼音
	Gson gson = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_logistics);
		initView();
	}
 /**
  * mAdapter must exist before onResume starts the company request, because the response listener
  * refreshes it without a null check.
  */
 private void initView() {
	 imgBack = (ImageView) findViewById(R.id.img_back);
	 imgBack.setOnClickListener(this);
	 edtWrite = (EditText) findViewById(R.id.edt_write);
	 fillLogisticsTv = (TextView) findViewById(R.id.tv_fill_logistics);
	 fillLogisticsTv.setOnClickListener(this);
	 mAdapter = new MyAdapter();
	 okBtn = (TextView) findViewById(R.id.btn_ok);
	 okBtn.setOnClickListener(this);
	
}

@Override
protected void onResume() {
	super.onResume();
	// Runs on every resume, not only the first, so returning to the screen refetches and replaces
	// the company list.
	initLogisticsdata();
}
@Override
public void onClick(View v) {
	
	switch (v.getId())
	{
		case R.id.img_back://返回键
			finish();
			break;
		case R.id.btn_ok://确认提交
			// The check reads the label text, which a dialog pick sets at the same time as
			// logisticsName; a blank label stops the submit with a toast.
			if(AbStrUtil.isEmpty(fillLogisticsTv.getText().toString().trim())){
				ToastUtils.showToast(FillLogisticsInfoActivity.this, getResources().getString(R.string.Please_select_a_logistics_company));
				return;
			}
			if(AbStrUtil.isEmpty(edtWrite.getText().toString().trim())){
				ToastUtils.showToast(FillLogisticsInfoActivity.this, getResources().getString(R.string.please_fill_out_the_logistics_single_number));
				return;
			}
			// Both checks passed; the trimmed tracking number is read again when the request body
			// is built.
			SubmitlogisticsInfo();
			break;
		case R.id.tv_fill_logistics://选择物流公司
			showlogisticstypeDialog();
			break;
	}
}

//填写物流信息
private void SubmitlogisticsInfo() {
	StringBuffer sbf = new StringBuffer();
	// The URL is the shop server address, a colon, its port, then the interface path with the
	// order module and all_apply step.
	sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
			.append("/appInterface.php?m=order&s=all_apply&version=3.0");
	executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
			getlogisticslInfo(), responselogisticsListener(), errorListener()));
}

/**
 * @return 填写物流单号信息
 */
private JSONObject getlogisticslInfo() {
	JSONObjectUtil jsonObject = new JSONObjectUtil();
	try
	{
		jsonObject.put("action","edit_logistics");
		// The user is identified by the value stored under registerMobile, not by a session token.
		jsonObject.put("user",Tools.getValue("registerMobile"));
		// refund_id comes from the launching intent and is sent as given, even when the extra is
		// absent.
		jsonObject.put("refund_id", getIntent().getStringExtra("refund_id"));// 退款编号
		jsonObject.put("logistics_company",logisticsName);//物流公司
		jsonObject.put("logisticsNo", edtWrite.getText().toString().trim());//物流单号
		} 
	catch (JSONException e)
	{
		e.printStackTrace();
	}
	return jsonObject;
}

/**
 * @return 填写物流
 */
private Response.Listener<JSONObject> responselogisticsListener() {
	return new Response.Listener<JSONObject>()
	{
		public void onResponse(JSONObject jsonobject) {
			System.out.println("-------提交物流信息------" + jsonobject);
			try {
				// Only the result "0" counts as success: the server message is shown and the
				// screen closes. Any other result shows the message and leaves the form open for
				// another try.
				if (jsonobject.has("result")
						&& "0".equals(jsonobject.getString("result")))
				{ 
					ToastUtils.showToast(FillLogisticsInfoActivity.this, jsonobject.optString("message"));
					finish();
				}
				else {	
					ToastUtils.showToast(FillLogisticsInfoActivity.this, jsonobject.optString("message"));
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}


	};
}
/**
 * Kept as a field so the row click listener, created before the dialog is built, can dismiss it;
 * it is assigned before the dialog is shown, so it is set by the time any row can be clicked.
 */
Dialog dialog;
protected void showlogisticstypeDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);// 要使用的是AlertDialog.Builder
	builder.setTitle(getResources().getString(R.string.Please_select_a_logistics_company));// 设置对话框标题
	View v = LayoutInflater.from(FillLogisticsInfoActivity.this).inflate(R.layout.dialog_item, null);// 设置自定义对话框样式
	ListView mlistView = (ListView) v.findViewById(R.id.dialoglist);

	// The shared adapter is reused for each new dialog, so an empty or stale list shows as such
	// until the company response arrives.
	mlistView.setAdapter(mAdapter);
	mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {	
			// arg2 is the clicked row position, which indexes the same list the adapter draws
			// from.
			fillLogisticsTv.setText(list.get(arg2).getCompany());	
			logisticsId = list.get(arg2).getId();
			logisticsName = list.get(arg2).getCompany();
			pinyinNme = list.get(arg2).getPinyin();
			dialog.dismiss();
			}
	});
	builder.setView(v);
	dialog = builder.create();// 创建对话框

	dialog.show();	// 显示对话框

}
private MyAdapter mAdapter;
/**请求物流公司数据
*/
private void initLogisticsdata() {
	StringBuffer sbf = new StringBuffer();
	
	// This host comes from the Bcp server URL but reuses the shop server port.
	sbf.append(UrlConstants.getBcpServerUrl()).append(":")
	.append(UrlConstants.getShopServerPort()).append("/apkInterface.php?m=workbench&s=logistics_name")
	.toString();
	
		
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getShopCatParams(), ShopCatResponseListener(), errorListener()));
}
private JSONObject getShopCatParams() {
	// The company list request sends an empty JSON body.
	JSONObjectUtil jsonObject = new JSONObjectUtil();

	return jsonObject;

}
List<LogisticsData> list;
private Response.Listener<JSONObject> ShopCatResponseListener() {
	return new Response.Listener<JSONObject>()
	{

		public void onResponse(JSONObject jsonobject) {
			
			System.out.println(jsonobject.toString());
			Log.i("111111", ""+jsonobject);
			try {
				
			// If the key is missing, the earlier list is kept, but the adapter is still notified.
			// A parse failure skips the notify and also keeps the old list.
			if (jsonobject.has("logisticsName")) {					
					JSONArray jsonarr=jsonobject.getJSONArray("logisticsName");
					list = gson.fromJson(jsonarr.toString(), new TypeToken<List<LogisticsData>>() {
							}.getType());
					
				}
				mAdapter.notifyDataSetChanged();

			} 	
			 catch (Exception ex) {

				ex.printStackTrace();
			}
		}


	};
}
private class MyAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		
		// A null list, before the first response, counts as zero rows, so the dialog opens empty
		// instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// A new row view is inflated for every position, and the recycled view passed in is not
		// used.
		arg1 = View.inflate(mContext,R.layout.list_item, null);
        TextView tv = (TextView) arg1.findViewById(R.id.listtext);
        tv.setText(list.get(arg0).getCompany());
        
		return arg1;
	}

}
}
