/*
 * Whenever this receiver gets a broadcast, it has AlarmManager start InformationService right away
 * and then again every timeperiod.
 */
package com.beltario.user.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * @ClassName: BootBroadcastReceiver 
 * @title: 开机自动启动消息轮询服务
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Repeat interval in milliseconds: 10 × 60 × 1000 = 600000, ten minutes.
	 */
	private int timeperiod = 10 * 60 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intentToFire = new Intent(context, InformationService.class);
		PendingIntent pendingIntent =PendingIntent.getService(context, 0, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);
		// ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the PendingIntent
		// uses request code 0 with FLAG_UPDATE_CURRENT, so another broadcast replaces this alarm.
		alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), timeperiod,pendingIntent);
		Log.v("TAG", "开机自动服务自动启动.....");
	}
}
