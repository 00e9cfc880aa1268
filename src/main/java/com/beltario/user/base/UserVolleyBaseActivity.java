package com.beltario.user.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.beltario.volleybase.base.VolleyBaseActivity;

/**
 * 用户端 Activity 基类
 */
public class UserVolleyBaseActivity extends VolleyBaseActivity {

	// 录音上传页面共用: 选择框, 上传进度框和录音文件路径
	protected AlertDialog mAlertDialog;
	protected ProgressDialog mProgressDialog;
	protected String audioPath;
}
