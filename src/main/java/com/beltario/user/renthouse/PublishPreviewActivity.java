/*
 * Shows a preview of a house rental or sale listing built from Intent extras and posts it to the
 * server when the send button is pressed. InitView copies the extras into fields and views, and
 * initAdvFlipper builds the picture flipper with its indicator dots. On send, onClick checks the
 * required fields, then initPublishInfo posts the body from postPublishInfo through
 * executeRequest. PublishInfoistener reacts to a result of "0" by showing the success dialog and
 * starting StartTimer, whose task closes the screen with result code 10. postPublishInfo reads the
 * fields that InitView fills, so InitView must run first.
 */
package com.beltario.user.renthouse;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.HouslistDetailViewflipper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishPreviewActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	public static final int REQUEST_ADD_PHOTO = 1;
	ImageView back;
	TextView tv_title;// 标题
	TextView tv_area;// 地区
	TextView publishtime;// 发布时间
	TextView tv_detail_location;// 详细位置
	TextView tv_type;// 类型
	TextView tv_type2;
	TextView num1;// 间数
	TextView tv_space;// 房屋面积
	TextView tv_rent_price;// 租房价格
	TextView tv_orientations;// 房屋朝向
	TextView danwei;// 租房价格的单位
	TextView tv_floor;// 楼层
	TextView tv_describe;// 描述文字
	TextView tv_contacts_name;// 联系人姓名
	TextView tv_house_type;// 房屋类型
	Button btn_send;// 发送
	RadioGroup rg_option;
	ImageView img_back;
	Context mContext;
	RelativeLayout rl_viewpager;
	private LayoutInflater inflater;
	/**
	 * A value ending in "0" means rent; anything else is shown and priced as a sale.
	 */
	String rentType = "";// 出租/出售类型
	int index2 = 0;
	private HouslistDetailViewflipper viewFlipper;
	/**
	 * Orientation code read from the "roomFace" extra; InitView maps codes 1 to 8 to direction
	 * text, and the raw code is what gets sent to the server.
	 */
	String roomFace = "";
	/**
	 * Image list from the "imgList" extra; initAdvFlipper uses it to size the flipper and to build
	 * one indicator dot per image.
	 */
	List<String> img_list = new ArrayList<String>();
	/**
	 * Image ids from the "imgIdList" extra; postPublishInfo joins them into pricturesIds and sends
	 * the first one as firstPicId.
	 */
	List<String> imgIdList = new ArrayList<String>();
	String provinceId = "";// 省份id
	String provinceName = "";// 省份名字
	String CityId = "";// 城市id
	String cityName = "";// 城市名字
	String city = "";
	String province = "";
	String bdArea = "";
	String AreaName = "";// 地区名字
	String AreaId = "";// 地区id
	public int page = 0;
	String num = "";// 室
	String num2 = "";// 厅
	String num3 = "";// 卫
	String phone = "";
	Dialog successDialog, dialog;// 成功 加载的dialog
	/**
	 * A value ending in "0" makes postPublishInfo send province, city and area names; any other
	 * value sends AreaId as areaPath.
	 */
	String areaMethod = "";// 地区选择方式

	/**
	 * Created in StartTimer after a successful publish; its task finishes the activity after three
	 * ticks.
	 */
	private Timer timer_Reciprocal;// 发布成功后延时关闭的计时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishhousepreviewl);
		mContext = PublishPreviewActivity.this;
		InitView();
	}

	public void InitView() {
		
		// Not cancelable, so the back key cannot close the success dialog while the timer is still
		// counting toward finish().
		successDialog = new MySuccess(mContext);
		successDialog.setCancelable(false);
		back = (ImageView) findViewById(R.id.img_back);
		back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_area = (TextView) findViewById(R.id.tv_area);
		areaMethod = getIntent().getStringExtra("areaMethod");

		city = getIntent().getStringExtra("city");
		province = getIntent().getStringExtra("province");
		bdArea = getIntent().getStringExtra("bdArea");

		AreaId = getIntent().getStringExtra("AreaId");
		AreaName = getIntent().getStringExtra("AreaName");

		String house_type_name = getIntent()
				.getStringExtra("houseTypeName");

		houseType = getIntent().getStringExtra("houseType");

		if (areaMethod.endsWith("0")) {
			
		}
		ImageView img_tel = (ImageView) findViewById(R.id.img_tel);

		// The time shown is the device clock at the moment the preview opens, formatted in Chinese
		// year/month/day style.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());

		String str = formatter.format(curDate);
		img_tel.setVisibility(View.VISIBLE);
		publishtime = (TextView) findViewById(R.id.publishtime);
		publishtime.setText("发布时间：" + str);

		tv_detail_location = (TextView) findViewById(R.id.tv_detail_location);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_type.setOnClickListener(this);

		num1 = (TextView) findViewById(R.id.roomnum);

		tv_space = (TextView) findViewById(R.id.tv_space);
		tv_rent_price = (TextView) findViewById(R.id.tv_rent_price);
		tv_orientations = (TextView) findViewById(R.id.tv_orientation);
		danwei = (TextView) findViewById(R.id.danwei);
		tv_floor = (TextView) findViewById(R.id.tv_floor);
		tv_describe = (TextView) findViewById(R.id.tv_describe);
		tv_contacts_name = (TextView) findViewById(R.id.tv_contacts_name);

		// Both lists must be read before initAdvFlipper runs, because it sizes the flipper and
		// dots from img_list.
		img_list = (List<String>) getIntent().getExtras().getSerializable("imgList");
		imgIdList = (List<String>) getIntent().getExtras().getSerializable("imgIdList");

		initAdvFlipper();

		tv_describe.setText(getIntent().getStringExtra("content"));
		tv_detail_location.setText(getIntent().getStringExtra("address"));
		tv_contacts_name.setText("发布人：" + getIntent().getStringExtra("owner"));
		tv_title.setText(getIntent().getStringExtra("infoTitle"));
		tv_space.setText(getIntent().getStringExtra("roomArea"));
		phone = getIntent().getStringExtra("phone");

		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call; if
		// the start throws, a toast says the device cannot make calls.
		img_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "该设备不支持通话功能", Toast.LENGTH_SHORT).show();
				}

			}
		});
		num = getIntent().getStringExtra("room");
		num2 = getIntent().getStringExtra("hall");

		num3 = getIntent().getStringExtra("toilet");

		// For example, room "2", hall "1" and toilet "1" give "2室1厅1卫".
		num1.setText(num + "室" + num2 + "厅" + num3 + "卫");
		tv_floor.setText(getIntent().getStringExtra("floor"));
		// The raw code is shown first and then replaced by the mapping below; a code the mapping
		// does not match stays on screen as is.
		tv_orientations.setText(getIntent().getStringExtra("roomFace"));
		roomFace = getIntent().getStringExtra("roomFace");
		rentType = getIntent().getStringExtra("rentType");

		// For example, rentType "0" with price "1500" shows "出租" and "1500元/月"; any other rentType
		// shows "出售" and a price per square metre.
		if (rentType.endsWith("0")) {
			tv_type.setText("出租");
			tv_rent_price.setText(getIntent().getStringExtra("price") + "元/月");
		} else {
			tv_type.setText("出售");
			tv_rent_price.setText(getIntent().getStringExtra("price") + "元/㎡");
		}
		// Matching uses endsWith on the last character, so "3" shows "南" and "7" shows "西北".
		if (roomFace.endsWith("1")) {
			tv_orientations.setText("东");
		} else if (roomFace.endsWith("2")) {
			tv_orientations.setText("西");
		} else if (roomFace.endsWith("3")) {
			tv_orientations.setText("南");
		} else if (roomFace.endsWith("4")) {
			tv_orientations.setText("北");
		} else if (roomFace.endsWith("5")) {
			tv_orientations.setText("东南");
		} else if (roomFace.endsWith("6")) {
			tv_orientations.setText("东北");
		} else if (roomFace.endsWith("7")) {
			tv_orientations.setText("西北");
		} else if (roomFace.endsWith("8")) {
			tv_orientations.setText("西南");
		}

		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		danwei = (TextView) findViewById(R.id.danwei);

		tv_house_type = (TextView) findViewById(R.id.tv_house_type);
		tv_house_type.setText(house_type_name);

	}

	@Override
	public void onClick(View v) {
		// Only the back image and the send button are handled; taps on tv_type also arrive here
		// and fall through to default.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		// Each check shows a toast for an empty field and stops before initPublishInfo runs.
		case R.id.btn_send:
			if (isEmptyField(tv_title.getText().toString(), "标题")) break;
			if (isEmptyField(tv_detail_location.getText().toString(), "详细位置")) break;
			if (isEmptyField(rentType, "类型")) break;
			if (isEmptyField(tv_rent_price.getText().toString(), "价格")) break;
			if (isEmptyField(tv_space.getText().toString(), "面积")) break;
			if (isEmptyField(num1.getText().toString(), "室")) break;
			if (isEmptyField(roomFace, "朝向")) break;
			if (isEmptyField(tv_describe.getText().toString(), "描述")) break;
			if (isEmptyField(tv_contacts_name.getText().toString(), "联系人")) break;
			initPublishInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Only shows the toast; isEmptyField decides whether sending stops.
	 */
	public void checkIsEmperty(String str, String toastStr) {
		if (str != null && str.equals("")) {
			Toast.makeText(mContext, toastStr + "不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true only for a non-null empty string, so a null value passes the check; the toast
	 * comes from checkIsEmperty with the same test.
	 */
	private boolean isEmptyField(String str, String toastStr) {
		checkIsEmperty(str, toastStr);
		return str != null && str.equals("");
	}

	String houseType;

	/**
	 * Builds the URL from the server address, port and publish path; failures go to the base class
	 * errorListener.
	 */
	public void initPublishInfo() {
		String url = UrlConstants.getBcpServerUrl() + ":" + UrlConstants.getBcpServerPort()
				+ "/mobileInterface/service/houserent/publishHouseRent";
		Log.i("111111", url);
		executeRequest(new JsonObjectRequest(Request.Method.POST, url, postPublishInfo(), PublishInfoistener(), errorListener()));
	}

	/**
	 * The server answers with a "result" field, where "0" means success; other results show the
	 * server's "message" as a toast, and parse errors are only printed.
	 */
	private Response.Listener<JSONObject> PublishInfoistener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					Log.i("11111", "" + jsonobject);
					if (jsonobject.getString("result").equals("0")) {
						successDialog.show();
						StartTimer();
						MobclickAgent.onEvent(mContext, "rentalHousing");
					} else {
						Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * Session values such as userId and token come from Tools.getValue. Price is taken from the
	 * raw extra because tv_rent_price also holds the unit suffix. If any put throws, the method
	 * returns null instead of a partial body.
	 */
	private JSONObjectUtil postPublishInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();

		try {
			jsonObject.put("roomCode", Tools.getValue("roomCode"));
			jsonObject.put("smallCommunityCode", "" + Tools.getValue("smallCommunityCode"));
			jsonObject.put("userType", "" + Tools.getValue("usertype"));
			jsonObject.put("token", "" + Tools.getValue("key_tone"));
			jsonObject.put("userId", "" + Tools.getValue("userId"));
			jsonObject.put("version", "3.0");

			jsonObject.put("price", getIntent().getStringExtra("price")); // 价格
			jsonObject.put("content", tv_describe.getText().toString()); // 描述
			jsonObject.put("rentType", rentType); // 类型
			jsonObject.put("address", tv_detail_location.getText().toString()); // 详细地址
			jsonObject.put("owner", getIntent().getStringExtra("owner")); // 联系人
			jsonObject.put("phone", phone); // 联系电话
			jsonObject.put("infoTitle", tv_title.getText().toString()); // 标题
			jsonObject.put("roomArea", tv_space.getText().toString()); // 面积
			jsonObject.put("room", num); // 室
			jsonObject.put("houseType", houseType); // 房屋类型
			jsonObject.put("hall", num2); // 厅
			jsonObject.put("toilet", num3); // 卫
			jsonObject.put("floor", tv_floor.getText().toString()); // 楼层

			jsonObject.put("areaPathType", areaMethod); // 区域选择方式
			
			if (areaMethod.endsWith("0")) {
				jsonObject.put("provinceName", province);
				jsonObject.put("cityName", city);
				jsonObject.put("areaName", bdArea);
			} else {
				jsonObject.put("areaPath", AreaId);
			}

			jsonObject.put("roomFace", roomFace); // 朝向

			JSONArray arr_cache = new JSONArray();
			if (imgIdList.size() >= 1) {
				for (int i = 0; i < imgIdList.size(); i++) {
					JSONObjectUtil obj_cache = new JSONObjectUtil();
					obj_cache.put("pictrueId", imgIdList.get(i));
					arr_cache.put(i, obj_cache);
				}
			}
			// Builds a comma-joined id string, one id and a comma per entry.
			String picturesIds = "";
			for (int i = 0; i < imgIdList.size(); i++) {
				picturesIds = picturesIds + imgIdList.get(i) + ",";
			}
			// Drops the trailing comma, e.g. ids "a", "b" become "a,b," and then "a,b". With an
			// empty imgIdList the string stays empty.
			if (picturesIds.length() > 0) {
				picturesIds = picturesIds.substring(0, picturesIds.length() - 1);
			}

			jsonObject.put("pricturesIds", picturesIds);

			// The first uploaded picture id, when there is one, is sent as firstPicId.
			if (imgIdList.size() > 0) {
				jsonObject.put("firstPicId", imgIdList.get(0));
			}

			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * The daemon Timer does not keep the process alive. The task first runs after 800 ms and then
	 * every 800 ms. On the third tick, about 2.4 s in, it dismisses the dialog, sets result code
	 * 10 and finishes the activity.
	 */
	private void StartTimer() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				secounds++;
				if (secounds == 3) {
					successDialog.dismiss();
					Intent it = new Intent(mContext, PublishHouseAvtivity.class);
					setResult(10, it);
					finish();
				}
			}

		};

		timer_Reciprocal = new Timer(true);
		timer_Reciprocal.schedule(task, 800, 800);
	}

	/**
	 * Tick counter shared with the StartTimer task; it starts at 0 and only the value 3 triggers
	 * the close.
	 */
	private int secounds = 0;

	/**
	 * Hides the picture area when there are no images. It sizes the flipper from wh[0] as width
	 * with a 4:3 shape, so a width of 1080 gives a height of 810. It adds one 15 by 15 indicator
	 * dot per image, with the first dot drawn as focused.
	 */
	private void initAdvFlipper() {
		rl_viewpager = (RelativeLayout) findViewById(R.id.rl_viewpager);
		if (img_list.size() < 1) {
			rl_viewpager.setVisibility(View.GONE);
		}
		int wh[] = AbViewUtil.getDeviceWH(mContext);
		viewFlipper = (HouslistDetailViewflipper) findViewById(R.id.viewflipper);
		ViewGroup.LayoutParams para = viewFlipper.getLayoutParams();
		para.height = wh[0] * 3 / 4;
		para.width = wh[0];
		viewFlipper.setLayoutParams(para);
		viewFlipper.setData2(img_list, inflater);

		final ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		group.removeAllViews();
		for (int i = 0; i < img_list.size(); i++) {

			ImageView imageView = new ImageView(mContext);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
			layoutParams.setMargins(10, 10, 10, 10);

			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(5, 5, 5, 5);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.banner_focus);
			} else {

				imageView.setBackgroundResource(R.drawable.banner_normal);
			}

			group.addView(imageView);
		}

		viewFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The focused dot is the displayed child index modulo the image count, so with 3
				// images and child 4 dot 1 is focused and the others are reset to normal.
				for (int i = 0; i < group.getChildCount(); i++) {
					group.getChildAt(viewFlipper.getDisplayedChild() % img_list.size())
							.setBackgroundResource(R.drawable.banner_focus);
					if (viewFlipper.getDisplayedChild() % img_list.size() != i) {
						group.getChildAt(i).setBackgroundResource(R.drawable.banner_normal);
					}
				}
			}
		});
	}

	/**
	 * Success dialog shown after publishing; requestWindowFeature must come before setContentView
	 * for the no-title window to apply.
	 */
	public class MySuccess extends Dialog{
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
	
	
	
}
