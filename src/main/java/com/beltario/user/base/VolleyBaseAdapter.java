/*
 * Base list adapter that sends Volley requests tagged with itself and manages one loading dialog,
 * created the first time it is needed. errorListener() builds a listener that closes that dialog
 * and shows the error text on the dialog's context. If showprocessdialog was never called there is
 * no context, so the toast is skipped.
 */
package com.beltario.user.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.view.LoadingAlertDialog;
import com.beltario.user.volley.VolleyErrorHelper;
import com.beltario.user.volley.VolleyRequestManager;

/**
 * 会发网络请求的列表适配器基类: 请求以本适配器为标记加入请求队列, 请求期间可显示进度框
 */
public abstract class VolleyBaseAdapter extends BaseAdapter {

	private LoadingAlertDialog loadingDialog;

	protected void executeRequest(Request<?> request) {
		VolleyRequestManager.addRequest(request, this);
	}

	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 请求都在进度框显示时发出, 提示显示在进度框所在页面
				dismissdialog();
				if (loadingDialog != null) {
					ToastUtils.showToast(loadingDialog.getContext(), VolleyErrorHelper.getMessage(error, loadingDialog.getContext()));
				}
			}
		};
	}

	public void showprocessdialog(Context context) {
		// The dialog is bound to the first context passed in; later calls reuse it and ignore
		// their own context argument.
		if (loadingDialog == null) {
			loadingDialog = new LoadingAlertDialog(context);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void dismissdialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showErrortoast(Context context) {
		ToastUtils.showToast(context, VolleyErrorHelper.getMessage(null, context));
	}
}
