/*
 * Main settings menu: onCreate binds each row and shows the payment-code row only when
 * AppMenuUtil.hasMenu("changepaypassword") is true. onClick routes each row: most rows log an
 * analytics event and open another screen while this one stays open. The cache row clears the
 * image caches. The payment-code row asks the server whether the registered mobile number has set
 * up its wallet and opens the identity or verification screen from the result. The logout button,
 * after confirmation, deletes local database tables, voice accounts, stored user values and search
 * history, then opens UserLoadParent and finishes this screen.
 */
package com.beltario.user.systemsetting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.exception.DbException;
import com.beltario.linphone.LinphonePreferences;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.ResetPasswordActivity;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.activity.userlogin.VerificationUserInfoActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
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
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.wallet.activity.IdentityCardActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSettingActivity extends UserVolleyBaseActivity implements View.OnClickListener {
    Button button1;
    TextView resetPassword;
    TextView tutorial_set;
    TextView push;
    TextView payment_code;
    TextView aboutUs;
    TextView wipeCacheTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_system_setting);
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        //重置密码
        resetPassword = (TextView) findViewById(R.id.register);
        resetPassword.setOnClickListener(this);
        Button btn_login_out = (Button) findViewById(R.id.btn_login_out);
        btn_login_out.setOnClickListener(this);
        //观看教程
        tutorial_set = (TextView) findViewById(R.id.tutorial_set);
        tutorial_set.setOnClickListener(this);
        //推送设置
        push = (TextView) findViewById(R.id.mypush);
        push.setOnClickListener(this);
        //支付码设置
        payment_code = (TextView) findViewById(R.id.payment_code);
        payment_code.setOnClickListener(this);
        //关于我们
        aboutUs = (TextView) findViewById(R.id.aboutUs);
        aboutUs.setOnClickListener(this);
        wipeCacheTv = (TextView) findViewById(R.id.tv_wipe_cache);
        wipeCacheTv.setOnClickListener(this);
        LinearLayout llpayCode = (LinearLayout) findViewById(R.id.ll_payment_code);
        // Row visibility is fixed once in onCreate; a menu change afterwards does not update it
        // while the screen is open.
        if (AppMenuUtil.hasMenu("changepaypassword")) {
            llpayCode.setVisibility(View.VISIBLE);
        } else {
            llpayCode.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every case; only the navigation cases fill it in, and the other cases
        // ignore it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.img_back:
                exitActivity();
                break;
            case R.id.register:
                intent.setClass(mContext, ResetPasswordActivity.class);
                intent.putExtra("type", "1");
                enterAtivityNotFinish(intent);
                break;
            case R.id.payment_code:
                checkFirstUseWallet();
                break;
            case R.id.mypush:
                // Each navigation case logs a named analytics event before starting its screen.
                MobclickAgent.onEvent(mContext, "viewPushInformation");
                intent.setClass(mContext, PushSettingsActivity.class);
                enterAtivityNotFinish(intent);
                break;
            case R.id.tutorial_set:
                MobclickAgent.onEvent(mContext, "viewCourse");
                intent.setClass(mContext, WatchTutorialActivity.class);
                enterAtivityNotFinish(intent);

                break;
            case R.id.aboutUs:
                MobclickAgent.onEvent(mContext, "aboutUs");
                intent.setClass(mContext, AboutUsActivity.class);
                enterAtivityNotFinish(intent);
                break;
            case R.id.tv_wipe_cache:
                // Clears both the disk and the memory caches of PictureHelper; no stored user data
                // is touched.
                PictureHelper.clearDiskCache();
                PictureHelper.clearMemoryCache();
                ToastUtils.showToast(mContext, "缓存已清除");
                break;
            case R.id.btn_login_out:
                new AlertDialog.Builder(mContext).setTitle(R.string.str_tip).setMessage("是否注销？")
                        .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The two database steps are in separate try blocks, so a
                                // DbException in the first does not skip the second. BillMainBean
                                // and MyIntegralMainBean tables are deleted in both steps. A
                                // failure in either step is only logged, and the rest of the
                                // logout still runs.
                                try {
                                    //清除之前的小区的缓存数据
                                    clearPreviousPropertyCache();
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(GoodsCartVo.class);
                                    DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(MyIntegralMainBean.class);
                                    DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(BillMainBean.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                LinphonePreferences mPrefs = LinphonePreferences.instance();
                                // LinphonePreferences.instance() is checked for null before its
                                // accounts are removed.
                                if (mPrefs != null) {
                                    mPrefs.deleteAllAccount();
                                }
                                // Most stored user values are cleared by writing null;
                                // smallHeadPicPath alone is set to an empty string.
                                Tools.putValue("usertype", null); //退出登录,清空usertype 和小区ID
                                Tools.putValue("smallCommunityCode", null); //退出登录,清空usertype 和小区ID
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
                                Tools.putValue("smallHeadPicPath", "");
                                Tools.putValue("smallcommunityPhone", null);
                                Tools.putValue("registerMobile", null);

                                // Search history lives in the private "history_strs" preferences
                                // file under the key "history" and is reset to an empty string;
                                // commit writes it synchronously before the next screen opens.
                                SharedPreferences sp = getSharedPreferences("history_strs", Activity.MODE_PRIVATE);
                                sp.edit().putString("history", "").commit();

                                // After the user values are cleared, softarticle is set to "true"
                                // and the menu list is replaced with an empty one, so menu checks
                                // start from an empty list.
                                Tools.putValue("softarticle", "true");
                                List aa = new ArrayList();
                                AppMenuUtil.setlist(aa);
                                Intent in = new Intent(mContext, UserLoadParent.class);
                                // Opens UserLoadParent and finishes this screen, so pressing back
                                // does not return to the settings of the logged-out user.
                                enterActivityWithFinish(in);
                            }
                        }).setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 不注销
                            }
                        }).show();
                break;
        }
    }

    /**
     * Deletes the tables one after another; a DbException stops the remaining deletions and passes
     * to the caller, which logs it and goes on with the logout.
     */
    public void clearPreviousPropertyCache() throws DbException {
        DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(ActivityVo.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(VisitorPassportVo.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(DeliveryPassportVo.class);

        DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(SweetCircleBean.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(MySweetCircleBean.class);

        DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(BillMainBean.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(IntegralDetailListBean.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(IntegralExchangeBean.class);
        DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(MyIntegralMainBean.class);

    }
/**
 * @function: 检查是否第一次使用
 */
    public void checkFirstUseWallet() {
        // The progress dialog opened here is closed in the success listener before the result is
        // handled.
        showprocessdialog();
        String url = UrlConstants.getPropertyPrefixAndPortUrl() + "/mobileInterface/shop/identity/check";
        JSONObjectUtil requestParam = new JSONObjectUtil();
        try {
            // If the mobile number cannot be added, the exception is logged and the request is
            // still sent.
            requestParam.put("mobileNum", Tools.getValue("registerMobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, requestParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                dismissdialog();

                // A result of "0" opens IdentityCardActivity titled for setting a payment
                // password, and "1" opens VerificationUserInfoActivity. Any other value, including
                // a missing result, for which optString returns an empty string, shows the
                // server's message.
                if ("0".equals(jsonobject.optString("result"))) { //第一次使用,提示去实名认证
                    Intent intent = new Intent(SystemSettingActivity.this, IdentityCardActivity.class);
                    intent.putExtra("title", "设置支付密码");
                    startActivity(intent);

                } else if ("1".equals(jsonobject.optString("result"))) {
                    Intent intent = new Intent(SystemSettingActivity.this, VerificationUserInfoActivity.class);
                    startActivity(intent);

                } else {
                    ToastUtils.showToast(SystemSettingActivity.this, jsonobject.optString("message"));

                }
            }
        }, errorListener());
        executeRequest(request);

    }

    public static List<Map<String, String>> productlist;

}
