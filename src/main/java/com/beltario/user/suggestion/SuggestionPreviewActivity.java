/*
 * Builds a complaint-and-suggestion form. On creation it posts the room code to fetch a service
 * id, a contact phone and a list of cost types, which the type dialog then offers. The user
 * attaches up to six pictures from PhotoMultipleActivity and up to six voice clips recorded in a
 * timed dialog, each held as a list of paths and a parallel list of server ids that are removed by
 * the same index. A shared MyDialog views, plays or deletes the tapped item using the type, index2
 * and index3 fields. Submit checks the selection and text, then posts ids, text and both id
 * arrays.
 */
package com.beltario.user.suggestion;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.beltario.user.view.ButtonSingle;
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
 * 投诉建议模块Activity
 */
public class SuggestionPreviewActivity extends UserVolleyBaseActivity implements
		View.OnTouchListener {
	/**
	 * Request code for the picture picker; onActivityResult reacts only to this code.
	 */
	public static final int REQUEST_ADD_PHOTO = 1;
	// 判断adapter当前显示什么状态，true为删除控件显示状态，false为普通状态
	private boolean isShowImageDelete;
	/**
	 * When true, the audio grid shows delete icons and a tap on a clip removes it at once instead
	 * of opening MyDialog; onTouch and onKeyDown both reset it.
	 */
	private boolean isShowDelete;
	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int REQUEST_UPLOAD_PHOTO = 17;
	Tools Tools;
	ImageView img_camera, img_phone, img_back;
	TextView type_spinner;
	Button btn_submit, btn_review;
	EditText et_tsjy;
	Dialog dialog;
	ScrollViewIncludeListView gv, gv_radio;
	MyAdapter ImgAdapter;
	RadioAdapter rdAdapter;
	ArrayAdapter<String> adapter;
	suggestAdapter sAdapter;
	ScrollView ll_view;
	private Uri mPhotoUri;
	/**
	 * Which grid was tapped last, "img" or "radio"; MyDialog reads it to choose the list and index
	 * it acts on.
	 */
	String type = "img";
	/**
	 * img_list holds picture paths and imgIdList the matching ids; each removal takes the same
	 * index from both so position i in one still pairs with position i in the other.
	 */
	List<String> img_list = new ArrayList<String>();
	List<String> imgIdList = new ArrayList<String>();
	/**
	 * radio_list holds clip paths and radioIdList the matching ids, kept index-aligned the same
	 * way as the picture lists.
	 */
	List<String> radio_list = new ArrayList<String>();
	List<String> radioIdList = new ArrayList<String>();// 存放语音id
	/**
	 * One map per cost type from the type-list response, with every JSON key of the entry copied
	 * as a string; only costName and costId are read.
	 */
	List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
	private String imageId = "";
	private String samllPath = "";

	/**
	 * Position of the last tapped picture (index2) and clip (index3), stored by the grid listeners
	 * and read later by MyDialog's buttons.
	 */
	int index2 = 0;
	int index3 = 0;

	/**
	 * servicId comes from the type-list response and costId from the type dialog; submit sends
	 * nothing until both are non-empty.
	 */
	String servicId = "";
	String servicPhone = "";
	String costId = "";
	int index = -1;

	private View layout;
	private AlertDialog.Builder builder_audio_recording;
	private AlertDialog.Builder builder_showtips_record;
	private Dialog dialog_audio_recording;
	// 声音采集
	private String NewAudioName = "";
	private MediaRecorderUtil util;
	/**
	 * Seconds elapsed in the current recording; reset to 0 when recording starts, and reaching 60
	 * ends it.
	 */
	private int counter = 0;
	private Timer timer;

	/**
	 * Receives the messages posted by stopRecord: what 1 keeps and uploads the recording, what 2
	 * deletes its file.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Runs for every message, so the recorder is stopped whether the clip is kept or
			// discarded.
			util.stopRecorder();

			if (msg.what == 1) {
				// 上传音频文件
				File file = new File(NewAudioName);
				// 判断文件是否存在
				if (file.exists()) {
					// The new file's path is assigned to audioPath before the upload starts; the
					// result is collected only when the upload progress dialog is dismissed.
					audioPath = NewAudioName;
					startUploadAudio();
					getUploadProcessdialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The clip is added only when getmAudioPath returns more than one
							// character; path and id are appended together and then cleared, so a
							// later dismiss with empty values adds nothing.
							if(getmAudioPath() != null && getmAudioPath().length()>1&&radio_list.size()<=6){
								radio_list.add(getmAudioPath());
								setmAudioPath("");
								
								radioIdList.add(getmAudioId());
								setmAudioId("");
							rdAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}else if(msg.what == 2){
				// Cancel path: the discarded recording's file is removed from storage.
				File file = new File(NewAudioName);
				// 判断文件是否存在
				if (file.exists()) {
					file.delete();
				}
			}
		}
	};

	/**
	 * Labels for MyDialog's two action buttons; every MyDialog constructor overwrites them, so the
	 * dialog built last decides the text.
	 */
	String str_chakan = "", str_shanchu = "", str_quxiao = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion_priview);
		// mContext must be set before initView, because the adapters built there inflate their
		// views with it.
		mContext = this;
		
		// The type request is only issued here; its response arrives later and fills mlist,
		// servicId and servicPhone.
		initTypeData();
		initView();
	}

	private void initView() {
		sAdapter = new suggestAdapter();
		img_back = (ImageView) findViewById(R.id.tv_top_location);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		img_phone = (ImageView) findViewById(R.id.img_top_right);
		img_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dialing is offered only when the type-list response supplied a contact phone.
				if (servicPhone != null && !"".equals(servicPhone)) {
					try {
						// ACTION_DIAL opens the dialer with the number filled in; if starting it
						// throws, a toast says the device cannot make calls.
						Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + servicPhone));
						// 跳转界面
						enterAtivityNotFinish(mIntent);

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "该设备不支持通话功能", 0).show();
					}
				} else {
					Toast.makeText(mContext, "暂无服务电话", 0).show();
				}

			}
		});

		ll_view = (ScrollView) findViewById(R.id.buses_list_layout);
		ll_view.setOnTouchListener(this);
		type_spinner = (TextView) findViewById(R.id.suggest_spinner);
		type_spinner.setText("请选择服务类型");
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks that ButtonSingle.isFastDoubleClick reports are ignored.
				if (!ButtonSingle.isFastDoubleClick()) {
					// Submit needs a service id, a chosen cost type and either non-blank text or
					// at least one clip; e.g. one clip with empty text is submitted with empty
					// content.
					if (servicId.length() >= 1 && costId.length() >= 1
							&& (et_tsjy.getText().toString().trim().length() > 0||radio_list.size()>0)) {
						
							// filterAlphabet strips disallowed characters, so any difference from
							// the untrimmed original means the user typed one and the submit is
							// refused.
							String content=filterAlphabet(et_tsjy.getText().toString());
							 if(!content.equals(et_tsjy.getText().toString())){
								 Toast.makeText(mContext, "不允许输入特殊字符和表情", 0).show();
							 }else{
								 
						sendSuggestData();
							 }
					}else if (servicId.length() >= 1 && costId.length() >= 1) {
						// Reached only with a type chosen but blank text and no clips, so this
						// check always holds here and the prompt asks for text or a voice clip.
						if(et_tsjy.getText().toString().trim().length() < 1){
							Toast.makeText(mContext, "请填写您的投诉意见或者录制语音", 0).show();
						}
					} else {
						// servicId or costId is still empty, so the user is asked to pick a
						// service type.
						Toast.makeText(mContext, "请选择服务类型", 0).show();
					}
				}
			}
		});
		type_spinner.setOnClickListener(new View.OnClickListener() {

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
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Stored before branching so MyDialog knows which picture was tapped.
				index2 = position;
				type = "img";
				int imgsize = ImgAdapter.getCount();
				// The last cell is the add cell only while fewer than six pictures exist; e.g.
				// with 2 pictures getCount is 3, position 2 opens the picker and positions 0–1 act
				// on pictures; with 6 there is no add cell.
				if (img_list.size() < 6 && position <= 5
						&& ((position + 1) == imgsize)) {
					tokephote();
					isShowImageDelete = false;
				} else {
					// In delete mode a tap removes the picture from both lists directly; otherwise
					// the view-or-delete dialog opens.
					if (isShowImageDelete) {
						img_list.remove(position);
						imgIdList.remove(position);
						isShowImageDelete = false;
						ImgAdapter.notifyDataSetChanged();
					} else {
						dialog = new MyDialog(mContext, R.style.SelectDialog,
								"查看大图", "删除");// 显示弹出框
						dialog.show();
					}
				}

			}
		});
		gv_radio.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				type = "radio";
				index3 = position;
				int imgsize = rdAdapter.getCount();

				// Same add-cell rule as the pictures: with 3 clips getCount is 4 and only position
				// 3 starts recording.
				if ((position + 1 == imgsize) && (imgsize <= 6)
						&& (radio_list.size()) < 6) {
					showSoundRecordDialog();//录音
					isShowDelete = false;
					rdAdapter.notifyDataSetChanged();// 更新适配器
				} else {
					if (isShowDelete) {
						radio_list.remove(position);
						radioIdList.remove(position);
						rdAdapter.notifyDataSetChanged();
						isShowDelete = false;
					} else {
						dialog = new MyDialog(mContext, R.style.SelectDialog,
								"播放", "删除");
						dialog.show();
					}
				}

				rdAdapter.notifyDataSetChanged();
			}

		});

	}
	/**
	 * Each setter refreshes its grid so the delete icons appear or disappear with the new flag.
	 */
	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
		rdAdapter.notifyDataSetChanged();
	}

	public void setIsShowImageDelete(boolean isShowImageDelete) {
		this.isShowImageDelete = isShowImageDelete;
		ImgAdapter.notifyDataSetChanged();
	}
	
	//过滤字符串
	public static String filterAlphabet(String alph) { 
	        // The whole bracket is one negated character class, so every character not listed,
	        // including the escaped ranges, is removed; the spaces and parentheses inside it are
	        // allowed characters, not grouping.
	        return alph.replaceAll("[^(a-zA-Z0-9\\u4e00-\\u9fa5\\.,\u3002\uff0c\uff01!\u2026\u2026"
	            + " + - * / ? \uff1f @ # \uff03 $ \uff04 % \uff05  & \ufe62 = \u300a \u300b \u3008 \u3009 \ufe5b \ufe5c \ufe6b \ufe56 \ufe60 \uff08 \uff09 ( ) \\ )]",
	                    ""); 
	    }

	// 初始化dialog

	private void showTypeDialog() {
		// Lists mlist through sAdapter; before the type response arrives, or when it has no
		// entries, the list is empty.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择服务类型");

		View v = LayoutInflater.from(this).inflate(R.layout.dialog_item,
				null);

		ListView mlistView = (ListView) v.findViewById(R.id.dialoglist);
		mlistView.setAdapter(sAdapter);

		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen row's costName becomes the spinner text and its costId is kept for
				// submission; dialog here is the shared field holding this picker.
				type_spinner.setText(mlist.get(position).get("costName"));
				costId = mlist.get(position).get("costId");
				dialog.dismiss();

			}
		});
		builder.setView(v);
		// The shared dialog field is reused by the grids and MyDialog, so each new dialog replaces
		// the previous reference.
		dialog = builder.create();
		dialog.show();

	}

	// 打开选择照片界面
	public void tokephote() {
		Intent takePictureIntent = new Intent(mContext,
				PhotoMultipleActivity.class);
		// Both extras carry the number of pictures already attached.
		takePictureIntent.putExtra("type", img_list.size());
		takePictureIntent.putExtra("size", img_list.size());
		startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
	}

	// 获取第一次响应时需要的url
	public void initTypeData() {
		// 设置请求url
		StringBuffer urlSb = new StringBuffer();
		// URL is server address, a colon, the port, then the cost-list path.
		String url = urlSb.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/service/complain/costList").toString();
		Log.i("111111", "URL=" + url);
		JsonObjectRequest request = new JsonObjectRequest(
				com.android.volley.Request.Method.POST, url,
				getSuggestType(), SuggestTypeListener(), errorListener());

		executeRequest(request);
	}

	/**
	 * Sets servicId or shows that no service type exists, sets servicPhone when present, then
	 * turns each "list" entry into a map in mlist; any exception, such as a missing list, is
	 * printed and leaves whatever was parsed before it.
	 */
	private Response.Listener<JSONObject> SuggestTypeListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					Log.i("1111122222", "" + jsonobject);

					if (jsonobject.has("serviceId")
							&& jsonobject.getString("serviceId").length() > 0) {
						servicId = jsonobject.getString("serviceId");
					} else {
						Toast.makeText(mContext, "暂无服务类型", 0).show();
						type_spinner.setText("暂无服务类型");
					}

					if (jsonobject.has("contactPhone")
							&& jsonobject.getString("contactPhone").length() > 0) {
						servicPhone = jsonobject.getString("contactPhone");
					}

					JSONArray jsonarr = jsonobject.getJSONArray("list");

					// Entries are appended to mlist without clearing it first.
					for (int i = 0; i < jsonarr.length(); i++) {

						Map<String, String> map = new HashMap<String, String>();
						JSONObject jsonObj = jsonarr.getJSONObject(i);
						Iterator<String> it = jsonObj.keys();
						while (it.hasNext()) {// 遍历JSONObject
							String key = (String) it.next();
							// JSONObject.getString returns non-string values in their string form,
							// so numeric ids also end up as strings.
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

	// 获取服务类型请求参数
	public JSONObject getSuggestType() {
		// 传递service列表需要的参数
		JSONObjectUtil jsonObject = new JSONObjectUtil();

		try {
			jsonObject.put("roomCode", Tools.getValue("roomCode"));

		} catch (Exception ex) {
			ex.printStackTrace();
			// On any exception the body becomes null and the request is built with it.
			jsonObject = null;
		}

		return jsonObject;

	}

	// 提交投诉建议
	public void sendSuggestData() {
		// 设置请求url
		StringBuffer urlSb = new StringBuffer();
		urlSb.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/service/complain/add");
		JsonObjectRequest request = new JsonObjectRequest(
				com.android.volley.Request.Method.POST, urlSb.toString(),
				sendSuggest(), sendSuggestListener(), errorListener());

		executeRequest(request);
	}

	private Response.Listener<JSONObject> sendSuggestListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// A result of "0" means success: toast and close the screen; any other value
					// shows the server's message, and a missing key is only printed.
					if (jsonobject.getString("result").toString().equals("0")) {
						Toast.makeText(mContext, "提交成功", 0).show();
						finish();
					} else {
						Toast.makeText(mContext,
								"" + jsonobject.getString("message").toString(), 0)
								.show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

	}

	// 获取提交投诉建议的请求参数
	public JSONObject sendSuggest() {
		// Body holds user, service, room and cost ids, the raw text, picList of {pictrueId} and
		// audioList of {audioId} in list order; e.g. two pictures give picList
		// [{pictrueId:id0},{pictrueId:id1}], and empty lists send empty arrays.
		JSONObjectUtil jsonObject = new JSONObjectUtil();

		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			jsonObject.put("serviceId", servicId);
			jsonObject.put("roomCode", Tools.getValue("roomCode"));
			jsonObject.put("costId", costId);
			// Sent untrimmed; submit has already refused text that filterAlphabet would change.
			jsonObject.put("content", et_tsjy.getText().toString());
			JSONArray arr_cache = new JSONArray();
			if (imgIdList.size() >= 1) {
				for (int i = 0; i < imgIdList.size(); i++) {
					JSONObjectUtil obj_cache = new JSONObjectUtil();
					obj_cache.put("pictrueId", imgIdList.get(i));
					arr_cache.put(i, obj_cache);
				}
			}
			jsonObject.put("picList", arr_cache);
			
			JSONArray arr_audio = new JSONArray();
			if (radioIdList.size() >= 1) {
				for (int i = 0; i < radioIdList.size(); i++) {
					JSONObjectUtil obj_audio  = new JSONObjectUtil();
					obj_audio.put("audioId", radioIdList.get(i));
					arr_audio.put(i, obj_audio);
				}
			}
			jsonObject.put("audioList", arr_audio);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;

	}

	/**
	 * 显示语音录制的dialog
	 */
	private void showSoundRecordDialog() {
		// Two stages: a yes/no confirmation, then on yes a recording dialog with a 60-step
		// progress bar.
		builder_showtips_record = new AlertDialog.Builder(mContext);
		builder_showtips_record.setTitle(getString(R.string.recording_sound));
		builder_showtips_record
				.setMessage(getString(R.string.record_sound_tips));

		builder_showtips_record.setPositiveButton(R.string.str_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LayoutInflater inflater = getLayoutInflater();
						layout = inflater.inflate(
								R.layout.audio_record_layout, null);

						builder_audio_recording = new AlertDialog.Builder(
								mContext);

						builder_audio_recording.setView(layout);
						// Not cancellable, so recording ends only through its two buttons or the
						// 60-second limit, each posting a stop message and cancelling the timer.
						builder_audio_recording.setCancelable(false);

						builder_audio_recording.setPositiveButton(
								getString(R.string.record_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										stopRecord(1);
										timer.cancel();
										dialog_audio_recording.dismiss();
									}
								});
						builder_audio_recording.setNegativeButton(
								getString(R.string.record_cancle),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										stopRecord(2);
										timer.cancel();
										dialog_audio_recording.dismiss();
									}
								});

						dialog_audio_recording = builder_audio_recording
								.show();
						final NumberProgressBar bnp = (NumberProgressBar) layout
								.findViewById(R.id.numberbar_record);
						// A maximum of 60 matches the one-per-second ticks, so the bar fills
						// exactly when the limit is reached.
						bnp.setMax(60);
						counter = 0;
						timer = new Timer();
						// First tick after one second, then every second; each tick moves to the
						// UI thread because it touches views, and at the 60th tick the recording
						// stops as if confirmed.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {

										bnp.incrementProgressBy(1);

										counter++;

										if (counter == 60) {
											stopRecord(1);
											timer.cancel();
											dialog_audio_recording.dismiss();
										}

									}
								});
							}
						}, 1000, 1000);

						// A new recorder for each recording; NewAudioName is read after
						// initRecorder, and the handler and onDestroy use it to find the file.
						util = new MediaRecorderUtil();
						util.initRecorder();
						// 录音文件路径
						NewAudioName = util.getAppRecoderPath();
					}

				});

		builder_showtips_record.setNegativeButton(R.string.str_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		builder_showtips_record.show();
	}

	private void stopRecord(int status) {
		// Posting the status means the stop always runs in handleMessage, whether it comes from a
		// button or from a timer tick.
		Message msg = new Message();
		msg.what = status;
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending ticks, stops the recorder and deletes the file at NewAudioName, the
		// latest recording path, whether or not it was uploaded.
		if (timer != null) {
			timer.cancel();
		}
		if (util != null) {
			util.stopRecorder();
			File file = new File(NewAudioName);
			// 判断文件是否存在
			if (file.exists()) {
				file.delete();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code is accepted when data is present.
		if (requestCode == REQUEST_ADD_PHOTO && data != null) {
			@SuppressWarnings("unchecked")
			List<String> mSamllPathList = (List<String>) data.getExtras()
					.getSerializable("samllPath");
			// Null paths are skipped, while all ids come from the separate imageId extra in one
			// step.
			for (int i = 0; i < mSamllPathList.size(); i++) {
				String url = mSamllPathList.get(i);
				if (url != null) {

					img_list.add(url);
				}
			}
			imgIdList.addAll((List<String>) data.getExtras().getSerializable(
					"imageId"));
			ImgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shared action dialog: the first button opens the picture viewer or plays the clip, delete
	 * removes the indexed item from both lists, and cancel closes it.
	 */
	public class MyDialog extends Dialog {
		TextView btn_show, btn_delet, btn_cancle;

		public MyDialog(Context context, int theme, String chakan,
				String shanchu) {
			super(context, theme);
			str_chakan = chakan;
			str_shanchu = shanchu;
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
					// For pictures, the viewer receives every path plus the tapped one as the
					// current image.
					if (type.equals("img")) {
						Intent it = new Intent(mContext,
								ShowNetWorkImageActivity.class);
						String[] strings = new String[img_list.size()];
						int j = img_list.size();
						for (int i = 0; i < j; i++) {
							strings[i] = img_list.get(i);

						}

						it.putExtra("urls", strings);
						it.putExtra("nowImage",
								img_list.get(index2));
						// Inside MyDialog, dialog refers to the outer field, which holds this
						// dialog, so this closes it before the viewer starts.
						dialog.dismiss();

						startActivity(it);
					} else {
						// This local is named dialog and hides the outer field, so the action
						// dialog is closed through SuggestionPreviewActivity.this.dialog.
						NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(mContext,radio_list.get(index3));
						Log.i("1111111",radio_list.get(index3));
						dialog.setCancelable(false);
						SuggestionPreviewActivity.this.dialog.dismiss();
						dialog.show();
					}
				}
			});

			btn_delet = (TextView) findViewById(R.id.delet);
			btn_delet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type.equals("img")) {
						img_list.remove(index2);
						imgIdList.remove(index2);
						ImgAdapter.notifyDataSetChanged();
						dialog.dismiss();
					} else {

						radio_list.remove(index3);
						radioIdList.remove(index3);
						rdAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}

				}
			});
			btn_delet.setText(str_shanchu);
			btn_cancle = (TextView) findViewById(R.id.cancle);
			btn_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch-down on the scroll view leaves delete mode in both grids; returning false lets
		// the scroll view still handle the touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isShowImageDelete || isShowDelete) {
				Log.i("111111", "点击了");
				isShowImageDelete = false;
				isShowDelete = false;
				rdAdapter.notifyDataSetChanged();
				ImgAdapter.notifyDataSetChanged();
			}
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ifEvent = false;
		// While delete mode is on, a key press only leaves it and super is not called, so Back
		// does not close the screen; otherwise the default handling runs.
		if (isShowImageDelete || isShowDelete) {
			isShowImageDelete = false;
			isShowDelete = false;
			rdAdapter.notifyDataSetChanged();
			ImgAdapter.notifyDataSetChanged();
		}else{
			ifEvent = super.onKeyDown(keyCode, event);
		}
		return ifEvent;
	}
	
	
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// An add cell is appended while fewer than six pictures exist; e.g. 5 pictures give 6
			// cells and 6 pictures also give 6.
			return img_list.size() < 6 ? (img_list.size() + 1) : img_list
					.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup arg2) {
			// A new view is inflated for every position; cells holding a picture hide the add
			// placeholder, and with no pictures the single cell stays as inflated.
			View view = inflater.inflate(R.layout.item_imgview, null);
			ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);

			LinearLayout ly = (LinearLayout) view.findViewById(R.id.layout);

			LinearLayout ll_picparent = (LinearLayout) view
					.findViewById(R.id.ll_picparent);

			ImageView delete = (ImageView) view.findViewById(R.id.img_delete);

			if (img_list.size() >= 1) {

				if (position <= img_list.size() - 1) {
					ll_picparent.setVisibility(View.GONE);
					img_pic.setVisibility(View.VISIBLE);
					PictureHelper.showPictureWithSquare(img_pic,
							img_list.get(position));
					delete.setVisibility(isShowImageDelete ? View.VISIBLE : View.GONE);
				} else if (position == 6) {
					ly.setVisibility(View.GONE);
				}

			}

			return view;
		}

	}

	public class RadioAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public RadioAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {

			// Same rule for clips: one extra add cell while fewer than six are held.
			return radio_list.size() < 6 ? radio_list.size() + 1 : radio_list
					.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			View view = inflater.inflate(R.layout.item_radioview, null);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			FrameLayout layout = (FrameLayout) view.findViewById(R.id.layout);
			ImageView delete = (ImageView) view.findViewById(R.id.img_delete);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_add);

			TextView tx_addradio = (TextView) view
					.findViewById(R.id.tx_addradio);
			ImageView img_addradio = (ImageView) view
					.findViewById(R.id.img_addradio);

			// 最后一项为添加录音入口，保持原样
			if (radio_list.size() >= 1 && position != radio_list.size()) {
				ll.setBackgroundResource(R.drawable.roundedrectangle);
				tx_addradio.setVisibility(View.GONE);
				img_addradio.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);

				if (position <= radio_list.size() - 1) {

					delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);

				} else if (position == 6) {
					view.setVisibility(View.GONE);
				}
			}

			return view;
		}

	}

	public class suggestAdapter extends BaseAdapter {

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
			// Inflates a fresh row each time and shows the entry's costName.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, null);

			TextView tv = (TextView) convertView.findViewById(R.id.listtext);
			tv.setText(mlist.get(position).get("costName"));
			return convertView;
		}

	}

	protected File getSDPath() {
		// Returns the cache folder on external storage when it is mounted, otherwise null; the
		// folder is not created here.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = new File(Environment.getExternalStorageDirectory() + "/vicityCache/");
		}
		return sdDir;
	}

	/**
	 * 利用递归函数,统计文件夹下总文件的大小
	 * 
	 * @param file
	 * @return 返回以MB为单位的整数
	 * @throws Exception
	 */
	public static long getFolderSize(File file) throws Exception {
		// Adds file lengths in bytes and integer-divides by 1048576 at the end, so under 1 MB
		// returns 0; e.g. 3,500,000 bytes of files gives 3.
		long size = 0;
		File[] fileList = file.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			// 如果下面还有文件夹
			if (fileList[i].isDirectory()) {
				size = size + getFolderSize(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		
		return (size / (1024 * 1024));
	}
}
