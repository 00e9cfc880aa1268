/*
 * Shows the communities handed over by the launching screen, lets the user pick one and registers
 * that choice with the server. The first row is selected and stored at start-up, and each tap
 * replaces the stored code and name through Tools. The confirm button posts the phone number and
 * the chosen code to setCommunity. A result of "0" triggers a second request for the app menu of
 * the stored code; its list goes to AppMenuUtil before gotoAuthentication runs. The field index is
 * shared by the click listener and the adapter, which paints that row blue.
 */
package com.beltario.user.activity.userlogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.GsonUtil;
import com.beltario.user.common.vo.BaseDto;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActivityChoiceCommunitySecond extends UserVolleyBaseActivity implements View.OnClickListener{

	/**
	 * Rows to show; each map is read for smallCommunityName, newSmallCommunityCode, city and town.
	 */
	private ArrayList<Map<String, String>> mlist;
	private CommunityListAdapter adapter;
	private ListView ll_addname_choice;
	private TextView communityName;
	private Bundle bundle;
	private ImageView Community_back;
	private Button commcancle;
	private String smallCommunityCode;
	private Button submit;
	/**
	 * Position of the selected row, read by the adapter to highlight it; it starts at 0, so the
	 * first row is preselected.
	 */
	private int index=0;
	private String cache_name;
	private String phoneNum = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_choice_community);
		bundle = getIntent().getExtras();
		// The extras must hold a "list" whose first element is itself the list of maps; a missing
		// key or an empty outer list throws here.
		mlist = (ArrayList<Map<String, String>>) bundle.getParcelableArrayList("list").get(0);
		Log.i("1111", mlist.size()+"");
		init();
	}
	/**
	 * 初始化
	 */
	private void init(){
		submit = (Button) findViewById(R.id.community_choice_ok);
		submit.setOnClickListener(this);//确定				
		Community_back = (ImageView) findViewById(R.id.Community_back);
		Community_back.setOnClickListener(this);//返回
		
		commcancle =(Button) findViewById(R.id.choice_address_cancel);
		commcancle.setOnClickListener(this);//取消
		communityName = (TextView) findViewById(R.id.Community_name);
		ll_addname_choice = (ListView) findViewById(R.id.ll_addname_choice);
		adapter = new CommunityListAdapter(mContext);
		ll_addname_choice.setAdapter(adapter);
		ll_addname_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is stored before notifyDataSetChanged so that the redraw highlights
				// the new row.
				index=arg2;
				if(mlist.get(arg2).get("smallCommunityName")!= null){
					communityName.setText(mlist.get(arg2).get("smallCommunityName"));
				}
				smallCommunityCode=(mlist.get(arg2).get("newSmallCommunityCode").toString());
				cache_name=mlist.get(arg2).get("smallCommunityName").toString();
				// Both values go to the Tools cache, and inputAppMenuInfo later reads the code
				// back from there rather than from the field.
				Tools.putValue("smallCommunityCode", smallCommunityCode);
				Tools.putValue("smallCommunityname", cache_name);
				adapter.notifyDataSetChanged();
			}
		});
		//默认选中第一个小区
		if(index ==0){
			communityName.setText(mlist.get(index).get("smallCommunityName"));
			smallCommunityCode=(mlist.get(index).get("newSmallCommunityCode").toString());
			cache_name = mlist.get(index).get("smallCommunityName").toString();
			Tools.putValue("smallCommunityCode", smallCommunityCode);
			Tools.putValue("smallCommunityname", cache_name);				
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Community_back:
			exitActivity();
			break;
		case R.id.community_choice_ok:
			// The request is sent only while index is not -1; otherwise a toast asks the user to
			// choose a community first.
			if(index==-1){
				ToastUtils.showToast(ActivityChoiceCommunitySecond.this, "请先选择小区");
			} else {
				send_to_service();
			}
			break;
		case R.id.choice_address_cancel:
			exitActivity();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 传道服务器 
	 */
	private void send_to_service() {
		StringBuffer sbf = new StringBuffer();
		// The address is built as server URL, a colon, the port, then the endpoint path.
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/user/regist/setCommunity");
		// The body is built now by getcommunityCode, so it captures the code selected at the
		// moment of the click.
		executeRequest(new JsonObjectRequest(
				   Method.POST, 
				   sbf.toString(),
				   getcommunityCode(),
				   communityResponseListener(),
				   errorListener()
				   ));
	}
	private com.android.volley.Response.Listener<JSONObject> communityResponseListener(){
		return new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// Success needs a "result" key equal to the string "0"; the server message is
					// shown either way, and only success chains to the menu request.
					if(jsonobject.has("result") && "0".equals(jsonobject.getString("result"))){
						ToastUtils.showToast(mContext, jsonobject.getString("message"));
						initAppMenu();//初始化应用菜单
						
					}else{
						ToastUtils.showToast(mContext, jsonobject.getString("message"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * 初始化应用菜单
	 */
	private void initAppMenu(){
		StringBuffer sbf = new StringBuffer();
		// This request runs only after setCommunity has succeeded.
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/communityInfo/AppMenulist");
		executeRequest(new JsonObjectRequest(
				   Method.POST, 
				   sbf.toString(),
				   inputAppMenuInfo(),
				   returnAppMenuListener(),
				   errorListener()
				   ));
	}
	
	private JSONObject inputAppMenuInfo(){
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			// If building fails, null is returned instead of a partly filled object.
			jsonObject = null;
		}
		return jsonObject;
	}
	private com.android.volley.Response.Listener<JSONObject> returnAppMenuListener(){
		return new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					Gson gson = GsonUtil.getGson();
					BaseDto base = gson.fromJson(jsonobject.toString(),BaseDto.class);
					if(base != null && "0".equals(base.getResult())){
						Object data = base.getData();
						// With Gson, a JSON array in an Object-typed field comes back as an
						// ArrayList, so this test picks up an array payload; gotoAuthentication
						// still runs when data is not a list.
						if(data instanceof ArrayList){
							List menuList = (List)data;
							AppMenuUtil.setlist(menuList);
						}
						gotoAuthentication();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		};
	}
	
	private JSONObject getcommunityCode(){
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// The mobile number is read from the Tools cache each time a body is built.
			phoneNum = Tools.getValue("registerMobile");
			jsonObject.put("mobile", phoneNum);
			jsonObject.put("smallCommunityCode", smallCommunityCode);
			Log.i("1111",""+ jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonObject;
	}

	private class CommunityListAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater inflater;
		private String communityCode;
		
		private CommunityListAdapter(Context context){
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			return mlist.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is ignored, so rows that are
			// not selected keep the layout's default background.
			View view = inflater.inflate(R.layout.communitydata, null);
			TextView city_name = (TextView) view.findViewById(R.id.city_name);
			TextView town_name = (TextView) view.findViewById(R.id.town_name);
			LinearLayout rl_chose = (LinearLayout)view.findViewById(R.id.ll_chose);
			TextView small_community_name = (TextView) view.findViewById(R.id.small_community_name);
			if (position == index) {
				rl_chose.setBackgroundColor(getResources().getColor(R.color.blue));
			}
			city_name.setText(mlist.get(position).get("city"));
			town_name.setText(mlist.get(position).get("town"));
			small_community_name.setText(mlist.get(position).get("smallCommunityName"));
			communityCode=mlist.get(position).get("newSmallCommunityCode");
			return view;
		}
		
	}
}
