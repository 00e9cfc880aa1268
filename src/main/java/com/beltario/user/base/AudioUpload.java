/*
 * Sends a recorded audio file to the server as a JSON POST and hands the reply to the page that
 * started it. A subclass supplies uploaded(). request() builds the Volley request with this object
 * as both listeners, so exactly one of onResponse or onErrorResponse runs for each request. The
 * progress dialog passed in is the shared state: its context is used for toasts, and dismissing it
 * is how callers learn the upload has ended.
 */
package com.beltario.user.base;

import android.app.ProgressDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.util.HttpUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyErrorHelper;

import org.json.JSONObject;

import java.io.File;

/**
 * 录音上传 (Activity 和 Fragment 基类共用): 录音文件以 Base64 提交, 成功时交回语音地址和 id;
 * 结束后关闭上传进度框
 */
abstract class AudioUpload implements Response.Listener<JSONObject>, Response.ErrorListener {

	private final ProgressDialog dialog;

	AudioUpload(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	abstract void uploaded(String audioPath, String audioId);

	Request<JSONObject> request(String file) {
		JSONObjectUtil params = new JSONObjectUtil();
		try {
			params.put("userId", Tools.getValue("userId"));
			// If reading or encoding the file throws, the exception is only printed and the
			// request is still sent without the audio field.
			params.put("audio", HttpUtil.encodeFile(new File(file)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JsonObjectRequest(Request.Method.POST, UrlConstants.getPropertyPrefixAndPortUrl()
				+ "/mobileInterface/common/uploadAudio", params, this, this);
	}

	@Override
	public void onResponse(JSONObject response) {
		// Only a result of "0" counts as success; any other value shows the server's message and
		// does not call uploaded().
		if ("0".equals(response.optString("result"))) {
			uploaded(response.optString("audioPath"), response.optString("audioId"));
		} else {
			ToastUtils.showToast(dialog.getContext(), response.optString("message"));
		}
		dialog.dismiss();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtils.showToast(dialog.getContext(), VolleyErrorHelper.getMessage(error, dialog.getContext()));
		dialog.dismiss();
	}
}
