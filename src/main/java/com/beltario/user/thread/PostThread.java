/*
 * A background thread that POSTs to url either as a raw JSON body or as form fields taken from the
 * JSON string param. The public fields must be set before start(). On success the result is stored
 * in PostCache and sent to handler with arg1 8 and methodName in the message bundle.
 */
package com.beltario.user.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.beltario.user.cache.PostCache;
import com.beltario.user.util.HttpUtil;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostThread extends Thread {
	public String url;
	public String param;
	public Handler handler;
	public String methodName;
	public boolean isJsonParam = false;//true时直接以json提交param，否则拆成表单参数提交

	@Override
	public void run() {
		try {
			HttpUtil httputil = new HttpUtil(url);
			String result = "";
			if (isJsonParam) {
				result = httputil.executeJsonPost(param);
			} else {
				Map<String, String> paramMap = new HashMap<String, String>();
				// A null or empty param yields an empty form map.
				if (param!=null&&!"".equals(param)) {
					JSONObject jsparam = new JSONObject(param);
					Iterator<String> keys = jsparam.keys();
					while (keys.hasNext()){
						String key = keys.next();
						paramMap.put(key, jsparam.getString(key));
					}
				}
				result = httputil.executePost(paramMap);
			}
			Log.i("js", url + ":" + result);
			// The cache key is url and param joined directly, so the same url with different
			// params gets separate entries.
			PostCache.put(url + param, result);
			Message message = new Message();
			message.arg1 = 8;
			message.obj = result;
			Bundle bundle = new Bundle();
			bundle.putString("methodName", methodName);
			message.setData(bundle);
			handler.sendMessage(message);
		}  catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
