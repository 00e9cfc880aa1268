/*
 * Fragment counterpart of the activity base. Requests go on the shared queue tagged with the
 * fragment and are cancelled in onDestroy, where the loading dialog is also closed. Errors are
 * toasted only while the fragment is attached to an activity.
 */
package com.beltario.volleybase.base;

import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.view.LoadingAlertDialog;
import com.beltario.user.volley.VolleyErrorHelper;
import com.beltario.user.volley.VolleyRequestManager;

/**
 * Volley 网络请求基类(Fragment): 请求以本页为标记加入请求队列, 页面销毁时一并取消
 */
public class VolleyBaseFragment extends Fragment {

	private LoadingAlertDialog loadingDialog;

	@Override
	public void onDestroy() {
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
				// getActivity() is null once the fragment is detached, and an error arriving then
				// shows nothing.
				if (getActivity() != null) {
					ToastUtils.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
				}
			}
		};
	}

	public void showprocessdialog() {
		if (loadingDialog == null) {
			// The dialog is built with the host activity at first show and reused afterwards.
			loadingDialog = new LoadingAlertDialog(getActivity());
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

	public void showErrortoast() {
		if (getActivity() != null) {
			ToastUtils.showToast(getActivity(), VolleyErrorHelper.getMessage(null, getActivity()));
		}
	}
}
