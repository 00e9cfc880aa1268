/*
 * Robolectric tests of the chat screen opened for one SIP contact, with the SIP service created
 * before and destroyed after each test. Sending a message shows it as the user's row and clears
 * the input. Incoming messages from that contact appear while other contacts' messages do not, and
 * unsent text survives the screen being destroyed.
 */
package com.beltario.linphone;

import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private static final String SIP_URI = "sip:8001@127.0.0.1";
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<LinphoneService> service;

	@Before
	public void setUp() {
		service = Robolectric.buildService(LinphoneService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/** The chat as MainActivity.displayChat opens it for a contact found in the phone's contacts. */
	private ActivityController<ChatActivity> open() {
		// Without the String cast, putExtra with a bare null would be ambiguous between its
		// overloads.
		return Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
				.putExtra("SipUri", SIP_URI).putExtra("DisplayName", "物业客服").putExtra("PictureUri", (String) null)).setup();
	}

	/**
	 * Builds the row fresh through the adapter via Screens.row and reads one TextView from it.
	 */
	private static String row(ChatActivity activity, int position, int id) {
		ListView list = (ListView) activity.findViewById(R.id.chat_list);
		View row = Screens.row(list, position);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void sendsAMessageAndShowsTheContactsAnswers() throws Exception {
		ChatActivity chat = open().get();
		assertEquals("物业客服", Screens.text(chat, R.id.chat_title));
		type(chat, R.id.chat_input, "明天上午来修水管吧");
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("我", row(chat, 0, R.id.item_title));
		assertEquals("明天上午来修水管吧", row(chat, 0, R.id.item_text));
		// The SIP stand-in has no network: nothing is delivered.
		assertEquals(true, row(chat, 0, R.id.item_info).endsWith(app.getString(R.string.chat_not_delivered)));
		assertEquals("", Screens.text(chat, R.id.chat_input));

		LinphoneManager.getLc().receiveMessage(SIP_URI, "好的，九点到");
		LinphoneManager.getLc().receiveMessage("sip:8002@127.0.0.1", "别的联系人");
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Only the message from SIP_URI joins this list, so the count is 2: the sent message and
		// this answer. The message from 8002 is left out.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("物业客服", row(chat, 1, R.id.item_title));
		assertEquals("好的，九点到", row(chat, 1, R.id.item_text));
	}

	@Test
	public void keepsUnsentTextAsADraft() {
		ActivityController<ChatActivity> first = open();
		((EditText) first.get().findViewById(R.id.chat_input)).setText("还没写完");
		// Running the full teardown of the first screen before opening a second one shows that the
		// draft outlives the instance, not just its view.
		first.pause().stop().destroy();
		assertEquals("还没写完", Screens.text(open().get(), R.id.chat_input));
	}
}
