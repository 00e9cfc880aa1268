/*
 * Lets the user apply for a refund on an order. The user picks a goods status and a return reason
 * from two drop-down popups, writes an explanation, attaches photos, and the form is POSTed as
 * JSON to the shop server. The reason map comes from the OrderDetailVo or RefundDetailVo in the
 * intent, and a RefundDetailVo can also pre-fill the whole form. Photos come back from
 * PhotoMultipleActivity through onActivityResult into img_list, which MyAdapter draws with a
 * trailing add tile. Tapping a photo opens MyDialog to view or delete it. A "0" result sets result
 * code 360 and closes the screen.
 */
package com.beltario.user.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.PhotoMultipleActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.order.Vo.OrderDetailVo;
import com.beltario.user.order.Vo.RefundDetailVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ButtonSingle;
import com.beltario.user.view.ScrollViewIncludeListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ApplyRefundMoneyActivity extends UserVolleyBaseActivity implements OnClickListener {

	/**
	 * Request code passed to startActivityForResult in tokephote and matched again in
	 * onActivityResult.
	 */
	public final static int REQUEST_ADD_PHOTO = 1 ;

	/**
	 * When true, the grid shows delete icons and a tap on a photo removes it at once; being
	 * static, it is shared by every instance of this activity in the process.
	 */
	private static boolean isShowImageDelete = false;

	private ImageView backImg;
	private TextView goodsStatusTv;
	private RelativeLayout refundStatusRl;
	private RelativeLayout returnStatusRl;
	private ScrollViewIncludeListView gv;
	private TextView submitBtn;

	private PopupWindow pop;
	private PopupWindow pop1;
	private EditText refundInstructionsEdit;
	/**
	 * Photo paths or URLs in display order; the grid offers its add tile only while this holds
	 * fewer than three entries.
	 */
	private List<String> img_list = new ArrayList<String>();
	private TextView returnReasonTv;
	private Dialog dialog;
	private MyAdapter ImgAdapter;
	/**
	 * Maps a reason code to its display text: the values fill the reason popup and the matching
	 * key is sent as return_order_reason.
	 */
	private Map<String, String> map;
	/**
	 * Reason texts in the same order as the reason popup's rows, so a clicked position maps
	 * straight back to its text.
	 */
	private ArrayList<String> arr;
	private RefundDetailVo refundDetailVo;
	/**
	 * Position of the last tapped grid cell, read by MyDialog to choose which photo to show or
	 * delete.
	 */
	private int index2 = 0;
	private OrderDetailVo orderDetailVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_refund_money);
		initView();
	}

	private void initView() {

		refundDetailVo = (RefundDetailVo) getIntent().getSerializableExtra("refundDetailVo");
		orderDetailVo = (OrderDetailVo) getIntent().getSerializableExtra("orderDetailVo");

		// When both detail objects are passed, the refund's reason map is the one kept because it
		// is assigned second.
		if (orderDetailVo != null) {
			map = orderDetailVo.getReturnOrderResonlist();
		}

		if (refundDetailVo != null) {
			map = refundDetailVo.getReturnOrderResonlist();
		}
		backImg = (ImageView) findViewById(R.id.img_back);
		backImg.setOnClickListener(this);
		goodsStatusTv = (TextView) findViewById(R.id.tv_goods_status);
		returnReasonTv = (TextView) findViewById(R.id.tv_return_reason);
		refundInstructionsEdit = (EditText) findViewById(R.id.edt_refund_instructions);
		refundStatusRl = (RelativeLayout) findViewById(R.id.rl_refund_status);
		refundStatusRl.setOnClickListener(this);
		View orderView = LayoutInflater.from(this).inflate(R.layout.activity_single_line_listview, null);

		// The background drawable together with the outside-touchable and focusable settings lets
		// a tap outside the popup dismiss it.
		pop = new PopupWindow(orderView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.update();
		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		ListView listview = (ListView) orderView.findViewById(R.id.lv_show_return_status);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.tv_single_line);
		// Mirrors the adapter's two rows so a clicked position can be turned back into its label
		// text.
		final ArrayList<String> arr = new ArrayList<String>();
		adapter.add(getResources().getString(R.string.goods_received));
		arr.add(getResources().getString(R.string.goods_received));
		adapter.add(getResources().getString(R.string.not_yet_received_the_goods));
		arr.add(getResources().getString(R.string.not_yet_received_the_goods));

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goodsStatusTv.setText(arr.get(position).toString());
				pop.dismiss();
			}
		});

		returnStatusRl = (RelativeLayout) findViewById(R.id.rl_return_status);
		returnStatusRl.setOnClickListener(this);
		// Second popup for return reasons; its rows are filled later by initArrayAdapter once map
		// is known.
		View orderView1 = LayoutInflater.from(this).inflate(R.layout.activity_single_line_listview, null);
		pop1 = new PopupWindow(orderView1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		pop1.setBackgroundDrawable(new BitmapDrawable());
		pop1.setOutsideTouchable(true);
		pop1.setFocusable(true);
		pop1.update();
		pop1.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		gv = (ScrollViewIncludeListView) findViewById(R.id.gv_img);
		ImgAdapter = new MyAdapter(this);
		gv.setAdapter(ImgAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				index2 = position;
				int imgsize = ImgAdapter.getCount();
				// The last cell acts as the add tile only while fewer than three photos exist;
				// with two photos getCount is 3, so tapping position 2 opens the picker while
				// positions 0 and 1 are photos.
				if (img_list.size() < 3 && position <= 2 && (position + 1) == imgsize) {
					tokephote();
					isShowImageDelete = false;
				} else {
					// In delete mode a tap removes that photo directly; otherwise a view/delete
					// dialog opens for it.
					if (isShowImageDelete) {
						img_list.remove(position);
						isShowImageDelete = false;
						ImgAdapter.notifyDataSetChanged();
					} else {
						dialog = new MyDialog(ApplyRefundMoneyActivity.this, R.style.SelectDialog, getResources()
								.getString(R.string.view_big_img));
						dialog.show();
					}
				}
			}
		});

		submitBtn = (TextView) findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(this);

		// Must run after map has been set at the top of initView, or the reason popup stays empty.
		initArrayAdapter(orderView1);
		showEditText();
	}

	private void showEditText() {
		// Defaults to true, so the form is pre-filled from refundDetailVo unless the caller
		// explicitly passes false.
		boolean changeRequest = getIntent().getBooleanExtra("change_request", true);
		if (changeRequest) {
			refundDetailVo = (RefundDetailVo) getIntent().getSerializableExtra("refundDetailVo");
			if (refundDetailVo != null) {
				map = refundDetailVo.getReturnOrderResonlist();
				// A goods status of "0" means not yet received; any other value is shown as
				// received.
				if ("0".equals(refundDetailVo.getGoodsStatus())) {
					goodsStatusTv.setText(getResources().getString(R.string.not_yet_received_the_goods));
				} else {
					goodsStatusTv.setText(getResources().getString(R.string.goods_received));
				}
				// An unknown reason code falls back to the product-quality text.
				if (map.containsKey(refundDetailVo.getReturnOrderReason())) {
					returnReasonTv.setText(map.get(refundDetailVo.getReturnOrderReason()));
				} else {
					returnReasonTv.setText(getResources().getString(R.string.product_quality_has_a_problem));
				}
				if (refundDetailVo != null) {
					refundInstructionsEdit.setText(refundDetailVo.getRefundReason().toString());
				}
				// Replaces img_list with the refund's own picture list, so photos added later are
				// appended to that list.
				img_list = refundDetailVo.getRefundPic();
				ImgAdapter.notifyDataSetChanged();
			}
		}
	}

	public void tokephote() {

		Intent takePictureIntent = new Intent(ApplyRefundMoneyActivity.this, PhotoMultipleActivity.class);
		// The current photo count goes under both "type" and "size" so the picker knows how many
		// are already attached.
		takePictureIntent.putExtra("type", this.img_list.size());
		takePictureIntent.putExtra("size", img_list.size());
		startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
	}

	@SuppressWarnings("unchecked")
	private void initArrayAdapter(View orderView1) {
		ListView listview1 = (ListView) orderView1.findViewById(R.id.lv_show_return_status);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.tv_single_line);
		// The reason popup only gets rows and a click listener when map is non-empty; row order
		// follows the map's key iteration order.
		if (map != null && map.size() > 0) {
			arr = new ArrayList<String>();
			Set<String> keys = map.keySet();
			if (keys != null) {
				for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
					Object key = iterator.next();
					Object value = map.get(key);
					adapter.add(value.toString());
					arr.add(value.toString());
				}
			}
			listview1.setAdapter(adapter);
			listview1.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					returnReasonTv.setText(arr.get(position).toString());
					pop1.dismiss();
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the request code and a non-null data intent are checked, not resultCode; null paths
		// in the returned list are skipped.
		if (requestCode == REQUEST_ADD_PHOTO && data != null) {
			List<String> mSamllPathList = (List<String>) data.getExtras().getSerializable("samllPath");
			for (int i = 0; i < mSamllPathList.size(); i++) {
				String url = mSamllPathList.get(i);
				if (url != null) {
					img_list.add(url);
				}
			}
			ImgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Switches delete mode for the whole grid and redraws it so the delete icons appear or vanish.
	 */
	public void setIsShowImageDelete(boolean isShowImageDelete) {
		ApplyRefundMoneyActivity.isShowImageDelete = isShowImageDelete;
		ImgAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			// Each row toggles its own popup, dropping it down just below the tapped row.
			case R.id.rl_return_status:
				if (pop1.isShowing()) {
					pop1.dismiss();
				} else {
					pop1.showAsDropDown(v);
				}
				break;
			case R.id.rl_refund_status:
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(v);
				}
				break;
			case R.id.btn_submit:
				// After the double-click guard, a label that still equals its prompt string means
				// nothing was chosen, so a toast is shown and no request is sent.
				if (!ButtonSingle.isFastDoubleClick()) {
					if (getResources().getString(R.string.please_select_the_goods_status).equals(
									goodsStatusTv.getText())) {
						ToastUtils.showToast(mContext, getResources()
								.getString(R.string.please_select_the_goods_status));
					} else if (getResources().getString(R.string.please_select_a_refund).equals(
									returnReasonTv.getText().toString())) {
						ToastUtils.showToast(mContext, getResources().getString(R.string.please_select_a_refund));
					} else {
						RequestServer();
					}
				}
				break;
		}
	}
	
	/**
	 * Builds the URL from the server address and port plus the order/all_apply interface at
	 * version 3.0, then posts the body from getOrderListInfo.
	 */
	private void RequestServer() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?").append("m=")
				.append("order").append("&s=")
				.append("all_apply")
				.append("&version=3.0");
		
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, sbf.toString(), getOrderListInfo(), responseOrderListener(),errorListener());
		executeRequest(request);
	}
	
	private JSONObject getOrderListInfo() {
		// Derived from the status label: "0" for not received, "1" for received, and null if the
		// label matches neither.
		String goodsStatus = null;
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			if (getResources().getString(R.string.not_yet_received_the_goods).equals(goodsStatusTv.getText().toString())) {
				goodsStatus = "0";
			} else if (getResources().getString(R.string.goods_received).equals(goodsStatusTv.getText().toString())) {
				goodsStatus = "1";
			}
			jsonObject.put("act", getIntent().getStringExtra("act"));
			jsonObject.put("user", Tools.getValue("registerMobile"));
			if(!AbStrUtil.isEmpty(getIntent().getStringExtra("refund_id"))){
				jsonObject.put("refund_id", getIntent().getStringExtra("refund_id"));
			}
			// Order and seller ids come from orderDetailVo when present; only the refund branch
			// also writes refund_id, after any value taken from the intent.
			if(orderDetailVo!=null){
				jsonObject.put("order_id", orderDetailVo.getOrderId());
				jsonObject.put("seller_id", orderDetailVo.getSellerId());
			}else if(refundDetailVo!=null){
				jsonObject.put("order_id", refundDetailVo.getOrderId());
				jsonObject.put("seller_id", refundDetailVo.getSellerId());
				jsonObject.put("refund_id", refundDetailVo.getRefundId());
			}
			jsonObject.put("pro_id",getIntent().getStringExtra("pro_id"));
			jsonObject.put("apply_type", "1");
			JSONArray arr_cache = new JSONArray();
			// Photos are put in img_list order; with no photos an empty array is still sent as
			// pic.
			if (img_list.size() >= 1) {
				for(int i = 0;i<img_list.size();i++){
					arr_cache.put(i, img_list.get(i));
				}
			}
			jsonObject.put("pic", arr_cache);
			jsonObject.put("refund_price", getIntent().getStringExtra("productTotalPrice"));
			// Reverse lookup from the shown text to its code; if no value matches,
			// return_order_reason is not put, and if two codes share a text the last one iterated
			// wins.
			for (String key : map.keySet()) {
				if (returnReasonTv.getText().toString().equals(map.get(key))) {
					jsonObject.put("return_order_reason", key);
				}
			}
			jsonObject.put("reason", refundInstructionsEdit.getText().toString());
			jsonObject.put("goods_status", goodsStatus);
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	@Override
	protected ErrorListener errorListener() {
		return new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrortoast();
				dismissdialog();
		}
	};
	}

	private Listener<JSONObject> responseOrderListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------申请退货退款------" + jsonobject);
				// A response without a "result" key is ignored and leaves the screen as it is.
				if (jsonobject.has("result")) {
					// Only a "0" result closes the form; detaching the submit listener stops a second
					// submission before finish takes effect.
					if ("0".equals(jsonobject.optString("result"))) {
						ToastUtils.showToast(ApplyRefundMoneyActivity.this, jsonobject.optString("message"));
						setResult(360);
						submitBtn.setOnClickListener(null);
						finish();
					} else {
						ToastUtils.showToast(ApplyRefundMoneyActivity.this, jsonobject.optString("message"));
						dismissdialog();
					}
				}
			}
		};
	}

	/**
	 * Grid adapter over img_list: one cell per photo, plus a trailing add tile while there are
	 * fewer than three.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// For example, two photos give three cells and three photos give three cells, so the
			// add tile disappears at the cap.
			if (img_list.size() < 3) {
				return img_list.size() + 1;
			} else {
				return img_list.size();
			}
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
			// A fresh view is inflated on every call without reusing convertView; cells past the
			// photos keep the layout's default add-tile look.
			View view = inflater.inflate(R.layout.item_imgview, null);
			ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);
			LinearLayout ly = (LinearLayout) view.findViewById(R.id.layout);
			LinearLayout ll_picparent = (LinearLayout) view.findViewById(R.id.ll_picparent);
			ImageView delete = (ImageView) view.findViewById(R.id.img_delete);
			if (img_list.size() >= 1) {
				if (position <= img_list.size() - 1) {
					ll_picparent.setVisibility(View.GONE);
					img_pic.setVisibility(View.VISIBLE);
					PictureHelper.showPictureWithSquare(img_pic, img_list.get(position));
					// Each photo cell shows its delete icon only while delete mode is on.
					delete.setVisibility(isShowImageDelete ? View.VISIBLE : View.GONE);
				} else if (position == 3) {
					ly.setVisibility(View.GONE);
				}
			}
			return view;

		}
	}

	
	/**
	 * Dialog for the photo at index2 with three buttons: open all photos in the viewer starting
	 * there, delete it, or cancel; it is closed through the activity's dialog field.
	 */
	public class MyDialog extends Dialog {
		TextView btn_show, btn_delet, btn_cancle;

		public MyDialog(Context context, int theme, String showText) {
			super(context, theme);
			str_chakan = showText;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_sugesstion);

			btn_show = (TextView) findViewById(R.id.show);
			btn_show.setText(str_chakan);
			btn_show.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(ApplyRefundMoneyActivity.this,
							ShowNetWorkImageActivity.class);
					// Copies img_list into an array for the "urls" extra, while nowImage tells the
					// viewer which picture to open first.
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
			btn_delet = (TextView) findViewById(R.id.delet);
			btn_delet.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Removes the photo at index2 and redraws the grid, which brings the add tile
					// back once fewer than three remain.
					img_list.remove(index2);
					ImgAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			btn_delet.setText(getResources().getString(R.string.delete));
			btn_cancle = (TextView) findViewById(R.id.cancle);
			btn_cancle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * str_chakan holds the view-button text handed to MyDialog's constructor.
	 */
	String str_chakan = "", str_shanchu = "", str_quxiao = "";
}
