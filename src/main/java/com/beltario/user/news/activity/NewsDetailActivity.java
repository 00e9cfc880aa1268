/*
 * Shows one news article: a WebView loads the HTML path passed in the intent, and a separate
 * request fetches the article's pictures. onCreate starts both, and the response listener passes
 * the JSON to refreshUI. refreshUI adds one indicator dot per picture, builds the picture views
 * and attaches MyAdapter to the pager. MyAdapter reports an effectively endless count and maps
 * each position onto mImageViews by modulo, and onPageSelected keeps the matching dot highlighted.
 * Callers supply NEWS_ID and HTML_FILE_PATH as intent extras.
 */
package com.beltario.user.news.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyRequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情界面
 */
public class NewsDetailActivity extends UserVolleyBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Intent extra keys read in onCreate and getNewsDetailParams.
	 */
	public final static String NEWS_ID = "news_Id";//新闻id
	public final static String HTML_FILE_PATH = "html_File_Path";//html文件的路径地址
	private WebView mWebView;
	private ImageView img_back;
	private ViewPager viewPager;
	private FrameLayout imageGroup;
	private int[] imgIdArray;
	private ImageView[] mImageViews;//详情图片
	/**
	 * One indicator dot per picture, filled in by refreshUI.
	 */
	private ImageView[] tips;
	private ViewGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		imageGroup = (FrameLayout) findViewById(R.id.image_Group);
		img_back = (ImageView) findViewById(R.id.iv_back);
		img_back.setOnClickListener(this);
		WebView news_webview = (WebView) findViewById(R.id.news_webview);
		WebSettings webSettings = news_webview.getSettings();
		// Cache mode LOAD_NO_CACHE makes the page load from its source each time.
		news_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
		webSettings.setJavaScriptEnabled(true);//支持JavaScript调用
		news_webview.getSettings().setBlockNetworkImage(false); //不屏蔽网络图片
		news_webview.loadUrl(getIntent().getStringExtra(HTML_FILE_PATH));
		getNewsDetail();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Maps the endless pager position onto a dot; for example, with 3 pictures, position 301
		// highlights dot 1.
		setImageBackground(position % tips.length);
	}

	/**
	 * 设置导航栏选中设置
	 * 
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		// Exactly one dot gets the focused drawable, and all others get the unfocused one.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			exitActivity();
			break;
		}
	}
	
	/**
	 * 获取新闻图片集合
	 */
	public void getNewsDetail() {
		// Requests queued under this activity are cancelled before the image request is sent.
		VolleyRequestManager.cancelAll(this);
		final StringBuffer sbf = new StringBuffer();
		UrlConstants constants = new UrlConstants();
		sbf.append(constants.getPropertyPrefixAndPortUrl());
		sbf.append("/ivchatpysm/newsPhone/newsImages.action");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getNewsDetailParams(), getNewsDetailListener(),errorListener()));
	}

	/**
	 * 获取新闻图片集合参数
	 * @return
	 */
	public JSONObject getNewsDetailParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// The news id sent to the server comes from the NEWS_ID intent extra.
			jsonObject.put("id", getIntent().getStringExtra(NEWS_ID));
		} catch (Exception ex) {
			jsonObject = null;
			ex.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * 获取用户新闻图片集合监听响应
	 * 
	 */
	private Response.Listener<JSONObject> getNewsDetailListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					refreshUI(jsonObject);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}
	
	public void refreshUI(JSONObject jsonObject) {
		// An image list equal to "[]" is treated the same as a missing list, so the gallery stays
		// hidden.
		if (jsonObject.has("result") && "0".equals(jsonObject.optString("result")) && jsonObject.has("imageList") && !"[]".equals(jsonObject.optString("imageList"))) {
			imageGroup.setVisibility(View.VISIBLE);
			try {
				JSONArray array = new JSONArray(jsonObject.optString("imageList"));
				if(array.length() > 0) {
					// Each dot is a 10×10 view appended to group, and only the first starts as
					// focused.
					tips = new ImageView[array.length()];
					for (int i = 0; i < tips.length; i++) {
						ImageView imageView = new ImageView(this);
						imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
						tips[i] = imageView;
						if (i == 0) {
							tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
						} else {
							tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
						}
						group.addView(imageView);
					}
					// The pager holds three pages at once, each a view of its own, so one or two
					// pictures are repeated to give at least three views.
					mImageViews = new ImageView[array.length() == 1 ? 3 : array.length() == 2 ? 4 : array.length()];
					for (int i = 0; i < mImageViews.length; i++) {
						ImageView imageView = new ImageView(this);
						// Views reuse pictures cyclically; for example, 2 pictures give 4 views
						// showing pictures 0, 1, 0, 1.
						PictureHelper.showPictureWithRectangular(imageView,(String)array.getString(i % array.length()));
						mImageViews[i] = imageView;
					}
					viewPager.setAdapter(new MyAdapter());
					viewPager.setOnPageChangeListener(this);
					// Starting far from position 0 lets the user swipe backwards as well; for
					// example, 3 views start at item 300, which shows view 0.
					viewPager.setCurrentItem(mImageViews.length * 100);
				}else{
					imageGroup.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// If the image list fails to parse, the gallery is hidden.
				imageGroup.setVisibility(View.GONE);
			}
		}else{
			imageGroup.setVisibility(View.GONE);
		}
	}

	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// A count of Integer.MAX_VALUE makes the pager practically endless; real views are
			// chosen by position modulo mImageViews.length.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view itself, as returned by instantiateItem.
			return view == object;
		}

		/**
		 * Removes the same view that was added for this position, using the same modulo mapping.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
		}

		/**
		 * Adds the view for position modulo the view count and returns it as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
			return mImageViews[position % mImageViews.length];
		}
	}
}
