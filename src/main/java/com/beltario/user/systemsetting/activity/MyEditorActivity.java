/*
 * Lets the signed-in user view and edit their profile (nickname, sex, age, profession,
 * relationship status, hobbies, signature, notes and head picture), then submit it. Screen fields
 * are first filled from values cached through Tools, then a POST fetches the server's copy, caches
 * it and fills them again. Submitting runs each text field through filterAlphabet and range-checks
 * the age. Only when every check passes does it POST the collected fields, write them back to the
 * cache and close the screen. The values read in onClick are held in instance fields so the
 * request body builder and the success listener both see the same data.
 */
package com.beltario.user.systemsetting.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.PhotoSingleActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.Focusedtrue4TV;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

public class MyEditorActivity extends UserVolleyBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	Bundle bundle;
	TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = nickName.getSelectionStart();
			editEnd = nickName.getSelectionEnd();
		}
	};
	RelativeLayout rl_emotion;
	EditText nickName;
	Focusedtrue4TV roomName;
	TextView systemsettingsbtn;
	TextView aboutmypropertybtn;
	TextView mymessagebtn;
	TextView mybillsbtn;
	TextView myorderbtn;
	TextView myinvitationbtn;
	String[] emotion_mItems;
	MyAdapter emotionAdapter;
	String[] mItems;
	MyAdapter2 sexAdapter;
	Spinner my_emotion;
	List<String> mlist;
	private ImageView ownerphoto;
	Button btn_submit;
	TextView userId;
	TextView et_userId;
	TextView et_emotion;
	Spinner et_sex;
	EditText et_age;
	EditText et_proffition;
	EditText et_intrests;
	EditText et_mark;
	EditText et_specialInstruction;
	Dialog dialog;

	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	String user = "";// 名字
	String pwd = "";// 密码
	String adress = "";// 地址
	private static final int REQUEST_TAKE_PHOTO = 0;
	public static final int REQUEST_ADD_PHOTO = 1;
	String path = "";
	private String imageId = "";
	public String samllPath = "";
	/**
	 * Holds the sex spinner's selected index as a string ("0" or "1"); it is set only by the
	 * spinner's selection listener and is sent and cached as-is.
	 */
	String sex;
	String mNickName = "";
	String mUserId = "";
	String age = "";
	String proffition = "";
	String intrests = "";
	String mark = "";
	String specialInstruction = "";
	/**
	 * Selected index of the relationship spinner, 0 to 3 given refreshUserUI's mapping; it is sent
	 * and cached as its decimal string, e.g. position 2 becomes "2".
	 */
	int emotion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_editor);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		ImageView back = (ImageView) findViewById(R.id.tv_top_location);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		nickName = (EditText) findViewById(R.id.tv_nicheng);
		btn_submit = (Button) findViewById(R.id.right);
		btn_submit.setOnClickListener(this);
		userId = (TextView) findViewById(R.id.tv_user);
		roomName = (Focusedtrue4TV) findViewById(R.id.tv_roomName);
		et_userId = (TextView) findViewById(R.id.my_userid);
		et_sex = (Spinner) findViewById(R.id.my_sex);
		// The array is loaded before the adapter is attached because MyAdapter2 reads mItems for
		// its count and labels.
		mItems = getResources().getStringArray(R.array.spinnerSex);
		sexAdapter = new MyAdapter2();
		et_sex.setAdapter(sexAdapter);
		et_sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selection listeners are the only place sex and emotion get written from the UI,
				// so programmatic setSelection calls in refreshUserUI also flow into these fields.
				sex = position + "";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		my_emotion = (Spinner) findViewById(R.id.my_emotion);
		emotion_mItems = getResources().getStringArray(R.array.spinnerEmotion);
		emotionAdapter = new MyAdapter();
		my_emotion.setAdapter(emotionAdapter);
		my_emotion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				emotion = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		et_age = (EditText) findViewById(R.id.my_age);
		et_proffition = (EditText) findViewById(R.id.my_profession);
		et_intrests = (EditText) findViewById(R.id.my_interest);
		et_mark = (EditText) findViewById(R.id.my_mark);
		et_specialInstruction = (EditText) findViewById(R.id.my_special_instruction);
		ownerphoto = (ImageView) findViewById(R.id.owner_photo);
		ownerphoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tokephote();
			}
		});
		refreshUserUI();
		getMyUserInfo();
	}

	/**
	 * Copies cached profile values into the views; it runs once from init with whatever is cached
	 * and again after the server response has refreshed the cache.
	 */
	public void refreshUserUI() {
		if (Tools.getValue("userId") != null) {
			et_userId.setText(Tools.getValue("userId"));
		}
		nickName.setText(Tools.getValue("nickName"));
		if (Tools.getValue("registerMobile") != null) {
			userId.setText(Tools.getValue("registerMobile"));
		}
		// The address is shown only when both community name and room name are cached; otherwise a
		// fixed "no room" label is used.
		if (Tools.getValue("smallCommunityname") != null && Tools.getValue("roomName") != null) {
			adress = Tools.getValue("smallCommunityname") + Tools.getValue("roomName");

		} else {
			adress = "暂无房间";
		}
		roomName.setText(adress);
		if (Tools.getValue("sex") != null) {
			// Any non-null sex value other than "0" selects index 1, so an unexpected value such
			// as "2" still shows the second option.
			if (Tools.getValue("sex").equals("0")) {
				et_sex.setSelection(0);
			} else {
				et_sex.setSelection(1);
			}
		}
		if (Tools.getValue("profession") != null) {
			et_proffition.setText(Tools.getValue("profession"));
		}
		if (Tools.getValue("affective") != null) {
			// Values "0" to "3" select the matching spinner row; any other non-null value leaves
			// the spinner where it was.
			if (Tools.getValue("affective").equals("0")) {
				my_emotion.setSelection(0);
			} else if (Tools.getValue("affective").equals("1")) {
				my_emotion.setSelection(1);
			} else if (Tools.getValue("affective").equals("2")) {
				my_emotion.setSelection(2);
			} else if (Tools.getValue("affective").equals("3")) {
				my_emotion.setSelection(3);
			}
		} else {
			emotion = 0;
		}
		if (Tools.getValue("age") != null) {
			et_age.setText(Tools.getValue("age"));
		}
		if (Tools.getValue("sign") != null) {
			et_mark.setText(Tools.getValue("sign"));
		}
		if (Tools.getValue("note") != null) {
			et_specialInstruction.setText(Tools.getValue("note"));
		}
		if (Tools.getValue("hobby") != null) {
			et_intrests.setText(Tools.getValue("hobby"));
		}
		PictureHelper.showPictureWithCustom(ownerphoto, Tools.getValue("smallHeadPicPath"), R.drawable.headimage);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is what tokephote starts PhotoSingleActivity with, so this branch handles
		// the picked photo and ignores other results.
		if (requestCode == REQUEST_ADD_PHOTO && data != null) {
			if (data.hasExtra("samllPath")) {
				samllPath = data.getStringExtra("samllPath");
				// samllPath and imageId picked here are later read by postMyEditor (pictureId,
				// headPicPath) and postListener (cached head picture), so the photo is only saved
				// on a successful submit.
				imageId = data.getStringExtra("imageId");
				String path1 = samllPath;
				Log.i("1111", path1 + "");
				if (samllPath != null && !samllPath.equals("")) {
					PictureHelper.showPictureWithCustom(ownerphoto, path1, R.drawable.headimage);
				}
			}
		}
	}

	private Uri mPhotoUri;
	private static final int REQUEST_UPLOAD_PHOTO = 17;

	public void tokephote() {
		Intent takePictureIntent = new Intent(mContext, PhotoSingleActivity.class);
		// Uses the literal 1, which equals REQUEST_ADD_PHOTO checked in onActivityResult.
		startActivityForResult(takePictureIntent, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			// Each field is validated by filtering it and comparing with the original: any
			// difference means a disallowed character was stripped, e.g. "Tom😀" filters to "Tom"
			// and is rejected.
			mNickName = filterAlphabet(nickName.getText().toString());
			// Emptiness is tested on the trimmed text, so a nickname of only spaces is refused
			// before the character check.
			if (TextUtils.isEmpty(nickName.getText().toString().trim())) {
				Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
			} else if (!mNickName.equals(nickName.getText().toString())) {
				Toast.makeText(mContext, "昵称不允许输入特殊字符和表情", Toast.LENGTH_SHORT).show();
			} else {
				// Checks run in a fixed order (nickname, profession, interests, signature, special
				// instruction, age) and only the first failure is reported.
				mUserId = et_userId.getText().toString();
				age = et_age.getText().toString();
				proffition = filterAlphabet(et_proffition.getText().toString());
				if (!proffition.equals(et_proffition.getText().toString())) {
					Toast.makeText(mContext, "职业不允许输入特殊字符和表情", Toast.LENGTH_SHORT).show();
				} else {
					intrests = filterAlphabet(et_intrests.getText().toString());
					if (!intrests.equals(et_intrests.getText().toString())) {
						Toast.makeText(mContext, "爱好不允许输入特殊字符和表情", Toast.LENGTH_SHORT).show();
					} else {
						mark = filterAlphabet(et_mark.getText().toString());
						if (!mark.equals(et_mark.getText().toString())) {
							Toast.makeText(mContext, "签名不允许输入特殊字符和表情", Toast.LENGTH_SHORT).show();
						} else {
							specialInstruction = filterAlphabet(et_specialInstruction.getText().toString());
							if (!specialInstruction.equals(et_specialInstruction.getText().toString())) {
								Toast.makeText(mContext, "特殊说明不允许输入特殊字符和表情", Toast.LENGTH_SHORT).show();

							} else {
								// An empty age is accepted; a non-empty one must parse and be at
								// most 150, e.g. "150" passes, "151" and "abc" are refused.
								if(!age.trim().equals("")&&isAgeOutOfRange(age.trim())){
									Toast.makeText(this, "年龄应在150岁之内", Toast.LENGTH_SHORT).show();
								}else{
									updateMyEditor();
								}
							}
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Returns true both for numbers above 150 and for text Integer.parseInt cannot read; negative
	 * numbers such as "-5" count as in range.
	 */
	private boolean isAgeOutOfRange(String value) {
		try {
			return Integer.parseInt(value) > 150;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public void getMyUserInfo() {
		String url = UrlConstants.getPropertyPrefixAndPortUrl() + // url地址
				"/mobileInterface/user/info/checkUserInfo";
		// The request body is built by getMyUserInfoData at construction time; if that returns
		// null the request carries no body.
		JsonObjectRequest getJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, getMyUserInfoData(), refreshUserListener(), errorListener());

		executeRequest(getJsonObjectRequest);
	}

	/**
	 * Identifies the user to the server by the cached registration mobile number.
	 */
	public JSONObject getMyUserInfoData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// 个人标示
			jsonObject.put("mobileNumber", Tools.getValue("registerMobile"));
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> refreshUserListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// getString throws when "message" or "result" is missing, which lands in the
					// catch below and shows nothing to the user.
					String msg = jsonobject.getString("message");
					String result = jsonobject.getString("result");
					if (msg != null && result.equals("0")) {
						Tools.putValue("nickName", jsonobject.optString("nickName"));
						Tools.putValue("sex", jsonobject.optString("sex"));
						Tools.putValue("age", jsonobject.optString("age"));
						Tools.putValue("profession", jsonobject.optString("profession"));
						Tools.putValue("affective", jsonobject.optString("affective"));
						Tools.putValue("hobby", jsonobject.optString("hobby"));
						Tools.putValue("sign", jsonobject.optString("sign"));
						Tools.putValue("note", jsonobject.optString("note"));
						// samllPath starts empty and is only filled by onActivityResult, so the
						// server's picture path is cached here only after a photo has been picked
						// on this screen.
						if (samllPath.trim().length() > 1) {
							Tools.putValue("smallHeadPicPath", jsonobject.optString("userPicture"));
						}
						// Re-reads the cache just written, so the views show the server values.
						refreshUserUI();
					} else {
						if (jsonobject.has("message")) {
							Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();

				}

			}
		};
	}

	public void updateMyEditor() {
		// Unlike getMyUserInfo, the address is assembled from a separate server URL and port
		// joined with ":".
		String url = UrlConstants.getBcpServerUrl() + // url地址
				":" + UrlConstants.getBcpServerPort() + "/mobileInterface/user/info/update";
		// postMyEditor runs here, so the body reflects the fields captured by onClick just before
		// this call.
		JsonObjectRequest postJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, postMyEditor(), postListener(), errorListener());
		executeRequest(postJsonObjectRequest);
	}

	private Response.Listener<JSONObject> postListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					String msg = jsonobject.getString("message");
					String result = jsonobject.getString("result");
					if (msg != null && result.equals("0")) {

						// On success the cache is set from the submitted fields rather than from
						// the response, so the next refreshUserUI shows exactly what was sent.
						Tools.putValue("nickName", mNickName);
						Tools.putValue("sex", sex);
						Tools.putValue("age", age);
						Tools.putValue("profession", proffition);
						Tools.putValue("affective", emotion + "");
						Tools.putValue("hobby", intrests);
						Tools.putValue("sign", mark);
						Tools.putValue("note", specialInstruction);
						Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
						if (samllPath.trim().length() > 1) {
							Tools.putValue("smallHeadPicPath", samllPath);
						}
						// Closes the screen only after a successful save; on failure the form
						// stays open with the server's message.
						finish();
					} else {
						if (jsonobject.has("message")) {
							Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();

				}

			}
		};
	}

	/**
	 * Returns null if any put throws, leaving the request without a body.
	 */
	public JSONObject postMyEditor() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {

			jsonObject.put("userId", Tools.getValue("userId") + "");
			jsonObject.put("account", mUserId);
			jsonObject.put("nickName", mNickName);
			jsonObject.put("sex", sex);
			jsonObject.put("profession", proffition);
			jsonObject.put("hobby", intrests);
			jsonObject.put("sign", mark);
			jsonObject.put("note", specialInstruction);
			jsonObject.put("affective", emotion + "");
			jsonObject.put("age", age);
			// The picture is sent only once a photo has been picked (imageId non-empty);
			// headPicPath also needs a path longer than one character after trimming.
			if (!imageId.equals("")) {
				jsonObject.put("pictureId", imageId + "");
				if (samllPath.trim().length() > 1) {
					jsonObject.put("headPicPath", samllPath);
				}
			}
			Log.i("111111", jsonObject + "");
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return jsonObject;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		et_emotion.setText(mlist.get(arg2));
		emotion = arg2;
		dialog.dismiss();
	}

	/**
	 * Feeds the relationship spinner from emotion_mItems; getItem and getItemId carry no data, so
	 * selection is tracked by position only.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null array yields zero rows instead of an exception.
			return emotion_mItems == null ? 0 : emotion_mItems.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);

			TextView tv = (TextView) itemView.findViewById(R.id.listtext);
			tv.setText(emotion_mItems[position]);
			return itemView;
		}

	}

	/**
	 * Same row layout as MyAdapter, but labelled from the sex options in mItems.
	 */
	public class MyAdapter2 extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);

			TextView tv = (TextView) itemView.findViewById(R.id.listtext);
			tv.setText(mItems[position]);
			return itemView;
		}
	}

	// 过滤输入
	public static String filterAlphabet(String alph) {
		// Removes every character outside the bracketed class: ASCII letters and digits, the CJK
		// ideograph range u4e00 to u9fa5, spaces and the listed ASCII and full-width punctuation.
		// Callers detect rejected input by comparing the result with the original text.
		return alph.replaceAll("[^(a-zA-Z0-9\\u4e00-\\u9fa5\\.,\u3002\uff0c\uff01!\u2026\u2026 + - * / ? \uff1f @ # \uff03 $ \uff04 % \uff05  & \ufe62 = \u300a \u300b \u3008 \u3009 \ufe5b \ufe5c \ufe6b \ufe56 \ufe60 \uff08 \uff09 ( ) \\ )]",
				"");
	}

	public String toUTF_8(String str) throws UnsupportedEncodingException {
		return changeCharset(str, "UTF_8");
	}

	/**
	 * Returns null for null input; otherwise the string is turned into bytes with the platform
	 * default charset and decoded with newCharset.
	 */
	public String changeCharset(String str, String newCharset) throws UnsupportedEncodingException {
		if (str != null) {
			byte[] bs = str.getBytes(); // 用默认字符编码取得字节
			return new String(bs, newCharset); // 用新的字符编码生成字符串
		}
		return null;
	}
}
