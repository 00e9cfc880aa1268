/*
 * Full-screen pager over the picture addresses passed in the intent's "urls" extra. Each page is a
 * new ImageView loading its address, and tapping any picture closes the activity through
 * exitActivity. The start page is the position of the "nowImage" extra within urls.
 */
package com.beltario.user.image;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.PictureHelper;

import java.util.Arrays;

/**
 * 查看网络图片: urls 为全部图片地址, nowImage 为先显示的一张, 点击图片关闭
 */
public class ShowNetWorkImageActivity extends UserVolleyBaseActivity {

	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urls = getIntent().getStringArrayExtra("urls");
		ViewPager viewPager = new ViewPager(this);
		setContentView(viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new view is made for each page and removed in destroyItem, so pages the pager
				// drops are loaded again when revisited.
				ImageView imageView = new ImageView(ShowNetWorkImageActivity.this);
				PictureHelper.showPictureWithRectangular(imageView, urls[position]);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitActivity();
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// indexOf gives -1 when nowImage is absent or not in urls, and max turns that into page 0;
		// for urls a, b, c and nowImage b the pager opens on page 1.
		viewPager.setCurrentItem(Math.max(0, Arrays.asList(urls).indexOf(getIntent().getStringExtra("nowImage"))));
	}
}
