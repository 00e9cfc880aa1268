/*
 * Opens a housekeeper's detail screen with the personId extra a list row would pass, checks her
 * profile, then follows on to her company's screen. The company screen lists housekeepers in the
 * same list form, so HouseKeepingActivityTest.names reads it. Booking is tried three times. The
 * first try has no time or address. The second runs after a conflicting booking has been put
 * straight into the backend's houseBookings table. The third runs after that booking is removed,
 * and then the screen finishes and the new row is checked.
 */
package com.beltario.user.housekeeeping.activity;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.propertyservices.PropertySteps;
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
public class HousekeepingDetailActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// Kept so the test can edit the houseBookings table directly.
		backend = TestBackend.start();
		TestBackend.signIn();
	}

	@Test
	public void showsAHousekeeperAndHerCompanyAndBooksHerOncePerTime() throws Exception {
		// As a row of the list opens it
		final HousekeepingDetailActivity detail = Robolectric.buildActivity(HousekeepingDetailActivity.class,
				new Intent().putExtra("personId", "P2")).setup().get();
		final View screen = detail.getWindow().getDecorView();
		TestBackend.waitFor(() -> "李桂兰".equals(text(screen, R.id.tv_name)));
		assertEquals("52岁", text(screen, R.id.tv_age));
		// Province and city are shown joined with no separator.
		assertEquals("上海市上海市", text(screen, R.id.tv_place));
		assertEquals("保姆", text(screen, R.id.tv_house_class));

		detail.findViewById(R.id.rl_enter_company_detail).performClick();
		final HouseCompanyActivity company = Robolectric.buildActivity(HouseCompanyActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		TestBackend.waitFor(() -> "张丽".equals(HouseKeepingActivityTest.names(company)));
		assertEquals("阳光家政公司", text(company.getWindow().getDecorView(), R.id.tv_company_name));
		assertEquals("地址：西湖区 文三路100号", text(company.getWindow().getDecorView(), R.id.tv_company_address));
		((RadioGroup) company.findViewById(R.id.rg_house_class)).getChildAt(1).performClick();
		// Category 1 at this company lists two housekeepers.
		TestBackend.waitFor(() -> "王秀英,李桂兰".equals(HouseKeepingActivityTest.names(company)));
		company.findViewById(R.id.img_search).performClick();
		// The search narrows the list to the name containing the typed text.
		type(company, R.id.et_search, "李");
		company.findViewById(R.id.tv_search).performClick();
		TestBackend.waitFor(() -> "李桂兰".equals(HouseKeepingActivityTest.names(company)));

		detail.findViewById(R.id.bt_commit).performClick();
		assertEquals("请选择服务时间和地址", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.rl_seletor_time).performClick();
		PropertySteps.takeTimeFromWheel();
		// Read back from the screen, so the conflicting booking uses exactly the time the wheel
		// chose.
		String time = text(screen, R.id.tv_date);
		type(detail, R.id.et_enter_address, "阳光花园1栋1单元101");
		// Someone else has booked her at that time
		JsonObject other = new JsonObject();
		other.addProperty("p_id", "P2");
		other.addProperty("service_time", time);
		JsonArray bookings = backend.table("houseBookings");
		// A row with the same p_id and service_time makes the next commit be refused.
		bookings.add(other);
		detail.findViewById(R.id.bt_commit).performClick();
		TestBackend.waitFor(() -> "该家政人员此时间已被预约".equals(ShadowToast.getTextOfLatestToast()));
		// Removing the row lets the same commit succeed without touching the form.
		bookings.remove(other);
		detail.findViewById(R.id.bt_commit).performClick();
		TestBackend.waitFor(detail::isFinishing);
		assertEquals("预约成功，家政公司会尽快与您联系", ShadowToast.getTextOfLatestToast());
		// The new booking is the last row; uname holds the signed-in user's phone number.
		JsonObject booking = bookings.get(bookings.size() - 1).getAsJsonObject();
		assertEquals(time, booking.get("service_time").getAsString());
		assertEquals("阳光花园1栋1单元101", booking.get("consignee_address").getAsString());
		assertEquals("13800000001", booking.get("uname").getAsString());
	}
}
