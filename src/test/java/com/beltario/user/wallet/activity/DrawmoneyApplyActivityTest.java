/*
 * Robolectric tests of withdrawing from the wallet balance against TestBackend's tables: each test
 * reads a row, drives the screens, then checks the writes they caused. apply() opens
 * DrawmoneyApplyActivity with the balance as its totalMoney extra. The main test walks a chain of
 * screens opened for result (choosing a card, binding a new one, then the SMS and pay password
 * confirmation), and Screens.answer passes each result back. The other two tests check that an
 * amount above the balance, or a lone decimal point, gets a toast and starts no screen.
 */
package com.beltario.user.wallet.activity;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import org.json.JSONArray;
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
public class DrawmoneyApplyActivityTest {

	private Backend backend;
	/**
	 * The backend table's own row, not a copy: the final assertion reads its balance again and
	 * expects the withdrawal to have changed it.
	 */
	private JsonObject wallet;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		wallet = backend.table("wallets").get(0).getAsJsonObject();
	}

	/** As the wallet's balance screen opens it. */
	private DrawmoneyApplyActivity apply() throws Exception {
		final DrawmoneyApplyActivity apply = Robolectric.buildActivity(DrawmoneyApplyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DrawmoneyApplyActivity.class).putExtra("totalMoney", wallet.get("balance").getAsString()))
				.setup().get();
		// apply() returns only once bankCardVo is set, so each test starts from a screen that
		// already shows a card.
		TestBackend.waitFor(() -> apply.bankCardVo != null);
		return apply;
	}

	/** Picks the area of that name in the area dialog, once the list has come. */
	private static void pickArea(BankCardBindActivity bind, int field, final Callable<JSONArray> areas, String name) throws Exception {
		// The lists come through a Callable because they are activity fields that may still be
		// null, or be reassigned, when each answer arrives; a reference taken once would be stale.
		// A list that is non-null but empty also keeps this condition false.
		TestBackend.waitFor(() -> areas.call() != null && areas.call().length() > 0);
		bind.findViewById(field).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_area);
		// The JSON index is used as the list position, so the dialog must list the areas in array
		// order; a name that matches nothing clicks nothing, and the test then fails at the areaid
		// check.
		for (int i = 0; i < areas.call().length(); i++) {
			if (name.equals(areas.call().optJSONObject(i).optString("name"))) {
				list.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void bindsACardAndWithdrawsToItWithTheSmsCodeAndThePayPassword() throws Exception {
		final DrawmoneyApplyActivity apply = apply();
		assertEquals("中国工商银行", text(apply, R.id.tv_bank_name));
		apply.findViewById(R.id.ll_bank_info).performClick();
		final SelectBankCardActivity select = Screens.forResult(apply, SelectBankCardActivity.class);
		final ListView cards = select.findViewById(R.id.lv_bank_list);
		TestBackend.waitFor(() -> cards.getAdapter() != null);
		// Card count before binding, so the new card is expected at position count once the list
		// grows by one.
		int count = cards.getAdapter().getCount();

		select.findViewById(R.id.rl_add_bank_card).performClick();
		final BankCardBindActivity bind = Screens.forResult(select, BankCardBindActivity.class);
		type(bind, R.id.et_drawmoney_bank, "中国建设银行");
		type(bind, R.id.et_bank_card_name, "张三");
		type(bind, R.id.et_bank_card_no, "6217000000000002");
		type(bind, R.id.et_confirm_bank_card_no, "6217000000000002");
		type(bind, R.id.et_branch_bank, "文三支行");
		pickArea(bind, R.id.tv_open_account_province, () -> bind.areaProvinceList, "浙江省");
		pickArea(bind, R.id.tv_open_account_city, () -> bind.areaCityList, "杭州市");
		pickArea(bind, R.id.tv_open_account_district, () -> bind.areaDistrictList, "西湖区");
		bind.findViewById(R.id.tv_confirm).performClick();
		TestBackend.waitFor(bind::isFinishing);
		JsonArray stored = backend.table("bankCards");
		// The bound card is the table's last row; its areaid must be the id of the district picked
		// last.
		JsonObject card = stored.get(stored.size() - 1).getAsJsonObject();
		assertEquals("6217000000000002", card.get("cardno").getAsString());
		assertEquals("330106", card.get("areaid").getAsString());

		Screens.answer(select, bind);
		// count + 1 rows means the list now holds the new card, and clicking position count
		// chooses it.
		TestBackend.waitFor(() -> cards.getAdapter().getCount() == count + 1);
		cards.performItemClick(null, count, count);
		Screens.answer(apply, select);
		assertEquals("6217000000000002", text(apply, R.id.tv_bank_card_no));

		type(apply, R.id.et_pay_amount, "50");
		type(apply, R.id.et_real_name, "张三");
		type(apply, R.id.et_idcard_no, "330106198001011234");
		apply.findViewById(R.id.btn_confirm).performClick();
		final DrawmoneyTwoActivity confirm = Screens.forResult(apply, DrawmoneyTwoActivity.class);
		assertEquals("中国建设银行", text(confirm, R.id.tv_drawmoney_bank));
		assertEquals("138****0001", text(confirm, R.id.tv_phone));
		final JsonArray sent = backend.table("smsCodes");
		final int before = sent.size();
		confirm.findViewById(R.id.btn_send_sms).performClick();
		// uniqueid is waited on as well as the new smsCodes row, so the code typed is the newest
		// one and the screen already holds the send answer.
		TestBackend.waitFor(() -> sent.size() > before && !confirm.uniqueid.isEmpty());
		type(confirm, R.id.et_sms, sent.get(sent.size() - 1).getAsJsonObject().get("code").getAsString());
		confirm.findViewById(R.id.btn_confirm).performClick();
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.et_msg_content)).setText("123456");
		// Read before confirming, because wallet is the live row. For example, a balance of 200
		// must end as 150.00: subtract gives 150, and setScale(2) adds the two decimals that the
		// table stores.
		BigDecimal balance = new BigDecimal(wallet.get("balance").getAsString());
		password.findViewById(R.id.btn_msg_confirm).performClick();
		TestBackend.waitFor(confirm::isFinishing);
		assertEquals(balance.subtract(new BigDecimal("50")).setScale(2).toPlainString(), wallet.get("balance").getAsString());
		JsonArray flows = backend.table("cashflows");
		JsonObject flow = flows.get(flows.size() - 1).getAsJsonObject();
		assertEquals("8", flow.get("mold").getAsString());
		assertEquals("6217000000000002", flow.get("cardNo").getAsString());
		// Success both opens ShopDrawmoneyThreeActivity and sets DRAWMONEY_APPLY_SUCCESS as the
		// result that goes back to apply.
		assertEquals(ShopDrawmoneyThreeActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		assertEquals(DrawmoneyTwoActivity.DRAWMONEY_APPLY_SUCCESS, shadowOf(confirm).getResultCode());
	}

	@Test
	public void noMoreThanTheBalanceCanBeWithdrawn() throws Exception {
		DrawmoneyApplyActivity apply = apply();
		// Exactly one unit over the balance, e.g. 200.00 becomes 201.00, the smallest whole step
		// past the limit.
		type(apply, R.id.et_pay_amount, new BigDecimal(wallet.get("balance").getAsString()).add(BigDecimal.ONE).toPlainString());
		apply.findViewById(R.id.btn_confirm).performClick();
		assertEquals("转出金额不能大于账户总额", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(apply).getNextStartedActivityForResult() == null);
	}

	@Test
	public void asksForTheAmountWhenOnlyAPointIsTyped() throws Exception {
		DrawmoneyApplyActivity apply = apply();
		// The text is not empty yet holds no number; it must still get the enter-an-amount toast
		// and open nothing.
		type(apply, R.id.et_pay_amount, ".");
		apply.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请输入转出金额", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(apply).getNextStartedActivityForResult() == null);
	}
}
