/*
 * Lists the houses (rooms) of a user and, on a tap, saves that house as the current one and moves
 * on to the main screen. Tapping a row writes its community, room, names, user type and token to
 * the Tools cache and at once posts mobile, community code, room code and user type to saveRoom. A
 * result of "0" fetches the app menu for the cached community code, hands a list payload to
 * AppMenuUtil and opens MainActivity, finishing this screen. load_info posts a login built from
 * the intent's password or code, copies each non-blank profile field of a successful reply into
 * the cache, then opens MainActivity. houselist is static, so setList and initData write the same
 * list that the adapter reads.
 */
package com.beltario.user.activity.userlogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beltario.user.R;
import com.beltario.user.activity.MainActivity;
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

public class ActivityChoiceHouse extends UserVolleyBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private HouseListAdapter hAdapter;
	private ImageView house_back;
	private ListView ll_house_choice;
	/**
	 * Static and shared by all instances; initData replaces it from the intent on each onCreate,
	 * and the adapter treats null as an empty list.
	 */
	static ArrayList<Map<String, String>> houselist;
	private String smallCommunityCode;
	private String roomCode;
	private String userType;
	private String phoneNumber = "";
	/**
	 * The first row is highlighted by default, but nothing is cached or sent until a row is
	 * tapped.
	 */
	int index=0;//设置listview默认选择状态
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_choice_house);
		// initData comes first so that phoneNumber and houselist are set before the list view and
		// its adapter are wired up.
		initData();	
		init();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Community_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Each tap both updates the highlight and sends saveRoom right away; there is no separate
		// confirm step, so two taps send two requests.
		index = arg2;
		hAdapter.notifyDataSetChanged();
		smallCommunityCode = houselist.get(arg2).get("newSmallCommunityCode");
		roomCode=(houselist.get(arg2).get("newRoomCode"));
		userType=(houselist.get(arg2).get("userType"));
		Tools.putValue("smallCommunityCode", smallCommunityCode);
		Tools.putValue("roomCode", roomCode);
		Tools.putValue("smallCommunityname", houselist.get(arg2).get("smallCommunityName"));
		Tools.putValue("roomName", houselist.get(arg2).get("roomName"));
		Tools.putValue("usertype", userType);
		// The token is cached under "key_tone", the same key the login reply writes.
		Tools.putValue("key_tone", houselist.get(arg2).get("token"));
		house_information();
	}
	private void initData(){
		phoneNumber = Tools.getValue("registerMobile");
		// The extra must be an ArrayList; any other Serializable fails this cast, while an absent
		// extra leaves the list null.
		houselist=(ArrayList<Map<String, String>>)this.getIntent().getSerializableExtra("list");
	}
	static void setList(List<Map<String, String>> list){
		// The caller must pass an ArrayList instance, because any other List implementation fails
		// this cast.
		houselist = (ArrayList<Map<String, String>>) list;
	}
	
	private void init(){
		hAdapter = new HouseListAdapter(this);
		ll_house_choice = (ListView) findViewById(R.id.ll_house_choice);
		ll_house_choice.setOnItemClickListener(this);
		ll_house_choice.setAdapter(hAdapter);
		house_back = (ImageView) findViewById(R.id.Community_back);
		house_back.setOnClickListener(this);
	}
	
	/**
	 * 传输服务器
	 */
	private void house_information() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/user/regist/saveRoom");
		executeRequest(new JsonObjectRequest(
				   Method.POST, 
				   sbf.toString(),
				   gethouseInfo(),
				   houseResponseListener(),
				   errorListener()
				   ));
		// The URL is logged after the request has been queued.
		Log.i("11111111",  sbf.toString());
	}
	private JSONObject gethouseInfo(){
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("mobile", phoneNumber);
			// These come from the fields set by the last row tap.
			jsonObject.put("smallCommunityCode", smallCommunityCode);
			jsonObject.put("roomCode", roomCode);			
			jsonObject.put("userType", userType);
			Log.i("1111111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonObject;
	}
	private com.android.volley.Response.Listener<JSONObject> houseResponseListener(){
		return new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// getString throws if "result" or "message" is absent; the catch then only
					// prints the stack trace, so no menu request is made.
					if("0".equals(jsonobject.getString("result"))){
						ToastUtils.showToast(mContext, jsonobject.getString("message"));
						initAppMenu();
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
		// This request is chained to run only after saveRoom has reported success.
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
			// The code comes from the cache written in onItemClick, so it matches the tapped row.
			jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failure yields null instead of a partly filled body.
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
					// A result other than "0" ends silently here, with no toast and no navigation.
					if(base != null && "0".equals(base.getResult())){
						Object data = base.getData();
						if(data instanceof ArrayList){
							List menuList = (List)data;
							AppMenuUtil.setlist(menuList);
						}
						// MainActivity opens whenever the result is "0", whether or not data held
						// a menu list.
						Intent intent2 = new Intent(mContext, MainActivity.class);
						enterActivityWithFinish(intent2);//进入系统主页面								
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * The login request reuses the same server URL, colon and port pattern as the other calls.
	 */
	private void load_info() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/user/login");
		executeRequest(new JsonObjectRequest(
				   Method.POST, 
				   sbf.toString(),
				   load_Code(),
				   load_ResponseListener(),
				   errorListener()
				   ));
		Log.i("11111111",  sbf.toString());
	}
	
	private JSONObject load_Code(){
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("mobile", phoneNumber);
			// Password and verification code come from intent extras and may be null when absent.
			String password = getIntent().getStringExtra("password");
			String vCode = getIntent().getStringExtra("code");
			// loginType "1" with password is chosen only when the password is non-empty and the
			// code is exactly ""; "2" with code is the mirror case. Trace: password "abc" with a
			// null code gives false in both tests, since "".equals(null) is false, so only the
			// mobile is sent; the same happens when both are "" or both are non-empty.
			if(!"".equals(password) && "".equals(vCode)){
				jsonObject.put("loginType", "1");
				jsonObject.put("password", password);
			} else if(!"".equals(vCode) && "".equals(password)){
				jsonObject.put("loginType", "2");
				jsonObject.put("code",vCode);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonObject;
	}
	
	private com.android.volley.Response.Listener<JSONObject> load_ResponseListener(){
	    Log.i("11111111", "已执行");
	    return new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
	            try {
	                // On success, each field below is cached only when it is present and not blank
	                // after trimming, so a missing or blank field keeps its earlier cached value.
	                if ("0".equals(response.getString("result"))) {
	                    ToastUtils.showToast(mContext, response.getString("message"));
	                    //登录返回的信息写入注册录入信息缓存       
	                    if (response.has("newSmallCommunityCode") && response.getString("newSmallCommunityCode").trim().length() > 0) {
	                        // getString turns non-string JSON values into text, so a numeric code
	                        // such as 42 is stored as "42".
	                        Tools.putValue("smallCommunityCode", response.getString("newSmallCommunityCode").toString());
	                    }
	                    if (response.has("newRoomCode") && response.getString("newRoomCode").trim().length() > 0) {
	                        Tools.putValue("roomCode", response.getString("newRoomCode").toString());
	                    }
	                    if (response.has("smallCommunityName") && response.getString("smallCommunityName").trim().length() > 0) {
	                        Tools.putValue("smallCommunityname", response.getString("smallCommunityName").toString());
	                    }
	                    if (response.has("mobile") && response.getString("mobile").trim().length() > 0) {
	                        Tools.putValue("registerMobile", response.getString("mobile").toString());
	                        Tools.putValue("registerMobile", response.getString("mobile").toString());
	                    }
	                    if (response.has("userType") && response.getString("userType").trim().length() > 0) {
	                        Tools.putValue("usertype", response.getString("userType").toString());
	                    }
	                    if (response.has("userId") && response.getString("userId").trim().length() > 0) {
	                        Tools.putValue("userId", response.getString("userId").toString());
	                    }
	                    if (response.has("token") && response.getString("token").trim().length() > 0) {
	                        // The server's token is stored under the key "key_tone".
	                        Tools.putValue("key_tone", response.getString("token").toString());
	                    }
	                    if (response.has("roomName") && response.getString("roomName").trim().length() > 0) {
	                        Tools.putValue("roomName", response.getString("roomName").toString());
	                    }
	                    if (response.has("userAccount") && response.getString("userAccount").trim().length() > 0) {
	                        Tools.putValue("userAccount", response.getString("userAccount").toString());
	                    }
	                    if (response.has("nickName") && response.getString("nickName").trim().length() > 0) {
	                        Tools.putValue("nickName", response.getString("nickName").toString());
	                    }
	                    if (response.has("sex") && response.getString("sex").trim().length() > 0) {
	                        Tools.putValue("sex", response.getString("sex").toString());
	                    }
	                    if (response.has("note") && response.getString("note").trim().length() > 0) {
	                        Tools.putValue("note", response.getString("note").toString());
	                    }
	                    if (response.has("sign") && response.getString("sign").trim().length() > 0) {
	                        Tools.putValue("sign", response.getString("sign").toString());
	                    }
	                    if (response.has("hobby") && response.getString("hobby").trim().length() > 0) {
	                        Tools.putValue("hobby", response.getString("hobby").toString());
	                    }
	                    if (response.has("profession") && response.getString("profession").trim().length() > 0) {
	                        Tools.putValue("profession", response.getString("profession").toString());
	                    }
	                    if (response.has("affective") && response.getString("affective").trim().length() > 0) {
	                        Tools.putValue("affective", response.getString("affective").toString());
	                    }
	                    if (response.has("age") && response.getString("age").trim().length() > 0) {
	                        Tools.putValue("age", response.getString("age").toString());
	                    }
	                    if (response.has("address") && response.getString("address").trim().length() > 0) {
	                        Tools.putValue("address", response.getString("address").toString());
	                    }
	                    if (response.has("smallHeadPicPath") && response.getString("smallHeadPicPath").trim().length() > 0) {
	                        Tools.putValue("smallHeadPicPath", response.getString("smallHeadPicPath").toString());
	                    }
	                    // MainActivity opens only after every field has been cached, so it sees
	                    // the updated values.
	                    Intent intent2 = new Intent(mContext, MainActivity.class);
	                    enterActivityWithFinish(intent2);			
	                } else {
	                    // On failure the server message is shown and the user stays on this
	                    // screen.
	                    ToastUtils.showToast(mContext, response.getString("message"));
	                }
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
	        }
	    };
	}
	
	public class HouseListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public HouseListAdapter(Context c) {
			mContext = c;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null houselist counts as zero rows, so a missing intent extra shows an empty list
			// instead of throwing.
			return houselist == null ? 0 : houselist.size();
		}

		@Override
		public Object getItem(int position) {
			return houselist == null ? null : houselist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored, so only the
			// selected row needs explicit colouring.
			View view = inflater.inflate(R.layout.housedata, null);
			TextView h_smallCommunityName = (TextView) view.findViewById(R.id.h_smallCommunityName);
			// The label is the community name followed directly by the room name, with no
			// separator; if either is missing, the layout's default text stays.
			if (houselist.get(position).get("roomName") !=null && houselist.get(position).get("smallCommunityName") !=null ){
				h_smallCommunityName.setText(houselist.get(position).get("smallCommunityName").toString() 
						+ houselist.get(position).get("roomName").toString());
			}
			LinearLayout ll_room = (LinearLayout) view.findViewById(R.id.ll_room);
			// The selected row gets the top_color background and white text; other rows keep the
			// layout's default look.
			if (index == position) {				
				ll_room.setBackgroundColor(getResources().getColor(R.color.top_color));
				h_smallCommunityName.setTextColor(getResources().getColor(R.color.white));
			}
			return view;
		}

	}
}
