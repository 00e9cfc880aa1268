/*
 * The backend stand-in's delivery addresses (see Backend): each user's addresses in the community
 * (the property address of the user's room can't be edited or deleted), listed by page, added,
 * edited, deleted, and one of them chosen as the default that an order's confirmation offers.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

class Addresses {

	static void register(final Backend backend) {
		// The list, and (with only an address id) deleting one
		backend.on("/appInterface.php", "user", "getMyAddress", request -> {
			JsonArray addresses = backend.table("addresses");
			if (request.param("uname") == null) {
				JsonObject address = Backend.find(addresses, "id", request.param("id"));
				if (address == null || "N".equals(address.get("flag").getAsString())) {
					return Backend.fail("物业地址不能删除");
				}
				addresses.remove(address);
				return Backend.ok();
			}
			JsonArray mine = new JsonArray();
			for (JsonObject address : Backend.rows(addresses, "uname", request.param("uname"))) {
				if (address.get("cell_id").getAsString().equals(request.param("cell_id"))) {
					mine.add(address);
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("list", Backend.page(mine, request.intParam("page", 1), 10, answer, "pageNum"));
			return answer;
		});
		backend.on("/appInterface.php", "user", "add_udp_Address", request -> {
			String flag = request.param("flag");
			if ("get".equals(flag)) {
				JsonObject answer = Backend.ok();
				answer.addProperty("area", area(backend, request.param("cell_id")));
				return answer;
			}
			JsonObject address = "edit".equals(flag) ? Backend.find(backend.table("addresses"), "id", request.param("id"))
					: add(backend, request.param("uname"), request.param("cell_id"));
			for (String key : new String[] { "name", "mobile", "address" }) {
				address.addProperty(key, request.param(key));
			}
			JsonObject answer = Backend.ok();
			answer.add("addId", address.get("id"));
			return answer;
		});
		backend.on("/apkInterface.php", "service", "shop_addr", request -> {
			JsonObject info = new JsonObject();
			info.addProperty("area", area(backend, request.param("user")));
			JsonObject answer = Backend.ok();
			answer.add("info", info);
			return answer;
		});
		backend.on("/apkInterface.php", "service", "address", request -> {
			String mobile = Backend.find(backend.table("users"), "userId", request.param("userid")).get("mobile").getAsString();
			if ("mo_addr".equals(request.param("action"))) {
				for (JsonObject address : Backend.rows(backend.table("addresses"), "uname", mobile)) {
					address.addProperty("isDefault", address.get("id").getAsString().equals(request.param("address_id")) ? "1" : "0");
				}
				return Backend.ok();
			}
			JsonObject info = request.params.getAsJsonObject("addressInfo");
			JsonObject address = "edit".equals(request.param("action"))
					? Backend.find(backend.table("addresses"), "id", info.get("address_id").getAsString())
					: add(backend, mobile, request.param("community_code"));
			for (String key : new String[] { "name", "mobile", "address", "provinceid", "cityid", "areaid" }) {
				address.add(key, info.get(key));
			}
			JsonObject answer = Backend.ok();
			answer.add("addr_id", address.get("id"));
			return answer;
		});
	}

	/** A new address of the user in the community (deletable, not the default), with the next id. */
	private static JsonObject add(Backend backend, String mobile, String community) {
		JsonArray addresses = backend.table("addresses");
		JsonObject address = new JsonObject();
		address.addProperty("id", Backend.nextId(addresses, "id"));
		address.addProperty("uname", mobile);
		address.addProperty("cell_id", community);
		address.addProperty("area", area(backend, community));
		address.addProperty("houseNo", "");
		address.addProperty("flag", "Y");
		address.addProperty("isDefault", "0");
		addresses.add(address);
		return address;
	}

	/** The user's default address, else the first, or null. */
	static JsonObject chosen(Backend backend, String mobile) {
		List<JsonObject> mine = Backend.rows(backend.table("addresses"), "uname", mobile);
		for (JsonObject address : mine) {
			if ("1".equals(address.get("isDefault").getAsString())) {
				return address;
			}
		}
		return mine.isEmpty() ? null : mine.get(0);
	}

	/** The province, city and district of the community. */
	private static String area(Backend backend, String community) {
		JsonObject row = Backend.find(backend.table("communities"), "smallCommunityCode", community);
		return row.get("province").getAsString() + row.get("city").getAsString() + row.get("area").getAsString();
	}
}
