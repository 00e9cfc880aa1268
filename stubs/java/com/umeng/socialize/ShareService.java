/*
 * Stand-in for the Umeng social SDK's sharing (the SDK is not served here and no share service can
 * be reached): a share goes nowhere, and the user is told so.
 */
package com.umeng.socialize;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareService {

	public static void share(Context context, SHARE_MEDIA platform, String title, String url) {
		Toast.makeText(context, "分享服务不可用, 未分享到 " + platform + ": " + title + " " + url, Toast.LENGTH_LONG).show();
	}
}
