/*
 * Text chat with one SIP contact, backed by ChatStorage. On create it restores the draft, binds
 * the stored messages to a list through RecordViewBinder and listens on the core, so a message
 * from this contact calls refresh, which marks the conversation read and swaps in a new cursor.
 * send stores the outgoing message first, then tries to send it and records DELIVERED or
 * NOT_DELIVERED. onPause saves the input back as the draft.
 */
package com.beltario.linphone;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.beltario.user.R;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

/**
 * 聊天: 与 SipUri 的文字消息 (DisplayName, PictureUri 为通讯录中的名字和头像); 未发出的文字留作草稿
 */
public class ChatActivity extends Activity implements LinphoneCoreListener {

	private String mSipUri;
	private EditText mInput;
	private SimpleCursorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mSipUri = getIntent().getStringExtra("SipUri");
		String name = getIntent().getStringExtra("DisplayName");
		if (name == null) {
			// Without a passed name, the user part of the SIP address is shown, e.g. sip:1001@host
			// gives 1001.
			name = LinphoneUtils.getUsernameFromAddress(mSipUri);
		}
		((TextView) findViewById(R.id.chat_title)).setText(name);
		String picture = getIntent().getStringExtra("PictureUri");
		ImageView pictureView = (ImageView) findViewById(R.id.chat_picture);
		if (picture != null) {
			pictureView.setImageURI(Uri.parse(picture));
		} else {
			pictureView.setVisibility(View.GONE);
		}
		mInput = (EditText) findViewById(R.id.chat_input);
		mInput.setText(ChatStorage.getInstance().getDraft(mSipUri));
		// The cursor starts as null and is supplied by refresh; the three columns map in order to
		// the title, text and info views.
		mAdapter = new SimpleCursorAdapter(this, R.layout.item_linphone_record, null,
				new String[] { "incoming", "message", "time" }, new int[] { R.id.item_title, R.id.item_text, R.id.item_info }, 0);
		mAdapter.setViewBinder(new RecordViewBinder(this, name));
		((ListView) findViewById(R.id.chat_list)).setAdapter(mAdapter);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.addListener(this);
		}
		refresh();
	}

	private void refresh() {
		ChatStorage.getInstance().markAsRead(mSipUri);
		mAdapter.changeCursor(ChatStorage.getInstance().getMessages(mSipUri));
	}

	private void send() {
		String text = mInput.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		ChatStorage storage = ChatStorage.getInstance();
		// Sending clears any stored draft; the empty input that onPause later saves also deletes
		// the draft rather than storing one.
		storage.deleteDraft(mSipUri);
		// An empty from marks the row as outgoing; the returned row id is then used to update
		// exactly this message's status.
		int id = storage.saveTextMessage("", mSipUri, text, System.currentTimeMillis());
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		// With no core the message counts as not delivered but stays stored.
		boolean sent = lc != null && lc.sendMessage(mSipUri, text);
		storage.updateMessageStatus(mSipUri, id, sent ? ChatStorage.DELIVERED : ChatStorage.NOT_DELIVERED);
		mInput.setText("");
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatStorage.getInstance().saveDraft(mSipUri, mInput.getText().toString().trim());
	}

	@Override
	protected void onDestroy() {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.removeListener(this);
		}
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state) {
	}

	@Override
	public void messageReceived(LinphoneCore lc, LinphoneAddress from, String message) {
		// Only messages from the open contact refresh the list, and full URIs are compared, so the
		// SipUri extra must match the form that asStringUriOnly produces.
		if (from.asStringUriOnly().equals(mSipUri)) {
			refresh();
		}
	}
}
