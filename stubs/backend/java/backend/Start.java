/*
 * The backend stand-in's start and login (see Backend): the adverts of the splash screen and the
 * home (by position and community), and the login with a password, an SMS code or the token of
 * an earlier login (with the user's houses to choose from while none is chosen), and the user's
 * type with the community and room it holds.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class Start {

	static void register(final Backend backend) {
		backend.on("/advResponse.php", request -> {
			String community = request.param("smallCommunityCode");
			JsonArray list = new JsonArray();
			for (JsonObject advert : Backend.rows(backend.table("adverts"), "position", request.param("position"))) {
				String shown = advert.get("smallCommunityCode").getAsString();
				if (shown.isEmpty() || shown.equals(community)) {
					JsonObject row = new JsonObject();
					row.add("title", advert.get("title"));
					row.addProperty("titlePicPath", request.picture(advert.get("picture").getAsString()));
					row.add("link", advert.get("link"));
					list.add(row);
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("list", list);
			return answer;
		});
		backend.on("/mobileInterface/user/login", request -> {
			JsonObject user = "3".equals(request.param("loginType"))
					? Backend.find(backend.table("users"), "token", request.param("token"))
					: Backend.find(backend.table("users"), "mobile", request.param("mobile"));
			if (user == null) {
				return Backend.fail("该手机号尚未注册");
			}
			if ("2".equals(request.param("loginType"))) {
				if (!SignUp.sent(backend, request.param("mobile"), "login", request.param("code"))) {
					return Backend.fail("验证码错误");
				}
			} else if (!"3".equals(request.param("loginType")) && !user.get("password").getAsString().equals(request.param("password"))) {
				JsonObject answer = Backend.fail("密码错误");
				answer.addProperty("result", "3");
				return answer;
			}
			// a field without a value is left out (a user with no community yet has none)
			JsonObject answer = Backend.ok();
			for (Map.Entry<String, JsonElement> field : user.entrySet()) {
				if (!"password".equals(field.getKey()) && !field.getValue().getAsString().isEmpty()) {
					answer.add(field.getKey(), field.getValue());
				}
			}
			String head = user.get("smallHeadPicPath").getAsString();
			answer.addProperty("smallHeadPicPath", head.isEmpty() ? "" : request.picture(head));
			if (user.get("password").getAsString().isEmpty()) {
				answer.addProperty("havePassword", "No");
			}
			// the houses to choose from, while none is chosen
			JsonArray houses = new JsonArray();
			for (JsonObject room : Backend.rows(backend.table("rooms"), "userId", user.get("userId").getAsString())) {
				JsonObject house = new JsonObject();
				house.add("newSmallCommunityCode", room.get("smallCommunityCode"));
				house.add("smallCommunityName", room.get("xiaoQuName"));
				house.add("newRoomCode", room.get("roomCode"));
				house.add("roomName", room.get("roomName"));
				house.add("userType", user.get("userType"));
				house.add("token", user.get("token"));
				houses.add(house);
			}
			if (user.get("newRoomCode").getAsString().isEmpty() && houses.size() > 0) {
				answer.add("list", houses);
			}
			return answer;
		});
		backend.on("/mobileInterface/user/info/searchUserType", request -> {
			JsonObject user = Backend.find(backend.table("users"), "userId", request.param("userId"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			JsonObject answer = Backend.ok();
			for (String key : new String[] { "userType", "newSmallCommunityCode", "smallCommunityName", "newRoomCode", "roomName" }) {
				answer.add(key, user.get(key));
			}
			return answer;
		});
	}
}
