/*
 * The backend stand-in's places for the map service's place search (see Backend, and the
 * com.baidu.mapapi stand-in that asks here): places of a kind, or with the keyword in their name,
 * within the radius of a point, nearest first, one page at a time; a place's details and its page.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Places {

	static void register(final Backend backend) {
		backend.on("/mapapi/place/search", request -> {
			String keyword = request.param("keyword");
			String[] location = request.param("location").split(",");
			double lat = Double.parseDouble(location[0]);
			double lng = Double.parseDouble(location[1]);
			List<JsonObject> near = new ArrayList<JsonObject>();
			Set<String> cities = new LinkedHashSet<String>();
			for (JsonElement element : backend.table("places")) {
				JsonObject place = element.getAsJsonObject();
				if (place.get("kind").getAsString().equals(keyword) || place.get("name").getAsString().contains(keyword)) {
					if (distance(lat, lng, place) <= request.intParam("radius", 1000)) {
						near.add(place);
					} else {
						cities.add(place.get("city").getAsString());
					}
				}
			}
			near.sort(Comparator.comparingDouble(place -> distance(lat, lng, place)));
			JsonObject answer = new JsonObject();
			int size = request.intParam("page_size", 10);
			int from = request.intParam("page_num", 0) * size;
			JsonArray results = new JsonArray();
			for (int i = from; i < Math.min(near.size(), from + size); i++) {
				results.add(near.get(i));
			}
			answer.addProperty("status", !near.isEmpty() ? "NO_ERROR" : cities.isEmpty() ? "RESULT_NOT_FOUND" : "AMBIGUOUS_KEYWORD");
			answer.addProperty("total", near.size());
			answer.add("results", results);
			JsonArray suggested = new JsonArray();
			cities.forEach(suggested::add);
			answer.add("cities", suggested);
			return answer;
		});
		backend.on("/mapapi/place/detail", request -> {
			JsonObject answer = new JsonObject();
			answer.addProperty("status", Backend.find(backend.table("places"), "uid", request.param("uid")) == null ? "RESULT_NOT_FOUND" : "NO_ERROR");
			answer.addProperty("detail_url", request.base + "/pages/place?uid=" + request.param("uid"));
			return answer;
		});
		backend.on("/pages/place", request -> {
			JsonObject place = Backend.find(backend.table("places"), "uid", request.param("uid"));
			return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + place.get("name").getAsString() + "</h2><p>"
					+ place.get("address").getAsString() + "</p><p>" + place.get("telephone").getAsString() + "</p></body></html>";
		});
	}

	/** Metres from the point to the place, along the great circle. */
	private static double distance(double lat, double lng, JsonObject place) {
		double dLat = Math.toRadians(place.get("lat").getAsDouble() - lat);
		double dLng = Math.toRadians(place.get("lng").getAsDouble() - lng);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(place.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6378137 * Math.asin(Math.sqrt(h));
	}
}
