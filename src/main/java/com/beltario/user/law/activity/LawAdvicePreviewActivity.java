/*
 * Lets a user file a legal advice request: pick a service cost type, type a complaint, attach up
 * to six pictures and six voice recordings, then post it all to the server. On creation one POST
 * fetches the service id, hotline number and the cost types that fill the picker. Pictures come
 * back from a picker activity, and recordings go through a 60-second recorder dialog, a handler
 * and an upload. Both are kept as parallel path and id lists that feed the two grids and the
 * submit body. The fields type, index2 and index3 record which grid and cell was tapped last, and
 * the shared item dialog acts on that choice.
 */
package com.beltario.user.law.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.PhotoMultipleActivity;
import com.beltario.user.audio.MediaRecorderUtil;
import com.beltario.user.audio.NetworkAudioPlayerDialog;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CommonUtils;
import com.beltario.user.view.NumberProgressBar;
import com.beltario.user.view.ScrollViewIncludeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:法律意见
 */
public class LawAdvicePreviewActivity extends UserVolleyBaseActivity implements OnTouchListener{

	ImageView img_back,  img_camera,img_record;
	ImageView img_phone;
	Button btn_submit;
	Button btn_review;
	EditText et_tsjy;
	ScrollViewIncludeListView gv_radio;
	TextView type_spinner;
	/**
	 * Local or network paths of attached pictures, shown in gv; the position of a path matches its
	 * server id in imgIdList where one exists.
	 */
	List<String> img_list = new ArrayList<String>();
	/**
	 * Server picture ids returned by the picker, sent as picList; it can be shorter than img_list,
	 * so removals check its size first.
	 */
	List<String> imgIdList = new ArrayList<String>();
	/**
	 * Paths of uploaded recordings, shown in gv_radio and kept in the same order as radioIdList.
	 */
	List<String> radio_list = new ArrayList<String>();
	List<String> radioIdList = new ArrayList<String>();
	/**
	 * Cost types from the server, one map per JSON object with every value as a string; costName
	 * labels a row and costId is what submit requires.
	 */
	List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
	/**
	 * Shared by the type picker and MyDialog, so whichever was created last is the one their
	 * buttons dismiss.
	 */
	Dialog dialog;
	suggestAdapter sAdapter;
	MyAdapter ImgAdapter;
	RadioAdapter rdAdapter;
	/**
	 * When true, tapping a recording cell removes it at once instead of opening the play/delete
	 * dialog.
	 */
	private boolean isShowDelete;
	private boolean isShowImageDelete;
	private String imageId = "";
	private String samllPath = "";
	private View layout;
	ScrollViewIncludeListView gv;
	/**
	 * Either "img" or "radio"; set by the last grid tap so MyDialog knows which list index2 or
	 * index3 points into.
	 */
	String type = "img";
	ScrollView ll_view;
	/**
	 * Last tapped picture position, read by MyDialog for viewing or deleting.
	 */
	int index2 = 0;
	int index3 = 0;
	ArrayAdapter<String> adapter;
	/**
	 * Filled only by the type response; an empty value blocks submission.
	 */
	String servicId = "";
	String servicPhone = "";
	/**
	 * Filled only when a row is picked in the type dialog, so an empty value makes submit show the
	 * "pick a service type" toast.
	 */
	String costId = "";
	int index = -1;
	String str_chakan = "";
	String str_shanchu = "";
	String str_quxiao = "";

	/**
	 * Volley delivers responses on the main thread, so the type listener cannot run before
	 * initView has assigned type_spinner, even though the request is sent first.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawadvice_priview);
		initTypeData();
		initView();
	}
	private void initView(){
		sAdapter = new suggestAdapter();
		img_back = (ImageView) findViewById(R.id.tv_top_location);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_phone = (ImageView) findViewById(R.id.img_top_right);
		img_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (servicPhone != null && !"".equals(servicPhone)) {
					try {
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still has to place the call.
						Intent callCheck = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicPhone));
						enterAtivityNotFinish(callCheck);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "该设备不支持通话功能", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "暂无服务电话", Toast.LENGTH_SHORT).show();
				}
			}
		});
		ll_view = (ScrollView) findViewById(R.id.buses_list_layout);
		ll_view.setOnTouchListener(this);
		type_spinner = (TextView) findViewById(R.id.suggest_spinner);
		type_spinner.setText("请选择服务类型");

		//提交服务意见
		btn_submit =(Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs both ids plus text or at least one recording. For example, servicId "12",
				// costId "3", an empty text box and one recording still submits.
				if (servicId.length() >= 1 && costId.length() >= 1
						&& (et_tsjy.getText().toString().trim().length() > 0
						|| radio_list.size() > 0)) {
					sendLawData();
				} else {
					// With both ids present, reaching here means the text is blank and no
					// recording exists, so only the text prompt is needed.
					if (servicId.length() >= 1 && costId.length() >= 1) {
						if (et_tsjy.getText().toString().trim().length() < 1) {
							Toast.makeText(mContext, "请填写您的投诉意见或者录制语音", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, "请选择服务类型", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		type_spinner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isFastDoubleClick()) {
					showTypeDialog();
				}
			}
		});
		type_spinner.setSelected(false);

		et_tsjy = (EditText) findViewById(R.id.et_tsjy);
		gv = (ScrollViewIncludeListView) findViewById(R.id.gv_img);
		gv_radio = (ScrollViewIncludeListView) findViewById(R.id.gv_radio);
		ImgAdapter = new MyAdapter();
		rdAdapter = new RadioAdapter();
		gv_radio.setAdapter(rdAdapter);
		gv.setAdapter(ImgAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				index2 = position;
				type = "img";
				int imgsize = ImgAdapter.getCount();
				// The add tile is the extra last cell, which exists only while fewer than six
				// pictures are attached. With 3 pictures the count is 4, so position 3 opens the
				// picker and positions 0–2 are pictures.
				if (img_list.size() < 6 && position <= 5 && position + 1 == imgsize) {
					//照相
					tokephote();
					isShowImageDelete = false;
				} else {
					if (isShowImageDelete) {
						// Delete mode skips the dialog; the id removal is guarded because
						// imgIdList may hold fewer entries than img_list.
						img_list.remove(position); //需要删除
						if (position < imgIdList.size()) {
							imgIdList.remove(position);
						}
						isShowImageDelete = false;
						ImgAdapter.notifyDataSetChanged();
					} else {
						dialog = new MyDialog(mContext, R.style.SelectDialog, "查看大图", "删除");
						dialog.show();
					}
				}
			}
		});
		gv_radio.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				type = "radio";
				index3 = position;
				int imgsize = rdAdapter.getCount();
				// Same rule as the picture grid: with 2 recordings the count is 3 and position 2
				// starts recording; with 6 there is no record cell.
				if (position + 1 == imgsize && imgsize <= 6 && radio_list.size() < 6) {
					//录制
					showSoundRecordDialog();
					isShowDelete = false;
					rdAdapter.notifyDataSetChanged();
				} else {
					if (isShowDelete) {
						radio_list.remove(position); //需要删除语音
						if (position < radioIdList.size()) {
							radioIdList.remove(position);
						}
						rdAdapter.notifyDataSetChanged();
						isShowDelete = false;
					} else {
						dialog = new MyDialog(mContext, R.style.SelectDialog, "播放", "删除");
						dialog.show();
					}
				}
				rdAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 设置语音删除状态
	 */
	public void setIsShowDelete(boolean isShow) {
		this.isShowDelete = isShow;
		rdAdapter.notifyDataSetChanged();
	}

	/**
	 * Picture-grid version of the delete-mode switch.
	 */
	public void setIsShowImageDelete(boolean isShow) {
		this.isShowImageDelete = isShow;
		ImgAdapter.notifyDataSetChanged();
	}

	/**
	 * 服务类型
	 */
	private void showTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择服务类型");
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
		ListView mlistView = (ListView) v.findViewById(R.id.dialoglist);
		mlistView.setAdapter(sAdapter);
		mlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				type_spinner.setText(mlist.get(position).get("costName"));
				costId = mlist.get(position).get("costId");
				dialog.dismiss();
			}
		});
		builder.setView(v);
		dialog = builder.create();
		dialog.show();
	}

	private static final int REQUEST_TAKE_PHOTO = 0; // 拍照
	private Uri mPhotoUri;
	public static final int REQUEST_ADD_PHOTO = 1; // 添加图片的请求码
	private static final int REQUEST_UPLOAD_PHOTO = 17;
	/**
	 * Opens the multi-picture picker and passes the current picture count under both extras; the
	 * result arrives as REQUEST_ADD_PHOTO.
	 */
	public void tokephote() {
		Intent takePictureIntent = new Intent(mContext, PhotoMultipleActivity.class);
		takePictureIntent.putExtra("type", img_list.size());
		takePictureIntent.putExtra("size", img_list.size());  //默认选择多少张
		startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only picker results that carry data are handled; a cancelled pick returns no Intent and
		// leaves the lists unchanged.
		if (requestCode == REQUEST_ADD_PHOTO && data != null) {
			List<String> mSamllPathList = (List<String>) data.getExtras().getSerializable("samllPath");
			// New paths are appended to what is already shown, and the returned ids are appended
			// to the id list in the same way.
			for (int i=0;i<mSamllPathList.size();i++) {
					String url = mSamllPathList.get(i);
					// Null paths are skipped, while ids are appended in bulk, so the two lists can
					// drift apart in length.
					if (url != null) {
						img_list.add(url);
					}
				}
			List<String> mImageIdList = (List<String>) data.getExtras().getSerializable("imageId");
			if (mImageIdList != null) {
				imgIdList.addAll(mImageIdList);
			}
			ImgAdapter.notifyDataSetChanged();
			return;
		}
	}

	/**
	 * 初始化服务类型
	 */
	public void initTypeData() {
		StringBuffer urlSb = new StringBuffer();
		String url = urlSb.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/legal/costList").toString();
		executeRequest(new JsonObjectRequest(Request.Method.POST, url, getLawType(), LawTypeListener(),
				errorListener()));
	}
	private Response.Listener<JSONObject> LawTypeListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// A missing or empty serviceId leaves servicId empty, which keeps submit
					// disabled, and the label shows that no type exists.
					if (jsonobject.has("serviceId") && jsonobject.getString("serviceId").length() > 0) {
						servicId = jsonobject.getString("serviceId");
					} else {
						Toast.makeText(mContext, "暂无服务类型", Toast.LENGTH_SHORT).show();
						type_spinner.setText("暂无服务类型");
					}
					if (jsonobject.has("contactPhone") && jsonobject.getString("contactPhone").length() > 0) {
						servicPhone = jsonobject.getString("contactPhone");
					}
					// Each entry is copied key by key into a string map. Repeated responses append
					// to mlist without clearing it.
					JSONArray jsonarr = jsonobject.getJSONArray("list");
					for (int i = 0; i < jsonarr.length(); i++) {
						JSONObject jsonObj = jsonarr.getJSONObject(i);
						Iterator<String> it = jsonObj.keys();
						Map<String, String> map = new HashMap<String, String>();
						while(it.hasNext()) {
							String key = it.next();
							String value = jsonObj.getString(key);
							map.put(key, value);
						}
						mlist.add(map);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}
	/**
	 * Request body for the type list; becomes null if building it throws.
	 */
	public JSONObject getLawType() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 提交意见
	 */
	public void sendLawData() {
		StringBuffer urlSb = new StringBuffer();
		urlSb.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/legal/add");
		JSONObject params = sendLawParams();
		if (params == null) {
			return;
		}
		executeRequest(new JsonObjectRequest(Request.Method.POST, urlSb.toString(), params, sendLawListener(),
				errorListener()));
	}
	private Response.Listener<JSONObject> sendLawListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// "0" in result counts as success and closes the screen; any other value shows
					// the server's message.
					if (jsonobject.getString("result").toString().equals("0")) {
						Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(mContext, jsonobject.getString("message").toString(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}
	/**
	 * Removes every character outside the bracketed set of letters, digits, the CJK ideograph
	 * range and the listed punctuation and spaces.
	 */
	public static String filterAlphabet(String alph) {
		return alph.replaceAll("[^(a-zA-Z0-9\\u4e00-\\u9fa5\\.,\u3002\uff0c\uff01!\u2026\u2026 + - * / ? \uff1f @ # \uff03 $ \uff04 % \uff05  & \ufe62 = \u300a \u300b \u3008 \u3009 \ufe5b \ufe5c \ufe6b \ufe56 \ufe60 \uff08 \uff09 ( ) \\ )]","");
	}
	public JSONObject sendLawParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try{
			String content = filterAlphabet(et_tsjy.getText().toString());
			// If filtering changed the text at all, it held a disallowed character such as an
			// emoji, so the submission is refused rather than silently cleaned.
			if (!content.equals(et_tsjy.getText().toString())) {
				Toast.makeText(mContext, "不允许输入特殊字符和表情", Toast.LENGTH_SHORT).show();
				jsonObject = null;
			} else {
				jsonObject.put("userId", Tools.getValue("userId"));
				jsonObject.put("serviceId", servicId);
				jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
				// The original text is sent; it equals the filtered text here.
				jsonObject.put("content", et_tsjy.getText().toString());
				jsonObject.put("costName", type_spinner.getText().toString());
				// Each id becomes an object {"pictrueId": id} at the same index; with no ids an
				// empty array is still sent.
				JSONArray arr_cache = new JSONArray();
				if (imgIdList.size() >= 1) {
					for (int i=0;i<imgIdList.size();i++) {
						JSONObject obj_cache = new JSONObject();
						obj_cache.put("pictrueId", imgIdList.get(i));
						arr_cache.put(i, obj_cache);
					}
				}
				jsonObject.put("picList", arr_cache);
				// Recordings are sent the same way as {"audioId": id} objects, or as an empty
				// array.
				JSONArray arr_audio = new JSONArray();
				if (radioIdList.size() >= 1) {
					for (int i=0;i<radioIdList.size();i++) {
						JSONObject obj_audio = new JSONObject();
						obj_audio.put("audioId", radioIdList.get(i));
						arr_audio.put(i, obj_audio);
					}
				}
				jsonObject.put("audioList", arr_audio);
			}
		} catch (Exception ex){
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 录制语音
	 */
	private MediaRecorderUtil util;
	private AlertDialog.Builder builder_showtips_record, builder_audio_recording;
	private Dialog dialog_audio_recording;
	private String NewAudioName = "";
	private int counter = 0;
	private Timer timer;
	/**
	 * Two steps: a yes/no prompt, then a non-cancellable recording dialog with a 60-step progress
	 * bar. Save and cancel send handler messages 1 and 2, stop the timer and close the dialog.
	 */
	private void showSoundRecordDialog() {
		builder_showtips_record = new AlertDialog.Builder(mContext);
		builder_showtips_record.setTitle(getString(R.string.recording_sound));
		builder_showtips_record.setMessage(getString(R.string.record_sound_tips));
		builder_showtips_record.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LayoutInflater inflater = getLayoutInflater();
				layout = inflater.inflate(R.layout.audio_record_layout, null);
				builder_audio_recording = new AlertDialog.Builder(mContext);
				builder_audio_recording.setView(layout);
				builder_audio_recording.setCancelable(false);
				builder_audio_recording.setPositiveButton(getString(R.string.record_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 保存
						stopRecord(1);
						timer.cancel();
						dialog_audio_recording.dismiss();
					}
				});
				builder_audio_recording.setNegativeButton(getString(R.string.record_cancle), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消
						stopRecord(2);
						timer.cancel();
						dialog_audio_recording.dismiss();
					}
				});
				dialog_audio_recording = builder_audio_recording.show();
				final NumberProgressBar bnp = (NumberProgressBar) layout.findViewById(R.id.numberbar_record);
				// One step per second, so the bar fills and recording auto-saves after 60 seconds.
				bnp.setMax(60);
				counter = 0;
				timer = new Timer();
				// Ticks start after 1000 ms and repeat every 1000 ms on the timer thread. Each
				// tick posts to the UI thread, so counter and the views change only there.
				timer.schedule(new TimerTask() {  //定时器
					@SuppressLint("HandlerLeak")
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								bnp.incrementProgressBy(1);
								counter = counter + 1;
								// Reaching 60 takes the same path as pressing save.
								if (counter == 60) {
									// 保存
									stopRecord(1);
									timer.cancel();
									dialog_audio_recording.dismiss();
								}
							}
						});
					}
				}, 1000, 1000);

				// init recorder
				util = new MediaRecorderUtil();
				// The recorder starts after the dialog and timer are set up; its file path is kept
				// so the handler can upload or delete it.
				util.initRecorder();
				NewAudioName = util.getAppRecoderPath();
			}
		});
		builder_showtips_record.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder_showtips_record.show();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			util.stopRecorder();
			if (msg.what == 1) {
				File file = new File(NewAudioName);
				if (file.exists()) {
					// upload to server
					audioPath = NewAudioName;
					startUploadAudio();
					getUploadProcessdialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// 假如成功，音频路径就不为空
							if (getmAudioPath() != null && getmAudioPath().length() > 1 && radio_list.size() <= 6) {
								radio_list.add(getmAudioPath());
								setmAudioPath("");
								radioIdList.add(getmAudioId());
								setmAudioId("");
								rdAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			} else if (msg.what == 2) {
				File file = new File(NewAudioName);
				if (file.exists()) {
					file.delete();
				}
			}

		}

	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running countdown so a tick cannot reach a finished activity.
		if (timer != null) {
			timer.cancel();
		}
		// Stops the recorder and deletes the file of the last recording started, even if it was
		// already uploaded.
		if (util != null) {
			util.stopRecorder();
			File file = new File(NewAudioName);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	/**
	 * Sends status 1 (save) or 2 (discard) to the handler rather than acting inline.
	 */
	private void stopRecord(int status) {
		Message msg = new Message();
		msg.what = status;
		handler.sendMessage(msg);
	}


	/**
	 * Rows of the service-type dialog, one per entry of mlist, each labelled with its costName.
	 */
	public class suggestAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mlist.size();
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

			View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
			TextView tv = (TextView) view.findViewById(R.id.listtext);
			tv.setText(mlist.get(position).get("costName"));
			return view;
		}

	}



	/**
	 * Picture grid: shows each path as a square thumbnail, plus one trailing add cell while fewer
	 * than six are attached.
	 */
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater = LayoutInflater.from(mContext);
		@Override
		public int getCount() {
			// For example, 0 pictures gives 1 cell (only the add tile), 5 gives 6, and 6 gives 6.
			return img_list.size() < 6 ? img_list.size() + 1 : img_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams") public View getView(int position,  View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_imgview, null);
			ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);
			LinearLayout ly = (LinearLayout) view.findViewById(R.id.layout);
			LinearLayout ll_picparent = (LinearLayout) view.findViewById(R.id.ll_picparent);
			ImageView delete = (ImageView) view.findViewById(R.id.img_delete);
			if (img_list.size() >= 1) {
				// Cells past the last picture keep the layout's default add-tile look.
				if (position <= img_list.size()-1) {
					ll_picparent.setVisibility(View.GONE);
					img_pic.setVisibility(View.VISIBLE);
					PictureHelper.showPictureWithSquare(img_pic, img_list.get(position));
					//是否需要显示删除细节
					delete.setVisibility(isShowImageDelete ? View.VISIBLE : View.GONE);
				} else if(position == 6){
					ly.setVisibility(View.GONE);
				}
			}
				return view;
		}


	}

	/**
	 * Recording grid: one cell per recording plus a trailing record cell while fewer than six
	 * exist.
	 */
	public class RadioAdapter extends BaseAdapter{
		private LayoutInflater inflater = LayoutInflater.from(mContext);
		@Override
		public int getCount() {
			return radio_list.size() < 6 ? radio_list.size() + 1 : radio_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position,  View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_radioview, null);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			FrameLayout layout = (FrameLayout) view.findViewById(R.id.layout);
			ImageView delete = (ImageView) view.findViewById(R.id.img_delete);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_add);
			TextView tx_addradio = (TextView) view.findViewById(R.id.tx_addradio);
			ImageView img_addradio = (ImageView) view.findViewById(R.id.img_addradio);
			if (radio_list.size() >= 1) {
				// Any cell other than the trailing one is restyled as a recording and gets the
				// delete badge when delete mode is on; the trailing cell keeps the add look.
				if (position !=radio_list.size()) {
					ll.setBackgroundResource(R.drawable.roundedrectangle);
					tx_addradio.setVisibility(View.GONE);
					img_addradio.setVisibility(View.GONE);
					img.setVisibility(View.VISIBLE);
					if (position <= radio_list.size()-1) {
						//是否需要显示删除细节
						delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
					} else if (position == 6) {
						view.setVisibility(View.GONE);
					}
				}
			}
			return view;
		}
	}

	/**
	 * Three-button sheet used for pictures (view large / delete) and recordings (play / delete);
	 * which list it acts on comes from type and the last tapped index.
	 */
	public class MyDialog extends Dialog {
		TextView btn_show, btn_delet, btn_cancle;

		public MyDialog(Context context, int theme, String str_chakan, String str_shanchu) {
			super(context, theme);
			// The labels go into activity fields that onCreate reads back, so each new instance
			// sets both labels before it is shown.
			LawAdvicePreviewActivity.this.str_chakan = str_chakan;
			LawAdvicePreviewActivity.this.str_shanchu = str_shanchu;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_sugesstion);

			btn_show = (TextView) findViewById(R.id.show);
			btn_show.setText(str_chakan);
			btn_show.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					//查看大图
					if(type.equals("img")){
						Intent it = new Intent(mContext, ShowNetWorkImageActivity.class);

						// Copies every path into an array so the viewer can page through all
						// pictures, starting at the tapped one.
						String[] strings = new String[img_list.size()];
						for(int i=0,j=img_list.size();i<j;i++){
							strings[i] = img_list.get(i);
						}

						it.putExtra("urls", strings);
						it.putExtra("nowImage", img_list.get(index2));
						dialog.dismiss();
						startActivity(it);
						return;
					}
					//录音播放
					NetworkAudioPlayerDialog dialog2 = new NetworkAudioPlayerDialog(mContext, radio_list.get(index3));
					Log.i("1111111", radio_list.get(index3));
					dialog2.setCancelable(false);
					dialog.dismiss();
					dialog2.show();
				}
			});
			btn_delet = (TextView) findViewById(R.id.delet);
			btn_delet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					//当前为图片
					if(type.equals("img")){
						// Removes by the stored index; the id list is trimmed only when it has an
						// entry at that position.
						img_list.remove(index2);
						if (index2 < imgIdList.size()) {
							imgIdList.remove(index2);
						}
						ImgAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}else{
						radio_list.remove(index3);
						if (index3 < radioIdList.size()) {
							radioIdList.remove(index3);
						}
						rdAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				}
			});
			btn_delet.setText(str_shanchu);
			btn_cancle =(TextView) findViewById(R.id.cancle);
			btn_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

	}



	/**
	 * 触摸取消删除功能。
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch-down on the scroll view leaves delete mode in both grids. Returning false lets
		// the scroll view still handle the touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(isShowImageDelete || isShowDelete){
				Log.i("111111","点击了");
				isShowImageDelete = false;
				isShowDelete = false;
				rdAdapter.notifyDataSetChanged();
				ImgAdapter.notifyDataSetChanged();
			}
		}
		return false;
	}

	/**
	 * 返回键取消删除功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While either delete mode is on, any key press only leaves that mode and returns false;
		// otherwise keys behave normally, so Back closes the screen.
		if (isShowImageDelete || isShowDelete){
			isShowImageDelete = false;
			isShowDelete = false;
			rdAdapter.notifyDataSetChanged();
			ImgAdapter.notifyDataSetChanged();

			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns a cache folder on external storage, or null when storage is not mounted.
	 */
	protected File getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = new File(Environment.getExternalStorageDirectory() + "/vicityCache/");
		}
		return sdDir;
	}
}
