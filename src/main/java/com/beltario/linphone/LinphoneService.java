/*
 * Android service that owns the SIP core's lifetime: onCreate builds it through LinphoneManager,
 * subscribes to its events and publishes the instance, and onDestroy undoes this in reverse order
 * and clears both notifications. Call events open CallingActivity for an incoming call, post an
 * ongoing-call notification on connect, and on end save the call and refresh the main screen's
 * list. Each received message is stored, counted into the message notification and also triggers a
 * refresh.
 */
package com.beltario.linphone;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.beltario.user.R;
import com.beltario.user.activity.MainActivity;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

/**
 * 对讲服务: 创建 SIP 核心; 来电时打开来电页, 结束的通话和收到的消息存入 ChatStorage 并刷新主页的通讯录页;
 * 通话中和新消息的通知点开 setActivityToLaunchOnIncomingReceived 设的页面
 */
public class LinphoneService extends Service implements LinphoneCoreListener {

	private static final String CHANNEL = "linphone";
	private static final int CALL_NOTIF_ID = 1;
	private static final int MESSAGE_NOTIF_ID = 2;

	/**
	 * Set only after the core and listener are ready and cleared first in onDestroy, so isReady is
	 * true only while setup is complete.
	 */
	private static LinphoneService instance;
	private Class<? extends Activity> incomingReceivedActivity;
	private NotificationManager mNM;
	private int mMsgNotifCount;

	public static boolean isReady() {
		return instance != null;
	}

	public static LinphoneService instance() {
		return instance;
	}

	public void setActivityToLaunchOnIncomingReceived(Class<? extends Activity> activity) {
		incomingReceivedActivity = activity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist only from API level 26, and notifications posted to CHANNEL
		// need it there.
		if (Build.VERSION.SDK_INT >= 26) {
			mNM.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.linphone_channel),
					NotificationManager.IMPORTANCE_HIGH));
		}
		LinphoneManager.createAndStart();
		LinphoneManager.getLc().addListener(this);
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		LinphoneManager.getLc().removeListener(this);
		LinphoneManager.destroy();
		mNM.cancel(CALL_NOTIF_ID);
		mNM.cancel(MESSAGE_NOTIF_ID);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state) {
		if (state == LinphoneCall.State.IncomingReceived) {
			// A service has no task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			startActivity(new Intent(this, CallingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (state == LinphoneCall.State.Connected) {
			notify(CALL_NOTIF_ID, android.R.drawable.sym_call_incoming, LinphoneUtils.getAddressDisplayName(call.getRemoteAddress()),
					getString(R.string.linphone_in_call), new Intent().putExtra("Notification", true));
		} else if (state == LinphoneCall.State.CallEnd) {
			mNM.cancel(CALL_NOTIF_ID);
			ChatStorage.getInstance().saveCall(call);
			refreshCommunication();
		}
	}

	@Override
	public void messageReceived(LinphoneCore lc, LinphoneAddress from, String message) {
		String sipUri = from.asStringUriOnly();
		ChatStorage.getInstance().saveTextMessage(sipUri, "", message, System.currentTimeMillis());
		// The count grows with every message until resetMessageNotifCount, so the title shows the
		// total since the last reset, e.g. 3 for the third message.
		mMsgNotifCount++;
		notify(MESSAGE_NOTIF_ID, android.R.drawable.stat_notify_chat, getString(R.string.linphone_new_messages, mMsgNotifCount),
				LinphoneUtils.getAddressDisplayName(from) + ": " + message,
				new Intent().putExtra("GoToChat", true).putExtra("ChatContactSipUri", sipUri));
		refreshCommunication();
	}

	private void refreshCommunication() {
		// The fragment update is posted to MainActivity's UI thread because it changes views; it
		// is skipped when no MainActivity exists.
		if (MainActivity.isInstanciated()) {
			final MainActivity main = MainActivity.instance();
			main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					main.refreashCommunicationFragmentChatData();
				}
			});
		}
	}

	public void resetMessageNotifCount() {
		mMsgNotifCount = 0;
	}

	public void removeMessageNotification() {
		mNM.cancel(MESSAGE_NOTIF_ID);
	}

	private void notify(int id, int icon, String title, String text, Intent intent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL).setSmallIcon(icon)
				.setContentTitle(title).setContentText(text).setAutoCancel(true);
		// Without a target activity the notification has no content intent, so tapping it only
		// dismisses it.
		if (incomingReceivedActivity != null) {
			intent.setClass(this, incomingReceivedActivity).putExtra("from_where", "from_linphone_notif");
			// Using the notification id as request code keeps the call and message PendingIntents
			// apart, and FLAG_UPDATE_CURRENT replaces their extras, e.g. with the newest chat
			// contact.
			builder.setContentIntent(PendingIntent.getActivity(this, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		mNM.notify(id, builder.build());
	}
}
