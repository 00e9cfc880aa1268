/*
 * Shows the wallet's account balance and starts the withdrawal and top-up flows. Each time the
 * view is created or the fragment resumes, it posts the registered mobile number with a balance
 * action to the shop server's cash endpoint. The response listener stores the cash string in
 * totalMoney and pay_pass in payPwd, then writes the balance into the text view. The two buttons
 * act on that shared state: withdrawal needs a loaded, positive totalMoney, and top-up routes by
 * the stored user id and payPwd. One instance is kept in a static field until clearFragmentData
 * drops it.
 */
package com.beltario.user.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.ResetPaymentCodeActivity;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.pay.ChargePayDemoActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.wallet.activity.DrawmoneyApplyActivity;
import com.beltario.user.wallet.activity.MyWalletActivity;

import org.json.JSONObject;

/**
 * <p>Title: AccountBalanceFragment </p>
 * <p>Description: 账户余额</p>
 */
public class AccountBalanceFragment extends UserVolleyBaseFragment implements View.OnClickListener{

    private LayoutInflater inflater;  //布局构造器
    private View view;
    Button btnDrawingsApply;        //提现申请
    Button btnTopUp;                //充值
    TextView tvAccountBalance;      //账户余额
    /**
     * Filled by the balance response only when it carries a pay object; it stays empty until then,
     * and the top-up button treats empty as no payment code set.
     */
    String payPwd = "";
    /**
     * Balance text exactly as the server sent it, possibly with thousands commas; null until the
     * first response, and overwritten with the comma-free form on a withdrawal click.
     */
    String totalMoney;              //账户总额

    public AccountBalanceFragment(){
    }

    public static AccountBalanceFragment fragment;

    /**
     * Creates the shared instance lazily; later calls return the same object until
     * clearFragmentData sets the field back to null, after which a new fragment is built.
     */
    public static AccountBalanceFragment getInstant(){
        if(fragment==null){
            fragment =new AccountBalanceFragment();
        }
        return  fragment;
    }

    public void clearFragmentData() {
        fragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater =  inflater;
        // The root view is inflated and wired only once per instance, so later calls reuse the
        // same buttons, listeners and text view references.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_account_balance, null);
            initView();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
        }
        // Requests the balance each time the view is handed out; onResume requests it too, so
        // returning from the withdrawal or charge screens refreshes the amount.
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     *  初始化视图
     */
    public void initView() {
        btnDrawingsApply = (Button)view.findViewById(R.id.btn_drawings_apply);
        btnTopUp = (Button)view.findViewById(R.id.btn_topUp);
        tvAccountBalance = (TextView)view.findViewById(R.id.tv_account_balance);

        btnDrawingsApply.setOnClickListener(this);
        btnTopUp.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        checkAccountBalance();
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
        return jsonObject;
    }

    /**
     * 检测账户余额
     */
    public void checkAccountBalance(){
        String  url= UrlConstants.getShopServerUrl() + ":" + UrlConstants.getShopServerPort()+"/interface/pay/?m=payment&s=cash";
        Log.i("111111", url);
        // The body can be null if building it failed; successes go to checkAccountBalanceListener
        // and failures to the base class's errorListener.
        executeRequest(new JsonObjectRequest(Request.Method.POST, url,postcheckAccountBalance(),
                checkAccountBalanceListener(), errorListener()));
    }

    /**
     * 点击事件处理
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_drawings_apply:  //提现申请

                Intent intentDraw = new Intent(getActivity(),DrawmoneyApplyActivity.class);  //进入到提现界面
                // 余额尚未加载成功时不能转出
                if (AbStrUtil.isEmpty(totalMoney)) {
                    return;
                }
                // For example "1,250.50" becomes "1250.50" so Float.parseFloat accepts it; the
                // stripped value is kept in the field and passed to the withdrawal screen.
                totalMoney = totalMoney.replaceAll(",","");//过滤逗号
                // A zero or negative balance shows a toast and stops here without opening the
                // withdrawal screen.
                if(Float.parseFloat(totalMoney) <= 0) {
                    ToastUtils.showToast(getActivity(),"账户总额小于0不能进行转出,");
                    return;
                }
                intentDraw.putExtra("totalMoney",totalMoney);
                // The outcome comes back through onActivityResult, which checks only the result
                // code and ignores this request code.
                startActivityForResult(intentDraw, 1001);
                break;

            case R.id.btn_topUp:       //充值
                Intent intent = new Intent();
                // A null or empty stored userId means nobody is logged in, so the login screen
                // opens instead of any payment flow.
                if (Tools.getValue("userId")==null||"".equals(Tools.getValue("userId"))){
                    ToastUtils.showToast(getActivity(),"您还未登录，请登录后使用");
                    intent.setClass(getActivity(), UserLoadParent.class);
                    startActivity(intent);
                }else {
                    // Empty payPwd, whether the response has not arrived yet or it had no pay
                    // object, sends the user to set a payment code first.
                    if( AbStrUtil.isEmpty(payPwd)){
                        Intent it = new Intent(getActivity(),ResetPaymentCodeActivity.class);
                        it.putExtra("type","设置支付密码");
                        startActivity(it);
                        return;
                    }
                        if (payPwd.equals("")){
                            ToastUtils.showToast(getActivity(),"AccountBalanceFragment 网络不给力，请稍后再试！");
                            return;
                        }
                        Intent chargeIntent = new Intent(getActivity(),ChargePayDemoActivity.class);
                        startActivity(chargeIntent);

                }

           break;
            default:
                break;
        }
    }

    /**
     * 检测余额监听
     * @return
     */
    private Response.Listener<JSONObject> checkAccountBalanceListener() {
        return new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonobject) {
                try {
                    // getString throws when result is missing, so the catch skips everything below
                    // and leaves payPwd, totalMoney and the text unchanged.
                    jsonobject.getString("result");
                    if (jsonobject.has("pay")) {
                        JSONObject jo = jsonobject.getJSONObject("pay");
                        payPwd = jo.getString("pay_pass");
                    }
                    // If cash is missing this throws after payPwd may already have been updated,
                    // leaving the old balance on screen.
                    totalMoney = jsonobject.getString("cash");
                    tvAccountBalance.setText(totalMoney+"元");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * 重写页面回调方法，处理后台响应信息
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this result code from a started activity triggers the success dialog, and the host
        // activity must be a MyWalletActivity or the cast fails.
        if (resultCode == 88888) {
            ((MyWalletActivity)getActivity()).showPropertyDialog("", "提示", "提交成功，请在审核完成后，查看交易明细");
        }
    }

}
