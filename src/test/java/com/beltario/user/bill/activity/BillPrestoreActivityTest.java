/*
 * Tests choosing months to prestore on each fee row and paying through the confirm and success
 * screens. The paid months are then shown as prestored. It also tests the rule that chosen months
 * must follow on without a gap. open waits for three fee rows. year turns a row's pager to a year
 * page and returns its month grid, and tap clicks a month, counted from 1, in that grid.
 */
package com.beltario.user.bill.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Bills;

@RunWith(RobolectricTestRunner.class)
public class BillPrestoreActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
		// 页面只在开机 600 ms 之后才建立 (防止快速操作), 测试的时钟从 0 开始
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	private static BillPrestoreActivity open() throws Exception {
		final BillPrestoreActivity prestore = Robolectric.buildActivity(BillPrestoreActivity.class).setup().get();
		// Three children of ll_bill_parent, one per fee row, mark the load as done; later steps
		// reach rows by these indexes.
		TestBackend.waitFor(() -> ((ViewGroup) prestore.findViewById(R.id.ll_bill_parent)).getChildCount() == 3);
		return prestore;
	}

	/** The year page of a row's calendar (page 0 is this year). */
	private static GridView year(Activity activity, int row, int page) {
		View item = ((ViewGroup) activity.findViewById(R.id.ll_bill_parent)).getChildAt(row);
		ViewPager pager = (ViewPager) item.findViewById(R.id.bill_month_pager);
		// The page's view is then taken as the pager's child at the same index.
		pager.setCurrentItem(page);
		return (GridView) pager.getChildAt(page).findViewById(R.id.gridview);
	}

	private static void tap(GridView grid, int month) {
		// Months count from 1 and grid positions from 0, so month 12 is position 11. The child
		// view is passed so the click has a view to act on.
		grid.performItemClick(grid.getChildAt(month - 1), month - 1, month - 1);
	}

	@Test
	public void prestoresTheChosenMonthsAndThePaidMonthsShowAsPrestored() throws Exception {
		BillPrestoreActivity prestore = open();
		// 1栋1单元101 物业费, 本月为 2026 年 11 月: 预存 12 月和次年 1 月
		tap(year(prestore, 0, 0), 12);
		tap(year(prestore, 0, 1), 1);
		// The two chosen months of this fee add up to 300.00.
		assertEquals("￥300.00", text(prestore, R.id.tx_allprice));
		prestore.findViewById(R.id.btn_bill_confirm).performClick();
		TestBackend.waitFor(() -> shadowOf(prestore).peekNextStartedActivity() != null);
		// Confirming finishes the prestore page as well as starting the confirm screen.
		assertTrue(prestore.isFinishing());
		Intent toConfirm = shadowOf(prestore).getNextStartedActivity();
		assertEquals(BillConfirmPrestoreActivity.class.getName(), toConfirm.getComponent().getClassName());

		BillConfirmPrestoreActivity confirm = Robolectric.buildActivity(BillConfirmPrestoreActivity.class, toConfirm).setup().get();
		String orderNo = new JSONObject(toConfirm.getStringExtra("json")).getJSONObject("data").getString("orderNo");
		assertEquals("￥300.00", text(confirm, R.id.tx_totalprice));
		// The item text joins the room, the fee and the month range, separated by full-width
		// spaces.
		assertEquals("1栋1单元101　物业费 2026-12至2027-01　￥300.00",
				((TextView) ((ViewGroup) confirm.findViewById(R.id.ll_items)).getChildAt(0)).getText().toString());
		WXAPIFactory.setPaid(true);
		try {
			confirm.findViewById(R.id.btn_pay).performClick();
		} finally {
			WXAPIFactory.setPaid(false);
		}
		Intent toSuccess = shadowOf(confirm).getNextStartedActivity();
		BillPrestoreSuccessActivity success = Robolectric.buildActivity(BillPrestoreSuccessActivity.class, toSuccess).setup().get();
		assertEquals(orderNo, text(success, R.id.tx_orderid));
		assertEquals("2026-12至2027-01", text(success, R.id.tx_month));
		assertEquals("300.00元", text(success, R.id.tx_realprice));

		Bills.paid(TestBackend.start(), orderNo);
		BillPrestoreActivity after = open();
		// Child 11 of this year's grid is the twelfth month, and child 0 of next year's grid is
		// the first month: the two months just paid.
		assertEquals(View.VISIBLE, year(after, 0, 0).getChildAt(11).findViewById(R.id.frame_bill_yu).getVisibility());
		assertEquals(View.VISIBLE, year(after, 0, 1).getChildAt(0).findViewById(R.id.frame_bill_yu).getVisibility());
	}

	@Test
	public void monthsMustFollowOnFromTheLastCoveredMonth() throws Exception {
		BillPrestoreActivity prestore = open();
		// 2栋1单元302 物业费: 次年 2 月不能越过 1 月
		tap(year(prestore, 2, 0), 12);
		tap(year(prestore, 2, 1), 2);
		// The second month is refused with the stride toast, and the total stays at 120.00, the
		// price of the one month accepted.
		assertEquals(prestore.getString(R.string.str_property_bill_stride_across_month), ShadowToast.getTextOfLatestToast());
		assertEquals("￥120.00", text(prestore, R.id.tx_allprice));
		// 1栋1单元101 停车费 12 月已预存
		tap(year(prestore, 1, 0), 12);
		// A month that is already prestored on this row is refused with its own toast.
		assertEquals("已预存", ShadowToast.getTextOfLatestToast());
	}
}
