package com.beltario.user.invitation.activity;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.contact.bean.ContactBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyInvitationMainActivityTest {

	private MyInvitationMainActivity main;

	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
		Contacts.install("赵六", "+86 139-0000-1234");
		ContactBean.getInstance().setList_contact(null);
		// Started from the user centre with no extras; it reads the phone's contacts.
		main = Robolectric.setupActivity(MyInvitationMainActivity.class);
		TestBackend.waitFor(() -> ContactBean.getInstance().getList_contact() != null);
	}

	/** Contacts that the app may not read. */
	public static class Refusing extends Contacts {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			throw new SecurityException("Permission Denial: reading contacts");
		}
	}

	@Test
	public void saysSoWhenTheContactsMayNotBeRead() throws Exception {
		Robolectric.setupContentProvider(Refusing.class, ContactsContract.AUTHORITY);
		final MyInvitationMainActivity refused = Robolectric.setupActivity(MyInvitationMainActivity.class);
		TestBackend.waitFor(() -> refused.getString(R.string.str_not_allow_read_contact).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Starts the screen that the activity started last, as Android would. */
	private <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Sends the invitation and returns the SMS the app then opens. */
	private Intent send(Activity screen, int buttonId) throws Exception {
		screen.findViewById(buttonId).performClick();
		TestBackend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The list of the pager's page. */
	private ListView list(int page, int listId) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.invitation_pager);
		View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		return ((PullToRefreshListView) view.findViewById(listId)).getRefreshableView();
	}

	/** The contact shown in a row of the list (row 0 is the pull header). */
	private String contact(ListView list, int position) {
		View row = Screens.row(list, position);
		return text(row, R.id.tx_contact);
	}

	@Test
	public void invitesAContactAndListsTheInvitation() throws Exception {
		main.findViewById(R.id.btn_invitation_nearby).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_invitation_1).performClick();
		InvitationContactActivity contacts = follow(main, InvitationContactActivity.class);
		ViewGroup rows = (ViewGroup) contacts.findViewById(R.id.ll_invitatin_contact_parent);
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).performClick();
		SendContactInvitationActivity send = follow(contacts, SendContactInvitationActivity.class);
		assertEquals("手机号:13900001234", text(send, R.id.tx_contact_phonenum));

		Intent sms = send(send, R.id.btn_start_invitation);
		assertEquals("smsto:13900001234", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("赵六，"));

		main.findViewById(R.id.radio_failure).performClick();
		final ListView list = list(2, R.id.list_my_invitation_list);
		TestBackend.waitFor(() -> list.getAdapter() != null && contact(list, 1).contains("13900001234"));
		assertEquals("通讯录：赵六　13900001234", contact(list, 1));
	}

	@Test
	public void invitesANumberTypedIn() throws Exception {
		main.findViewById(R.id.btn_invitation_nearby).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_invitation_2).performClick();
		InvitationPhoneNumberActivity number = follow(main, InvitationPhoneNumberActivity.class);
		((TextView) number.findViewById(R.id.et_phonenum)).setText("13900005678");
		assertEquals("smsto:13900005678", send(number, R.id.btn_invitation_phonenum).getDataString());
		assertTrue(TestBackend.start().table("invites").toString().contains("\"inviteMobile\":\"13900005678\""));
	}

	@Test
	public void refusesAContactWhoseNumberIsMalformed() throws Exception {
		Intent intent = new Intent(main, SendContactInvitationActivity.class).putExtra("name", "周八").putExtra("phonenum", "1390000123");
		SendContactInvitationActivity send = Robolectric.buildActivity(SendContactInvitationActivity.class, intent).setup().get();
		send.findViewById(R.id.btn_start_invitation).performClick();
		assertEquals("手机号码不符合国家标准", ShadowToast.getTextOfLatestToast());
		assertFalse(TestBackend.start().table("invites").toString().contains("1390000123"));
	}

	@Test
	public void authorisesANumberForARoomListsAndWithdrawsIt() throws Exception {
		main.findViewById(R.id.btn_invitation_family).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_invitation_1).performClick();
		AnthorizationChoicePropertyActivity rooms = follow(main, AnthorizationChoicePropertyActivity.class);
		final ListView roomList = (ListView) rooms.findViewById(R.id.list_property);
		TestBackend.waitFor(() -> roomList.getAdapter() != null);
		assertEquals(2, roomList.getAdapter().getCount());
		Screens.row(roomList, 1).performClick();
		rooms.findViewById(R.id.btn_next).performClick();
		AnthorizationPersonActivity person = follow(rooms, AnthorizationPersonActivity.class);
		person.findViewById(R.id.btn_invitation_phonenum).performClick();
		AnthorizationPhoneNumberActivity number = follow(person, AnthorizationPhoneNumberActivity.class);
		((TextView) number.findViewById(R.id.et_phonenum)).setText("13900004321");
		Intent sms = send(number, R.id.btn_invitation_phonenum);
		assertEquals("smsto:13900004321", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("“阳光花园2栋1单元302”"));

		main.findViewById(R.id.radio_accredit).performClick();
		final ListView list = list(3, R.id.list_my_invitation_list);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		View row = Screens.row(list, 1);
		assertEquals("通讯录：13900004321", contact(list, 1));
		assertEquals(main.getString(R.string.anthorization_success), text(row, R.id.tv_status));
		row.findViewById(R.id.btn_cancle_anthorization).performClick();
		TestBackend.waitFor(() -> "已取消授权".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(TestBackend.start().table("authorizations").toString().contains("\"anthorizeNumber\":\"13900004321\",\"userType\":\"2\",\"roomCodes\":[\"R2-1-302\"],\"status\":\"0\""));
	}

	@Test
	public void refusesToAuthoriseARoomThatIsNotTheUsers() throws Exception {
		Intent intent = new Intent(main, AnthorizationPhoneNumberActivity.class).putExtra("type", "2")
				.putExtra("list_room_code", new ArrayList<String>(Arrays.asList("R9-9-999")))
				.putExtra("list_room_name", new ArrayList<String>(Arrays.asList("别人的房子")));
		AnthorizationPhoneNumberActivity number = Robolectric.buildActivity(AnthorizationPhoneNumberActivity.class, intent).setup().get();
		((TextView) number.findViewById(R.id.et_phonenum)).setText("13900004321");
		number.findViewById(R.id.btn_invitation_phonenum).performClick();
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.show_content) != null);
		final Dialog message = ShadowDialog.getLatestDialog();
		assertEquals("只能授权您名下的物业", ((TextView) message.findViewById(R.id.show_content)).getText().toString());
		// The message closes by itself.
		TestBackend.waitFor(() -> !message.isShowing());
	}

	/** Fills in the application form and sends it. */
	private ApplyAuthorizationActivity apply(String ownerPhone) {
		main.findViewById(R.id.authorization_app).performClick();
		ApplyAuthorizationActivity apply = follow(main, ApplyAuthorizationActivity.class);
		((TextView) apply.findViewById(R.id.name_edit)).setText("孙七");
		((TextView) apply.findViewById(R.id.ower_name_edit)).setText("张三");
		((TextView) apply.findViewById(R.id.phone_num_edit)).setText(ownerPhone);
		((TextView) apply.findViewById(R.id.property_name)).setText("阳光花园1栋1单元101");
		((TextView) apply.findViewById(R.id.mark_edit)).setText("租住");
		apply.findViewById(R.id.submit_btn).performClick();
		return apply;
	}

	@Test
	public void appliesToBeAuthorisedAndShowsTheApplication() throws Exception {
		final ApplyAuthorizationActivity apply = apply("13800000001");
		TestBackend.waitFor(() -> apply.isFinishing());
		assertEquals(main.getString(R.string.apply_success), ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.radio_my_apply).performClick();
		final ListView list = list(4, R.id.list_my_apply_list);
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		View row = Screens.row(list, 1);
		assertEquals("阳光花园1栋1单元101", text(row, R.id.tv_authorize_address));
		list.performItemClick(row, 1, 0);
		final ViewMyApplyAuthorizationActivity view = follow(main, ViewMyApplyAuthorizationActivity.class);
		TestBackend.waitFor(() -> ((TextView) view.findViewById(R.id.name_view)).getText().length() > 0);
		assertEquals("孙七", text(view, R.id.name_view));
		assertEquals("13800000001", text(view, R.id.mobile_view));
		assertEquals("租住", text(view, R.id.apply_desc_view));
	}

	@Test
	public void refusesAnApplicationToAnUnknownOwner() throws Exception {
		final ApplyAuthorizationActivity apply = apply("13700000000");
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("本小区没有该电话的业主", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());
	}
}
