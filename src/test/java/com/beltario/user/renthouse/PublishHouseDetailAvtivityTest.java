/*
 * Opens the house-publish detail form with every field but the title passed as extras, clicks
 * send, and checks that the title toast appears and that the backend's houses table keeps its
 * seeded size.
 */
package com.beltario.user.renthouse;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.beltario.user.R;
import com.beltario.user.TestBackend;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishHouseDetailAvtivityTest {

	@Test
	public void anEmptyTitleStopsThePublication() throws Exception {
		// Seeded row count, taken before anything is sent.
		int seeded = TestBackend.start().table("houses").size();
		TestBackend.signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishHouseDetailAvtivity.class);
		String[] extras = { "areaMethod", "1", "AreaId", "330106", "AreaName", "西湖区", "rentType", "0", "roomFace", "3",
				"price", "1400", "content", "南北通透，家电齐全", "address", "阳光花园1栋", "owner", "张三", "phone", "13800000001",
				"roomArea", "45", "room", "1", "hall", "1", "toilet", "1", "floor", "3" };
		// extras holds key, value pairs, so the loop steps by two.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// Picture lists go as ArrayList extras: one picture path and its id.
		intent.putExtra("imgList", new ArrayList<String>(Arrays.asList("house.png")));
		intent.putExtra("imgIdList", new ArrayList<String>(Arrays.asList("1")));
		PublishHouseDetailAvtivity form = Robolectric.buildActivity(PublishHouseDetailAvtivity.class, intent).setup().get();

		form.findViewById(R.id.btn_send).performClick();
		// Lets any request the click started finish, so a publication that was sent anyway would
		// show in the count.
		TestBackend.waitForAnswers();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(seeded, TestBackend.start().table("houses").size());
	}
}
