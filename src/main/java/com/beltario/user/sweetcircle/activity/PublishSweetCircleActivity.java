/*
 * Lets the user compose a post with text, up to nine picked images, a category and a
 * location-shown flag, then POSTs it to the server. onCreate first requests the category list,
 * whose listener fills classList and preselects the first entry, and then initView wires up the
 * views. Images come back from PhotoMultipleActivity through onActivityResult into two parallel
 * lists: img_list holds thumbnails shown by MyAdapter and imgIdList holds the ids sent by putdata.
 * The shared dialog field holds whichever dialog is open, MyDialog for an image or the category
 * picker, and their listeners dismiss it through that field.
 */
package com.beltario.user.sweetcircle.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.PhotoMultipleActivity;
import com.beltario.user.application.VicinityApplication;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 甜蜜圈 分享页面
 * 
 */
public class PublishSweetCircleActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	LinearLayout parent;
	ImageView back;
	GridView gv;
	String roomFace = "";
	/**
	 * Local paths of picked thumbnails; index i here matches index i in imgIdList, which deletion
	 * in MyDialog relies on.
	 */
	List<String> img_list = new ArrayList<String>();
	List<String> imgIdList = new ArrayList<String>();
	ImageView tanchu_down;
	/**
	 * 1 while the image panel ll_img and tanchu_down are visible, 0 while hidden; the camera icon
	 * toggles it and tapping the text field resets it to 0.
	 */
	int isshow = 0;
	ImageView img_back;
	Dialog dialog;
	TextView tv_location;
	ImageView img_showlacation;
	EditText edt;
	VicinityApplication va;
	LinearLayout ll_img;
	/**
	 * Sent as isShow; it starts at 1, and each tap on img_showlacation flips it between 1 and 0
	 * and swaps the icon.
	 */
	int isShowLoCation = 1;
	ImageView img_tackphoto;
	MyAdapter ImgAdapter;
	LinearLayout ll_classify;
	TextView classify;
	/**
	 * Id of the chosen category, sent as labelId; it is set to the first entry when categories
	 * load, so it stays empty if they never arrive.
	 */
	String classifyId = "";
	Context mContext;
	public static final int REQUEST_ADD_PHOTO = 1;// 拍摄
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishsweetcircle);
		mContext = PublishSweetCircleActivity.this;
		initClassifyData();
		initView();
	}

	private void initView() {
		ImgAdapter = new MyAdapter();
		tv_location = (TextView) findViewById(R.id.tv_location);
		va = (VicinityApplication) getApplication();
		ll_classify = (LinearLayout) findViewById(R.id.ll_classify);
		ll_classify.setOnClickListener(this);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		classify = (TextView) findViewById(R.id.classify);
		gv = (GridView) findViewById(R.id.gv_img);
		parent = (LinearLayout) findViewById(R.id.ll_parent);

		img_showlacation = (ImageView) findViewById(R.id.img_showlacation);
		if (null != va) {
			// The location text is the app's city unless that is null or the literal string
			// "null", in which case a failure message is shown instead.
			if (null != va.getCity() && !va.getCity().equals("null")) {
				tv_location.setText(va.getCity());
				img_showlacation.setOnClickListener(PublishSweetCircleActivity.this);
			} else {
				img_showlacation.setOnClickListener(null);
				tv_location.setText(getResources().getString(R.string.fail_getlocation));
			}
			va.getut();
		}
		edt = (EditText) findViewById(R.id.edt);
		edt.setOnClickListener(PublishSweetCircleActivity.this);
		img_tackphoto = (ImageView) findViewById(R.id.img_tackphoto);
		tanchu_down = (ImageView) findViewById(R.id.tanchu_down);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_showlacation.setOnClickListener(PublishSweetCircleActivity.this);
		img_tackphoto.setOnClickListener(PublishSweetCircleActivity.this);
		img_back.setOnClickListener(this);
		TextView publish = (TextView) findViewById(R.id.btn_publish);
		publish.setOnClickListener(this);
		gv.setAdapter(ImgAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembers which tile was tapped so MyDialog knows which image to view or delete.
				index2 = position;
				int imgsize = ImgAdapter.getCount();
				// The last tile is the add tile only while fewer than nine images are picked; e.g.
				// with 3 images the count is 4, so tapping position 3 opens the picker and
				// positions 0 to 2 open the image dialog.
				if (img_list.size() < 9 && position <= 8 && (position + 1) == imgsize) {
					tokephote();
				} else {
					dialog = new MyDialog(mContext, R.style.SelectDialog);
					dialog.show();
				}
			}
		});
	}

	int index2 = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_publish:
			// Publishing needs non-blank text or at least one uploaded image id.
			if (edt.getText().toString().trim().length() > 0 || imgIdList.size() > 0) {
				initPublishData();
			} else {
				ToastUtils.showToast(mContext, "请输入文字内容或者添加图片");
			}
			break;
		case R.id.edt:
			if (isshow == 1) {
				ll_img.setVisibility(View.GONE);
				tanchu_down.setVisibility(View.GONE);
				isshow = 0;
			}
			break;
		case R.id.img_tackphoto:
			if (isshow == 0) {
				ll_img.setVisibility(View.VISIBLE);
				tanchu_down.setVisibility(View.VISIBLE);
				isshow = 1;
			} else {
				ll_img.setVisibility(View.GONE);
				tanchu_down.setVisibility(View.GONE);
				isshow = 0;
			}
			break;
		case R.id.ll_classify:
			showClassifyDialog();
			break;
		case R.id.img_showlacation:
			if (isShowLoCation == 1) {
				isShowLoCation = 0;
				img_showlacation.setImageResource(R.drawable.yes_blue);
			} else {
				isShowLoCation = 1;
				img_showlacation.setImageResource(R.drawable.yes);
			}
			Log.i("111111", isShowLoCation + "");
			break;
		}
	}

	public void tokephote() {
		Intent takePictureIntent = new Intent(mContext, PhotoMultipleActivity.class);
		// Sends the limit of 9, plus the number of images already picked under both type and size.
		takePictureIntent.putExtra("photonums", 9);
		takePictureIntent.putExtra("type", img_list.size());
		takePictureIntent.putExtra("size", img_list.size());
		startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are read only when data is non-null; both returned lists are appended in order
		// so thumbnails and ids stay aligned by index.
		if (requestCode == REQUEST_ADD_PHOTO && null != data) {
			List<String> mSamllPathList = (List<String>) data.getExtras().getSerializable("samllPath");
			Log.i("111111", mSamllPathList + "");
			for (int i = 0; i < mSamllPathList.size(); i++) {
				String url = mSamllPathList.get(i);
				if (url != null) {
					img_list.add(url);
				}
			}
			imgIdList.addAll((List<String>) data.getExtras().getSerializable("imageId"));
			ImgAdapter.notifyDataSetChanged();
		}
		else if (requestCode == 10 && null != data) {
			finish();
		}
	}

	// 自定义item类
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter() {
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Adds one trailing add tile while 1 to 8 images are picked, and returns 2 when there
			// are none so that position 0 can be hidden and position 1 serves as the add tile; at
			// 9 images there is no add tile. E.g. 0 gives 2, 5 gives 6 and 9 gives 9.
			return img_list.size() < 9 && img_list.size() > 0 ? img_list.size() + 1
					: img_list.size() <= 0 ? img_list.size() + 2 : img_list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh item on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.item_imgview, null);
			ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);
			LinearLayout ly = (LinearLayout) view.findViewById(R.id.layout);
			LinearLayout ll_picparent = (LinearLayout) view.findViewById(R.id.ll_picparent);
			int[] wh = AbViewUtil.getDeviceWH(mContext);
			ViewGroup.LayoutParams para2;
			para2 = img_pic.getLayoutParams();
			// Each tile is a square a third of the first getDeviceWH value minus 130dp; e.g.
			// 1080px at density 2.0 gives (1080 - 260) / 3 = 273px.
			para2.height = (wh[0] - Dp2Px(mContext, 130)) / 3;
			para2.width = (wh[0] - Dp2Px(mContext, 130)) / 3;
			img_pic.setLayoutParams(para2);
			if (img_list.size() >= 1) {
				view.setVisibility(View.VISIBLE);
				// Positions that hold an image hide ll_picparent and show the thumbnail; the
				// remaining position keeps the layout as inflated, as the add tile.
				if (position <= img_list.size() - 1) {
					ll_picparent.setVisibility(View.GONE);
					img_pic.setVisibility(View.VISIBLE);
					PictureHelper.showPictureWithSquare(img_pic, img_list.get(position));
				} else if (position == 9) {
					ly.setVisibility(View.GONE);
				}
			} else {
				// With no images, position 0 is hidden and position 1 stands alone as the add
				// tile.
				if (position == 0) {
					view.setVisibility(View.GONE);
					return view;
				} else {
					view.setVisibility(View.VISIBLE);
					return view;
				}
			}
			return view;
		}
	}

	/**
	 * Converts dp to pixels by screen density and truncates; e.g. 130dp at density 1.5 gives
	 * 195px.
	 */
	public int Dp2Px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.0f);
	}

	/**
	 * Options dialog for the tapped image: view all images starting at index2, delete that image,
	 * or cancel.
	 */
	public class MyDialog extends Dialog {
		TextView btn_show;
		TextView btn_delet;
		TextView btn_cancle;

		public MyDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_sugesstion);
			btn_show = ((TextView) findViewById(R.id.show));
			btn_show.setText("查看大图");
			btn_show.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, ShowNetWorkImageActivity.class);
					// Copies every image path into an array and passes the tapped one as the image
					// to open first.
					String[] strings = new String[img_list.size()];
					for (int i = 0, j = img_list.size(); i < j; i++) {
						strings[i] = img_list.get(i);
					}
					it.putExtra("urls", strings);
					it.putExtra("nowImage", img_list.get(index2));
					dialog.dismiss();
					startActivity(it);
				}
			});
			btn_delet = ((TextView) findViewById(R.id.delet));
			btn_delet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Removing the same index from both lists keeps ids aligned with thumbnails
					// for putdata.
					img_list.remove(index2);
					imgIdList.remove(index2);
					ImgAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			btn_delet.setText("删除");
			btn_cancle = ((TextView) findViewById(R.id.cancle));
			btn_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Builds a list dialog over classList; picking a row sets the label text and classifyId and
	 * then dismisses through the shared dialog field, which this method assigns below.
	 */
	public void showClassifyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择帖子类别");
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
		ListView mlistView = (ListView) v.findViewById(R.id.dialoglist);
		mlistView.setAdapter(new CityAdapter(classList));
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				classify.setText(classList.get(position).get("labelName"));
				classifyId = classList.get(position).get("id");
				dialog.dismiss();
			}
		});
		builder.setView(v);
		dialog = builder.create();
		dialog.show();
	}

	List<Map<String, String>> classList = new ArrayList<Map<String, String>>();

	public class CityAdapter extends BaseAdapter {
		List<Map<String, String>> list;

		public CityAdapter(List<Map<String, String>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int id) {
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int id, View arg1, ViewGroup arg2) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
			TextView tv = (TextView) view.findViewById(R.id.listtext);
			tv.setText(list.get(id).get("labelName"));
			return view;
		}

	}

	public void initPublishData() {
		StringBuffer titlePicListb = new StringBuffer();
		titlePicListb.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/publishForumNote");
		Log.i("1111111111", titlePicListb.toString());
		// The body comes from putdata; the response goes to pushdataListener and failures go to
		// the base class errorListener.
		executeRequest(new JsonObjectRequest(Method.POST, titlePicListb.toString(), putdata(), pushdataListener(),
				errorListener()));
	}

	private Response.Listener<JSONObject> pushdataListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					Log.i("1111111", jsonobject + "");
					// Only result "0" counts as success: it logs an analytics event, sets result
					// code 14 with an intent chosen by the type extra ("1" or anything else), and
					// finishes.
					if (jsonobject.has("result")) {
						if (jsonobject.getString("result").equals("0")) {
							MobclickAgent.onEvent(mContext, "addSweetCircle");
							if (getIntent().getStringExtra("type").equals("1")) {
								Intent it = new Intent(PublishSweetCircleActivity.this,
										NewSweetCircleMainActivity.class);
								setResult(14, it);
							} else {
								Intent it = new Intent(PublishSweetCircleActivity.this, MySweetCircleMainActivity.class);
								setResult(14, it);
							}
							finish();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * Collects the post fields; picList holds one object per uploaded image id, in picking order.
	 * Returns null if building fails.
	 */
	public JSONObjectUtil putdata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("content", edt.getText().toString());
			jsonObject.put("userId", Tools.getValue("userId"));
			jsonObject.put("isShow", isShowLoCation + "");
			jsonObject.put("currentPosition", tv_location.getText().toString());
			jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
			jsonObject.put("labelId", classifyId);
			JSONArray jarr = new JSONArray();
			for (int i = 0; i < imgIdList.size(); i++) {
				JSONObjectUtil job = new JSONObjectUtil();
				job.put("pictrueId", imgIdList.get(i));
				jarr.put(i, job);
			}
			jsonObject.put("picList", jarr);
			Log.i("111111", jsonObject + "");
			return jsonObject;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public void initClassifyData() {
		StringBuffer titlePicListb = new StringBuffer();
		titlePicListb.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/forumNoteType");
		Log.i("1111111111", titlePicListb.toString());
		executeRequest(new JsonObjectRequest(Method.POST, titlePicListb.toString(), Classifydata(),
				ClassifyListener(), errorListener()));
	}

	private Response.Listener<JSONObject> ClassifyListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					Log.i("1111111", jsonobject + "");
					if (jsonobject.has("result")) {
						if (jsonobject.getString("result").equals("0")) {
							// Each category object is copied key by key into a string map, and the
							// first category becomes the default choice. An empty data array
							// throws at get(0), the catch logs it, and no default is set.
							JSONArray jarr = jsonobject.getJSONArray("data");
							for (int i = 0; i < jarr.length(); i++) {
								JSONObject job = jarr.getJSONObject(i);
								Iterator<String> it = job.keys();
								Map<String, String> map = new HashMap<String, String>();
								while (it.hasNext()) {
									String key = it.next();
									String value = job.getString(key);
									map.put(key, value);
								}
								classList.add(map);
							}
							classify.setText(classList.get(0).get("labelName"));
							classifyId = classList.get(0).get("id");
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	public JSONObjectUtil Classifydata() {
		// The category request sends an empty JSON object.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			Log.i("111111", jsonObject + "");
			return jsonObject;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
