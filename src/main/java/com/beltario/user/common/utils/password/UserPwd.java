/*
 * Checks a new password and its confirmation, showing a toast for the first rule that fails and
 * returning whether all of them pass.
 */
package com.beltario.user.common.utils.password;

import android.content.Context;

import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.R;
import com.beltario.user.common.utils.dptopx.UIUtils;

public class UserPwd {

    public static boolean check(Context mContext, String password ,
                                String confirmPassword) {
        // The checks run in a fixed order: not empty, a letter-and-digit combination, a length of
        // 6 to 16 inclusive, and finally a match with the confirmation.
        if (AbStrUtil.isEmpty(password)) {
            ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.str_set_psw_null));
            return false;
        }
        if (!AbStrUtil.isNumberLetterCombinations(password)) {
            //密码只能为数字加英文的组合
            ToastUtils.showToast(mContext, "密码只能是数字加英文的组合！");
            return false;
        }
        //判断长度 6-16位
        if (password.length() >= 6 && password.length() <= 16) {
            if (!password.toString().equals(confirmPassword)) {
                ToastUtils.showToast(mContext, "两次输入的密码不一致");
                return false;
            }
            return true;
        } else {
            ToastUtils.showToast(mContext, UIUtils.getResources().getString(R.string.password_length_only_6_16));
            return false;
        }
    }
}
