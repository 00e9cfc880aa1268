/*
 * Drives the consignee address manager through its add screen and back, and checks the backend's
 * addresses table rather than the screen to see which address is the default. setUp starts the
 * backend, signs in and stores the shop user id. open then builds the manager with a user_id extra
 * and waits for its list to load. The update screen is built from the intent the manager started
 * for a result, and its result is fed back by hand with receiveResult, since Robolectric records
 * started activities but does not run them or return their results. Saving a new address makes it
 * the default, and tapping an existing row later moves the default to that row.
 */
package com.beltario.user.common.activity;

import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.fastdelivery.vo.ConsigneeVo;
import com.beltario.user.util.Tools;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ConsigneeAddrManagerActivityTest {

	/**
	 * Kept after start() so isDefault can read the stored address rows directly.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		// As the market's goods list stores it
		Tools.putValue("shopUserId", "1001");
	}

	/** The manager as a confirmation screen opens it, once it shows the addresses. */
	private static ConsigneeAddrManagerActivity open() throws Exception {
		// The user_id extra matches the shopUserId stored in setUp, so both name the same seeded
		// user.
		final ConsigneeAddrManagerActivity manager = Robolectric.buildActivity(ConsigneeAddrManagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ConsigneeAddrManagerActivity.class).putExtra("user_id", "1001"))
				.setup().get();
		// The list fills from the backend without blocking, so taps wait until at least the two
		// seeded addresses are rows; fewer would make the row search below run off the end.
		TestBackend.waitFor(() -> ((ListView) manager.findViewById(R.id.lv_consignee)).getCount() >= 2);
		return manager;
	}

	/** Whether the stored address with this name is the user's default. */
	private boolean isDefault(String name) {
		// The first row whose name matches decides, and its isDefault flag is compared as the
		// string "1"; no match returns false, so the waits below keep polling until the row
		// exists.
		for (JsonElement address : backend.table("addresses")) {
			JsonObject row = address.getAsJsonObject();
			if (name.equals(row.get("name").getAsString())) {
				return "1".equals(row.get("isDefault").getAsString());
			}
		}
		return false;
	}

	@Test
	public void aNewAddressAndThenAChosenOneBecomeTheDefault() throws Exception {
		ConsigneeAddrManagerActivity manager = open();
		manager.findViewById(R.id.tv_add_consignee).performClick();
		// The add tap starts the update screen for a result; its recorded intent is reused both to
		// build that screen and to match the result back to the request.
		ShadowActivity.IntentForResult add = shadowOf(manager).getNextStartedActivityForResult();
		final ConsigneeAddrUpdateActivity update = Robolectric.buildActivity(ConsigneeAddrUpdateActivity.class, add.intent)
				.setup().get();
		// Saving waits until the area field has been filled, so the save is not tried while the
		// screen is still loading its area.
		TestBackend.waitFor(() -> ((TextView) update.findViewById(R.id.tv_consignee_area)).getText().length() > 0);
		type(update, R.id.et_consignee, "赵六");
		update.findViewById(R.id.btn_save_consignee).performClick();
		// A name alone is refused with a toast asking for the phone number, and the screen stays
		// open.
		assertEquals("请输入收货人手机号码", ShadowToast.getTextOfLatestToast());
		type(update, R.id.et_consignee_phone, "13600000004");
		type(update, R.id.et_consignee_addr, "6栋1单元101");
		update.findViewById(R.id.btn_save_consignee).performClick();
		TestBackend.waitFor(update::isFinishing);
		// The manager handles the saved address as if the update screen had returned on its own.
		shadowOf(manager).receiveResult(add.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		assertTrue(manager.isFinishing());
		// The manager closes straight away and passes the new address back under "consigneeVo".
		assertEquals("赵六", ((ConsigneeVo) shadowOf(manager).getResultIntent().getSerializableExtra("consigneeVo")).getName());
		// The default flag is written on the server after the screen has finished, hence the poll.
		TestBackend.waitFor(() -> isDefault("赵六"));

		// A fresh manager reloads the list from the backend, so it now holds three addresses.
		final ConsigneeAddrManagerActivity again = open();
		ListView list = (ListView) again.findViewById(R.id.lv_consignee);
		int row = 0;
		// Rows are scanned by adapter item until one is named 李四; the seed must hold that name or
		// getItem goes out of range.
		while (!"李四".equals(((ConsigneeVo) list.getAdapter().getItem(row)).getName())) {
			row++;
		}
		View item = Screens.row(list, row);
		item.findViewById(R.id.rl_consignee).performClick();
		// Tapping a row returns RESULT_OK at once, and the waits that follow check the stored
		// default changing from one address to the other.
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		TestBackend.waitFor(() -> isDefault("李四") && !isDefault("赵六"));
	}
}
