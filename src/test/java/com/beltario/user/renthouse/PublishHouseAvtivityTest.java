/*
 * Robolectric tests of the house publishing flow, which runs from the list screen through the form
 * and the preview to the backend's houses table. setUp records the seeded house count before
 * opening the form from the list's publish button, and tearDown trims anything added after it.
 * addPicture and fillIn bring the form to a valid state; the validation test instead interleaves
 * them with sends to reach each check in turn. The preview closes with result code 10 after a
 * successful send.
 */
package com.beltario.user.renthouse;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.PhotoMultipleActivity;
import com.beltario.user.util.Tools;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PublishHouseAvtivityTest {

	private Backend backend;
	private int seeded;
	private PublishHouseAvtivity form;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		// Counted before any test adds a house, so tearDown and the assertions have a fixed
		// baseline.
		seeded = backend.table("houses").size();
		TestBackend.signIn();
		// List screens load only once the device has been up over 600 ms.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		HouseListAvtivity list = Robolectric.setupActivity(HouseListAvtivity.class);
		list.findViewById(R.id.publish).performClick();
		// The form is built from the intent the publish tap started, carrying the list's extras.
		form = Robolectric.buildActivity(PublishHouseAvtivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** The other tests see the seed's houses only. */
	@After
	public void tearDown() {
		// The table is fetched again on each pass and trimmed from the end, so only houses added
		// during the test go.
		while (backend.table("houses").size() > seeded) {
			backend.table("houses").remove(seeded);
		}
	}

	private String toastAfterSend() {
		// Clearing first means the result is this tap's toast, or null if the tap showed none.
		ShadowToast.reset();
		form.findViewById(R.id.btn_send).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Adds a picture through the picker as the user does: the "+" cell, the system picker, the upload. */
	private void addPicture() throws Exception {
		GridView pictures = (GridView) form.findViewById(R.id.gv_img);
		Screens.tap(pictures, 1);
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		PhotoMultipleActivity picker = Robolectric.buildActivity(PhotoMultipleActivity.class, pick.intent).setup().get();
		Uri chosen = Uri.parse("content://media/house.png");
		byte[] png = Files.readAllBytes(Paths.get("stubs/backend/pictures/house_green.png"));
		// The picture's bytes are served for the chosen URI; each read gets a fresh stream.
		shadowOf(form.getContentResolver()).registerInputStreamSupplier(chosen, () -> new ByteArrayInputStream(png));
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(chosen));
		TestBackend.waitFor(picker::isFinishing);
		// The picker's result code and data are passed to the form as if the system returned them.
		shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private void fillIn() throws Exception {
		type(form, R.id.tv_title, "阳光花园一室出租");
		type(form, R.id.tv_detail_location, "阳光花园1栋");
		type(form, R.id.tv_rent_price, "1400");
		type(form, R.id.tv_space, "45");
		type(form, R.id.num1, "1");
		type(form, R.id.num2, "1");
		type(form, R.id.num3, "1");
		type(form, R.id.tv_floor, "3");
		type(form, R.id.tv_describe, "南北通透，家电齐全，随时入住");
		type(form, R.id.tv_contacts_name, "张三");
		type(form, R.id.tv_contacts_phone, "13800000001");
		form.findViewById(R.id.tv_house_type).performClick();
		// The house type is picked by its label in the dialog list.
		HouseListAvtivityTest.choose((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist), "公寓");
	}

	@Test
	public void publishesAHouseWithItsPictureAndListsItFirst() throws Exception {
		addPicture();
		fillIn();
		form.findViewById(R.id.btn_send).performClick();
		// A valid form does not publish at once; it opens the preview for a result.
		PublishPreviewActivity preview = Robolectric.buildActivity(PublishPreviewActivity.class,
				shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("1400元/月", text(preview, R.id.tv_rent_price));
		assertEquals("公寓", text(preview, R.id.tv_house_type));

		preview.findViewById(R.id.btn_send).performClick();
		// Waiting for the stored row first, then for the preview to finish, keeps the asserted
		// result code from being read too early.
		TestBackend.waitFor(() -> backend.table("houses").size() == seeded + 1);
		// The success dialog closes and the preview hands back 10 on its timer's third tick
		TestBackend.waitFor(preview::isFinishing);
		assertEquals(10, shadowOf(preview).getResultCode());
		JsonObject house = backend.table("houses").get(seeded).getAsJsonObject();
		assertEquals("阳光花园一室出租", house.get("infoTitle").getAsString());
		// The chosen type is stored as its code, not its label.
		assertEquals("2", house.get("houseType").getAsString());
		assertEquals("330106", house.get("areaId").getAsString());
		assertEquals(1, house.getAsJsonArray("pictures").size());

		HouseListAvtivity list = Robolectric.setupActivity(HouseListAvtivity.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_house)).getRefreshableView();
		TestBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
		// A new list screen shows the published house in the first row after the header.
		assertEquals("阳光花园一室出租",
				((TextView) Screens.row(rows, 1).findViewById(R.id.tv_descraption)).getText().toString());
	}

	@Test
	public void showsTheServersReasonWhenItRefusesThePublication() throws Exception {
		addPicture();
		fillIn();
		form.findViewById(R.id.btn_send).performClick();
		PublishPreviewActivity preview = Robolectric.buildActivity(PublishPreviewActivity.class,
				shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
		// The backend refuses this token, so its reason is shown as a toast and no house is
		// stored.
		Tools.putValue("key_tone", "expired");
		preview.findViewById(R.id.btn_send).performClick();
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(seeded, backend.table("houses").size());
	}

	@Test
	public void asksForWhatIsMissingBeforeThePreview() throws Exception {
		// The checks run in order, picture, title, description length and then price format, so
		// each step fixes one field to reach the next.
		assertEquals("请上传图片", toastAfterSend());
		addPicture();
		assertEquals("标题不能为空", toastAfterSend());
		fillIn();
		type(form, R.id.tv_describe, "家电齐全");
		// The four-character description is below the eight-character minimum the toast names.
		assertEquals("描述的长度最少为8个字", toastAfterSend());
		type(form, R.id.tv_rent_price, ".5");
		// A price starting with a dot fails the format check.
		assertEquals("价格的输入格式不正确", toastAfterSend());
	}
}
