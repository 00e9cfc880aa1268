package com.beltario.user.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import com.beltario.user.R;
import com.beltario.user.newmessage.activity.MessageCenterActivity;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ThreadPoolUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.sql.SQLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: InformationService
 * @title: 检查是否有新的消息,如果有就通知
 */
public class InformationService extends Service {
    public final static String ACTION = "com.beltario.user.service.InformationService";

    private static final String TAG = "InformationService";
    static int state = 1;
    static Thread thread;// 线程
    private DataBaseHelper databaseHelper = null;

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Only one polling thread at a time. Each alarm tick starts the service again, and a start
        // that arrives while the thread is alive does nothing.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Time t = new Time();
                    t.setToNow(); // 取得系统时间
                    // Polls only from 08:00 to 22:59 local time. Outside that window the tick ends
                    // without a request.
                    if (t.hour >= 8 && t.hour < 23) {
                        ConnectivityManager cwjManager = (ConnectivityManager) InformationService.this.
                                getSystemService(Context.CONNECTIVITY_SERVICE);

                        // Skips the poll when there is no active network or when "key_tone" has no
                        // stored value.
                        if (cwjManager.getActiveNetworkInfo() != null
                                && cwjManager.getActiveNetworkInfo().isAvailable()
                                && Tools.getValue("key_tone") != null) {
                            // The request runs on a pool thread, so the outer thread ends right
                            // after handing it over. The isAlive check above therefore guards only
                            // that short hand-off, not the request itself.
                            ThreadPoolUtil.getInstant().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // 请求服务器
                                        StringBuffer sbf = new StringBuffer();
                                        String url = sbf.append(UrlConstants.getBcpServerUrl())
                                                .append(":")
                                                .append(UrlConstants.getBcpServerPort())
                                                .append("/mobileInterface/newMessage/searchNewMessage")
                                                .toString();
                                        HttpPost request = new HttpPost(url);
                                        JSONObjectUtil param = new JSONObjectUtil();
                                        param.put("userId", Tools.getValue("userId"));
                                        param.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
                                        StringEntity se = new StringEntity(param.toString());
                                        request.setEntity(se);
                                        HttpResponse httpResponse = new DefaultHttpClient().execute(request);
                                        String retSrc = EntityUtils.toString(httpResponse.getEntity());
                                        // An empty body is not parsed. Any failure from the
                                        // request or parsing is printed and dropped, and the next
                                        // tick tries again.
                                        if (retSrc.length() > 0) {
                                            Log.i(TAG, "strResult=" + retSrc);
                                            getMessage(retSrc);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * @Description: 通知处理
     */
    public void getMessage(String json) throws JSONException, SQLException {
        JSONObject js = new JSONObject(json);
        // All five fields are required. getString throws JSONException if one is missing, and
        // parseInt throws on a non-numeric value. Either way no notification is shown for that
        // tick.
        String isnoread = js.getString("isNoRead");
        String result = js.getString("result");
        String isRemind = js.getString("isRemind");
        String isCostNoRead = js.getString("isCostNoRead");
        String isCostRemind = js.getString("isCostRemind");
        if ("0".equals(result)) {
            // 设置用户角色
            if (js.has("userType")) {
                Tools.putValue("usertype", js.optString("userType"));
            }

            // Notifies only when both counts are positive. With isNoRead "3", isRemind "1",
            // isCostNoRead "2" and isCostRemind "1", the text reads "您有3条未读消息!其中包含2条物业账单信息！".
            if (Integer.parseInt(isnoread) > 0
                    && Integer.parseInt(isRemind) > 0) {
                String content = "您有" + isnoread + "条未读消息!";
                if (Integer.parseInt(isCostNoRead) > 0
                        && Integer.parseInt(isCostRemind) > 0)
                    content += "其中包含" + js.getString("isCostNoRead")
                            + "条物业账单信息！";

                // 定义Notification
                int icon = R.drawable.backup_logo;
                CharSequence tickerText = "通知";
                long when = System.currentTimeMillis();
                Notification notification = new Notification(icon, tickerText, when);

                // Tapping the notification removes it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // -1 is Notification.STREAM_DEFAULT, the default stream for the sound.
                notification.audioStreamType = -1;
                // Assigning rather than OR-ing leaves sound as the only default.
                notification.defaults = Notification.DEFAULT_SOUND;
                RemoteViews contentView = new RemoteViews(getPackageName(),
                        R.layout.custom_notification);

                // 指定个性化视图
                contentView.setTextViewText(R.id.tx_content, content);

                notification.contentView = contentView;

                Intent notificationIntent = new Intent(this,
                        MessageCenterActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for every
                // notice.
                PendingIntent contentIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = contentIntent;
                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
                // The fixed id 0 makes each new notice replace the previous one instead of
                // stacking.
                mNotificationManager.notify(0, notification);

                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is
                // released at once, so it only lights the screen and does not keep it on.
                PowerManager.WakeLock wl = pm.newWakeLock(
                        (PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "bright");
                wl.acquire();
                wl.release();
            }
        }
    }

    /**
     * 停止线程
     */
    public static void stopThread() {
        // Does nothing if no thread was ever started. A request already handed to the pool keeps
        // running.
        if (thread != null) {
            thread.stop();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // 不支持绑定
        return null;
    }

}
