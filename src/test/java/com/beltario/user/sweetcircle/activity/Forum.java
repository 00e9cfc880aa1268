/*
 * Helpers shared by the forum tests. post, reply and message append a row to the backend's forum
 * tables, each giving it the next free id of its table by scanning the existing ids. tap fires one
 * clickable span of a reply line. choosePicture runs the picker activity that a screen started,
 * feeds it one picture from a registered content uri and hands its result back to the screen that
 * asked.
 */
package com.beltario.user.sweetcircle.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.beltario.user.TestBackend;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the forum's tests share: the stand-in's posts, replies and messages, a tap on one part of
 * a reply, and the photo picker driven as a user picking one picture of the device.
 */
public class Forum {

	/** A post of the user in community XQ001, stored in the stand-in; returns its id. */
	public static String post(String userId, String content) throws Exception {
		// The id is taken before the row is added, so each new post gets one more than the highest
		// one stored.
		String id = nextId("forumNotes", "forumNoteId");
		JsonObject note = new JsonObject();
		note.addProperty("forumNoteId", id);
		note.addProperty("userId", userId);
		note.addProperty("labelId", "1");
		note.addProperty("content", content);
		note.addProperty("isShow", "1");
		note.addProperty("currentPosition", "");
		note.addProperty("createTime", "2026-12-14 08:00:00");
		note.add("pictures", new JsonArray());
		note.addProperty("smallCommunityCode", "XQ001");
		note.addProperty("noteSource", "1");
		// The post is added to the table the backend reads from, so screens opened afterwards list
		// it.
		TestBackend.start().table("forumNotes").add(note);
		return id;
	}

	/** A reply of user 1002 to the post, stored in the stand-in. */
	public static void reply(String noteId, String content) throws Exception {
		JsonObject discuss = new JsonObject();
		discuss.addProperty("discussId", nextId("forumDiscusses", "discussId"));
		discuss.addProperty("forumNoteId", noteId);
		discuss.addProperty("userId", "1002");
		discuss.addProperty("replyUserId", "");
		discuss.addProperty("replyUserType", "");
		discuss.addProperty("content", content);
		discuss.addProperty("createTime", "2026-12-14 09:00:00");
		TestBackend.start().table("forumDiscusses").add(discuss);
	}

	/** A new message for user 1001 about user 1002's reply to the post ("1" new, "0" history). */
	public static void message(String noteId, String content, String status) throws Exception {
		JsonObject message = new JsonObject();
		message.addProperty("messageId", nextId("forumMessages", "messageId"));
		message.addProperty("userId", "1001");
		message.addProperty("fromUserId", "1002");
		message.addProperty("forumNoteId", noteId);
		message.addProperty("messagesType", "1");
		message.addProperty("discussContent", content);
		message.addProperty("discussTime", "2026-12-14 10:00:00");
		message.addProperty("status", status);
		TestBackend.start().table("forumMessages").add(message);
	}

	/**
	 * Returns one more than the largest id in the table, so 3 for ids 1 and 2, and 1 for an empty
	 * table; each row must hold the key with a number in it.
	 */
	private static String nextId(String table, String key) throws Exception {
		int id = 0;
		for (JsonElement row : TestBackend.start().table(table)) {
			id = Math.max(id, row.getAsJsonObject().get(key).getAsInt());
		}
		return String.valueOf(id + 1);
	}

	/** Taps the given part ("username", "star", ...) of a reply line. */
	public static void tap(TextView line, int part) {
		// The line's text must be a Spanned with clickable spans; part picks one of them by its
		// index in the order getSpans returns.
		Spanned text = (Spanned) line.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[part].onClick(line);
	}

	/** Runs the picker that caller started, choosing one picture, and hands its answer back to caller. */
	public static void choosePicture(Activity caller) throws Exception {
		// The caller must already have started the picker for a result, since that is the intent
		// taken here.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(
				Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent)
				.setup().get();
		final byte[] png = Files.readAllBytes(Paths.get("stubs/backend/pictures/head_blue.png"));
		Uri uri = Uri.parse("content://media/external/images/1");
		// Reading the uri through the picker's content resolver now gives the bytes of the picture
		// read above.
		shadowOf(picker.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
		// The picker's own request for an image gets back the uri as its answer.
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		// The picker finishes once it has handled the picture, so its result code and data are set
		// only after this wait.
		TestBackend.waitFor(picker::isFinishing);
		// The caller receives the picker's result under the intent it started the picker with, as
		// if the picker had returned normally.
		shadowOf(caller).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
