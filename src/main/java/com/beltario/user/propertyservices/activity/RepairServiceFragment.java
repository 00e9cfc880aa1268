/*
 * Runs the repair-request form: on resume it loads the service types and a default address, and it
 * collects a description, contact details, a booking time, photos and voice recordings. Photos
 * come back from a picker activity and recordings arrive through a Handler fed by the voice
 * dialog; each is kept as a pair of parallel lists, local paths for display and server ids for
 * sending. The submit button checks the booking time first, then the field rules in
 * submitContactProperty, and only then POSTs everything built by getSendPara. A successful reply
 * clears the form through clearAll.
 */
package com.beltario.user.propertyservices.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.PhotoMultipleActivity;
import com.beltario.user.audio.NetworkAudioPlayerDialog;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.propertyservices.adapter.ContactPropertyAdapter;
import com.beltario.user.propertyservices.adapter.ImageAdapter;
import com.beltario.user.propertyservices.adapter.VoiceAdapterAdapter;
import com.beltario.user.propertyservices.adapter.VoiceManagerDialog;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.RecycleBitmapInLayout;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ButtonSingle;
import com.beltario.user.view.CommonUtils;
import com.beltario.user.view.NumberProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * view, executeRequest, errorListener, dp2Px, readBitMap and the audio-upload members used below
 * are inherited, since this class does not declare them.
 */
public class RepairServiceFragment extends UserVolleyBaseFragment implements
		OnClickListener {
	private EditText contentEdit;
	private EditText contactEdit;
	private EditText phoneEdit;
	private TextView orderTimeView;
	private EditText addressEdit;
	private Button submitBtn;
	/**
	 * Tells ViewImgDialog whether to act on a photo ("img") or on a recording; the grid click
	 * always sets "img".
	 */
	private String type = "img";
	private Button radioBtn;
	private TextView radioNumView;
	private NumberProgressBar radioProgressBar;
	private RelativeLayout radioRl;
	private ImageView addImgImageView;
	private TextView addImgView;
	private ImageView voiceImageView;
	public static final int REQUEST_ADD_PHOTO = 1;
	/**
	 * imgList holds displayable paths and imgIdList the matching server ids, index for index, so
	 * every removal must hit both lists at the same position.
	 */
	private List<String> imgList = new ArrayList<String>();
	private List<String> imgIdList = new ArrayList<String>();
	/**
	 * Recording paths and their uploaded ids, kept in parallel like the image lists;
	 * VoiceManagerDialog is given these same list objects.
	 */
	private List<String> radioList = new ArrayList<String>();
	private List<String> radioIdList = new ArrayList<String>();
	private TextView selectPropertyView;
	/**
	 * Each map is one service type with the JSON keys returned by the server, such as costName and
	 * costId; the adapter is given this same list, so it must be refilled in place rather than
	 * reassigned.
	 */
	private List<Map<String, String>> mProperyList = new ArrayList<Map<String, String>>();
	private Dialog dialog;
	private ContactPropertyAdapter contactPropertyAdapter;
	private String costId;
	private String orderTime;
	private GridView imageGridView;
	private boolean isShowImageDelete;
	private ImageAdapter imgAdapter;
	/**
	 * index2 is the tapped photo position and index3 the recording position that ViewImgDialog
	 * acts on.
	 */
	private int index2 = 0;
	private int index3 = 0;
	private VoiceAdapterAdapter voiceAdapter;
	VoiceManagerDialog voiceManagerDialog;
	private String servicTypeId;
	private LayoutInflater inflater;
	int index = -1;
	/**
	 * Path of the most recent recording, taken from handler message 1 and deleted again on message
	 * 2.
	 */
	private String NewAudioName = "";
	private int counter = 0;
	private TextView suggest_spinner1;
	private TextView suggest_spinner3;
	Bitmap pullDownBitmap;
	private Timer timer;
	/**
	 * Button labels written by the ViewImgDialog constructor and read in its onCreate.
	 */
	String viewImg = "";
	String strDel = "";

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflater = inflater;
		// The layout is inflated and wired only once; later calls reuse the same view tree, so
		// typed text and lists survive being recreated.
		if (view == null) {
			this.view = inflater.inflate(R.layout.fragment_repair_service, null);
			initView();
		}
		// A view can have only one parent, so the reused view is detached from the container it
		// was last added to before it is returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches the service types and the address only until the type list has loaded, so a
		// chosen type and a typed address are kept across later resumes.
		if (mProperyList.isEmpty()) {
			initTypeData();
		}
	}

	/**
	 * Finds the form widgets, routes their clicks to onClick, and binds the photo grid to imgList
	 * through imgAdapter.
	 */
	private void initView() {
		contactPropertyAdapter = new ContactPropertyAdapter(getActivity(),
				mProperyList);
		selectPropertyView = (TextView) view
				.findViewById(R.id.select_property_view);
		radioRl = (RelativeLayout) view.findViewById(R.id.radioRl);
		addImgImageView = (ImageView) view.findViewById(R.id.add_img_ico);
		addImgView = (TextView) view.findViewById(R.id.add_img_view);
		voiceImageView = (ImageView) view.findViewById(R.id.add_voice);
		radioNumView = (TextView) view.findViewById(R.id.radio_num);
		submitBtn = (Button) view.findViewById(R.id.btn_submit);
		contentEdit = (EditText) view.findViewById(R.id.content_edit);
		contactEdit = (EditText) view.findViewById(R.id.contact_edit);
		phoneEdit = (EditText) view.findViewById(R.id.phone_edit);
		orderTimeView = (TextView) view.findViewById(R.id.order_time_view);
		addressEdit = (EditText) view.findViewById(R.id.address_edit);
		selectPropertyView.setOnClickListener(this);
		addImgImageView.setOnClickListener(this);
		addImgView.setOnClickListener(this);
		voiceImageView.setOnClickListener(this);
		orderTimeView.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		imageGridView = (GridView) view.findViewById(R.id.gv_img);
		imgAdapter = new ImageAdapter(getActivity(), imgList);
		imageGridView.setAdapter(imgAdapter);
		imageGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				index2 = arg2;
				type = "img";
				// In delete mode a tap removes that photo at once and leaves delete mode;
				// otherwise it opens ViewImgDialog for the tapped position.
				if (isShowImageDelete) {
					imgList.remove(arg2);
					imgIdList.remove(arg2);
					isShowImageDelete = false;
					imgAdapter.notifyDataSetChanged();
				} else {
					String viewImg = getActivity().getString(
							R.string.view_big_img);
					String delStr = getActivity().getString(R.string.delete);
					dialog = new ViewImgDialog(getActivity(),
							R.style.SelectDialog, viewImg, delStr);
					dialog.show();
				}
			}
		});
		suggest_spinner1 = (TextView) view.findViewById(R.id.suggest_spinner1);
		suggest_spinner3 = (TextView) view.findViewById(R.id.suggest_spinner3);
		// One decoded bitmap backs both spinner backgrounds; onDestroy detaches it from both views
		// before recycling it.
		pullDownBitmap = readBitMap(getActivity(), R.drawable.pull_down);
		suggest_spinner3.setBackground(new BitmapDrawable(pullDownBitmap));
		suggest_spinner1.setBackground(new BitmapDrawable(pullDownBitmap));
	}

	public void setIsShowDelete(boolean isShowDelete) {
		voiceAdapter.notifyDataSetChanged();
	}

	/**
	 * Switching this on makes the next grid tap delete the tapped photo instead of opening the
	 * view/delete dialog.
	 */
	public void setIsShowImageDelete(boolean isShowImageDelete) {
		this.isShowImageDelete = isShowImageDelete;
		imgAdapter.notifyDataSetChanged();
	}

	/**
	 * 过滤特殊字符
	 */
	public static String filterAlphabet(String alph) {

		// The brackets form a single negated character class, so any character outside the listed
		// letters, digits, CJK range U+4E00 to U+9FA5 and listed punctuation is deleted.
		final String reString = "[^"
				+ "(a-zA-Z0-9\\u4e00-\\u9fa5\\.,。，！!…… + "
				+ "- * / ? ？ @ # ＃ $ ＄ % ％  & ﹢ = 《 》 〈 〉 ﹛ ﹜ ﹫ ﹖ ﹠ （ ） ( ) \\ "
				+ ")]";

		Pattern p = Pattern.compile(reString);
		Matcher m = p.matcher(alph);

		// For example "ab♥c" becomes "abc", because ♥ is not in the class; an empty input returns
		// an empty string.
		return m.replaceAll("");
	}

	private void showTypeDialog() {
		// The decor view's window token is used to hide the soft keyboard before the dialog covers
		// the form.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String title = getActivity().getString(R.string.select_services_type);
		builder.setTitle(title);
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_item, null);
		ListView mlistView = (ListView) v.findViewById(R.id.dialoglist);
		mlistView.setAdapter(contactPropertyAdapter);
		mlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Picking a row shows its costName and stores its costId, which
				// submitContactProperty requires and getSendPara sends.
				selectPropertyView.setText(mProperyList.get(arg2).get(
						"costName"));
				costId = mProperyList.get(arg2).get("costId");
				// dialog holds the AlertDialog created below, since the listener runs only after
				// show().
				dialog.dismiss();
			}
		});
		builder.setView(v);
		this.dialog = builder.create();
		dialog.show();
	}

	public void tokephote() {
		// Six photos is the cap; the count is taken from the id list, the one that is sent to the
		// server.
		if (imgIdList.size() >= 6) {
			String msg = getActivity().getResources().getString(
					R.string.max_pic_num);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		} else {
			Intent takePictureIntent = new Intent(getActivity(),
					PhotoMultipleActivity.class);
			// The picker gets the cap of 6 and the number already chosen, passed under both "type"
			// and "size".
			takePictureIntent.putExtra("photonums", 6);
			takePictureIntent.putExtra("type", imgList.size());
			takePictureIntent.putExtra("size", imgList.size());
			startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Matches REQUEST_ADD_PHOTO; a cancelled picker returns null data and changes nothing.
		case 1:
			if (data == null) {
				return;
			}
			List<String> mSamllPathList = (List<String>) data.getExtras()
					.getSerializable("samllPath");
			// Null paths are skipped, so only real paths reach the grid.
			for (int i = 0; i < mSamllPathList.size(); i++) {
				String url = mSamllPathList.get(i);
				if (url != null) {
					imgList.add(url);
				}
			}
			if (mSamllPathList.size() > 0) {
				imageGridView.setVisibility(View.VISIBLE);
			}
			// The picker's ids are appended in its own order, after any ids already held.
			imgIdList.addAll((List<String>) data.getExtras().getSerializable(
					"imageId"));
			imgAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends two independent POST requests, both with the room code as body; the type list and the
	 * address can arrive in either order.
	 */
	public void initTypeData() {
		StringBuffer urlSb = new StringBuffer();
		String url = urlSb.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/service/special/repairTypeList")
				.toString();
		executeRequest(new JsonObjectRequest(Request.Method.POST, url,
				getRoomCode(), propertyTypeListener(), errorListener()));
		String urlAddress = UrlConstants.getPropertyPrefixAndPortUrl()
				+ "/mobileInterface/service/special/findAddress";
		executeRequest(new JsonObjectRequest(Request.Method.POST, urlAddress,
				getRoomCode(), addressListener(), errorListener()));
	}

	private Response.Listener<JSONObject> propertyTypeListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					// A missing or empty serviceId leaves servicTypeId unset and puts the warning
					// text into the type selector.
					if (json.has("serviceId")
							&& json.getString("serviceId").length() > 0) {
						servicTypeId = json.getString("serviceId").toString();
					} else {
						String msg = getActivity().getString(
								R.string.no_property_type);
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
								.show();
						selectPropertyView.setText(msg);
					}
					if (json.has("contactPhone")) {
						json.getString("contactPhone").length();
					}
					// A missing "list" throws, and the catch below then leaves the previous type
					// list untouched.
					JSONArray jsonarr = json.getJSONArray("list");
					// Cleared and refilled in place, so contactPropertyAdapter, which shares this
					// list, sees the new rows; every value is stored as a string.
					mProperyList.clear();
					for (int i = 0; i < jsonarr.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject jsonObj = jsonarr.getJSONObject(i);
						Iterator<String> it = jsonObj.keys();
						while (it.hasNext()) {
							String key = it.next();
							String value = jsonObj.getString(key);
							map.put(key, value);
						}
						mProperyList.add(map);
					}
					// Preselects the first type, so a user who never opens the picker still
					// submits a valid costId.
					initServiceCat();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	protected void initServiceCat() {
		// With an empty list nothing is preselected, and onResume will ask for the types again.
		if (mProperyList.size() > 0) {
			selectPropertyView.setText(mProperyList.get(0).get("costName"));
			costId = mProperyList.get(0).get("costId");
		}
	}

	private Response.Listener<JSONObject> addressListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					// Only result "0" counts as success; the address then comes from the "message"
					// field.
					if ("0".equals(json.getString("result"))) {
						String address = json.getString("message");
						addressEdit.setText(address);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	public JSONObject getRoomCode() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("roomCode", Tools.getValue("roomCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure the body becomes null, and the request is built with no JSON body.
			jsonObject = null;
		}
		return jsonObject;
	}

	public void sendComplainServiceData() {
		// Disabled so a second tap cannot send a duplicate; both the success and error listeners
		// enable it again.
		submitBtn.setEnabled(false);
		StringBuffer urlSb = new StringBuffer();
		urlSb.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/service/special/repairAdd");
		executeRequest(new JsonObjectRequest(Request.Method.POST, urlSb
				.toString(), getSendPara(), sendComplainLener(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error the button is enabled again, an error toast
						// is shown and any progress dialog is closed.
						submitBtn.setEnabled(true);
						showErrortoast();
						dismissdialog();
					}
				}));
	}

	private Response.Listener<JSONObject> sendComplainLener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				submitBtn.setEnabled(true);
				try {
					// Result "0" means the request was stored: a toast is shown and the form is
					// reset; any other result shows the server's message.
					if (json.getString("result").toString().equals("0")) {
						String msg = getResources().getString(
								R.string.commit_success);
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG)
								.show();
						clearAll();
					} else {
						Toast.makeText(
								getActivity(),
								json.getString("message")
										.toString(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * Builds the submission from the form fields and ids. For example imgIdList ["p1","p2"] gives
	 * picList [{"pictrueId":"p1"},{"pictrueId":"p2"}], and radioIdList works the same way under
	 * audioId.
	 */
	public JSONObject getSendPara() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			jsonObject.put("costId", costId);
			jsonObject.put("serviceId", servicTypeId);
			jsonObject.put("roomCode", Tools.getValue("roomCode"));
			jsonObject.put("content", contentEdit.getText().toString());
			jsonObject.put("contactName", contactEdit.getText().toString());
			jsonObject.put("contactPhone", phoneEdit.getText().toString());
			jsonObject.put("needFinishedTime", orderTime);
			jsonObject.put("orderAddress", addressEdit.getText().toString());
			jsonObject.put("smallCommunityCode",
					Tools.getValue("smallCommunityCode"));
			// 记录图片的列表
			JSONArray arr_cache = new JSONArray();
			JSONObjectUtil obj_cache;
			if (imgIdList.size() >= 1) {
				for (int i = 0; i < imgIdList.size(); i++) {
					obj_cache = new JSONObjectUtil();
					obj_cache.put("pictrueId", imgIdList.get(i));
					arr_cache.put(i, obj_cache);
				}
			}
			// With no photos or recordings, empty arrays are still sent under picList and
			// audioList.
			jsonObject.put("picList", arr_cache);
			// 记录音频的列表
			JSONArray arrAudio = new JSONArray();
			JSONObjectUtil obj_audio;
			if (radioIdList.size() >= 1) {
				for (int i = 0; i < radioIdList.size(); i++) {
					obj_audio = new JSONObjectUtil();
					obj_audio.put("audioId", radioIdList.get(i));
					arrAudio.put(i, obj_audio);
				}
			}
			jsonObject.put("audioList", arrAudio);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Returns null when external storage is not mounted, so callers must check it.
	 */
	protected File getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = new File(Environment.getExternalStorageDirectory()
					+ "/vicityCache/");
		}
		return sdDir;
	}

	/**
	 * Adds up file lengths, descending into subfolders, and returns whole megabytes.
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] fileList = file.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size = size + getFolderSize(fileList[i]);

			} else {
				size = size + fileList[i].length();

			}
		}
		// Integer division truncates, for example 3,500,000 bytes gives 3 and anything under
		// 1,048,576 bytes gives 0.
		return size / 1048576;
	}

	/**
	 * Shows a date-time wheel in a popup centred on ll_parent; OK stores the chosen time, and the
	 * activity window stays dimmed while the popup is open.
	 */
	private void initTimePopuptWindow() {
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// 时间选择器
		View timepickerview = View.inflate(getActivity(), R.layout.timepicker,
				null);
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		final WheelMain wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Time time = new Time();
		time.setToNow();
		int year = time.year;
		int month = time.month;
		int day = time.monthDay;
		int hour = time.hour;
		int minute = time.minute;
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		// Dims the whole activity window while the popup is open; both the OK button and the
		// dismiss listener restore alpha to 1.
		lp.alpha = 0.4f;
		getActivity().getWindow().setAttributes(lp);
		// Starts the wheels at the current time; Time.month counts from 0, so it is passed through
		// unchanged.
		wheelMain.initDateTimePicker(year, month, day, hour, minute);

		final PopupWindow mPopupWindow = new PopupWindow(timepickerview,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable draw = new ColorDrawable(getResources().getColor(
				android.R.color.transparent));
		mPopupWindow.setBackgroundDrawable(draw);

		// Being focusable and touchable outside lets a tap outside close the popup, which then
		// runs the dismiss listener.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimationPreview);

		mPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_parent),
				Gravity.CENTER, 0, 0);

		timepickerview.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// This text is later parsed with "yyyy-MM-dd HH:mm:ss" on submit, so it
						// must match that pattern or nothing is sent.
						orderTime = wheelMain.getTime().toString();
						orderTimeView.setText(orderTime);
						mPopupWindow.dismiss();
						WindowManager.LayoutParams lp = getActivity()
								.getWindow().getAttributes();
						lp.alpha = 1f;
						getActivity().getWindow().setAttributes(lp);
					}
				});
		// Covers dismissals that do not go through OK, such as a tap outside, so the window is
		// never left dimmed.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Resets the form after a successful submit; mProperyList is left as it is, so onResume does
	 * not fetch the types again.
	 */
	private void clearAll() {
		contentEdit.setText("");
		contactEdit.setText("");
		phoneEdit.setText("");
		orderTimeView.setText("");
		addressEdit.setText("");
		// The empty costId forces the user to pick a type again before the next submit.
		costId = "";
		orderTime = "";
		imgList.clear();
		imgIdList.clear();
		radioList.clear();
		radioIdList.clear();
		radioNumView.setText("0");
		radioNumView.setVisibility(View.GONE);
		radioRl.setBackgroundResource(R.drawable.button_law_commit);
		// Returns the voice button to its empty size of 48 by 38 dp, right aligned with a 2 dp
		// right margin.
		int width = dp2Px(getActivity(), 48);
		int height = dp2Px(getActivity(), 38);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		int right = dp2Px(getActivity(), 2);
		lp.setMargins(0, 0, right, 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		radioRl.setLayoutParams(lp);
		String selctPro = getResources().getString(
				R.string.select_services_type);
		selectPropertyView.setText(selctPro);
		imgAdapter.notifyDataSetChanged();
	}

	/**
	 * Checks run in order, and the first failure shows its toast and stops: a fast double click,
	 * then text, a recording or a photo must be present, then a chosen type, a contact name and a
	 * phone number.
	 */
	private void submitContactProperty() {
		if (ButtonSingle.isFastDoubleClick()) {
			return;
		}
		String content = contentEdit.getText().toString();
		if ("".equals(content) && radioIdList.size() == 0
				&& imgIdList.size() == 0) {
			String msg = getActivity().getResources().getString(
					R.string.input_property_error);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			return;
		}
		if (costId == null || "".equals(costId)) {
			String msg = getActivity().getResources().getString(
					R.string.select_services_type);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			return;
		}
		String contact = contactEdit.getText().toString();
		if (contact == null || "".equals(contact)) {
			String msg = getActivity().getResources().getString(
					R.string.input_contact);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			return;
		}
		String phone = phoneEdit.getText().toString();
		if (phone == null || "".equals(phone)) {
			String msg = getActivity().getResources().getString(
					R.string.input_phone);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			return;
		}
		// Logs the analytics event only after every check has passed, just before the request is
		// sent.
		MobclickAgent.onEvent(getActivity(), "repairService");
		sendComplainServiceData();

	}

	@Override
	public void onDestroy() {
		// Backgrounds are cleared before the shared bitmap is recycled, so no view is left drawing
		// a recycled bitmap.
		suggest_spinner1.setBackground(null);
		suggest_spinner3.setBackground(null);
		RecycleBitmapInLayout recycle = new RecycleBitmapInLayout(true);
		recycle.rceycleBitmap(pullDownBitmap);
		super.onDestroy();
		imgList.clear();
		imgIdList.clear();
		radioList.clear();
		radioIdList.clear();
	}

	/**
	 * All of the form's click listeners are this fragment; each view id is dispatched to its own
	 * action.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_property_view:
			if (!CommonUtils.isFastDoubleClick()) {
				showTypeDialog();
			}
			break;
		case R.id.btn_submit:
			// Submitting needs a booking time; the photo grid and the type selector are handled by
			// other cases.
			if (!AbStrUtil.isEmpty(orderTimeView.getText().toString())) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date d1 = df.parse(orderTimeView.getText().toString());
					Date d2 = new Date();
					long diff = d1.getTime() - d2.getTime();
					// Whole days ahead, truncated: a time 30 days 23 hours away gives 30 and is
					// accepted, 31 days gives 31 and is refused, and past times give zero or less
					// and pass.
					long days = diff / (1000 * 60 * 60 * 24);
					if (days <= 30) {
						submitContactProperty();
					} else {
						ToastUtils.showToast(getActivity(), "请输入30天以内");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.showToast(getActivity(), "请选择预约的时间");
			}
			break;
		case R.id.order_time_view:
			initTimePopuptWindow();
			break;
		case R.id.add_img_ico:
			tokephote();
			break;
		case R.id.add_img_view:
			tokephote();
			break;
		case R.id.add_voice:
			AbViewUtil.colseVirtualKeyboard(getActivity());
			// Created once and then reused; it shares the recording lists and this fragment's
			// handler, so it can post messages 1, 2 and 8008.
			if (voiceManagerDialog == null) {
				voiceManagerDialog = new VoiceManagerDialog(getActivity(),
						radioList, radioIdList, handler, true);
			}
			// The dismiss listener is set again on every open; closing the dialog calls
			// stopRadio(2).
			voiceManagerDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							voiceManagerDialog.stopRadio(2);
						}
					});
			voiceManagerDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * msg.what carries the position of the recording to delete; both lists are trimmed at that
	 * position and the badge is redrawn.
	 */
	Handler deleteRadioHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int radioPosition = msg.what;
			if (radioPosition <= radioList.size()) {
				radioList.remove(radioPosition);
			}
			if (radioPosition <= radioIdList.size()) {
				radioIdList.remove(radioPosition);
			}
			// With no recordings left the button goes back to 48 dp with a hidden count; otherwise
			// it is 58 dp wide and shows the count.
			if (radioIdList.size() == 0) {
				radioRl.setBackgroundResource(R.drawable.button_law_commit);
				int width = dp2Px(getActivity(), 48);
				int height = dp2Px(getActivity(), 38);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						width, height);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				int right = dp2Px(getActivity(), 2);
				lp.setMargins(0, 0, right, 0);
				radioRl.setLayoutParams(lp);
				radioNumView.setText("0");
				radioNumView.setVisibility(View.GONE);
			} else {
				radioRl.setBackgroundResource(R.drawable.roundbg_f78071);
				int width = dp2Px(getActivity(), 58);
				int height = dp2Px(getActivity(), 38);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						width, height);
				int right = dp2Px(getActivity(), 2);
				lp.setMargins(0, 0, right, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.setMargins(0, 0, right, 0);
				radioRl.setLayoutParams(lp);
				radioNumView.setText(radioIdList.size() + "");
				radioNumView.setVisibility(View.VISIBLE);
			}
			voiceAdapter.notifyDataSetChanged();
		};
	};
	/**
	 * Message 1 uploads a new recording, message 2 deletes the local file of the last recording,
	 * and message 8008 takes the lists from the voice dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// A null obj gives an empty path, so the existence check fails and nothing is
				// uploaded.
				NewAudioName = (msg.obj != null) ? msg.obj.toString() : "";
				File file = new File(NewAudioName);
				if (file.exists()) {
					audioPath = NewAudioName;
					// The upload runs with the inherited audioPath; the recording is added only
					// when the progress dialog closes, and only if the upload left a path longer
					// than one character.
					startUploadAudio();
					getUploadProcessdialog().setOnDismissListener(
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									if (getmAudioPath() != null
											&& getmAudioPath().length() > 1) {
										// A recording is appended while the list holds six or
										// fewer entries; path and id are added together, and both
										// holders are then cleared so the same upload is not added
										// twice.
										if (radioList.size() <= 6) {
											radioList.add(getmAudioPath());
											setmAudioPath("");
											radioIdList.add(getmAudioId());
											setmAudioId("");
											radioRl.setBackgroundResource(R.drawable.roundbg_f78071);
											// Widens the voice button to 58 dp so the count badge
											// fits.
											int width = dp2Px(getActivity(), 58);
											int height = dp2Px(getActivity(),
													38);
											RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
													width, height);
											int right = dp2Px(getActivity(), 2);
											lp.setMargins(0, 0, right, 0);
											lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
											radioRl.setLayoutParams(lp);
											radioNumView
													.setText(radioIdList.size()
															+ "");
											radioNumView
													.setVisibility(View.VISIBLE);

											// The dialog is given the updated lists so its own
											// view matches the new count.
											voiceManagerDialog
													.setAudioIdList(radioIdList);
											voiceManagerDialog
													.refreshVoiceUI(radioList);
										}
									}
								}
							});
				}
			} else if (msg.what == 2) {
				// Uses the path stored by the last message 1, so it removes that recording's file.
				File file = new File(NewAudioName);
				if (file.exists()) {
					file.delete();
				}
			} else if (msg.what == 8008) {
				// Replaces the fragment's lists with the dialog's, so getSendPara sends what the
				// dialog now holds.
				radioList = voiceManagerDialog.getAudioList();
				radioIdList = voiceManagerDialog.getAudioIdList();
				TextView text = (TextView) radioRl.findViewById(R.id.radio_num);
				if (radioIdList.size() == 0) {
					radioRl.setBackgroundResource(R.drawable.button_law_commit);
					text.setText("0");
					text.setVisibility(View.GONE);
				} else {
					radioRl.setBackgroundResource(R.drawable.roundbg_f78071);
					text.setText(radioIdList.size() + "");
					text.setVisibility(View.VISIBLE);
				}
			}
		};
	};

	/**
	 * A three-button sheet for the tapped item: show it, delete it, or cancel. It closes itself
	 * through the fragment's dialog field, which the grid click set to this instance.
	 */
	public class ViewImgDialog extends Dialog {
		TextView btnShow;
		TextView btnDelet;
		TextView btnCancle;

		public ViewImgDialog(Context context, int theme, String viewText,
				String deleteText) {
			super(context, theme);
			// The labels are stored on the fragment, and onCreate reads them back when the dialog
			// is first shown.
			RepairServiceFragment.this.viewImg = viewText;
			RepairServiceFragment.this.strDel = deleteText;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_sugesstion);

			btnShow = (TextView) findViewById(R.id.show);
			btnShow.setText(viewImg);
			btnShow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Photos open the full-screen viewer with every path and the tapped one marked
					// as current; recordings play index3 in a dialog that cannot be cancelled.
					if (type.equals("img")) {
						Intent it = new Intent(getActivity(),
								ShowNetWorkImageActivity.class);
						String[] strings = new String[imgList.size()];
						int j = imgList.size();
						for (int i = 0; i < j; i++) {
							strings[i] = imgList.get(i);
						}
						it.putExtra("urls", strings);
						// index2 was set by the grid tap that opened this dialog.
						it.putExtra("nowImage", imgList.get(index2));
						dialog.dismiss();
						startActivity(it);
					} else {
						NetworkAudioPlayerDialog dialog2 = new NetworkAudioPlayerDialog(
								getActivity(), radioList.get(index3));
						Log.i("1111111", radioList.get(index3));
						dialog2.setCancelable(false);
						dialog.dismiss();
						dialog2.show();
					}
				}
			});
			btnDelet = (TextView) findViewById(R.id.delet);
			btnDelet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Removes the entry from both parallel lists at the same position, so paths
					// and ids stay matched.
					if (type.equals("img")) {
						imgList.remove(index2);
						imgIdList.remove(index2);
						imgAdapter.notifyDataSetChanged();
						dialog.dismiss();
					} else {
						radioList.remove(index3);
						radioIdList.remove(index3);
						voiceAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				}
			});
			btnDelet.setText(strDel);
			btnCancle = (TextView) findViewById(R.id.cancle);
			btnCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
		}
	}
}
