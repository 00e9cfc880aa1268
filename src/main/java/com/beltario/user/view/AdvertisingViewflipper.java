/*
 * Fills a flipping banner with one image per ad entry and turns a tap into an auto-login followed
 * by opening the ad's link. setData keeps the list and adds the images. A tap on an entry with a
 * link posts login parameters to the shop server, and the success listener then opens
 * HasClosePointWebViewActivity with that entry's link. The list in mlist is read again when the
 * click and the response fire, so its entries must keep their positions until then.
 */
package com.beltario.user.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdvertisingViewflipper extends CustomViewFlipper {

	private Context context;
	private List<Map<String, Object>> mlist;

	public AdvertisingViewflipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Each child shows for 4000 ms, four seconds, before the next one.
		setFlipInterval(4000);
	}

	public void setData(final List<Map<String, Object>> mlist,
			LayoutInflater mInflater) {
		this.mlist = mlist;
		for (int postition = 0; postition < mlist.size(); postition++) {
			// Entries with a blank titlePicPath get no view, so child positions can differ from
			// list positions; pos keeps the list index for the listener.
			if (mlist.get(postition).get("titlePicPath").toString().trim() != null
					&& !"".equals(mlist.get(postition).get("titlePicPath").toString().trim())){

				final int pos = postition;
				ImageView iv = new ImageView(context);
				PictureHelper.showPictureWithRectangular(iv, mlist.get(postition)
						.get("titlePicPath").toString());

				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mlist.get(pos).containsKey("link")) {
							// The literal text "null" counts as no link, the same as an empty one.
							if (mlist.get(pos).get("link").toString().trim()
									.length() != 0
									&& mlist.get(pos).get("link").toString() != null
									&& !"null".equals(mlist.get(pos).get("link")
											.toString())) {
								// 有链接时先自动登录，再跳转到广告页面
								include_auto_login(pos);

							}
						}
					}
				});


			addView(iv);
		   }
		}

		// Decided by the list size, not by how many images were added.
		if (mlist.size() < 2) {
			stopFlipping();
		}
	}

	/**
	 * 自动登录商城账号，成功后跳转至该广告的链接
	 */
	private void include_auto_login(final int pos) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/includes/include_auto_login.php").toString();
		// 10 second timeout and zero retries: one failed attempt goes straight to the error toast.
		Request<?> request = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getinclude_auto_loginparams(),include_auto_loginResponseListener(pos), errorListener());
		request.setRetryPolicy(new DefaultRetryPolicy(10000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleyRequestManager.addRequest(request, this);
	}

	/**
	 * 广告登陆账号的信息
	 */
	private JSONObject getinclude_auto_loginparams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			StringBuffer sbf = new StringBuffer();
			// The password is the shortened digest of the registered mobile number wrapped in a
			// fixed prefix and suffix.
			sbf.append("user").append(Tools.getValue("registerMobile"))
					.append("portal.example");
			String housno = Tools.getValue("roomCode");

			jsonObject.put("userController", "advlinks");
			jsonObject.put("user", Tools.getValue("registerMobile"));
			jsonObject.put("password", Md5(sbf.toString()));
			jsonObject.put("smallUnitCode",Tools.getValue("smallCommunityCode"));
			jsonObject.put("houseNo", housno);

		} catch (Exception e0) {
			e0.printStackTrace();
			// Any failure while building sends a null body instead of partial parameters.
			jsonObject = null;
		}
		return jsonObject;
	}

	protected String Md5(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();

			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Bytes are signed, so negatives are shifted into 0 to 255 and small values are
				// padded; -5 becomes 251, written fb, and 10 becomes 0a.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			// MD5 gives 16 bytes, which is 32 hex characters, and length minus 16 keeps the first
			// 16.
			String md5code = buf.toString();
			// 只取前16位
			if (md5code.length() > 16) {
				return md5code.substring(0, md5code.length() - 16);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 登陆广告账号是否成功并进行网页跳转
	 */
	private Response.Listener<JSONObject> include_auto_loginResponseListener(final int pos) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// Any non-empty JSON object counts as a successful login; its content is not read.
				if (jsonobject.length() > 0) {
					TranslateToAdvtisingActivity(mlist.get(pos).get("link")
							.toString());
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

	// 跳转至广告界面
	private void TranslateToAdvtisingActivity(String url) {
		Intent intent = new Intent(context, HasClosePointWebViewActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	private void showErrortoast() {
		ToastUtils
				.showToast(context, "AdvertisingViewflipper 网络不给力，请稍后再试！");
	}

}
