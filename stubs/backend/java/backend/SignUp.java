/*
 * The backend stand-in's sign-up (see Backend): the residents are entered by the property, so a
 * phone signs up by setting its first password. The SMS codes sent for setting a password and for
 * logging in (kept in smsCodes, where tests read them), setting the password (with the code, or
 * without one while the user has none yet), choosing the current house among the user's rooms,
 * and the registration pages under /ivchatportal/ (set the password and community, then sign the
 * phone in by its token).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;

class SignUp {

	static void register(final Backend backend) {
		backend.on("/mobileInterface/user/info/sendSms", request -> send(backend, request.param("mobile"), "password"));
		backend.on("/mobileInterface/user/login/sendSms", request -> send(backend, request.param("mobile"), "login"));
		backend.on("/mobileInterface/user/info/updatePwd", request -> {
			String wrong = setPassword(backend, request.param("mobile"), request.param("password"), request.param("code"));
			if (wrong != null) {
				return Backend.fail(wrong);
			}
			return Backend.ok("密码设置成功");
		});
		backend.on("/mobileInterface/user/regist/saveRoom", request -> {
			JsonObject user = Backend.find(backend.table("users"), "mobile", request.param("mobile"));
			JsonObject room = null;
			for (JsonObject mine : Backend.rows(backend.table("rooms"), "userId", user == null ? "" : user.get("userId").getAsString())) {
				if (mine.get("roomCode").getAsString().equals(request.param("roomCode"))
						&& mine.get("smallCommunityCode").getAsString().equals(request.param("smallCommunityCode"))) {
					room = mine;
				}
			}
			if (room == null) {
				return Backend.fail("没有这个房屋");
			}
			user.add("newSmallCommunityCode", room.get("smallCommunityCode"));
			user.add("smallCommunityName", room.get("xiaoQuName"));
			user.add("newRoomCode", room.get("roomCode"));
			user.add("roomName", room.get("roomName"));
			user.add("userType", room.get("userType"));
			return Backend.ok("房屋设置成功");
		});
		backend.on("/ivchatportal/phoneRegisterByCode.html", request -> {
			JsonObject community = Backend.find(backend.table("communities"), "smallCommunityCode", request.param("smallCommunityCode"));
			String wrong = community == null ? "没有这个小区"
					: setPassword(backend, request.param("registerMobile"), request.param("password"), request.param("code"));
			JsonObject answer = new JsonObject();
			if (wrong != null) {
				answer.addProperty("result", "fail");
				answer.addProperty("message", wrong);
				return answer;
			}
			JsonObject user = Backend.find(backend.table("users"), "mobile", request.param("registerMobile"));
			user.add("newSmallCommunityCode", community.get("smallCommunityCode"));
			user.add("smallCommunityName", community.get("smallCommunityName"));
			answer.addProperty("result", "success");
			answer.add("token", user.get("token"));
			return answer;
		});
		backend.on("/ivchatportal/phoneRegedit.html", request -> {
			JsonObject user = Backend.find(backend.table("users"), "token", request.param("token"));
			JsonObject answer = new JsonObject();
			answer.addProperty("result", user == null ? "no_authorization" : "success_send");
			if (user != null) {
				answer.add("account", user.get("newRoomCode"));
				answer.add("userType", user.get("userType"));
				answer.add("loginType", request.params.get("loginType"));
				answer.add("regeditMobile", user.get("mobile"));
				answer.add("userId", user.get("userId"));
			}
			return answer;
		});
	}

	/** Sends a new code to a phone the property has entered, for the action. */
	private static JsonObject send(Backend backend, String mobile, String action) {
		if (Backend.find(backend.table("users"), "mobile", mobile) == null) {
			return Backend.fail("该手机号尚未登记，请联系物业");
		}
		code(backend, mobile, action);
		return Backend.ok("验证码已发送");
	}

	/** A new code for the phone and the action, kept in smsCodes. */
	static JsonObject code(Backend backend, String mobile, String action) {
		JsonArray codes = backend.table("smsCodes");
		JsonObject sms = new JsonObject();
		sms.addProperty("mobile", mobile);
		sms.addProperty("action", action);
		sms.addProperty("uniqueid", "U" + (codes.size() + 1));
		sms.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
		codes.add(sms);
		return sms;
	}

	/** Whether the code is the last one sent to the phone for the action. */
	static boolean sent(Backend backend, String mobile, String action, String code) {
		JsonObject last = null;
		for (JsonObject sms : Backend.rows(backend.table("smsCodes"), "mobile", mobile)) {
			last = action.equals(sms.get("action").getAsString()) ? sms : last;
		}
		return last != null && last.get("code").getAsString().equals(code);
	}

	/** Sets the phone's password, or says why not. */
	private static String setPassword(Backend backend, String mobile, String password, String code) {
		JsonObject user = Backend.find(backend.table("users"), "mobile", mobile);
		if (user == null) {
			return "该手机号尚未登记，请联系物业";
		}
		boolean first = user.get("password").getAsString().isEmpty() && (code == null || code.isEmpty());
		if (!first && !sent(backend, mobile, "password", code)) {
			return "验证码错误";
		}
		user.addProperty("password", password);
		return null;
	}
}
