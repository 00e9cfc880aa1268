/*
 * Shows a two-page order screen in which a ViewPager holding the order-list and after-sale
 * fragments is kept in step with two radio-button tabs, and one dropdown popup offers status
 * filters for them. Tapping a tab that is already checked opens the popup with either the
 * order-status group or the refund-status group. Picking a filter stores a status code in
 * orderStatus, sends it to the matching fragment through getInstant() and closes the popup. Tab
 * labels end in a down triangle, switched to an up triangle while the popup is open and restored
 * by the dismiss listener. The counters surondSum and salesNum tell a first tap, which only
 * switches pages, from a repeat tap, which opens the popup.
 */
package com.beltario.user.order;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.order.fragment.AfterSaleFragment;
import com.beltario.user.order.fragment.TotalOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单   ViewPage滑动   RadioGroup点击 联合效果
 */
public class MyOrderActivity extends UserVolleyBaseActivity implements OnClickListener {
	/**
	 * group is the tab bar, and the other two groups live inside the popup layout and are shown
	 * one at a time depending on which tab opened it.
	 */
	private RadioGroup group, statusOrderRadioGp, statusRefundRadioGp;
	private RadioButton suroundBtn, salesBtn,
			totalOrderRadioBtn, obligationOrderRadioBtn, waitDeliveryOrderRadioBtn, waitReceiptsOrderRadioBtn, hadDownRadioBtn, hasCancelRadioBtn,
			saleTotalOrderRadioBtn, saleRefundRadioBtn, refunfSucessRadioBtn, refundCancelRadioBtn;
	private ImageView backImg;
	private View view1, view2;
	private LinearLayout searchLabelImg;
	private ViewPager shopViewPage;
	private List<Fragment> listFragment;
	private MyFragmentPagerAdapter myadapter;
	private PopupWindow pop;
	/**
	 * These tap counters open the popup only at 2 or more; both start at 1 because the first tab
	 * is checked before the group listener exists, so one tap on it reaches 2 and opens the popup
	 * at once.
	 */
	private int surondSum = 1, salesNum = 1;
	private String orderStatus = "all";//订单状态

	/**
	 * Base label texts for the two tabs, kept without a triangle so either arrow can be appended
	 * later.
	 */
	private String cache_message = "", cache_state = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initView();
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.img_back);
		backImg.setOnClickListener(this);
		searchLabelImg = (LinearLayout) findViewById(R.id.img_search_label);
		searchLabelImg.setOnClickListener(this);
		suroundBtn = (RadioButton) findViewById(R.id.suround);
		suroundBtn.setOnClickListener(this);
		salesBtn = (RadioButton) findViewById(R.id.sales);
		salesBtn.setOnClickListener(this);
		suroundBtn.setChecked(true);
		listFragment = new ArrayList<Fragment>();
		listFragment.add(TotalOrderFragment.getInstant());
		listFragment.add(AfterSaleFragment.getInstant());
		myadapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), listFragment);
		shopViewPage = (ViewPager) findViewById(R.id.shop_pager);
		shopViewPage.setAdapter(myadapter);
		shopViewPage.setCurrentItem(0);
		// Turning off state saving means the pager does not restore its last page when the
		// activity is recreated.
		shopViewPage.setSaveEnabled(false);
		shopViewPage.setCurrentItem(0);
		shopViewPage.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 0:

						suroundBtn.setChecked(true);

						// Swiping checks the tab, whose checked-change handler resets this counter
						// to 0, so this increment leaves it at 1 and the next tap on the tab opens
						// the popup.
						surondSum++;
						orderStatus = "all";

						break;
					case 1:
						salesBtn.setChecked(true);

						salesNum++;
						orderStatus = "all";

						break;
					default:
						break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		group = (RadioGroup) findViewById(R.id.group);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.suround:
						// A radio button runs this checked-change handler before its click
						// listener, so tapping an unchecked tab resets its counter to 0 and
						// onClick then raises it to 1, which does not open the popup.
						shopViewPage.setCurrentItem(0);
						surondSum = 0;
						break;
					case R.id.sales:
						shopViewPage.setCurrentItem(1);
						salesNum = 0;
						break;

					default:
						break;
				}
			}
		});

		// One popup view is inflated here and reused by both tabs; onClick only swaps which group
		// and divider are visible.
		View orderView = LayoutInflater.from(this).inflate(R.layout.search_choice, null);
		pop = new PopupWindow(orderView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// A background together with setOutsideTouchable and setFocusable lets a touch outside the
		// popup or the back key close it, which fires the dismiss listener below.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.update();
		pop.setOnDismissListener(new OnDismissListener() {//设置dialog消失的回调函数
			@Override
			public void onDismiss() {
				// Restores the down triangle on whichever tab owns the popup; the counter check
				// limits this to a popup opened by a repeat tap.
				if (salesBtn.isChecked() && salesNum >= 2) {
					salesBtn.setText(getInvertedTriangleMessage(cache_state));
				} else if (suroundBtn.isChecked() && surondSum >= 2) {
					suroundBtn.setText(getInvertedTriangleMessage(cache_message));
				}
			}
		});

		view1 = orderView.findViewById(R.id.view_1);
		view2 = orderView.findViewById(R.id.view_2);

		statusOrderRadioGp = (RadioGroup) orderView.findViewById(R.id.status_order);
		statusRefundRadioGp = (RadioGroup) orderView.findViewById(R.id.status_refund);

		totalOrderRadioBtn = (RadioButton) orderView.findViewById(R.id.total_order);//总订单
		totalOrderRadioBtn.setOnClickListener(this);

		obligationOrderRadioBtn = (RadioButton) orderView.findViewById(R.id.obligation_order);//待付款
		obligationOrderRadioBtn.setOnClickListener(this);

		waitDeliveryOrderRadioBtn = (RadioButton) orderView.findViewById(R.id.wait_delivery_order);//待发货
		waitDeliveryOrderRadioBtn.setOnClickListener(this);

		waitReceiptsOrderRadioBtn = (RadioButton) orderView.findViewById(R.id.wait_receipts_order);//待收货
		waitReceiptsOrderRadioBtn.setOnClickListener(this);

		hadDownRadioBtn = (RadioButton) orderView.findViewById(R.id.had_down);//已完成
		hadDownRadioBtn.setOnClickListener(this);

		hasCancelRadioBtn = (RadioButton) orderView.findViewById(R.id.has_cancel);//已取消
		hasCancelRadioBtn.setOnClickListener(this);

		saleTotalOrderRadioBtn = (RadioButton) orderView.findViewById(R.id.sale_total_order);//售后订单
		saleTotalOrderRadioBtn.setOnClickListener(this);

		saleRefundRadioBtn = (RadioButton) orderView.findViewById(R.id.sale_refund);//退款中订单
		saleRefundRadioBtn.setOnClickListener(this);

		refunfSucessRadioBtn = (RadioButton) orderView.findViewById(R.id.refund_sucess);//退款成功订单
		refunfSucessRadioBtn.setOnClickListener(this);

		refundCancelRadioBtn = (RadioButton) orderView.findViewById(R.id.refund_cancel);//退款驳回订单
		refundCancelRadioBtn.setOnClickListener(this);

		// Both labels are set from these strings here, so this must run after the buttons are
		// found and before any label is built.
		cache_message = getResources().getString(R.string.total_order);
		cache_state = getResources().getString(R.string.after_sale);

		suroundBtn.setText(getInvertedTriangleMessage(cache_message));
		salesBtn.setChecked(false);
		salesBtn.setText(getInvertedTriangleMessage(cache_state));
		suroundBtn.setGravity(Gravity.CENTER);
		salesBtn.setGravity(Gravity.CENTER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.suround://订单

				// With the counter at 2 or more, a tap on the checked tab toggles the popup: it
				// closes it if it is showing, otherwise flips this tab's arrow up, forces the
				// other tab's arrow down and opens the popup beneath the tapped button.
				surondSum++;

				if (suroundBtn.isChecked() && surondSum >= 2) {
					if (pop.isShowing()) {
						pop.dismiss();
					} else {
						suroundBtn.setText(getTriangleMessage(cache_message));
						salesBtn.setText(getInvertedTriangleMessage(cache_state));
						pop.showAsDropDown(v);

						// INVISIBLE keeps the hidden group's space in the layout, while the
						// dividers use GONE and take no space.
						statusOrderRadioGp.setVisibility(View.VISIBLE);
						statusRefundRadioGp.setVisibility(View.INVISIBLE);
						view1.setVisibility(View.VISIBLE);
						view2.setVisibility(View.GONE);
					}
				}
				break;

			case R.id.sales://售后

				salesNum++;

				if (salesBtn.isChecked() && salesNum >= 2) {
					if (pop.isShowing()) {
						pop.dismiss();
					} else {
						suroundBtn.setText(getInvertedTriangleMessage(cache_message));
						salesBtn.setText(getTriangleMessage(cache_state));
						pop.showAsDropDown(v);

						statusOrderRadioGp.setVisibility(View.INVISIBLE);
						statusRefundRadioGp.setVisibility(View.VISIBLE);
						view1.setVisibility(View.GONE);
						view2.setVisibility(View.VISIBLE);
					}
				}

				break;
			case R.id.img_search_label:
				Intent intent = new Intent(this, SearchOrderActivity.class);
				startActivity(intent);
				break;
			// The order-status cases share one pattern: store a code ("all", or "0" to "4"), check
			// the chosen button, send the code to the order-list fragment and close the popup,
			// which resets the tab arrow.
			case R.id.total_order:
				orderStatus = "all";
				totalOrderRadioBtn.setChecked(true);
				TotalOrderFragment.getInstant().receiveOrderCatAndStatus(orderStatus);
				pop.dismiss();
				break;
			case R.id.obligation_order:
				orderStatus = "1";
				obligationOrderRadioBtn.setChecked(true);
				TotalOrderFragment.getInstant().receiveOrderCatAndStatus(orderStatus);
				pop.dismiss();
				break;
			case R.id.wait_delivery_order:
				orderStatus = "2";
				waitDeliveryOrderRadioBtn.setChecked(true);
				TotalOrderFragment.getInstant().receiveOrderCatAndStatus(orderStatus);
				pop.dismiss();
				break;
			case R.id.wait_receipts_order:
				orderStatus = "3";
				waitReceiptsOrderRadioBtn.setChecked(true);
				TotalOrderFragment.getInstant().receiveOrderCatAndStatus(orderStatus);
				pop.dismiss();
				break;
			case R.id.had_down:
				orderStatus = "4";
				hadDownRadioBtn.setChecked(true);
				TotalOrderFragment.getInstant().receiveOrderCatAndStatus(orderStatus);
				pop.dismiss();
				break;
			case R.id.has_cancel:
				orderStatus = "0";
				hasCancelRadioBtn.setChecked(true);
				TotalOrderFragment.getInstant().receiveOrderCatAndStatus(orderStatus);
				pop.dismiss();
				break;
			// The after-sale cases follow the same pattern with text codes and send them to
			// AfterSaleFragment instead; both groups write to the same orderStatus field.
			case R.id.sale_total_order:
				orderStatus = "all";
				saleTotalOrderRadioBtn.setChecked(true);
				AfterSaleFragment.getInstant().receiveOrderCatAndStatus(orderStatus);
				pop.dismiss();
				break;
			case R.id.sale_refund:
				orderStatus = "refunding";
				saleRefundRadioBtn.setChecked(true);
				AfterSaleFragment.getInstant().receiveOrderCatAndStatus(orderStatus);
				pop.dismiss();
				break;
			case R.id.refund_sucess:
				orderStatus = "refund_success";
				refunfSucessRadioBtn.setChecked(true);
				AfterSaleFragment.getInstant().receiveOrderCatAndStatus(orderStatus);
				pop.dismiss();
				break;
			case R.id.refund_cancel:
				orderStatus = "refund_cancel";
				refundCancelRadioBtn.setChecked(true);
				AfterSaleFragment.getInstant().receiveOrderCatAndStatus(orderStatus);
				pop.dismiss();
				break;

			default:
				break;
		}
	}

	/**
	 * 倒三角
	 *
	 * @param str
	 */
	private String getInvertedTriangleMessage(String str) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(str);
		sbf.append("\u25BC");
		return sbf.toString();
	}

	/**
	 * 正三角
	 *
	 * @param str
	 */
	private String getTriangleMessage(String str) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(str);
		sbf.append("\u25B2");
		return sbf.toString();
	}

	//重写onActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1000 with RESULT_OK reloads the order list through the fragment's getInstant()
		// accessor.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			TotalOrderFragment.getInstant().RefreshUI();
		}
		// Result code 360 is passed on unchanged to this activity's own caller, and checking the
		// after-sale tab also moves the pager to page 1 through the group listener.
		switch (resultCode) {
			case 360:
				setResult(360);
				salesBtn.setChecked(true);
				break;
		}
	}

	/**
	 * FragmentPagerAdapter
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
	}

}
