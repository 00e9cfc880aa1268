/*
 * Checks the scratch-card screen against the shared backend. The screen lists the game's prizes,
 * and a click draws one card from what is left and lowers that prize's stock in the backend table.
 * A second visit by the same user is refused with a toast.
 */
package com.beltario.user.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class GuaGuaKaActivityTest {

	@Test
	public void scratchesOneCardAUserFromThePrizesLeft() throws Exception {
		Backend backend = TestBackend.start();
		TestBackend.signIn();
		// only the first prize is left, and no blank card
		JsonObject game = backend.table("games").get(0).getAsJsonObject();
		// With no blanks and the second prize at zero left, the only possible draw is the first
		// prize, which makes the scratched text and the stock check deterministic.
		game.addProperty("blanks", 0);
		JsonArray prizes = game.getAsJsonArray("prizes");
		prizes.get(1).getAsJsonObject().addProperty("left", 0);

		GuaGuaKaActivity card = Robolectric.setupActivity(GuaGuaKaActivity.class);
		TextView list = card.findViewById(R.id.tv_prizes);
		TestBackend.waitFor(() -> list.length() > 0);
		assertEquals("一等奖：物业费抵用券100元\n二等奖：快送超市购物券20元\n", list.getText().toString());
		TextView scratched = card.findViewById(R.id.tv_card);
		scratched.performClick();
		assertEquals("一等奖", scratched.getText().toString());
		assertEquals(0, prizes.get(0).getAsJsonObject().get("left").getAsInt());

		// a second card for the same user is refused
		Robolectric.setupActivity(GuaGuaKaActivity.class);
		TestBackend.waitFor(() -> "您已刮过本期刮刮卡".equals(ShadowToast.getTextOfLatestToast()));
	}
}
