/*
 * The backend stand-in's invitations, authorisations and passes (see Backend): a user's rooms,
 * invitations of phone numbers (registered once a user has that number), authorisations of other
 * numbers for the user's rooms, applications to be authorised by an owner of the community, visitor
 * and goods passes (in force until their end time), and the goods of shops near a community.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Invitations {

	static void register(final Backend backend) {
		backend.on("/mobileInterface/user/myRoom/list", request -> {
			JsonArray rows = new JsonArray();
			JsonObject user = Backend.find(backend.table("users"), "userId", request.param("userId"));
			for (JsonObject room : Backend.rows(backend.table("rooms"), "userId", request.param("userId"))) {
				JsonObject row = room.deepCopy();
				row.add("token", user.get("token"));
				row.add("newRoomCode", room.get("roomCode"));
				row.add("newSmallCommunityCode", room.get("smallCommunityCode"));
				row.add("smallCommunityName", room.get("xiaoQuName"));
				rows.add(row);
			}
			JsonObject answer = Backend.ok();
			answer.add("list", rows);
			return answer;
		});
		backend.on("/mobileInterface/user/authorize/roomList", request -> {
			JsonArray rows = new JsonArray();
			for (JsonObject room : Backend.rows(backend.table("rooms"), "userId", request.param("userId"))) {
				JsonObject row = new JsonObject();
				row.add("roomCode", room.get("roomCode"));
				row.add("roomName", room.get("roomName"));
				row.add("smallCommunityName", room.get("xiaoQuName"));
				rows.add(row);
			}
			JsonObject answer = Backend.ok();
			answer.add("list", rows);
			return answer;
		});

		backend.on("/mobileInterface/user/invite/add", request -> {
			String mobile = request.param("invitePhoneNumber");
			if (mobile == null || !mobile.matches("1[0-9]{10}")) {
				return Backend.fail("手机号码格式不正确");
			}
			JsonObject invite = Backend.record(backend.table("invites"), request.param("userId"));
			invite.addProperty("inviteMobile", mobile);
			return Backend.ok("邀请已发送");
		});
		backend.on("/mobileInterface/user/invite/list", request -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject invite : mine(backend.table("invites"), "userId", request.param("userId"))) {
				JsonObject row = invite.deepCopy();
				row.addProperty("isCheck", Backend.find(backend.table("users"), "mobile", invite.get("inviteMobile").getAsString()) == null ? "0" : "1");
				if (row.get("isCheck").getAsString().equals(request.param("isCheck"))) {
					rows.add(row);
				}
			}
			return Backend.countedPage(rows, request.intParam("pageIndex", 1), 10, "list", "totalNumber");
		});

		backend.on("/mobileInterface/user/authorize/add", request -> {
			String mobile = request.param("invitePhoneNumber");
			if (mobile == null || !mobile.matches("1[0-9]{10}")) {
				return Backend.fail("手机号码格式不正确");
			}
			if (!request.params.has("list")) {
				return Backend.fail("请选择需要授权的物业");
			}
			JsonArray codes = new JsonArray();
			for (JsonElement room : request.params.getAsJsonArray("list")) {
				String code = room.getAsJsonObject().get("roomCode").getAsString();
				if (!hasRoom(backend, request.param("userId"), code)) {
					return Backend.fail("只能授权您名下的物业");
				}
				codes.add(code);
			}
			JsonObject authorization = Backend.record(backend.table("authorizations"), request.param("userId"));
			authorization.addProperty("anthorizeNumber", mobile);
			authorization.addProperty("userType", request.param("userType"));
			authorization.add("roomCodes", codes);
			authorization.addProperty("status", "1");
			return Backend.ok("授权成功");
		});
		backend.on("/mobileInterface/user/authorize/list", request -> Backend.countedPage(
				mine(backend.table("authorizations"), "userId", request.param("userId")),
				request.intParam("pageIndex", 1), 10, "list", "totalNumber"));
		backend.on("/mobileInterface/user/authorize/delete", request -> {
			JsonObject authorization = Backend.find(backend.table("authorizations"), "id", request.param("authorizeId"));
			if (authorization == null || "0".equals(authorization.get("status").getAsString())) {
				return Backend.fail("该授权已失效");
			}
			authorization.addProperty("status", "0");
			return Backend.ok("已取消授权");
		});

		backend.on("/mobileInterface/authorize/userApplyAuthorize/add", request -> {
			for (String key : new String[] { "applyUserName", "residentName", "residentMobileNumber", "authorizeAddress" }) {
				if (request.param(key) == null || request.param(key).isEmpty()) {
					return Backend.fail("请填写完整的申请信息");
				}
			}
			JsonObject owner = Backend.find(backend.table("users"), "mobile", request.param("residentMobileNumber"));
			if (owner == null || !owner.get("newSmallCommunityCode").getAsString().equals(request.param("smallCommunityCode"))) {
				return Backend.fail("本小区没有该电话的业主");
			}
			JsonObject apply = Backend.record(backend.table("applyAuthorizations"), null);
			for (String key : new String[] { "applyUserName", "applyUserPhone", "residentName", "residentMobileNumber",
					"authorizeAddress", "applyDesc" }) {
				apply.addProperty(key, request.param(key));
			}
			return Backend.ok("申请已提交");
		});
		backend.on("/mobileInterface/authorize/userApplyAuthorize/list", request -> Backend.countedPage(
				mine(backend.table("applyAuthorizations"), "applyUserPhone", request.param("mobileNumber")),
				request.intParam("pageIndex", 1), request.intParam("pageSize", 10), "list", "count"));
		backend.on("/mobileInterface/authorize/userApplyAuthorize/listDetails", request -> {
			JsonObject apply = Backend.find(backend.table("applyAuthorizations"), "id", request.param("id"));
			JsonObject applicant = Backend.find(backend.table("users"), "mobile", apply == null ? null : apply.get("applyUserPhone").getAsString());
			if (applicant == null || !applicant.get("userId").getAsString().equals(request.param("userId"))) {
				return Backend.fail("没有这条申请");
			}
			JsonObject answer = apply.deepCopy();
			answer.addProperty("result", "0");
			return answer;
		});

		backend.on("/mobileInterface/visitor/visitorPass/savePass", request -> {
			if (!hasRoom(backend, request.param("userId"), request.param("roomCode"))) {
				return Backend.fail("请选择您名下的物业");
			}
			if (time(request.param("visitTimeEnd")) == null) {
				return Backend.fail("请选择有效时间");
			}
			JsonObject pass = Backend.record(backend.table("visitorPasses"), request.param("userId"));
			for (String key : new String[] { "visitorName", "visitNumber", "roomCode", "visitToProperty", "visitTimeEnd" }) {
				pass.addProperty(key, request.param(key));
			}
			return Backend.ok();
		});
		backend.on("/mobileInterface/visitor/visitorPass/listPass", request -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject pass : mine(backend.table("visitorPasses"), "userId", request.param("userId"))) {
				JsonObject row = pass.deepCopy();
				row.addProperty("State", inForce(pass.get("visitTimeEnd")) ? "0" : "1");
				row.addProperty("twoDimensionImgUrl", request.picture("pass_qrcode.png"));
				row.addProperty("title", "访客通行证");
				row.addProperty("twoDimensionDescUrl", request.base + "/pages/visitorPass?id=" + pass.get("id").getAsString());
				row.addProperty("passContent", visitorText(pass));
				rows.add(row);
			}
			return Backend.countedPage(rows, request.intParam("indexPage", 1), request.intParam("pageSize", 10), "list", "totalNumber");
		});
		backend.on("/mobileInterface/visitor/visitorPass/deletePass", request -> remove(backend.table("visitorPasses"), request.param("id")));
		backend.on("/pages/visitorPass", request -> {
			JsonObject pass = Backend.find(backend.table("visitorPasses"), "id", request.param("id"));
			return "<html><head><meta charset=\"utf-8\"></head><body><h2>访客通行证</h2><p>" + visitorText(pass)
					+ "</p><img src=\"" + request.picture("pass_qrcode.png") + "\"></body></html>";
		});

		backend.on("/mobileInterface/visitor/VisitorPermitThrough/savaPermitThrough", request -> {
			if (!hasRoom(backend, request.param("userId"), request.param("roomCode"))) {
				return Backend.fail("请选择您名下的物业");
			}
			if (time(request.param("permitThroughTimeEnd")) == null) {
				return Backend.fail("请选择有效时间");
			}
			JsonObject pass = Backend.record(backend.table("goodsPasses"), request.param("userId"));
			for (String key : new String[] { "cause", "permitThroughName", "permitThroughNumber", "permitThroughTimeEnd", "roomCode" }) {
				pass.addProperty(key, request.param(key));
			}
			pass.addProperty("permitThroughRoomName", request.param("roomName"));
			return Backend.ok();
		});
		backend.on("/mobileInterface/visitor/VisitorPermitThrough/listPermitThrough", request -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject pass : mine(backend.table("goodsPasses"), "userId", request.param("userId"))) {
				JsonObject row = pass.deepCopy();
				// 0 未放行; 过了有效时间失效
				row.addProperty("State", inForce(pass.get("permitThroughTimeEnd")) ? "0" : "2");
				row.addProperty("twoDimensionImgUrl", request.picture("pass_qrcode.png"));
				row.addProperty("passContent", pass.get("permitThroughRoomName").getAsString() + "放行" + pass.get("permitThroughName").getAsString()
						+ " " + pass.get("permitThroughNumber").getAsString() + "件");
				rows.add(row);
			}
			return Backend.countedPage(rows, request.intParam("indexPage", 1), request.intParam("pageSize", 10), "list", "totalNumber");
		});
		backend.on("/mobileInterface/visitor/VisitorPermitThrough/deletePermitThrough", request -> remove(backend.table("goodsPasses"), request.param("id")));

		backend.on("/apkInterface.php", "shop", "nearby", request -> {
			List<JsonObject> rows = mine(backend.table("nearbyGoods"), "smallCommunityCode", request.param("smallUnitCode"));
			for (JsonObject row : rows) {
				row.addProperty("goodsPic", request.picture(row.get("picture").getAsString()));
			}
			return Backend.countedPage(rows, request.intParam("page", 1), 10, "list", "totalNumber");
		});
	}

	private static boolean hasRoom(Backend backend, String userId, String roomCode) {
		for (JsonObject room : Backend.rows(backend.table("rooms"), "userId", userId)) {
			if (room.get("roomCode").getAsString().equals(roomCode)) {
				return true;
			}
		}
		return false;
	}

	/** Copies of the rows whose key holds the value, newest first. */
	private static List<JsonObject> mine(JsonArray table, String key, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement row : table) {
			if (row.getAsJsonObject().get(key).getAsString().equals(value)) {
				rows.add(0, row.getAsJsonObject().deepCopy());
			}
		}
		return rows;
	}

	private static JsonObject remove(JsonArray table, String id) {
		JsonObject row = Backend.find(table, "id", id);
		if (row == null) {
			return Backend.fail("通行证不存在");
		}
		table.remove(row);
		return Backend.ok("已删除");
	}

	/** The time of "yyyy-MM-dd HH:mm" (seconds may follow), or null. */
	private static Date time(String text) {
		try {
			return text == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	private static boolean inForce(JsonElement end) {
		return time(end.getAsString()).after(new Date());
	}

	private static String visitorText(JsonObject pass) {
		return pass.get("visitorName").getAsString() + " " + pass.get("visitNumber").getAsString() + "人来访"
				+ pass.get("visitToProperty").getAsString() + ", 有效期至" + pass.get("visitTimeEnd").getAsString();
	}
}
