/*
 * Builds a swipeable tutorial. Each string in the tutorial string array becomes one inflated text
 * page. The list of pages goes to a GuidePageAdapter set on the ViewPager. The back arrow closes
 * the screen.
 */
package com.beltario.user.systemsetting.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.custom.fragment.adapter.GuidePageAdapter;

import java.util.ArrayList;

/**
 * 观看教程: 左右滑动的几页使用说明
 */
public class WatchTutorialActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_tutorial);
		findViewById(R.id.iv_back).setOnClickListener(this);
		ArrayList<View> pages = new ArrayList<View>();
		for (String text : getResources().getStringArray(R.array.g13a_tutorial_pages)) {
			// Inflated with no parent, so the root's layout attributes are not applied here. The
			// cast needs the item layout's root to be a TextView.
			TextView page = (TextView) getLayoutInflater().inflate(R.layout.item_tutorial_page, null);
			page.setText(text);
			pages.add(page);
		}
		((ViewPager) findViewById(R.id.vp_tutorial)).setAdapter(new GuidePageAdapter(pages));
	}

	@Override
	public void onClick(View v) {
		exitActivity();
	}
}
