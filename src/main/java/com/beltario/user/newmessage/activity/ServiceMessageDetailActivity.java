/*
 * Shows one customer-service consultation thread and lets the user answer it with text, a photo or
 * a voice recording. When the intent's consultingType is "0" the original question is fetched and
 * its title, text, pictures and audio clips are laid out; the replies are always fetched page by
 * page and listed oldest first, with a pull-down loading earlier pages. Every reply, whatever its
 * kind, goes through reply(), and a successful reply resets the paging fields and reloads page one
 * from scratch. Recording is driven by a Timer whose ticks run on the UI thread and by a
 * main-thread Handler that either uploads the file or deletes it.
 */
package com.beltario.user.newmessage.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.activity.PhotoSingleActivity;
import com.beltario.user.audio.MediaRecorderUtil;
import com.beltario.user.audio.NetworkAudioPlayerDialog;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.online_customer_service.adapter.ServiceMessageDetailAdapter;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.NumberProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The intent extras customerId and consultingType identify the thread; every request built here
 * sends customerId, and the reply and reply-list requests also send consultingType.
 */
public class ServiceMessageDetailActivity extends UserVolleyBaseActivity implements OnClickListener {

	/**
	 * Rows of the reply list in display order, oldest at the top. Each map holds one reply's JSON
	 * fields as strings, with JSON nulls stored as empty strings. Loading an earlier page replaces
	 * this field with a new list that has the older rows in front.
	 */
	private List<Map<String, Object>> list;
	private ServiceMessageDetailAdapter myadapter;
	private TextView tx_message_detail_title;
	private TextView tx_message_detail_content;
	private PullToRefreshListView mListView;
	/**
	 * Total number of replies as last reported by the server. It is compared with page * 10 to
	 * decide whether an earlier page remains.
	 */
	private int totalnum = 0;
	/**
	 * 1-based index of the newest page fetched so far; the checks against it assume pages of 10
	 * replies.
	 */
	private int page = 1;
	private ImageButton img_message_camera;
	private ImageButton img_message_audio;
	private EditText et_message;
	private Button btn_message_commit;
	private LayoutInflater inflater;
	private ImageView img_back;
	private ImageView img_head;
	/**
	 * Recorder for the voice reply in progress. It is created anew each time recording starts and
	 * kept so that the handler and onDestroy can stop it.
	 */
	private MediaRecorderUtil util;
	/**
	 * Ticks once a second while recording. It is cancelled by either dialog button, at the
	 * 60-second limit and in onDestroy.
	 */
	private Timer timer;
	private AlertDialog.Builder builder_showtips_record;
	private AlertDialog.Builder builder_audio_recording;
	/**
	 * Request code for the photo picker; onActivityResult only acts on results for this code.
	 */
	private static final int REQUEST_ADD_PHOTO = 1;
	private View layout;// 录音内容的弹出框
	private Dialog dialog_audio_recording;// 录音弹出框
	/**
	 * Seconds recorded so far. It is reset to 0 when a recording starts, and reaching 60 ends the
	 * recording.
	 */
	private int counter = 0;
	/**
	 * True until the first page of replies is shown. It selects between building a new adapter and
	 * prepending an earlier page to the existing one.
	 */
	private boolean isFirst = true;
	/**
	 * File path of the current recording as given by the recorder; the handler and onDestroy
	 * delete the file at this path.
	 */
	private String NewAudioName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The list must exist before initview, because initview starts the reply-list request
		// whose listener adds to it. The progress dialog opened here is dismissed by that
		// listener.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_service_message_detail);
		inflater = this.getLayoutInflater();
		list = new ArrayList<Map<String, Object>>();
		showprocessdialog();
		initview();
	}

	private void initview() {
		img_head = (ImageView) findViewById(R.id.img_head);
		// Shows the stored small head picture, falling back to the default head image.
		PictureHelper.showPictureWithCustom(img_head, Tools.getValue("smallHeadPicPath"), R.drawable.headimage);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.list_message_advive);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置为在头部可以下拉刷新
		mListView.setItemClickAble(false);
		img_message_camera = (ImageButton) findViewById(R.id.img_message_camera);
		img_message_camera.setOnClickListener(this);
		img_message_audio = (ImageButton) findViewById(R.id.img_message_audio);
		img_message_audio.setOnClickListener(this);
		et_message = (EditText) findViewById(R.id.et_message);
		btn_message_commit = (Button) findViewById(R.id.btn_message_commit);
		btn_message_commit.setOnClickListener(this);

		// Only consultingType "0" fetches an original question; for other types only the replies
		// are shown.
		if ("0".equals(getIntent().getStringExtra("consultingType"))) {
			initMessagedata();
		}
		// Starts at page 1; later pages are requested by the pull-down listener.
		initReplyMessagedata(page);
	}

	/**
	 * Posts one reply to the reply endpoint at server address, ':', port and path. replyType tells
	 * the server what content holds: callers pass 0 with the typed text, 1 with an image id from
	 * the photo picker and 2 with an uploaded audio id.
	 */
	private void reply(String content, int replyType) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/customer/reply").toString();
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, sbf.toString(), getReplyParams(content, replyType),
				ReplyResponseListener(content, replyType), errorListener());
		executeRequest(request);
	}

	/**
	 * Builds the reply body. userId and roomCode come from Tools.getValue, and the thread ids come
	 * from the intent. replyType is sent as a string, so 2 becomes "2". If any put throws, null is
	 * returned in place of the body.
	 */
	private JSONObject getReplyParams(String content, int replyType) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			jsonObject.put("consultingType", getIntent().getStringExtra("consultingType"));
			jsonObject.put("customerId", getIntent().getStringExtra("customerId"));
			jsonObject.put("replyContent", content);
			jsonObject.put("replyType", String.valueOf(replyType));
			jsonObject.put("roomCode", Tools.getValue("roomCode"));
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Listener for reply(). Only a result of "0" counts as success: the input box is cleared,
	 * totalnum, page and isFirst are reset and the list is replaced. That way the reload of page 1
	 * goes down the first-load path and rebuilds the adapter with the new reply included. Any
	 * other result is ignored here, and an exception while reading result shows the error toast.
	 */
	private Response.Listener<JSONObject> ReplyResponseListener(final String content, final int replyType) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				if (jsonobject.toString().trim().length() > 0) {
					try {
						if ("0".equals(jsonobject.getString("result"))) {
							et_message.setText("");
							totalnum = 0;
							page = 1;
							isFirst = true;
							// A fresh list is needed because the first-load path adds page 1 onto
							// whatever this field holds.
							list = new ArrayList<Map<String, Object>>();
							initReplyMessagedata(page);
						}
					} catch (Exception e) {
						showErrortoast();
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * Fetches the original question of the thread by customerId; it is only called when
	 * consultingType is "0".
	 */
	private void initMessagedata() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/customer/customerInfo").toString();
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, sbf.toString(), getServiceMessageParams(),
				ServicemessageResponseListener(), errorListener());
		executeRequest(request);
	}

	/**
	 * The body holds only customerId; null is returned if the put throws.
	 */
	private JSONObject getServiceMessageParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("customerId", getIntent().getStringExtra("customerId"));
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Fills the header of the thread from the customerInfo response: title, text, then pictures
	 * and audio clips. Each kind has two rows of three slots. The second row is shown only for
	 * four or more items, and unused slots in a shown row are made invisible so the used ones keep
	 * their places. Any exception while reading stops the filling at that point with the error
	 * toast, and fields already set stay set.
	 */
	private Response.Listener<JSONObject> ServicemessageResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					tx_message_detail_title = (TextView) findViewById(R.id.tx_message_detail_title);
					tx_message_detail_content = (TextView) findViewById(R.id.tx_message_detail_content);

					tx_message_detail_title.setText(jsonobject.getString("serviceName"));// 标题
					tx_message_detail_content.setText(jsonobject.getString("consultingContent"));// 内容
					LinearLayout ll_messageimages_1 = (LinearLayout) findViewById(R.id.ll_messageimages_1);
					LinearLayout ll_messageimages_2 = (LinearLayout) findViewById(R.id.ll_messageimages_2);
					LinearLayout ll_radios_1 = (LinearLayout) findViewById(R.id.ll_radios_1);
					LinearLayout ll_radios_2 = (LinearLayout) findViewById(R.id.ll_radios_2);
					// pictures must be present and not JSON null. arr_images copies it so the
					// click listeners can pass the full URL list to the viewer.
					if (jsonobject.has("pictures") && !jsonobject.isNull("pictures")) {// 图片
						JSONArray arr = jsonobject.getJSONArray("pictures");
						final String[] arr_images = new String[arr.length()];
						ImageView img_messageimages_1 = (ImageView) findViewById(R.id.img_messageimages_1);
						ImageView img_messageimages_2 = (ImageView) findViewById(R.id.img_messageimages_2);
						ImageView img_messageimages_3 = (ImageView) findViewById(R.id.img_messageimages_3);
						ImageView img_messageimages_4 = (ImageView) findViewById(R.id.img_messageimages_4);
						ImageView img_messageimages_5 = (ImageView) findViewById(R.id.img_messageimages_5);
						ImageView img_messageimages_6 = (ImageView) findViewById(R.id.img_messageimages_6);

						for (int i = 0; i < arr.length(); i++) {
							arr_images[i] = arr.getString(i);
						}

						// Example: 5 pictures fill slots 1 to 5 across both rows and hide slot 6.
						// Only counts 1 to 6 have a branch; with more than six, the first row is
						// shown but no picture is loaded.
						if (arr.length() > 0) {
							ll_messageimages_1.setVisibility(View.VISIBLE);
							if (arr.length() == 1) {
								PictureHelper.showPictureWithSquare(img_messageimages_1, arr_images[0]);
								img_messageimages_2.setVisibility(View.INVISIBLE);
								img_messageimages_3.setVisibility(View.INVISIBLE);
							} else if (arr.length() == 2) {
								PictureHelper.showPictureWithSquare(img_messageimages_1, arr_images[0]);
								PictureHelper.showPictureWithSquare(img_messageimages_2, arr_images[1]);
								img_messageimages_3.setVisibility(View.INVISIBLE);
							} else if (arr.length() == 3) {
								PictureHelper.showPictureWithSquare(img_messageimages_1, arr_images[0]);
								PictureHelper.showPictureWithSquare(img_messageimages_2, arr_images[1]);
								PictureHelper.showPictureWithSquare(img_messageimages_3, arr_images[2]);
							} else if (arr.length() == 4) {
								ll_messageimages_2.setVisibility(View.VISIBLE);
								PictureHelper.showPictureWithSquare(img_messageimages_1, arr_images[0]);
								PictureHelper.showPictureWithSquare(img_messageimages_2, arr_images[1]);
								PictureHelper.showPictureWithSquare(img_messageimages_3, arr_images[2]);
								PictureHelper.showPictureWithSquare(img_messageimages_4, arr_images[3]);
								img_messageimages_5.setVisibility(View.INVISIBLE);
								img_messageimages_6.setVisibility(View.INVISIBLE);
							} else if (arr.length() == 5) {
								ll_messageimages_2.setVisibility(View.VISIBLE);
								PictureHelper.showPictureWithSquare(img_messageimages_1, arr_images[0]);
								PictureHelper.showPictureWithSquare(img_messageimages_2, arr_images[1]);
								PictureHelper.showPictureWithSquare(img_messageimages_3, arr_images[2]);
								PictureHelper.showPictureWithSquare(img_messageimages_4, arr_images[3]);
								PictureHelper.showPictureWithSquare(img_messageimages_5, arr_images[4]);
								img_messageimages_6.setVisibility(View.INVISIBLE);
							} else if (arr.length() == 6) {
								ll_messageimages_2.setVisibility(View.VISIBLE);
								PictureHelper.showPictureWithSquare(img_messageimages_1, arr_images[0]);
								PictureHelper.showPictureWithSquare(img_messageimages_2, arr_images[1]);
								PictureHelper.showPictureWithSquare(img_messageimages_3, arr_images[2]);
								PictureHelper.showPictureWithSquare(img_messageimages_4, arr_images[3]);
								PictureHelper.showPictureWithSquare(img_messageimages_5, arr_images[4]);
								PictureHelper.showPictureWithSquare(img_messageimages_6, arr_images[5]);
							}

							// Each slot opens the full-screen viewer with all picture URLs, plus
							// its own URL as the starting image.
							img_messageimages_1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mContext, ShowNetWorkImageActivity.class);
									intent.putExtra("urls", arr_images);
									intent.putExtra("nowImage", arr_images[0]);
									startActivity(intent);
								}
							});

							img_messageimages_2.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mContext, ShowNetWorkImageActivity.class);
									intent.putExtra("urls", arr_images);
									intent.putExtra("nowImage", arr_images[1]);
									startActivity(intent);
								}
							});

							img_messageimages_3.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mContext, ShowNetWorkImageActivity.class);
									intent.putExtra("urls", arr_images);
									intent.putExtra("nowImage", arr_images[2]);
									startActivity(intent);
								}
							});

							img_messageimages_4.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mContext, ShowNetWorkImageActivity.class);
									intent.putExtra("urls", arr_images);
									intent.putExtra("nowImage", arr_images[3]);
									startActivity(intent);
								}
							});

							img_messageimages_5.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mContext, ShowNetWorkImageActivity.class);
									intent.putExtra("urls", arr_images);
									intent.putExtra("nowImage", arr_images[4]);
									startActivity(intent);
								}
							});

							img_messageimages_6.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mContext, ShowNetWorkImageActivity.class);
									intent.putExtra("urls", arr_images);
									intent.putExtra("nowImage", arr_images[5]);
									startActivity(intent);
								}
							});
						}
					}

					// Audio clips follow the same slot layout as the pictures, but each branch
					// attaches listeners only to the slots it fills. A click reads the clip URL
					// from the JSON array at click time and plays it in a non-cancelable network
					// player dialog; a failing read is only logged.
					if (jsonobject.has("audios") && !jsonobject.isNull("audios")) {// 语音
						final JSONArray arr = jsonobject.getJSONArray("audios");
						LinearLayout radio_1 = (LinearLayout) findViewById(R.id.radio_1);
						LinearLayout radio_2 = (LinearLayout) findViewById(R.id.radio_2);
						LinearLayout radio_3 = (LinearLayout) findViewById(R.id.radio_3);
						LinearLayout radio_4 = (LinearLayout) findViewById(R.id.radio_4);
						LinearLayout radio_5 = (LinearLayout) findViewById(R.id.radio_5);
						LinearLayout radio_6 = (LinearLayout) findViewById(R.id.radio_6);

						// Example: 2 clips make slot 3 invisible and give slots 1 and 2 listeners
						// for entries 0 and 1. More than six clips show the first row but set no
						// listeners.
						if (arr.length() > 0) {
							ll_radios_1.setVisibility(View.VISIBLE);
							if (arr.length() == 1) {
								radio_2.setVisibility(View.INVISIBLE);
								radio_3.setVisibility(View.INVISIBLE);
								radio_1.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(0);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							} else if (arr.length() == 2) {
								radio_3.setVisibility(View.INVISIBLE);

								radio_1.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(0);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});

								radio_2.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(1);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							} else if (arr.length() == 3) {

								radio_1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(0);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});

								radio_2.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(1);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								radio_3.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(2);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

							} else if (arr.length() == 4) {
								ll_radios_2.setVisibility(View.VISIBLE);
								radio_5.setVisibility(View.INVISIBLE);
								radio_6.setVisibility(View.INVISIBLE);

								radio_1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(0);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});

								radio_2.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(1);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								radio_3.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(2);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								radio_4.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(3);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

							} else if (arr.length() == 5) {
								ll_radios_2.setVisibility(View.VISIBLE);
								radio_6.setVisibility(View.INVISIBLE);

								radio_1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(0);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});

								radio_2.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(1);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								radio_3.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(2);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								radio_4.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(3);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								radio_5.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(4);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

							} else if (arr.length() == 6) {
								ll_radios_2.setVisibility(View.VISIBLE);

								radio_1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(0);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});

								radio_2.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(1);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								radio_3.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(2);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								radio_4.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(3);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								radio_5.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(4);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								radio_6.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String audioPath;
										try {
											audioPath = arr.getString(5);
											NetworkAudioPlayerDialog dialog = new NetworkAudioPlayerDialog(
													mContext, audioPath);
											dialog.setCancelable(false);
											dialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

							}

						}
					}
				} catch (Exception e) {
					showErrortoast();
					e.printStackTrace();
				}
			}
		};
	}

	// 返回留言数据
	private void initReplyMessagedata(final int page) {
		// Posts the reply-list request for a 1-based page. The argument only feeds the request
		// body; the response listener and pull-down handler read the page field, and every caller
		// passes that field.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/customer/replyInfo").toString();
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, sbf.toString(), getReplyMessageParams(page),
				ReplyMessageResponseListener(), errorListener());
		executeRequest(request);
	}

	/**
	 * pageIndex is sent as a string; the page * 10 checks in the listener assume pages of 10.
	 */
	private JSONObject getReplyMessageParams(int page) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			jsonObject.put("customerId", getIntent().getStringExtra("customerId"));
			jsonObject.put("consultingType", getIntent().getStringExtra("consultingType"));
			jsonObject.put("pageIndex", String.valueOf(page));
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Handles each reply-list response. With result 0 and isFirst set, it builds the list from the
	 * "list" array and a new adapter scrolled to the last row. With result 0 later on, it reads
	 * "legalList", reverses it and puts it in front of the rows already shown. Result 1 only
	 * updates the pull-down mode, and result 2 swaps the list for the no-messages text.
	 */
	private Response.Listener<JSONObject> ReplyMessageResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					mListView.onRefreshComplete();// 数据加载完成
					// Pull-down is re-enabled on every response and then disabled again below when
					// no earlier page remains.
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置为在头部可以下拉刷新
					dismissdialog();
					if (jsonobject.getInt("result") == 0) {
						if (isFirst) {
							mListView.setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.tx_message)).setVisibility(View.GONE);
							totalnum = Integer.parseInt(jsonobject.get("totalNumber").toString()); // 得到记录总数
							// Example: totalNumber 25 at page 2 gives 25 > 20, so pulling stays
							// on; at page 3, 25 <= 30 turns it off.
							if (totalnum <= page * 10) {
								mListView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
							final JSONArray jsonarr = jsonobject.getJSONArray("list");
							// Each JSON row becomes a map from its keys to string values, with
							// JSON null becoming an empty string.
							for (int i = 0; i < jsonarr.length(); i++) {
								String value = "";
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject jsonObj = jsonarr.getJSONObject(i);
								@SuppressWarnings("unchecked")
								Iterator<String> it = jsonObj.keys();
								while (it.hasNext()) {
									String key = it.next();
									if (jsonObj.isNull(key)) {
										value = "";
									} else {
										value = jsonObj.getString(key);
									}
									map.put(key, value);
								}
								list.add(map);
							}
							// Reversing puts the row the server sent first at the bottom of the
							// list, and showTheLastItem scrolls there.
							Collections.reverse(list);
							// The adapter of the previous load is replaced, so its player is released.
							if (myadapter != null) {
								myadapter.release();
							}
							myadapter = new ServiceMessageDetailAdapter(mContext, list);
							mListView.setAdapter(myadapter);
							mListView.showTheLastItem(myadapter.getCount() - 1);

							// The listener reads the page field, so each pull asks for the page
							// after the newest one fetched. It does so only while the total
							// exceeds page * 10; otherwise the pull does nothing.
							mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
								@Override
								public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
									if (totalnum > page * 10) {
										page = page + 1;
										initReplyMessagedata(page);
									}
								}

								@Override
								public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
								}
							});
							// Cleared only after the adapter exists, because the prepend path
							// calls setlist on it.
							isFirst = false;
						} else {
							List<Map<String, Object>> list_cache = new ArrayList<Map<String, Object>>();
							mListView.setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.tx_message)).setVisibility(View.GONE);
							totalnum = Integer.parseInt(jsonobject.get("totalNumber").toString()); // 得到记录总数
							if (totalnum <= page * 10) {
								mListView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
							// Later pages are read from "legalList" rather than "list".
							final JSONArray jsonarr = jsonobject.getJSONArray("legalList");
							for (int i = 0; i < jsonarr.length(); i++) {
								String value = "";
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject jsonObj = jsonarr.getJSONObject(i);
								@SuppressWarnings("unchecked")
								Iterator<String> it = jsonObj.keys();
								while (it.hasNext()) {
									String key = it.next();
									if (jsonObj.isNull(key)) {
										value = "";
									} else {
										value = jsonObj.getString(key);
									}
									map.put(key, value);
								}
								list_cache.add(map);
							}
							// Example: shown rows [c, d] and a page [b, a] become [a, b, c, d], so
							// older replies appear above newer ones.
							Collections.reverse(list_cache);
							list_cache.addAll(list);
							list = list_cache;
							// The adapter is handed the new list because the list field now points
							// to a different object.
							myadapter.setlist(list_cache);
							myadapter.notifyDataSetChanged();

							mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
								@Override
								public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
									if (totalnum > page * 10) {
										page = page + 1;
										initReplyMessagedata(page);
									}
								}

								@Override
								public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
								}
							});
						}
					} else {
						// Result 1 leaves the rows as they are and only turns off pull-down if no
						// page remains.
						if (1 == jsonobject.getInt("result")) {
							if (totalnum <= page * 10) {
								mListView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
						} else if (2 == jsonobject.getInt("result")) {// 无数据
							((TextView) findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
							// Result 2 means there are no replies, so the empty-state text takes
							// the list's place.
							mListView.setVisibility(View.GONE);
							if (totalnum <= page * 10) {
								mListView.setMode(PullToRefreshBase.Mode.DISABLED);
							}

						}
					}
				} catch (Exception e) {
					// Any failure while reading the response, including a missing key, shows the
					// network toast. Rows added to list before the failure stay there.
					Toast.makeText(mContext, "ServiceMessageDetailActivity 网络不给力，请稍后再试！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		case R.id.img_message_camera:
			tokephote();
			break;
		case R.id.img_message_audio:
			showSoundRecordDialog();
			break;
		case R.id.btn_message_commit:
			// filterAlphabet drops every character outside the allowed set, so an unchanged string
			// means the text holds only allowed characters. Emoji and other symbols change it and
			// get the warning toast. The empty check comes afterwards, so an empty box passes the
			// filter and then gets the prompt to type something.
			if (filterAlphabet(et_message.getText().toString()).equals(et_message.getText().toString())) {
				if (et_message.getText().toString() == null || et_message.getText().toString().equals("")) {
					Toast.makeText(mContext, "请输入内容后提交", Toast.LENGTH_SHORT).show();
				} else {
					// 回复文本内容
					reply(et_message.getText().toString(), 0);
				}
			} else {
				Toast.makeText(mContext, "不能输入表情和特殊符号，请检查内容后提交", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the photo request is handled, and only when the picker returned an imageId extra;
		// that id is sent as a reply of type 1. resultCode is not checked, so the extra alone
		// decides.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_PHOTO && data != null) {
			String imageid = data.getStringExtra("imageId");
			if (imageid != null) {
				reply(imageid, 1);
			}
		}
	}

	public void tokephote() {
		// Opens the photo picker; the image id comes back through onActivityResult.
		Intent takePictureIntent = new Intent(mContext, PhotoSingleActivity.class);
		startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
	}

	public static String filterAlphabet(String alph) {
		return alph.replaceAll("[^(a-zA-Z0-9\\u4e00-\\u9fa5\\.,\u3002\uff0c\uff01!\u2026\u2026 + - * / ? \uff1f @ # \uff03 $ \uff04 % \uff05  & \ufe62 = \u300a \u300b \u3008 \u3009 \ufe5b \ufe5c \ufe6b \ufe56 \ufe60 \uff08 \uff09 ( ) \\ )]",
				"");
	}

	/**
	 * 显示录音提示
	 */
	private void showSoundRecordDialog() {
		// First asks for consent with a yes/no dialog; only yes starts recording.
		builder_showtips_record = new AlertDialog.Builder(mContext);
		builder_showtips_record.setTitle(getString(R.string.recording_sound));
		builder_showtips_record.setMessage(getString(R.string.record_sound_tips));
		builder_showtips_record.setPositiveButton(R.string.str_yes, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes opens a non-cancelable recording dialog. Recording can then end only through
				// its two buttons, the 60-second limit or onDestroy.
				dialog.dismiss();
				layout = inflater.inflate(R.layout.audio_record_layout, null);
				builder_audio_recording = new AlertDialog.Builder(mContext);
				builder_audio_recording.setView(layout);
				builder_audio_recording.setCancelable(false);
				builder_audio_recording.setPositiveButton(getString(R.string.record_ok),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Record-ok uploads (message 1) and cancel discards (message 2);
								// both stop the timer and close the dialog.
								stopRecord(1);
								timer.cancel();
								dialog_audio_recording.dismiss();
							}
						});
				builder_audio_recording.setNegativeButton(getString(R.string.record_cancle),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								stopRecord(2);
								timer.cancel();
								dialog_audio_recording.dismiss();
							}
						});
				dialog_audio_recording = builder_audio_recording.show();
				final NumberProgressBar bnp = (NumberProgressBar) layout.findViewById(R.id.numberbar_record);
				// The bar counts seconds up to the same 60 at which the timer stops.
				bnp.setMax(60);
				counter = 0;
				timer = new Timer();
				// The first tick comes after one second, then one per second, and each tick hops
				// to the UI thread to touch the bar and counter. Example: the 60th tick, about 60
				// s after start, stops the recording with upload.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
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

				// The recorder is set up after the timer is scheduled. The handler and onDestroy
				// rely on util and NewAudioName being set here.
				util = new MediaRecorderUtil();
				util.initRecorder();
				NewAudioName = util.getAppRecoderPath();
			}
		});
		builder_showtips_record.setNegativeButton(R.string.str_no, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder_showtips_record.show();
	}

	/**
	 * 通知handler停止录音：1为上传录音，2为取消并删除录音
	 */
	private void stopRecord(int process) {
		// Sends the code to the handler rather than acting directly, so timer ticks and button
		// clicks both stop the recorder through the same main-thread path.
		Message msg = new Message();
		msg.what = process;
		handler.sendMessage(msg);
	}

	/**
	 * Created during field initialization on the main thread, so its messages are handled on the
	 * main looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Message 1 stops the recorder and uploads the file if the recorder wrote one.
			// audioPath, startUploadAudio, getUploadProcessdialog and getmAudioId come from the
			// base activity. The reply of type 2 is sent only when the upload dialog closes with
			// an audio id set, and the local file is deleted only then.
			if (msg.what == 1) {
				util.stopRecorder();
				final File file = new File(NewAudioName);
				if (file.exists()) {
					audioPath = NewAudioName;// 保存录音路径
					startUploadAudio();
					getUploadProcessdialog().setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							if (getmAudioId() != null) {
								reply(getmAudioId(), 2);
								file.delete();// 删除录音文件
							}
						}
					});
				}

			} else if (msg.what == 2) {
				// Message 2 stops the recorder and deletes its file, so a discarded recording
				// leaves nothing behind.
				util.stopRecorder();
				File file = new File(NewAudioName);
				if (file.exists()) {
					file.delete();
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Stops the timer, releases the adapter's player and stops any recorder this screen
		// created, deleting its file. util stays set after a recording ends, so the file of a
		// finished recording is also deleted here if it still exists.
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		if (myadapter != null) {
			myadapter.release();
		}
		if(util != null){
			util.stopRecorder();
			File file = new File(NewAudioName);
			if (file.exists()) {
				file.delete();
			}
		}

	}
}
