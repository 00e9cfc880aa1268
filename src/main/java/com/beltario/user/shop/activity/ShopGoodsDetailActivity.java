/*
 * Shows one shop product, lets the user pick a spec and quantity in a popup, and sends
 * add-to-cart, buy-now, and favourite requests. onCreate builds the main views and the popup, and
 * each onResume posts a detail request; every response goes through successResponseListener, which
 * picks its handler by request code. refreshAllUI copies the response into goodsDetails,
 * standardArray, setmealArray, maxStock, limit_num and alreadyBuyNum. The spec radios,
 * changeBuyCount and the order requests all read those fields later. Because refreshAllUI writes
 * to views that exist only inside the popup, initStandardPopWindow has to run before the first
 * response comes back.
 */
package com.beltario.user.shop.activity;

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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.makeramen.RoundedImageView;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.base.NormalWebViewActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.fastdelivery.activity.FastDeliveryEvaluateActivity;
import com.beltario.user.fastdelivery.adapter.MyViewPagerAdapter;
import com.beltario.user.fastdelivery.vo.GoodsCartVo;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ScrollViewContainer;
import com.beltario.user.view.ScrollViewContainer.IPageChange;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 *
 */
public class ShopGoodsDetailActivity extends UserVolleyBaseActivity implements OnClickListener {

    TextView tv_main_title;
    TextView tv_subtitle;
    TextView tv_goods_eval_num;
    TextView tv_price_label;
    TextView tv_quota;
    TextView tv_price;
    TextView tv_market_price;
    RatingBar rb_credit_level;
    TextView tv_shop_name;
    RoundedImageView iv_shop_logo;
    TextView tv_describe_point_level;
    TextView tv_describe_point_icon;
    TextView tv_service_point_level;
    TextView tv_service_point_icon;
    TextView tv_deliver_point_level;
    TextView tv_deliver_point_icon;
    TextView tv_focus_point_level;
    TextView tv_focus_point_icon;
    TextView tv_shop_cart_sum;
    EditText et_count;
    /**
     * Used only in onActivityResult, to pass single-sign-on results from sharing back to the
     * matching handler.
     */
    UMSocialService mController = new UMSocialService();
    /**
     * Static, so every instance of this screen shares it. The detail load, the add-to-cart
     * response and refreshShopCartNumUI overwrite it, and the cart badge shows it.
     */
    public static int shopGoodsNum = 0;

    RadioGroup rg_option;
    ToggleButton tb_collect;
    LinearLayout ll_goods_evaluate;
    LinearLayout ll_collect;
    LinearLayout ll_standard;
    LinearLayout ll_sun;
    ImageView tv_count_minus;
    ScrollView ll_standard_parent;

    ImageView tv_count_add;
    TextView tv_standard_stock;
    TextView tv_standard_price;
    PopupWindow standardPopWindow;
    Button btn_confirm;
    RelativeLayout rl_shop_cart;
    WebView wv_goods_details;

    Button btn_add_fast_order;
    Button btn_buy_now;

    ViewPager vp_image_list;
    ScrollViewContainer svc_layout;

    /**
     * Spec rows from the "single_stock" array. getCheckedStandard and the add-to-cart request read
     * each row's "setmeal", "id", "price" and "stock". It starts empty so the length checks see
     * zero before loading, but refreshAllUI may set it to null.
     */
    JSONArray standardArray = new JSONArray();
    /**
     * Attribute groups from the "setmeal" array. Each entry holds a comma-separated "meal" list
     * and a "field_name" label. Specs are required only when this array and standardArray both
     * have entries.
     */
    JSONArray setmealArray = new JSONArray();

    /**
     * The "list" object of the last detail response. It stays empty until a load succeeds, which
     * is why onClick ignores buy, cart and favourite taps while its length is 0.
     */
    JSONObject goodsDetails = new JSONObject();
    JSONObjectUtil curCheckedStandard = new JSONObjectUtil();
    /**
     * Quantity sent with add-to-cart and confirm-order. Only changeBuyCount, the spec listener and
     * showStandardPopWindow change it, and it can be 0 when there is no stock or the limit is used
     * up.
     */
    int buyCount = 0;
    /**
     * Upper bound that changeBuyCount applies to the quantity. It stays at 10 until the response
     * or a matched spec row supplies a numeric stock.
     */
    int maxStock = 10;
    int alreadyBuyNum = 0;// 已购买数量
    /**
     * Per-user purchase limit, set only when limit_status is "1". In changeBuyCount a value of 0
     * or less switches off every limit branch, so only stock applies.
     */
    int limit_num;// 限购数量

    /**
     * Request codes that successResponseListener uses to choose how to handle a response.
     * SHOP_CART_SUM has no case there.
     */
    public static final int FAST_DELIVERY_DETAIL_LOAD = 1000;
    public static final int FAST_DELIVERY_COLLECT = 1001;
    public static final int FAST_DELIVERY_ADD_ORDER = 1002;
    public static final int FAST_DELIVERY_BUY_NOW = 1003;
    public static final int SHOP_CART_SUM = 1004;
    public static final int CONFIRM_ORDER = 1005;
    /**
     * Values sent as the "collect" field of the favourite request. The detail response uses its
     * own encoding, where a "collect" of "0" means the product is already a favourite.
     */
    public static final String ALREADY_COLLECT = "1";
    public static final String NOT_COLLECT = "2";
    public static final String PRODUCT_ID = "productId";
    public static final String SHOP_ID = "shopId";

    String productId;
    String userId;
    String shopCode;

    GoodsCartVo goodsCartVo;

    /**
     * Set to 0 or 1 whenever a full spec is matched. initStandardData passes it to changeBuyCount
     * to reset the quantity when the product has no spec groups.
     */
    int listBuyCount;// 切换规格后的默认购买数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_goods_details);

        // Stores this instance in the static map in PayDemoActivity, keyed by this class's name.
        PayDemoActivity.payProcessMap.put(ShopGoodsDetailActivity.class.getName(), this);
        // Must come before initData. initStandardPopWindow creates tv_quota, tv_standard_stock,
        // et_count and ll_standard, which refreshAllUI and changeBuyCount use as soon as the
        // detail response arrives.
        initUIAndEvent();
        initStandardPopWindow();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from login, the cart or the confirm screen
        // refreshes the favourite state, stock, limit and cart badge.
        initData();
    }

    /**
     * 初始化ui和控件点击事件
     */
    public void initUIAndEvent() {
        ((TextView) findViewById(R.id.tv_title)).setText("\u5546\u54c1\u8be6\u60c5");
        // tv_right is the share button. It is made visible just below and handled in onClick.
        findViewById(R.id.iv_back).setOnClickListener(this);
        svc_layout = (ScrollViewContainer) findViewById(R.id.svc_layout);
        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        tv_price_label = (TextView) findViewById(R.id.tv_price_label);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_market_price = (TextView) findViewById(R.id.tv_market_price);
        tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 设置中划线
        tv_shop_cart_sum = (TextView) findViewById(R.id.tv_shop_cart_sum);
        rb_credit_level = (RatingBar) findViewById(R.id.rb_credit_level);
        btn_add_fast_order = (Button) findViewById(R.id.btn_add_fast_order);
        btn_buy_now = (Button) findViewById(R.id.btn_buy_now);
        rg_option = (RadioGroup) findViewById(R.id.rb_option);
        ll_goods_evaluate = (LinearLayout) findViewById(R.id.ll_goods_evaluate);
        ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
        tb_collect = (ToggleButton) findViewById(R.id.tb_collect);
        rl_shop_cart = (RelativeLayout) findViewById(R.id.rl_shop_cart);

        wv_goods_details = (WebView) findViewById(R.id.wv_goods_details);

        iv_shop_logo = (RoundedImageView) findViewById(R.id.iv_shop_logo);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_describe_point_level = (TextView) findViewById(R.id.tv_describe_point_level);
        tv_describe_point_icon = (TextView) findViewById(R.id.tv_describe_point_icon);
        tv_service_point_level = (TextView) findViewById(R.id.tv_service_point_level);
        tv_service_point_icon = (TextView) findViewById(R.id.tv_service_point_icon);
        tv_deliver_point_level = (TextView) findViewById(R.id.tv_deliver_point_level);
        tv_deliver_point_icon = (TextView) findViewById(R.id.tv_deliver_point_icon);
        tv_focus_point_level = (TextView) findViewById(R.id.tv_focus_point_level);
        tv_focus_point_icon = (TextView) findViewById(R.id.tv_focus_point_icon);
        tv_goods_eval_num = (TextView) findViewById(R.id.tv_goods_eval_num);

        vp_image_list = (ViewPager) findViewById(R.id.vp_image_list);
        // 处理viewPager宽高度和view的宽高度一致
        final View vpView = (View) vp_image_list.getParent();
        // Posted so it runs after layout, when the parent's width is known. The pager is made a
        // square whose side equals that width.
        vpView.post(new Runnable() {

            @Override
            public void run() {
                ViewGroup.LayoutParams para = vp_image_list.getLayoutParams();
                para.height = vpView.getWidth();
                para.width = vpView.getWidth();
                vp_image_list.setLayoutParams(para);
            }
        });

        ll_collect.setOnClickListener(this);
        tb_collect.setOnClickListener(this);
        btn_add_fast_order.setOnClickListener(this);
        btn_buy_now.setOnClickListener(this);
        ll_goods_evaluate.setOnClickListener(this);
        rl_shop_cart.setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        ((View) findViewById(R.id.tv_right)).setVisibility(View.VISIBLE);

        // Starts with a placeholder rating of 3.0 and 15dp stars. refreshAllUI redraws the bar
        // with the product's "goodbad" value.
        int px = AbViewUtil.dip2px(ShopGoodsDetailActivity.this, 15);
        float goodbad = 3.0f;
        setRatingBarStyle(rb_credit_level, 0.1f, goodbad, 5, px);

        wv_goods_details.setVerticalScrollBarEnabled(false);// 垂直滚动条不显示
        wv_goods_details.setVerticalScrollbarOverlay(false);
        wv_goods_details.setHorizontalScrollBarEnabled(false);// 水平滚动条不显示
        wv_goods_details.setHorizontalScrollbarOverlay(false);
        // The only place isPageFinished becomes true, so the page-change listener stops reloading
        // once a load has finished.
        wv_goods_details.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isPageFinished = true;
            }
        });

        // 记录ScrollViewContainer的高度
        final View parent = (View) svc_layout.getParent();
        // After layout, the container's measured height is copied into its mViewHeight field.
        svc_layout.post(new Runnable() {
            @Override
            public void run() {
                svc_layout.mViewHeight = svc_layout.getHeight();
            }
        });

        // 切换到图文详情页时加载网页
        svc_layout.setOnPageChange(new IPageChange() {
            @Override
            public void onPageChange(int index) {
                // Index 1 is the lower, detail page. Until the first load finishes, each switch to
                // it reloads the "prod" URL from goodsDetails, and optString returns an empty
                // string if that key is absent.
                if (index == 1 && isPageFinished == false) {
                    String url = goodsDetails.optString("prod");
                    System.out.println("url:" + url);
                    wv_goods_details.loadUrl(url);
                }
            }

        });

    };

    /**
     * Defaults to false. Only the WebViewClient sets it, and nothing resets it.
     */
    boolean isPageFinished;// webView是否加载完成

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initData() {
        // Re-read from the intent on each resume. The shop id becomes shopCode, which the detail
        // request and add-to-cart both send as the seller.
        productId = getIntent().getStringExtra(PRODUCT_ID);
        userId = Tools.getValue("shopUserId");
        shopCode = getIntent().getStringExtra(SHOP_ID);
        loadFastDeliveryDetails(productId);
    }

    /**
     * 根据商品主键查询商品信息
     *
     * @param productId 商品主键
     */
    public void loadFastDeliveryDetails(String productId) {
        // The success listener dismisses this progress dialog on any response; the error path
        // belongs to errorListener from the base class.
        showprocessdialog();
        StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
        urlBuffer.append("/appInterface.php?m=product&s=nearby_product_detail&version=3.0");
        String url = urlBuffer.toString();

        // The body carries the stored phone, shopCode, productId and a fixed "nearby" action.
        JSONObject jsonRequest = initGoodsParam();
        Log.d("cloudVicinity", "\u8bf7\u6c42\u6570\u636e: url:" + url + " param:" + jsonRequest);

        // 创建请求对象
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                successResponseListener(FAST_DELIVERY_DETAIL_LOAD, ""), errorListener());
        executeRequest(request);

    }

    /**
     * 初始化请求参数
     */
    public JSONObject initGoodsParam() {
        // If a put throws, the exception is printed and whatever was already added is still
        // returned and sent.
        JSONObjectUtil jsonRequest = new JSONObjectUtil();

        try {
            jsonRequest.put("phone", Tools.getValue("registerMobile"));
            jsonRequest.put("shopCode", shopCode);
            jsonRequest.put("action", "nearby");
            jsonRequest.put("pid", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonRequest;
    }

    /**
     * 收藏或取消收藏商品
     *
     * @param productId 商品主键
     */
    public void collectFastDelivery(String collect, String productId) {
        // Posts a favourite or unfavourite for productId. The same collect flag goes to the
        // listener, so the toggle changes state only after the server returns success.
        StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
        urlBuffer.append("/appInterface.php?m=sns&s=collectGoods&version=3.0");
        String url = urlBuffer.toString();

        JSONObjectUtil jsonRequest = new JSONObjectUtil();
        try {
            jsonRequest.put("uname", Tools.getValue("registerMobile"));
            jsonRequest.put("village_num", Tools.getValue("smallCommunityCode"));

            // Sent with a fixed flag "A" and the stored community code.
            jsonRequest.put("good_flag", "A");
            jsonRequest.put("pid", productId);
            jsonRequest.put("collect", collect);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 创建请求对象
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                successResponseListener(FAST_DELIVERY_COLLECT, collect), errorListener());
        executeRequest(request);

    }

    /**
     * 商品加入购物车
     */
    public void addOrderFastDelivery() {
        // A spec must be chosen only when both spec arrays have entries. getCheckedStandard
        // returns null when any group has nothing checked or when the checked combination matches
        // no spec row.
        JSONObject standardJson = getCheckedStandard();
        if (standardArray != null && standardArray.length() > 0 && setmealArray != null && setmealArray.length() > 0) {
            if (standardJson == null) {
                ToastUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u5546\u54c1\u89c4\u683c");
                return;
            }
        }
        // buyCount can be 0 here when changeBuyCount clamped it for zero stock or a used-up limit.
        if (buyCount <= 0) {
            ToastUtils.showToast(mContext, "\u8bf7\u8f93\u5165\u8d2d\u4e70\u6570\u91cf");
            return;
        }
        StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
        urlBuffer.append("/appInterface.php?m=product&s=add_cart&version=3.0");
        String url = urlBuffer.toString();

        JSONObjectUtil jsonRequest = new JSONObjectUtil();
        try {
            jsonRequest.put("action", "addCart");
            jsonRequest.put("phone", Tools.getValue("registerMobile"));

            jsonRequest.put("buyer_id", Tools.getValue("shopUserId"));
            jsonRequest.put("seller_id", shopCode);
            jsonRequest.put("pid", productId);
            // Looked up again here, which also rewrites checkedText. A matched spec supplies its
            // own id and price; otherwise the product price is sent with spec_id "0".
            JSONObject jsonObject = getCheckedStandard();
            if (jsonObject != null) {
                jsonRequest.put("spec_id", jsonObject.optString("id"));
                jsonRequest.put("price", jsonObject.optString("price"));
            } else {
                jsonRequest.put("price", goodsDetails.optString("price"));
                jsonRequest.put("spec_id", "0");
            }
            jsonRequest.put("quantity", buyCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 创建请求对象
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                successResponseListener(FAST_DELIVERY_ADD_ORDER, ""), errorListener());
        // On success the listener reads "cart_sum" to update the badge.
        executeRequest(request);
    }

    /**
     * 商品立即购买
     */
    public void buyNowFastDelivery() {
        // Runs the same spec and quantity checks as addOrderFastDelivery, then passes the spec it
        // already found to confirmOrder.
        JSONObject standardJson = getCheckedStandard();
        if (standardArray != null && standardArray.length() > 0 && setmealArray != null && setmealArray.length() > 0) {
            if (standardJson == null) {
                ToastUtils.showToast(mContext, "\u8bf7\u9009\u62e9\u5546\u54c1\u89c4\u683c");
                return;
            }
        }
        if (buyCount <= 0) {
            ToastUtils.showToast(mContext, "\u8bf7\u8f93\u5165\u8d2d\u4e70\u6570\u91cf");
            return;
        }
        confirmOrder(standardJson);
    }

    /**
     * Asks the server for an order preview of this single product. On success the listener opens
     * ShopGoodsConfirmOrderActivity with the raw response.
     */
    public void confirmOrder(JSONObject standardJson) {
        showprocessdialog();
        StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
        urlBuffer.append("/appInterface.php?m=order&s=confirm_order&version=3.0");
        String url = urlBuffer.toString();

        JSONObjectUtil jsonRequest = new JSONObjectUtil();
        try {
            jsonRequest.put("action", "show");
            jsonRequest.put("user", Tools.getValue("registerMobile"));
            jsonRequest.put("smallUnitCode", Tools.getValue("smallCommunityCode"));
            jsonRequest.put("from", "product");
            jsonRequest.put("houseNo", Tools.getValue("roomCode"));
            // Holds exactly one item: productId, buyCount and the spec id, or "0" when no spec is
            // matched.
            JSONArray productList = new JSONArray();

            JSONObjectUtil jsonObject = new JSONObjectUtil();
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

        Log.d("cloudVicinity", "\u8bf7\u6c42\u6570\u636e: url:" + url + " param:" + jsonRequest);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                successResponseListener(CONFIRM_ORDER, ""), errorListener());
        executeRequest(request);
    }

    /**
     * 根据用户查询购物车数量
     */
    public void findShopCartSum() {
        String url = "";
        JSONObjectUtil jsonRequest = new JSONObjectUtil();
        try {
            jsonRequest.put("", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 创建请求对象
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                successResponseListener(SHOP_CART_SUM, ""), errorListener());
        // The listener has no case for SHOP_CART_SUM, so a successful response only dismisses the
        // dialog.
        executeRequest(request);

    }

    /**
     * 获取接口返回的数据解析操作
     */
    private Response.Listener<JSONObject> successResponseListener(final int requestcode, final String collect) {
        // A "result" of "0" counts as success. Any other value shows the server's "message" as a
        // toast. The dialog is dismissed first for every response.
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
                            // collect is the flag that was sent, so a success toggles tb_collect
                            // to match what was requested, not what the server returns.
                            if (ALREADY_COLLECT.equals(collect)) {
                                ToastUtils.showToast(mContext, "\u6536\u85cf\u6210\u529f");
                                tb_collect.setChecked(true);
                            } else {
                                ToastUtils.showToast(mContext, "\u53d6\u6d88\u6210\u529f");
                                tb_collect.setChecked(false);
                            }
                            break;
                        case FAST_DELIVERY_ADD_ORDER:
                            try {
                                // If "cart_sum" is missing or not an integer, optString gives a
                                // string that parseInt rejects. The exception is caught and the
                                // previous shopGoodsNum is shown again.
                                shopGoodsNum = Integer.parseInt(jsonobject.optString("cart_sum"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            refreshShopCartNumUI(shopGoodsNum);
                            ToastUtils.showToast(mContext, "\u653e\u5165\u8d2d\u7269\u8f66\u6210\u529f");
                            break;
                        case CONFIRM_ORDER:
                            // The confirm screen gets the whole response as a string, plus
                            // fromMode "product", productId and userId. onActivityResult reacts to
                            // its result codes, not to request code 1001.
                            Intent intent = new Intent(ShopGoodsDetailActivity.this,
                                    ShopGoodsConfirmOrderActivity.class);
                            intent.putExtra("fast_delivery_list", jsonobject.toString());
                            intent.putExtra("fromMode", "product");
                            intent.putExtra(PRODUCT_ID, productId);
                            intent.putExtra("userId", userId);
                            startActivityForResult(intent, 1001);
                            break;
                        default:
                            break;
                    }
                } else {
                    ToastUtils.showToast(mContext, jsonobject.optString("message"));
                    // Only a failed detail load closes the screen, one second after the toast, so
                    // the message can be seen first.
                    if (requestcode == FAST_DELIVERY_DETAIL_LOAD) {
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
     * Expects the response to hold a "list" object, a non-empty "shopInfo" array and a "com_info"
     * object, since each is dereferenced without a null check.
     */
    private void refreshAllUI(JSONObject result) {
        // 商品详情
        JSONObject fastDelivery = result.optJSONObject("list");
        goodsDetails = fastDelivery;
        tv_main_title.setText(fastDelivery.optString("name"));
        // When there is no subhead, its whole parent row is hidden rather than the text view
        // alone.
        if (AbStrUtil.isEmpty(fastDelivery.optString("subhead"))) {
            View view = (View) tv_subtitle.getParent();
            view.setVisibility(View.GONE);
        } else {
            tv_subtitle.setText(fastDelivery.optString("subhead"));
        }
        // The resource string is a format pattern. The comment count goes into it and defaults to
        // "0" when empty.
        String tvGoodsEvalNum = getResources().getString(R.string.tv_goods_eval_num);
        String comment_nums = "0";
        if (!AbStrUtil.isEmpty(result.optString("comment_nums"))) {
            comment_nums = result.optString("comment_nums");
        }
        tvGoodsEvalNum = String.format(tvGoodsEvalNum, comment_nums);
        tv_goods_eval_num.setText(tvGoodsEvalNum);
        String shopNumStr = fastDelivery.optString("cart_pro_num");

        // Updates the badge only when "cart_pro_num" passes AbStrUtil.isNumber; otherwise the
        // badge keeps its previous count.
        if (AbStrUtil.isNumber(shopNumStr)) {
            shopGoodsNum = Integer.parseInt(fastDelivery.optString("cart_pro_num"));
            refreshShopCartNumUI(shopGoodsNum);
        }

        String alreadyBuyNumStr = fastDelivery.optString("nums");
        if (AbStrUtil.isNumber(alreadyBuyNumStr)) {
            alreadyBuyNum = Integer.parseInt(alreadyBuyNumStr);
        }

        // 是否收藏
        if ("0".equals(fastDelivery.optString("collect"))) {
            tb_collect.setChecked(true);
        } else {
            tb_collect.setChecked(false);
        }

        // 库存
        String stockStr = fastDelivery.optString("stock");
        // Numeric stock becomes maxStock and is shown in the popup. A non-numeric stock leaves
        // maxStock at its previous value, which is 10 on first load.
        if (AbStrUtil.isNumber(stockStr)) {
            maxStock = Integer.parseInt(fastDelivery.optString("stock"));
            tv_standard_stock.setVisibility(View.VISIBLE);
            String format = "\u5269\u4f59\u5e93\u5b58:%s";
            tv_standard_stock.setText(String.format(format, String.valueOf(maxStock)));
        }

        String limit_status = fastDelivery.optString("limit_status");
        String limit_numStr = fastDelivery.optString("limit_num");

        // The limit applies only when limit_status is "1" and limit_num is numeric. limit_num is
        // stored even when it is 0, but the quota label is shown only when it is positive. In
        // either case the label and price switch to the limit price.
        if ("1".equals(limit_status) && AbStrUtil.isNumber(limit_numStr)) {
            limit_num = Integer.parseInt(fastDelivery.optString("limit_num"));
            if (Integer.parseInt(limit_numStr) > 0) {
                tv_quota.setVisibility(View.VISIBLE);
                tv_quota.setText("\u9650\u8d2d" + fastDelivery.optString("limit_num") + "\u4e2a");
            } else {
                tv_quota.setVisibility(View.GONE);
            }

            tv_price_label.setText("\u9650\u8d2d\u4ef7:");
            tv_price.setText("\uffe5" + fastDelivery.optString("limit_price"));
        } else {
            tv_price.setText("\uffe5" + fastDelivery.optString("price"));
        }

        // The market price row, two parents up, is hidden only when AbStrUtil.isDecimal accepts
        // the value and it parses to zero. For example "0.00" hides it, while a non-decimal value
        // shows the row with the raw text after the currency sign.
        if (AbStrUtil.isDecimal(fastDelivery.optString("market_price")) && 0.0f == Float.parseFloat(fastDelivery.optString("market_price"))) {
            ((View) tv_market_price.getParent().getParent()).setVisibility(View.GONE);// 隐藏市场价
        } else {
            ((View) tv_market_price.getParent().getParent()).setVisibility(View.VISIBLE);// 显示市场价
            tv_market_price.setText("\uffe5" + fastDelivery.optString("market_price"));
        }

        ll_goods_evaluate.setTag(fastDelivery.optString("prod"));

        // Either array may come back null. initStandardData treats a null setmealArray as having
        // no spec groups.
        standardArray = fastDelivery.optJSONArray("single_stock");
        setmealArray = fastDelivery.optJSONArray("setmeal");

        // Runs after goodsDetails and maxStock are set, because with no spec groups it calls
        // changeBuyCount, and that reads both of them.
        initStandardData(standardArray, setmealArray);

        // 轮播图
        initViewPager(fastDelivery.optJSONArray("pic_more"));

        // A "goodbad" value that fails AbStrUtil.isDecimal is drawn as 0 stars. Stars are 15dp
        // with a step of 0.1.
        int px = AbViewUtil.dip2px(ShopGoodsDetailActivity.this, 15);
        String goodbadStr = fastDelivery.optString("goodbad");
        float goodbad = 0.0f;
        if (AbStrUtil.isDecimal(goodbadStr)) {
            goodbad = Float.parseFloat(fastDelivery.optString("goodbad"));
        }
        setRatingBarStyle(rb_credit_level, 0.1f, goodbad, 5, px);

        // 商家信息
        JSONObject jsonObject = result.optJSONArray("shopInfo").optJSONObject(0);
        PictureHelper.showPictureWithSquare(iv_shop_logo, jsonObject.optString("logo").trim());
        tv_shop_name.setText(jsonObject.optString("company"));

        JSONObject comInfo = result.optJSONObject("com_info");

        // The "aw", "bw" and "cw" scores are shown as raw text.
        tv_describe_point_level.setText(comInfo.optString("aw"));
        tv_service_point_level.setText(comInfo.optString("bw"));
        tv_deliver_point_level.setText(comInfo.optString("cw"));

        // Empty or non-numeric counts show "0". Commas are removed before parsing. Counts above
        // 9999 are divided by 10000, rounded half-up to two decimals, and given a unit suffix. For
        // example "12,345" gives 12345, which becomes "1.23" plus the suffix.
        String collectNum = comInfo.optString("views");
        if (AbStrUtil.isEmpty(collectNum)) {
            collectNum = "0";
        } else {
            collectNum = collectNum.replaceAll(",", "");
            if (!AbStrUtil.isNumber(collectNum)) {
                collectNum = "0";
            } else {
                if (Integer.parseInt(collectNum) > 9999) {
                    collectNum = new BigDecimal(collectNum).divide(new BigDecimal(10000)).setScale(2,
                            BigDecimal.ROUND_HALF_UP).toString();
                    collectNum += "\u4e07";
                }
            }
        }
        tv_focus_point_level.setText(collectNum);
    }

    /**
     * 初始化商品规格
     */
    public void initStandardData(JSONArray standardArray, JSONArray setmealArray) {
        // Builds one row per attribute group, with one radio button per comma-separated value. A
        // row is added only if its group's "meal" is not empty.
        int margin = AbViewUtil.dip2px(mContext, 5);
        if (setmealArray != null && setmealArray.length() > 0) {
            // Allocated once, on the first call, with one slot per group. On later reloads it
            // keeps the user's previous choices, so a group can reselect the same text.
            if (checkedText == null) {
                checkedText = new String[setmealArray.length()];
            }
            ll_standard_parent.setVisibility(View.VISIBLE);
            ll_standard.setVisibility(View.VISIBLE);
            // Old rows are removed so a reload does not duplicate the groups.
            ll_standard.removeAllViews();

            for (int i = 0; i < setmealArray.length(); i++) {
                JSONObject jsonObject = setmealArray.optJSONObject(i);
                if (jsonObject != null) {
                    String meal = jsonObject.optString("meal");
                    if (!TextUtils.isEmpty(meal)) {
                        String[] meals = meal.split(",");
                        View view = getLayoutInflater().inflate(R.layout.item_standard, null);
                        TextView tv_standard_label = (TextView) view.findViewById(R.id.tv_standard_label);
                        RadioGroup rg_standard = (RadioGroup) view.findViewById(R.id.rg_standard);
                        // The group's index is stored as its tag, and radioGroupChangeListener is
                        // attached before any button is checked, so the default check below
                        // already fires the listener.
                        rg_standard.setTag(i);
                        rg_standard.setOnCheckedChangeListener(radioGroupChangeListener);
                        RadioButton checkedBtn = null;
                        for (int j = 0; j < meals.length; j++) {
                            RadioButton child = createStandardRadio(meals[j], j, meals[j]);
                            rg_standard.addView(child);

                            // The first value is the default. If a later value equals the text
                            // remembered in checkedText for this group, it is chosen instead, and
                            // only that button is checked.
                            if (j == 0) {
                                checkedBtn = child;
                            } else {
                                if (checkedText[i] != null && checkedText[i].equals(meals[j])) {
                                    checkedBtn = child;
                                }
                            }
                        }
                        tv_standard_label.setText(jsonObject.optString("field_name") + ":");
                        // The row is added before the check so that getCheckedStandard, called
                        // from the listener, can see it. Groups that are not added yet are simply
                        // absent, so a partial combination matches no spec and the stock label
                        // stays hidden until the last group is checked.
                        ll_standard.addView(view);

                        if (checkedBtn != null) {
                            checkedBtn.setChecked(true);
                        }

                        // createStandardRadio already gave each button RadioGroup.LayoutParams, so
                        // the cast holds. The loop only adds 5dp of horizontal margin on each
                        // side.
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
        } else {
            // With no spec groups the quantity is reset through changeBuyCount. On the first load
            // listBuyCount is 0, so the buyNum ≤ 1 branch sets the quantity to 0 when stock is 0
            // and to 1 otherwise, and the price is worked out too.
            changeBuyCount(listBuyCount, false);
            ll_standard_parent.setVisibility(View.GONE);
            ll_standard.setVisibility(View.GONE);
        }
    }

    /**
     * 设置评分样式
     */
    public void setPointLevelStyle(TextView pointText, TextView pointIcon, String pointStr) {
        // Non-decimal text counts as 0. Scores of 4 or more are rated high, scores between 2 and 4
        // (exclusive) middle, and anything else low: 4.0 is high, 3.5 middle, 2.0 low.
        pointText.setText(pointStr);
        float point = 0;
        if (AbStrUtil.isDecimal(pointStr)) {
            point = Float.parseFloat(pointStr);
        }
        if (point >= 4) {
            pointText.setTextColor(getResources().getColor(R.color.good_level));
            pointIcon.setText("\u9ad8");
            pointIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.level_good_bg));
        } else if (point < 4 && point > 2) {
            pointText.setTextColor(getResources().getColor(R.color.middle_level));
            pointIcon.setText("\u4e2d");
            pointIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.level_middle_bg));
        } else {// <=2
            pointText.setTextColor(getResources().getColor(R.color.bad_level));
            pointIcon.setText("\u4f4e");
            pointIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.level_bad_bg));
        }
    }

    /**
     * 初始化显示规格popwindow
     */
    private void initStandardPopWindow() {
        // Built only once. The popup spans the device's full width and wraps its content's height.
        int width = AbViewUtil.getDeviceWH(mContext)[0];
        if (standardPopWindow == null) {
            View popview = getLayoutInflater().inflate(R.layout.select_specification, null);
            standardPopWindow = new PopupWindow(popview, width, LayoutParams.WRAP_CONTENT);
            // Focusable and touchable outside, so a tap beyond the popup or the back key dismisses
            // it.
            standardPopWindow.setFocusable(true);
            standardPopWindow.setOutsideTouchable(true);
            // A black background at alpha 125 of 255 dims the screen behind the panel.
            standardPopWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.black));
            standardPopWindow.getBackground().setAlpha(125);
            // A tap on the dimmed area, which is the content root, dismisses the popup. The inner
            // panel gets this activity as its click listener, and onClick has no case for its id,
            // so taps on the panel are absorbed without closing it.
            standardPopWindow.getContentView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    standardPopWindow.dismiss();
                }
            });
            LinearLayout linearLayout = (LinearLayout) standardPopWindow.getContentView().findViewById(R.id
                    .ll_standard_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            // Pushes the panel down by 48dp plus the status bar height, so it starts below the
            // title bar.
            layoutParams.topMargin = AbViewUtil.dip2px(mContext, 48) + AbViewUtil.getStatusBarHeight(mContext);
            linearLayout.setOnClickListener(this);

            // These fields exist only from this point on. refreshAllUI, changeBuyCount and
            // getCheckedStandard all use them.
            ll_standard_parent = (ScrollView) popview.findViewById(R.id.sl_standard_parent);
            ll_standard = (LinearLayout) popview.findViewById(R.id.ll_standard);
            tv_standard_stock = (TextView) popview.findViewById(R.id.tv_standard_stock);
            tv_standard_price = (TextView) popview.findViewById(R.id.tv_standard_price);

            ll_sun = (LinearLayout) popview.findViewById(R.id.ll_sun);
            tv_count_minus = (ImageView) popview.findViewById(R.id.iv_count_minus);
            et_count = (EditText) popview.findViewById(R.id.et_count);
            tv_count_add = (ImageView) popview.findViewById(R.id.iv_count_add);
            tv_quota = (TextView) popview.findViewById(R.id.tv_quota);

            tv_count_minus.setOnClickListener(this);
            tv_count_add.setOnClickListener(this);

            btn_confirm = (Button) popview.findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(this);
        }
    }

    /**
     * 显示规格pop弹窗
     */
    public void showStandardPopWindow(View view, int resId) {
        // Works as a toggle. When the popup opens, its y offset is the negative height of the
        // bottom bar, and the quantity is reset to 1 and passed through changeBuyCount, which
        // lowers it to 0 or caps it when stock or the limit requires.
        if (!standardPopWindow.isShowing()) {
            int y = (findViewById(R.id.ll_bottom)).getMeasuredHeight();// 获取底边的高度
            standardPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, -y);
            buyCount = 1;
            changeBuyCount(1, false);
        } else {
            standardPopWindow.dismiss();
        }

        // Stores which button opened the popup. onClick reads this when confirm is pressed to
        // choose add-to-cart or buy-now. The tag is set even on the call that dismisses.
        btn_confirm.setTag(resId);
    }

    /**
     * 刷新购物车数量UI
     */
    public void refreshShopCartNumUI(int num) {
        // Zero or a negative count hides the badge instead of showing a number.
        shopGoodsNum = num;
        if (num > 0) {
            tv_shop_cart_sum.setVisibility(View.VISIBLE);
            tv_shop_cart_sum.setText(String.valueOf(num));
        } else {
            tv_shop_cart_sum.setVisibility(View.GONE);
        }

    }

    /**
     * The view id is the value's index within its group, so ids repeat across groups. That is why
     * lookups by checked id go through the group's own findViewById. Each button is 25dp high and
     * at least 60dp wide.
     */
    public RadioButton createStandardRadio(String Text, int resId, Object value) {

        int height = AbViewUtil.dip2px(mContext, 25);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                height);
        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_standard, null);
        radioButton.setLayoutParams(layoutParams);
        radioButton.setMinWidth(AbViewUtil.dip2px(mContext, 60));
        radioButton.setId(resId);
        radioButton.setText(Text);
        radioButton.setTag(value);

        return radioButton;
    }

    /**
     * 根据图片路径初始化轮播图及指示点
     */
    @SuppressWarnings("deprecation")
    private void initViewPager(JSONArray paths) {
        // A null array leaves the existing pager and indicators as they are.
        if (paths != null) {
            List<View> imageList = new ArrayList<View>();
            imageList.clear();

            rg_option.removeAllViews();
            rg_option.invalidate();
            for (int i = 0; i < paths.length(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ScaleType.CENTER_CROP);
                // Each image view carries only its path as a tag, and MyViewPagerAdapter gets the
                // list.
                imageView.setTag(paths.optString(i));// 存储路径

                imageList.add(imageView);

                RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_option, null);

                // Each indicator dot is a 10dp square with side margins of a quarter of that pixel
                // size, rounded down by integer division. Dot ids run from 0 to n-1, matching the
                // page positions.
                int px = AbViewUtil.dip2px(mContext, 10);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(px,
                        px);
                radioButton.setId(i);
                layoutParams.leftMargin = px / 4;
                layoutParams.rightMargin = px / 4;

                radioButton.setLayoutParams(layoutParams);
                rg_option.addView(radioButton);
                if (i == 0) {
                    radioButton.setSelected(true);
                }

            }

            // An empty array still clears the dots, but it returns before a new adapter is set.
            if (imageList == null || imageList.size() == 0) {
                return;
            }
            vp_image_list.setAdapter(new MyViewPagerAdapter(this, imageList));
            vp_image_list.setCurrentItem(0);
            // Page 0 is both checked and marked selected. MyOnPageChangeListener keeps both states
            // in step with the current page from then on.
            rg_option.check(0);
            vp_image_list.setOnPageChangeListener(new MyOnPageChangeListener());
            rg_option.invalidate();
        }
    }

    /**
     * The last text checked in each spec group, by row index. getCheckedStandard writes it and
     * initStandardData reads it to restore choices after a reload.
     */
    String[] checkedText;

    /**
     * 获取规格选中的数据
     */
    public JSONObject getCheckedStandard() {
        // The checked texts are joined with commas in row order and compared with each spec row's
        // "setmeal". For example, if the rows have "Red" and "L" checked, the method looks for a
        // row whose setmeal is "Red,L".
        String checkStandard = "";
        for (int i = 0; i < ll_standard.getChildCount(); i++) {
            View view = ll_standard.getChildAt(i).findViewById(R.id.rg_standard);
            if (view != null && view instanceof RadioGroup) {
                RadioGroup radioGroup = (RadioGroup) ll_standard.getChildAt(i).findViewById(R.id.rg_standard);
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup
                        .getCheckedRadioButtonId());

                // A group with no checked button stops the scan and returns null, so the caller
                // sees no spec.
                if (radioButton == null) {
                    return null;// 包含未选择的内容
                }

                checkedText[i] = radioButton.getText().toString();

                if (i == 0) {
                    checkStandard = radioButton.getText().toString();
                } else {
                    checkStandard += "," + radioButton.getText().toString();
                }
            }
        }

        JSONObject jsonObject;
        // The first spec row with an exact match wins. No match returns null, the same as an
        // incomplete selection.
        for (int i = 0; standardArray != null && i < standardArray.length(); i++) {
            jsonObject = standardArray.optJSONObject(i);
            if (checkStandard.equals(jsonObject.optString("setmeal"))) {
                return jsonObject;
            }
        }

        return null;
    }

    public OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
        }
    };

    /**
     * Runs when a spec radio is checked, including the default checks made in initStandardData. It
     * only acts once every group together matches a spec row.
     */
    RadioGroup.OnCheckedChangeListener radioGroupChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

            if (radioButton.isChecked()) {
                JSONObject jsonObject = getCheckedStandard();

                if (jsonObject != null) {
                    try {
                        // A spec's stock replaces maxStock, and a missing stock counts as "0". If
                        // the value is not an integer, maxStock keeps its old value.
                        maxStock = Integer.parseInt(jsonObject.optString("stock", "0"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    String limit_status = goodsDetails.optString("limit_status");
                    String limit_numStr = goodsDetails.optString("limit_num");

                    // When a purchase limit applies, the product-wide limit price is shown instead
                    // of the spec's own price.
                    if ("1".equals(limit_status) && AbStrUtil.isNumber(limit_numStr)) {
                        tv_price.setText("\uffe5" + goodsDetails.optString("limit_price"));
                    } else {
                        tv_price.setText("\uffe5" + jsonObject.optString("price"));
                    }

                    tv_standard_stock.setVisibility(View.VISIBLE);
                    String format = "\u5269\u4f59\u5e93\u5b58:%s";
                    tv_standard_stock.setText(String.format(format, maxStock));
                    // The quantity is set straight into buyCount and et_count: 0 when the spec has
                    // no stock, otherwise 1. The price total and stepper icons change only on the
                    // next call to changeBuyCount.
                    if (maxStock <= 0) {
                        listBuyCount = 0;
                    } else {
                        listBuyCount = 1;
                    }
                    buyCount = listBuyCount;
                    et_count.setText(String.valueOf(buyCount));
                } else {
                    tv_standard_stock.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 改变用户选择的购买数量
     *
     * @param buyNum 目标购买数量
     * @param isIME  是否由输入法输入
     */
    public void changeBuyCount(int buyNum, boolean isIME) {
        // When the product has specs, an incomplete selection stops here with a toast and changes
        // nothing. A matched spec with a numeric stock replaces maxStock before any of the
        // branches below run.
        JSONObject checked = getCheckedStandard();
        if (standardArray != null && standardArray.length() > 0 && setmealArray != null && setmealArray.length() > 0) {
            if (checked == null) {
                ToastUtils.showToast(mContext, "\u8bf7\u5148\u9009\u62e9\u89c4\u683c");
                return;
            }
            String maxStockStr = checked.optString("stock");
            if (!AbStrUtil.isEmpty(maxStockStr) && AbStrUtil.isNumber(maxStockStr)) {
                maxStock = Integer.parseInt(maxStockStr);
            }
        }
        // The field's current text is compared with the target, so setText runs only when the
        // shown value would actually change.
        String buyCountStr = et_count.getText().toString();

        // Branches are tested in this order. A target of 1 or less is handled here, before the
        // stock is looked at, unless the purchase limit is already used up. Minus at 1 stays at 1,
        // or at 0 when stock is 0, and the minus icon is always greyed here.
        if (buyNum <= 1 && !(limit_num > 0 && limit_num <= alreadyBuyNum)) {//减一
            if (maxStock == 0) {// 库存为0的时候不允许加、减，输入0
                if (!"0".equals(buyCountStr)) {
                    et_count.setText(String.valueOf(0));
                    buyCount = 0;
                }
                tv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));
                if ("0".equals(buyCountStr) && buyNum == 1) {
                    ToastUtils.showToast(mContext, "\u5e93\u5b58\u4e0d\u8db3");
                }
            } else if (maxStock == 1) {// 库存为1的时候，加1不可点击，设置为1，不提示
                if (!"1".equals(buyCountStr)) {
                    et_count.setText(String.valueOf(1));
                    buyCount = 1;
                }
                tv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));
            } else {// 否则数量设置为1，不提示
                if (!"1".equals(buyCountStr)) {
                    et_count.setText(String.valueOf(1));
                    buyCount = 1;
                }
                tv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_green));
            }
            tv_count_minus.setImageDrawable(getResources().getDrawable(R.drawable.subtraction_gray));
            et_count.setSelection(et_count.getText().toString().length());
        } else if (limit_num > 0 && limit_num <= alreadyBuyNum) {// 已达到限购数
            StringBuffer buffer = new StringBuffer();
            buffer.append("\u6b64\u5546\u54c1\u9650\u8d2d").append(limit_num).append("\u4e2a,\u60a8\u5df2\u8d2d\u4e70\u6570\u91cf\u5df2\u7ecf\u8d85\u8fc7\u9650\u8d2d\u6570");
            ToastUtils.showToast(mContext, buffer.toString());
            if (!"0".equals(buyCountStr)) {// 当前不为0时重置为0
                et_count.setText(String.valueOf(0));
            }
            buyCount = 0;
            et_count.setSelection(et_count.getText().toString().length());
            tv_count_minus.setImageDrawable(getResources().getDrawable(R.drawable.subtraction_gray));
            tv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));
        } else if (buyNum >= (limit_num - alreadyBuyNum) && (limit_num - alreadyBuyNum) > 0 && limit_num > 0 &&
                alreadyBuyNum > 0) {// 此商品可购买数量和已购买数量
            // Applies when part of the limit has already been bought. For example, with a limit of
            // 5 and 2 already bought, 3 remain: a target of 4 shows a toast and sets 3, and a
            // target of 3 sets 3 with no toast. These limit branches do not compare the quantity
            // with stock.
            StringBuffer buffer = new StringBuffer();
            if (buyNum > limit_num - alreadyBuyNum) {
                buffer.append("\u6b64\u5546\u54c1\u9650\u8d2d").append(limit_num).append("\u4e2a,");
                buffer.append("\u4f60\u5df2\u8d2d\u4e70").append(alreadyBuyNum).append("\u4e2a,");
                buffer.append("\u73b0\u53ea\u80fd\u8d2d\u4e70").append(limit_num - alreadyBuyNum).append("\u4e2a");
                ToastUtils.showToast(mContext, buffer.toString());
            }
            if (!String.valueOf(buyNum).equals(buyCountStr)) {
                et_count.setText(String.valueOf(limit_num - alreadyBuyNum));
                buyCount = limit_num - alreadyBuyNum;
            }
            et_count.setSelection(et_count.getText().toString().length());
            tv_count_minus.setImageDrawable(getResources().getDrawable(R.drawable.subtraction_green));
            tv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));
        } else if (buyNum >= limit_num && limit_num > 0) {// 此商品可购买数量
            // Applies when nothing has been bought yet. With a limit of 3, a target of 4 shows a
            // toast and drops to 3, while a target of exactly 3 only rewrites the field if it
            // shows something else.
            if (buyNum > limit_num) {
                ToastUtils.showToast(mContext, "\u8be5\u5546\u54c1\u6bcf\u4eba\u9650\u8d2d" + limit_num + "\u4e2a");
            }
            if (buyNum > limit_num) {
                et_count.setText(String.valueOf(limit_num));
                buyCount = limit_num;
            }
            if (buyNum == limit_num) {
                if (!String.valueOf(buyNum).equals(et_count.getText().toString())) {
                    et_count.setText(String.valueOf(limit_num));
                    buyCount = limit_num;
                }
            }

            et_count.setSelection(et_count.getText().toString().length());
            tv_count_minus.setImageDrawable(getResources().getDrawable(R.drawable.subtraction_green));
            tv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));
        } else if (buyNum <= maxStock) {// 不能超过库存
            tv_count_minus.setImageDrawable(getResources().getDrawable(R.drawable.subtraction_green));
            if (buyNum == maxStock) {
                tv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));
            } else {
                tv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_green));
            }

            if (buyCount != buyNum && !isIME) {// 点击事件改变数值时刷新输入框
                et_count.setText(String.valueOf(buyNum));
                buyCount = buyNum;
                et_count.setSelection(et_count.getText().toString().length());
            } else {// 数值未变或由输入法输入时不刷新输入框
                buyCount = buyNum;
            }
        } else {// 超过库存

            // An over-stock target is capped at maxStock with a toast. For example, with stock 4 a
            // target of 9 becomes 4.
            if (buyNum != maxStock) {
                et_count.setText(String.valueOf(maxStock));
                buyCount = maxStock;
            }
            et_count.setSelection(et_count.getText().toString().length());
            ToastUtils.showToast(mContext, "\u5e93\u5b58\u4e0d\u8db3");
            tv_count_minus.setImageDrawable(getResources().getDrawable(R.drawable.subtraction_green));
            tv_count_add.setImageDrawable(getResources().getDrawable(R.drawable.plus_gray));
        }
        // With no matched spec, the unit price is limit_price when limit_status is "1" and price
        // otherwise. A matched spec always uses its own price here. Any of these values that does
        // not parse as a float throws.
        float curPrice;
        if (checked == null) {
            if ("1".equals(goodsDetails.optString("limit_status"))) {
                curPrice = Float.parseFloat(goodsDetails.optString("limit_price"));
            } else {
                curPrice = Float.parseFloat(goodsDetails.optString("price"));
            }
        } else {// 规格单价
            curPrice = Float.parseFloat(checked.optString("price"));
        }
        // Counts above 1 show the total; a count of 0 or 1 shows the unit price. For example, 3 ×
        // 12.5 is shown as "37.50".
        if (buyCount > 1) {
            tv_standard_price.setText("\uffe5" + calculationPrice(buyCount * curPrice));
        } else {
            tv_standard_price.setText("\uffe5" + calculationPrice(curPrice));
        }
    }

    /**
     * 格式化价格并保留2位小数
     */
    private String calculationPrice(float price) {
        // The "0.00" pattern always prints two decimals, with DecimalFormat's default half-even
        // rounding: 37.5f gives "37.50" and 0 gives "0.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//小数不足2位时以0补足
        return decimalFormat.format(price);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_confirm:
                // v is the confirm button itself here, so its tag is the id of the button that
                // opened the popup. The popup closes afterwards even when validation fails and
                // only a toast was shown.
                if ((btn_confirm.getTag() != null) && R.id.btn_add_fast_order == (Integer) v.getTag()) {
                    addOrderFastDelivery();
                } else if ((btn_confirm.getTag() != null) && R.id.btn_buy_now == (Integer) v.getTag()) {
                    buyNowFastDelivery();
                }
                if (standardPopWindow != null) {
                    standardPopWindow.dismiss();
                }

                break;

            case R.id.btn_add_fast_order:
                // Taps before the detail load succeeds do nothing. After that, the user must be
                // logged in before the spec popup opens.
                if (goodsDetails.length() == 0) {
                    return;
                }
                if (isLogin()) {
                    showStandardPopWindow(v, R.id.btn_add_fast_order);
                } else {
                    ToastUtils.showToast(mContext, "\u8bf7\u60a8\u5148\u767b\u5f55\u518d\u52a0\u5165\u8d2d\u7269\u8f66");
                }
                break;

            case R.id.btn_buy_now:
                if (goodsDetails.length() == 0) {
                    return;
                }
                if (isLogin()) {
                    showStandardPopWindow(v, R.id.btn_buy_now);
                } else {
                    ToastUtils.showToast(mContext, "\u8bf7\u60a8\u5148\u767b\u5f55\u518d\u5728\u8d2d\u4e70\u5546\u54c1");
                }
                break;

            case R.id.rl_shop_cart:
                // isLogin already shows its own toast and opens login when needed, so a logged-out
                // tap shows this second toast as well.
                if (isLogin()) {
                    jumpShopCart();
                } else {
                    ToastUtils.showToast(mContext, "\u8bf7\u60a8\u5148\u767b\u5f55\u518d\u67e5\u770b\u8d2d\u7269\u8f66");
                }


                break;

            case R.id.iv_back:
                finish();

                break;

            case R.id.ll_collect:
                if (goodsDetails.length() == 0) {
                    return;
                }
                if (isLogin()) {
                    // Sends the opposite of the toggle's current state. The toggle itself changes
                    // only when the server reports success.
                    if (tb_collect.isChecked()) {
                        collectFastDelivery(NOT_COLLECT, productId);
                    } else {
                        collectFastDelivery(ALREADY_COLLECT, productId);
                    }
                } else {
                    ToastUtils.showToast(mContext, "\u8bf7\u60a8\u5148\u767b\u5f55\u518d\u6536\u85cf");
                }

                break;

            case R.id.ll_goods_evaluate:
                // Opens the reviews for productId with request code 9009. onActivityResult does
                // not check that code.
                Intent intent = new Intent(this , FastDeliveryEvaluateActivity.class);
                intent.putExtra("productId" , productId);
                startActivityForResult(intent , 9009);

                break;

            case R.id.tv_right:
                if (isLogin()) {
                    // Shares the first carousel image, or an empty string when there is none,
                    // together with the name, subhead and "shareLink" to the five listed
                    // platforms.
                    JSONArray pics = goodsDetails.optJSONArray("pic_more");
                    String s = pics != null && pics.length() > 0 ? pics.optString(0).toString() : "";
                    SHARE_MEDIA[] shareMedia = {SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};
                    String shareUrl3 = goodsDetails.optString("shareLink");
                    showShareContent(shareMedia, goodsDetails.optString("name"), goodsDetails.optString("subhead"),
                            shareUrl3, s);
                } else {
                    ToastUtils.showToast(mContext, "\u8bf7\u60a8\u5148\u767b\u5f55\u5728\u5206\u4eab");
                }
                break;

            case R.id.iv_count_minus:
                // Minus from 1 asks for 0, which the first branch of changeBuyCount keeps at 1, or
                // at 0 when there is no stock.
                changeBuyCount(buyCount - 1, false);

                break;

            case R.id.iv_count_add:
                changeBuyCount(buyCount + 1, false);
                break;
            default:
                break;
        }
    }

    /**
     * 选择"图文详情"跳转到网页去查看
     *
     * @param graphicPath 网页地址
     */
    private void findGraphicDetails(String graphicPath) {
        // Opens graphicPath in NormalWebViewActivity, passed as the "url" extra.
        Intent intent = new Intent(this, NormalWebViewActivity.class);
        intent.putExtra("url", graphicPath);
        startActivity(intent);
    }

    public class MyOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Checks the dot at the new position and sets the selected state on every dot, so the
            // dots stay in step with swipes.
            for (int i = 0; i < rg_option.getChildCount(); i++) {// 根据当前页改变指示点的选中状态
                RadioButton radioButton = (RadioButton) rg_option.getChildAt(i);

                if (arg0 == i) {
                    rg_option.check(arg0);
                    radioButton.setSelected(true);
                } else {
                    radioButton.setSelected(false);
                }
            }
        }
    }

    /**
     * 跳入购物车
     */
    private void jumpShopCart() {

        // When the screen was started with a "type" extra, it just finishes and returns to
        // whatever started it. Otherwise it opens MyShopCartActivity with request code 10.
        if (getIntent().hasExtra("type")) {
            finish();
        } else {
            Intent intent = new Intent(this, MyShopCartActivity.class);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * 设置评分(ratingBar)的星级样式
     */
    public void setRatingBarStyle(RatingBar ratingBar, float stepSize, float rating, int max, int size) {

        Bitmap bitmapEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.star_empty);
        Bitmap bitmapFull = BitmapFactory.decodeResource(getResources(), R.drawable.star_full);
        // Both star images are cropped and scaled to a size-by-size square. The empty star fills
        // the background and secondary layers, and the full star fills the progress layer.
        Bitmap resizeBmp1 = ThumbnailUtils.extractThumbnail(bitmapEmpty, size, size);
        Bitmap resizeBmp2 = ThumbnailUtils.extractThumbnail(bitmapFull, size, size);
        Bitmap[] bitmaps = new Bitmap[] { resizeBmp1, resizeBmp1, resizeBmp2 };

        Drawable drawable = buildRatingBarDrawables(bitmaps);

        LayoutParams layoutParams = ratingBar.getLayoutParams();
        // The width is always five stars, whatever max is. For example, 15dp stars make the bar
        // 75dp wide.
        layoutParams.width = 5 * size;
        layoutParams.height = size;
        ratingBar.setLayoutParams(layoutParams);

        ratingBar.setProgressDrawable(drawable);

        // The max is set before the rating so the value is measured against that max, and the step
        // size of 0.1 is set last.
        ratingBar.setMax(max);
        ratingBar.setRating(rating);
        ratingBar.setStepSize(stepSize);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 8888888 from any child screen closes this screen.
        if (8888888 == resultCode) {
            finish();
        }
        if (mController != null) {
            // Single-sign-on results from sharing are passed to the handler registered for this
            // request code.
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }

        // Result code 13 is passed up to this screen's caller before it finishes.
        if (resultCode == 13) {
            this.setResult(13);
            this.finish();
        }
    }

    /**
     * 实现RatingBar简单属性
     */
    private Drawable buildRatingBarDrawables(Bitmap[] images) {

        // ID array for RatingBar's drawable
        int[] requiredIds = { android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress };

        // Gives every layer's rounded rectangle a 5px radius on each corner.
        float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
        Drawable[] pieces = new Drawable[3];

        for (int i = 0; i < 3; i++) {

            ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
            // The shader repeats the star image horizontally, so one bitmap tiles across the bar's
            // width, and clamps it vertically.
            BitmapShader bitmapShader = new BitmapShader(images[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            sd.getPaint().setShader(bitmapShader);
            // The background stays a plain shape. The other two layers are wrapped in
            // left-anchored horizontal clips, so the bar's level shows only part of the full-star
            // row: a rating of 3.5 out of 5 reveals 70% of it.
            ClipDrawable cd = new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            if (i == 0) {
                pieces[i] = sd;
            } else {
                pieces[i] = cd;
            }
        }

        LayerDrawable ld = new LayerDrawable(pieces);

        // Each layer gets the id the RatingBar expects, in the same order as the images.
        for (int i = 0; i < 3; i++) {

            ld.setId(i, requiredIds[i]);
        }

        return ld;
    }

    /**
     * 判断是否登录
     */
    private boolean isLogin() {
        boolean flag = false;
        // The user counts as logged in when a registered mobile number is stored. Otherwise this
        // shows a toast, opens the login screen and returns false.
        if (AbStrUtil.isEmpty(Tools.getValue("registerMobile"))) {
            Toast.makeText(this, getResources().getString(R.string.tips_please_login), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, UserLoadParent.class);
            startActivity(intent);
        } else {
            flag = true;
        }
        return flag;
    }

}
