/*
 * Main-screen page listing finished calls and conversations from ChatStorage in two cursor lists
 * that share one RecordViewBinder; tapping a conversation opens ChatActivity for its SIP address.
 * Both lists load when the view is created and reload through refreshChatData, which
 * LinphoneService triggers. onDestroyView closes the cursors and clears the adapters, so later
 * refreshes do nothing.
 */
package com.beltario.linphone.communication.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.beltario.linphone.ChatActivity;
import com.beltario.linphone.ChatStorage;
import com.beltario.linphone.RecordViewBinder;
import com.beltario.user.R;

/**
 * 对讲 (主页的通讯录页): 通话记录和消息会话, 点会话进入聊天
 */
public class CommunicationFragment extends Fragment {

	private SimpleCursorAdapter mCallAdapter;
	private SimpleCursorAdapter mChatAdapter;

	public static CommunicationFragment getInstance() {
		return new CommunicationFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_communication, container, false);
		// contactName is null because neither list maps the incoming column.
		RecordViewBinder binder = new RecordViewBinder(getActivity(), null);
		int[] ids = new int[] { R.id.item_title, R.id.item_text, R.id.item_info };
		mCallAdapter = new SimpleCursorAdapter(getActivity(), R.layout.item_linphone_record, null,
				new String[] { "name", "duration", "time" }, ids, 0);
		mCallAdapter.setViewBinder(binder);
		((ListView) view.findViewById(R.id.communication_calls)).setAdapter(mCallAdapter);
		mChatAdapter = new SimpleCursorAdapter(getActivity(), R.layout.item_linphone_record, null,
				new String[] { "remoteContact", "message", "time" }, ids, 0);
		mChatAdapter.setViewBinder(binder);
		ListView chats = (ListView) view.findViewById(R.id.communication_chats);
		chats.setAdapter(mChatAdapter);
		chats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				// The clicked item is the cursor moved to that row, so remoteContact can be read
				// directly.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				// No DisplayName is passed, so the chat title falls back to the user part of the
				// address.
				startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("SipUri",
						cursor.getString(cursor.getColumnIndex("remoteContact"))));
			}
		});
		initInfo();
		return view;
	}

	/**
	 * 重新读通话记录和会话
	 */
	public void initInfo() {
		refreshChatData();
	}

	/**
	 * 重新读通话记录和会话 (通话结束、收到消息后)
	 */
	public void refreshChatData() {
		// A null adapter means the view is gone, so refreshes that arrive after onDestroyView are
		// skipped.
		if (mCallAdapter != null) {
			mCallAdapter.changeCursor(ChatStorage.getInstance().getCalls());
			mChatAdapter.changeCursor(ChatStorage.getInstance().getChatList());
		}
	}

	@Override
	public void onDestroyView() {
		mCallAdapter.changeCursor(null);
		mChatAdapter.changeCursor(null);
		mCallAdapter = null;
		mChatAdapter = null;
		super.onDestroyView();
	}
}
