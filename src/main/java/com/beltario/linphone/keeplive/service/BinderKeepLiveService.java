/*
 * Started service that starts LinphoneService whenever it is started and that service is not
 * running, and asks the system through START_STICKY to restart it after it is killed.
 */
package com.beltario.linphone.keeplive.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beltario.linphone.LinphoneService;

/**
 * 保活服务: 系统重启它时, 对讲服务不在就重新开启
 */
public class BinderKeepLiveService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!LinphoneService.isReady()) {
			startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
