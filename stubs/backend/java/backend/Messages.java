/*
 * The backend stand-in's messages, law advice and customer service (see Backend): a user's
 * messages by kind with unread counts (an owner's authorisation applications become messages),
 * opening one marks it read, the notice service's check for new messages, points for checking
 * messages, a user's conversations with the property's customer service and with the community's
 * law office, law questions, and a user's requests of every kind ("my services").
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class Messages {

	/** 未读统计: 消息种类 (serviceType) 和应答里的名字 */
	private static final String[][] COUNTS = { { "1", "system" }, { "2", "propertyNotice" }, { "5", "legal" }, { "7", "orderNotice" } };
	/** 我的服务: 服务编码, 名称, 记录所在的表 */
	private static final String[][] KINDS = { { "0002", "报修服务", "repairs" }, { "0001", "联系物业", "complaints" },
			{ "0031", "法律咨询", "lawQuestions" } };

	static void register(final Backend backend) {
		backend.on("/mobileInterface/newMessage/list", request -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			String isRead = request.param("isRead");
			String kind = request.param("serviceCode");
			for (JsonObject message : inbox(backend, request.param("userId"))) {
				// isRead: "1" 未读, "0" 已读, 空为全部; serviceCode 是消息种类, 空为全部
				boolean read = message.get("read").getAsBoolean();
				if ((isEmpty(isRead) || isRead.equals(read ? "0" : "1"))
						&& (isEmpty(kind) || kind.equals(message.get("serviceType").getAsString()))) {
					JsonObject row = message.deepCopy();
					row.remove("read");
					row.addProperty("typeDesc", read ? "已读" : "未读");
					row.addProperty("link", request.base + "/mobileInterface/newMessage/read?messageId=" + message.get("id").getAsString());
					rows.add(row);
				}
			}
			return rows.isEmpty() ? Backend.fail("暂无消息") : Backend.countedPage(rows, request.intParam("pageIndex", 1), 10, "list", "totalNumber");
		});
		backend.on("/mobileInterface/newMessage/statistical", request -> {
			List<JsonObject> inbox = inbox(backend, request.param("userId"));
			JsonObject answer = Backend.ok();
			for (String[] count : COUNTS) {
				answer.addProperty(count[1], String.valueOf(unread(inbox, count[0], null)));
			}
			return answer;
		});
		backend.on("/mobileInterface/newMessage/searchNewMessage", request -> {
			JsonObject user = Backend.find(backend.table("users"), "userId", request.param("userId"));
			JsonObject remind = Backend.find(backend.table("msgReminds"), "userId", request.param("userId"));
			if (user == null || remind == null) {
				return Backend.fail("用户不存在");
			}
			List<JsonObject> inbox = inbox(backend, request.param("userId"));
			JsonObject answer = Backend.ok();
			answer.addProperty("isNoRead", String.valueOf(unread(inbox, null, null)));
			answer.addProperty("isCostNoRead", String.valueOf(unread(inbox, "2", "3 16 17")));
			// 推送设置: 任一种提醒开着就提醒未读消息, 物业提醒开着才提醒账单
			boolean any = false;
			for (String key : Accounts.REMINDS) {
				any |= "1".equals(remind.get(key).getAsString());
			}
			answer.addProperty("isRemind", any ? "1" : "0");
			answer.add("isCostRemind", remind.get("psMsgRemind"));
			answer.add("userType", user.get("userType"));
			return answer;
		});
		// 打开一条消息: 记为已读; 授权申请给出申请详情的地址, 欠费通知去缴费, 其余给出消息页面
		backend.on("/mobileInterface/newMessage/read", request -> {
			JsonObject message = Backend.find(backend.table("messages"), "id", request.param("messageId"));
			if (message == null) {
				return Backend.fail("消息不存在");
			}
			message.addProperty("read", true);
			JsonObject answer = Backend.ok();
			if (message.has("applyId")) {
				answer.addProperty("authorizeLink", request.base + "/mobileInterface/authorize/userApplyAuthorize/residentDetails?id="
						+ message.get("applyId").getAsString() + "&userId=" + message.get("userId").getAsString());
			} else if (!"16".equals(message.get("subServiceType").getAsString())) {
				answer.addProperty("link", request.base + "/pages/message?messageId=" + message.get("id").getAsString());
			}
			return answer;
		});
		backend.on("/pages/message", request -> {
			JsonObject message = Backend.find(backend.table("messages"), "id", request.param("messageId"));
			return html(message.get("title").getAsString(), message.get("publishTime").getAsString() + "<p>" + message.get("body").getAsString());
		});
		backend.on("/mobileInterface/message/systemMessage", request -> {
			JsonObject message = Backend.find(backend.table("messages"), "id", request.param("id"));
			if (message == null) {
				return Backend.fail("消息不存在");
			}
			message.addProperty("read", true);
			JsonObject answer = Backend.ok();
			answer.add("title", message.get("title"));
			answer.addProperty("typeName", "官方推送");
			answer.add("publishTime", message.get("publishTime"));
			answer.add("content", message.get("body"));
			answer.addProperty("picture", message.has("picture") ? request.picture(message.get("picture").getAsString()) : "");
			return answer;
		});
		backend.on("/mobileInterface/authorize/userApplyAuthorize/residentDetails", request -> {
			JsonObject apply = Backend.find(backend.table("applyAuthorizations"), "id", request.param("id"));
			JsonObject owner = Backend.find(backend.table("users"), "userId", request.param("userId"));
			if (apply == null || owner == null || !owner.get("mobile").equals(apply.get("residentMobileNumber"))) {
				return Backend.fail("没有这条申请");
			}
			JsonObject answer = apply.deepCopy();
			answer.addProperty("result", "0");
			answer.add("applyTime", apply.get("createTime"));
			return answer;
		});
		// 积分: 每种行为每天一次
		backend.on("/mobileInterface/shop/points/gain", request -> {
			JsonObject user = Backend.find(backend.table("users"), "userId", request.param("userId"));
			JsonObject rule = Backend.find(backend.table("pointRules"), "code", request.param("code"));
			if (user == null || rule == null || !user.get("mobile").getAsString().equals(request.param("mobile"))) {
				return Backend.fail("无法获得积分");
			}
			String today = Backend.now().substring(0, 10);
			int total = 0;
			for (JsonObject gain : Backend.rows(backend.table("points"), "userId", request.param("userId"))) {
				if (gain.get("code").equals(rule.get("code")) && gain.get("date").getAsString().equals(today)) {
					return Backend.fail("今天已获得过" + rule.get("name").getAsString() + "积分");
				}
				total += gain.get("points").getAsInt();
			}
			JsonObject gain = Backend.record(backend.table("points"), request.param("userId"));
			gain.add("code", rule.get("code"));
			gain.addProperty("date", today);
			gain.add("points", rule.get("points"));
			JsonObject answer = Backend.ok();
			answer.addProperty("points", String.valueOf(total + rule.get("points").getAsInt()));
			return answer;
		});

		backend.on("/mobileInterface/law/lawConsultInfo/findExistLawOffice", request -> {
			return Backend.find(backend.table("lawOffices"), "smallCommunityCode", request.param("smallCommunityCode")) == null
					? Backend.fail("本小区暂未开通法律咨询") : Backend.ok();
		});
		backend.on("/mobileInterface/law/lawConsultInfo/publishLaw", request -> {
			JsonObject office = Backend.find(backend.table("lawOffices"), "smallCommunityCode", request.param("smallCommunityCode"));
			if (office == null || Backend.find(backend.table("users"), "userId", request.param("userId")) == null) {
				return Backend.fail("本小区暂未开通法律咨询");
			}
			String picture = Pictures.upload(backend, "upload-", request.param("pictureId"), ".jpg");
			String audio = Pictures.upload(backend, "voice-", request.param("audioId"), ".aac");
			String content = request.param("content");
			if (isEmpty(content) && picture.isEmpty() && audio.isEmpty()) {
				return Backend.fail("请输入内容后提交");
			}
			JsonObject row = Backend.record(backend.table("lawMessages"), request.param("userId"));
			row.add("smallCommunityCode", office.get("smallCommunityCode"));
			row.addProperty("fromOffice", false);
			row.addProperty("content", isEmpty(content) ? "" : content);
			row.addProperty("picture", picture);
			row.addProperty("audio", audio);
			return Backend.ok();
		});
		backend.on("/mobileInterface/law/lawConsultingReplay/findReplyList", request -> {
			JsonObject office = Backend.find(backend.table("lawOffices"), "smallCommunityCode", request.param("smallCommunityCode"));
			JsonObject user = Backend.find(backend.table("users"), "userId", request.param("userId"));
			if (office == null || user == null) {
				return Backend.fail("本小区暂未开通法律咨询");
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			String last = "";
			for (JsonObject message : Backend.rows(backend.table("lawMessages"), "userId", request.param("userId"))) {
				if (message.get("smallCommunityCode").equals(office.get("smallCommunityCode"))) {
					boolean fromOffice = message.get("fromOffice").getAsBoolean();
					JsonObject row = new JsonObject();
					row.add("userId", fromOffice ? office.get("officeId") : user.get("userId"));
					row.add("userPicture", user.get("smallHeadPicPath"));
					row.add("nickName", user.get("nickName"));
					row.add("officeName", office.get("officeName"));
					row.add("replyContent", message.get("content"));
					row.addProperty("replyPicture", url(request, message.get("picture").getAsString()));
					row.addProperty("replyAudio", url(request, message.get("audio").getAsString()));
					row.add("sendTime", message.get("createTime"));
					// 与上一条相隔 5 分钟以上才显示时间
					String time = message.get("createTime").getAsString();
					row.addProperty("outOfTime", minutes(time) - minutes(last) > 5 ? "1" : "0");
					last = time;
					rows.add(0, row);
				}
			}
			JsonObject answer = rows.isEmpty() ? Backend.fail("暂无咨询记录") : Backend.countedPage(rows, request.intParam("pageIndex", 1), 10, "data", "totalNum");
			answer.add("contactPhone", office.get("phone"));
			return answer;
		});
		backend.on("/mobileInterface/legal/costList", request -> {
			JsonObject answer = Backend.ok();
			JsonArray rows = new JsonArray();
			JsonObject office = Backend.find(backend.table("lawOffices"), "smallCommunityCode", request.param("smallCommunityCode"));
			if (office != null) {
				answer.add("serviceId", office.get("serviceId"));
				answer.add("contactPhone", office.get("phone"));
				for (JsonObject cost : Backend.rows(backend.table("lawCosts"), "officeId", office.get("officeId").getAsString())) {
					JsonObject row = cost.deepCopy();
					row.remove("officeId");
					rows.add(row);
				}
			}
			answer.add("list", rows);
			return answer;
		});
		backend.on("/mobileInterface/legal/add", request -> {
			JsonObject office = Backend.find(backend.table("lawOffices"), "serviceId", request.param("serviceId"));
			if (office == null || !office.get("smallCommunityCode").getAsString().equals(request.param("smallCommunityCode"))
					|| Backend.find(backend.table("users"), "userId", request.param("userId")) == null) {
				return Backend.fail("本小区暂未开通法律咨询");
			}
			boolean known = false;
			for (JsonObject cost : Backend.rows(backend.table("lawCosts"), "officeId", office.get("officeId").getAsString())) {
				known |= cost.get("costName").getAsString().equals(request.param("costName"));
			}
			if (!known) {
				return Backend.fail("请选择服务类型");
			}
			return submitted(store(backend, request, "lawQuestions", "content", request.param("costName")));
		});

		backend.on("/mobileInterface/customer/typeList", request -> {
			JsonObject answer = Backend.ok();
			JsonArray rows = new JsonArray();
			for (JsonObject type : Backend.rows(backend.table("customerTypes"), "smallCommunityCode", request.param("smallCommunityCode"))) {
				JsonObject row = type.deepCopy();
				row.remove("smallCommunityCode");
				rows.add(row);
			}
			answer.add("list", rows);
			return answer;
		});
		backend.on("/mobileInterface/customer/add", request -> {
			JsonObject room = Backend.find(backend.table("rooms"), "roomCode", request.param("roomCode"));
			JsonObject type = Backend.find(backend.table("customerTypes"), "costId", request.param("costId"));
			if (room == null || !room.get("userId").getAsString().equals(request.param("userId"))) {
				return Backend.fail("房间不存在");
			}
			if (type == null || !type.get("smallCommunityCode").equals(room.get("smallCommunityCode"))
					|| !type.get("serviceId").getAsString().equals(request.param("serviceId"))) {
				return Backend.fail("请选择服务类型");
			}
			JsonObject customer = store(backend, request, "customers", "consultingContent", type.get("serviceName").getAsString());
			if (customer != null) {
				customer.add("roomCode", room.get("roomCode"));
				message(backend, request.param("userId"), "6", "12", "在线客服",
						"您的咨询已提交：" + customer.get("serviceContent").getAsString())
						.add("serviceIdFk", customer.get("id"));
			}
			return submitted(customer);
		});
		backend.on("/mobileInterface/customer/customerInfo", request -> {
			JsonObject customer = Backend.find(backend.table("customers"), "id", request.param("customerId"));
			if (customer == null) {
				return Backend.fail("没有这条咨询");
			}
			// 打开会话: 用户这条会话的消息记为已读
			for (JsonObject message : Backend.rows(backend.table("messages"), "serviceIdFk", customer.get("id").getAsString())) {
				if ("6".equals(message.get("serviceType").getAsString()) && message.get("userId").equals(customer.get("userId"))) {
					message.addProperty("read", true);
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("serviceName", customer.get("serviceName"));
			answer.add("consultingContent", customer.get("serviceContent"));
			answer.add("pictures", urls(request, customer.getAsJsonArray("pictures")));
			answer.add("audios", urls(request, customer.getAsJsonArray("audios")));
			return answer;
		});
		// 会话: 有回复时 result 0, 第一页在 list 里, 更早的页在 legalList 里; 没有更早的页 1; 没有回复 2
		backend.on("/mobileInterface/customer/replyInfo", request -> {
			JsonObject customer = Backend.find(backend.table("customers"), "id", request.param("customerId"));
			JsonObject user = Backend.find(backend.table("users"), "userId", request.param("userId"));
			if (customer == null || user == null || !customer.get("userId").equals(user.get("userId"))) {
				return Backend.fail("没有这条咨询");
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject reply : Backend.rows(backend.table("customerReplies"), "customerId", customer.get("id").getAsString())) {
				boolean fromUser = reply.get("fromUser").getAsBoolean();
				JsonObject row = new JsonObject();
				row.addProperty("userType", fromUser ? "0" : "1");
				row.addProperty("headPicPath", fromUser ? user.get("smallHeadPicPath").getAsString() : "");
				row.add("replyTime", reply.get("createTime"));
				row.add("replyType", reply.get("replyType"));
				String content = reply.get("content").getAsString();
				row.addProperty("replyContent", "0".equals(reply.get("replyType").getAsString()) ? content : url(request, content));
				rows.add(0, row);
			}
			int page = request.intParam("pageIndex", 1);
			if (rows.isEmpty() || rows.size() <= (page - 1) * 10) {
				JsonObject answer = new JsonObject();
				answer.addProperty("result", rows.isEmpty() ? "2" : "1");
				return answer;
			}
			return Backend.countedPage(rows, page, 10, page == 1 ? "list" : "legalList", "totalNumber");
		});
		backend.on("/mobileInterface/customer/reply", request -> {
			JsonObject customer = Backend.find(backend.table("customers"), "id", request.param("customerId"));
			if (customer == null || !customer.get("userId").getAsString().equals(request.param("userId"))) {
				return Backend.fail("没有这条咨询");
			}
			String type = request.param("replyType");
			String content = request.param("replyContent");
			if ("1".equals(type) || "2".equals(type)) {
				content = "1".equals(type) ? Pictures.upload(backend, "upload-", content, ".jpg") : Pictures.upload(backend, "voice-", content, ".aac");
			} else if (!"0".equals(type)) {
				content = "";
			}
			if (isEmpty(content)) {
				return Backend.fail("请输入内容后提交");
			}
			JsonObject reply = Backend.record(backend.table("customerReplies"), request.param("userId"));
			reply.add("customerId", customer.get("id"));
			reply.addProperty("fromUser", true);
			reply.addProperty("replyType", type);
			reply.addProperty("content", content);
			return Backend.ok();
		});

		backend.on("/mobileInterface/service/my/home", request -> {
			JsonObject user = Backend.find(backend.table("users"), "userId", request.param("phoneUserId"));
			if (user == null || !user.get("token").getAsString().equals(request.param("token"))) {
				return Backend.fail("登录已失效，请重新登录");
			}
			JsonArray rows = new JsonArray();
			for (String[] kind : KINDS) {
				List<JsonObject> requests = Backend.rows(backend.table(kind[2]), "userId", user.get("userId").getAsString());
				if (!requests.isEmpty()) {
					JsonObject row = new JsonObject();
					row.addProperty("serviceCode", kind[0]);
					row.addProperty("title", kind[1]);
					row.add("summary", requests.get(requests.size() - 1).get("serviceContent"));
					row.addProperty("noDealNum", String.valueOf(count(requests, "0")));
					row.addProperty("processingNum", String.valueOf(count(requests, "1")));
					row.addProperty("waitEvaluateNum", String.valueOf(count(requests, "2")));
					row.addProperty("link", request.base + "/pages/myService?serviceCode=" + kind[0]);
					rows.add(row);
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("list", rows);
			return answer;
		});
		backend.on("/pages/myService", request -> {
			for (String[] kind : KINDS) {
				if (kind[0].equals(request.param("serviceCode"))) {
					StringBuilder items = new StringBuilder();
					for (JsonObject row : Backend.rows(backend.table(kind[2]), "userId", request.param("userId"))) {
						items.append("<p>").append(row.get("serviceContent").getAsString()).append(" ")
								.append(row.get("receiveTime").getAsString()).append("</p>");
					}
					return html(kind[1], items.toString());
				}
			}
			throw new IllegalArgumentException("no service " + request.param("serviceCode"));
		});
	}

	/** 用户的消息, 新的在前; 业主收到的授权申请先各成一条消息 */
	private static List<JsonObject> inbox(Backend backend, String userId) {
		JsonObject user = Backend.find(backend.table("users"), "userId", userId);
		for (JsonElement element : backend.table("applyAuthorizations")) {
			JsonObject apply = element.getAsJsonObject();
			if (user != null && user.get("mobile").equals(apply.get("residentMobileNumber"))
					&& Backend.find(backend.table("messages"), "applyId", apply.get("id").getAsString()) == null) {
				message(backend, userId, "2", "5", "授权申请", apply.get("applyUserName").getAsString() + "申请授权"
						+ apply.get("authorizeAddress").getAsString()).add("applyId", apply.get("id"));
			}
		}
		List<JsonObject> inbox = new ArrayList<JsonObject>();
		for (JsonElement element : backend.table("messages")) {
			if (element.getAsJsonObject().get("userId").getAsString().equals(userId)) {
				inbox.add(0, element.getAsJsonObject());
			}
		}
		return inbox;
	}

	/** 一条新消息 (未读) */
	private static JsonObject message(Backend backend, String userId, String type, String subType, String title, String summary) {
		JsonObject message = Backend.record(backend.table("messages"), userId);
		message.addProperty("serviceType", type);
		message.addProperty("subServiceType", subType);
		message.addProperty("title", title);
		message.addProperty("summary", summary);
		message.addProperty("body", summary);
		message.add("publishTime", message.remove("createTime"));
		message.addProperty("read", false);
		return message;
	}

	/** 未读消息数: 某一种类 (null 为全部), 其中的子类 (空格分开, null 为全部) */
	private static int unread(List<JsonObject> inbox, String type, String subTypes) {
		int count = 0;
		for (JsonObject message : inbox) {
			if (!message.get("read").getAsBoolean() && (type == null || type.equals(message.get("serviceType").getAsString()))
					&& (subTypes == null || (" " + subTypes + " ").contains(" " + message.get("subServiceType").getAsString() + " "))) {
				count++;
			}
		}
		return count;
	}

	/** 存一条咨询或法律问题: 内容, 图片和录音 (须已上传) 至少有一样; 不能存时为 null */
	private static JsonObject store(Backend backend, Backend.Request request, String table, String contentKey, String serviceName) {
		JsonArray pictures = Pictures.uploads(backend, request.params.getAsJsonArray("picList"), "pictrueId", "upload-", ".jpg");
		JsonArray audios = Pictures.uploads(backend, request.params.getAsJsonArray("audioList"), "audioId", "voice-", ".aac");
		String content = request.param(contentKey);
		if (pictures == null || audios == null || (isEmpty(content) && pictures.size() == 0 && audios.size() == 0)) {
			return null;
		}
		JsonObject row = Backend.record(backend.table(table), request.param("userId"));
		row.addProperty("serviceName", serviceName);
		row.addProperty("serviceContent", isEmpty(content) ? "" : content);
		row.add("pictures", pictures);
		row.add("audios", audios);
		row.addProperty("serviceStatus", "0");
		row.add("receiveTime", row.get("createTime"));
		return row;
	}

	/** 图片或录音的地址, 没有时为空 */
	private static String url(Backend.Request request, String name) {
		return name.isEmpty() ? "" : name.endsWith(".aac") ? request.base + "/audio/" + name : request.picture(name);
	}

	private static JsonArray urls(Backend.Request request, JsonArray names) {
		JsonArray urls = new JsonArray();
		for (JsonElement name : names) {
			urls.add(url(request, name.getAsString()));
		}
		return urls;
	}

	private static int count(List<JsonObject> requests, String status) {
		int count = 0;
		for (JsonObject row : requests) {
			count += row.get("serviceStatus").getAsString().equals(status) ? 1 : 0;
		}
		return count;
	}

	private static long minutes(String time) throws Exception {
		return time.isEmpty() ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 60000;
	}

	/** 提交的结果 */
	private static JsonObject submitted(JsonObject row) {
		if (row == null) {
			return Backend.fail("请填写内容或录制语音");
		}
		return Backend.ok("提交成功");
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + title + "</h2>" + body + "</body></html>";
	}

	private static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
