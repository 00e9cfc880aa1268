/*
 * Shows one points-redemption order, loaded from the shop server by the "orderId" intent extra,
 * and lets the user confirm receipt when the order's status is "20". onCreate binds the views and
 * hides the confirm row, then loadIntegralOrderDetails posts an "info" request whose listener
 * fills the screen through refreshPointUI. Tapping confirm opens a reusable prompt dialog, and its
 * confirm button posts a "had" request to the same endpoint. On result "0" the activity returns
 * RESULT_OK and finishes. Each request shows a progress dialog that its success and error
 * listeners both dismiss before doing anything else.
 */
package com.beltario.user.integral.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONObject;

public class IntegralChangeRecordsDetailActivity extends UserVolleyBaseActivity implements View.OnClickListener {

    private ImageView img_back;
    /**
     * Created on first use by showPropertyDialog and reused by later calls, so its layout is
     * inflated once.
     */
    Dialog propertyDialog;
    TextView tx_address;
    TextView tx_status;
    TextView tx_paytype;
    TextView tx_ordernum;
    TextView tx_ordertime;
    TextView tx_name;
    TextView tx_phoennum;
    TextView tx_note;
    LinearLayout ll_goods_list;
    TextView tv_total_point;
    /**
     * Its parent view is the whole confirm-receipt row, so visibility is always toggled on the
     * parent rather than on the button.
     */
    Button btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integralchangerecordsdetail);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        initView();
        loadIntegralOrderDetails(getIntent().getStringExtra("orderId"));
    }

    public void initView() {

        tx_status = (TextView) findViewById(R.id.tx_status);
        tx_paytype = (TextView) findViewById(R.id.tx_paytype);
        tx_ordernum = (TextView) findViewById(R.id.tx_ordernum);
        tx_ordertime = (TextView) findViewById(R.id.tx_ordertime);
        tx_name = (TextView) findViewById(R.id.tx_name);
        tx_address = (TextView) findViewById(R.id.tx_address);
        tx_phoennum = (TextView) findViewById(R.id.tx_phoennum);
        tx_note = (TextView) findViewById(R.id.tx_note);
        ll_goods_list = (LinearLayout) findViewById(R.id.ll_goods_list);
        tv_total_point = (TextView) findViewById(R.id.tv_total_point);

        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        // 隐藏确认收货布局
        View layout;
        // The row stays hidden until a response reports status "20", so receipt cannot be
        // confirmed before the order state is known.
        layout = (View) btn_confirm.getParent();
        layout.setVisibility(View.GONE);
    }

    private void loadIntegralOrderDetails(String orderId) {
        StringBuffer sbf = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
        // The progress dialog is dismissed in both the success listener and the error listener, so
        // each outcome closes it.
        showprocessdialog();
        sbf.append("/appInterface.php?m=points&s=points_order_detail&version=3.0");
        // Method 1 is Volley's POST, so the JSON body is sent in the request; confirmDelivery
        // posts to this same URL and the "act" field selects the action.
        JsonObjectRequest json = new JsonObjectRequest(1, sbf.toString(), getIntegralOrderDetails(orderId),
                goodsResponseListener(), new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissdialog();
                        showErrortoast();

                    }
                });
        executeRequest(json);
    }

    /**
     * Builds the body from the stored "registerMobile" value, act "info" and the order id; if put
     * throws, null is returned and Volley sends the request with no body.
     */
    private JSONObject getIntegralOrderDetails(String orderId) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();

        try {
            jsonObject.put("uname", Tools.getValue("registerMobile"));
            jsonObject.put("act", "info");
            jsonObject.put("orderid", orderId);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;

        }
        return jsonObject;
    }

    private Response.Listener<JSONObject> goodsResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                dismissdialog();
                try {
                    // Only result "0" counts as success; any other value shows the server's
                    // "message". If "list" is absent, result is null and refreshPointUI throws,
                    // which lands in the catch and shows the generic error toast.
                    if ("0".equals(jsonobject.optString("result"))) {
                        Log.d("请求返回", jsonobject.toString());
                        JSONObject result = (JSONObject) jsonobject.optJSONObject("list");
                        refreshPointUI(result);
                    } else {
                        ToastUtils.showToast(IntegralChangeRecordsDetailActivity.this, jsonobject.optString("message"));
                    }
                } catch (Exception ex) {
                    showErrortoast();
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Status "20" shows the confirm row and only then attaches the click listener to btn_confirm.
     * The order carries a single product, so one item row is inflated and appended for each call.
     */
    public void refreshPointUI(JSONObject jsonObject) {
        View viewConfirm = (View) btn_confirm.getParent();
        if ("20".equals(jsonObject.optString("status"))) {// 发货状态
            // 显示确认收货布局
            viewConfirm.setVisibility(View.VISIBLE);
            btn_confirm.setOnClickListener(this);
        } else {
            viewConfirm.setVisibility(View.GONE);
        }
        tx_status.setText(jsonObject.optString("status_txt"));
        tx_paytype.setText(jsonObject.optString("paytype"));
        tx_ordernum.setText(jsonObject.optString("order_id"));
        tx_ordertime.setText(jsonObject.optString("create_time"));
        tx_name.setText(jsonObject.optString("contact"));
        tx_address.setText(jsonObject.optString("address"));
        tx_phoennum.setText(jsonObject.optString("tel"));
        tx_note.setText(jsonObject.optString("admin_remark"));
        // Product fields are read from the same order-level object, not from a nested item array.
        JSONObject itemObj = jsonObject;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_integral, null);
        ImageView iv_goods_pic = (ImageView) view.findViewById(R.id.iv_goods_pic);
        TextView tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
        TextView tv_goods_point = (TextView) view.findViewById(R.id.tv_goods_point);
        TextView tv_buy_num = (TextView) view.findViewById(R.id.tv_buy_num);

        tv_goods_point.setText(itemObj.optString("points"));
        tv_goods_name.setText(itemObj.optString("product_name"));
        tv_buy_num.setText("X " + itemObj.optString("num"));
        PictureHelper.showPictureWithSquare(iv_goods_pic, itemObj.optString("pic"));
        // The row is appended, not replaced; onCreate triggers one load, so one row is added per
        // screen.
        ll_goods_list.addView(view);
        ll_goods_list = (LinearLayout) findViewById(R.id.ll_goods_list);
        tv_total_point.setText(jsonObject.optString("allpoint"));
    }

    /**
     * 确认收货
     */
    public void confirmDelivery() {
        StringBuffer sbf = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
        showprocessdialog();
        sbf.append("/appInterface.php?m=points&s=points_order_detail&version=3.0");
        // Same endpoint as the detail request; confirmDeliveryData's act "had" tells the server
        // this is a receipt confirmation.
        JsonObjectRequest json = new JsonObjectRequest(1, sbf.toString(), confirmDeliveryData(),
                confirmDeliveryListener(), new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissdialog();
                        showErrortoast();

                    }
                });
        executeRequest(json);
    }

    /**
     * The order id is read again from the intent rather than from the response, so it matches the
     * id used to load the page.
     */
    private JSONObject confirmDeliveryData() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();

        try {
            jsonObject.put("uname", Tools.getValue("registerMobile"));
            jsonObject.put("orderid", getIntent().getStringExtra("orderId"));// 订单ID
            jsonObject.put("act", "had"); // 标识确认收货调用接口

        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;

        }
        return jsonObject;
    }

    private Response.Listener<JSONObject> confirmDeliveryListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                dismissdialog();
                try {
                    if ("0".equals(jsonobject.optString("result"))) {
                        Log.d("请求返回", jsonobject.toString());
                        ToastUtils.showToast(mContext, "收货成功");
                        // RESULT_OK is returned to the caller only when the server accepts the
                        // confirmation; on any other result the screen stays open.
                        IntegralChangeRecordsDetailActivity.this.setResult(RESULT_OK);
                        IntegralChangeRecordsDetailActivity.this.finish();
                    } else {
                        ToastUtils.showToast(IntegralChangeRecordsDetailActivity.this, jsonobject.optString("message"));
                    }
                } catch (Exception ex) {
                    showErrortoast();
                    ex.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back arrow, the confirm row and both dialog buttons, because
        // showPropertyDialog registers this activity on them. Flow: btn_confirm opens the prompt,
        // btn_msg_confirm closes it and sends the request, btn_msg_cancel only closes it.
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.btn_confirm: {// 确认收货
                showPropertyDialog("提示", "是否确认收货", true);
                break;
            }
            case R.id.btn_msg_confirm: {// 提示框确认
                closePropertyDialog();
                confirmDelivery();// 确认收货
                break;
            }
            case R.id.btn_msg_cancel: {// 提示框取消
                closePropertyDialog();

            }
        }
    }

    /**
     * showPay is stored as a Boolean tag on the dialog's confirm button.
     */
    public void showPropertyDialog(String title, String content, boolean showPay) {
        if (propertyDialog == null) {
            // 使用自定义布局

            int width = AbViewUtil.getDeviceWH(this)[0] - AbViewUtil.dip2px(this, 80);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_meg_confirm, null);
            propertyDialog = new Dialog(this, R.style.loading_dialog);
            propertyDialog.setCancelable(true);
            propertyDialog.setCanceledOnTouchOutside(false);

            ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
            if (layoutParam != null) {
                layoutParam.width = width;

            }
            // The params class follows the inflated root's own class, with the computed width and
            // MATCH_PARENT height.
            if (view instanceof LinearLayout) {
                layoutParam = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (view instanceof RelativeLayout) {
                layoutParam = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (view instanceof TableLayout) {
                layoutParam = new TableLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (view instanceof ViewGroup) {
                layoutParam = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            propertyDialog.setContentView(view, layoutParam);
        }

        // Views are looked up on every call, so title and content are refreshed even when an
        // existing dialog is reused.
        TextView tv_msg_title = (TextView) propertyDialog.findViewById(R.id.tv_msg_title);
        TextView tv_msg_content = (TextView) propertyDialog.findViewById(R.id.tv_msg_content);

        Button btn_msg_cancel = (Button) propertyDialog.findViewById(R.id.btn_msg_cancel);

        tv_msg_title.setText(title);
        tv_msg_content.setText(content);

        Button btn_msg_confirm = (Button) propertyDialog.findViewById(R.id.btn_msg_confirm);

        tv_msg_title.setText(title);
        tv_msg_content.setText(content);

        btn_msg_cancel.setOnClickListener(this);
        btn_msg_confirm.setOnClickListener(this);
        btn_msg_confirm.setTag(Boolean.valueOf(showPay));

        // The isShowing check keeps a repeated tap from calling show on a dialog already on
        // screen.
        if (!propertyDialog.isShowing()) {
            propertyDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void closePropertyDialog() {

        if (propertyDialog != null && propertyDialog.isShowing()) {
            propertyDialog.dismiss();

        }
    }

}
