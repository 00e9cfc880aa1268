/*
 * Base activity for the user app that adds shared helpers to VolleyBaseActivity: audio upload,
 * loading the community menu before entering the main screen, going to house binding, and a share
 * chooser. Network calls go through the parent's executeRequest. Audio upload keeps its state in
 * fields. A page sets audioPath and calls startUploadAudio. It then reads mAudioPath and mAudioId
 * once the dialog from getUploadProcessdialog is dismissed, because the AudioUpload callback
 * writes them before it dismisses the dialog.
 */
package com.beltario.user.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.property.activity.AddHouseActivity;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.volleybase.base.VolleyBaseActivity;
import com.umeng.socialize.ShareService;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户端 Activity 基类
 */
public class UserVolleyBaseActivity extends VolleyBaseActivity {

	// 页面共用的主线程 Handler (延时任务)
	protected Handler mHandler = new Handler();
	// 录音上传页面共用: 选择框, 上传进度框和录音文件路径
	protected AlertDialog mAlertDialog;
	protected ProgressDialog mProgressDialog;
	protected String audioPath;
	// 上传后的语音地址和 id, 由调用方在上传进度框关闭时取走
	protected String mAudioPath;
	protected String mAudioId;

	/**
	 * 上传录音文件 audioPath, 上传进度框在上传结束时关闭
	 */
	protected void startUploadAudio() {
		// The dialog is indeterminate and not cancelable, so the page stays blocked until
		// AudioUpload dismisses it on success, on a server error or on a network error.
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.audio_uploading), true, false);
		executeRequest(new AudioUpload(mProgressDialog) {
			@Override
			void uploaded(String path, String id) {
				// Only a "0" result reaches here; on failure the fields keep whatever they held
				// before.
				mAudioPath = path;
				mAudioId = id;
			}
		}.request(audioPath));
	}

	/**
	 * 用给定的 Context 提示 (不经 Activity 启动而创建的实例没有 mContext)
	 */
	public void showErrortoast(Context context, String message) {
		ToastUtils.showToast(context, message);
	}

	/**
	 * 取所在小区的栏目后进入主页
	 */
	protected void loadAppMenu() {
		JSONObjectUtil param = new JSONObjectUtil();
		try {
			// If reading the community code throws, the request still goes out without it.
			param.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		executeRequest(new JsonObjectRequest(Method.POST, UrlConstants.getPropertyPrefixAndPortUrl()
				+ "/mobileInterface/communityInfo/AppMenulist", param, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONArray data = response.optJSONArray("data");
				// The menu list is replaced only when the result is "0" and data is an array. Each
				// entry is stored as its string form, so ["a","b"] becomes a two-item list.
				if ("0".equals(response.optString("result")) && data != null) {
					List<String> menus = new ArrayList<String>();
					for (int i = 0; i < data.length(); i++) {
						menus.add(data.optString(i));
					}
					AppMenuUtil.setlist(menus);
				}
				enterActivityWithFinish(new Intent(mContext, MainActivity.class));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure still enters the main screen and leaves the stored menu list
				// untouched by this call.
				enterActivityWithFinish(new Intent(mContext, MainActivity.class));
			}
		}));
	}

	/**
	 * 选好小区后去认证: 绑定房屋 (AddHouseActivity, 从这里进入时返回主界面), 本页关闭
	 */
	protected void gotoAuthentication() {
		Intent intent = new Intent(this, AddHouseActivity.class);
		// fromType "1" tells AddHouseActivity that it was opened from this path.
		intent.putExtra("fromType", "1");
		enterActivityWithFinish(intent);
	}

	public ProgressDialog getUploadProcessdialog() {
		return mProgressDialog;
	}

	public String getmAudioPath() {
		return mAudioPath;
	}

	public void setmAudioPath(String mAudioPath) {
		this.mAudioPath = mAudioPath;
	}

	public String getmAudioId() {
		return mAudioId;
	}

	public void setmAudioId(String mAudioId) {
		this.mAudioId = mAudioId;
	}

	/**
	 * 分享 (无图片)
	 */
	public void showShareContent(SHARE_MEDIA[] platforms, String title, String content, String url) {
		showShareContent(platforms, title, content, url, null);
	}

	/**
	 * 分享: 列出平台供用户选择, 交给分享服务. 分享服务只用标题和链接
	 */
	public void showShareContent(final SHARE_MEDIA[] platforms, final String title, String content, final String url,
			String image) {
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			// The chooser rows are the enum constant names, in the same order as platforms, so the
			// tapped index picks the matching platform.
			names[i] = platforms[i].name();
		}
		new AlertDialog.Builder(this).setTitle(R.string.share_to).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShareService.share(mContext, platforms[which], title, url);
			}
		}).show();
	}
}
