/*
 * The backend stand-in's intercom (see Backend): online unlocking of the door machine that calls a
 * resident. A user may open a machine's door when one of their rooms is in its community and its
 * part (the machine's roomPrefix); each door opened is kept in "unlocks".
 */
package backend;

import com.google.gson.JsonObject;

class Intercom {

	static void register(final Backend backend) {
		backend.on("/mobileInterface/sip/unlock/onlineUnLock", request -> {
			JsonObject door = Backend.find(backend.table("sipDoors"), "sipAccount", request.param("sipAccount"));
			if (door == null) {
				return Backend.fail("没有这台门口机");
			}
			if (!mayOpen(backend, request.param("userId"), door)) {
				return Backend.fail("您没有开这扇门的权限");
			}
			JsonObject unlock = new JsonObject();
			unlock.addProperty("userId", request.param("userId"));
			unlock.add("sipAccount", door.get("sipAccount"));
			unlock.addProperty("time", System.currentTimeMillis());
			backend.table("unlocks").add(unlock);
			return Backend.ok();
		});
	}

	private static boolean mayOpen(Backend backend, String userId, JsonObject door) {
		for (JsonObject room : Backend.rows(backend.table("rooms"), "userId", userId)) {
			if (room.get("smallCommunityCode").getAsString().equals(door.get("smallCommunityCode").getAsString())
					&& room.get("roomCode").getAsString().startsWith(door.get("roomPrefix").getAsString())) {
				return true;
			}
		}
		return false;
	}
}
