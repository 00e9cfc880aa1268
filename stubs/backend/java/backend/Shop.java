/*
 * The backend stand-in's neighbourhood shops (see Backend): the shops of a community (the shops of
 * the orders, orderShops, with their hours, categories and discounts), their adverts, a shop's
 * page and goods (the market's goods table, fastGoods, with the shop as seller), collecting a shop,
 * searching shops and goods, the group buys by category with the next one to come, and the user's
 * cart (shopCart): adding within the stock, changing the count or spec, deleting, its numbers and
 * the rows that the order confirmation (FastDelivery's confirm_order) takes and then clears; and
 * my center's page of the user's own shop (the shop whose contact mobile is the user's).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Wires request handlers into the backend by path, module and action; each handler reads the
 * request's parameters, filters rows of the backend's shared tables (orderShops, fastGoods,
 * shopCart, collects, groupGoods) and answers with JSON, paged ten rows at a time through
 * Backend.page, or with a fail message. Cart rows are keyed by phone and hold their quantity as a
 * string; add_cart folds a repeat of the same pid and spec_id into the existing row and checks the
 * summed count against that spec's stock. The static helpers let other handlers reuse this state,
 * and cartItems must run before ordered, because ordered deletes the very rows cartItems reads.
 * Sort parameters index fixed key arrays, so values 0 and 1 keep table order.
 */
class Shop {

	private static final String[] SHOWN = { "catid", "area", "addr", "start_time", "end_time", "main_pro", "view_times", "grade",
			"order_hanlde", "uptime", "shop_title" };
	private static final String[] SHOP_SORT = { "", "", "uptime", "view_times", "grade" };
	private static final String[] GOODS_SORT = { "", "", "sales", "hits", "price" };

	static void register(final Backend backend) {
		backend.on("/appInterface.php", "shop", "nearby_shop", request -> {
			String category = request.param("category");
			String keywords = request.param("keywords");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject shop : shops(backend, request.param("smallUnitCode"))) {
				if ((category == null || category.isEmpty() || category.equals(shop.get("catid").getAsString()))
						&& (keywords == null || shop.get("shopName").getAsString().contains(keywords.trim()))) {
					found.add(shop);
				}
			}
			String key = SHOP_SORT[request.intParam("sort", 1)];
			if (!key.isEmpty()) {
				found.sort(Comparator.comparing((JsonObject shop) -> new BigDecimal(shop.get(key).getAsString().replace("-", ""))).reversed());
			}
			JsonArray rows = new JsonArray();
			for (JsonObject shop : found) {
				rows.add(shown(shop, request));
			}
			JsonObject answer = Backend.ok();
			answer.add("list", Backend.page(rows, request.intParam("page", 1), 10, answer, "pageNum"));
			// 搜索的后续页读 shoplist
			answer.add("shoplist", answer.get("list"));
			answer.add("shopcat", backend.table("shopCats"));
			return answer;
		});
		backend.on("/appInterface.php", "shop", "nearby_adv", request -> {
			JsonObject answer = Backend.ok();
			answer.add("adv", adverts(backend, request));
			return answer;
		});
		backend.on("/apkInterface.php", "shop", "discount", request -> {
			String category = request.param("category");
			JsonArray rows = new JsonArray();
			for (JsonObject shop : shops(backend, request.param("smallUnitCode"))) {
				if (!shop.get("shop_title").getAsString().isEmpty()
						&& (category == null || category.isEmpty() || category.equals(shop.get("catid").getAsString()))) {
					JsonObject row = shown(shop, request);
					row.add("sellerpoints", shop.get("grade"));
					row.add("shop_logo", row.get("logo"));
					row.add("shop_banner", row.get("logo"));
					rows.add(row);
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("shoplist", Backend.page(rows, request.intParam("page", 1), 10, answer, "pageNum"));
			answer.add("shopcat", backend.table("shopCats"));
			answer.add("adv", adverts(backend, request));
			return answer;
		});
		backend.on("/appInterface.php", "product", "nearby_shop_info", request -> {
			JsonObject shop = Backend.find(backend.table("orderShops"), "sellerId", request.param("shopCode"));
			if (shop == null) {
				return Backend.fail("店铺不存在");
			}
			JsonObject info = shown(shop, request);
			info.addProperty("collect", collected(backend, request.param("phone"), shop) == null ? "1" : "0");
			JsonObject answer = Backend.ok();
			answer.add("shop_info", new JsonArray());
			answer.getAsJsonArray("shop_info").add(info);
			return answer;
		});
		// 我的店铺: 用户 (店铺的联系手机) 的店铺, 或用户还没有店铺
		backend.on("/main.php", "shop", "myshop", request -> {
			JsonObject shop = Backend.find(backend.table("orderShops"), "returnMobile", request.param("user"));
			return "<html><head><meta charset=\"utf-8\"></head><body><h2>我的店铺</h2>" + (shop == null ? "<p>您还没有店铺</p>"
					: "<p>" + shop.get("shopName").getAsString() + "</p><p>" + shop.get("returnAddress").getAsString() + "</p><p>电话："
							+ shop.get("tel").getAsString() + "</p>") + "</body></html>";
		});
		backend.on("/appInterface.php", "sns", "collectShops", request -> {
			JsonObject shop = Backend.find(backend.table("orderShops"), "sellerId", request.param("sid"));
			if (shop == null) {
				return Backend.fail("店铺不存在");
			}
			JsonObject row = collected(backend, request.param("uname"), shop);
			if ("1".equals(request.param("collect")) && row == null) {
				row = new JsonObject();
				row.add("uname", request.params.get("uname"));
				row.add("shop_flag", request.params.get("shop_flag"));
				row.add("sid", shop.get("sellerId"));
				backend.table("collects").add(row);
			} else if ("2".equals(request.param("collect")) && row != null) {
				backend.table("collects").remove(row);
			}
			return Backend.ok();
		});
		backend.on("/appInterface.php", "product", "nearby_shop_product", request -> {
			JsonObject shop = Backend.find(backend.table("orderShops"), "sellerId", request.param("shopCode"));
			if (shop == null) {
				return Backend.fail("店铺不存在");
			}
			String classId = request.param("class_id");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject goods : Backend.rows(backend.table("fastGoods"), "seller", request.param("shopCode"))) {
				if (classId == null || classId.isEmpty() || classId.equals(goods.get("catid").getAsString())) {
					found.add(goods);
				}
			}
			sortGoods(found, request.intParam("sort", 1));
			JsonObject answer = Backend.ok();
			answer.add("product_list", Backend.page(listed(found, request), request.intParam("page", 1), 10, answer, "total_pages"));
			JsonArray classes = new JsonArray();
			JsonObject all = new JsonObject();
			all.addProperty("catid", "");
			all.addProperty("cat", "全部商品");
			classes.add(all);
			classes.addAll(shop.getAsJsonArray("classes"));
			answer.add("product_class", classes);
			return answer;
		});
		backend.on("/appInterface.php", "shop", "nearby_good_search", request -> {
			String keywords = request.param("keywords").trim();
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject shop : shops(backend, request.param("smallUnitCode"))) {
				for (JsonObject goods : Backend.rows(backend.table("fastGoods"), "seller", shop.get("sellerId").getAsString())) {
					if (goods.get("name").getAsString().contains(keywords)) {
						found.add(goods);
					}
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("list", Backend.page(listed(found, request), request.intParam("page", 1), 10, answer, "total_pages"));
			return answer;
		});
		backend.on("/appInterface.php", "product", "getShopByPid", request -> {
			JsonObject goods = Backend.find(backend.table("fastGoods"), "id", request.param("pid"));
			if (goods == null) {
				return Backend.fail("商品不存在");
			}
			JsonObject answer = Backend.ok();
			// 快送超市的商品 (未注明商家) 属于该超市
			answer.add("shopCode", goods.has("seller") ? goods.get("seller")
					: backend.table("fastMarkets").get(0).getAsJsonObject().get("sellerId"));
			return answer;
		});
		backend.on("/appInterface.php", "groupbuy", "index", request -> {
			String catid = request.param("catid");
			List<JsonObject> found = new ArrayList<JsonObject>();
			JsonObject next = null;
			for (JsonElement element : backend.table("groupGoods")) {
				JsonObject goods = element.getAsJsonObject();
				if (catid == null || catid.isEmpty() || catid.equals(goods.get("catid").getAsString())) {
					found.add(goods);
				}
				long[] window = GroupBuy.window(goods);
				if (GroupBuy.status(window) == 1 && (next == null || window[0] < GroupBuy.window(next)[0])) {
					next = goods;
				}
			}
			int sort = request.intParam("sort", 1);
			if (sort == 2) {
				found.sort(Comparator.comparing((JsonObject goods) -> GroupBuy.sold(backend, goods)).reversed());
			} else if (sort == 3) {
				found.sort(Comparator.comparing((JsonObject goods) -> GroupBuy.comments(backend, goods).size()).reversed());
			} else if (sort == 4) {
				found.sort(Comparator.comparing(goods -> new BigDecimal(goods.get("group_price").getAsString())));
			}
			JsonArray rows = new JsonArray();
			for (JsonObject goods : found) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "id", "name", "subhead", "group_price", "market_price", "is_new" }) {
					row.add(key, goods.get(key));
				}
				row.addProperty("pic", request.picture("fd_goods.png"));
				row.addProperty("sell_amount", String.valueOf(GroupBuy.sold(backend, goods)));
				long[] window = GroupBuy.window(goods);
				row.addProperty("start_time", String.valueOf(window[0]));
				row.addProperty("end_time", String.valueOf(window[1]));
				row.addProperty("nowtime", String.valueOf(window[2]));
				row.addProperty("groupBuyStatus", GroupBuy.status(window));
				rows.add(row);
			}
			JsonObject answer = Backend.ok();
			answer.add("list", Backend.page(rows, request.intParam("page", 1), 10, answer, "totalPages"));
			answer.add("cat_data", backend.table("groupCats"));
			if (next != null) {
				JsonObject nextData = new JsonObject();
				nextData.add("id", next.get("id"));
				nextData.add("title", next.get("name"));
				answer.add("next_data", nextData);
				answer.addProperty("nextUrl", request.base + "/pages/groupgoods?id=" + next.get("id").getAsString());
			}
			return answer;
		});
		backend.on("/appInterface.php", "product", "add_cart", request -> {
			String phone = request.param("phone");
			JsonObject goods = Backend.find(backend.table("fastGoods"), "id", request.param("pid"));
			if (goods == null || !goods.has("seller")) {
				return Backend.fail("商品不存在");
			}
			JsonObject spec = FastDelivery.spec(goods, request.param("spec_id"));
			JsonObject row = null;
			for (JsonObject mine : Backend.rows(backend.table("shopCart"), "phone", phone)) {
				row = mine.get("pid").equals(goods.get("id")) && mine.get("spec_id").getAsString().equals(request.param("spec_id")) ? mine : row;
			}
			int num = request.intParam("quantity", 0) + (row == null ? 0 : row.get("quantity").getAsInt());
			if (num > spec.get("stock").getAsInt()) {
				return Backend.fail("库存不足");
			}
			if (row == null) {
				row = new JsonObject();
				row.addProperty("id", Backend.nextId(backend.table("shopCart"), "id"));
				row.addProperty("phone", phone);
				row.add("pid", goods.get("id"));
				row.add("spec_id", request.params.get("spec_id"));
				row.add("seller", goods.get("seller"));
				backend.table("shopCart").add(row);
			}
			row.addProperty("quantity", String.valueOf(num));
			JsonObject answer = Backend.ok();
			answer.addProperty("cart_sum", String.valueOf(count(backend, phone)));
			return answer;
		});
		backend.on("/appInterface.php", "product", "cart_number", request -> {
			JsonObject answer = Backend.ok();
			answer.addProperty("number", String.valueOf(count(backend, request.param("phone"))));
			return answer;
		});
		backend.on("/appInterface.php", "product", "cart", request -> {
			String phone = request.param("phone");
			List<JsonObject> mine = Backend.rows(backend.table("shopCart"), "phone", phone);
			if ("update".equals(request.param("act"))) {
				JsonObject row = Backend.find(backend.table("shopCart"), "id", request.param("cartid"));
				if (row == null || !mine.contains(row)) {
					return Backend.fail("购物车中没有该商品");
				}
				String specId = request.param("spec_num") == null ? row.get("spec_id").getAsString() : request.param("spec_num");
				JsonObject goods = Backend.find(backend.table("fastGoods"), "id", row.get("pid").getAsString());
				if (request.intParam("num", 0) > FastDelivery.spec(goods, specId).get("stock").getAsInt()) {
					JsonObject answer = Backend.fail("库存不足");
					answer.addProperty("result", "7");
					return answer;
				}
				row.addProperty("spec_id", specId);
				row.addProperty("quantity", request.param("num"));
				return Backend.ok();
			}
			if ("del".equals(request.param("act"))) {
				for (JsonObject row : mine) {
					if (request.params.getAsJsonArray("cartid_arr").contains(row.get("id"))) {
						backend.table("shopCart").remove(row);
					}
				}
				return Backend.ok("删除成功");
			}
			JsonObject shops = new JsonObject();
			for (JsonObject row : mine) {
				String seller = row.get("seller").getAsString();
				if (!shops.has(seller)) {
					JsonObject shop = new JsonObject();
					shop.addProperty("shopCode", seller);
					shop.add("company", Backend.find(backend.table("orderShops"), "sellerId", seller).get("shopName"));
					shop.add("list", new JsonArray());
					shops.add(seller, shop);
				}
				shops.getAsJsonObject(seller).getAsJsonArray("list").add(cartRow(backend, row, request));
			}
			JsonObject answer = Backend.ok();
			if (!mine.isEmpty()) {
				answer.add("list", new JsonArray());
				shops.entrySet().forEach(shop -> answer.getAsJsonArray("list").add(shop.getValue()));
			}
			return answer;
		});
		backend.on("/appInterface.php", "product", "cart_pro_spec", request -> {
			JsonObject goods = Backend.find(backend.table("fastGoods"), "id", request.param("pid"));
			if (goods == null) {
				return Backend.fail("商品不存在");
			}
			JsonObject list = new JsonObject();
			JsonArray chosen = new JsonArray();
			for (JsonObject row : Backend.rows(backend.table("shopCart"), "phone", request.param("phone"))) {
				if (row.get("pid").equals(goods.get("id"))) {
					chosen.add(row.get("spec_id"));
				}
			}
			list.add("buy_spec", chosen);
			list.add("setmeal", goods.has("setmeal") ? goods.get("setmeal") : new JsonArray());
			list.add("single_stock", goods.has("specs") ? goods.get("specs") : new JsonArray());
			list.addProperty("cart_pro_num", String.valueOf(count(backend, request.param("phone"))));
			list.addProperty("limit_num", "0");
			JsonObject answer = Backend.ok();
			answer.add("list", list);
			return answer;
		});
	}

	/** What a good's page adds: its shop (the market for the market's own goods), the shop's points, the user's cart and the link shared. */
	static void detail(Backend backend, Backend.Request request, JsonObject goods, JsonObject answer) {
		JsonObject shop = Backend.find(backend.table("orderShops"), "sellerId", goods.has("seller") ? goods.get("seller").getAsString()
				: backend.table("fastMarkets").get(0).getAsJsonObject().get("sellerId").getAsString());
		answer.add("shopInfo", new JsonArray());
		answer.getAsJsonArray("shopInfo").add(shown(shop, request));
		JsonObject points = shop.getAsJsonObject("com_info").deepCopy();
		points.add("views", shop.get("view_times"));
		answer.add("com_info", points);
		JsonObject list = answer.getAsJsonObject("list");
		list.addProperty("cart_pro_num", String.valueOf(count(backend, request.param("phone"))));
		list.add("shareLink", list.get("prod"));
	}

	/** The shop that sells the good, as the order confirmation shows it. */
	static JsonObject seller(Backend backend, JsonObject goods) {
		JsonObject shop = Backend.find(backend.table("orderShops"), "sellerId", goods.get("seller").getAsString());
		JsonObject seller = new JsonObject();
		seller.add("seller_id", shop.get("sellerId"));
		seller.addProperty("shop_address", shop.get("area").getAsString() + shop.get("addr").getAsString());
		seller.add("company", shop.get("shopName"));
		seller.add("extra_order_fee", shop.get("extra_order_fee"));
		return seller;
	}

	/** The user's cart rows of the ids, as the goods of an order confirmation (pid, spec_id, num). */
	static JsonArray cartItems(Backend backend, String phone, JsonArray ids) {
		JsonArray items = new JsonArray();
		for (JsonObject row : Backend.rows(backend.table("shopCart"), "phone", phone)) {
			if (ids.contains(row.get("id"))) {
				JsonObject item = new JsonObject();
				item.add("pid", row.get("pid"));
				item.add("spec_id", row.get("spec_id"));
				item.add("num", row.get("quantity"));
				items.add(item);
			}
		}
		return items;
	}

	/** Takes the ordered rows out of the user's cart. */
	static void ordered(Backend backend, String phone, JsonArray ids) {
		for (JsonObject row : Backend.rows(backend.table("shopCart"), "phone", phone)) {
			if (ids.contains(row.get("id"))) {
				backend.table("shopCart").remove(row);
			}
		}
	}

	private static JsonObject cartRow(Backend backend, JsonObject row, Backend.Request request) {
		JsonObject goods = Backend.find(backend.table("fastGoods"), "id", row.get("pid").getAsString());
		JsonObject spec = FastDelivery.spec(goods, row.get("spec_id").getAsString());
		JsonObject shown = new JsonObject();
		for (String key : new String[] { "id", "pid", "spec_id", "quantity" }) {
			shown.add(key, row.get(key));
		}
		shown.add("shopCode", row.get("seller"));
		shown.add("pname", goods.get("name"));
		shown.addProperty("pic", request.picture("fd_goods.png"));
		shown.add("price", spec.get("price"));
		shown.add("market_price", goods.get("market_price"));
		shown.add("stock", spec.get("stock"));
		shown.addProperty("setmealname", spec == goods ? "" : spec.get("setmeal").getAsString());
		shown.addProperty("sumprice", new BigDecimal(spec.get("price").getAsString()).multiply(new BigDecimal(row.get("quantity").getAsString())).toPlainString());
		shown.addProperty("limit_num", "0");
		return shown;
	}

	/** The number of goods in the user's cart. */
	private static int count(Backend backend, String phone) {
		int count = 0;
		for (JsonObject row : Backend.rows(backend.table("shopCart"), "phone", phone)) {
			count += row.get("quantity").getAsInt();
		}
		return count;
	}

	/** The community's shops. */
	private static List<JsonObject> shops(Backend backend, String community) {
		return Backend.rows(backend.table("orderShops"), "smallCommunityCode", community);
	}

	/** A shop as the lists show it. */
	private static JsonObject shown(JsonObject shop, Backend.Request request) {
		JsonObject row = new JsonObject();
		row.add("userid", shop.get("sellerId"));
		row.add("company", shop.get("shopName"));
		row.add("service_cell", shop.get("tel"));
		for (String key : SHOWN) {
			row.add(key, shop.get(key));
		}
		row.addProperty("logo", request.picture(shop.get("logo").getAsString()));
		return row;
	}

	private static JsonArray adverts(Backend backend, Backend.Request request) {
		JsonArray adverts = new JsonArray();
		for (JsonObject advert : Backend.rows(backend.table("adverts"), "position", "shop")) {
			if (advert.get("smallCommunityCode").getAsString().equals(request.param("smallUnitCode"))) {
				JsonObject row = new JsonObject();
				row.add("title", advert.get("title"));
				row.addProperty("titlePicPath", request.picture(advert.get("picture").getAsString()));
				row.add("link", advert.get("link"));
				adverts.add(row);
			}
		}
		return adverts;
	}

	private static void sortGoods(List<JsonObject> goods, int sort) {
		String key = GOODS_SORT[sort];
		if (!key.isEmpty()) {
			Comparator<JsonObject> order = Comparator.comparing(row -> new BigDecimal(row.get(key).getAsString()));
			goods.sort("price".equals(key) ? order : order.reversed());
		}
	}

	private static JsonArray listed(List<JsonObject> goods, Backend.Request request) {
		JsonArray rows = new JsonArray();
		for (JsonObject row : goods) {
			rows.add(FastDelivery.listed(row, request));
		}
		return rows;
	}

	private static JsonObject collected(Backend backend, String mobile, JsonObject shop) {
		for (JsonObject row : Backend.rows(backend.table("collects"), "uname", mobile)) {
			if (shop.get("sellerId").equals(row.get("sid"))) {
				return row;
			}
		}
		return null;
	}
}
