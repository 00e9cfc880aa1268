package com.beltario.user.repairservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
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
		activity = Robolectric.buildActivity(RepairServiceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RepairServiceActivity.class)).setup().get();
		// The address is that of the user's current room.
		TestBackend.waitFor(() -> text(R.id.tv_repair_address).equals("阳光花园1栋1单元101"));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks a row of the list in the dialog that is showing, once the list has it. */
	private void choose(int list, final int position) throws Exception {
		final ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(list);
		TestBackend.waitFor(() -> rows.getAdapter().getCount() > position);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
	}

	@Test
	public void reportsARepairForAnotherOfTheUsersRooms() throws Exception {
		activity.findViewById(R.id.suggest_spinner).performClick();
		choose(R.id.dialoglist, 2);
		assertEquals("公共设施维修", text(R.id.suggest_spinner));
		activity.findViewById(R.id.iv_pulldown).performClick();
		choose(R.id.lv_select_area, 1);
		assertEquals("阳光花园2栋1单元302", text(R.id.tv_repair_address));
		((EditText) activity.findViewById(R.id.et_tsjy)).setText("楼道灯不亮");
		((EditText) activity.findViewById(R.id.et_name)).setText("张三");
		((EditText) activity.findViewById(R.id.et_phone)).setText("13800000001");
		activity.findViewById(R.id.btn_submit).performClick();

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
	public void anEmptyDescriptionGetsTheCodesOwnMessage() throws Exception {
		activity.findViewById(R.id.suggest_spinner).performClick();
		choose(R.id.dialoglist, 0);
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写维修内容或者录制语音", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}
}
