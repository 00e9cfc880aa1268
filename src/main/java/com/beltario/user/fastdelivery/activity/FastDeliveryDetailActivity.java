/*
 * Shows one fast-delivery product fetched by its id and lets the user pick a specification and a
 * quantity in a popup. It then either stores the choice in the local cart database or posts it to
 * the confirm-order endpoint. onCreate builds the page views and the popup once. Each onResume
 * reloads the cart badge from the database and requests the details; the success handler fills
 * goodsDetails, standardArray and setmealArray and rebuilds the spec radio groups. The confirm
 * button's tag, set when the popup opens, picks between adding to the cart and buying now.
 * changeBuyCount keeps buyCount, maxStock, limit_num and alreadyBuyNum in step with the quantity
 * box.
 */
package com.beltario.user.fastdelivery.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.NormalWebViewActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.fastdelivery.adapter.MyViewPagerAdapter;
import com.beltario.user.fastdelivery.vo.GoodsCartVo;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ScrollViewContainer;
import com.beltario.user.view.VerticalViewPager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves both the page buttons and the controls inside the popup, dispatching
 * on the clicked view's id.
 */
public class FastDeliveryDetailActivity extends UserVolleyBaseActivity implements OnClickListener {
	/**
	 * Intent extra key read by initData on every resume to find which product to request.
	 */
	public static final String PRODUCT_ID = "productId";
	ViewPager vp_image_list;
	Button btn_add_fast_order, btn_buy_now, btn_confirm;
	String productId;
	ToggleButton tb_collect;
	ScrollView ll_standard_parent;
	LinearLayout ll_goods_evaluate, ll_collect, ll_standard;
	TextView tv_goods_eval_num, tv_main_title, tv_standard_stock, tv_shop_hours, tv_subtitle, tv_standard_price,
			tv_price, tv_market_price, tv_shop_cart_sum, tv_price_label, tv_quota;
	ImageView iv_count_minus, iv_count_add;
	EditText et_count;
	RadioGroup rg_option;
	PopupWindow standardPopWindow;
	/**
	 * Both start empty so length checks made before the first reply see zero. refreshAllUI
	 * replaces them with the reply's "single_stock" and "setmeal" arrays, which are null when
	 * those keys are absent, because optJSONArray returns null.
	 */
	JSONArray standardArray = new JSONArray(), setmealArray = new JSONArray();
	RelativeLayout rl_shop_cart, rl_label_market_price;
	WebView wv_goods_details;
	/**
	 * Starts as an empty object so that optString calls made before the reply arrives return
	 * defaults instead of failing. It is later replaced by the reply's "list" object.
	 */
	JSONObject goodsDetails = new JSONObject();
	ScrollViewContainer svc_layout;
	JSONObject curCheckedStandard = new JSONObject();
	LinearLayout ll_sun;// 所有规格的最外层线性布局
	/**
	 * Both add-to-cart and buy-now refuse to proceed while this is zero or less.
	 */
	int buyCount = 0;// 记录商品购买的数量 此字段为 与弹出购物车中的数量标签同一值 即 保证ui显示与此对应
	/**
	 * Replaced by the product stock in refreshAllUI, and by the chosen spec's stock in the radio
	 * listener and in changeBuyCount. The value 10 holds only until one of those supplies a
	 * number.
	 */
	int maxStock = 10;// 商品的最大库存
	/**
	 * Sent as the "collect" field. The reply handler compares the captured value with "1" to
	 * decide whether the toggle becomes checked.
	 */
	public static final String ALREADY_COLLECT = "1";// 已收藏
	public static final String NOT_COLLECT = "2";// 未收藏
	RatingBar rb_credit_level;
	String member_id, userId;
	int shopGoodsNum = 0;// 此字段用来设置购物车中的商品数量
	int alreadyBuyNum = 0;// 限购中已购数量
	/**
	 * Each request passes one of these codes to successResponseListener, whose switch picks the
	 * matching branch for the reply.
	 */
	public static final int FAST_DELIVERY_DETAIL_LOAD = 1000;// 加载商品详情
	public static final int FAST_DELIVERY_COLLECT = 1001;// 收藏商品
	public static final int FAST_DELIVERY_ADD_ORDER = 1002;// 加入订单
	public static final int FAST_DELIVERY_BUY_NOW = 1003;// 立即购买
	public static final int SHOP_CART_SUM = 1004;// 购物车商品数量
	public static final int CONFIRM_ORDER = 1005;// 确定订单
	int localShopCartCount = 0;// 购物车中的商品数量
	/**
	 * Set by the WebViewClient when the detail page finishes loading. While it is false, reaching
	 * the second page of the container loads the detail URL.
	 */
	boolean isPageFinished;// 判断详情网页是否加载完毕
	/**
	 * Its value is copied into buyCount on every spec change, and into the quantity box when the
	 * product has no specs.
	 */
	int listBuyCount;// 存放列表传递的购买数量
	int limit_num;// 存放商品允许购买的数量
	/**
	 * Holds one label per setmeal group. getCheckedStandard fills it, and initStandardData reads
	 * it to re-check the previous choices when the groups are rebuilt after a reload. It is
	 * allocated once, sized by the first setmeal array seen.
	 */
	String[] checkedText;// 存放每个标签选中的值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_delivery_detail);
		PayDemoActivity.payProcessMap.put(FastDeliveryDetailActivity.class.getName(), this);
		initUIAndEvent();
		// The popup must exist before any details reply arrives, because refreshAllUI writes to
		// tv_standard_stock and tv_quota, and those views are found only inside the popup layout.
		initStandardPopWindow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PictureHelper.clearMemoryCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the badge and the details refresh whenever the page returns to
		// the front, for example after the cart or confirm-order screens.
		initData();
	}

	/**
	 * 初始化UI,及监听事件
	 */
	@SuppressWarnings("deprecation")
	public void initUIAndEvent() {
		((TextView) findViewById(R.id.tv_title)).setText("商品详情");
		findViewById(R.id.iv_back).setOnClickListener(this);
		svc_layout = (ScrollViewContainer) findViewById(R.id.svc_layout);// 商品详情滑动事件
		tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
		tv_price_label = (TextView) findViewById(R.id.tv_price_label);
		tv_price = (TextView) findViewById(R.id.tv_price);
		rl_label_market_price = (RelativeLayout) findViewById(R.id.rl_label_market_price);
		tv_market_price = (TextView) findViewById(R.id.tv_market_price);
		tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 吧市场价划掉
		tv_shop_cart_sum = (TextView) findViewById(R.id.tv_shop_cart_sum);
		tv_shop_hours = (TextView) findViewById(R.id.tv_shop_hours);
		rb_credit_level = (RatingBar) findViewById(R.id.rb_credit_level);
		btn_add_fast_order = (Button) findViewById(R.id.btn_add_fast_order);
		btn_buy_now = (Button) findViewById(R.id.btn_buy_now);
		rg_option = (RadioGroup) findViewById(R.id.rb_option);
		ll_goods_evaluate = (LinearLayout) findViewById(R.id.ll_goods_evaluate);
		tv_goods_eval_num = (TextView) findViewById(R.id.tv_goods_eval_num);
		ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
		tb_collect = (ToggleButton) findViewById(R.id.tb_collect);
		rl_shop_cart = (RelativeLayout) findViewById(R.id.rl_shop_cart);
		wv_goods_details = (WebView) findViewById(R.id.wv_goods_details);
		vp_image_list = (ViewPager) findViewById(R.id.vp_image_list);
		final View vpView = (View) vp_image_list.getParent();
		// The posted runnable runs after layout, when the parent's width is known. It makes the
		// pager a square of that width: a 1080 px wide parent gives a 1080×1080 pager.
		vpView.post(new Runnable() {
			@Override
			public void run() {
				android.view.ViewGroup.LayoutParams para = vp_image_list.getLayoutParams();
				para.height = vpView.getWidth();// 用宽来设置高
				para.width = vpView.getWidth();
				vp_image_list.setLayoutParams(para);
			}
		});
		// 添加事件
		ll_collect.setOnClickListener(this);
		tb_collect.setOnClickListener(this);
		btn_add_fast_order.setOnClickListener(this);
		btn_buy_now.setOnClickListener(this);
		ll_goods_evaluate.setOnClickListener(this);
		rl_shop_cart.setOnClickListener(this);
		findViewById(R.id.tv_right).setOnClickListener(this);
		findViewById(R.id.tv_right).setVisibility(View.GONE);
		// 设置好评度星级按钮样式,及大小
		int px = AbViewUtil.dip2px(this, 15);
		// Draws a placeholder of 3 out of 5 stars at 15dp each. refreshAllUI redraws the bar with
		// the reply's "goodbad" value.
		setRatingBarStyle(rb_credit_level, 0.1F, 3, 5, px);

		// 关闭垂直滚动条
		wv_goods_details.setVerticalScrollBarEnabled(false);
		wv_goods_details.setVerticalScrollbarOverlay(false);
		// 关闭水平滚动条
		wv_goods_details.setHorizontalScrollBarEnabled(false);
		wv_goods_details.setHorizontalScrollbarOverlay(false);

		// The WebView is revealed only once its page has loaded. The flag stops later page changes
		// from reloading it.
		wv_goods_details.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				wv_goods_details.setVisibility(View.VISIBLE);
				isPageFinished = true;
			}
		});
		// 获取layout布局的高度
		svc_layout.post(new Runnable() {
			@Override
			public void run() {
				svc_layout.mViewHeight = svc_layout.getHeight();
			}
		});
		svc_layout.setOnPageChange(new ScrollViewContainer.IPageChange() {

			@Override
			public void onPageChange(int curIndex) {
				// Index 1 is the second page of the container. Its content is loaded lazily from
				// the "prod" field of the details the first time the user reaches it.
				if (curIndex == 1 && !isPageFinished) {
					String url = goodsDetails.optString("prod");
					wv_goods_details.loadUrl(url);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		productId = getIntent().getStringExtra(PRODUCT_ID);// 商品ID
		member_id = getIntent().getStringExtra("member_id");
		// 初始化设置购物车中的商品数量
		try {
			// The badge counts cart rows, not quantities: two rows with nums 3 and 1 show 2.
			List<GoodsCartVo> list = DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
					.findAll(GoodsCartVo.class);
			refreshShopCartNumUI(list == null ? 0 : list.size());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Stored value passed on to the confirm-order screen in the CONFIRM_ORDER branch.
		userId = Tools.getValue("shopUserId");
		loadFastDeliveryDetails(productId);
	}

	/**
	 * 初始化设置购物车中的商品数量
	 */
	public void findShopCartSum() {
		String url = "";
		JSONObjectUtil jsonRequest = new JSONObjectUtil();
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, jsonRequest,
				successResponseListener(SHOP_CART_SUM, ""), errorListener());
		executeRequest(request);

	}

	/**
	 * 加载收藏商品
	 */
	public void collectFastDelivery(String collect, String productId) {
		// The endpoint is the shop prefix plus appInterface.php with module sns and service
		// collectGoods.
		StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
		urlBuffer.append("/appInterface.php?");
		urlBuffer.append("m=sns&s=collectGoods&version=" + "3.0");
		String url = urlBuffer.toString();

		JSONObjectUtil jsonRequest = new JSONObjectUtil();
		try {
			jsonRequest.put("uname", Tools.getValue("registerMobile"));
			jsonRequest.put("village_num", Tools.getValue("smallCommunityCode"));
			jsonRequest.put("good_flag", "F");// 商品标志大写
			jsonRequest.put("pid", productId);
			jsonRequest.put("collect", collect);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The collect value is captured by the listener, so the reply handler knows whether this
		// was a collect or a cancel.
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, jsonRequest,
				successResponseListener(FAST_DELIVERY_COLLECT, collect), errorListener());
		executeRequest(request);

	}

	/**
	 * 添加订单
	 */
	public void addOrderFastDelivery() {
		// 判断规格是否为空
		JSONObject standardJson = getCheckedStandard();
		// A spec is required only when both arrays are non-empty. In that case a null result means
		// no group is checked or the chosen combination is absent from single_stock.
		if (standardArray != null && standardArray.length() > 0 && setmealArray != null && setmealArray.length() > 0
				&& standardJson == null) {
			ToastUtils.showToast(mContext, "请选择商品规格");
		} else if (buyCount <= 0) {
			ToastUtils.showToast(mContext, "请输入购买数量");
		} else {

			List<GoodsCartVo> cartVos = null;
			try {
				// 查找所有的购物车数据,主要用来找 购物车中的商品种类
				cartVos = DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(GoodsCartVo.class);
			} catch (DbException e2) {
				e2.printStackTrace();
			}
			// Counts rows across all products. It becomes the new badge value and is incremented
			// only when a new row is saved.
			int size = cartVos == null ? 0 : cartVos.size();// 当前购物车中商品种类

			// 查找单个商品数据
			// 查找是否购物中已经有同级别同规格的商品数据 productCartVos有可能有多个相同商品ID 只不过规格不同而已
			List<GoodsCartVo> productCartVos = null;
			try {
				// Rows for this product id. A multi-spec product may have several rows that differ
				// only in setmeal.
				productCartVos = DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
						.findAll(Selector.from(GoodsCartVo.class).where(WhereBuilder.b("id", "=", productId)));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			// 先查出标签对于的商品已加入购物车数量
			if (productCartVos != null) {
				// Writes each cart row's quantity into the standardArray entry whose id equals the
				// row's setmeal, as "buyNum".
				for (int i = 0; i < standardArray.length(); i++) {
					JSONObject standardObj = standardArray.optJSONObject(i);
					for (int j = 0; j < productCartVos.size(); j++) {
						GoodsCartVo cartVo = productCartVos.get(j);
						if (standardObj.optString("id").equals(cartVo.getSetmeal())) {
							try {
								standardObj.put("buyNum", cartVo.getNums());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			GoodsCartVo goodsCartVo = null;
			// With no resolved spec, the first row for the id is reused. With a spec, the row
			// whose setmeal equals the spec id is chosen, and if several match the last one wins.
			if (standardJson == null && productCartVos != null && productCartVos.size() > 0) {
				// 如果是单规格
				goodsCartVo = productCartVos.get(0);

			} else if (standardJson != null && productCartVos != null) {
				// 如果是多规格
				for (int i = 0; i < productCartVos.size(); i++) {
					GoodsCartVo cartVo = productCartVos.get(i);
					if (standardJson.optString("id").equals(cartVo.getSetmeal())) {
						goodsCartVo = productCartVos.get(i);
					}
				}
			}

			// The earlier else-if has already guaranteed buyCount > 0, so this block always runs
			// here.
			if (buyCount > 0) {
				// 先从数据库中查找相同的id 有的话覆盖
				if (goodsCartVo == null) {
					// 没有的话保存
					goodsCartVo = new GoodsCartVo();
					// A new multi-spec row carries the spec id, its label and the spec's own limit
					// and stock fields. The single-spec row below sets setmeal to blank so that
					// the product id alone identifies it.
					if (standardJson != null) {
						goodsCartVo.setId(productId);
						goodsCartVo.setNums(String.valueOf(buyCount));
						goodsCartVo.setPrice(goodsDetails.optString("price", "0"));
						goodsCartVo.setStock(goodsDetails.optString("stock"));
						goodsCartVo.setName(goodsDetails.optString("name"));
						goodsCartVo.setLimit_num(goodsDetails.optString("limit_num"));
						goodsCartVo.setLimit_status(goodsDetails.optString("limit_status"));
						goodsCartVo.setLimit_price(goodsDetails.optString("limit_price", "0"));
						goodsCartVo.setSetmeal(standardJson.optString("id"));
						goodsCartVo.setSetmealName(standardJson.optString("setmeal"));
						// 设置多规格下的属性
						goodsCartVo.setSpec_buyedNumCount(standardJson.optString("limit_buy"));
						goodsCartVo.setSpec_limit_num(standardJson.optString("limit_num"));
						goodsCartVo.setSpec_limit_price(standardJson.optString("limit_price"));
						goodsCartVo.setSpec_limit_status(standardJson.optString("limit_status"));
						goodsCartVo.setSpecStock(standardJson.optString("stock"));
						// 保存商品图片
						JSONArray pics = goodsDetails.optJSONArray("pic_more");
						// Only the first banner image is kept as the cart thumbnail.
						if (pics != null && pics.length() > 0) {
							goodsCartVo.setPic(pics.optString(0));
						}
					} else {
						goodsCartVo.setId(productId);
						goodsCartVo.setNums(String.valueOf(buyCount));
						goodsCartVo.setPrice(goodsDetails.optString("price", "0"));
						goodsCartVo.setLimit_num(goodsDetails.optString("limit_num"));
						goodsCartVo.setStock(goodsDetails.optString("stock"));
						goodsCartVo.setName(goodsDetails.optString("name"));
						goodsCartVo.setLimit_num(goodsDetails.optString("limit_num"));
						goodsCartVo.setLimit_status(goodsDetails.optString("limit_status"));
						goodsCartVo.setLimit_price(goodsDetails.optString("limit_price", "0"));
						// 保存商品图片
						JSONArray pics = goodsDetails.optJSONArray("pic_more");
						if (pics != null && pics.length() > 0) {
							goodsCartVo.setPic(pics.optString(0));
						}
						goodsCartVo.setSetmeal("");// 单标签
						goodsCartVo.setSetmealName("");// 单标签
					}

					try {
						DataBaseHelper.getInstance().getDbUtilsInstance(mContext).save(goodsCartVo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// A saved new row raises the badge to the previous row count plus one.
					refreshShopCartNumUI(++size);

				} else {
					// 如果购买数量相加后大于当前选中标签的库存则不进行添加
					if (standardJson != null) {// 多标签
						// Merges quantities: 3 already in the cart plus a buyCount of 2 gives 5,
						// which is saved only if 5 ≤ maxStock. For a multi-spec product, maxStock
						// at this point holds the chosen spec's stock, set by the radio listener
						// or changeBuyCount.
						int nums = Integer.parseInt(goodsCartVo.getNums()) + buyCount;
						if (nums <= maxStock) {// 多标签下的库存为多标签的
							goodsCartVo.setNums(String.valueOf(nums));
							try {
								// The update is keyed by id and setmeal, so rows for other specs
								// of the same product stay as they are.
								DataBaseHelper
										.getInstance()
										.getDbUtilsInstance(mContext)
										.update(goodsCartVo,
												WhereBuilder.b("id", "=", goodsCartVo.getId()).and("setmeal", "=",
														standardJson.optString("id")));
							} catch (DbException e) {
								e.printStackTrace();
							}
							// Merging changes no row count, so the badge keeps the same value.
							refreshShopCartNumUI(size);
						} else {
							// Only the wording differs: limited products mention the purchase
							// limit and others mention stock. Either way nothing is written.
							if ("1".equals(goodsDetails.optString("limit_status")) && limit_num > 0) {// 限购商品
								ToastUtils.showToast(mContext, "购物车该商品数量已超过限购数量！");
							} else {// 非限购时则只提示库存
								ToastUtils.showToast(mContext, "购物车该商品数量已超过库存！");
							}
						}
					} else {// 无多标签
						int nums = Integer.parseInt(goodsCartVo.getNums()) + buyCount;
						if (nums <= maxStock) {// 单标签下的库存为商品的
							goodsCartVo.setNums(String.valueOf(nums));
							try {
								// A single-spec row is updated by product id alone.
								DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
										.update(goodsCartVo, WhereBuilder.b("id", "=", goodsCartVo.getId()));
							} catch (DbException e) {
								e.printStackTrace();
							}
							refreshShopCartNumUI(size);
						} else {
							if ("1".equals(goodsDetails.optString("limit_status")) && limit_num > 0) {// 限购商品
								ToastUtils.showToast(mContext, "购物车该商品数量已超过限购数量！");
							} else {// 非限购时则只提示库存
								ToastUtils.showToast(mContext, "购物车该商品数量已超过库存！");
							}
						}

					}

				}

			}
		}
	}

	/**
	 * 立即购买
	 */
	public void buyNowFastDelivery() {
		// 判断规格是否为空
		JSONObject standardJson = getCheckedStandard();
		// Same validation as adding to the cart, applied before asking the server to confirm.
		if (standardArray != null && standardArray.length() > 0 && setmealArray != null && setmealArray.length() > 0
				&& standardJson == null) {
			ToastUtils.showToast(mContext, "请选择商品规格");
		} else if (buyCount <= 0) {
			ToastUtils.showToast(mContext, "请输入购买数量");
		} else {
			// Buying now bypasses the local cart and sends only this one item.
			confirmOrder(standardJson);
		}
	}

	/**
	 * 确定订单
	 */
	public void confirmOrder(JSONObject standardJson) {
		// The progress dialog is dismissed at the start of successResponseListener.
		showprocessdialog();
		StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
		urlBuffer.append("/appInterface.php?");
		urlBuffer.append("m=order&s=confirm_order&version=" + "3.0");
		String url = urlBuffer.toString();
		JSONObjectUtil jsonRequest = new JSONObjectUtil();
		try {
			jsonRequest.put("action", "show");
			jsonRequest.put("user", Tools.getValue("registerMobile"));
			jsonRequest.put("from", "product");
			jsonRequest.put("houseNo", Tools.getValue("roomCode"));
			jsonRequest.put("smallUnitCode", Tools.getValue("smallCommunityCode"));
			// "productid" is an array holding one item. A spec_id of "0" marks a purchase with no
			// chosen spec.
			JSONArray productList = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pid", productId);
			jsonObject.put("num", buyCount);
			if (standardJson != null) {
				jsonObject.put("spec_id", standardJson.optString("id"));
			} else {
				jsonObject.put("spec_id", "0");
			}
			productList.put(jsonObject);
			jsonRequest.put("productid", productList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d("cloudVicinity", "请求数据:" + " url:" + url + " param:" + jsonRequest);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
				successResponseListener(CONFIRM_ORDER, ""), errorListener());
		executeRequest(request);

	}

	/**
	 * 加载快销品详情
	 * 
	 * @param productId
	 */
	public void loadFastDeliveryDetails(String productId) {
		// 加载商品详情
		showprocessdialog();
		StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
		urlBuffer.append("/appInterface.php?");
		urlBuffer.append("m=product&s=nearby_product_detail&version=" + "3.0");
		String url = urlBuffer.toString();
		JSONObjectUtil jsonRequest = new JSONObjectUtil();
		try {
			jsonRequest.put("action", "fast");
			jsonRequest.put("phone", Tools.getValue("registerMobile"));
			// The shop code is the stored community code prefixed with "F".
			jsonRequest.put("shopCode", "F" + Tools.getValue("smallCommunityCode"));
			jsonRequest.put("pid", productId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("cloudVicinity", "请求数据:" + " url:" + url + " param:" + jsonRequest);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
				successResponseListener(FAST_DELIVERY_DETAIL_LOAD, ""), errorListener());
		executeRequest(request);
	}

	/**
	 * Builds the reply handler for one request code. It dismisses the dialog, then acts only when
	 * "result" equals "0". Any other result shows the server message, and a failed detail load
	 * also closes the page after one second, giving the toast time to appear.
	 */
	private Response.Listener<JSONObject> successResponseListener(final int requestcode, final String collect) {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				dismissdialog();
				if ("0".equals(jsonobject.optString("result"))) {
					switch (requestcode) {
					case FAST_DELIVERY_DETAIL_LOAD:
						refreshAllUI(jsonobject);
						break;
					case FAST_DELIVERY_COLLECT:
						// "1" is ALREADY_COLLECT, so the toggle ends up checked. Any other
						// captured value unchecks it.
						if ("1".equals(collect)) {
							ToastUtils.showToast(mContext, "收藏成功");
							tb_collect.setChecked(true);
						} else {
							ToastUtils.showToast(mContext, "取消成功");
							tb_collect.setChecked(false);
						}
						break;
					case FAST_DELIVERY_ADD_ORDER:

						try {
							// If "cart_sum" is not numeric, shopGoodsNum keeps its previous value
							// and the badge shows that.
							shopGoodsNum = Integer.parseInt(jsonobject.optString("cart_sum"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						refreshShopCartNumUI(shopGoodsNum);
						ToastUtils.showToast(mContext, "放入购物车成功");

						break;
					case CONFIRM_ORDER:
						// 跳转到确认订单页面
						Intent intent = new Intent(FastDeliveryDetailActivity.this,
								FastDeliveryConfirmOrderActivity.class);
						// The whole reply is passed on as a JSON string. onActivityResult handles
						// the special result code that this screen may return.
						intent.putExtra("fast_delivery_list", jsonobject.toString());
						intent.putExtra("fromMode", "product");
						intent.putExtra("productId", productId);
						intent.putExtra("userId", userId);
						startActivityForResult(intent, 1001);
						break;
					}
				} else {
					ToastUtils.showToast(mContext, jsonobject.optString("message"));
					if (requestcode == FAST_DELIVERY_DETAIL_LOAD) {
						// mHandler comes from the base activity. The delay lets the error toast
						// show before the page closes.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 1000);
					}
				}
			}
		};
	}

	/**
	 * 刷新全部视图UI
	 */
	private void refreshAllUI(JSONObject jsonobject) {
		// 设置详情数据
		goodsDetails = jsonobject.optJSONObject("list");

		// 设置标题
		tv_main_title.setText(goodsDetails.optString("name"));
		// 设置副标题
		tv_subtitle.setText(goodsDetails.optString("subhead"));
		// 评价数
		String tvGoodsEvalNumStr = getResources().getString(R.string.tv_goods_eval_num);
		// "comment_nums" is read from the top level of the reply, not from "list". An empty value
		// becomes "0" before it fills the resource's format placeholder.
		String comment_nums = jsonobject.optString("comment_nums");
		if (AbStrUtil.isEmpty(comment_nums))
			comment_nums = "0";
		tvGoodsEvalNumStr = String.format(tvGoodsEvalNumStr, comment_nums);
		tv_goods_eval_num.setText(tvGoodsEvalNumStr);
		// 购物车中的商品数量
		String shopNumStr = goodsDetails.optString("cartNum");
		// A numeric cartNum is stored. Anything else leaves shopGoodsNum as it was.
		if (AbStrUtil.isNumber(shopNumStr))
			shopGoodsNum = Integer.parseInt(goodsDetails.optString("cartNum"));
		// 已购买数量
		String alreadyBuyNumStr = goodsDetails.optString("nums");
		if (AbStrUtil.isNumber(alreadyBuyNumStr))
			alreadyBuyNum = Integer.parseInt(alreadyBuyNumStr);
		// 收藏
		if ("0".equals(goodsDetails.optString("collect"))) {
			tb_collect.setChecked(true);
		} else {
			tb_collect.setChecked(false);
		}
		// 设置库存 stock
		String stockStr = goodsDetails.optString("stock");
		// A numeric stock sets maxStock and shows "剩余库存" in the popup. Otherwise maxStock keeps
		// its previous value, which is 10 before any update.
		if (AbStrUtil.isNumber(stockStr)) {
			maxStock = Integer.parseInt(goodsDetails.optString("stock"));
			tv_standard_stock.setVisibility(View.VISIBLE);
			String format = "剩余库存:%s";
			tv_standard_stock.setText(String.format(format, String.valueOf(maxStock)));
		}
		// 判断是否限购商品设置购买标签
		String limit_status = goodsDetails.optString("limit_status");
		String limit_numStr = goodsDetails.optString("limit_num");
		// limit_num is stored whenever the product is limited and the value is numeric, even when
		// it is 0, but the quota label appears only for a positive limit. Limited products show
		// limit_price; all others show price, and limit_num keeps any earlier value.
		if ("1".equals(limit_status) && AbStrUtil.isNumber(limit_numStr)) {
			limit_num = Integer.parseInt(goodsDetails.optString("limit_num"));
			if (Integer.parseInt(limit_numStr) > 0) {
				tv_quota.setVisibility(View.VISIBLE);
				tv_quota.setText("限购" + goodsDetails.optString("limit_num") + "个");
			} else {
				tv_quota.setVisibility(View.GONE);
			}
			tv_price_label.setText("限购价:");
			tv_price.setText("￥" + goodsDetails.optString("limit_price"));
		} else {
			tv_price.setText("￥" + goodsDetails.optString("price"));
		}
		// 设置市场价
		if (AbStrUtil.isDecimal(goodsDetails.optString("market_price"))
				&& 0 == Float.parseFloat(goodsDetails.optString("market_price"))) {
			((View) tv_market_price.getParent()).setVisibility(View.GONE);
		} else {
			((View) tv_market_price.getParent()).setVisibility(View.VISIBLE);
			tv_market_price.setText("￥" + goodsDetails.optString("market_price"));
		}
		// 设置商家营业 时间
		View parentView = (View) tv_shop_hours.getParent().getParent();
		JSONObject promotionObj = goodsDetails.optJSONObject("promotion");
		if (AbStrUtil.isEmpty(goodsDetails.optString("start_time"))
				|| AbStrUtil.isEmpty(goodsDetails.optString("end_time"))) {
			parentView.setVisibility(View.GONE);
		} else {
			tv_shop_hours.setText(goodsDetails.optString("start_time") + "-" + goodsDetails.optString("end_time"));
			parentView.setVisibility(View.VISIBLE);
		}

		// 添加详情图片链接
		ll_goods_evaluate.setTag(goodsDetails.optString("prod"));

		// 初始化商品规格的数据
		// 单标签
		standardArray = goodsDetails.optJSONArray("single_stock");

		// 多标签
		setmealArray = goodsDetails.optJSONArray("setmeal");

		// 初始化视图
		initStandardData();
		// 设置多个商品banner图片
		initViewPager(goodsDetails.optJSONArray("pic_more"));
		// 设置好评度星级按钮样式,及大小
		int px = AbViewUtil.dip2px(this, 15);
		String goodbadStr = goodsDetails.optString("goodbad");
		float goodbad = 0f;
		// A non-decimal "goodbad" draws zero stars.
		if (AbStrUtil.isDecimal(goodbadStr)) {
			goodbad = Float.parseFloat(goodsDetails.optString("goodbad"));
		}
		setRatingBarStyle(rb_credit_level, 0.1F, goodbad, 5, px);
	}

	/**
	 * 初始化数据
	 */
	public void initStandardData() {
		// 如果规格存在
		int margin = AbViewUtil.dip2px(mContext, 5);
		// Builds one row per setmeal group from its comma-separated "meal" string: "Red,Blue"
		// gives two radios with ids 0 and 1. Ids restart in every group, so all lookups are made
		// within one group.
		if (setmealArray != null && setmealArray.length() > 0) {
			if (checkedText == null) {
				checkedText = new String[setmealArray.length()];
			}
			ll_standard_parent.setVisibility(View.VISIBLE);
			ll_standard.setVisibility(View.VISIBLE);
			// Clearing first keeps a reload on resume from duplicating the rows.
			ll_standard.removeAllViews();// 先清空已有的标签布局
			RadioButton[] radioButtons = new RadioButton[setmealArray.length()];
			for (int i = 0; i < setmealArray.length(); i++) {
				JSONObject jsonObject = setmealArray.optJSONObject(i);
				if (jsonObject != null) {// 判断为空
					// 获取规格值
					String meal = jsonObject.optString("meal");
					if (!TextUtils.isEmpty(meal)) {// 判断是否为空
						String[] meals = meal.split(",");// 分割标签
						// 初始化视图
						View view = getLayoutInflater().inflate(R.layout.item_standard, null);
						TextView tv_standard_label = (TextView) view.findViewById(R.id.tv_standard_label);
						RadioGroup rg_standard = (RadioGroup) view.findViewById(R.id.rg_standard);
						rg_standard.setTag(i);
						RadioButton checkedBtn = null;
						// 给所有的rg添加事件
						rg_standard.setOnCheckedChangeListener(radioGroupChangeListener);
						// The first label is the default. A later label equal to the group's
						// remembered choice overrides it.
						for (int j = 0; j < meals.length; j++) {
							RadioButton child = createStandardRadio(meals[j], j, meals[j]);
							rg_standard.addView(child);
							// 默认选中第一个RadioButton
							if (j == 0) {
								checkedBtn = child;
							} else {
								// 默认选中上次选中的值
								if (checkedText[i] != null && checkedText[i].equals(meals[j])) {
									checkedBtn = child;
								}
							}
						}
						tv_standard_label.setText(jsonObject.optString("field_name") + ":");
						ll_standard.addView(view);
						// Groups with an empty "meal" leave their slot null, and the loop below
						// skips them.
						radioButtons[i] = checkedBtn;
						// 单独设置RadioButton的间距
						for (int j = 0; j < rg_standard.getChildCount(); j++) {
							View v = rg_standard.getChildAt(j);
							if (v != null && v instanceof RadioButton) {
								RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) v.getLayoutParams();
								layoutParams.leftMargin = margin;
								layoutParams.rightMargin = margin;
								v.setLayoutParams(layoutParams);
							}
						}

					}
				}
			}
			// 显示选中的标签
			for (int i = 0; i < radioButtons.length; i++) {
				if (radioButtons[i] != null) {
					radioButtons[i].setChecked(true);
				}
			}
		} else {
			// 当没有规格时初始化InputText的显示值
			changeBuyCount(listBuyCount, false);
			ll_standard_parent.setVisibility(View.GONE);
			ll_standard.setVisibility(View.GONE);
		}

	}

	// 单选框
	RadioGroup.OnCheckedChangeListener radioGroupChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
			// Acts only for the newly checked button, so uncheck notifications do nothing.
			if (radioButton.isChecked()) {
				JSONObject jsonObject = getCheckedStandard();
				if (jsonObject != null) {

					// 查询取库存
					try {
						// Uses the spec's stock, or 0 when the key is absent. Non-numeric text
						// keeps the previous maxStock.
						maxStock = Integer.parseInt(jsonObject.optString("stock", "0"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					String limit_status = goodsDetails.optString("limit_status");// 1:限购
																					// ,其他不是
					String spec_stock = jsonObject.optString("limit_buy");// 规格已购买数量
					String spec_limit_num = jsonObject.optString("buy_spec_nums");// 规格限购数量

					// 设置库存
					tv_standard_stock.setVisibility(View.VISIBLE);
					String format = "剩余库存:%s";
					tv_standard_stock.setText(String.format(format, String.valueOf(maxStock)));
					// Each spec change resets the count. setText triggers the TextWatcher, which
					// sends the value through changeBuyCount to clamp it and recompute the price.
					buyCount = listBuyCount;
					et_count.setText(String.valueOf(buyCount));

				} else if (standardArray == null || standardArray.length() == 0) {
					// 没有规格时隐藏库存
					tv_standard_stock.setVisibility(View.GONE);

					buyCount = listBuyCount;
					et_count.setText(String.valueOf(buyCount));
				}

			}

		}
	};

	/**
	 * 商品规格选择PopWindow
	 */
	private void initStandardPopWindow() {
		// The popup is as wide as the device and is created only once.
		int width = AbViewUtil.getDeviceWH(mContext)[0];
		if (standardPopWindow == null) {
			View popview = getLayoutInflater().inflate(R.layout.select_specification, null);
			standardPopWindow = new PopupWindow(popview, width, LayoutParams.WRAP_CONTENT);
			standardPopWindow.setFocusable(true);
			standardPopWindow.setOutsideTouchable(true);// 触摸外部区域可消除popupwindow
			popview.findViewById(R.id.ll_spec_bg);
			standardPopWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.black));
			// An alpha of 125 out of 255 gives a roughly half-transparent black backdrop.
			standardPopWindow.getBackground().setAlpha(125);
			// Taps on the dim root dismiss the popup. The inner panel gets its own listener below,
			// so taps inside the panel are consumed there and do not dismiss it.
			standardPopWindow.getContentView().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					standardPopWindow.dismiss();
				}
			});
			// 给popupWindow添加点击事件
			LinearLayout linearLayout = (LinearLayout) standardPopWindow.getContentView().findViewById(
					R.id.ll_standard_layout);
			LayoutParams layoutParams = (LayoutParams) linearLayout.getLayoutParams();
			// Pushes the panel down by 48dp plus the status bar height, so the page's title bar
			// stays visible.
			layoutParams.topMargin = AbViewUtil.dip2px(mContext, 48) + AbViewUtil.getStatusBarHeight(mContext);
			linearLayout.setOnClickListener(FastDeliveryDetailActivity.this);
			ll_standard_parent = (ScrollView) popview.findViewById(R.id.sl_standard_parent);
			ll_standard = (LinearLayout) popview.findViewById(R.id.ll_standard);
			tv_standard_stock = (TextView) popview.findViewById(R.id.tv_standard_stock);
			tv_standard_price = (TextView) popview.findViewById(R.id.tv_standard_price);

			// 商品数量加减设置
			ll_sun = (LinearLayout) popview.findViewById(R.id.ll_sun);
			iv_count_minus = (ImageView) popview.findViewById(R.id.iv_count_minus);
			et_count = (EditText) popview.findViewById(R.id.et_count);
			iv_count_add = (ImageView) popview.findViewById(R.id.iv_count_add);
			tv_quota = (TextView) popview.findViewById(R.id.tv_quota);
			iv_count_minus.setOnClickListener(FastDeliveryDetailActivity.this);
			iv_count_add.setOnClickListener(FastDeliveryDetailActivity.this);

			btn_confirm = (Button) popview.findViewById(R.id.btn_confirm);
			btn_confirm.setOnClickListener(FastDeliveryDetailActivity.this);
			// 文本框输入数据的监听
			et_count.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Numeric text goes to changeBuyCount with isIME true, so a value within range
					// is only recorded. Empty or non-numeric text goes through as 0, which resets
					// the box to 1 when there is stock. Because changeBuyCount may call setText
					// again, the watcher re-enters: typing 50 with stock 20 first rewrites the box
					// to "20", and the second pass then records 20 without touching the box.
					if (s != null && AbStrUtil.isNumber(s.toString())) {
						int num = 0;
						try {
							num = Integer.parseInt(s.toString());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						changeBuyCount(num, true);
					} else {
						changeBuyCount(0, false);
					}
				}
			});
		}

	}

	/**
	 * 加载商品规格选择PopWindow
	 * 
	 * @param view
	 *            显示出发位置
	 * @param resId
	 *            操作类型 如: R.id.btn_add_fast_order 添加购物车 R.id.btn_buy_now 立刻购买
	 */
	public void showStandardPopWindow(View view, int resId) {
		// Each call toggles the popup, which is offset upward by the measured height of the bottom
		// button bar.
		if (!standardPopWindow.isShowing()) {
			int y = findViewById(R.id.ll_bottom).getMeasuredHeight();
			standardPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, -y);
		} else {
			standardPopWindow.dismiss();
		}
		// The tag is set even when this call dismisses the popup. The btn_confirm case reads it to
		// choose between cart and buy.
		btn_confirm.setTag(resId);
	}

	/**
	 * 刷新购物车商品数量显示视图
	 * 
	 * @param num
	 */
	public void refreshShopCartNumUI(int num) {
		// Zero or a negative count hides the badge.
		if (num > 0) {
			// 显示购物车中的商品数量
			tv_shop_cart_sum.setVisibility(View.VISIBLE);
			tv_shop_cart_sum.setText(String.valueOf(num));
		} else {
			tv_shop_cart_sum.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建标签RadioButton
	 * 
	 * @param Text
	 * @param resId
	 * @return
	 */
	public RadioButton createStandardRadio(String Text, int resId, Object value) {
		// The id is the label's index within its group, and the tag keeps the label text. A
		// minimum width of 60dp keeps short labels readable.
		RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_standard, null);
		radioButton.setId(resId);
		int minpixels = AbViewUtil.dip2px(mContext, 60);
		radioButton.setMinWidth(minpixels);
		radioButton.setText(Text);
		radioButton.setTag(value);
		return radioButton;
	}

	/**
	 * 给图片设值
	 * 
	 * @param paths
	 *            不同的图片缓存地址
	 */
	private void initViewPager(JSONArray paths) {
		// A null array leaves the pager and dots as they were.
		if (paths != null) {
			List<View> imageList = new ArrayList<View>();
			imageList.clear();
			// 清空操作
			rg_option.removeAllViews();
			rg_option.invalidate();
			for (int i = 0; i < paths.length(); i++) {
				// 添加图片显示部分
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The image path is kept as the view's tag, and the view is handed to
				// MyViewPagerAdapter.
				imageView.setTag(paths.optString(i));
				imageList.add(imageView);
				// 添加选项部分
				RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_option, null);
				int px = AbViewUtil.dip2px(mContext, 10);
				RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(px, px);
				// Dot ids equal image indices, which lets rg_option.check(position) follow the
				// pager.
				radioButton.setId(i);
				layoutParams.leftMargin = px / 4;
				layoutParams.rightMargin = px / 4;
				radioButton.setLayoutParams(layoutParams);
				rg_option.addView(radioButton);
				if (i == 0) {
					radioButton.setSelected(true);
				}
			}
			// An empty array adds no pages and keeps any previous adapter.
			if (imageList == null || imageList.size() == 0) {
			} else {
				vp_image_list.setAdapter(new MyViewPagerAdapter(this, imageList));
				vp_image_list.setCurrentItem(0);
				rg_option.check(0);
				vp_image_list.setOnPageChangeListener(new MyOnPageChangeListener());
				rg_option.invalidate();
			}
		}

	}

	/**
	 * 获取单选框选中值
	 * 
	 * @return
	 */
	public JSONObject getCheckedStandard() {
		// Joins the checked labels of each group, in order, with commas: "Red" and "L" give
		// "Red,L". It returns the single_stock entry whose "setmeal" equals that string exactly.
		// It returns null when any group has no checked radio or no entry matches.
		String checkStandard = "";
		for (int i = 0; i < ll_standard.getChildCount(); i++) {
			View view = ll_standard.getChildAt(i).findViewById(R.id.rg_standard);
			if (view != null && view instanceof RadioGroup) {
				RadioGroup radioGroup = (RadioGroup) ll_standard.getChildAt(i).findViewById(R.id.rg_standard);
				RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
				if (radioButton == null) {
					return null;
				} else {
					// Side effect: records each group's checked label so that rebuilds can restore
					// it.
					checkedText[i] = radioButton.getText().toString();
					if (i == 0) {
						checkStandard = radioButton.getText().toString();
					} else {
						checkStandard += "," + radioButton.getText().toString();
					}
				}
			}
		}
		// 在 standardArray 中查找与选中组合相同的规格

		for (int i = 0; standardArray != null && i < standardArray.length(); i++) {
			JSONObject jsonObject = standardArray.optJSONObject(i);
			if (checkStandard.equals(jsonObject.optString("setmeal"))) {
				return jsonObject;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param buyNum
	 *            当前商品购买数量
	 * @param isIME
	 *            是否为输入框输入
	 */
	public void changeBuyCount(int buyNum, boolean isIME) {
		// 判断限购数量
		String limit_status = goodsDetails.optString("limit_status");// 1:限购
																		// ,其他不是
		JSONObject checked = getCheckedStandard();
		// Multi-spec products need a resolved spec. Without one, a toast appears and nothing
		// changes, not even the price. With one, the spec's numeric stock becomes maxStock.
		if (standardArray != null && standardArray.length() > 0 && setmealArray != null && setmealArray.length() > 0) {// 多标签

			if (checked == null) {
				ToastUtils.showToast(mContext, "请先选择规格");
				return;
			} else {
				String maxStockStr = checked.optString("stock");
				if (!AbStrUtil.isEmpty(maxStockStr) && AbStrUtil.isNumber(maxStockStr)) {
					maxStock = Integer.parseInt(maxStockStr);
				}
			}
		} else if (standardArray != null && standardArray.length() == 1 && setmealArray != null) {// 单标签

			setmealArray.length();
		}

		// Snapshot of the box before any change. Comparing against it avoids rewriting identical
		// text, which would fire the TextWatcher again.
		String buyCountStr = et_count.getText().toString();
		if ("1".equals(limit_status)) {
		}
		// The branches are tested in order and the first match wins. Values of 1 or less become 1
		// whenever there is stock. The plus icon greys out when stock is 1, or when the purchase
		// limit leaves room for one more at most.
		if (buyNum <= 1 && maxStock >= 1) {// 最小购买数量不能小于1如果库存大于一个商品表示有库存
			buyCount = 1;
			if (!"1".equals(buyCountStr)) {// 如果当前输入框中的商品数量并不为1 则重置为1
				et_count.setText(String.valueOf(buyCount = 1));// 此时的buyCount
																// =1
			}
			if (maxStock == 1) {// 库存为1下 只能购买一个
				iv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));
			} else if ("1".equals(limit_status) && limit_num == 1) {// 限购商品
				iv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));

			} else if ("1".equals(limit_status) && limit_num - alreadyBuyNum == 1) {// 限购剩余数量为1时
				iv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));

			} else if ("1".equals(limit_status) && limit_num <= alreadyBuyNum && limit_num > 0) {// 已购数量达到限购数时

				iv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));

			}
			iv_count_minus.setImageDrawable(getResources().getDrawable(R.drawable.subtraction_gray));
			et_count.setSelection(et_count.getText().toString().length());
		} else if (buyNum > maxStock) {// 超过库存数量
			iv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));
			ToastUtils.showToast(mContext, "库存不足");
			et_count.setText(String.valueOf(buyCount = maxStock));
			et_count.setSelection(et_count.getText().toString().length());
		} else if ("1".equals(limit_status) && buyNum >= (limit_num - alreadyBuyNum) && limit_num - alreadyBuyNum > 0
				&& limit_num > 0 && alreadyBuyNum > 0) {// 限购商品

			StringBuffer buffer = new StringBuffer();
			if (buyNum > (limit_num - alreadyBuyNum)) {
				buffer.append("此商品限购").append(limit_num).append("个,");
				buffer.append("您已购买").append(alreadyBuyNum).append("个,");
				buffer.append("现只能购买").append((limit_num - alreadyBuyNum)).append("个");
				ToastUtils.showToast(mContext, buffer.toString());
			}
			iv_count_minus.setImageDrawable(getResources().getDrawable(R.drawable.subtraction_green));
			iv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));
			buyCount = limit_num - alreadyBuyNum;
			if (!String.valueOf(buyNum).equals(buyCountStr)) {
				et_count.setText(String.valueOf(buyCount = limit_num - alreadyBuyNum));
			}
			et_count.setSelection(et_count.getText().toString().length());

		} else if ("1".equals(limit_status) && limit_num > 0 && limit_num <= alreadyBuyNum) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("此商品限购").append(limit_num).append("个,您已购买数量已经超过限购数");
			ToastUtils.showToast(mContext, buffer.toString());

			et_count.setSelection(et_count.getText().toString().length());
			iv_count_minus.setImageDrawable(getResources().getDrawable(R.drawable.subtraction_gray));
			iv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));

			if (!"0".equals(buyCountStr)) {
				et_count.setText(String.valueOf(buyCount = 0));
			}

		}
		else if ("1".equals(limit_status) && buyNum >= limit_num && limit_num > 0) { // 限购商品
			if (buyNum > limit_num) {
				ToastUtils.showToast(mContext, "该商品每人限购" + limit_num + "个");
				et_count.setText(String.valueOf(buyCount = limit_num));
			}
			et_count.setSelection(et_count.getText().toString().length());
			iv_count_minus.setImageDrawable(getResources().getDrawable(R.drawable.subtraction_green));
			iv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));
			if (buyNum == limit_num) {
				buyCount = limit_num;
				if (!String.valueOf(buyNum).equals(et_count.getText().toString())) {
					et_count.setText(String.valueOf(buyCount = limit_num));
				}
			}

		} else {
			if (buyNum <= maxStock) {

				iv_count_minus.setImageDrawable(getResources().getDrawable(R.drawable.subtraction_green));
				if (buyNum == maxStock) {
					iv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));
				} else {
					iv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_green));
				}
				if (buyCountStr.equals(String.valueOf(buyNum)) || isIME) {
					// 非点击事件
					buyCount = buyNum;
				} else {
					// 点击事件 直接保存到EditText
					et_count.setText(String.valueOf(buyCount = buyNum));
					et_count.setSelection(et_count.getText().toString().length());
				}
			} else {
				if (buyNum != maxStock) {
					et_count.setText(String.valueOf(buyCount = maxStock));
				}
				et_count.setSelection(et_count.getText().toString().length());
				ToastUtils.showToast(mContext, "库存不足");
				iv_count_minus.setImageDrawable(getResources().getDrawable(R.drawable.subtraction_green));
				iv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));
			}

		}

		float curPrice;
		// 判断是否限购
		if ("1".equals(goodsDetails.optString("limit_status")) && limit_num > 0) {
			curPrice = Float.parseFloat(goodsDetails.optString("limit_price"));
		} else if (checked != null) {
			curPrice = Float.parseFloat(checked.optString("price"));
		} else {// 单标签
			curPrice = Float.parseFloat(goodsDetails.optString("price"));
		}
		tv_standard_price.setText("￥" + calculationPrice(buyCount * curPrice));
		// Counts of 0 or 1 show the unit price. A count of 3 at 12.5 shows "￥37.50".
		if (buyCount > 1) {
			tv_standard_price.setText("￥" + calculationPrice(buyCount * curPrice));
		} else {
			tv_standard_price.setText("￥" + calculationPrice(curPrice));
		}
	}

	/**
	 * 格式化金额
	 * 
	 * @param price
	 * @return
	 */
	private String calculationPrice(float price) {
		// The "0.00" pattern always prints two decimals: 7.5 becomes "7.50".
		DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
		return decimalFormat.format(price);// format 返回的是字符串
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_shop_cart:
			jumpShopCart();
			break;
		case R.id.btn_add_fast_order:
			// 添加购物车
			showStandardPopWindow(v, R.id.btn_add_fast_order);
			break;
		case R.id.btn_buy_now:
			// 立即购买
			showStandardPopWindow(v, R.id.btn_buy_now);
			break;
		case R.id.btn_confirm:// 添加购物车当前有确定按钮
			// v is btn_confirm in this case, so its tag holds the id of the button that opened the
			// popup. The popup is dismissed after either action, including when validation only
			// showed a toast.
			if (btn_confirm.getTag() != null && R.id.btn_add_fast_order == ((Integer) v.getTag()).intValue()) {
				addOrderFastDelivery();
			} else if (btn_confirm.getTag() != null && R.id.btn_buy_now == ((Integer) v.getTag()).intValue()) {
				buyNowFastDelivery();
			}

			if (standardPopWindow != null) {
				standardPopWindow.dismiss();
			}
			break;
		case R.id.ll_collect:
			// 收藏商品
			if (tb_collect.isChecked()) {
				collectFastDelivery(NOT_COLLECT, productId);
			} else {
				collectFastDelivery(ALREADY_COLLECT, productId);
			}
			break;
		case R.id.ll_goods_evaluate:
			// 商品评价
			Intent intent = new Intent(this, FastDeliveryEvaluateActivity.class);
			intent.putExtra("productId", productId);
			startActivityForResult(intent, 9009);
			break;
		case R.id.iv_count_minus:
			// Uses isIME false, so changeBuyCount writes the new count into the box itself.
			changeBuyCount(buyCount - 1, false);
			break;
		case R.id.iv_count_add:
			changeBuyCount(buyCount + 1, false);
			break;
		}

	}

	/**
	 * 查找商品详情
	 * 
	 * @param graphicPath
	 */
	private void findGraphicDetails(String graphicPath) {
		// Opens the given address in NormalWebViewActivity under the "url" extra.
		Intent intent = new Intent(this, NormalWebViewActivity.class);
		intent.putExtra("url", graphicPath);
		startActivity(intent);
	}

	/**
	 * 跳转到购物车
	 */
	private void jumpShopCart() {
		Intent intent = new Intent(this, FastDeliveryBillActivity.class);
		startActivity(intent);
	}

	/**
	 * 装配并设置RatingBar背景和进度条
	 * 
	 * @param ratingBar
	 * @param stepSize
	 *            步长 比如 0.5 有半颗星
	 * @param rating
	 *            初始设定几颗星(针对上面stepSize)
	 * @param max
	 *            最大星
	 * @param size
	 *            RatingBar大小(pix) 星条件长 = size*max
	 */
	public void setRatingBarStyle(RatingBar ratingBar, float stepSize, float rating, int max, int size) {
		// Both star images are scaled to size×size pixels. The empty star fills the background and
		// secondary layers, and the full star fills the progress layer.
		Bitmap bitmapEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.star_empty);
		Bitmap bitmapFull = BitmapFactory.decodeResource(getResources(), R.drawable.star_full);

		Bitmap resizeBmp1 = ThumbnailUtils.extractThumbnail(bitmapEmpty, size, size);
		Bitmap resizeBmp2 = ThumbnailUtils.extractThumbnail(bitmapFull, size, size);
		Bitmap resizeBmp3 = resizeBmp2;

		Bitmap[] bitmaps = { resizeBmp1, resizeBmp1, resizeBmp3 };
		Drawable drawable = buildRatingBarDrawables(bitmaps);
		ViewGroup.LayoutParams layoutParams = ratingBar.getLayoutParams();
		// The width is fixed at five star widths: with size 45 px the bar is 225 px wide.
		layoutParams.width = size * 5;
		layoutParams.height = size;
		ratingBar.setLayoutParams(layoutParams);
		ratingBar.setProgressDrawable(drawable);
		ratingBar.setMax(max);
		ratingBar.setRating(rating);
		ratingBar.setStepSize(stepSize);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code 8888888 is passed up to this page's own caller, and this page closes as
		// well.
		if (8888888 == resultCode) {
			setResult(8888888);
			finish();
		}
	}

	/**
	 * 构建用ClipDrawable实现的RatingBar背景和进度条位图
	 * 
	 * @param images
	 *            三种状态图片->按次序:空星/未进入二级/二级水平
	 * @return
	 */
	private Drawable buildRatingBarDrawables(Bitmap[] images) {
		// RatingBar finds its layers by these android ids. The background layer stays unclipped;
		// the other two are wrapped in ClipDrawables that reveal from the left in proportion to
		// the bar's level.
		int[] requiredIds = { android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress };
		float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
		Drawable[] pieces = new Drawable[3];
		for (int i = 0; i < 3; i++) {
			ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
			// REPEAT tiles one star every size pixels horizontally, while CLAMP stretches the edge
			// pixels vertically.
			BitmapShader bitmapShader = new BitmapShader(images[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			sd.getPaint().setShader(bitmapShader);
			ClipDrawable cd = new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			if (i == 0) {
				pieces[i] = sd;
			} else {
				pieces[i] = cd;
			}
		}

		LayerDrawable ld = new LayerDrawable(pieces);
		for (int i = 0; i < 3; i++) {
			ld.setId(i, requiredIds[i]);
		}
		return ld;
	}

	public class DetailsChangeListener implements VerticalViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Loads the detail URL on page 1 unless it has finished loading, following the same
			// rule as the container's page callback.
			switch (position) {
			case 1:
				if (!isPageFinished)
					wv_goods_details.loadUrl(goodsDetails.optString("prod"));
				break;
			}
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Checks the dot whose id equals the page position and marks only that dot selected.
			// This works because dot ids equal image indices.
			for (int i = 0; i < rg_option.getChildCount(); i++) {
				RadioButton radioButton = (RadioButton) rg_option.getChildAt(i);
				if (position == i) {
					rg_option.check(position);
					radioButton.setSelected(true);
				} else {
					radioButton.setSelected(false);
				}
			}
		}

	}

}
