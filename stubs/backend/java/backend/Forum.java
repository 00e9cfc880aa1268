/*
 * The backend stand-in's neighbourhood forum (see Backend): post types, a community's posts by
 * page with their pictures, praises and replies, publishing, replying, praising and deleting, each
 * user's forum background, and the messages that a reply or a praise leaves for the post's author
 * and the replied user (state "1" new, "2" seen on this visit, "0" history). Also the profile
 * editor's user info, which the forum shows.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each handler that register() attaches works on the shared tables forumNotes, forumDiscusses,
 * forumPraises, forumMessages, forumBackgrounds and users. Post and message lists put each match
 * at index 0, so the newest row comes first, and they are paged by slicing that list. view()
 * builds a post by joining its author, label, praises and replies, and message() stores an event
 * for another user, skipping it when the user acted on their own post. Asking for page 1 of the
 * new messages moves state "1" to "2" and "2" to "0", so that page must be requested before the
 * later pages of the same visit. updatePraiseStatu toggles a praise on or off, and deleteNote also
 * removes the post's replies, praises and messages.
 */
class Forum {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String PATH = "/mobileInterface/donuts/";

	static void register(final Backend backend) {
		backend.on(PATH + "forumNoteType", request -> types(backend, false));
		backend.on(PATH + "forumNoteTypeByHome", request -> types(backend, true));
		backend.on(PATH + "forumNoteList", request -> {
			String author = request.param("userId");
			String label = request.param("labelTypeId");
			List<JsonObject> notes = new ArrayList<JsonObject>();
			for (JsonObject note : Backend.rows(backend.table("forumNotes"), "smallCommunityCode", request.param("smallCommunityCode"))) {
				if ((author == null || is(note, "userId", author))
						&& (label == null || label.isEmpty() || is(note, "labelId", label))) {
					notes.add(0, note);
				}
			}
			int page = request.intParam("pageIndex", 1);
			int size = request.intParam("pageSize", 10);
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(notes.size(), page * size); i++) {
				list.add(view(backend, notes.get(i), request));
			}
			JsonObject answer = Backend.ok();
			answer.addProperty("totalNum", String.valueOf(notes.size()));
			answer.add("noteList", list);
			return answer;
		});
		backend.on(PATH + "forumNoteView", request -> {
			JsonObject note = Backend.find(backend.table("forumNotes"), "forumNoteId", request.param("forumNoteId"));
			if (note == null) {
				JsonObject answer = Backend.fail("该帖子已被删除");
				answer.addProperty("result", "2");
				answer.add("data", JsonNull.INSTANCE);
				return answer;
			}
			JsonObject answer = Backend.ok();
			answer.add("data", view(backend, note, request));
			return answer;
		});
		backend.on(PATH + "publishForumNote", request -> {
			JsonArray pictures = new JsonArray();
			for (JsonElement picture : request.params.getAsJsonArray("picList")) {
				pictures.add("upload-" + picture.getAsJsonObject().get("pictrueId").getAsString() + ".jpg");
			}
			if (request.param("content").trim().isEmpty() && pictures.size() == 0) {
				return Backend.fail("请输入文字内容或者添加图片");
			}
			JsonObject note = new JsonObject();
			note.addProperty("forumNoteId", Backend.nextId(backend.table("forumNotes"), "forumNoteId"));
			for (String key : new String[] { "userId", "labelId", "content", "isShow", "currentPosition", "smallCommunityCode" }) {
				note.addProperty(key, request.param(key));
			}
			note.addProperty("createTime", LocalDateTime.now().format(TIME));
			note.add("pictures", pictures);
			note.addProperty("noteSource", "1");
			backend.table("forumNotes").add(note);
			return Backend.ok();
		});
		backend.on(PATH + "commentsReply", request -> {
			JsonObject note = Backend.find(backend.table("forumNotes"), "forumNoteId", request.param("noteId"));
			String content = request.param("commentsReplyContent");
			if (note == null || content.trim().isEmpty()) {
				return Backend.fail(note == null ? "该帖子已被删除" : "评论内容不能为空");
			}
			JsonObject discuss = new JsonObject();
			discuss.addProperty("discussId", Backend.nextId(backend.table("forumDiscusses"), "discussId"));
			discuss.add("forumNoteId", note.get("forumNoteId"));
			discuss.addProperty("userId", request.param("userId"));
			discuss.addProperty("replyUserId", request.param("commentsReplyUser"));
			discuss.addProperty("replyUserType", request.param("replyUserType"));
			discuss.addProperty("content", content);
			discuss.addProperty("createTime", LocalDateTime.now().format(TIME));
			backend.table("forumDiscusses").add(discuss);
			message(backend, note, note.get("userId").getAsString(), discuss, "1");
			if (!request.param("commentsReplyUser").isEmpty() && !is(note, "userId", request.param("commentsReplyUser"))) {
				message(backend, note, request.param("commentsReplyUser"), discuss, "1");
			}
			return Backend.ok();
		});
		backend.on(PATH + "updatePraiseStatu", request -> {
			JsonObject note = Backend.find(backend.table("forumNotes"), "forumNoteId", request.param("forumNoteId"));
			if (note == null) {
				return Backend.fail("该帖子已被删除");
			}
			for (Iterator<JsonElement> it = backend.table("forumPraises").iterator(); it.hasNext();) {
				JsonObject praise = it.next().getAsJsonObject();
				if (is(praise, "forumNoteId", request.param("forumNoteId")) && is(praise, "userId", request.param("userId"))) {
					it.remove();
					JsonObject answer = Backend.fail("已取消点赞");
					answer.addProperty("result", "2");
					return answer;
				}
			}
			JsonObject praise = new JsonObject();
			praise.add("forumNoteId", note.get("forumNoteId"));
			praise.addProperty("userId", request.param("userId"));
			backend.table("forumPraises").add(praise);
			JsonObject event = new JsonObject();
			event.add("userId", praise.get("userId"));
			event.addProperty("content", "");
			event.addProperty("createTime", LocalDateTime.now().format(TIME));
			message(backend, note, note.get("userId").getAsString(), event, "2");
			return Backend.ok("点赞成功");
		});
		backend.on(PATH + "deleteNote", request -> {
			JsonObject note = Backend.find(backend.table("forumNotes"), "forumNoteId", request.param("forumNoteId"));
			if (note == null || !is(note, "userId", request.param("userId"))) {
				return Backend.fail("只能删除自己的帖子");
			}
			backend.table("forumNotes").remove(note);
			for (String table : new String[] { "forumDiscusses", "forumPraises", "forumMessages" }) {
				for (JsonObject row : Backend.rows(backend.table(table), "forumNoteId", request.param("forumNoteId"))) {
					backend.table(table).remove(row);
				}
			}
			return Backend.ok();
		});
		backend.on(PATH + "deleteDiscuss", request -> {
			JsonObject discuss = Backend.find(backend.table("forumDiscusses"), "discussId", request.param("discussId"));
			if (discuss == null) {
				return Backend.fail("该评论已被删除");
			}
			backend.table("forumDiscusses").remove(discuss);
			return Backend.ok();
		});
		backend.on(PATH + "userInfo", request -> {
			JsonObject background = Backend.find(backend.table("forumBackgrounds"), "userId", request.param("userId"));
			JsonObject data = new JsonObject();
			data.addProperty("backgroundPicture",
					background == null ? "" : request.picture(background.get("backgroundPicture").getAsString()));
			JsonObject answer = Backend.ok();
			answer.add("data", data);
			return answer;
		});
		backend.on(PATH + "saveUserInfo", request -> {
			JsonObject background = Backend.find(backend.table("forumBackgrounds"), "userId", request.param("userId"));
			if (background == null) {
				background = new JsonObject();
				background.addProperty("userId", request.param("userId"));
				backend.table("forumBackgrounds").add(background);
			}
			background.addProperty("backgroundPicture", "upload-" + request.param("backgroundPictureId") + ".jpg");
			return Backend.ok();
		});
		backend.on(PATH + "newMessagesNum", request -> {
			int count = 0;
			for (JsonObject message : Backend.rows(backend.table("forumMessages"), "userId", request.param("userId"))) {
				count += is(message, "status", "1") ? 1 : 0;
			}
			JsonObject data = new JsonObject();
			data.addProperty("newMessagesNum", String.valueOf(count));
			JsonObject answer = Backend.ok();
			answer.add("data", data);
			return answer;
		});
		backend.on(PATH + "selectMessages", request -> {
			boolean fresh = "1".equals(request.param("status"));
			int page = request.intParam("pageIndex", 1);
			List<JsonObject> messages = new ArrayList<JsonObject>();
			for (JsonObject message : Backend.rows(backend.table("forumMessages"), "userId", request.param("userId"))) {
				// opening the new messages moves the last visit's ones to the history
				if (fresh && page == 1) {
					message.addProperty("status", is(message, "status", "2") ? "0" : is(message, "status", "1") ? "2" : "0");
				}
				if (is(message, "status", fresh ? "2" : "0")) {
					messages.add(0, message);
				}
			}
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * 10; i < Math.min(messages.size(), page * 10); i++) {
				JsonObject message = messages.get(i);
				JsonObject note = Backend.find(backend.table("forumNotes"), "forumNoteId", message.get("forumNoteId").getAsString());
				JsonObject from = Backend.find(backend.table("users"), "userId", message.get("fromUserId").getAsString());
				JsonArray pictures = note.getAsJsonArray("pictures");
				JsonObject row = new JsonObject();
				row.add("noteId", note.get("forumNoteId"));
				row.add("noteSource", note.get("noteSource"));
				row.add("noteTitle", note.get("content"));
				row.addProperty("notePicturePath", pictures.size() == 0 ? "" : request.picture(pictures.get(0).getAsString()));
				row.add("userName", from.get("nickName"));
				row.addProperty("headPicPath", avatar(from, request));
				row.add("messagesType", message.get("messagesType"));
				row.add("discussContent", message.get("discussContent"));
				row.add("discussTime", message.get("discussTime"));
				list.add(row);
			}
			JsonObject data = new JsonObject();
			data.add("list", list);
			data.addProperty("totalNumber", String.valueOf(messages.size()));
			JsonObject answer = Backend.ok();
			answer.add("data", data);
			return answer;
		});
		backend.on(PATH + "messagesRemove", request -> {
			for (JsonObject message : Backend.rows(backend.table("forumMessages"), "userId", request.param("userId"))) {
				backend.table("forumMessages").remove(message);
			}
			return Backend.ok();
		});
		backend.on("/mobileInterface/user/info/checkUserInfo", request -> {
			JsonObject user = Backend.find(backend.table("users"), "mobile", request.param("mobileNumber"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			JsonObject answer = Backend.ok();
			answer.addProperty("message", "查询成功");
			for (String key : new String[] { "nickName", "sex", "age", "profession", "affective", "hobby", "sign", "note" }) {
				answer.add(key, user.get(key));
			}
			answer.addProperty("userPicture", user.get("smallHeadPicPath").getAsString().isEmpty() ? "" : avatar(user, request));
			return answer;
		});
		backend.on("/mobileInterface/user/info/update", request -> {
			JsonObject user = Backend.find(backend.table("users"), "userId", request.param("userId"));
			if (user == null || request.param("nickName") == null || request.param("nickName").trim().isEmpty()) {
				return Backend.fail(user == null ? "用户不存在" : "昵称不能为空");
			}
			for (String key : new String[] { "nickName", "sex", "age", "profession", "affective", "hobby", "sign", "note" }) {
				if (request.param(key) != null) {
					user.addProperty(key, request.param(key));
				}
			}
			if (request.param("pictureId") != null) {
				user.addProperty("smallHeadPicPath", "upload-" + request.param("pictureId") + ".jpg");
			}
			return Backend.ok("修改成功");
		});
	}

	private static JsonObject types(Backend backend, boolean withAll) {
		JsonArray types = new JsonArray();
		if (withAll) {
			JsonObject all = new JsonObject();
			all.addProperty("id", "");
			all.addProperty("labelName", "全部");
			types.add(all);
		}
		types.addAll(backend.table("forumTypes"));
		JsonObject answer = Backend.ok();
		answer.add("data", types);
		return answer;
	}

	/** A post as the app reads it, with its pictures, praises and replies. */
	private static JsonObject view(Backend backend, JsonObject note, Backend.Request request) {
		JsonObject author = Backend.find(backend.table("users"), "userId", note.get("userId").getAsString());
		JsonObject label = Backend.find(backend.table("forumTypes"), "id", note.get("labelId").getAsString());
		JsonObject row = new JsonObject();
		for (String key : new String[] { "forumNoteId", "userId", "content", "noteSource", "createTime", "isShow", "currentPosition" }) {
			row.add(key, note.get(key));
		}
		row.add("nickName", author.get("nickName"));
		row.addProperty("userPicturePath", avatar(author, request));
		row.addProperty("labelName", label == null ? "" : label.get("labelName").getAsString());
		row.addProperty("howLong", howLong(note.get("createTime").getAsString()));
		JsonArray pictures = new JsonArray();
		for (JsonElement name : note.getAsJsonArray("pictures")) {
			JsonObject picture = new JsonObject();
			picture.addProperty("picturePath", request.picture(name.getAsString()));
			pictures.add(picture);
		}
		JsonArray praises = new JsonArray();
		for (JsonObject praise : Backend.rows(backend.table("forumPraises"), "forumNoteId", note.get("forumNoteId").getAsString())) {
			JsonObject row2 = new JsonObject();
			row2.add("praisedUserId", praise.get("userId"));
			row2.addProperty("picturePath", avatar(Backend.find(backend.table("users"), "userId", praise.get("userId").getAsString()), request));
			praises.add(row2);
		}
		JsonArray discusses = new JsonArray();
		for (JsonObject discuss : Backend.rows(backend.table("forumDiscusses"), "forumNoteId", note.get("forumNoteId").getAsString())) {
			JsonObject replied = Backend.find(backend.table("users"), "userId", discuss.get("replyUserId").getAsString());
			JsonObject row2 = new JsonObject();
			row2.add("discussId", discuss.get("discussId"));
			row2.add("content", discuss.get("content"));
			row2.add("createTime", discuss.get("createTime"));
			row2.add("createUserId", discuss.get("userId"));
			row2.add("createNoteUserId", discuss.get("userId"));
			row2.add("createNickName", Backend.find(backend.table("users"), "userId", discuss.get("userId").getAsString()).get("nickName"));
			row2.addProperty("createUserType", "0");
			row2.add("replyUserId", discuss.get("replyUserId"));
			row2.addProperty("replyNickName", replied == null ? "" : replied.get("nickName").getAsString());
			row2.add("replyUserType", discuss.get("replyUserType"));
			discusses.add(row2);
		}
		row.add("notePictureList", pictures);
		row.add("praiseList", praises);
		row.add("discussList", discusses);
		row.addProperty("priaiseNum", String.valueOf(praises.size()));
		row.addProperty("discussNum", String.valueOf(discusses.size()));
		return row;
	}

	/** Leaves a new message for a user about a reply or praise (event: userId, content, createTime) by someone else. */
	private static void message(Backend backend, JsonObject note, String to, JsonObject event, String type) {
		if (to.equals(event.get("userId").getAsString())) {
			return;
		}
		JsonObject message = new JsonObject();
		message.addProperty("messageId", Backend.nextId(backend.table("forumMessages"), "messageId"));
		message.addProperty("userId", to);
		message.add("fromUserId", event.get("userId"));
		message.add("forumNoteId", note.get("forumNoteId"));
		message.addProperty("messagesType", type);
		message.add("discussContent", event.get("content"));
		message.add("discussTime", event.get("createTime"));
		message.addProperty("status", "1");
		backend.table("forumMessages").add(message);
	}

	private static String avatar(JsonObject user, Backend.Request request) {
		String picture = user.get("smallHeadPicPath").getAsString();
		return request.picture(picture.isEmpty() ? "head_default.png" : picture);
	}

	private static String howLong(String time) {
		long minutes = Duration.between(LocalDateTime.parse(time, TIME), LocalDateTime.now()).toMinutes();
		return minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前" : minutes < 24 * 60 ? minutes / 60 + "小时前" : minutes / (24 * 60) + "天前";
	}

	private static boolean is(JsonObject row, String key, String value) {
		return row.get(key).getAsString().equals(value);
	}
}
