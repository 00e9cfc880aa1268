/*
 * The backend stand-in's rent houses (see Backend): the districts (province, city, area), the
 * house types, houses by the located area's names or by a chosen area path with the list's
 * filters, newest first and paged, and publishing a house by a signed-in user.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class RentHouses {

	/** The list's price rows: row i asks for PRICES[i - 1] <= price < PRICES[i]. */
	private static final double[] PRICES = { 0, 600, 1000, 1500, 2000, 3000, 5000, 8000, Double.MAX_VALUE };

	static void register(final Backend backend) {
		backend.on("/appInterface.php", "product", "district", request -> {
			JsonObject answer = new JsonObject();
			answer.add("district", Services.places(backend, request.param("areaid")));
			return answer;
		});
		backend.on("/mobileInterface/common/searchDictionary", request -> {
			JsonArray items = new JsonArray();
			for (JsonObject item : Backend.rows(backend.table("dictionary"), "dictionaryCode", request.param("dictionaryCode"))) {
				JsonObject row = new JsonObject();
				row.add("itemName", item.get("itemName"));
				row.add("itemValue", item.get("itemValue"));
				items.add(row);
			}
			JsonObject answer = Backend.ok();
			answer.add("data", items);
			return answer;
		});
		backend.on("/mobileInterface/service/houserent/getHouseRentByPosition", request -> {
			String[] names = { request.param("provinceName"), request.param("cityName"), request.param("townshipName") };
			JsonArray rows = new JsonArray();
			for (JsonObject house : filtered(backend, request)) {
				JsonObject[] place = place(backend, house);
				boolean here = true;
				for (int i = 0; i < 3; i++) {
					here &= names[i] == null || names[i].isEmpty() || names[i].equals(place[i].get("name").getAsString());
				}
				if (here) {
					rows.add(row(backend, house, request));
				}
			}
			return list(rows, request);
		});
		backend.on("/mobileInterface/service/houserent/getHouseRentByAreaPath", request -> {
			String[] path = request.param("areaPath").split(",");
			String area = path.length == 0 ? "" : path[path.length - 1];
			JsonArray rows = new JsonArray();
			for (JsonObject house : filtered(backend, request)) {
				for (JsonObject district : place(backend, house)) {
					if (district.get("id").getAsString().equals(area)) {
						rows.add(row(backend, house, request));
					}
				}
			}
			return list(rows, request);
		});
		backend.on("/mobileInterface/service/houserent/publishHouseRent", request -> {
			if (!signedIn(backend, request.param("userId"), request.param("token"))) {
				return Backend.fail("登录已失效，请重新登录");
			}
			String areaId = "1".equals(request.param("areaPathType")) ? request.param("areaPath")
					: areaId(backend, request.param("cityName"), request.param("areaName"));
			if (areaId == null || Backend.find(backend.table("districts"), "id", areaId) == null) {
				return Backend.fail("请选择房屋所在地区");
			}
			JsonArray pictures = new JsonArray();
			for (String id : request.param("pricturesIds").split(",")) {
				if (!backend.uploads.containsKey("upload-" + id + ".jpg")) {
					return Backend.fail("图片不存在，请重新上传");
				}
				pictures.add("upload-" + id + ".jpg");
			}
			JsonObject house = new JsonObject();
			house.addProperty("id", String.valueOf(backend.table("houses").size() + 1));
			house.addProperty("areaId", areaId);
			for (String key : new String[] { "infoTitle", "content", "price", "rentType", "roomArea", "room", "hall", "toilet",
					"floor", "roomFace", "address", "owner", "phone", "houseType", "userId" }) {
				house.addProperty(key, request.param(key) == null ? "" : request.param(key));
			}
			house.addProperty("createSource", "0");
			house.addProperty("releaseTime", Backend.now());
			house.add("pictures", pictures);
			backend.table("houses").add(house);
			return Backend.ok();
		});
	}

	/** The houses that pass the list's filters, newest first. */
	private static List<JsonObject> filtered(Backend backend, Backend.Request request) {
		List<JsonObject> houses = new ArrayList<JsonObject>();
		JsonArray table = backend.table("houses");
		for (int i = table.size() - 1; i >= 0; i--) {
			JsonObject house = table.get(i).getAsJsonObject();
			double price = house.get("price").getAsDouble();
			int room = house.get("room").getAsInt();
			int priceRow = request.intParam("price", 0);
			int roomRow = request.intParam("room", 0);
			String key = request.param("searchKey");
			if ((priceRow == 0 || PRICES[priceRow - 1] <= price && price < PRICES[priceRow])
					&& (roomRow == 0 || roomRow < 5 && room == roomRow || roomRow == 5 && room > 4)
					&& matches(request.param("createSource"), house.get("createSource").getAsString())
					&& matches(request.param("houseType"), house.get("houseType").getAsString())
					&& (key == null || key.isEmpty() || house.get("infoTitle").getAsString().contains(key)
							|| house.get("address").getAsString().contains(key))) {
				houses.add(house);
			}
		}
		return houses;
	}

	private static boolean matches(String asked, String value) {
		return asked == null || asked.isEmpty() || asked.equals(value);
	}

	private static JsonObject list(JsonArray rows, Backend.Request request) {
		JsonObject answer = Backend.ok();
		answer.add("list", Backend.page(rows, request.intParam("pageIndex", 1), request.intParam("pageSize", 10), answer, "totalPage"));
		return answer;
	}

	/** One house as the list shows it; every value a string. */
	private static JsonObject row(Backend backend, JsonObject house, Backend.Request request) {
		JsonObject row = new JsonObject();
		for (String key : new String[] { "id", "infoTitle", "content", "price", "roomArea", "room", "hall", "toilet", "floor",
				"roomFace", "address", "owner", "phone", "releaseTime" }) {
			row.add(key, house.get(key));
		}
		row.addProperty("rentType", "0".equals(house.get("rentType").getAsString()) ? "出租" : "出售");
		JsonObject type = Backend.find(backend.table("dictionary"), "itemValue", house.get("houseType").getAsString());
		row.addProperty("houseTypeName", type == null ? "" : type.get("itemName").getAsString());
		JsonArray pictures = new JsonArray();
		for (JsonElement name : house.getAsJsonArray("pictures")) {
			JsonObject picture = new JsonObject();
			picture.addProperty("picturePath", request.picture(name.getAsString()));
			picture.addProperty("samllPicturePath", request.picture(name.getAsString()));
			pictures.add(picture);
		}
		row.add("picturePathList", pictures);
		row.addProperty("smallPicturePath", pictures.size() == 0 ? "" : request.picture(house.getAsJsonArray("pictures").get(0).getAsString()));
		return row;
	}

	/** The house's province, city and area. */
	private static JsonObject[] place(Backend backend, JsonObject house) {
		JsonObject area = Backend.find(backend.table("districts"), "id", house.get("areaId").getAsString());
		JsonObject city = Backend.find(backend.table("districts"), "id", area.get("parent").getAsString());
		return new JsonObject[] { Backend.find(backend.table("districts"), "id", city.get("parent").getAsString()), city, area };
	}

	private static String areaId(Backend backend, String cityName, String areaName) {
		for (JsonElement element : backend.table("districts")) {
			JsonObject area = element.getAsJsonObject();
			JsonObject city = Backend.find(backend.table("districts"), "id", area.get("parent").getAsString());
			if (area.get("name").getAsString().equals(areaName) && city != null && city.get("name").getAsString().equals(cityName)) {
				return area.get("id").getAsString();
			}
		}
		return null;
	}

	private static boolean signedIn(Backend backend, String userId, String token) {
		JsonObject user = Backend.find(backend.table("users"), "userId", userId);
		return user != null && user.get("token").getAsString().equals(token);
	}
}
