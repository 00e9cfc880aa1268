/*
 * Lets the user create, list and delete goods passes against a remote service, with a radio group
 * switching between an entry form and a pull-to-refresh list. The form's reason, goods, quantity,
 * end time and a chosen room are checked by checkedData, then posted; on success the form clears,
 * page 1 reloads and the list tab is shown. List pages arrive through passportListener into
 * refreshListUI, which either replaces the list and rewrites the local database cache or appends
 * the next page, tracked by curPage. The room list is fetched once from a second server and drives
 * the selection dialog, and tapping a pass shows its QR image in a dialog.
 */
package com.beltario.user.passport.frament;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.passport.PassportActivity;
import com.beltario.user.passport.adapter.DeliveryPassportAdapter;
import com.beltario.user.passport.adapter.PropertyAdapterTwo;
import com.beltario.user.passport.vo.DeliveryPassportVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the form controls and the confirm dialog buttons, and as item click
 * listener only for the room selection list; the pass list uses its own anonymous listeners.
 */
public class GoodsPassportFragment extends UserVolleyBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Wraps the pass list; its mode is reset to BOTH after every list or delete response so both
	 * pull directions work again.
	 */
	private PullToRefreshListView pullToRefreshListView;
	private TextView et_delivery_reason;
	private TextView et_delivery_goods;
	/**
	 * Its text is what gets posted as the quantity, while the plus and minus buttons keep
	 * deliveryNumber in step with it.
	 */
	private EditText tv_delivery_number;
	private TextView tv_valid_time;
	private Button btn_confirm;
	ImageView iv_add;
	ImageView iv_subtract;
	private View view;
	private LinearLayout ll_list;
	private LinearLayout ll_passport_good_add;
	private RadioGroup rgPassport;
	/**
	 * Highest page merged into deliveryList; 0 before any load, so the first cached refresh in
	 * initData takes the replace branch.
	 */
	private int curPage;
	private LayoutInflater inflater;

	List<DeliveryPassportVo> deliveryList;
	DeliveryPassportAdapter deliveryAdapter;
	/**
	 * deliveryNumber starts at 1 and is clamped by changeBuyCount to the range 1 to maxNumber.
	 */
	int deliveryNumber = 1, maxNumber = Integer.MAX_VALUE;
	/** 物业数据组 **/
	JSONArray propertyArray = new JSONArray();
	/** 选择的物业数据 **/
	JSONObject checkedProperty = new JSONObject();
	private TextView tvGoodTenement;
	private RelativeLayout rlGoodTenement;

	/**
	 * The inflated root is kept in view, so later calls reuse it without running initView or
	 * initData again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.inflater = inflater;
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_goods_passport, null);
			initView(); // 初始化控件
			initData();
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return view;
	}

	public void initView() {

		tvGoodTenement = (TextView) view.findViewById(R.id.tv_good_tenement);
		rlGoodTenement = (RelativeLayout) view.findViewById(R.id.rl_good_tenement);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListView);
		et_delivery_reason = (TextView) view
				.findViewById(R.id.et_delivery_reason);
		et_delivery_goods = (TextView) view
				.findViewById(R.id.et_delivery_goods);
		tv_delivery_number = (EditText) view
				.findViewById(R.id.tv_delivery_number);
		tv_valid_time = (TextView) view.findViewById(R.id.tv_valid_time);
		btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		iv_add = (ImageView) view.findViewById(R.id.iv_add);
		iv_subtract = (ImageView) view.findViewById(R.id.iv_subtract);

		btn_confirm.setOnClickListener(this);
		tv_valid_time.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_subtract.setOnClickListener(this);
		rlGoodTenement.setOnClickListener(this);
		ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
		ll_passport_good_add = (LinearLayout) view
				.findViewById(R.id.ll_passport_good_add);

		// Listeners go on the inner ListView; the refresh widget puts a header row ahead of the
		// data, which is why positions are shifted down by one to index deliveryList.
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				DeliveryPassportVo deliveryPassportVo = deliveryList.get(position - 1);
				showTwoDimensionCode(deliveryPassportVo
						.getTwodimensionCode());
			}
		});

		// Returning true consumes the long press so no ordinary click follows; the pass id travels
		// to the confirm dialog and on to deleteVisitorPassport.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				showPropertyDialog(
						"删除",
						"确定要删除这条访客通行证信息？",
						deliveryList.get(position - 1).getDeliveryId());
				return true;
			}
		});
		ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
		listView.setDivider(null);
		listView.setDividerHeight(0);

		ll_list.post(new Runnable() {
			@Override
			public void run() {
			}
		});
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 用户向下拉,刷新
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Resetting curPage to 1 before the load makes the page 1 response replace
						// the list rather than append.
						curPage = 1;
						loadPassportList(1);
					}

					// 用户向上拉，加载更多
					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// refreshListUI appends this page only if curPage still equals page minus
						// 1 when the response arrives, so a response for a page that no longer
						// follows curPage is dropped.
						loadPassportList(curPage + 1);
					}
				});

		rgPassport = (RadioGroup) view.findViewById(R.id.rg_passport);
		rgPassport
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						showFragment(checkedId);
					}
				});
		// Checking the button after the listener is set runs showFragment, so the form is shown
		// first.
		rgPassport.check(R.id.rb_goods_passport_add);
		ll_list.setVisibility(View.GONE);
	}

	/**
	 * 显示二维码对话框
	 *
	 */
	public void showTwoDimensionCode( String url) {
		// The image is 200dp square in device pixels; the dialog can be dismissed by back or by
		// touching outside.
		int imgSize = AbViewUtil.dip2px(getActivity(), 200);
		LinearLayout linearLayout = new LinearLayout(getActivity());
		ImageView imageView = new ImageView(getActivity());
		linearLayout.addView(imageView);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				imgSize, imgSize);
		imageView.setLayoutParams(layoutParams);
		Dialog loadingDialog = new Dialog(getActivity(), R.style.loading_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setContentView(linearLayout);
		PictureHelper.showPictureWithSquare(imageView, url);
		loadingDialog.show();
	}

	/**
	 * Shows the cached passes from the local database at once, then requests the room list and
	 * page 1 from the server; a database error just leaves the list empty until the server
	 * answers.
	 */
	public void initData() {
		List<DeliveryPassportVo> tempList = null;
		try {
			tempList = DataBaseHelper.getInstance()
					.getDbUtilsInstance(getActivity())
					.findAll(DeliveryPassportVo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (tempList != null) {
			refreshListUI(curPage, tempList);
		}
		initPropertyData();
		curPage = 1;
		loadPassportList(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				createVisitorPassport();
				break;
			case R.id.iv_add:
				changeBuyCount(deliveryNumber + 1);
				break;
			case R.id.tv_valid_time:
				PassportActivity activity = (PassportActivity) getActivity();
				activity.initPopuptWindow(v, tv_valid_time);
				AbViewUtil.colseVirtualKeyboard(getActivity());
				break;
			case R.id.btn_msg_confirm:
				closePropertyDialog();
				if (v.getTag() != null) {
					deleteVisitorPassport(v.getTag().toString());
				}
				break;
			case R.id.btn_msg_cancel:
				closePropertyDialog();
				break;
			case R.id.iv_subtract:
				changeBuyCount(deliveryNumber - 1);
				break;
			case R.id.rl_good_tenement:
				AbViewUtil.colseVirtualKeyboard(getActivity());
				showPropertyDialog(propertyArray, "请选择物业");
				break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast; only if all pass does the
	 * end time check decide the result.
	 */
	public boolean checkedData() {
		boolean isChecked = false;
		if (TextUtils.isEmpty(et_delivery_reason.getText().toString())) {
			ToastUtils.showToast(getActivity(), R.string.delivery_reason);
		} else if (TextUtils.isEmpty(et_delivery_goods.getText().toString())) {
			ToastUtils.showToast(getActivity(), R.string.delivery_goods);
		} else if (deliveryNumber <= 0) {
			ToastUtils.showToast(getActivity(), R.string.delivery_number);
		} else if (AbStrUtil.isEmpty(tv_valid_time.getText().toString())) {
			ToastUtils.showToast(getActivity(), "请选择有效时间");
		} else if (checkValidTime(tv_valid_time.getText().toString())) {
			isChecked = true;
		}
		return isChecked;
	}

	/**
	 * Parses the end time as yyyy-MM-dd hh:mm and accepts it when it is less than three days (3 ×
	 * 86,400,000 = 259,200,000 ms) ahead of now; an unparsable text returns false with no toast.
	 */
	public boolean checkValidTime(String validtime) {
		boolean isValid = false;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		try {
			Date endDate = dateFormat.parse(validtime);
			long diff = endDate.getTime() - new Date().getTime();
			// 有效时间不能超过三天
			if(diff < (86400000 * 3)){
				isValid = true;
			} else if(diff > (86400000 * 3)){
				ToastUtils.showToast(getActivity(), R.string.visitor_valid_time);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * Clamps the requested count: below 2 it becomes 1 and minus is disabled, at maxNumber or more
	 * it becomes maxNumber and plus is disabled, otherwise both buttons are enabled. Example: at
	 * 1, minus asks for 0, the field stays 1 and minus goes grey. The text is rewritten only when
	 * it differs from the clamped value.
	 */
	public void changeBuyCount(int number) {
		String str = tv_delivery_number.getText().toString();
		if (number <= 1) {
			if (!"1".equals(str)) {
				tv_delivery_number.setText(String.valueOf(deliveryNumber = 1));
			}
			iv_subtract.setEnabled(false);
		} else if (number >= maxNumber) {
			if (!String.valueOf(maxNumber).equals(str)) {
				tv_delivery_number.setText(String
						.valueOf(deliveryNumber = maxNumber));
			}
			iv_add.setEnabled(false);
		} else {
			tv_delivery_number.setText(String.valueOf(deliveryNumber = number));
			iv_subtract.setEnabled(true);
			iv_add.setEnabled(true);
		}
	}

	/**
	 * Sends nothing when checkedData fails, since that method already showed the reason.
	 */
	public void createVisitorPassport() {
		if (checkedData()) {
			StringBuilder url = new StringBuilder(
					UrlConstants.getPropertyPrefixAndPortUrl()).append(
					"/mobileInterface/visitor/VisitorPermitThrough/savaPermitThrough");
			executeRequest(new JsonObjectRequest(Request.Method.POST, url.toString(),
					visitorPassData(), createPassportListener(), errorListener()
			));
		}
	}

	/**
	 * Room fields come from checkedProperty; before a room is chosen it is an empty object, so
	 * optString yields empty strings. Both roomCode and newRoomCode take the newRoomCode value,
	 * and roomName joins the community name with the room name.
	 */
	public JSONObject visitorPassData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			jsonObject.put("cause", et_delivery_reason.getText().toString());
			jsonObject.put("userType", Tools.getValue("usertype"));
			jsonObject.put("permitThroughName", et_delivery_goods.getText()
					.toString());
			jsonObject.put("permitThroughNumber", tv_delivery_number.getText()
					.toString());
			jsonObject.put("permitThroughTimeEnd", tv_valid_time.getText()
					.toString());
			jsonObject.put("roomCode", checkedProperty.optString("newRoomCode"));
			jsonObject.put("newRoomCode", checkedProperty.optString("newRoomCode"));
			jsonObject.put("smallCommunityCode", checkedProperty.optString("newSmallCommunityCode"));
			jsonObject.put("roomName", checkedProperty.optString("smallCommunityName") + checkedProperty.optString("roomName"));
			jsonObject.put("phone", Tools.getValue("registerMobile"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> createPassportListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// A result of "0" marks success; any other value shows the server's message and
				// leaves the form as it was.
				if ("0".equals(jsonobject.optString("result"))) {
					Log.d("返回数据", jsonobject.toString());
					et_delivery_goods.setText("");
					tv_valid_time.setText("");
					et_delivery_reason.setText("");
					// The number field and deliveryNumber are both reset to 1.
					changeBuyCount(1);
					curPage = 1;
					loadPassportList(1);
					ToastUtils.showToast(
							getActivity(),
							getString(R.string.str_passport_create_sucess));
					// Switches the radio group and panels to the list so the reloaded passes are
					// visible.
					showFragment(R.id.rb_goods_passport_list);
				} else {
					ToastUtils.showToast(getActivity(),
							jsonobject.optString("message"));
				}
			}
		};
	}

	/**
	 * Builds the list request body for one page of 10 entries; on any error it returns null
	 * instead of a body.
	 */
	public JSONObject getHouseAdress(int page) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			jsonObject.put("indexPage",String.valueOf(page));
			jsonObject.put("pageSize", String.valueOf(10));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 物流通行证列表信息
	 */
	public void loadPassportList(int page) {
		StringBuilder url = new StringBuilder(UrlConstants.getPropertyPrefixAndPortUrl())
				.append("/mobileInterface/visitor/VisitorPermitThrough/listPermitThrough");
		JsonObjectRequest gsonRequest = new JsonObjectRequest(Request.Method.POST, url.toString(),
				getHouseAdress(page), passportListener(page),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						pullToRefreshListView.onRefreshComplete();
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						showErrortoast();
						dismissdialog();
					}
				});
		executeRequest(gsonRequest);
	}

	private Response.Listener<JSONObject> passportListener(final int page) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// The refresh indicator stops before parsing, so it also stops when the body has
				// no list.
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				try {
					// A missing list array throws here and is caught below, leaving deliveryList
					// and the adapter unchanged.
					JSONArray passportList = jsonobject
							.getJSONArray("list");
					List<DeliveryPassportVo> tempList = new ArrayList<DeliveryPassportVo>();
					for (int i = 0; i < passportList.length(); i++) {
						JSONObject visitorObj = passportList.optJSONObject(i);
						DeliveryPassportVo deliveryVo = new DeliveryPassportVo();
						deliveryVo.setDeliveryId(visitorObj.optString("id"));
						deliveryVo.setDeliveryGoods(visitorObj
								.optString("permitThroughName"));
						deliveryVo.setDeliveryNumber(visitorObj
								.optString("permitThroughNumber"));
						deliveryVo.setDeliveryReason(visitorObj
								.optString("cause"));
						deliveryVo.setDeliveryState(visitorObj
								.optString("State"));
						deliveryVo.setDeliveryShareContent(visitorObj
								.optString("passContent"));
						deliveryVo.setDeliveryShareIcon(visitorObj
								.optString(""));
						deliveryVo.setDeliverySharePath(visitorObj
								.optString(""));
						deliveryVo.setDeliveryShareTitle(visitorObj
								.optString(""));
						deliveryVo.setTwodimensionCode(visitorObj
								.optString("twoDimensionImgUrl"));
						deliveryVo.setDeliveryValidTime(visitorObj
								.optString("permitThroughTimeEnd"));
						deliveryVo.setDeliveryHouse(visitorObj
								.optString("permitThroughRoomName"));
						tempList.add(deliveryVo);
					}
					// An empty page still goes through refreshListUI, so on page 1 it clears both
					// the list and the database cache.
					refreshListUI(page, tempList);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * Page 1, or page 0 from the cache, replaces deliveryList and rewrites the whole database
	 * table from it; page n is appended only when curPage is n minus 1. Example: curPage 1 and a
	 * page 2 response give an append and curPage 2, while a second page 2 response is ignored. The
	 * adapter is created once and afterwards only given the list again.
	 */
	public void refreshListUI(int page, List<DeliveryPassportVo> tempList) {
		if (curPage == page && (curPage == 1 || curPage == 0)) {
			curPage = 1;
			deliveryList = tempList;
			if (deliveryList != null) {
				try {
					// The table is emptied before saving so rows from an older result do not
					// linger in the cache.
					DataBaseHelper.getInstance()
							.getDbUtilsInstance(getActivity())
							.deleteAll(DeliveryPassportVo.class);
					for (int i = 0; i < deliveryList.size(); i++) {
						DataBaseHelper.getInstance()
								.getDbUtilsInstance(getActivity())
								.save(deliveryList.get(i));
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (curPage == page - 1) {
				curPage = page;
				deliveryList.addAll(tempList);
			}
		}
		if (deliveryAdapter == null) {
			deliveryAdapter = new DeliveryPassportAdapter(getActivity(),
					deliveryList);
			deliveryAdapter
					.setCallBack(new DeliveryPassportAdapter.IVisitorPassportCallBack() {
						@Override
						public void ShareVisitorPassport(DeliveryPassportVo visitorPassportVo) {
						}
					});
			pullToRefreshListView.setAdapter(deliveryAdapter);
		} else {
			deliveryAdapter.setDeliveryList(deliveryList);
			deliveryAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Room selection dialog, built on first use by the JSONArray overload of showPropertyDialog
	 * and reused afterwards.
	 */
	Dialog propertyDialog;
	/** 删除确认对话框 **/
	Dialog msgDialog;

	/**
	 * Builds the confirm dialog once, sized to the screen width minus 80dp, then refills its
	 * title, text and the pass id tag on each call.
	 */
	public void showPropertyDialog(String title, String content,
								   String passportId) {
		if (msgDialog == null) {
			int width = AbViewUtil.getDeviceWH(getActivity())[0]
					- AbViewUtil.dip2px(getActivity(), 80);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_meg_confirm, null);
			msgDialog = new Dialog(getActivity(), R.style.loading_dialog);
			msgDialog.setCancelable(true);
			msgDialog.setCanceledOnTouchOutside(false);
			ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
			if (layoutParam != null) {
				layoutParam.width = width;
			}
			// The layout params type is picked from the root view's class so setContentView gets
			// params matching that root; only the width from the first step is carried over.
			if (view instanceof LinearLayout) {
				layoutParam = new LinearLayout.LayoutParams(width,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof RelativeLayout) {
				layoutParam = new RelativeLayout.LayoutParams(width,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof TableLayout) {
				layoutParam = new TableLayout.LayoutParams(width,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof ViewGroup) {
				layoutParam = new ViewGroup.LayoutParams(width,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			msgDialog.setContentView(view, layoutParam);
		}
		TextView tv_msg_title = (TextView) msgDialog
				.findViewById(R.id.tv_msg_title);
		TextView tv_msg_content = (TextView) msgDialog
				.findViewById(R.id.tv_msg_content);
		Button btn_msg_cancel = (Button) msgDialog
				.findViewById(R.id.btn_msg_cancel);
		tv_msg_title.setText(title);
		tv_msg_content.setText(content);
		Button btn_msg_confirm = (Button) msgDialog
				.findViewById(R.id.btn_msg_confirm);
		tv_msg_title.setText(title);
		tv_msg_content.setText(content);
		btn_msg_cancel.setOnClickListener(this);
		btn_msg_confirm.setOnClickListener(this);
		btn_msg_confirm.setTag(passportId);
		// The isShowing check keeps a second long press from calling show on a dialog already
		// open.
		if (!msgDialog.isShowing()) {
			msgDialog.show();
		}
	}

	public void closePropertyDialog() {
		if (msgDialog != null && msgDialog.isShowing()) {
			msgDialog.dismiss();
		}
	}

	public JSONObject deleteVisitorData(String passportId) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("id", passportId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Deletes the pass by id; the error handler also resets the list widget, as the list load
	 * does.
	 */
	public void deleteVisitorPassport(String passportId) {
		StringBuilder url = new StringBuilder(
				UrlConstants.getPropertyPrefixAndPortUrl()).append(
				"/mobileInterface/visitor/VisitorPermitThrough/deletePermitThrough");
		JsonObjectRequest dpRequest = new JsonObjectRequest(Request.Method.POST, url.toString(),
				deleteVisitorData(passportId), delPassportListener(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						pullToRefreshListView.onRefreshComplete();
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						showErrortoast();
						dismissdialog();
					}
				});
		executeRequest(dpRequest);
	}

	private Response.Listener<JSONObject> delPassportListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				// On success page 1 reloads, which replaces the list and rewrites the database
				// cache.
				if ("0".equals(jsonobject.optString("result"))) {
					curPage = 1;
					loadPassportList(1);
				} else {
					ToastUtils.showToast(getActivity(),
							jsonobject.optString("message"));
				}
			}
		};
	}

	/**
	 * check on the radio group calls showFragment again through the listener, but RadioGroup
	 * ignores checking a button that is already checked, so the nesting ends after one level.
	 */
	public void showFragment(int type) {
		switch (type) {
			case R.id.rb_goods_passport_add:
				rgPassport.check(R.id.rb_goods_passport_add);
				ll_list.setVisibility(View.GONE);
				ll_passport_good_add.setVisibility(View.VISIBLE);
				break;
			case R.id.rb_goods_passport_list:
				rgPassport.check(R.id.rb_goods_passport_list);
				ll_list.setVisibility(View.VISIBLE);
				ll_passport_good_add.setVisibility(View.GONE);
				break;
		}
	}
	/**
	 * 重置选中的物业地址
	 */
	public void resetSelectProperty() {
		// Picks the room whose newRoomCode equals the stored roomCode and shows its label; if
		// several match, the last one wins, and with no match the previous choice stays.
		if (propertyArray != null && propertyArray.length() != 0) {
			for (int i = 0; i < propertyArray.length(); i++) {
				JSONObject object = propertyArray.optJSONObject(i);
				if (object != null) {
					if (Tools.getValue("roomCode").equals(
							object.optString("newRoomCode"))) {
						checkedProperty = object;
						tvGoodTenement.setText(checkedProperty.optString("smallCommunityName") + checkedProperty.optString("roomName"));
					}
				}
			}
		}
	}

	/**
	 * 物业列表
	 *
	 * @param areaList
	 */
	public void showPropertyDialog(JSONArray areaList, String title) {
		// listView is found in the inflated view on first build and looked up in the dialog on
		// later calls.
		ListView listView = null;
		if (propertyDialog == null) {
			int width = AbViewUtil.getDeviceWH(getActivity())[0]
					- AbViewUtil.dip2px(getActivity(), 80);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_area, null);
			listView = (ListView) view.findViewById(R.id.lv_select_area);
			listView.setOnItemClickListener(this);
			LayoutInflater.from(getActivity());
			propertyDialog = new Dialog(getActivity(), R.style.loading_dialog);
			propertyDialog.setCancelable(true);
			propertyDialog.setCanceledOnTouchOutside(true);
			ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
			if (layoutParam != null) {
				layoutParam.width = width;
			}
			if (view instanceof LinearLayout) {
				layoutParam = new LinearLayout.LayoutParams(width,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof RelativeLayout) {
				layoutParam = new RelativeLayout.LayoutParams(width,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof TableLayout) {
				layoutParam = new TableLayout.LayoutParams(width,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else if (view instanceof ViewGroup) {
				layoutParam = new ViewGroup.LayoutParams(width,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			propertyDialog.setContentView(view, layoutParam);
		}
		if (listView == null) {
			listView = (ListView) propertyDialog
					.findViewById(R.id.lv_select_area);
		}
		TextView tv_msg_title = (TextView) propertyDialog
				.findViewById(R.id.tv_msg_title);
		tv_msg_title.setText(title);
		// The adapter is created once and then fed the current room array before each showing.
		if (propertyAdapter == null) {
			propertyAdapter = new PropertyAdapterTwo(areaList, getActivity());
			listView.setAdapter(propertyAdapter);
		} else {
			propertyAdapter.setPropertyArray(areaList);
			propertyAdapter.notifyDataSetChanged();
		}
		// Calling this while the dialog is open closes it instead, so the method toggles the
		// dialog.
		if (!propertyDialog.isShowing()) {
			propertyDialog.show();
		} else {
			propertyDialog.dismiss();
		}
	}

	PropertyAdapterTwo propertyAdapter;

	/**
	 * Fetches the user's rooms from the server given by getBcpServerUrl and port, not the prefix
	 * used for the pass endpoints.
	 */
	public void initPropertyData() {
		StringBuilder url = new StringBuilder(UrlConstants.getBcpServerUrl())
				.append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/user/myRoom/list");
		JsonObjectRequest gsonRequest = new JsonObjectRequest(Request.Method.POST, url.toString(),
				getHouseAdress(), HouseAdressListener(), errorListener());
		executeRequest(gsonRequest);
	}

	/**
	 * Body holding only the user id; returns null if building it fails.
	 */
	public JSONObject getHouseAdress() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> HouseAdressListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// If the response has no list, the exception leaves propertyArray as it was
					// and the selection untouched.
					propertyArray = jsonobject.getJSONArray("list");
					resetSelectProperty();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Adapter adapter = parent.getAdapter();
		// The adapter type test keeps this handler to the room list; the dialog closes before the
		// chosen row becomes checkedProperty and its label is shown.
		if (adapter != null && adapter instanceof PropertyAdapterTwo) {
			if (propertyDialog != null) {
				propertyDialog.dismiss();
			}
			PropertyAdapterTwo propertyAdapter = (PropertyAdapterTwo) adapter;
			Object object = propertyAdapter.getItem(position);
			if (object != null && object instanceof JSONObject) {
				checkedProperty = (JSONObject) object;
				tvGoodTenement.setText(checkedProperty.optString("smallCommunityName") + checkedProperty.optString("roomName"));
			}
		}
	}

}
