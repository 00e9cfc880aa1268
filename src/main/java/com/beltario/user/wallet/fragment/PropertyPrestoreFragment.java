/*
 * Shows the property prestore balance and handles top-up and settings taps, using the same cash
 * request as the account balance screen. onCreateView inflates and wires the view once, then
 * initData posts the registered mobile number. The response listener stores pay_pass in payPwd and
 * writes cash into the text view. The top-up button routes by login state and payPwd, and the
 * settings icon opens the prestore settings screen. The class also holds a reusable area-list
 * dialog backed by PropertyAdapterTwo, a three-day time check and request helpers, and a single
 * static instance shared until clearFragmentData clears it.
 */
package com.beltario.user.wallet.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.ResetPaymentCodeActivity;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.passport.adapter.PropertyAdapterTwo;
import com.beltario.user.pay.ChargePayDemoActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.wallet.activity.PropertyPrestoreSetActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Title: PropertyPrestoreFragment </p>
 * <p>Description: 物业预存页面设置</p>
 */
public class PropertyPrestoreFragment extends UserVolleyBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    private LayoutInflater inflater;//布局构造器
    private View view;
    /**
     * Created on the first showPropertyDialog call and reused after that; later calls only swap
     * its data array.
     */
    PropertyAdapterTwo propertyAdapter;
    ImageView ivPropertySet;            //设置
    Button btnDrawingsApply;        //提现申请
    Button btnTopUp;                //充值
    TextView tvPropertyPrestore;      //账户余额
    /**
     * Built once on the first showPropertyDialog call and kept for reuse; closePropertyDialog only
     * dismisses it and never releases it.
     */
    Dialog propertyDialog;          //物业对话框
    /**
     * Set from the balance response's pay object; empty until then, which the top-up button
     * reports as a network problem.
     */
    String payPwd = "";
    public static PropertyPrestoreFragment fragment;

    /**
     * Creates the shared instance lazily; later calls return the same object until
     * clearFragmentData resets the field to null.
     */
    public static PropertyPrestoreFragment getInstant() {
        if (fragment == null) {
            fragment = new PropertyPrestoreFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;

        // Inflated and wired only once per instance, so the button and icon listeners are never
        // attached twice.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_property_prestore, null);
            initView();
        }

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
        }
        // The balance is requested every time the view is handed out; there is no onResume refresh
        // here, so the amount updates only when the view is requested again.
        initData();

        return view;
    }

    public void clearFragmentData() {
        fragment = null;
    }

    /**
     * 初始化页面视图
     */
    public void initView() {
        btnDrawingsApply = (Button) view.findViewById(R.id.btn_drawings_apply);
        btnTopUp = (Button) view.findViewById(R.id.btn_topUp);
        ivPropertySet = (ImageView) view.findViewById(R.id.iv_property_set);
        tvPropertyPrestore = (TextView)view.findViewById(R.id.tv_property_prestore);

        btnDrawingsApply.setOnClickListener(this);
        btnTopUp.setOnClickListener(this);
        ivPropertySet.setOnClickListener(this);
    }

    /**
     * 初始化 数据
     */
    public void initData() {
        checkAccountBalance();
    }


    /**
     * 按钮事件处理
     *
     * @param v
     */
    public void onClick(View v) {
        // One blank intent is shared by the branches that need it, and each branch sets its own
        // target class.
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.btn_topUp:   //充值
                // A null or empty stored userId means nobody is logged in, so the login screen
                // opens instead of any payment flow.
                if (Tools.getValue("userId")==null||"".equals(Tools.getValue("userId"))){
                    ToastUtils.showToast(getActivity(),"您还未登录，请登录后使用");
                    intent.setClass(getActivity(), UserLoadParent.class);
                    startActivity(intent);
                }else {
                    // When payPwd equals the literal compared here, the payment-code setup screen
                    // opens; an empty payPwd means no response has supplied one yet, so only a
                    // toast shows; any other value opens the charge screen.
                    if (payPwd.equals("123456")){
                        Intent it = new Intent(getActivity(),ResetPaymentCodeActivity.class);
                        it.putExtra("type","设置支付密码");
                        startActivity(it);
                    }else {
                        if (payPwd.equals("")){
                            ToastUtils.showToast(getActivity(),"PropertyPrestoreFragment 网络不给力，请稍后再试！");
                        }else {
                            Intent chargeIntent = new Intent(getActivity(),ChargePayDemoActivity.class);
                            startActivity(chargeIntent);
                        }
                    }
                }
          break;

            case R.id.iv_property_set:   //设置
               intent.setClass(getActivity(), PropertyPrestoreSetActivity.class);
                startActivity(intent);

                break;

            default:
                break;
        }

    }

    /**
     * 检测账户余额
     */
    public void checkAccountBalance(){
        String  url= UrlConstants.getShopServerUrl() + ":" + UrlConstants.getShopServerPort()+"/interface/pay/?m=payment&s=cash";
        Log.i("111111", url);
        // The body can be null if building it failed; the reply goes to
        // checkAccountBalanceListener and failures to the base class's errorListener.
        executeRequest(new JsonObjectRequest(Request.Method.POST, url,postcheckAccountBalance(),
                checkAccountBalanceListener(), errorListener()));
    }

    /**
     * 封装查询账户余额的请求参数
     * @return
     */
    public JSONObject postcheckAccountBalance() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("user", Tools.getValue("registerMobile"));              //注册手机号
            jsonObject.put("controll", "balance");
            Log.i("111111", "" + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        // Returns null when building the body throws, and that null is passed straight into the
        // request.
        return jsonObject;
    }


    /**
     * 检测余额监听
     * @return
     */
    private Response.Listener<JSONObject> checkAccountBalanceListener() {
        return new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonobject) {
                try {
                    // getString throws when result is missing, so the catch skips the payPwd and
                    // text updates below.
                    jsonobject.getString("result");
                    if (jsonobject.has("pay")) {
                        JSONObject jo = jsonobject.getJSONObject("pay");
                        payPwd = jo.getString("pay_pass");
                    }
                    // The cash value is shown as received with a currency suffix and is not kept
                    // in a field.
                    tvPropertyPrestore.setText(jsonobject.getString("cash")+"元");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * 判断访问时间不大于3天
     *
     * @param validtime 到期时间
     * @return
     */
    public boolean checkValidTime(String validtime) {
        // Parses validtime with the pattern below and compares the remaining milliseconds with
        // three days, 1000*60*60*24*3 = 259,200,000, which fits in an int. A time two days ahead
        // gives about 172,800,000, which is below the limit, so the result is true, and times
        // already past are negative and also give true. Exactly three days gives false with no
        // toast, more than three days shows a toast and gives false, and unparsable text is logged
        // and gives false.
        boolean isValid = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        try {
            Date vdate = sdf.parse(validtime);
            Date nowTime = new Date();
            long timeline = vdate.getTime() - nowTime.getTime();
            if (timeline < 1000 * 60 * 60 * 24 * 3) {
                isValid = true;
            } else if (timeline > 1000 * 60 * 60 * 24 * 3) {
                ToastUtils.showToast(getActivity(), R.string.visitor_valid_time);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * 创建通行证
     *
     * @return Response.Listener<JSONObject>
     */
    private Response.Listener<JSONObject> createPassportListener() {
        return new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonobject) {
                // A result of "0" only logs the response; any other value, including a missing key
                // where optString returns empty, shows the server's message.
                if ("0".equals(jsonobject.optString("result"))) {
                    Log.d("返回数据", jsonobject.toString());

                } else {
                    ToastUtils.showToast(getActivity(), jsonobject.optString("message"));
                }
            }
        };


    }

    /**
     * 显示物业
     */
    public void showPropertyDialog(JSONArray areaList, String title) {
        // listView stays null when the dialog already exists, so it is looked up again from the
        // dialog's content below.
        ListView listView = null;
        if (propertyDialog == null) {
            // Dialog width is the screen width minus 80dp converted to pixels; for example, a
            // 1080-pixel screen where 80dp is 240 pixels gives 840.
            int widthPixels = AbViewUtil.getDeviceWH(getActivity())[0] - AbViewUtil.dip2px(getActivity(), 80);
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_area, null);
            listView = (ListView) layout.findViewById(R.id.lv_select_area);
            listView.setOnItemClickListener(this);
            LayoutInflater inflater = LayoutInflater.from(getActivity());//容器
            propertyDialog = new Dialog(getActivity(), R.style.loading_dialog);
            propertyDialog.setCancelable(true);
            propertyDialog.setCanceledOnTouchOutside(true);
            // A layout inflated with a null root has no parent params, so this is normally null,
            // and the instanceof chain below builds params of the matching type with the computed
            // width and full height.
            ViewGroup.LayoutParams layoutParam = layout.getLayoutParams();
            if (layoutParam != null) {
                layoutParam.width = widthPixels;
            }
            if (layout instanceof LinearLayout) {
                layoutParam = new LinearLayout.LayoutParams(widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (layout instanceof RelativeLayout) {
                layoutParam = new RelativeLayout.LayoutParams(widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (layout instanceof TableLayout) {
                layoutParam = new TableLayout.LayoutParams(widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (layout instanceof ViewGroup) {
                layoutParam = new ViewGroup.LayoutParams(widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            propertyDialog.setContentView(layout, layoutParam);
        }
        if (listView == null) {
            listView = (ListView) propertyDialog.findViewById(R.id.lv_select_area);
        }
        // The title view is looked up on every call because the dialog is reused across different
        // titles.
        TextView tv_msg_title = (TextView) propertyDialog.findViewById(R.id.tv_msg_title);
        tv_msg_title.setText(title);
        // The adapter is made and attached once; since the dialog and list persist, later calls
        // replace the array and notify the list to redraw.
        if (propertyAdapter == null) {
            propertyAdapter = new PropertyAdapterTwo(areaList, getActivity());
            listView.setAdapter(propertyAdapter);
        } else {
            propertyAdapter.setPropertyArray(areaList);
            propertyAdapter.notifyDataSetChanged();
        }

        // Shows the dialog only if it is hidden, so repeated calls while it is open just refresh
        // the title and rows.
        if (!propertyDialog.isShowing()) {
            propertyDialog.show();
        }
    }

    /**
     * 关闭小区对话框
     */
    public void closePropertyDialog() {
        // Guards against the dialog never having been built as well as against dismissing one that
        // is already hidden.
        if (propertyDialog != null && propertyDialog.isShowing()) {
            propertyDialog.dismiss();
        }
    }


    /**
     * 查询绑定房子地址
     *
     * @return
     */
    public JSONObject getHouseAdress() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("userId", Tools.getValue("userId"));
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the body becomes null rather than a partial object.
            jsonObject = null;
        }
        return jsonObject;
    }


    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // Only clicks from a list backed by PropertyAdapterTwo are handled, and the dialog is
        // dismissed before the tapped item is read.
        if (adapter != null && adapter instanceof PropertyAdapterTwo) {
            if (propertyDialog != null) {
                propertyDialog.dismiss();
            }
            PropertyAdapterTwo propertyAdapterTwo = (PropertyAdapterTwo) adapter;
            Object object = propertyAdapterTwo.getItem(position);
            if (object != null) {
                if (object instanceof JSONObject) {
                }
            }
        }
    }
}
