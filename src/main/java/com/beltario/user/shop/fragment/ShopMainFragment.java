/*
 * Runs the shop screen: a three-page ViewPager (fast delivery at index 0, surrounding shops at 1,
 * sales at 2) kept in step with a RadioGroup, plus a right-hand drawer that lists categories.
 * onCreateView inflates the layout once, keeps it, and calls initViews every time to rebuild the
 * pages, adapter and listeners. Checking a radio button moves the pager. Selecting a page checks
 * its button, which runs the same listener and resets both saved category positions. The top-right
 * text either asks the page-0 fragment to show its categories or toggles the drawer. The drawer is
 * filled from the ClassifyBean or SaleClassifyBean singleton, and tapping a row reloads the
 * matching page fragment.
 */
package com.beltario.user.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.List;

/**
 * (商城fragment)
 */
public class ShopMainFragment extends UserVolleyBaseFragment implements View.OnClickListener {

	/**
	 * Inflated view kept across onCreateView calls, so the layout and its children are built only
	 * once per fragment instance.
	 */
	private View view;
	private TextView topMenu;
	private ViewPager shop_pager;
	private RadioGroup group;
	private RadioButton btn_suround;
	private RadioButton btn_sales;
	private RadioButton btn_fast_give;
	private List<Fragment> list_fragment;
	private MyFragmentPagerAdapter myadapter;
	private ListView classListView;
	private ClassListAdapter adapter;
	DisplayMetrics dm;
	/**
	 * Category positions passed to ClassListAdapter when the drawer is filled: correctpos_left for
	 * page 1 and correctpos_right for page 2. Both are set back to 0 whenever a radio button is
	 * checked.
	 */
	public int correctpos_left = 0;
	public int correctpos_right = 0;

	private DrawerLayout mDrawerLayout = null;
	private ImageView img_search; //放大镜 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_vinshop, null);
		}
		// The reused view may still be attached to the container from an earlier onCreateView.
		// Detaching it from that parent lets it be returned again without Android rejecting a
		// child that already has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		// Runs on every onCreateView, even when the view is reused, so the fragment list, pager
		// adapter and all listeners are created again each time.
		initViews();
		return view;

	}

	public ViewPager getViewpager() {
		// Both branches return shop_pager, so this is null until initViews has run.
		return shop_pager == null ? null : shop_pager;

	}

	@Override
	public void onPause() {
		super.onPause();
		VolleyRequestManager.cancelAll(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checks the button for the page being shown, using the same index-to-button mapping as
		// onPageSelected. Checking the button also runs the group listener, which closes the
		// drawer and resets both saved positions.
		if (shop_pager != null) {
			switch (shop_pager.getCurrentItem()) {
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
	}

	public RadioButton getBtnSuround() {
		return btn_suround == null ? null : btn_suround;
	}

	/**
	 * Called from the surround and sales cases of the group listener. Its body is empty, so those
	 * calls have no effect.
	 */
	public void addOtheFramgment() {
	}

	public void initViews() {
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		// Locked closed so the user cannot swipe the drawer open; it is opened only by the
		// top-right click in onClick.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		img_search = (ImageView) view.findViewById(R.id.img_search);

		img_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// group is assigned later in initViews, but a click can only arrive after
				// initViews returns, so it is set by then. The fast-delivery tab gets its own
				// search screen, and both other tabs share ShopSearchActivity.
				if (group.getCheckedRadioButtonId() == R.id.btn_fast_give) {
					Intent intent  = new Intent(getActivity(),FastDeliverySearchActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), ShopSearchActivity.class);
					startActivity(intent);
				}
			}
		});

		// The order of additions fixes the page indices 0, 1 and 2 used by every switch,
		// setCurrentItem call and getCurrentItem check in this class.
		list_fragment = new ArrayList<Fragment>();
		list_fragment.add(FastDeliveryMainFragment.getInstant());
		list_fragment.add(SuroundShopFragment.getInstant());
		list_fragment.add(SaleShopFragment.getInstant());

		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		topMenu = (TextView) view.findViewById(R.id.tx_top_right);
		topMenu.setOnClickListener(this);
		shop_pager = (ViewPager) view.findViewById(R.id.shop_pager);
		// Stops the pager from saving and restoring its own state, so a restored page index cannot
		// override the setCurrentItem(0) below.
		shop_pager.setSaveEnabled(false);
		// The child fragment manager is used because the pages are nested inside this fragment.
		myadapter = new MyFragmentPagerAdapter(getChildFragmentManager(), list_fragment);
		shop_pager.setAdapter(myadapter);
		shop_pager.setCurrentItem(0);
		group = (RadioGroup) view.findViewById(R.id.group);
		btn_suround = (RadioButton) view.findViewById(R.id.suround);
		btn_sales = (RadioButton) view.findViewById(R.id.sales);
		btn_fast_give = (RadioButton) view.findViewById(R.id.btn_fast_give);
		// This button is checked before the listener is attached, so the pager stays on page 0.
		// onResume then checks the fast-delivery button to match.
		btn_suround.setChecked(true);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every case closes an open drawer, moves the pager and clears both positions. For
				// example, tapping sales shows page 2 and sets correctpos_left and
				// correctpos_right to 0.
				switch (checkedId) {
				case R.id.suround:
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
					}
					addOtheFramgment();
					shop_pager.setCurrentItem(1);
					correctpos_left = 0;
					correctpos_right = 0;
					break;
				case R.id.sales:
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
					}
					addOtheFramgment();
					shop_pager.setCurrentItem(2);
					correctpos_left = 0;
					correctpos_right = 0;
					break;
				case R.id.btn_fast_give: {
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
					}
					shop_pager.setCurrentItem(0);
					correctpos_left = 0;
					correctpos_right = 0;
					break;
				}
				}
			}
		});
		shop_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Checking a button triggers onCheckedChanged, which calls setCurrentItem with the
				// page already shown. As a result, a swipe also clears the saved positions.
				switch (index) {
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

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int index) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tx_top_right:
			// Page 0 does not use the drawer. The call goes to the fragment at index 0, chosen by
			// its runtime type.
			if (shop_pager.getCurrentItem() == 0) {
				Fragment f = list_fragment.get(0);
				if (f instanceof FastDeliverySplashFragment) {
					((FastDeliverySplashFragment) f).showCait();
				} else if (f instanceof FastDeliveryMainFragment) {
					((FastDeliveryMainFragment) f).showCat();
				}

			} else {

				// Each time the drawer opens, its list and adapter are rebuilt from the singleton
				// for the current page. Closing it changes nothing else.
				if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					mDrawerLayout.closeDrawer(Gravity.RIGHT);
				} else {
					mDrawerLayout.openDrawer(Gravity.RIGHT);
					classListView = (ListView) view.findViewById(R.id.list_menu);
					TextView tx_message = (TextView) view.findViewById(R.id.tx_nodata_message);
					// Visibility is reset to the list first, because an earlier opening may have
					// left the empty-data message showing.
					classListView.setVisibility(View.VISIBLE);
					tx_message.setVisibility(View.GONE);
					if (shop_pager.getCurrentItem() == 1) {
						// A null or empty name list shows the no-data message instead of the list.
						if (ClassifyBean.getInstance().getList_name() == null
								|| ClassifyBean.getInstance().getList_name().size() < 1) {
							classListView.setVisibility(View.GONE);
							tx_message.setVisibility(View.VISIBLE);
						} else {

							adapter = new ClassListAdapter(getActivity(), ClassifyBean.getInstance()
									.getList_name(), correctpos_left);
							classListView.setAdapter(adapter);
							classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
									if (shop_pager.getCurrentItem() == 0) {
										// The tapped position goes to correctpos_left only when
										// the pager is on page 0; otherwise it goes to
										// correctpos_right.
										correctpos_left = position;
									} else {
										correctpos_right = position;
									}
									// getList_id is read at the same index as the tapped name, so
									// the id and name lists must stay aligned. The id is then
									// passed to the page fragment's refrashData.
									String classifyId = ClassifyBean.getInstance().getList_id().get(position);
									SuroundShopFragment.getInstant().refrashData(classifyId);
									if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
										mDrawerLayout.closeDrawer(Gravity.RIGHT);
									}
								}
							});
						}
					} else if (shop_pager.getCurrentItem() == 2) {
						if (SaleClassifyBean.getInstance().getList_name() == null
								|| SaleClassifyBean.getInstance().getList_name().size() < 1) {
							classListView.setVisibility(View.GONE);
							tx_message.setVisibility(View.VISIBLE);
						} else {
							adapter = new ClassListAdapter(getActivity(), SaleClassifyBean.getInstance()
									.getList_name(), correctpos_right);
							classListView.setAdapter(adapter);
							classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
									if (shop_pager.getCurrentItem() == 0) {
										correctpos_left = position;
									} else {
										correctpos_right = position;
									}
									String classifyId = SaleClassifyBean.getInstance().getList_id()
											.get(position);
									// Same flow as the page-1 list, but it uses the sale category
									// ids and reloads the sales page fragment.
									SaleShopFragment.getInstant().refrashData(classifyId);
									if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
										mDrawerLayout.closeDrawer(Gravity.RIGHT);
									}

								}
							});
						}

					}
				}
			}

			break;
		}
	}

	/**
	 * Serves the fragments already in the supplied list instead of creating new ones.
	 * FragmentPagerAdapter calls getItem only when the child fragment manager does not yet hold a
	 * fragment for that position.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> list_fragment;

		public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list_fragment) {
			super(fm);
			this.list_fragment = list_fragment;
		}

		@Override
		public int getCount() {
			// A null list reports zero pages.
			return list_fragment == null ? 0 : list_fragment.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int position) {
			return list_fragment.get(position);
		}

	}

}
