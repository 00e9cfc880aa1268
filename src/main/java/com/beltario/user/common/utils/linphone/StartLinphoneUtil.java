/*
 * Starts the SIP call service and a keep-alive service on a background thread, but only when
 * LinphoneService does not already report ready. It then waits by polling until the service is
 * ready and tells it which activity to open on an incoming call. After that it builds the
 * online-unlock URL from the configured server address and port and hands it to LinphoneManager.
 */
package com.beltario.user.common.utils.linphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.base.common.utils.log.LogSystemUtil;
import com.beltario.linphone.LinphoneManager;
import com.beltario.linphone.LinphonePreferences;
import com.beltario.linphone.LinphoneService;
import com.beltario.linphone.keeplive.service.BinderKeepLiveService;
import com.beltario.linphone.setup.RemoteProvisioningActivity;
import com.beltario.linphone.tutorials.TutorialLauncherActivity;
import com.beltario.user.R;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.activity.MainActivity;

public class StartLinphoneUtil {
    /**
     * 开启linphone 服务
     */
    public static void startLinphoneService(final Activity activity) {
        // The work runs off the calling thread because linphoneServiceWait can block in a sleep
        // loop until the service comes up.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing is done when the service is already ready, so repeated calls do not
                // restart the services or reset the unlock URL.
                if (!LinphoneService.isReady()) {
                    activity.startService(new Intent(Intent.ACTION_MAIN).setClass(activity , LinphoneService.class));//开启服务
                    activity.startService(new Intent(Intent.ACTION_MAIN).setClass(activity , BinderKeepLiveService.class));//开启服务
                    // startService only queues the start, so readiness is checked again straight
                    // away; if the service is not up yet, the polling path is taken.
                    if(LinphoneService.isReady()) {
                        onServiceReady(activity);
                    }else {
                        linphoneServiceWait(activity);
                    }
                    StringBuffer sb = new StringBuffer();
                    sb.append(UrlConstants.getBcpServerUrl());
                    sb.append(":");
                    sb.append(UrlConstants.getBcpServerPort());
                    sb.append("/mobileInterface/sip/unlock/onlineUnLock");
                    sb.toString();
                    // This runs only after onServiceReady has returned on either path, so
                    // LinphoneManager is set up after the service reports ready.
                    LinphoneManager.getInstance().setUnLockUrl(activity, sb.toString());
                }
            }
        });
        thread.start();
    }

    private static void linphoneServiceWait(Context context) {
        LogSystemUtil.d("sleep 30!");
        // Polls every 30 ms with no upper limit, blocking the calling thread until LinphoneService
        // reports ready.
        while (!LinphoneService.isReady()) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                LogSystemUtil.e("sleep 30 RuntimeException!");
                // An interrupt ends the wait with an unchecked exception, so onServiceReady is not
                // called on that path.
                throw new RuntimeException("waiting thread sleep() has been interrupted");
            }
        }
        LogSystemUtil.d("sleep over!");
        onServiceReady(context);
    }

    protected static void onServiceReady(Context context) {
        final Class<? extends Activity> mainClass;
        // The resource flags are checked in order and the first match wins: the tutorial launcher,
        // then SMS remote provisioning (only while the first provisioning is still pending), and
        // MainActivity otherwise.
        if (context.getResources().getBoolean(R.bool.show_tutorials_instead_of_app)) {
            mainClass = TutorialLauncherActivity.class;
        } else if (context.getResources().getBoolean(R.bool.display_sms_remote_provisioning_activity)
                && LinphonePreferences.instance().isFirstRemoteProvisioning()) {
            mainClass = RemoteProvisioningActivity.class;
        } else {
            mainClass = MainActivity.class;
        }
        LinphoneService.instance().setActivityToLaunchOnIncomingReceived(mainClass);
    }
}
