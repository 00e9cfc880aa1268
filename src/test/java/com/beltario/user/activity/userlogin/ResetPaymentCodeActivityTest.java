/*
 * Tests setting the payment password. The identity check must reject a wrong ID number and then
 * pass. After that, the reset screen takes an SMS code and a repeated password, and the backend
 * wallet row changes only when the code is right. A digits-only password is refused on the click.
 * tearDown writes the wallet's pay password back so other tests see the same start.
 */
package com.beltario.user.activity.userlogin;

import static com.beltario.user.Screens.type;
import static com.beltario.user.activity.userlogin.SignUpSteps.sentCode;
import static com.beltario.user.activity.userlogin.SignUpSteps.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.Screens;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ResetPaymentCodeActivityTest {

	private Backend backend;
	private JsonObject wallet;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		wallet = backend.table("wallets").get(0).getAsJsonObject();
	}

	@After
	public void tearDown() {
		wallet.addProperty("payPassword", "123456");
	}

	@Test
	public void theIdentityIsCheckedAndThenThePayPasswordSetWithTheSmsCode() throws Exception {
		final VerificationUserInfoActivity verify = Robolectric.buildActivity(VerificationUserInfoActivity.class).setup().get();
		type(verify, R.id.card_name, "张三");
		type(verify, R.id.card_id, "330106198001019999");
		verify.findViewById(R.id.submit_btn).performClick();
		// The first ID number differs from the one that passes, so the same name with this number
		// must be refused with a toast before the screen moves on.
		TestBackend.waitFor(() -> "姓名或身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));
		type(verify, R.id.card_id, "330106198001011234");
		verify.findViewById(R.id.submit_btn).performClick();
		TestBackend.waitFor(verify::isFinishing);

		final ResetPaymentCodeActivity reset = Screens.next(verify, ResetPaymentCodeActivity.class);
		assertEquals("设置支付密码", Screens.text(reset, R.id.tv_set_pass));
		String code = sentCode(reset, R.id.btn_msg_code);
		// The send button must stay disabled after a code is sent.
		assertFalse(reset.findViewById(R.id.btn_msg_code).isEnabled());
		type(reset, R.id.edt_msg_code, wrong(code));
		type(reset, R.id.edt_new_pass, "pay2026");
		type(reset, R.id.edt_new_pass_again, "pay2026");
		reset.findViewById(R.id.change_password_load).performClick();
		TestBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong code must leave the wallet row's pay password unchanged.
		assertEquals("123456", wallet.get("payPassword").getAsString());

		type(reset, R.id.edt_msg_code, code);
		reset.findViewById(R.id.change_password_load).performClick();
		TestBackend.waitFor(reset::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("pay2026", wallet.get("payPassword").getAsString());
	}

	@Test
	public void aPasswordOfDigitsOnlyIsTooSimpleAndNotSent() throws Exception {
		// Built directly with the type extra, skipping the identity check, since the refusal comes
		// before any request is sent.
		ResetPaymentCodeActivity reset = Robolectric.buildActivity(ResetPaymentCodeActivity.class,
				new Intent().putExtra("type", "设置支付密码")).setup().get();
		type(reset, R.id.edt_msg_code, "123456");
		type(reset, R.id.edt_new_pass, "654321");
		type(reset, R.id.edt_new_pass_again, "654321");
		reset.findViewById(R.id.change_password_load).performClick();
		// Checked without a wait: the refusal toast must appear on the click itself.
		assertEquals("密码过于简单，请至少用英文加数字的组合输入！", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", wallet.get("payPassword").getAsString());
	}
}
