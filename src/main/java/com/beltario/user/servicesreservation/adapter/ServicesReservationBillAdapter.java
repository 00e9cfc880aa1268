/*
 * Backs a cart-style list of service items where each row is a map with keys such as quantity,
 * price, stock, limit_num, invalid and id, and keeps a footer total and settlement button in step
 * with the rows. Parallel arrays nums and list_checked hold each row's quantity and selection by
 * list index, while cache and price_cache hold the selected item count and price sum. Plus and
 * minus clicks first post the new quantity to the cart service on a worker thread, and handler
 * applies the change locally through plus or subtraction only when the reply's result is "0". A
 * delete posts to the same service and, on success, makes the hosting
 * ServicesReservationBillActivity reload its data. The settlement button posts the selected cart
 * ids and opens the confirm-order screen with the raw reply.
 */
package com.beltario.user.servicesreservation.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.user.R;
import com.beltario.user.common.vo.UidBean;
import com.beltario.user.servicesreservation.activity.ServicesReservationBillActivity;
import com.beltario.user.servicesreservation.activity.ServicesReservationConfirmOrderActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesReservationBillAdapter extends BaseAdapter {
	/**
	 * Sum of quantities of the selected rows, shown in the settlement button label; most paths
	 * rebuild it from nums and list_checked, but the checkbox handler adds or subtracts one row's
	 * count.
	 */
	private int cache = 0;
	/**
	 * Selection flag per row, indexed like list; it is rebuilt all false whenever the data is set.
	 */
	private boolean[] list_checked;
	/**
	 * Quantity per row, seeded from each row's "quantity" value and updated after each accepted
	 * plus or minus.
	 */
	private int[] nums;
	/**
	 * The edit box, price text and checkbox of the row whose plus or minus was last pressed, added
	 * in that order; handler reads them back by index 0, 1 and 2 when the server replies.
	 */
	private List<View> list_cahce;
	private Button btn_settlement;
	/**
	 * Sum of price times quantity over the selected rows, kept as a float and shown with two
	 * decimals.
	 */
	private float price_cache = 0;
	/**
	 * Row index of the last plus or minus click, set together with list_cahce and read by handler;
	 * a second click before the reply arrives overwrites both.
	 */
	private int position = 0;
	private TextView tx_allprice;
	/**
	 * Shared by changeNums and delete; both handlers call interrupt on it after a reply arrives.
	 */
	private Thread thread;
	private Thread request_thread;

	public Context context;

	public List<Map<String, Object>> list;

	private LayoutInflater layoutInflater;

	/**
	 * The footer layout must contain views with ids btn_settlement and tx_allprice. Every row's
	 * "quantity" must parse as an int, or construction throws NumberFormatException.
	 */
	public ServicesReservationBillAdapter(Context context,
			List<Map<String, Object>> list, LinearLayout ll_settlement) {
		this.context = context;
		this.list = list;

		btn_settlement = (Button) ll_settlement.findViewById(R.id.btn_settlement);
		tx_allprice = (TextView) ll_settlement.findViewById(R.id.tx_allprice);

		nums = new int[list.size()];
		list_checked = new boolean[list.size()];
		for (int i = 0; i < list_checked.length; i++) {
			nums[i] = Integer.parseInt(list.get(i).get("quantity").toString());
			list_checked[i] = false;
		}

		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Rebuilds nums from the new rows' quantities and unselects every row before the list is
	 * replaced, so the arrays match the new list's size.
	 */
	public void setList(List<Map<String, Object>> list) {

		nums = new int[list.size()];
		list_checked = new boolean[list.size()];
		for (int i = 0; i < list_checked.length; i++) {
			nums[i] = Integer.parseInt(list.get(i).get("quantity").toString());
			list_checked[i] = false;
		}

		this.list = list;
	}

	// 全选
	public void setAllChoice() {
				
		// Only rows whose "invalid" value is exactly "0" become selected; any other row keeps its
		// previous flag.
		for (int i = 0; i < nums.length; i++) {
			if(!"".equals(list.get(i).get("invalid").toString())&&list.get(i).get("invalid").toString() != null&& "0".equals(list.get(i).get("invalid").toString()))
				list_checked[i] = true;
			
		}
		btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);

		// Totals are recomputed from scratch over the selected rows, e.g. prices 12.5 with
		// quantity 2 and 3 with quantity 1 give cache 3 and price_cache 28.0, shown as "￥28.00".
		cache = 0;
		price_cache = 0;
		for (int i = 0; i < nums.length; i++) {
			if (list_checked[i]) {
				cache += nums[i];
				price_cache = price_cache
						+ Float.parseFloat(list.get(i).get("price").toString())
						* nums[i];
			}
		}
		
		tx_allprice.setText("￥" + CalculationPrice(price_cache));
		btn_settlement.setText("立即结算(" + cache + ")");

		// The listener is rebound on each call; request reads the selection at the moment the
		// button is clicked.
		btn_settlement.setClickable(true);
		btn_settlement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				request();
			}
		});
	}

	// 取消全选
	public void setAllNotChoice() {
		// Unselects every row and shows the empty footer: a grey, unclickable button and a zero
		// total.
		for (int i = 0; i < nums.length; i++) {
			list_checked[i] = false;
		}
		btn_settlement.setClickable(false);
		btn_settlement.setText("结算");
		btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
		tx_allprice.setText("￥0.00");
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Because row views are recycled, every listener is rebound on each call so that it captures
	 * this call's position rather than the position the view was first built for.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tx_goodname;
		TextView tx_goodprice;
		ImageView img_good;
		final CheckBox check_fastdelivery;
		final EditText et_goodnum;
		Button btn_add;
		Button btn_subtraction;
		ImageView img_delete;
		TextView tx_limitations;
		TextView tx_goodinvalid;
		TextView tx_shopname;

		// A new view gets its subviews looked up once and stored in an ObjectClass tag; a recycled
		// view reads them back from that tag.
		if (convertView == null) {

			convertView = layoutInflater.inflate(
					R.layout.listmodel_servicesreservationbill, null);

			tx_goodname = (TextView) convertView
					.findViewById(R.id.tx_goodname);
			tx_goodprice = (TextView) convertView
					.findViewById(R.id.tx_goodprice);
			img_good = (ImageView) convertView.findViewById(R.id.img_good);
			check_fastdelivery = (CheckBox) convertView
					.findViewById(R.id.check_fastdelivery);
			et_goodnum = (EditText) convertView.findViewById(R.id.et_goodnum);
			btn_add = (Button) convertView.findViewById(R.id.btn_add);
			btn_subtraction = (Button) convertView
					.findViewById(R.id.btn_subtraction);
			img_delete = (ImageView) convertView
					.findViewById(R.id.img_delete);
			tx_limitations = (TextView) convertView
					.findViewById(R.id.tx_limitations);
			tx_goodinvalid = (TextView) convertView
					.findViewById(R.id.tx_goodinvalid);
			tx_shopname = (TextView) convertView
					.findViewById(R.id.tx_shopname);

			convertView.setTag(new ObjectClass(tx_goodname, tx_goodprice,
					img_good, check_fastdelivery, et_goodnum, btn_add,
					btn_subtraction, img_delete,tx_limitations,tx_goodinvalid,tx_shopname));
		} else {
			ObjectClass objectclass = (ObjectClass) convertView.getTag();
			tx_goodname = objectclass.tx_goodname;
			tx_goodprice = objectclass.tx_goodprice;
			img_good = objectclass.img_good;
			check_fastdelivery = objectclass.check_fastdelivery;
			et_goodnum = objectclass.et_goodnum;
			btn_add = objectclass.btn_add;
			btn_subtraction = objectclass.btn_subtraction;
			img_delete = objectclass.img_delete;
			tx_limitations = objectclass.tx_limitations;
			tx_goodinvalid = objectclass.tx_goodinvalid;
			tx_shopname = objectclass.tx_shopname;
		}
		
		// A limit_num of 0 means no per-person limit and hides the label; any other value is shown
		// as the limit.
		if(list.get(position).get("limit_num").toString()!=null){
			if(Integer.parseInt(list.get(position).get("limit_num").toString())==0){
				tx_limitations.setVisibility(View.GONE);
			}else{
				tx_limitations.setText("限"+list.get(position).get("limit_num").toString());	
			}

		}else{
			tx_limitations.setVisibility(View.GONE);
		}
		
		tx_shopname.setText(list.get(position).get("company").toString());
		
		
		// The withdrawn-item label is hidden first so a recycled view does not keep it; it is
		// shown only when invalid is "1" and invalid_msg is non-empty.
		tx_goodinvalid.setVisibility(View.GONE);
			if(!"".equals(list.get(position).get("invalid").toString())&&list.get(position).get("invalid").toString() != null&& "1".equals(list.get(position).get("invalid").toString())){
				if(!"".equals(list.get(position).get("invalid_msg").toString())&&list.get(position).get("invalid_msg").toString() != null){
					tx_goodinvalid.setVisibility(View.VISIBLE);
					tx_goodinvalid.setText(list.get(position).get("invalid_msg").toString());
					
					
					
					// For a withdrawn item, the checkbox, plus and minus only show a toast, and
					// the checkbox unchecks itself and clears its flag so the row never counts
					// toward the totals.
					check_fastdelivery.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Toast.makeText(context, "该商品已下架，请选购其他商品。",
									Toast.LENGTH_SHORT).show();
							check_fastdelivery.setChecked(false);
							list_checked[position] = false;				
						}
					});
					
					btn_subtraction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(context, "该商品已下架，请选购其他商品。",
									Toast.LENGTH_SHORT).show();
						}
					});
					
					btn_add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(context, "该商品已下架，请选购其他商品。",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			
	
		
		// Only rows with invalid "0" get working quantity and selection controls.
		if(!"".equals(list.get(position).get("invalid").toString())&&list.get(position).get("invalid").toString() != null&& "0".equals(list.get(position).get("invalid").toString())){
	
			
			// Final copies let the anonymous listeners below capture this row's views.
			final EditText text = et_goodnum;
			final TextView view = tx_goodprice;
			final CheckBox box = check_fastdelivery;
			
			btn_subtraction.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Minus acts only at a count of 2 or more, so the server is never asked for a
					// count below 1; at 1 the click does nothing. The displayed count changes only
					// after handler receives message 1.
					if (Integer.parseInt(text.getText().toString()) >= 2) {
						ServicesReservationBillAdapter.this.position = position;
						list_cahce = new ArrayList<View>();
						list_cahce.add(text);
						list_cahce.add(view);
						list_cahce.add(box);
						// The new count is sent as text, e.g. 3 becomes "2", and type "-" makes
						// changeNums reply with message code 1.
						changeNums(list.get(position).get("id").toString(), String
								.valueOf(Integer
										.parseInt(text.getText().toString()) - 1),
								"-");
					}
				}
			});
	
			btn_add.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Plus sends a request only while the shown count is below stock; the
					// per-person limit is applied later in plus, once the server has replied.
					if (Integer.parseInt(text.getText().toString()) < Integer
							.parseInt(list.get(position).get("stock").toString())) {
						
						ServicesReservationBillAdapter.this.position = position;
						list_cahce = new ArrayList<View>();
						list_cahce.add(text);
						list_cahce.add(view);
						list_cahce.add(box);
						changeNums(list.get(position).get("id").toString(), String
								.valueOf(Integer
										.parseInt(text.getText().toString()) + 1),
								"+");
					}
				}
			});
			
			check_fastdelivery.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
				
					// Checking adds this row's shown quantity to cache and unchecking subtracts
					// it, e.g. cache 5 with a row showing 2 becomes 7 and then 5 again;
					// price_cache is rebuilt over all selected rows either way.
					if (!list_checked[position]) {
						list_checked[position] = true;
						box.setChecked(true);
						nums[position] = Integer.parseInt(text.getText()
								.toString());
						cache += Integer.parseInt(text.getText().toString());
						btn_settlement.setText("立即结算(" + cache + ")");
	
						btn_settlement.setTextColor(context.getResources()
								.getColor(R.color.white));
						btn_settlement
								.setBackgroundResource(R.drawable.btn_settlement_blue);

						btn_settlement.setClickable(true);
						btn_settlement
								.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
										request();
									}
								});
	
						price_cache = 0;
						for (int i = 0; i < nums.length; i++) {
							if (list_checked[i]) {
								price_cache = price_cache
										+ Float.parseFloat(list.get(i)
												.get("price").toString())
										* nums[i];
							}
						}
						tx_allprice.setText("￥"
								+ CalculationPrice(price_cache));
	
					} else {
						list_checked[position] = false;
						box.setChecked(false);
						cache -= Integer
								.parseInt(text.getText().toString());
						nums[position] = Integer.parseInt(text.getText()
								.toString());
	
						// When cache reaches 0 the footer returns to the grey, unclickable state
						// with a zero total.
						if (cache > 0) {
							btn_settlement.setText("立即结算(" + cache + ")");
	
							btn_settlement.setTextColor(context.getResources()
									.getColor(R.color.white));
							btn_settlement
									.setBackgroundResource(R.drawable.btn_settlement_blue);
	
							btn_settlement.setClickable(true);
							btn_settlement
									.setOnClickListener(new View.OnClickListener() {
	
										@Override
										public void onClick(View v) {
											request();
										}
									});
	
							price_cache = 0;
							for (int i = 0; i < nums.length; i++) {
								if (list_checked[i]) {
									price_cache = price_cache
											+ Float.parseFloat(list.get(i)
													.get("price").toString())
											* nums[i];
								}
							}
							tx_allprice.setText("￥"
									+ CalculationPrice(price_cache));
	
						} else {
							btn_settlement.setClickable(false);
							btn_settlement.setText("结算");
							btn_settlement
									.setBackgroundResource(R.drawable.btn_settlement_gray);
							tx_allprice.setText("￥0.00");
						}
					}
				}
			});
		}
	
		// Count and checkbox come from the arrays rather than the recycled view, so each row shows
		// its own state after scrolling.
		et_goodnum.setText(String.valueOf(nums[position]));
		check_fastdelivery.setChecked(list_checked[position]);

		PictureHelper.showPictureWithSquare(img_good, list.get(position).get("pic").toString());
		
		tx_goodname.setText(list.get(position).get("pname").toString());
		tx_goodprice.setText("￥"
				+ list.get(position).get("price").toString());
		
		// The list reload happens in delete_handler, and only when the server reports success.
		img_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				delete(list.get(position).get("id").toString());
			}
		});
		return convertView;
	}

	/**
	 * Runs only after the server has accepted the new count. The cap is chosen by limit_num and
	 * stock: with limit 0 it is stock, with stock at least the limit it is the limit, otherwise it
	 * is stock. Below the cap, the count goes up by one, the row is auto-selected and the totals
	 * are rebuilt; at the cap a toast explains why.
	 */
	private void plus(EditText et_goodnum, TextView tx_goodprice,
			CheckBox check_fastdelivery, final int position) {
		
		if(Integer
				.parseInt(list.get(position).get("limit_num").toString())==0){
			
			
			if (Integer.parseInt(et_goodnum.getText().toString()) < Integer
					.parseInt(list.get(position).get("stock").toString())) {
				
				et_goodnum.setText(String.valueOf(Integer.parseInt(et_goodnum
						.getText().toString()) + 1));
	
				if (!check_fastdelivery.isChecked()) {
					check_fastdelivery.setChecked(true);
					list_checked[position] = true;
				}
				nums[position] = Integer.parseInt(et_goodnum.getText().toString());
				
				
				btn_settlement
						.setBackgroundResource(R.drawable.btn_settlement_blue);
	
	
				// cache and price_cache are rebuilt from the arrays over every selected row, so
				// the footer matches nums after the increment.
				cache = 0;
				price_cache = 0;
				for (int i = 0; i < nums.length; i++) {
					if (list_checked[i]) {
						cache += nums[i];
						price_cache = price_cache
								+ Float.parseFloat(list.get(i).get("price").toString())
								* nums[i];
					}
				}
				
				tx_allprice.setText("￥" + CalculationPrice(price_cache));
	
				btn_settlement.setText("立即结算(" + cache + ")");
	
				btn_settlement.setClickable(true);
				btn_settlement.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						request();
					}
				});
			} else {
				Toast.makeText(context, "购买数量必须小于库存数量", Toast.LENGTH_SHORT)
						.show();
			}
			
			
		}else{
	
			// E.g. stock 10 and limit 3 showing 3 gives the per-person limit toast naming 3; stock
			// 2 and limit 3 showing 2 takes the stock branch and gives the stock toast.
			if(Integer
					.parseInt(list.get(position).get("stock").toString())>=Integer
					.parseInt(list.get(position).get("limit_num").toString())){
				
				if (Integer.parseInt(et_goodnum.getText().toString()) < Integer
						.parseInt(list.get(position).get("limit_num").toString())) {
					
					et_goodnum.setText(String.valueOf(Integer.parseInt(et_goodnum
							.getText().toString()) + 1));
		
					if (!check_fastdelivery.isChecked()) {
						check_fastdelivery.setChecked(true);
						list_checked[position] = true;
					}
					nums[position] = Integer.parseInt(et_goodnum.getText().toString());
					
					
					btn_settlement
							.setBackgroundResource(R.drawable.btn_settlement_blue);
		
		
					cache = 0;
					price_cache = 0;
					for (int i = 0; i < nums.length; i++) {
						if (list_checked[i]) {
							cache += nums[i];
							price_cache = price_cache
									+ Float.parseFloat(list.get(i).get("price").toString())
									* nums[i];
						}
					}
					
					tx_allprice.setText("￥" + CalculationPrice(price_cache));
		
					btn_settlement.setText("立即结算(" + cache + ")");
		
					btn_settlement.setClickable(true);
					btn_settlement.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {
							request();
						}
					});
				} else {
					Toast.makeText(context, "该商品每人限购"+Integer
							.parseInt(list.get(position).get("limit_num").toString())+"个", Toast.LENGTH_SHORT)
							.show();
				}
			}else{
						
				if (Integer.parseInt(et_goodnum.getText().toString()) < Integer
						.parseInt(list.get(position).get("stock").toString())) {
					
					et_goodnum.setText(String.valueOf(Integer.parseInt(et_goodnum
							.getText().toString()) + 1));
		
					if (!check_fastdelivery.isChecked()) {
						check_fastdelivery.setChecked(true);
						list_checked[position] = true;
					}
					nums[position] = Integer.parseInt(et_goodnum.getText().toString());
					
					
					btn_settlement
							.setBackgroundResource(R.drawable.btn_settlement_blue);
		
		
					cache = 0;
					price_cache = 0;
					for (int i = 0; i < nums.length; i++) {
						if (list_checked[i]) {
							cache += nums[i];
							price_cache = price_cache
									+ Float.parseFloat(list.get(i).get("price").toString())
									* nums[i];
						}
					}
					
					tx_allprice.setText("￥" + CalculationPrice(price_cache));
		
					btn_settlement.setText("立即结算(" + cache + ")");
		
					btn_settlement.setClickable(true);
					btn_settlement.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {
							request();
						}
					});
				} else {
					Toast.makeText(context, "购买数量必须小于库存数量", Toast.LENGTH_SHORT)
							.show();
				}
			}		
		}	
	}

	/**
	 * Has no lower bound of its own; the minus listener only asks for a count of at least 1, so
	 * the result stays at 1 or more and the row is selected.
	 */
	private void subtraction(EditText et_goodnum, TextView tx_goodprice,
			CheckBox check_fastdelivery, int position) {

		et_goodnum.setText(String.valueOf(Integer.parseInt(et_goodnum
				.getText().toString()) - 1));
		nums[position] = Integer.parseInt(et_goodnum.getText().toString());
		if (Integer.parseInt(et_goodnum.getText().toString()) >= 1) {
			check_fastdelivery.setChecked(true);
			list_checked[position] = true;
		}
		// Totals are rebuilt over all selected rows after the decrement, e.g. a row at price 4
		// going from 3 to 2 lowers price_cache by 4.
		cache = 0;
		price_cache = 0;
		for (int i = 0; i < nums.length; i++) {
			if (list_checked[i]) {
				cache += nums[i];
				price_cache = price_cache
						+ Float.parseFloat(list.get(i).get("price").toString())
						* nums[i];
			}
		}

		// With no selected quantity left the footer shows the grey, empty state; otherwise it
		// shows the new totals and binds the settlement action.
		if (cache == 0) {
			btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
			btn_settlement.setText("结算");
			tx_allprice.setText("￥0.00");
		} else {
			if (Integer.parseInt(et_goodnum.getText().toString()) >= 1) {
				btn_settlement
						.setBackgroundResource(R.drawable.btn_settlement_blue);
				tx_allprice.setText("￥" + CalculationPrice(price_cache));
				btn_settlement.setText("立即结算(" + cache + ")");
				btn_settlement.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						request();
					}
				});
			}
		}
	}

	/**
	 * Holds a row's subviews in the view's tag, so findViewById runs once per inflated row view.
	 */
	private final class ObjectClass {
		TextView tx_goodname;
		TextView tx_goodprice;
		ImageView img_good;
		CheckBox check_fastdelivery;
		EditText et_goodnum;
		Button btn_add;
		Button btn_subtraction;
		ImageView img_delete;
		TextView tx_limitations;
		TextView tx_goodinvalid;
		TextView tx_shopname;
		public ObjectClass(TextView tx_goodname, TextView tx_goodprice,
				ImageView img_good, CheckBox check_fastdelivery,
				EditText et_goodnum, Button btn_add, Button btn_subtraction,
				ImageView img_delete,TextView tx_limitations,TextView tx_goodinvalid,TextView tx_shopname) {
			this.tx_goodname = tx_goodname;
			this.tx_goodprice = tx_goodprice;
			this.img_good = img_good;
			this.check_fastdelivery = check_fastdelivery;
			this.et_goodnum = et_goodnum;
			this.btn_add = btn_add;
			this.btn_subtraction = btn_subtraction;
			this.img_delete = img_delete;
			this.tx_limitations=tx_limitations;
			this.tx_goodinvalid=tx_goodinvalid;
			this.tx_shopname=tx_shopname;
		}
	}

	// 保留2位小数
	private String CalculationPrice(float price) {
		// The pattern always gives two decimals and a leading zero, e.g. 0.5f becomes "0.50" and
		// 28f becomes "28.00"; rounding uses DecimalFormat's default HALF_EVEN on the float value.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(price);
	}

	// 修改购物车中商品数量
	private void changeNums(final String cartid, final String num,
			final String type) {
		// Posts controll=order, act=update, uid, cartid and num as a JSON body to the cart
		// endpoint on a background thread. A non-empty reply goes to handler with code 1 for "-"
		// and 2 for any other type, so the view change happens on the handler's thread. Empty
		// replies and exceptions send nothing, so the shown count stays as it was.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuffer sbf = new StringBuffer();
					String url = sbf.append(UrlConstants.getShopServerUrl())
							.append(":")
							.append(UrlConstants.getShopServerPort())
							.append("/apkInterface.php?m=service&s=cart")
							.toString();
					HttpPost request = new HttpPost(url);
					JSONObjectUtil param = new JSONObjectUtil();
					param.put("controll", "order");
					param.put("act", "update");
					param.put("uid", UidBean.getInstant().getUid());
					param.put("cartid", cartid);
					param.put("num", num);
					StringEntity se = new StringEntity(param.toString());
					request.setEntity(se);
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(request);
					String retSrc = EntityUtils.toString(httpResponse
							.getEntity());
					if (retSrc.length() > 0) {
						if ("-".equals(type)) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = retSrc;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = retSrc;
							handler.sendMessage(msg);
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});
		thread.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter. Result
	 * "0" applies the change to the views in list_cahce at the stored position; any other result
	 * shows the server's message, and parse errors are printed and ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
			
				
				try {
					thread.interrupt();
					
					JSONObject obj = new JSONObject(msg.obj.toString());
					if (obj.getString("result").equals("0")) {
						subtraction((EditText) list_cahce.get(0),
								(TextView) list_cahce.get(1),
								(CheckBox) list_cahce.get(2), position);
					} else {
						Toast.makeText(context, obj.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (msg.what == 2) {
				try {
					thread.interrupt();
					
					JSONObject obj = new JSONObject(msg.obj.toString());
					if (obj.getString("result").equals("0")) {
						plus((EditText) list_cahce.get(0),
								(TextView) list_cahce.get(1),
								(CheckBox) list_cahce.get(2), position);
					} else {
						Toast.makeText(context, obj.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};
	
	// 删除商品
	private void delete(final String cartid) {
		// Posts act=del with uid and cartid to the same cart endpoint; a non-empty reply goes to
		// delete_handler with code 1.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuffer sbf = new StringBuffer();
					String url = sbf.append(UrlConstants.getShopServerUrl())
							.append(":")
							.append(UrlConstants.getShopServerPort())
							.append("/apkInterface.php?m=service&s=cart")
							.toString();
					HttpPost request = new HttpPost(url);
					JSONObjectUtil param = new JSONObjectUtil();
					param.put("controll", "order");
					param.put("act", "del");
					param.put("uid", UidBean.getInstant().getUid());
					param.put("cartid", cartid);
					StringEntity se = new StringEntity(param.toString());
					request.setEntity(se);
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(request);
					String retSrc = EntityUtils.toString(httpResponse
							.getEntity());
					if (retSrc.length() > 0) {
						Message msg = new Message();
						msg.obj = retSrc;
						msg.what = 1;
						delete_handler.sendMessage(msg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});
		thread.start();
	}

	/**
	 * On result "0" it resets the activity's paging to page 1, totalpage 0 and isFirst true, then
	 * calls initadFastDeliveryGoods to reload the list. The cast needs context to be that
	 * activity; otherwise the ClassCastException is caught and printed.
	 */
	Handler delete_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				thread.interrupt();

				JSONObject obj = new JSONObject(msg.obj.toString());
				if (obj.getString("result").equals("0")) {

					Toast.makeText(context, "删除商品成功", Toast.LENGTH_SHORT).show();
					ServicesReservationBillActivity activity = (ServicesReservationBillActivity) context;
					activity.page = 1;
					activity.totalpage=0;
					activity.isFirst=true;
					activity.initadFastDeliveryGoods();

				} else {
					Toast.makeText(context, obj.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	// 结算
	private void request() {
		// Builds the order request on a worker thread from stored values read by Tools.getValue
		// and the ids of every row selected when the thread runs, sent as the JSON array "cartid".
		// With nothing selected the array is empty.
		request_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuffer sbf = new StringBuffer();
					String url = sbf
							.append(UrlConstants.getShopServerUrl())
							.append(":")
							.append(UrlConstants.getShopServerPort())
							.append("/apkInterface.php?m=service&s=confirm_order")
							.toString();
					HttpPost request = new HttpPost(url);

					JSONObjectUtil param = new JSONObjectUtil();
					param.put("action", "show");
					param.put("user", Tools.getValue("registerMobile"));
					param.put("from", "cart");
					param.put("houseNo", Tools.getValue("roomCode"));
					param.put("productid", "show");
					JSONArray arr = new JSONArray();
					for (int i = 0; i < list_checked.length; i++) {
						if (list_checked[i]) {
							arr.put(list.get(i).get("id").toString());
						}
					}
					param.put("cartid", arr);

					StringEntity se = new StringEntity(param.toString());
					request.setEntity(se);
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(request);
					String retSrc = EntityUtils.toString(httpResponse
							.getEntity());

					if (retSrc.length() > 0) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = retSrc;
						request_handler.sendMessage(msg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});
		request_thread.start();
	}

	/**
	 * Forwards the raw reply string as extra "fast_delivery_list" to the confirm-order activity
	 * without parsing it; no message is sent for an empty reply or a failed request, so nothing
	 * opens.
	 */
	Handler request_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Intent intent = new Intent(context,
						ServicesReservationConfirmOrderActivity.class);
				intent.putExtra("fast_delivery_list", msg.obj.toString());
				context.startActivity(intent);
			}
		}
	};

}
