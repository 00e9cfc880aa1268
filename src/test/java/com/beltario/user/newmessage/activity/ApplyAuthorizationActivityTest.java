/*
 * Reaches the authorisation screen the way a user would. setUp uses the static helpers of
 * MessageCenterActivityTest to post an application to the signed-in owner, open the message center
 * and tap that application's message. The screen is then built from the resulting Intent. The test
 * checks the application fields, then picks the first option of the authorise dialog and expects
 * the property choice screen with type "2".
 */
package com.beltario.user.newmessage.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.invitation.activity.AnthorizationChoicePropertyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplyAuthorizationActivityTest {

	private ApplyAuthorizationActivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
		MessageCenterActivityTest.applyToTheOwner("钱七");
		Intent opened = MessageCenterActivityTest.tap(MessageCenterActivityTest.open(), "summary", "钱七申请授权阳光花园1栋1单元101");
		activity = Robolectric.buildActivity(ApplyAuthorizationActivity.class, opened).setup().get();
	}

	@Test
	public void showsTheApplicationAndAuthorisesTheApplicantAsFamily() throws Exception {
		// An empty applicant name means the application has not loaded, so the field assertions
		// wait for it.
		TestBackend.waitFor(() -> text(activity, R.id.tx_requestname).length() > 0);
		assertEquals("申请人姓名:钱七", text(activity, R.id.tx_requestname));
		assertEquals("手机号码:13900000003", text(activity, R.id.tx_requestphonenum));
		assertEquals("业主姓名:张三", text(activity, R.id.tx_name));
		assertEquals("申请授权的物业 :阳光花园1栋1单元101", text(activity, R.id.tx_smallcommuite));
		assertEquals("申请授权说明:租住", text(activity, R.id.tx_desc));

		activity.findViewById(R.id.btn_authorization).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The first invitation option must start the property choice screen with type "2".
		choice.findViewById(R.id.tx_invitation_1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AnthorizationChoicePropertyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("type"));
	}
}
