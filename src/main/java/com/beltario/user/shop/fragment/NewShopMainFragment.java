/*
 * Hosts the shop home screen: three radio tabs swap child fragments into the shop_pager frame, a
 * right-side drawer lists categories for the two shop tabs, and the search icon opens the search
 * screen that matches the checked tab. Tab indices 0, 1 and 2 map through list_class to the
 * fast-delivery, surrounding-shop and sale-shop fragments, and currentIndex records the one last
 * shown. Radio changes and horizontal flings both go through showFragment, which is the only
 * method that shows or adds a child page. Child fragments are created once by reflection, cached
 * by simple class name, then hidden and shown rather than replaced. onCreateView runs initViews,
 * which builds the class list, views and listeners that the later callbacks rely on.
 */
package com.beltario.user.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.fastdelivery.activity.FastDeliverySearchActivity;
import com.beltario.user.fastdelivery.fragment.FastDeliveryMainFragment;
import com.beltario.user.fastdelivery.fragment.FastDeliverySplashFragment;
import com.beltario.user.shop.activity.ShopSearchActivity;
import com.beltario.user.shop.adapter.ClassListAdapter;
import com.beltario.user.shop.data.ClassifyBean;
import com.beltario.user.shop.data.SaleClassifyBean;
import com.beltario.user.volley.VolleyRequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewShopMainFragment extends UserVolleyBaseFragment implements View.OnClickListener, View.OnTouchListener {
	private static final int ANIM_DURATION = 400;
	private List<Fragment> list_fragment;
	/**
	 * Order of entries defines the tab index used by showFragment, onResume, onClick and the fling
	 * handlers.
	 */
	private List<Class> list_class;
	private RadioGroup group;
	private RadioButton btn_suround, btn_sales, btn_fast_give;
	private ImageView img_search;
	private TextView topMenu;
	private ListView classListView;
	private ClassListAdapter adapter;
	DisplayMetrics dm;
	/**
	 * Row positions handed to ClassListAdapter as the selected category; every tab change resets
	 * both to 0.
	 */
	public int correctpos_left = 0, correctpos_right = 0;
	private MyFragmentPagerAdapter myadapter;
	private View view;
	private DrawerLayout mDrawerLayout = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 复用已创建的页面
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_new_vinshop, null);
		}
		// A cached view is still attached to the container from the previous onCreateView;
		// emptying that old parent lets the framework add the view again instead of failing
		// because it already has a parent. All children of that parent are removed, not only this
		// view.
		ViewGroup parent = (ViewGroup) view.getParent();

		if (parent != null) {
			parent.removeAllViewsInLayout();

		}

		// Runs even for a reused view, so the class list, listeners and the surround check are
		// rebuilt each time the view is created.
		initViews();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Passes this fragment to VolleyRequestManager.cancelAll on every pause.
		VolleyRequestManager.cancelAll(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The listener from initViews is attached by now, so a check that changes the selection
		// calls showFragment. On first resume currentIndex is 0 while surround was checked in
		// initViews, so checking btn_fast_give shows the fast-delivery page. Checking a button
		// that is already checked fires no change.
		switch (currentIndex) {
		case 0:
			btn_fast_give.setChecked(true);
			break;
		case 1:
			btn_suround.setChecked(true);
			break;

		case 2:
			btn_sales.setChecked(true);
			break;
		}
	}

	/**
	 * Returns null until initViews has run.
	 */
	public RadioButton getBtnSuround() {

		return btn_suround != null ? btn_suround : null;
	}

	public void addOtheFramgment() {
	}

	public void initViews() {
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		// Locking closed stops the user from swiping the drawer open; the openDrawer call in
		// onClick still opens it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		img_search = (ImageView) view.findViewById(R.id.img_search);
		img_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search target follows the checked radio button, not currentIndex.
				if (group.getCheckedRadioButtonId() == R.id.btn_fast_give) {// 如果选中便民采购
					Intent intent = new Intent(getActivity(),
							FastDeliverySearchActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							ShopSearchActivity.class);
					startActivity(intent);
				}
			}
		});
		list_fragment = new ArrayList<Fragment>();

		list_class = new ArrayList<Class>();
		// Index 0 here is also what onClick looks up when the title is tapped on the first tab.
		list_class.add(FastDeliveryMainFragment.class);
		list_class.add(SuroundShopFragment.class);
		list_class.add(SaleShopFragment.class);

		dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		topMenu = (TextView) view.findViewById(R.id.tx_top_right);
		topMenu.setOnClickListener(this);

		myadapter = new MyFragmentPagerAdapter(getChildFragmentManager(),
				list_fragment, list_class);
		group = (RadioGroup) view.findViewById(R.id.group);
		btn_suround = (RadioButton) view.findViewById(R.id.suround);
		btn_sales = (RadioButton) view.findViewById(R.id.sales);
		btn_fast_give = (RadioButton) view.findViewById(R.id.btn_fast_give);
		// Any listener left on a reused view is removed and the new one is attached afterwards,
		// so this check does not show any fragment.
		group.setOnCheckedChangeListener(null);
		btn_suround.setChecked(true);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case first closes an open drawer, because its category list belongs to the
				// tab being left, and then resets both selected positions.
				switch (checkedId) {
				case R.id.suround:
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
					}
					showFragment(1);
					correctpos_left = 0;
					correctpos_right = 0;
					break;
				case R.id.sales:
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
					}
					showFragment(2);
					correctpos_left = 0;
					correctpos_right = 0;
					break;
				case R.id.btn_fast_give:
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
					}
					showFragment(0);
					correctpos_left = 0;
					correctpos_right = 0;
					break;

				default:
					break;
				}

			}
		});

		shop_pager = (FrameLayout) view.findViewById(R.id.shop_pager);
		mGestureDetector = new GestureDetector(getActivity(),
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Example: a swipe from x=100 to x=20 gives xmove=-80; with
						// velocityX=-1500 and velocityY=300 both tests pass and the negative
						// velocity calls moveLeft, showing the next tab. A drift of 40 px, or a
						// mostly vertical fling, is not handled and returns false.
						int xmove = (int) (e2.getX() - e1.getX());
						boolean done = false;
						if (Math.abs(xmove) > MAJOR_MOVE
								&& Math.abs(velocityX) > Math.abs(velocityY)) {

							if (velocityX > 0) {
								// right move
								moveRight();
							} else {
								// left move
								moveLeft();
							}
							done = true;
						}

						return done;
					}
				});

	}

	/**
	 * Advances to the next index; on the last tab (index 2 of three entries) nothing happens.
	 */
	void moveLeft() {
		if (currentIndex + 1 < list_class.size()) {
			showFragment(currentIndex + 1);
		}
	}

	/**
	 * Steps back one index; on tab 0 nothing happens.
	 */
	void moveRight() {
		if (currentIndex - 1 >= 0) {
			showFragment(currentIndex - 1);
		}
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	GestureDetector mGestureDetector;
	/**
	 * Minimum horizontal fling distance, in pixels, before a swipe counts as a tab change.
	 */
	private static final int MAJOR_MOVE = 60;

	FrameLayout shop_pager;

	/**
	 * Hides every cached fragment, the target included; showFragment then shows the target in the
	 * same transaction, so only it stays visible.
	 */
	public void hideFragments(FragmentTransaction ft) {

		if (map_fragment != null) {
			for (String fragmentname : map_fragment.keySet()) {
				Fragment f = map_fragment.get(fragmentname);
				if (f != null) {
					ft.hide(f);
				}
			}
		}

	}

	/**
	 * Hides all cached pages, then shows the cached fragment for list_class[index] or creates and
	 * adds it, commits, and records index as currentIndex. index must be 0 to 2, or list_class.get
	 * throws.
	 */
	public void showFragment(int index) {
		if (map_fragment == null) {
			map_fragment = new HashMap<String, Fragment>();
		}
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		hideFragments(ft);

		Class cl = list_class.get(index);

		// Lookup key is the simple class name, the same key used when caching below and in
		// onClick.
		Fragment fragment = map_fragment.get(cl.getSimpleName());

		if (fragment != null) {
			ft.show(fragment);
		} else {
			try {

				// Needs an accessible no-arg constructor; if creation fails the stack trace is
				// printed, nothing is added, the hides are still committed and currentIndex still
				// moves to index, leaving the frame empty.
				fragment = (Fragment) cl.newInstance();
				map_fragment.put(cl.getSimpleName(), fragment);
				ft.add(R.id.shop_pager, fragment);

			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		ft.commit();

		currentIndex = index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tx_top_right:// 点击标题栏

			// On the first tab the title tap is handed to the cached fast-delivery fragment's
			// category action instead of toggling the drawer.
			if (currentIndex == 0) {
				Class cl = list_class.get(0);
				Fragment f = map_fragment.get(cl.getSimpleName());
				if (f instanceof FastDeliverySplashFragment) {
					((FastDeliverySplashFragment) f).showCait();
				} else if (f instanceof FastDeliveryMainFragment) {
					((FastDeliveryMainFragment) f).showCat();
				}
				break;
			}

			// 如果抽屉打开，则关闭抽屉
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				// 反之，则打开抽屉
				mDrawerLayout.openDrawer(Gravity.RIGHT);
				// The list is refilled on every open, so it always reflects the tab shown at that
				// moment.
				classListView = (ListView) view.findViewById(R.id.list_menu);
				TextView tx_message = (TextView) view
						.findViewById(R.id.tx_nodata_message);
				classListView.setVisibility(View.VISIBLE);
				tx_message.setVisibility(View.GONE);
				// Tab 1 takes names from ClassifyBean, tab 2 from SaleClassifyBean; a null or
				// empty list leaves the drawer open showing the no-data message and returns.
				if (currentIndex == 1) {
					if (ClassifyBean.getInstance().getList_name() == null
							|| ClassifyBean.getInstance().getList_name().size() < 1) {
						classListView.setVisibility(View.GONE);
						tx_message.setVisibility(View.VISIBLE);
						return;
					}
					adapter = new ClassListAdapter(getActivity(),
							ClassifyBean.getInstance().getList_name(),
							correctpos_left);
					classListView.setAdapter(adapter);
					classListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int position, long arg3) {
									if (currentIndex == 0) {
										correctpos_left = position;
									} else {
										correctpos_right = position;
									}
									// The id is taken at the same position in getList_id, so the
									// id list must match the name list position for position.
									String id = (String) ClassifyBean.getInstance()
											.getList_id().get(position);
									SuroundShopFragment.getInstant()
											.refrashData(id);
									if (mDrawerLayout
											.isDrawerOpen(Gravity.RIGHT)) {
										mDrawerLayout
												.closeDrawer(Gravity.RIGHT);
									}
								}
							});
				} else if (currentIndex == 2) {
					if (SaleClassifyBean.getInstance().getList_name() == null
							|| SaleClassifyBean.getInstance().getList_name()
									.size() < 1) {
						classListView.setVisibility(View.GONE);
						tx_message.setVisibility(View.VISIBLE);
						return;
					}
					adapter = new ClassListAdapter(getActivity(),
							SaleClassifyBean.getInstance().getList_name(),
							correctpos_right);
					classListView.setAdapter(adapter);
					classListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int position, long arg3) {
									if (currentIndex == 0) {
										correctpos_left = position;
									} else {
										correctpos_right = position;
									}
									// Same position-for-position pairing as above, here against
									// the sale categories.
									String id = (String) SaleClassifyBean.getInstance()
											.getList_id().get(position);
									SaleShopFragment.getInstant()
											.refrashData(id);
									if (mDrawerLayout
											.isDrawerOpen(Gravity.RIGHT)) {
										mDrawerLayout
												.closeDrawer(Gravity.RIGHT);
									}
								}
							});
				}

			}

			break;

		default:
			break;
		}
	}

	// ViewPager的适配器
	public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Cache keyed by simple class name; the list_fragment argument passed to the constructor
		 * is not kept, a fresh map is used instead.
		 */
		private Map<String, Fragment> list_fragment;
		private List<Class> list_class;
		private FragmentManager fm;

		public MyFragmentPagerAdapter(FragmentManager fm,
				List<Fragment> list_fragment, List<Class> list_class) {
			super(fm);
			this.list_fragment = new HashMap<String, Fragment>();
			this.list_class = list_class;
			this.fm = fm;
		}

		@Override
		public int getCount() {
			// Zero pages when no class list was given.
			return list_class == null ? 0 : list_class.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Creates the page on first request and reuses it afterwards, same scheme as
			// showFragment.
			Class cl = list_class.get(position);
			Fragment f = list_fragment.get(cl.getSimpleName());
			if (f == null) {

				try {
					f = (Fragment) cl.newInstance();
					list_fragment.put(cl.getSimpleName(), f);
				} catch (java.lang.InstantiationException e) {
					// On failure getItem returns null for this position.
					f = null;
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					f = null;
					e.printStackTrace();
				}
			}

			return f;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's result, so a touch is reported as consumed only when the detector
		// handles it.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Ranges 0 to 2 in list_class order and is written only by showFragment.
	 */
	public int currentIndex = 0;

	/**
	 * Null until the first showFragment call creates it.
	 */
	private Map<String, Fragment> map_fragment;
}
