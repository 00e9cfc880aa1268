/*
 * The backend stand-in's start and login (see Backend): the adverts of the splash screen and the
 * home (by position and community), and the login with a password or with the token of an
 * earlier login, and the user's type with the community and room it holds.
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
			for (JsonObject advert : Addresses.rows(backend.table("adverts"), "position", request.param("position"))) {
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
					? Addresses.find(backend.table("users"), "token", request.param("token"))
					: Addresses.find(backend.table("users"), "mobile", request.param("mobile"));
			if (user == null) {
				return Addresses.fail("该手机号尚未注册");
			}
			if (!"3".equals(request.param("loginType")) && !user.get("password").getAsString().equals(request.param("password"))) {
				JsonObject answer = Addresses.fail("密码错误");
				answer.addProperty("result", "3");
				return answer;
			}
			JsonObject answer = Backend.ok();
			for (Map.Entry<String, JsonElement> field : user.entrySet()) {
				if (!"password".equals(field.getKey())) {
					answer.add(field.getKey(), field.getValue());
				}
			}
			String head = user.get("smallHeadPicPath").getAsString();
			answer.addProperty("smallHeadPicPath", head.isEmpty() ? "" : request.picture(head));
			return answer;
		});
		backend.on("/mobileInterface/user/info/searchUserType", request -> {
			JsonObject user = Addresses.find(backend.table("users"), "userId", request.param("userId"));
			if (user == null) {
				return Addresses.fail("用户不存在");
			}
			JsonObject answer = Backend.ok();
			for (String key : new String[] { "userType", "newSmallCommunityCode", "smallCommunityName", "newRoomCode", "roomName" }) {
				answer.add(key, user.get(key));
			}
			return answer;
		});
	}
}
