/*
 * Shows one activity's details. onCreate binds the views, then reads the activityId extra and
 * posts it with the stored user id to the details endpoint. A reply with result "0" fills the
 * texts, the picture pager and the joined-user grid, and decides whether the join and phone
 * controls show. That reply is kept in activityDetails, which the phone button and picture clicks
 * read later. Joining posts the same body to a save endpoint and, on success, returns RESULT_OK
 * and closes the screen. Each request opens a progress dialog that its success listener dismisses.
 */
package com.beltario.user.myactivity.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.makeramen.RoundedImageView;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.fastdelivery.adapter.MyViewPagerAdapter;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.shop.adapter.JoinPersonAdapter;
import com.beltario.user.systemsetting.activity.MyEditorActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CustomGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情页面
 */
public class ActivityDetailsActivity extends UserVolleyBaseActivity implements
		View.OnClickListener {
	RoundedImageView iv_initiator_pic;
	TextView tv_activity_status, tv_pic_position, tv_activity_name,
			tv_initiator_name, tv_limit_num, tv_join_num, tv_activity_addr,
			tv_activity_time, tv_remark;
	ViewPager vp_image_list;
	RelativeLayout rl_pic_layout;
	ImageView iv_phone;
	CustomGridView gv_join_user;
	Button btn_join;
	/**
	 * Last successful details reply, set in refreshActivityUI. It is null until that reply
	 * arrives, so the phone button does nothing before then.
	 */
	JSONObject activityDetails;
	/**
	 * Picture count used as the denominator of the "position/total" label.
	 */
	int picNum;
	private String activityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_activity_details);

		initView();

		initData();
	}

	public void initView() {
		tv_activity_status = (TextView) findViewById(R.id.tv_activity_status);
		tv_pic_position = (TextView) findViewById(R.id.tv_pic_position);
		tv_activity_name = (TextView) findViewById(R.id.tv_activity_name);
		vp_image_list = (ViewPager) findViewById(R.id.vp_image_list);
		// Posting to the parent defers the resize until after layout, when the pager's width is
		// known. The height becomes half the width, e.g. a 1080-pixel-wide pager gets 540 pixels.
		View viewParent = (View) vp_image_list.getParent();
		viewParent.post(new Runnable() {

			@Override
			public void run() {
				ViewGroup.LayoutParams layoutParams = vp_image_list.getLayoutParams();
				layoutParams.height = vp_image_list.getWidth() / 2;
				vp_image_list.setLayoutParams(layoutParams);
			}
		});
		rl_pic_layout = (RelativeLayout) findViewById(R.id.rl_pic_layout);
		// Alpha 125 out of 255 makes the overlay background about half transparent.
		rl_pic_layout.getBackground().setAlpha(125);
		iv_initiator_pic = (RoundedImageView) findViewById(R.id.iv_initiator_pic);
		tv_initiator_name = (TextView) findViewById(R.id.tv_initiator_name);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		tv_limit_num = (TextView) findViewById(R.id.tv_limit_num);
		tv_join_num = (TextView) findViewById(R.id.tv_join_num);
		gv_join_user = (CustomGridView) findViewById(R.id.gv_join_user);
		tv_activity_addr = (TextView) findViewById(R.id.tv_activity_addr);
		tv_activity_time = (TextView) findViewById(R.id.tv_activity_time);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		btn_join = (Button) findViewById(R.id.btn_join);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.iv_phone).setOnClickListener(this);
		btn_join.setOnClickListener(this);
	}

	public void initData() {
		// The launching intent must carry "activityId"; the same value is sent by both the load
		// and the join requests.
		activityId = getIntent().getStringExtra("activityId");
		loadActivityDetails();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.iv_phone:
			// Dialing needs both a loaded reply and a non-empty mobileNumber. ACTION_DIAL opens
			// the dialer with the number filled in instead of placing the call.
			if (activityDetails != null
					&& !AbStrUtil.isEmpty(activityDetails
							.optString("mobileNumber"))) {
				// 拨打电话
				Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:"
								+ activityDetails.optString("mobileNumber")));
				startActivity(telIntent);
			}
			break;
		case R.id.btn_join:
			// Joining first requires a stored userId, then a stored nickName. If either is
			// missing, the login or profile-editing screen opens instead of sending a request.
			if (AbStrUtil.isEmpty(Tools.getValue("userId"))) {
				Intent intent = new Intent();
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(this, "您还未登录，请登录后使用", 0).show();
				intent.setClass(this, UserLoadParent.class);
				startActivity(intent);
			} else {
				if (AbStrUtil.isEmpty(Tools.getValue("nickName"))) {
					Intent intent = new Intent();
					Toast.makeText(this, "对不起，您需要设置您的昵称才能参加活动", 0)
							.show();
					intent.setClass(this, MyEditorActivity.class);
					startActivity(intent);
				} else {
					joinActivity();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 参加活动
	 */
	public void joinActivity() {
		showprocessdialog();
		String url = null;
		url = UrlConstants.getPropertyPrefixAndPortUrl()
				+ "/mobileInterface/activity/activityinfo/saveJoin";
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
				getDetailsRequest(), joinActivityListenere(), errorListener());
		executeRequest(request);
	}

	private Response.Listener<JSONObject> joinActivityListenere() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				dismissdialog();

				// Result "0" means success. RESULT_OK is set before finish() so the launching
				// screen receives it.
				if ("0".equals(json.optString("result"))) {
					setResult(Activity.RESULT_OK);
					finish();
					ToastUtils.showToast(mContext, "参加成功");
				} else {
					ToastUtils.showToast(mContext, json.optString("message"));
				}

			}
		};
	}

	/**
	 * Builds the body shared by loading and joining: activityId plus phoneUserId taken from stored
	 * values. A JSONException is only printed, so the returned body can lack fields.
	 */
	public JSONObject getDetailsRequest() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("activityId", activityId);
			jsonObject.put("phoneUserId", Tools.getValue("userId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 加载详情
	 */
	public void loadActivityDetails() {
		showprocessdialog();
		String url = null;
		url = UrlConstants.getPropertyPrefixAndPortUrl()
				+ "/mobileInterface/activity/activityinfo/getByIdActivity";
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url,
				getDetailsRequest(), loadActivityDetailsListenere(),
				errorListener());
		executeRequest(request);
	}

	private Response.Listener<JSONObject> loadActivityDetailsListenere() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				dismissdialog();

				if ("0".equals(json.optString("result"))) {
					refreshActivityUI(json);
				} else {
					ToastUtils.showToast(mContext, json.optString("message"));
				}

			}
		};
	}

	/**
	 * 刷新界面数据
	 */
	public void refreshActivityUI(JSONObject result) {
		// Stored first so later phone and picture clicks use the same reply that filled the
		// screen.
		activityDetails = result;
		// 状态
		tv_activity_status.setText(result.optString("activityState"));
		// 图片
		JSONArray picList = result.optJSONArray("picList");
		initViewPager(picList);
		tv_activity_name.setText(result.optString("activityTypeName"));
		// 活动人头像
		PictureHelper.showPictureWithCustom(iv_initiator_pic,
				result.optString("smallHeadPicPath"), R.drawable.headimage);
		tv_initiator_name.setText(result.optString("phoneUserName"));
		String phone = Tools.getValue("registerMobile");
		if (!AbStrUtil.isEmpty(phone)) {
			if (phone.equals(result.optString(""))) {
			}
		}
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		// 限制活动人数
		setTextStyle(tv_limit_num, result.optString("activityNumber") + "人",
				Color.RED, 0, result.optString("activityNumber").length());
		// Offset 3 skips the three-character prefix 已报名: joinUserNum "5" gives "已报名5人" with
		// indices 3 to 4 in red.
		setTextStyle(tv_join_num,
				"已报名" + result.optString("joinUserNum") + "人", Color.RED, 3,
				3 + result.optString("joinUserNum").length());
		gv_join_user = (CustomGridView) findViewById(R.id.gv_join_user);
		// 活动地点
		tv_activity_addr.setText(result.optString("activityAdress"));
		// 时间
		tv_activity_time.setText(result.optString("activityTime"));
		// 备注
		setTextStyle(tv_remark,
				"备　　注:" + result.optString("activityTypeDesc"), Color.GRAY, 5,
				5 + result.optString("activityTypeDesc").length());
		// ====================初始化数据：参与活动的人
		JSONArray joinArray = result.optJSONArray("list");
		JoinPersonAdapter adapter = new JoinPersonAdapter(mContext, joinArray);
		gv_join_user.setAdapter(adapter);
		// 根据是否是发起人进行显示
		if (result.optString("phoneUserId").equals(Tools.getValue("userId"))) {
			// 参加、已参加按钮
			btn_join.setVisibility(View.GONE);
			// 电话按钮
			iv_phone.setVisibility(View.GONE);
		} else {
			// 电话按钮
			iv_phone.setVisibility(View.VISIBLE);
			// When phoneUserId does not match the stored userId, intActivityState sets the join
			// button. "0" and "1" hide it, "2" shows an enabled 参加 button, and "3" shows a
			// disabled 已参加 button. Any other value leaves the button as the layout or an earlier
			// refresh left it.
			if ("0".equals(result.optString("intActivityState"))) {
				btn_join.setVisibility(View.GONE);
			}
			if ("1".equals(result.optString("intActivityState"))) {
				btn_join.setVisibility(View.GONE);
			}
			// 参加、已参加按钮
			if ("2".equals(result.optString("intActivityState"))) {
				btn_join.setVisibility(View.VISIBLE);
				btn_join.setText("参加");
			}
			if ("3".equals(result.optString("intActivityState"))) {
				btn_join.setVisibility(View.VISIBLE);
				// Disabling the button stops an already-joined user from sending the join request
				// again.
				btn_join.setEnabled(false);
				btn_join.setText("已参加");
			}
		}
	}

	/**
	 * 功能描述： 设置同一个TextView里面部分文字的颜色
	 */
	public void setTextStyle(TextView textView, String text, int resId,
			int start, int end) {
		// The resId parameter receives a color int such as Color.RED, not a resource id.
		// SPAN_EXCLUSIVE_INCLUSIVE extends the color to text inserted at the span's end. If start
		// or end fall outside the text, setSpan throws and the catch shows the plain text instead.
		try {
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.setSpan(new ForegroundColorSpan(resId), start, end,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			textView.setText(style);
		} catch (Exception e) {
			textView.setText(text);
			e.printStackTrace();
		}
	}

	/**
	 * 功能描述： 图片滚动初始化
	 */
	private void initViewPager(JSONArray paths) {
		// With no picList, the pager and position label keep whatever they showed before.
		if (paths == null) {
			return;
		}
		picNum = paths == null ? 0 : paths.length();
		// The label starts at page one; with an empty array it reads "1/0", and the method returns
		// below before any adapter is set.
		tv_pic_position.setText("1" + "/" + picNum);
		List<View> imageList = new ArrayList<View>();
		imageList.clear();
		for (int i = 0; i < paths.length(); i++) {
			final JSONObject jsonObject = paths.optJSONObject(i);
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each page's ImageView carries its picture URL as its tag; only the tag and click
			// listener are set in this loop.
			imageView.setTag(jsonObject.optString("activityPic"));
			imageView.setOnClickListener(clickListener);
			imageList.add(imageView);
			AbViewUtil.dip2px(mContext, 10);
		}

		if (imageList == null || imageList.size() == 0) {
			return;
		}
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(this, imageList);
		vp_image_list.setAdapter(adapter);
		// Starting on page 0 matches the initial "1/" label, since onPageSelected only fires on
		// later changes.
		vp_image_list.setCurrentItem(0);
		vp_image_list.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rebuilds the full URL list from the stored reply and opens the viewer with it, plus
			// the URL at the pager's current page. The current index fits the array because the
			// pages were built from this same picList.
			JSONArray picList = activityDetails.optJSONArray("picList");
			if (picList == null || picList.length() <= 0) {
				return;
			}
			Intent intent = new Intent();
			intent.setClass(mContext, ShowNetWorkImageActivity.class);
			String[] arr_images = new String[picList.length()];
			for (int i = 0; i < picList.length(); i++) {
				JSONObject jsonObject = picList.optJSONObject(i);
				arr_images[i] = jsonObject.optString("activityPic");
			}
			intent.putExtra("urls", arr_images);
			intent.putExtra("nowImage",
					arr_images[vp_image_list.getCurrentItem()]);
			startActivity(intent);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public MyOnPageChangeListener() {
			super();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 回调的状态有三个，0:空闲，1：正在拖动，2：自动滑向最终位置
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// 第一个参数为位置，第二个为移动百分比，第三个为移动像素
		}

		@Override
		public void onPageSelected(int postion) {
			// ViewPager positions are zero-based, so position 0 shows as "1/total".
			tv_pic_position.setText((postion + 1) + "/" + picNum);
		}
	}

}
