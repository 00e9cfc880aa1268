/*
 * Base activity that sends Volley requests tagged with itself through the shared queue and shows
 * one reusable loading dialog while a POST is pending. It turns each response into a success,
 * failure or error callback and shows error messages from VolleyErrorHelper as toasts. On destroy
 * it cancels its tagged requests and closes the dialog.
 */
package com.beltario.volleybase.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.view.LoadingAlertDialog;
import com.beltario.user.volley.VolleyErrorHelper;
import com.beltario.user.volley.VolleyRequestManager;

import org.json.JSONObject;

/**
 * Volley 网络请求基类: 请求以本页为标记加入请求队列, 页面销毁时一并取消
 */
public class VolleyBaseActivity extends FragmentActivity {

	/**
	 * Set in onCreate. The error listener and the toasts use it, so they need onCreate to have
	 * run.
	 */
	protected Context mContext;
	private LoadingAlertDialog loadingDialog;

	/**
	 * 请求结果回调: result 为 "0" 时成功, 其他结果为失败, 网络异常为错误
	 */
	public interface VolleyAllListener {
		void onSuccessResponse(org.json.JSONArray result);

		void onFailedResponse();

		void onErrorResponse();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onDestroy() {
		// Cancelled Volley requests do not deliver, so no callback reaches this activity after it
		// is destroyed. The dialog is dismissed here as well.
		VolleyRequestManager.cancelAll(this);
		dismissdialog();
		super.onDestroy();
	}

	protected void executeRequest(Request<?> request) {
		VolleyRequestManager.addRequest(request, this);
	}

	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissdialog();
				showErrortoast(VolleyErrorHelper.getMessage(error, mContext));
			}
		};
	}

	/**
	 * 发送 POST 请求, 请求期间显示进度框
	 */
	public void executePostRequestWithDialog(String url, JSONObject params, final VolleyAllListener listener,
			boolean cancelable) {
		showprocessdialog();
		// showprocessdialog always creates the dialog first, so loadingDialog is non-null here
		// even on the first request.
		loadingDialog.setCancelable(cancelable);
		executeRequest(new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dismissdialog();
				// optString also turns a numeric 0 into "0". So {"result":0,"data":[...]} goes to
				// onSuccessResponse, while {"result":"1","message":"..."} shows the message and
				// calls onFailedResponse.
				if ("0".equals(response.optString("result"))) {
					listener.onSuccessResponse(response.optJSONArray("data"));
				} else {
					showErrortoast(response.optString("message"));
					listener.onFailedResponse();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The shared handler runs first, so the dialog is closed and the toast shown
				// before the caller's onErrorResponse.
				errorListener().onErrorResponse(error);
				listener.onErrorResponse();
			}
		}));
	}

	public void showprocessdialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingAlertDialog(this);
		}
		// The dialog is not shown on a finishing activity, and not shown twice when requests
		// overlap.
		if (!isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void dismissdialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showErrortoast() {
		showErrortoast(VolleyErrorHelper.getMessage(null, mContext));
	}

	public void showErrortoast(String message) {
		ToastUtils.showToast(mContext, message);
	}

	public void exitActivity() {
		finish();
	}

	public void enterAtivityNotFinish(Intent intent) {
		startActivity(intent);
	}

	public void enterActivityWithFinish(Intent intent) {
		startActivity(intent);
		finish();
	}
}
