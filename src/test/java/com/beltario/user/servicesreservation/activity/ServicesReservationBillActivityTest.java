/*
 * Checks the service cart's per-person limit on both the service page and the cart screen, removal
 * of a cart line, and refusal of an order once the service's stock is zero. setUp signs in and
 * stores the shop user id and uid the services list would have set, since the detail and cart
 * screens are opened directly here. detail() opens a service's page and waits for its title, which
 * marks the page's data as loaded. count() reads a cart line's quantity field.
 */
package com.beltario.user.servicesreservation.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.common.vo.UidBean;
import com.beltario.user.propertyservices.PropertySteps;
import com.beltario.user.util.Tools;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ServicesReservationBillActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		// As the services list stores it
		Tools.putValue("shopUserId", "1001");
		UidBean.getInstant().setUid("1001");
	}

	/** A service's page, as a row of the services list opens it. */
	private static ServicesReservationDetailActivity detail(String productId) throws Exception {
		final ServicesReservationDetailActivity detail = Robolectric.buildActivity(ServicesReservationDetailActivity.class,
				new Intent().putExtra("productId", productId).putExtra("member_id", "M1")).setup().get();
		// An empty title means the product answer has not arrived yet.
		TestBackend.waitFor(() -> text(detail, R.id.tv_main_title).length() > 0);
		return detail;
	}

	private static String count(View line) {
		return ((EditText) line.findViewById(R.id.et_goodnum)).getText().toString();
	}

	@Test
	public void theCartKeepsToTheLimitPerPersonAndLinesCanBeRemoved() throws Exception {
		final ServicesReservationDetailActivity detail = detail("202");
		// The first add puts one of the service in the cart.
		detail.findViewById(R.id.btn_add_fast_order).performClick();
		TestBackend.waitFor(() -> "放入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.iv_count_add).performClick();
		// With one already in the cart, two more would make three, over the limit of two, so this
		// add is refused and the stored quantity stays 1.
		detail.findViewById(R.id.btn_add_fast_order).performClick();
		TestBackend.waitFor(() -> "该服务每人限购2个".equals(ShadowToast.getTextOfLatestToast()));
		JsonArray cart = backend.table("serviceCart");
		// The newest cart row is this add; the object is kept and read again after the cart screen
		// changes it, so the test relies on the table row being updated in place.
		JsonObject stored = cart.get(cart.size() - 1).getAsJsonObject();
		assertEquals("1", stored.get("quantity").getAsString());

		detail.findViewById(R.id.rl_shop_cart).performClick();
		final ServicesReservationBillActivity bill = Screens.next(detail, ServicesReservationBillActivity.class);
		// The cart's lines come after the pull header; line() looks the service up by its name.
		final ListView lines = ServicesReservationMainActivityTest.rows(bill.findViewById(R.id.pulltorefresh_fastdeliverybill));
		TestBackend.waitFor(() -> lines.getAdapter() != null);
		final View line = ServicesReservationMainActivityTest.line(lines, "油烟机清洗");
		line.findViewById(R.id.btn_add).performClick();
		TestBackend.waitFor(() -> "2".equals(count(line)));
		assertEquals("2", stored.get("quantity").getAsString());
		// The service's page showed the same message before
		ShadowToast.reset();
		line.findViewById(R.id.btn_add).performClick();
		TestBackend.waitFor(() -> "该服务每人限购2个".equals(ShadowToast.getTextOfLatestToast()));
		// The refused add leaves the count at the limit of 2.
		assertEquals("2", count(line));

		line.findViewById(R.id.img_delete).performClick();
		TestBackend.waitFor(() -> "删除商品成功".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting the line must remove its row from the backend cart table.
		assertFalse(cart.contains(stored));
	}

	@Test
	public void anOrderIsRefusedOnceTheServiceIsBookedOut() throws Exception {
		ServicesReservationDetailActivity detail = detail("203");
		detail.findViewById(R.id.btn_buy_now).performClick();
		ServicesReservationConfirmOrderActivity confirm = Screens.next(detail,
				ServicesReservationConfirmOrderActivity.class);
		confirm.findViewById(R.id.btn_confirm_submit).performClick();
		// This toast is checked without waiting, so the missing time is caught before any request
		// is sent.
		assertEquals("请输入预约时间", ShadowToast.getTextOfLatestToast());
		confirm.findViewById(R.id.tv_reservation_time).performClick();
		PropertySteps.takeTimeFromWheel();
		// The test relies on row 2 of the services table being the service opened here; zeroing
		// its stock after the time is chosen makes the submit fail on stock alone.
		JsonObject drain = backend.table("services").get(2).getAsJsonObject();
		drain.addProperty("stock", "0");
		confirm.findViewById(R.id.btn_confirm_submit).performClick();
		TestBackend.waitFor(() -> "下水道疏通库存不足".equals(ShadowToast.getTextOfLatestToast()));
		// A refused order keeps the confirm screen open.
		assertFalse(confirm.isFinishing());
	}
}
