/*
 * Base fragment for screens that host a WebView, passing messages between native code and page
 * JavaScript. Two Handlers act on Message.arg1. progressDialogHandler shows or hides a loading
 * dialog and swaps in local error pages on timeout (504) or not-found (404). handler turns unlock
 * results, ajax replies, list choices and SMS codes into toasts, dialogs or javascript: calls on
 * wv. Subclasses must assign wv and commualJsInterface, and must call init before a start message
 * arrives, because these methods dereference them without null checks. Session values such as the
 * token, user type and device ID are read from and removed in Tools storage by fixed key names.
 */
package com.beltario.user.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.beltario.user.R;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.application.statics.HandleCode;
import com.beltario.user.application.statics.WebviewErrorCode;
import com.beltario.user.custom.fragment.js.communal.CommualJsInterface;
import com.beltario.user.function.web.NearbyWebViewClient;
import com.beltario.user.service.SmsObserver;
import com.beltario.user.util.Tools;
import com.beltario.user.view.LoadingAlertDialog;

public class BaseWebFragment extends Fragment implements MainActivity.reloadUrl {
    public static final int REQUEST_FAIL = 0;
    public static final int REQUEST_SUCESS = 1;
    public static final int REQUEST_TAKE_PHOTO = 0;
    public static final int REQUEST_ADD_PHOTO = 1;
    public static final int MESSAGE_GOTOREGEDIT = 11;
    /**
     * Notified through webfinish each time progressDialogHandler gets a finish message.
     */
    private callback callback;
    /**
     * Set to true on a timeout and reset to false by init.
     */
    public boolean isStopWebChromeClient;
    public View root;
    public boolean isLoadHomeUrl;
    /**
     * Set to true whenever a local error page is loaded; nothing here clears it.
     */
    public boolean wvReload;

    public interface callback {
        void webfinish();
    }

    public WebView wv;
    public CommualJsInterface commualJsInterface;
    // 设备ID
    public String PhoneDeviceId;
    public LoadingAlertDialog alertDialog;

    /**
     * 初始化进度条
     */
    public void init() {
        // The dialog is created once and reused, while the flags are reset on every call.
        if (alertDialog == null) {
            alertDialog = new LoadingAlertDialog(getActivity());
        }
        isStopWebChromeClient = false;
        isLoadHomeUrl = false;
    }

    /**
     * Registered with notifyForDescendants true, so a change under any message row notifies the
     * observer.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    SmsObserver smsObserver;

    // 监听smsObserver 内容是否有变化
    public void StartSmsObserver() {
        // The observer is built once with handler so it can post codes back. A restart unregisters
        // it first, so the same instance is never registered twice.
        if (smsObserver == null) {
            smsObserver = new SmsObserver(getActivity(), this.handler);
        } else {
            getActivity().getContentResolver().unregisterContentObserver(
                    smsObserver);
        }
        getActivity().getContentResolver().registerContentObserver(SMS_INBOX,
                true, smsObserver);
    }

    public void stopSmsObserver() {
        // The instance is kept, so a later StartSmsObserver registers it again instead of creating
        // a new one.
        if (smsObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(
                    smsObserver);
        }
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String s) {
        // Backslashes are escaped first so the backslashes added for quotes are not doubled.
        // Example: it's\n becomes it\'s\\n, and a\b becomes a\\b. A null input gives null, which
        // string concatenation writes as "null".
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public Handler progressDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A start message shows the loading dialog; a finish message hides it and notifies the
            // callback.
            if (msg.arg1 == NearbyWebViewClient.HANDLER_STARDED) {

                alertDialog.show();
                Log.i("BaseWebFragment", "ProgressDialog showLoading");
            } else if (msg.arg1 == NearbyWebViewClient.HANDLER_FINISH) {
                alertDialog.dismiss();// UI消失
                if (callback != null) {
                    callback.webfinish();
                }
                Log.i("BaseWebFragment", "ProgressDialog hideLoding");
            }
            // The error checks are separate ifs, not part of the chain above. A timeout loads the
            // bundled page, dismisses loading and clears history so the back key does not return
            // to the failed page.
            if (msg.arg1 == WebviewErrorCode.timeoutError) {
                wvReload = true;
                isStopWebChromeClient = true;
                wv.loadUrl("file:///android_asset/localerror/timeout_error.html");
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                clearWebViewHistory();
                Log.i("BaseWebFragment",
                        "ProgressDialog hideLoding because of timeout!");
            }
            // Same handling as the timeout case, except that isStopWebChromeClient is left
            // unchanged.
            if (msg.arg1 == WebviewErrorCode.networkError) {
                wvReload = true;
                wv.loadUrl("file:///android_asset/localerror/error.html");
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                clearWebViewHistory();
            }
        };
    };

    /**
     * 处理网页交互消息
     */
    public Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // For an unlock failure, a null obj means no server reply. The strings "please_again"
            // and "error_offline" pick specific toasts, and any other reply gets the generic
            // failure toast.
            if (msg.arg1 == HandleCode.UNLOCKSUCCESS) {
                Toast.makeText(getActivity(), "开锁指令发送成功", Toast.LENGTH_SHORT)
                        .show();
            }else if (msg.arg1 == HandleCode.UNLOCKFAILED) {
                 
                if(msg.obj==null){
                    Toast.makeText(getActivity(), "开锁指令发送失败，请确认网络是否连接", Toast.LENGTH_SHORT)
                    .show();
                }else {
                    if("please_again".equals(msg.obj.toString())){
                        Toast.makeText(getActivity(), "开锁指令发送失败，请重新发送", Toast.LENGTH_SHORT)
                        .show();
                    }else if("error_offline".equals(msg.obj.toString())){
                        Toast.makeText(getActivity(), "开锁指令发送失败，社区小区服务器没连线", Toast.LENGTH_SHORT)
                        .show();
                    }else {
                        Toast.makeText(getActivity(), "开锁指令发送失败", Toast.LENGTH_SHORT)
                        .show(); 
                    }
                }
                
            }
            else if (msg.arg1 == 5) {
                Toast.makeText(getActivity(), "指令发送成功", Toast.LENGTH_SHORT)
                        .show();
            }else if (msg.arg1 == 6) {
                
                if(msg.obj==null){
                    Toast.makeText(getActivity(), "开锁指令发送失败，请确认网络是否连接", Toast.LENGTH_SHORT)
                    .show();
                }else {
                    if("please_again".equals(msg.obj.toString())){
                        Toast.makeText(getActivity(), "开锁指令发送失败，请重新发送", Toast.LENGTH_SHORT)
                        .show();
                    }else if("error_offline".equals(msg.obj.toString())){
                        Toast.makeText(getActivity(), "开锁指令发送失败，社区小区服务器没连线", Toast.LENGTH_SHORT)
                        .show();
                    }else if("no_authorization".equals(msg.obj.toString())){
                        Toast.makeText(getActivity(), "没有权限", Toast.LENGTH_SHORT)
                        .show();
                    }else {
                        Toast.makeText(getActivity(), "开锁指令发送失败", Toast.LENGTH_SHORT)
                        .show(); 
                    }
                }
                
            }
            else if (msg.arg1 == 7) {

                // Code 7 shows obj directly, which must be a CharSequence or the cast throws.
                Toast.makeText(getActivity(), (CharSequence) msg.obj,
                        Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 8) {
                // Code 8 carries an ajax reply in obj; a null or empty reply is dropped. When the
                // data bundle holds a non-empty methodName, that page function gets the escaped
                // reply. Example: methodName onList and reply {"a":1} load
                // javascript:onList('{"a":1}').
                String rus = (String) msg.obj;
                Bundle methName = msg.getData();
                if (rus != null && !"".equals(rus)) {
                    if (methName != null) {
                        Log.i("postAjax", rus + "");
                        if (methName.get("methodName") != null) {
                            String methName1 = (String) methName.get("methodName");
                            if (methName1 != null && !"".equals(methName1)) {
                                try {
                                    wv.loadUrl("javascript:" + methName1 + "('"
                                            + escapeJs(rus) + "')");
                                } catch (Exception e) {
                                    Log.i("111111", "错误了");
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        wv.loadUrl("javascript:doPostFininsh('" + escapeJs(rus) + "')");
                    }
                }
            } else if (msg.arg1 == 9) {
                // Code 9 shows the error text and hides the page's loading indicator.
                showerrdialog((String) msg.obj);
                commualJsInterface.unshowloading();
            } else if (msg.arg1 == 10) {
                // Code 10 builds a picker from commualJsInterface.MessageTitle and Values. A pick
                // stores the index as a string in selectIndex. Every exit, whether a pick, the
                // cancel button or a back or outside cancel, sets the static iscounite to true, so
                // it ends up true whether or not an item was chosen.
                AlertDialog.Builder alter = new AlertDialog.Builder(
                        getActivity())
                        .setTitle(commualJsInterface.MessageTitle)
                        .setItems(commualJsInterface.Values,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        commualJsInterface.selectIndex = String
                                                .valueOf(which);
                                        CommualJsInterface.iscounite = true;
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.button_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        CommualJsInterface.iscounite = true;
                                        dialog.cancel();
                                    }
                                });
                alter.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CommualJsInterface.iscounite = true;
                        dialog.cancel();
                    }
                });
                alter.show();
           } else if (msg.arg1 == HandleCode.SMSVERIFICATIONCODE) {
                // The code is passed to the page's updateSmsVerificationCode, and observation
                // stops after the first delivered code.
                String code = (String) msg.obj;
                wv.loadUrl("javascript:updateSmsVerificationCode('" + escapeJs(code)
                        + "')");
                stopSmsObserver();
            } 
            
           int arg1 = msg.arg1;
            // Checked apart from the chain above, so STARTSMSOBSER (101) always starts or restarts
            // SMS observation.
            if (HandleCode.STARTSMSOBSER==msg.arg1) {
                StartSmsObserver();
            }
          
        };
    };

    public void showerrdialog(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes eight stored keys; "userId" and "DeviceId" are kept.
     */
    public void loginOut() {

        Tools.removeValue("roomCode");
        Tools.removeValue("loginType");
        Tools.removeValue("phone");
        Tools.removeValue("token");
        Tools.removeValue("key_tone");
        Tools.removeValue("usertype");
        Tools.removeValue("registerMobile");
        Tools.removeValue("smallCommunityCode");

    }

    public String gettokent() {
        // The token is stored under the key "key_tone".
        String tokent = Tools.getValue("key_tone");
        Log.i("Morepage", "chc------------gettokent---");
        return tokent;
    }

    /**
     * Loads the device ID first, so the result is the cached, stored or freshly read value.
     */
    public String getseriNo() {
        // 设备ID
        checkdeviceid();
        Log.i("Morepage", "chc------------getphonedevice---" + PhoneDeviceId);
        return PhoneDeviceId;
    }

    public String getut() {
        String ut = Tools.getValue("usertype");
        Log.i("Morepage", "chc------------getusertype---" + ut);
        return ut;
    }

    public String smallcommunitycode() {
        String smallcommunitycode = Tools.getValue("smallCommunityCode");
        return smallcommunitycode;
    }

    public String getUserId() {
        String smallcommunitycode = Tools.getValue("userId");
        return smallcommunitycode;
    }

    public String registermobile() {
        String registermobile = Tools.getValue("registerMobile");
        return registermobile;
    }

    /**
     * Lookup order is the field, then Tools key "DeviceId", then TelephonyManager, whose value is
     * saved back. An empty stored value also falls through to the phone. If the phone returns
     * null, the field stays null and the next call tries again.
     */
    public void checkdeviceid() {
        if (PhoneDeviceId == null) {
            PhoneDeviceId = Tools.getValue("DeviceId");
            if (PhoneDeviceId == null || "".equals(PhoneDeviceId)) {
                TelephonyManager tm = (TelephonyManager) getActivity()
                        .getSystemService(getActivity().TELEPHONY_SERVICE);
                PhoneDeviceId = tm.getDeviceId();
                Tools.putValue("DeviceId", PhoneDeviceId);
            }
        }
    }

    /**
     * 销毁释放内存
     */
    public void freeWebViewMemory() {
        // Destroy comes last because the WebView cannot be used after it; wv must not be touched
        // once this has run.
        wv.clearCache(true);
        wv.freeMemory();
        wv.removeAllViews();
        wv.destroy();
    }

    public void clearWebViewHistory() {
        wv.clearHistory();
    }

    public void setcallback(callback callback) {
        this.callback = callback;
    }
    /**
     * These delegates forward to commualJsInterface; reloadUrl and loadLocalUrl implement
     * MainActivity.reloadUrl so the activity can trigger reloads in the current fragment.
     */
    public void home(){
        this.commualJsInterface.home();
    }

    public void reloadhomepage() {
        this.commualJsInterface.loadhomepage();
    }
    public void refreshHome(){
        this.commualJsInterface.refresh();
    }

    @Override
    public void reloadUrl() {
        this.commualJsInterface.reload();
    }
    @Override
    public void loadLocalUrl(String url){
        this.commualJsInterface.localUrl(url);
    }
}
