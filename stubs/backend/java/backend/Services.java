/*
 * The backend stand-in's service reservations and housekeeping (see Backend). Services: the
 * community's categories and services (some with specs), a service's page, each user's service
 * cart (counts kept within the stock and the limit per person), and orders confirmed from a
 * service or from the cart and placed (stock taken, address, reservation time, message, voice
 * notes; the services ordered leave the cart); they are kept with the fast-delivery orders, whose
 * details and wallet payment FastDelivery answers. Housekeeping: the categories and native provinces for the user's city, the
 * filters (areas of the city, cities of a province, ages, years of work), the housekeepers by
 * category and filters, a company with its people by category and name, a housekeeper's details,
 * and bookings of a housekeeper (one per service time).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

class Services {

	static void register(final Backend backend) {
		backend.on("/apkInterface.php", "service", "fast_list", request -> {
			JsonArray cats = new JsonArray();
			for (JsonObject row : Backend.rows(backend.table("serviceCats"), "smallCommunityCode", request.param("user").substring(1))) {
				cats.add(pick(row, "catid", "cat"));
			}
			JsonObject answer = Backend.ok();
			if ("appointment_cat".equals(request.param("action"))) {
				answer.add("cat", cats);
				return answer;
			}
			String catid = request.param("catid");
			JsonArray rows = new JsonArray();
			for (JsonElement element : backend.table("services")) {
				JsonObject service = element.getAsJsonObject();
				String cat = service.get("catid").getAsString();
				if (Backend.find(cats, "catid", cat) != null && (catid.isEmpty() || cat.equals(catid))) {
					rows.add(listed(backend, service, request));
				}
			}
			answer.add("list", Backend.page(rows, request.intParam("page", 1), 10, answer, "page_num"));
			answer.add("userid", Backend.find(backend.table("users"), "mobile", request.param("loginuser")).get("userId"));
			return answer;
		});
		backend.on("/apkInterface.php", "service", "fast_product_detail", request -> {
			JsonObject service = Backend.find(backend.table("services"), "id", request.param("pid"));
			if (service == null) {
				return Backend.fail("服务不存在");
			}
			JsonObject list = listed(backend, service, request);
			list.add("market_price", service.get("market_price"));
			list.add("stock", service.get("stock"));
			list.add("pic_more", new JsonArray());
			list.getAsJsonArray("pic_more").add(list.get("pic"));
			list.add("single_stock", service.has("specs") ? service.get("specs") : new JsonArray());
			list.add("setmeal", service.has("setmeal") ? service.get("setmeal") : new JsonArray());
			list.addProperty("cartNum", String.valueOf(Backend.rows(backend.table("serviceCart"), "uid", request.param("userid")).size()));
			JsonObject answer = Backend.ok();
			answer.add("list", list);
			return answer;
		});
		backend.on("/apkInterface.php", "service", "fast_add_cart", request -> {
			JsonArray cart = backend.table("serviceCart");
			String uid = request.param("buyer_id");
			JsonObject service = Backend.find(backend.table("services"), "id", request.param("pid"));
			JsonObject line = null;
			for (JsonObject row : Backend.rows(cart, "uid", uid)) {
				if (row.get("pid").equals(service.get("id")) && row.get("spec_id").getAsString().equals(request.param("spec_id"))) {
					line = row;
				}
			}
			int quantity = request.intParam("quantity", 1) + (line == null ? 0 : line.get("quantity").getAsInt());
			String refused = refused(service, FastDelivery.spec(service, request.param("spec_id")), quantity);
			if (refused != null) {
				return Backend.fail(refused);
			}
			if (line == null) {
				line = new JsonObject();
				line.addProperty("id", Backend.nextId(cart, "id"));
				line.addProperty("uid", uid);
				line.add("pid", service.get("id"));
				line.addProperty("spec_id", request.param("spec_id"));
				cart.add(line);
			}
			line.addProperty("quantity", String.valueOf(quantity));
			JsonObject answer = Backend.ok();
			answer.addProperty("cart_sum", String.valueOf(Backend.rows(cart, "uid", uid).size()));
			return answer;
		});
		backend.on("/apkInterface.php", "service", "cart", request -> {
			JsonArray cart = backend.table("serviceCart");
			if ("list".equals(request.param("act"))) {
				JsonArray rows = new JsonArray();
				for (JsonObject line : Backend.rows(cart, "uid", request.param("uid"))) {
					rows.add(cartRow(backend, line, request));
				}
				JsonObject answer = Backend.ok();
				answer.add("list", Backend.page(rows, request.intParam("page", 1), 10, answer, "page"));
				return answer;
			}
			JsonObject line = Backend.find(cart, "id", request.param("cartid"));
			if (line == null || !line.get("uid").getAsString().equals(request.param("uid"))) {
				return Backend.fail("购物车中没有该服务");
			}
			if ("del".equals(request.param("act"))) {
				cart.remove(line);
				return Backend.ok();
			}
			JsonObject service = Backend.find(backend.table("services"), "id", line.get("pid").getAsString());
			String refused = refused(service, FastDelivery.spec(service, line.get("spec_id").getAsString()), request.intParam("num", 0));
			if (refused != null) {
				return Backend.fail(refused);
			}
			line.addProperty("quantity", request.param("num"));
			return Backend.ok();
		});
		backend.on("/apkInterface.php", "service", "confirm_order", request -> {
			String mobile = request.param("user");
			JsonArray items = request.params.get("productid").isJsonArray() ? request.params.getAsJsonArray("productid") : new JsonArray();
			if ("cart".equals(request.param("from"))) {
				String uid = Backend.find(backend.table("users"), "mobile", mobile).get("userId").getAsString();
				for (JsonElement id : request.params.getAsJsonArray("cartid")) {
					JsonObject line = Backend.find(backend.table("serviceCart"), "id", id.getAsString());
					if (line != null && line.get("uid").getAsString().equals(uid)) {
						JsonObject item = pick(line, "pid", "spec_id");
						item.add("num", line.get("quantity"));
						items.add(item);
					}
				}
			}
			BigDecimal sum = BigDecimal.ZERO;
			JsonArray prolist = new JsonArray();
			for (JsonElement element : items) {
				JsonObject item = element.getAsJsonObject();
				JsonObject service = Backend.find(backend.table("services"), "id", item.get("pid").getAsString());
				JsonObject spec = FastDelivery.spec(service, item.get("spec_id").getAsString());
				int num = item.get("num").getAsInt();
				String refused = refused(service, spec, num);
				if (refused != null) {
					return Backend.fail(refused);
				}
				sum = sum.add(new BigDecimal(spec.get("price").getAsString()).multiply(new BigDecimal(num)));
				JsonObject pro = pick(service, "subhead");
				pro.add("product_id", service.get("id"));
				pro.add("pname", service.get("name"));
				pro.add("price", spec.get("price"));
				pro.add("spec_id", item.get("spec_id"));
				pro.addProperty("setmealname", spec == service ? "" : spec.get("setmeal").getAsString());
				pro.addProperty("quantity", num);
				pro.addProperty("pic", request.picture("sr_service.png"));
				prolist.add(pro);
			}
			String sumprice = sum.setScale(2).toPlainString();
			if ("order".equals(request.param("action"))) {
				return order(backend, request, mobile, prolist, sumprice);
			}
			JsonObject shop = new JsonObject();
			shop.add("prolist", prolist);
			JsonObject info = new JsonObject();
			info.addProperty("sumprice", sumprice);
			info.add("list", new JsonArray());
			info.getAsJsonArray("list").add(shop);
			JsonObject answer = Backend.ok();
			answer.add("address_info", Addresses.chosen(backend, mobile));
			answer.add("info", info);
			return answer;
		});

		backend.on("/appInterface.php", "houseservice", "house_pro_cat_shop", request -> {
			JsonObject city = null;
			for (JsonObject row : Backend.rows(backend.table("districts"), "name", request.param("cityname"))) {
				// a city, not the province of the same name
				city = row.get("parent").getAsString().isEmpty() ? city : row;
			}
			if (city == null) {
				return Backend.fail("该城市暂未开通家政服务");
			}
			JsonObject answer = Backend.ok();
			answer.add("city_id", city.get("id"));
			answer.add("list", backend.table("houseCats"));
			answer.add("native_list", places(backend, ""));
			return answer;
		});
		backend.on("/appInterface.php", "houseservice", "search_condition", request -> {
			JsonObject answer = Backend.ok();
			answer.add("province", unlimited(places(backend, request.param("cityid")), "id"));
			answer.add("native_city", unlimited(places(backend, request.param("provinceid")), "id"));
			answer.add("select_age", unlimited(backend.table("houseAges"), "age"));
			answer.add("work_time", unlimited(backend.table("houseWorkTimes"), "time"));
			return answer;
		});
		backend.on("/appInterface.php", "houseservice", "service_list_shop", request -> {
			JsonArray rows = new JsonArray();
			for (JsonObject person : Backend.rows(backend.table("housekeepers"), "catid", request.param("catid"))) {
				String city = Backend.find(backend.table("districts"), "id", person.get("areaid").getAsString()).get("parent").getAsString();
				if (city.equals(request.param("city_id")) && chosen(request, person, "provinceid") && chosen(request, person, "cityid")
						&& chosen(request, person, "areaid") && within(request.param("age"), person.get("age"))
						&& within(request.param("worktime"), person.get("years"))) {
					rows.add(person(backend, person, request));
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("list", Backend.page(rows, request.intParam("page", 1), 10, answer, "total_pages"));
			return answer;
		});
		backend.on("/appInterface.php", "houseservice", "house_shop_info", request -> {
			JsonObject shop = Backend.find(backend.table("houseShops"), "shopid", request.param("shopCode"));
			if (shop == null) {
				return Backend.fail("家政公司不存在");
			}
			JsonArray classes = new JsonArray();
			for (JsonElement cat : backend.table("houseCats")) {
				for (JsonObject person : Backend.rows(backend.table("housekeepers"), "shop_id", request.param("shopCode"))) {
					if (person.get("catid").equals(cat.getAsJsonObject().get("catid")) && !classes.contains(cat)) {
						classes.add(cat);
					}
				}
			}
			JsonObject info = pick(shop, "shopid", "company", "tel_fixed", "addr");
			info.addProperty("logo", request.picture("hk_company.png"));
			info.add("area", Backend.find(backend.table("districts"), "id", shop.get("areaid").getAsString()).get("name"));
			JsonObject answer = Backend.ok();
			answer.add("person_class", classes);
			answer.add("shop_info", new JsonArray());
			answer.getAsJsonArray("shop_info").add(info);
			return answer;
		});
		backend.on("/appInterface.php", "houseservice", "house_shop_pro", request -> {
			String keywords = request.param("keywords") == null ? "" : request.param("keywords").trim();
			JsonArray rows = new JsonArray();
			for (JsonObject person : Backend.rows(backend.table("housekeepers"), "shop_id", request.param("shopCode"))) {
				if (person.get("catid").getAsString().equals(request.param("class_id")) && person.get("name").getAsString().contains(keywords)) {
					rows.add(person(backend, person, request));
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("product_list", Backend.page(rows, request.intParam("page", 1), 10, answer, "total_pages"));
			return answer;
		});
		backend.on("/appInterface.php", "houseservice", "get_sver_info", request -> {
			JsonObject person = Backend.find(backend.table("housekeepers"), "id", request.param("p_id"));
			if (person == null) {
				return Backend.fail("家政人员不存在");
			}
			JsonObject info = person(backend, person, request);
			info.add("shop_id", person.get("shop_id"));
			JsonObject shop = Backend.find(backend.table("houseShops"), "shopid", person.get("shop_id").getAsString());
			info.add("company", shop.get("company"));
			info.add("tel_fixed", shop.get("tel_fixed"));
			info.add("catid", person.get("catid"));
			info.add("cat", Backend.find(backend.table("houseCats"), "catid", person.get("catid").getAsString()).get("cat"));
			info.addProperty("place", name(backend, person.get("provinceid")) + name(backend, person.get("cityid")));
			info.add("introduce", person.get("introduce"));
			info.add("salary_type", person.get("salary_type"));
			JsonObject answer = Backend.ok();
			answer.add("list", new JsonArray());
			answer.getAsJsonArray("list").add(info);
			return answer;
		});
		backend.on("/appInterface.php", "houseservice", "applyOrderInfo", request -> {
			JsonObject person = Backend.find(backend.table("housekeepers"), "id", request.param("p_id"));
			if (person == null || Backend.find(backend.table("users"), "mobile", request.param("uname")) == null) {
				return Backend.fail("家政人员不存在");
			}
			if (request.param("service_time").isEmpty() || request.param("consignee_address").isEmpty()) {
				return Backend.fail("请选择服务时间和地址");
			}
			for (JsonObject booking : Backend.rows(backend.table("houseBookings"), "p_id", request.param("p_id"))) {
				if (booking.get("service_time").getAsString().equals(request.param("service_time"))) {
					return Backend.fail("该家政人员此时间已被预约");
				}
			}
			JsonObject booking = pick(request.params, "uname", "p_id", "p_name", "service_time", "consignee_address", "consignee_mobile", "des");
			booking.add("shop_id", person.get("shop_id"));
			booking.addProperty("create_time", Backend.now());
			backend.table("houseBookings").add(booking);
			return Backend.ok("预约成功，家政公司会尽快与您联系");
		});
	}

	/** Places the confirmed order: takes the stock and keeps the order, unpaid, with the fast-delivery orders. */
	private static JsonObject order(Backend backend, Backend.Request request, String mobile, JsonArray prolist, String sumprice) {
		JsonObject address = Backend.find(backend.table("addresses"), "id", request.param("address_id"));
		if (address == null || !address.get("uname").getAsString().equals(mobile)) {
			return Backend.fail("请填写收货信息");
		}
		if (request.param("service_time").isEmpty()) {
			return Backend.fail("请输入预约时间");
		}
		JsonElement userId = Backend.find(backend.table("users"), "mobile", mobile).get("userId");
		JsonArray items = new JsonArray();
		for (JsonElement element : prolist) {
			JsonObject pro = element.getAsJsonObject();
			JsonObject service = Backend.find(backend.table("services"), "id", pro.get("product_id").getAsString());
			JsonObject spec = FastDelivery.spec(service, pro.get("spec_id").getAsString());
			spec.addProperty("stock", String.valueOf(spec.get("stock").getAsInt() - pro.get("quantity").getAsInt()));
			// 预约了的服务离开购物车
			for (JsonObject line : Backend.rows(backend.table("serviceCart"), "uid", userId.getAsString())) {
				if (line.get("pid").equals(pro.get("product_id")) && line.get("spec_id").getAsString().equals(pro.get("spec_id").getAsString())) {
					backend.table("serviceCart").remove(line);
				}
			}
			JsonObject item = pick(pro, "pic", "price");
			item.add("pid", pro.get("product_id"));
			item.add("name", pro.get("pname"));
			item.addProperty("num", pro.get("quantity").getAsString());
			item.add("setmeal", pro.get("setmealname"));
			items.add(item);
		}
		JsonObject order = pick(request.params, "buyerMsg", "service_time");
		order.addProperty("order_id", String.format("SR%06d", backend.table("fastOrders").size() + 1));
		order.add("userId", userId);
		order.addProperty("user", mobile);
		order.add("consignee", address.get("name"));
		order.addProperty("consignee_address", address.get("area").getAsString() + " " + address.get("address").getAsString());
		order.add("consignee_mobile", address.get("mobile"));
		order.add("product_item", items);
		order.addProperty("product_price", sumprice);
		order.add("audioPath", request.params.get("audio_path"));
		order.addProperty("payment_type", "0");
		order.addProperty("create_time", Backend.now());
		backend.table("fastOrders").add(order);
		JsonObject answer = Backend.ok();
		answer.add("order_id", order.get("order_id"));
		return answer;
	}

	/** A service as the lists show it. */
	private static JsonObject listed(Backend backend, JsonObject row, Backend.Request request) {
		JsonObject service = pick(row, "id", "name", "subhead", "price", "goodbad", "member_id");
		service.add("phone", Backend.find(backend.table("serviceShops"), "member_id", row.get("member_id").getAsString()).get("phone"));
		service.addProperty("pic", request.picture("sr_service.png"));
		return service;
	}

	/** A housekeeper as the lists show it. */
	private static JsonObject person(Backend backend, JsonObject row, Backend.Request request) {
		JsonObject person = pick(row, "id", "name", "age", "price");
		person.addProperty("pic", request.picture("hk_person.png"));
		person.addProperty("worktime", row.get("years").getAsString() + "年");
		person.addProperty("area", name(backend, row.get("areaid")));
		return person;
	}

	/** A line of the cart as the bill shows it; a service no longer in stock can't be settled. */
	private static JsonObject cartRow(Backend backend, JsonObject line, Backend.Request request) {
		JsonObject service = Backend.find(backend.table("services"), "id", line.get("pid").getAsString());
		JsonObject spec = FastDelivery.spec(service, line.get("spec_id").getAsString());
		JsonObject row = pick(line, "id", "pid", "quantity");
		row.add("pname", service.get("name"));
		row.addProperty("pic", request.picture("sr_service.png"));
		row.add("price", spec.get("price"));
		row.add("stock", spec.get("stock"));
		row.add("limit_num", service.get("limit_num"));
		row.add("company", Backend.find(backend.table("serviceShops"), "member_id", service.get("member_id").getAsString()).get("company"));
		boolean sold = spec.get("stock").getAsInt() == 0;
		row.addProperty("invalid", sold ? "1" : "0");
		row.addProperty("invalid_msg", sold ? "该服务已约满" : "");
		return row;
	}

	/** Why so many of the service can't be had (the stock, the limit per person), or null. */
	private static String refused(JsonObject service, JsonObject spec, int quantity) {
		int limit = service.get("limit_num").getAsInt();
		if (quantity > spec.get("stock").getAsInt()) {
			return service.get("name").getAsString() + "库存不足";
		}
		return limit > 0 && quantity > limit ? "该服务每人限购" + limit + "个" : null;
	}

	private static JsonObject pick(JsonObject row, String... keys) {
		JsonObject picked = new JsonObject();
		for (String key : keys) {
			picked.add(key, row.get(key));
		}
		return picked;
	}

	/** The provinces (parent ""), the cities of a province or the areas of a city. */
	static JsonArray places(Backend backend, String parent) {
		JsonArray places = new JsonArray();
		for (JsonObject row : Backend.rows(backend.table("districts"), "parent", parent)) {
			places.add(pick(row, "id", "name"));
		}
		return places;
	}

	private static String name(Backend backend, JsonElement id) {
		return Backend.find(backend.table("districts"), "id", id.getAsString()).get("name").getAsString();
	}

	/** The choices with "不限" (no filter, an empty value) first. */
	private static JsonArray unlimited(JsonArray choices, String key) {
		JsonObject any = new JsonObject();
		any.addProperty(key, "");
		any.addProperty("name", "不限");
		JsonArray all = new JsonArray();
		all.add(any);
		all.addAll(choices);
		return all;
	}

	private static boolean chosen(Backend.Request request, JsonObject person, String key) {
		String value = request.param(key);
		return value == null || value.isEmpty() || value.equals(person.get(key).getAsString());
	}

	/** Whether the number is within the range "min-max" (min included); an empty range holds all. */
	private static boolean within(String range, JsonElement number) {
		if (range == null || range.isEmpty()) {
			return true;
		}
		String[] bounds = range.split("-");
		int value = number.getAsInt();
		return value >= Integer.parseInt(bounds[0]) && value < Integer.parseInt(bounds[1]);
	}
}
