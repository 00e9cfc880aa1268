/*
 * Shows one text page for each entry of a string array in an auto-flipping ViewFlipper. It opens
 * the login screen either when the timer covering all pages runs out or when skip is tapped, and
 * both paths go through the same toLogin runnable.
 */
package com.beltario.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.beltario.user.R;
import com.beltario.user.activity.userlogin.UserLoginActivity;
import com.beltario.user.base.UserVolleyBaseActivity;

/**
 * 首次启动的引导页: 自动翻页, 最后一页之后去登录; 跳过则直接去登录
 */
public class ViewFlipperActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private static final int FLIP_INTERVAL = 2500;

	/**
	 * The isFinishing check makes a second run do nothing, so tapping skip and the delayed post
	 * firing later still open login only once.
	 */
	private Runnable toLogin = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				enterActivityWithFinish(new Intent(mContext, UserLoginActivity.class));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_flipper);
		ViewFlipper vf_guide = (ViewFlipper) findViewById(R.id.vf_guide);
		String[] pages = getResources().getStringArray(R.array.g13b_guide_pages);
		for (String text : pages) {
			TextView page = (TextView) getLayoutInflater().inflate(R.layout.item_tutorial_page, vf_guide, false);
			page.setText(text);
			vf_guide.addView(page);
		}
		vf_guide.setFlipInterval(FLIP_INTERVAL);
		vf_guide.startFlipping();
		// Login is posted after one flip interval per page; three pages give 3 × 2500 = 7500 ms.
		mHandler.postDelayed(toLogin, FLIP_INTERVAL * pages.length);
		findViewById(R.id.tv_skip).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		toLogin.run();
	}
}
