/*
 * Keeps the intercom module's local records in one SQLite database with three tables: chat
 * messages per remote contact, one draft per contact, and finished calls. One shared instance is
 * opened on the application context. Every query returns a raw Cursor that the caller must close
 * or hand to an adapter. Outgoing messages are inserted with status 0 and later set to DELIVERED
 * or NOT_DELIVERED; incoming ones stay unread until markAsRead.
 */
package com.beltario.linphone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.beltario.user.application.VicinityApplication;

import org.linphone.core.LinphoneCall;

import java.io.ByteArrayOutputStream;

/**
 * 对讲模块的本地记录 (SQLite): 收发的消息, 未发出的草稿, 通话记录
 */
public class ChatStorage {

	/**
	 * Codes for the chat table's status column; 0 is written on insert, before any sending result
	 * is known.
	 */
	public static final int DELIVERED = 1;
	public static final int NOT_DELIVERED = 2;

	private static ChatStorage instance;
	private final Context context;
	private final SQLiteDatabase db;

	private ChatStorage(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("linphone_chat.db", Context.MODE_PRIVATE, null);
		// IF NOT EXISTS makes these statements harmless on every open, but a table that already
		// exists is never altered, so a column added here does not reach an existing database.
		db.execSQL("CREATE TABLE IF NOT EXISTS chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, remoteContact TEXT,"
				+ " incoming INTEGER, message TEXT, image BLOB, url TEXT, time INTEGER, read INTEGER, status INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS draft (remoteContact TEXT PRIMARY KEY, message TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, duration INTEGER,"
				+ " time INTEGER)");
	}

	/**
	 * 同一应用共用一个库; 应用换了 (如每个测试一个新应用) 才重新打开
	 */
	public static synchronized ChatStorage getInstance() {
		Context app = VicinityApplication.getContext();
		if (instance == null || instance.context != app) {
			instance = new ChatStorage(app);
		}
		return instance;
	}

	/**
	 * 保存文字消息: from 为空时是发给 to 的消息, 否则是 from 发来的. 返回消息 id
	 */
	public int saveTextMessage(String from, String to, String message, long time) {
		return save(from, to, message, null, null, time);
	}

	public int saveImageMessage(String from, String to, Bitmap image, String url, long time) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality argument of 100; the whole image is stored as a
		// BLOB in the row.
		image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return save(from, to, null, bytes.toByteArray(), url, time);
	}

	private int save(String from, String to, String message, byte[] image, String url, long time) {
		// Direction depends only on whether from is non-empty, so from must not be null; for an
		// incoming message to is ignored, and for an outgoing one it becomes remoteContact.
		// Outgoing rows start as read, so they never count as unread.
		boolean incoming = from.length() > 0;
		ContentValues values = new ContentValues();
		values.put("remoteContact", incoming ? from : to);
		values.put("incoming", incoming ? 1 : 0);
		values.put("message", message);
		values.put("image", image);
		values.put("url", url);
		values.put("time", time);
		values.put("read", incoming ? 0 : 1);
		values.put("status", 0);
		// insert returns the new row id, or -1 on failure; the cast to int keeps ids up to
		// Integer.MAX_VALUE unchanged.
		return (int) db.insert("chat", null, values);
	}

	/**
	 * 发给 to 的消息的发送状态
	 */
	public void updateMessageStatus(String to, String message, int status) {
		updateStatus(status, "message = ?", to, message);
	}

	public void updateMessageStatus(String to, int id, int status) {
		updateStatus(status, "_id = ?", to, String.valueOf(id));
	}

	private void updateStatus(int status, String where, String to, String arg) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Only outgoing rows to the given contact are touched, so an incoming message with the
		// same text is never updated.
		db.update("chat", values, "incoming = 0 AND remoteContact = ? AND " + where, new String[] { to, arg });
	}

	/**
	 * 与 remoteContact 的消息, 先早后晚
	 */
	public Cursor getMessages(String remoteContact) {
		return db.rawQuery("SELECT _id, incoming, message, time, status FROM chat WHERE remoteContact = ? ORDER BY _id",
				new String[] { remoteContact });
	}

	public void markAsRead(String remoteContact) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		db.update("chat", values, "remoteContact = ?", new String[] { remoteContact });
	}

	/**
	 * 会话列表: 每个联系人的最后一条消息 (max 取其所在行) 和未读数, 最近的在前
	 */
	public Cursor getChatList() {
		// incoming = 1 AND read = 0 evaluates to 1 or 0 for each row, so the sum counts unread
		// incoming messages, e.g. two unread replies and one read one give 2.
		return db.rawQuery("SELECT max(_id) AS _id, remoteContact, message, time, sum(incoming = 1 AND read = 0) AS unread"
				+ " FROM chat GROUP BY remoteContact ORDER BY _id DESC", null);
	}

	public void saveDraft(String to, String message) {
		// An empty draft deletes the row instead of storing "", so getDraft returns "" in both
		// cases.
		if (message.length() == 0) {
			deleteDraft(to);
			return;
		}
		ContentValues values = new ContentValues();
		values.put("remoteContact", to);
		values.put("message", message);
		// replace works as insert-or-update because remoteContact is the draft table's primary
		// key.
		db.replace("draft", null, values);
	}

	/**
	 * 草稿, 没有时为 ""
	 */
	public String getDraft(String to) {
		Cursor cursor = db.rawQuery("SELECT message FROM draft WHERE remoteContact = ?", new String[] { to });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	public void deleteDraft(String to) {
		db.delete("draft", "remoteContact = ?", new String[] { to });
	}

	/**
	 * 保存结束的通话; 时长 -1 为未接
	 */
	public void saveCall(LinphoneCall call) {
		ContentValues values = new ContentValues();
		values.put("name", LinphoneUtils.getAddressDisplayName(call.getRemoteAddress()));
		values.put("duration", call.getDuration());
		values.put("time", System.currentTimeMillis());
		db.insert("calls", null, values);
	}

	/**
	 * 通话记录, 最近的在前
	 */
	public Cursor getCalls() {
		return db.rawQuery("SELECT _id, name, duration, time FROM calls ORDER BY _id DESC", null);
	}
}
