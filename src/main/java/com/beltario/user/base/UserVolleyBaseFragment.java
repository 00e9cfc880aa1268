/*
 * Base fragment with the same audio upload flow as the activity base. It also has helpers for dp
 * conversion, low-memory bitmap decoding, opening titled web pages, house binding and a shortened
 * MD5 hex string. Upload state lives in private fields reached through the getters. Set audioPath,
 * call startUploadAudio, then read the path and id once the upload dialog is dismissed.
 */
package com.beltario.user.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.beltario.user.R;
import com.beltario.user.property.activity.AddHouseActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.volleybase.base.VolleyBaseFragment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用户端 Fragment 基类
 */
public class UserVolleyBaseFragment extends VolleyBaseFragment {

	// 页面的根布局
	protected View view;
	// 录音上传: 录音文件路径, 上传进度框, 上传后的语音地址和 id (由调用方在进度框关闭时取走)
	protected String audioPath;
	private ProgressDialog mProgressDialog;
	private String mAudioPath;
	private String mAudioId;

	public int dp2Px(Context context, int dp) {
		return AbViewUtil.dip2px(context, dp);
	}

	/**
	 * 以省内存的方式读取本地图片资源
	 */
	public Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and drops alpha, which halves the
		// memory of the decoded bitmap.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	/**
	 * 上传录音文件 audioPath, 上传进度框在上传结束时关闭
	 */
	protected void startUploadAudio() {
		// The dialog is shown on the host activity, so the fragment must be attached when this
		// runs.
		mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.audio_uploading), true, false);
		executeRequest(new AudioUpload(mProgressDialog) {
			@Override
			void uploaded(String path, String id) {
				mAudioPath = path;
				mAudioId = id;
			}
		}.request(audioPath));
	}

	/**
	 * 打开网页 url, 标题 title
	 */
	public void TranslateToNormalWebViewActivity(String url, String title) {
		startActivity(new Intent(getActivity(), HasTitleWebViewActivity.class).putExtra("url", url).putExtra("type", title));
	}

	/**
	 * 去认证: 绑定房屋
	 */
	protected void gotoAuthenticationFromFragment() {
		startActivity(new Intent(getActivity(), AddHouseActivity.class));
	}

	/**
	 * 算密码: MD5 的前 16 位十六进制
	 */
	protected String Md5(String plainText) {
		try {
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			byte[] digest = MessageDigest.getInstance("MD5").digest(plainText.getBytes());
			StringBuilder buf = new StringBuilder();
			// Only the first 8 of the 16 digest bytes are formatted, each as two lowercase hex
			// digits, which gives 16 characters.
			for (int i = 0; i < 8; i++) {
				buf.append(String.format("%02x", digest[i]));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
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
}
