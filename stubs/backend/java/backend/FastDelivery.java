/*
 * The backend stand-in's fast-delivery market (see Backend): the community shop's categories (two
 * levels) and goods (some with specs), each good's page, comments and collections, the check of a
 * cart against the goods, orders confirmed and placed (stock taken, address, message, voice notes,
 * invoice), their details, and payment from the user's wallet balance with the pay password. An
 * order paid through the outside payment service is paid when that service tells the server so:
 * paid(), which tests call. The voice notes of an order are kept as order-voice-ID.amr and served
 * under /audio/.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

/**
 * Each handler that register() attaches works on the backend's shared in-memory JSON tables
 * (fastCats, fastGoods, fastComments, collects, fastOrders, wallets, fastMarkets), so a change
 * made by one request shows in later ones. Checkout runs through one handler: confirm_order totals
 * spec price times quantity, refuses an item whose quantity exceeds its stock, and only with
 * action "order" passes the built product list to order(). order() lowers the stock and stores the
 * order with payment_type "0". That value becomes "3" after order_payment takes the price from the
 * wallet, or "4" through paid(). spec() returns the good itself when no spec id matches, so goods
 * without specs keep their own price and stock.
 */
public class FastDelivery {

	private static final String[] GRADES = { "", "good", "middle", "bad" };
	private static final String[] SORT_KEYS = { "", "sales", "hits", "uptime", "price" };

	static void register(final Backend backend) {
		Backend.Handler categories = request -> {
			JsonArray groups = new JsonArray();
			for (JsonObject row : Backend.rows(backend.table("fastCats"), "parent", "")) {
				JsonObject group = row.deepCopy();
				JsonArray subcats = new JsonArray();
				for (JsonObject sub : Backend.rows(backend.table("fastCats"), "parent", row.get("catid").getAsString())) {
					JsonObject subcat = sub.deepCopy();
					subcat.addProperty("pic", request.picture("fd_cat.png"));
					subcats.add(subcat);
				}
				group.add("subcat", subcats);
				groups.add(group);
			}
			JsonObject answer = Backend.ok();
			answer.add("activity", market(backend, request.param("user")).get("activity"));
			answer.add("cat", groups);
			return answer;
		};
		backend.on("/appInterface.php", "product", "fast_cat", categories);
		backend.on("/appInterface.php", "product", "fast_cat_pic", categories);
		backend.on("/appInterface.php", "product", "fast_product", request -> {
			String catid = request.param("class_id");
			String keywords = request.param("keywords");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement element : backend.table("fastGoods")) {
				JsonObject goods = element.getAsJsonObject();
				String cat = goods.get("catid").getAsString();
				if (!goods.has("seller") && (catid == null || catid.isEmpty() || cat.equals(catid)
						|| Backend.find(backend.table("fastCats"), "catid", cat).get("parent").getAsString().equals(catid))
						&& (keywords == null || goods.get("name").getAsString().contains(keywords.trim()))) {
					found.add(goods);
				}
			}
			final String key = SORT_KEYS[request.intParam("sort", 1)];
			Comparator<JsonObject> order = Comparator.comparing(goods -> new BigDecimal(goods.get(key).getAsString().replace("-", "")));
			found.sort("price".equals(key) ? order : order.reversed());
			JsonArray rows = new JsonArray();
			for (JsonObject goods : found) {
				rows.add(listed(goods, request));
			}
			JsonObject answer = Backend.ok();
			answer.add("list", Backend.page(rows, request.intParam("page", 1), 10, answer, "pageNums"));
			answer.add("userid", Backend.find(backend.table("users"), "mobile", request.param("loginuser")).get("userId"));
			answer.add("active", market(backend, request.param("user")).get("activity"));
			return answer;
		});
		backend.on("/appInterface.php", "product", "nearby_product_detail", request -> {
			JsonObject goods = goods(backend, request.param("pid"));
			JsonObject list = listed(goods, request);
			list.add("single_stock", list.remove("porperty"));
			list.add("subhead", goods.get("subhead"));
			list.add("pic_more", new JsonArray());
			list.getAsJsonArray("pic_more").add(list.remove("pic"));
			list.addProperty("collect", collected(backend, request.param("phone"), goods) == null ? "1" : "0");
			list.addProperty("prod", request.base + "/pages/fastgoods?id=" + goods.get("id").getAsString());
			JsonObject market = backend.table("fastMarkets").get(0).getAsJsonObject();
			list.add("start_time", market.get("startTime"));
			list.add("end_time", market.get("endTime"));
			List<JsonObject> comments = Backend.rows(backend.table("fastComments"), "pid", goods.get("id").getAsString());
			int good = 0;
			for (JsonObject comment : comments) {
				good += "good".equals(comment.get("grade").getAsString()) ? 1 : 0;
			}
			list.addProperty("goodbad", comments.isEmpty() ? "0" : String.valueOf(5f * good / comments.size()));
			JsonObject answer = Backend.ok();
			answer.addProperty("comment_nums", String.valueOf(comments.size()));
			answer.add("list", list);
			Shop.detail(backend, request, goods, answer);
			return answer;
		});
		backend.on("/pages/fastgoods", request -> {
			JsonObject goods = goods(backend, request.param("id"));
			return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + goods.get("name").getAsString() + "</h2><p>"
					+ goods.get("subhead").getAsString() + "</p></body></html>";
		});
		backend.on("/appInterface.php", "sns", "collectGoods", request -> {
			// 团购商品 (good_flag G) 见 GroupBuy
			JsonObject goods = Backend.find(backend.table("G".equals(request.param("good_flag")) ? "groupGoods" : "fastGoods"), "id", request.param("pid"));
			JsonObject row = collected(backend, request.param("uname"), goods);
			if ("1".equals(request.param("collect")) && row == null) {
				row = new JsonObject();
				row.add("uname", request.params.get("uname"));
				row.add("good_flag", request.params.get("good_flag"));
				row.add("pid", goods.get("id"));
				backend.table("collects").add(row);
			} else if ("2".equals(request.param("collect")) && row != null) {
				backend.table("collects").remove(row);
			}
			return Backend.ok();
		});
		backend.on("/appInterface.php", "product", "getAllComment", request -> {
			int[] counts = new int[4];
			JsonArray rows = new JsonArray();
			for (JsonObject comment : Backend.rows(backend.table("fastComments"), "pid", request.param("pid"))) {
				if (comment.get("flag").getAsString().equals(request.param("flag"))) {
					int grade = List.of(GRADES).indexOf(comment.get("grade").getAsString());
					counts[0]++;
					counts[grade]++;
					if (request.intParam("type", 1) == 1 || request.intParam("type", 1) == grade + 1) {
						JsonObject row = comment.deepCopy();
						row.addProperty("logo", request.picture("fd_avatar.png"));
						rows.add(row);
					}
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("list", Backend.page(rows, request.intParam("page", 1), 10, answer, "totalEvalSum"));
			for (int i = 0; i < 4; i++) {
				answer.addProperty(i == 0 ? "total" : GRADES[i], String.valueOf(counts[i]));
			}
			return answer;
		});
		backend.on("/appInterface.php", "product", "cart_list", request -> {
			JsonObject list = new JsonObject();
			for (JsonElement element : request.params.getAsJsonArray("proList")) {
				JsonObject goods = goods(backend, element.getAsJsonObject().get("pid").getAsString());
				if (goods != null) {
					JsonObject row = listed(goods, request);
					JsonArray specs = row.getAsJsonArray("porperty");
					row.remove("porperty");
					if (specs.size() > 0) {
						JsonObject byId = new JsonObject();
						for (JsonElement spec : specs) {
							spec.getAsJsonObject().addProperty("status", "1");
							byId.add(spec.getAsJsonObject().get("id").getAsString(), spec);
						}
						JsonObject stock = new JsonObject();
						stock.add("list", byId);
						row.add("single_stock", stock);
					}
					list.add(goods.get("id").getAsString(), row);
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("list", list);
			return answer;
		});
		backend.on("/appInterface.php", "order", "confirm_order", request -> {
			String mobile = request.param("user");
			BigDecimal sum = BigDecimal.ZERO;
			JsonArray prolist = new JsonArray();
			JsonObject shops = new JsonObject();
			// 从购物车结算时是购物车的行 (见 Shop)
			JsonArray items = request.params.has("cartid") ? Shop.cartItems(backend, mobile, request.params.getAsJsonArray("cartid"))
					: request.params.getAsJsonArray("productid");
			if (items.size() == 0) {
				return Backend.fail("请选择商品");
			}
			for (JsonElement element : items) {
				JsonObject item = element.getAsJsonObject();
				JsonObject goods = goods(backend, item.get("pid").getAsString());
				JsonObject spec = spec(goods, item.get("spec_id").getAsString());
				int num = item.get("num").getAsInt();
				if (num > spec.get("stock").getAsInt()) {
					JsonObject answer = Backend.fail(goods.get("name").getAsString() + "库存不足");
					answer.addProperty("result", "2");
					return answer;
				}
				sum = sum.add(new BigDecimal(spec.get("price").getAsString()).multiply(new BigDecimal(num)));
				JsonObject pro = new JsonObject();
				pro.add("product_id", goods.get("id"));
				pro.add("pname", goods.get("name"));
				pro.add("subhead", goods.get("subhead"));
				pro.add("price", spec.get("price"));
				pro.add("spec_id", item.get("spec_id"));
				pro.addProperty("setmealname", spec == goods ? "" : spec.get("setmeal").getAsString());
				pro.addProperty("quantity", num);
				pro.addProperty("pic", request.picture("fd_goods.png"));
				prolist.add(pro);
				JsonObject shop = goods.has("seller") ? Shop.seller(backend, goods) : market(backend);
				if (!shops.has(shop.get("seller_id").getAsString())) {
					shop.add("prolist", new JsonArray());
					shops.add(shop.get("seller_id").getAsString(), shop);
				}
				shops.getAsJsonObject(shop.get("seller_id").getAsString()).getAsJsonArray("prolist").add(pro);
			}
			String sumprice = sum.setScale(2).toPlainString();
			if ("order".equals(request.param("action"))) {
				return order(backend, request, mobile, prolist, sumprice);
			}
			JsonObject info = new JsonObject();
			info.addProperty("sumprice", sumprice);
			info.add("list", new JsonArray());
			shops.entrySet().forEach(shop -> info.getAsJsonArray("list").add(shop.getValue()));
			JsonObject answer = Backend.ok();
			answer.add("address_info", Addresses.chosen(backend, mobile));
			answer.add("info", info);
			return answer;
		});
		backend.on("/", "product", "upload_order_audio", request -> {
			String name = "order-voice-" + (backend.uploads.size() + 1) + ".amr";
			backend.uploads.put(name, Base64.getDecoder().decode(request.param("audio")));
			return request.base + "/audio/" + name;
		});
		backend.on("/apkInterface.php", "service", "getOrderDetail", request -> {
			JsonObject order = Backend.find(backend.table("fastOrders"), "order_id", request.param("orderId"));
			if (order == null || !order.get("userId").getAsString().equals(request.param("userId"))) {
				return Backend.fail("订单不存在");
			}
			JsonObject answer = Backend.ok();
			answer.add("list", new JsonArray());
			answer.getAsJsonArray("list").add(order);
			return answer;
		});
		backend.on("/apkInterface.php", "service", "order_payment", request -> {
			JsonObject order = Backend.find(backend.table("fastOrders"), "order_id", request.param("order_id"));
			if (order == null || !order.get("user").getAsString().equals(request.param("user"))) {
				return Backend.fail("订单不存在");
			}
			if (!"0".equals(order.get("payment_type").getAsString())) {
				return Backend.fail("订单已支付");
			}
			JsonObject wallet = Backend.find(backend.table("wallets"), "userId", order.get("userId").getAsString());
			if (!wallet.get("payPassword").getAsString().equals(request.param("pay_password"))) {
				return Backend.fail("支付密码错误");
			}
			BigDecimal balance = new BigDecimal(wallet.get("balance").getAsString());
			BigDecimal price = new BigDecimal(order.get("product_price").getAsString());
			if (balance.compareTo(price) < 0) {
				return Backend.fail("余额不足");
			}
			wallet.addProperty("balance", balance.subtract(price).toPlainString());
			order.addProperty("payment_type", "3");
			return Backend.ok();
		});
	}

	/** The outside payment service tells the server that the order is paid (4: paid through it). */
	public static void paid(Backend backend, String orderNo) {
		Backend.find(backend.table("fastOrders"), "order_id", orderNo).addProperty("payment_type", "4");
	}

	/** The market as the order confirmation shows it. */
	private static JsonObject market(Backend backend) {
		JsonObject market = backend.table("fastMarkets").get(0).getAsJsonObject();
		JsonObject shop = new JsonObject();
		shop.add("seller_id", market.get("sellerId"));
		shop.add("shop_address", market.get("shopAddress"));
		shop.add("company", market.get("company"));
		shop.add("extra_order_fee", market.get("deliveryFee"));
		return shop;
	}

	/**
	 * Places the order confirmed from the goods: takes the stock and keeps the order, unpaid, as the
	 * order of the goods' shop; goods settled from the cart leave it.
	 */
	private static JsonObject order(Backend backend, Backend.Request request, String mobile, JsonArray prolist, String sumprice) {
		JsonObject address = Backend.find(backend.table("addresses"), "id", request.param("address_id"));
		if (address == null || !address.get("uname").getAsString().equals(mobile)) {
			return Backend.fail("请填写收货信息");
		}
		JsonObject order = new JsonObject();
		JsonArray items = new JsonArray();
		for (JsonElement element : prolist) {
			JsonObject pro = element.getAsJsonObject();
			JsonObject spec = spec(goods(backend, pro.get("product_id").getAsString()), pro.get("spec_id").getAsString());
			spec.addProperty("stock", String.valueOf(spec.get("stock").getAsInt() - pro.get("quantity").getAsInt()));
			JsonObject item = new JsonObject();
			item.add("pid", pro.get("product_id"));
			item.add("name", pro.get("pname"));
			item.add("pic", pro.get("pic"));
			item.add("price", pro.get("price"));
			item.addProperty("num", pro.get("quantity").getAsString());
			item.add("setmeal", pro.get("setmealname"));
			items.add(item);
		}
		JsonObject message = request.params.getAsJsonArray("buyerMsg").get(0).getAsJsonObject();
		order.addProperty("order_id", String.format("FD%06d", backend.table("fastOrders").size() + 1));
		order.add("userId", Backend.find(backend.table("users"), "mobile", mobile).get("userId"));
		order.addProperty("user", mobile);
		JsonObject first = goods(backend, prolist.get(0).getAsJsonObject().get("product_id").getAsString());
		if (first.has("seller")) {
			order.add("seller_id", first.get("seller"));
		}
		order.add("consignee", address.get("name"));
		order.addProperty("consignee_address", address.get("area").getAsString() + " " + address.get("address").getAsString());
		order.add("consignee_mobile", address.get("mobile"));
		order.add("product_item", items);
		order.addProperty("product_price", sumprice);
		order.add("buyerMsg", message.get("msg_con"));
		order.add("audioPath", message.get("audio_path"));
		order.add("service_time", message.get("service_time"));
		order.add("invoice_title", message.get("invoice_title"));
		order.add("invoice_con", message.get("invoice_con"));
		order.add("method_type", request.params.getAsJsonArray("sMethod").get(0).getAsJsonObject().get("method_type"));
		order.addProperty("payment_type", "0");
		order.addProperty("create_time", Backend.now());
		backend.table("fastOrders").add(order);
		if (request.params.has("cartid")) {
			Shop.ordered(backend, mobile, request.params.getAsJsonArray("cartid"));
		}
		JsonObject answer = Backend.ok();
		answer.add("order_id", order.get("order_id"));
		return answer;
	}

	/** A good as the lists show it: its fields, picture, specs (porperty) and spec choices (setmeal). */
	static JsonObject listed(JsonObject goods, Backend.Request request) {
		JsonObject row = new JsonObject();
		for (String key : new String[] { "id", "name", "price", "market_price", "stock", "is_new", "uptime" }) {
			row.add(key, goods.get(key));
		}
		row.addProperty("pic", request.picture("fd_goods.png"));
		for (String key : new String[] { "limit_status", "limit_num", "limit_price", "buyNumber" }) {
			row.addProperty(key, "0");
		}
		JsonArray specs = goods.has("specs") ? goods.getAsJsonArray("specs").deepCopy() : new JsonArray();
		for (JsonElement spec : specs) {
			spec.getAsJsonObject().addProperty("limit_buy", "0");
			spec.getAsJsonObject().addProperty("buy_spec_nums", "0");
		}
		row.add("porperty", specs);
		row.add("setmeal", goods.has("setmeal") ? goods.get("setmeal") : new JsonArray());
		return row;
	}

	/** The spec of a good (its price, stock and name), or the good itself for spec "0". */
	static JsonObject spec(JsonObject goods, String specId) {
		JsonObject spec = goods.has("specs") ? Backend.find(goods.getAsJsonArray("specs"), "id", specId) : null;
		return spec != null ? spec : goods;
	}

	private static JsonObject goods(Backend backend, String id) {
		return Backend.find(backend.table("fastGoods"), "id", id);
	}

	private static JsonObject collected(Backend backend, String mobile, JsonObject goods) {
		for (JsonObject row : Backend.rows(backend.table("collects"), "uname", mobile)) {
			if (goods.get("id").equals(row.get("pid"))) {
				return row;
			}
		}
		return null;
	}

	/** The market of the community of "F" + its code. */
	private static JsonObject market(Backend backend, String user) {
		return Backend.find(backend.table("fastMarkets"), "smallCommunityCode", user.substring(1));
	}
}
