/*
 * Shows one shop's goods in a four-page ViewPager, with one GoodsListFragment per sort value "1"
 * to "4", a right-hand drawer of product categories, and a header holding shop details, a
 * cart-count badge and a collect toggle. The shop is identified from intent extras: the "userid"
 * of shopinfo wins, and otherwise the "id" of myCollectShopData is used, which is built from
 * "shop_id" when neither map is passed. The sort radio buttons and the pager drive each other:
 * checking a button moves the pager, and selecting a page checks its button and reloads that
 * fragment with the current classId. Volley POST requests fetch the cart count and the shop info,
 * and switch collection on or off. A "pay_success_action" broadcast flags all four fragments for
 * refresh through a main-thread Handler.
 */
package com.beltario.user.shop.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.makeramen.RoundedImageView;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.base.NormalWebViewActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.shop.fragment.GoodsListFragment;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.Focusedtrue4TV;
import com.beltario.user.volley.VolleyErrorHelper;
import com.beltario.user.volley.VolleyRequestManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for back, drawer, cart and collect, and as the checked-change
 * listener for the four sort buttons, so both callbacks switch on the view id.
 */
public class GoodsListActivity extends UserVolleyBaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private String sort = "1"; // 排序值
	private RadioButton rb_default; // 默认
	private RadioButton rb_sales_volume; // 销量
	private RadioButton rb_popularity; // 人气
	private RadioButton rb_price; // 价格
	private TextView topMenu;

	RelativeLayout rl_shop_cart;
	private ImageView img_back; // 头部左侧图标

	List<Fragment> goodsFragmentList;
	GoodsListFragment allGoodsFragment;
	GoodsListFragment salesGoodsFragment;
	GoodsListFragment hotGoodsFragment;
	GoodsListFragment priceGoodsFragment;

	ViewPager vp_goods_list;

	private int totalnum = 0;
	private int curPage = 1;

	private String user = ""; // 用户名
	private String pwd = ""; // 密码
	private String title = ""; // 商铺名称
	private String adress = "";
	private String account = "";
	/**
	 * Stays null until a category button with a tag is checked, and is then passed to every
	 * loadProductList call, so loads made before any category is chosen pass null.
	 */
	private String classId; // 当前商品分类id
	private Focusedtrue4TV tv_title; // 头部标题
	// 侧滑菜单
	private DrawerLayout mDrawerLayout = null;
	public RadioGroup rgProductClass;
	TextView tx_store_name;
	TextView tx_attention;
	TextView tx_time;
	TextView tx_main_sell;
	TextView tx_adress;
	ToggleButton tb_collect;
	LinearLayout ll_collect;

	/**
	 * Sent as the "collect" field by collectShopData, and also used by collectShopListener to
	 * decide which state the toggle takes on success.
	 */
	public static final String COLLECT_SHOP_ADD = "1"; // 收藏
	public static final String COLLECT_SHOP_CANCEL = "2"; // 取消收藏

	/**
	 * Used by the check in onCreate: the setup body runs only when more than timeLong (600 ms) of
	 * uptime lies past firstMillis, and firstMillis then becomes the current uptime.
	 */
	private long firstMillis = 0;
	private long timeLong = 600;

	/**
	 * Each element gives a drawer entry in refreshProductClassUI: "cat" becomes the label and
	 * "catid" becomes the button tag.
	 */
	public JSONArray productClass; // 商品分类
	/**
	 * Set to true by refreshProductClassUI once it has checked the first category button.
	 */
	public boolean isLoadClass;
	RoundedImageView img_repair; // 商铺logo
	public Map<String, Object> myCollectShopData; // 我的收藏列表
	public Map<String, Object> shopinfo; // 附近商铺

	MyBroadcastReciver myBroadcastReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cloud_surrounding2);

		long secondMillis = SystemClock.uptimeMillis();
		long value = secondMillis - firstMillis;
		if (value > timeLong) {
			firstMillis = secondMillis;

			title = getIntent().getStringExtra("shop_name");
			shopinfo = (Map<String, Object>) getIntent().getSerializableExtra(
					"shopinfo");
			myCollectShopData = (Map<String, Object>) getIntent()
					.getSerializableExtra("myCollectShopData");
			shopinfo = (Map<String, Object>) getIntent().getSerializableExtra(
					"shopinfo");
			// 只带 shop_id 的调用方 (缓存的商家, 特惠商家): 按商铺 id 加载
			if (shopinfo == null && myCollectShopData == null) {
				// The map cannot be changed, but it is enough for collectShopData and
				// loadShopInfoData, which only read its "id" key.
				myCollectShopData = Collections.<String, Object>singletonMap("id", getIntent().getStringExtra("shop_id"));
			}
			rl_shop_cart = (RelativeLayout) findViewById(R.id.rl_shop_cart);
			tv_shop_cart_sum = (TextView) findViewById(R.id.tv_shop_cart_sum);
			topMenu = (TextView) findViewById(R.id.tx_type);
			rl_shop_cart.setOnClickListener(this);
			topMenu.setOnClickListener(this);
			ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
			tb_collect = (ToggleButton) findViewById(R.id.tb_collect);
			ll_collect.setOnClickListener(this);

			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// With the drawer locked closed it cannot be swiped open, so the tx_type click handler
			// is the only way the code opens or closes it.
			mDrawerLayout
					.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			// The extras above must be read before this call, because init sets the title and
			// calls loadShopInfo, and loadShopInfoData reads shopinfo or myCollectShopData.
			init();

			// 注册支付成功广播接收器
			registerBroadcast();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs every time the activity returns to the foreground, but only when a registered
		// mobile number is stored, so the badge is refreshed only for a logged-in user.
		if (!AbStrUtil.isEmpty(Tools.getValue("registerMobile"))) {
			requestShopNum();
		}
	}

	/**
	 * 
	 * 描述：请求购物车的商品数量
	 */
	public void requestShopNum() {
		// Posts the stored phone number to the cart_number endpoint. A "result" of "0" means
		// success and "number" is the count. Any other result shows the server's "message" as a
		// toast.
		StringBuffer sbf = new StringBuffer(
				UrlConstants.getShopPrefixAndPortUrl());
		sbf.append("/appInterface.php?m=product&s=cart_number&version=3.0");
		JSONObjectUtil shopParam = new JSONObjectUtil();
		try {
			shopParam.put("phone", Tools.getValue("registerMobile"));
			shopParam.put("controll", "cart_number");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
				shopParam, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonobject) {
						try {
							if ("0".equals(jsonobject.optString("result"))) {
								// Parsing happens only after the isNumber check. For example, "3"
								// shows the badge with "3", while "0" or any value that fails the
								// check hides it.
								if (AbStrUtil.isNumber(jsonobject
										.optString("number"))
										&& Integer.parseInt(jsonobject
												.optString("number")) > 0) {
									tv_shop_cart_sum.setVisibility(View.VISIBLE);
									tv_shop_cart_sum.setText(jsonobject
											.optString("number"));
								} else {
									tv_shop_cart_sum.setVisibility(View.GONE);
								}
							} else {
								ToastUtils.showToast(mContext,
										jsonobject.optString("message"));
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errorInfo = VolleyErrorHelper.getMessage(error,
								mContext);
						showErrortoast(errorInfo);
						dismissdialog();
					}
				}));
	}

	/**
	 * Fills the header from either a passed shop map, reading values with toString, or a shop_info
	 * JSON object, reading values with optString. Only the JSON branch sets the collect toggle. In
	 * the map branch a missing key throws inside the try, so the fields after it keep their
	 * earlier text.
	 */
	public void refreshShopUI(Map<String, Object> shopinfo, JSONObject userobj) {
		if (shopinfo != null) {
			try {
				tx_store_name.setText(shopinfo.get("company").toString());
				tx_attention.setText("关注:" + shopinfo.get("view_times")
						.toString());
				tx_time.setText("营业:" + shopinfo.get("start_time").toString()
						+ "—" + shopinfo.get("end_time"));
				tx_main_sell.setText("主营:" + shopinfo.get("main_pro")
						.toString());
				if (shopinfo.get("area").toString() != null
						&& shopinfo.get("addr") != null) {
					tx_adress.setText("地址:"
							+ shopinfo.get("area").toString()
							+ shopinfo.get("addr").toString());
				} else if (shopinfo.get("area").toString() != null) {
					tx_adress
							.setText("地址:" + shopinfo.get("area").toString());
				}
				tx_adress.setText("地址:" + shopinfo.get("area").toString()
						+ shopinfo.get("addr").toString());
				PictureHelper.showPictureWithSquare(img_repair, shopinfo.get(
						"logo").toString().trim());
				img_repair.setTag(shopinfo.get("logo").toString().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			tx_store_name.setText(userobj.optString("company"));
			tx_attention.setText("关注:" + userobj.optString("view_times"));
			tx_time.setText("营业:" + userobj.optString("start_time") + "—"
					+ userobj.optString("end_time"));
			tx_main_sell.setText("主营:" + userobj.optString("main_pro"));
			tx_adress.setText("地址:" + userobj.optString("area")
					+ userobj.optString("addr"));
			// A "collect" value of "0" checks the toggle, which onClick then reads as already
			// collected and answers by sending a cancel.
			if ("0".equals(userobj.optString("collect"))) { // 已收藏
				tb_collect.setChecked(true);
			} else {
				tb_collect.setChecked(false);
			}
			// The tag stores the last logo URL shown, so the picture is loaded again only when the
			// URL changes. For example, a tag of "a.png" with a response logo of "a.png" skips the
			// reload.
			if (img_repair.getTag() == null) {
				img_repair.setTag(userobj.optString("logo").toString().trim());
				PictureHelper.showPictureWithSquare(img_repair,
						userobj.optString("logo").toString().trim());
			} else if (img_repair
					.getTag() != null
					&& !img_repair.getTag().toString()
							.equals(userobj.optString("logo").toString().trim())) {
				img_repair.setTag(userobj.optString("logo").toString().trim());
				PictureHelper.showPictureWithSquare(img_repair,
						userobj.optString("logo").toString().trim());
			}
		}
	}

	/**
	 * Badge showing the cart count. It is set by requestShopNum and onActivityResult and is hidden
	 * whenever the count is zero.
	 */
	TextView tv_shop_cart_sum;

	@SuppressLint("NewApi")
	private void init() {

		// Binds the header and drawer views, builds the four sort fragments and the adapter, wires
		// both listeners, then checks the default sort and requests the shop info.
		tx_store_name = (TextView) findViewById(R.id.tx_store_name);
		tx_attention = (TextView) findViewById(R.id.tx_attention);
		tx_time = (TextView) findViewById(R.id.tx_time);
		tx_main_sell = (TextView) findViewById(R.id.tx_main_sell);
		tx_adress = (TextView) findViewById(R.id.tx_adress);
		img_repair = (RoundedImageView) findViewById(R.id.img_repair);

		rgProductClass = (RadioGroup) findViewById(R.id.rg_product_class);
		rgProductClass
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only buttons created by refreshProductClassUI carry a tag (their catid),
						// so a checked child without a tag is ignored.
						RadioButton radioButton = (RadioButton) group
								.findViewById(checkedId);
						if (radioButton.getTag() != null) {
							classId = radioButton.getTag().toString();
							if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
								mDrawerLayout.closeDrawer(Gravity.RIGHT);
							}
							// Only the visible page reloads with the new category. Other pages
							// take up classId when they are selected later, through
							// onPageSelected.
							GoodsListFragment fragment = (GoodsListFragment) (goodsFragmentList.get(vp_goods_list
									.getCurrentItem()));

							fragment.loadProductList(classId);
						}
					}
				});

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_title = (Focusedtrue4TV) findViewById(R.id.tv_title);
		tv_title.setText(title);

		rb_default = (RadioButton) findViewById(R.id.rb_default);
		rb_default.setOnCheckedChangeListener(this);
		rb_default.setOnClickListener(this);

		rb_sales_volume = (RadioButton) findViewById(R.id.rb_sales_volume);
		rb_sales_volume.setOnCheckedChangeListener(this);
		rb_sales_volume.setOnClickListener(this);

		rb_popularity = (RadioButton) findViewById(R.id.rb_popularity);
		rb_popularity.setOnCheckedChangeListener(this);
		rb_popularity.setOnClickListener(this);

		rb_price = (RadioButton) findViewById(R.id.rb_price);
		rb_price.setOnCheckedChangeListener(this);
		rb_price.setOnClickListener(this);

		vp_goods_list = (ViewPager) findViewById(R.id.vp_goods_list);

		// Reusing fragments that the FragmentManager has already restored keeps goodsFragmentList
		// pointing at the same instances the pager shows after a recreation. The sort value is
		// applied again each time.
		allGoodsFragment = findGoodsFragment(0);
		allGoodsFragment.setSort("1");
		salesGoodsFragment = findGoodsFragment(1);
		salesGoodsFragment.setSort("2");
		hotGoodsFragment = findGoodsFragment(2);
		hotGoodsFragment.setSort("3");
		priceGoodsFragment = findGoodsFragment(3);
		priceGoodsFragment.setSort("4");

		goodsFragmentList = new ArrayList<Fragment>();
		goodsFragmentList.add(allGoodsFragment);
		goodsFragmentList.add(salesGoodsFragment);
		goodsFragmentList.add(hotGoodsFragment);
		goodsFragmentList.add(priceGoodsFragment);

		MyFragmentPagerAdapter myadapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), goodsFragmentList);
		vp_goods_list.setAdapter(myadapter);

		// Page positions must match the order of goodsFragmentList and of the buttons: 0 is
		// default with sort "1", 1 is sales with "2", 2 is popularity with "3", and 3 is price
		// with "4".
		vp_goods_list.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// A button is checked only when it is not checked already, and
					// onCheckedChanged moves the pager only when it is on a different page, so the
					// two listeners do not keep calling each other.
					if (!rb_default.isChecked()) {
						rb_default.setChecked(true);
					}
					allGoodsFragment.loadProductList(classId);
					break;
				case 1:
					if (!rb_sales_volume.isChecked()) {
						rb_sales_volume.setChecked(true);
					}
					salesGoodsFragment.loadProductList(classId);
					break;
				case 2:
					if (!rb_popularity.isChecked()) {
						rb_popularity.setChecked(true);
					}
					hotGoodsFragment.loadProductList(classId);
					break;
				case 3:
					if (!rb_price.isChecked()) {
						rb_price.setChecked(true);
					}
					priceGoodsFragment.loadProductList(classId);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// 默认第一项
		rb_default.setChecked(true);
		// 加载商铺信息
		loadShopInfo();
	}
	
	/**
	 * FragmentPagerAdapter tags each fragment it adds as "android:switcher:<viewId>:<itemId>", and
	 * the item id defaults to the position. If no fragment of the right type carries that tag, a
	 * new GoodsListFragment is created.
	 */
	private GoodsListFragment findGoodsFragment(int position) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.vp_goods_list + ":" + position);
		return fragment instanceof GoodsListFragment ? (GoodsListFragment) fragment
				: new GoodsListFragment();
	}

	/**
	 * ViewPager适配器
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> list_fragment;

		public MyFragmentPagerAdapter(FragmentManager fm,
				List<Fragment> list_fragment) {
			super(fm);
			this.list_fragment = list_fragment;
		}

		@Override
		public int getCount() {
			// Returns 0 when the list is null, so the pager shows no pages instead of throwing.
			return list_fragment == null ? 0 : list_fragment.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Hands back the prebuilt instance. FragmentPagerAdapter calls this only when no
			// fragment with that page's tag is attached yet.
			return list_fragment.get(position);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// When the group unchecks the previous button, this callback also fires with false for it.
		// Only the newly checked button moves the pager.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_default:
				if (vp_goods_list.getCurrentItem() != 0) {
					vp_goods_list.setCurrentItem(0);
				}
				break;
			case R.id.rb_sales_volume: // 销量
				if (vp_goods_list.getCurrentItem() != 1) {
					vp_goods_list.setCurrentItem(1);
				}
				break;
			case R.id.rb_popularity: // 人气
				if (vp_goods_list.getCurrentItem() != 2) {
					vp_goods_list.setCurrentItem(2);
				}
				break;
			case R.id.rb_price: // 价格
				if (vp_goods_list.getCurrentItem() != 3) {
					vp_goods_list.setCurrentItem(3);
				}
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tx_type:
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
			}
			break;
		case R.id.rl_shop_cart:
			if (isLogin()) {
				Intent intent = new Intent(this, MyShopCartActivity.class);
				// Request code 10 is not checked in onActivityResult. The badge is refreshed there
				// from the shared count after any returning activity.
				startActivityForResult(intent, 10);// 进入购物车后回调主要更新购物车数量
			} else {
				ToastUtils.showToast(mContext, "请您先登录再查看购物车");
			}
			break;
		case R.id.ll_collect: {
			if (isLogin()) {
				// The toggle itself is changed only in collectShopListener after the server
				// answers "0", so a failed request leaves it as it was.
				if (tb_collect.isChecked()) { // 已选中取消收藏
					collectShop(COLLECT_SHOP_CANCEL);
				} else { // 收藏
					collectShop(COLLECT_SHOP_ADD);
				}
			} else {
				ToastUtils.showToast(mContext, "请您先登录再收藏店铺");
			}
			break;
		}
		}
	}

	/**
	 * Builds the collect request body. "sid" is the "userid" of shopinfo when present, otherwise
	 * the "id" of myCollectShopData. When both are null, "sid" is left out.
	 */
	public JSONObject collectShopData(String collect) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("shop_flag", "A");
			jsonObject.put("uname", Tools.getValue("registerMobile"));
			if (shopinfo != null) {
				jsonObject.put("sid", shopinfo.get("userid").toString()); // 用户id
			} else if (myCollectShopData != null) {
				jsonObject.put("sid", myCollectShopData.get("id").toString());
			}
			jsonObject.put("village_num", Tools.getValue("smallCommunityCode"));
			jsonObject.put("collect", collect); // 是否收藏
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * The listener keeps str_collect, so on success the toggle shows the action that was actually
	 * sent: "1" checks it and "2" unchecks it.
	 */
	private Response.Listener<JSONObject> collectShopListener(
			final String str_collect) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					if ("0".equals(jsonobject.optString("result"))) {
						if (COLLECT_SHOP_ADD.equals(str_collect)) { // 收藏店铺
							tb_collect.setChecked(true);
						} else {
							tb_collect.setChecked(false);
						}
					} else {
						ToastUtils.showToast(mContext,
								jsonobject.optString("message"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * 商铺收藏
	 * 
	 * @param str_collect
	 */
	public void collectShop(final String str_collect) {
		StringBuffer sbf = new StringBuffer(
				UrlConstants.getShopPrefixAndPortUrl());
		sbf.append("/appInterface.php?m=sns&s=collectShops&version=3.0");
		JsonObjectRequest myReq = new JsonObjectRequest(Method.POST,
				sbf.toString(), collectShopData(str_collect),
				collectShopListener(str_collect),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errorInfo = VolleyErrorHelper.getMessage(error,
								mContext);
						showErrortoast(errorInfo);
						dismissdialog();
					}
				});
		executeRequest(myReq);
	}

	/**
	 * Uses the same shop-id order as collectShopData, but sends it under "shopCode" together with
	 * the stored phone number.
	 */
	public JSONObject loadShopInfoData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("phone", Tools.getValue("registerMobile"));
			if (shopinfo != null) {
				jsonObject.put("shopCode", shopinfo.get("userid").toString()); // 用户id
			} else if (myCollectShopData != null) {
				jsonObject.put("shopCode", myCollectShopData.get("id")
						.toString()); // 用户id
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> loadShopListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					if ("0".equals(jsonobject.optString("result"))) {
						// Only the first shop_info entry is used, and an empty or missing array
						// leaves the header as it was. Passing null as the map makes refreshShopUI
						// take the JSON branch, which also sets the collect toggle.
						JSONArray jsonArray = jsonobject.optJSONArray("shop_info");
						if(jsonArray != null && jsonArray.length() != 0){
							JSONObject userobj = jsonArray.optJSONObject(0);
							refreshShopUI(null, userobj);				
						}
					} else {
						ToastUtils.showToast(mContext,
								jsonobject.optString("message"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * 加载商铺信息
	 */
	public void loadShopInfo() {
		VolleyRequestManager.cancelAll(this);
		StringBuffer sbf = new StringBuffer(
				UrlConstants.getShopPrefixAndPortUrl())
				.append("/appInterface.php?m=product&s=nearby_shop_info&version=3.0");
		JsonObjectRequest myReq = new JsonObjectRequest(Method.POST,
				sbf.toString(), loadShopInfoData(), loadShopListener(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errorInfo = VolleyErrorHelper.getMessage(error,
								mContext);
						showErrortoast(errorInfo);
						dismissdialog();
					}
				});
		executeRequest(myReq);
	}

	public JSONObject initShopParam() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("shopId", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 刷新商品分类
	 */
	public void refreshProductClassUI() {
		rgProductClass.removeAllViews();
		int width = rgProductClass.getWidth();
		int height = AbViewUtil.dip2px(mContext, 48);
		int lineWidth = width - AbViewUtil.dip2px(mContext, 60);
		int index = 0;
		if (productClass != null) {
			for (int i = 0; i < productClass.length(); i++) {
				JSONObject jsonObject = productClass.optJSONObject(i);
				if (!AbStrUtil.isEmpty(jsonObject.optString("cat"))) {
					RadioButton radioButton = (RadioButton) LayoutInflater
							.from(mContext).inflate(
									R.layout.radio_product_class, null);
					RadioGroup.LayoutParams radioParam = new RadioGroup.LayoutParams(
							width, height);
					radioButton.setText(jsonObject.optString("cat"));
					radioButton.setTag(jsonObject.optString("catid"));
					radioButton.setLayoutParams(radioParam);
					rgProductClass.addView(radioButton);

					View lineView = new View(this);
					RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
							lineWidth, 1);
					layoutParams.rightMargin = AbViewUtil.dip2px(mContext, 48);
					layoutParams.leftMargin = AbViewUtil.dip2px(mContext, 12);

					lineView.setBackgroundColor(this.getResources().getColor(
							R.color.list_line));
					lineView.setLayoutParams(layoutParams);
					rgProductClass.addView(lineView);
					if (index == 0) {
						// Checking the first button after it has been added to the group calls the
						// group listener set in init. That listener stores the button's catid in
						// classId and reloads the visible page.
						radioButton.setChecked(true);
						isLoadClass = true;
					}
					index++;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 13 from a child is passed up with setResult(13) and this activity finishes,
		// so a chain of screens can close together. The badge is still updated below.
		if (resultCode == 13) {
			setResult(13);
			finish();
		}

		// Reads the static count kept by ShopGoodsDetailActivity instead of asking the server
		// again.
		if (ShopGoodsDetailActivity.shopGoodsNum == 0) {
			tv_shop_cart_sum.setVisibility(View.GONE);
		} else {
			tv_shop_cart_sum.setVisibility(View.VISIBLE);
			tv_shop_cart_sum.setText(String
					.valueOf(ShopGoodsDetailActivity.shopGoodsNum));
		}
	}

	@SuppressLint("DefaultLocale")
	private String Md5(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			String md5code = buf.toString();
			if (md5code.length() > 16) {
				return md5code.substring(0, md5code.length() - 16);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens NormalWebViewActivity and passes the address as the "url" extra.
	 */
	public void TarnslateToWebActivity(String url) {
		Intent intent = new Intent();
		intent.setClass(this, NormalWebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * A user counts as logged in when a registered mobile number is stored. Otherwise this method
	 * shows its own toast and starts UserLoadParent, and callers then show their own message as
	 * well.
	 */
	private boolean isLogin() {
		boolean isLogin = false;
		if (AbStrUtil.isEmpty(Tools.getValue("registerMobile"))) {
			Toast.makeText(this,
					getResources().getString(R.string.tips_please_login),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, UserLoadParent.class);
			startActivity(intent);
			isLogin = false;
		} else {
			isLogin = true;
		}
		return isLogin;
	}

	@Override
	protected void onDestroy() {
		// The receiver exists only if registerBroadcast ran, which happens only when the timing
		// check in onCreate let setup run.
		if (myBroadcastReciver != null) {
			unregisterReceiver(myBroadcastReciver);
		}
		super.onDestroy();
	}

	/**
	 * 
	 * 描述：分装广播接受的注册过程
	 */
	public void registerBroadcast() {
		// Registered in onCreate and unregistered in onDestroy, so payment broadcasts are received
		// for the whole life of the activity, including while it is in the background.
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter("pay_success_action");
		registerReceiver(myBroadcastReciver, intentFilter);
	}

	/**
	 * The handler is created while the activity is constructed, so handleMessage runs on that
	 * thread's looper. The message carries no data; its arrival alone flags all four pages, not
	 * just the visible one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			allGoodsFragment.isRefresh = true;
			salesGoodsFragment.isRefresh = true;
			hotGoodsFragment.isRefresh = true;
			priceGoodsFragment.isRefresh = true;

		}
	};

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("pay_success_action")) {
				Message message = new Message();

				handler.sendMessage(message);
			}
		}
	}
}
