/*
 * Screen for composing and publishing an activity post: it gathers a type, address, head count,
 * time, description and pictures, checks them and posts them as JSON to the server. onCreate binds
 * the views through initview and then runs initData, which fetches the activity types used by the
 * type popup. A chosen type puts its name in tv_activity_type's text and its id in its tag.
 * Pictures come back through onActivityResult into picList, which PictureAdapter, MyDialog,
 * checkData and publishData all share. The publish button checks login, then nickname, then
 * checkData, and only then builds the body with publishData.
 */
package com.beltario.user.myactivity.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.NewPhotoMultipleActivity;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.adapter.SelectItemAdapter;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.myactivity.adapter.PictureAdapter;
import com.beltario.user.systemsetting.activity.MyEditorActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CustomGridView;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishActivity extends UserVolleyBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	Button btn_publish;
	EditText et_activity_addr;//活动地址
	EditText et_activity_total_num;//活动总人数
	TextView tv_activity_type;//活动类型
	EditText et_activity_content;//活动内容
	TextView tv_activity_time;//活动时间
	LinearLayout ll_add_picture;//添加图片
	CustomGridView gv_pic_list;//图片列表
	ImageView iv_minus,iv_plus;//人数加减
	
	PopupWindow searchWindow;
	SelectItemAdapter itemAdapter;
	TextView tv_importability_num;
	/**
	 * Each entry maps "localPath" to the small image path and "imageId" to the server id. The list
	 * is created in the post runnable in initview if it is still null.
	 */
	List<Map<String,String>> picList;
	PictureAdapter picAdapter;
	
	/**
	 * Stays null until the listActivityType response arrives with result "0".
	 */
	JSONArray activityTypeList;
	/**
	 * Kept at 1 or more by changeTotalNum.
	 */
	int totalNum = 1;//活动总人数
	/**
	 * Each new instance starts this at 0, so the check in onCreate compares device uptime against
	 * timeLong (600 ms).
	 */
	private long firstMillis = 0;
	private long timeLong = 600;
	/**
	 * onActivityResult compares against the literal 9009, which equals this constant.
	 */
	public static final int ADD_PRITRUE_CODE = 9009;
	int endyear = 0;
	int endmonth = 0;
	int endday = 0;
	int endhour = 0;
	int endminute = 0;

	/**
	 * Holds the most recently opened picture dialog.
	 */
	MyDialog myDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		initview();
		// initData runs only when more than timeLong ms separate now from firstMillis.
		long tempMillis = SystemClock.uptimeMillis();
		long secondInterval = tempMillis - firstMillis;
		if (secondInterval > timeLong) {
			firstMillis = tempMillis;
			initData();
		}
	}
	
	private void initview(){
		findViewById(R.id.img_back).setOnClickListener(this);
		btn_publish = (Button)findViewById(R.id.btn_publish);
		et_activity_addr = (EditText) findViewById(R.id.et_activity_addr);
		et_activity_total_num = (EditText)findViewById(R.id.et_activity_total_num);
		tv_activity_type = (TextView) findViewById(R.id.tv_activity_type);
		et_activity_content = (EditText)findViewById(R.id.et_activity_content);
		tv_activity_time = (TextView) findViewById(R.id.tv_activity_time);
		ll_add_picture = (LinearLayout)findViewById(R.id.ll_add_picture);
		tv_importability_num = (TextView)findViewById(R.id.tv_importability_num);
		gv_pic_list = (CustomGridView)findViewById(R.id.gv_pic_list);
		iv_minus = (ImageView) findViewById(R.id.iv_minus);
		iv_plus = (ImageView) findViewById(R.id.iv_plus);
		
		iv_minus.setOnClickListener(this);
		iv_plus.setOnClickListener(this);
		
		btn_publish.setOnClickListener(this);
		tv_activity_type.setOnClickListener(this);
		tv_activity_time.setOnClickListener(this);
		ll_add_picture.setOnClickListener(this);
		// The tapped position becomes the dialog's index, which its view and delete actions use
		// against picList.
		gv_pic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				myDialog = new MyDialog(mContext, R.style.SelectDialog,position);
				myDialog.show();
			}
		});
		et_activity_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String importabilityNum = getResources().getString(R.string.tv_importability_num);
				// Shows how many of 100 characters remain, for example 30 typed characters gives
				// 70.
				importabilityNum = String.format(importabilityNum, 100 - s.length());
				tv_importability_num.setText(importabilityNum);
			}
			
		});
		
		et_activity_total_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Empty or non-numeric text falls back to 1. changeTotalNum then clamps the
					// value and writes it back, so clearing the field shows "1" again.
					totalNum = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
					totalNum = 1;
					e.printStackTrace();
				}
				// The setText inside changeTotalNum fires this watcher again. The second pass
				// finds equal text and stops, so there is no loop.
				changeTotalNum(totalNum);
			}
		});
		// Posted so it runs after layout, when the width is known. Four pictures fit per row. For
		// example, a width of 1080 px with a 5 dp spacing of 15 px gives 270 - 30 = 240 px per
		// picture.
		ll_add_picture.post(new Runnable() {

			@Override
			public void run() {
				int width = ll_add_picture.getWidth();
				int spac = AbViewUtil.dip2px(mContext, 5);
				int picSize = width/4 - spac*2;
				if (picList == null) {
					picList = new ArrayList<Map<String,String>>();
				}
				picAdapter = new PictureAdapter(mContext, picList,picSize);
				gv_pic_list.setAdapter(picAdapter);
			}
		});
	}
	
	private void initData(){
		changeTotalNum(totalNum);
		loadPublishType();
	}
	/**
	 * Returns null if building the body throws. The head count is sent as the field's text, and
	 * the type id comes from the tag set in onItemClick.
	 */
	public JSONObject publishData(){
		JSONObjectUtil jobj = new JSONObjectUtil();
		try {
			jobj.put("activityTypeId", tv_activity_type.getTag().toString());
			jobj.put("phoneUserId", Tools.getValue("userId"));
			jobj.put("activityNumber", et_activity_total_num.getText().toString());//参加活动的人数
			jobj.put("activityAdress", et_activity_addr.getText().toString());
			jobj.put("activityTime", tv_activity_time.getText().toString());
			jobj.put("activityTypeDesc", et_activity_content.getText().toString());
			jobj.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
			JSONArray picListA = new JSONArray();
			JSONObject objs;
			// Each picture is sent only by its id, under the key "pictrueId".
			for (int i = 0; i < picList.size(); i++) {
				objs = new JSONObject();
				objs.put("pictrueId", picList.get(i).get("imageId"));
				picListA.put(objs);
			}
			jobj.put("picList", picListA);
			return jobj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//验证发布的数据
	public boolean checkData(){

		// Runs the checks in order and toasts only the first one that fails. It returns true only
		// when type, address, time and at least one picture are all present.
		if(AbStrUtil.isEmpty(tv_activity_type.getText().toString())){
			ToastUtils.showToast(mContext, "请选择活动类型");
		}else if(AbStrUtil.isEmpty(et_activity_addr.getText().toString())){
			ToastUtils.showToast(mContext, "请输入活动地址");
		}else if(AbStrUtil.isEmpty(tv_activity_time.getText().toString())){
			ToastUtils.showToast(mContext, "请选择活动时间");
		}else if(picList==null || picList.size()==0){
			ToastUtils.showToast(mContext, "请添加图片");
		}else{
			return true;
		}
		return false;
	}
	public void publishActivity(){
		if(checkData()){
			String publishUrl = UrlConstants.getPropertyPrefixAndPortUrl() + "/mobileInterface/activity/activityinfo/saveActivity";
			// The body is built at the moment of sending, from the current field values.
			executeRequest(new JsonObjectRequest(Method.POST, publishUrl, publishData(), publishActivityListenere(), errorListener()));
		}
	}
	private Response.Listener<JSONObject> publishActivityListenere() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jobj) {
				// A result of "0" counts as success. RESULT_OK lets the calling screen react
				// before this one closes. Any other result shows the server's message.
				if ("0".equals(jobj.optString("result"))) {
					ToastUtils.showToast(mContext, getResources().getString(R.string.publish_success));
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.showToast(mContext, jobj.optString("message"));
				}
			}
		};
	}
	
	public void loadPublishType(){
		String publishUrl = UrlConstants.getPropertyPrefixAndPortUrl() + "/mobileInterface/activity/activityinfo/listActivityType";
		executeRequest(new JsonObjectRequest(Method.POST, publishUrl, new JSONObjectUtil(), loadPublishTypeListenere(), errorListener()));
	}
	private Response.Listener<JSONObject> loadPublishTypeListenere() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jobj) {
				if ("0".equals(jobj.optString("result"))) {
					activityTypeList = jobj.optJSONArray("list");
				} else {
					ToastUtils.showToast(mContext, "message");
				}
			}
		};
	}
	
	/**
	 * 显示活动类型列表
	 */
	private void showActivityTypeList(View v, JSONArray array, String value, String currentText) {
		// The anchor's width and left edge size the list and align it under the tapped view.
		int width = v.getWidth();
		int left = v.getLeft();
		int spac = AbViewUtil.dip2px(mContext, 5);
		// The popup is built once and reused. It spans the screen width, so a tap on the dimmed
		// background dismisses it.
		if (searchWindow == null) {
			int[] wh = AbViewUtil.getDeviceWH(mContext);
			View popview = getLayoutInflater().inflate(R.layout.dialog_item2, null);
			searchWindow = new PopupWindow(popview, wh[0], LayoutParams.MATCH_PARENT);
			searchWindow.setBackgroundDrawable(getResources().getDrawable(R.color.black));
			// Alpha 100 out of 255 makes the black background translucent.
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
		
		ListView list = (ListView) searchWindow.getContentView().findViewById(R.id.dialoglist);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) list.getLayoutParams();
		params.width = width;
		params.height = AbViewUtil.dip2px(mContext, 184);
		params.leftMargin = left;
		list.setLayoutParams(params);
		
		// The adapter is created on first use and attached once. Later calls only swap the array
		// and refresh.
		if (itemAdapter == null) {
			itemAdapter = new SelectItemAdapter(array, this, value, currentText);
			itemAdapter.setCurArea(currentText);
			list.setAdapter(itemAdapter);
			list.setOnItemClickListener(this);
		} else {
			itemAdapter.setCurArea(currentText);
			itemAdapter.setAreaArray(array);
			itemAdapter.notifyDataSetChanged();
		}
		
		// Tapping the anchor again while the popup is open closes it instead.
		if (!searchWindow.isShowing()) {
			searchWindow.showAsDropDown(v, spac, 2 * spac);
		} else {
			searchWindow.dismiss();
		}
	}
	/**
	 * 修改活动总人数，最少为1
	 */
	public void changeTotalNum(int num){
		// Clamps at 1, so pressing minus at 1 asks for 0 and gets 1.
		if (num <= 1) {
			totalNum = 1;
		} else {
			totalNum = num;
		}
		
		String numStr = et_activity_total_num.getText().toString();
		// setText only when the text differs. This keeps the text watcher from rewriting the field
		// endlessly.
		if (!numStr.equals(String.valueOf(totalNum))) {
			et_activity_total_num.setText(String.valueOf(totalNum));
		}
	}

	@Override
	public void onClick(View view) {
		
		int id = view.getId();
		switch (id) {
		case R.id.iv_plus:
			changeTotalNum(totalNum+1);
			break;
		case R.id.iv_minus:
			changeTotalNum(totalNum-1);
			break;
		case R.id.tv_activity_time:
			initPopuptWindow(view, tv_activity_time);
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_activity_type:
			View v = view;
			// This is still null if the type list has not loaded yet.
			JSONArray array = activityTypeList;
			String value = "activityTypeName";
			String currentText = "";
			showActivityTypeList(v, array, value, currentText);
			break;
		case R.id.ll_add_picture:
			Intent intent = new Intent(this, NewPhotoMultipleActivity.class);
			// The current picture count goes to the picker as both "type" and "size".
			int size = 0;
			if(picList != null){
				size = picList.size();
			}
			// No picker is opened once the list holds PictureAdapter.MAX_PIC_NUM pictures.
			if (picList!= null && picList.size()>=PictureAdapter.MAX_PIC_NUM) {
				ToastUtils.showToast(mContext, "最多上传四张图片");
			}else{
				intent.putExtra("type",size);
				intent.putExtra("size",size);
				startActivityForResult(intent,ADD_PRITRUE_CODE);
			}
			break;
		case R.id.btn_publish:
			
			// Publishing needs a stored userId and then a nickname. Each missing one redirects to
			// its screen and stops here.
			if(AbStrUtil.isEmpty(Tools.getValue("userId"))){
				Toast.makeText(this,                
						getResources().getString(R.string.tips_please_login),
						Toast.LENGTH_SHORT).show(); 
				intent = new Intent(this, UserLoadParent.class);				
				startActivity(intent);
				return;
			}
			if(AbStrUtil.isEmpty(Tools.getValue("nickName"))){
				ToastUtils.showToast(mContext, getResources().getString(R.string.no_set_nickname));
				intent = new Intent(this, MyEditorActivity.class);
				startActivity(intent);
				return;
			}
			publishActivity();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Opens a wheel date-time picker centred over v, dims the window to 40% and starts the picker
	 * at the current time. OK writes wheelMain.getTime() into tvTime. Any dismissal, including
	 * outside taps, restores full opacity.
	 */
	public void initPopuptWindow(View v, final TextView tvTime) {
		LayoutInflater layoutInflater =   LayoutInflater.from(this);  
		View pop = layoutInflater.inflate(R.layout.timepicker, null);
		final WheelMain wheelMain;
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(pop, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Time time = new Time(); 
		time.setToNow();
		int year = time.year;
		// android.text.format.Time counts months from 0, and the value is passed to the wheel
		// unchanged.
		int month = time.month;
		int day = time.monthDay;
		int hour = time.hour;// 从Time中获取小时  
		int minute = time.minute;// 从Time中获取分钟  

		final PopupWindow mPopupWindow = new PopupWindow(pop, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		lp.alpha = 0.40f; 
		getWindow().setAttributes(lp); 
		
		wheelMain.initDateTimePicker(year,month,day,hour,minute);
		Drawable draw = new ColorDrawable(getResources().getColor(  
				 android.R.color.transparent));
		mPopupWindow.setBackgroundDrawable(draw);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

		View okview = pop.findViewById(R.id.btn_ok);
		okview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{

				tvTime.setText(wheelMain.getTime());
				mPopupWindow.dismiss();
				// The dismiss listener below also restores alpha, which covers closes that do not
				// come through this button.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's items are JSONObjects from activityTypeList. The name is shown, and the id
		// is kept in the tag that publishData reads.
		JSONObject typeObj = (JSONObject) itemAdapter.getItem(position); 
		searchWindow.dismiss();
		tv_activity_type.setText(typeObj.optString("activityTypeName"));
		tv_activity_type.setTag(typeObj.optString("id"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "samllPath" and "imageId" are parallel lists matched by index. A null path skips that
		// entry together with its id.
		if(requestCode == 9009 && data != null){
	        List<String> mSamllPathList = (List<String>) data.getExtras().getSerializable("samllPath");
	        List<String> imageId = (List<String>) data.getExtras().getSerializable("imageId");
	        for (int i = 0; i < mSamllPathList.size(); i++) {
	        	Map<String,String> map = new HashMap<String, String>();
	        	String url = mSamllPathList.get(i);
	        	Log.i("11111",url+"");
	        	if(url != null){
	        		String picURL = mSamllPathList.get(i);
		        	map.put("localPath", picURL);
		        	map.put("imageId", imageId.get(i));
		        	// This relies on the initview post runnable having already created picList and
		        	// picAdapter.
		        	picList.add(map);
	        	}
	        	
			}
			picAdapter.setPicList(picList);
			picAdapter.notifyDataSetChanged();
		}else if(requestCode == 10 && data != null){
			finish();
		}
		
    }
	
	/**
	 * Action dialog for the picture at index: view it full screen, delete it, or cancel.
	 */
	public class MyDialog extends Dialog{
		TextView btn_show,btn_delet,btn_cancle;
		MyDialog myDialog;
		int index;
		public MyDialog(Context context,int theme,int index) {
			super(context,theme);
			this.index = index;
			myDialog = this;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_sugesstion);
			btn_show = (TextView) findViewById(R.id.show);
			btn_show.setText("查看");
			btn_show.setOnClickListener(clickListener);
			btn_delet = (TextView) findViewById(R.id.delet);
			btn_delet.setOnClickListener(clickListener);
			btn_delet.setText("删除");
			btn_cancle = (TextView) findViewById(R.id.cancle);
			btn_cancle.setOnClickListener(clickListener);
		}
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.show:
					Intent intent = new Intent();
					intent.setClass(mContext, ShowNetWorkImageActivity.class);
					// Local paths go in grid order, with "" for entries that have none. nowImage
					// is the entry at the tapped index.
					String[] arr_images = new String[picList.size()];
	            	for (int i = 0; i < picList.size(); i++) {
						Map<String,String> map = picList.get(i);
						arr_images[i] = map.containsKey("localPath") ? map.get("localPath"):"";
					}
					intent.putExtra("urls",arr_images); 
					intent.putExtra("nowImage", arr_images[index]);
					startActivity(intent);;
					break;
				case R.id.delet:
					// Removing the entry shifts later pictures down by one, so the grid refreshes
					// before the dialog closes.
					picList.remove(index);
					picAdapter.notifyDataSetChanged();
					myDialog.dismiss();
					break;
				case R.id.cancle:
					myDialog.dismiss();
					break;

				default:
					break;
				}
			}
		};
		
	}
}
