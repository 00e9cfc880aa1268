/*
 * Shows one repair order's details. onCreate binds the views and their handlers, then initData
 * posts the order's formCode to the server's detail endpoint. The response listener copies each
 * present, non-empty field into text views and string fields, and turns the numeric serviceStatus
 * into a coloured label. It then fills img_list, which the inner MyAdapter shows as a picture
 * list, and radio_list, which the voice dialog shows. The top-right button dials the stored
 * contactPhone, and the voice adapter's players are released when the dialog is reopened and when
 * the activity is destroyed.
 */
package com.beltario.user.repairservice.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.propertyservices.adapter.VoiceAdapterAdapter;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ScrollViewIncludeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报修服务详情
 */
public class RepairServiceDetailActivity extends UserVolleyBaseActivity {
	TextView  timepick, et_name, et_phone,  tv_orderStadios, tv_creatTime,tv_orderNumber, et_tsjy;
	ImageView img_back, img_phone, img_camera, img_record;
	MyAdapter ImgAdapter;
	ScrollView ll_view;
	private LinearLayout ll_radio;

	ScrollViewIncludeListView  gv;
	/**
	 * Picture URLs in server order. MyAdapter and the item click handler both read this same list.
	 */
	List<String> img_list = new ArrayList<String>();
	List<String> imgIdList = new ArrayList<String>();
	/**
	 * Audio entries from "audioList". The same list object goes to VoiceAdapterAdapter, so
	 * removals made by deleteRadioHandler show up in the dialog.
	 */
	List<String> radio_list = new ArrayList<String>();
	List<String> radioIdList = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
	List<Map<String, String>> mlist_rd = new ArrayList<Map<String, String>>();
	Button btn_review;
	/**
	 * These start empty and are only overwritten with non-empty server values, so an empty string
	 * means the server sent nothing.
	 */
	String costName="",content="", servicPhone="", kefuPhone="", contactName="", needFinishedTime="";
	private VoiceAdapterAdapter voiceAdapter;
	Tools Tools;
	
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repairservice_detail);
		// initView must run first because the response listener writes into the views and
		// ImgAdapter that it assigns.
		initView();
		
	
		initData();

		
		
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.tv_top_location);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});

		img_phone = (ImageView) findViewById(R.id.img_top_right);
		img_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (kefuPhone==null||"".equals(kefuPhone)) {
					Toast.makeText(mContext, "暂无服务电话", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call. If the dialer cannot be started, the catch below reports
						// it with a toast.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+kefuPhone));
						enterAtivityNotFinish(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "该设备不支持通话功能", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});

		timepick=(TextView) findViewById(R.id.time);
		et_phone = (TextView) findViewById(R.id.et_phone);
		et_name = (TextView) findViewById(R.id.et_name);
		tv_creatTime = (TextView) findViewById(R.id.creat_time);
		tv_orderNumber = (TextView) findViewById(R.id.order_number);
		tv_orderStadios = (TextView) findViewById(R.id.order_statios);
		et_tsjy = (TextView) findViewById(R.id.et_tsjy);
		
		gv = (ScrollViewIncludeListView) findViewById(R.id.gv_img);
		
		ll_radio = (LinearLayout) findViewById(R.id.ll_radio);

		// The adapter reads img_list directly, so the list stays empty until the response adds
		// pictures.
		ImgAdapter = new MyAdapter(mContext); // 适配器对象
		gv.setAdapter(ImgAdapter); // 设置图片列表的适配器
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent it = new Intent(mContext, ShowNetWorkImageActivity.class);
				// Every URL is passed so the viewer can page through all of them. For example,
				// tapping the third of three pictures sends all three URLs, with nowImage set to
				// img_list.get(2).
				String[] strings = new String[img_list.size()];
				int j = img_list.size();
				for (int i = 0; i < j; i++) {
					strings[i] = img_list.get(i);
				}
				it.putExtra("urls", strings);
				it.putExtra("nowImage", img_list.get(arg2));
				startActivity(it);
			}
		});
		
		
	}
	
	public void showPropertyDialog() {
		// A new dialog and adapter are built on each call, over the current radio_list.
		AlertDialog.Builder radioBuilder = new AlertDialog.Builder(mContext);
		View popview = LayoutInflater.from(mContext).inflate(R.layout.layout_voice, null);
		ListView listView = (ListView) popview.findViewById(R.id.voice_listView);
		// The adapter of an earlier opening is replaced, so its players are released first.
		if (voiceAdapter != null) {
			voiceAdapter.release();
		}
		voiceAdapter = new VoiceAdapterAdapter(mContext, radio_list, deleteRadioHandler);
		voiceAdapter.setDelete(false);
		listView.setAdapter(voiceAdapter);
		
		
		RelativeLayout add_voice_rl = (RelativeLayout) popview.findViewById(R.id.add_voice_rl);
		// The add-voice row is hidden, so the dialog only lists existing audio.
		add_voice_rl.setVisibility(View.GONE);

		radioBuilder.setView(popview);
		dialog = radioBuilder.create();
		// Tapping outside the dialog dismisses it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		
	}
	
	/**
	 * msg.what carries the position to remove. For example, with two entries, what=2 removes
	 * nothing but still refreshes the list. The no-argument Handler binds to the looper of the
	 * thread that creates the activity.
	 */
	Handler deleteRadioHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int radioPosition = msg.what;
			if (radioPosition < radio_list.size()) {
				radio_list.remove(radioPosition);
			}
			voiceAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// voiceAdapter is set only once the voice dialog has been opened.
		if (voiceAdapter != null) {
			voiceAdapter.release();
		}
	}



	/*
	 * 调用接口查询报修服务详情
	 */
	public void initData() {

		// The URL is built as server URL, then ":", then port, then the detail path.
		String url = new StringBuffer().append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort()).append("/mobileInterface/service/special/detailedInfo").toString();
		// POST with the body from getRepairServiceDetai. Failures go to the errorListener supplied
		// by the base activity.
		executeRequest(new JsonObjectRequest(Request.Method.POST, url, getRepairServiceDetai(), RepairServiceDetailListener(), errorListener()));
	}

	/*
	 * 当接口返回数据处理
	 */
	private Response.Listener<JSONObject> RepairServiceDetailListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				Log.i("1111111999", "" + jsonobject);
				try {
					// Only result "0" updates the screen. A missing "result" throws and is caught
					// below, leaving every view unchanged.
					if ("0".equals(jsonobject.getString("result"))) {

						// Each field below is applied only when present and non-empty, so a blank
						// value keeps the view's earlier text.
						if (jsonobject.has("costName") 
								&& jsonobject.getString("costName").length() > 0) {
							costName = jsonobject.getString("costName");
						}

						if (jsonobject.has("serviceContent") 
								&& jsonobject.getString("serviceContent").length()>0) {
							content = jsonobject.getString("serviceContent");
							et_tsjy.setText(content);
						}

						if (jsonobject.has("linkPhone") 
								&& jsonobject.getString("linkPhone").length() > 0) {
							servicPhone = jsonobject.getString("linkPhone");
							et_phone.setText(servicPhone);
						}

						if (jsonobject.has("needFinishedTime") 
								&& jsonobject.getString("needFinishedTime").length() > 0) {
							needFinishedTime = jsonobject.getString("needFinishedTime");
							timepick.setText(needFinishedTime);
						}
						
						if (jsonobject.has("contactPhone") 
								&& jsonobject.getString("contactPhone").length() >0) {
							kefuPhone = jsonobject.getString("contactPhone");
						}
						
						if (jsonobject.has("contactName")&&jsonobject.getString("contactName").length()>0) {
							contactName = jsonobject.getString("contactName");
							et_name.setText(contactName);
						}

						if (jsonobject.has("formCode") && jsonobject.getString("formCode").length() > 0) {
							tv_orderNumber.setText(jsonobject.getString("formCode"));
						}

						if (jsonobject.has("serviceStatus") && jsonobject.getString("serviceStatus").length()>0) {
							// The raw status is shown first and replaced only for known codes. An
							// unmapped code such as "5" stays as the raw text with the default
							// colour. Codes 2, 3 and 4 all give the same label and colour.
							tv_orderStadios.setText(jsonobject.getString("serviceStatus"));
							
							
							if ("0".equals(jsonobject.getString("serviceStatus").toString())) {// 未处理
								tv_orderStadios.setText("未处理");
								tv_orderStadios.setTextColor(getResources().getColor(R.color.color_f78071));
							} 
							else if ("1".equals(jsonobject.getString("serviceStatus").toString())) {// 处理中
								tv_orderStadios.setText("处理中");
								tv_orderStadios.setTextColor(getResources().getColor(R.color.color_fca764));
							} 
							else if ("2".equals(jsonobject.getString("serviceStatus").toString())) {// 已处理
								tv_orderStadios.setText("已处理");
								tv_orderStadios.setTextColor(getResources().getColor(R.color.color_1d80f3));
							} 
							else if ("3".equals(jsonobject.getString("serviceStatus").toString())) {// 已处理
								tv_orderStadios.setText("已处理");
								tv_orderStadios.setTextColor(getResources().getColor(R.color.color_1d80f3));
							} 
							else if ("4".equals(jsonobject.getString("serviceStatus").toString())) {// 已处理
								tv_orderStadios.setText("已处理");
								tv_orderStadios.setTextColor(getResources().getColor(R.color.color_1d80f3));
							} else if ("6".equals(jsonobject.getString("serviceStatus").toString())) {// 已取消
								tv_orderStadios.setText("已取消");
								tv_orderStadios.setTextColor(getResources().getColor(R.color.color_8fd16e));
							}
							
							
						}

						if (jsonobject.has("receiveTime") && jsonobject.getString("receiveTime").length() > 0) {
							tv_creatTime.setText(jsonobject.getString("receiveTime"));
						}

						// If "pictures" is missing, getJSONArray throws and the catch skips the
						// audio handling and the visibility of ll_radio. The adapter is notified
						// after each added URL.
						JSONArray jsonarr = jsonobject.getJSONArray("pictures");
						for (int i = 0; i < jsonarr.length(); i++) {
							img_list.add(jsonarr.getString(i));
							ImgAdapter.notifyDataSetChanged();
						}
						
						/* 语音处理 */
						JSONArray jsonarr2 = jsonobject.getJSONArray("audioList");
						for (int i = 0; i < jsonarr2.length(); i++) {
							radio_list.add(jsonarr2.getString(i));
						}
						
						
						// The voice row is shown and made clickable only when at least one audio
						// entry arrived.
						if (radio_list.size() > 0) {
							ll_radio.setVisibility(View.VISIBLE);
							ll_radio.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
										showPropertyDialog();
								}
							});
							
						} else{
							ll_radio.setVisibility(View.GONE);
						}
						

					}
				} catch (Exception e) {
					// Errors are only printed. Fields set before the failing step keep their new
					// values.
					e.printStackTrace();
				}

			}
		};
	}
	
	/**
	 * Builds the request body {"formCode": value from the launching intent}. If building it
	 * throws, null is returned and the request is sent with no body.
	 */
	public JSONObject getRepairServiceDetai() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("formCode", getIntent().getStringExtra("formCode"));
			Log.i("22222", ""+jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}


	/**
	 * Picture list adapter that reads the outer img_list directly. Item ids are simply positions.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 加载器

		public MyAdapter(Context context) {
			// The inflater is built from the activity's mContext, not from the context parameter.
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return img_list.size();
		}

		@Override
		public Object getItem(int position) {
			return img_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for every position, and convertView is ignored.
			convertView = inflater.inflate(R.layout.item_imgview, null);

			ImageView img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout);// 添加和遮罩层
			LinearLayout ll_picparent = (LinearLayout) convertView.findViewById(R.id.ll_picparent);
			ImageView imgDelete = (ImageView) convertView.findViewById(R.id.img_delete);
			// The parent layout is hidden and the picture made visible, so rows show only the
			// image and no delete control.
			ll_picparent.setVisibility(View.GONE);
			img_pic.setVisibility(View.VISIBLE);

			if (img_list.size() >= 1 ) {
				// The URL is handed to PictureHelper, which shows it in the square image view.
				PictureHelper.showPictureWithSquare(img_pic, img_list.get(position));
			}

			return convertView;
		}

	}

}
