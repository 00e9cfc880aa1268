/*
 * Robolectric tests of the standalone repair screen, which starts on the user's current room. They
 * pick a type from a dialog list and can switch to another of the user's rooms. They fill the
 * form, optionally with pictures, and submit. The screen closes on success, and the stored row
 * carries the chosen room's code and address. choose waits for a dialog list to have the wanted
 * row, since both the type and room lists load asynchronously.
 */
package com.beltario.user.repairservice.activity;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.propertyservices.PropertySteps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RepairServiceActivityTest {

	private Backend backend;
	private RepairServiceActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		PropertySteps.freshStart();
		activity = Screens.open(RepairServiceActivity.class);
		// The address is that of the user's current room.
		TestBackend.waitFor(() -> text(activity, R.id.tv_repair_address).equals("阳光花园1栋1单元101"));
	}

	/** Picks a row of the list in the dialog that is showing, once the list has it. */
	private void choose(int list, final int position) throws Exception {
		// The list comes from the dialog shown most recently, so the tap that opens it must come
		// first.
		final ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(list);
		// A count greater than position means that index exists.
		TestBackend.waitFor(() -> rows.getAdapter().getCount() > position);
		Screens.tap(rows, position);
	}

	@Test
	public void reportsARepairForAnotherOfTheUsersRooms() throws Exception {
		activity.findViewById(R.id.suggest_spinner).performClick();
		// Type 2 is stored with cost id 103, checked below.
		choose(R.id.dialoglist, 2);
		assertEquals("公共设施维修", text(activity, R.id.suggest_spinner));
		activity.findViewById(R.id.iv_pulldown).performClick();
		choose(R.id.lv_select_area, 1);
		// Row 1 of the room list is the user's second room, so the address and stored room code
		// switch to it.
		assertEquals("阳光花园2栋1单元302", text(activity, R.id.tv_repair_address));
		type(activity, R.id.et_tsjy, "楼道灯不亮");
		type(activity, R.id.et_name, "张三");
		type(activity, R.id.et_phone, "13800000001");
		activity.findViewById(R.id.btn_submit).performClick();

		// The screen finishes only after the backend accepted the repair.
		TestBackend.waitFor(activity::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonArray repairs = backend.table("repairs");
		JsonObject repair = repairs.get(repairs.size() - 1).getAsJsonObject();
		assertEquals("楼道灯不亮", repair.get("serviceContent").getAsString());
		assertEquals("103", repair.get("costId").getAsString());
		assertEquals("R2-1-302", repair.get("roomCode").getAsString());
		assertEquals("阳光花园2栋1单元302", repair.get("orderAddress").getAsString());
	}

	@Test
	public void sendsThePicturesOfEachPick() throws Exception {
		activity.findViewById(R.id.suggest_spinner).performClick();
		choose(R.id.dialoglist, 2);
		type(activity, R.id.et_tsjy, "楼道灯不亮");
		AbsListView pictures = activity.findViewById(R.id.gv_img);
		for (int pick = 1; pick <= 2; pick++) {
			// Taps cell 0 on the first pick and cell 1 on the second; each pick uploads one
			// picture, so two are stored.
			Screens.tap(pictures, pick - 1);
			PropertySteps.pickPicture(activity);
		}
		activity.findViewById(R.id.btn_submit).performClick();

		TestBackend.waitFor(activity::isFinishing);
		JsonArray repairs = backend.table("repairs");
		assertEquals(2, repairs.get(repairs.size() - 1).getAsJsonObject().getAsJsonArray("pictures").size());
	}

	@Test
	public void anEmptyDescriptionGetsTheCodesOwnMessage() throws Exception {
		activity.findViewById(R.id.suggest_spinner).performClick();
		// With a type but neither description nor voice, the screen refuses with its own message
		// and stays open.
		choose(R.id.dialoglist, 0);
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写维修内容或者录制语音", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}
}
