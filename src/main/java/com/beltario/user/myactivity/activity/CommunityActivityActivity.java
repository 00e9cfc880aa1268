/*
 * Hosts two tabs of community activities and swaps an all-activities fragment and a my-activities
 * fragment inside ll_activity_area as their radio buttons are checked. Tapping the view over the
 * tab that is already checked opens a popup of activity types. Picking a type sends its id to that
 * tab's fragment and puts the type's name on the tab's button. The all tab's types come from a
 * POST request started in initData, and the my tab uses a fixed three-entry array. On resume both
 * fragments reload page 1, at most once per 600 ms, and a successful publish resets both to their
 * first type.
 */
package com.beltario.user.myactivity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.adapter.SelectItemAdapter;
import com.beltario.user.myactivity.fragment.AllActivityFragment;
import com.beltario.user.myactivity.fragment.MyActivityFragment;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityActivityActivity extends UserVolleyBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	Dialog propertyDialog;
	PopupWindow searchWindow;
	SelectItemAdapter	itemAdapter;
	LinearLayout llPassportArea,ll_activity_area;
	/**
	 * activityTypeList stays null until a listActivityType response arrives with result "0".
	 * myActivityType is parsed from a literal in initData.
	 */
	JSONArray activityTypeList,myActivityType;
	public final static int ACTIVITY_DETAILS_CODE = 10001;
	public final static String ALL_ACTIVITY = "allActivity";
	public final static String MY_ACTIVITY = "myActivity";
	RadioButton rb_all_activity,rb_my_activity;
	public static final int ACTIVITY_PUBLISH_CODE = 10032;
	public boolean isShowOnlyMyActivity = false;
	private long firstMillis = 0;
	/**
	 * Minimum gap in milliseconds between loads, shared by the onCreate and onResume checks.
	 * firstMillis and onresumeMillis hold the uptime of the last call that was let through.
	 */
	private long timeLong = 600;
	private long onresumeMillis = 0;
	AllActivityFragment allActivityFragment;
	MyActivityFragment myActivityFragment;
	
	/**
	 * Only the button being checked acts, so the uncheck event fired by the other button of the
	 * pair does not switch fragments a second time.
	 */
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				showFragment(buttonView.getId());
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_activity_);
		initView();
	    // On a new instance firstMillis is 0, so value equals the uptime since boot, and initData
	    // runs whenever that is above 600 ms.
	    long secondMillis = SystemClock.uptimeMillis();
        long value = secondMillis - firstMillis;
        // 两次调用间隔过短时跳过加载
        if (value > timeLong) {
            firstMillis = secondMillis;
        	initData();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		long secondMillis = SystemClock.uptimeMillis();
		long value = secondMillis - onresumeMillis;
		// Example: resumes at uptime 10,000 and 10,400 are 400 ms apart, so the second one skips
		// the reload; a resume at 10,700 reloads again.
		if (value > timeLong) {
			onresumeMillis = secondMillis;
			// A fragment stays null until its tab has been shown once, and until then it is
			// skipped here.
			if(allActivityFragment!=null){
				allActivityFragment.loadActivityList(1);
			}
			if(myActivityFragment!=null){
				myActivityFragment.loadActivityList(1);
			}
		}
	}

	public void initView(){
		llPassportArea=(LinearLayout)findViewById(R.id.ll_passport_area);
		rb_all_activity = (RadioButton)findViewById(R.id.rb_all_activity);
		rb_my_activity = (RadioButton)findViewById(R.id.rb_my_activity);
		findViewById(R.id.v_all_activity).setOnClickListener(this);
		findViewById(R.id.v_my_activity).setOnClickListener(this);
		rb_all_activity.setOnCheckedChangeListener(changeListener);
		rb_my_activity.setOnCheckedChangeListener(changeListener);
		findViewById(R.id.img_back).setOnClickListener(this);
		// Publishing is offered only when the stored usertype is non-empty and not "0". Otherwise
		// the button is hidden and gets no listener.
		if(AbStrUtil.isEmpty(Tools.getValue("usertype")) || "0".equals(Tools.getValue("usertype"))){
			findViewById(R.id.tv_publish_activity).setVisibility(View.GONE);
		}else{
			findViewById(R.id.tv_publish_activity).setOnClickListener(this);
		}
		ll_activity_area = (LinearLayout)findViewById(R.id.ll_activity_area);
		// Checking the first tab is posted to the view's queue, so showFragment, which hands
		// ll_activity_area's height to the new fragment, runs after this setup has returned.
		ll_activity_area.post(new Runnable() {
			@Override
			public void run() {
				rb_all_activity.setChecked(true);
			}
		});
	}
	
	public void showFragment(int id){
	    FragmentManager fm = getSupportFragmentManager();
	    // When a field is null, the FragmentManager is searched by tag, so a fragment it already
	    // holds is reused instead of being added again under the same tag.
	    if (allActivityFragment == null) {
	        allActivityFragment = (AllActivityFragment) fm.findFragmentByTag(ALL_ACTIVITY);
	    }
	    if (myActivityFragment == null) {
	        myActivityFragment = (MyActivityFragment) fm.findFragmentByTag(MY_ACTIVITY);
	    }
	    FragmentTransaction ft = fm.beginTransaction();
	    // Both fragments are hidden first, and then only the selected one is shown or added, so
	    // after the commit at most one of them is visible.
	    hideFragments(ft);
	    switch(id){
		    case R.id.rb_all_activity:
				if (allActivityFragment != null) {
					ft.show(allActivityFragment);
				} else {
					allActivityFragment = new AllActivityFragment();
					allActivityFragment.listViewHeight = ll_activity_area.getHeight();
					ft.add(R.id.ll_activity_area, allActivityFragment, ALL_ACTIVITY);
				}
		    break;   
		    case R.id.rb_my_activity:
				if (myActivityFragment != null) {
					ft.show(myActivityFragment);
				} else {
					myActivityFragment = new MyActivityFragment();
					myActivityFragment.listViewHeight = ll_activity_area.getHeight();
					ft.add(R.id.ll_activity_area, myActivityFragment, MY_ACTIVITY);
				}
		    break;
	    }
        /** 提交事务 **/
        ft.commit();
	}
	/**
	 * 隐藏Fragment
	 */
	public void hideFragments(FragmentTransaction ft) {
		if (allActivityFragment != null) {
			ft.hide(allActivityFragment);
		}
		if (myActivityFragment != null) {
			ft.hide(myActivityFragment);
		}
	}
	

	
	public void initData(){
		loadPublishType();
		String typeValue = "[{id:'0',activityTypeName:'我的活动'},{id:'1',activityTypeName:'我发起的'},{id:'2',activityTypeName:'我参加的'}]";
		try {	
			myActivityType = new JSONArray(typeValue);
		} catch (JSONException e) {
		}
	}
	/**
	 * Builds the popup once and reuses it afterwards. The list is as wide as the tapped view and
	 * 37 dp tall per row, for at most 10 rows, less 1 dp. Example: a 3-entry array gives 3*37-1 =
	 * 110 dp, and 15 entries are capped at 369 dp. A null array keeps showSize at 10.
	 */
	private void showActivityTypeList(View keyView,JSONArray array,String key,String curArea){
		int areaWidth = keyView.getWidth();
		int areaLeft = keyView.getLeft();
		int distenceValue = AbViewUtil.dip2px(mContext,5);
		if( searchWindow == null ){
			int[] dimensionD = AbViewUtil.getDeviceWH(mContext);
			View mpopView = getLayoutInflater().inflate(R.layout.dialog_item2, null);
			searchWindow = new PopupWindow(mpopView, dimensionD[0], LinearLayout.LayoutParams.MATCH_PARENT);
			searchWindow.setBackgroundDrawable(getResources().getDrawable(R.color.black));  
			searchWindow.getBackground().setAlpha(100);  
			searchWindow.setFocusable(true);  
			searchWindow.setOutsideTouchable(true);
			searchWindow.getContentView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchWindow.dismiss();
				}
			});
		}
		
		ListView dialoglist = (ListView)searchWindow.getContentView().findViewById(R.id.dialoglist);
		LinearLayout.LayoutParams lpParams = (LinearLayout.LayoutParams) dialoglist.getLayoutParams();
		lpParams.width=areaWidth;
		int showSize = 10;
		if (array!=null&&array.length()<showSize){
			showSize = array.length();
		}
		lpParams.height = AbViewUtil.dip2px(mContext,showSize*37-1);
		//如果是我的活动，则偏移
		int locationX = 0;
		// Example with a 300 px tab and 5 dp equal to 10 px: leftMargin is 10 for the all tab and
		// 300+10+1 = 311 for the my tab.
		if(ALL_ACTIVITY.equals(curArea)){
			locationX = distenceValue;
		}else{
			locationX = areaWidth+distenceValue+1;
		}
		lpParams.leftMargin = locationX;
		dialoglist.setLayoutParams(lpParams);
		
		// One adapter serves both tabs. Its curArea records which tab the list was opened for, and
		// onItemClick reads it to route the selection.
		if (itemAdapter == null) {
			itemAdapter = new SelectItemAdapter(array,CommunityActivityActivity.this,key,curArea);
			itemAdapter.setCurArea(curArea);
			dialoglist.setAdapter(itemAdapter);
			dialoglist.setOnItemClickListener(this);
		}else{
			itemAdapter.setCurArea(curArea);
			itemAdapter.setAreaArray(array);
			itemAdapter.notifyDataSetChanged();
		}
		// Calling this again while the popup is showing closes it, so the tapped view toggles the
		// popup.
		if(!searchWindow.isShowing()){
			searchWindow.showAsDropDown(keyView,distenceValue,distenceValue);
		}else{
			searchWindow.dismiss();
		}
	}
	
	public void showMyActivityTypeList(View keyView){}
	
	/**
	 * Builds ten objects that all hold the same value under the key "typeName".
	 */
	public JSONArray initActivityType(){
		JSONArray array = new JSONArray();
		for(int i = 0;i<10;i++){
			JSONObject obj = new JSONObject();
		try {
			obj.put("typeName", "南山中山小区");
		} catch (JSONException e) {
			e.printStackTrace();
		}
			array.put(obj);
		}
		return array;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_publish_activity:
			intent = new Intent(this,PublishActivity.class);
			startActivityForResult(intent, ACTIVITY_PUBLISH_CODE);
			break;
		// Tapping an unchecked tab only switches to it, and tapping the checked tab opens its type
		// popup.
		case R.id.v_all_activity:
			if (!rb_all_activity.isChecked()) {
				rb_all_activity.setChecked(true);
			} else {
				showActivityTypeList(v, activityTypeList,"activityTypeName", CommunityActivityActivity.ALL_ACTIVITY);
			}
			break;
		case R.id.v_my_activity:
			if (!rb_my_activity.isChecked()) {
				rb_my_activity.setChecked(true);
			} else {
				showActivityTypeList(v, myActivityType,"activityTypeName", CommunityActivityActivity.MY_ACTIVITY);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Posts to the activity-type endpoint. A response is handled by loadPublishTypeListenere, and
	 * errors go to the base class's errorListener.
	 */
	public void loadPublishType(){
		String url = UrlConstants.getPropertyPrefixAndPortUrl() 
				+ "/mobileInterface/activity/activityinfo/listActivityType";
		JsonObjectRequest jsonObjectRequestPost = new JsonObjectRequest(Request.Method.POST, url,new JSONObjectUtil(), loadPublishTypeListenere(), errorListener());
		executeRequest(jsonObjectRequestPost);
	}
	
	private Response.Listener<JSONObject> loadPublishTypeListenere() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// On result "0" the list is rebuilt from nothing: first an added entry with an
				// empty id, then the server's entries in their order. Index 0 is therefore always
				// that added entry, which onActivityResult reads. Any other result keeps the
				// previous list and shows a toast.
				String code = response.optString("result");
				if ("0".equals(code)) {
					activityTypeList = new JSONArray();
					JSONArray tempArray = response.optJSONArray("list");
					try {
						JSONObject allobj = new JSONObject();
						allobj.put("id", "");
						allobj.put("activityTypeName", "全部");
						activityTypeList.put(0,allobj);
						for(int i=0;i<tempArray.length();i++){
							activityTypeList.put(tempArray.opt(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.showToast(mContext, "message");
				}
			}
		};
	}
	
	/**
	 * Closes the popup, sends the chosen entry's id to the fragment of the tab recorded in the
	 * adapter, and puts the entry's name on that tab's button.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if( searchWindow != null ){
			searchWindow.dismiss();
		}
		JSONObject jsonObj = (JSONObject) itemAdapter.getItem(position);
		if(itemAdapter!=null&&ALL_ACTIVITY.equals(itemAdapter.getCurArea())){
			allActivityFragment.activityTypeSearch(jsonObj.optString("id"));
			rb_all_activity.setText(jsonObj.optString("activityTypeName"));
		}else if(itemAdapter!=null&&MY_ACTIVITY.equals(itemAdapter.getCurArea())){
			myActivityFragment.activityTypeSearch(jsonObj.optString("id"));
			rb_my_activity.setText(jsonObj.optString("activityTypeName"));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful publish, each fragment that exists is searched again by the first
		// entry of its type list, and its button gets that entry's name back.
		if(requestCode == ACTIVITY_PUBLISH_CODE && resultCode == RESULT_OK){
			if(allActivityFragment!=null&& activityTypeList != null && activityTypeList.length()>0) {
				JSONObject allobj = activityTypeList.optJSONObject(0);
				allActivityFragment.activityTypeSearch(allobj.optString("id"));
				rb_all_activity.setText(allobj.optString("activityTypeName"));
			}
			if(myActivityFragment!=null&& myActivityType != null && myActivityType.length()>0) {
				JSONObject myObj = myActivityType.optJSONObject(0);
				myActivityFragment.activityTypeSearch(myObj.optString("id"));
				rb_my_activity.setText(myObj.optString("activityTypeName"));
			}
		}
	}
}
