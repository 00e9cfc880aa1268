/*
 * Adapter for an image pager that shows each ad's "titlePicPath" image. When an ad has a usable
 * "link", a tap logs in to the shop server and, on success, opens that link in a web view and
 * records an analytics event. In infinite-loop mode it reports Integer.MAX_VALUE pages and folds
 * each page index back into the list with a modulo. An empty reply or a network error shows a
 * toast.
 */
package com.beltario.user.view.autoscrollviewpager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.base.HasClosePointWebViewActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyRequestManager;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<Map<String, Object>> list_adv;

	private boolean isInfiniteLoop;
	/**
	 * Cached list size used by getPosition; the constructor and updatenotify keep it in step with
	 * list_adv.
	 */
	private int size;

	public ImagePagerAdapter(Context context, List<Map<String, Object>> list_adv) {
		this.context = context;
		this.list_adv = list_adv;
		this.size = list_adv.size();
		// Loop mode stays off until setInfiniteLoop(true) is called.
		isInfiniteLoop = false;
	}

	/**
	 * Replaces the list and the size together before notifying, so getPosition never folds indexes
	 * against an old size.
	 */
	public void updatenotify(List<Map<String, Object>> list_adv){
		this.list_adv = list_adv;
		this.size = list_adv.size();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : list_adv.size();
	}

	/**
	 * get really position
	 * 
	 * @param position
	 * @return
	 */
	private int getPosition(int position) {
		// Folds the virtual index into the list: size 3 and position 7 give 1. The size check
		// avoids a division by zero on an empty list.
		return isInfiniteLoop && size > 0 ? position % size : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder;
		// A new page gets a fresh ImageView with its holder stored as the tag; a recycled page
		// reuses the holder from its tag.
		if (view == null) {
			holder = new ViewHolder();
			ImageView imageView = new ImageView(context);
			view = imageView;
			holder.imageView = imageView;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// With an empty list the page comes back blank, with no image and no listener.
		if (list_adv.size() > 0) {
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 这个网络图片
			String stringPath = list_adv.get(getPosition(position))
					.get("titlePicPath").toString();
			if (!TextUtils.isEmpty(stringPath)) {// 不为空时
				PictureHelper.showPictureWithSquare(holder.imageView, stringPath);
			}
			
			
			// A link counts as usable only when the key is present and its text is neither empty
			// nor the literal "null".
			if(list_adv.get(getPosition(position)).containsKey("link")
					&& list_adv.get(getPosition(position)).get("link").toString() != null
					&& !"".equals(list_adv.get(getPosition(position)).get("link").toString())
					&& !"null".equals(list_adv.get(getPosition(position)).get("link").toString())){
				
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//点击图片跳转
						include_auto_login(getPosition(position));
					}
				});
			}
			

		}
		return view;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	
	/**
	 * Posts the "registerMobile" value, the 16-character MD5 password, the community code and the
	 * room code to the login script. It uses a 10-second timeout and no retries, and the position
	 * goes to the response listener.
	 */
	private void include_auto_login(int pos) {
		//登陆到购物平台界面，返回成功，获取广告
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
				.append("/includes/include_auto_login.php").toString();

		Request<?> request = new JsonObjectRequest(Request.Method.POST, sbf.toString(), getinclude_auto_loginparams(),
				include_auto_loginResponseListener(pos), errorListener());
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleyRequestManager.addRequest(request, this);
	}

	private JSONObject getinclude_auto_loginparams() {

		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			StringBuffer sbf = new StringBuffer();
			sbf.append("user").append(Tools.getValue("registerMobile")).append("community.example");

			String housno = Tools.getValue("roomCode");

			// 密码（MD5加密）加密规则user+户主手机号+固定后缀
			jsonObject.put("userController", "advlinks");
			jsonObject.put("user", Tools.getValue("registerMobile"));
			jsonObject.put("password", Md5(sbf.toString()));
			jsonObject.put("smallUnitCode", Tools.getValue("smallCommunityCode"));
			jsonObject.put("houseNo", housno);

			
		} catch (Exception ex) {
			ex.printStackTrace();
			// On any exception the request goes out with a null body instead of a partly filled
			// one.
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Returns the first 16 hex characters of the 32-character MD5 digest, or null if MD5 is
	 * unavailable.
	 */
	protected String Md5(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Signed bytes are shifted into 0..255 and padded, so -1 prints "ff" and 10 prints
				// "0a".
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			String md5code = buf.toString();
			// 取前16位
			if (md5code.length() > 16) {
				return md5code.substring(0, md5code.length() - 16);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Response.Listener<JSONObject> include_auto_loginResponseListener(final int pos) {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				// Any non-empty reply counts as success; its fields are not read, because the link
				// comes from the ad list.
				if (jsonobject.length() > 0) {
					//获取广告url成功
					TranslateToAdvtisingActivity(list_adv.get(pos).get("link").toString());
					MobclickAgent.onEvent(context, "advertisement", list_adv.get(pos).get("link").toString());//友盟统计广告点击量
				} else {
					showErrortoast();
				}
			}
		};
	}
	
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showErrortoast();
			}
		};
	}
	
	private void TranslateToAdvtisingActivity(String url){
		Intent intent = new Intent(context, HasClosePointWebViewActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	
	private void showErrortoast() {
		ToastUtils.showToast(context,
				"ImagePagerAdapter \u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
	}
	
}
