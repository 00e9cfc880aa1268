/*
 * Shows the signed-in user's shopping cart as an expandable list grouped by shop, reloading it
 * from the shop server on every resume, and lets the user pick items, see their total, settle or
 * delete them. Each server call builds a JSON body, sends it as a Volley POST and reacts in a
 * listener that updates cartNameList, the list this activity shares with MyShopCartAdapter.
 * Changing an item's spec runs in order: initCartListData fetches the spec data, CartListLisener
 * builds the option groups and opens the popup, and the confirm button sends the chosen spec and
 * count through setGoodsNum. Flags isFirst, isEdit and updateType carry state between these calls
 * and the list refresh.
 */
package com.beltario.user.shop.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.shop.adapter.MyShopCartAdapter;
import com.beltario.user.shop.data.MyShopCartGoodsData;
import com.beltario.user.shop.data.ShopCartNameData;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/************************************************
 * 购物车
 ***********************************************/
public class MyShopCartActivity extends UserVolleyBaseActivity implements OnClickListener{
	/**
	 * Shared with the adapter: it is passed into its constructor, and refreshListUI clears and
	 * refills this same list, so in-place changes appear once the adapter is notified.
	 */
	List<ShopCartNameData> cartNameList = new ArrayList<ShopCartNameData>();
	private PullToRefreshExpandableListView list_shop_cart;
	/**
	 * When true, refreshListUI builds a new adapter and sets it on the list; when false it reuses
	 * the current adapter through setList. onResume and a successful delete set it to true, and a
	 * successful quantity update sets it to false.
	 */
	boolean isFirst = true;
	private TextView tx_allprice; // 所有商品价格
	List<Map<String,Object>> mList;
	List<Map<String,Object>> cartList;
	private MyShopCartAdapter myadapter;
	LinearLayout ll_settlement;
	private ArrayList<HashMap<String, Object>> list; 
	private Button btn_settlement;
	private TextView tx_edit;
	private boolean isEdit = false; //是否处于编辑状态
	
	CheckBox check_shopcart;
	
	PopupWindow standardPopWindow;						//规格弹出框
	ScrollView ll_standard_parent;
	LinearLayout ll_standard;						//规格选项集合
	TextView tv_standard_stock;					//库存
	LinearLayout ll_sun;							//加减选购框
	EditText et_count;									//数量文字
	TextView tv_quota;									//限购
	Button btn_confirm;								//确定按钮
	
	/**一些需要重用的参数**/
	TextView tv_price;	//价格
	String specNames;
	List<Map<String, Object>> buySpecList;		//规格
	List<Map<String, Object>> setmealList;
	JSONObject goodsDetails;						//商品规格全部信息
	int buyCount;
	JSONArray standardArray;						//库存参数
	JSONArray setmealArray;							//规格参数
	
	ExpandableListView actualListview;
	
	/**
	 * Wires up the views and list listeners once. Cart data is not loaded here because onResume
	 * loads it on every return to the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_shop_cart);
		list_shop_cart = (PullToRefreshExpandableListView) findViewById(R.id.list_shop_cart);
		ll_settlement = (LinearLayout) findViewById(R.id.ll_settlement);
		actualListview = list_shop_cart.getRefreshableView();
		
		LinearLayout ll_emperty = (LinearLayout) findViewById(R.id.ll_emperty);
		Button btn_tobuy = (Button) findViewById(R.id.btn_tobuy);
		// The empty-cart button opens the shop list and finishes this screen, so going back from
		// there skips the empty cart.
		btn_tobuy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mContext,SuroundShopActivity.class);
				startActivity(it);
				finish();
			}
		});
		// The list shows ll_emperty whenever the adapter has no groups, for example after a failed
		// load that left cartNameList empty.
		actualListview.setEmptyView(ll_emperty);
		
		actualListview.setGroupIndicator(null);
		myadapter = new MyShopCartAdapter(mContext, cartNameList);
		actualListview.setAdapter(myadapter);
		
		// Returning true consumes group taps, so a shop header can never collapse its goods.
		actualListview.setOnGroupClickListener(new OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				
				return true;
			}
		});
		
		// Opens the detail screen of the tapped item, passing the item's own shopCode as "shopId";
		// refreshListUI later replaces this listener.
		actualListview.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				Intent intent = new Intent(MyShopCartActivity.this,ShopGoodsDetailActivity.class);
				intent.putExtra("shopId", cartNameList.get(groupPosition).getCartGoodsData().get(childPosition).getShopCode());
				Log.i("1111", groupPosition+"-----"+childPosition+"------"+cartNameList.get(groupPosition).getCartGoodsData().get(childPosition).getShopCode());
				startActivity(intent);
				return false;
			}
		});
		
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		btn_settlement = (Button) findViewById(R.id.btn_settlement);
		btn_settlement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settleAccounts();
			}
		});
		
		tx_edit = (TextView) findViewById(R.id.tx_edit);
		tx_edit.setOnClickListener(this);
		
		check_shopcart = (CheckBox) findViewById(R.id.check_shopcart);
		
		// Select-all sets the checked flag on every item of every shop, recomputes the total and
		// the settlement button colour, then redraws the rows so their check boxes follow.
		check_shopcart.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean ischecked) {
				if(ischecked)
				{
					for(int i=0;i<cartNameList.size();i++)
					{ 
						for(int j=0;j<cartNameList.get(i).getCartGoodsData().size();j++)
						{
							cartNameList.get(i).getCartGoodsData().get(j).setChecked(true);
							
						}
						
					}
					setAllPrice(mContext);
				}
				else{
					for(int i=0;i<cartNameList.size();i++)
					{ 
						for(int j=0;j<cartNameList.get(i).getCartGoodsData().size();j++)
						{
							cartNameList.get(i).getCartGoodsData().get(j).setChecked(false);
							
						}
						
					}
					setAllPrice(mContext);
				}
				myadapter.notifyDataSetChanged();
			}
		});
		tx_allprice = (TextView) findViewById(R.id.tx_allprice);
		list = new ArrayList<HashMap<String, Object>>();
		// The spec popup is built once here, so later spec requests only refill its option groups.
		initStandardPopWindow();
	}
	
	/**
	 * Each resume resets the state and reloads the cart from the server.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mList  = new ArrayList<Map<String,Object>>();
		cartList = new ArrayList<Map<String,Object>>();
		isFirst = true;
		// If the box was checked, this fires the select-all listener with false, unchecking every
		// loaded item before the reload replaces them.
		check_shopcart.setChecked(false);
		initMainListData();
		
	}
	
	//在当前总价上累加价格
	public void setAllPrice(Context context,Double price) {
		Double allPrice = 0.00;
		// Drops the first character, the currency sign, and adds price to the shown total; for
		// example "￥12.5" plus 3.0 shows "￥15.5". The label must hold a sign followed by a number,
		// or parsing throws.
		Double allp = Double.parseDouble(tx_allprice.getText().toString().substring(1));
		allPrice = allp+price;
		tx_allprice.setText("￥"+allPrice);
		
	}
	
	
	/**
	 * Rebuilds the total from scratch rather than adjusting it, so it stays correct whatever
	 * changed.
	 */
	public void setAllPrice(Context context){
		double totalPrice = 0.00;
		int nums = 0;
		for(int i = 0;i < cartNameList.size();i++){ 
			for(int j = 0;j < cartNameList.get(i).getCartGoodsData().size();j++){
				if(cartNameList.get(i).getCartGoodsData().get(j).isChecked()){
					// Quantity must be an integer string and price a decimal string, or the parse
					// throws; for example quantity "2" at price "9.90" adds 19.8.
					totalPrice += Integer.parseInt(cartNameList.get(i).getCartGoodsData().get(j).getQuantity())* Double.parseDouble(cartNameList.get(i).getCartGoodsData().get(j).getPrice());
					nums++;
				} 
			}
		}
		
		// nums counts checked items, so one checked item is enough to switch the settlement button
		// to the blue background.
		if(nums > 0){
			btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);
		}else{
			btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
		}
		
		// With the example above the label reads "￥19.80".
		tx_allprice.setText("￥"+calculationPrice(totalPrice));
	}
	
	public void setGoodsNum(int num, String goodsId,String spec_num) {
		StringBuffer sbf = new StringBuffer();

		// Quantity updates use the same cart endpoint as listing and deleting; the "act" field in
		// the body selects the operation.
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=product&s=cart&version=3.0");
		executeRequest(new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST,
				sbf.toString(), postSetNum(num, goodsId,spec_num),setGoodsNumLisener(), errorListener()));
		Log.i("111111111", sbf.toString());
	
	}
	
	/**
	 * Asks the server to set cart line goodsId to num units of the stock entry spec_num; on any
	 * error while building, the body becomes null.
	 */
	private JSONObject postSetNum(int num, String goodsId,String spec_num) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "nearby");
			jsonObject.put("act", "update");
			jsonObject.put("phone", Tools.getValue("registerMobile"));
			jsonObject.put("cartid", goodsId);
			jsonObject.put("num", num + "");
			jsonObject.put("spec_num", spec_num);
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
}

	private Listener<JSONObject> setGoodsNumLisener(){
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {

				Log.i("11111111", "" + jsonobject);
				// A "result" of "0" means success; only then is the list reloaded, and only when
				// the update came from the spec popup.
				if (jsonobject.optString("result").equals("0")) {
					isFirst = false;
					// updateType is 1 only after CartListLisener has run, so a call to setGoodsNum
					// not preceded by it does not reload the list.
					if(updateType==1)
					{
						initMainListData();
					}
				} else {
					if(jsonobject.optString("result").equals("7"))
					{
						ToastUtils.showToast(mContext, jsonobject.optString("message"));
					}else {
						
						ToastUtils.showToast(mContext, jsonobject.optString("message"));
					}
				}
				
				// Reset after every response, success or not, so a later update does not reload
				// unless a new spec fetch sets it again.
				updateType = 0;
			}
		};
	}
	
	//刷新
	public void reflash(){
		myadapter.notifyDataSetChanged();
	}
	/**
	 * Joins the text of the checked button in each option group with commas, in the order of the
	 * groups in ll_standard, for example "Red" and "L" give "Red,L", then returns the
	 * standardArray entry whose "setmeal" equals that string. Returns null when any group has no
	 * checked button, when nothing matches, or when standardArray is null.
	 */
	public JSONObject getCheckedStandard(){

		//根据选中的规格查找对应的库存项
		String checkStandard = "";
		RadioGroup radioGroup = null;
		RadioButton radioButton = null;
		// Children without an rg_standard RadioGroup are skipped.
		for(int i = 0; i< ll_standard.getChildCount(); i++){
			View view = ll_standard.getChildAt(i).findViewById(R.id.rg_standard);
			if(view!=null&&view instanceof RadioGroup) {

				radioGroup = (RadioGroup)ll_standard.getChildAt(i).findViewById(R.id.rg_standard);
				radioButton = (RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
				if(radioButton == null){
					return null;
				}else{
					// The comma is left out only when the group is the first child of ll_standard.
					if(i == 0){
						checkStandard = radioButton.getText().toString();
					}else{
						checkStandard += "," + radioButton.getText().toString();
					}
					
				}
			}
		}
	
		// Matching needs the exact string, so the joined text must follow the same order and
		// spelling as the server's "setmeal" values.
		if(standardArray != null){
			for(int i=0; i < standardArray.length(); i++){
				JSONObject jsonObject = standardArray.optJSONObject(i);
				if(checkStandard.equals(jsonObject.optString("setmeal"))){
					return jsonObject;
				}
			}
		}
		return null;
	}
	
	/**
	 * Always two decimals, padding or rounding: 12.5 gives "12.50", 3 gives "3.00".
	 */
	private String calculationPrice(double totalPrice) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
		return decimalFormat.format(totalPrice);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		// The popup is closed whatever was chosen, but the update is only sent when the checked
		// options match a stock entry; it uses the num and cartId stored for the item whose spec
		// is being changed, and the matched entry's "id" as the spec.
		case R.id.btn_confirm:
			JSONObject standardJson = getCheckedStandard();
			if (standardPopWindow != null) {
				standardPopWindow.dismiss();
			}
			if (standardJson != null) {
				setGoodsNum(num, this.cartId,standardJson.optString("id"));
			}
			break;
		case R.id.btn_settlement:
			btn_settlement.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					settleAccounts();
				}
			});
			break;
		// The link's text holds the mode: while it reads "编辑" a tap enters edit mode, otherwise it
		// leaves it.
		case R.id.tx_edit:
			if ("编辑".equals(tx_edit.getText().toString())) {
				isEdit = true;
				tx_edit.setText("完成");
				myadapter.setisEdit(true);
				myadapter.notifyDataSetChanged();
				
				btn_settlement.setText("删除");
				// In edit mode the bottom button deletes instead of settling, after a confirm
				// dialog; choosing "否" only closes the dialog.
				btn_settlement.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MyShopCartActivity.this); 
						builder.setMessage("是否删除该商品？") 
						.setCancelable(false) 
						.setPositiveButton("是", new DialogInterface.OnClickListener() { 
								@Override 
								public void onClick(DialogInterface dialog, int id) { 
									deleteAccounts();
								} 
					}) 
						.setNegativeButton("否",new DialogInterface.OnClickListener() { 
								@Override 
								public void onClick(DialogInterface dialog,int id) { 
									dialog.dismiss(); 
									} }); 
					AlertDialog alert = builder.create(); 
					alert.show(); 
					}
				});
			} else {
				// Leaving edit mode puts back the "结算" label and the settle action.
				isEdit = false;
				tx_edit.setText("编辑");
				myadapter.setisEdit(false); 
				myadapter.notifyDataSetChanged();
			
				btn_settlement.setText("结算");
				btn_settlement.setOnClickListener(new OnClickListener() {  
					@Override
					public void onClick(View v) {
						settleAccounts();
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Collects the cart ids of every checked item across all shops; with none checked it only
	 * shows a hint and sends nothing.
	 */
	public void settleAccounts() {
		JSONArray cart_arr = new JSONArray();
		int len = 0;
		for(int i = 0;i < cartNameList.size(); i++){
			for(int j = 0; j < cartNameList.get(i).getCartGoodsData().size();j++){
				if(cartNameList.get(i).getCartGoodsData().get(j).isChecked()){
					cart_arr.put(cartNameList.get(i).getCartGoodsData().get(j).getId());
				}
			}
		}
		len = cart_arr.length();
		if(len > 0){
			
			initSettleAccounts(cart_arr);
		}else{
			ToastUtils.showToast(mContext, "请先勾选至少一个商品再结算");
		}
	}
	//提交结算请求
	public void initSettleAccounts(JSONArray cart_arr) {
		// The confirm-order endpoint is asked about the checked cart ids before the order screen
		// opens.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=order&s=confirm_order&version=3.0");
		executeRequest(new com.android.volley.toolbox.JsonObjectRequest(
				com.android.volley.Request.Method.POST,
				sbf.toString(), getSettleAccounts(cart_arr),
				SettleAccountsLisener(cart_arr), errorListener()));
		Log.i("111111111", sbf.toString());
	}
	/**
	 * Sends the ids as a JSON array together with the house, community and phone stored through
	 * Tools; on any error while building, the body becomes null.
	 */
	private JSONObject getSettleAccounts(JSONArray cart_arr) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "nearby");
			jsonObject.put("action", "show");
			jsonObject.put("from", "cart");
			jsonObject.put("houseNo", Tools.getValue("roomCode"));
			jsonObject.put("smallUnitCode", Tools.getValue("smallCommunityCode"));
			jsonObject.put("user", Tools.getValue("registerMobile"));
			jsonObject.put("cartid", (Object) cart_arr);
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * On "result" "0" the order screen gets the chosen cart ids as a JSON string and the whole
	 * server reply under "fast_delivery_list". A reply without "result" throws JSONException,
	 * which is caught, so nothing happens.
	 */
	private Listener<JSONObject> SettleAccountsLisener(final JSONArray cart_arr) {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					Log.i("11111", "" + jsonobject);
					// Any other result only shows the server's message.
					if (jsonobject.getString("result").equals("0")) {
						Intent intent = new Intent(MyShopCartActivity.this, ShopGoodsConfirmOrderActivity.class);
						intent.putExtra("fromMode", "cart");
						intent.putExtra("shopCartData", cart_arr.toString());
						intent.putExtra("fast_delivery_list", jsonobject.toString());
						Log.i("11111", "" + intent.getExtras());
						startActivity(intent);
					} else {
						ToastUtils.showToast(mContext, jsonobject.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	//删除
	public void deleteAccounts() {
		// Sends every checked item's cart id, whatever shop it belongs to, in one request.
		JSONArray cart_arr = new JSONArray();
		for(int i = 0;i < cartNameList.size(); i++){
			for(int j = 0; j < cartNameList.get(i).getCartGoodsData().size();j++){
				if(cartNameList.get(i).getCartGoodsData().get(j).isChecked()){
					cart_arr.put(cartNameList.get(i).getCartGoodsData().get(j).getId());
				}
			}
		}
		// This runs even when no item is checked, in which case an empty array is sent.
		initdeletAccounts(cart_arr);
	}
	
	//初始化删除购物车数据
	public void initdeletAccounts(JSONArray cart_arrt) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=product&s=cart&version=3.0");
		executeRequest(new com.android.volley.toolbox.JsonObjectRequest(
				com.android.volley.Request.Method.POST,
				sbf.toString(), getdeletAccounts(cart_arrt),
				deletAccountsLisener(), errorListener()));
		Log.i("111111111", sbf.toString());
	}
	/**
	 * The "del" act takes the ids under "cartid_arr", unlike updates, which take one "cartid".
	 */
	private JSONObject getdeletAccounts(JSONArray cart_arr) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "nearby");
			jsonObject.put("act", "del");
			jsonObject.put("phone", Tools.getValue("registerMobile"));
			jsonObject.put("cartid_arr", (Object) cart_arr);
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	
	// 删除
	private Listener<JSONObject> deletAccountsLisener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					Log.i("11111", "" + jsonobject);
					// After a successful delete the total label is reset and the list reloaded
					// with a new adapter because isFirst is true; other results change nothing on
					// screen.
					if (jsonobject.getString("result").equals("0")) {
						Toast.makeText(mContext,jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
						tx_allprice.setText("0.00");
						isFirst = true;
						cartList.clear();
						initMainListData();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	//初始化购物车相关数据
	public void initMainListData() {
		// Same endpoint as updates; getMainList sends the "list" act for the user's phone number.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=product&s=cart&version=3.0");
		executeRequest(new com.android.volley.toolbox.JsonObjectRequest(
				com.android.volley.Request.Method.POST,
				sbf.toString(), getMainList(),
				MainListLisener(), errorListener()));
		Log.i("111111111", sbf.toString());
	}
	private JSONObject getMainList() {
		mList = new ArrayList<Map<String, Object>>();
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "nearby");
			jsonObject.put("act", "list");
			jsonObject.put("phone", Tools.getValue("registerMobile"));
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Listener<JSONObject> MainListLisener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// Cleared before the result is checked, so a failed or empty reply leaves an empty
				// list and shows the empty view.
				cartNameList.clear();
				list_shop_cart.onRefreshComplete();
				Log.i("11111", "" + jsonobject);
				list_shop_cart.onRefreshComplete();
				// Goods are parsed only when the result is "0" and a "list" key is present;
				// otherwise the adapter is just told the list is now empty.
				if ("0".equals(jsonobject.optString("result")) && jsonobject.has("list")) {
					Log.d("请求返回", jsonobject.toString());
					JSONArray jsonArray = jsonobject.optJSONArray("list");
					refreshListUI(jsonArray); // 解析列表并刷新界面
				}else{
					myadapter.notifyDataSetChanged();
				}
				// The settlement bar and the edit link follow only whether the reply has a "list"
				// key, whatever the result code.
				if(!jsonobject.has("list")){
					ll_settlement.setVisibility(View.GONE);
					tx_edit.setVisibility(View.GONE);
				}else{
					ll_settlement.setVisibility(View.VISIBLE);
					tx_edit.setVisibility(View.VISIBLE);
				}
			}
		};
	}
	
	// 解析购物车列表并刷新界面
	private void refreshListUI(JSONArray jarr) {
		// Rebuilds every shop group and its goods from the reply; each entry gives the group's id
		// from "shopCode" and its name from "company".
		cartNameList.clear();
		for(int i=0; i < jarr.length(); i++){
			// 数组取json
			JSONObject jsobject = jarr.optJSONObject(i);
			ShopCartNameData nameData = new ShopCartNameData();
			nameData.setCarId(jsobject.optString("shopCode"));
			nameData.setCartName(jsobject.optString("company"));
			// Every shop entry must carry its own "list" array; when it is missing optJSONArray
			// returns null and the loop below throws.
			JSONArray jsonarrr = jsobject.optJSONArray("list");
			List<MyShopCartGoodsData> cartGoodsDataList = new ArrayList<MyShopCartGoodsData>();
			for(int j = 0; j<jsonarrr.length(); j++){ 
				JSONObject goodsObj = jsonarrr.optJSONObject(j);
				MyShopCartGoodsData cartGoodsData = new MyShopCartGoodsData();
				cartGoodsData.setId(goodsObj.optString("id"));
				cartGoodsData.setLimit_num(goodsObj.optString("limit_num"));
				cartGoodsData.setPrice(goodsObj.optString("price"));
				cartGoodsData.setQuantity(goodsObj.optString("quantity"));
				cartGoodsData.setSumprice(goodsObj.optString("sumprice"));
				cartGoodsData.setPname(goodsObj.optString("pname"));
				cartGoodsData.setPid(goodsObj.optString("pid"));
				cartGoodsData.setPic(goodsObj.optString("pic"));
				cartGoodsData.setSetmealname(goodsObj.optString("setmealname"));
				cartGoodsData.setStock(goodsObj.optString("stock"));
				cartGoodsData.setShopCode(goodsObj.optString("shopCode"));
				cartGoodsData.setSpec_id(goodsObj.optString("spec_id"));
				cartGoodsData.setMarket_price(goodsObj.optString("market_price"));
				cartGoodsDataList.add(cartGoodsData);
			}
			nameData.setCartGoodsData(cartGoodsDataList);	
			cartNameList.add(nameData);
		}
		// The current edit mode is passed on in both paths, so a reload during editing keeps the
		// delete layout on each row.
		if(isFirst){
			myadapter = new MyShopCartAdapter(mContext, cartNameList);  
			myadapter.setisEdit(isEdit);
			actualListview.setAdapter(myadapter);
		}else{
			myadapter.setList(cartNameList);
			myadapter.setisEdit(isEdit);
			myadapter.notifyDataSetChanged();
		}
		
		// Expanding every group keeps all goods visible, since group taps are consumed and nothing
		// else expands groups.
		for(int i=0;i<cartNameList.size();i++){  
			Log.i("1111", "" + cartNameList.get(0));
			actualListview.expandGroup(i); 
		}  
		
		actualListview.setOnGroupClickListener(new OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				
				return true;
			}
		});
		
		// This replaces the child listener set in onCreate. A tap on a goods item still opens its
		// detail screen through the row's own click listener in MyShopCartAdapter.
		actualListview.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) { 
				return false;
			}
		});
		
	}
	
	/**初始化规格弹出框**/
	private void initStandardPopWindow(){
		// The popup is as wide as the device screen, taken from the first value that getDeviceWH
		// returns.
		int[] params = AbViewUtil.getDeviceWH(mContext);
		int width = params[0];
		// The guard keeps the popup and its views from being built twice.
		if (standardPopWindow == null) {
			View popview = getLayoutInflater().inflate(R.layout.change_specification, null);
			standardPopWindow = new PopupWindow(popview, width, LinearLayout.LayoutParams.WRAP_CONTENT);
			standardPopWindow.setFocusable(true);//取得焦点
			standardPopWindow.setOutsideTouchable(true);
			
			standardPopWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.black)); //设置背景图
			// 125 out of 255 gives a half-transparent black backdrop.
			standardPopWindow.getBackground().setAlpha(125); //设置透明度
			// A tap on the backdrop outside the inner card closes the popup.
			standardPopWindow.getContentView().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					standardPopWindow.dismiss();
				}
			});
			LinearLayout linearLayout = (LinearLayout) standardPopWindow.getContentView().findViewById(R.id.ll_standard_layout);
			// The card's top margin is set to 48dp plus the status bar height, so it starts below
			// the title and status bars.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
			
			//顶部留出标题栏与状态栏高度
			layoutParams.topMargin = AbViewUtil.dip2px(mContext, 48) + AbViewUtil.getStatusBarHeight(mContext);
			
			// The card's clicks go to onClick, which has no case for it, so taps on the card are
			// absorbed and do not reach the backdrop's dismiss listener.
			linearLayout.setOnClickListener(this);
			
			ll_standard_parent = (ScrollView) popview.findViewById(R.id.sl_standard_parent);
			ll_standard = (LinearLayout) popview.findViewById(R.id.ll_standard);
			tv_price = (TextView) popview.findViewById(R.id.price);
			ll_sun = (LinearLayout) popview.findViewById(R.id.ll_sun);
			et_count = (EditText) popview.findViewById(R.id.et_count);
			tv_quota = (TextView) popview.findViewById(R.id.tv_quota);
			btn_confirm = (Button) popview.findViewById(R.id.btn_confirm);
			btn_confirm.setOnClickListener(this);
		}
	}
	
	/**显示规格选项**/
	public void showStandardPopWindow(View view,int resid){
		JSONObject standardJson = getCheckedStandard();
		if(standardJson==null)
		{
			return ;
		}
		//判断当前规格是否已展开
		if(!standardPopWindow.isShowing()){
			// The popup is shown from the bottom, offset by the measured height of the settlement
			// bar; if it is already showing, the call closes it instead.
			int y = findViewById(R.id.ll_settlement).getMeasuredHeight();
			standardPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, -y);
		}else{
			standardPopWindow.dismiss();
		}
		// The given resid is stored as the confirm button's tag.
		btn_confirm.setTag(Integer.valueOf(resid));
	}
	
	/**初始化商品规格数据**/
	public void initStandardData(JSONArray standardArray,JSONArray setmealArray,int buyCount){
		// Stores the stock and option arrays for getCheckedStandard, then builds one labelled
		// RadioGroup per option group whose "meal" text is not empty; with no option groups the
		// spec area is hidden.
		this.standardArray = standardArray;
		this.setmealArray = setmealArray;
		this.buyCount = buyCount;
		int margin = AbViewUtil.dip2px(mContext, 5);
		if(setmealArray!=null&&setmealArray.length()>0){
			ll_standard_parent.setVisibility(View.VISIBLE);
			ll_standard.setVisibility(View.VISIBLE);
			ll_standard.removeAllViews();
			// specNames holds the item's current choice per option group, comma-separated in
			// setmeal order, so it needs at least as many parts as the option groups reached, or
			// spec[i] throws.
			String [] spec=this.specNames.split(",");
			for(int i = 0;i < setmealArray.length(); i++){
				JSONObject jsonObject = setmealArray.optJSONObject(i);
				if(jsonObject != null){
					String meal = jsonObject.optString("meal");
					if(!TextUtils.isEmpty(meal)){
						String[] meals = meal.split(",");
						View view =  getLayoutInflater().inflate(R.layout.item_standard, null);
						TextView tv_standard_label = (TextView) view.findViewById(R.id.tv_standard_label);
						RadioGroup rg_standard = (RadioGroup) view.findViewById(R.id.rg_standard);
						rg_standard.setTag(i);
						RadioButton checkedBtn=null;
						rg_standard.setOnCheckedChangeListener(radioGroupChangeListener);

						
						// Each group gets one button per comma-separated option, with ids 0, 1, 2
						// and so on; ids repeat across groups, which works because lookups search
						// only inside one group.
						for(int j  = 0; j < meals.length; j++){
							RadioButton child= createStandardRadio(meals[j], j, meals[j]);
							rg_standard.addView(child);
							if(j==0)
							{
								checkedBtn=child;
							}
							// The first option is the default, and an option equal to the item's
							// current choice for this group overrides it.
							if(meals[j].equals(spec[i]))
							{
								checkedBtn=child;
							}
						}
						tv_standard_label.setText(jsonObject.optString("field_name") + ":");
						ll_standard.addView(view);
						//默认选中当前规格，没有匹配时选中第一个
						if(checkedBtn!=null)
						{
							// The group is already in ll_standard when the button is checked, so
							// the change listener fires and can update the price for the options
							// checked so far.
							checkedBtn.setChecked(true);
						}
						//设置margin
						for(int j = 0; j < rg_standard.getChildCount(); j++){
							// Only RadioButton children get the 5dp side margins, through the
							// RadioGroup layout params that addView gave them.
							View v = rg_standard.getChildAt(j);
							if(v != null){
								if(v instanceof  RadioButton){
									RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) v.getLayoutParams();
									layoutParams.leftMargin = margin;
									layoutParams.rightMargin = margin;
									v.setLayoutParams(layoutParams);
								}
							}
						}
					}
				}
			}
		}else{
			ll_standard_parent.setVisibility(View.GONE);
			ll_standard.setVisibility(View.GONE);
		}

	}
	
	/**
	 * resId becomes the view id, which the group's change listener uses to find the checked
	 * button.
	 */
	public RadioButton createStandardRadio(String Text, int resId, Object value){
		RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_standard, null);
		radioButton.setId(resId);
		radioButton.setText(Text);
		radioButton.setTag(value);
		return radioButton;
	}
	
	//规格按钮监听事件
	RadioGroup.OnCheckedChangeListener radioGroupChangeListener = new RadioGroup.OnCheckedChangeListener() {
		// After any option change, shows the price of the stock entry that matches all the checked
		// options; with no match the old price stays.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioGroup radioGroup = group;
			RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
			if(radioButton.isChecked()){
				JSONObject jsonObject = getCheckedStandard();
				if(jsonObject!=null)
					tv_price.setText("￥"+jsonObject.optString("price"));
			}
		}
	};
	
	String shopCode ="";
	/**
	 * Stores the item's count, shop code and current specs, which the confirm button and
	 * initStandardData read later, then requests the product's spec data.
	 */
	public void initCartListData(View v,String shopCode,String pid,String cartId,int num,String specNames) { 
		this.specNames=specNames;
		this.num=num;
		this.shopCode=shopCode;
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=product&s=cart_pro_spec&version=3.0");
		executeRequest(new com.android.volley.toolbox.JsonObjectRequest(
				com.android.volley.Request.Method.POST,
				sbf.toString(), getCartList(shopCode,pid),
				CartListLisener(v,cartId), errorListener()));
		Log.i("111111111", sbf.toString());
	}
	/**
	 * Asks the spec endpoint for product pid of shop shopCode in this user's cart; on any error
	 * while building, the body becomes null.
	 */
	private JSONObject getCartList(String shopCode,String pid) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("controll", "nearby");
			jsonObject.put("shopCode", shopCode);
			jsonObject.put("action", "cartlist");
			jsonObject.put("phone", Tools.getValue("registerMobile"));
			jsonObject.put("pid", pid);
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * Count of the cart item whose spec is being changed; the confirm button sends it unchanged
	 * with the chosen spec.
	 */
	int num =0;
	String cartId="";
	int limit_num=0;
	int alreadyBuyNum=0;
	/**
	 * Set to 1 when spec data arrives and read by setGoodsNumLisener; see there.
	 */
	int updateType = 0;
	private Listener<JSONObject> CartListLisener(final View v,String cartId) {
		// The cart id is stored when the request is sent, not when its reply arrives.
		this.cartId=cartId;
		return new Listener<JSONObject>() {			
			@Override
			public void onResponse(JSONObject jsonobject) {
				// Marks that the next quantity update comes from the spec popup, so its success
				// reloads the list.
				updateType = 1;
				buySpecList = new ArrayList<Map<String,Object>>();
				setmealList = new ArrayList<Map<String,Object>>();
				try {
					Log.i("11111", "" + jsonobject);
					if (jsonobject.getString("result").equals("0")) {
						JSONObject Job = jsonobject.getJSONObject("list");
						goodsDetails = Job;
						Iterator<String>it=Job.keys();
						Map<String,Object> map = new HashMap<String,Object>();
						while(it.hasNext()){
						    String key=it.next();
						    String 	 value = Job.getString(key);
						    map.put(key, value);
						}
						
						// "buy_spec", "setmeal" and "single_stock" must all be arrays, or
						// getJSONArray throws JSONException, which is caught, and the popup is not
						// shown.
						Job.getJSONArray("buy_spec"); // 商品规格选择
						JSONArray jarr2 = Job.getJSONArray("setmeal"); // 规格选项
						JSONArray jarr3 = Job.getJSONArray("single_stock"); // 规格价格库存
						int cart_pro_num = 0;
						// Numeric fields are parsed only when not empty; a non-integer value
						// throws NumberFormatException, which the JSONException catch does not
						// handle.
						if(!AbStrUtil.isEmpty(Job.optString("cart_pro_num"))){
							cart_pro_num = Integer.parseInt(Job.optString("cart_pro_num"));
						}
						// "setmeal" supplies the option groups and "single_stock" the
						// per-combination entries with price and id.
						initStandardData(jarr3, jarr2, cart_pro_num);
						if(!AbStrUtil.isEmpty(Job.optString("limit_num"))){
							limit_num = Integer.parseInt(Job.optString("limit_num"));
						}
						if(!AbStrUtil.isEmpty(Job.optString("nums"))){
							alreadyBuyNum = Integer.parseInt(Job.optString("nums"));
						}
						// The popup opens only if the options now checked match a stock entry,
						// since showStandardPopWindow returns early otherwise.
						showStandardPopWindow(v,0);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
}
