/*
 * A settings screen fragment that inflates its layout once and reuses it, wires each row to a
 * click handler, and either starts another activity or does the work in place. Logout runs only
 * after a confirmation dialog: it deletes locally cached database tables through
 * clearPreviousPropertyCache and further deleteAll calls, resets stored user values through Tools,
 * clears search history, and opens the login screen. The payment password row first asks the
 * server about the user's identity state and picks the next screen from the JSON result, so that
 * screen is only known once the response arrives.
 */
package com.beltario.user.systemsetting.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.ResetPasswordActivity;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.activity.userlogin.VerificationUserInfoActivity;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.bill.vo.BillMainBean;
import com.beltario.user.fastdelivery.vo.GoodsCartVo;
import com.beltario.user.integral.vo.IntegralDetailListBean;
import com.beltario.user.integral.vo.IntegralExchangeBean;
import com.beltario.user.integral.vo.MyIntegralMainBean;
import com.beltario.user.myactivity.vo.ActivityVo;
import com.beltario.user.passport.vo.DeliveryPassportVo;
import com.beltario.user.passport.vo.VisitorPassportVo;
import com.beltario.user.sweetcircle.data.MySweetCircleBean;
import com.beltario.user.sweetcircle.data.SweetCircleBean;
import com.beltario.user.systemsetting.activity.AboutUsActivity;
import com.beltario.user.systemsetting.activity.PushSettingsActivity;
import com.beltario.user.systemsetting.activity.WatchTutorialActivity;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.wallet.activity.IdentityCardActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心(设置的fragment类)
 *
 */
public class SystemSettingFragment extends UserVolleyBaseFragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls; it is inflated only while still null, so later calls return
     * the same view tree.
     */
    View view;
    /**
     * 重置密码,
     */
    TextView resetPassword;
    Button button1;
    TextView tutorial_set, push, aboutUs, payment_code;
    /**
     * 清除缓存
     */
    TextView wipeCacheTv;

    public static List<Map<String, String>> productlist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Inflated with a null parent, so the view is not attached here; the fragment
            // container attaches it after it is returned.
            view = inflater.inflate(R.layout.fragment_system_setting, null);
        }
        // A reused view may still sit in the container from an earlier creation; Android throws
        // IllegalStateException when a view that already has a parent is added again, so that
        // parent's children are removed first.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
        }
        // Runs on every onCreateView, so the widget fields and listeners are looked up and set
        // again even when the view is reused.
        initViewPager();
        return view;
    }

    /**
     * Must run only after view is set, since every lookup goes through it.
     */
    public void initViewPager() {
        ImageView img_back = (ImageView) view.findViewById(R.id.img_back);
        // The back arrow is hidden, and onClick has no case for its id, so a click on it would
        // reach the default branch and do nothing.
        img_back.setVisibility(View.GONE);
        img_back.setOnClickListener(this);

        // The reset-password entry is the view with id register, and onClick matches it by that
        // id.
        resetPassword = (TextView) view.findViewById(R.id.register);
        resetPassword.setOnClickListener(this);
        Button btn_login_out = (Button) view.findViewById(R.id.btn_login_out);
        btn_login_out.setOnClickListener(this);
        tutorial_set = (TextView) view.findViewById(R.id.tutorial_set);
        tutorial_set.setOnClickListener(this);
        push = (TextView) view.findViewById(R.id.mypush);
        push.setOnClickListener(this);
        payment_code = (TextView) view.findViewById(R.id.payment_code);
        payment_code.setOnClickListener(this);
        aboutUs = (TextView) view.findViewById(R.id.aboutUs);
        aboutUs.setOnClickListener(this);
        wipeCacheTv = (TextView) view.findViewById(R.id.tv_wipe_cache);
        wipeCacheTv.setOnClickListener(this);
        LinearLayout llpayCode = (LinearLayout) view.findViewById(R.id.ll_payment_code);
        // The payment-code row is shown only when AppMenuUtil.hasMenu reports the
        // "changepaypassword" menu; otherwise it is hidden and its click cannot be reached.
        if (AppMenuUtil.hasMenu("changepaypassword")) {
            llpayCode.setVisibility(View.VISIBLE);
        } else {
            llpayCode.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click; only the cases that open an activity use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.register:
                intent.setClass(getActivity(), ResetPasswordActivity.class);
                // ResetPasswordActivity receives the string extra "type" set to "1".
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.payment_code://支付密码设置
                // No screen opens here; the next screen is chosen in checkFirstUseWallet once the
                // server answers.
                checkFirstUseWallet();
                break;
            case R.id.mypush://消息推送
                // The analytics event is recorded before the activity starts, under a separate
                // event name for each row.
                MobclickAgent.onEvent(getActivity(), "viewPushInformation");
                intent.setClass(getActivity(), PushSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.tutorial_set://观看教程
                MobclickAgent.onEvent(getActivity(), "viewCourse");
                intent.setClass(getActivity(), WatchTutorialActivity.class);
                startActivity(intent);
                break;
            case R.id.aboutUs://关于我们
                MobclickAgent.onEvent(getActivity(), "aboutUs");
                intent.setClass(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_wipe_cache://清除缓存
                // Both the disk and the memory image caches are cleared before the toast is shown.
                PictureHelper.clearDiskCache();
                PictureHelper.clearMemoryCache();
                ToastUtils.showToast(getActivity(), "缓存已清除");
                break;
            case R.id.btn_login_out:

                new AlertDialog.Builder(getActivity()).setTitle(R.string.str_tip).setMessage("是否注销？")
                        .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Kept in its own try so that a DbException here still lets the
                                // second block of deletions and all the preference resets run.
                                try {
                                    clearPreviousPropertyCache();
                                } catch (DbException e1) {
                                    e1.printStackTrace();
                                }
                                // A DbException from any deleteAll in this block skips the deletes
                                // after it, but the stored values below are still reset.
                                try {
                                    //删除购物车信息
                                    DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(GoodsCartVo.class);
                                    //删除积分信息
                                    DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(MyIntegralMainBean.class);
                                    //删除账单信息
                                    DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(BillMainBean.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                //清除usertype等缓存信息
                                Tools.putValue("usertype", null);
                                Tools.putValue("smallCommunityCode", null);
                                Tools.putValue("registerMobile", null);
                                Tools.putValue("registerMobile", null);
                                Tools.putValue("userId", null);
                                Tools.putValue("key_tone", null);
                                Tools.putValue("roomCode", null);
                                Tools.putValue("nickName", null);
                                Tools.putValue("sex", null);
                                Tools.putValue("note", null);
                                Tools.putValue("sign", null);
                                Tools.putValue("hobby", null);
                                Tools.putValue("profession", null);
                                Tools.putValue("affective", null);
                                Tools.putValue("age", null);
                                Tools.putValue("pictureId", null);
                                Tools.putValue("smallCommunityname", null);
                                Tools.putValue("roomName", null);
                                // The head picture path is set to an empty string instead of null.
                                Tools.putValue("smallHeadPicPath", "");
                                Tools.putValue("smallcommunityPhone", null);
                                // Search history lives in its own preferences file, history_strs,
                                // so it is cleared here and not through Tools.
                                SharedPreferences sp = getActivity().getSharedPreferences("history_strs", Context.MODE_PRIVATE);
                                //清除搜索记录
                                sp.edit().putString("history", "").commit();
                                // softarticle is set to "true" on logout, not cleared like the
                                // other values.
                                Tools.putValue("softarticle", "true");
                                //跳转登录页面
                                Intent intent = new Intent(getActivity(), UserLoadParent.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
                    // The negative button does nothing, so the dialog closes and no data is
                    // touched.
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
                break;
            default:
                break;
        }

    }

    /**
     * 清除上一个用户会留下的缓存数据
     *
     * @throws DbException 数据库操作失败
     */
    public void clearPreviousPropertyCache() throws DbException {
        // Nine deleteAll calls run in order, and the first one that throws DbException skips the
        // rest and passes the exception to the caller.
        DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(ActivityVo.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(VisitorPassportVo.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(DeliveryPassportVo.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(SweetCircleBean.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(MySweetCircleBean.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(BillMainBean.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(IntegralDetailListBean.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(IntegralExchangeBean.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).deleteAll(MyIntegralMainBean.class);
    }


    /**
     * 查询后台 设置支付密码
     */
    public void checkFirstUseWallet() {
        // The progress dialog shown here is dismissed in onResponse before any branch runs.
        showprocessdialog();
        String url = UrlConstants.getPropertyPrefixAndPortUrl() + "/mobileInterface/shop/identity/check";
        JSONObjectUtil requestParam = new JSONObjectUtil();
        try {
            // The mobile number is read from the stored registerMobile value, which logout resets.
            requestParam.put("mobileNum", Tools.getValue("registerMobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, requestParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                dismissdialog();
                // optString returns an empty string when "result" is missing, so a missing result
                // matches neither "0" nor "1" and ends in the toast branch.
                if ("0".equals(jsonobject.optString("result"))) {//认证信息未完成
                    // For result "0" the identity card screen opens with the title extra "设置支付密码";
                    // for "1" the verification screen opens with no extras.
                    Intent intent = new Intent(getActivity(), IdentityCardActivity.class);
                    intent.putExtra("title", "设置支付密码");
                    startActivity(intent);
                } else if ("1".equals(jsonobject.optString("result"))) {//认证信息完成
                    Intent intent = new Intent(getActivity(), VerificationUserInfoActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(getActivity(), jsonobject.optString("message"));
                }
            }
        }, errorListener());
        // The request is queued through the base fragment's executeRequest, and failures go to the
        // listener from errorListener().
        executeRequest(request);
    }
}
