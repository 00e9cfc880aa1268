/*
 * Picks the text for rows of the chat, conversation and call lists by the cursor's column name;
 * for columns it does not handle it returns false, so SimpleCursorAdapter binds them itself.
 */
package com.beltario.linphone;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.beltario.user.R;

/**
 * 消息, 会话和通话记录列表的显示: 按列名把 ChatStorage 的值变成文字
 */
public class RecordViewBinder implements SimpleCursorAdapter.ViewBinder {

	private final Context context;
	private final String contactName;

	/** contactName: 聊天页中对方的名字 */
	public RecordViewBinder(Context context, String contactName) {
		this.context = context;
		this.contactName = contactName;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int column) {
		String name = cursor.getColumnName(column);
		String text;
		if ("time".equals(name)) {
			text = DateFormat.format("MM-dd HH:mm", cursor.getLong(column)).toString();
			// status exists only in message cursors, so for call and conversation rows
			// getColumnIndex gives -1 and the not-delivered mark is skipped.
			int status = cursor.getColumnIndex("status");
			if (status >= 0 && cursor.getInt(status) == ChatStorage.NOT_DELIVERED) {
				text += " " + context.getString(R.string.chat_not_delivered);
			}
		} else if ("message".equals(name)) {
			// Image messages are stored with a null message, so a null shows the image label.
			text = cursor.isNull(column) ? context.getString(R.string.chat_image) : cursor.getString(column);
		} else if ("incoming".equals(name)) {
			text = cursor.getInt(column) == 1 ? contactName : context.getString(R.string.chat_me);
		} else if ("remoteContact".equals(name)) {
			// remoteContact is mapped only in the conversation list, whose getChatList cursor also
			// carries the unread column.
			int unread = cursor.getInt(cursor.getColumnIndex("unread"));
			text = LinphoneUtils.getUsernameFromAddress(cursor.getString(column))
					+ (unread > 0 ? context.getString(R.string.chat_unread, unread) : "");
		} else if ("duration".equals(name)) {
			int duration = cursor.getInt(column);
			text = duration < 0 ? context.getString(R.string.call_missed) : context.getString(R.string.call_duration, duration);
		} else {
			return false;
		}
		((TextView) view).setText(text);
		return true;
	}
}
