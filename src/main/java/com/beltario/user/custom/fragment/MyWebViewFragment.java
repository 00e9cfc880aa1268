/*
 * Hosts a web page inside a fragment: it inflates a base layout, adds a full-size WebView to it,
 * sets up the clients and JavaScript, and loads the "url" argument. When that address is a shop
 * page without account parameters, the parameters are appended first. A CommualJsInterface,
 * exposed to the page as "nearby", shares the WebView, alert dialog and handler. Its token mark
 * triggers a reload on resume, and its note type is added to later note URLs. MainActivity drives
 * back navigation through canback and backcab, and onActivityResult passes picked images back to
 * the page.
 */
package com.beltario.user.custom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.beltario.user.R;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.application.VicinityApplication;
import com.beltario.user.base.BaseWebFragment;
import com.beltario.user.custom.fragment.js.communal.CommualJsInterface;
import com.beltario.user.function.web.NearbyWebChromeClient;
import com.beltario.user.function.web.NearbyWebViewClient;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class MyWebViewFragment extends BaseWebFragment implements MainActivity.back {
	/**
	 * Shared instance created lazily by getInstance; nothing shown here clears it.
	 */
	public static MyWebViewFragment mwf;

	public static MyWebViewFragment getInstance() {
		if (mwf == null) {
			mwf = new MyWebViewFragment();
		}
		return mwf;
	}

	/**
	 * Set from wv at the end of onActivityCreated, so it stays null until then.
	 */
	WebView mwv;

	public WebView getMwv() {
		return mwv;
	}

	public void setMwv(WebView mwv) {
		this.mwv = mwv;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setLayoutId(inflater, container);
		return root;
	}

	protected void setLayoutId(LayoutInflater inflater, ViewGroup container) {
		root = inflater.inflate(R.layout.fragment_base, container, false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// init and initWebView must run before any use of wv, because initWebView is what creates
		// it.
		super.onActivityCreated(savedInstanceState);
		init();
		initWebView();

		WebSettings webSettings = wv.getSettings();

		NearbyWebViewClient nearbyWebViewClient = new NearbyWebViewClient(this);
		nearbyWebViewClient
				.setVa((VicinityApplication) getActivity().getApplication());

		// The cache is disabled so every load fetches the page again.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.setWebViewClient(nearbyWebViewClient);
		wv.setWebChromeClient(new NearbyWebChromeClient(this, alertDialog));
		webSettings.setJavaScriptEnabled(true);

		wv.getSettings().setBlockNetworkImage(false);
		// getArguments() must carry a "url" string; without arguments or without that key, the
		// startsWith call below fails.
		String defualtUrl  = getArguments().getString("url");
		
		//定义社区服务特殊判断连接
		if(defualtUrl.startsWith("http://shop.vendor.example")
				&& !defualtUrl.contains("&u_user=")&&!defualtUrl.contains("?u_user=") 
				&&!defualtUrl.contains("&u_password=")
				&&!defualtUrl.contains("&smallUnitCode=")
				&&!defualtUrl.contains("&houseNo=")
				&&!defualtUrl.contains("&version=versionnew")
				&&!defualtUrl.contains("&edition=sdkalipay")){
			//获取用户密码
			if(defualtUrl.contains("?")) {
				String user = Tools.getValue("registerMobile");
				String pwd = Md5("user"+Tools.getValue("registerMobile")+"HASH_SALT_PLACEHOLDER");
				defualtUrl = defualtUrl + "&u_user="+user+"&u_password="+pwd+"&smallUnitCode="+Tools.getValue("smallCommunityCode")+"&houseNo="+Tools.getValue("roomCode")+"&version=versionnew&edition=sdkalipay" ;
			}else{				
				// A URL without "?" starts its query here, so u_user follows "?".
				String user = Tools.getValue("registerMobile");
				String pwd = Md5("user"+Tools.getValue("registerMobile")+"HASH_SALT_PLACEHOLDER");
				defualtUrl = defualtUrl+"?u_user="+user+"&u_password="+pwd+"&smallUnitCode="+Tools.getValue("smallCommunityCode")+"&houseNo="+Tools.getValue("roomCode")+"&version=versionnew&edition=sdkalipay";
			}
		}
		// 日志中隐藏密码参数
		Log.i("NearbyWebViewClient", "url:" + defualtUrl.replaceAll("u_password=[^&]*", "u_password=***"));
		wv.loadUrl(defualtUrl);
		// 设置wv的参数
		checkdeviceid();
		commualJsInterface = new CommualJsInterface(this, alertDialog, handler);
		commualJsInterface.wv = wv;
		wv.addJavascriptInterface(commualJsInterface, "nearby");
		setMwv(wv);
		Log.i("Morepage", "chc---------------phonedeviceid"+PhoneDeviceId);
	}

	// 算密码的
	private String Md5(String plainText) {
		// Returns the first 16 hex characters of the MD5 digest, or null if MD5 is unavailable.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Bytes are signed, so negative values get 256 added to map them to 0–255; e.g. -1
				// becomes 255, written as "ff".
				i = b[offset];
				if (i < 0)
					i += 256;
				// Values below 16 get a leading zero, so each byte always takes two characters.
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			String md5code = buf.toString();
			if (md5code.length() > 16) {

				// A 16-byte digest gives 32 characters; cutting off the last 16 keeps the first
				// half.
				return md5code.substring(0, md5code.length() - 16);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 初始化WebView
	 */
	protected void initWebView() {
		LinearLayout linearLayout = (LinearLayout) root
				.findViewById(R.id.home_framelayout_linearLayout);
		// The WebView is built in code rather than in the layout and fills the container's
		// LinearLayout.
		wv = new WebView(getActivity());
		wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.addView(wv);
	}

	@Override
	public void onResume() {
		// commualJsInterface is created in onActivityCreated, which runs before onResume, so it is
		// set here.
		if (commualJsInterface.getTokenMark()) {
			commualJsInterface.setTokenMark(false);
			wv.reload();
		}
		super.onResume();
	}

	@Override
	public boolean canback() {
		return wv.canGoBack();
	}

	@Override
	public void backcab() {
		if (wv.canGoBack())
			wv.goBack();
	}

	public void selectPersonalMode() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (1 == requestCode) {
			// Request 1 carries image-id and thumbnail-path lists that are joined with commas and
			// handed to the page's addpictures function.
			if (data != null && data.getExtras().getSerializable("imageId") != null) {
				List<String> cache = (List<String>) data.getExtras()
						.getSerializable("samllPath");
				List<String> imageId = (List<String>) data.getExtras()
						.getSerializable("imageId");
				String ids = "";
				String paths = "";
				try {
					// The loop runs over the path list but also indexes the id list, so the id
					// list must be at least as long.
					for (int i = 0; i < cache.size(); i++) {
						// A single image keeps its trailing comma ("a," and "p1,"); with two
						// images the result is "a,b" and "p1,p2".
						if (i == 0) {
							ids = URLEncoder.encode(imageId.get(i), "UTF-8")
									+ ",";
							paths = cache.get(i) + ",";
							continue;
						} else if (i == cache.size() - 1) {
							ids = ids + URLEncoder.encode(imageId.get(i), "UTF-8");
							paths = paths + cache.get(i);
						} else {
							ids = ids + URLEncoder.encode(imageId.get(i), "UTF-8")
									+ ",";
							paths = paths + cache.get(i) + ",";
						}
					}
					// 转义路径，避免破坏JS字符串
					paths = paths.replace("\\", "\\\\").replace("'", "\\'");
					// Only the paths are escaped for the quoted JS string; the ids are
					// URL-encoded.
					wv.loadUrl("javascript:addpictures('" + ids + "','" + paths
							+ "')");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else if (requestCode == 0) {
			// Request 0 opens the note-adding page for one uploaded image, with the session and
			// account values added as query parameters.
			if (data != null && data.getStringExtra("imageId") != null) {
				String imageId = data.getStringExtra("imageId");
				String url = UrlConstants.getBcpServerUrl()+":"+UrlConstants.getBcpServerPort()+"/ivchatpysm/note!toAdd.action"
						+ "?imageId=" + imageId
						+ "&token=" + gettokent()
						+ "&PhoneDeviceId=" + getseriNo()
						+ "&userType=" + getut()
						+ "&smallCommitityCode=" + smallcommunitycode()
						+ "&mobilePhone=" + registermobile()
						+ "&userId=" + getUserId();
				// The label type is added only after the JS interface has set a note type.
				if (commualJsInterface.notetype != null) {
					url = url + "&forumNote.labelType="
							+ commualJsInterface.notetype;
				}
				Log.i("test", imageId + ":imageId");
				// 日志中隐藏token参数
				Log.i("test", "url=" + url.replaceAll("token=[^&]*", "token=***"));
				wv.loadUrl(url);
			}
		}
	}

}
