/*
 * Walks an address through add, edit and delete on the address list, checking each change on
 * screen and in the backend's addresses table. setUp starts the backend and signs in. The test
 * keeps one list screen and builds the add and edit screens from the intents it starts. After each
 * child screen closes, pausing and resuming the list makes it load again, and the test waits for
 * the row to appear or vanish before going on.
 */
package com.beltario.user.address.activity;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.address.bean.AddressDetail;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AddressManagerActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
	}

	/** The list's row of the address with this name (row 0 is the pull header), or -1. */
	private static int row(ListView list, String name) {
		// Starts at 1 to skip the header. A missing adapter counts as no rows, so the method
		// returns -1 until the first load arrives.
		for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (name.equals(((AddressDetail) list.getAdapter().getItem(i)).name)) {
				return i;
			}
		}
		return -1;
	}

	/** The stored address with this name, or null. */
	private JsonObject stored(String name) {
		// Reads the backend table live, so it sees saves and deletes made by the screens without
		// any reload.
		for (JsonElement address : backend.table("addresses")) {
			if (name.equals(address.getAsJsonObject().get("name").getAsString())) {
				return address.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void addsEditsAndDeletesAnAddressOfTheList() throws Exception {
		ActivityController<AddressManagerActivity> controller = Robolectric.buildActivity(AddressManagerActivity.class).setup();
		final AddressManagerActivity manager = controller.get();
		final ListView list = ((PullToRefreshListView) manager.findViewById(R.id.lV_address)).getRefreshableView();
		// Waits until the first load has brought in a seeded address before rows are looked up by
		// name.
		TestBackend.waitFor(() -> row(list, "李四") > 0);
		// The property address of the user's room has no delete button
		View property = list.getAdapter().getView(row(list, "张三"), null, list);
		assertEquals(View.INVISIBLE, property.findViewById(R.id.img_delete_address).getVisibility());

		manager.findViewById(R.id.img_add_address).performClick();
		final AddAddressActicity add = Robolectric.buildActivity(AddAddressActicity.class,
				shadowOf(manager).getNextStartedActivity()).setup().get();
		// The add screen fills its area from the user's property asynchronously; waiting for that
		// text ensures the save below includes it.
		TestBackend.waitFor(() -> "浙江省杭州市西湖区 阳光花园".equals(text(add.getWindow().getDecorView(), R.id.tv_area)));
		add.findViewById(R.id.bt_save).performClick();
		// Saves are checked field by field: with no name the toast asks for a receiver, and once a
		// name is typed it asks for the phone.
		assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_name, "王五");
		add.findViewById(R.id.bt_save).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_phone, "13700000003");
		type(add, R.id.et_address, "5栋3单元501");
		add.findViewById(R.id.bt_save).performClick();
		TestBackend.waitFor(add::isFinishing);
		// The stored address joins the pre-filled community name and the typed detail with a
		// space.
		assertEquals("阳光花园 5栋3单元501", stored("王五").get("address").getAsString());

		// Pause and resume make the list fetch again, so the new address gets a row.
		controller.pause().resume();
		TestBackend.waitFor(() -> row(list, "王五") > 0);
		list.performItemClick(null, row(list, "王五"), 0);
		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class,
				shadowOf(manager).getNextStartedActivity()).setup().get();
		// The edit screen shows only the typed detail, without the community prefix held in the
		// backend.
		assertEquals("5栋3单元501", text(edit.getWindow().getDecorView(), R.id.et_address));
		type(edit, R.id.et_phone, "13700000009");
		edit.findViewById(R.id.bt_save).performClick();
		// Waits on the backend row rather than the screen, since the save completes
		// asynchronously.
		TestBackend.waitFor(() -> "13700000009".equals(stored("王五").get("mobile").getAsString()));

		controller.pause().resume();
		TestBackend.waitFor(() -> row(list, "王五") > 0);
		// getView builds a row view for the address, and its delete button is clicked directly
		// without the row being laid out on screen.
		list.getAdapter().getView(row(list, "王五"), null, list).findViewById(R.id.img_delete_address).performClick();
		TestBackend.waitFor(() -> row(list, "王五") < 0);
		assertNull(stored("王五"));
	}
}
