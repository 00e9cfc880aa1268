/*
 * Sends two order actions, cancel and buyer receipt confirmation, to the shop server as JSON POST
 * requests through the inherited executeRequest. Both actions post to the same order_search
 * endpoint and differ only in the act value. Each body also carries the order id and the mobile
 * number stored under registerMobile. When the result is "0", the server's message is shown and
 * the shared TotalOrderFragment instance is refreshed; otherwise only the message is shown.
 * Callers share one lazily created static instance through getInstance.
 */
package com.beltario.user.order;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.order.Vo.OrderVo;
import com.beltario.user.order.fragment.TotalOrderFragment;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyErrorHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestServerForPHP extends UserVolleyBaseActivity {
	/**
	 * Shared instance, created on the first getInstance call and returned by every later call. It
	 * is never cleared here.
	 */
	private static RequestServerForPHP ser;

	public static RequestServerForPHP getInstance() {

		if (ser == null) {
			ser = new RequestServerForPHP();
		}
		return ser;
	}

	/**
	 * 订单取消
	 */
	// 请求服务器获取数据
	public void RequestServerForCancal(final Context context, OrderVo orderData) {
		// 用户订单数据 version=3.0
		StringBuffer sbf = new StringBuffer();
		// The URL is the server address, a colon, the port, then the PHP entry with module order,
		// sub-module order_search and version 3.0. The operation itself is chosen by the act field
		// in the body.
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=order&s=order_search&version=3.0");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(),
				getCancalInfo(context, orderData), cancalListener(context),
				errorListener(context)));
	}

	private JSONObject getCancalInfo(Context context, OrderVo orderData) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// orderData must be non-null. If put throws JSONException, the trace is printed and
			// the partly filled object is still sent.
			String orderId = orderData.getOrderId();
			String mobile = Tools.getValue("registerMobile");
			jsonObject.put("act", "cancel");
			jsonObject.put("order_id", orderId);
			jsonObject.put("user", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> cancalListener(final Context context) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// Success needs a result key whose value is "0"; optString also turns a numeric 0
				// into "0". A missing key or any other value takes the else branch, which only
				// shows the message.
				if (jsonobject.has("result")
						&& "0".equals(jsonobject.optString("result"))) {
					ToastUtils.showToast(context,
							jsonobject.optString("message"));
					// After a successful cancel, the shared order-list fragment is asked to
					// refresh so the list reflects the change.
					TotalOrderFragment.getInstant().RefreshUI();
				} else {
					ToastUtils.showToast(context,
							jsonobject.optString("message"));
				}

			}
		};
	}

	protected Response.ErrorListener errorListener(final Context mContext) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// VolleyErrorHelper turns the Volley error into readable text, which is shown
				// before the loading dialog is dismissed.
				String errorInfo = VolleyErrorHelper.getMessage(error, mContext);
				showErrortoast(mContext, errorInfo);
				dismissdialog();
				dismissdialog();
			}
		};
	}

	/**
	 * 确认收货
	 */
	// 请求服务器获取数据
	public void RequestServerForConfirmReceipt(final Context context,
			OrderVo orderData) {
		// 用户订单数据 version=3.0
		StringBuffer sbf = new StringBuffer();
		// Same endpoint as cancellation. Only the act value in the body differs.
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=order&s=order_search&version=3.0");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(),
				getConfirmReceiptInfo(context, orderData),
				ConfirmReceiptListener(context), errorListener(context)));
	}

	private JSONObject getConfirmReceiptInfo(Context context, OrderVo orderData) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			String orderId = orderData.getOrderId();
			String mobile = Tools.getValue("registerMobile");
			// buyer_confirm is the act value sent for confirming receipt.
			jsonObject.put("act", "buyer_confirm");
			jsonObject.put("order_id", orderId);
			jsonObject.put("user", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> ConfirmReceiptListener(
			final Context context) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// Same success rule as the cancel listener: result "0" shows the message and
				// refreshes the order list.
				if (jsonobject.has("result")
						&& "0".equals(jsonobject.optString("result"))) {
					ToastUtils.showToast(context,
							jsonobject.optString("message"));
					TotalOrderFragment.getInstant().RefreshUI();
				} else {
					ToastUtils.showToast(context,
							jsonobject.optString("message"));
				}

			}
		};
	}
}
