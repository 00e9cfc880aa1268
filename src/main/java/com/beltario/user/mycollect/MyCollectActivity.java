/*
 * Hosts two tabs in a ViewPager, collected goods at index 0 and collected shops at index 1, kept
 * in step with a pair of radio buttons. The top-right button toggles between "编辑" and "完成" and
 * passes the edit state only to the fragment on the current page. Each fragment reports through
 * IsShowButton whether its tab has data; isShowArr keeps one flag per tab, and the flag of the
 * current page decides whether the button shows. Changing page resets both fragments to non-edit
 * mode.
 */
package com.beltario.user.mycollect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	private ImageView img_back;
	private RadioButton btn_suround;
	private RadioButton btn_sales;
	private RadioGroup group;

	private TextView imgTopRight;

	private List<Fragment> list_fragment;

	private ViewPager shop_pager;

	private MyFragmentPagerAdapter myadapter;

	/**
	 * True while not in edit mode; the next top-right tap enters edit mode.
	 */
	private boolean isChecked = true;

	CollectCommodityFragment collectCommodityFragment;
	CollectShopFragment collectShopFragment;
	private final int ISCHECK = 5;
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points to this activity, so a
	 * newer instance is not cleared.
	 */
	private static MyCollectActivity mya;
	/**
	 * One "1"/"0" flag per page index; a slot stays null until its fragment reports, and null
	 * counts as hidden.
	 */
	private String[] isShowArr;
	/**
	 * Index of the visible page, updated in onPageSelected and read by IsShowButton and onClick.
	 */
	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mya = this;
		setContentView(R.layout.activity_my_collect);
		initView();
	}

	@Override
	protected void onDestroy() {
		if (mya == this) {
			mya = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns the activity recorded in onCreate, or a newly constructed one when none is recorded.
	 */
	public static MyCollectActivity getInstance() {
		if (mya == null) {
			mya = new MyCollectActivity();
		}

		return mya;
	}

	private void initView() {
		isShowArr = new String[2];
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		imgTopRight = (TextView) findViewById(R.id.img_top_right);
		imgTopRight.setOnClickListener(this);
		imgTopRight.setText("编辑");
		//把右上角数据传过去，控制其可见性
		CollectCommodityFragment.getInstance().SendTopRight(imgTopRight);
		CollectShopFragment.getInstance().SendTopRight(imgTopRight);
		group = (RadioGroup) findViewById(R.id.group);
		
		list_fragment = new ArrayList<Fragment>();
		collectCommodityFragment = new CollectCommodityFragment();
		collectShopFragment = new CollectShopFragment();
		list_fragment.add(collectCommodityFragment);
		list_fragment.add(collectShopFragment);
		shop_pager = (ViewPager) findViewById(R.id.shop_pager);
		// The pager's own state is not saved with the activity's instance state.
		shop_pager.setSaveEnabled(false);
		myadapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				list_fragment);
		shop_pager.setAdapter(myadapter);
		shop_pager.setCurrentItem(0);

		btn_suround = (RadioButton) findViewById(R.id.suround);
		btn_sales = (RadioButton) findViewById(R.id.sales);
		btn_suround.setChecked(true);
		shop_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				pageIndex = arg0;
				switch (arg0) {
				case 0:
					btn_suround.setChecked(true);
					if("1".equals(isShowArr[0])){
						imgTopRight.setVisibility(View.VISIBLE);
					}else{
						imgTopRight.setVisibility(View.GONE);
					}
					collectCommodityFragment.showOrDismissCheckBox(true);
					collectShopFragment.showOrDismissCheckBox(true);
					imgTopRight.setText("编辑");
					isChecked = true;
					break;
				case 1:
					btn_sales.setChecked(true);
					if("1".equals(isShowArr[1])){
						imgTopRight.setVisibility(View.VISIBLE);
					}else{
						imgTopRight.setVisibility(View.GONE);
					}
					collectCommodityFragment.showOrDismissCheckBox(true);
					collectShopFragment.showOrDismissCheckBox(true);
					imgTopRight.setText("编辑");
					isChecked = true;
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.suround:
					shop_pager.setCurrentItem(0);
					break;
				case R.id.sales:
					shop_pager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checks the radio button for the current page when the activity comes back.
		if (shop_pager != null) {
			switch (shop_pager.getCurrentItem()) {
			case 0:
				btn_suround.setChecked(true);
				break;
			case 1:
				btn_sales.setChecked(true);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Records the flag for tab pos, then sets visibility from the current page's flag.
	 */
	public void IsShowButton(String isShow,int pos) {
		// Example: with page 0 visible, IsShowButton("1", 1) stores the flag but leaves the button
		// as isShowArr[0] decides; it shows once page 1 is selected.
		isShowArr[pos] = isShow;
		if("1".equals(isShowArr[pageIndex])){
			imgTopRight.setVisibility(View.VISIBLE);
		}else{
			imgTopRight.setVisibility(View.GONE);
		}
	}
	public ViewPager getViewpager() {
		if (shop_pager != null) {
			return shop_pager;
		} else {
			return null;
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_top_right:
			// Switches the label and flag together, then passes false (edit) or true (done) to the
			// fragment on the current page only.
			if (isChecked) {
				isChecked = false;
				imgTopRight.setText("完成");
				if (pageIndex == 0) {
					collectCommodityFragment.showOrDismissCheckBox(isChecked);
				} else {
					collectShopFragment.showOrDismissCheckBox(isChecked);
				}
			} else {
				isChecked = true;
				imgTopRight.setText("编辑");
				if (pageIndex == 0) {
					collectCommodityFragment.showOrDismissCheckBox(isChecked);
				} else {
					collectShopFragment.showOrDismissCheckBox(isChecked);
				}
			}
			break;
		}
	}

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list_fragment;

		public MyFragmentPagerAdapter(FragmentManager fm,
				List<Fragment> list_fragment) {
			super(fm);
			this.list_fragment = list_fragment;
		}

		@Override
		public int getCount() {
			return list_fragment == null ? 0 : list_fragment.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return list_fragment.get(arg0);
		}

		/**
		 * FragmentPagerAdapter can return a fragment that already exists in the FragmentManager
		 * instead of calling getItem, so the fields are pointed at whichever fragment is actually
		 * shown.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (fragment instanceof CollectCommodityFragment) {
				collectCommodityFragment = (CollectCommodityFragment) fragment;
			} else if (fragment instanceof CollectShopFragment) {
				collectShopFragment = (CollectShopFragment) fragment;
			}
			return fragment;
		}
	}
}
