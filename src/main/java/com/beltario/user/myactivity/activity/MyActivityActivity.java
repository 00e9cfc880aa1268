/*
 * Shows the user's own activities in two tabs, a MyActivityFragment built with "1" for created and
 * one built with "2" for joined. The fragments are swapped inside ll_activity_area as the tabs'
 * radio buttons are checked. When the screen is recreated, onCreate first recovers the fragments
 * the FragmentManager still holds and sets their type again. It then sets up the views and starts
 * the activity-type request. Every resume reloads page 1 of each existing fragment, and the
 * publish button opens PublishActivity for a result.
 */
package com.beltario.user.myactivity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.myactivity.fragment.MyActivityFragment;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.UrlConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivityActivity extends UserVolleyBaseActivity implements View.OnClickListener{
	
	Dialog propertyDialog;
	PopupWindow searchWindow;
	LinearLayout llPassportArea,ll_activity_area;
	JSONArray activityTypeList,myActivityType;
	public final static int ACTIVITY_DETAILS_CODE = 10001;
	public final static String ALL_ACTIVITY = "allActivity";
	public final static String MY_ACTIVITY = "myActivity";
	RadioButton rb_create_activity,rb_join_activity;
	public static final int ACTIVITY_PUBLISH_CODE = 10032;
	/**
	 * Linked to the FragmentManager by the tags "myCreateActivity" and "myJoinActivity", which
	 * onCreate and showFragment both use.
	 */
	MyActivityFragment myCreateActivityFragment,myJoinActivityFragment;
	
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
		setContentView(R.layout.activity_my_activity);
		// Runs only when the activity is recreated from saved state. The tags match those given in
		// showFragment, so the recovered fragments are shown instead of new ones being added
		// beside them.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			myCreateActivityFragment = (MyActivityFragment) fm.findFragmentByTag("myCreateActivity");
			myJoinActivityFragment = (MyActivityFragment) fm.findFragmentByTag("myJoinActivity");
			// Restored through the no-argument constructor, they come back with type "0".
			if (myCreateActivityFragment != null) {
				myCreateActivityFragment.activityType = "1";
			}
			if (myJoinActivityFragment != null) {
				myJoinActivityFragment.activityType = "2";
			}
		}
		initView();
        initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This screen has no time gate, so every resume reloads page 1 of each fragment that
		// exists.
		if(myCreateActivityFragment!=null){
			myCreateActivityFragment.loadActivityList(1);
		}
		if(myJoinActivityFragment!=null){
			myJoinActivityFragment.loadActivityList(1);
		}
	}

	public void initView(){
		llPassportArea=(LinearLayout)findViewById(R.id.ll_passport_area);
		rb_create_activity = (RadioButton)findViewById(R.id.rb_create_activity);
		rb_join_activity = (RadioButton)findViewById(R.id.rb_join_activity);
		findViewById(R.id.tv_publish_activity).setOnClickListener(this);
		rb_create_activity.setOnCheckedChangeListener(changeListener);
		rb_join_activity.setOnCheckedChangeListener(changeListener);
		findViewById(R.id.img_back).setOnClickListener(this);
		ll_activity_area = (LinearLayout)findViewById(R.id.ll_activity_area);
		// The posted check fires changeListener and so opens the created tab by default once this
		// setup has returned.
		ll_activity_area.post(new Runnable() {
			@Override
			public void run() {
				rb_create_activity.setChecked(true);
			}
		});
	}
	
	public void showFragment(int id){
	    FragmentManager fm = getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    // Every existing fragment is hidden before the selected one is shown or added, so only
	    // that one stays visible.
	    hideFragments(ft);
	    switch(id){
		    case R.id.rb_create_activity:
				if (myCreateActivityFragment != null) {
					ft.show(myCreateActivityFragment);
				} else {
					// The created tab passes "1" and the joined tab passes "2", as MyActivityFragment
					// reads them.
					myCreateActivityFragment = new MyActivityFragment("1");
					myCreateActivityFragment.listViewHeight = ll_activity_area.getHeight();
					ft.add(R.id.ll_activity_area, myCreateActivityFragment, "myCreateActivity");
				}
		    break;
		    case R.id.rb_join_activity:
				if (myJoinActivityFragment != null) {
					ft.show(myJoinActivityFragment);
				} else {
					myJoinActivityFragment = new MyActivityFragment("2");
					myJoinActivityFragment.listViewHeight = ll_activity_area.getHeight();
					ft.add(R.id.ll_activity_area, myJoinActivityFragment, "myJoinActivity");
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
		if (myCreateActivityFragment != null) {
			ft.hide(myCreateActivityFragment);
		}
		if (myJoinActivityFragment != null) {
			ft.hide(myJoinActivityFragment);
		}
	}
	

	
	/**
	 * Starts the type request and parses the fixed entries with ids "0", "1" and "2". If parsing
	 * throws, myActivityType keeps its previous value, which is null on a new instance.
	 */
	public void initData(){
		loadPublishType();
		String typeValue = "[{id:'0',activityTypeName:'我的活动'},{id:'1',activityTypeName:'我发起的'},{id:'2',activityTypeName:'我参加的'}]";
		try {	
			myActivityType = new JSONArray(typeValue);
		} catch (JSONException e) {
		}
	}
	
	public void showMyActivityTypeList(View keyView){}
	
	/**
	 * Returns ten objects, each holding the same value under "typeName".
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
	
	/**
	 * Back finishes the screen, and publish starts PublishActivity under ACTIVITY_PUBLISH_CODE.
	 */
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
		default:
			break;
		}
	}
	
	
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
				// On result "0", activityTypeList is rebuilt with an added first entry that has an
				// empty id, followed by the server's list. Any other result keeps the old list and
				// shows a toast.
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
	 * Passes every result, including ACTIVITY_PUBLISH_CODE, straight to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
