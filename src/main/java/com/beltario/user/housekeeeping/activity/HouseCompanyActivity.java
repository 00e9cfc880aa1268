/*
 * Shows one housekeeping company, chosen by the "shopId" extra of the starting Intent. onCreate
 * binds the views and then posts a single request. On a result of "0" the response fills the logo,
 * name and address from the first shop_info entry and places a CompanyMainFragment holding the
 * staff class list. The search bar stores the typed key and passes it to that fragment if it
 * exists. The call button opens the dialer with the shop's fixed-line number.
 */
package com.beltario.user.housekeeeping.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.housekeeeping.bean.HouseCompanyBean;
import com.beltario.user.housekeeeping.fragment.CompanyMainFragment;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.UrlConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 家政公司界面 
 */
public class HouseCompanyActivity extends UserVolleyBaseActivity implements View.OnClickListener{

	private ImageView imgBack;
	private ImageView imgCall;//拨打电话
	private ImageView imgSearch;//搜索

	private ImageView imgCompany;//公司Logo
	private TextView companyName;//公司名字
	private TextView companyTitle;//公司介绍
	private TextView companyAddress;//公司地址

	private TextView tvSearch; 
	private RelativeLayout rlTitle;
	private RelativeLayout rlSearch;
	private EditText etSearch;
	/**
	 * Starts as "" so the first fragment gets an empty key, and a search made before any response
	 * is still handed to the fragment built later.
	 */
	private String searchKey="";//搜索内容
	
	private LinearLayout isShowView;

	/**
	 * Sent to the server as "shopCode" and also passed on to the fragment.
	 */
	private String shopId;//商铺的id

	private static final String MAIN_FRAGMENT_TAG = "main_tag";
	private FragmentManager fm;
	/**
	 * Both lists stay null until a response with result "0" arrives.
	 */
	private List<HouseCompanyBean.PersonClassData> classList;
	private List<HouseCompanyBean.ShopInfo> shopInfoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hosuekeeping_company);

		fm = getSupportFragmentManager();

		shopId = getIntent().getStringExtra("shopId");

		// Views must be bound before the request is sent, because the response listener writes to
		// them.
		initView();
		getDataFromNet();
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(this);
		imgCall = (ImageView) findViewById(R.id.img_call);//拨打电话
		imgCall.setOnClickListener(this);
		imgSearch = (ImageView) findViewById(R.id.img_search);//搜索
		imgSearch.setOnClickListener(this);

		imgCompany = (ImageView)findViewById(R.id.iv_img_company);//公司logo
		companyName = (TextView)findViewById(R.id.tv_company_name);//公司名字
		companyTitle = (TextView)findViewById(R.id.tx_house_title);//公司介绍
		companyAddress = (TextView)findViewById(R.id.tv_company_address);//公司地址

		tvSearch = (TextView)findViewById(R.id.tv_search);
		tvSearch.setOnClickListener(this);
		isShowView = (LinearLayout)findViewById(R.id.ll_is_show_view);
		rlTitle = (RelativeLayout)findViewById(R.id.re_title);
		rlSearch = (RelativeLayout)findViewById(R.id.rl_search);
		etSearch = (EditText)findViewById(R.id.et_search);
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The label is what the tv_search click reads to choose between searching and
				// closing the bar.
				if(s.length()>0){
					tvSearch.setText("搜索");
				}else{
					tvSearch.setText("取消");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}

	/**
	 * 从服务器获取家政公司相关信息
	 */
	private void getDataFromNet() {
		// The address is the shop server host, a colon, its port, then the fixed interface path
		// and query.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=houseservice&s=house_shop_info&version=3.0");
		executeRequest(new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getCommtidata(),
				CommitResponseListener(), errorListener()));
	}

	private JSONObject getCommtidata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("shopCode", shopId);
		} catch (Exception ex) {
			ex.printStackTrace();
			// If building the body fails, null is returned and the request is sent without a JSON
			// body.
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> CommitResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// "0" means success and "1" carries a "message" to show; any other result does
					// nothing, and a missing key ends in a printed JSONException.
					if ("0".equals(jsonobject.getString("result"))) {
						isShowView.setVisibility(View.VISIBLE);
						Gson gson = new Gson();
						// The whole response object is parsed, so person_class and shop_info are
						// read from its top level.
						HouseCompanyBean catData = gson.fromJson(jsonobject.toString(), HouseCompanyBean.class);

						classList = catData.person_class;
						shopInfoList = catData.shop_info;
						// Header views are filled before the fragment is swapped in; initData
						// needs shop_info to hold at least one entry.
						initData();
						replaceFragment();//传数据替换界面
					} else if ("1".equals(jsonobject.getString("result"))) {
						Toast.makeText(HouseCompanyActivity.this, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	protected void replaceFragment() {
		FragmentTransaction ft= fm.beginTransaction();
		// Each success replaces the fragment with a new one under the same tag, so onClick finds
		// the newest one.
		ft.replace(R.id.fl_main_fragment, new CompanyMainFragment(fm,classList,shopId,searchKey), MAIN_FRAGMENT_TAG);
		//传递人员的信息给fragment

		ft.commit();
	}

	private void initData() {

		PictureHelper.showPictureWithRectangular(imgCompany, shopInfoList.get(0).logo);
		companyName.setText(shopInfoList.get(0).company);
		// For area "A" and addr "B" the text reads "地址：A B".
		companyAddress.setText("地址："+shopInfoList.get(0).area+" "+shopInfoList.get(0).addr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				this.finish();
				break;
			case R.id.img_search:
				// The search bar opens only while a network connection is reported; otherwise the
				// title bar stays.
				if (NetWorkUtils.isConnect(mContext)) {
					rlTitle.setVisibility(View.GONE);
					rlSearch.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(mContext, "HouseCompanyActivity 网络不给力，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tv_search://搜索/取消
				if(tvSearch.getText().equals("搜索")){
					// The fragment under MAIN_FRAGMENT_TAG exists only after a successful response;
					// until then only searchKey is stored.
					searchKey = etSearch.getText().toString();
					CompanyMainFragment mainFragment = (CompanyMainFragment)fm.findFragmentByTag(MAIN_FRAGMENT_TAG);
					if (mainFragment != null) {
						mainFragment.updata(searchKey);
					}
					// Clearing the text fires onTextChanged with length 0, which sets the label
					// back to "取消" for the next time the bar opens.
					colseVirtualKeyboard(this);
					rlTitle.setVisibility(View.VISIBLE);
					etSearch.setText("");
					rlSearch.setVisibility(View.GONE);
				}else{
					colseVirtualKeyboard(this);
					rlTitle.setVisibility(View.VISIBLE);
					etSearch.setText("");
					rlSearch.setVisibility(View.GONE);
				}
				break;
			case R.id.img_call://打电话
				// Before a successful response there is no number, so the tap is ignored.
				if (shopInfoList == null || shopInfoList.isEmpty()) {
					break;
				}
				// The dial action only fills in the number in the dialer; no call is placed
				// without the user.
				Intent intent =
						new Intent("android.intent.action.DIAL", Uri.parse("tel:" + shopInfoList.get(0).tel_fixed));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
		}
	}

	/**
	 * 关闭虚拟键盘
	 * @param activity
	 */
	public static void colseVirtualKeyboard(Activity activity)
	{
		// The token of the window's content view is used, so it works for any activity whose
		// window is shown.
		View view = activity. getWindow().findViewById(android.R.id.content);
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}


}
