/*
 * Robolectric tests of setting up a wallet: IdentityCardActivity takes a name and an ID card
 * number typed twice and, when they pass, opens PayPwdSetActivity for result, where an SMS code
 * and a pay password typed twice create the identity and wallet rows. setUp signs in, stores the
 * second user's id and mobile in place of the signed-in ones, and records the sizes of the
 * identities and wallets tables. tearDown removes every row past those sizes, so rows added by one
 * test never reach the next.
 */
package com.beltario.user.wallet.activity;

import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.util.Tools;
import com.beltario.user.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class IdentityCardActivityTest {

	private Backend backend;
	/**
	 * Table sizes before each test, which are also the indices where the rows a test adds appear.
	 */
	private int identities, wallets;

	/** As the stand-in's second user, who has not set up the wallet, is logged in. */
	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		JsonObject user = backend.table("users").get(1).getAsJsonObject();
		Tools.putValue("userId", user.get("userId").getAsString());
		Tools.putValue("registerMobile", user.get("mobile").getAsString());
		identities = backend.table("identities").size();
		wallets = backend.table("wallets").size();
	}

	@After
	public void tearDown() {
		while (backend.table("identities").size() > identities) {
			// remove at the first added index shifts later rows down, so the loop keeps removing
			// at the same index; e.g. from 3 rows before to 5 after, rows 3 and 4 go in two
			// passes.
			backend.table("identities").remove(identities);
		}
		while (backend.table("wallets").size() > wallets) {
			backend.table("wallets").remove(wallets);
		}
	}

	private static IdentityCardActivity identity(String number) {
		IdentityCardActivity identity = Robolectric.buildActivity(IdentityCardActivity.class).setup().get();
		type(identity, R.id.et_name, "李四");
		type(identity, R.id.et_idcard_no, number);
		type(identity, R.id.et_confirm_idcard_no, number);
		// The caller reads the outcome of this click: a toast, or the pay password screen opened
		// for result.
		identity.findViewById(R.id.btn_next_step).performClick();
		return identity;
	}

	/** The pay password screen, after the name and ID card number have passed. */
	private static PayPwdSetActivity payPassword() throws Exception {
		// A number with a valid check digit; the refusing test uses the same digits with only the
		// last one changed.
		return Screens.forResult(identity("330106199002021237"), PayPwdSetActivity.class);
	}

	@Test
	public void theIdentityAndThePayPasswordSetUpTheWalletWithTheSmsCode() throws Exception {
		final PayPwdSetActivity set = payPassword();
		assertEquals("手机号码:138****0002", Screens.text(set, R.id.tv_phone));
		final JsonArray sent = backend.table("smsCodes");
		final int before = sent.size();
		set.findViewById(R.id.btn_send_code).performClick();
		TestBackend.waitFor(() -> sent.size() > before);
		type(set, R.id.et_verify_code, sent.get(sent.size() - 1).getAsJsonObject().get("code").getAsString());
		type(set, R.id.et_pay_pwd, "pay2026");
		type(set, R.id.et_confirm_pay_pwd, "pay2026");
		set.findViewById(R.id.btn_finish).performClick();
		final ShadowActivity.IntentForResult[] wallet = new ShadowActivity.IntentForResult[1];
		// The one-element array keeps the intent the lambda pops: getNextStartedActivityForResult
		// removes it, so a second call for the assertion would give null.
		TestBackend.waitFor(() -> (wallet[0] = shadowOf(set).getNextStartedActivityForResult()) != null);
		assertEquals(MyWalletActivity.class.getName(), wallet[0].intent.getComponent().getClassName());

		JsonObject identity = backend.table("identities").get(identities).getAsJsonObject();
		// The new identity must belong to the second user set in setUp and hold the number typed.
		assertEquals("1002", identity.get("userId").getAsString());
		assertEquals("330106199002021237", identity.get("userIdentity").getAsString());
		JsonObject opened = backend.table("wallets").get(wallets).getAsJsonObject();
		assertEquals("pay2026", opened.get("payPassword").getAsString());
		// A new wallet takes the typed pay password and starts at zero, stored with two decimals.
		assertEquals("0.00", opened.get("balance").getAsString());
	}

	@Test
	public void anIdCardNumberWithAWrongCheckDigitIsRefused() throws Exception {
		IdentityCardActivity identity = identity("330106199002021236");
		assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(identity).getNextStartedActivityForResult());
	}

	@Test
	public void twoDifferentPayPasswordsAreNotSent() throws Exception {
		PayPwdSetActivity set = payPassword();
		// Any code will do, because the mismatch must be caught before anything is sent; the
		// unchanged wallet count shows nothing was created.
		type(set, R.id.et_verify_code, "123456");
		type(set, R.id.et_pay_pwd, "pay2026");
		type(set, R.id.et_confirm_pay_pwd, "pay2027");
		set.findViewById(R.id.btn_finish).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(set).getNextStartedActivityForResult());
		assertEquals(wallets, backend.table("wallets").size());
	}
}
