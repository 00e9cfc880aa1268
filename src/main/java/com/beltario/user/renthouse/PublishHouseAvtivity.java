/*
 * Collects a rental listing on one form, checks it, and passes every value to
 * PublishPreviewActivity for preview before anything is published. InitView binds the views and
 * sends two Volley requests: one fills PList with top-level districts and the other fills
 * houseTypeList for the house-type dialog. Tapping the area field opens a chain of dialogs.
 * Picking a province, and then a city, queries the same district endpoint for the next level
 * before that level's list appears. Photos come back from PhotoMultipleActivity as a path list and
 * an id list that must stay index-aligned, because deleting a photo removes the same index from
 * both. The shared dialog and mlistView fields hold the most recently built dialog, and the item
 * handlers dismiss that one.
 */
package com.beltario.user.renthouse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.beltario.user.view.ScrollViewIncludeListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布租房信息
 */
public class PublishHouseAvtivity extends UserVolleyBaseActivity implements View.OnClickListener {

	Context mContext;
	ImageView back;
	ImageView img_back;
	/**
	 * Lists the mItems strings, one list_item row per entry.
	 */
	MyAdapter2 sexAdapter;
	Button btn_send;
	EditText tv_title, tv_detail_location, tv_contacts_name,
			tv_contacts_phone, num1, num2, num3, tv_floor, tv_describe,
			tv_rent_price, tv_space;
	TextView tv_area, tv_orientations, danwei, tv_house_type;
	/**
	 * Sent as the rentType extra. The radio-group listener switches it to "0" (price unit per
	 * month) or "1" (price unit per square metre).
	 */
	String rentType = "0";// 租金类型 默认为整租
	RadioGroup rg1;
	RadioButton tv_type, tv_type2;
	/**
	 * Request code that onActivityResult uses to tell photo results apart from the preview result,
	 * which comes back with code 10.
	 */
	public static final int REQUEST_ADD_PHOTO = 1;

	ScrollViewIncludeListView gv;
	MyAdapter ImgAdapter;
	/**
	 * Position of the last grid cell the user tapped. MyDialog's view and delete actions read it.
	 */
	int index2 = 0;
	/**
	 * Shared by the area, face and house-type dialogs and by MyDialog. Each item handler dismisses
	 * whatever this field holds at the time of the click.
	 */
	Dialog dialog;

	String[] mItems;// 出租方式

	/**
	 * One-based index into the list built in showFaceDialog, so the default "1" matches its first
	 * entry.
	 */
	String roomFace = "1";// 朝向
	/**
	 * Stays "0" while the area text comes from the application's location. Becomes "1" once the
	 * user completes the province-city-district dialog chain.
	 */
	String areaMethod = "0";
	/**
	 * Paths returned by the photo picker, in display order. imgIdList holds their ids at the same
	 * indexes.
	 */
	List<String> img_list = new ArrayList<String>();
	List<String> imgIdList = new ArrayList<String>();// 发布图片返回的id集合
	View view1;
	ListView mlistView;
	/**
	 * provinceId, CityId and AreaId, with their names, are filled by the three area dialogs. city,
	 * province and bdArea come from VicinityApplication.
	 */
	String provinceId = "";// 省份信息
	String provinceName = "";
	String CityId = "";// 城市信息
	String cityName = "";
	String city = "";// 城市信息
	String province = "";
	String bdArea = "";
	String AreaName = "";
	String AreaId = "";
	public int page = 0;
	private int totalnum = 0;
	private boolean isFirst = true;
	private VicinityApplication va;
	private String houseType;
	private long firstMillis = 0;
	/**
	 * Minimum gap in milliseconds that onCreate requires since firstMillis before it calls
	 * InitView.
	 */
	private long timeLong = 600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishhouse);
		mContext = PublishHouseAvtivity.this;

		// On a fresh instance firstMillis is 0, so this gap is the uptime since boot. InitView
		// runs only when that gap exceeds timeLong, and the stored timestamp is updated when it
		// does.
		long secondMillis = SystemClock.uptimeMillis();

		long value = secondMillis - firstMillis;

		if (value > timeLong) {
			firstMillis = secondMillis;

			InitView();
		}
	}

	public void InitView() {

		// The location fields are read here and again below. The second read also decides what the
		// area label shows.
		va = (VicinityApplication) getApplication();
		if (va != null) {
			city = va.getCity();
			province = va.getProvince();
			bdArea = va.getArea();
			va.getut();
		}
		// Starts the province request early so that PList is already filled by the time the user
		// opens the area dialog.
		initProvince();

		ImgAdapter = new MyAdapter();
		back = (ImageView) findViewById(R.id.img_back);
		back.setOnClickListener(this);
		tv_title = (EditText) findViewById(R.id.tv_title);// 标题
		tv_area = (TextView) findViewById(R.id.tv_area);// 地区
		// 判断地区是否获取成功 否则提示获取失败
		if (va != null) {
			// A city that is null or the literal string "null" counts as a failed location. The
			// label then shows the failure text and the location fields keep their first read.
			if (va.getCity() != null && !va.getCity().equals("null")) {
				city = va.getCity();
				province = va.getProvince();
				bdArea = va.getArea();

				tv_area.setText(province + city + bdArea);

			} else {
				tv_area.setText("获取位置信息失败");

			}
			va.getut();
		}
		tv_area.setOnClickListener(this);
		tv_detail_location = (EditText) findViewById(R.id.tv_detail_location);// 详细位置

		rg1 = (RadioGroup) findViewById(R.id.rg_1);// 整租 合租的按钮
		tv_type = (RadioButton) findViewById(R.id.tv_type);// 整租
		// Checked before the listener is registered, so no callback fires yet. This matters
		// because danwei is only looked up further down.
		tv_type.setChecked(true);
		tv_type2 = (RadioButton) findViewById(R.id.tv_type2);// 合租
		rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tv_type:
					danwei.setText("元/月");
					rentType = "0";// 整租
					break;
				case R.id.tv_type2:
					danwei.setText("元/㎡");
					rentType = "1";// 合租
					break;
				}

			}
		});

		num1 = (EditText) findViewById(R.id.num1);// 室
		num2 = (EditText) findViewById(R.id.num2);// 厅
		num3 = (EditText) findViewById(R.id.num3);// 卫
		tv_space = (EditText) findViewById(R.id.tv_space);// 面积
		// Both numeric fields are limited to two decimal places as the user types.
		setPoint(tv_space);
		tv_rent_price = (EditText) findViewById(R.id.tv_rent_price);// 租金价格
		setPoint(tv_rent_price);

		tv_orientations = (TextView) findViewById(R.id.tv_orientations);// 朝向
		tv_orientations.setOnClickListener(this);
		tv_floor = (EditText) findViewById(R.id.tv_floor);// 楼层
		tv_describe = (EditText) findViewById(R.id.tv_describe);// 描述
		tv_contacts_name = (EditText) findViewById(R.id.tv_contacts_name);// 联系人
		tv_contacts_phone = (EditText) findViewById(R.id.tv_contacts_phone);// 联系方式
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		danwei = (TextView) findViewById(R.id.danwei);// 单位

		sexAdapter = new MyAdapter2();

		mItems = getResources().getStringArray(R.array.spinnerRentType);// 出租方式

		gv = (ScrollViewIncludeListView) findViewById(R.id.gv_img);// 图片展示
		gv.setAdapter(ImgAdapter);
		// A tap opens the photo picker only on the trailing add cell while fewer than six photos
		// exist. A tap on any other cell opens MyDialog for that photo. For example, with 3 photos
		// getCount is 4, so tapping position 3 adds a photo and tapping position 0–2 shows the
		// dialog.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				index2 = position;
				int imgsize = ImgAdapter.getCount();
				// 只能添加 6张, 点最后的+号进入相机取图
				if (img_list.size() < 6 && position <= 5 && (position + 1) == imgsize) {

					tokephote();
				} else {
					dialog = new MyDialog(mContext, R.style.SelectDialog);
					dialog.show();
				}
			}
		});

		tv_house_type = (TextView) findViewById(R.id.tv_house_type);// 房间类型
		tv_house_type.setOnClickListener(this);
		initHouseType();

	}

	/**
	 * Rejects a value whose trimmed text starts with ".", for example ".5", showing a toast that
	 * names the field.
	 */
	boolean checkisStartWithPoint(EditText edt, String name) {
		if (edt.getText().toString().trim().startsWith(".")) {
			ToastUtils.showToast(mContext, name + "的"
					+ getString(R.string.tip_need_num));
			return false;
		}

		return true;
	}

	/* 跳转到拍摄界面 */
	public void tokephote() {

		// Passes the current photo count as both extras so the picker knows how many photos are
		// already chosen.
		Intent takePictureIntent = new Intent(mContext, PhotoMultipleActivity.class);
		takePictureIntent.putExtra("type", img_list.size());
		takePictureIntent.putExtra("size", img_list.size());
		startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 接收拍照后返回图片
		super.onActivityResult(requestCode, resultCode, data);
		// For the photo request, appends the non-null returned paths and all returned ids. A
		// code-10 result carrying data means the preview finished, so this form closes as well.
		if (requestCode == REQUEST_ADD_PHOTO && data != null) {
			List<String> mSamllPathList = (List<String>) data.getExtras()
					.getSerializable("samllPath");
			for (int i = 0; i < mSamllPathList.size(); i++) {
				String url = mSamllPathList.get(i);
				if (url != null) {
					img_list.add(url);
				}
			}

			// Ids are appended as a block after the paths. Deletion by a shared index assumes each
			// path lines up with its id.
			imgIdList.addAll((List<String>) data.getExtras().getSerializable(
					"imageId"));// 获得发布图片返回的id集合
			ImgAdapter.notifyDataSetChanged();

		} else if (requestCode == 10 && data != null) {
			this.finish();

		}

	}

	/**
	 * Grid adapter for the photo cells. Cells past the last photo keep the layout's default views
	 * and act as the add cell.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter() {
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {

			// With 0 photos the count is 2; with 1–5 photos it is size+1 (one add cell); with 6 or
			// more it is exactly size, so no add cell remains. For example, 4 photos give 5 cells.
			return img_list.size() < 6 && img_list.size() > 0 ? img_list.size() + 1
					: img_list.size() > 0 ? img_list.size() : img_list.size() + 2;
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
			// A new view is inflated on every call because the visibility changes below are not
			// reset on reuse.
			convertView = inflater.inflate(R.layout.item_imgview2, null);

			ImageView img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
			LinearLayout ly = (LinearLayout) convertView.findViewById(R.id.layout);
			LinearLayout ll_picparent = (LinearLayout) convertView
					.findViewById(R.id.ll_picparent);

			ImageView v1 = (ImageView) convertView.findViewById(R.id.img_delete);

			int[] wh = AbViewUtil.getDeviceWH(mContext);
			ViewGroup.LayoutParams para2;
			para2 = img_pic.getLayoutParams();
			// Each cell side is one third of the screen width after 62 dp of margins. For example,
			// a width of 1080 px at density 3 gives (1080 − 186) / 3 = 298 px.
			para2.height = (wh[0] - Dp2Px(mContext, 16 * 2 + 15 * 2)) / 3;
			para2.width = (wh[0] - Dp2Px(mContext, 16 * 2 + 15 * 2)) / 3;
			img_pic.setLayoutParams(para2);
			// With no photos, cell 0 is hidden and cell 1 stays visible as the only add cell. With
			// photos, each index below the photo count swaps the add content for the picture.
			if (img_list.size() >= 1) {
				convertView.setVisibility(View.VISIBLE);
				if (position <= img_list.size() - 1) {// 正常
					ll_picparent.setVisibility(View.GONE);
					img_pic.setVisibility(View.VISIBLE);

					PictureHelper.showPictureWithSquare(img_pic, img_list.get(position));

				} else if (position == 6) {

					ly.setVisibility(View.GONE);
				}
			} else {// 尚无图片
				if (position == 0) {// 初始状态只显示一个+加号

					convertView.setVisibility(View.GONE);
				} else {

					convertView.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

		/**
		 * Converts dp to pixels by truncating. For example, 62 dp at density 2.625 is 162.75,
		 * which becomes 162.
		 */
		public int Dp2Px(Context context, int dp) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dp * scale);
		}

	}

	public class MyAdapter2 extends BaseAdapter {

		@Override
		public int getCount() {

			return mItems == null ? 0 : mItems.length;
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
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, null);
			TextView text = (TextView) convertView.findViewById(R.id.listtext);
			text.setText(mItems[arg0]);
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		// The send branch checks the inputs in a fixed order. The first failed check shows its own
		// toast and stops the rest.
		switch (v.getId()) {
		case R.id.img_back:
			finish();

			break;
		case R.id.tv_area:// 所在地区
			showPropertyDialog();
			break;
		case R.id.btn_send:// 提交数据
		{

			// At least one uploaded image id is required before any text field is checked.
			if (imgIdList.size() < 1) {

				ToastUtils.showToast(mContext, "请上传图片");
			} else if (checkIsEmperty(tv_title.getText().toString(), "标题")
					&& checkIsEmperty(tv_detail_location.getText().toString(),
							"详细位置")
					&& checkIsEmperty(rentType, "类型")
					&& checkIsEmperty(tv_rent_price.getText().toString(), "价格")
					&& checkisStartWithPoint(tv_rent_price, "价格")
					&& checkIsEmperty(tv_space.getText().toString(), "面积")
					&& checkisStartWithPoint(tv_space, "面积")
					&& checkIsEmperty(num1.getText().toString(), "室")
					&& checkIsEmperty(num2.getText().toString(), "厅")
					&& checkIsEmperty(num3.getText().toString(), "卫")
					&& checkIsEmperty(roomFace, "朝向")
					&& checkIsEmperty(tv_describe.getText().toString(), "描述")
					&& checkIsEmperty(tv_contacts_name.getText().toString(), "联系人")
					&& checkIsEmperty(tv_contacts_phone.getText().toString(),
							"联系方式")) {

				// The description must be at least 8 characters after trimming, checked only after
				// every emptiness and character check has passed.
				if (tv_describe.getText().toString().trim().length() < 8) {

					ToastUtils.showToast(mContext, "描述的长度最少为8个字");
				} else {
					// Every form value goes to the preview as an extra. The preview is started for
					// result with code 10 so that its return can close this form.
					Intent it = new Intent(mContext,
							PublishPreviewActivity.class);
					it.putExtra("price", tv_rent_price.getText().toString());// 价格
					it.putExtra("content", tv_describe.getText().toString());// 内容
					it.putExtra("rentType", rentType);// 出租类型
					it.putExtra("address", tv_detail_location.getText()
							.toString());// 详细地址
					it.putExtra("owner", tv_contacts_name.getText().toString());// 联系人
					it.putExtra("phone", tv_contacts_phone.getText().toString());// 电话
					it.putExtra("infoTitle", tv_title.getText().toString());// 标题
					it.putExtra("roomArea", tv_space.getText().toString());// 面积
					it.putExtra("room", num1.getText().toString());// 室
					it.putExtra("hall", num2.getText().toString());// 厅
					it.putExtra("toilet", num3.getText().toString());// 卫
					it.putExtra("floor", tv_floor.getText().toString());// 楼层
					it.putExtra("roomFace", roomFace);// 朝向
					// Both lists are passed as Serializable ArrayLists, so the preview receives
					// the paths and ids in the same order.
					it.putExtra("imgList", (Serializable) img_list);// 图片集合
					it.putExtra("imgIdList", (Serializable) imgIdList);// 图片集合id
					it.putExtra("areaMethod", areaMethod);
					// Built from the dialog-chosen names. The province, city and bdArea extras
					// carry the application's location values instead.
					it.putExtra("AreaName", provinceName + cityName + AreaName);// 地区
					it.putExtra("province", province);// 省
					it.putExtra("city", city);// 市
					it.putExtra("bdArea", bdArea);// 区
					it.putExtra("AreaId", AreaId);// 城市 区编号
					it.putExtra("houseType", houseType);// 房子类型
					it.putExtra("houseTypeName", tv_house_type.getText()
							.toString()); // 房子类型名称

					startActivityForResult(it, 10);

				}
			}

		}
		break;
		case R.id.tv_house_type:
			showHouseTypeDialog();

			break;
		case R.id.tv_orientations:// 点击 选择朝向
			showFaceDialog();
			break;
		}
	}

	/**
	 * 选择房子朝向 对话框
	 */
	public void showFaceDialog() {
		// The order of this list fixes the roomFace codes 1–8. Reordering it changes the code sent
		// for each direction.
		final List<String> FList = new ArrayList<String>();
		FList.add("东");
		FList.add("西");
		FList.add("南");
		FList.add("北");

		FList.add("东南");
		FList.add("东北");
		FList.add("西北");
		FList.add("西南");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择朝向");
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
		mlistView = (ListView) v.findViewById(R.id.dialoglist);
		mlistView.setAdapter(new FaceAdapter(FList));
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Stores the tapped index plus one, so tapping the fifth entry stores "5".
				roomFace = (position + 1) + "";
				tv_orientations.setText(FList.get(position));
				dialog.dismiss();
			}
		});

		builder.setView(v);
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * 房子类型对话框
	 */
	public void showHouseTypeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("房间类型");
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
		mlistView = (ListView) v.findViewById(R.id.dialoglist);
		// Uses houseTypeList as filled by the dictionary response. If that response has not
		// arrived yet, the dialog is empty.
		mlistView.setAdapter(new HouseTypeAdapter(houseTypeList));
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				tv_house_type.setText(houseTypeList.get(position).get("itemName"));
				// Each entry must carry "itemName" for the label and "itemValue" for the code sent
				// as houseType.
				houseType = houseTypeList.get(position).get("itemValue");
				dialog.dismiss();
			}
		});

		builder.setView(v);
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Shows the plain direction strings passed in.
	 */
	public class FaceAdapter extends BaseAdapter {// 朝向对话框适配器
		List<String> list;

		public FaceAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, null);
			TextView tv = (TextView) convertView.findViewById(R.id.listtext);
			tv.setText(list.get(position));
			return convertView;
		}

	}

	/**
	 * Shows each map's "itemName".
	 */
	public class HouseTypeAdapter extends BaseAdapter {// 房子类型对话框适配器

		List<Map<String, String>> list;

		public HouseTypeAdapter(List<Map<String, String>> list) {

			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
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

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, null);
			TextView tv = (TextView) convertView.findViewById(R.id.listtext);
			tv.setText(list.get(position).get("itemName"));
			return convertView;
		}

	}

	/*
	 * 检查传入参数是否合法
	 */
	public boolean checkIsEmperty(String value, String toastStr) {
		// An empty string fails with a "cannot be empty" toast. Otherwise the value is valid only
		// if filterAlphabet leaves it unchanged, so any character that gets stripped rejects it.
		// For example, "a_b" filters to "ab", which differs, so the check fails.
		if (value != null && value.equals("")) {
			Toast.makeText(mContext, toastStr + "不能为空", 0).show();
			return false;
		} else if (!value.equals(filterAlphabet(value))) {
			Toast.makeText(mContext, toastStr + "输入不合法", 0).show();
			return false;
		} else {
			return true;
		}
	}

	/*
	 * 显示省份选择界面
	 */
	public void showPropertyDialog() {
		// First step of the area chain. It lists PList as loaded by initProvince, and a pick opens
		// the city dialog for that province.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择省份");
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
		mlistView = (ListView) v.findViewById(R.id.dialoglist);
		mlistView.setAdapter(new CityAdapter(PList));
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				provinceId = PList.get(position).get("id");
				provinceName = PList.get(position).get("name");
				dialog.dismiss();
				showCityDialog();
			}
		});

		builder.setView(v);
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Entries are maps built from the district JSON objects. The dialogs read only their "id" and
	 * "name" keys.
	 */
	List<Map<String, String>> PList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> cList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> aList = new ArrayList<Map<String, String>>();
	CityAdapter cityAdapter;

	public void showCityDialog() {
		// Replaces cList and the adapter before the request so that the response fills only this
		// dialog's list. The dialog shows empty and grows when the response calls
		// notifyDataSetChanged.
		cList = new ArrayList<Map<String, String>>();
		cityAdapter = new CityAdapter(cList);
		initCity();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择城市");
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
		mlistView = (ListView) v.findViewById(R.id.dialoglist);
		mlistView.setAdapter(cityAdapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen city's id becomes the areaid of the district request that
				// showAreaDialog sends.
				CityId = cList.get(position).get("id");
				cityName = cList.get(position).get("name");

				dialog.dismiss();
				showAreaDialog();
			}
		});

		builder.setView(v);
		dialog = builder.create();
		dialog.show();

	}

	public void showAreaDialog() {
		// Same pattern as showCityDialog, keyed by CityId. Only a pick here updates the area label
		// and the AreaId sent on submit.
		aList = new ArrayList<Map<String, String>>();
		cityAdapter = new CityAdapter(aList);
		initArea();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择区");
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
		mlistView = (ListView) v.findViewById(R.id.dialoglist);
		mlistView.setAdapter(cityAdapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AreaId = aList.get(position).get("id");
				AreaName = aList.get(position).get("name");
				tv_area.setText(provinceName + cityName + AreaName);
				// Marks the area as chosen by hand rather than taken from the application
				// location.
				areaMethod = "1";
				dialog.dismiss();
			}
		});

		builder.setView(v);
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Used for all three area levels and shows each map's "name".
	 */
	public class CityAdapter extends BaseAdapter {// 地区选择对话框适配器

		List<Map<String, String>> list;

		public CityAdapter(List<Map<String, String>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, null);
			TextView tv = (TextView) convertView.findViewById(R.id.listtext);
			tv.setText(list.get(position).get("name"));
			return convertView;
		}

	}

	/**
	 * 获取房子类型
	 */
	private void initHouseType() {

		// Posts to the searchDictionary endpoint on the configured server and port. The results
		// fill houseTypeList for showHouseTypeDialog.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
		.append(UrlConstants.getBcpServerPort())
		.append("/mobileInterface/common/searchDictionary");

		JsonObjectRequest req = new JsonObjectRequest(Method.POST,
				sbf.toString(), getHouseTypeinfo(),
				HouseTypeinfoResponseListener(), errorListener());

		executeRequest(req);

	}

	private JSONObject getHouseTypeinfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// If building the body throws, null is returned and the request goes out with no body.
			jsonObject.put("dictionaryCode", "CZFWLX");
			jsonObject.put("smallCommunityCode",
					Tools.getValue("smallCommunityCode"));// 社区编码

		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;

	}

	private List<Map<String, String>> houseTypeList = new ArrayList<Map<String, String>>();

	private Response.Listener<JSONObject> HouseTypeinfoResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				try {
					// Copies every key of each data object into a map as a string. A JSON error
					// stops the loop, but the entries already added stay in the list.
					if (response.has("data")) {

						JSONArray jsonarr = response.getJSONArray("data");
						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject jsonObj = jsonarr.getJSONObject(i);
							Iterator<String> it = jsonObj.keys();
							Map<String, String> map = new HashMap<String, String>();
							// 遍历获取map中的值
							while (it.hasNext()) {

								String key = (String) it.next();
								String value = jsonObj.getString(key);
								map.put(key, value);

							}

							houseTypeList.add(map);
						}

					}

				} catch (Exception ex) {
					ex.printStackTrace();

				}
			}
		};

	}

	// -------------------------------------------- 城区选择布局信息--------------------------------------------------
	/**
	 * 省
	 */
	private void initProvince() {

		// The province, city and district requests all hit this one endpoint. They differ only in
		// the areaid sent.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
		.append(UrlConstants.getShopServerPort())
		.append("/appInterface.php?m=product&s=district&version=3.0");

		JsonObjectRequest req = new JsonObjectRequest(Method.POST, sbf.toString(), getTtqcheckinfo(),
				TtqcheckinfoResponseListener(), errorListener());
		executeRequest(req);

	}

	/* *
	 * 填充参数
	 * */
	private JSONObject getTtqcheckinfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "district");
			// An empty areaid asks for the top level. The city and district requests send
			// provinceId and CityId here instead.
			jsonObject.put("areaid", "");

		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;

	}

	private Response.Listener<JSONObject> TtqcheckinfoResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				try {
					// Appends to PList without clearing it, so every call adds its results to what
					// is already there.
					if (response.has("district")) {
						JSONArray jsonarr = response.getJSONArray("district");
						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject jsonObj = jsonarr.getJSONObject(i);
							Iterator<String> it = jsonObj.keys();

							Map<String, String> map = new HashMap<String, String>();
							// 遍历获取map中的值
							while (it.hasNext()) {
								String key = (String) it.next();
								String value = jsonObj.getString(key);
								map.put(key, value);

							}
							PList.add(map);

						}

					}

				} catch (Exception ex) {

					ex.printStackTrace();

				}
			}
		};

	}

	/**
	 * 根据provinceId获取市信息
	 */
	private void initCity() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
		.append(UrlConstants.getShopServerPort())
		.append("/appInterface.php?m=product&s=district&version=3.0");

		JsonObjectRequest req = new JsonObjectRequest(Method.POST, sbf.toString(), getCityInfo(),
				CityInfoResponseListener(), errorListener());
		executeRequest(req);

	}

	private JSONObject getCityInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "district");
			jsonObject.put("areaid", provinceId);

		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;

	}

	private Response.Listener<JSONObject> CityInfoResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				try {
					if (response.has("district")) {
						JSONArray jsonarr = response.getJSONArray("district");
						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject jsonObj = jsonarr.getJSONObject(i);
							Iterator<String> it = jsonObj.keys();

							Map<String, String> map = new HashMap<String, String>();
							// 遍历获取map中的值
							while (it.hasNext()) {
								String key = (String) it.next();
								String value = jsonObj.getString(key);
								map.put(key, value);

							}
							cList.add(map);

						}
						// Volley delivers on the main thread after showCityDialog has returned, so
						// dialog already refers to the city dialog that is refreshed and shown
						// here.
						cityAdapter.notifyDataSetChanged();
						dialog.show();
					}

				} catch (Exception ex) {

					ex.printStackTrace();
				}
			}
		};

	}

	/**
	 * 根据CityId 获取区的信息
	 */
	private void initArea() {

		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
		.append(UrlConstants.getShopServerPort())
		.append("/appInterface.php?m=product&s=district&version=3.0");

		JsonObjectRequest req = new JsonObjectRequest(Method.POST, sbf.toString(), getAreaInfo(),
				AreaInfoResponseListener(), errorListener());
		executeRequest(req);

	}

	private JSONObject getAreaInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "district");
			// CityId is set in the city dialog's click handler just before showAreaDialog sends
			// this.
			jsonObject.put("areaid", CityId);

		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;

	}

	private Response.Listener<JSONObject> AreaInfoResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				try {
					if (response.has("district")) {
						JSONArray jsonarr = response.getJSONArray("district");
						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject jsonObj = jsonarr.getJSONObject(i);
							Iterator<String> it = jsonObj.keys();

							Map<String, String> map = new HashMap<String, String>();
							// 遍历获取map中的值
							while (it.hasNext()) {
								String key = (String) it.next();
								String value = jsonObj.getString(key);
								map.put(key, value);

							}
							aList.add(map);

						}
						// Refreshes the district list that showAreaDialog attached to cityAdapter
						// and shows the current dialog again.
						cityAdapter.notifyDataSetChanged();
						dialog.show();
					}

				} catch (Exception ex) {

					ex.printStackTrace();
				}
			}
		};

	}

	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * 过滤特殊符号
	 */
	private static String PATTERN = "[^(a-zA-Z0-9\\u4e00-\\u9fa5\\.,\u3002\uff0c\uff01!\u2026\u2026 + - * / ? \uff1f @ # \uff03 $ \uff04 % \uff05  & \ufe62 = \u300a \u300b \u3008 \u3009 \ufe5b \ufe5c \ufe6b \ufe56 \ufe60 \uff08 \uff09 ( ) \\ )]";

	/**
	 * Deletes every character that matches PATTERN, a negated character class, so only the listed
	 * characters survive.
	 */
	public static String filterAlphabet(String alph) {
		return alph.replaceAll(PATTERN, "");
	}

	/**
	 * Action sheet for the photo at index2. It can show every photo full-screen starting at that
	 * one, delete it, or close.
	 */
	public class MyDialog extends Dialog {
		TextView btn_show, btn_delet, btn_cancle;

		public MyDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must run before setContentView, because window features cannot be requested after
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.dialog_sugesstion);
			btn_show = (TextView) findViewById(R.id.show);
			btn_show.setText("查看大图");
			btn_show.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent it = new Intent(mContext, ShowNetWorkImageActivity.class);
					// Copies all the paths so the viewer can page through every photo, with
					// nowImage selecting the tapped one.
					String[] strings = new String[img_list.size()];
					for (int i = 0, j = img_list.size(); i < j; i++) {
						strings[i] = img_list.get(i);

					}
					it.putExtra("urls", strings);
					it.putExtra("nowImage", img_list.get(index2));
					dialog.dismiss();
					PublishHouseAvtivity.this.startActivity(it);
				}
			});
			btn_delet = (TextView) findViewById(R.id.delet);
			btn_delet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Removes the same index from both lists to keep each path paired with its id,
					// then redraws the grid so the add cell can reappear.
					img_list.remove(index2);
					imgIdList.remove(index2);
					ImgAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			btn_delet.setText("删除");
			btn_cancle = (TextView) findViewById(R.id.cancle);
			btn_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

		}

	}

	// 限制小数点后最多两位
	void setPoint(EditText edt) {
		// After each change, any text with more than two digits after the first "." is cut to two.
		// For example, "12.345" has 6 − 1 − 2 = 3 decimals, so it becomes "12.34". Setting the
		// text fires this watcher again, but the shortened text passes the check, so it stops.
		edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.toString().contains(".")) {
					if ((s.length() - 1 - s.toString().indexOf(".")) > 2) {

						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						edt.setText(s);
						ToastUtils.showToast(mContext, getString(R.string.tip_max_point_num));
						edt.setSelection(s.length());
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

}
