/*
 * Shows an order confirmation screen built from a JSON payload passed in the launching Intent: the
 * consignee address, one inflated block per shop with its goods, delivery mode, delivery time,
 * invoice and voice messages, and the order total. initData parses the payload and calls
 * refreshShopUI once per shop, which appends the block to ll_shop_goods_list and tags its views
 * with the shop's seller_id. Those tags key the per-shop state kept in invoiceMap and
 * shopVoiceMsg, and confirmOrder walks the appended blocks in order to build the POST body. Voice
 * recordings are uploaded on a background UploadThread whose outcome reaches the UI through the
 * handler's message codes. On a successful confirm response the screen opens PayDemoActivity with
 * the order id and the goods total plus the summed delivery fees, then closes.
 */
package com.beltario.user.shop.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.address.activity.AddressManagerActivity;
import com.beltario.user.address.bean.AddressDetail;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.activity.InvoiceActivity;
import com.beltario.user.fastdelivery.adapter.FastDeliveryOrderGoodsAdapter;
import com.beltario.user.fastdelivery.vo.OrderGoodsVo;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.propertyservices.adapter.VoiceManagerDialog;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.HttpUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CustomListView;
import com.beltario.user.view.NumberProgressBar;
import com.beltario.user.view.VicinityGridView;
import com.beltario.user.volley.VolleyErrorHelper;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.io.File;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopGoodsConfirmOrderActivity extends UserVolleyBaseActivity implements View.OnClickListener {
    /**
     * Raw JSON array text from the "shopCartData" extra; confirmOrder parses it and sends it as
     * "cartid" only when fromMode is the cart mode.
     */
    public String shopCartData;
    TextView tv_consignee, tv_reciever_address, tv_contact_numbers, tv_order_amount, tv_freight_fee, tv_invoice_info;
    LinearLayout ll_consignee_info, ll_shop_goods_list;
    List<Object> shopGoodsList;
    JSONObject orderInfo;
    AddressDetail consigneeVo;
    Button btn_confirm_submit;
    /**
     * Invoice JSON returned by InvoiceActivity, keyed by seller_id; confirmOrder copies it into
     * that shop's buyerMsg entry, and it is handed back to InvoiceActivity when the same shop's
     * invoice row is opened again.
     */
    Map<String, JSONObject> invoiceMap = new HashMap<String, JSONObject>();
    /**
     * seller_id of the shop whose voice button was clicked last; the handler and onActivityResult
     * store radioList under this key.
     */
    String curShopShopId;
    /**
     * Audio list of the currently selected shop. It is the same list object that is stored in
     * shopVoiceMsg, so adding to it also changes the stored entry.
     */
    private List<String> radioList = new ArrayList<String>();
    /**
     * Uploaded voice message paths per seller_id, read by confirmOrder to build each shop's
     * "audio_path".
     */
    Map<String, List<String>> shopVoiceMsg = new HashMap<String, List<String>>();
    Button radioBtn;
    NumberProgressBar radioProgressBar;
    /**
     * Voice button view of the current shop; the handler updates the count badge and background on
     * it.
     */
    View radioRl;
    private String NewAudioName = "";//录音文件名称
    private Timer timer;
    private int counter = 0;
    private boolean canClean = false;
    private String text = "";
    private ProgressDialog tipsdialog;
    private Thread thread_record;
    VoiceManagerDialog voiceManagerDialog;
    /**
     * Intent extra keys and the two values fromMode is reduced to.
     */
    public static final String FROM_MODE = "fromMode";
    public static final String FROM_CART = "cart";
    public static final String FROM_PRODUCT = "product";
    public static final String FAST_DELIVERY_LIST = "fast_delivery_list";
    private String fromMode;
    String userId;
    /**
     * Sum of the delivery fee of every shop's checked delivery mode, recomputed by
     * radioGroupChangeListener and added to the goods total when payment is opened.
     */
    BigDecimal deliverTotalFee;
    int endyear = 0;
    int endmonth = 0;
    int endday = 0;
    int endhour = 0;
    int endminute = 0;

    /**
     * Runs on the thread that created the activity and receives recording and upload results. Code
     * 1 carries a recorded file path, 17 a successful upload, 8008 a change made inside the voice
     * dialog, and 2 means either a cancelled recording or a failed upload, depending on whether
     * the upload progress dialog is showing.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                NewAudioName = msg.obj != null ? msg.obj.toString() : "";
                File file = new File(NewAudioName);
                if (file.exists()) {
                    // audioPath is inherited from the base class; UploadThread passes it to
                    // executeShopAudioPost together with the file.
                    audioPath = NewAudioName;
                    startUploadAudio();
                }
            } else if (msg.what == 2 && (mProgressDialog == null || !mProgressDialog.isShowing())) {
                if (tipsdialog != null) {
                    tipsdialog.dismiss();
                }
                thread_record = null;
                File file = new File(NewAudioName);
                // 判断文件是否存在
                if (file.exists()) {
                    file.delete();

                }
            } else if (17 == msg.what) {//语音上传成功msg=语音上传名称
                // mProgressDialog was opened by startUploadAudio, so this assumes an upload is in
                // progress.
                mProgressDialog.dismiss();
                Map<String, String> voiceMap = new HashMap<String, String>();
                voiceMap.put("audioPath", msg.obj.toString());
                voiceMap.put("audioId", getmAudioId());
                // msg.obj is the non-empty server response from UploadThread, used as the stored
                // audio path for the current shop.
                radioList.add(msg.obj.toString());
                voiceManagerDialog.refreshVoiceUI(radioList);

                // Updates the badge on the shop's voice button. With two uploads it shows "2" on
                // the highlighted background; an empty list hides the badge and restores the
                // default background.
                TextView radioNumText = (TextView) radioRl.findViewById(R.id.radio_num);
                if (radioList.size() == 0) {
                    radioRl.setBackgroundResource(R.drawable.button_law_commit);
                    radioNumText.setText("0");
                    radioNumText.setVisibility(View.GONE);
                } else {
                    radioRl.setBackgroundResource(R.drawable.roundbg_f78071);
                    radioNumText.setText(radioList.size() + "");
                    radioNumText.setVisibility(View.VISIBLE);
                }

                // Stores the list under the shop selected in onClick so that confirmOrder can find
                // it by the block's seller_id tag.
                if (shopVoiceMsg != null) {
                    shopVoiceMsg.put(curShopShopId, radioList);
                }
            } else if (2 == msg.what) {//语音上传失败
                mProgressDialog.dismiss();
                showUploadFaildDialog();
            } else if (8008 == msg.what) {
                // The voice dialog may have changed its list, for example by removing an entry, so
                // the list is re-read from it before the badge is recomputed in the same way as
                // for code 17.
                radioList = voiceManagerDialog.getAudioList();
                TextView radioNumText = (TextView) radioRl.findViewById(R.id.radio_num);
                if (radioList.size() == 0) {
                    radioRl.setBackgroundResource(R.drawable.button_law_commit);
                    radioNumText.setText("0");
                    radioNumText.setVisibility(View.GONE);
                } else {
                    radioRl.setBackgroundResource(R.drawable.roundbg_f78071);
                    radioNumText.setText(radioList.size() + "");
                    radioNumText.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_confirm_order);
        // Registers this instance in PayDemoActivity's static map under the class name, which the
        // payment flow can use to reach this screen.
        PayDemoActivity.payProcessMap.put(ShopGoodsConfirmOrderActivity.class.getName(), ShopGoodsConfirmOrderActivity.this);
        // Views must be bound before initData, because initData writes the address, shop blocks
        // and total into them.
        initUIAndEvent();
        initData();
    }

    /**
     * Binds only the fixed parts of the screen; the per-shop views are bound later in
     * refreshShopUI.
     */
    public void initUIAndEvent() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("确认订单");
        findViewById(R.id.iv_back).setOnClickListener(this);
        ll_consignee_info = (LinearLayout) findViewById(R.id.ll_consignee_info);
        tv_consignee = (TextView) findViewById(R.id.tv_consignee);
        tv_reciever_address = (TextView) findViewById(R.id.tv_reciever_address);
        tv_contact_numbers = (TextView) findViewById(R.id.tv_contact_numbers);
        tv_order_amount = (TextView) findViewById(R.id.tv_order_amount);
        ll_shop_goods_list = (LinearLayout) findViewById(R.id.ll_shop_goods_list);
        btn_confirm_submit = (Button) findViewById(R.id.btn_confirm_submit);
        tv_freight_fee = (TextView) findViewById(R.id.tv_freight_fee);

        ll_consignee_info.setOnClickListener(this);
        btn_confirm_submit.setOnClickListener(this);
    }

    public void initData() {
        //获取intent传递过来的参数
        userId = getIntent().getStringExtra("userId");
        // Any value other than "cart", including a missing extra, is treated as the product mode.
        fromMode = getIntent().getStringExtra(FROM_MODE);
        shopCartData = getIntent().getStringExtra("shopCartData");

        if (FROM_CART.equals(fromMode)) {
            fromMode = FROM_CART;
        } else {
            fromMode = FROM_PRODUCT;
        }
        String confirmData = getIntent().getStringExtra(FAST_DELIVERY_LIST);

        try {
            JSONObject confirmJSON = new JSONObject(confirmData);
            // The payload reports success with result "0". Any other result shows the server
            // message and closes the screen before anything is drawn.
            if (!"0".equals(confirmJSON.optString("result"))) {
                ToastUtils.showToast(mContext, confirmJSON.optString("message"));
                finish();
            } else {
                // The address block is optional. Without it consigneeVo stays null, and checkData
                // then blocks submission until an address is picked.
                JSONObject addrJson = confirmJSON.optJSONObject("address_info");
                if (addrJson != null) {
                    consigneeVo = new AddressDetail();
                    consigneeVo.setId(addrJson.optString("id"));
                    consigneeVo.setHouseNo(addrJson.optString("houseNo"));
                    consigneeVo.setAddress(addrJson.optString("address"));
                    consigneeVo.setName(addrJson.optString("name"));
                    consigneeVo.setArea(addrJson.optString("area"));
                    consigneeVo.setMobile(addrJson.optString("mobile"));
                    refreshConsigneeUI(consigneeVo);
                }

                orderInfo = confirmJSON.optJSONObject("info");
                if (orderInfo != null) {
                    JSONArray shopList = orderInfo.optJSONArray("list");
                    View view = null;
                    // One block is inflated per shop entry, and refreshShopUI attaches it to
                    // ll_shop_goods_list, so the order of children follows the order of the server
                    // list.
                    for (int i = 0; i < shopList.length(); i++) {
                        view = LayoutInflater.from(mContext).inflate(R.layout.fragment_shop_confirm_order, null);
                        refreshShopUI(view, shopList.optJSONObject(i));
                    }
                    // The total is shown exactly as the server sent it; the success listener
                    // strips commas from the same field before doing arithmetic with it.
                    tv_order_amount.setText("￥" + orderInfo.optString("sumprice"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills one shop block and adds it to ll_shop_goods_list. The seller_id is set as a tag on the
     * voice button, the name, the whole block and the invoice row, and onClick and confirmOrder
     * rely on these tags to tell which shop a view belongs to.
     */
    public void refreshShopUI(View shopView, JSONObject shopGoodsInfo) {
        TextView tv_shop_name = (TextView) shopView.findViewById(R.id.tv_shop_name);
        TextView tv_shop_price = (TextView) shopView.findViewById(R.id.tv_shop_price);
        CustomListView lv_order_goods_list = (CustomListView) shopView.findViewById(R.id.lv_order_goods_list);
        final RadioGroup rgDeliverMode = (RadioGroup) shopView.findViewById(R.id.rg_deliver_mode);
        RelativeLayout rlInvoiceInfo = (RelativeLayout) shopView.findViewById(R.id.rl_invoice_info);
        TextView tvTextMsg = (TextView) shopView.findViewById(R.id.tv_text_msg);
        VicinityGridView gvVoiceMsg = (VicinityGridView) shopView.findViewById(R.id.gv_voice_msg);
        TextView shopAddr = (TextView) shopView.findViewById(R.id.tv_shop_addr);
        RadioButton shopRadio = (RadioButton) shopView.findViewById(R.id.rb_shop_delivery);
        RadioButton homeRadio = (RadioButton) shopView.findViewById(R.id.rb_home_delivery);
        LinearLayout radioRl = (LinearLayout) shopView.findViewById(R.id.radioRl);
        radioRl.setTag(shopGoodsInfo.optString("seller_id"));
        RelativeLayout rl_delivery_time = (RelativeLayout) shopView.findViewById(R.id.rl_delivery_time);

        radioRl.setOnClickListener(this);
        rl_delivery_time.setOnClickListener(this);
        tv_shop_name.setText(shopGoodsInfo.optString("company"));
        shopAddr.setText(shopGoodsInfo.optString("shop_address"));

        tv_shop_name.setTag(shopGoodsInfo.optString("seller_id"));
        shopView.setTag(shopGoodsInfo.optString("seller_id"));

        JSONArray goodsList = shopGoodsInfo.optJSONArray("prolist");
        List<OrderGoodsVo> goodsVoList = new ArrayList<OrderGoodsVo>();

        // Shop subtotal is the sum of price × quantity. For example 12.50 × 2 plus 3 × 1 gives
        // 28.00, shown as "￥28.00". An item whose price cannot be parsed is still listed but is
        // left out of the sum, because the exception is thrown before add runs.
        BigDecimal bigDecimal = new BigDecimal(0);
        OrderGoodsVo goodsVo = null;
        JSONObject goodsObj = null;
        for (int i = 0; i < goodsList.length(); i++) {
            goodsObj = goodsList.optJSONObject(i);
            goodsVo = new OrderGoodsVo();
            goodsVo.setGoodsPrice(goodsObj.optString("price"));
            goodsVo.setGoodsId(goodsObj.optString("product_id"));
            goodsVo.setSubhead(goodsObj.optString("subhead"));
            goodsVo.setGoodsName(goodsObj.optString("pname"));
            goodsVo.setGoodsStandardId(goodsObj.optString("spec_id"));
            goodsVo.setGoodsStandardName(goodsObj.optString("setmealname"));
            goodsVo.setGoodsBuyNum(goodsObj.optInt("quantity"));
            goodsVo.setGoodsPic(goodsObj.optString("pic"));
            goodsVoList.add(goodsVo);

            try {
                bigDecimal = bigDecimal.add(new BigDecimal(goodsObj.optString("price")).multiply(new BigDecimal(goodsObj.optInt("quantity"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Rounded half-up to two decimals, only for display.
        tv_shop_price.setText("￥" + bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        FastDeliveryOrderGoodsAdapter adapter = new FastDeliveryOrderGoodsAdapter(mContext, goodsVoList);
        lv_order_goods_list.setAdapter(adapter);

        // One listener instance serves every shop's group; it finds the right labels through the
        // group's view hierarchy.
        rgDeliverMode.setOnCheckedChangeListener(radioGroupChangeListener);
        // 店铺自取
        shopRadio.setTag(R.id.deliver_price, "0");
        shopRadio.setTag(R.id.deliver_prompt, "请你在所选时间的前后3小时之内提货");
        // 送货上门
        homeRadio.setTag(R.id.deliver_price, shopGoodsInfo.optString("extra_order_fee"));
        homeRadio.setTag(R.id.deliver_prompt, shopGoodsInfo.optString("shopAddr"));

        String homeDeliveryFee = getResources().getString(R.string.home_delivery_fee);
        // The home delivery label is built from the home_delivery_fee format string with the fee
        // filled in.
        homeRadio.setText(String.format(homeDeliveryFee, shopGoodsInfo.optString("extra_order_fee")));
        shopAddr.setText(shopGoodsInfo.optString("shop_address"));

        rlInvoiceInfo.setTag(shopGoodsInfo.optString("seller_id"));
        rlInvoiceInfo.setOnClickListener(this);

        ll_shop_goods_list.addView(shopView);

        // Self-pickup is the default mode, and it is checked only after the listener and the price
        // tags are in place, so any change notification sees complete tags.
        shopRadio.setChecked(true);
    }

    /**
     * Handles a delivery mode change in one shop block. It switches that block's address row, time
     * label and prompt, then recomputes deliverTotalFee across all blocks. For example, shop A on
     * self-pickup (0) and shop B on home delivery with fee 5 give 5, shown as "￥5.0".
     */
    RadioGroup.OnCheckedChangeListener radioGroupChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Assumes the group sits two levels below the view that holds the labels and the
            // ll_shop_addr row.
            View parentView = (View) group.getParent().getParent();
            TextView deliveryTimeLable = (TextView) parentView.findViewById(R.id.tv_delivery_time_lable);
            TextView tv_prompt_content = (TextView) parentView.findViewById(R.id.tv_prompt_content);
            if (checkedId == R.id.rb_shop_delivery) {
                parentView.findViewById(R.id.ll_shop_addr).setVisibility(View.VISIBLE);
                deliveryTimeLable.setText("提货时间:");
                tv_prompt_content.setText("请在你所选时间的前后3小时之内提货");
            } else if (checkedId == R.id.rb_home_delivery) {
                parentView.findViewById(R.id.ll_shop_addr).setVisibility(View.GONE);
                deliveryTimeLable.setText("送货时间:");
                tv_prompt_content.setText("实际送货在所选时间的前后3小时之内");
            }

            // The total is rebuilt from zero on every change rather than adjusted, so switching a
            // shop back and forth cannot count a fee twice.
            deliverTotalFee = new BigDecimal(0);
            for (int i = 0; i < ll_shop_goods_list.getChildCount(); i++) {
                // 累加每个店铺所选配送方式的运费
                RadioGroup childGroup = (RadioGroup) ll_shop_goods_list.getChildAt(i).findViewById(R.id.rg_deliver_mode);
                RadioButton checkedRadio = childGroup == null ? null
                        : (RadioButton) childGroup.findViewById(childGroup.getCheckedRadioButtonId());
                // Fees that AbStrUtil.isDecimal rejects, and groups without a checked button, add
                // nothing. The freight text is rewritten after each addition, so it ends with the
                // full sum.
                if (checkedRadio != null && checkedRadio.getTag(R.id.deliver_price) != null && AbStrUtil.isDecimal(checkedRadio.getTag(R.id.deliver_price).toString())) {
                    BigDecimal dec1 = new BigDecimal(checkedRadio.getTag(R.id.deliver_price).toString());
                    deliverTotalFee = deliverTotalFee.add(dec1);
                    tv_freight_fee.setText("￥" + deliverTotalFee.floatValue());
                }
            }
        }
    };

    /**
     * 弹出录音上传失败Dialog
     *
     */
    private void showUploadFaildDialog() {
        // mAlertDialog is created by initAlertDialog inside startUploadAudio, so this only works
        // after an upload has been started.
        mAlertDialog.show();
    }

    @Override
    protected void startUploadAudio() {
        mProgressDialog = ProgressDialog.show(this, "录音上传", "录音上传中..", true, true);
        initAlertDialog();
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
        if (NewAudioName != null && !"".equals(NewAudioName)) {
            UploadThread uploadThread = new UploadThread();
            uploadThread.start();
        }
    }

    @Override
    public ProgressDialog getUploadProcessdialog() {
        // Returns the current upload progress dialog, or null before any upload has started.
        return mProgressDialog != null ? mProgressDialog : null;
    }

    /**
     * Builds the upload-failure dialog. Retry shows the progress dialog again and starts a new
     * upload thread for the same file. Cancel deletes the recording and clears mAudioPath. Because
     * the dialog cannot be cancelled, the user must pick one of the two buttons.
     */
    private void initAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("录音上传");
        alertDialog.setMessage("录音上传失败！");
        alertDialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mProgressDialog.show();
                UploadThread uploadThread = new UploadThread();
                uploadThread.start();
            }
        });
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                File file = new File(NewAudioName);
                file.delete();
                mAudioPath = null;
            }
        });
        alertDialog.setCancelable(false);
        mAlertDialog = alertDialog.create();

    }

    /**
     * Posts the recording to the shop server's upload_order_audio endpoint off the main thread and
     * reports back only through handler messages. A non-empty response becomes code 17 with the
     * response as the stored path. An empty or null response, or a bad URL, becomes code 2 while
     * the progress dialog is still showing, which leads to the failure dialog.
     */
    class UploadThread extends Thread {
        public UploadThread() {
        }

        public void run() {
            try {
                StringBuffer sbf = new StringBuffer();
                HttpUtil httpUtil = new HttpUtil(
                        sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("?m=product&s=upload_order_audio").toString(), 60000);
                String result = httpUtil.executeShopAudioPost(audioPath, new File(NewAudioName));
                if (result != null && !"".equals(result)) {
                    Message msg = new Message();
                    msg.what = 17;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns the vicityCache directory on external storage when it is mounted, otherwise null;
     * the directory is not created here.
     */
    protected File getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = new File(Environment.getExternalStorageDirectory() + "/vicityCache/");
        }
        return sdDir;
    }

    /**
     * Shows name, mobile and "area address" joined by a space; a null consignee leaves the views
     * as they were.
     */
    public void refreshConsigneeUI(AddressDetail consigneeVo) {
        if (consigneeVo != null) {
            tv_consignee.setText(consigneeVo.getName());
            tv_contact_numbers.setText(consigneeVo.getMobile());
            String address = "";
            if (!AbStrUtil.isEmpty(consigneeVo.getArea())) {
                address += consigneeVo.getArea();
            }
            if (!AbStrUtil.isEmpty(consigneeVo.getAddress())) {
                address += consigneeVo.getAddress();
            }

            tv_reciever_address.setText(consigneeVo.getArea() + " " + consigneeVo.getAddress());
        }
    }

    /**
     * The only check before submitting is that a consignee address is present; every per-shop
     * field is sent as entered.
     */
    public boolean checkData() {
        boolean valid = true;
        if (consigneeVo == null) {
            valid = false;
            ToastUtils.showToast(mContext, "请填写收货信息");
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Builds and sends the confirm request. The button is disabled until either listener
     * re-enables it, so a second tap cannot send a duplicate order. The body holds one buyerMsg
     * entry and one sMethod entry per shop block, in child order, each keyed by the block's
     * seller_id tag.
     */
    public void confirmOrder() {
        if (checkData()) {
            btn_confirm_submit.setEnabled(false);
            StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
            urlBuffer.append("/appInterface.php?m=order&s=confirm_order&version=3.0");

            String url = urlBuffer.toString();

            JSONObjectUtil jsonRequest = new JSONObjectUtil();
            JSONArray buyerMsgArray = null;
            JSONArray sMethodArray = null;
            JSONArray productidArray = null;
            try {
                jsonRequest.put("action", "order");
                jsonRequest.put("user", Tools.getValue("registerMobile"));
                jsonRequest.put("from", fromMode);
                jsonRequest.put("houseNo", Tools.getValue("roomCode"));
                jsonRequest.put("smallUnitCode", Tools.getValue("smallCommunityCode"));
                jsonRequest.put("photo_path", "");
                jsonRequest.put("address_id", consigneeVo.getId());
                buyerMsgArray = new JSONArray();
                sMethodArray = new JSONArray();
                productidArray = new JSONArray();
                JSONObjectUtil buyerMsgObj = null;
                JSONObjectUtil sMethodObj = null;
                for (int i = 0; i < ll_shop_goods_list.getChildCount(); i++) {
                    View childView = ll_shop_goods_list.getChildAt(i);
                    TextView tv_delivery_time = (TextView) childView.findViewById(R.id.tv_delivery_time);
                    buyerMsgObj = new JSONObjectUtil();
                    buyerMsgObj.put("seller", childView.getTag().toString());
                    buyerMsgObj.put("msg_con", ((TextView) childView.findViewById(R.id.tv_text_msg)).getText().toString());
                    buyerMsgObj.put("photo_path", "");

                    // Voice paths are sent without the shop server prefix and joined as "0;path"
                    // entries separated by "|". With prefix P and the entries P+"/x" and "y", this
                    // gives "0;/x|0;y".
                    if (shopVoiceMsg.containsKey(childView.getTag().toString())) {
                        List<String> audioList = shopVoiceMsg.get(childView.getTag().toString());
                        StringBuffer audioBuffer = new StringBuffer();
                        for (int j = 0; j < audioList.size(); j++) {
                            String tempUrl = audioList.get(j);
                            String prefix = UrlConstants.getShopPrefixAndPortUrl();
                            if (audioList.get(j).startsWith(prefix)) {
                                tempUrl = audioList.get(j).substring(prefix.length(), tempUrl.length());
                            }
                            if (j == 0) {
                                audioBuffer.append("0;").append(tempUrl);
                            } else {
                                audioBuffer.append("|").append("0;").append(tempUrl);
                            }
                        }

                        buyerMsgObj.put("audio_path", audioBuffer.toString());
                    }

                    // Sends whatever text the delivery time row holds, which is the value picked
                    // in initPopuptWindow.
                    buyerMsgObj.put("service_time", tv_delivery_time.getText().toString());

                    if (invoiceMap.containsKey(childView.getTag().toString())) {
                        JSONObject jsonObject = invoiceMap.get(childView.getTag().toString());
                        buyerMsgObj.put("invoice_title", jsonObject.optString("invoiceTitle"));
                        buyerMsgObj.put("invoice_con", jsonObject.optString("invoiceContent"));
                    }
                    buyerMsgArray.put(buyerMsgObj);


                    sMethodObj = new JSONObjectUtil();
                    sMethodObj.put("seller", childView.getTag().toString());
                    // 店铺自取
                    if (((RadioButton)childView.findViewById(R.id.rb_shop_delivery)).isChecked()) {
                        sMethodObj.put("method_type", "1");
                    } else { // 送货上门
                        sMethodObj.put("method_type", "0");
                    }
                    sMethodArray.put(sMethodObj);

                    List<OrderGoodsVo> goodsVoList = ((FastDeliveryOrderGoodsAdapter) ((CustomListView) childView.findViewById(R.id.lv_order_goods_list)).getAdapter()).getOrderGoodsList();
                    // In cart mode the cart ids from the launching Intent stand for all goods, so
                    // every pass stores the same cartid array. In product mode each block's goods
                    // are added to productidArray as pid, num and spec_id.
                    if (FROM_CART.equals(fromMode)) {
                        JSONArray array2 = new JSONArray(shopCartData);

                        jsonRequest.put("cartid", array2);
                    } else {
                        JSONObjectUtil jsonObject = null;
                        OrderGoodsVo goodsVo = null;
                        for (int h = 0; h < goodsVoList.size(); h++) {
                            goodsVo = goodsVoList.get(h);
                            jsonObject = new JSONObjectUtil();
                            jsonObject.put("pid", goodsVo.getGoodsId());
                            jsonObject.put("num", goodsVo.getGoodsBuyNum());
                            jsonObject.put("spec_id", goodsVo.getGoodsStandardId());
                            productidArray.put(jsonObject);
                        }
                    }

                    // The arrays are put again on every pass. Since they are the same objects, the
                    // final body holds the entries of all shops.
                    jsonRequest.put("buyerMsg", buyerMsgArray);
                    jsonRequest.put("sMethod", sMethodArray);
                    jsonRequest.put("productid", productidArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Logs the full URL and request body under the "cloudVicinity" tag.
            Log.d("cloudVicinity", "请求数据: " + "url:" + url + " param:" + jsonRequest);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                    successResponseListener(1), errorListener());

            executeRequest(request);
        }
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn_confirm_submit.setEnabled(true);
                String errorInfo = VolleyErrorHelper.getMessage(error, mContext);
                showErrortoast(errorInfo);
                dismissdialog();
            }
        };
    }

    /**
     * On result "0" opens payment with the returned order_id, webpagePay "3" and the payable
     * amount, then closes this screen. Any other result shows the server message and leaves the
     * screen open.
     */
    private Response.Listener<JSONObject> successResponseListener(final int requestcode) {
        return new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonobject) {
                btn_confirm_submit.setEnabled(true);
                if ("0".equals(jsonobject.optString("result"))) {
                    Intent intent = new Intent(ShopGoodsConfirmOrderActivity.this, PayDemoActivity.class);
                    intent.putExtra("orderNo", jsonobject.optString("order_id"));
                    intent.putExtra("webpagePay", "3");
                    // The amount is sumprice with commas removed plus deliverTotalFee. For example
                    // "1,280.50" and a fee of 10 give "1290.5" through floatValue.
                    String sumprice = orderInfo.optString("sumprice").replaceAll(",", "");
                    BigDecimal totalDec = new BigDecimal(sumprice);

                    intent.putExtra("orderPrice", String.valueOf(totalDec.add(deliverTotalFee).floatValue()));
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.showToast(mContext, jsonobject.optString("message"));
                }
            }
        };
    }

    /**
     * Inflates a radio_standard button and sets the given id, label and tag value on it.
     */
    public RadioButton createStandardRadio(String Text, int resId, Object value) {
        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_standard, null);
        radioButton.setId(resId);
        radioButton.setText(Text);
        radioButton.setTag(value);
        return radioButton;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            // Request code 1001 is handled in onActivityResult, which takes the chosen address
            // from the "data" extra.
            case R.id.ll_consignee_info: {
                Intent intent = new Intent(this, AddressManagerActivity.class);
                intent.putExtra("changeAddress", "changeAddress");
                startActivityForResult(intent, 1001);
                break;
            }
            case R.id.btn_confirm_submit: {
                confirmOrder();
                break;
            }
            case R.id.rl_invoice_info: {
                // Keeps the clicked shop's invoice label so that onActivityResult writes the
                // result into that shop's block. The tag passes the seller_id, and any saved
                // invoice is passed along for editing.
                tv_invoice_info = (TextView) v.findViewById(R.id.tv_invoice_info);
                Intent invoiceIntent = new Intent(this, InvoiceActivity.class);
                if (v.getTag() != null) {
                    invoiceIntent.putExtra("shopId", v.getTag().toString());
                    if (invoiceMap.containsKey(v.getTag().toString())) {
                        invoiceIntent.putExtra("invoiceInfo", invoiceMap.get(v.getTag().toString()).toString());
                    }
                    startActivityForResult(invoiceIntent, 9045);
                }
                break;
            }
            case R.id.rl_delivery_time: {

                // The time text lives inside the clicked row; the popup writes the chosen time
                // straight into it.
                TextView textView = (TextView) v.findViewById(R.id.tv_delivery_time);
                if (textView != null) {
                    initPopuptWindow(v, textView);
                }
                break;
            }
            case R.id.radioRl: {

                AbViewUtil.colseVirtualKeyboard(this);
                if (v.getTag() != null) {
                    AbViewUtil.colseVirtualKeyboard(this);

                    // Makes the clicked shop current and loads its saved audio list into the
                    // shared voice dialog, or an empty list if it has none. A saved entry only
                    // exists after audio was added through the dialog, so the dialog is already
                    // created in that branch.
                    curShopShopId = v.getTag().toString();
                    radioRl = v;
                    if (shopVoiceMsg != null && shopVoiceMsg.containsKey(curShopShopId)) {
                        radioList = shopVoiceMsg.get(curShopShopId);
                        voiceManagerDialog.setAudioList(radioList);
                        voiceManagerDialog.refreshVoiceUI(radioList);
                    } else {
                        radioList = new ArrayList<String>();
                        if (voiceManagerDialog != null) {
                            voiceManagerDialog.setAudioList(radioList);
                            voiceManagerDialog.refreshVoiceUI(radioList);
                        }
                    }
                    if (voiceManagerDialog == null) {
                        // A single VoiceManagerDialog is created on the first click and reused for
                        // every shop; it reports list changes to the handler.
                        voiceManagerDialog = new VoiceManagerDialog(mContext, radioList, null, handler, true);
                    }
                    voiceManagerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            // Stops playback whenever the dialog closes.
                            voiceManagerDialog.stopRadio(2);
                        }
                    });
                    voiceManagerDialog.show();
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Shows a date-time wheel that starts at the current time, centred over v, and dims the window
     * to 0.4 alpha while it is open. OK writes wheelMain.getTime() into tvTime. Any dismissal,
     * including a touch outside, restores full opacity.
     */
    public void initPopuptWindow(View v, final TextView tvTime) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View timepickerview = layoutInflater.inflate(R.layout.timepicker, null);

        ScreenInfo screenInfo = new ScreenInfo(this);
        final WheelMain wheelMain = new WheelMain(timepickerview, true);
        wheelMain.screenheight = screenInfo.getHeight();

        Time mTime = new Time();
        mTime.setToNow();

        int year = mTime.year;
        // The month is zero-based as android.text.format.Time reports it, and it is passed to the
        // wheel unchanged.
        int month = mTime.month;
        int day = mTime.monthDay;
        int hour = mTime.hour;
        int minute = mTime.minute;

        final PopupWindow mPopupWindow = new PopupWindow(timepickerview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        wheelMain.initDateTimePicker(year, month, day, hour, minute);

        Drawable draw = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        mPopupWindow.setBackgroundDrawable(draw);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        timepickerview.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTime.setText(wheelMain.getTime());
                mPopupWindow.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }

        });
    }

    private void findGraphicDetails() {
    }

    private void jumpShopCart() {
    }

    /**
     * Request 9045 stores the returned invoice under its shopId and shows "title content" in the
     * label saved by onClick. A result code of 1 with data adds the returned "path" to the current
     * shop's audio list. Request 1001 replaces the consignee. Separately, result code 8888888 is
     * passed back to the caller and closes this screen, whatever the request was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9045 && resultCode == RESULT_OK && data != null) {
            String invoiceInfoStr = data.getStringExtra("invoiceInfo");
            String shopId = data.getStringExtra("shopId");
            JSONObject invoiceInfo;
            try {
                invoiceInfo = new JSONObject(invoiceInfoStr);
                if (invoiceMap == null) {
                    invoiceMap = new HashMap<String, JSONObject>();
                }
                invoiceMap.put(shopId, invoiceInfo);
                // getString throws on a missing key, and that exception is caught below after the
                // invoice has already been stored in invoiceMap.
                tv_invoice_info.setText(invoiceInfo.getString("invoiceTitle") + " " + invoiceInfo.getString("invoiceContent"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (data != null && 1 == resultCode) {
            String audioPath = data.getStringExtra("path");
            radioList.add(audioPath);
            shopVoiceMsg.put(curShopShopId, radioList);
            voiceManagerDialog.refreshVoiceUI(radioList);
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            consigneeVo = (AddressDetail) data.getSerializableExtra("data");
            refreshConsigneeUI(consigneeVo);
        }
        if (8888888 == resultCode) {
            setResult(8888888, data);
            finish();
        }
    }
}
