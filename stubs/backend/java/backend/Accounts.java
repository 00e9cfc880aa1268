/*
 * The backend stand-in's account settings (see Backend): finding a community by name or by its
 * province, city and district, the districts themselves (for areas and bank cards), setting the
 * user's community and its menu, checking the user's identity, and the push reminder settings.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Accounts {

	static void register(final Backend backend) {
		backend.on("/mobileInterface/communityInfo/list", request -> {
			String name = request.param("smallCommunityName");
			JsonArray list = new JsonArray();
			for (JsonElement element : backend.table("communities")) {
				JsonObject community = element.getAsJsonObject();
				if ((name == null || community.get("smallCommunityName").getAsString().contains(name))
						&& in(community, "province", request.param("province")) && in(community, "city", request.param("city"))
						&& in(community, "area", request.param("town"))) {
					list.add(listed(community));
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("list", list);
			return answer;
		});
		backend.on("/mobileInterface/communityInfo/findArea", request -> {
			JsonArray list = new JsonArray();
			for (JsonObject community : Backend.rows(backend.table("communities"), "smallCommunityName", request.param("smallCommunityName"))) {
				list.add(listed(community));
			}
			JsonObject answer = Backend.ok();
			answer.addProperty("message", list.size() == 0 ? "没有找到该小区" : "");
			answer.add("list", list);
			return answer;
		});
		backend.on("/mobileInterface/communityInfo/areaIdByAreaPath", request -> {
			JsonObject data = new JsonObject();
			String parent = "";
			String[][] keys = { { "province", "provinceId" }, { "city", "cityId" }, { "town", "townId" } };
			for (String[] key : keys) {
				JsonObject district = district(backend, parent, request.param(key[0]));
				if (district == null) {
					break;
				}
				parent = district.get("id").getAsString();
				data.addProperty(key[1], parent);
			}
			JsonObject answer = Backend.ok();
			answer.add("data", data);
			return answer;
		});
		backend.on("/apkInterface.php", "shop", "district", request -> {
			String parent = request.param("areaid");
			JsonObject answer = Backend.ok();
			answer.add("district", Services.places(backend, "0".equals(parent) || parent == null ? "" : parent));
			return answer;
		});
		backend.on("/mobileInterface/user/regist/setCommunity", request -> {
			JsonObject user = Backend.find(backend.table("users"), "mobile", request.param("mobile"));
			JsonObject community = Backend.find(backend.table("communities"), "smallCommunityCode", request.param("smallCommunityCode"));
			if (user == null || community == null) {
				return Backend.fail("小区设置失败");
			}
			user.add("newSmallCommunityCode", community.get("smallCommunityCode"));
			user.add("smallCommunityName", community.get("smallCommunityName"));
			return Backend.ok("小区设置成功");
		});
		backend.on("/mobileInterface/communityInfo/AppMenulist", request -> {
			JsonObject menu = Backend.find(backend.table("appMenus"), "smallCommunityCode", request.param("smallCommunityCode"));
			JsonObject answer = Backend.ok();
			answer.add("data", menu == null ? new JsonArray() : menu.get("menus"));
			return answer;
		});
		backend.on("/mobileInterface/shop/identity/checkInfo", request -> {
			JsonObject user = Backend.find(backend.table("users"), "mobile", request.param("mobileNum"));
			JsonObject identity = user == null ? null : Backend.find(backend.table("identities"), "userId", user.get("userId").getAsString());
			if (identity == null || !identity.get("userName").getAsString().equals(request.param("userName"))
					|| !identity.get("userIdentity").getAsString().equalsIgnoreCase(request.param("userIdentity"))) {
				return Backend.fail("姓名或身份证号码不正确");
			}
			return Backend.ok("信息正确");
		});
		backend.on("/mobileInterface/user/msgRemind/push", request -> {
			JsonObject remind = Backend.find(backend.table("msgReminds"), "userId", request.param("id"));
			if (remind == null) {
				return Backend.fail("用户不存在");
			}
			JsonObject answer = Backend.ok();
			for (String key : REMINDS) {
				answer.add(key, remind.get(key));
			}
			return answer;
		});
		backend.on("/mobileInterface/user/msgRemind/set", request -> {
			JsonObject remind = Backend.find(backend.table("msgReminds"), "userId", request.param("userId"));
			if (remind == null) {
				return Backend.fail("用户不存在");
			}
			for (String key : REMINDS) {
				remind.addProperty(key, "1".equals(request.param(key)) ? "1" : "0");
			}
			return Backend.ok();
		});
	}

	static final String[] REMINDS = { "sysMsgRemind", "psMsgRemind", "legalMsgRemind" };

	/** Whether the community's field holds the value (an empty value asks for none). */
	private static boolean in(JsonObject community, String key, String value) {
		return value == null || value.isEmpty() || community.get(key).getAsString().equals(value);
	}

	/** A community as the lists show it. */
	private static JsonObject listed(JsonObject community) {
		JsonObject row = new JsonObject();
		row.add("newSmallCommunityCode", community.get("smallCommunityCode"));
		row.add("smallCommunityName", community.get("smallCommunityName"));
		row.add("province", community.get("province"));
		row.add("city", community.get("city"));
		row.add("town", community.get("area"));
		return row;
	}

	/** The district of that name under the parent, or null. */
	private static JsonObject district(Backend backend, String parent, String name) {
		for (JsonObject district : Backend.rows(backend.table("districts"), "parent", parent)) {
			if (district.get("name").getAsString().equals(name)) {
				return district;
			}
		}
		return null;
	}
}
