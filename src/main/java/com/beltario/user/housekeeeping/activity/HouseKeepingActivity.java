/*
 * Shows a housekeeping-service list with a right-side filter drawer and a province, then city,
 * then area picker. On start it restores category data cached under "HouseKeepingFirstData" and
 * shows the list at once. If the application knows the city, it then posts the category request,
 * and a successful reply is cached and refreshes or rebuilds the list. That reply also starts the
 * province load and the search-condition load that builds the drawer. Each picker step posts a
 * district request for the previous pick's id, and the reply fills the next list and shows its
 * dialog; cityId, dialog and the row lists are shared across these Volley callbacks.
 */
package com.beltario.user.housekeeeping.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beltario.user.R;
import com.beltario.user.application.VicinityApplication;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.base.common.utils.sharedpreferences.SharedPreferencesUtil;
import com.beltario.user.housekeeeping.bean.CategoryBean;
import com.beltario.user.housekeeeping.bean.NetSelectDataBean;
import com.beltario.user.housekeeeping.bean.SelectorBean;
import com.beltario.user.housekeeeping.fragment.DrawerLayoutRightFragment;
import com.beltario.user.housekeeeping.fragment.HouseMainListFragment;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragments are found again by tag rather than held in fields, so each lookup returns null until
 * the transaction that added that tag has run.
 */
public class HouseKeepingActivity extends UserVolleyBaseActivity implements
		View.OnClickListener {
	private static final String DRAWER_RIGHT_ONE_FRAGMENT_TAG = "first_tag";
	private static final String Main_List_FRAGMENT_TAG = "main_tag";
	private DrawerLayout mDrawerLayout = null;
	private FrameLayout mainFragment;
	private RadioGroup rgHouseClass;
	private RadioButton rbYueSao;
	private RadioButton rbBaoMu;
	private RadioButton rbpeiHu;
	private RadioButton rbQingJie;
	private RadioButton rbCuiRu;
	private FragmentManager fm;
	private FrameLayout rightDrawer;
	private static final String YUESAO = "";
	private static final String BAOMU = "2";
	private static final String PEIHU = "3";
	private static final String QINGJIE = "4";
	private static final String CUIRU = "5";
	private ImageView imgBack, pullDown;
	private TextView tvSelector, tvAddress;
	private LinearLayout llChangeAddress;
	private VicinityApplication va;
	/**
	 * Filled from the cached or fresh category reply and handed to the list and drawer fragments
	 * when they are built.
	 */
	private List<CategoryBean.CatListInfo> titleList;
	private List<CategoryBean.NativeList> nativeList;
	private List<NetSelectDataBean.AgeData> ageList;
	private List<NetSelectDataBean.WorkTimeData> workTimeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_housekeeping_main);
		// fm must be set before getLocationInfo, because a cache hit builds the list fragment
		// through it straight away.
		fm = getSupportFragmentManager();
		initView();
		// Runs after initView because it writes tvAddress and may add fragments into the container
		// found there.
		getLocationInfo();
	}

	private void initView() {
		// 获取侧滑菜单
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Locked closed so a swipe cannot open the drawer; DrawerLayout still lets openDrawer in
		// onClick open it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mainFragment = (FrameLayout) findViewById(R.id.fl_main_fragment);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(this);
		pullDown = (ImageView) findViewById(R.id.img_pull_down);
		pullDown.setOnClickListener(this);
		tvSelector = (TextView) findViewById(R.id.tv_selector);
		tvSelector.setOnClickListener(this);
		tvAddress = (TextView) findViewById(R.id.tv_changeAddress);
		llChangeAddress = (LinearLayout) findViewById(R.id.ll_change_address);
		llChangeAddress.setOnClickListener(this);
		// Created here because the province reply appends to it and the province dialog reads it.
		// It stays empty until that reply arrives.
		PList=new ArrayList<Map<String,String>>();
	}

	/**
	 * Set only when the list fragment was already built from the cache, so processData updates
	 * that fragment instead of replacing it.
	 */
	private boolean isFromNetGetData = false;

	private void getLocationInfo() {
		String jsonString = SharedPreferencesUtil
				.getString(
						mContext,
						"HouseKeepingFirstData",
						null);
		// A null or empty cache means there is nothing to show yet, so the list waits for the
		// network reply.
		if (!TextUtils.isEmpty(jsonString)) {
			Gson gson = new Gson();
			CategoryBean catData = gson.fromJson(jsonString, CategoryBean.class);
			titleList = catData.list;
			nativeList = catData.native_list;
			cityId = catData.city_id;
			isFromNetGetData = true;
			initData(cityId, titleList);
		}
		// Runs whether or not the cache hit, so cached data shows at once and the network refresh
		// follows.
		initGPSLocation();
	}

	private void initGPSLocation() {
		va = ((VicinityApplication) getApplication());
		if (va != null) {
			// The text "null" counts as unknown too. In that case no request is sent, so the
			// drawer and the province list never load and only cached data can appear.
			if (va.getCity() == null || va.getCity().equals("null")) {
				tvAddress.setText("获取位置信息失败");
			} else {
				province = va.getProvince();
				city = va.getCity();
				bdArea = va.getArea();
				tvAddress.setText(city + " " + bdArea);
				getDataListingFromNet();
			}
		}
	}

	private void getDataListingFromNet() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl())
				.append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=houseservice&s=house_pro_cat_shop&version=3.0");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
				getCommtidata(), CommitResponseListener(), errorListener()));
	}

	/**
	 * On a failed put it returns null, and the JsonObjectRequest then goes out without a JSON
	 * body.
	 */
	private JSONObject getCommtidata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("control", "house");
			jsonObject.put("cityname", city);
			jsonObject.put("smallcommunitycode", Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> CommitResponseListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// The reply is turned back into text so the same string can be both parsed and
				// stored as the cache.
				processData(jsonobject.toString());
			}
		};
	}

	/**
	 * 处理返回的数据
	 * 
	 * @param jsonString
	 */
	protected void processData(String jsonString) {
		Gson gson = new Gson();
		CategoryBean catData = gson.fromJson(jsonString, CategoryBean.class);
		try {
			// "0" means success and "1" shows the server message. Any other result is ignored
			// without feedback.
			if ("0".equals(catData.result)) {
				// Saved before use so the next launch can show this reply through getLocationInfo.
				SharedPreferencesUtil
						.saveString(
								mContext,
								"HouseKeepingFirstData",
								jsonString);
				titleList = catData.list;
				nativeList = catData.native_list;
				cityId = catData.city_id;
				// The cache path already added the list fragment, so it gets an empty selector
				// with the fresh cityId. The flag is cleared so a later reply builds the fragment
				// anew.
				if(isFromNetGetData){
					isFromNetGetData = false;
					SelectorBean selectorBean=new SelectorBean("", "", "", "", "");
					((HouseMainListFragment) fm
							.findFragmentByTag(Main_List_FRAGMENT_TAG)).updata(cityId,selectorBean);
				}else{
					initData(cityId, titleList);
				}
				// Both requests start only here, after cityId holds the value from this reply,
				// because the search-condition body sends it.
				initProvince();
				getSelectDataFromNet();
			} else if ("1".equals(catData.result)) {
				Toast.makeText(this, catData.message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData(String cityId, List<CategoryBean.CatListInfo> titleList) {
		// replace keeps a single list fragment under its tag. The commit is queued, so a lookup by
		// tag can miss it until the transaction runs.
		android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fl_main_fragment, new HouseMainListFragment(fm, titleList, cityId),
				Main_List_FRAGMENT_TAG);
		ft.commit();
		
	}

	private void getSelectDataFromNet() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl())
				.append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=houseservice&s=search_condition&version=3.0");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
				getSelectCommtidata(), SelectCommitResponseListener(),
				errorListener()));
	}

	private JSONObject getSelectCommtidata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// Sends cityId from the category reply, or the city the user picked if a pick came
			// first.
			jsonObject.put("cityid",cityId);
			jsonObject.put("provinceid", "19");
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> SelectCommitResponseListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// Uses the same "0" success and "1" message convention as the category reply.
					if ("0".equals(jsonobject.getString("result"))) {
						Gson gson = new Gson();
						NetSelectDataBean selectData = gson.fromJson(
								jsonobject.toString(), NetSelectDataBean.class);
						ageList=selectData.select_age;
						workTimeList=selectData.work_time;
						android.support.v4.app.FragmentTransaction ft = fm
								.beginTransaction();
						// The drawer fragment is created only here. Until this reply succeeds the
						// drawer is empty and its tag lookup returns null.
						ft.replace(R.id.right_drawer,
								new DrawerLayoutRightFragment(nativeList,
										cityId, ageList, workTimeList),
										DRAWER_RIGHT_ONE_FRAGMENT_TAG);
						ft.commit();
					} else if ("1".equals(jsonobject.getString("result"))) {
						Toast.makeText(HouseKeepingActivity.this,
								jsonobject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			HouseKeepingActivity.this.finish();
			break;
		case R.id.tv_selector:
			// The selector toggles the drawer. Because of the lock, this is the only way shown
			// here that opens it.
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
				DrawerLayoutRightFragment fragment = (DrawerLayoutRightFragment) fm
						.findFragmentByTag(DRAWER_RIGHT_ONE_FRAGMENT_TAG);
			}
			break;
		case R.id.ll_change_address:
			showPropertyDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the same right drawer that onClick opens.
	 */
	public void closeDrawerLayout() {
		mDrawerLayout.closeDrawer(Gravity.RIGHT);
	}

	/**
	 * Filled from the application's location and used as the city name in the category request.
	 */
	String province = "";
	String city = "";
	String bdArea = "";
	/**
	 * Province rows, one map per district entry holding all of its fields as strings. The pickers
	 * read its "id" and "name" entries.
	 */
	List<Map<String,String>> PList;
	 /**
	  * Shared by all three picker steps. Each step replaces it, so a response listener shows
	  * whichever dialog was built last.
	  */
	 Dialog dialog;
	 /**
	  * Loads the province list once per successful category reply, filling PList for the address
	  * picker.
	  */
	 private void initProvince() {
			StringBuffer sbf = new StringBuffer();
			sbf.append(UrlConstants.getShopServerUrl())
					.append(":")
					.append(UrlConstants.getShopServerPort())
					.append("/appInterface.php?m=product&s=district&version=3.0");
			executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
					getTtqcheckinfo(), TtqcheckinfoResponseListener(),
					errorListener()));
		}
		
		private JSONObject getTtqcheckinfo() {
			JSONObjectUtil jsonObject = new JSONObjectUtil();
			try {
				jsonObject.put("controll", "district");
				// areaid names the parent level of the list requested; the city and area steps
				// pass provinceId and then cityId.
				jsonObject.put("areaid", "");
			} catch (Exception ex) {
				ex.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}

		private Response.Listener<JSONObject> TtqcheckinfoResponseListener() {

			return new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonobject) {
					try {
						// Without a "district" key nothing is added, and the province dialog shows
						// no rows.
						if(jsonobject.has("district"))
						{
							JSONArray jsonarr = jsonobject.getJSONArray("district");
							for(int i=0 ; i < jsonarr.length() ; i++){
								 JSONObject jsonObj = jsonarr.getJSONObject(i);
									Iterator<String> it = jsonObj.keys();
									Map<String,String> map=new HashMap<String, String>();
									while(it.hasNext()){// 遍历JSONObject
										String key = it.next();
										// getString turns any value into text, so
										// {"id":12,"name":"X"} becomes {"id":"12","name":"X"}.
										String value=jsonObj.getString(key);
										map.put(key, value);
									}
								// Rows are appended and PList is never cleared, so each province
								// reply adds to the same list.
								PList.add(map);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
		}
		ListView mlistView;
		CityAdapter cityAdapter;
		
		
		/**
		 * Unlike the city and area steps, this dialog is shown at once using whatever PList holds
		 * at that moment.
		 */
		public void showPropertyDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择省份");
	    	View v=LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
	    	mlistView = (ListView) v.findViewById(R.id.dialoglist);
	        mlistView.setAdapter(new CityAdapter(PList));
	        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The picked province's id becomes the parent id that getCityInfo sends.
					provinceId=PList.get(position).get("id");
					provinceName=PList.get(position).get("name");
					// Dismissed before showCityDialog replaces the shared dialog field, so this
					// exact dialog is the one closed.
					dialog.dismiss();
					showCityDialog();
				}
			});
	        builder.setView(v);
	        dialog = builder.create();
        	dialog.show();
		}
		String provinceId="";
		String provinceName="";
		String cityId="";
		String cityName="";
		List<Map<String,String>> cList;
		
		public void showCityDialog(){
			// A fresh list and adapter per call keep rows from an earlier pick out of this one.
			cList=new ArrayList<Map<String,String>>();
			cityAdapter = new CityAdapter(cList);
			// The request is sent before the dialog exists. Volley delivers replies on the main
			// thread after this method returns, so dialog is assigned by the time
			// CityInfoResponseListener shows it.
			initCity();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择城市");
	    	View v=LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
	    	mlistView = (ListView) v.findViewById(R.id.dialoglist);
	        mlistView.setAdapter(cityAdapter);
	        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// This overwrites the cityId that was taken from the category reply. Later
					// list updates, drawer refreshes and search-condition requests use the picked
					// city.
					cityId=cList.get(position).get("id");
					cityName=cList.get(position).get("name");
					dialog.dismiss();
					showAreaDialog();
				}
			});
	        builder.setView(v);
	        // Only created here; CityInfoResponseListener shows it once the rows have arrived.
	        dialog = builder.create();
		}
		List<Map<String,String>> aList;
		private void initCity(){
			StringBuffer sbf = new StringBuffer();
			sbf.append(UrlConstants.getShopServerUrl())
					.append(":")
					.append(UrlConstants.getShopServerPort())
					.append("/appInterface.php?m=product&s=district&version=3.0");
			executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
					getCityInfo(), CityInfoResponseListener(),
					errorListener()));
		}
		
		private JSONObject getCityInfo() {
			JSONObjectUtil jsonObject = new JSONObjectUtil();
			try {
				jsonObject.put("controll", "district");
				jsonObject.put("areaid", provinceId);
			} catch (Exception ex) {
				ex.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}

		private Response.Listener<JSONObject> CityInfoResponseListener() {

			return new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonobject) {
					try {
						if(jsonobject.has("district"))
						{
							JSONArray jsonarr = jsonobject.getJSONArray("district");
							for(int i=0 ; i < jsonarr.length() ; i++){
								 JSONObject jsonObj = jsonarr.getJSONObject(i);
									Iterator<String> it = jsonObj.keys();
									Map<String,String> map=new HashMap<String, String>();
									while(it.hasNext()){// 遍历JSONObject
										String key = it.next();
										String value=jsonObj.getString(key);
										map.put(key, value);
									}
								cList.add(map);
							}
							// The adapter holds cList by reference, so notifying makes the
							// appended rows visible. If the reply lacks "district", the dialog
							// never appears.
							cityAdapter.notifyDataSetChanged();
							dialog.show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
		}
		
		public void showAreaDialog(){
			// Same pattern as showCityDialog: new list and adapter, request first, and the dialog
			// is shown by the reply handler.
			aList=new ArrayList<Map<String,String>>();
			cityAdapter = new CityAdapter(aList);
			initArea();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择区");
	    	View v=LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
	    	mlistView = (ListView) v.findViewById(R.id.dialoglist);
	        mlistView.setAdapter(cityAdapter);
	        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The list fragment gets a selector that carries only the area id. The
					// list fragment lookup expects the fragment added in initData to exist;
					// the drawer fragment is updated only if SelectCommitResponseListener added it.
					areaId=aList.get(position).get("id");
					areaName=aList.get(position).get("name");
					// The header shows the picked city and area names, replacing the
					// location-based text.
					tvAddress.setText(cityName + " " + areaName);
					dialog.dismiss();
					//此处要进行调用接口获取信息
					SelectorBean selectorBean=new SelectorBean("", "", "", "", "");
					// Only the area id is set; the other selector fields keep the empty values
					// given to the constructor.
					selectorBean.setAreaid(areaId);
					((HouseMainListFragment) fm
							.findFragmentByTag(Main_List_FRAGMENT_TAG)).updata(cityId,selectorBean);
					DrawerLayoutRightFragment rightFragment = (DrawerLayoutRightFragment) fm
							.findFragmentByTag(DRAWER_RIGHT_ONE_FRAGMENT_TAG);
					if (rightFragment != null) {
						// Sends the drawer fragment the newly picked cityId.
						rightFragment.setNetData(cityId);
					}
				}
			});
	        builder.setView(v);
	        dialog = builder.create();
		}
		String areaId="";
		String areaName="";
		
		/**
	     * @功能:获取HouseMainListFragment
	     * @return
	     */
		public HouseMainListFragment getHouseMainListFragment(){
			return (HouseMainListFragment) fm
			.findFragmentByTag(Main_List_FRAGMENT_TAG);
		}
		
		private void initArea(){
			StringBuffer sbf = new StringBuffer();
			sbf.append(UrlConstants.getShopServerUrl())
					.append(":")
					.append(UrlConstants.getShopServerPort())
					.append("/appInterface.php?m=product&s=district&version=3.0");
			executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
					getAreaInfo(), AreaInfoResponseListener(),
					errorListener()));
		}
		
		private JSONObject getAreaInfo() {
			JSONObjectUtil jsonObject = new JSONObjectUtil();
			try {
				jsonObject.put("controll", "district");
				// Uses the city just picked as the parent, so the area list belongs to that city.
				jsonObject.put("areaid", cityId);
			} catch (Exception ex) {
				ex.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}

		private Response.Listener<JSONObject> AreaInfoResponseListener() {

			return new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonobject) {
					try {
						if(jsonobject.has("district"))
						{
							JSONArray jsonarr = jsonobject.getJSONArray("district");
							for(int i=0 ; i < jsonarr.length() ; i++){
								 JSONObject jsonObj = jsonarr.getJSONObject(i);
									Iterator<String> it = jsonObj.keys();
									Map<String,String> map=new HashMap<String, String>();
									while(it.hasNext()){// 遍历JSONObject
										String key = it.next();
										String value=jsonObj.getString(key);
										map.put(key, value);
									}
									aList.add(map);
							}
							cityAdapter.notifyDataSetChanged();
							// Shows the dialog that showAreaDialog built, which is the current
							// value of the shared dialog field.
							dialog.show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
		}
	/**
	 * Shows each row's "name" entry. It keeps the caller's list by reference, so rows added later
	 * appear after notifyDataSetChanged.
	 */
	public class CityAdapter extends BaseAdapter {
		List<Map<String,String>> list;
		public CityAdapter(List<Map<String,String>> list) {
			this.list=list;
		}

		@Override
		public int getCount() {
			// A null list is treated as zero rows.
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handlers index PList, cList and aList by position directly, so neither
			// getItem nor getItemId is consulted there.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView, so a long list
			// allocates a view per row shown.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, null);
			TextView tv = (TextView) view.findViewById(R.id.listtext);
			tv.setText(list.get(position).get("name"));
			return view;
		}
	}
}
