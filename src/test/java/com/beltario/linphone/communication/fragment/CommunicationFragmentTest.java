/*
 * Robolectric test of the intercom tab's fragment. It first builds a call and message history in
 * the SIP core, then hosts the fragment in a plain FragmentActivity and checks both lists. It then
 * taps a chat, checks that ChatActivity opens for that contact, and checks that the unread count
 * clears after the chat opens and the data is refreshed.
 */
package com.beltario.linphone.communication.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltario.linphone.ChatActivity;
import com.beltario.linphone.LinphoneManager;
import com.beltario.linphone.LinphoneService;
import com.beltario.user.R;
import com.beltario.user.Screens;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CommunicationFragmentTest {

	private ServiceController<LinphoneService> service;

	@Before
	public void setUp() {
		service = Robolectric.buildService(LinphoneService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/**
	 * Reads one TextView from a row that Screens.row builds fresh through the list's adapter.
	 */
	private static String row(View root, int list, int position, int id) {
		ListView view = (ListView) root.findViewById(list);
		return ((TextView) Screens.row(view, position).findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheCallsAndChatsAndOpensAChat() throws Exception {
		LinphoneCore lc = LinphoneManager.getLc();
		// This call is terminated without being accepted and ends up as row 1 below.
		lc.terminateCall(lc.receiveCall("\"阳光花园大门\" <sip:1000001@127.0.0.1>", false));
		LinphoneCall answered = lc.receiveCall("sip:8003@127.0.0.1", false);
		lc.acceptCall(answered);
		// Advancing the main looper clock 35 seconds while the call is accepted gives it the
		// 35-second length shown in row 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
		lc.terminateCall(answered);
		lc.receiveMessage("sip:8001@127.0.0.1", "快递到了");
		lc.receiveMessage("sip:8001@127.0.0.1", "放在门卫室");

		// Hosted as MainActivity's intercom tab: added into the content frame, then initInfo().
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		CommunicationFragment fragment = CommunicationFragment.getInstance();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		fragment.initInfo();
		View root = fragment.getView();
		// Calls are listed newest first. The answered call from 8003 is row 0 with its length, and
		// the earlier door call is row 1 under its display name.
		assertEquals("8003", row(root, R.id.communication_calls, 0, R.id.item_title));
		assertEquals("通话 35 秒", row(root, R.id.communication_calls, 0, R.id.item_text));
		assertEquals("阳光花园大门", row(root, R.id.communication_calls, 1, R.id.item_title));
		assertEquals("未接", row(root, R.id.communication_calls, 1, R.id.item_text));
		// Two messages from 8001 make one chat row with an unread count of 2 and the last message
		// as its text.
		assertEquals("8001（2 条未读）", row(root, R.id.communication_chats, 0, R.id.item_title));
		assertEquals("放在门卫室", row(root, R.id.communication_chats, 0, R.id.item_text));

		ListView chats = (ListView) root.findViewById(R.id.communication_chats);
		chats.performItemClick(Screens.row(chats, 0), 0, chats.getAdapter().getItemId(0));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("sip:8001@127.0.0.1", opened.getStringExtra("SipUri"));

		// After ChatActivity is set up with the tapped intent and the list is refreshed, the title
		// is the bare 8001.
		Robolectric.buildActivity(ChatActivity.class, opened).setup();
		fragment.refreshChatData();
		assertEquals("8001", row(root, R.id.communication_chats, 0, R.id.item_title));
	}
}
