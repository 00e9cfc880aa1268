/*
 * Decides, when the home screen opens, how to prompt the user about disabled system notifications:
 * with a blocking dialog, with a banner on ServiceHomeFrgament, or not at all. The decision rests
 * on two timestamps and a flag kept in SharedPreferencesUtil. One is the last time the dialog was
 * shown, and the others record whether and when the user hid the banner. One dialog instance is
 * held in a static field so that repeated calls neither stack dialogs nor lose the handle needed
 * to dismiss it. gotoSet opens the system notification settings screen that suits the device's API
 * level.
 */
package com.beltario.user.common.utils.notification;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import com.base.common.utils.date.AbDateUtil;
import com.base.common.utils.log.LogSystemUtil;
import com.base.common.utils.sharedpreferences.SharedPreferencesUtil;
import com.base.common.utils.string.StringUtil;
import com.base.common.view.dialog.CustomTipDialog;
import com.beltario.user.R;
import com.beltario.user.common.utils.QuitUtil;
import com.beltario.user.custom.fragment.ServiceHomeFrgament;

import java.util.Date;

public class NotificationCheckUtil {

    /**
     * API level from which the settings intent takes the package through
     * Settings.EXTRA_APP_PACKAGE.
     */
    private static final int ANDROID_VERSION_OREO = 26;

    /**
     * Shared across calls so a dialog that is still showing is reused and can be dismissed once
     * notifications are enabled.
     */
    private static CustomTipDialog mNotificationTipDialog;

    public static void start(final Activity mActivity , final ServiceHomeFrgament fragment) {
        if (mActivity == null) {
            return;
        }
        // When notifications are on, every prompt is cleared and the hide flag is reset, so a
        // later disable starts the cycle again.
        if (isEnabled(mActivity)) {
            hideNotificationTip(fragment);
        } else {
            String curDateString = SharedPreferencesUtil.getValue("show_notification_dialog_date");
            // No stored date means the dialog has never been shown, so it is shown now.
            if (StringUtil.isEmpty(curDateString)) {
                showNotificationTipDialog(mActivity , fragment);
            } else {
                // An unparsable stored date becomes 0, which isOverSevenDays treats as more than
                // seven days ago, so the dialog shows again.
                long curDate = getDate(curDateString);
                boolean isOverSevenDay = isOverSevenDays(curDate);
                if (isOverSevenDay) {
                    showNotificationTipDialog(mActivity , fragment);
                } else {
                    // Within seven days of the last dialog, only the banner is considered, and it
                    // stays hidden for seven days after the user hid it.
                    boolean clickHideTopNatificationTip = SharedPreferencesUtil.getBooleanValue("click_hide_top_natification_tip");
                    //判断是否点击了隐藏
                    if (!clickHideTopNatificationTip) { //没有点击隐藏
                        setTopNotificationTipVisibility(fragment ,View.VISIBLE);
                    } else {
                        String hideNotificationDate = SharedPreferencesUtil.getValue("click_hide_top_natification_tip_date");
                        long hideDate = getDate(hideNotificationDate);
                        boolean overSevenDays = isOverSevenDays(hideDate);
                        if (overSevenDays) {
                            setTopNotificationTipVisibility(fragment, View.VISIBLE);
                        } else {
                            setTopNotificationTipVisibility(fragment, View.GONE);
                        }
                    }
                }
            }
        }
    }

    private static void setTopNotificationTipVisibility(ServiceHomeFrgament fragment , int visibility) {
        if (fragment != null) {
            fragment.setTopNotificationTipVisibility(visibility);
        }
    }

    private static void hideNotificationTip(ServiceHomeFrgament fragment) {
        setTopNotificationTipVisibility(fragment , View.GONE);
        dismissNotificationTipDialog();
        // Clearing the flag means the banner is shown again the next time notifications are found
        // to be disabled.
        SharedPreferencesUtil.putValue("click_hide_top_natification_tip", false);
    }

    public static void showNotificationTipDialog(final Activity mActivity , ServiceHomeFrgament fragment) {
        // This check comes first so the notification prompt never covers a kick-out dialog that is
        // showing.
        if (QuitUtil.isKickOutDialogShowed) {
            //踢下线提示框出现时不弹请让通知弹框
            return;
        }
        // The banner is hidden before the dialog appears so the two prompts are never visible
        // together.
        setTopNotificationTipVisibility(fragment, View.GONE);
        // An open dialog is left in place, but the stored show date is not refreshed in that case.
        if (mNotificationTipDialog != null && mNotificationTipDialog.isShowing()) {
            return;
        }
        mNotificationTipDialog = new CustomTipDialog.Builder(mActivity)
                .setMessage(R.string.str_to_open_notification)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.str_go_to_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gotoSet(mActivity);
                    }
                })
                .create();
        // The dialog cannot be dismissed with back or an outside tap, so the user must pick cancel
        // or go to settings.
        mNotificationTipDialog.setCancelable(false);
        mNotificationTipDialog.show();
        // Records when the dialog was shown, which start compares against to wait seven days
        // before showing it again.
        String curDate = AbDateUtil.getCurDateStr(AbDateUtil.dateFormatYMDHMS);
        SharedPreferencesUtil.putValue("show_notification_dialog_date", curDate);
    }

    public static void dismissNotificationTipDialog() {
        if (mNotificationTipDialog != null && mNotificationTipDialog.isShowing()) {
            mNotificationTipDialog.dismiss();
        }
    }

    /**
     * Parses a timestamp in AbDateUtil.dateFormatYMDHMS and returns 0 when parsing yields no date.
     */
    private static long getDate(String string) {
        Date date = AbDateUtil.getDateByFormat(string, AbDateUtil.dateFormatYMDHMS);
        if (date == null) {
            return 0;
        } else {
            return date.getTime();
        }
    }

    private static boolean isOverSevenDays(Long date) {
        long currentTimeMillis = System.currentTimeMillis();
        long interval = (currentTimeMillis - date) / 1000;
        // Whole days elapsed, truncated; for example, 7 days 23 hours gives day 7, so the result
        // is false and the threshold is strictly more than seven full days.
        long day = interval / (24 * 3600);
        if (day > 7) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断通知是否开启
     */
    public static boolean isEnabled(Context context) {
        NotificationManagerCompat postNotificationManagerCompat = NotificationManagerCompat.from(context);
        return postNotificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * 跳转到通知设置界面
     */
    public static void gotoSet(Context mContext) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent();
        LogSystemUtil.i("Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        // From API level 26 the package goes in the public extra, on levels 21 to 25 in the
        // app_package and app_uid extras, and on older devices the app details screen is opened
        // instead.
        if (Build.VERSION.SDK_INT >= ANDROID_VERSION_OREO) {
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, "com.beltario.user");
        } else if (Build.VERSION.SDK_INT >= 21) {
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", "com.beltario.user");
            intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
        } else {
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", "com.beltario.user", null));
        }
        // The context need not be an Activity, so the settings screen is started in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
