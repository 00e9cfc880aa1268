/*
 * Detail page for one authorization application, chosen by the "id" extra. onCreate binds six text
 * views, then posts userId and id to the details endpoint. A response with result "0" fills the
 * views from its fields; any other result toasts the server message. On a network or Volley error,
 * the overridden errorListener shows the error text and then loads the cached row with the same id
 * from the local database into the same views.
 */
package com.beltario.user.invitation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.invitation.vo.MyApplyAnthorizationBean;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyErrorHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的授权申请内容明细页
 * 
 */
public class ViewMyApplyAuthorizationActivity extends UserVolleyBaseActivity {
	/**
	 * Read from the intent in onCreate before initData, because both the request body and the
	 * database fallback filter on it.
	 */
	private String id;
    private TextView nameView; // 申请人
    private TextView mobileView; // 手机号
    private TextView authorNameView; // 住户名称
    private TextView  authoMobileView; // 住户电话
    private TextView propertyView; // 授权区域
    private TextView applyDescView; // 申请信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_view_my_apply_authorization);
        id=getIntent().getStringExtra("id");
        // Views must be bound before initData, since both the response listener and the error
        // listener write into them.
        initView();
        initData();
    }

    private void initView() {
		ImageView imgBack = (ImageView) findViewById(R.id.img_back);
		nameView = (TextView) findViewById(R.id.name_view);
		mobileView = (TextView) findViewById(R.id.mobile_view);
		authorNameView = (TextView) findViewById(R.id.author_name_view);
		authoMobileView = (TextView) findViewById(R.id.autho_mobile_view);
		propertyView = (TextView) findViewById(R.id.property_view);
		applyDescView = (TextView) findViewById(R.id.apply_desc_view);

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

    }

    public void initData() {
		StringBuffer sbf = new StringBuffer();
		// The URL is the server address, a colon, the port and the listDetails path.
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
		 .append(UrlConstants.getBcpServerPort()).append("/mobileInterface/authorize/userApplyAuthorize/listDetails");
		
		executeRequest(new JsonObjectRequest(Method.POST,
				sbf.toString(), getApplyAuthorparams(),
				myApplyResponseListener(), errorListener()));
	}
    /**
	 *  授权详情接口
	 * @return
	 */
  private JSONObject getApplyAuthorparams() {
  	// The body holds userId as a string plus the application id; an exception makes the method
  	// return null.
  	JSONObjectUtil jsonObject = new JSONObjectUtil();
  	try {
  		jsonObject.put("userId", String.valueOf(Tools.getValue("userId")));
  		jsonObject.put("id", id);

  	} catch (Exception ex) {
  		ex.printStackTrace();
  		jsonObject = null;
  	}
  	return jsonObject;
  }
    //房屋地址查询参数
    public JSONObject getHouseAdress() {
		// Builds a body with only userId, stored as the value Tools.getValue returns rather than
		// in String.valueOf form; an exception makes the method return null.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
		
			
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
    
	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String errorInfo = VolleyErrorHelper.getMessage(error, mContext);
				showErrortoast(errorInfo);
				dismissdialog();
				// 如果第一次没有请求到，查询数据库并由控件收集要显示内容然后显示。
			    List<MyApplyAnthorizationBean> appList = null;
			    try {
			    	// Looks up rows whose id column equals this page's id through the xUtils
			    	// DbUtils instance; a DbException is only logged and leaves appList null.
			    	appList = DataBaseHelper
				    		.getInstance()
				    		.getDbUtilsInstance(mContext)
				    		.findAll(
				    				Selector.from(MyApplyAnthorizationBean.class)
				    				.where(WhereBuilder.b("id","=", id)));

				    		
			    } catch (DbException e) {
				e.printStackTrace();
				 }
			    // With no matching rows, or a null first row, the views keep whatever they showed
			    // before; only the first match is used.
			    if (null != appList && appList.size() != 0) {
			    	
			    	MyApplyAnthorizationBean myApplyAnthorizationBean = appList.get(0);
			    	if(null != myApplyAnthorizationBean){
			    		
			    		String applyUserName = myApplyAnthorizationBean.getApplyUserName(); // 申请人名称
				    	String applyUserPhone = myApplyAnthorizationBean.getApplyUserPhone(); // 申请人电话
				    	String residentName = myApplyAnthorizationBean.getResidentName(); // 住户名称
				    	String residentMobileNumber = myApplyAnthorizationBean.getResidentMobileNumber(); // 住户电话
				    	String authorizeAddress = myApplyAnthorizationBean.getAuthorizeAddress(); // 授权区域
				    	String applyDesc = myApplyAnthorizationBean.getApplyDesc(); // 申请信息
			    		
				    	nameView.setText(applyUserName);
						mobileView.setText(applyUserPhone);
						authorNameView.setText(residentName);
						authoMobileView.setText(residentMobileNumber);
						propertyView.setText(authorizeAddress);
						applyDescView.setText(applyDesc);
			    	}
			    }
			}
		};
	}
    private Response.Listener<JSONObject> myApplyResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// get(...).toString() accepts "result" as a string or a number, so a numeric 0
					// still becomes "0". A missing key throws JSONException, which is logged.
					String result = jsonobject.get("result").toString();
					if("0".equals(result)){
						// All six fields are read before any view is set. If any one is missing,
						// the exception skips every setText, so the views change all together or
						// not at all.
						String applyUserName = jsonobject.get("applyUserName").toString();
						String applyUserPhone = jsonobject.get("applyUserPhone").toString();
						String residentName = jsonobject.get("residentName").toString();
						String residentMobileNumber = jsonobject.get("residentMobileNumber").toString();
						String authorizeAddress = jsonobject.get("authorizeAddress").toString();
						String applyDesc = jsonobject.get("applyDesc").toString();
						nameView.setText(applyUserName);
						mobileView.setText(applyUserPhone);
						authorNameView.setText(residentName);
						authoMobileView.setText(residentMobileNumber);
						propertyView.setText(authorizeAddress);
						applyDescView.setText(applyDesc);
					}else{
						// getString("message") throws when the key is absent; the catch then only
						// logs, and no toast appears.
						Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		};
	}
}
