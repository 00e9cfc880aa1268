/*
 * Shows one fast-delivery product and lets the user pick a specification, set a quantity,
 * favourite the product and start an order. Each onResume posts a detail request; the shared
 * successResponseListener sends each response by request code, and a detail response goes to
 * refreshAllUI, which fills the text views, builds one radio row per specification field, the
 * image pager and the star rating. The chosen specification is worked out again on demand by
 * getCheckedStandard, from the checked radios matched against standardArray. Every change to the
 * quantity goes through changeBuyCount, which holds buyCount within the purchase limit and the
 * stock. Buy now checks the choice and posts confirm_order, whose response opens the confirm-order
 * screen.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.NormalWebViewActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.fastdelivery.adapter.MyViewPagerAdapter;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as the click listener for every clickable view it wires; fixed views are
 * told apart by id and the favourite and picture-and-text views by reference.
 */
public class FastDeliveryDetailActivity2 extends UserVolleyBaseActivity implements View.OnClickListener {

    LinearLayout	 ll_sun;

    TextView		 tv_main_title, tv_subtitle, tv_price, tv_market_price, tv_shop_cart_sum,
            tv_quota, tv_standard_stock;
    ImageView		 tv_count_minus, tv_count_add;
    EditText		 et_count;
    ToggleButton	 tb_collect;
    Button			 btn_buy_now;
    LinearLayout	 ll_standard, ll_standard_parent;
    RatingBar		 rb_credit_level;
    LinearLayout	 ll_collect, ll_graphic_details;
    RadioGroup	 rg_option;
    ViewPager		 vp_image_list;
    RelativeLayout	rl_shop_cart;
    /**
     * Specification entries from the server's single_stock array, each carrying setmeal, id,
     * price, market_price and stock; starts empty and can become null when the response has no
     * such array.
     */
    JSONArray	  standardArray	   = new JSONArray();
    /**
     * The last detail object from the server; its price is the fallback when no specification
     * entry is matched.
     */
    JSONObject	  goodsDetails	   = new JSONObject();
    JSONObject	  curCheckedStandard = new JSONObject();
    /**
     * maxStock starts at 10 and keeps that value until a numeric stock arrives; limit_num stays 0
     * (no limit check) until a numeric limit_num is read.
     */
    int			 buyCount		  = 0, maxStock = 10, limit_num;
    String		  productId, member_id, userId;
    /**
     * alreadyBuyNum is the quantity already bought, read from the detail's nums field, and is
     * subtracted from limit_num to get what can still be bought.
     */
    int			 shopGoodsNum	  = 0, alreadyBuyNum = 0;
    /**
     * Last selected option text per specification row, indexed like the setmeal array; it is
     * allocated on the first detail response only and lets a reload re-check the same options.
     */
    String[]		checkedText;

    // 加载商品详情
    public static final int	FAST_DELIVERY_DETAIL_LOAD	= 1000;
    // 收藏商品
    public static final int	FAST_DELIVERY_COLLECT		= 1001;
    // 加入购物车
    public static final int	FAST_DELIVERY_ADD_ORDER		= 1002;
    // 立即购买商品
    public static final int	FAST_DELIVERY_BUY_NOW		= 1003;
    // 购物车总数
    public static final int	SHOP_CART_SUM				= 1004;
    // 确认订单
    public static final int	CONFIRM_ORDER				= 1005;

    /**
     * Intent extra key for the product id.
     */
    public static final String	PRODUCT_ID					= "productId";
    /**
     * Collect values sent to the server and compared with its collect field: "1" means favourited,
     * "0" means not.
     */
    public static final String	ALREADY_COLLECT				= "1";
    public static final String	NOT_COLLECT					= "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_delivery_detail);
        // Stores this instance in PayDemoActivity's static map under this class's name, so code
        // holding that map can reach this screen.
        PayDemoActivity.payProcessMap.put(FastDeliveryDetailActivity2.class.getName(), this);
        initUIAndEvent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Details are reloaded every time the screen comes to the foreground, including on return
        // from the confirm-order screen, and each reload resets the quantity field to 0.
        initData();
    }

    public void initUIAndEvent() {
        ((TextView) findViewById(R.id.tv_title)).setText("商品详情");
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_market_price = (TextView) findViewById(R.id.tv_market_price);
        rb_credit_level = (RatingBar) findViewById(R.id.rb_credit_level);
        vp_image_list = (ViewPager) findViewById(R.id.vp_image_list);
        rg_option = (RadioGroup) findViewById(R.id.rb_option);
        ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
        tb_collect = (ToggleButton) findViewById(R.id.tb_collect);
        ll_standard_parent = (LinearLayout) findViewById(R.id.ll_standard_parent);
        ll_standard = (LinearLayout) findViewById(R.id.ll_standard);
        ll_graphic_details = (LinearLayout) findViewById(R.id.ll_graphic_details);
        btn_buy_now = (Button) findViewById(R.id.btn_buy_now);
        rl_shop_cart = (RelativeLayout) findViewById(R.id.rl_shop_cart);

        tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_shop_cart_sum = (TextView) findViewById(R.id.tv_shop_cart_sum);
        tv_standard_stock = (TextView) findViewById(R.id.tv_standard_stock);
        ll_sun = (LinearLayout) findViewById(R.id.ll_sun);
        // The layout, shared with FastDeliveryDetailActivity, hides the count and picture-and-text rows.
        ll_sun.setVisibility(View.VISIBLE);
        ll_graphic_details.setVisibility(View.VISIBLE);
        tv_count_minus = (ImageView) findViewById(R.id.iv_count_minus);
        et_count = (EditText) findViewById(R.id.et_count);
        tv_count_add = (ImageView) findViewById(R.id.iv_count_add);
        tv_quota = (TextView) findViewById(R.id.tv_quota);

        // Both sides of the image pager take the first value from getDeviceWH, so the pager is
        // square.
        int[] wh = AbViewUtil.getDeviceWH(this);

        ViewGroup.LayoutParams para;
        para = vp_image_list.getLayoutParams();
        para.height = wh[0];
        para.width = wh[0];
        vp_image_list.setLayoutParams(para);

        ll_collect.setOnClickListener(this);
        tb_collect.setOnClickListener(this);
        tv_count_minus.setOnClickListener(this);
        tv_count_add.setOnClickListener(this);
        btn_buy_now.setOnClickListener(this);
        ll_graphic_details.setOnClickListener(this);
        rl_shop_cart.setOnClickListener(this);

        int px = AbViewUtil.dip2px(this, 15f);
        float goodbad = 3.0f;

        // Draws a placeholder rating of 3 before the details arrive; refreshAllUI redraws it with
        // the server's goodbad value.
        setRatingBarStyle(rb_credit_level, 0.1f, goodbad, 5, px);

        et_count.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any edit, typed or set by code, goes to changeBuyCount. That method may call setText
            // again, which re-enters here; the nesting ends because buyCount is assigned before
            // setText runs. Example with maxStock 3: typing 7 sets the text to 3, the nested call
            // gets 3, finds buyCount already 3 and changes nothing.
            @Override
            public void afterTextChanged(Editable s) {
                // Text that AbStrUtil.isNumber rejects is ignored and buyCount keeps its value; a
                // parse failure still passes 0, which changeBuyCount turns into a reset to 0.
                if (s != null && AbStrUtil.isNumber(s.toString())) {
                    int num = 0;
                    try {
                        num = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    changeBuyCount(num);

                }

            }
        });
    }

    /**
     * productId and member_id come from the launching intent; member_id is later sent as seller_id
     * when adding to the cart.
     */
    public void initData() {
        productId = getIntent().getStringExtra("productId");
        member_id = getIntent().getStringExtra("member_id");
        userId = Tools.getValue("shopUserId");
        loadFastDeliveryDetails(productId);
    }

    /**
     * 加载快递直购商品详情
     */

    public void loadFastDeliveryDetails(final String productId) {
        showprocessdialog();
        // Every endpoint is built as server URL, a colon, the port, then the PHP path with its
        // query.
        StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
        urlBuffer.append(":").append(UrlConstants.getShopServerPort());
        urlBuffer.append("/apkInterface.php?m=service&s=fast_product_detail");
        String url = urlBuffer.toString();
        JSONObjectUtil jsonRequest = new JSONObjectUtil();
        try {
            jsonRequest.put("userid", Tools.getValue("shopUserId"));// &action=fast&pid=****
            jsonRequest.put("action", "fast");
            jsonRequest.put("pid", productId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("cloudVicinity", "请求数据: url:" + url + " param:" + jsonRequest);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, successResponseListener(FAST_DELIVERY_DETAIL_LOAD, ""), errorListener());
        executeRequest(request);

    }

    /**
     * Requests the wanted favourite state, "1" or "0". The same value goes to the listener, so on
     * success the toggle is set to what was asked for rather than to anything read from the
     * response.
     */
    public void collectFastDelivery(String collect, String productId) {
        StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
        urlBuffer.append(":").append(UrlConstants.getShopServerPort());
        urlBuffer.append("/apkInterface.php?m=service&s=fast_collect_product");
        String url = urlBuffer.toString();
        JSONObjectUtil jsonRequest = new JSONObjectUtil();

        try {
            jsonRequest.put("uid", Tools.getValue("shopUserId"));// 用户ID
            jsonRequest.put("pid", productId);
            jsonRequest.put("collect", collect);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, successResponseListener(FAST_DELIVERY_COLLECT, collect), errorListener());
        executeRequest(request);

    }

    /**
     * Refuses to post when the product has specification entries but the checked options match
     * none of them, or when the quantity is not positive. On success the server's cart_sum updates
     * the cart badge.
     */
    public void addOrderFastDelivery() {
        JSONObject standardJson = getCheckedStandard();
        if (standardArray != null && standardArray.length() > 0 && standardJson == null) {
            ToastUtils.showToast(mContext, "请选择商品规格");
            return;
        }
        if (buyCount <= 0) {
            ToastUtils.showToast(mContext, "请输入购买数量");
            return;
        }

        StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
        urlBuffer.append(":").append(UrlConstants.getShopServerPort());
        urlBuffer.append("/apkInterface.php?m=service&s=fast_add_cart");
        String url = urlBuffer.toString();
        JSONObjectUtil jsonRequest = new JSONObjectUtil();
        try {
            jsonRequest.put("action", "fast");
            jsonRequest.put("buyer_id", Tools.getValue("shopUserId"));
            jsonRequest.put("seller_id", member_id);
            jsonRequest.put("pid", productId);
            JSONObject jsonObject = getCheckedStandard();
            // A matched specification sends its own id and price; otherwise the product price from
            // goodsDetails is sent.
            if (jsonObject != null) {
                jsonRequest.put("spec_id", jsonObject.optString("id"));
                jsonRequest.put("price", jsonObject.optString("price"));
            } else {
                jsonRequest.put("price", goodsDetails.optString("price"));
            }
            jsonRequest.put("quantity", buyCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, successResponseListener(FAST_DELIVERY_ADD_ORDER, ""), errorListener());
        executeRequest(request);
    }

    /**
     * Applies the same two checks as adding to the cart, then hands the matched specification (or
     * null) to confirmOrder.
     */
    public void buyNowFastDelivery() {

        JSONObject standardJson = getCheckedStandard();
        if (standardArray != null && standardArray.length() > 0 && standardJson == null) {
            ToastUtils.showToast(mContext, "请选择商品规格");
            return;
        }
        if (buyCount <= 0) {
            ToastUtils.showToast(mContext, "请输入购买数量");
            return;
        }

        confirmOrder(standardJson);
    }

    /**
     * Posts a one-item product list with pid, num and, when a specification is matched, its
     * spec_id, together with the stored mobile number and room code. On success the whole response
     * is passed on to FastDeliveryConfirmOrderActivity.
     */
    public void confirmOrder(JSONObject standardJson) {
        showprocessdialog();
        StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
        urlBuffer.append(":").append(UrlConstants.getShopServerPort());
        urlBuffer.append("/apkInterface.php?m=service&s=confirm_order");
        String url = urlBuffer.toString();
        JSONObjectUtil jsonRequest = new JSONObjectUtil();
        try {
            jsonRequest.put("action", "show");

            jsonRequest.put("user", Tools.getValue("registerMobile"));
            jsonRequest.put("from", "product");
            jsonRequest.put("houseNo", Tools.getValue("roomCode"));

            // productid is sent as an array even though this screen always puts exactly one
            // product in it.
            JSONArray productList = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", productId);
            jsonObject.put("num", buyCount);
            if (standardJson != null) {
                jsonObject.put("spec_id", standardJson.optString("id"));
            }
            productList.put(jsonObject);
            jsonRequest.put("productid", productList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("cloudVicinity", "请求数据: url:" + url + " param:" + jsonRequest);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, successResponseListener(CONFIRM_ORDER, ""), errorListener());
        executeRequest(request);
    }

    public void findShopCartSum() {
        String url = "";
        JSONObjectUtil jsonRequest = new JSONObjectUtil();
        try {
            jsonRequest.put("", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, successResponseListener(SHOP_CART_SUM, ""), errorListener());
        executeRequest(request);
    }

    /**
     * 回调函数
     */
    private Response.Listener<JSONObject> successResponseListener(final int requestcode, final String collect) {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {
                // The dialog is closed for every response, also for requests that never opened it.
                dismissdialog();
                if ("0".equals(jsonobject.optString("result"))) {
                    switch (requestcode) {
                        case FAST_DELIVERY_DETAIL_LOAD:
                            JSONObject fastDelivery = jsonobject.optJSONObject("list");
                            refreshAllUI(fastDelivery);
                            break;
                        case FAST_DELIVERY_COLLECT:
                            if (ALREADY_COLLECT.equals(collect)) {
                                tb_collect.setChecked(true);
                            } else {
                                tb_collect.setChecked(false);
                            }
                            break;
                        case FAST_DELIVERY_BUY_NOW:

                            break;
                        case FAST_DELIVERY_ADD_ORDER:
                            try {
                                // If cart_sum is not a number, shopGoodsNum keeps its old value
                                // and the badge shows that instead.
                                shopGoodsNum = Integer.parseInt(jsonobject.optString("cart_sum"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            refreshShopCartNumUI(shopGoodsNum);
                            ToastUtils.showToast(mContext, "放入购物车成功");
                            break;
                        case CONFIRM_ORDER:
                            // The confirm-order screen gets the raw response as a JSON string, and
                            // its result comes back in onActivityResult.
                            Intent intent = new Intent(FastDeliveryDetailActivity2.this, FastDeliveryConfirmOrderActivity.class);
                            intent.putExtra("fast_delivery_list", jsonobject.toString());
                            intent.putExtra("fromMode", "product");
                            intent.putExtra("productId", productId);
                            intent.putExtra("userId", userId);

                            startActivityForResult(intent, 1001);
                            break;

                        case SHOP_CART_SUM:

                            break;

                        default:
                            break;
                    }
                } else {
                    ToastUtils.showToast(mContext, jsonobject.optString("message"));
                }
            }
        };

    }

    /**
     * Fills the screen from one product object and stores it as goodsDetails. Numeric fields are
     * read only when they parse, so a missing or non-numeric cartNum, nums, stock or limit_num
     * leaves the earlier value in place.
     */
    private void refreshAllUI(JSONObject fastDelivery) {

        goodsDetails = fastDelivery;
        tv_main_title.setText(fastDelivery.optString("name"));
        tv_subtitle.setText(fastDelivery.optString("subhead"));
        tv_price.setText("￥" + fastDelivery.optString("price"));
        // An empty market_price hides the whole row that holds the struck-through price, not only
        // the text.
        if (AbStrUtil.isEmpty(fastDelivery.optString("market_price"))) {
            ((View) tv_market_price.getParent()).setVisibility(View.GONE);
        } else {
            ((View) tv_market_price.getParent()).setVisibility(View.VISIBLE);
            tv_market_price.setText("￥" + fastDelivery.optString("market_price"));
        }
        String shopNumStr = fastDelivery.optString("cartNum");
        if (AbStrUtil.isNumber(shopNumStr)) {
            shopGoodsNum = Integer.parseInt(fastDelivery.optString("cartNum"));
        }
        String alreadyBuyNumStr = fastDelivery.optString("nums");
        if (AbStrUtil.isNumber(alreadyBuyNumStr)) {
            alreadyBuyNum = Integer.parseInt(alreadyBuyNumStr);
        }
        refreshShopCartNumUI(shopGoodsNum);

        if (ALREADY_COLLECT.equals(fastDelivery.optString("collect"))) {
            tb_collect.setChecked(true);
        } else {
            tb_collect.setChecked(false);
        }

        // A numeric product stock becomes the quantity ceiling; a selected specification later
        // replaces it with its own stock.
        String stockStr = fastDelivery.optString("stock");
        if (AbStrUtil.isNumber(stockStr)) {
            maxStock = Integer.parseInt(fastDelivery.optString("stock"));
            tv_standard_stock.setVisibility(View.VISIBLE);
            String format = "此商品剩余库存%s件";
            tv_standard_stock.setText(String.format(format, String.valueOf(maxStock)));
        }
        String limit_numStr = fastDelivery.optString("limit_num");
        if (AbStrUtil.isNumber(limit_numStr)) {
            limit_num = Integer.parseInt(fastDelivery.optString("limit_num"));
            // The limit label shows only for a positive limit; a limit of 0 hides it and
            // changeBuyCount then skips the limit checks.
            if (Integer.parseInt(limit_numStr) > 0) {
                tv_quota.setVisibility(View.VISIBLE);
                tv_quota.setText("限购" + fastDelivery.optString("limit_num") + "个");
            } else {
                tv_quota.setVisibility(View.GONE);
            }
        }

        // The picture-and-text address is kept as the view's tag, and findGraphicDetails opens it
        // on tap.
        ll_graphic_details.setTag(fastDelivery.optString("prod"));

        // Writing the text runs the watcher, which hands 0 to changeBuyCount.
        et_count.setText("0");

        standardArray = fastDelivery.optJSONArray("single_stock");
        // Each setmeal entry is one specification field: field_name is the label and meal a
        // comma-separated list of options, so "Red,Blue" gives two radio buttons.
        JSONArray jsonArray = fastDelivery.optJSONArray("setmeal");

        RadioGroup rg_standard = null;
        int margin = AbViewUtil.dip2px(mContext, 5f);
        if (jsonArray != null && jsonArray.length() > 0) {
            // Allocated once, sized by the first response, so the choices made earlier survive a
            // reload.
            if (checkedText == null) {
                checkedText = new String[jsonArray.length()];
            }
            ll_standard_parent.setVisibility(View.VISIBLE);
            ll_standard.setVisibility(View.VISIBLE);
            // Rows are rebuilt from scratch on each reload so that old radio groups do not stack
            // up.
            ll_standard.removeAllViews();
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                // Entries that are not objects or have no options get no row, but the index i
                // still serves as the group tag and the checkedText slot.
                if (jsonObject == null) {
                    continue;
                }
                String meal = jsonObject.optString("meal");
                if (TextUtils.isEmpty(meal)) {
                    continue;
                }
                String[] meals = meal.split(",");
                View view = getLayoutInflater().inflate(R.layout.item_standard, null);
                TextView tv_standard_label = (TextView) view.findViewById(R.id.tv_standard_label);
                rg_standard = ((RadioGroup) view.findViewById(R.id.rg_standard));
                rg_standard.setTag(i);
                rg_standard.setOnCheckedChangeListener(radioGroupChangeListener);
                int j;
                RadioButton checkedBtn = null;
                // The first option is checked by default; a later option is checked instead when
                // its text equals the one remembered in checkedText. For "Red,Blue" with "Blue"
                // remembered, Blue is checked.
                for (j = 0; j < meals.length; j++) {
                    RadioButton child = createStandardRadio(meals[j], j, meals[j]);
                    rg_standard.addView(child);
                    if (j == 0) {
                        checkedBtn = child;
                    } else {
                        if (checkedText[i] != null && checkedText[i].equals(meals[j])) {
                            checkedBtn = child;
                        }
                    }

                }
                tv_standard_label.setText(new StringBuilder(String.valueOf(jsonObject.optString("field_name"))).append(":").toString());
                ll_standard.addView(view);
                // The row is added to ll_standard before this check. Checking fires
                // radioGroupChangeListener, whose getCheckedStandard walks ll_standard and so
                // needs the row to be there.
                if (checkedBtn != null) {
                    checkedBtn.setChecked(true);
                }
                // Margins are set after the buttons are added, because only then does each button
                // carry the RadioGroup.LayoutParams this loop casts to.
                for (j = 0; j < rg_standard.getChildCount(); j++) {
                    View v = rg_standard.getChildAt(j);
                    if (v != null && v instanceof RadioButton) {
                        RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) v.getLayoutParams();
                        layoutParams.rightMargin = margin;
                        layoutParams.leftMargin = margin;
                        v.setLayoutParams(layoutParams);
                    }
                }
            }
        } else {
            ll_standard_parent.setVisibility(View.GONE);
            ll_standard.setVisibility(View.GONE);
        }

        initViewPager(fastDelivery.optJSONArray("pic_more"));

        int px = AbViewUtil.dip2px(this, 15f);
        // A goodbad value that is not a decimal draws an empty rating of 0.
        String goodbadStr = fastDelivery.optString("goodbad");
        float goodbad = 0;
        if (AbStrUtil.isDecimal(goodbadStr)) {
            goodbad = Float.parseFloat(fastDelivery.optString("goodbad"));
        }

        setRatingBarStyle(rb_credit_level, 0.1f, goodbad, 5, px);
    }

    public CompoundButton.OnCheckedChangeListener	changeListener		 = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    /**
     * On a new choice, resets the quantity to 0 and, if the checked options match a specification
     * entry, shows that entry's price, market price and stock and makes its stock the new ceiling.
     * When nothing matches, the stock label is hidden and maxStock keeps its old value.
     */
    RadioGroup.OnCheckedChangeListener			radioGroupChangeListener	= new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
            if (radioButton.isChecked()) {
                buyCount = 0;
                et_count.setText(String.valueOf(buyCount));
                JSONObject jsonObject = getCheckedStandard();
                if (jsonObject != null) {

                    try {
                        // A missing stock counts as 0, which caps the quantity at 0; a value that
                        // fails to parse leaves maxStock unchanged.
                        maxStock = Integer.parseInt(jsonObject.optString("stock", "0"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    tv_price.setText("￥" + jsonObject.optString("price"));
                    tv_market_price.setText("￥" + jsonObject.optString("market_price"));
                    tv_standard_stock.setVisibility(View.VISIBLE);
                    String format = "此规格剩余库存%s件";
                    tv_standard_stock.setText(String.format(format, maxStock));

                } else {
                    tv_standard_stock.setVisibility(View.GONE);
                }

            }
        }

    };

    /**
     * The cart badge is hidden for zero or negative counts.
     */
    public void refreshShopCartNumUI(int num) {
        if (num > 0) {
            tv_shop_cart_sum.setVisibility(View.VISIBLE);
            tv_shop_cart_sum.setText(String.valueOf(num));
        } else {
            tv_shop_cart_sum.setVisibility(View.GONE);
        }

    }

    /**
     * The button id is the option index, so ids repeat across groups; lookups are therefore done
     * through each group's own findViewById. The tag holds the option value.
     */
    public RadioButton createStandardRadio(String Text, int resId, Object value) {
        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_standard, null);
        radioButton.setId(resId);
        radioButton.setText(Text);
        radioButton.setTag(value);

        return radioButton;
    }

    /**
     * Builds one page and one indicator dot per image path and links them through ids equal to the
     * page positions. A null array leaves pager and dots as they are; an empty one clears the dots
     * but keeps the old adapter.
     */
    private void initViewPager(JSONArray paths) {

        if (paths == null) {
            return;
        }

        List<View>	  imageList  = new ArrayList<View>();
        ImageView   imageView;
        RadioButton radioButton;
        imageList.clear();
        rg_option.removeAllViews();
        for (int i = 0; i < paths.length(); i++) {
            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image address is stored as the view's tag, and the views are handed to
            // MyViewPagerAdapter.
            imageView.setTag(paths.optString(i));
            imageList.add(imageView);
            radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_option, null);
            // Dots are 10dp square with a quarter of that as side margins; at density 2 that is
            // 20px dots with 5px on each side.
            int px = AbViewUtil.dip2px(mContext, 10.0f);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(px, px);
            radioButton.setId(i);
            layoutParams.leftMargin = px / 4;
            layoutParams.rightMargin = px / 4;
            radioButton.setLayoutParams(layoutParams);
            rg_option.addView(radioButton);
            if (i == 0) {
                radioButton.setChecked(true);
            }
        }
        if (imageList != null && imageList.size() != 0) {
            MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(this, imageList);

            vp_image_list.setAdapter(pagerAdapter);
            vp_image_list.setCurrentItem(0);

            rg_option.check(0);
            vp_image_list.setOnPageChangeListener(new MyOnPageChangeListener());
        }

    }

    /**
     * 获取已选择规格
     */
    public JSONObject getCheckedStandard() {
        String checkStandard = "";
        View view;
        for (int i = 0; i < ll_standard.getChildCount(); i++) {
            view = ll_standard.getChildAt(i).findViewById(R.id.rg_standard);
            if (view != null && view instanceof RadioGroup) {
                RadioGroup radioGroup = (RadioGroup) ll_standard.getChildAt(i).findViewById(R.id.rg_standard);
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                if (radioButton == null) {
                    return null;
                }
                checkedText[i] = radioButton.getText().toString();
                if (i == 0) {
                    checkStandard = radioButton.getText().toString();
                } else {
                    checkStandard = new StringBuilder(String.valueOf(checkStandard)).append(",").append(radioButton.getText().toString()).toString();
                }
            }
        }
        JSONObject jsonObject = null;
        for (int i = 0; standardArray != null && i < standardArray.length(); i++) {
            jsonObject = standardArray.optJSONObject(i);
            if (checkStandard.equals(jsonObject.optString("setmeal"))) {
                return jsonObject;
            }
        }
        return null;
    }

    /**
     * 改变购买数量
     */
    public void changeBuyCount(int buyNum) {
        JSONObject checked = getCheckedStandard();
        if (standardArray != null && standardArray.length() > 0) {
            if (checked == null) {
                ToastUtils.showToast(mContext, "请先选择规格");
                return;
            } else {
                String maxStockStr = checked.optString("stock");
                if (!AbStrUtil.isEmpty(maxStockStr)) {
                    if (AbStrUtil.isNumber(maxStockStr)) {
                        maxStock = Integer.parseInt(maxStockStr);
                    }

                }
            }
        }
        // Zero or below always ends at 0 with no message; tapping minus at 0 passes -1 and the
        // field stays 0.
        if (buyNum <= 0) {
            if (this.buyCount != 0) {
                this.et_count.setText(String.valueOf(this.buyCount = 0));
            }
            return;
        }
        if (limit_num > 0) {
            // Example with limit 5: having bought 5 already, any positive amount resets to 0.
            // Having bought 3, 2 remain, so entering 4 shows a message and sets the field to 2.
            if (limit_num <= alreadyBuyNum) {
                StringBuffer	buffer	  = new StringBuffer();
                buffer.append("此商品限购").append(limit_num).append("个").append("您购买数量已经超过限购数");
                ToastUtils.showToast(mContext, buffer.toString());
                if (buyNum != 0) {
                    this.et_count.setText(String.valueOf(this.buyCount = 0));
                }
                return;
            } else if ((buyNum > (limit_num - alreadyBuyNum)) && (limit_num - alreadyBuyNum) > 0) {
                StringBuffer	buffer	  = new StringBuffer();
                buffer.append("此商品限购").append(limit_num).append("个,你已购买").append(alreadyBuyNum).append("个,现只能购买").append(limit_num - alreadyBuyNum).append("个");
                ToastUtils.showToast(mContext, buffer.toString());
                if (buyNum != (limit_num - alreadyBuyNum)) {
                    this.et_count.setText(String.valueOf(this.buyCount = limit_num - alreadyBuyNum));
                }
                return;
            } else if (buyNum > limit_num) {
                ToastUtils.showToast(mContext, "该商品每人限购" + limit_num + "个");
                if (buyNum != limit_num) {
                    this.et_count.setText(String.valueOf(this.buyCount = limit_num));
                }
                return;
            }
        }
        // The stock cap is checked after the limit, so with 2 left under the limit but stock 1,
        // entering 2 ends at 1 with the low-stock message.
        if (buyNum <= maxStock) {
            if (buyCount != buyNum) {
                this.et_count.setText(String.valueOf(this.buyCount = buyNum));
            }

        } else {
            if (buyNum != maxStock) {
                this.et_count.setText(String.valueOf(this.buyCount = maxStock));
            }
            ToastUtils.showToast(mContext, "当前规格库存不足");
        }
    }

    /**
     * Keeps the indicator dots in step with swipes; a dot is checked by position because each
     * dot's id equals its page index.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position < rg_option.getChildCount()) {
                rg_option.check(position);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // The favourite toggle, its surrounding row and the picture-and-text row have no case here
        // and are handled in default by comparing view references.
        switch (v.getId()) {
            case R.id.iv_back:
                AbViewUtil.colseVirtualKeyboard(this);
                finish();
                break;
            case R.id.iv_count_minus:
                // Plus and minus go through changeBuyCount, so the same specification, limit and
                // stock rules apply as for typed input.
                changeBuyCount(buyCount - 1);
                break;
            case R.id.iv_count_add:
                changeBuyCount(buyCount + 1);
                break;
            case R.id.btn_buy_now:
                buyNowFastDelivery();

                break;
            case R.id.rl_shop_cart:
                jumpShopCart();
                break;
            default:
                if (v == tb_collect) {
                    // The toggle follows the server response, so its local flip is undone here.
                    tb_collect.setChecked(!tb_collect.isChecked());
                }
                if (v == ll_collect || v == tb_collect) {
                    // Asks for the opposite of the current state: a checked toggle (already
                    // favourited) sends "0". The toggle only changes once the server answers.
                    collectFastDelivery(tb_collect.isChecked() ? NOT_COLLECT : ALREADY_COLLECT, productId);
                } else if (v == ll_graphic_details) {
                    findGraphicDetails((String) ll_graphic_details.getTag());
                }
                break;
        }
    }

    /**
     * Opens the picture-and-text address taken from the detail's prod field in the app's web view
     * activity.
     */
    private void findGraphicDetails(String graphicPath) {
        Intent intent = new Intent(this, NormalWebViewActivity.class);
        intent.putExtra("url", graphicPath);
        startActivity(intent);
    }

    private void jumpShopCart() {
        Intent intent = new Intent(this, FastDeliveryBillActivity.class);
        startActivity(intent);
    }

    /**
     * 星星
     */
    public void setRatingBarStyle(RatingBar ratingBar, float stepSize, float rating, int max, int size) {
        Bitmap bitmapEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.star_empty);
        Bitmap bitmapFull = BitmapFactory.decodeResource(getResources(), R.drawable.star_full);
        Bitmap resizeBmp1 = ThumbnailUtils.extractThumbnail(bitmapEmpty, size, size);
        Bitmap resizeBmp2 = ThumbnailUtils.extractThumbnail(bitmapFull, size, size);
        Bitmap[] bitmaps = new Bitmap[] {
                resizeBmp1, resizeBmp1, resizeBmp2
        };
        Drawable drawable = buildRatingBarDrawables(bitmaps);
        ViewGroup.LayoutParams layoutParams = ratingBar.getLayoutParams();
        layoutParams.width = 5 * size;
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
        // Closes this screen as well when the launched screen returns result code 8888888; any
        // other result leaves it open, and onResume reloads the details.
        if (8888888 == resultCode) {
            finish();
        }
    }

    /**
     * Builds the three-layer drawable a RatingBar expects and tags the layers with the platform's
     * background, secondaryProgress and progress ids, which is how the bar finds them. Each layer
     * is a rounded shape painted by a bitmap shader that repeats the star across the width and
     * clamps it vertically. The two progress layers are wrapped in left-anchored horizontal
     * ClipDrawables so the bar's level shows only part of the full stars. images must hold at
     * least three bitmaps.
     */
    private Drawable buildRatingBarDrawables(Bitmap[] images) {
        int[]	  requiredIds	 = new int[] { android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress };
        float[]   roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
        Drawable  pieces[]	   = new Drawable[3];
        ShapeDrawable sd;
        BitmapShader  bitmapShader;
        ClipDrawable  cd;
        for (int i = 0; i < 3; i += 1) {
            sd = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
            bitmapShader = new BitmapShader(images[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            sd.getPaint().setShader(bitmapShader);
            cd = new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            if (i == 0) {
                // The background is left unclipped so every empty star always shows behind the
                // clipped full stars.
                pieces[i] = sd;
            } else {
                pieces[i] = cd;
            }
        }
        LayerDrawable ld = new LayerDrawable(pieces);
        for (int i = 0; i < 3; i += 1) {
            ld.setId(i, requiredIds[i]);
        }
        return ld;
    }

}
