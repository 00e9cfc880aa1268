/*
 * Turns a Volley error into a message string from the app resources. getMessage returns
 * generic_error for ServerError or AuthFailureError and generic_server_down for every other value,
 * null included. The two private helpers below it classify or read an error on their own.
 */
package com.beltario.user.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.beltario.user.R;

/**
 * 
 * 这个类用来过滤错误异常
 */
public class VolleyErrorHelper {
	/**
	 * 根据异常类型返回错误消息
	 */
	public static String getMessage(Object error, Context context)
	{
		// instanceof is false for null, so a null error falls through to generic_server_down.
		if (isServerProblem(error)) {
			return context.getResources().getString(R.string.generic_error);
		}
		return context.getResources().getString(R.string.generic_server_down);
	}

	private static boolean isNetworkProblem(Object error)
	{
		return (error instanceof NetworkError);
	}

	private static boolean isServerProblem(Object error)
	{
		return (error instanceof ServerError) || (error instanceof AuthFailureError);
	}

	/**
	 * 根据异常返回异常消息
	 */
	private static String handleServerError(Object err, Context context)
	{
		// The cast requires a VolleyError; with a server response attached the result is
		// generic_server_down, without one it is generic_error.
		final VolleyError error = (VolleyError) err;

		NetworkResponse response = error.networkResponse;

		String result;

		if (response != null)
		{
			int responseCode = response.statusCode;
			result = context.getResources().getString(R.string.generic_server_down);

		}
		else
		{
			result = context.getResources().getString(R.string.generic_error);
		}
		return result;
	}
}
