/*
 * Runs the form for sending a request to property management: it loads cost categories from the
 * server, lets the user pick one, attach photos and voice recordings, and posts the text fields
 * with the picture and audio ids as JSON. onCreateView inflates the layout once, and only then
 * calls initView, which wires every click to onClick, and initTypeData, which fills mProperyList
 * and preselects its first category. Photos arrive through onActivityResult. Recordings arrive
 * through handler messages sent by VoiceManagerDialog and are uploaded before their ids are kept.
 * Paths and ids live in parallel lists that are changed in pairs at the same index, so getSendPara
 * can send the ids in the order they are shown.
 */
package com.beltario.user.propertyservices.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.beltario.user.base.PhotoNumsBean;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.propertyservices.adapter.ContactPropertyAdapter;
import com.beltario.user.propertyservices.adapter.ImageAdapter;
import com.beltario.user.propertyservices.adapter.VoiceAdapterAdapter;
import com.beltario.user.propertyservices.adapter.VoiceManagerDialog;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ButtonSingle;
import com.beltario.user.view.CommonUtils;
import com.beltario.user.view.NumberProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系物业
 */
 
@SuppressLint("InflateParams")
public class ContactPropertyFragment extends UserVolleyBaseFragment implements
		View.OnClickListener {
	/**
	 * Holds whichever dialog is showing, either the category list or a ViewImgDialog; list clicks
	 * and ViewImgDialog buttons dismiss through this field, so it must point at the dialog on
	 * screen.
	 */
	private Dialog dialog;
 
	private GridView imageGridView;
	private RelativeLayout radioRl;

	
	
	private Timer timer;
	private NumberProgressBar radioProgressBar;

	private LayoutInflater inflater;

	private ContactPropertyAdapter contactPropertyAdapter;
	private VoiceAdapterAdapter voiceAdapter;
	private EditText contentEdit, contactEdit, phoneEdit;

	private ImageAdapter imgAdapter;

	private Thread threadRecord;
	private ProgressDialog tipsdialog;
	
	
	
	
	/**
	 * Selects what ViewImgDialog acts on: "img" uses imgList at index2, and any other value uses
	 * radioList at index3.
	 */
	private String type = "img";

	

	/**
	 * Local photo paths shown in the grid; imgIdList keeps the server id for the photo at the same
	 * position.
	 */
	private List<String> imgList = new ArrayList<String>();// 列表
	private List<String> imgIdList = new ArrayList<String>();// 列表

	/**
	 * Audio paths and their ids at matching positions; a handler message with what 8008 replaces
	 * both lists with the voice dialog's own lists.
	 */
	private List<String> radioList = new ArrayList<String>();// 列表
	private List<String> radioIdList = new ArrayList<String>();// 列表



	/**
	 * One map per entry of the server's "list" array, with every key of the entry copied as a
	 * string; only "costName" and "costId" are read here.
	 */
	private List<Map<String, String>> mProperyList = new ArrayList<Map<String, String>>();


	private Button submitBtn;

	private TextView radioNumView;

	private Button radioBtn;


	/**
	 * The chosen category id; while it is null or empty, submitContactProperty refuses to send.
	 */
	private String costId;


	/**
	 * Taken from the "serviceId" of the category response and sent back unchanged as "serviceId".
	 */
	private String servicTypeId;
	private TextView addImgView, selectPropertyView;
	private ImageView addImgImageView,voiceImageView;


	public static final int REQUEST_ADD_PHOTO = 1;

	private boolean radioingFlag;

	/**
	 * When true, the next grid tap deletes that photo directly instead of opening the dialog, and
	 * the flag then resets to false.
	 */
	private boolean isShowImageDelete;

	/**
	 * The inherited view is inflated only while it is null, so a recreated view reuses the same
	 * widgets and list state, and the category request is not sent again.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.inflater = inflater;

		if (view == null) {
			view = inflater
					.inflate(R.layout.fragment_contact_property, null);
			initView();
			initTypeData();
		}
		// A reused view may still hang on its previous container, and adding it to a new one would
		// throw, so the old parent gives it up first.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return view;
	}

	private void initView() {
		contactPropertyAdapter = new ContactPropertyAdapter(getActivity(),
				mProperyList);
		selectPropertyView = (TextView) view
				.findViewById(R.id.select_property_view);
		radioRl = (RelativeLayout) view.findViewById(R.id.radioRl);
		addImgImageView = (ImageView) view.findViewById(R.id.add_img_ico);
		addImgView = (TextView) view.findViewById(R.id.add_img_view);
		voiceImageView =(ImageView) view.findViewById(R.id.add_voice);
		radioNumView = (TextView) view.findViewById(R.id.radio_num);
		submitBtn = (Button) view.findViewById(R.id.btn_submit);

		contentEdit = (EditText) view.findViewById(R.id.content_edit);
		contactEdit = (EditText) view.findViewById(R.id.contact_edit);
		phoneEdit = (EditText) view.findViewById(R.id.phone_edit);

		selectPropertyView.setOnClickListener(this);
		addImgImageView.setOnClickListener(this);
		addImgView.setOnClickListener(this);
		voiceImageView.setOnClickListener(this);
		
		submitBtn.setOnClickListener(this);

		imageGridView = (GridView) view.findViewById(R.id.gv_img);

		imgAdapter = new ImageAdapter(getActivity(), imgList);

		imageGridView.setAdapter(imgAdapter);
		imageGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped position is kept for ViewImgDialog's show and delete actions.
						index2 = position;
						type = "img";
						if (isShowImageDelete) {
							imgList.remove(position);
							imgIdList.remove(position);
							isShowImageDelete = false;
							imgAdapter.notifyDataSetChanged();
						} else {
							String viewImg = getActivity().getString(
									R.string.view_big_img);
							String delStr = getActivity().getString(
									R.string.delete);
							dialog = new ViewImgDialog(getActivity(),
									R.style.SelectDialog, viewImg, delStr);
							dialog.show();
						}
					}
				});
	}

	/**
	 * Only refreshes the voice list adapter.
	 */
	public void setIsShowDelete(boolean isShowDelete) {
		voiceAdapter.notifyDataSetChanged();
	}

	public void setIsShowImageDelete(boolean isShowImageDelete) {
		this.isShowImageDelete = isShowImageDelete;
		imgAdapter.notifyDataSetChanged();
	}
	/**
	 * Deletes every character outside the bracket class: Latin letters, digits, the CJK range 4e00
	 * to 9fa5, spaces and the listed punctuation. For example "Hi~\n好" becomes "Hi好", because
	 * neither the tilde nor the newline is in the class.
	 */
	public static String filterAlphabet(String alph) {
        String str = alph;
        String regex = "[^(a-zA-Z0-9\\u4e00-\\u9fa5\\.,\u3002\uff0c\uff01!\u2026\u2026 + - * / ? \uff1f @ # \uff03 $ \uff04 % \uff05  & \ufe62 = \u300a \u300b \u3008 \u3009 \ufe5b \ufe5c \ufe6b \ufe56 \ufe60 \uff08 \uff09 ( ) \\ )]";
        str = str.replaceAll(regex, "");
                
        //添加几个常用计算符无平方立方之类
        return str;
        
	}

	/**
	 * The list is backed by mProperyList through contactPropertyAdapter. A tap copies that entry's
	 * costName into the selector and its costId into the field, then closes the dialog through the
	 * shared field assigned below, which is already set by the time any tap arrives.
	 */
	private void showTypeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		String title = getActivity().getString(R.string.select_services_type);
		
		builder.setTitle(title);

	
	
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_item, null);

		ListView mlistView = (ListView) v.findViewById(R.id.dialoglist); // 列表视图
		mlistView.setAdapter(contactPropertyAdapter);

		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectPropertyView.setText(mProperyList.get(position).get(
						"costName"));
				costId= mProperyList.get(position).get("costId");
				dialog.dismiss();
			}
		});

		builder.setView(v);
		dialog = builder.create();
		dialog.show();

	}

	/* 调用相机拍照 */
	public void tokephote() {
		// The cap of six is counted on imgIdList. The picker is then started with the cap and with
		// the current photo count under both "type" and "size".
		if (imgIdList.size() >= 6) {
			String msg = getActivity().getResources().getString(
					R.string.max_pic_num);
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		} else {
			PhotoNumsBean.getInstant().setNumber(6);
			Intent takePictureIntent = new Intent(getActivity(),
					PhotoMultipleActivity.class);
			takePictureIntent.putExtra("photonums", 6);
			takePictureIntent.putExtra("type", imgList.size());
			takePictureIntent.putExtra("size", imgList.size());
			startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
		}
	}




	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the "samllPath" and "imageId" lists from the returned extras. Null paths are not
		// added, and the grid is made visible only when at least one path came back.
		if (requestCode == REQUEST_ADD_PHOTO && data != null) {
			List<String> mSamllPathList = (List<String>) data.getExtras().getSerializable("samllPath");// 图片路径
			for (int i = 0; i < mSamllPathList.size(); i++) {
				String url = mSamllPathList.get(i);
				if (url != null) {
					imgList.add(url);
				}
			}
			if (mSamllPathList.size() > 0) {
				imageGridView.setVisibility(View.VISIBLE);
			}
			imgIdList.addAll((List<String>) data.getExtras().getSerializable("imageId"));

			imgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 拿到服务类型
	 */
	public void initTypeData() {
		StringBuffer urlSb = new StringBuffer();
		String url = urlSb
				.append(UrlConstants.getBcpServerUrl())
				.append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/service/complain/costList")
				.toString();
		executeRequest(new JsonObjectRequest(Request.Method.POST, url,
				getSuggestType(), propertyTypeListener(), errorListener()));
	}

	private Response.Listener<JSONObject> propertyTypeListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A missing or empty serviceId shows a toast and writes the same message into
					// the selector, but the category list is still read.
					if (response.has("serviceId") && response.getString("serviceId").length() > 0) {
						servicTypeId = response.getString("serviceId");
					} else {
						String msg = getActivity().getString(
								R.string.no_property_type);
						Toast.makeText(getActivity(), msg,
								Toast.LENGTH_SHORT).show();
						selectPropertyView.setText(msg);
					}
					if (response.has("contactPhone")) {
						response.getString("contactPhone").length();
					}
					// If "list" is missing, the exception skips both filling and initServiceCat;
					// entries added before a failing entry stay in mProperyList.
					JSONArray jsonarr = response.getJSONArray("list");
					for (int i = 0; i < jsonarr.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject jsonObj = jsonarr.getJSONObject(i);
						Iterator<String> it = jsonObj.keys();

						while (it.hasNext()) {
							String key = (String) it.next();
							String value = jsonObj.getString(key);

							map.put(key, value);

						}
						mProperyList.add(map);
					}
					initServiceCat();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * Preselects the first category so the form can be sent without opening the dialog; with an
	 * empty list costId keeps its old value.
	 */
	protected void initServiceCat() {

		if(mProperyList.size()>0){
			selectPropertyView.setText(mProperyList.get(0).get("costName"));
			costId = mProperyList.get(0).get("costId");
		}

	}

	/**
	 * Returns null instead of a body if the put throws.
	 */
	public JSONObject getSuggestType() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("roomCode", Tools.getValue("roomCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 发送到服务器
	 */
	public void sendContactPropertyData() {
		// The button stays disabled while the request is in flight, which blocks a second post;
		// the success and error listeners both re-enable it.
		submitBtn.setEnabled(false);
		StringBuffer urlSb = new StringBuffer();
		urlSb
				.append(UrlConstants.getBcpServerUrl())
				.append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/service/complain/add");
		executeRequest(new JsonObjectRequest(Request.Method.POST, urlSb.toString(),
				getSendPara(), sendSuggestListener(), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						submitBtn.setEnabled(true);
						showErrortoast();
						dismissdialog();
					}
				}));
	}

	private Response.Listener<JSONObject> sendSuggestListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Re-enabled before parsing, so a malformed reply still leaves the form usable.
				submitBtn.setEnabled(true);
				try {
					// A "result" of "0" means success and resets the form; any other value shows
					// the server's "message" text.
					if (response.getString("result").toString().equals("0")) {
						String msg = getResources().getString(
								R.string.commit_success);
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
						clearAll();
					} else {
						Toast.makeText(getActivity(),
								response.getString("message").toString(),
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * Each id becomes one object in server order: imgIdList ["a","b"] yields picList
	 * [{"pictrueId":"a"},{"pictrueId":"b"}], and audioList is built the same way with "audioId".
	 * Empty lists send empty arrays, and any exception returns null.
	 */
	public JSONObject getSendPara() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			jsonObject.put("serviceId", servicTypeId);
			jsonObject.put("costId", costId);
			jsonObject.put("roomCode", Tools.getValue("roomCode"));
			jsonObject.put("content", contentEdit.getText().toString());
			jsonObject.put("contactName", contactEdit.getText().toString());
			jsonObject.put("contactPhone", phoneEdit.getText().toString());
			JSONArray arr_cache = new JSONArray();
			if (imgIdList.size() >= 1) {
				for (int i = 0; i < imgIdList.size(); i++) {
					JSONObjectUtil obj_cache = new JSONObjectUtil();
					obj_cache.put("pictrueId", imgIdList.get(i));
					arr_cache.put(i, obj_cache);
				}
			}
			jsonObject.put("picList", arr_cache);
			JSONArray arrAudio = new JSONArray();
			if (radioIdList.size() >= 1) {
				for (int i = 0; i < radioIdList.size(); i++) {
					JSONObjectUtil obj_audio = new JSONObjectUtil();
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

	private void clearAll() {

		// 状態的恢复
		contentEdit.setText("");
		contactEdit.setText("");
		phoneEdit.setText("");

		// The selector goes back to the prompt text, so costId is emptied with it and a new
		// category must be picked before the next submit.
		costId = "";
		radioNumView.setText("0");
		radioNumView.setVisibility(View.GONE);
		radioRl.setBackgroundResource(R.drawable.button_law_commit);
		// Shrinks the voice badge back to its empty 48 by 38 dp size, matching the
		// deleteRadioHandler branch for zero recordings.
		int width = dp2Px(getActivity(), 48);
		int height = dp2Px(getActivity(), 38);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				width, height);

		int right = dp2Px(getActivity(), 2);
		lp.setMargins(0, 0, right, 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		radioRl.setLayoutParams(lp);
		String selctPro = getResources().getString(R.string.select_services_type);
		selectPropertyView.setText(selctPro);

		imgList.clear();
		imgIdList.clear();
		radioList.clear();
		radioIdList.clear();
		imgAdapter.notifyDataSetChanged();
	}




	/**
	 * Returns the vicityCache folder under external storage, or null when storage is not mounted;
	 * the folder is not created here.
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
	 * 取得文件夹大小（MB）
	 * 
	 * @param file
	 */
	public static long getFolderSize(java.io.File file) throws Exception {
		return getFolderBytes(file) / 1048576;
	}

	// 递归统计文件夹的字节数
	private static long getFolderBytes(java.io.File file) {
		long size = 0;
		java.io.File[] fileList = file.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size = size + getFolderBytes(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		return size;
	}

	/**
	 * Checks in order: content, costId, contact name, phone. The first empty one shows its toast
	 * and stops, and only a fully filled form reaches sendContactPropertyData. A fast repeated tap
	 * does nothing.
	 */
	private void submitContactProperty() {

		if (!ButtonSingle.isFastDoubleClick()) {
			String content = contentEdit.getText().toString();
			if ("".equals(content)) {
				String msg = getActivity().getResources().getString(
						R.string.input_error);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			} else {
				if (costId == null || "".equals(costId)) {
					String msg = getActivity().getResources().getString(
							R.string.select_services_type);
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
							.show();
				} else {

					String contact = contactEdit.getText().toString();
					if (contact == null || "".equals(contact)) {
						String msg = getActivity().getResources().getString(
								R.string.input_contact);
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					} else {
						String phone = phoneEdit.getText().toString();
						if (phone == null || "".equals(phone)) {
							String msg = getActivity().getResources()
									.getString(R.string.input_phone);
							Toast.makeText(getActivity(), msg,
									Toast.LENGTH_SHORT).show();
						} else {
							sendContactPropertyData();
						}

					}

				}

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	
		imgList.clear();
		imgIdList.clear();
		radioList.clear();
		radioIdList.clear();
	}

	



	int index = -1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			MobclickAgent.onEvent(getActivity(), "contactProperty");
			submitContactProperty();
			break;
		// The voice dialog is built once and shares this fragment's list objects and handler; its
		// dismiss listener is set again on every open and calls stopRadio(2).
		case R.id.add_voice:
			AbViewUtil.colseVirtualKeyboard(getActivity());			
			if (voiceManagerDialog == null) {
				voiceManagerDialog = new VoiceManagerDialog(getActivity(), radioList, radioIdList, handler, true);
			}
			voiceManagerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					voiceManagerDialog.stopRadio(2);
				}
			});
			voiceManagerDialog.show();
			break;
		case R.id.add_img_ico:
			tokephote();
			break;
		case R.id.add_img_view:
			tokephote();
			break;
		case R.id.select_property_view:
			if (!CommonUtils.isFastDoubleClick()) {
				showTypeDialog();
			}
			break;
		}
	}

	VoiceManagerDialog voiceManagerDialog;
	
	private String NewAudioName = "";
	/**
	 * Message codes: 1 carries a finished recording path in obj, 2 means the recording was
	 * cancelled, and 8008 means the voice dialog changed its lists.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				NewAudioName = msg.obj != null ? msg.obj.toString() : "";
				File file = new File(NewAudioName);
				// Only an existing file is uploaded. The upload dialog's dismissal then adds the
				// stored path and id to the lists, clears them for the next recording, widens the
				// badge to 58 dp with the count, and hands the lists back to the voice dialog.
				if (file.exists()) {
					audioPath = NewAudioName;
					startUploadAudio();
					getUploadProcessdialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							if (getmAudioPath() != null && getmAudioPath().length() > 1 && radioList.size() <= 6) {
								radioList.add(getmAudioPath());
								setmAudioPath("");
								radioIdList.add(getmAudioId());
								setmAudioId("");
								radioRl.setBackgroundResource(R.drawable.roundbg_f78071);
								int width = dp2Px(getActivity(), 58);
								int height = dp2Px(getActivity(), 38);
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
								int right = dp2Px(getActivity(), 2);
								lp.setMargins(0, 0, right, 0);
								lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								radioRl.setLayoutParams(lp);
								radioNumView.setText(radioIdList.size() + "");
								radioNumView.setVisibility(View.VISIBLE);
								voiceManagerDialog.setAudioIdList(radioIdList);
								voiceManagerDialog.refreshVoiceUI(radioList);
							}
						}
					});
				}
			} else if (msg.what == 2) {
				// On cancel the partial recording file at the last reported path is deleted.
				if (tipsdialog != null) {
					tipsdialog.dismiss();
				}
				threadRecord = null;
				File file = new File(NewAudioName);
				if (file.exists()) {
					file.delete();// 取消就删除文件
				}
			}
			else if (msg.what == 8008) {
				// Takes over the dialog's lists, so getSendPara later sends exactly the ids the
				// dialog holds; only the badge colour and count change here, not its width.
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
		}
	};

	
	
	
	
	private boolean canClean = false;
	private int counter = 0;
	/**
	 * Labels written by the ViewImgDialog constructor and read in its onCreate.
	 */
	String viewImg = "";
	String strDel = "";

	/**
	 * index2 is the tapped grid position and index3 the audio position used by ViewImgDialog.
	 */
	private int index2 = 0;
	private int index3 = 0;
	private String s = "";
	




	/**
	 * Reads and changes the fragment's lists through the shared fields; the grid listener creates
	 * it and stores it in the dialog field, which its buttons use to close it.
	 */
	public class ViewImgDialog extends Dialog {
		TextView btnShow;
		TextView btnDelet;
		TextView btnCancle;

		public ViewImgDialog(Context context, int theme, String viewText,
				String delText) {
			super(context, theme);
			viewImg = viewText;
			strDel = delText;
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
				public void onClick(View v) {
					if (type.equals("img")) {
						Intent it = new Intent(getActivity(),
								ShowNetWorkImageActivity.class);
						// The full path list is passed together with the tapped path, so the
						// viewer can open at that image.
						String[] strings = new String[imgList.size()];
						for (int i = 0, j = imgList.size(); i < j; i++) {
							strings[i] = imgList.get(i);
						}
						it.putExtra("urls", strings);
						it.putExtra("nowImage", imgList.get(index2));
						dialog.dismiss();
						startActivity(it);
					} else {
						NetworkAudioPlayerDialog dialog2 = new NetworkAudioPlayerDialog(getActivity(), radioList.get(index3));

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
				public void onClick(View v) {
					if (type.equals("img")) {
						// Removes the same index from both lists to keep each path with its id.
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
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
		}
	}

	/**
	 * msg.what is the position to remove, checked against each list separately. With two
	 * recordings and what 0, one remains and the badge shows "1" at 58 dp; at zero it returns to
	 * the 48 dp empty look.
	 */
	Handler deleteRadioHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int radioPosition = msg.what;
			if (radioPosition < radioList.size()) {
				radioList.remove(radioPosition);
			}
			if (radioPosition < radioIdList.size()) {
				radioIdList.remove(radioPosition);
			}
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
		}
	};


	
}
