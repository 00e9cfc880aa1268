/*
 * Shows one service order. onCreate binds the views, initData takes the order id from the
 * launching Intent, and loadOrderDetails POSTs the stored shop user id with that order id to the
 * shop server. When the reply's result is "0", the first element of its list array goes to
 * refreshUI, which fills the consignee, payment, order number and time, a goods list, the amount
 * and the buyer message. Any other result shows the server's message as a toast. The file also has
 * helpers that build a radio button from a layout and restyle a RatingBar with scaled star bitmaps
 * drawn as a three-layer progress drawable.
 */
package com.beltario.user.servicesreservation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.activity.ConsigneeAddrManagerActivity;
import com.beltario.user.fastdelivery.adapter.FastDeliveryOrderGoodsAdapter;
import com.beltario.user.fastdelivery.vo.OrderGoodsVo;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ScrollViewIncludeListView2;
import com.beltario.user.view.VicinityGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesReservationOrderDetailsActivity extends UserVolleyBaseActivity implements View.OnClickListener {
    public static final String FAST_DELIVERY_LIST = "fast_delivery_list";

    //付款方式 
    RadioGroup rg_payment_method;

    //商品清单列表
    ScrollViewIncludeListView2 lv_order_goods_list;

    //收货人信息
    TextView tv_consignee;
    TextView tv_reciever_address;
    TextView tv_contact_numbers;
    //订单金额
    TextView tv_order_amount;
    
    TextView tv_pay_mode;
    TextView tv_order_no;
    TextView tv_order_time;
    TextView tv_text_msg;

    VicinityGridView gv_voice_msg;

    /**
     * Rebuilt from scratch on each refreshUI call, so a second reply replaces the goods list
     * instead of adding to it.
     */
    ArrayList<OrderGoodsVo> goodsVoList;

    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_delivery_order_details);
        initUIAndEvent();
        initData();
    }

    public void initUIAndEvent() {
        ((TextView) findViewById(R.id.tv_title)).setText("订单详情");
        findViewById(R.id.iv_back).setOnClickListener(this);

        tv_consignee = (TextView) findViewById(R.id.tv_consignee);
        tv_reciever_address = (TextView) findViewById(R.id.tv_reciever_address);
        tv_contact_numbers = (TextView) findViewById(R.id.tv_contact_numbers);

        tv_order_amount = (TextView) findViewById(R.id.tv_order_amount);

        lv_order_goods_list = (ScrollViewIncludeListView2) findViewById(R.id.lv_order_goods_list);

        rg_payment_method = (RadioGroup) findViewById(R.id.rg_payment_method);

        tv_pay_mode = (TextView) findViewById(R.id.tv_pay_mode);
        tv_order_no = (TextView) findViewById(R.id.tv_order_no);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_text_msg = (TextView) findViewById(R.id.tv_text_msg);
        gv_voice_msg = (VicinityGridView) findViewById(R.id.gv_voice_msg);

    }

    public void initData() {
        orderId = getIntent().getStringExtra("orderId");
        // A missing or empty orderId extra is replaced with a fixed id, so a request is still
        // sent.
        if(TextUtils.isEmpty(orderId)){
            orderId = "201406230904025";
        }
        loadOrderDetails(orderId);
    }

    public void refreshUI(JSONObject jsonObject) {
        //1.收货人信息
        tv_consignee.setText(jsonObject.optString("consignee"));
        tv_reciever_address.setText(jsonObject.optString("consignee_address"));
        tv_contact_numbers.setText(jsonObject.optString("consignee_mobile"));

        //2.付款方式
        tv_pay_mode.setText(jsonObject.optString("payment_name"));

        //3.订单号等
        tv_order_no.setText(jsonObject.optString("order_id"));
        tv_order_time.setText(jsonObject.optString("create_time"));

        //4.商品列表
        goodsVoList = new ArrayList<OrderGoodsVo>();
        JSONArray jsonArray = jsonObject.optJSONArray("product_item");
        // Without a product_item array the adapter still gets an empty list, which clears any
        // earlier goods.
        if (jsonArray != null) {
            JSONObject goodsJson;
            for (int i = 0; i < jsonArray.length(); i++) {
                goodsJson = jsonArray.optJSONObject(i);
                OrderGoodsVo orderGoodsVo = new OrderGoodsVo();
                orderGoodsVo.setGoodsPic(goodsJson.optString("pic"));
                orderGoodsVo.setGoodsName(goodsJson.optString("name"));
                orderGoodsVo.setGoodsPrice(goodsJson.optString("price"));
                try {
                    // The num field is parsed as an int; if it is not numeric the exception is
                    // only logged, the count is left unset and the item is still added.
                    orderGoodsVo.setGoodsBuyNum(Integer.parseInt(goodsJson.optString("num")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                orderGoodsVo.setGoodsStandardName(goodsJson.optString("setmeal"));

                goodsVoList.add(orderGoodsVo);
            }
        }
        FastDeliveryOrderGoodsAdapter adapter = new FastDeliveryOrderGoodsAdapter(mContext, goodsVoList);
        lv_order_goods_list.setAdapter(adapter);

        //5.订单金额
        tv_order_amount.setText(jsonObject.optString("product_price"));

        //6.文字留言
        tv_text_msg.setText(jsonObject.optString("buyerMsg"));
    }

    /**
     * 加载订单详情
     */
    public void loadOrderDetails(String orderId) {
        StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
        urlBuffer.append(":").append(UrlConstants.getShopServerPort());
        urlBuffer.append("/apkInterface.php?m=service&s=getOrderDetail");
        String url = urlBuffer.toString();
        JSONObjectUtil jsonRequest = new JSONObjectUtil();
        // A JSONException here is only logged, and the request goes out with whichever fields were
        // already put.
        try {
            jsonRequest.put("userId", Tools.getValue("shopUserId"));
            jsonRequest.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the full URL and request body under the cloudVicinity tag.
        Log.d("cloudVicinity", "请求数据: url:" + url + " param:" + jsonRequest);
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, jsonRequest, successResponseListener(1),
                errorListener());
        executeRequest(request);
    }

    private Response.Listener<JSONObject> successResponseListener(final int requestcode) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                // A reply with result "0" but no list, or an empty one, leaves the screen
                // unchanged and shows no toast.
                if ("0".equals(jsonobject.optString("result"))) {
                    JSONArray list = jsonobject.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        // Only the first order in the list is shown.
                        refreshUI(list.optJSONObject(0));
                    }
                } else {//请求失败
                    ToastUtils.showToast(mContext, jsonobject.optString("message"));
                }
            }
        };
    }
    /**
     * 产品形式单选框
     */
    public RadioButton createStandardRadio(String Text, int viewId, Object value) {
        // Inflated with no parent and returned detached for the caller to add to a RadioGroup; the
        // id lets the group report which button is checked, and the tag carries the value that
        // button stands for.
        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_standard, null);
        radioButton.setId(viewId);
        radioButton.setText(Text);
        radioButton.setTag(value);
        return radioButton;
    }

    RadioGroup.OnCheckedChangeListener radioGroupChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 收货人信息
            case R.id.ll_consignee_info:// 重新选择地址
                Intent intent = new Intent(this, ConsigneeAddrManagerActivity.class);
                // Opens the address manager for a result under request code 1001.
                startActivityForResult(intent, 1001);
                break;
            case R.id.iv_back:// 返回
                finish();
            default:
                break;
        }
    }

    /**
     * 查看商品图文详情
     */
    private void findGraphicDetails() {

    }

    /**
     * 跳转到购物车界面
     */
    private void jumpShopCart() {

    }

    public void setRatingBarStyle(RatingBar ratingBar, float stepSize, float rating, int numStars, int size) {

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.star_empty);
        Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.star_full);
        // extractThumbnail scales and center-crops each star to exactly size by size pixels, so
        // every tile drawn by the shader below has the same width.
        Bitmap bmpThumb1 = ThumbnailUtils.extractThumbnail(bmp, size, size);
        Bitmap bmpThumb2 = ThumbnailUtils.extractThumbnail(bmp2, size, size);

        // Layer order is background, secondary progress, progress: the empty star fills the first
        // two layers and the full star the third.
        Bitmap[] bitmaps = new Bitmap[] { bmpThumb1, bmpThumb1, bmpThumb2 };
        Drawable drawable = buildRatingBarDrawables(bitmaps);// 使用图片拼接
        // The width holds five star tiles; for example, size 20 gives a 100 by 20 pixel bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(5 * size, size);// 设置组件的尺寸
        ratingBar.setLayoutParams(params);
        // The bar then draws the tiled layers built below, with the full-star layer clipped to
        // match the rating.
        ratingBar.setProgressDrawable(drawable);// 如果组件为RatinBar，要设置成进程条的样子。
        ratingBar.setMax(numStars);// 设置最大星级显示
        ratingBar.setRating(rating);// 设置默认的选中星级，有多少颗高亮的星星
        ratingBar.setStepSize(stepSize);// 设置滑动触摸时的步进效果
    }

    /**
     * 资源设置
     */
    private Drawable buildRatingBarDrawables(Bitmap[] images) {
        Drawable pStar[] = new Drawable[3];
        // Eight radii, an x and y pair for each corner, give every corner a 5 pixel radius; the
        // null inner rectangle and radii make the shape solid.
        float outerRadii[] = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
        RectF rectF = null;
        float[] innerRadii = null;
        int pid[] = new int[] { android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress };
        for (int i = 0; i < 3; i++) {
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, rectF, innerRadii));// 圆角矩形的形状
            // REPEAT tiles the star across the width, so one bitmap draws a row of stars; CLAMP
            // stops vertical repeats.
            BitmapShader bitmapShader = new BitmapShader(images[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapShader);
            // Gravity 3 is Gravity.LEFT and 1 is ClipDrawable.HORIZONTAL, so the layer is revealed
            // from the left in proportion to its level; for example, rating 3 with max 5 shows the
            // left 60 percent, which is three full stars.
            ClipDrawable clipDrawable = new ClipDrawable(shapeDrawable, 3, 1);
            if (i == 0) {
                // The background layer is left unclipped, so the full row of empty stars always
                // shows behind the progress layers.
                pStar[i] = shapeDrawable;
            } else {
                pStar[i] = clipDrawable;
            }
        }
        LayerDrawable layerDrawable = new LayerDrawable(pStar);// 声明层次图形
        // The progress bar looks up the background, secondary progress and progress layers by
        // these ids to set their clip levels.
        for (int i = 0; i < 3; i++)
            layerDrawable.setId(i, pid[i]);
        return layerDrawable;
    }
}
