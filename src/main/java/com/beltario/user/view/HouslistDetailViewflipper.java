/*
 * Shows a set of network images in a flipper, built either from maps carrying a "picturePath"
 * entry (setData) or from plain path strings (setData2). Tapping an image opens a full-screen
 * image viewer that holds every path and starts at the tapped one. Flipping runs only when there
 * are two or more images. A POST login to the shop server is also built here: on a non-empty reply
 * it opens the entry's "link" in a web view, and on an empty reply or a network error it shows a
 * toast.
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
import com.beltario.user.image.ShowNetWorkImageActivity;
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

public class HouslistDetailViewflipper extends CustomViewFlipper {

	private Context context;
	private List<Map<String, Object>> mlist;
	private List<String> mlist2;
	
	public HouslistDetailViewflipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		//设置自动时间
		setFlipInterval(4000);
	}
	
	/**
	 * Every map must hold a non-null "picturePath", or toString throws. Children are appended
	 * without clearing, so each call adds to the views already present.
	 */
	public void setData(List<Map<String, Object>> mlist ,LayoutInflater inflater){
		this.mlist = mlist;
		

		for(int postition = 0; postition < mlist.size(); postition++){
			// Copied into a final local so each click listener keeps its own index.
			final int pos = postition;
			
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			PictureHelper.showPictureWithSquare(iv, mlist.get(postition).get("picturePath").toString());
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context,ShowNetWorkImageActivity.class);
					// The full path array is built on every click so the viewer can page through
					// all images; "nowImage" tells it which one to show first.
					String[] strings = new String[mlist.size()];
					for(int i = 0, j = mlist.size(); i < j; i++){
						strings[i] = mlist.get(i).get("picturePath").toString();
					}
					it.putExtra("urls", strings);
					it.putExtra("nowImage", mlist.get(pos).get("picturePath").toString());
					context.startActivity(it);
				}
			});
			addView(iv);
		}
		
		// With zero or one image there is nothing to flip to, so auto start is turned off and
		// flipping is stopped; a size of 1 stays still, a size of 3 starts cycling.
		if(mlist.size() < 2){
			setAutoStart(false);
			stopFlipping();
		}else{
			setAutoStart(true);
			startFlipping();
		}
	}
	
	/**
	 * Works the same as setData, but the paths are passed directly as strings.
	 */
	public void setData2( List<String> mlist ,LayoutInflater inflater){
		this.mlist2 = mlist;
	

		for(int postition = 0; postition < mlist2.size(); postition++){
			
			final int pos = postition;
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			PictureHelper.showPictureWithSquare(iv, mlist2.get(postition).toString());
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent it = new Intent(context,ShowNetWorkImageActivity.class);
					// Reads the field mlist2 at click time, so it sees the list from the most
					// recent setData2 call.
					String[] strings = new String[mlist2.size()];
					for(int i = 0, j = mlist2.size(); i < j; i++){
						strings[i] = mlist2.get(i).toString();
					}
					it.putExtra("urls", strings);
					it.putExtra("nowImage", mlist2.get(pos).toString());
					context.startActivity(it);
				}
			});
			addView(iv);
		}
		
		if(mlist2.size() < 2){
			setAutoStart(false);
			stopFlipping();
		}else{
			setAutoStart(true);
			startFlipping();
		}
	}

	/**
	 * Joins host, port and the login script path, then posts the parameter object. It waits at
	 * most 10 seconds with no retry (0 retries) before the error listener fires. The position is
	 * passed to the response listener so that entry's link can be opened.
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
			// On any exception the request is sent with a null body instead of a partly filled
			// one.
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Hex-encodes the MD5 digest as two characters per byte and keeps the first 16 of the 32
	 * characters; returns null if MD5 is unavailable.
	 */
	protected String Md5(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so -1 becomes 255 and prints as "ff"; values under 16 get
				// a leading zero, so 10 prints as "0a".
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
				// A 32-character hex string minus 16 leaves characters 0 to 15.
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
				// Any non-empty JSON object counts as success; the reply's fields are not read.
				if (jsonobject.length() > 0) {
					//获取广告url成功
					TranslateToAdvtisingActivity(mlist.get(pos).get("link").toString());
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
				"HouslistDetailViewflipper\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
	}
	
}
