/*
 * The backend stand-in's intercom (see Backend): online unlocking of the door machine that calls a
 * resident. A user may open a machine's door when one of their rooms is in its community and its
 * part (the machine's roomPrefix); each door opened is kept in "unlocks".
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Intercom {

	static void register(final Backend backend) {
		backend.on("/mobileInterface/sip/unlock/onlineUnLock", request -> {
			JsonObject door = null;
			for (JsonElement element : backend.table("sipDoors")) {
				if (element.getAsJsonObject().get("sipAccount").getAsString().equals(request.param("sipAccount"))) {
					door = element.getAsJsonObject();
				}
			}
			if (door == null) {
				return failed("没有这台门口机");
			}
			if (!mayOpen(backend, request.param("userId"), door)) {
				return failed("您没有开这扇门的权限");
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
		for (JsonElement element : backend.table("rooms")) {
			JsonObject room = element.getAsJsonObject();
			if (room.get("userId").getAsString().equals(userId)
					&& room.get("smallCommunityCode").getAsString().equals(door.get("smallCommunityCode").getAsString())
					&& room.get("roomCode").getAsString().startsWith(door.get("roomPrefix").getAsString())) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject failed(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", "1");
		answer.addProperty("message", message);
		return answer;
	}
}
