/*
 * Watches SMS changes, reads only the newest inbox body and sends the first six-digit run it
 * contains to the handler, with the code string as obj. The handler also serves as the observer's
 * handler, so onChange runs on its thread.
 */
package com.beltario.user.service;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.beltario.user.application.statics.HandleCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信变化时读收件箱最新的一条, 其中的 6 位验证码交给 handler (arg1 为 HandleCode.SMSVERIFICATIONCODE)
 */
public class SmsObserver extends ContentObserver {

	/**
	 * The lookarounds reject digits on either side: "code 123456." matches "123456", while
	 * "1234567" gives no match.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

	private Context context;
	private Handler handler;

	public SmsObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] { "body" },
				null, null, "date desc");
		// A null cursor means nothing could be queried, so no message is sent.
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				Matcher matcher = CODE.matcher(cursor.getString(0));
				if (matcher.find()) {
					Message message = handler.obtainMessage();
					message.arg1 = HandleCode.SMSVERIFICATIONCODE;
					message.obj = matcher.group();
					handler.sendMessage(message);
				}
			}
		} finally {
			// Closed in finally so that a failed read still releases the cursor.
			cursor.close();
		}
	}
}
