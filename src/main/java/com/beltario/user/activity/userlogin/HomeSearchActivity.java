/*
 * Runs a search screen that swaps three search-result fragments (shop, goods, activity) inside one
 * container, driven by a type picker popup and a keyword field. Tapping the type row opens a
 * dropdown whose three entries route through onClick to showFragment. showFragment records the
 * chosen view id in curSearchType, relabels the type text, and shows or lazily adds the matching
 * fragment while hiding the rest. The keyboard's search action sends the typed text to
 * keywordSearch, which forwards it to whichever fragment curSearchType names. The shop fragment is
 * shown first, once the container has been laid out.
 */
package com.beltario.user.activity.userlogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.beltario.user.R;
import com.beltario.user.activity.userlogin.fragment.SearchActivityFragment;
import com.beltario.user.activity.userlogin.fragment.SearchGoodsFragment;
import com.beltario.user.activity.userlogin.fragment.SearchShopFragment;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.ToastUtils;

public class HomeSearchActivity extends UserVolleyBaseActivity implements
		OnClickListener {
	LinearLayout ll_search_type, ll_search_area;
	TextView tv_search_type, tv_cancel;
	EditText et_search_content;
	PopupWindow standardPopWindow;

	/**
	 * Each fragment field stays null until showFragment either finds that fragment by its tag or
	 * creates and adds it.
	 */
	SearchActivityFragment activityFragment;
	SearchShopFragment shopFragment;
	SearchGoodsFragment goodsFragment;

	/**
	 * 当前Search类型 值(tv_search_shop,tv_search_activity,tv_search_goods)
	 */
	int curSearchType;

	/**
	 * Any message posted here shows the shop fragment, the same as the initial post in initView.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			showFragment(R.id.tv_search_shop, "店铺");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_search);
		initView();
		initData();
	}

	public void initView() {
		ll_search_type = (LinearLayout) findViewById(R.id.ll_search_type);
		tv_search_type = (TextView) findViewById(R.id.tv_search_type);
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);

		ll_search_type.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		et_search_content.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard closes on every editor action, before the empty-text check.
				AbViewUtil.colseVirtualKeyboard(HomeSearchActivity.this);

				if (AbStrUtil.isEmpty(v.getText().toString())) {
					ToastUtils.showToast(mContext, "搜索内容不能为空");
				} else {
					// Only the search action starts a search; other actions with non-empty text
					// just close the keyboard.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						keywordSearch(v.getText().toString());
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;

			}
		});

		ll_search_area = (LinearLayout) findViewById(R.id.ll_search_area);
		// Posting defers the first showFragment until after layout, so ll_search_area.getHeight()
		// returns the measured height rather than 0 when it is handed to the new fragment as
		// listViewHeight.
		ll_search_area.post(new Runnable() {

			@Override
			public void run() {

				showFragment(R.id.tv_search_shop, "店铺");
			}
		});
	}

	public void initData() {

	}

	public void keywordSearch(String keyword) {
		// curSearchType is 0 until the first showFragment runs, so an early search falls to
		// default and does nothing. Once one of the three ids is set, showFragment has also
		// assigned the matching fragment field.
		switch (curSearchType) {
		case R.id.tv_search_shop:
			shopFragment.keywordSearch(keyword);
			break;
		case R.id.tv_search_goods:
			goodsFragment.keywordSearch(keyword);
			break;
		case R.id.tv_search_activity:
			activityFragment.keywordSearch(keyword);
			break;
		default:
			break;
		}

	}

	/**
	 * @param resId
	 *            (tv_search_shop,tv_search_activity,tv_search_goods)
	 */
	public void showFragment(int resId, String searchType) {
		curSearchType = resId;
		// Choosing an entry in the popup closes the popup.
		if (standardPopWindow != null) {
			standardPopWindow.dismiss();
		}

		tv_search_type.setText(searchType);

		FragmentManager fm = getSupportFragmentManager();
		// After the activity is recreated, the manager restores the fragments, so look them up.
		if (shopFragment == null) {
			shopFragment = (SearchShopFragment) fm.findFragmentByTag("search_shop");
		}
		if (goodsFragment == null) {
			goodsFragment = (SearchGoodsFragment) fm.findFragmentByTag("search_goods");
		}
		if (activityFragment == null) {
			activityFragment = (SearchActivityFragment) fm.findFragmentByTag("search_activity");
		}
		FragmentTransaction ft = fm.beginTransaction();
		// Every existing fragment is hidden first, so only the chosen one is visible after commit.
		hideFragments(ft);
		switch (resId) {

		case R.id.tv_search_shop:
			if (shopFragment != null) {
				ft.show(shopFragment);
			} else {
				shopFragment = new SearchShopFragment();
				// The height is copied once, at creation; later size changes of the container are
				// not passed on.
				shopFragment.listViewHeight = ll_search_area.getHeight();
				// The tag lets the lookups above find this fragment again after recreation.
				ft.add(R.id.ll_search_area, shopFragment, "search_shop");
			}
			break;
		case R.id.tv_search_goods:
			if (goodsFragment != null) {
				ft.show(goodsFragment);
			} else {
				goodsFragment = new SearchGoodsFragment();
				goodsFragment.listViewHeight = ll_search_area.getHeight();
				ft.add(R.id.ll_search_area, goodsFragment, "search_goods");
			}
			break;
		case R.id.tv_search_activity:
			if (activityFragment != null) {
				ft.show(activityFragment);
			} else {
				activityFragment = new SearchActivityFragment();
				activityFragment.listViewHeight = ll_search_area.getHeight();
				ft.add(R.id.ll_search_area, activityFragment, "search_activity");
			}
			break;

		default:
			break;
		}

		// The transaction is applied asynchronously on the main thread, not inside this call.
		ft.commit();
	}

	public void hideFragments(FragmentTransaction ft) {
		if (activityFragment != null) {
			ft.hide(activityFragment);
		}
		if (shopFragment != null) {
			ft.hide(shopFragment);
		}
		if (goodsFragment != null) {
			ft.hide(goodsFragment);
		}
	}

	/**
	 * 显示属性选择
	 */
	private void initStandardPopWindow(View v) {
		// The popup is built once and reused; later calls only evaluate the width and the null
		// check.
		int width = AbViewUtil.getDeviceWH(this)[0];
		if (null == standardPopWindow) {

			View popview = LayoutInflater.from(HomeSearchActivity.this).inflate(
					R.layout.dialog_home_search, null);
			// Screen width and match-parent height let popview cover the area below the anchor, so
			// a tap outside the entries reaches popview's listener, which dismisses.
			standardPopWindow = new PopupWindow(popview, width,
					ViewGroup.LayoutParams.MATCH_PARENT);

			// A non-null background is what lets focus and outside touches dismiss a PopupWindow.
			standardPopWindow.setBackgroundDrawable(getResources().getDrawable(
					android.R.color.transparent));

			TextView tv_search_shop = (TextView) popview
					.findViewById(R.id.tv_search_shop);
			TextView tv_search_activity = (TextView) popview
					.findViewById(R.id.tv_search_activity);
			TextView tv_search_goods = (TextView) popview
					.findViewById(R.id.tv_search_goods);

			standardPopWindow.setFocusable(true);
			standardPopWindow.setOutsideTouchable(true);
			tv_search_shop.setOnClickListener(this);
			tv_search_activity.setOnClickListener(this);
			tv_search_goods.setOnClickListener(this);

			popview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					standardPopWindow.dismiss();
				}
			});
		}
	}

	/**
	 * 属性选择按钮按钮
	 * 
	 */
	public void showSwitchProperty(View view) {
		initStandardPopWindow(view);
		// Tapping the type row again while the popup shows closes it instead.
		if (!standardPopWindow.isShowing()) {
			// The negative offsets shift the popup 12dp left and 10dp up from the anchor's
			// lower-left corner, e.g. about -24px and -20px at density 2.
			int left = -AbViewUtil.dip2px(mContext, 12);
			int top = -AbViewUtil.dip2px(mContext, 10);

			standardPopWindow.showAsDropDown(view, left, top);
		} else {
			standardPopWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves the activity's views and the popup entries. Each entry passes its
		// own id, which is also the value keywordSearch switches on.
		switch (v.getId()) {
		case R.id.ll_search_type:
			showSwitchProperty(v);
			break;
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_search_shop:
			showFragment(v.getId(), "店铺");
			break;

		case R.id.tv_search_goods:
			showFragment(v.getId(), "商品");
			break;

		case R.id.tv_search_activity:
			showFragment(v.getId(), "活动");
			break;

		default:
			break;
		}

	}

}
