package com.beltario.user.renthouse;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ScrollViewIncludeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishHouseDetailAvtivity extends UserVolleyBaseActivity
		implements View.OnClickListener {

	ImageView back,img_back;
	ScrollViewIncludeListView gv;
	Dialog dialog;
	Context mContext;
	Button btn_send;
	TextView danwei;
	String[] mItems;
	public static final int REQUEST_ADD_PHOTO = 1;
	private Timer timer_Reciprocal;
	TextView tv_title, tv_detail_location, tv_area, tv_type, tv_type2,
			tv_space, tv_rent_price, tv_orientations, tv_describe,
			tv_contacts_name, tv_contacts_phone,tv_floor;
    TextView num1,num2,num3;
	String rentType = "";
	int index2 = 0;
	MyAdapter2 sexAdapter;
	Dialog successDialog;
	String roomFace = "";
	boolean hasEmpty = false;
	List<String> img_list=new ArrayList<String>();
	List<String> imgIdList=new ArrayList<String>();
	String		provinceId = "";
	String		provinceName = "";
	String		CityId = "";
	String		cityName = "";
	String city="";
	String province="";
	String bdArea="";
	String AreaName="";
	String AreaId="";
	
	public int page = 0;
	private int totalnum = 0;
	private boolean isFirst = true;
	String areaMethod = "";
	MyAdapter ImgAdapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_publishhousedetail);

		mContext = this;

		InitView();
	}

	public void InitView() {
		ImgAdapter = new MyAdapter();
		// 发布成功dialog
		successDialog = new MySuccess(mContext);
		// The dialog cannot be dismissed with the back key. Only the timer started after a
		// successful publish closes it.
		successDialog.setCancelable(false);
		
		back = (ImageView) findViewById(R.id.img_back);
		back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_area = (TextView) findViewById(R.id.tv_area);
		areaMethod =getIntent().getStringExtra("areaMethod");
		city = getIntent().getStringExtra("city");
		province = getIntent().getStringExtra("province");
		bdArea = getIntent().getStringExtra("bdArea");
		AreaId = getIntent().getStringExtra("AreaId");
		AreaName = getIntent().getStringExtra("AreaName");
		// A missing areaMethod extra throws here. An areaMethod ending in "0" shows the province,
		// city and district names joined together, and any other value shows AreaName.
		if(areaMethod.endsWith("0")){
			
		tv_area.setText(province+city+bdArea);
		}else{
			tv_area.setText(AreaName);
		}

		tv_detail_location = (TextView) findViewById(R.id.tv_detail_location);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_type.setOnClickListener(this);
		num1=(TextView) findViewById(R.id.num1);
		num2=(TextView) findViewById(R.id.num2);
		num3=(TextView) findViewById(R.id.num3);
		tv_space = (TextView) findViewById(R.id.tv_space);
		tv_rent_price = (TextView) findViewById(R.id.tv_rent_price);
		tv_orientations = (TextView) findViewById(R.id.tv_orientations);
		danwei=(TextView) findViewById(R.id.danwei);
		tv_floor=(TextView) findViewById(R.id.tv_floor);
		tv_describe = (TextView) findViewById(R.id.tv_describe);
		tv_contacts_name = (TextView) findViewById(R.id.tv_contacts_name);
		tv_contacts_phone = (TextView) findViewById(R.id.tv_contacts_phone);
		roomFace=getIntent().getStringExtra("roomFace");
		getIntent().getStringExtra("price");
		// Both image lists are replaced by the intent extras, and the adapter and the click
		// handler call size() on img_list.
		img_list = (List<String>) getIntent().getExtras().getSerializable("imgList");
	    imgIdList = (List<String>) getIntent().getExtras().getSerializable("imgIdList");
		tv_rent_price.setText(getIntent().getStringExtra("price"));
		tv_describe.setText(getIntent().getStringExtra("content"));
		tv_detail_location.setText(getIntent().getStringExtra("address"));
		tv_contacts_name.setText(getIntent().getStringExtra("owner"));
		tv_contacts_phone.setText(getIntent().getStringExtra("phone"));
		tv_title.setText(getIntent().getStringExtra("infoTitle"));
		tv_space.setText(getIntent().getStringExtra("roomArea"));
		num1.setText(getIntent().getStringExtra("room"));
		num2.setText(getIntent().getStringExtra("hall"));
		num3.setText(getIntent().getStringExtra("toilet"));
		tv_floor.setText(getIntent().getStringExtra("floor"));
		tv_orientations.setText(getIntent().getStringExtra("roomFace"));
		roomFace=getIntent().getStringExtra("roomFace");
		rentType=getIntent().getStringExtra("rentType");
		// A rentType ending in "0" is shown as a rental priced per month. Any other value is a
		// sale priced per square metre. A missing rentType extra throws here.
		if(rentType.endsWith("0")){
			tv_type.setText("出租");
			danwei.setText("元/月");
		}else{
			tv_type.setText("出售");
			danwei.setText("元/㎡");
		}
		// Only the last digit of roomFace is checked: 1 to 8 map to a compass direction. Any other
		// value leaves the raw roomFace text set above.
		if(roomFace.endsWith("1")){
			tv_orientations.setText("东");
		}else if(roomFace.endsWith("2")){
			tv_orientations.setText("西");
		}else if(roomFace.endsWith("3")){
			tv_orientations.setText("南");
		}else if(roomFace.endsWith("4")){
			tv_orientations.setText("北");
		}else if(roomFace.endsWith("5")){
			tv_orientations.setText("东南");
		}else if(roomFace.endsWith("6")){
			tv_orientations.setText("东北");
		}else if(roomFace.endsWith("7")){
			tv_orientations.setText("西北");
		}else if(roomFace.endsWith("8")){
			tv_orientations.setText("西南");
		}
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		
		danwei=(TextView) findViewById(R.id.danwei);
		// 发布类型
		sexAdapter = new MyAdapter2();
		mItems=getResources().getStringArray(R.array.spinnerRentType);
		gv = (ScrollViewIncludeListView) findViewById(R.id.gv_img);
		gv.setAdapter(ImgAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long arg3) {
				// The viewer gets every image URL plus the tapped one, so it can open at that
				// image.
				Intent it = new Intent(mContext, ShowNetWorkImageActivity.class);

				String[] strings = new String[img_list.size()];
				int j = img_list.size();
				for (int i = 0; i < j; i++) {
					strings[i] = img_list.get(i);
				}
				it.putExtra("urls", strings);
				it.putExtra("nowImage", img_list.get(position));
				startActivity(it);
			}
		});
	}

	public class MyAdapter2 extends BaseAdapter {

		@Override
		public int getCount() {
			// With no items loaded, the adapter reports zero rows instead of failing.
			return mItems == null ? 0 : mItems.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item,
					null);
			TextView tv = (TextView) view.findViewById(R.id.listtext);
			tv.setText(mItems[position]);
			return view;
		}
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter() {
			this.inflater = LayoutInflater.from(mContext);
		}

	

		@Override
		public int getCount() {
			return img_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup p) {
			View v;
			// A new row is inflated for every call and convertView is not reused.
			v = inflater.inflate(R.layout.item_imgview, null);
			
			ImageView img_pic = (ImageView) v.findViewById(R.id.img_pic);
			LinearLayout ly = (LinearLayout) v.findViewById(R.id.layout);
			LinearLayout ll_picparent = (LinearLayout) v
					.findViewById(R.id.ll_picparent);
			ImageView img_delete = (ImageView) v.findViewById(R.id.img_delete);
            if(img_list.size()>=1){
			// Positions below the list size show a picture and hide the placeholder layout.
			if (position <= img_list.size() - 1) {
				ll_picparent.setVisibility(View.GONE);
				img_pic.setVisibility(View.VISIBLE);
				PictureHelper.showPictureWithSquare(img_pic, img_list.get(position));
			} else if (position == 6) {
				ly.setVisibility(View.GONE);

			}
			}

			return v;
		}
	}

	// 按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;

		case R.id.btn_send:
			// 验证内容是否为空。
			hasEmpty = false;
			checkIsEmperty(tv_title.getText().toString(), "标题");
			checkIsEmperty(tv_detail_location.getText().toString(), "详细位置");
			checkIsEmperty(rentType, "类型");

			checkIsEmperty(tv_rent_price.getText().toString(), "价格");
			checkIsEmperty(tv_space.getText().toString(), "面积");
			checkIsEmperty(num1.getText().toString(), "室");
			checkIsEmperty(num2.getText().toString(), "厅");
			checkIsEmperty(num3.getText().toString(), "卫");
			checkIsEmperty(roomFace, "朝向");
			checkIsEmperty(tv_describe.getText().toString(), "描述");
			checkIsEmperty(tv_contacts_name.getText().toString(), "联系人");
			checkIsEmperty(tv_contacts_phone.getText().toString(), "联系方式");
			if (!hasEmpty) {
				initPublishInfo();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a toast for an empty string and marks hasEmpty, so the send click does not publish.
	 * A null string passes without a message.
	 */
	public void checkIsEmperty(String str, String toastStr) {
		if (str != null && str.equals("")) {
			Toast.makeText(mContext, toastStr + "不能为空", Toast.LENGTH_SHORT)
					.show();
			hasEmpty = true;
		}
	}

	public void initPublishInfo() {
		// The address is the server URL, then ":", then the port, then the publish path.
		String url = UrlConstants.getBcpServerUrl() + ":"
				+ UrlConstants.getBcpServerPort()
				+ "/mobileInterface/service/houserent/publishHouseRent";
		Log.i("111111", url);
		executeRequest(new JsonObjectRequest(Method.POST, url,
				postPublishInfo(), PublishInfoistener(), errorListener()));
	}

	private Response.Listener<JSONObject> PublishInfoistener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					Log.i("11111", "" + arg0);
					// A result of "0" means the house was published. Any other result shows the
					// server's message. Exceptions are only printed, so the user sees nothing.
					if (arg0.getString("result").equals("0")) {
						successDialog.show();
						StartTimer();
						MobclickAgent.onEvent(mContext, "rentalHousing");	
					} else {
						Toast.makeText(mContext, arg0.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	// 业务请求文本
		public JSONObjectUtil postPublishInfo() {
			JSONObjectUtil jsonObject = new JSONObjectUtil();
			try {

				jsonObject.put("roomCode", Tools.getValue("roomCode"));
				jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode") + "");
				jsonObject.put("userId", Tools.getValue("userId") +"");
				jsonObject.put("price", tv_rent_price.getText().toString());
				jsonObject.put("content", tv_describe.getText().toString());
				jsonObject.put("rentType", rentType);
				jsonObject.put("address", tv_detail_location.getText()
						.toString());
				jsonObject
						.put("owner", tv_contacts_name.getText().toString());
				jsonObject.put("phone", tv_contacts_phone.getText().toString());
				jsonObject.put("infoTitle", tv_title.getText().toString());
				jsonObject.put("roomArea",tv_space.getText().toString());
				jsonObject.put("room",num1.getText().toString());
				jsonObject.put("hall",num2.getText().toString());
				jsonObject.put("toilet",num3.getText().toString());
				jsonObject.put("floor",tv_floor.getText().toString());
				// The areaPathType, rentType and roomFace codes are sent as received in the
				// intent, not as the text shown on screen.
				jsonObject.put("areaPathType", areaMethod);
				// An areaMethod ending in "0" sends province, city and district names. Any other
				// value sends only the area id as areaPath, which matches the text chosen for
				// tv_area in InitView.
				if(areaMethod.endsWith("0")){
	
				jsonObject.put("provinceName", province);//省
				jsonObject.put("cityName", city);//城市
				jsonObject.put("areaName",bdArea);//城市区域
				}else{
					jsonObject.put("areaPath", AreaId);
				}
				jsonObject.put("roomFace", roomFace);
				JSONObjectUtil obj_cache = null;
				JSONArray arr_cache = new JSONArray();
				if(imgIdList.size()>=1){
					for (int i = 0; i < imgIdList.size(); i++) {
					obj_cache = new JSONObjectUtil();
					obj_cache.put("pictrueId", imgIdList.get(i));
					arr_cache.put(i, obj_cache);
					}
				}
				String picturesIds = "";
				for (int i = 0; i < imgIdList.size(); i++) {
					picturesIds += imgIdList.get(i) + ",";
				}
				// This drops the trailing comma, for example ids "a","b" give "a,b," and then
				// "a,b". With no ids, substring(0, -1) throws, the catch below handles it and the
				// method returns null.
				picturesIds = picturesIds.substring(0, picturesIds.length() - 1);

				jsonObject.put("pricturesIds", picturesIds);
				// This needs at least one image id. The first id is sent as the cover picture.
				jsonObject.put("firstPicId", imgIdList.get(0));
				Log.i("111111", "" + jsonObject);
				return jsonObject;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	
	// 发布成功dialog类
	public class MySuccess extends Dialog {

		public MySuccess(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_publish);
		}
	}
	// 倒计时
		private int secounds = 0;

		/**
		 * Each tick is 800 ms after an initial 800 ms delay, so the third tick, at about 2.4 s,
		 * cancels the timer, closes the success dialog, returns result code 10 to the caller and
		 * finishes. The timer is a daemon thread, so it does not keep the process alive.
		 */
		private void StartTimer() {
			TimerTask task_Reciprocal = new TimerTask() {
				@Override
				public void run() {
					secounds++;
					if (secounds == 3) {
						timer_Reciprocal.cancel();
						successDialog.dismiss();
						Intent it = new Intent(mContext, PublishHouseAvtivity.class);
						setResult(10, it);
						finish();
					}
				}
			};
			timer_Reciprocal = new Timer(true);
			timer_Reciprocal.schedule(task_Reciprocal, 800, 800);
		}

}
