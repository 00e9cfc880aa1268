/*
 * The backend stand-in's door machines (see Backend): the building and wall machines of the
 * communities the user has rooms in, with the sub-doors of each.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

class Doors {

	static void register(final Backend backend) {
		backend.on("/mobileInterface/terminal/machineInfo/list", request -> {
			Set<String> communities = new HashSet<String>();
			for (JsonObject room : Backend.rows(backend.table("rooms"), "userId", request.param("userId"))) {
				communities.add(room.get("smallCommunityCode").getAsString());
			}
			JsonArray machines = new JsonArray();
			for (JsonElement machine : backend.table("machines")) {
				if (communities.contains(machine.getAsJsonObject().get("smallCommunityCode").getAsString())) {
					machines.add(machine);
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("data", machines);
			return answer;
		});
	}
}
