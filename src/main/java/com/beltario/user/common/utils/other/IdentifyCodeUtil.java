/*
 * Checks the SMS verification code the user typed and requests that the server send a new one.
 * isIdentifyCode stores its reason for rejecting a code in a static field, which callers read
 * afterwards through getErrorStr. initIdentifyingCode disables the send button, posts the
 * encrypted phone number to the send-SMS endpoint, and on success starts the caller's countdown.
 * On any failure it turns the button back into a resend button.
 */
package com.beltario.user.common.utils.other;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.base.common.utils.string.StringUtil;
import com.beltario.user.R;
import com.beltario.user.common.utils.aes.AesUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.UrlConstants;
import com.beltario.volleybase.base.VolleyBaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentifyCodeUtil {

    /**
     * Set by every call to isIdentifyCode, to null on success and to a localized message on
     * failure, so it describes only the most recent check.
     */
    private static String errorStr;
    //验证码的最大长度
    private static final int CODE_MAX_LENGTH = 6;

    /**
     * An empty code fails with the empty message. Otherwise only a length of exactly six passes:
     * for example, "12345" fails with the length message, while "123456" passes and clears
     * errorStr.
     */
    public static Boolean isIdentifyCode(Context context, String identifyCode) {
        if (StringUtil.isEmpty(identifyCode)) {
            errorStr = context.getResources().getString(R.string.verificationCode_can_not_null);
            return false;
        } else {
            //判断验证码是不是6位
            if (identifyCode.length() == CODE_MAX_LENGTH) {
                errorStr = null;
                return true;
            }
            errorStr = context.getResources().getString(R.string.verificationCode_length_only_6);
            return false;
        }
    }

    /**
     * 初始化验证码
     */
    public static void initIdentifyingCode(VolleyBaseActivity mActiivty, final String phone , final Button loginSendCode ,
                                           final CountDownTimer countDownTimer) {
        // The button stays disabled until the countdown or one of the failure callbacks re-enables
        // it, which blocks duplicate requests while one is in flight.
        loginSendCode.setClickable(false);
        loginSendCode.setEnabled(false);
        StringBuffer sb = new StringBuffer();
        sb.append(UrlConstants.getBcpServerUrl());
        sb.append(":");
        sb.append(UrlConstants.getBcpServerPort());
        sb.append("/mobileInterface/user/login/sendSms");
        final String url = sb.toString();
        JSONObject jsonParam = getParamsForIdentifyingCode(phone);
        mActiivty.executePostRequestWithDialog(url, jsonParam, new VolleyBaseActivity.VolleyAllListener() {
            @Override
            public void onSuccessResponse(JSONArray result) {
                try {
                    // If the timer cannot start, the button is re-enabled right away so the user
                    // is not left without a way to resend.
                    countDownTimer.start();
                } catch (Exception e) {
                    loginSendCode.setText("重新发送");
                    loginSendCode.setClickable(true);
                    loginSendCode.setEnabled(true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailedResponse() {
                loginSendCode.setText("重新发送");
                loginSendCode.setClickable(true);
                loginSendCode.setEnabled(true);
            }

            @Override
            public void onErrorResponse() {
                loginSendCode.setText("重新发送");
                loginSendCode.setClickable(true);
                loginSendCode.setEnabled(true);
            }
        }, false);

    }

    /**
     * 初始化发送验证码参数
     */
    private static JSONObject getParamsForIdentifyingCode(String phone) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            // The phone number is AES-encrypted before it is sent; if encryption throws, null is
            // returned in place of the parameters.
            jsonObject.put("mobile", AesUtil.encrypt(phone, "YOUR_AES_KEY_16B"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    public static String getErrorStr() {
        return errorStr;
    }

    public static void setErrorStr(String errorStr) {
        IdentifyCodeUtil.errorStr = errorStr;
    }
}
